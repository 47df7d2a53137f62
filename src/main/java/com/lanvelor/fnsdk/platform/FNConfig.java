/*
 * Three static, writable string fields that any code can read or assign.
 */
package com.lanvelor.fnsdk.platform;

public class FNConfig {
    public static String fn_gameId;
    public static String fn_platformId;
    public static String fn_platformTag;
}
