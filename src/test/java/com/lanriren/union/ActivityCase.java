package com.lanriren.union;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity signed out, and reads what reached Unity from the "Unity" log lines. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityCase {
    static final String SEP = "\u0001";
    MainActivity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.FNSDKLogout();
        ShadowLog.clear();
    }

    /** The messages sent to Unity under this method, as "object\tmessage". */
    static List<String> sentWithObject(String method) {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            String[] parts = item.msg.split("\t", 3);
            if (parts[1].equals(method)) {
                sent.add(parts[0] + "\t" + parts[2]);
            }
        }
        return sent;
    }

    static List<String> sent(String method) {
        List<String> sent = new ArrayList<>();
        for (String s : sentWithObject(method)) {
            sent.add(s.substring(s.indexOf('\t') + 1));
        }
        return sent;
    }

    /** The last message sent under this method, or null. */
    static String last(String method) {
        List<String> sent = sent(method);
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** The log lines under a tag, joined by newlines. */
    static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text, if any, into the dialog on screen and presses a button, as a person would. */
    static void press(int button, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    /** Logs in through the sign-in dialog. */
    void login(String name) {
        activity.FNSDKLogin();
        idle();
        press(DialogInterface.BUTTON_POSITIVE, name);
    }
}
