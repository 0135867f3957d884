/*
 * Runs the Facebook SDK login for a host fragment or activity and reports a successful login
 * through facebookLoginInterface. Each public constructor first calls the protected no-arg
 * constructor, which registers facebookCallback with the shared LoginManager before the host is
 * stored. loginByfacebook either reports success at once when an access token already exists or
 * starts a read-permission login. The SDK's result reaches facebookCallback only after the host
 * forwards its own onActivityResult calls here. facebookLoginInterface must be assigned before any
 * login can succeed.
 */
package seltator.hayr.social;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.net.URL;
import java.util.Arrays;

public class FacebookLogin {
    private String TAG = "LoginActivity";
    private Activity activity;
    private Fragment fragment;
    private String userId;
    private String email;
    private String firstName;
    private String lastName;
    private String gender;
    private String birthday;
    private URL profilePicture;

    public FacebookLogin(Fragment fragment) {
        // this() registers the callback first; loginByfacebook later uses the fragment when one is
        // set and falls back to the activity otherwise.
        this();
        this.fragment = fragment;
    }


    public FacebookLogin(Activity activity) {
        this();
        this.activity = activity;
    }

    /**
     * Instance field initializers run in textual order before the no-arg constructor body, so
     * callbackManager and facebookCallback both exist when registerCallback is called.
     */
    protected CallbackManager callbackManager = CallbackManager.Factory.create();

    protected FacebookLogin() {
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d("FaceBook Info", "onSuccess");
            FacebookLogin.this.onSuccess();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            error.printStackTrace();

            // Stale token: log out and retry the login
            if (error instanceof FacebookAuthorizationException) {
                // The logout-and-retry only happens when a token is present; after logOut clears
                // it, loginByfacebook takes the login branch instead of reporting success with the
                // old token.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    loginByfacebook();
                }
            }
        }
    };

    public void loginByfacebook() {

        // An existing token skips the login dialog entirely; otherwise the public_profile and
        // email permissions are requested.
        if (AccessToken.getCurrentAccessToken() != null) {

            onSuccess();
        } else {
            if (fragment != null) {
                LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
            } else {
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
            }

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding from the host, the SDK never calls onSuccess, onCancel or
        // onError on facebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    public FacebookLoginInterface facebookLoginInterface;

    private void onSuccess() {

        facebookLoginInterface.success();
    }

    public interface FacebookLoginInterface {
        void success();
    }

}
