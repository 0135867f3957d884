/*
 * Routes at launch: a user Config reports as logged in goes straight to Dashboard without any
 * layout. Otherwise a bundled video plays once it is prepared, and its completion, not a timer,
 * opens LoginActivity and finishes the splash.
 */
package seltator.hayr;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import seltator.hayr.account.LoginActivity;

import vaibhav.webhandler.Config;

public class SplashActivity extends Activity {
    MediaPlayer mediaPlayer;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.isUserLoggedIn(this)) {
            startActivity(new Intent(this, Dashboard.class));
            finish();
        } else {
            setContentView(R.layout.activity_splash);

            videoView = findViewById(R.id.videoView);
            mediaPlayer = new MediaPlayer();
            String uri = "android.resource://" + getPackageName() + "/" + R.raw.animation_final;
            videoView.setVideoURI(Uri.parse(uri));

            videoView.setOnPreparedListener(mp -> videoView.start());

            videoView.setOnCompletionListener(mp -> {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            });
        }
    }

    @Override
    protected void onDestroy() {
        // mediaPlayer is created only on the not-logged-in path, so it stays null when the user
        // goes straight to Dashboard.
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }
}
