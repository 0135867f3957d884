/*
 * Drives the profile screens reached from the dashboard drawer: viewing and editing the profile,
 * choosing a photo by camera or gallery under runtime permissions, changing the password, and
 * changing the mobile number with an OTP. Each test logs in a fresh user and builds a Dashboard
 * into the dashboard field, then works on it through helpers that read text, answer permission
 * prompts and pick dates. What reached the server is checked through HayrServer's last request,
 * and Dashboard.edit is the static button that switches the profile between display (child 0) and
 * edit (child 1).
 */
package seltator.hayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import hayrserver.HayrServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import seltator.hayr.account.ChangeMobileNo;
import seltator.hayr.account.EditPassword;
import seltator.hayr.account.MyProfileFragment;

/** Profile jobs, from Dashboard's drawer profile entry. */
public class ProfileJobsTest extends AppTest {
    /**
     * Set by openProfile and read by every helper, so openProfile must run first in each test.
     */
    private Dashboard dashboard;

    /** A logged-in user's Dashboard with the drawer's profile entry clicked and the profile shown. */
    private void openProfile(String email) {
        loggedIn(email);
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        click(dashboard, R.id.menu_item_tv1);
        // A filled first-name field shows the profile has loaded.
        await(() -> text(R.id.editText_firstName_profile).length() > 0);
    }

    /**
     * Reads a TextView of the current dashboard by id.
     */
    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the text of the message it brings (not the progress). */
    private String clickForMessage(int id) {
        return answer(() -> click(dashboard, id));
    }

    /** The system's permission prompt the fragment opened, answered: granted or refused. */
    private String[] answerPermissions(boolean grant) {
        // Robolectric records the system permission request as an activity started for result; the
        // names come from its extra.
        IntentForResult asked = shadowOf(dashboard).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // An int array starts at 0, which is PERMISSION_GRANTED, so granting needs only the
        // app-level grant; refusing fills every slot with denied.
        int[] results = new int[names.length];
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        answerPermissions(dashboard, asked.intent, names, results);
        // The names are returned so a test can check which permission was asked for.
        return names;
    }

    /** Taps the edit view's picture and chooses the item (0 camera, 1 gallery) of the photo dialog. */
    private void choosePhoto(int item) {
        click(dashboard, R.id.sw_profileImage);
        // The photo dialog's item is clicked by index; idling then runs the work it posted.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(dashboard.getMainLooper()).idle();
    }

    private void pickBirthDate(int year, int month, int day) {
        click(dashboard, R.id.editText_sw_dateOfBirth_profile);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The month is zero-based, as in DatePickerDialog, so (1985, 4, 20) shows as 1985-05-20.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(dashboard.getMainLooper()).idle();
    }

