/*
 * Exercises the map home and the trip flows of Dashboard against the in-process backend, with
 * Geocoder shadowed by three fixed places. The helpers create a logged-in user, open the dashboard
 * with a simulated GPS fix at 12.9716,77.5946, and run the main looper's clock forward so location
 * callbacks and delayed steps take place. Info-window buttons are pressed by working out their
 * screen position and sending touch events through map_container, so the press takes the path a
 * real touch on the map would. Every token is kept in users so that release() can end or cancel
 * any open trip after each test and leave the cars free.
 */
package seltator.hayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import hayrserver.HayrServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seltator.hayr.CarList.FairDetailsRecycler;
import seltator.hayr.CarList.ListCar;
import seltator.hayr.map.FeedbackRating;
import seltator.hayr.map.MapsFragment;
import seltator.hayr.map.MapsFragmentReserve;
import seltator.hayr.wallet.WalletFragment;

/** The map home and the trip jobs, from Dashboard after login. */
@Config(shadows = MapJobsTest.DeviceGeocoder.class)
public class MapJobsTest extends AppTest {
    /** The device's geocoder: a few known places; reverse lookups answer the nearest first, none far away. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so it is shared by every test and filled once by the block below; its order
         * (Cubbon Park, MG Road, Indiranagar) is the order name lookups scan in.
         */
        static final List<Address> places = new ArrayList<>();

        static {
            place("Cubbon Park", 12.9763, 77.5929);
            place("MG Road", 12.9756, 77.6066);
            place("Indiranagar", 12.9784, 77.6408);
        }

