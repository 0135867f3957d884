/*
 * Drives the app's entry activities under Robolectric: the splash screen for a logged-out user,
 * the dashboard reached after login, and the error screen fed by an intent extra. Each test builds
 * its activity through the full lifecycle with setup() before reading its views.
 */
package seltator.hayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

import seltator.hayr.account.LoginActivity;
import seltator.hayr.map.MapsFragment;

/** Launch and the error screen. */
public class LaunchTest extends AppTest {
    @Test
    public void loggedOutSplashPlaysVideoThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.videoView);
        // Robolectric plays no media, so the video's completion is fired by hand through the
        // shadow's listener, with a null player; the splash moves on only after this.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInGoesToDashboardWithMapHome() {
        // The user is logged in before the dashboard is built, so the dashboard's first screen is
        // chosen for a logged-in user.
        loggedIn("launch@sample.example");
        Dashboard dashboard = dashboard();
        assertTrue(dashboard.getFragmentManager().findFragmentById(R.id.main_container) instanceof MapsFragment);
    }

    @Test
    public void errorActivityShowsItsExtra() {
        Intent intent = new Intent().putExtra("error", "Something broke");
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        assertEquals("Something broke", ((TextView) error.findViewById(R.id.text)).getText().toString());
    }
}
