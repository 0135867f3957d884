/*
 * Drives each account job end to end through the real screens against HayrServer: email, Facebook
 * and Google sign-in, registration with its OTP, phone and licence confirmation, password reset,
 * logout, the dashboard drawer and a skipped update prompt. Steps go through the AppTest helpers.
 * type sets a field, click performs and idles the main looper, next waits for the started activity
 * and builds it, and ok checks a message dialog and confirms it. Each test seeds its users with
 * HayrServer.addUser and reads the OTPs the backend sent with HayrServer.lastOtp, which is keyed
 * by phone or by email.
 */
package seltator.hayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import hayrserver.HayrServer;

import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import seltator.hayr.account.ForgotNewPassword;
import seltator.hayr.account.ForgotPasswordEmail;
import seltator.hayr.account.ForgotPasswordOTP;
import seltator.hayr.account.LoginActivity;
import seltator.hayr.account.OTPVerificationActivity;
import seltator.hayr.account.RegistrationActivity;
import seltator.hayr.account.RegistrationPolicyWebViewActivity;
import seltator.hayr.social.FbConfirmNum;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.verification.VerifyLicense;

import vaibhav.webhandler.Config;

/** Account jobs, each from the app's start through its real screens. */
public class AccountJobsTest extends AppTest {
    @Before
    public void noFacebookSession() {
        // A Facebook session left over from another test could otherwise change where the Facebook
        // button leads.
        LoginManager.getInstance().logOut();
    }

    /** Splash video ends, the login screen shows. */
    static LoginActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash waits for its video to finish, so firing the completion listener by hand is
        // what moves it on.
        shadowOf((VideoView) splash.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        return next(splash, LoginActivity.class);
    }

    static void login(LoginActivity login, String email, String password) {
        type(login, R.id.login_userName, email);
        type(login, R.id.login_password, password);
        click(login, R.id.button_login);
    }

    @Test
    public void emailLoginOpensDashboard() {
        // The user has both a confirmed phone and a licence, so login can go straight to the
        // dashboard.
        HayrServer.addUser("j2@sample.example", "secret123", "+919800000002", "DL-0420110000002");
        LoginActivity login = start();
        login(login, "j2@sample.example", "secret123");
        next(login, Dashboard.class);
        assertTrue(Config.isUserLoggedIn(login));
    }

    @Test
    public void facebookLoginOfANewUserAsksForThePhone() {
        LoginActivity login = start();
        // No Facebook session exists and no backend user is seeded, so the app asks for a phone
        // number on FbConfirmNum.
        click(login, R.id.login_facebook_btn);
        next(login, FbConfirmNum.class);
    }

    @Test
    public void googleLoginOfAKnownUserOpensDashboard() {
        HayrServer.addUser("j4@sample.example", "secret123", "+919800000004", "DL-0420110000004");
        // The Google sign-in picker needs an account on the shadow AccountManager to return. Its
        // email matches the seeded user.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("j4@sample.example", "com.google"));
        LoginActivity login = start();
        click(login, R.id.login_google_btn);
        // This is the sign-in intent that login started. Running SignInHubActivity with it
        // produces the result that is fed back to login, as onActivityResult would be.
        Intent picker = shadowOf(login).getNextStartedActivity();
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, picker).setup().get();
        shadowOf(login).receiveResult(picker, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        next(login, Dashboard.class);
        assertTrue(Config.isUserLoggedIn(login));
    }

