// Stand-in for the chat SDK's entry point; the chat SDK, its server and screens are not to be had here.
// It logs each call and keeps its param and back per method name, so that the host (a test, or a
// person's run) plays the server by calling the kept back; it answers nothing else by itself.
package com.lanvelor.chat.sdk.kit;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ChatKit {
    private static final String TAG = "ChatKit";

    /** The last param that each method got. */
    public static final Map<String, ChatParam> params = new HashMap<String, ChatParam>();
    /** The last back that each method got. */
    public static final Map<String, ChatBack> backs = new HashMap<String, ChatBack>();
    /** The host's synchronous answer for each method. */
    public static final Map<String, Object> results = new HashMap<String, Object>();

    private static int lastMsgId;

    public static Object invoke(String method, ChatParam param, ChatBack back) {
        Log.d(TAG, "invoke " + method);
        params.put(method, param);
        backs.put(method, back);
        if (results.containsKey(method)) {
            return results.get(method);
        }
        if ("getTotalUnreadCount".equals(method) || "getTotalUnreadCountRaw".equals(method)) {
            return 0;
        }
        if ("isOpenGlobalMsgNotify".equals(method)) {
            return false;
        }
        if ("sendMsgClickable".equals(method) || "saveMsgClickable".equals(method)) {
            return "local-" + (++lastMsgId);
        }
        return null;
    }
}
