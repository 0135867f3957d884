package seltator.hayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.internal.FacebookInitProvider;

import hayrserver.HayrServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

    /** Acts and returns the message of the dialog that answers (not the progress dialog). */
    public static String answer(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        return dialogText(before);
    }

    /** Presses OK on the message shown. */
    public static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a message dialog (not the progress one), checks its text and presses OK. */
    public static void ok(String text) {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(text, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ok();
    }

    /** Picks a row of the country dialog; every row must read "Country (+code)". */
    public static void pick(String row) {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString();
            assertTrue(text, text.matches("[A-Za-z ]+ \\(\\+\\d+\\)"));
            if (text.equals(row)) at = i;
        }
        shadowOf(list).performItemClick(at);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Dashboard d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks and runs what the click posted. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's start for the logged-in user: the splash hands on to Dashboard. */
    public static Dashboard dashboard() {
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), Dashboard.class);
    }

    /** Runs the action, waits for the next message dialog (progress dialogs aside), presses OK, returns the message. */
    public static String says(Runnable action) {
        int before = ShadowDialog.getShownDialogs().size();
        action.run();
        AlertDialog[] shown = new AlertDialog[1];
        await(() -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            for (int i = before; i < all.size(); i++)
                if (all.get(i) instanceof AlertDialog && !(all.get(i) instanceof ProgressDialog)) return (shown[0] = (AlertDialog) all.get(i)) != null;
            return false;
        });
        String message = shadowOf(shown[0]).getMessage().toString();
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Answers the system's permission prompt that the activity opened (asked) with these names and results. */
    public static void answerPermissions(Activity a, Intent asked, String[] names, int[] results) {
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device turns: Dashboard is made again with its map on top, and back shows the screen that was open. */
    public static Dashboard rotate(ActivityController<Dashboard> controller) {
        controller.recreate();
        controller.get().getFragmentManager().popBackStackImmediate();
        return controller.get();
    }

    /** The fragment Dashboard shows. */
    public static Fragment screen(Dashboard d) {
        return d.getFragmentManager().findFragmentById(R.id.main_container);
    }

    public static <T> T shown(Dashboard d, Class<T> type) {
        await(() -> type.isInstance(screen(d)));
        return type.cast(screen(d));
    }

    /** A server time as the screens show it. */
    public static String time(JSONObject record, String key) {
        return new SimpleDateFormat("dd-MMM-yyyy  HH:mm").format(Date.from(Instant.parse(record.optString(key))));
    }

    /** A request to the stand-in from another device (GET when form is null, else a form POST) with the user's token. */
    public static String api(String token, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hayr.host") + "api/v1/" + path).openConnection();
        c.setRequestProperty("Authorization", "Token " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A PATCH without a body from another device, as the app sends its trip changes. */
    public static String patch(String token, String path) throws IOException {
        Request request = new Request.Builder().url(System.getProperty("hayr.host") + "api/v1/" + path)
                .header("Authorization", "Token " + token).patch(RequestBody.create(null, new byte[0])).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** A user of the stand-in with a confirmed number and a verified licence, logged in on this device. */
    public static String loggedIn(String email) {
        HayrServer.addUser(email, "secret123", "+91" + (9000000000L + Math.abs(email.hashCode() % 999999999)), "DL-0420110012345");
        String token = HayrServer.tokenFor(email);
        Config.setSettings(RuntimeEnvironment.getApplication(), "authToken", token);
        return token;
    }
}
