/*
 * Checks the refusals the account jobs depend on: local field checks that show a dialog before any
 * request, and backend refusals whose messages the screens pass on. refused clicks a button and
 * confirms the dialog text, while flows start from the AccountJobsTest helpers and users seeded on
 * HayrServer. Each screen's checks run in a fixed order, so each step fixes one field and expects
 * the next message.
 */
package seltator.hayr;

import static seltator.hayr.AccountJobsTest.fill;
import static seltator.hayr.AccountJobsTest.login;
import static seltator.hayr.AccountJobsTest.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import hayrserver.HayrServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import seltator.hayr.account.ForgotNewPassword;
import seltator.hayr.account.ForgotPasswordEmail;
import seltator.hayr.account.ForgotPasswordOTP;
import seltator.hayr.account.LoginActivity;
import seltator.hayr.account.OTPVerificationActivity;
import seltator.hayr.account.RegistrationActivity;
import seltator.hayr.social.FbConfirmNum;
import seltator.hayr.verification.VerifyLicense;

/** The field checks and server refusals the account jobs rest on. */
public class AccountRulesTest extends AppTest {
    /** Clicks the button and expects the dialog text. */
    static void refused(Activity a, int button, String message) {
        click(a, button);
        ok(message);
    }

    @Test
    public void loginChecksTheFieldsAndShowsTheServerRefusal() {
        HayrServer.addUser("rule2@sample.example", "secret123", "+919810000002", "DL-0420110010002");
        LoginActivity login = start();
        // The login checks run in order: empty email, then email format ("rule2@sample" has no
        // domain dot), then empty password. A wrong password gets as far as the backend.
        refused(login, R.id.button_login, "Please enter your email.");
        type(login, R.id.login_userName, "rule2@sample");
        refused(login, R.id.button_login, "Please enter a valid email.");
        type(login, R.id.login_userName, "rule2@sample.example");
        refused(login, R.id.button_login, "Please enter your password.");
        login(login, "rule2@sample.example", "wrong-one");
        ok("Unable to log in with provided credentials.");
    }

