/*
 * Checks the platform side of MainActivity through the OperateCenter sign-in dialog and the
 * "fnsdk" and "OperateCenter" log tags: platform ids, supported functions, login, switching and
 * logout, logging calls, exit, payment and lifecycle. Each test starts signed out with an empty
 * log, and login() signs in by pressing the dialog's positive button with a name. uid() and
 * centerConfig() read state back: the uid from the last LoginComplete, and whether the center
 * still holds its config, which exit or destroy is expected to drop.
 */
package com.lanriren.union;

import android.app.Dialog;
import android.os.Process;

import cn.m4399.operate.OperateCenter;

import com.lanvelor.fnsdk.platform.FNConfig4399Hezi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

public class FNSDKTest extends ActivityCase {
    static Object centerConfig() throws Exception {
        // Reads the private mConfig of the OperateCenter instance by reflection.
        Field f = OperateCenter.class.getDeclaredField("mConfig");
        f.setAccessible(true);
        return f.get(OperateCenter.getInstance());
    }

    String uid() {
        // The second SEP field reads "uid = <id>" and the prefix is cut off. This throws if no
        // LoginComplete was sent.
        return last("LoginComplete").split(SEP)[1].substring("uid = ".length());
    }

    @Test
    public void startGivesPlatformInfo() {
        // Built after setup cleared the log, so the FnSdkInitSuccess seen here comes from this
        // second activity.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", last("FnSdkInitSuccess"));
        assertTrue(a.IsInitFNSuccess());
        // The mapped id and tag, "1" and "4399", differ from the raw ones, "176" and "4399hezi",
        // which the channel getters also return.
        assertEquals("1", a.GetPlatformId());
        assertEquals("4399", a.GetPlatformTag());
        assertEquals("176", a.GetRawPlatformId());
        assertEquals("4399hezi", a.GetRawPlatformTag());
        assertEquals("176", a.GetChannelId());
        assertEquals("4399hezi", a.GetFNChannel());
        a.CheckAndUpdateVersion();
        idle();
        assertTrue(logs("fnsdk").contains("check update"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void supportedFunctions() {
        activity.initSupportFuncCallBackUnity();
        idle();
        String msg = last("FnSdkInitSupprotFunction");
        // Eight name/value pairs make 16 fields and 15 separators. The -1 limit keeps a trailing
        // empty field, so an extra separator would be counted.
        assertEquals(15, msg.split(SEP, -1).length - 1);
        assertEquals(String.join(SEP, "hideFloatBar", "false", "logout", "true", "showBBS", "false",
                "showFloatBar", "false", "showGameCenter", "false", "showPlatformExitDialog", "true",
                "showUserCenter", "false", "switchUser", "true"), msg);
        String[] f = msg.split(SEP);
        for (int i = 0; i < f.length; i += 2) {
            // SurportFunc must agree with the value sent for each function name.
            assertEquals(f[i], f[i + 1], String.valueOf(activity.SurportFunc(f[i])));
        }
    }

    @Test
    public void login() throws Exception {
        activity.FNSDKLogin();
        idle();
        // Cancelling and submitting an empty name each send LoginError as the result message
        // followed by its code in parentheses, and send no LoginComplete.
        press(BUTTON_NEGATIVE, null);
        assertEquals(OperateCenter.getResultMsg(OperateCenter.RESULT_LOGIN_CANCELLED) + " ("
                + OperateCenter.RESULT_LOGIN_CANCELLED + ")", last("LoginError"));
        activity.FNSDKLogin();
        idle();
        press(BUTTON_POSITIVE, "");
        assertEquals(OperateCenter.getResultMsg(OperateCenter.RESULT_LOGIN_EMPTY_NAME) + " ("
                + OperateCenter.RESULT_LOGIN_EMPTY_NAME + ")", last("LoginError"));
        assertNull(last("LoginComplete"));

        login("amy");
        // Three SEP fields: name, uid, and an ext JSON carrying the uid, the name, the mapped and
        // raw platform ids, and the game id.
        String[] m = last("LoginComplete").split(SEP);
        assertEquals(3, m.length);
        assertEquals("name = amy", m[0]);
        assertFalse(uid().isEmpty());
        JSONObject ext = new JSONObject(m[2].substring("ext = ".length()));
        assertEquals(uid(), ext.getString("uid"));
        assertEquals("amy", ext.getString("name"));
        assertEquals("1", ext.getString("fnpid"));
        assertEquals("176", ext.getString("fnpidraw"));
        assertEquals(FNConfig4399Hezi.fn_gameId, ext.getString("fngid"));
        // Logging in again while signed in resends the same LoginComplete and opens no new dialog.
        Dialog signIn = ShadowDialog.getLatestDialog();
        activity.FNSDKLogin();
        idle();
        assertEquals(2, sent("LoginComplete").size());
        assertEquals(sent("LoginComplete").get(0), last("LoginComplete"));
        assertSame(signIn, ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchUserThenLogout() {
        login("amy");
        String amy = uid();
        // Switching to bob gives a different uid. After logout, a purchase must not reach
        // recharge.
        activity.FNSDKSwitchUser();
        idle();
        press(BUTTON_POSITIVE, "bob");
        String[] m = last("SwitchUserComplete").split(SEP);
        assertEquals("name = bob", m[0]);
        assertNotEquals("uid = " + amy, m[1]);
        assertTrue(m[2].contains("\"name\":\"bob\""));
        activity.FNSDKLogout();
        idle();
        assertEquals("", last("LoginOutSuccess"));
        activity.Pay("Gems", "d", "6", "1", 10, "p1", "gold", "cb", 7, "Hero", 1, 3);
        idle();
        assertFalse(logs("OperateCenter").contains("recharge"));
    }

    @Test
    public void logCallsCarryUidAndServer() {
        login("amy");
        String u = uid();
        // Role and server calls carry the platform uid until LogLoginFinish, and after it they
        // carry the uid it was given, u9.
        activity.LogSelectServer("3", "amy", "s7");
        activity.LogCreateRole("r1", "Hero", "s7", "S7");
        activity.LogRoleLevel("4", "s7");
        activity.LogEnterGame("r1", "Hero", "4", "s7", "S7");
        activity.LogLoginFinish("u9");
        activity.LogRoleLevel("5", "s8");
        idle();
        String log = logs("fnsdk");
        assertTrue(log.contains("selectServer roleLevel=3 uid=" + u + " userName=amy serverId=s7"));
        assertTrue(log.contains("createRole roleName=Hero uid=" + u + " serverId=s7"));
        assertTrue(log.contains("roleLevel roleLevel=4 uid=" + u + " serverId=s7"));
        assertTrue(log.contains("enterGame roleId=r1 roleName=Hero roleLevel=4 serverId=s7 serverName=S7"));
        assertTrue(log.contains("loginFinish uid=u9"));
        assertTrue(log.contains("roleLevel roleLevel=5 uid=u9 serverId=s8"));
    }

    @Test
    public void exitDialog() throws Exception {
        // Negative keeps the activity and the center. Positive finishes the activity, kills the
        // process as recorded by Robolectric, and drops the center config.
        activity.ShowExitDialog();
        idle();
        press(BUTTON_NEGATIVE, null);
        assertFalse(activity.isFinishing());
        assertNotNull(centerConfig());
        activity.ShowExitDialog();
        idle();
        press(BUTTON_POSITIVE, null);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(centerConfig());
    }

    @Test
    public void pay() {
        // Without a login, the order fails before any recharge.
        activity.Pay("Gems", "d", "6", "1", 10, "p1", "gold", "cb", 7, "Hero", 1, 3);
        idle();
        assertTrue(logs("fnsdk").contains("order fail: not logged in"));
        assertFalse(logs("OperateCenter").contains("recharge"));

        login("amy");
        // "Diamonds4Hero" is expected to be sent as product "Diamonds", and the long callback text
        // to fit inside the mark.
        activity.Pay("Diamonds4Hero", "d", "6", "1", 10, "p1", "gold", "cb-0123456789-0123456789", 7, "Hero", 1, 3);
        idle();
        // The order id is logged as "ord", digits, then four hex characters. The recharge mark
        // must be exactly 32 characters and begin with those digits, "_" and the start of the
        // callback text.
        Matcher order = Pattern.compile("order ord(\\d+)[0-9a-f]{4} ").matcher(logs("fnsdk"));
        assertTrue(order.find());
        Matcher r = Pattern.compile("recharge amount=(\\S+) mark=(\\S+) product=(\\S+) server=(\\S+)")
                .matcher(logs("OperateCenter"));
        assertTrue(r.find());
        assertEquals("6", r.group(1));
        assertEquals(32, r.group(2).length());
        assertTrue(r.group(2).startsWith(order.group(1) + "_cb-"));
        assertEquals("Diamonds", r.group(3));
        // The server is the int argument 7.
        assertEquals("7", r.group(4));
        // A completed purchase leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowLog.clear();
        // A fractional price, 6.5, is logged but no recharge is made.
        activity.Pay("Gems", "d", "6.5", "1", 10, "p1", "gold", "cb", 7, "Hero", 1, 3);
        idle();
        assertTrue(logs("fnsdk").contains("price=6.5"));
        assertFalse(logs("OperateCenter").contains("recharge"));
    }

    @Test
    public void userSettingReachesSpecialFunctions() {
        activity.FNUserSetting();
        // FNUserSetting is expected to reach the special function 4399SenselessAccountSetFunc.
        assertTrue(logs("fnsdk").contains("special function 4399SenselessAccountSetFunc"));
    }

    @Test
    public void lifecycleReachesAdapter() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Pause, resume and stop keep the center config. Only destroy clears it, and a new
        // activity can then sign in again.
        c.pause().resume().pause().stop();
        assertNotNull(centerConfig());
        c.destroy();
        assertNull(centerConfig());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        login("amy");
        assertNotNull(last("LoginComplete"));
    }
}
