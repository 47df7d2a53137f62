/*
 * Checks MainActivity's device-facing parts under Robolectric: window flags and a duplicate
 * launcher start, the Unity callback object name and logcat output, copying a nested asset folder,
 * device and network queries, relaunch after a long pause, and the decrypt call. Each device value
 * is first set through a Robolectric shadow, such as model, SIM operator, network info or storage
 * stats, and then compared with the activity's getter. FolderListingAssetManager lists assets the
 * way a device does, so the copy test walks a real folder tree.
 */
package com.lanriren.union;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ActivityCase {
    @Test
    public void startKeepsTheScreenOnAndASecondLauncherStartFinishes() {
        // FLAG_KEEP_SCREEN_ON must be set on the started activity's window.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, launch);
        // A launcher start that is not the task root is expected to finish in onCreate, still call
        // super (mCalled), and send no init message. Destroying it must leave
        // UnityPlayer.currentActivity on the first activity, which can still sign in.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        assertTrue((Boolean) ReflectionHelpers.getField(second.get(), "mCalled"));
        assertTrue(sent("FnSdkInitSuccess").isEmpty());
        second.destroy();
        assertSame(activity, UnityPlayer.currentActivity);
        login("amy");
        assertNotNull(last("LoginComplete"));
    }

    @Test
    public void callbacksGoToTheNamedUnityObjectAndLogsToLogCat() {
        activity.LogToLogCat("from unity");
        assertTrue(logs("Union").contains("from unity"));
        activity.initSupportFuncCallBackUnity();
        // The first support message goes to the default object and the second to GameRoot. The
        // default name is set back afterward because the callback instance is static and would
        // carry GameRoot into later tests.
        activity.setAndroidCallbackUnityObjectName("GameRoot");
        activity.initSupportFuncCallBackUnity();
        activity.setAndroidCallbackUnityObjectName(Config.GO_NAME_IN_U3D_TO_CALLBACK);
        assertEquals(Config.GO_NAME_IN_U3D_TO_CALLBACK, sentWithObject("FnSdkInitSupprotFunction").get(0).split("\t")[0]);
        assertEquals("GameRoot", sentWithObject("FnSdkInitSupprotFunction").get(1).split("\t")[0]);
    }

    /** Robolectric lists a nested asset file as "sub/c.txt" where a device lists the folder "sub". */
    @Implements(AssetManager.class)
    public static class FolderListingAssetManager extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            // LinkedHashSet keeps first-seen order and drops repeats, so two files under "sub"
            // yield a single "sub".
            Set<String> names = new LinkedHashSet<>();
            for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
                names.add(name.split("/")[0]);
            }
            return names.toArray(new String[0]);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = FolderListingAssetManager.class)
    public void copyFileCopiesANestedAssetFolderAndCountsItsFiles() throws Exception {
        File to = new File(activity.getFilesDir(), "copied");
        activity.copyFile("copy", to.getPath());
        // The copy is polled up to 100 times at 50 ms intervals, five seconds in all, before the
        // results are checked. Three files are counted, including the one in sub.
        for (int i = 0; i < 100 && activity.isCopying(); i++) {
            Thread.sleep(50);
        }
        assertFalse(activity.isCopying());
        assertEquals(3, activity.getCurrentCount());
        assertEquals("a\n", new String(Files.readAllBytes(new File(to, "a.txt").toPath())));
        assertTrue(new File(to, "b.txt").isFile());
        assertEquals("c\n", new String(Files.readAllBytes(new File(to, "sub/c.txt").toPath())));
    }

    @Test
    public void deviceInfoReadsTheDevice() {
        ShadowBuild.setModel("Model X");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46001");
        shadowOf(telephony).setDeviceId("860000000000001");
        // The device id needs READ_PHONE_STATE, which is granted before reading.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        assertEquals("Model X", activity.GetModelName());
        assertEquals("46001", activity.GetSimOperator());
        assertEquals("860000000000001", activity.GetDeviceId());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo("cmnet");
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // A mobile network reports its extra info, wifi reports its type name, and no active
        // network gives an empty string.
        assertEquals("cmnet", activity.GetNetType());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertEquals("WIFI", activity.GetNetType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("", activity.GetNetType());

        // Registers 262144 available blocks. The expected free size is available blocks times the
        // shadow block size, divided by 1024 twice.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 300000, 262144);
        assertEquals(262144L * ShadowStatFs.BLOCK_SIZE / 1024 / 1024, activity.getSDCardFreeSize());

        activity.OpenNetworkSetting();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aLongPauseRelaunchesTheApp() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // A short pause with no restart time set schedules nothing and keeps the activity.
        controller.pause().resume();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertFalse(main.isFinishing());

        // With setRestartAppTime(10), a 50 ms pause is expected to schedule an alarm that
        // relaunches MainActivity and to finish the activity.
        main.setRestartAppTime(10);
        controller.pause();
        Thread.sleep(50);
        controller.resume();
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // reStartApp2 instead starts MainActivity directly with FLAG_ACTIVITY_CLEAR_TOP.
        main.reStartApp2();
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertNotEquals(0, launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void processDecryptWritesNoDecoder() {
        // ProcessDecrypt is expected to throw UnsupportedOperationException, as DecryptHelper
        // does.
        assertThrows(UnsupportedOperationException.class, () -> activity.ProcessDecrypt(new byte[] {1}));
    }
}
