/*
 * Bridges the FN SDK adapter interface to the 4399 OperateCenter SDK. init builds an
 * OperateCenterConfig from FNConfig4399Hezi on the UI thread. login first tries OperateCenter's
 * init-time auto login and falls back to an explicit login; each successful login or account
 * switch is turned by toUser into an SsjjFNUser and handed to the listener given through
 * setUserListener. pay first asks SsjjFNLogManager for an order id, then startPay recharges
 * through OperateCenter with a mark derived from that id. The fields mActivity, mOpeCenter, mUid
 * and mFNSDKOrderId are shared across these callbacks, so init must run before login, pay, logout,
 * switchUser or exit, which dereference mOpeCenter or mActivity.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNException;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNSplashManager;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the session state for the game; the most recent Activity passed to init,
 * login or pay is the one later OperateCenter calls and dialogs use.
 */
public class FNAdapter4399Hezi extends SsjjFNAdapter {
    /**
     * Set by init, login and pay; showPlatformExitDialog, logSelectServer and exit post to its UI
     * thread, so they fail if init has not run first.
     */
    private Activity mActivity;

    /** 日志系统生成的订单号 */
    private String mFNSDKOrderId;

    /**
     * Uid of the latest login or switch, or the one passed to logLoginFinish; the server, role and
     * level log calls attach it.
     */
    private String mUid;

    /**
     * Receives login, logout and switch events; when null, those events are only written to the
     * error log and lost, so setUserListener must be called before login.
     */
    private SsjjFNUserListener mUserListener;

    /**
     * Null until init's UI-thread task runs, and null again after exit or onDestroy destroys it.
     */
    private OperateCenter mOpeCenter = null;

    @Override
    public boolean isSurportFunc(String funcName) {
        // Only these three function tags are reported as supported by this adapter.
        return isIn(funcName,
                SsjjFNTag.FUNC_logout,
                SsjjFNTag.FUNC_showPlatformExitDialog,
                SsjjFNTag.FUNC_switchUser
        );
    }

    /**
     * Copies the 4399hezi ids into FNConfig; init later overwrites fn_platformId and
     * fn_platformTag with fixed values, so after init only fn_gameId keeps the value set here.
     */
    FNAdapter4399Hezi() {
        FNConfig.fn_gameId = FNConfig4399Hezi.fn_gameId;
        FNConfig.fn_platformId = FNConfig4399Hezi.fn_platformId;
        FNConfig.fn_platformTag = FNConfig4399Hezi.fn_platformTag;
    }

