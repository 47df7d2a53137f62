// Stand-in for 4399's operate center, a sign-in and billing service that is not to be had here.
// Sign-in asks for an account name in a dialog; a recharge is logged under the tag
// "OperateCenter" and always answers unpaid; the quit prompt is a dialog.
package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.util.UUID;

public class OperateCenter {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_LOGIN_CANCELLED = 1;
    public static final int RESULT_LOGIN_EMPTY_NAME = 2;
    public static final int RESULT_RECHARGE_UNPAID = 3;

    private static final String TAG = "OperateCenter";
    private static final OperateCenter instance = new OperateCenter();

    private OperateCenterConfig mConfig;
    private OnInitGloabListener mInitListener;
    private User mUser = new User();
    private boolean mSupportExcess;
    private String mServer = "";

    public interface OnInitGloabListener {
        void onInitFinished(boolean isLogin, User userInfo);

        void onUserAccountLogout(boolean fromUserCenter, int resultCode);

        void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User userInfo);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String msg);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }

    public static OperateCenter getInstance() {
        return instance;
    }

    public static String getResultMsg(int code) {
        switch (code) {
            case RESULT_SUCCESS:
                return "Success";
            case RESULT_LOGIN_CANCELLED:
                return "Sign-in cancelled";
            case RESULT_LOGIN_EMPTY_NAME:
                return "No account name given";
            case RESULT_RECHARGE_UNPAID:
                return "Recharge not paid";
            default:
                return "Unknown result";
        }
    }

    public void setConfig(OperateCenterConfig config) {
        mConfig = config;
        mSupportExcess = config.supportExcess;
    }

    public void init(Context context, OnInitGloabListener listener) {
        mInitListener = listener;
        listener.onInitFinished(isLogin(), mUser);
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        showSignIn(activity, listener);
    }

    public void switchAccount(Activity activity, OnLoginFinishedListener listener) {
        showSignIn(activity, listener);
    }

    private void showSignIn(Activity activity, final OnLoginFinishedListener listener) {
        final EditText nameField = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle("4399 sign-in")
                .setView(nameField)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString().trim();
                        if (name.isEmpty()) {
                            listener.onLoginFinished(false, RESULT_LOGIN_EMPTY_NAME, new User());
                            return;
                        }
                        String uid = String.valueOf(name.hashCode() & 0x7fffffff);
                        mUser = new User(uid, UUID.randomUUID().toString(), name, name);
                        listener.onLoginFinished(true, RESULT_SUCCESS, mUser);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLoginFinished(false, RESULT_LOGIN_CANCELLED, new User());
                    }
                })
                .show();
    }

    public void logout() {
        mUser = new User();
    }

    public boolean isLogin() {
        return mUser.getState().length() > 0;
    }

    public void setSupportExcess(boolean supportExcess) {
        mSupportExcess = supportExcess;
    }

    public void setServer(String server) {
        mServer = server;
    }

    public void recharge(Activity activity, int amount, String mark, String productName,
                         OnRechargeFinishedListener listener) {
        Log.i(TAG, "recharge amount=" + amount + " mark=" + mark + " product=" + productName
                + " server=" + mServer + " excess=" + mSupportExcess);
        listener.onRechargeFinished(false, RESULT_RECHARGE_UNPAID, getResultMsg(RESULT_RECHARGE_UNPAID));
    }

    public void shouldQuitGame(Activity activity, final OnQuitGameListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setCancelable(false)
                .setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitGame(true);
                    }
                })
                .setNegativeButton("Stay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitGame(false);
                    }
                })
                .show();
    }

    public void destroy() {
        mConfig = null;
        mInitListener = null;
    }
}