    @Test
    public void registrationChecksEachFieldThenTheServer() {
        HayrServer.addUser("rule5@sample.example", "secret123", null, null);
        LoginActivity login = start();
        click(login, R.id.login_tv_register);
        RegistrationActivity reg = next(login, RegistrationActivity.class);
        // The terms box is checked before any field, so an empty form with it unticked reports the
        // terms.
        refused(reg, R.id.button_next, "Please accept Term and Conditions.");
        ((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
        // With the terms ticked, an empty form reports the required fields.
        refused(reg, R.id.button_next, "Please enter the required fields");
        // Each case fills a valid form and then breaks one field. The duplicate email matches the
        // user seeded above, since fill itself uses the rule5b address.
        Object[][] cases = {
                {R.id.editText_firstName, "A", "First name needs at least 2 letters."},
                {R.id.editText_lastName, "R", "Please enter a valid last name."},
                {R.id.editText_email, "rule5@sample", "Please enter a valid email."},
                {R.id.editText_mobileNO, "123", "Please enter a valid mobile number."},
                {R.id.editText_password, "short", "Password needs at least 8 characters."},
                {R.id.editText_email, "rule5@sample.example", "A user with this e-mail address already exists."},
                {R.id.editText_dateOfBirth, "2015-01-01", "You must be at least 18 years old."}};
        // fill types a date only when the field is empty, so the date case must stay last;
        // otherwise its 2015 date would stay in every later form.
        for (Object[] c : cases) {
            fill(reg, "rule5b@sample.example", "9810000005");
            type(reg, (int) c[0], (String) c[1]);
            refused(reg, R.id.button_next, (String) c[2]);
        }
    }

    @Test
    public void phoneScreensRefuseBadNumbersAndCodes() {
        OTPVerificationActivity otp = AccountJobsTest.register("rule6@sample.example", "9810000006");
        // "123" is refused for format, while "00000" passes the format and is refused by the
        // backend as a wrong code.
        type(otp, R.id.editText_otpVerification, "123");
        refused(otp, R.id.btn_verify, "Please enter valid OTP number");
        type(otp, R.id.editText_otpVerification, "00000");
        refused(otp, R.id.btn_verify, "Invalid OTP.");
        HayrServer.addUser("rule7@sample.example", "secret123", null, null);
        LoginActivity login = start();
        login(login, "rule7@sample.example", "secret123");
        FbConfirmNum confirm = next(login, FbConfirmNum.class);
        // A five digit number is refused for format. The next number is taken because the
        // registration above used the same digits under +91.
        type(confirm, R.id.editText_fb_mobile_no, "98100");
        refused(confirm, R.id.button_fb_send_otp, "Please enter a valid mobile number.");
        type(confirm, R.id.editText_fb_mobile_no, "9810000006");
        refused(confirm, R.id.button_fb_send_otp, "A user with this contact number already exists.");
        type(confirm, R.id.editText_fb_mobile_no, "9810000007");
        click(confirm, R.id.button_fb_send_otp);
        // The code field is used only after the send reply has been handled.
        await(() -> !confirm.findViewById(R.id.button_fb_send_otp).isEnabled());
        type(confirm, R.id.editText_fb_otpVerification_mobile, "00000");
        refused(confirm, R.id.button_fb_verify_mobile, "Invalid OTP.");
    }

    @Test
    public void licenceMustBeValidAndUnused() {
        // Another user holds this licence, and the lowercase form typed below is still refused as
        // registered.
        HayrServer.addUser("rule8a@sample.example", "secret123", "+919810000080", "DL-0420110010008");
        HayrServer.addUser("rule8@sample.example", "secret123", "+919810000008", null);
        LoginActivity login = start();
        login(login, "rule8@sample.example", "secret123");
        VerifyLicense licence = next(login, VerifyLicense.class);
        // An empty field is refused locally by VerifyLicense's 1 to 100 length check.
        refused(licence, R.id.button_verify_license, "Please enter driving licence number");
        type(licence, R.id.editText_license_number, "dl-0420110010008");
        refused(licence, R.id.button_verify_license, "This driving licence is already registered.");
    }

    @Test
    public void forgotPasswordRefusals() {
        HayrServer.addUser("rule9@sample.example", "secret123", "+919810000009", "DL-0420110010009");
        LoginActivity login = start();
        click(login, R.id.login_tv_forgot);
        ForgotPasswordEmail email = next(login, ForgotPasswordEmail.class);
        type(email, R.id.editText_email_forgot, "nobody@sample.example");
        refused(email, R.id.button_send_forgot, "There is no account with this e-mail address.");
        type(email, R.id.editText_email_forgot, "rule9@sample.example");
        click(email, R.id.button_send_forgot);
        ForgotPasswordOTP otp = next(email, ForgotPasswordOTP.class);
        type(otp, R.id.editText_otpVerification, "00000");
        refused(otp, R.id.btn_verify_forgot, "Invalid OTP.");
        // Spaces around the code are accepted, so the screen does not compare the text as typed.
        type(otp, R.id.editText_otpVerification, " " + HayrServer.lastOtp("rule9@sample.example") + " ");
        click(otp, R.id.btn_verify_forgot);
        ForgotNewPassword pw = next(otp, ForgotNewPassword.class);
        // A short password is refused before the mismatch is checked, so the confirm field can
        // still be empty here.
        type(pw, R.id.editText_forgot_new, "short");
        refused(pw, R.id.button_save_forgot, "Password needs at least 8 characters.");
        type(pw, R.id.editText_forgot_new, "newsecret9");
        type(pw, R.id.editText_forgot_confirm, "newsecret8");
        refused(pw, R.id.button_save_forgot, "Passwords do not match.");
        // a resend the backend refuses (no such user) is not reported as sent
        ForgotPasswordOTP gone = Robolectric.buildActivity(ForgotPasswordOTP.class, new Intent().putExtra("user", "999999")).setup().get();
        refused(gone, R.id.textView_resend_otp_forgot, "Something went wrong. Please try again.");
    }
}