    /**
     * Logs app open and fixes the platform id and tag immediately, then does the OperateCenter
     * setup on the UI thread; onSucceed is called there only after setConfig, so callers are told
     * of success once mOpeCenter is assigned. No failure path is reported.
     */
    @Override
    public void init(final Activity activity, final SsjjFNInitListener initListener) {
        mActivity = activity;

        SsjjFNLogManager.getInstance().logAppOpen(activity);

        // 4399平台，固定的平台名和ID
        FNConfig.fn_platformId = "1";
        FNConfig.fn_platformTag = "4399";

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                SsjjFNSplashManager.showSplash(activity);

                // ============ 接入初始化代码,必须-开始 ============
                int orientation = FNConfig4399Hezi.orientation;
                OperateCenterConfig.PopLogoStyle popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE;
                // Maps the configured code 1-4 to a logo style; any other value keeps the default,
                // e.g. 7 behaves like 1.
                switch (FNConfig4399Hezi.popLogoStyle) {
                    case 1:
                        popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE;
                        break;
                    case 2:
                        popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_TWO;
                        break;
                    case 3:
                        popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_THREE;
                        break;
                    case 4:
                        popLogoStyle = OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_FOUR;
                        break;
                }
                OperateCenterConfig.PopWinPosition popWinPosition = OperateCenterConfig.PopWinPosition.POS_LEFT;
                // Same mapping for the popup position; an unknown code such as 0 keeps POS_LEFT.
                switch (FNConfig4399Hezi.popWinPosition) {
                    case 1:
                        popWinPosition = OperateCenterConfig.PopWinPosition.POS_LEFT;
                        break;
                    case 2:
                        popWinPosition = OperateCenterConfig.PopWinPosition.POS_TOP;
                        break;
                    case 3:
                        popWinPosition = OperateCenterConfig.PopWinPosition.POS_RIGHT;
                        break;
                    case 4:
                        popWinPosition = OperateCenterConfig.PopWinPosition.POS_BOTTOM;
                        break;
                }
                //----------初始化
                mOpeCenter = OperateCenter.getInstance();
                // The builder receives mActivity, which was set just above to the activity passed
                // to init.
                OperateCenterConfig opeConfig = new OperateCenterConfig.Builder(mActivity)
                        .setDebugEnabled(FNConfig4399Hezi.debugEnabled).setOrientation(orientation)
                        .setPopLogoStyle(popLogoStyle).setPopWinPosition(popWinPosition)
                        .setSupportExcess(FNConfig4399Hezi.supportExcess)
                        .setGameKey(FNConfig4399Hezi.gameKey)
                        .build();

                // OperateCenter.init with the account listeners is not called here but in
                // startAutoLogin, so those callbacks are registered only once login is called.
                mOpeCenter.setConfig(opeConfig);
                // ----------初始化结束
                // ============ 接入初始化代码,必须-结束 ============

                if (initListener != null) {
                    initListener.onSucceed();
                }
            }
        });
    }

    @Override
    public void login(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                SsjjFNLogManager.getInstance().logBeforeLogin();
                startAutoLogin();
            }
        });
    }

    /**
     * Calls OperateCenter.init on every login. A restored session goes straight to onLoginSucceed;
     * otherwise startNormalLogin shows the explicit login. The same listener also relays logouts
     * and account switches made inside the 4399 user center.
     */
    private void startAutoLogin() {
        // ============ 以下代码加入init后，自动登录 ============
        mOpeCenter.init(mActivity, new OperateCenter.OnInitGloabListener() {
            public void onInitFinished(boolean isLogon, User userInfo) {
                LogUtil.i("onInitFinished: " + isLogon);
                if (isLogon) {
                    SsjjFNUser user = toUser(userInfo);
                    mUid = user.uid;
                    if (mUserListener != null) {
                        LogUtil.i("AutoLogin onLoginSucceed");
                        mUserListener.onLoginSucceed(user);
                    } else {
                        Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                    }
                } else {
                    //没有处于登录状态
                    startNormalLogin();
                }
            }

            // fromUser only changes the log text; in both cases the game receives onLogout.
            public void onUserAccountLogout(boolean fromUser, int resultCode) {
                String postfix = fromUser ? "从用户中心退出" : "不是从用户中心退出";
                LogUtil.i("fnsdk: onUserAccountLogout, " + OperateCenter.getResultMsg(resultCode) + " (" + postfix + ")");
                if (mUserListener != null) {
                    mUserListener.onLogout();
                } else {
                    Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                }
            }

            // mUid is replaced before onSwitchUser is delivered, so log calls made from the
            // listener already use the new account.
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo) {
                LogUtil.i("fnsdk: onSwitchUserAccountFinished, fromUserCenter: " + fromUserCenter + " ,userInfo: " + userInfo.toString());
                SsjjFNUser user = toUser(userInfo);
                mUid = user.uid;
                if (mUserListener != null) {
                    LogUtil.i("UserCenter onSwitchUserAccountFinished");
                    mUserListener.onSwitchUser(user);
                } else {
                    Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                }
            }
        });
    }

    private void startNormalLogin() {
        mOpeCenter.login(mActivity, new OperateCenter.OnLoginFinishedListener() {
            // On failure the message joins OperateCenter's text for the status code with the code
            // itself, e.g. "<text> (5)".
            public void onLoginFinished(boolean success, int status, User userInfo) {
                // status登录状态码
                if (!success) {
                    if (mUserListener != null) {
                        mUserListener.onLoginFailed(OperateCenter.getResultMsg(status) + " (" + status + ")");
                    } else {
                        Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                    }
                } else {
                    SsjjFNUser user = toUser(userInfo);
                    mUid = user.uid;
                    if (mUserListener != null) {
                        LogUtil.i("NormalLogin onLoginSucceed");
                        mUserListener.onLoginSucceed(user);
                    } else {
                        Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                    }
                }
            }
        });
    }

    /**
     * uid and name come straight from the 4399 User. ext is a JSON string holding uid, state, name
     * and nick, the raw log-manager platform id and tag, and the FNConfig game id, platform id and
     * tag. If a put throws, the exception is printed and ext keeps only the keys added before it.
     */
    private SsjjFNUser toUser(User userInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", userInfo.getUid());
            json.put("state", userInfo.getState());
            json.put("name", userInfo.getName());
            json.put("nick", userInfo.getNick());
            json.put("fnpidraw", SsjjFNLogManager.fnPlatId);
            json.put("fntagraw", SsjjFNLogManager.fnPlatTag);
            json.put("fnpid", FNConfig.fn_platformId);
            json.put("fngid", FNConfig.fn_gameId);
            json.put("fntag", FNConfig.fn_platformTag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SsjjFNUser user = new SsjjFNUser();
        user.uid = userInfo.getUid();
        user.name = userInfo.getName();
        user.ext = json.toString();
        return user;
    }

    @Override
    public void logout(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOpeCenter.logout();
                if (mUserListener != null) {
                    mUserListener.onLogout();
                } else {
                    Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                }
            }
        });
    }

    @Override
    public void setUserListener(SsjjFNUserListener listener) {
        mUserListener = listener;
    }

    @Override
    public void pay(final Activity activity, final SsjjFNProduct productInfo, final SsjjFNPayListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                // Prefixed segments keep the three values apart, e.g. callbackInfo "x", serverId 5
                // and uid 42 give "c__xs__5u__42".
                String callbackInfo = "c__" + productInfo.callbackInfo + "s__" + productInfo.serverId + "u__" + productInfo.uid;

                JSONObject json = new JSONObject();
                try {
                    json.put("callback", callbackInfo);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog(mActivity, "正在生成订单...");
                    }
                });
                // 生成订单
                SsjjFNLogManager.getInstance().getOrderId(productInfo, json.toString(), new SsjjFNOrderListener() {

                    @Override
                    public void onException(final SsjjFNException e) {
                        Log.d("fnsdk", "order fail: " + e.getMessage());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                if (listener != null) {
                                    listener.onFailed("下单失败！\n" + e.getMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onCompleted(Bundle values) {
                        // The product uid is appended after an underscore; startPay relies on the
                        // order id being the part before the first underscore.
                        mFNSDKOrderId = values.getString("orderId") + "_" + productInfo.uid;
                        LogUtil.i("蜂鸟生成订单号： " + mFNSDKOrderId);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                startPay(productInfo, listener);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The price must parse as an int because recharge takes an integer amount; "6" passes, while
     * "6.00" fails here before any charge is attempted.
     */
    private void startPay(final SsjjFNProduct productInfo, final SsjjFNPayListener listener) {
        try {
            Integer.parseInt(productInfo.price);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
            listener.onFailed("商品价格错误：" + productInfo.price);
            return;
        }

        // Takes the order id before the first underscore, drops its first three and last four
        // characters, and appends the game's callback info; e.g. "ABC1234567WXYZ" with callback
        // "cb" gives "1234567_cb".
        String fnOrderId = mFNSDKOrderId.split("_")[0];
        String callbackInfo = fnOrderId.substring(3, fnOrderId.length() - 4) + "_" + productInfo.callbackInfo;

        // Checks OperateCenter's own login state, not mUid.
        if (mOpeCenter.isLogin() == false) {
            listener.onFailed("用户未登录");
        } else {
            // 用户已经登录
            String je = productInfo.price;
            String productName = productInfo.productName;
            // 商品名最多保留8个字符
            if (productName.length() > 8) {
                productName = productName.substring(0, 8);
                Log.i("fnsdk", "fnsdk: productName长度超过8个字符，已被截断: " + productInfo.productName + " -> " + productName);
            }

            int MAX_MARK_LENTH = 32;
            String mark = callbackInfo;
            // The mark passed to recharge is capped at 32 characters; cutting removes the tail,
            // which is the end of the game's callback info.
            if (mark.length() > MAX_MARK_LENTH) {
                mark = mark.substring(0, MAX_MARK_LENTH);
                Log.i("fnsdk", "fnsdk: callbackInfo长度超过" + MAX_MARK_LENTH + "个字符，已被截断: " + callbackInfo + " -> " + mark);
            }

            // Re-applies the excess setting and sets the product's server before each recharge.
            mOpeCenter.setSupportExcess(FNConfig4399Hezi.supportExcess);

            // 设置角色所在服务器
            mOpeCenter.setServer("" + productInfo.serverId);

            // The amount is the price validated above; this listener's onSucceed, or onFailed with
            // the 4399 message and result code, is the only result the game receives.
            mOpeCenter.recharge(mActivity, Integer.parseInt(je), mark, productName,
                    new OperateCenter.OnRechargeFinishedListener() {
                        public void onRechargeFinished(boolean success, int resultCode, String msg) {
                            if (success) {
                                listener.onSucceed();
                            } else {
                                listener.onFailed(msg + " (" + resultCode + ")");
                            }
                        }
                    });
        }
    }

    @Override
    public void switchUser(final Activity activity) {
        super.switchUser(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOpeCenter.switchAccount(activity, new OperateCenter.OnLoginFinishedListener() {
                    public void onLoginFinished(boolean success, int status, final User userInfo) {
                        // status登录状态码
                        Log.d("", "switchAccount: " + success + ", " + status + ": " + userInfo.toString());
                        if (!success) {
                            Toast.makeText(activity, "切换帐号失败", Toast.LENGTH_LONG).show();
                        } else {
                            SsjjFNUser user = toUser(userInfo);
                            mUid = user.uid;
                            if (mUserListener != null) {
                                LogUtil.i("normal switchUser");
                                mUserListener.onSwitchUser(user);
                            } else {
                                Log.e("fnsdk", "mUserListener is null, sure the mUserListener is init before login and switchUser interface");
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showFloatBar(final Activity activity) {
        // do nothing
    }

    @Override
    public void showPlatformExitDialog(final SsjjFNExitDialogListener listener) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOpeCenter.shouldQuitGame(mActivity, new OperateCenter.OnQuitGameListener() {
                    @Override
                    public void onQuitGame(boolean shouldQuit) {
                        if (shouldQuit) {
                            listener.onExit();
                        } else {
                            listener.onCancel();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void logLoginFinish(String uid) {
        mUid = uid;
        SsjjFNLogManager.getInstance().logLoginFinish(uid);
    }

    @Override
    public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        super.logEnterGame(roleId, roleName, roleLevel, serverId, serverName);
    }

    @Override
    public void logSelectServer(final String roleLevel, String userName, final String serverId) {
        SsjjFNLogManager.getInstance().logSelectServer(roleLevel, mUid, userName, serverId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOpeCenter.setServer("" + serverId);
            }
        });
    }

    @Override
    public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
        SsjjFNLogManager.getInstance().logCreateRole(roleName, mUid, serverId);
    }

    @Override
    public void logRoleLevel(String roleLevel, String serverId) {
        SsjjFNLogManager.getInstance().logRoleLevel(roleLevel, mUid, serverId);
    }

    @Override
    public void exit(final SsjjFNExitListener listener) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOpeCenter != null) {
                    mOpeCenter.destroy();
                    mOpeCenter = null;
                }
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        if (mOpeCenter != null) {
            mOpeCenter.destroy();
            mOpeCenter = null;
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * SDK更新检测。
     */
    @Override
    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener updateListener) {
        Log.i("fnsdk", "fnsdk: check update");
        super.checkAndUpdateVersion(activity, updateListener);
    }

    /**
     * At most one loading dialog is tracked at a time; showLoadingDialog hides any earlier one
     * before creating a new one.
     */
    private ProgressDialog mLoadingDialog = null;

    /**
     * 显示默认的加载中的进度条
     *
     * @param activity 上下文
     * @param message  要显示的文字
     */
    private void showLoadingDialog(Activity activity, String message) {
        showLoadingDialog(activity, message, null);
    }

    /**
     * 显示默认的加载中的进度条
     *
     * @param activity 上下文
     * @param message  要显示的文字
     * @param listener 对话框取消的回调
     */
    private void showLoadingDialog(Activity activity, String message, DialogInterface.OnCancelListener listener) {
        // Hiding first keeps a second call from leaving the earlier dialog on screen with no
        // reference left to dismiss it.
        hideLoadingDialog();
        mLoadingDialog = new ProgressDialog(activity);
        mLoadingDialog.setMessage(message);
        mLoadingDialog.show();
        // Without a cancel listener the user cannot dismiss the dialog, so it stays until
        // hideLoadingDialog runs.
        if (listener == null) {
            mLoadingDialog.setCancelable(false);
        } else {
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setOnCancelListener(listener);
        }
    }

    /**
     * Does nothing when no dialog exists; clearing the field lets the next show start from a fresh
     * dialog.
     */
    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }
}
