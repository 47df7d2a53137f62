// Stand-in for the chat SDK's callback type; the chat SDK, its server and screens are not to be had here.
package com.lanvelor.chat.sdk.kit;

public interface ChatBack {
    void onBack(int code, String msg, ChatParam data);
}
