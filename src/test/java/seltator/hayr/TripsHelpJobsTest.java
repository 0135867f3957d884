/*
 * Runs the Dashboard drawer screens end to end under Robolectric against the HayrServer backend,
 * checking what each screen shows against the JSON that the same user's API calls return. Each
 * test first calls dashboard, which creates the user with a set number of past trips and stores
 * token and controller. The api, patch and rotate calls read those fields later, so dashboard has
 * to run before them. Camera and gallery answers are faked by camera and missingPicture. Each
 * takes the next activity started for result, feeds a result back and idles the main looper so the
 * screen has handled it before the next assertion.
 */
package seltator.hayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import hayrserver.HayrServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import seltator.hayr.CarList.OnGoingTripFragment;
import seltator.hayr.CarList.TripsHistoryUpcoming;
import seltator.hayr.gallery.MyDialogFragment;
import seltator.hayr.lostfoundimage.Accidents;
import seltator.hayr.lostfoundimage.ContactUs;
import seltator.hayr.lostfoundimage.Faq;
import seltator.hayr.lostfoundimage.FaqWebView;
import seltator.hayr.lostfoundimage.LostAndFound;
import seltator.hayr.map.MapsFragment;

/** From Dashboard's drawer: trips, ongoing trip, accident, help, lost & found, contact us. */
public class TripsHelpJobsTest extends AppTest {
    /**
     * Auth token of the user made by dashboard; api and the patch calls send it, and it is null
     * until dashboard has run in the test.
     */
    String token;
    /**
     * Kept so a test can rebuild the same Dashboard through rotate, as the lost-and-found test
     * does.
     */
    ActivityController<Dashboard> controller;

