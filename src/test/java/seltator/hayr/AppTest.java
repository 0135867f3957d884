package seltator.hayr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.internal.FacebookInitProvider;

import hayrserver.HayrServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vaibhav.webhandler.Config;

/** Starts the backend stand-in and points the app at it (hayr.host, hayr.maps); helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startServer() {
        String base = HayrServer.start();
        System.setProperty("hayr.host", base);
        System.setProperty("hayr.maps", base);
    }

    /** The Facebook SDK's init provider, which Robolectric does not start on its own. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "seltator.hayr.FacebookInitProvider");
    }

    /** Runs the main looper, frames included, until the condition holds (replies arrive from OkHttp threads). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one and brings that one up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        shadowOf(from).getNextStartedActivity();
        if (!started[0].getComponent().getClassName().equals(type.getName()))
            fail("started " + started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits for a new dialog, not a request's progress dialog, and returns its message (AlertDialog) or its text. */
    public static String dialogText(Dialog before) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) return shadowOf((AlertDialog) d).getMessage().toString();
        return ((TextView) d.findViewById(vaibhav.webhandler.R.id.textView65)).getText().toString();
    }

    /** A user of the stand-in with a confirmed number and a verified licence, logged in on this device. */
    public static String loggedIn(String email) {
        HayrServer.addUser(email, "secret123", "+91" + (9000000000L + Math.abs(email.hashCode() % 999999999)), "DL-0420110012345");
        String token = HayrServer.tokenFor(email);
        Config.setSettings(RuntimeEnvironment.getApplication(), "authToken", token);
        return token;
    }
}
