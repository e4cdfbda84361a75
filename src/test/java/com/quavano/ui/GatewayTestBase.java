package com.quavano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import gateway.Gateway;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the gateway stand-in once per JVM, points the app at it, and drives screens as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {
    protected static Gateway gateway;

    @Before
    public void startGateway() {
        if (gateway == null) {
            gateway = Gateway.start(0);
        }
        System.setProperty("gateway", "http://127.0.0.1:" + gateway.port());
    }

    /** Idles the main looper until the condition holds (20 s at most, for slow machines). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of a framework or support alert dialog. */
    protected static void press(Dialog d, int which) {
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        assertTrue(b.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    protected static Intent nextScreen(final Activity a) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    /** Waits for a dialog that shows the text and returns it. */
    protected static Dialog dialogShowing(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && textOf(d.getWindow().getDecorView()).contains(text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** All the text a view tree shows. */
    protected static String textOf(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textOf(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Signs in on Login as the seeded customer and returns the dashboard it opens. */
    protected static UnityMain signIn(String phone, String password) {
        Login login = start(Login.class, null);
        type(login, R.id.txt_phone_number, phone);
        type(login, R.id.user_password, password);
        click(login, R.id.submit_Login);
        Intent next = nextScreen(login);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(UnityMain.class.getName()));
        return start(UnityMain.class, next);
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }
}
