// Stand-in for the FN SDK's update listener: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNUpdateListener {
    void onNotNewVersion();

    void onForceUpdateLoading();

    void onNormalUpdateLoading();

    void onCheckVersionFailure();

    void onNetWorkError();

    void onNotSDCard();

    void onCancelNormalUpdate();

    void onException(String msg);

    void onCancelForceUpdate();
}
