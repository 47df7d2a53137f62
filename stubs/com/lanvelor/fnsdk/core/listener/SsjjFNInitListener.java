// Stand-in for the FN SDK's init listener: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNInitListener {
    void onSucceed();

    void onFailed(String msg);
}
