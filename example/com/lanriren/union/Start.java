// The start example: it plays Unity's part under Robolectric. Not a test.
// It launches MainActivity, prints what the activity sends to Unity and what the stand-ins log,
// then reads one call a line from standard input: a MainActivity method name and its arguments,
// separated by tabs. "dialog<TAB>positive|negative[<TAB>text]" types the text into the dialog on
// screen, if it has a field, and presses that button.
package com.lanriren.union;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Runs this class through JUnit so that Robolectric sets up the Android environment before
     * run(). Prints each failure's trace and exits 0 only when the run succeeded.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Sends every android.util.Log line to standard output as it happens, including the
        // "Unity" lines.
        ShadowLog.stream = System.out;
        // Takes the activity through create, start and resume so it is in the foreground before
        // any input is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // The -1 limit keeps trailing empty fields, so "Foo\t" calls Foo with one empty-string
            // argument rather than none.
            String[] parts = line.split("\t", -1);
            System.out.println("> " + String.join(" ", parts));
            if (parts[0].equals("dialog")) {
                press(parts);
            } else {
                call(activity, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            }
            // Runs the tasks the call posted to the main looper, such as shown dialogs or
            // callbacks, before the next line is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void press(String[] parts) {
        // Acts on the most recent AlertDialog, and does nothing if it is gone or hidden.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("no dialog on screen");
            return;
        }
        // Text is typed only when a third field is given and the dialog's own view is an EditText.
        if (parts.length > 2 && shadowOf(dialog).getView() instanceof EditText) {
            ((EditText) shadowOf(dialog).getView()).setText(parts[2]);
        }
        // Any second field other than exactly "positive", or none at all, presses the negative
        // button. For example, "dialog\tPositive" presses negative.
        boolean positive = parts.length > 1 && parts[1].equals("positive");
        dialog.getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Calls the method as Unity's AndroidJavaObject.Call does through JNI, private ones too. */
    private static void call(MainActivity activity, String name, String[] args) {
        // Takes the first declared method, in reflection order, whose name and argument count
        // match. Overloads with the same count are not told apart, and inherited methods are not
        // searched.
        for (Method method : MainActivity.class.getDeclaredMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[args.length];
            try {
                for (int i = 0; i < args.length; i++) {
                    // int, long and boolean parameters are parsed, and every other parameter gets
                    // the raw string. "abc" for an int throws NumberFormatException, which the
                    // generic catch prints. Boolean.valueOf gives false for anything but a
                    // case-insensitive "true".
                    values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                            : types[i] == long.class ? Long.valueOf(args[i])
                            : types[i] == boolean.class ? (Object) Boolean.valueOf(args[i]) : args[i];
                }
                // Allows private methods to be called too.
                method.setAccessible(true);
                // A void method prints "= null".
                System.out.println("= " + method.invoke(activity, values));
            } catch (InvocationTargetException e) {
                // Prints the exception the method itself threw, not the reflection wrapper.
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // Stops after the first matching method, whether the call succeeded or not.
            return;
        }
        System.out.println("! no method " + name + " with " + args.length + " arguments");
    }
}