    /** A small 30x20 JPEG, as a camera or gallery app would leave it. */
    private static void jpeg(File file) {
        try {
            // A black RGB image written as JPEG; every JPEG starts with byte 0xFF, which the save
            // tests check as the uploaded photo's first byte.
            ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void myProfileEditPhotoAndSave() {
        openProfile("nullarbor@sample.example");
        assertEquals("Test", text(R.id.editText_firstName_profile));
        assertEquals("nullarbor@sample.example", text(R.id.editText_email_profile));
        assertEquals("1990-01-01", text(R.id.editText_dateOfBirth_profile));
        ViewSwitcher sw = dashboard.findViewById(R.id.sw_profile);
        assertTrue(Dashboard.edit.isShown());
        // Each click toggles the switcher, 1 then 0; the third click leaves it in edit mode for
        // the rest of the test.
        Dashboard.edit.performClick();
        assertEquals(1, sw.getDisplayedChild());
        Dashboard.edit.performClick();
        assertEquals(0, sw.getDisplayedChild());
        Dashboard.edit.performClick();

        type(dashboard, R.id.editText_sw_firstName_profile, "Anna");
        pickBirthDate(1985, 4, 20);
        assertEquals("1985-05-20", text(R.id.editText_sw_dateOfBirth_profile));

        choosePhoto(0);
        answerPermissions(true);
        // After the grant the camera intent follows, its output Uri coming from the app's file
        // provider under the "images" path.
        IntentForResult camera = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("seltator.hayr.fileprovider", out.getAuthority());
        assertEquals("images", out.getPathSegments().get(0));
        // The JPEG is written under external storage at NougatProject/Images with the Uri's file
        // name, the file the app reads back after the camera returns.
        jpeg(new File(Environment.getExternalStorageDirectory(), "NougatProject/Images/" + out.getLastPathSegment()));
        // RESULT_OK with no data, as a camera does when it was given EXTRA_OUTPUT.
        shadowOf(dashboard).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals("Successfully saved", clickForMessage(R.id.button_sw_save_profile));
        // The save is a PATCH with the edited fields and the photo under "avtar".
        HayrServer.Req patch = HayrServer.lastRequest();
        assertEquals("PATCH", patch.method);
        assertEquals("Anna", patch.fields.get("first_name"));
        assertEquals("1985-05-20", patch.fields.get("date_of_birth"));
        assertEquals((byte) 0xFF, patch.files.get("avtar")[0]);
        // Dismissing the message returns to display mode, showing the saved values.
        ok();
        assertEquals(0, sw.getDisplayedChild());
        assertEquals("Anna", text(R.id.editText_firstName_profile));
        assertEquals("1985-05-20", text(R.id.editText_dateOfBirth_profile));
        ImageView drawer = dashboard.findViewById(R.id.drawer_profile_image);
        // the uploaded 30x20 picture (as is, or fitted to the view), no longer the 48 px placeholder
        int placeholder = ((BitmapDrawable) dashboard.getDrawable(R.mipmap.profile_icon)).getBitmap().getWidth();
        await(() -> drawer.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) drawer.getDrawable()).getBitmap().getWidth() != placeholder);
        // The drawer name joins the new first name with the user's last name.
        await(() -> ((TextView) dashboard.findViewById(R.id.textView_profileName)).getText().toString().equals("Anna User"));
    }

    @Test
    public void galleryPhotoWithStoragePermission() {
        openProfile("gallery@sample.example");
        Dashboard.edit.performClick();
        choosePhoto(1);
        // Choosing the gallery asks for external storage write permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermissions(true)[0]);
        IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0007.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserts a MediaStore row and reads its DATA path, then writes a real JPEG there so the
        // app can open the picked image.
        Uri uri = dashboard.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        Cursor row = dashboard.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File picture = new File(row.getString(0));
        picture.getParentFile().mkdirs();
        jpeg(picture);
        shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("Successfully saved", clickForMessage(R.id.button_sw_save_profile));
        assertEquals((byte) 0xFF, HayrServer.lastRequest().files.get("avtar")[0]);
    }

    /** A refused camera permission leads to the app's settings; the server refuses a birth date under 18. */
    @Test
    public void cameraRefusedAndTooYoung() {
        openProfile("refused@sample.example");
        Dashboard.edit.performClick();
        choosePhoto(0);
        // an interrupted request answers with empty arrays: no camera
        answerPermissions(dashboard, shadowOf(dashboard).getNextStartedActivityForResult().intent, new String[0], new int[0]);
        // Takes every remaining activity started for result and checks that none is the camera.
        for (IntentForResult next; (next = shadowOf(dashboard).getNextStartedActivityForResult()) != null; )
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.intent.getAction());
        choosePhoto(0);
        // Refusing shows an alert; confirming it with ok() opens the app's details settings.
        answerPermissions(false);
        assertEquals("You have to give permission to use this feature of application",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ok();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(dashboard).getNextStartedActivity().getAction());

