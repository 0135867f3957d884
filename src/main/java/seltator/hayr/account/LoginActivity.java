/*
 * Signs the user in with email and password, Facebook or Google, then routes to the dashboard or
 * to an unfinished sign-up step. onCreate first jumps straight to Dashboard when Config reports a
 * logged-in user, and otherwise builds the form, the Google client and the Facebook helper. Each
 * path ends in a request whose reply is handled by onLogin, onFbLogin or onGoogleLogin, matching
 * the names passed as strings in those calls. A complete profile stores authToken and
 * isLoginSuccess and opens Dashboard in a new task. Otherwise the first screen_name entry picks
 * FbConfirmNum or VerifyLicense, and error keys become dialogs. Google adds a step:
 * RetrieveTokenTask fetches an OAuth token off the main thread before posting it.
 */
package seltator.hayr.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.social.FacebookLogin;
import seltator.hayr.social.FbConfirmNum;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.Validations;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.verification.VerifyLicense;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import vaibhav.webhandler.Config;
import vaibhav.webhandler.W;

/**
 * This activity class is responsible for managing the user login and forget password functionality
 * of app with built-in, Google and Facebook login
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * Request code for the Google sign-in Intent, tested in onActivityResult. The consent retry
     * uses the literal 112, so the two values must stay different.
     */
    private static final int REQ_CODE = 9001;
    /**
     * Both are set in handleResult. RetrieveTokenTask builds its own scope string and takes the
     * email from mAccountName.
     */
    String scopes,accountName;
    LinearLayout tv_register, tv_forgot;
    AButton btn_login;
    AEditText et_userName,et_password;
    // Facebook and google login variable declaration
    FacebookLogin facebookLogin;
    /**
     * Email of the last Google account signed in, kept so the token fetch can run again when the
     * consent screen returns with code 112.
     */
    private String mAccountName;
    /**
     * enableAutoManage ties the client's connection to this activity's lifecycle, and connection
     * failures are reported to onConnectionFailed.
     */
    private GoogleApiClient googleApiClient;

    //this is overridden method of class and used to declare and initiate all the views and reference object of class
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips setContentView and every listener, so nothing later may assume
        // the views exist for a logged-in user; finish keeps this screen off the back stack.
        if(Config.isUserLoggedIn(this)){
            startActivity(new Intent(LoginActivity.this , Dashboard.class));
            finish();
            return;
        }
        setContentView(R.layout.login_activity);

        btn_login = findViewById(R.id.button_login);
        et_userName = findViewById(R.id.login_userName);
        et_password = findViewById(R.id.login_password);
        tv_register = findViewById(R.id.login_tv_register);
        tv_forgot = findViewById(R.id.login_tv_forgot);

        // handle the forget password click and redirect the view to forget password activity
        tv_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear-task flags leave ForgotPasswordEmail as the only activity, so back
                // from it does not come here; the registration link below works the same way.
                startActivity(new Intent(LoginActivity.this,ForgotPasswordEmail.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        // handle the registration click and redirect the view to registration acitvity
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,RegistrationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        // handle the login button and validate the email and password and call the login api
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_userName.getText().toString();
                String password = et_password.getText().toString();
                HashMap<String,String> param;
                // Three checks run in turn: email presence, the email pattern, then the password
                // check. The first one that fails shows its own dialog, and the request is sent
                // only when all pass.
                if(Validations.isTextNull(LoginActivity.this,0,0,email)){
                    Utilities.showDialog(v.getContext(),getString(R.string.text_please_enter_email));
                }else if(!email.isEmpty() && Validations.isValid(LoginActivity.this,email,"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
                    // Here the view itself is passed with bounds 1 and 100, whereas the email
                    // check passes a string with 0 and 0.
                    if(!Validations.isTextNull(LoginActivity.this,1,100,et_password)){
                        Utilities.showDialog(v.getContext(),getString(R.string.text_please_enter_valid_password));
                    }else{
                        param = new HashMap<>();
                        // Email and password are sent exactly as typed, untrimmed, and the
                        // callback name given is onLogin.
                        param.put("email",email);
                        param.put("password",password);
                        W.w(LoginActivity.this ,GlobalConstant.getLoginApiUrl(),param,2,"onLogin",getString(R.string.text_please_wait)).execute();
                    }
                }else{
                    Utilities.showDialog(v.getContext(),getString(R.string.text_please_enter_valid_username));
                }
            }
        });

        //handle the facebook and google button click to login through facebook and google
        findViewById(R.id.login_facebook_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // facebookLogin is assigned later in onCreate, which finishes before any click can
                // be handled; a successful login then runs callLoginApi through the interface set
                // below.
                facebookLogin.loginByfacebook();
            }
        });

        findViewById(R.id.login_google_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        // google sign-in client used by signIn and handleResult
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // facebook login initialization
        facebookLogin = new FacebookLogin(LoginActivity.this);
        // Only success is supplied here; results reach the helper through onActivityResult.
        facebookLogin.facebookLoginInterface = new FacebookLogin.FacebookLoginInterface() {
            @Override
            public void success() {
                // after got the success we will call the login api with access token
                callLoginApi();
            }
        };
    }
    // normal built-in user login api call back method
    private void onLogin(HashMap<String,Object> data){
        // profile_complete must be the Boolean true. A string "true" compares unequal and falls
        // through to the step routing.
        if(data.get("profile_complete")!=null && data.get("profile_complete").equals(true)){
            // Both settings are stored through Config, the same helper whose isUserLoggedIn check
            // opens onCreate, and they are written before Dashboard starts.
            Config.setSettings(this,"authToken",data.get("auth_token").toString());
            Config.setSettings(this,"isLoginSuccess","true");
            startActivity(new Intent(this,Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }else{
            if(data.containsKey("screen_name")){
                try {
                    JSONArray jsonArray = new JSONArray(data.get("screen_name").toString());
                    // An empty screen_name array returns without a dialog, leaving the user on the
                    // form.
                    if(jsonArray.length() == 0){
                        return;
                    }
                    // Only the first listed step is used, and a value other than these two does
                    // nothing.
                    if(jsonArray.getString(0).equals("contact_number")){
                        startActivity(new Intent(this,FbConfirmNum.class).putExtra("auth_token", data.get("auth_token").toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }else if(jsonArray.getString(0).equals("driving_license_number")){
                        startActivity(new Intent(this,VerifyLicense.class).putExtra("auth_token", data.get("auth_token").toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                } catch ( JSONException e) {
                    e.printStackTrace();
                }

            }else if (data.containsKey("email")){
                try {
                    // Field errors arrive as JSON array text and only the first message is shown;
                    // a parse failure shows nothing.
                    Utilities.showDialog(this,new JSONArray(data.get("email").toString()).getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(data.containsKey("non_field_errors")){
                try {
                    Utilities.showDialog(this,new JSONArray(data.get("non_field_errors").toString()).getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Reached when none of the known keys is present.
                Utilities.showDialog(this,getString(R.string.text_unknown_error));
            }
        }
    }

    // facebook login api call back method
    private void onFbLogin(HashMap<String,Object> data){
        // profile_complete parameter to confirm the registration process is completed or not
        // if true then no need to redirect to any other view we just redirect directly to next activity
        if(data.get("profile_complete")!=null && data.get("profile_complete").equals(true)){
            // Same success handling as onLogin, so all three login paths leave the app in the same
            // stored state.
            Config.setSettings(this,"authToken",data.get("auth_token").toString());
            Config.setSettings(this,"isLoginSuccess","true");
            startActivity(new Intent(this,Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }else{

            // profile complete parameter is false then we need to redirected the user to that particular screen
            // we determine the screen based on screen_name parameter in response
            if(data.containsKey("screen_name")){
                try {
                    // this is screen name in array format so we need first convert in JSON Array
                    JSONArray jsonArray = new JSONArray(data.get("screen_name").toString());
                    if(jsonArray.length() == 0){
                        return;
                    }

                    // here we are redirecting screen based on screen name
                    if(jsonArray.getString(0).equals("contact_number")){  // contact number verification
                        // The auth_token from this reply is carried to the next step as an extra,
                        // because it is not stored until the profile is complete.
                        startActivity(new Intent(this,FbConfirmNum.class).putExtra("auth_token", data.get("auth_token").toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }else if(!jsonArray.getString(0).equals("add_card") && jsonArray.getString(0).equals("driving_license_number")){  // licence verification
                        startActivity(new Intent(this,VerifyLicense.class).putExtra("auth_token", data.get("auth_token").toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                } catch ( JSONException e) {
                    e.printStackTrace();
                }

            }else if (data.containsKey("inactive_account")){
                try {
                    // Unlike onLogin, this handler checks inactive_account, provider, access_token
                    // and error before the non_field_errors fallback.
                    Utilities.showDialog(this,new JSONArray(data.get("inactive_account").toString()).getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(data.containsKey("provider")){
                try {
                    Utilities.showDialog(this,new JSONArray(data.get("provider").toString()).getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(data.containsKey("access_token")){
                try {
                    Utilities.showDialog(this,new JSONArray(data.get("access_token").toString()).getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(data.containsKey("error")){
                try {
                    Utilities.showDialog(this,data.get("error").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    // This fallback assumes non_field_errors. If that key is absent too, the
                    // exception is caught and the unknown error is shown.
                    Utilities.showDialog(this,new JSONArray(data.get("non_field_errors").toString()).getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shown only when non_field_errors is missing or cannot be parsed.
                    Utilities.showDialog(this,getString(R.string.text_unknown_error));
                }
            }

        }
    }

    // login api call method for facebook login
    private void callLoginApi(){
        // Runs only from the success callback, where the SDK is expected to hold a current token.
        HashMap<String,String> param = new HashMap<>();
        param.put("provider","facebook");
        param.put("access_token",AccessToken.getCurrentAccessToken().getToken());
        // provider "facebook" here against "google-oauth2" in RetrieveTokenTask; the callback name
        // given is onFbLogin.
        W.w(this ,GlobalConstant.getSocialLoginApi(),param,2,"onFbLogin","Please Wait...").execute();
    }

    // handles the results of the facebook and google sign in flows
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to facebookLogin first, whatever its code; the Google codes are then
        // checked separately.
        facebookLogin.onActivityResult(requestCode,resultCode,data);

        if(requestCode == REQ_CODE){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleResult(result);
        }else if(requestCode == 112 && resultCode == RESULT_OK){
            new RetrieveTokenTask().execute(mAccountName);
        }
    }

    // method is used for getting google signin result
    public void handleResult(GoogleSignInResult result){
        // A failed or cancelled Google sign-in does nothing and shows no message.
        if(result.isSuccess()){
            GoogleSignInAccount account = result.getSignInAccount();
            String name = account.getDisplayName();
            mAccountName = account.getEmail();
            accountName = name;

            scopes = "oauth2:profile email";
            // GoogleAuthUtil.getToken blocks, so it runs in the task's background thread rather
            // than here.
            new RetrieveTokenTask().execute(mAccountName);

            updateUi(true);
            // Clearing the default account makes the next Google tap show the account chooser
            // again instead of reusing this one.
            googleApiClient.clearDefaultAccountAndReconnect();
        }
    }

    // google login api call back method
    private void onGoogleLogin(HashMap<String,Object> data){
        // Same routing as onFbLogin, except that there is no inactive_account branch and the
        // fallback shows the unknown-error text without trying non_field_errors.
        if(data.get("profile_complete")!=null && data.get("profile_complete").equals(true)){
            Config.setSettings(this,"authToken",data.get("auth_token").toString());
            Config.setSettings(this,"isLoginSuccess","true");
            startActivity(new Intent(this,Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }else{

            if(data.containsKey("screen_name")){
                try {
                    JSONArray jsonArray = new JSONArray(data.get("screen_name").toString());
                    if(jsonArray.length() == 0){
                        return;
                    }
                    if(jsonArray.getString(0).equals("contact_number")){
                        startActivity(new Intent(this,FbConfirmNum.class).putExtra("auth_token", data.get("auth_token").toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }else if(!jsonArray.getString(0).equals("add_card") && jsonArray.getString(0).equals("driving_license_number")){
                        startActivity(new Intent(this,VerifyLicense.class).putExtra("auth_token", data.get("auth_token").toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                } catch ( JSONException e) {
                    e.printStackTrace();
                }

            }else if(data.containsKey("provider")){
                try {
                    Utilities.showDialog(this,new JSONArray(data.get("provider").toString()).getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(data.containsKey("access_token")){
                try {
                    Utilities.showDialog(this,new JSONArray(data.get("access_token").toString()).getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(data.containsKey("error")){
                try {
                    Utilities.showDialog(this,data.get("error").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Utilities.showDialog(this,getString(R.string.text_unknown_error));
            }

        }
    }

    // google login implementation
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    // method is use to call the intent to display the account that we will sign in
    private void signIn(){
        // The chosen account comes back in onActivityResult under REQ_CODE.
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(intent, REQ_CODE);
    }

    // method is used to update UI when login is success
    private void updateUi(boolean islogin){

    }

    // fetches the google oauth token on a background thread
    // and sends it to the social login api on the main thread

    private class RetrieveTokenTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the account email from handleResult or onActivityResult.
            String accountName = strings[0];
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(getApplicationContext(),accountName,scopes);
            }catch (IOException e){
                e.printStackTrace();
            }catch (UserRecoverableAuthException e){
                // The consent Intent is started with code 112 and token stays null, so
                // onPostExecute still runs with null.
                startActivityForResult(e.getIntent(),112);
            }catch (GoogleAuthException e){
                e.printStackTrace();
            }
            // Null whenever one of the exceptions above was caught.
            return token;
        }

        @Override
        protected void onPostExecute( String token) {
            super.onPostExecute(token);
            // With a null token, token.length() in the log line throws and the catch absorbs it,
            // so no request is sent and no message appears.
            try{
                HashMap<String,String> param = new HashMap<>();
                param.put("provider", "google-oauth2");
                param.put("access_token", token);
                Log.i("Google Token - ", "received (" + token.length() + " chars)");
                W.w(LoginActivity.this, GlobalConstant.getSocialLoginApi(), param, 2, "onGoogleLogin", "Please Wait...").execute();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The BaseActivity hooks below return null or 0 or do nothing, since this screen uses neither
     * a toolbar nor modes.
     */
    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public void changeMode(int mode) {

    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public void setHeader(String headerText) {
    }

}