        /**
         * The feature name is the plain name and the first address line appends ", Bengaluru";
         * tests use both forms, e.g. "Indiranagar" is found by name and then shown as
         * "Indiranagar, Bengaluru".
         */
        static void place(String name, double lat, double lng) {
            Address a = new Address(Locale.US);
            a.setFeatureName(name);
            a.setAddressLine(0, name + ", Bengaluru");
            a.setLocality("Bengaluru");
            a.setAdminArea("Karnataka");
            a.setCountryName("India");
            a.setLatitude(lat);
            a.setLongitude(lng);
            places.add(a);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Works on a copy, so the filtering and sorting below never reorder the shared places.
            List<Address> l = new ArrayList<>(places);
            // Distance is a plain Euclidean measure in degrees; places farther than 0.5 are
            // dropped, so a point like 28.6139,77.2090 (about 15.6 away from each place) gets an
            // empty list.
            l.removeIf(a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng) > 0.5);
            // Nearest first: from 12.9716,77.5946, Cubbon Park is about 0.0050 away, MG Road about
            // 0.0126 and Indiranagar about 0.0467, in that order.
            l.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)));
            // Capped at max; a max of 0 or an empty list gives an empty result. The sublist is a
            // view of the copy, not of places.
            return l.subList(0, Math.min(max, l.size()));
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> l = new ArrayList<>();
            for (Address a : places) if (a.getFeatureName().equalsIgnoreCase(name)) l.add(a);
            listener.onGeocode(l);
        }
    }

    /**
     * The Robolectric application, whose LocationManager and permissions the helpers drive.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tokens in order of creation; nearby() uses the last one and
     * reserveRefusalsShowTheBackendsReason reads index 1 directly, so this order matters.
     */
    final List<String> users = new ArrayList<>();

    /** Frees the cars this test's users took, for the tests after it. */
    @After
    public void release() throws Exception {
        // For each user the backend's current trip is read; a started trip is ended and any other
        // trip with a status is cancelled, while a reply without "status" is left alone as no open
        // trip.
        for (String token : users) {
            JSONObject t = new JSONObject(api(token, "trip/current-trip/", null));
            boolean started = "started".equals(t.optString("status"));
            if (t.has("status")) patch(token, (started ? "trip/end-trip/" : "trip/cancel/") + t.getInt("id") + "/");
        }
    }

    /** The cars the backend lists near the device for the last user, then the app-version element. */
    JSONArray nearby() throws Exception {
        // The same point as the fix open() simulates, so this list matches the cars the map home
        // loads.
        return nearby("12.9716,77.5946");
    }

    JSONArray nearby(String point) throws Exception {
        // Uses the last user's token, so call it after user() or home(); because the reply ends
        // with an element that is not a car, tests compare car markers with length() - 1.
        return new JSONArray(api(users.get(users.size() - 1), "vehicles/nearby/?radius=500&point=" + point, null));
    }

    /** Runs the main looper's clock forward. */
    static void run(long ms) {
        // Queued main-looper work runs only when the clock is idled; every task due within ms
        // runs, in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void locate(double lat, double lng) {
        // A fresh GPS fix stamped now, handed to the LocationManager shadow so it reaches that
        // provider's registered listeners.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /** A logged-in user with a verified licence and the points; returns the token. */
    String user(String email, int points) {
        // The token from loggedIn is recorded for release(); points go to the backend only when
        // positive, so 0 leaves the user without any.
        users.add(loggedIn(email));
        if (points > 0) HayrServer.addPoints(email, points);
        return users.get(users.size() - 1);
    }

    /** The app opens Dashboard at 12.9716,77.5946 with location granted, past the first fix. */
    Dashboard open() {
        // Permission and a first fix come before the activity is built, so the dashboard can
        // locate the device as it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(12.9716, 77.5946);
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        // A second fix after 100 ms reaches the location listeners the dashboard registered while
        // starting; the 2100 ms run then lets delayed steps after that fix take place.
        run(100);
        locate(12.9716, 77.5946);
        run(2100);
        return d;
    }

    /** The user opens the app; the map home has loaded its cars and ended the intro. */
    Dashboard home(String email, int points) {
        user(email, points);
        Dashboard d = open();
        // Waits until the map shows at least one car; the extra 2000 ms then runs the clock past
        // the intro's timed steps.
        await(() -> !cars(map(d)).isEmpty());
        run(2000);
        return d;
    }

    static GoogleMap map(Dashboard d) {
        // getMapAsync answers through a callback, so a one-element array carries the map out of
        // the lambda; this relies on the callback having run before the return, otherwise null
        // comes back.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen(d).getChildFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** The car markers (tagged with their index). */
    static List<Marker> cars(GoogleMap map) {
        List<Marker> l = new ArrayList<>();
        // Only tagged markers count as cars; untagged ones, such as the extra marker j13 and j20
        // count, are left out.
        for (Marker m : map.getMarkers()) if (m.getTag() != null) l.add(m);
        return l;
    }

    /** Touches the view of the marker's info window where the map draws it, through map_container. */
    static void press(Dashboard d, Marker m, int id) {
        // The window is shown first so getInfoWindow returns its view, whose sizes the position
        // math below needs.
        m.showInfoWindow();
        View w = m.getInfoWindow(), b = w.findViewById(id);
        Point p = map(d).getProjection().toScreenLocation(m.getPosition());
        // The window is centred over the marker point, so its left edge is p.x - width/2 (integer
        // division); half the button's width aims at the button's middle.
        float x = p.x - w.getWidth() / 2 + b.getWidth() / 2f;
        // The window sits above the marker by its own height plus the _30sdp gap; e.g. p.y 800,
        // window height 200, gap 60, button height 40 gives 800 - 200 - 60 + 20 = 560 before the
        // button's own offsets.
        float y = p.y - w.getHeight() - (int) d.getResources().getDimension(R.dimen._30sdp) + b.getHeight() / 2f;
        // Adds the left and top of the button and of each parent up to, but not including, the
        // window, turning a position relative to its parent into one inside the window.
        for (View v = b; v != w; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // A down and an up at the same point with zero times form a tap, sent to map_container so
        // the map's own touch handling decides which button was hit.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            d.findViewById(R.id.map_container).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // 200 ms lets the work the click posted run.
        run(200);
    }

    /** Reserves the nearest car from its info window; the map then shows that car alone. */
    static Marker reserve(Dashboard d) {
        // Waits for both the single remaining car and a route polyline, so callers can read the
        // route at once.
        press(d, cars(map(d)).get(0), R.id.button_reserve);
        await(() -> cars(map(d)).size() == 1 && !map(d).getPolylines().isEmpty());
        return cars(map(d)).get(0);
    }

    static void startTrip(Dashboard d) {
        // On a reserved car the same button starts the trip (j15 checks its label is then "start
        // trip"); the trip screen replacing the map marks success.
        press(d, reserve(d), R.id.button_reserve);
        await(() -> screen(d) instanceof MapsFragmentReserve);
    }

    /** Picks a place through the Places search screen started by the activity. */
    void search(Dashboard d, String query) {
        // The click that opened the search started this intent; it is replayed into a real
        // AutocompleteActivity built from it.
        Intent started = shadowOf(d).getNextStartedActivity();
        AutocompleteActivity s = Robolectric.buildActivity(AutocompleteActivity.class, started).setup().get();
        // The form is reached by position: the first child of the content root, with the query
        // field at index 0 and the submit view at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(query);
        form.getChildAt(1).performClick();
        // The search's result code and intent go back to the dashboard as its activity result; 100
        // ms then lets the result be handled.
        shadowOf(d).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        run(100);
    }

    @Test
    public void j13MapHomeShowsCarsAroundTheDevice() throws Exception {
        // Zero points are enough just to view the map.
        Dashboard d = home("j13@sample.example", 0);
        GoogleMap map = map(d);
        JSONArray nearby = nearby();
        assertEquals(nearby.length() - 1, cars(map).size());
        // All markers are the cars plus one, as nearby() has one element more than there are cars.
        assertEquals(nearby.length(), map.getMarkers().size());
        assertEquals(12.9716, map.getCameraPosition().target.latitude, 1e-9);
        // With the intro over, its layout is hidden and the main layout shown.
        assertEquals(View.GONE, d.findViewById(R.id.topanimlayout).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.mainlayout).getVisibility());
        cars(map).get(0).showInfoWindow();
        View w = cars(map).get(0).getInfoWindow();
        // Assumes the first car marker is the backend's first listed car: its model shows
        // upper-cased and its plate in the driver field.
        assertEquals(nearby.getJSONObject(0).getString("model").toUpperCase(), text(w, R.id.textView_car_name));
        assertEquals(nearby.getJSONObject(0).getString("license_plate"), text(w, R.id.textView_car_driver));
    }

    @Test
    public void j14OriginAndDestinationPickedThroughPlaces() throws Exception {
        // 150 points, above the 100 that reserving needs (see
        // reserveRefusalsShowTheBackendsReason).
        Dashboard d = home("j14@sample.example", 150);
        d.findViewById(R.id.textView_search_origin).performClick();
        search(d, "Cubbon Park");
        // Picking Cubbon Park moves the camera to its exact latitude at zoom 14, and the cars are
        // reloaded around that point, as the backend's list for it confirms.
        await(() -> map(d).getCameraPosition().zoom == 14 && map(d).getCameraPosition().target.latitude == 12.9763);
        assertEquals(nearby("12.9763,77.5929").length() - 1, cars(map(d)).size());
        assertTrue(text(d, R.id.textView_search_origin).startsWith("Cubbon Park"));
        d.findViewById(R.id.textView_search_destination).performClick();
        search(d, "Indiranagar");
        assertEquals("Indiranagar, Bengaluru", text(d, R.id.textView_search_destination));
        // Reserving carries the chosen destination into the trip's search field.
        press(d, cars(map(d)).get(0), R.id.button_reserve);
        await(() -> cars(map(d)).size() == 1);
        assertEquals("Indiranagar, Bengaluru", text(d, R.id.editText_search2));
    }

    @Test
    public void j15ReserveFromTheInfoWindowAndFromTheList() throws Exception {
        Dashboard d = home("j15a@sample.example", 150);
        // Once reserved, the window stays open with its buttons relabelled: reserve becomes "start
        // trip" and fare details becomes "cancel".
        Marker car = reserve(d);
        assertTrue(car.isInfoWindowShown());
        assertEquals("start trip", text(car.getInfoWindow(), R.id.button_reserve));
        assertEquals("cancel", text(car.getInfoWindow(), R.id.button_fare_details));
        // A second user opens the app; nearby() now uses this user's token, so both counts see the
        // first user's car the same way.
        Dashboard e = home("j15b@sample.example", 150);
        assertEquals(nearby().length() - 1, cars(map(e)).size());
        e.findViewById(R.id.imageView_carList).performClick();
        run(100);
        RecyclerView list = e.findViewById(R.id.add_credit_card_recyclerview);
        // Books from the list's first row; the dashboard goes back to the map and, after the 2100
        // ms run, shows only the booked car.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.AButton_book).performClick();
        await(() -> screen(e) instanceof MapsFragment);
        run(2100);
        await(() -> cars(map(e)).size() == 1);
        assertEquals("start trip", text(cars(map(e)).get(0).getInfoWindow(), R.id.button_reserve));
    }

    @Test
    public void j16StartTripLockUnlockAndEnd() throws Exception {
        Dashboard d = home("j16@sample.example", 150);
        startTrip(d);
        // Unlock and lock each answer with a message; ending the trip brings the feedback screen
        // and sets the static header.
        assertEquals("The car is unlocked.", answer(d.findViewById(R.id.button_unlock)::performClick));
        assertEquals("The car is locked.", answer(d.findViewById(R.id.button_lock)::performClick));
        d.findViewById(R.id.button_end_trip).performClick();
        await(() -> screen(d) instanceof FeedbackRating);
        assertEquals("FEEDBACK", Dashboard.tv_header.getText().toString());
    }

    @Test
    public void j17CancelAReservation() throws Exception {
        Dashboard d = home("j17@sample.example", 150);
        // Once reserved, the fare details button cancels; clicking button_no in the dialog that
        // follows lets the cancellation go through, as the waits below confirm.
        press(d, reserve(d), R.id.button_fare_details);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.button_no).performClick();
        // Counted after the cancellation, so the freed car is included.
        int free = nearby().length() - 1;
        await(() -> cars(map(d)).size() == free);
        assertTrue(map(d).getPolylines().isEmpty());
        // The reserved-trip search row is hidden again and the plain one shown.
        assertEquals(View.GONE, d.findViewById(R.id.linear_place_autocomplete_fragment2_copy).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.place_autocomplete_fragment2).getVisibility());
    }

    @Test
    public void j18FareDetails() throws Exception {
        // Fare details need neither points nor a reservation.
        Dashboard d = home("j18@sample.example", 0);
        press(d, cars(map(d)).get(0), R.id.button_fare_details);
        // Waits for both the fare screen and its loaded minimum charge; the rate rows fill later,
        // hence the 100 ms run before reading them.
        await(() -> screen(d) instanceof FairDetailsRecycler && !text(d, R.id.textView_minimum_charge).isEmpty());
        assertEquals("MINIMUM CHARGE : ₹ 100", text(d, R.id.textView_minimum_charge));
        assertEquals("CANCEL GRACE TIME : 5 Minutes", text(d, R.id.textView_relaxation_time));
        run(100);
        assertEquals("0 - 60 Minutes", text(d, R.id.textView_short_time));
        assertEquals("₹ 4/min", text(d, R.id.textView_short_charges));
    }

    @Test
    public void j19ScheduleATrip() throws Exception {
        Dashboard d = home("j19@sample.example", 150);
        d.findViewById(R.id.imgView_map_schedule).performClick();
        View schedule = d.findViewById(R.id.button_schedule);
        // The date is checked first, then the time.
        assertEquals("Please enter schedule date.", answer(schedule::performClick));
        // Tomorrow, so the chosen date is always ahead of the current day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        d.findViewById(R.id.textView_schedule).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(10);
        assertEquals("Please enter schedule time.", answer(schedule::performClick));
        d.findViewById(R.id.textView_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 shows as "14:30:00", and reopening the picker starts from hour 14.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(10);
        assertEquals("14:30:00", text(d, R.id.textView_time));
        d.findViewById(R.id.textView_time).performClick();
        assertEquals(14, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
        ShadowDialog.getLatestDialog().dismiss();
        // The source comes from a Places search for MG Road; the request sends its address line
        // and coordinates as "lat ,lng", with a space before the comma.
        d.findViewById(R.id.button_set_location).performClick();
        search(d, "MG Road");
        assertEquals("MG Road, Bengaluru", text(d, R.id.textView_current_location));
        assertEquals("Schedule successfully done !!", answer(schedule::performClick));
        assertEquals("MG Road, Bengaluru", HayrServer.lastRequest().fields.get("source"));
        assertEquals("12.9756 ,77.6066", HayrServer.lastRequest().fields.get("source_coordinates"));
        // After a successful schedule the form is cleared, so a second try asks for the date
        // again.
        assertEquals("Please enter schedule date.", answer(schedule::performClick));
    }

    @Test
    public void j20WalkingRouteToTheReservedCar() throws Exception {
        Dashboard d = home("j20@sample.example", 150);
        Marker car = reserve(d);
        // The walking route starts at the device fix and ends at the reserved car's longitude.
        List<LatLng> route = map(d).getPolylines().get(0).getPoints();
        assertEquals(12.9716, route.get(0).latitude, 1e-9);
        assertEquals(car.getPosition().longitude, route.get(route.size() - 1).longitude, 1e-9);
        assertEquals(1, cars(map(d)).size());
        // The reserved car plus one untagged marker.
        assertEquals(2, map(d).getMarkers().size());
    }

    @Test
    public void j21ListViewOfTheSameCarsAndBack() throws Exception {
        Dashboard d = home("j21@sample.example", 0);
        d.findViewById(R.id.imageView_carList).performClick();
        run(100);
        // The list view sets the shared header.
        assertEquals("LIST VIEW", Dashboard.tv_header.getText().toString());
        RecyclerView list = d.findViewById(R.id.add_credit_card_recyclerview);
        JSONArray nearby = nearby();
        assertEquals(nearby.length() - 1, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(nearby.getJSONObject(0).getString("license_plate"), text(first, R.id.textView_car_plateNO));
        LocationManager lm = app.getSystemService(LocationManager.class);
        // While the list is shown no location listeners are registered; going back to the map
        // registers them again, and after 2100 ms every free car is back.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        d.findViewById(R.id.imageView_carList).performClick();
        await(() -> screen(d) instanceof MapsFragment && !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        run(2100);
        await(() -> cars(map(d)).size() == nearby.length() - 1);
    }

    @Test
    public void j22FeedbackWithStarsAndCommentThenTheMap() throws Exception {
        Dashboard d = home("j22@sample.example", 150);
        startTrip(d);
        d.findViewById(R.id.button_end_trip).performClick();
        await(() -> screen(d) instanceof FeedbackRating);
        // The fourth star is sent as ratings "4", together with the comment, in the last request.
        d.findViewById(R.id.img_star4).performClick();
        ((EditText) d.findViewById(R.id.editText_feedback_comment)).setText("Clean car");
        d.findViewById(R.id.button_submit_feedback).performClick();
        await(() -> screen(d) instanceof MapsFragment);
        assertEquals("4", HayrServer.lastRequest().fields.get("ratings"));
        assertEquals("Clean car", HayrServer.lastRequest().fields.get("comment"));
        run(2100);
        // Counted once the trip is over, so the used car is free again.
        int free = nearby().length() - 1;
        await(() -> cars(map(d)).size() == free);
    }

    @Test
    public void reserveRefusalsShowTheBackendsReason() throws Exception {
        // Three refusals, each on its own dashboard: a user created straight on the backend, a
        // user with no points, and a car another user reserved first.
        String other = user("taker@sample.example", 150);
        // This user is created with null as the last argument and gets the licence refusal; its
        // token is users.get(1) because user() added the first token.
        HayrServer.addUser("nolicence@sample.example", "secret123", "+919000000077", null);
        users.add(HayrServer.tokenFor("nolicence@sample.example"));
        // The token is stored in the app's settings as authToken, so the dashboard opened next
        // acts as that user.
        vaibhav.webhandler.Config.setSettings(app, "authToken", users.get(1));
        Dashboard d = open();
        await(() -> !cars(map(d)).isEmpty());
        assertEquals("Please verify your driving licence before booking a car.", answer(() -> press(d, cars(map(d)).get(0), R.id.button_reserve)));
        // With zero points the refusal message states the points rule; confirming it with ok()
        // opens the wallet.
        Dashboard poor = home("poor@sample.example", 0);
        String wallet = answer(() -> press(poor, cars(map(poor)).get(0), R.id.button_reserve));
        assertTrue(wallet.startsWith("You need at least 100 HAYR points"));
        ok();
        await(() -> screen(poor) instanceof WalletFragment);
        Dashboard late = home("late@sample.example", 150);
        Marker car = cars(map(late)).get(0);
        // Another user reserves through the API after this map has loaded, so the map still shows
        // the car and the backend refuses.
        api(other, "trip/reserve-trip/", "vehicle=" + nearby().getJSONObject(0).getString("id"));
        assertEquals("This vehicle is already reserved.", answer(() -> press(late, car, R.id.button_reserve)));
    }

    @Test
    public void aStartRefusedByTheBackendKeepsTheTripScreenClosed() throws Exception {
        String token = user("refused@sample.example", 150);
        Dashboard d = open();
        await(() -> !cars(map(d)).isEmpty());
        Marker car = reserve(d);
        // The trip is cancelled behind the app's back, so starting it is refused.
        int trip = new JSONObject(api(token, "trip/current-trip/", null)).getInt("id");
        patch(token, "trip/cancel/" + trip + "/");
        assertEquals("Only a reserved trip can be started.", answer(() -> press(d, car, R.id.button_reserve)));
        // After the refusal the map stays; the list's start button gets the same message and the
        // list stays too.
        assertTrue(screen(d) instanceof MapsFragment);
        d.findViewById(R.id.imageView_carList).performClick();
        run(100);
        RecyclerView list = d.findViewById(R.id.add_credit_card_recyclerview);
        View start = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.AButton_start_trip);
        assertEquals("Only a reserved trip can be started.", answer(start::performClick));
        run(100);
        assertTrue(screen(d) instanceof ListCar);
    }

    @Test
    public void anOpenTripOpensItsScreenByTheBackendsScreen() throws Exception {
        // A started trip makes a fresh dashboard open its trip screen; once it is ended, a fresh
        // dashboard opens on feedback instead.
        Dashboard d = home("reopen@sample.example", 150);
        startTrip(d);
        Dashboard again = open();
        await(() -> screen(again) instanceof MapsFragmentReserve);
        again.findViewById(R.id.button_end_trip).performClick();
        await(() -> screen(again) instanceof FeedbackRating);
        Dashboard later = open();
        await(() -> screen(later) instanceof FeedbackRating);
    }

    @Test
    public void aStartedTripToAPlaceWithoutAnAddressReopensItsScreen() throws Exception {
        String token = user("faraway@sample.example", 150);
        // Reserves and starts through the API with a destination far from every geocoder place, so
        // a reverse lookup of it finds nothing.
        String car = new JSONArray(api(token, "vehicles/nearby/?radius=500&point=12.9716,77.5946", null)).getJSONObject(0).getString("id");
        int trip = new JSONObject(api(token, "trip/reserve-trip/", "vehicle=" + car + "&source=MG+Road&source_coordinates=12.9716,77.5946&destination_coordinates=28.6139,77.2090")).getInt("id");
        patch(token, "trip/start/" + trip + "/");
        Dashboard d = open();
        await(() -> screen(d) instanceof MapsFragmentReserve);
    }

    @Test
    public void refusedLocationStillEndsTheIntro() {
        user("nolocation@sample.example", 0);
        // No permission was granted, so the dashboard asks; Robolectric records the request as an
        // activity started for result, answered here as denied.
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        Intent asked = shadowOf(d).getNextStartedActivityForResult().intent;
        answerPermissions(d, asked, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES), new int[]{PackageManager.PERMISSION_DENIED});
        run(100);
        // Even without location the intro ends and the main layout is shown.
        assertEquals(View.GONE, d.findViewById(R.id.topanimlayout).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.mainlayout).getVisibility());
    }

    @Test
    public void hereWithoutAFixSaysSoAndClosesTheAddressDialog() throws Exception {
        Dashboard d = home("nofix@sample.example", 0);
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Clears every provider's last known location, so asking for the current address finds no
        // fix.
        for (String provider : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(provider, null);
        d.findViewById(R.id.imgView_map_schedule).performClick();
        d.findViewById(R.id.current_address).performClick();
        // A loading dialog shows first; after 1600 ms a toast asks for GPS and the dialog is
        // closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        run(1600);
        assertEquals("Can't get location. Please on your GPS.", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
    }
}
