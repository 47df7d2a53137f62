// Stand-in for the FN SDK's pay listener: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNPayListener {
    void onSucceed();

    void onFailed(String errorMsg);

    void onCancel();
}
