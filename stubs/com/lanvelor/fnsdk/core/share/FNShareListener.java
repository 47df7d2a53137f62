// Stand-in for the FN SDK's share listener: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core.share;

public interface FNShareListener {
    void onSucceed(FNShareItem shareItem);

    void onFail(FNShareItem shareItem, String message);

    void onCancel(FNShareItem shareItem);
}