        // The first of January ten years back, so the user is under 18 and the server refuses.
        pickBirthDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);
        assertEquals("You must be at least 18 years old.", clickForMessage(R.id.button_sw_save_profile));
        // The refused save carried no photo, since no camera picture was taken in this test.
        assertNull(HayrServer.lastRequest().files.get("avtar"));
    }

    @Test
    public void changePassword() {
        openProfile("password@sample.example");
        Dashboard.edit.performClick();
        // Clicking the password field opens the EditPassword screen.
        click(dashboard, R.id.editText_sw_password_profile);
        assertTrue(screen(dashboard) instanceof EditPassword);
        type(dashboard, R.id.editText_old_password_profile, "secret123");
        type(dashboard, R.id.editText_new_password_profile, "newsecret1");
        type(dashboard, R.id.editText_confirm_password_profile, "newsecret1");
        assertEquals("Your password has been changed.", says(() -> click(dashboard, R.id.button_save)));
        // After the change the profile screen is shown again.
        assertTrue(screen(dashboard) instanceof MyProfileFragment);
    }

    /** Old password checked by the server, new one 8+ characters and confirmed, each refused with its message. */
    @Test
    public void passwordRules() {
        openProfile("rules@sample.example");
        Dashboard.edit.performClick();
        click(dashboard, R.id.editText_sw_password_profile);
        type(dashboard, R.id.editText_old_password_profile, "wrong123");
        type(dashboard, R.id.editText_new_password_profile, "newsecret1");
        type(dashboard, R.id.editText_confirm_password_profile, "newsecret1");
        // The server checks the old password first.
        assertEquals("Wrong password.", says(() -> click(dashboard, R.id.button_save)));
        // Each rule is reached in turn: a five-character new password gets this message, then a
        // confirm that no longer matches gets the next.
        type(dashboard, R.id.editText_new_password_profile, "short");
        assertEquals("New password should not be empty", says(() -> click(dashboard, R.id.button_save)));
        type(dashboard, R.id.editText_new_password_profile, "newsecret2");
        assertEquals("Passwords do not match.", says(() -> click(dashboard, R.id.button_save)));
        // After every refusal the password screen stays open.
        assertTrue(screen(dashboard) instanceof EditPassword);
    }

    @Test
    public void changePhoneNumber() {
        openProfile("phone@sample.example");
        Dashboard.edit.performClick();
        click(dashboard, R.id.linear_sw_mobileNO_profile);
        assertTrue(screen(dashboard) instanceof ChangeMobileNo);
        click(dashboard, R.id.linear_mobile_code);
        // Picks the country code by its label; the code list has five entries.
        pick("United Kingdom (+44)");
        assertEquals(5, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        assertEquals("+44", text(R.id.text_mobile_code));

        type(dashboard, R.id.editText_mobile_no, "7700900123");
        assertEquals("Otp sent successfully", says(() -> click(dashboard, R.id.button_send_otp)));
        // Sending disables the send button; the resend link asks for a new code.
        assertFalse(dashboard.findViewById(R.id.button_send_otp).isEnabled());
        String first = HayrServer.lastOtp("+447700900123");
        assertEquals("Otp sent successfully", says(() -> click(dashboard, R.id.textView_resend_otp_mobileNo)));
        String otp = HayrServer.lastOtp("+447700900123");
        // Types a stale or made-up code: the first code if resend changed it, otherwise a fixed
        // five-digit string.
        type(dashboard, R.id.editText_otpVerification_mobile, otp.equals(first) ? "00000" : first);
        assertEquals("Invalid OTP.", says(() -> click(dashboard, R.id.button_verify_mobile)));
        type(dashboard, R.id.editText_otpVerification_mobile, otp);
        assertEquals("Your contact number has been changed.", says(() -> click(dashboard, R.id.button_verify_mobile)));
        // After success the profile shows the local number and the +44 code in separate fields.
        await(() -> screen(dashboard) instanceof MyProfileFragment && text(R.id.editText_sw_mobileNO_profile).equals("7700900123"));
        assertEquals("+44", text(R.id.text_sw_mobile_code));
    }

    /** The number is checked on the device, then by the server (taken by another user); the OTP has 5 digits. */
    @Test
    public void phoneNumberRules() {
        // Another user already holds +919876500001, so 9876500001 with the default code collides
        // on the server.
        HayrServer.addUser("other@sample.example", "secret123", "+919876500001", null);
        openProfile("numbers@sample.example");
        Dashboard.edit.performClick();
        click(dashboard, R.id.linear_sw_mobileNO_profile);
        type(dashboard, R.id.editText_mobile_no, "98765");
        // Five digits are refused on the device, before any request.
        assertEquals("Please enter a valid mobile number.", says(() -> click(dashboard, R.id.button_send_otp)));
        type(dashboard, R.id.editText_mobile_no, "9876500001");
        assertEquals("A user with this contact number already exists.", says(() -> click(dashboard, R.id.button_send_otp)));
        type(dashboard, R.id.editText_otpVerification_mobile, "1234");
        // A four-digit OTP is refused on the device, since the code has five digits.
        assertEquals("Please enter valid OTP number", clickForMessage(R.id.button_verify_mobile));
    }
}
