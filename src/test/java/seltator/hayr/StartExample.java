package seltator.hayr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

import seltator.hayr.account.LoginActivity;

/** The start example (README): the app launched under Robolectric against the backend stand-in. Not a test. */
public class StartExample extends AppTest {
    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Showing: " + splash.getClass().getSimpleName() + " (splash video)");
        shadowOf((VideoView) splash.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        System.out.println("Showing: " + next(splash, LoginActivity.class).getClass().getSimpleName());
    }
}
