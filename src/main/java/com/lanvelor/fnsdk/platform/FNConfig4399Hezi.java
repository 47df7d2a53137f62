/*
 * Static settings for the 4399hezi platform: FN ids copied by the adapter's constructor, plus the
 * game key, orientation, popup options and flags that init uses to build OperateCenterConfig.
 */
package com.lanvelor.fnsdk.platform;

public class FNConfig4399Hezi {
    public static String fn_gameId = "YOUR_FN_GAME_ID";
    public static String fn_platformId = "176";
    public static String fn_platformTag = "4399hezi";

    public static String gameKey = "YOUR_4399_GAME_KEY";
    public static int orientation = 0;
    public static int popLogoStyle = 1;  // 1/2/3/4 4399 的浮动图标样式
    public static int popWinPosition = 1; // 浮动框的位置偏向, 1=POS_LEFT, 2=POS_TOP, 3=POS_RIGHT, 4=POS_BOTTOM
    public static boolean supportExcess = false;
    public static boolean debugEnabled = false;
}
