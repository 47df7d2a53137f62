// Stand-in for the FN SDK's exit dialog listener: the FN SDK is not to be had here.
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNExitDialogListener {
    void onExit();

    void onCancel();
}
