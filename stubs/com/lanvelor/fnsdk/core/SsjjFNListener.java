// Stand-in for the FN SDK's plug-in function listener: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core;

public interface SsjjFNListener {
    void onCallback(int code, String msg, SsjjFNParams data);
}
