/*
 * Calls W.w against HayrServer and checks how the handler encodes GET parameters, reacts to an
 * unauthorised reply and to a forced update. A new ErrorActivity and Receiver are made for each
 * test; W.w is given the method name "onReply", so the Receiver method must keep that name, and
 * call waits until it has stored a reply.
 */
package seltator.hayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import hayrserver.HayrServer;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import seltator.hayr.utilities.GlobalConstant;

import vaibhav.webhandler.Config;
import vaibhav.webhandler.W;

/** WebServiceHandler's own rules, through the backend stand-in. */
public class WebHandlerTest extends AppTest {
    final Activity activity = Robolectric.buildActivity(ErrorActivity.class).setup().get();
    final Receiver receiver = new Receiver();

    static class Receiver {
        /**
         * Stays null when the handler delivers nothing, which two tests assert.
         */
        HashMap<String, Object> reply;

        private void onReply(HashMap<String, Object> reply) {
            this.reply = reply;
        }
    }

    @After
    public void noUpdate() {
        // Clears the forced update after each test so it does not reach the next one.
        HayrServer.setLatestVersion(null, false);
    }

    HashMap<String, Object> call(String url, HashMap<String, String> params, int type) {
        W.w(activity, receiver, url, params, type, "onReply").execute();
        await(() -> receiver.reply != null);
        return receiver.reply;
    }

    @Test
    public void getParamsGoIntoTheQueryString() {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", "New Delhi");
        call(GlobalConstant.getCountryCodeApi(), params, W.HTTP_GET_REQUEST);
        // A space in a GET parameter is form-encoded as '+'.
        assertEquals("q=New+Delhi", HayrServer.lastRequest().query);
    }

    @Test
    public void unauthorisedClearsTheSettingsAndRestartsTheLauncher() {
        Config.setSettings(activity, "authToken", "expired");
        W.w(activity, receiver, GlobalConstant.getMyProfileApiUrl(), W.HTTP_GET_REQUEST, "onReply").execute();
        Intent restart = await401();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(Config.isUserLoggedIn(activity));
        assertNull(receiver.reply);
    }

    Intent await401() {
        Intent[] started = new Intent[1];
        // A one-element array because the lambda may only capture effectively final locals;
        // getNextStartedActivity also takes the intent off the queue.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        HayrServer.setLatestVersion("9", true);
        Dialog before = ShadowDialog.getLatestDialog();
        W.w(activity, receiver, GlobalConstant.getLoginApiUrl(), W.HTTP_POST_REQUEST, "onReply").execute();
        dialogText(before);
        ShadowDialog.getLatestDialog().findViewById(vaibhav.webhandler.R.id.button_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(receiver.reply);
    }
}
