// Stand-in for iFlytek's SpeechUtility, the set-up of a cloud speech service that is not to be had
// here. It keeps the app id it is given.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static String appId;

    public static SpeechUtility createUtility(Context context, String id) {
        appId = id;
        return new SpeechUtility();
    }
}