    /**
     * Runs before every test: camera() requires that the image tap already started an
     * ACTION_IMAGE_CAPTURE intent, so the permissions that capture needs are granted here in
     * advance.
     */
    @Before
    public void cameraReady() throws Exception {
        // FileProvider caches its roots per authority; each test has its own external storage dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so access must be forced and the value read with a
        // null instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Camera plus storage write are granted on the application, so every activity built
        // afterwards sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void tripsHistoryPagesOnScrollAndUpcomingCancel() throws Exception {
        // Fifteen past trips; the history list shows a first page of 10, and scrolling loads the
        // other 5.
        Dashboard d = dashboard("trips@sample.example", 15);
        // Truncating to whole seconds keeps the ISO string free of fractions, so
        // Instant.parse(later) below gives back exactly the instant that was sent.
        String later = Instant.now().plus(2, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        // Two trips are scheduled so the upcoming tab starts with two rows and a cancel can bring
        // it to one.
        for (int i = 0; i < 2; i++) api("trip/schedule/", "reservation_time=" + URLEncoder.encode(later, "UTF-8") + "&source_coordinates=12.9716,77.5946&source=MG+Road");
        // Entry 0 of the history results is expected to be the first row the list draws.
        JSONObject newest = api("trip/history/", null).getJSONArray("results").getJSONObject(0);
        open(d, R.id.menu_item_tv4, TripsHistoryUpcoming.class);
        RecyclerView history = d.findViewById(R.id.recyclerView_trip_history);
        // Both the page size and a laid-out first row are awaited, because row() returns null
        // until the layout manager has placed that position.
        await(() -> history.getAdapter().getItemCount() == 10 && row(history, 0) != null);
        assertEquals(time(newest, "reservation_time"), text(row(history, 0), R.id.text_reservation_time));
        assertEquals(time(newest, "start_time"), text(row(history, 0), R.id.text_start_time));
        // The fare is shown as a space, the rupee sign U+20B9 and the raw amount from the JSON.
        assertEquals(" \u20b9" + newest.get("amount"), text(row(history, 0), R.id.text_total_fare));
        // Scrolling far past the end reaches the last row and triggers the next page: 10 + 5 = 15.
        history.scrollBy(0, 100000);
        await(() -> history.getAdapter().getItemCount() == 15);

        d.findViewById(R.id.text_tab_upcoming).performClick();
        RecyclerView upcoming = d.findViewById(R.id.recyclerView_trip_upcoming);
        await(() -> upcoming.getAdapter().getItemCount() == 2 && row(upcoming, 0) != null);
        // Expected pickup text uses the pattern with two spaces between date and time, in the
        // JVM's default zone and locale.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy  HH:mm").format(Date.from(Instant.parse(later))), text(row(upcoming, 0), R.id.text_pickUp_time));
        // On an upcoming row the fare view acts as the cancel control; after the message the count
        // drops from 2 to 1.
        assertEquals("Upcoming Trip Cancelled", says(() -> row(upcoming, 0).findViewById(R.id.text_total_fare).performClick()));
        await(() -> upcoming.getAdapter().getItemCount() == 1);
    }

    @Test
    public void ongoingTripInfoDamagePhotosGalleryAndAccidentLink() throws Exception {
        Dashboard d = dashboard("ongoing@sample.example", 0);
        // The trip is started on the server before the screen opens, so the fragment's first load
        // finds it.
        JSONObject trip = startTrip();
        open(d, R.id.menu_item_tv3, OnGoingTripFragment.class);
        TextView plate = d.findViewById(R.id.textView_carPlateNo);
        await(() -> plate.length() > 0);
        // Car details are shown with a ": " prefix before the vehicle values from the start
        // response.
        assertEquals(": " + trip.getJSONObject("vehicle").getString("license_plate"), plate.getText().toString());
        assertEquals(": " + trip.getJSONObject("vehicle").getString("model"), text(d, R.id.textView_modelNo));
        assertEquals(time(trip, "reservation_time"), text(d, R.id.textView_reserve_time));

        RecyclerView rows = d.findViewById(R.id.damage_image_recyclerview);
        d.findViewById(R.id.textView_add_damage_details).performClick();
        // Idling lets the expanded section lay out before its position is measured; row 1 must end
        // inside the list's visible height.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(rows, 1).getBottom() <= rows.getHeight());
        View submit = d.findViewById(R.id.button_add_image);
        // Validation checks the comment before the image, so the two messages come in this order.
        assertEquals("Please enter comment in box", says(submit::performClick));
        ((EditText) d.findViewById(R.id.editText_description)).setText("Scratch on the rear door");
        assertEquals("Please add image", says(submit::performClick));
        d.findViewById(R.id.imageView_addImage_pos1).performClick();
        camera(d);
        RecyclerView thumbs = d.findViewById(R.id.add_damage_image_recycler);
        // One camera shot gives exactly one thumbnail, and a successful submit empties the list
        // again.
        assertEquals(1, thumbs.getAdapter().getItemCount());
        assertEquals("Successfully Submitted", says(submit::performClick));
        assertEquals(0, thumbs.getAdapter().getItemCount());

        // Scrolling to row 2 brings the previous-damage link into view so its click reaches a
        // laid-out view.
        rows.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(R.id.textView_previous_damage).performClick();
        RecyclerView grid = d.findViewById(R.id.view_previous_damage_image_recycler);
        await(() -> grid.getAdapter().getItemCount() == 1 && row(grid, 0) != null);
        // A touch sequence is used instead of performClick because the grid detects item taps from
        // touch events.
        tap(grid, 0);
        shadowOf(Looper.getMainLooper()).idle();
        MyDialogFragment full = (MyDialogFragment) d.getSupportFragmentManager().findFragmentByTag("activity_detail");
        assertTrue(full.getDialog().isShowing());
        assertEquals(1, ((RecyclerView) full.getDialog().findViewById(R.id.gallery_recycler)).getAdapter().getItemCount());
        // The first image URL from the fragment's list is fetched over real HTTP; 200 shows the
        // uploaded file is served.
        String url = ((OnGoingTripFragment) d.getFragmentManager().findFragmentById(R.id.main_container)).list.get(0).getImage();
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        full.dismiss();

        // Scrolling back to the top reaches the accident link in row 0.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(R.id.linear_add_accident_details).performClick();
        shown(d, Accidents.class);
        // The trip started for this test is ended on the server once the checks are done.
        patch(token, "trip/end-trip/" + trip.getInt("id") + "/");
    }

    @Test
    public void accidentReportFromDrawer() throws Exception {
        // A single past trip, so the accident report is tied to it.
        Dashboard d = dashboard("accident@sample.example", 1);
        open(d, R.id.menu_item_tv8, Accidents.class);
        View submit = d.findViewById(R.id.button_accident_submit);
        assertEquals("Please describe the accident", says(submit::performClick));
        ((EditText) d.findViewById(R.id.editText_accident_description)).setText("Hit a pole while parking");
        assertEquals("Please add image", says(submit::performClick));
        d.findViewById(R.id.imageView_accident_add_image).performClick();
        // Item 0 of the image-source dialog must lead to the capture intent that camera()
        // consumes.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        camera(d);
        assertEquals("Successfully Submitted", says(submit::performClick));
        RecyclerView earlier = d.findViewById(R.id.recycler_accident_previous);
        await(() -> earlier.getAdapter().getItemCount() == 1);
        JSONObject sent = api("trip/user/accident/uploaded-images/", null).getJSONArray("results").getJSONObject(0);
        assertEquals("Hit a pole while parking", sent.getString("description"));
        // The report's trip field must equal the id of the newest history entry.
        assertEquals(api("trip/history/", null).getJSONArray("results").getJSONObject(0).getInt("id"), sent.getInt("trip"));
    }

    @Test
    public void helpShowsLastTripAndItsTwoLinks() throws Exception {
        Dashboard d = dashboard("help@sample.example", 2);
        JSONObject last = api("trip/history/", null).getJSONArray("results").getJSONObject(0);
        open(d, R.id.menu_item_tv7, Faq.class);
        TextView fare = d.findViewById(R.id.text_total_fare_lost);
        await(() -> fare.length() > 0);
        assertEquals(" \u20b9" + last.get("amount"), fare.getText().toString());
        assertEquals(time(last, "start_time"), text(d, R.id.text_start_time_lost));
        // The first clickable span in the help text opens lost and found.
        link(d.findViewById(R.id.textView_click_here));
        shown(d, LostAndFound.class);
        // Faq is opened again because the first link replaced it in the container.
        open(d, R.id.menu_item_tv7, Faq.class);
        link(d.findViewById(R.id.textView_faq_click_here));
        shown(d, FaqWebView.class);
        assertEquals("https://app.example/#!/faq", shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void lostAndFoundReportForATripPickedFromHistory() throws Exception {
        Dashboard d = dashboard("lost@sample.example", 2);
        JSONArray trips = api("trip/history/", null).getJSONArray("results");
        open(d, R.id.menu_item_tv7, Faq.class);
        link(d.findViewById(R.id.textView_click_here));
        shown(d, LostAndFound.class);
        // The lost-and-found screen preselects the newest trip, entry 0.
        await(() -> text(d, R.id.text_reservation_time_lost).equals(time(trips.optJSONObject(0), "reservation_time")));
        d.findViewById(R.id.text_choose_another_booking).performClick();
        shown(d, TripsHistoryUpcoming.class);
        // rotated: Dashboard is made again with its map on top; back returns to the trip list
        Dashboard r = rotate(controller);
        shown(r, TripsHistoryUpcoming.class);
        RecyclerView history = r.findViewById(R.id.recyclerView_trip_history);
        // Row 1 is the second history entry, so the chosen trip differs from the preselected one.
        await(() -> row(history, 1) != null);
        row(history, 1).performClick();
        shown(r, LostAndFound.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(time(trips.getJSONObject(1), "reservation_time"), text(r, R.id.text_reservation_time_lost));

        View submit = r.findViewById(R.id.button_add_image);
        assertEquals("Please enter comment in box", says(submit::performClick));
        ((EditText) r.findViewById(R.id.editText_lost_description)).setText("Left a black umbrella");
        assertEquals("Please add image", says(submit::performClick));
        // A failed gallery pick comes before the camera shot; the request that follows must still
        // carry the shot under "image".
        missingPicture(r);
        r.findViewById(R.id.imageView_addImage_pos1).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        camera(r);
        assertEquals("Successfully Submitted", says(submit::performClick));
        // The last multipart request HayrServer received, with form fields and file parts kept
        // apart.
        HayrServer.Req sent = HayrServer.lastRequest();
        // The id is read as a string because form fields arrive as text.
        assertEquals(trips.getJSONObject(1).getString("id"), sent.fields.get("trip"));
        assertEquals("lost", sent.fields.get("item_type"));
        assertTrue(sent.files.containsKey("image"));
        // a last picture without a file is refused, not reported as sent
        ((EditText) r.findViewById(R.id.editText_lost_description)).setText("Left a black umbrella");
        missingPicture(r);
        assertEquals("No file was submitted.", says(submit::performClick));
    }

    @Test
    public void contactUsMailsAndDialsTheShownAddressAndNumbers() {
        Dashboard d = dashboard("contact@sample.example", 0);
        open(d, R.id.menu_item_tv6, ContactUs.class);
        TextView mail = d.findViewById(R.id.textView_support_email);
        mail.performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        // The mail click starts a chooser; the real SENDTO intent sits inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto", send.getData().getScheme());
        // The scheme-specific part of the mailto URI must equal the shown address.
        assertEquals(mail.getText().toString(), send.getData().getSchemeSpecificPart());
        // Each phone view must start a dial intent whose URI is "tel:" followed by its shown text.
        for (int id : new int[]{R.id.textView_support_phone1, R.id.textView_support_phone2}) {
            TextView phone = d.findViewById(id);
            phone.performClick();
            Intent dial = shadowOf(d).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + phone.getText(), dial.getData().toString());
        }
    }

    @Test
    public void ongoingTripWithoutATripSaysSoAndGoesBack() {
        Dashboard d = dashboard("notrip@sample.example", 0);
        // With no ongoing trip, opening the screen shows the message and the map fragment comes
        // back.
        assertEquals("You have no ongoing trip.", says(() -> open(d, R.id.menu_item_tv3, OnGoingTripFragment.class)));
        shown(d, MapsFragment.class);
    }

    @Test
    public void damageUploadAfterTheTripEndedShowsTheServerError() throws Exception {
        Dashboard d = dashboard("ended@sample.example", 0);
        JSONObject trip = startTrip();
        open(d, R.id.menu_item_tv3, OnGoingTripFragment.class);
        await(() -> ((TextView) d.findViewById(R.id.textView_carPlateNo)).length() > 0);
        // The trip ends on the server after the screen loaded, so only the upload itself meets the
        // refusal.
        patch(token, "trip/end-trip/" + trip.getInt("id") + "/");
        d.findViewById(R.id.textView_add_damage_details).performClick();
        ((EditText) d.findViewById(R.id.editText_description)).setText("Dent");
        d.findViewById(R.id.imageView_addImage_pos1).performClick();
        camera(d);
        assertEquals("You have no current trip.", says(d.findViewById(R.id.button_add_image)::performClick));
        // Thumbnails are cleared even though the server refused the upload.
        assertEquals(0, ((RecyclerView) d.findViewById(R.id.add_damage_image_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void upcomingCancelRefusedWhenNoLongerCancellable() throws Exception {
        Dashboard d = dashboard("refused@sample.example", 0);
        String later = Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        int id = api("trip/schedule/", "reservation_time=" + URLEncoder.encode(later, "UTF-8") + "&source_coordinates=12.9716,77.5946").getInt("id");
        open(d, R.id.menu_item_tv4, TripsHistoryUpcoming.class);
        d.findViewById(R.id.text_tab_upcoming).performClick();
        RecyclerView upcoming = d.findViewById(R.id.recyclerView_trip_upcoming);
        await(() -> row(upcoming, 0) != null);
        // Cancelling on the server first makes the app's own cancel request fail with the server's
        // message.
        patch(token, "trip/cancel/" + id + "/");
        assertEquals("This trip can't be cancelled.", says(() -> row(upcoming, 0).findViewById(R.id.text_total_fare).performClick()));
    }

    @Test
    public void reportsWithoutAnyTripAreRefused() throws Exception {
        // A user with no trips; both the accident and lost-and-found submits must be refused.
        Dashboard d = dashboard("nohistory@sample.example", 0);
        open(d, R.id.menu_item_tv8, Accidents.class);
        ((EditText) d.findViewById(R.id.editText_accident_description)).setText("Bumped");
        d.findViewById(R.id.imageView_accident_add_image).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        camera(d);
        assertEquals("You have no trip to report an accident for.", says(d.findViewById(R.id.button_accident_submit)::performClick));

        open(d, R.id.menu_item_tv7, Faq.class);
        link(d.findViewById(R.id.textView_click_here));
        shown(d, LostAndFound.class);
        // Idling lets lost and found finish loading before the submit is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your trip has not found.", says(d.findViewById(R.id.button_add_image)::performClick));
    }

    /** A logged-in user with n past trips and points enough to book, on Dashboard. */
    Dashboard dashboard(String email, int trips) {
        // The token is stored first, so api and patch calls later in the test act as this user.
        token = loggedIn(email);
        HayrServer.addTrips(email, trips);
        HayrServer.addPoints(email, 500);
        // The controller is kept in the field so a test can rebuild the activity from it.
        return (controller = Robolectric.buildActivity(Dashboard.class).setup()).get();
    }

    /**
     * Clicks the drawer item and returns the fragment shown, typed as the caller asks.
     */
    static <T> T open(Dashboard d, int item, Class<T> type) {
        d.findViewById(item).performClick();
        return shown(d, type);
    }

    /** A request to the stand-in with this user's token (GET when form is null). */
    JSONObject api(String path, String form) throws Exception {
        return new JSONObject(api(token, path, form));
    }

    /** Reserves the first free car and starts the trip, as the map screen does. */
    JSONObject startTrip() throws Exception {
        // Cars 1 to 6 are tried in turn; a reply without "id" counts as refused. If car 1 is taken
        // and car 2 is reserved, trip 2's start response is returned; if all six fail, the test
        // fails.
        for (int car = 1; car <= 6; car++) {
            JSONObject t = api("trip/reserve-trip/", "vehicle=" + car + "&source=MG+Road&source_coordinates=12.9716,77.5946");
            if (t.has("id")) return new JSONObject(patch(token, "trip/start/" + t.getInt("id") + "/"));
        }
        throw new AssertionError("no free car");
    }

    /** The camera app: a small JPEG into the file the app asked for (EXTRA_OUTPUT), then RESULT_OK. */
    static void camera(Dashboard d) throws Exception {
        // Takes the next activity the app started for a result, which must be the camera capture.
        ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // provider_paths.xml: "images" is external storage's NougatProject/Images
        assertEquals("content://seltator.hayr.fileprovider/images/" + uri.getLastPathSegment(), uri.toString());
        // Writes to the file on external storage that the provider URI maps to, named by the URI's
        // last segment.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "NougatProject/Images/" + uri.getLastPathSegment()))) {
            // A blank 16x16 bitmap compressed as JPEG at quality 90 gives a small real image file.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty because the capture answer is the file written to
        // EXTRA_OUTPUT.
        shadowOf(d).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        // Idling delivers the result to the fragment before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery app answers with a picture that resolves to no file. */
    static void missingPicture(Dashboard d) {
        d.findViewById(R.id.imageView_addImage_pos1).performClick();
        // Item 1 of the image-source dialog starts the gallery pick, not the camera.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        // The URI has the shape of a media store entry, but no file was written for it.
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/424242")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView list, int position) {
        // Returns null for a position not yet laid out, which is why callers await a non-null row.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A tap on the "Click here" link of the text. */
    static void link(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** A finger tap on a list row (down and up), as RecyclerItemClickListener detects it. */
    static void tap(RecyclerView list, int position) {
        View child = row(list, position);
        // Centre of the child in the list's coordinates, where both touch events land.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down then up at the same point 50 ms apart makes a short tap, not a long press or a
        // scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
