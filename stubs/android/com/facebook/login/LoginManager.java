package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Random;

/**
 * Stand-in for the Facebook SDK's LoginManager: a login succeeds at once (posted to the main
 * looper) with the token "facebook:" + a random user id, which the backend stand-in accepts for
 * provider facebook. The last registered callback gets the result.
 */
public final class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken.setCurrentAccessToken(new AccessToken("facebook:" + (new Random().nextLong() & Long.MAX_VALUE)));
            if (callback != null) {
                callback.onSuccess(new LoginResult());
            }
        });
    }
}
