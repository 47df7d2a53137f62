/*
 * Bridges a Unity game to native Android services. Unity calls the public methods on this
 * activity, and results come back later as named events through AndroidCallbackUnity.Callback or
 * UnityPlayer.UnitySendMessage. onCreate starts the SsjjFNSDK platform layer, the speech
 * recognizer and chat. The success callbacks of platform and chat init then register the user,
 * location, chat, social and random-name listeners. Multi-field payloads to AndroidCallbackUnity
 * join values with Separator, while voice results use comma-separated key=value text. Lifecycle
 * events are forwarded to SsjjFNSDK, and a long stay in the background schedules a restart; the
 * rest covers asset copying, PCM-to-MP3 encoding, voice transfer, sharing, payment and device
 * queries.
 */
package com.lanriren.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.speech.util.JsonParser;
import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatKit;
import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.core.share.FNShare;
import com.lanvelor.fnsdk.core.share.FNShareFactory;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.platform.FNConfig;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.lanriren.union.logger.Logger;
import com.lanriren.union.utils.DecryptHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.sourceforge.lame.Lame;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Field delimiter for the multi-value payloads sent through AndroidCallbackUnity: the single
	 * character with code 1, which is unlikely to appear in names or text, so Unity can split on
	 * it. A login payload, for example, reads name = A, SEP, uid = 7, SEP, ext = x, where SEP is
	 * this character.
	 */
	private static final String Separator = Character.toString((char)1);
	private Boolean mIsDebug = true;
	/**
	 * True while a background asset copy runs. It is volatile because the copy thread clears it
	 * while Unity polls it through isCopying from another thread, and copyFile reads it to refuse
	 * a second copy while one is active.
	 */
	private volatile boolean isBeginning = false;
	/**
	 * Files copied so far in the current copy, reset to 0 by copyFile. Only the copy thread
	 * increments it; getCurrentCount reads it from other threads.
	 */
	private volatile long currentCount = 0;
	/**
	 * Source asset folder and target directory of the running copy, stored so the thread started
	 * in copyFile can read them.
	 */
	private String assetPath;
	private String destPath;
	private Thread backgroud;
	/**
	 * Set by the SsjjFNSDK init listener; it stays false both while init is pending and after a
	 * failure.
	 */
	private boolean initFNSuccess;
	/**
	 * Platform id and tag read from FNConfig once init succeeds; null before that, and the getters
	 * pass that null through.
	 */
	private String pid;
	private String tag;
	private String fnPIdRaw;
	private String fnPTagRaw;
	/**
	 * Wall-clock time of the last onPause, or -1 before any pause. Being static, it outlives a
	 * single activity instance within the process; onResume compares it with restartAppTime.
	 */
	private static long backgroundTime = -1;
	/**
	 * Background duration in milliseconds after which onResume restarts the app: 2 * 60 * 1000 =
	 * 120000, two minutes, unless setRestartAppTime changes it.
	 */
	private long restartAppTime = 2 * 60 * 1000;
	/**
	 * Outcome of the fnchat_init call; true only after a code 0 callback.
	 */
	private boolean initChat;
	// A second launcher start that only finishes: it hands Unity back the running activity and
	// leaves the SDK alone when it is destroyed.
	private boolean isSecondLaunch = false;
	/**
	 * Uid of the current platform user, set on login and on user switch. Pay sends it as the
	 * order's uid, so a payment before any login carries null.
	 */
	private String mUid;
	/**
	 * Path of the PCM file the recognizer records to, built in InitIFlyTek; UpLoadVoice converts
	 * this same file to MP3.
	 */
	private String audioPath;
	/**
	 * Guards SpeechUtility.createUtility in InitIFlyTek. It becomes true only when the whole setup
	 * ran without an exception.
	 */
	private Boolean isInited = false;
	private SpeechRecognizer mIat;
	/**
	 * Preferences read by setParam for language, start-of-speech timeout and punctuation.
	 */
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Text collected from partial recognition results; cleared by StartVoiceMessage and sent whole
	 * with the last result.
	 */
	private String recognizeText;
	
	/**
	 * Unity method names given to StartVoiceMessage. They are echoed back in the callback= field
	 * of each voice message so Unity can route the result.
	 */
	private String speechCallbackName;
	private String speechErrorCallbackName;
	private String speechFailCallbackName;
	
	/**
	 * Recognizer timeouts in milliseconds, 30000 each by default. setParam applies them at every
	 * StartVoiceMessage, so the setters only affect the next session.
	 */
	private int speechTimeout = 30 * 1000;
	private int speechBOSTimeout = 30 * 1000;
	/**
	 * Voice activity detection switch, sent to the recognizer as the text true or false.
	 */
	private boolean enableVAD = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A second launcher start on top of a running task just brings the existing one back
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			// Only a MAIN plus LAUNCHER intent counts as a relaunch; any other intent on a
			// non-root instance falls through to the normal start.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action != null && action.equals(Intent.ACTION_MAIN)) {
				// super.onCreate must still run before finish, so the running activity is captured
				// first and written back afterwards. This leaves UnityPlayer.currentActivity on
				// the live game rather than on this short-lived instance, and the return skips all
				// SDK setup below.
				Activity running = UnityPlayer.currentActivity;
				super.onCreate(savedInstanceState);
				UnityPlayer.currentActivity = running;
				isSecondLaunch = true;
				finish();
				return;
			}
		}
		// Platform SDK, speech and chat are started one after another without waiting on each
		// other's callbacks; fnchat_init is invoked even while platform init may still be pending.
		super.onCreate(savedInstanceState);
		InitFNSDK();
		InitIFlyTek();
		InitChat();
		// Keeps the screen on for as long as this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SsjjFNSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent paramIntent) {
		super.onActivityResult(requestCode, resultCode, paramIntent);
		// The SDK sees activity results only through this forward.
		SsjjFNSDK.getInstance().onActivityResult(requestCode, resultCode,
				paramIntent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SsjjFNSDK.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SsjjFNSDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SsjjFNSDK.getInstance().onResume();
		LogToLogCat("onResume " + backgroundTime);
		// Restart the app if it stayed in the background longer than restartAppTime
		if (backgroundTime != -1) {
			// With the default 120000 ms: paused at 1000000 and resumed at 1150000 gives 150000 >
			// 120000, so a restart is scheduled 1.5 s later; a resume at 1100000 gives 100000 and
			// nothing happens. The first resume sees -1 and skips the check.
			if ((System.currentTimeMillis() - backgroundTime) > restartAppTime) {
				this.reStartApp(1500);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SsjjFNSDK.getInstance().onPause();
		// Stamped on every pause, including the one caused by finish() in reStartApp, so a new
		// instance in the same process sees a gap of about the restart delay and does not restart
		// again.
		backgroundTime = System.currentTimeMillis();
		LogToLogCat("onPause " + backgroundTime);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SsjjFNSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// For such an instance onCreate returned before InitFNSDK, so it has no SDK state of its
		// own to tear down.
		if (!isSecondLaunch) {
			SsjjFNSDK.getInstance().onDestroy();
		}
	}

	/**
	 * Starts the platform SDK against the Unity activity. On success it caches the ids, registers
	 * the user and location listeners and initialises sharing, and only then reports
	 * FnSdkInitSuccess, so those are in place when Unity receives the event. On failure the SDK
	 * message becomes the payload of FnSdkInitFailed.
	 */
	private void InitFNSDK() {
		SsjjFNSDK.getInstance().init(UnityPlayer.currentActivity, new SsjjFNInitListener() {
			@Override
			public void onSucceed() {
				LogToLogCat("蜂鸟初始化成功");
				pid = FNConfig.fn_platformId;
				tag = FNConfig.fn_platformTag;
				fnPIdRaw = FNInfo.getRawFNPid();
				fnPTagRaw = FNInfo.getRawFNPTag();
				SetFNSDKListener();
				SetLocationListener();
				FNShare.getInstance().init(UnityPlayer.currentActivity);
				initFNSuccess = true;
				AndroidCallbackUnity.getInstance().Callback("FnSdkInitSuccess", "");
			}

			@Override
			public void onFailed(String msg) {
				LogToLogCat("蜂鸟初始化失败 " + msg);
				initFNSuccess = false;
				AndroidCallbackUnity.getInstance().Callback("FnSdkInitFailed", msg);
			}
		});
	}
	
	/**
	 * Polled by Unity; since it reads false both before the init callback and after a failure, it
	 * cannot tell pending from failed.
	 */
	public boolean IsInitFNSuccess() {
		return initFNSuccess;
	}

	/**
	 * Maps each platform user event to a Unity event. Login and switch both record mUid and send
	 * the same three-field payload joined by Separator; logout exceptions are only logged.
	 */
	private void SetFNSDKListener() {
		SsjjFNSDK.getInstance().setUserListener(
				new SsjjFNUserListener() {
					@Override
					public void onLoginSucceed(SsjjFNUser user) {
						LogToLogCat("onLoginSucceed");
						String msg = "";
						msg += "name = " + user.name;
						msg += Separator + "uid = " + user.uid;
						msg += Separator + "ext = " + user.ext;
						mUid = user.uid;
						// Sharing is initialised again after login, on top of the init done in
						// InitFNSDK.
						FNShare.getInstance().init(UnityPlayer.currentActivity);
						AndroidCallbackUnity.getInstance().Callback("LoginComplete", msg);
					}

					@Override
					public void onLoginFailed(String msg) {
						LogToLogCat("onLoginFailed");
						AndroidCallbackUnity.getInstance().Callback("LoginError", msg);
					}

					@Override
					public void onLoginCancel() {
						LogToLogCat("onLoginCancel");
						AndroidCallbackUnity.getInstance().Callback("LoginCancel", "");
					}

					@Override
					public void onSwitchUser(SsjjFNUser user) {
						LogToLogCat("onSwitchUser");
						String msg = "";
						msg += "name = " + user.name;
						msg += Separator + "uid = " + user.uid;
						msg += Separator + "ext = " + user.ext;
						mUid = user.uid;
						AndroidCallbackUnity.getInstance().Callback("SwitchUserComplete", msg);
					}

					@Override
					public void onLogout() {
						LogToLogCat("onLogout");
						AndroidCallbackUnity.getInstance().Callback("LoginOutSuccess", "");
					}

					@Override
					public void onLogoutException(String msg) {
						LogToLogCat("onLogoutException");
					}
				});
	}
	

	/**
	 * Asks the SDK's location service for updates, passing interval 15000, level 3 and cache
	 * allowed as strings. On code 0 only province and city are used, joined with no separator, so
	 * province P and city C reach Unity as PC; other codes are only logged.
	 */
	public void SetLocationListener() {
		SsjjFNParams params = new SsjjFNParams();
		params.add("interval", "15000");
		params.add("level", "3");
		params.add("allowCache", "true");
		SsjjFNSDK.getInstance().invoke(
				UnityPlayer.currentActivity, "tenloc_registerLocationListener",
				params, new SsjjFNListener() {
					@Override
					public void onCallback(int code, String msg, SsjjFNParams data) {
						if (code == 0) {
							LogToLogCat("获取位置信息成功");
							data.get("latitude");
							data.get("longitude");
							data.get("altitude");
							data.get("accuracy");
							data.get("nation");
							String province = data.get("province");
							String city = data.get("city");
							data.get("district");
							data.get("town");
							data.get("village");
							data.get("street");
							data.get("streetNo");
						    AndroidCallbackUnity.getInstance().Callback("SocialGetLocationSuccess", province + city);
						} else {
							LogToLogCat("获取位置信息失败");
						}
					}
				});
	}

	/**
	 * Stops the updates started by SetLocationListener; the outcome is only logged.
	 */
	public void UnregisterLocationListener() {
		SsjjFNParams params = new SsjjFNParams();
		SsjjFNSDK.getInstance().invoke(
				UnityPlayer.currentActivity,
				"tenloc_unregisterLocationListener", params,
				new SsjjFNListener() {
					@Override
					public void onCallback(int code, String msg, SsjjFNParams data) {
						if (code == 0) {
							LogToLogCat("取消位置监听成功");
						} else {
							LogToLogCat("取消位置监听失败");
						}
					}
				});
	}

	/**
	 * Reports to Unity, on the UI thread, which of eight optional platform functions are
	 * supported. The payload alternates a function name and true or false, so eight entries give
	 * 16 fields and 15 separators.
	 */
	public void initSupportFuncCallBackUnity() {
		Runnable action = new Runnable() {
			@Override 
			public void run() {
				String[] funcs = { SsjjFNTag.FUNC_hideFloatBar,
						SsjjFNTag.FUNC_logout, SsjjFNTag.FUNC_showBBS,
						SsjjFNTag.FUNC_showFloatBar,
						SsjjFNTag.FUNC_showGameCenter,
						SsjjFNTag.FUNC_showPlatformExitDialog,
						SsjjFNTag.FUNC_showUserCenter,
						SsjjFNTag.FUNC_switchUser };
				String msg = "";
				// The first seven entries each end with a Separator and the last is appended
				// without one; for entries a and b the text is a SEP true SEP b SEP false, with
				// nothing trailing.
				for (int i = 0; i < funcs.length - 1; ++i) {
					boolean result = SsjjFNSDK.getInstance().isSurportFunc(funcs[i]);
					if (result)
						msg += funcs[i] + Separator + "true" + Separator;
					else
						msg += funcs[i] + Separator + "false" + Separator;
				}
				boolean result = SsjjFNSDK.getInstance().isSurportFunc(funcs[funcs.length - 1]);
				if (result)
					msg += funcs[funcs.length - 1] + Separator + "true";
				else
					msg += funcs[funcs.length - 1] + Separator + "false";
				AndroidCallbackUnity.getInstance().Callback("FnSdkInitSupprotFunction", msg);
			}
		};
		runOnUiThread(action);
	}

	/**
	 * Thin pass-throughs of game progress milestones to the SDK's reporting calls; none of them
	 * reports an outcome.
	 */
	public void LogLoginFinish(String uid) {
		SsjjFNSDK.getInstance().logLoginFinish(uid);
	}

	public void LogSelectServer(String roleLevel, String userName,
			String serverId) {
		SsjjFNSDK.getInstance().logSelectServer(roleLevel, userName, serverId);
	}

	public void LogCreateRole(String roleId, String roleName, String serverId,
			String serverName) {
		SsjjFNSDK.getInstance().logCreateRole(roleId, roleName, serverId,
				serverName);
	}

	public void LogEnterGame(String roleId, String roleName, String role_level,
			String serverId, String serverName) {
		SsjjFNSDK.getInstance().logEnterGame(roleId, roleName, role_level,
				serverId, serverName);
	}

	public void LogRoleLevel(String roleLevel, String serverId) {
		SsjjFNSDK.getInstance().logRoleLevel(roleLevel, serverId);
	}

	/**
	 * Only the cancel-force-update outcome acts: the player declined a mandatory update, so the
	 * SDK is released and the app exits. Every other outcome, errors included, has an empty
	 * handler and the game carries on.
	 */
	public void CheckAndUpdateVersion() {
		SsjjFNSDK.getInstance().checkAndUpdateVersion(
				UnityPlayer.currentActivity, new SsjjFNUpdateListener() {
					@Override
					public void onNotNewVersion() {

					}

					@Override
					public void onForceUpdateLoading() {

					}

					@Override
					public void onNormalUpdateLoading() {

					}

					@Override
					public void onCheckVersionFailure() {

					}

					@Override
					public void onNetWorkError() {

					}

					@Override
					public void onNotSDCard() {

					}

					@Override
					public void onCancelNormalUpdate() {

					}

					@Override
					public void onException(String arg0) {

					}

					@Override
					public void onCancelForceUpdate() {
						MainActivity.this.ReleaseSDKAndExitApp();
					}
				});
	}

	/**
	 * Login runs on the UI thread; the result comes later through the user listener as
	 * LoginComplete, LoginError or LoginCancel.
	 */
	public void FNSDKLogin() {
		Runnable action = new Runnable() {
			@Override
			public void run() {
				LogToLogCat("Android FNSDKLogin");
				SsjjFNSDK.getInstance().login(UnityPlayer.currentActivity);
			}
		};
		runOnUiThread(action);
	}
	
	/**
	 * The name goes straight to the SDK; the SsjjFNTag constants such as FUNC_switchUser are the
	 * values used in this file.
	 */
	public boolean SurportFunc(String funcName) {
		return SsjjFNSDK.getInstance().isSurportFunc(funcName);
	}
	
	public boolean SupportSwitchUser() {
		return SurportFunc(SsjjFNTag.FUNC_switchUser);
	}

	/**
	 * Platforms without a native switch-user function get a logout followed by a login instead.
	 */
	public void FNSDKSwitchUser() {
		if (SupportSwitchUser()) {
			SsjjFNSDK.getInstance().switchUser(UnityPlayer.currentActivity);
		} else {
			SsjjFNSDK.getInstance().logout(UnityPlayer.currentActivity);
			SsjjFNSDK.getInstance().login(UnityPlayer.currentActivity);
		}
	}

	public void FNSDKLogout() {
		SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_logout);
		SsjjFNSDK.getInstance().logout(UnityPlayer.currentActivity);
	}

	/**
	 * Uses the platform's own exit dialog when it offers one, otherwise a local confirm dialog.
	 * Confirming in either leads to ReleaseSDKAndExitApp, and cancelling leaves the game running.
	 */
	public void ShowExitDialog() {
		boolean has3rdExitDialog = SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog);
		if (has3rdExitDialog){
			SsjjFNSDK.getInstance().showPlatformExitDialog(new SsjjFNExitDialogListener() {
				@Override
				public void onExit() {
					ReleaseSDKAndExitApp();
				}
	
				@Override
				public void onCancel() {
				}
			});
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage("确定退出吗？");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ReleaseSDKAndExitApp();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Exit sequence on the UI thread. The SDK's exit call gets a completion listener that finishes
	 * the activity and kills the process, so the process ends only once the SDK reports it has
	 * released its resources. FNShare.release runs right after exit is issued, in the same
	 * runnable, not from the listener.
	 */
	public void ReleaseSDKAndExitApp() {
		Runnable action = new Runnable() {
			@Override
			public void run() {
				SsjjFNSDK.getInstance().exit(new SsjjFNExitListener() {
					@Override
					public void onCompleted() {
						LogToLogCat("SDK释放完资源，游戏可以退出");
						MainActivity.this.finish();
						// Killing the process makes the exit final; finish alone would leave the
						// process and the Unity runtime alive.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				FNShare.getInstance().release(UnityPlayer.currentActivity);
			}
		};
		runOnUiThread(action);
	}
	
	/**
	 * Initialises chat through the platform SDK. A file named chat.debug in the external storage
	 * root switches testMode to 2, otherwise it is 0. Only a code 0 callback sets initChat and
	 * registers the chat, social and random-name listeners, so after a failed init none of them is
	 * registered.
	 */
	private void InitChat() {
		SsjjFNParams params = new SsjjFNParams();
		File clearCacheFile = new File(Environment.getExternalStorageDirectory() + "/chat.debug");
		params.add("testMode", clearCacheFile.exists() ? "2" : "0");
		SsjjFNSDK.getInstance().invoke(UnityPlayer.currentActivity,
				"fnchat_init", params, new SsjjFNListener() {
					@Override
					public void onCallback(int code, String msg, SsjjFNParams data) {
						if (code == 0) {
							initChat = true;
							InitChatListener();
							InitSocialListener();
							SetRandomNameProvider();
							LogToLogCat("聊天初始化成功");
						} else {
							initChat = false;
							LogToLogCat("聊天初始化失败");
						}
					}
				});
	}

	/**
	 * Registers the ChatKit observers that turn chat events into Unity events. Unlike SsjjFNSDK
	 * callbacks, where 0 means success, ChatKit callbacks in this file test code == 1 for success;
	 * these observers, however, read only the status or action field of data.
	 */
	private void InitChatListener() {
		LogToLogCat("添加聊天监听器");
		ChatParam param = new ChatParam();
		ChatKit.invoke("observeLoginChange", param, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				// Status strings are matched ignoring case; any other status is dropped without a
				// Unity event.
				String status = data.get("status");
				if ("succ".equalsIgnoreCase(status)) {
					AndroidCallbackUnity.getInstance().Callback("ChatLoginSuccess", msg);
					LogToLogCat("登录成功");
				} else if ("fail".equalsIgnoreCase(status)) {
					AndroidCallbackUnity.getInstance().Callback("ChatLoginFail", msg);
					LogToLogCat("登录失败 " + msg);
				} else if ("break".equalsIgnoreCase(status)) {
					AndroidCallbackUnity.getInstance().Callback("ChatDisconnect", msg);
					LogToLogCat("登录已断开 " + msg);
				} else if ("login_other_place".equalsIgnoreCase(status)) {
					AndroidCallbackUnity.getInstance().Callback("ChatKick", msg);
					LogToLogCat("被踢下线了 " + msg);
				}
			}
		});

		ChatParam connParam = new ChatParam();
		ChatKit.invoke("observeConnStatus", connParam, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				String status = data.get("status");
				if ("succ".equalsIgnoreCase(status)) {
					AndroidCallbackUnity.getInstance().Callback("ChatConnectSuccess", msg);
					LogToLogCat("连接成功");
				} else if ("fail".equalsIgnoreCase(status)) {
					AndroidCallbackUnity.getInstance().Callback("ChatConnectFail", msg);
					LogToLogCat("连接失败 " + msg);
				} else if ("break".equalsIgnoreCase(status)) {
					AndroidCallbackUnity.getInstance().Callback("ChatConnectBreak", msg);
					LogToLogCat("连接断开 " + msg);
				}
			}
		});
		
		ChatParam msgParam = new ChatParam();
		ChatKit.invoke("observeMsgChange", msgParam, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				String status = data.get("status");
				// Only the first message of a batch is forwarded, as fromId, toid, fromName and
				// content joined by Separator. An empty or missing list gives an empty payload,
				// and statuses other than recv and send send nothing.
				List<ChatParam> msgs = (List) data.getObj("msgs");
				String para = "";
				if (null != msgs && msgs.size() > 0) {
					ChatParam m = msgs.get(0);
					para = m.get("fromId") + Separator + m.get("toid") + Separator + m.get("fromName") + Separator + m.get("content");
				}
				if ("recv".equalsIgnoreCase(status)) {
					AndroidCallbackUnity.getInstance().Callback("ChatReceiveMsg", para);
				} else if ("send".equalsIgnoreCase(status)) {
					AndroidCallbackUnity.getInstance().Callback("ChatSendMsg", para);
				} 
			}
		});

		ChatBack mChatUIListener = new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				if (null == data) return;
				
				// Appending an empty string turns a missing action into the text null, so the
				// comparisons below never work on a null reference.
				String action = data.get("action") + "";
				// The else-if chain picks at most one branch, but the independent ifs after it can
				// fire as well: on_show_chat_ui sends OpenSDKPanel here and then ChatShowUI below,
				// and on_hide_chat_ui sends CloseSDKPanel then ChatHideUI.
				if (action.equalsIgnoreCase("press_back")) {
					HideChatUIKeepCache();
					AndroidCallbackUnity.getInstance().Callback("ChatClickBack", "");
				} else if (action.equalsIgnoreCase("click_back_to_game")) {
					HideChatUIKeepCache();
					AndroidCallbackUnity.getInstance().Callback("ChatClickBackGame", "");
				} else if (action.equalsIgnoreCase("on_show_chat_ui")) {
					AndroidCallbackUnity.getInstance().Callback("OpenSDKPanel", "");
				} else if (action.equalsIgnoreCase("on_hide_chat_ui")) {
					AndroidCallbackUnity.getInstance().Callback("CloseSDKPanel", "");
				} else if (action.equalsIgnoreCase("on_show_temp_chat_ui")) {
					AndroidCallbackUnity.getInstance().Callback("OpenSDKPanel", "");
				} else if (action.equalsIgnoreCase("on_hide_temp_chat_ui")) {
					AndroidCallbackUnity.getInstance().Callback("CloseSDKPanel", "");
				} else if (action.equalsIgnoreCase("click_add_friend")) {
					AndroidCallbackUnity.getInstance().Callback("ChatClickAddFriend", "");
				} else if (action.equalsIgnoreCase("click_user_head_in_chat_list")) {
					LogToLogCat("点击玩家头像");
					// Payload is the event's uuid and the nick of the attached user, joined by
					// Separator.
					ChatParam user = (ChatParam) data.getObj("user");
					String uuid = data.get("uuid");
					String nick = user.get("nick");
					AndroidCallbackUnity.getInstance().Callback("ChatClickChatListHead", uuid + Separator + nick);
				} else if (action.equalsIgnoreCase("click_user_head_in_user_info")) {
					ChatParam obj = (ChatParam) data.getObj("user");
					AndroidCallbackUnity.getInstance().Callback("ChatClickUserInfoHead", "");
				} else if (action.equalsIgnoreCase("click_user_head_in_group_info")) {
					ChatParam obj = (ChatParam) data.getObj("user");
					AndroidCallbackUnity.getInstance().Callback("ChatClickGroupInfoHead", "");
				} else if (action.equalsIgnoreCase("click_user_head_apply_join_guild")) {
					// The guild id sits two JSON levels deep: kv has a guild field whose value is
					// itself a JSON string holding id. For kv {"guild":"{\"id\":\"42\"}"} the id
					// 42 is sent. Without a guild field guildInfo stays empty, the second parse
					// throws a JSONException that is caught, and an empty id is still sent.
					ChatParam user = (ChatParam) data.getObj("user");
					String kv = user.get("kv");
					if (kv != null) {
						LogToLogCat(kv);
					} else {
						LogToLogCat("guildInfo kv is null");
					}
					String guildInfo = "";
					try {
						JSONObject kvObject = new JSONObject(kv);
						if (kvObject.has("guild")) {
							guildInfo = kvObject.getString("guild");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (guildInfo != null) {
						LogToLogCat(guildInfo);
					} else {
						LogToLogCat("guildInfo is null");
					}
					String guildId = "";
					try {
						JSONObject guildkvObject = new JSONObject(guildInfo);
						if (guildkvObject.has("id")) {
							guildId = guildkvObject.getString("id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					AndroidCallbackUnity.getInstance().Callback("ChatClickJoinGuildHead", guildId);
				} else if (action.equalsIgnoreCase("record_voice_start")) {
					AndroidCallbackUnity.getInstance().Callback("ChatRecordVoiceStart", "");
					LogToLogCat("开始录音");
				} else if (action.equalsIgnoreCase("record_voice_end")) {
					AndroidCallbackUnity.getInstance().Callback("ChatRecordVoiceEnd", "");
					LogToLogCat("结束录音");
				} else if (action.equalsIgnoreCase("play_voice_start")) {
					AndroidCallbackUnity.getInstance().Callback("ChatPlayVoiceStart", "");
					LogToLogCat("开始播放录音");
				} else if (action.equalsIgnoreCase("play_voice_end")) {
					AndroidCallbackUnity.getInstance().Callback("ChatPlayVoiceEnd", "");
					LogToLogCat("结束播放录音");
				} else if (action.equalsIgnoreCase("click_msg_clickable")) {
					// Clickable-message taps send uuid, msgid, idx and ext joined by Separator,
					// exactly as the event supplied them.
					String uuid = data.get("uuid");
					String msgid = data.get("msgid");
					String idx = data.get("idx");
					String ext = data.get("ext");
					String parm = uuid + Separator + msgid + Separator + idx + Separator + ext;
					AndroidCallbackUnity.getInstance().Callback("ChatClickMsg", parm);
					LogToLogCat("点击按钮");
				}
				if (action.equalsIgnoreCase("on_show_chat_ui")) {
					AndroidCallbackUnity.getInstance().Callback("ChatShowUI", "");
					LogToLogCat("打开聊天界面");
				}
				if (action.equalsIgnoreCase("on_hide_chat_ui")) {
					AndroidCallbackUnity.getInstance().Callback("ChatHideUI", "");
					LogToLogCat("关闭聊天界面");
				}
				if (action.equalsIgnoreCase("social_ui_relation_show")) {
					AndroidCallbackUnity.getInstance().Callback("OpenSDKPanel", "");
					LogToLogCat("social_ui_relation_show");
				}
				if (action.equalsIgnoreCase("social_ui_relation_hide")) {
					AndroidCallbackUnity.getInstance().Callback("CloseSDKPanel", "");
					LogToLogCat("social_ui_relation_hide");
				}
				if (action.equalsIgnoreCase("social_ui_home_show")) {
					AndroidCallbackUnity.getInstance().Callback("OpenSDKPanel", "");
					LogToLogCat("social_ui_home_show");
				}
				if (action.equalsIgnoreCase("social_ui_home_hide")) {
					AndroidCallbackUnity.getInstance().Callback("CloseSDKPanel", "");
					LogToLogCat("social_ui_relation_hide");
				}
			}
		};
		ChatKit.invoke("setUIListener", new ChatParam(), mChatUIListener);
	}

	/**
	 * Hiding puts show_add_friend_button=false; showing sends a config with no keys at all rather
	 * than an explicit true.
	 */
	public void ShowAddFriendBtn(boolean show) {
		ChatParam param = new ChatParam();
		if (!show) {
			param.put("show_add_friend_button", "false");
		}
		ChatKit.invoke("setUIConfig", param, null);
	}

	/**
	 * The danmaku overlay is attached to the Unity activity; success and failure are only logged.
	 */
	public void ShowChatDanmuUI() {
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		ChatKit.invoke("showDanmaku", param, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				if (code == 1) {
					LogToLogCat("打开弹幕UI成功");
				} else {
					LogToLogCat("打开弹幕UI失败 " + msg);
				}
			}
		});
	}
	
	public void CloseChatDanmuUI() {
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		ChatKit.invoke("hideDanmaku", param, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				if (code == 1) {
					LogToLogCat("关闭弹幕UI成功");
				} else {
					LogToLogCat("关闭弹幕UI失败");
				}
			}
		});
	}

	/**
	 * type is used directly as the ChatKit method name, so Unity chooses which chat screen to
	 * open; the reply is ignored.
	 */
	public void ShowChatUI(String type) {
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		ChatKit.invoke(type, param, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
			}
		});
	}

	/**
	 * Opens a temporary chat UI for one channel; type, id and title are stored with putObj rather
	 * than put.
	 */
	public void ShowTempChatUI(String type, String channelId, String title) {
		
			ChatParam param = new ChatParam();
			param.putObj("activity", UnityPlayer.currentActivity);
			param.putObj("channelType", type);
			param.putObj("channelId", channelId);
			param.putObj("title", title);
			ChatKit.invoke("showChannelTempChatUI", param, new ChatBack() {
				@Override
				public void onBack(int code, String msg, ChatParam data) {
					if (code == 1) {
						LogToLogCat("成功 ");
					} else {
						LogToLogCat("失败 ");
					}
				}
			});
	}

	/**
	 * Both hide calls pass no parameters and no callback, so Unity learns of the change only
	 * through the UI listener actions.
	 */
	public void HideChatUI() {
		ChatKit.invoke("hideChatUI", null, null);
	}

	public void HideChatUIKeepCache() {
		ChatKit.invoke("hideChatUIKeepCache", null, null);
	}

	public void HideTempChatUI() {
		LogToLogCat("关闭临时聊天界面");
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		ChatKit.invoke("hideChannelTempChatUI", param, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				if (code == 1) {
					LogToLogCat("关闭临时聊天界面成功");
				} else {
					LogToLogCat("关闭临时聊天界面失败");
				}
			}
		});
	}

	public void ShowChatChannelUI(String channelType) {
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		param.putObj("channelType", channelType);
		ChatKit.invoke("showChannelChatUI", param, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				if (code == 1) {
					LogToLogCat("打开频道聊天UI成功");
				} else {
					LogToLogCat("打开频道聊天UI失败");
				}
			}
		});
	}

	/**
	 * channelType is final so the success callback can report the type that was requested; the
	 * failure callback instead reads channelType from the returned data.
	 */
	public void JoinChatChannel(String channelId, String channelName, final String channelType) {
		LogToLogCat("加入频道  " + channelId);
		ChatParam param = new ChatParam();
		param.put("channelId", channelId);
		param.put("channelName", channelName);
		param.put("channelType", channelType);
		ChatKit.invoke("joinChannel", param, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				if (code == 1) {
					LogToLogCat("加入频道成功");
					AndroidCallbackUnity.getInstance().Callback("ChatJoinChannelSuccess", channelType);
				} else {
					LogToLogCat("加入频道失败 " + msg);
					String type = data.get("channelType");
					AndroidCallbackUnity.getInstance().Callback("ChatJoinChannelFail", type);
				}
			}
		});
	}

	/**
	 * Leaves a channel; the outcome is only logged.
	 */
	public void QuitChatChannel(String channelId) {
		LogToLogCat("退出频道  " + channelId);
		ChatParam param = new ChatParam();
		param.put("channelId", channelId);
		ChatKit.invoke("exitChannel", param, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				if (code == 1) {
					LogToLogCat("退出频道成功");
				} else {
					LogToLogCat("退出频道失败");
				}
			}
		});
	}

	/**
	 * Renames a channel; the reply is ignored.
	 */
	public void RenameChatChannel(String channelId, String channelName) {
		ChatParam param = new ChatParam();
		param.put("channelId", channelId);
		param.put("channelName", channelName);
		ChatKit.invoke("changeChannelName", param, new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
			}
		});
	}

	/**
	 * Creates a clickable message valid from now until 60 seconds later, with startTimeLocal and
	 * endTimeLocal in epoch milliseconds: a call at 1000 gives 1000 and 61000. isNormSave picks
	 * saveMsgClickable instead of sendMsgClickable. The returned id is the immediate result of
	 * invoke cast to String, while the callback later reports success or failure to Unity.
	 */
	public String SendChatClickBtn(String Tag, String roomId, String type, String title, String content, String extra,
			String kVInfo, boolean isNormSave) {
		ChatParam param = new ChatParam();
		param.put("tag", Tag);
		param.put("toId", roomId);
		param.put("chatType", type);
		param.put("subType", title);
		param.put("desc", content);
		param.put("btnText", extra);
		param.put("ext", kVInfo);
		long time = System.currentTimeMillis();
		param.put("startTimeLocal", "" + time);
		param.put("endTimeLocal", "" + (time + 60 * 1000));
		
		String strMethodName = "sendMsgClickable";
		if (isNormSave) {
			strMethodName ="saveMsgClickable";
		}
		
		String msgId = (String) ChatKit.invoke(strMethodName, param, new ChatBack() {				
						@Override
						public void onBack(int code, String msg, ChatParam data) {
							if (code == 1) {
								String msgId = data.get("msgId");
								AndroidCallbackUnity.getInstance().Callback("ChatSendClickMsgSuccess", msgId);
								LogToLogCat("发送点击按钮成功");
							} else {
								AndroidCallbackUnity.getInstance().Callback("ChatSendClickMsgFail", msg);
								LogToLogCat("发送点击按钮失败");
							}
						}
					});
		 return msgId;
	} 

	/**
	 * Same fields, time window and callbacks as SendChatClickBtn with isNormSave true; it always
	 * uses saveMsgClickable.
	 */
	public String SaveChatClickBtn(String Tag, String roomId, String type, String title, String content, String extra, String kVInfo) {
		ChatParam param = new ChatParam();
		param.put("tag", Tag);
		param.put("toId", roomId);
		param.put("chatType", type);
		param.put("subType", title);
		param.put("desc", content);
		param.put("btnText", extra);
		param.put("ext", kVInfo);
		long time = System.currentTimeMillis();
		param.put("startTimeLocal", "" + time);
		param.put("endTimeLocal", "" + (time + 60 * 1000));
		String msgId = (String) ChatKit.invoke("saveMsgClickable", param, new ChatBack() {
							@Override
							public void onBack(int code, String msg, ChatParam data) {
								if (code == 1) {
									String msgId = data.get("msgId");
									AndroidCallbackUnity.getInstance().Callback("ChatSendClickMsgSuccess", msgId);
									LogToLogCat("发送点击按钮成功");
								} else {
									AndroidCallbackUnity.getInstance().Callback("ChatSendClickMsgFail", msg);
									LogToLogCat("发送点击按钮失败");
								}
							}
						});
		return msgId;
	}

	/**
	 * disable becomes the text true or false, and disableText is sent in both cases; the
	 * callback's result is not used.
	 */
	public void EnableChatClickBtn(String msgId, boolean disable, String disableText) {
		ChatParam param = new ChatParam();
		param.put("msgId", msgId);
		if (disable) {
			param.put("disable", "true");
		} else {
			param.put("disable", "false");	
		}
		param.put("disabletext", disableText);
		ChatKit.invoke("sendMsgClickableDisable", param, new ChatBack() {
					@Override
					public void onBack(int code, String msg, ChatParam data) {
						if (code == 1) {
							data.get("msgId");
						}
					}
				});
	}

	/**
	 * Builds the chat login from two ChatParam groups, auth info and profile, and merges them into
	 * one param by round-tripping each through JSON. The groups share no keys, so the merge order
	 * does not matter. Ids and sex go as decimal strings, and the role name doubles as nick; the
	 * reply here is ignored, while outcomes reach Unity through the observeLoginChange observer.
	 */
	public void LoginChatServer(String uid, String uuid, int roleId, String roleName,
			int serverId, String authData, String avatarUrl, int sex, String address) {
		LogToLogCat("登录聊天服务器");
		ChatParam oauthInfo = new ChatParam();
		oauthInfo.put("uid", uid);
		oauthInfo.put("roleId", String.valueOf(roleId));
		oauthInfo.put("roleName", roleName);
		oauthInfo.put("serverId", String.valueOf(serverId));
		oauthInfo.put("oauthData", authData);
		ChatParam user = new ChatParam();
		user.put("uuid", uuid);
		user.put("nick", roleName);
		user.put("avatar", avatarUrl);
		user.put("sex", String.valueOf(sex));
		user.put("addr", address);
		ChatParam param = new ChatParam();
		param.fromJson(oauthInfo.toJson());
		param.fromJson(user.toJson());
		ChatKit.invoke("login", param, new ChatBack() {
					@Override
					public void onBack(int code, String msg, ChatParam data) {
					}
				});
	}

	/**
	 * Opens a private chat with uuid on the Unity activity; the reply is ignored.
	 */
	public void StartPrivateChat(String uuid) {
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		param.put("uuid", uuid);
		ChatKit.invoke("chatTo", param, new ChatBack() {
					@Override
					public void onBack(int code, String msg, ChatParam data) {
					}
				});
	}

	/**
	 * A null result from invoke is reported as 0 instead of failing the unboxing.
	 */
	public int GetChatUnReadCnt() {
		Integer unreadCnt = (Integer) ChatKit.invoke("getTotalUnreadCount", new ChatParam(), null);
		return unreadCnt == null ? 0 : unreadCnt;
	}

	public int GetChatUnReadCntRaw() {
		Integer unreadCntRaw = (Integer) ChatKit.invoke("getTotalUnreadCountRaw", new ChatParam(), null);
		return unreadCntRaw == null ? 0 : unreadCntRaw;
	}
	
	/**
	 * Picks the counter by the global notify setting: with notifications on it checks the raw
	 * total, otherwise the regular total. A null setting counts as off, and a null or zero count
	 * gives false.
	 */
	public boolean GetHasChatUnRead() {
		Boolean isOpenNotify = (Boolean) ChatKit.invoke("isOpenGlobalMsgNotify", new ChatParam(), null);
		if (null != isOpenNotify && isOpenNotify) {
			Integer unreadCntRaw = (Integer) ChatKit.invoke("getTotalUnreadCountRaw", new ChatParam(), null);
			if (null != unreadCntRaw && unreadCntRaw > 0) {
				return true;
			}
		} else {
			Integer unreadCnt = (Integer) ChatKit.invoke("getTotalUnreadCount", new ChatParam(), null);
			if (null != unreadCnt && unreadCnt > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The player's own profile, kept and sent by UpdateSocialInfo.
	 */
	private ChatParam user;

	/**
	 * Callback the chat SDK hands over with its random-name request; SetRandomName answers through
	 * it. It stays null until the first randomNameSetter event.
	 */
	private ChatBack setter;

	/**
	 * Registers a provider the chat SDK calls when it wants a random nickname. The provider stores
	 * the SDK's setter and asks Unity through SocialRandomName, passing only the user's sex as an
	 * integer, 0 when absent; Unity answers by calling SetRandomName.
	 */
	public void SetRandomNameProvider() {
		ChatBack provider = new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				String action = data.get("action");
				if ("randomNameSetter".equalsIgnoreCase(action)) {
					setter = (ChatBack) data.getObj("randomNameSetter");
					ChatParam user = (ChatParam) data.getObj("randomNameSetterUser");
					user.get("uuid"); 
					user.get("nick");
					int tSex = user.get("sex", 0);
					AndroidCallbackUnity.getInstance().Callback("SocialRandomName", String.valueOf(tSex));
				}
			}
		};
		ChatParam param = new ChatParam();
		param.putObj("randomNameProvider", provider);
		ChatKit.invoke("setProvider", param, null);
	}

	/**
	 * Replies on the UI thread to the latest random-name request, with code 1 and the name under
	 * key name. It depends on a prior SocialRandomName request having stored setter.
	 */
	public void SetRandomName(final String name) {
		Runnable action = new Runnable() {
			@Override
			public void run() {
				LogToLogCat("返回随机昵称" + name);
				ChatParam val = new ChatParam();
				val.put("name", name);
				setter.onBack(1, "succ", val);
			}
		};
		runOnUiThread(action);
	}

	/**
	 * Home, social and relation pages open and close on the Unity activity with no callback; Unity
	 * learns of visibility through the show and hide actions of the UI listeners.
	 */
	public void ShowMainPage(String uuid) {
		LogToLogCat("打开个人主页 " + uuid);
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		param.put("uuid", uuid);
		ChatKit.invoke("showHomePage", param, null);
	}

	public void HideMainPage() {
		LogToLogCat("关闭个人主页");
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		ChatKit.invoke("hideHomePage", param, null);
	}

	public void ShowSocialMainPage() {
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		ChatKit.invoke("showSocialPage", param, null);
	}

	public void HideSocialMainPage() {
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		ChatKit.invoke("hideSocialPage", param, null);
	}

	public void ShowRelationPage(String uuid) {
		ChatParam param = new ChatParam();
		param.putObj("activity", UnityPlayer.currentActivity);
		param.put("uuid", uuid);
		ChatKit.invoke("showRelationPage", param, null);
	}

	/**
	 * Fills the kept profile and pushes it with updateUserInfo. The same ChatParam is reused, so
	 * each call overwrites all six keys; sex and level go as decimal strings.
	 */
	public void UpdateSocialInfo(String uuid, String nick, int sex,
			String avatar, int level, String addr) {
		if (user == null) {
			user = new ChatParam();
		}
		user.put("uuid", uuid);
		user.put("nick", nick);
		user.put("avatar", avatar);
		user.put("sex", String.valueOf(sex));
		user.put("level", String.valueOf(level));
		user.put("addr", addr);
		ChatKit.invoke("updateUserInfo", user, new ChatBack() {
					@Override
					public void onBack(int code, String msg, ChatParam data) {
						if (code == 1) {
							LogToLogCat("更新用户信息成功");
						} else {
							LogToLogCat("更新用户信息失败 " + msg);
						}
					}
				});
	}

	/**
	 * Uploads a photo. On success the returned URL goes to Unity, though a success with null data
	 * sends nothing; on failure the SDK message is sent.
	 */
	public void UploadSocialPhoto(String imagePath, String photoType) {
		ChatParam param = new ChatParam();
		param.put("imagePath", imagePath);
		param.put("photoType", photoType);
		ChatKit.invoke("uploadPhoto", param, new ChatBack() {
					@Override
					public void onBack(int code, String msg, ChatParam data) {
						if (code == 1) {
							if (data != null) {
								String url = data.get("url");
								LogToLogCat("上传照片成功 " + url);
								AndroidCallbackUnity.getInstance().Callback("SocialUploadPhotoSuccess", url);
							}
						} else {
							LogToLogCat("上传照片失败 " + msg);
							AndroidCallbackUnity.getInstance().Callback("SocialUploadPhotoFail", msg);
						}
					}
				});
	}

	/**
	 * imageUrl is final so both outcomes can say which image they concern; Unity receives the URL,
	 * not the save path.
	 */
	public void DownloadSocialPhoto(final String imageUrl, String savePath) {
		LogToLogCat("DownloadSocialPhoto " + imageUrl);
		ChatParam param = new ChatParam();
		param.put("imageUrl", imageUrl);
		param.put("savePath", savePath);
		ChatKit.invoke("downloadPhoto", param, new ChatBack() {
					@Override
					public void onBack(int code, String msg, ChatParam data) {
						if (code == 1) {
							LogToLogCat("下载照片成功 " + imageUrl);
							AndroidCallbackUnity.getInstance().Callback("SocialDownloadPhotoSuccess", imageUrl);
						} else {
							LogToLogCat("下载照片失败 " + imageUrl + " msg " + msg);
							AndroidCallbackUnity.getInstance().Callback("SocialDownloadPhotoFail", imageUrl);
						}
					}
				});
	}

	/**
	 * Sends the album as URLs each followed by Separator, keeping only photos whose status is 1;
	 * status counts as 0 when absent. Two approved photos u1 and u2 give u1 SEP u2 SEP, and none
	 * gives an empty string.
	 */
	public void GetSocialAlbum(String uuid) {
		ChatParam param = new ChatParam();
		param.put("uuid", uuid);
		ChatKit.invoke("fetchPhotoList", param, new ChatBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onBack(int code, String msg, ChatParam data) {
						if (code == 1 && data != null) {
							LogToLogCat("获取玩家照片列表成功 ");
							String result = "";
							List<ChatParam> photoList = (List<ChatParam>) data.getObj("list");
							if (photoList != null) {
								for (ChatParam p : photoList) {
									String url = p.get("url");
									int status = p.get("status", 0);
									if (status == 1) {
										result += url;
										result += Separator;
									}
								}
							}
							AndroidCallbackUnity.getInstance().Callback("SocialGetAlbumSuccess", result);
						} else {
							LogToLogCat("获取玩家照片列表失败  " + msg);
							AndroidCallbackUnity.getInstance().Callback("SocialGetAlbumFail", msg);
						}
					}
				});
	}

	/**
	 * Sends one page of relations: page and relationType as a header, then for each user nine
	 * fields, each led by Separator: uuid, nick, avatar, sex, isOnline, world rank, trophy, level
	 * and remark name. Page 2 of type f with one user gives 2 SEP f SEP uuid SEP … SEP remark.
	 */
	public void GetSocialRelationship(final int page, final String relationType) {
		ChatParam param = new ChatParam();
		param.put("page", String.valueOf(page));
		param.put("relationType", relationType);
		ChatKit.invoke("fetchRelationList", param, new ChatBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onBack(int code, String msg, ChatParam data) {
						if (code == 1 && data != null) {
							String result = String.valueOf(page) + Separator + relationType;
							List<ChatParam> list = (List<ChatParam>) data.getObj("list");
							if (list != null) {
								for (ChatParam user : list) {
									String uuid = user.get("uuid");
									String nick = user.get("nick");
									String remarkname = user.get("remarkname");
									String avatar = user.get("avatar");
									String sex = user.get("sex");
									String isOnline = user.get("isOnline");
									String kv = user.get("kv");
									String worldRank = "";
									String trophy = "";
									String level = user.get("level");
									// World rank and trophy come from the user's kv JSON; a
									// missing key, or kv that fails to parse, leaves them empty
									// while the record is still added.
									try {
										JSONObject kvObject = new JSONObject(
												kv);
										if (kvObject.has("world_rank")) {
											worldRank = kvObject
													.getString("world_rank");
										}
										if (kvObject.has("trophy")) {
											trophy = kvObject.getString("trophy");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									result += Separator + uuid + Separator
											+ nick + Separator + avatar + Separator + sex 
											+ Separator + isOnline + Separator
											+ worldRank + Separator + trophy + Separator
											+ level + Separator + remarkname;

								}
								LogToLogCat("获取列表成功");
								LogToLogCat("result" + result);
								// The success event goes out only when the list exists; a success
								// without a list, and every failure, sends nothing to Unity.
								AndroidCallbackUnity.getInstance().Callback("SocialGetRelationshipSuccess", result);
							}
						} else {
							LogToLogCat("获取列表失败");
						}
					}
				});
	}

	/**
	 * Looks up block state in the user info getUserInfo returns immediately, and falls back to the
	 * asynchronous fetchUserInfo only when that is null. Both paths send uuid SEP isblack; the
	 * fallback sends nothing on failure.
	 */
	public void GetUserIsBlackList(final String uuid) {
		ChatParam user = new ChatParam();
		user.put("uuid", uuid);
		ChatParam obj = (ChatParam) ChatKit.invoke("getUserInfo", user, null);
		if (obj != null) {
			String uuid2 = obj.get("uuid");
			String isblack = obj.get("isblack");
			LogToLogCat("判断是否拉黑成功 " + isblack);
			AndroidCallbackUnity.getInstance().Callback("SocialGetIsBlackListSuccess", uuid2 + Separator + isblack);
		} else {
			ChatParam param = new ChatParam();
			param.put("uuid", uuid);
			ChatKit.invoke("fetchUserInfo", param, new ChatBack() {
						@Override
						public void onBack(int code, String msg, ChatParam data) {
							if (code == 1 && data != null) {
								String uuid = data.get("uuid");
								String isblack = data.get("isblack"); 
								LogToLogCat("判断是否拉黑成功 " + isblack);
								AndroidCallbackUnity.getInstance().Callback("SocialGetIsBlackListSuccess", uuid + Separator + isblack);
							} else {
								LogToLogCat("判断是否拉黑失败 ");
							}
						}
					});
		}
	}

	/**
	 * Rank payload: relationType SEP rankType, then eight Separator-led fields per entry: uuid,
	 * nick, avatar, sex, rank, ascent, news and total. The failure event carries only the header
	 * so Unity knows which list failed.
	 */
	public void GetFetchRankList(final String relationType, final String rankType) {
		ChatParam param = new ChatParam();
		param.put("relationType", relationType);
		param.put("rankType", rankType);
		ChatKit.invoke("fetchRankList", param, new ChatBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void onBack(int code, String msg, ChatParam data) {
						if (code == 1 && data != null) {
							String result = relationType + Separator + rankType;
							List<ChatParam> rankList = (List<ChatParam>) data.getObj("list");
							if (null != rankList) {
								for (ChatParam p : rankList) {
									String uuid = p.get("uuid");
									String nick = p.get("nick");
									String avatar = p.get("avatar");
									String sex = p.get("sex");
									String rank = p.get("rank");
									String ascent = p.get("ascent");
									String news = p.get("news");
									String total = p.get("total");
									result += Separator + uuid + Separator
											+ nick + Separator + avatar
											+ Separator + sex + Separator
											+ rank + Separator + ascent
											+ Separator + news + Separator
											+ total;
								}
							}
							LogToLogCat("获取排行榜成功 返回结果 " + result);
							AndroidCallbackUnity.getInstance().Callback("SocialGetRankListSuccess", result);
						} else {
							LogToLogCat("获取排行榜失败 ");
							String result = relationType + Separator + rankType;
							AndroidCallbackUnity.getInstance().Callback("SocialGetRankListFail", result);
						}
					}
				});
	}

	/**
	 * Maps social UI actions to Unity events. Follow and user-head actions match by prefix, so any
	 * action starting with social_click_follow counts; the others match whole names ignoring case.
	 * The ifs are independent, so more than one can fire for an action.
	 */
	public void InitSocialListener() {
		ChatBack mSocialUIListener = new ChatBack() {
			@Override
			public void onBack(int code, String msg, ChatParam data) {
				if (null == data) return;
				
					String action = data.get("action") + "";
					if (action.startsWith("social_click_follow")) {
						ChatParam user = (ChatParam) data.getObj("user");
						if (null != user) {
							String uuid = user.get("uuid");
							AndroidCallbackUnity.getInstance().Callback("SocialFollow", uuid);
						}
					}
					
					if (action.startsWith("social_click_user_head")) {
						ChatParam user = (ChatParam) data.getObj("user");
						if (null != user) {
							String uuid = user.get("uuid");
							AndroidCallbackUnity.getInstance().Callback("SocialClickUserHead", uuid);
						}
					}
					
					if (action.equalsIgnoreCase("social_click_chat_to")) {
						ChatParam user = (ChatParam) data.getObj("user");
						if (null != user) {
							String uuid = user.get("uuid");
							String nick = user.get("nick");
							AndroidCallbackUnity.getInstance().Callback("SocialChatTo", uuid + Separator + nick);
						}
					}
					
					if (action.equalsIgnoreCase("social_find_friend_page_click_share_to")) {						
						ChatParam user = (ChatParam) data.getObj("user");
						String uuid = user.get("uuid");
						String nick = user.get("nick");
						AndroidCallbackUnity.getInstance().Callback(
								"SocialFindFriendPageClickShare", uuid + Separator 
						+ nick);
					}
					
					if (action.equalsIgnoreCase("social_update_user_avatar")) {
						ChatParam user = (ChatParam) data.getObj("user");
						if (user != null) {
							String uuid = user.get("uuid");
							String avatar = user.get("avatar");
							LogToLogCat("更新用户头像 ");
							AndroidCallbackUnity.getInstance().Callback("SocialChangeAvatar",
							uuid + Separator + avatar);
						}
					}

					if (action.equalsIgnoreCase("social_update_user_nick")) {
						ChatParam user = (ChatParam) data.getObj("user");
						if (user != null) {
							String uuid = user.get("uuid");
							String nick = user.get("nick");
							String sex = user.get("sex");
							LogToLogCat("更新用户昵称 ");
							AndroidCallbackUnity.getInstance().Callback("SocialChangeNick",
									uuid + Separator + nick + Separator + sex);
						}
					}

					if (action.equalsIgnoreCase("record_voice_start")) {
						AndroidCallbackUnity.getInstance().Callback("SocialRecordVoiceStart", "");
						LogToLogCat("开始录音");
					}

					if (action.equalsIgnoreCase("record_voice_end")) {
						AndroidCallbackUnity.getInstance().Callback("SocialRecordVoiceEnd", "");
						LogToLogCat("结束录音");
					}

					if (action.equalsIgnoreCase("play_voice_start")) {
						AndroidCallbackUnity.getInstance().Callback("SocialPlayVoiceStart", "");
						LogToLogCat("开始播放录音");
					}

					if (action.equalsIgnoreCase("play_voice_end")) {
						AndroidCallbackUnity.getInstance().Callback("SocialPlayVoiceEnd", "");
						LogToLogCat("结束播放录音");
					}
					if (action.equalsIgnoreCase("social_ui_relation_show")) {
						AndroidCallbackUnity.getInstance().Callback("OpenSDKPanel", "");
						LogToLogCat("social_ui_relation_show");
					}
					if (action.equalsIgnoreCase("social_ui_relation_hide")) {
						AndroidCallbackUnity.getInstance().Callback("CloseSDKPanel", "");
						LogToLogCat("social_ui_relation_hide");
					}
					if (action.equalsIgnoreCase("social_ui_home_show")) {
						AndroidCallbackUnity.getInstance().Callback("OpenSDKPanel", "");
						LogToLogCat("social_ui_home_show");
					}
					if (action.equalsIgnoreCase("social_ui_home_hide")) {
						AndroidCallbackUnity.getInstance().Callback("CloseSDKPanel", "");
						LogToLogCat("social_ui_relation_hide");
					}
			}
		};
		ChatKit.invoke("setSocialUIListener", new ChatParam(),
				mSocialUIListener);
	}

	/**
	 * Changes the relation to uuid; both outcomes report uuid SEP relationType read from the
	 * returned data, not from the arguments.
	 */
	public void ChangeSocialRelationship(String uuid, String relationType) {
		ChatParam param = new ChatParam();
		param.put("uuid", uuid);
		param.put("relationType", relationType);
		ChatKit.invoke("updateRelationship", param, new ChatBack() {
					@Override
					public void onBack(int code, String msg, ChatParam data) {
						if (code == 1) {
							LogToLogCat("更新社交关系成功");
							String uuid = data.get("uuid");
							String relationType = data.get("relationType");
							AndroidCallbackUnity.getInstance().
							Callback("SocialChangeRelationShipSuccess", uuid + Separator + relationType);
						} else {
							LogToLogCat("更新社交关系失败");
							String uuid = data.get("uuid");
							String relationType = data.get("relationType");
							AndroidCallbackUnity.getInstance().
							Callback("SocialChangeRelationShipFail", uuid + Separator + relationType);
						}
					}
				});
	}

	/**
	 * Loads share settings for the role, sending unionId as serverId; Unity receives the SDK's
	 * message text for either outcome.
	 */
	public void GetShareConfig(String uid, int roleId, String roleName,
			int role_level, int unionId, String serverName) {
		SsjjFNParams params = new SsjjFNParams();
		params.add("uid", uid);
		params.add("roleId", String.valueOf(roleId));
		params.add("roleName", roleName);
		params.add("roleLevel", String.valueOf(role_level));
		params.add("serverId", String.valueOf(unionId));
		params.add("serverName", serverName);
		SsjjFNSDK.getInstance().invoke(UnityPlayer.currentActivity,
				"loadShareConfig", params, new SsjjFNListener() {
					@Override
					public void onCallback(int code, String msg,
							SsjjFNParams data) {
						if (code == 0) {
							LogToLogCat("加载分享配置成功");
							AndroidCallbackUnity.getInstance().Callback("ShareGetConfigSuccess", msg);
						} else {
							LogToLogCat("加载分享配置失败 " + msg);
							AndroidCallbackUnity.getInstance().Callback("ShareGetConfigFail", msg);	
						}
					}
				});
	}

	/**
	 * Builds a share image from the portrait and screenshot with score as a string; on success
	 * Unity gets the saved path the SDK reports.
	 */
	public void CombineSharePic(String action, String savePath,
			String portraitPath, String screenShootPath, int score, String name) {
		SsjjFNParams params = new SsjjFNParams();
		params.add("action", action);
		params.add("savePath", savePath);
		params.add("head", portraitPath);
		params.add("shot", screenShootPath);
		params.add("score", String.valueOf(score));
		params.add("name", String.valueOf(name));
		SsjjFNSDK.getInstance().invoke(UnityPlayer.currentActivity,
				"createShareImage", params, new SsjjFNListener() {
					@Override
					public void onCallback(int code, String msg, SsjjFNParams data) {
						if (code == 0) {
							String path = data.get("savePath");
							LogToLogCat("生成分享图片成功");
							AndroidCallbackUnity.getInstance().Callback("ShareCombinePicSuccess", path);
						} else {
							LogToLogCat("生成分享图片失败 " + msg);
							AndroidCallbackUnity.getInstance().Callback("ShareCombinePicFail", msg);
						}
					}
				});
	}
	
	/**
	 * Same request as CombineSharePic but with rank instead of score; both use the same events, so
	 * Unity cannot tell them apart by event name.
	 */
	public void CombineSharePic2(String action, String savePath,
			String portraitPath, String screenShootPath, int rank, String name) {
		SsjjFNParams params = new SsjjFNParams();
		params.add("action", action);
		params.add("savePath", savePath);
		params.add("head", portraitPath);
		params.add("shot", screenShootPath);
		params.add("rank", String.valueOf(rank));
		params.add("name", String.valueOf(name));
		SsjjFNSDK.getInstance().invoke(UnityPlayer.currentActivity,
				"createShareImage", params, new SsjjFNListener() {
					@Override
					public void onCallback(int code, String msg, SsjjFNParams data) {
						if (code == 0) {
							String path = data.get("savePath");
							LogToLogCat("生成分享图片成功");
							AndroidCallbackUnity.getInstance().Callback("ShareCombinePicSuccess", path);
						} else {
							LogToLogCat("生成分享图片失败 " + msg);
							AndroidCallbackUnity.getInstance().Callback("ShareCombinePicFail", msg);
						}
					}
				});
	}

	public List<String> GetShareSupportList() {
		return FNShare.getInstance().getSurportList();
	}
	
	/**
	 * Shares an image with text to every target in getSurportList, tagging the item with role and
	 * server data; union goes as serverId and fightmode as an extra field. The outcome arrives
	 * through shareListener.
	 */
	public void SharePhotoToSupportList(String sharePicturePath, String shareContent, String uid, int roleId, String roleName, int union, String shareScene, String action, String fightmode) {
		FNShareItem item = FNShareFactory.createImageWithText(sharePicturePath, shareContent);
		item.uid = uid;
		item.roleId = String.valueOf(roleId);
		item.roleName = roleName;
		item.serverId = String.valueOf(union);
		item.shareScene = shareScene;
		item.action = action;
		item.add("fightmode", fightmode);
		List<String> shareToList = FNShare.getInstance().getSurportList();
		FNShare.getInstance().share(UnityPlayer.currentActivity,
				shareToList, item, shareListener);
	}
	
	/**
	 * Shared by the share calls: shows a short toast and sends ShareSuccess, ShareFail or
	 * ShareCancel with an empty payload; the failure message appears only in the toast.
	 */
	FNShareListener shareListener = new FNShareListener() {
		@Override
		public void onSucceed(FNShareItem shareItem) {
			Toast.makeText(UnityPlayer.currentActivity, "分享成功",
					Toast.LENGTH_SHORT).show();
			AndroidCallbackUnity.getInstance().Callback("ShareSuccess", "");
		}

		@Override
		public void onFail(FNShareItem shareItem, String message) {
			Toast.makeText(UnityPlayer.currentActivity,
					"分享失败 " + message, Toast.LENGTH_SHORT).show();
			AndroidCallbackUnity.getInstance().Callback("ShareFail", "");
		}

		@Override
		public void onCancel(FNShareItem shareItem) {
			Toast.makeText(UnityPlayer.currentActivity, "分享取消",
					Toast.LENGTH_SHORT).show();
			AndroidCallbackUnity.getInstance().Callback("ShareCancel", "");
		}
	};
	
	/**
	 * New background threshold in milliseconds; the next onResume uses it.
	 */
	public void setRestartAppTime(long time) {
		restartAppTime = time;
	}
	
	/**
	 * Schedules this activity to start again through an RTC alarm duration milliseconds from now,
	 * then finishes the current one. With 1500, a call at wall-clock time T brings the activity
	 * back at T+1500.
	 */
	public void reStartApp(int duration) {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		PendingIntent restartIntent = PendingIntent.getActivity(
				getBaseContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + duration , restartIntent);
		finish();
	}
	
	/**
	 * Restarts from the package's launch intent with CLEAR_TOP, without an alarm and without
	 * finishing this instance.
	 */
	public void reStartApp2() {
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * These four getters return values cached in the init success callback; all are null until
	 * then.
	 */
	public String GetPlatformId() {
		return pid;
	}

	public String GetPlatformTag() {
		return tag;
	}

	public String GetRawPlatformId() {
		return fnPIdRaw;
	}

	public String GetRawPlatformTag() {
		return fnPTagRaw;
	}

	/**
	 * The channel getters query FNInfo on each call instead of caching.
	 */
	public String GetChannelId() {
		return FNInfo.getSYChannel();
	}

	public String GetFNChannel() {
		return FNInfo.getFNChannel();
	}

	public void LogToLogCat(String msg) {
		Logger.logToLogCat(msg);
	}

	/**
	 * Only the text true, in any letter case, turns debug on; any other value turns it off.
	 */
	public void setDebug(String mIsDebug) {
		if (mIsDebug.equalsIgnoreCase("true")) {
			this.mIsDebug = true;
		} else {
			this.mIsDebug = false;
		}
	}

	public void setAndroidCallbackUnityObjectName(String gameobjectName) {
		AndroidCallbackUnity.getInstance().Init(gameobjectName);
	}
	
	/**
	 * Opens the system wireless settings screen.
	 */
	public void OpenNetworkSetting() {
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * Free external storage in MiB: available blocks times block size, divided by 1024 twice with
	 * truncation. 1000000 free blocks of 4096 bytes give 4096000000 bytes, 4000000 KiB and 3906
	 * MiB.
	 */
	public long getSDCardFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		return (freeBlocks * blockSize) / 1024 / 1024;
	}

	/**
	 * Starts an asynchronous copy of an asset folder to toPath and returns at once. A call while a
	 * copy is running is ignored, arguments included; Unity follows progress with isCopying and
	 * getCurrentCount.
	 */
	public void copyFile(String fromAssets, String toPath) {
		if (!isBeginning) {
			isBeginning = true;
			currentCount = 0;
			this.assetPath = fromAssets;
			this.destPath = toPath;
			// A finished thread cannot be started again, so each copy gets a new one
			backgroud = new Thread(new Runnable() {
				@Override
				public void run() {
					copyFileOnThread();
				}
			});
			backgroud.start();
		}
	}
	
	/**
	 * Runs on the copy thread; isBeginning is cleared last, so the copy reads as finished only
	 * after every file has been written.
	 */
	private void copyFileOnThread() {
		copyFileOrFolder(assetPath, destPath);
		isBeginning = false;
	}
	
	// Entries without a '.' in their name are treated as folders and copied recursively
 	private void copyFileOrFolder(final String assetsPath, final String toPath) {
		String[] files = null;
		try {
			// An empty assetsPath lists the assets root.
			files = getResources().getAssets().list(assetsPath);
		} catch (IOException e1) {
			Logger.logToLogCat(e1.getMessage());
		}
		File toDir = new File(toPath);
		// Target folders are created on demand, missing parents included.
		if (!toDir.exists()) {
			toDir.mkdirs();
		}
		for (int i = 0; i < files.length; i++) {
			boolean oneFile = false;
			InputStream in = null;
			OutputStream out = null;
			try {
				String fileName = files[i];
				if (fileName.contains(".")) {
					File outFile = new File(toDir, fileName);
					oneFile = true;
					// An existing file is deleted and rewritten, so each copy overwrites earlier
					// results.
					if (outFile.exists()) {
						outFile.delete();
					}
					if (assetsPath.length() != 0) {
						in = getAssets().open(assetsPath + "/" + fileName);
					} else {
						in = getAssets().open(fileName);
					}
					out = new FileOutputStream(outFile);
					// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
					byte[] buff = new byte[1024];
					int read = 0;
					while((read = in.read(buff)) != -1) {
						out.write(buff, 0, read);
					}
					out.flush();
				} else {
					if (assetsPath.length() == 0) {
						// Recursion mirrors folders under toPath: copyFile("data", "/x") with
						// asset data/img/p.png recurses into ("data/img", "/x/img") and writes
						// /x/img/p.png.
						copyFileOrFolder(fileName, toPath + "/" + fileName);
					} else {
						copyFileOrFolder(assetsPath + "/" + fileName, toPath + "/" + fileName);
					}
				}
			} catch (FileNotFoundException e) {
				Logger.logToLogCat("FileNotFoundException :======" + e.getMessage());
			} catch (IOException e) {
				Logger.logToLogCat("IOException of copyFileOrFolder:======" + e.getMessage());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Logger.logToLogCat("finally IOException of in:======" + e.getMessage());
					}
				}
				if (out != null) {
					try {
						out.close();	
					} catch (IOException e) {
						Logger.logToLogCat("finally IOException of out:======" + e.getMessage());
					}
				}
				// Only a file entry increments currentCount; folders count their own files.
				if (oneFile) {
					currentCount++;
				}
			}
		}
	}
 	
 	public boolean isCopying() {
 		return this.isBeginning;
 	}
 	
 	/**
 	 * Not reset when a copy ends, so it holds the final total until the next copyFile.
 	 */
 	public long getCurrentCount() {
 		return this.currentCount;
 	}
	
	/**
	 * Mobile connections report getExtraInfo; other types report getTypeName, such as "WIFI".
	 * With no active network the answer is empty.
	 */
	public String GetNetType() {
		ConnectivityManager cMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = cMgr.getActiveNetworkInfo();
		if (mNetworkInfo == null) {
			return "";
		}
		int netType = mNetworkInfo.getType();

		String netTypeString = "";
		if (netType == ConnectivityManager.TYPE_MOBILE) {
			netTypeString = mNetworkInfo.getExtraInfo();
		} else {
			netTypeString = mNetworkInfo.getTypeName();
		}
		return netTypeString;
	}
	
	/**
	 * A new DecryptHelper is made for each call; the bytes go through DecryProcess and its result
	 * is returned.
	 */
	public byte[] ProcessDecrypt(byte[] inputBuff) {
		DecryptHelper decryptTool = new DecryptHelper();
		return decryptTool.DecryProcess(inputBuff);
	}
	
	/**
	 * Reads the device id from the telephony service; the platform requires the phone-state
	 * permission for it.
	 */
	public String GetDeviceId() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public String GetModelName() {
        return Build.MODEL;
    }
	
	/**
	 * SIM operator code as reported by TelephonyManager.
	 */
	public String GetSimOperator() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}
	
	/**
	 * Invokes a special platform function with no params and no callback.
	 */
	public void FNUserSetting() {
		SsjjFNSpecial.getInstance().invoke(UnityPlayer.currentActivity, 
				"4399SenselessAccountSetFunc", null, null);
	}
	
	
	/**
	 * Sets up speech recognition. The utility, recognizer and preferences are each created only
	 * when absent, so a repeat call reuses them. Any exception is logged and leaves isInited
	 * false, which lets a later call retry createUtility.
	 */
	private void InitIFlyTek() {
		audioPath = Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/voice"
						+ "/wavaudio.pcm";
		try {
			if (!isInited) {
				SpeechUtility.createUtility(MainActivity.this,
						Config.VOICE_INPUT_SDK_APP_ID);
				Logger.logToLogCat("SpeechUtility.createUtility end");

			}
			if (null == mIat) {
				mIat = SpeechRecognizer.createRecognizer(MainActivity.this,
						new InitListener() {
							@Override
							public void onInit(int code) {
								Logger.logToLogCat("SpeechRecognizer init() code = " + code);
								if (code != 0) {
									Logger.logToLogCat("初始化失败,错误码：" + code);
								}
							}
						});
				Logger.logToLogCat("SpeechRecognizer.createRecognizer end");
			}
			if (null == mSharedPreferences) {
				mSharedPreferences = this.getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);
				Logger.logToLogCat("getSharedPreferences end");
			}
			isInited = true;
		} catch (Exception e) {
			Logger.logToLogCat(e.getMessage());
		}
	}

	/**
	 * Starts a dictation session: the three Unity method names are kept for recognizerListener,
	 * settings are applied fresh and collected text is reset before listening. A non-zero start
	 * code goes to Unity as VoiceInputFaile with the fail callback name; results and errors come
	 * later through recognizerListener. mIat must already exist from InitIFlyTek.
	 */
	public void StartVoiceMessage(String callbackUnityMethod, String errorCallbackUnityMethod, String failCallbackUnityMethod) {
		speechCallbackName = callbackUnityMethod;
		speechErrorCallbackName = errorCallbackUnityMethod;
		speechFailCallbackName = failCallbackUnityMethod;
		setParam();
		recognizeText = "";
		int ret = mIat.startListening(recognizerListener);
		if (ret != 0) {
			Logger.logToLogCat("听写失败,错误码：" + ret);
			UnityPlayer.UnitySendMessage(Config.GO_NAME_IN_U3D_TO_CALLBACK, 
					"VoiceInputFaile", "callback=" + speechFailCallbackName + ",听写失败,错误码：" + ret);
		} else {
			Logger.logToLogCat("请开始说话");
		}
	}
	
	/**
	 * Stops only an active session; the final text still arrives through onResult.
	 */
	public void StopVoiceMessage() {
		if (null != mIat) {
			if (mIat.isListening()) {
				mIat.stopListening();
				Logger.logToLogCat("停止说话 From U3D");
			}
		}
	}

	/**
	 * Applies recognizer settings before each session. The stored language preference decides the
	 * mode: en_us selects English, and any other value selects Chinese with that value as accent,
	 * mandarin by default. vad_bos takes a stored preference over speechBOSTimeout when one
	 * exists.
	 */
	@SuppressLint("SdCardPath")
	public void setParam() {

		String lag = mSharedPreferences.getString("iat_language_preference","mandarin");
		if (lag.equals("en_us")) {
			mIat.setParameter("language", "en_us");
		} else {
			mIat.setParameter("language", "zh_cn");
			mIat.setParameter("accent", lag);
		}

		mIat.setParameter("engine_type", "cloud");

		mIat.setParameter("speech_timeout", String.valueOf(speechTimeout));
		mIat.setParameter("vad_enable", String.valueOf(enableVAD));

		mIat.setParameter("vad_bos", mSharedPreferences.getString(
				"iat_vadbos_preference", String.valueOf(speechBOSTimeout)));

		// The end-of-speech timeout also uses speechBOSTimeout, so SetVoiceInputBOSTime changes
		// both.
		mIat.setParameter("vad_eos", String.valueOf(speechBOSTimeout));

		mIat.setParameter("asr_ptt", mSharedPreferences.getString(
				"iat_punc_preference", "0"));

		// The recorded audio goes to audioPath, the file UpLoadVoice converts later.
		mIat.setParameter("asr_audio_path", audioPath);

		mIat.setParameter("sample_rate", "8000");
		mIat.setParameter("volume", "100");
	}

	/**
	 * Turns recognizer events into Unity messages on the object named by
	 * Config.GO_NAME_IN_U3D_TO_CALLBACK. Payloads are comma-separated key=value text led by the
	 * callback name given to StartVoiceMessage.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			Logger.logToLogCat("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			LogToLogCat("语音听写失败" + error.getErrorCode() + " " + error.getMessage());
			UnityPlayer.UnitySendMessage(Config.GO_NAME_IN_U3D_TO_CALLBACK, "VoiceInputError", 
					"callback=" + speechErrorCallbackName + ",msg=" + error.getMessage());
		}

		@Override
		public void onEndOfSpeech() {
			LogToLogCat("语音听写完成");
			UnityPlayer.UnitySendMessage(Config.GO_NAME_IN_U3D_TO_CALLBACK, "VoiceInputEnd", "");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			// Partial results are appended in order, and only the last triggers VoiceInputResult:
			// Hel and lo give Hello. The text is not escaped, so a comma inside it appears as-is
			// after recognizeText=.
			recognizeText += text;
			if (isLast) {
				UnityPlayer.UnitySendMessage(Config.GO_NAME_IN_U3D_TO_CALLBACK, "VoiceInputResult",
				"callback=" + speechCallbackName + ",recognizeText=" + recognizeText);
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

			 Logger.logToLogCat("onEvent" + eventType + " , " + arg1 + " , " + arg2);
			
		}
	};
	
	/**
	 * The three voice setters only store values; setParam applies them at the next
	 * StartVoiceMessage.
	 */
	public void SetVoiceInputTime(int time) {
		speechTimeout = time;
	}
	
	public void SetVoiceInputBOSTime(int time) {
		speechBOSTimeout = time;
	}
	
	public void SetVoiceInputVADEnable(boolean enableVAD) {
		this.enableVAD = enableVAD;
	}
	
	
	/**
	 * Converts the recorded PCM into an MP3 beside it, wavaudio.pcm becoming wavaudio.mp3, and
	 * uploads it, reporting to the named Unity callbacks. Calling run rather than start executes
	 * the body on the caller's thread, so conversion completes before this method returns while
	 * the upload result arrives later. An IOException during conversion is reported as
	 * UploadVoiceError and no upload happens.
	 */
	private void UpLoadVoice(final String roleid, final String serverid, final String callbackName, final String errorCallbackName) {
    	Thread lameThread = new Thread() {
            @Override
            public void run() {
			    try {
					String outputPath = audioPath.replace(".pcm", ".mp3");
					// This two-argument call is the local LAME encoder, not the SDK-based overload
					// that takes a listener.
					pcm2mp3(audioPath, outputPath);
					UploadMp3(outputPath, roleid, serverid, new SsjjFNListener() {
						@Override
						public void onCallback(int code, String msg, SsjjFNParams data) {
							if (code == 0) {
								String vcode = data.get("vcode");
								LogToLogCat("上传Mp3成功 " + vcode);
								UnityPlayer.UnitySendMessage(Config.GO_NAME_IN_U3D_TO_CALLBACK, "UploadVoiceFinish", "callback=" 
								  + callbackName + ",vocode=" + vcode);
							} else {
								LogToLogCat("上传Mp3失败");
								UnityPlayer.UnitySendMessage(Config.GO_NAME_IN_U3D_TO_CALLBACK, "UploadVoiceError", "callback=" 
										  + errorCallbackName + ",msg=上传Mp3失败 : " + msg);
							}
						}
				    });
				} catch (IOException e) {
					Logger.logToLogCat(e.getMessage());
					LogToLogCat("转换Mp3失败");
					UnityPlayer.UnitySendMessage(Config.GO_NAME_IN_U3D_TO_CALLBACK, "UploadVoiceError", "callback=" 
							  + errorCallbackName + ",msg=转换Mp3失败 : " + e.getMessage());
				}
            }
        };
        lameThread.run();
    }
	
    /**
     * SDK-based conversion: sends source, output, channelCount 2 and sampleRate 4000 as strings
     * and leaves the result to the caller's listener.
     */
    private void pcm2mp3(String srcPath,String desPath, SsjjFNListener listener){
        SsjjFNParams params= new SsjjFNParams();
        params .add("voicePath" , srcPath);
        params .add("channelCount" , "2");
        params.add("sampleRate", "4000");
        params .add("outputPath" , desPath);
        SsjjFNSDK.getInstance().invoke( this, "pcmToMp3" , params, listener);
    }
    
    /**
     * Runs only when the SDK reports pcmToMp3Adv as supported, passing every setting through as
     * strings; otherwise it does nothing. The result is only logged.
     */
    public void pcm2mp3Adv(String srcPath, String dstPath, String srcNumChannels,
    				String srcSamplingRate, String mp3Bitrate, String mp3EncodingQuality, String upDownSampleQuality) {
    	boolean isSurpport = SsjjFNSDK.getInstance().isSurportFunc("pcmToMp3Adv");
        if (isSurpport) {                
                SsjjFNParams params = new SsjjFNParams();
                params.add("voicePath", srcPath);
                params.add("outputPath", dstPath);
                params.add("channelCount", srcNumChannels);
                params.add("sampleRate", srcSamplingRate);
                params.add("brate", mp3Bitrate);
                params.add("mode", mp3EncodingQuality);
                params.add("quality", upDownSampleQuality);
                SsjjFNSDK.getInstance().invoke(this, "pcmToMp3Adv", params, new SsjjFNListener() {
                    @Override
                    public void onCallback(int code, String msg, SsjjFNParams data) {
                            if (code == 0) {
                            	String outputPath = data.get("outputPath");
                            	LogToLogCat("转换Mp3成功 " + outputPath);
                            } else {
                            	LogToLogCat("转换Mp3失败");
                            }
                    }
                });
        }
    }
    
    /**
     * Encodes a PCM file to MP3 in one pass: the whole file is read into memory, turned into
     * 16-bit samples, encoded by a single encodeBuffer call and written out. The encoder is closed
     * in finally, so it is released even when reading or writing throws.
     */
    public void pcm2mp3(String audioPath, String outputPath) throws IOException {
        Lame.initializeEncoder(8000, 2, 11025, 3, 16, 10.0F, 0, 0.0F);
        InputStream inStream = null;
        OutputStream out = null;
        try {
            inStream = new FileInputStream(audioPath);
            // available serves as the file's byte count here, and the buffer holds all of it plus
            // padding.
            int available = inStream.available();
            // Pad the PCM data with 5000 zero bytes
            int len = available + 5000;
            byte[] buffer = new byte[len];
            // New byte arrays start zeroed already; the loop sets the padding to zero explicitly.
            for(int j=available;j<len;j++){
                buffer[j] = 0;
            }
            // Half as many samples as bytes: 1000 bytes of audio plus 5000 padding make 6000 bytes
            // and 3000 samples.
            short[] buffer_short = new short[len/2];
            inStream.read(buffer);
            // Little-endian 16-bit samples
            for (int i = 0; i < len/2; i++) {
                // Bytes 0x34 then 0x12 combine to 0x1234; masking with 0xff keeps a byte such as
                // 0x80 from sign-extending before the shift.
                short low = (short) (buffer[i * 2] & 0xff);
                short high = (short) (buffer[i * 2 + 1] & 0xff);
                high <<= 8;
                short sample = (short) (low | high);
                buffer_short[i] = sample;
            }
            out = new FileOutputStream(outputPath);
            byte[] mp3buffer = new byte[len];
            // The same sample array goes in for both channels, and the output buffer has as many
            // bytes as the input.
            int outlen = Lame.encodeBuffer(buffer_short, buffer_short, buffer_short.length, mp3buffer,mp3buffer.length);
            // A negative count means encoding failed; the output file has already been created and
            // is left empty.
            if (outlen >= 0) {
                Logger.logToLogCat("转换成功");
                out.write(mp3buffer, 0, outlen);
            } else {
                Logger.logToLogCat("转换失败");
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
            if (inStream != null) {
                inStream.close();
            }
            Lame.closeEncoder();
        }
    }
    
	/**
	 * Uploads the MP3 for the given role and server; the SDK calls listener, with vcode in data on
	 * success.
	 */
	private void UploadMp3(String path, String roleId, String serverId, SsjjFNListener listener) {
		SsjjFNParams params = new SsjjFNParams();
		params.add("roleId", roleId);
		params.add("serverId", serverId);

		params.add("voicePath", path);

		SsjjFNSDK.getInstance().invoke(this, "uploadVoice", params, listener);
	}
	
	/**
	 * Downloads a voice clip by vcode into the app's voice folder under fileName, only when the
	 * SDK supports downloadVoice; otherwise no callback is sent. Success reports the vcode and
	 * save path from the SDK's data, and failure reports the requested vcode with the message.
	 */
	public void DownLoadVoice(String serverId, final String vcode, final String fileName, final String callbackName, final String errorCallbackName) {
		boolean isSurpport = SsjjFNSDK.getInstance().isSurportFunc("downloadVoice");
		if (isSurpport) {
			SsjjFNParams params = new SsjjFNParams();
			params.add("serverId", serverId);
			params.add("vcode", vcode);
	
			String filePath = Environment.getExternalStorageDirectory() +
								"/Android/data/" + getPackageName() + "/voice/" + fileName;
			params.add("savePath", filePath);
	
			SsjjFNSDK.getInstance().invoke(this, "downloadVoice", params, new SsjjFNListener() {
						@Override
						public void onCallback(int code, String msg, SsjjFNParams data) {
							if (code == 0) {
								LogToLogCat("下载成功 ");
								String d_vcode = data.get("vcode");
								String savePath = data.get("savePath");
								UnityPlayer.UnitySendMessage(Config.GO_NAME_IN_U3D_TO_CALLBACK, "DownLoadVoiceFinish", "callback=" + callbackName +
										 ",vcode=" + d_vcode + ",savePath=" + savePath);
							} else {
								LogToLogCat("下载失败 " + msg);
								UnityPlayer.UnitySendMessage(Config.GO_NAME_IN_U3D_TO_CALLBACK, "DownLoadVoiceError", "callback=" + errorCallbackName + 
										",vcode=" + vcode + ",msg=" + msg);
							}
						}
					});
		}
	}
	
	/**
	 * Starts a platform payment for the current user. Server, role and level become decimal
	 * strings, and uid is mUid from the last login or switch. The pay listener methods are empty,
	 * so no outcome is sent to Unity from here.
	 */
	public void Pay(String productName, String productDesc, String price, String productCount, int rate, String productId, String coinName, String callbackInfo, 
			int serverId, String roleName, int roleId, int level) {
		SsjjFNProduct info = new SsjjFNProduct();
		info.uid = mUid;
		info.productName = productName;
		info.productDesc = productDesc;
		info.price = price;
		info.productCount = productCount;
		info.rate = rate;
		info.productId = productId;
		info.coinName = coinName;
		info.callbackInfo = callbackInfo;
		info.serverId = String.valueOf(serverId);
		info.roleName = roleName;
		info.roleId = String.valueOf(roleId);
		info.level = String.valueOf(level);
		SsjjFNSDK.getInstance().pay(UnityPlayer.currentActivity, info, new SsjjFNPayListener() {
					@Override
					public void onSucceed() {
					}

					@Override
					public void onFailed(String errorMsg) {
					}

					@Override
					public void onCancel() {
					}
				});
	}
	
}