    @Test
    public void registerWithPickersAndTerms() {
        LoginActivity login = start();
        click(login, R.id.login_tv_register);
        RegistrationActivity reg = next(login, RegistrationActivity.class);
        // The terms text carries clickable spans; clicking the first must open the policy page,
        // whose WebView must load the privacy policy URL.
        TextView terms = reg.findViewById(R.id.textView_terms_conditions);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        RegistrationPolicyWebViewActivity policy = next(reg, RegistrationPolicyWebViewActivity.class);
        assertEquals(GlobalConstant.getPrivacyPolicyURL(), shadowOf((WebView) policy.findViewById(R.id.webview_policy)).getLastLoadedUrl());

        click(reg, R.id.linear_mobile_code);
        // The country dialog rows are checked by pick for the "Country (+code)" form before this
        // row is clicked.
        pick("United Kingdom (+44)");
        click(reg, R.id.editText_dateOfBirth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero based, so month 2 is March and the field must read
        // 1990-03-05.
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the OK button posted, so the field is written before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-03-05", ((EditText) reg.findViewById(R.id.editText_dateOfBirth)).getText().toString());
        // Because the date field is already filled, fill keeps the picked date.
        fill(reg, "j5@sample.example", "7700900005");
        click(reg, R.id.button_next);
        ok(reg.getString(R.string.text_registration_successful));
        OTPVerificationActivity otp = next(reg, OTPVerificationActivity.class);
        // The picked +44 prefixes the typed digits. The later tests, which make no pick, find
        // their OTPs under +91.
        assertEquals("+447700900005", otp.getIntent().getStringExtra("contact"));
    }

    /** Types a complete form (birth date as the picker writes it) and ticks the terms. */
    static void fill(RegistrationActivity reg, String email, String digits) {
        type(reg, R.id.editText_firstName, "Ana");
        type(reg, R.id.editText_lastName, "Rao");
        // Only an empty date is typed, so a picked date survives. register() starts blank and
        // types the same text the picker writes.
        if (((EditText) reg.findViewById(R.id.editText_dateOfBirth)).length() == 0) type(reg, R.id.editText_dateOfBirth, "1990-03-05");
        type(reg, R.id.editText_email, email);
        type(reg, R.id.editText_mobileNO, digits);
        type(reg, R.id.editText_password, "secret123");
        ((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
    }

    static OTPVerificationActivity register(String email, String digits) {
        LoginActivity login = start();
        click(login, R.id.login_tv_register);
        RegistrationActivity reg = next(login, RegistrationActivity.class);
        fill(reg, email, digits);
        click(reg, R.id.button_next);
        ok(reg.getString(R.string.text_registration_successful));
        return next(reg, OTPVerificationActivity.class);
    }

    @Test
    public void confirmRegistrationOtpAfterAResend() {
        // The OTP is later looked up under +91 plus these digits, since no country was picked.
        OTPVerificationActivity otp = register("j6@sample.example", "9800000006");
        // Resending first checks that the later verification accepts the latest code.
        click(otp, R.id.textView_resend_otp);
        ok("OTP sent successfully");
        type(otp, R.id.editText_otpVerification, HayrServer.lastOtp("+919800000006"));
        click(otp, R.id.btn_verify);
        ok("Your contact number is confirmed.");
        VerifyLicense licence = next(otp, VerifyLicense.class);
        // The OTP screen hands VerifyLicense a token that is not yet stored as the login.
        assertFalse(licence.getIntent().getStringExtra("auth_token").isEmpty());
    }

    @Test
    public void loginWithoutPhoneConfirmsItBySendResendVerify() {
        // With neither phone nor licence, login routes to FbConfirmNum to add a phone.
        HayrServer.addUser("j7@sample.example", "secret123", null, null);
        LoginActivity login = start();
        login(login, "j7@sample.example", "secret123");
        FbConfirmNum confirm = next(login, FbConfirmNum.class);
        click(confirm, R.id.linear_mobile_code);
        pick("India (+91)");
        type(confirm, R.id.editText_fb_mobile_no, "9800000007");
        click(confirm, R.id.button_fb_send_otp);
        // The reply arrives on another thread; the send button turning disabled marks that it has
        // been handled.
        await(() -> !confirm.findViewById(R.id.button_fb_send_otp).isEnabled());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.fb_changMobile_text).getVisibility());
        click(confirm, R.id.textView_resend__fb_otp_mobileNo);
        // The text is compared exactly, including this screen's "Otp" spelling.
        ok("Otp sent successfully");
        type(confirm, R.id.editText_fb_otpVerification_mobile, HayrServer.lastOtp("+919800000007"));
        click(confirm, R.id.button_fb_verify_mobile);
        next(confirm, VerifyLicense.class);
    }

    @Test
    public void loginWithoutLicenceVerifiesItAndOpensDashboard() {
        // With a phone but no licence, login stops at VerifyLicense and stays logged out until the
        // licence is accepted.
        HayrServer.addUser("j8@sample.example", "secret123", "+919800000008", null);
        LoginActivity login = start();
        login(login, "j8@sample.example", "secret123");
        VerifyLicense licence = next(login, VerifyLicense.class);
        assertFalse(Config.isUserLoggedIn(login));
        type(licence, R.id.editText_license_number, "DL-0420110000008");
        click(licence, R.id.button_verify_license);
        next(licence, Dashboard.class);
        // VerifyLicense stored its token on the 200 reply, which is what makes the user count as
        // logged in.
        assertTrue(Config.isUserLoggedIn(login));
    }

    @Test
    public void forgotPasswordThenLoginWithTheNewOne() {
        HayrServer.addUser("j9@sample.example", "secret123", "+919800000009", "DL-0420110000009");
        LoginActivity login = start();
        click(login, R.id.login_tv_forgot);
        ForgotPasswordEmail email = next(login, ForgotPasswordEmail.class);
        type(email, R.id.editText_email_forgot, "j9@sample.example");
        click(email, R.id.button_send_forgot);
        ForgotPasswordOTP otp = next(email, ForgotPasswordOTP.class);
        click(otp, R.id.textView_resend_otp_forgot);
        ok("OTP sent successfully");
        // The password reset OTP is keyed by email, unlike the phone keyed codes above.
        type(otp, R.id.editText_otpVerification, HayrServer.lastOtp("j9@sample.example"));
        click(otp, R.id.btn_verify_forgot);
        ForgotNewPassword pw = next(otp, ForgotNewPassword.class);
        type(pw, R.id.editText_forgot_new, "newsecret9");
        type(pw, R.id.editText_forgot_confirm, "newsecret9");
        click(pw, R.id.button_save_forgot);
        ok("Your password has been reset.");
        // After the reset the app returns to login, and only the new password is used there.
        login = next(pw, LoginActivity.class);
        login(login, "j9@sample.example", "newsecret9");
        next(login, Dashboard.class);
    }

    @Test
    public void logoutFromTheDrawerEndsOnLogin() {
        // loggedIn stores a token directly, so the splash hands on to the dashboard without any
        // login screen.
        loggedIn("j10@sample.example");
        Dashboard dashboard = dashboard();
        click(dashboard, R.id.btn_hamburger);
        // The drawer slides through animation frames, which only frames draws.
        frames(dashboard, () -> ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        click(dashboard, R.id.menu_item_logout);
        next(dashboard, LoginActivity.class);
        assertFalse(Config.isUserLoggedIn(dashboard));
        // Logout is sent asynchronously; the test waits until the backend has recorded the
        // request.
        await(() -> HayrServer.lastRequest().path.endsWith("accounts/logout/"));
        // A fresh start must now reach the login screen, because the token was cleared.
        start();
    }

    /** Idles and draws frames (Robolectric draws none) until the condition holds, so the drawer can slide. */
    static void frames(Activity a, BooleanSupplier condition) {
        // The canvas is only a target for drawing the decor view; each draw lets the drawer's
        // slide advance.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        await(() -> {
            // Each round advances the clock by 50 ms before drawing. await stops after 500 rounds
            // with a failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.getWindow().getDecorView().draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** Robolectric's Activity shadow only finishes on Back; this one keeps the platform's (pop the back stack first). */
    @Implements(Activity.class)
    public static class PlatformBack extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            // The reflector calls Activity's own onBackPressed instead of the shadow's, so a
            // pushed fragment or an open drawer is handled before the activity finishes.
            reflector(Back.class, realActivity).onBackPressed();
        }

        @ForType(Activity.class)
        interface Back {
            @Direct
            void onBackPressed();
        }
    }

    /**
     * PlatformBack is installed for this test only, because it checks two successive Back presses.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = PlatformBack.class)
    public void dashboardHeaderDrawerAndToolbarModes() {
        loggedIn("j11@sample.example");
        // Gives the backend profile picture bytes for the drawer header to load in place of the
        // placeholder icon.
        HayrServer.setAvatar("j11@sample.example", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR4nGNQaHjwHxkzkC4AADaHJ/HO9Z+HAAAAAElFTkSuQmCC"));
        Dashboard dashboard = dashboard();
        TextView name = dashboard.findViewById(R.id.textView_profileName);
        ImageView picture = dashboard.findViewById(R.id.drawer_profile_image);
        // the placeholder until the picture has arrived
        await(() -> name.getText().toString().equals("Test User") && !shadowOf(((BitmapDrawable) picture.getDrawable())
                .getBitmap()).getDescription().contains("mipmap/profile_icon"));
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        ViewSwitcher bar = dashboard.findViewById(R.id.viewSwitcher_toolbar);
        click(dashboard, R.id.btn_hamburger);
        frames(dashboard, () -> drawer.isDrawerOpen(GravityCompat.END));
        click(dashboard, R.id.btn_hamburger);
        frames(dashboard, () -> !drawer.isDrawerOpen(GravityCompat.END));
        click(dashboard, R.id.btn_hamburger);
        frames(dashboard, () -> drawer.isDrawerOpen(GravityCompat.END));
        // This menu item must close the drawer, show the toolbar's second child and lock the
        // drawer closed, as the asserts check.
        click(dashboard, R.id.menu_item_tv6);
        frames(dashboard, () -> !drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(1, bar.getDisplayedChild());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.END));
        // The back icon restores toolbar child 0 and unlocks the drawer.
        click(dashboard, R.id.ico_back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bar.getDisplayedChild());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.END));
        click(dashboard, R.id.btn_hamburger);
        frames(dashboard, () -> drawer.isDrawerOpen(GravityCompat.END));
        // The first Back only closes the open drawer and keeps the activity.
        dashboard.onBackPressed();
        frames(dashboard, () -> !drawer.isDrawerOpen(GravityCompat.END));
        assertFalse(dashboard.isFinishing());
        // With the drawer closed, Back finishes the dashboard.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void skippedUpdatePromptStillLogsIn() {
        HayrServer.addUser("j12@sample.example", "secret123", "+919800000012", "DL-0420110000012");
        LoginActivity login = start();
        // The backend reports version "8" for this test only; the finally block resets it so other
        // tests see no update.
        HayrServer.setLatestVersion("8", false);
        try {
            // Remembering the current dialog lets dialogText wait for the update prompt rather
            // than an older dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            login(login, "j12@sample.example", "secret123");
            dialogText(before);
            // The cancel button belongs to the webhandler library's dialog layout; pressing it
            // skips the update.
            ShadowDialog.getLatestDialog().findViewById(vaibhav.webhandler.R.id.button_cancel).performClick();
        } finally {
            HayrServer.setLatestVersion(null, false);
        }
        next(login, Dashboard.class);
        // The skipped version is stored as app_version in the sharedP_app_version preferences,
        // here "8".
        assertEquals("8", login.getSharedPreferences("sharedP_app_version", Context.MODE_PRIVATE).getString("app_version", ""));
    }
}
