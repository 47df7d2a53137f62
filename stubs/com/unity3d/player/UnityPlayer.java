// Stand-in for Unity's player: Unity is not to be had here. A message to a Unity object becomes
// one log line under the tag "Unity": the object, the method and the message, separated by tabs.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "\t" + method + "\t" + message);
    }
}
