/*
 * Runs the main map screen: it shows cars near an origin, lets the user pick an origin, a
 * destination and a schedule time, and reserves, starts or cancels a trip from a car's info
 * window. Startup goes from checkLocationPermission and the child map fragment's onCreated
 * callback to onMapReady, buildGoogleApiClient and onConnected, whose delayed first fix requests
 * map details. getMapdetails then either draws the nearby cars or switches to a single reserved
 * car with its walking route. The Dashboard intro ends in hideAnim only once hide() sees its
 * location, loading and map-details flags all set. Fields such as originLatLong, markersArray,
 * selectedIndex and the schedule_ and shared_ strings are state shared between the place listeners
 * and location callbacks that write them and the request builders and response handlers that read
 * them.
 */
package seltator.hayr.map;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import seltator.hayr.CarList.FairDetailsRecycler;
import seltator.hayr.CarList.ListCar;
import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;
import seltator.hayr.wallet.WalletFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vaibhav.webhandler.ConnectionDetector;
import vaibhav.webhandler.W;

/**
 * The main map screen. It shows nearby cars from the map-details request, lets the user set an
 * origin, a destination and a schedule time, and reserves, starts or cancels a trip from a car's
 * info window. Web responses come back to methods named by string in W.w
 * (getMapdetails, onRoute, onGetCurrentTip, onGetTripSchedule, onGetStartCurrentTrip,
 * onGetCancelCurrentTrip), so renaming one of them means changing its string too.
 */
public class MapsFragment extends BaseFragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request code of the location permission request, matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Last geocoder result list, written by fetchAddress on a background thread and by
     * getMapdetails for the destination label; both readers take index 0.
     */
    List<Address> addresses;
    AButton btn_fare_details;
    AButton btn_reserve;
    AButton btn_schedule;
    AButton btn_set_location;
    CardView card_set_location;
    CardView card_set_schedule;
    /**
     * Car JSON of the last tapped reserve/start button, kept so onGetStartCurrentTrip can read its
     * trip_id and id once the start response arrives.
     */
    JSONObject data;
    Geocoder geocoder;
    ImageView img_destination;
    ImageView img_fuel;
    ImageView img_map_schedule;
    /**
     * Set at the end of getMapdetails; hide() needs it together with isLocationFetched and
     * isLoadingFinished before the intro can end.
     */
    boolean isApiLoded;
    /**
     * True once a map-details response carries is_current; hideAnim then swaps the layouts at once
     * instead of running the exit animation.
     */
    boolean isCurrent;
    /**
     * Set after the first hideAnim, so later location updates or responses cannot start the exit
     * animation again.
     */
    private boolean isHide;
    boolean isLoadingFinished;
    boolean isLocationFetched;
    /**
     * Whether the schedule panel counts as open; the schedule icon toggles it and map taps clear
     * it.
     */
    boolean isShow;
    LinearLayout li_origin_dest;
    LinearLayout li_schedule;
    LinearLayout linear_place_autocomplete_dest_copy;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    private GoogleMap mMap;
    /**
     * The person marker at the origin; it is removed and re-added whenever the origin changes, and
     * parse replaces it with a marker showing the walking time.
     */
    Marker marker;
    ProgressDialog loadingDialog;
    /**
     * Both preference fields are the same default store, so the trip_id written through
     * preferences_trip sits beside the d_ and reserve_ keys written through preferences.
     */
    SharedPreferences preferences;
    SharedPreferences preferences_trip;
    ATextView tv_car_driver;
    ATextView tv_car_name;
    ATextView tv_current_location;
    ATextView tv_distance;
    ATextView tv_fuel;
    ATextView tv_odoMeter;
    ATextView tv_place_autocomplete_fragment_dest;
    ATextView tv_place_autocomplete_origin_copy;
    ATextView tv_schedule_date;
    ATextView tv_seat;
    ATextView tv_time;
    /**
     * Destination picked in the destination autocomplete. Empty strings mean no destination; the
     * reserve request detects that when the joined pair is a lone comma.
     */
    String shared_lat = "";
    String shared_lon = "";
    String shared_address_name = "";
    /**
     * Trip source and destination from a current-trip map-details response, handed to
     * MapsFragmentReserve; they stay empty until such a response arrives.
     */
    String trip_source_lat = "";
    String trip_source_lng = "";
    String trip_destination_lat = "";
    String trip_destination_lng = "";
    /**
     * Address of the place picked in the first origin autocomplete, stored as reserve_address
     * after a successful reservation.
     */
    String sh_reserved_address = "";
    /**
     * Holds the picked date and time, so each picker opens on the last choice instead of the
     * current moment.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Origin sent with a schedule request. The current-location and current-address buttons, the
     * origin pickers, the delayed first fix and fetchAddress all overwrite it, so the last of
     * these wins.
     */
    String schedule_lat = "";
    String schedule_lng = "";
    String schedule_address = "";
    String str_trip_id = "";
    String notification = "";
    /**
     * Car count handed to ListCar: one less than the size of the data list in browse mode, and 1
     * in current-trip mode.
     */
    int arraySize = 0;
    /**
     * Child map fragment; its onCreated callback starts getMapAsync, which leads to onMapReady.
     */
    final BaseMapFragment mapFragment = new BaseMapFragment();
    /**
     * Text of the last reverse-geocoded origin; fetchAddress clears it before each lookup and
     * fills it when one succeeds.
     */
    String addressString = "";

    /**
     * Marks loading as finished and retries hide(). It is reached after map details, after the
     * delayed first fix, and on a denied permission (which then ends the intro itself).
     */
    private void setIsLoading() {
        this.isLoadingFinished = true;
        hide();
    }

    /**
     * Ends the Dashboard intro. isFirstload is set and the running marker animator is cancelled
     * first, so the same animator can be reused for the exit. For a current trip the layouts are
     * swapped at once; otherwise the marker, the logo and the location label animate out together
     * over 500 ms, and when the set ends the man marker is placed at the last fix.
     */
    public void hideAnim() {
        final Dashboard dashboard = (Dashboard) this.activity;
        dashboard.isFirstload = true;
        if (this.marker != null) {
            this.marker.remove();
        }
        dashboard.objectAnimator.cancel();
        if (this.isCurrent) {
            dashboard.findViewById(R.id.mainlayout).setVisibility(View.VISIBLE);
            dashboard.findViewById(R.id.topanimlayout).setVisibility(View.GONE);
            return;
        }
        // Reuses the Dashboard animator with new values: up to -200, then back to minus half the
        // marker view's height, for example -60 for a 120 px view. The halving is done in int
        // before the value becomes a float, so an odd height rounds toward zero.
        dashboard.objectAnimator.setFloatValues(0.0f, -200.0f, (-dashboard.findViewById(R.id.animmarker).getHeight()) / 2);
        // The logo moves up by its own height plus 50sdp, so it leaves the top edge, while the
        // location label moves down by its height plus 80sdp.
        ObjectAnimator logoAnimator = ObjectAnimator.ofFloat(dashboard.img_hayr_logo, "translationY", 0.0f, -(dashboard.img_hayr_logo.getHeight() + getResources().getDimension(R.dimen._50sdp)));
        ObjectAnimator locationAnimator = ObjectAnimator.ofFloat(dashboard.tv_hayr_location, "translationY", 0.0f, dashboard.tv_hayr_location.getHeight() + getResources().getDimension(R.dimen._80sdp));
        AnimatorSet exitAnimatorSet = new AnimatorSet();
        exitAnimatorSet.playTogether(dashboard.objectAnimator, logoAnimator, locationAnimator);
        exitAnimatorSet.setDuration(500);
        // A repeat count of 0 makes the reused animator run once inside the set instead of looping
        // as it did during the intro.
        dashboard.objectAnimator.setRepeatCount(0);
        exitAnimatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                Log.i("anim", "start");
                // The main layout is made visible as the exit starts, so the map shows through
                // while the intro layer moves away.
                dashboard.findViewById(R.id.mainlayout).setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animation) {
                // getLastLocation gives null when no fix exists yet; then no man marker is added
                // here.
                Location location = LocationServices.FusedLocationApi.getLastLocation(MapsFragment.this.mGoogleApiClient);
                Log.i("anim", "end" + location);
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    MapsFragment.this.marker = MapsFragment.this.mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.man)));
                }
                // The intro layer is taken out one second after the animation ends.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dashboard.findViewById(R.id.topanimlayout).setVisibility(View.GONE);
                    }
                }, 1000);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        exitAnimatorSet.start();
    }

    /**
     * Sets up the screen once the view exists: the Places client, the Dashboard header, the
     * schedule panel and its pickers, the child map and both autocomplete fragments, and the click
     * listeners that feed the origin, destination and schedule fields. It starts the permission
     * request and the map creation; location work itself begins only after onMapReady builds the
     * client.
     */
    public void initView(View view) {
        // The Places library is initialised with the maps key before a client is created, and
        // createClient runs only if that initialisation took.
        Places.initialize(FacebookSdk.getApplicationContext(), getString(R.string.google_maps_key));
        if (Places.isInitialized()) {
            Places.createClient(this.activity);
        }
        Dashboard.list_icon.setImageResource(R.mipmap.listicon);
        Dashboard.list_icon.setVisibility(View.VISIBLE);
        this.activity.setHeader("");
        this.activity.changeMode(Dashboard.MODE_HAMBURGER);
        Dashboard.img_humberger.setVisibility(View.VISIBLE);
        Dashboard.li_list_background.setVisibility(View.VISIBLE);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.preferences_trip = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.img_map_schedule = (ImageView) getView(R.id.imgView_map_schedule);
        this.li_schedule = (LinearLayout) getView(R.id.linear_schedule);
        this.tv_schedule_date = (ATextView) getView(R.id.textView_schedule);
        this.tv_time = (ATextView) getView(R.id.textView_time);
        this.tv_current_location = (ATextView) getView(R.id.textView_current_location);
        this.btn_set_location = (AButton) getView(R.id.button_set_location);
        this.card_set_location = (CardView) getView(R.id.card_set_location);
        this.card_set_schedule = (CardView) getView(R.id.card_set_schedule);
        this.btn_schedule = (AButton) getView(R.id.button_schedule);
        this.tv_place_autocomplete_origin_copy = (ATextView) getView(R.id.place_autocomplete_fragment_copy);
        this.tv_place_autocomplete_fragment_dest = (ATextView) getView(R.id.editText_search2);
        this.linear_place_autocomplete_dest_copy = (LinearLayout) getView(R.id.linear_place_autocomplete_fragment2_copy);
        this.li_origin_dest = (LinearLayout) getView(R.id.linear_origin_dest);
        this.img_destination = (ImageView) getView(R.id.imageView_destination);
        this.tv_place_autocomplete_origin_copy.setVisibility(View.GONE);
        // A tap closes the schedule panel with a slide-down if it is open; otherwise it slides the
        // panel up only when the panel is gone, and marks it open in both cases.
        this.img_map_schedule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Animation slideUp = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_up);
                if (MapsFragment.this.isShow) {
                    Animation slideDown = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down);
                    MapsFragment.this.li_schedule.setVisibility(View.GONE);
                    MapsFragment.this.li_schedule.startAnimation(slideDown);
                    MapsFragment.this.isShow = false;
                    return;
                }
                if (MapsFragment.this.li_schedule.getVisibility() == View.GONE) {
                    MapsFragment.this.li_schedule.setVisibility(View.VISIBLE);
                    MapsFragment.this.li_schedule.startAnimation(slideUp);
                }
                MapsFragment.this.isShow = true;
            }
        });
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // MONTH is 0-based, as the picker delivers it.
                MapsFragment.this.myCalendar.set(Calendar.YEAR, year);
                MapsFragment.this.myCalendar.set(Calendar.MONTH, monthOfYear);
                MapsFragment.this.myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                MapsFragment.this.updateLabel();
            }
        };
        this.tv_schedule_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(MapsFragment.this.getActivity(), date, MapsFragment.this.myCalendar.get(Calendar.YEAR), MapsFragment.this.myCalendar.get(Calendar.MONTH), MapsFragment.this.myCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum date is one second before now, so today stays selectable while
                // earlier days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
        final TimePickerDialog.OnTimeSetListener onStartTimeListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // For example hour 9 and minute 5 give "09:05:00", which the schedule button joins
                // with the date label into the yyyy-MM-dd HH:mm:ss text it parses.
                MapsFragment.this.tv_time.setText(String.format("%02d:%02d", hour, minute) + ":00");
                // The picker is 24-hour. The schedule request reads the time from the label, not
                // from myCalendar.
                MapsFragment.this.myCalendar.set(Calendar.HOUR_OF_DAY, hour);
                MapsFragment.this.myCalendar.set(Calendar.MINUTE, minute);
            }
        };
        this.tv_time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The final true opens the time picker in 24-hour mode, matching the HH pattern
                // the label is parsed with.
                new TimePickerDialog(MapsFragment.this.activity, onStartTimeListener, MapsFragment.this.myCalendar.get(Calendar.HOUR_OF_DAY), MapsFragment.this.myCalendar.get(Calendar.MINUTE), true).show();
            }
        });
        // The blocking dialog is shown only on the first load; getMapdetails, the delayed first
        // fix or a denied permission dismiss it.
        if (((Dashboard) this.activity).isFirstload) {
            this.loadingDialog = ProgressDialog.show(this.activity, "Loading", "Wait while loading...");
        }
        checkLocationPermission();
        this.geocoder = new Geocoder(this.activity, Locale.getDefault());
        // The map is requested only after the child fragment reports it is created. Listeners set
        // up below use mMap, so they rely on onMapReady having run before the user can tap them.
        this.mapFragment.setAnInterface(new BaseMapFragment.Interface() {
            public void onCreated() {
                MapsFragment.this.mapFragment.getMapAsync(MapsFragment.this);
            }
        });
        // One transaction puts the map and both autocomplete fragments in place; the place
        // listeners are attached right after the commit, before either fragment can deliver a
        // place.
        FragmentTransaction ft = getMapFragment().beginTransaction();
        ft.replace(R.id.map_container, this.mapFragment);
        CustomPlaceAutoCompleteFragment origin = new CustomPlaceAutoCompleteFragment();
        CustomPlaceAutoCompleteFragment2 dest = new CustomPlaceAutoCompleteFragment2();
        ft.replace(R.id.place_autocomplete_fragment, origin);
        ft.replace(R.id.place_autocomplete_fragment2, dest);
        ft.commit();
        // A picked destination goes into the shared_ fields used by the reserve request and into
        // preferences under d_name, d_lat and d_lon.
        dest.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            public void onPlaceSelected(Place place) {
                MapsFragment.this.shared_lat = String.valueOf(place.getLatLng().latitude);
                MapsFragment.this.shared_lon = String.valueOf(place.getLatLng().longitude);
                MapsFragment.this.shared_address_name = place.getAddress().toString();
                SharedPreferences.Editor editor = MapsFragment.this.preferences.edit();
                editor.putString("d_name", MapsFragment.this.shared_address_name);
                editor.putString("d_lat", MapsFragment.this.shared_lat);
                editor.putString("d_lon", MapsFragment.this.shared_lon);
                editor.commit();
            }

            public void onError(Status status) {
                Log.i("", "An error occurred: " + status);
            }
        });
        this.btn_set_location.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the overlay autocomplete with the field list of
                // CustomPlaceAutoCompleteFragment; request code 1 is what onActivityResult
                // matches.
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, CustomPlaceAutoCompleteFragment.getList()).build(MapsFragment.this.activity);
                MapsFragment.this.startActivityForResult(intent, 1);
            }
        });
        view.findViewById(R.id.current_address).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ProgressDialog addressDialog = new ProgressDialog(MapsFragment.this.activity);
                addressDialog.setMessage("Loading current address.....");
                addressDialog.show();
                try {
                    // The last fix is read 1.5 s later while the dialog shows; the surrounding try
                    // covers only the posting, not the delayed work.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            addressDialog.dismiss();
                            if (ContextCompat.checkSelfPermission(MapsFragment.this.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                Location location = LocationServices.FusedLocationApi.getLastLocation(MapsFragment.this.mGoogleApiClient);
                                if (location == null) {
                                    Toast.makeText(MapsFragment.this.activity, "Can't get location. Please on your GPS.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                try {
                                    // Asks for one address. An empty list makes get(0) throw into
                                    // the catch below, which leaves the schedule fields and the
                                    // label unchanged.
                                    List<Address> addresses = new Geocoder(MapsFragment.this.activity, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                    MapsFragment.this.schedule_address = addresses.get(0).getAddressLine(0);
                                    MapsFragment.this.schedule_lat = String.valueOf(location.getLatitude());
                                    MapsFragment.this.schedule_lng = String.valueOf(location.getLongitude());
                                    MapsFragment.this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12.0f));
                                    MapsFragment.this.tv_current_location.setText(MapsFragment.this.schedule_address);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                return;
                            }
                            ContextCompat.checkSelfPermission(MapsFragment.this.activity, Manifest.permission.ACCESS_FINE_LOCATION);
                            // Without the location permission the tap only shows a toast.
                            Toast.makeText(MapsFragment.this.activity, "permission denied", Toast.LENGTH_LONG).show();
                        }
                    }, 1500);
                } catch (Exception e) {
                }
            }
        });
        this.btn_schedule.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Log.i("Schedule Address ", MapsFragment.this.schedule_address);
                Log.i("Schedule info : ", MapsFragment.this.schedule_lat + " ," + MapsFragment.this.schedule_lng + " ," + MapsFragment.this.schedule_address);
                Log.i("Schedule time : ", MapsFragment.this.tv_time.getText().toString());
                Log.i("Schedule date : ", MapsFragment.this.tv_schedule_date.getText().toString());
                // The date is checked before the time, so only the first missing value is
                // reported.
                if (MapsFragment.this.tv_schedule_date.getText().toString().isEmpty()) {
                    Utilities.showDialog(MapsFragment.this.activity, "Please enter schedule date.");
                } else if (MapsFragment.this.tv_time.getText().toString().isEmpty()) {
                    Utilities.showDialog(MapsFragment.this.activity, "Please enter schedule time.");
                } else {
                    HashMap<String, String> passData = new HashMap();
                    // Coordinates go as "lat ,lng" with a space before the comma, for example
                    // "12.5 ,77.25".
                    passData.put("source_coordinates", MapsFragment.this.schedule_lat + " ," + MapsFragment.this.schedule_lng);
                    passData.put("source", MapsFragment.this.schedule_address);
                    String datetoParse = MapsFragment.this.tv_schedule_date.getText().toString() + " " + MapsFragment.this.tv_time.getText().toString();
                    try {
                        // The label text is read in the device's default zone and written in UTC
                        // with a literal Z and a two-digit fraction: a time of 10:30:00 in a
                        // UTC+02:00 zone becomes 08:30:00.00Z. If parsing fails, reservation_time
                        // is left out and the request is still sent.
                        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
                        Calendar c = Calendar.getInstance();
                        c.setTime(sdfSource.parse(datetoParse));
                        SimpleDateFormat sdfSource1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
                        sdfSource1.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String sourcetime = sdfSource1.format(c.getTime());
                        passData.put("reservation_time", sourcetime);
                        Log.i("UTC Time ZOne ", sourcetime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sends the schedule as a type 2 request with passData; its reply arrives in
                    // onGetTripSchedule.
                    W.w(view.getContext(), MapsFragment.this, GlobalConstant.getTripScheduleApi(), passData, 2, "onGetTripSchedule", "Please Wait...").execute();
                }
            }
        });
        // Picking an origin clears all markers and any route, recentres at zoom 12, marks the
        // place with the man icon, makes it originLatLong and reloads nearby cars. selectedIndex
        // is reset so no car shows start/cancel until its reserve button is tapped again.
        origin.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            public void onPlaceSelected(Place place) {
                if (MapsFragment.this.marker != null) {
                    MapsFragment.this.marker.remove();
                }
                MapsFragment.this.mMap.clear();
                MapsFragment.this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 12.0f));
                Log.i("", "Place: " + place.getName());
                Log.i("Place lat lng : ", "" + place.getLatLng());
                MapsFragment.this.sh_reserved_address = place.getAddress().toString();
                MapsFragment.this.schedule_lat = String.valueOf(place.getLatLng().latitude);
                MapsFragment.this.schedule_lng = String.valueOf(place.getLatLng().longitude);
                MapsFragment.this.marker = MapsFragment.this.mMap.addMarker(new MarkerOptions().position(place.getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.man)));
                MapsFragment.this.originLatLong = place.getLatLng();
                W.w(MapsFragment.this.activity, MapsFragment.this, GlobalConstant.getMapActivityApi(MapsFragment.this.originLatLong), 1, "getMapdetails", MapsFragment.this.getString(R.string.text_please_wait)).execute();
                MapsFragment.this.selectedIndex = -1;
            }

            public void onError(Status status) {
                Log.i("", "An error occurred: " + status);
            }
        });
        this.activity.findViewById(R.id.imageView_carList).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MapsFragment.this.activity.changeMode(Dashboard.MODE_HAMBURGER);
                try {
                    // The list screen gets the current markersArray and arraySize; any exception
                    // there is only logged.
                    ListCar.newInstance(MapsFragment.this.activity, R.id.main_container, MapsFragment.this.markersArray, MapsFragment.this.arraySize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Uses the last fix as the new origin and reloads cars around it. getMapdetails later
        // replaces this listener in both of its branches.
        view.findViewById(R.id.current_location).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The map is cleared before the permission check, so a denied permission leaves an
                // empty map with only a toast.
                MapsFragment.this.mMap.clear();
                if (ContextCompat.checkSelfPermission(MapsFragment.this.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location location = LocationServices.FusedLocationApi.getLastLocation(MapsFragment.this.mGoogleApiClient);
                    if (location == null) {
                        Toast.makeText(MapsFragment.this.activity, "Can't get location. Please on your GPS.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MapsFragment.this.schedule_lat = String.valueOf(location.getLatitude());
                    MapsFragment.this.schedule_lng = String.valueOf(location.getLongitude());
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 12.0f);
                    MapsFragment.this.mMap.moveCamera(cameraUpdate);
                    MapsFragment.this.fetchAddress(latLng);
                    MapsFragment.this.originLatLong = latLng;
                    W.w(MapsFragment.this.activity, MapsFragment.this, GlobalConstant.getMapActivityApi(MapsFragment.this.originLatLong), 1, "getMapdetails", MapsFragment.this.getString(R.string.text_please_wait)).execute();
                    MapsFragment.this.selectedIndex = -1;
                    return;
                }
                ContextCompat.checkSelfPermission(MapsFragment.this.activity, Manifest.permission.ACCESS_FINE_LOCATION);
                Toast.makeText(MapsFragment.this.activity, "permission denied", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Redraws browse mode around originLatLong: it recentres at zoom 14, fills the origin labels
     * through fetchAddress, adds one scaled car marker per entry and finally the man marker.
     * originLatLong must be set first, since both the camera update and the last marker take it.
     */
    private void setMarkers(LatLng... latLngs) {
        if (this.marker != null) {
            this.marker.remove();
        }
        LatLng latLng = this.originLatLong;
        this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
        fetchAddress(latLng);
        this.selectedIndex = -1;
        // The loop stops before the last entry, so that entry gets no marker, in step with
        // arraySize being size-1. Each marker's tag is its index, which getInfoWindow and the
        // button listeners use to find the car JSON again.
        for (int i = 0; i < this.markersArray.size() - 1; i++) {
            try {
                JSONObject jsonObject = new JSONObject(this.markersArray.get(i).toString());
                // current_location_coordinates is a JSON object string whose coordinates array is
                // read as latitude at index 0 and longitude at index 1.
                this.markersArray_cordinate = Utilities.getArrayListFromJsonArray(new JSONObject(jsonObject.getString("current_location_coordinates").toString()).getString("coordinates").toString());
                double lat = Double.parseDouble(this.markersArray_cordinate.get(0).toString());
                double lng = Double.parseDouble(this.markersArray_cordinate.get(1).toString());
                // Car icons are scaled to a 35sdp square without filtering.
                int height = (int) getResources().getDimension(R.dimen._35sdp);
                int width = (int) getResources().getDimension(R.dimen._35sdp);
                Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.mipmap.car_black)).getBitmap();
                this.mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b, width, height, false))).snippet("I am here.")).setTag(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The man marker has no tag, so getInfoWindow returns null for it.
        this.marker = this.mMap.addMarker(new MarkerOptions().position(this.originLatLong).icon(BitmapDescriptorFactory.fromResource(R.mipmap.man)));
    }

    /**
     * Builds a walking directions request with the base taken from the hayr.maps system property,
     * falling back to the default in code. For origin (1.5, 2.5) and destination (1.6, 2.4) the
     * query is origin=1.5,2.5&destination=1.6,2.4&sensor=false&mode=walking followed by the key
     * from resources.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        return System.getProperty("hayr.maps", "https://maps.googleapis.com/") + "maps/api/directions/json?" + (str_origin + "&" + str_dest + "&" + sensor + "&mode=walking") + "&key=" + getString(R.string.google_maps_key);
    }

    /**
     * Builds a client with the location API and starts connecting; onConnected or
     * onConnectionFailed is called later, not during this method.
     */
    protected synchronized void buildGoogleApiClient() {
        this.mGoogleApiClient = new GoogleApiClient.Builder(this.activity).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        this.mGoogleApiClient.connect();
    }

    /**
     * Makes a bitmap of bmp1's size and config, draws bmp1, then draws bmp2 on top at the top-left
     * corner; any part of bmp2 beyond bmp1's bounds is clipped.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0.0f, 0.0f, null);
        return bmOverlay;
    }

    /**
     * Stores the map, installs the map-tap handler and the custom info window with its
     * reserve/start and fare/cancel buttons, and builds the location client when the permission
     * allows. The info window reads markersArray by marker tag, so it works only with markers
     * drawn by setMarkers or getMapdetails.
     */
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        if (this.mMap != null) {
            // Map taps close the schedule panel. getMapdetails in current-trip mode and
            // onGetCancelCurrentTrip replace this listener.
            this.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                public void onMapClick(LatLng latLng) {
                    Animation slideDown = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down);
                    MapsFragment.this.li_schedule.setVisibility(View.GONE);
                    MapsFragment.this.li_schedule.startAnimation(slideDown);
                    MapsFragment.this.isShow = false;
                }
            });
            // The wrapper layout gets the map and a 30sdp size; setMarkerWithInfoWindow below
            // hands it each drawn window so touches on the window's buttons reach their listeners.
            // A failure here is only logged.
            MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) this.activity.findViewById(R.id.map_container);
            try {
                mapWrapperLayout.init(this.mMap, (int) getResources().getDimension(R.dimen._30sdp));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Zooms to 12 before any fix so the first centring keeps a city-level view.
            this.mMap.moveCamera(CameraUpdateFactory.zoomTo(12.0f));
            // For untagged markers getInfoWindow returns null, which passes them to
            // getInfoContents; its null leaves the map's default window.
            this.mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                public View getInfoContents(Marker marker) {
                    return null;
                }

                public View getInfoWindow(final Marker markerinfo) {
                    if (markerinfo.getTag() == null) {
                        return null;
                    }
                    // The window view is inflated afresh on every showInfoWindow call and the map
                    // shows it as an image, so label changes take effect only after a hide/show
                    // cycle, which the button listeners perform after changing selectedIndex.
                    View v = MapsFragment.this.activity.getLayoutInflater().inflate(R.layout.custom_map_view, null);
                    Button btn_reserve = null;
                    Button btn_fare_details = null;
                    try {
                        MapsFragment.this.tv_car_driver = (ATextView) v.findViewById(R.id.textView_car_driver);
                        MapsFragment.this.tv_seat = (ATextView) v.findViewById(R.id.textView_seat);
                        MapsFragment.this.tv_odoMeter = (ATextView) v.findViewById(R.id.textView_odoMeter);
                        MapsFragment.this.tv_distance = (ATextView) v.findViewById(R.id.textView_distance);
                        MapsFragment.this.tv_car_name = (ATextView) v.findViewById(R.id.textView_car_name);
                        MapsFragment.this.tv_fuel = (ATextView) v.findViewById(R.id.textView_fuel);
                        MapsFragment.this.img_fuel = (ImageView) v.findViewById(R.id.imageView_fuel);
                        MapsFragment.this.btn_reserve = (AButton) v.findViewById(R.id.button_reserve);
                        MapsFragment.this.btn_fare_details = (AButton) v.findViewById(R.id.button_fare_details);
                        // The tag indexes markersArray; in current-trip mode index 0 is the whole
                        // map-details response.
                        JSONObject jsonObject = new JSONObject(MapsFragment.this.markersArray.get(((Integer) markerinfo.getTag()).intValue()).toString());
                        MapsFragment.this.tv_car_driver.setText("" + jsonObject.getString("license_plate"));
                        MapsFragment.this.tv_seat.setText(jsonObject.getString("no_of_seats") + " seater");
                        MapsFragment.this.tv_odoMeter.setText(jsonObject.getString("odo_meter_reading") + " Km's");
                        MapsFragment.this.tv_distance.setText("" + jsonObject.getString("distance"));
                        MapsFragment.this.tv_fuel.setText(jsonObject.getString("fuel_level") + " %");
                        // A JSON null fuel_level turns into the text "null %", so the window
                        // switches to battery_level and the battery icon.
                        if (MapsFragment.this.tv_fuel.getText().toString().contains("null")) {
                            MapsFragment.this.tv_fuel.setText(jsonObject.getString("battery_level") + " %");
                            MapsFragment.this.img_fuel.setImageResource(R.mipmap.battery);
                        }
                        String model = "" + jsonObject.getString("model");
                        MapsFragment.this.tv_car_name.setText(model.toUpperCase());
                        // The filled view is registered with the wrapper before the button
                        // listeners are attached below.
                        mapWrapperLayout.setMarkerWithInfoWindow(markerinfo, v);
                        btn_reserve = (Button) v.findViewById(R.id.button_reserve);
                        btn_fare_details = (Button) v.findViewById(R.id.button_fare_details);
                        // The buttons read start trip and cancel when the car is the server's
                        // current trip or the car just reserved in this view (selectedIndex equals
                        // the tag).
                        if (jsonObject.getBoolean("is_current") || (MapsFragment.this.selectedIndex != -1 && MapsFragment.this.selectedIndex == ((Integer) markerinfo.getTag()).intValue())) {
                            btn_reserve.setText("start trip");
                            btn_fare_details.setText("cancel");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // A later setOnTouchListener replaces an earlier one, so btn_reserve and
                    // btn_fare_details end up with the listeners set at the end of this method,
                    // while topbtn keeps this first one, whose confirm does nothing.
                    OnInfoWindowElemTouchListener infoButtonListener1 = new OnInfoWindowElemTouchListener(btn_reserve, MapsFragment.this.getResources().getDrawable(R.drawable.blue_btn_bg), MapsFragment.this.getResources().getDrawable(R.drawable.blue_btn_bg)) {
                        protected void onClickConfirmed(View v, Marker marker) {
                        }
                    };
                    OnInfoWindowElemTouchListener infoButtonListener2 = new OnInfoWindowElemTouchListener(btn_fare_details, MapsFragment.this.getResources().getDrawable(R.drawable.blue_btn_bg), MapsFragment.this.getResources().getDrawable(R.drawable.blue_btn_bg)) {
                        protected void onClickConfirmed(View v, Marker marker) {
                        }
                    };
                    btn_reserve.setOnTouchListener(infoButtonListener1);
                    btn_fare_details.setOnTouchListener(infoButtonListener2);
                    v.findViewById(R.id.topbtn).setOnTouchListener(infoButtonListener1);
                    // Reserve/start button. In start mode it sends the start request for the car's
                    // trip_id; otherwise it marks the car selected, redraws its window and sends a
                    // reservation.
                    OnInfoWindowElemTouchListener btnTouchListener3 = new OnInfoWindowElemTouchListener(btn_reserve, MapsFragment.this.getResources().getDrawable(R.drawable.blue_btn_bg), MapsFragment.this.getResources().getDrawable(R.drawable.blue_btn_bg)) {
                        protected void onClickConfirmed(View v, Marker m) {
                            try {
                                // The car JSON is kept in data because onGetStartCurrentTrip reads
                                // its trip_id and id after the reply.
                                MapsFragment.this.data = new JSONObject(MapsFragment.this.markersArray.get(((Integer) markerinfo.getTag()).intValue()).toString());
                                JSONObject jsonObject = new JSONObject(MapsFragment.this.data.getString("current_location_coordinates").toString());
                                MapsFragment.this.markersArray_cordinate = Utilities.getArrayListFromJsonArray(jsonObject.getString("coordinates").toString());
                                double lat = Double.parseDouble(MapsFragment.this.markersArray_cordinate.get(0).toString());
                                double lng = Double.parseDouble(MapsFragment.this.markersArray_cordinate.get(1).toString());
                                LatLng latLng = new LatLng(lat, lng);
                                MapsFragment.this.getDirectionsUrl(MapsFragment.this.originLatLong, latLng);
                                MapsFragment.this.destMarker = latLng;
                                if (MapsFragment.this.data.getBoolean("is_current") || (MapsFragment.this.selectedIndex != -1 && MapsFragment.this.selectedIndex == ((Integer) markerinfo.getTag()).intValue())) {
                                    // The start request is type 3 with no body, and the reply goes
                                    // to onGetStartCurrentTrip.
                                    W.w(MapsFragment.this.activity, MapsFragment.this, GlobalConstant.getStartTripApi(MapsFragment.this.data.get("trip_id").toString()), 3, "onGetStartCurrentTrip", "Please Wait...").execute();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The reserve path needs an origin; with originLatLong still null the
                            // tap does nothing more.
                            if (markerinfo.getTag() != null && MapsFragment.this.originLatLong != null) {
                                if (MapsFragment.this.polyline != null) {
                                    MapsFragment.this.polyline.remove();
                                }
                                try {
                                    JSONObject car = new JSONObject(MapsFragment.this.markersArray.get(((Integer) markerinfo.getTag()).intValue()).toString());
                                    JSONObject carLocation = new JSONObject(car.getString("current_location_coordinates").toString());
                                    MapsFragment.this.markersArray_cordinate = Utilities.getArrayListFromJsonArray(carLocation.getString("coordinates").toString());
                                    double lat = Double.parseDouble(MapsFragment.this.markersArray_cordinate.get(0).toString());
                                    double lng = Double.parseDouble(MapsFragment.this.markersArray_cordinate.get(1).toString());
                                    LatLng latLng = new LatLng(lat, lng);
                                    MapsFragment.this.getDirectionsUrl(MapsFragment.this.originLatLong, latLng);
                                    MapsFragment.this.destMarker = latLng;
                                    // selectedIndex is set before the reserve reply, so the
                                    // redrawn window already shows start trip and cancel.
                                    MapsFragment.this.selectedIndex = ((Integer) markerinfo.getTag()).intValue();
                                    markerinfo.hideInfoWindow();
                                    markerinfo.showInfoWindow();
                                    Geocoder geocoder = new Geocoder(MapsFragment.this.activity, Locale.getDefault());
                                    try {
                                        // Reverse-geocodes the car's position; an empty result
                                        // throws into the catch below and no reservation is sent.
                                        List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                                        String address = addresses.get(0).getAddressLine(0);
                                        String city = addresses.get(0).getLocality();
                                        String state = addresses.get(0).getAdminArea();
                                        String country = addresses.get(0).getCountryName();
                                        HashMap<String, String> passData = new HashMap();
                                        passData.put("vehicle", "" + car.getString("id"));
                                        // For address A, city B, state C and country D the source
                                        // is "A , B , C , D"; a part that is null shows as the
                                        // text null.
                                        address = ((((address + " , ") + city) + " , ") + state) + " , " + country;
                                        Log.i("Source current address ", address);
                                        passData.put("source", address);
                                        String latlng_origin = MapsFragment.this.originLatLong.latitude + "," + MapsFragment.this.originLatLong.longitude;
                                        String latlng_dest = MapsFragment.this.shared_lat + "," + MapsFragment.this.shared_lon;
                                        // With no destination both shared_ fields are empty, so
                                        // the joined pair is ",", and the request carries only
                                        // source_coordinates; otherwise destination_coordinates is
                                        // added.
                                        if (latlng_dest.equals(",")) {
                                            passData.put("source_coordinates", latlng_origin);
                                            W.w(MapsFragment.this.activity, MapsFragment.this, GlobalConstant.getReserveTripApi(), passData, 2, "onGetCurrentTip", "Please Wait...").execute();
                                            return;
                                        }
                                        passData.put("source_coordinates", latlng_origin);
                                        passData.put("destination_coordinates", latlng_dest);
                                        W.w(MapsFragment.this.activity, MapsFragment.this, GlobalConstant.getReserveTripApi(), passData, 2, "onGetCurrentTip", "Please Wait...").execute();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                } catch (JSONException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    };
                    // Fare/cancel button. For the current or just-reserved car it asks to confirm
                    // a cancellation; for any other car it opens the fare details screen.
                    OnInfoWindowElemTouchListener btnTouchListener2 = new OnInfoWindowElemTouchListener(btn_fare_details, MapsFragment.this.getResources().getDrawable(R.drawable.blue_btn_bg), MapsFragment.this.getResources().getDrawable(R.drawable.blue_btn_bg)) {
                        protected void onClickConfirmed(View v, Marker m) {
                            try {
                                JSONObject jsonObject = new JSONObject(MapsFragment.this.markersArray.get(((Integer) markerinfo.getTag()).intValue()).toString());
                                JSONObject carLocation = new JSONObject(jsonObject.getString("current_location_coordinates").toString());
                                MapsFragment.this.markersArray_cordinate = Utilities.getArrayListFromJsonArray(carLocation.getString("coordinates").toString());
                                double lat = Double.parseDouble(MapsFragment.this.markersArray_cordinate.get(0).toString());
                                double lng = Double.parseDouble(MapsFragment.this.markersArray_cordinate.get(1).toString());
                                LatLng latLng = new LatLng(lat, lng);
                                MapsFragment.this.destMarker = latLng;
                                if (jsonObject.getBoolean("is_current") || (MapsFragment.this.selectedIndex != -1 && MapsFragment.this.selectedIndex == ((Integer) markerinfo.getTag()).intValue())) {
                                    final Dialog dialog = new Dialog(MapsFragment.this.activity, R.style.CustomDialogReserve);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.custom_alert_dialog_reserve);
                                    dialog.setCancelable(false);
                                    ((Button) dialog.findViewById(R.id.button_no)).setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            try {
                                                JSONObject markerobject = new JSONObject(MapsFragment.this.markersArray.get(((Integer) markerinfo.getTag()).intValue()).toString());
                                                Log.i("Trip Id for Cancel", markerobject.getString("trip_id").toString());
                                                // The no button is the one that cancels: it sends a
                                                // silent type 3 cancel, reloads cars for the origin
                                                // without waiting for the cancel reply, then redraws
                                                // this window. The yes button only closes the
                                                // dialog.
                                                W.w(MapsFragment.this.activity, MapsFragment.this, GlobalConstant.getCancelReserveTripApi(markerobject.getString("trip_id")), 3, "onGetCancelCurrentTrip").canShowDialog(false).execute();
                                                W.w(MapsFragment.this.activity, MapsFragment.this, GlobalConstant.getMapActivityApi(MapsFragment.this.originLatLong), 1, "getMapdetails", MapsFragment.this.getString(R.string.text_please_wait)).execute();
                                                if (markerinfo.getTag() != null && MapsFragment.this.originLatLong != null) {
                                                    if (MapsFragment.this.polyline != null) {
                                                        MapsFragment.this.polyline.remove();
                                                    }
                                                    try {
                                                        MapsFragment.this.selectedIndex = ((Integer) markerinfo.getTag()).intValue();
                                                        markerinfo.hideInfoWindow();
                                                        markerinfo.showInfoWindow();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (JSONException e2) {
                                                e2.printStackTrace();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    ((Button) dialog.findViewById(R.id.button_yes)).setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Fare details open on the back stack, with the header switched to the
                            // arrow mode.
                            if (markerinfo.getTag() != null && MapsFragment.this.originLatLong != null) {
                                MapsFragment.this.activity.changeMode(Dashboard.MODE_ARROW);
                                FairDetailsRecycler.newInstanceWithAddToBackstack(MapsFragment.this.activity, R.id.main_container);
                            }
                        }
                    };
                    btn_reserve.setOnTouchListener(btnTouchListener3);
                    btn_fare_details.setOnTouchListener(btnTouchListener2);
                    return v;
                }
            });
        }
        // Below API 23 the permission is granted at install; from 23 on the client is built here
        // only when already granted, and onRequestPermissionsResult builds it otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            buildGoogleApiClient();
        } else if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            buildGoogleApiClient();
        }
        // Turns off the map toolbar that would otherwise appear when a marker is tapped.
        this.mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    private void onRoute(HashMap<String, Object> json) {
        List<List<HashMap<String, String>>> routes = parse(json);
        if (routes.size() != 0) {
            ArrayList<LatLng> points = new ArrayList();
            this.lineOptions = new PolylineOptions();
            List<HashMap<String, String>> path = (List) routes.get(0);
            // originLatLong and destMarker are added around the decoded points so the line touches
            // the exact origin and car positions.
            points.add(this.originLatLong);
            int j = 0;
            while (j < path.size()) {
                HashMap<String, String> point = (HashMap) path.get(j);
                points.add(new LatLng(Double.parseDouble((String) point.get("lat")), Double.parseDouble((String) point.get("lng"))));
                j++;
            }
            points.add(this.destMarker);
            this.lineOptions.addAll(points);
            this.lineOptions.width(15.0f);
            this.lineOptions.color(Color.BLACK);
            this.polyline = this.mMap.addPolyline(this.lineOptions);
            this.polyline.setPattern(Arrays.asList(new PatternItem[]{new Dot()}));
        }
    }

    /**
     * Handles the reserve reply by key presence, checked in order: source means success, then
     * license_verification, canBook, error and finally http_status_code.
     */
    public void onGetCurrentTip(HashMap<String, Object> hashMap) {
        if (hashMap.containsKey("source")) {
            this.mMap.clear();
            // On success the chosen destination and the reserved origin are stored for later
            // screens under the d_ and reserve_ keys.
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString("d_name", this.shared_address_name);
            editor.putString("d_lat", this.shared_lat);
            editor.putString("d_lon", this.shared_lon);
            // reserve_lat and reserve_lon come from the trip_source fields, which are empty unless
            // a current-trip map-details response arrived earlier.
            editor.putString("reserve_lat", this.trip_source_lat);
            editor.putString("reserve_lon", this.trip_source_lng);
            editor.putString("reserve_lat_lon", hashMap.get("source").toString());
            editor.putString("reserve_address", this.sh_reserved_address);
            editor.commit();
            // Cars are reloaded silently around the last fix rather than originLatLong; without
            // the permission or a fix no reload happens.
            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location location = LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    W.w(this.activity, this, GlobalConstant.getMapActivityApi(latLng), 1, "getMapdetails").canShowDialog(false).execute();
                }
            }
        } else if (hashMap.containsKey("license_verification")) {
            try {
                JSONObject jsonObject = new JSONObject(hashMap.get("license_verification").toString());
                // With a verified licence and canBook True nothing is shown; with canBook False
                // the dialog's button opens the wallet.
                if (jsonObject.getString("is_driving_license_verified").equalsIgnoreCase("True")) {
                    if (hashMap.containsKey("canBook")) {
                        if (hashMap.get("canBook").toString().equalsIgnoreCase("False")) {
                            Utilities.showDialog(this.activity, hashMap.get("message").toString(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    MapsFragment.this.activity.changeMode(Dashboard.MODE_ARROW);
                                    WalletFragment.newInstanceWithAddToBackstack(MapsFragment.this.activity, R.id.main_container);
                                }
                            });
                        }
                    } else if (hashMap.containsKey("error")) {
                        try {
                            Utilities.showEcoMobixDialog(this.activity, Utilities.getArrayListFromJsonArray(hashMap.get("error").toString()).get(0).toString());
                        } catch (Exception e) {
                            Utilities.showEcoMobixDialog(this.activity, hashMap.get("error").toString());
                            e.printStackTrace();
                        }
                    } else if (!hashMap.containsKey("http_status_code") || !hashMap.get("http_status_code").toString().equals("400")) {
                        Utilities.showDialog(this.activity, "This vehicle is not available !!");
                    } else {
                        Utilities.showDialog(this.activity, "This vehicle is already reserved");
                    }
                } else {
                    Utilities.showDialogCancelNot(this.activity, jsonObject.getString("message"));
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } else if (hashMap.containsKey("canBook")) {
            if (hashMap.get("canBook").toString().equalsIgnoreCase("False")) {
                Utilities.showDialog(this.activity, hashMap.get("message").toString(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MapsFragment.this.activity.changeMode(Dashboard.MODE_ARROW);
                        WalletFragment.newInstanceWithAddToBackstack(MapsFragment.this.activity, R.id.main_container);
                    }
                });
            }
        } else if (hashMap.containsKey("error")) {
            try {
                // An error that parses as a JSON array shows its first item; any other error text
                // reaches the catch and is shown as it is.
                new JSONArray(hashMap.get("error").toString());
                Utilities.showEcoMobixDialog(this.activity, Utilities.getArrayListFromJsonArray(hashMap.get("error").toString()).get(0).toString());
            } catch (Exception e3) {
                Utilities.showEcoMobixDialog(this.activity, hashMap.get("error").toString());
                e3.printStackTrace();
            }
        } else if (!hashMap.containsKey("http_status_code") || !hashMap.get("http_status_code").toString().equals("400")) {
            Utilities.showDialog(this.activity, "This vehicle is not available !!");
        } else {
            Utilities.showDialog(this.activity, "This vehicle is already reserved");
        }
    }

    /**
     * Runs after a cancel: it removes all markers and the route and forgets the destination, so
     * the next reservation is sent without one. It then puts back the map-tap handler that closes
     * the schedule panel, replacing the current-trip handler that reopens the car window. The
     * reply's content is not read.
     */
    public void onGetCancelCurrentTrip(HashMap<String, Object> hashMap) {
        this.mMap.clear();
        this.shared_lat = "";
        this.shared_lon = "";
        try {
            this.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                public void onMapClick(LatLng latLng) {
                    Animation slideDown = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down);
                    MapsFragment.this.li_schedule.setVisibility(View.GONE);
                    MapsFragment.this.li_schedule.startAnimation(slideDown);
                    MapsFragment.this.isShow = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success stores the trip_id of the tapped car (data) under trip_id and opens
     * MapsFragmentReserve with the trip and car ids and the trip_source and trip_destination
     * fields; an error key shows its text instead.
     */
    public void onGetStartCurrentTrip(HashMap<String, Object> hashMap) {
        if (hashMap.containsKey("error")) {
            Utilities.showDialog(this.activity, hashMap.get("error").toString());
        } else {
            try {
                this.str_trip_id = this.data.get("trip_id").toString();
                SharedPreferences.Editor sharedPrefsTrip = this.preferences_trip.edit();
                sharedPrefsTrip.putString("trip_id", this.str_trip_id);
                sharedPrefsTrip.commit();
                this.activity.changeMode(Dashboard.MODE_HAMBURGER);
                MapsFragmentReserve.newInstanceStart(this.activity, this.data.get("trip_id").toString(), this.data.get("id").toString(), R.id.main_container, this.trip_source_lat, this.trip_source_lng, this.trip_destination_lat, this.trip_destination_lng);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The mode is set again after the try, so it holds even when reading data throws.
            this.activity.changeMode(Dashboard.MODE_HAMBURGER);
        }
    }

    /**
     * Starts location updates every second once the client connects; each update reaches
     * onLocationChanged. Two seconds later the last fix becomes the origin: the loading dialog
     * closes, loading counts as finished, the map centres at zoom 12, the labels fill and cars are
     * requested silently.
     */
    public void onConnected(@Nullable Bundle bundle) {
        this.mLocationRequest = new LocationRequest();
        // Both the normal and the fastest interval are 1000 ms.
        this.mLocationRequest.setInterval(1000);
        this.mLocationRequest.setFastestInterval(1000);
        this.mLocationRequest.setPriority(102);
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, this.mLocationRequest, this);
            // The first centring runs 2000 ms after connecting, using whatever fix is last known
            // by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MapsFragment.this.mMap.clear();
                    try {
                        if (MapsFragment.this.loadingDialog != null) {
                            MapsFragment.this.loadingDialog.dismiss();
                        }
                        // Loading is marked finished before the fix is checked, so a missing fix
                        // still lets the intro end once the other flags are set.
                        MapsFragment.this.setIsLoading();
                        if (MapsFragment.this.marker != null) {
                            MapsFragment.this.marker.remove();
                        }
                        if (ContextCompat.checkSelfPermission(MapsFragment.this.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Location location = LocationServices.FusedLocationApi.getLastLocation(MapsFragment.this.mGoogleApiClient);
                            // With no fix yet only a toast appears; no origin is set and no cars
                            // are requested.
                            if (location == null) {
                                Toast.makeText(MapsFragment.this.activity, "Can't get location . Please on your GPS.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 12.0f);
                            MapsFragment.this.mMap.moveCamera(cameraUpdate);
                            MapsFragment.this.fetchAddress(latLng);
                            MapsFragment.this.schedule_lat = String.valueOf(location.getLatitude());
                            MapsFragment.this.schedule_lng = String.valueOf(location.getLongitude());
                            MapsFragment.this.originLatLong = latLng;
                            W.w(MapsFragment.this.activity, MapsFragment.this, GlobalConstant.getMapActivityApi(MapsFragment.this.originLatLong), 1, "getMapdetails").canShowDialog(false).execute();
                            MapsFragment.this.selectedIndex = -1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }
    }

    public void onConnectionSuspended(int i) {
    }

    /**
     * The 1 s updates and the client end with the view; a new view builds them again through
     * onMapReady.
     */
    public void onDestroyView() {
        if (this.mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this);
            this.mGoogleApiClient.disconnect();
        }
        super.onDestroyView();
    }

    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Each update only sets the flag and retries hide(); positions are read through
     * getLastLocation elsewhere. After the intro has ended the calls have no effect because isHide
     * is set.
     */
    public void onLocationChanged(Location location) {
        this.isLocationFetched = true;
        hide();
    }

    /**
     * Ends the intro once all three events have happened, in any order. For example, if map
     * details arrive before the first location update, hide() returns, and the later
     * onLocationChanged completes it.
     */
    private void hide() {
        if (!this.isHide && this.isLocationFetched && this.isLoadingFinished && this.isApiLoded) {
            hideAnim();
            this.isHide = true;
        }
    }

    /**
     * Returns true when fine location is granted. Otherwise it starts a request with code 99 and
     * returns false; the answer comes back to onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (FragmentCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                FragmentCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                FragmentCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION);
                    Toast.makeText(this.activity, "permission denied", Toast.LENGTH_LONG).show();
                    if (this.loadingDialog != null) {
                        this.loadingDialog.dismiss();
                    }
                    setIsLoading();
                    // No location will come, so the intro ends here, as it does for a current trip.
                    ((Dashboard) this.activity).objectAnimator.cancel();
                    this.activity.findViewById(R.id.mainlayout).setVisibility(View.VISIBLE);
                    this.activity.findViewById(R.id.topanimlayout).setVisibility(View.GONE);
                    return;
                } else if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Builds the client that onMapReady skipped for lack of permission; the null
                    // check keeps a second client from being built.
                    if (this.mGoogleApiClient == null) {
                        buildGoogleApiClient();
                    }
                    // The map's own location layer stays off; the man marker shows the position
                    // instead.
                    this.mMap.setMyLocationEnabled(false);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Dotted route currently on the map, removed before a new reservation or a cancel.
     */
    private Polyline polyline = null;
    PolylineOptions lineOptions = null;
    /**
     * End point of the route: the car position chosen last, set by the info-window buttons and by
     * getMapdetails.
     */
    LatLng destMarker = null;
    /**
     * Total walking seconds of the last parsed route, summed over its legs.
     */
    long duration = 0;
    /**
     * Browse mode holds the car entries of the data array; current-trip mode holds one JSONObject
     * of the whole response. Entries are turned into JSON through toString when read.
     */
    ArrayList<Object> markersArray = new ArrayList();
    ArrayList<Object> markersArray_cordinate = new ArrayList();
    /**
     * Origin for car searches, routes and reservations; set by a pick, a location button or the
     * delayed first fix.
     */
    private LatLng originLatLong = null;
    /**
     * Index of the car reserved in this view, or -1 when none; every origin change resets it.
     */
    int selectedIndex = -1;

    /**
     * Reads the legs of the first route, sums their duration values and decodes every step's
     * polyline into lat/lng string maps. The same path list is added once per leg, so each entry
     * holds the points of all legs. It also swaps the man marker for one showing the walking
     * minutes. A JSON error leaves the list empty or partial and other exceptions are dropped.
     */
    public List<List<HashMap<String, String>>> parse(HashMap<String, Object> json) {
        List<List<HashMap<String, String>>> routes = new ArrayList();
        try {
            JSONArray legs = ((JSONObject) new JSONArray(json.get("routes").toString()).get(0)).getJSONArray("legs");
            List<HashMap<String, String>> path = new ArrayList();
            // duration is reset here, so only the latest route's legs are counted.
            this.duration = 0;
            for (int j = 0; j < legs.length(); j++) {
                JSONArray steps = ((JSONObject) legs.get(j)).getJSONArray("steps");
                this.duration += ((JSONObject) ((JSONObject) legs.get(j)).get("duration")).getLong("value");
                int k = 0;
                while (k < steps.length()) {
                    List<LatLng> list = decodePoly((String) ((JSONObject) ((JSONObject) steps.get(k)).get("polyline")).get("points"));
                    int l = 0;
                    while (l < list.size()) {
                        HashMap<String, String> hm = new HashMap();
                        hm.put("lat", Double.toString(((LatLng) list.get(l)).latitude));
                        hm.put("lng", Double.toString(((LatLng) list.get(l)).longitude));
                        path.add(hm);
                        l++;
                    }
                    k++;
                }
                // Because path is one shared list, routes.get(0) already holds every leg's points
                // when onRoute reads it.
                routes.add(path);
            }
            if (this.marker != null) {
                this.marker.remove();
            }
            View marker = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.man_marker_info, null);
            ((TextView) marker.findViewById(R.id.textView_duration)).setText((this.duration / 60) + " MINS\nWALK");
            // The duration marker sits at originLatLong, which must be set before the route reply
            // arrives.
            this.marker = this.mMap.addMarker(new MarkerOptions().position(this.originLatLong).icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(marker))).snippet("I am here."));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
        }
        return routes;
    }

    /**
     * Renders a detached view. With UNSPECIFIED measure specs the view takes its wrap size,
     * then it is laid out and drawn into an ARGB_8888 bitmap of that size. A view that measures 0
     * wide or tall makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(returnedBitmap));
        return returnedBitmap;
    }

    /**
     * Decodes an encoded polyline. Each value is read as 5-bit groups taken from characters offset
     * by 63, low group first, with bit 32 marking that another group follows. Values alternate
     * latitude then longitude, each a signed difference from the previous point.
     */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int index2;
            int shift = 0;
            int result = 0;
            while (true) {
                index2 = index + 1;
                // Subtracting 63 turns the character into its data value; for example '@' (64)
                // gives 1 and 'A' (65) gives 2.
                int b = encoded.charAt(index) - 63;
                result |= (b & 31) << shift;
                shift += 5;
                // A value below 32 has no continuation bit, so it is the last group of this
                // number.
                if (b < 32) {
                    break;
                }
                index = index2;
            }
            // The low bit holds the sign: result 1 gives (0)^-1 = -1 and result 2 gives 1, so '@'
            // moves the latitude by -1 unit and 'A' by +1.
            lat += (result & 1) != 0 ? (result >> 1) ^ -1 : result >> 1;
            shift = 0;
            result = 0;
            while (true) {
                index = index2 + 1;
                int b = encoded.charAt(index2) - 63;
                result |= (b & 31) << shift;
                shift += 5;
                if (b < 32) {
                    break;
                }
                index2 = index;
            }
            lng += (result & 1) != 0 ? (result >> 1) ^ -1 : result >> 1;
            // Running totals are in units of 1e-5 degrees, so a total of 150000 is 1.5 degrees.
            poly.add(new LatLng(((double) lat) / 100000.0d, ((double) lng) / 100000.0d));
        }
        return poly;
    }

    /**
     * Loads a new map screen into the container with the back-stack flag set to true.
     */
    public static void newInstanceWithAddToBackstack(BaseActivity activity, int main_container) {
        Utilities.loadFragment(activity, new MapsFragment(), main_container, true);
    }

    /**
     * Same as newInstanceWithAddToBackstack, with the notification status stored on the instance
     * before it is loaded.
     */
    public static void newInstanceWithAddToBackstackAndNotification(BaseActivity activity, int main_container, String notification_status) {
        MapsFragment mapsFragment = new MapsFragment();
        mapsFragment.notification = notification_status;
        Utilities.loadFragment(activity, mapsFragment, main_container, true);
    }

    /**
     * Loads a new map screen without adding it to the back stack.
     */
    public static void newInstance(BaseActivity activity, int main_container) {
        Utilities.loadFragment(activity, new MapsFragment(), main_container, false);
    }

    /**
     * Handles every map-details reply. With is_current the user already has a trip: a start or
     * complete screen navigates away, and any other screen value shows the single reserved car
     * with its walking route. Without it, the data array becomes the browse markers. Either way
     * the reply completes the map-details part of the intro.
     */
    public void getMapdetails(HashMap<String, Object> hashMap) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        // is_current is tested only as a key, so its presence alone selects current-trip mode
        // whatever its value.
        if (hashMap.containsKey("is_current")) {
            this.isCurrent = true;
            try {
                ArrayList<Object> tripSourceCoordinates = Utilities.getArrayListFromJsonArray(new JSONObject(hashMap.get("trip_source_coordinates").toString()).getString("coordinates").toString());
                double src_lat = Double.parseDouble(tripSourceCoordinates.get(0).toString());
                double src_lng = Double.parseDouble(tripSourceCoordinates.get(1).toString());
                Log.i("trip_source lat lng ", src_lat + ", " + src_lng);
                this.trip_source_lat = String.valueOf(src_lat);
                this.trip_source_lng = String.valueOf(src_lng);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // A JSON null destination arrives as the text "null"; the destination row then
                // shows its hint instead of an address.
                if (hashMap.get("destination_coordinates").toString().equals("null")) {
                    this.tv_place_autocomplete_fragment_dest.setHint("Destination");
                    this.img_destination.setImageResource(R.mipmap.black_marker);
                    this.tv_place_autocomplete_fragment_dest.setTextColor(getResources().getColor(R.color.hayr_black_color));
                    this.activity.findViewById(R.id.place_autocomplete_fragment2).setVisibility(View.GONE);
                    this.linear_place_autocomplete_dest_copy.setVisibility(View.VISIBLE);
                    this.linear_place_autocomplete_dest_copy.setBackgroundColor(getResources().getColor(R.color.white));
                    ((TextView) getView().findViewById(R.id.editText_search2)).setTextColor(getResources().getColor(R.color.hayr_black_color));
                } else {
                    ArrayList<Object> destCoordinates = Utilities.getArrayListFromJsonArray(new JSONObject(hashMap.get("destination_coordinates").toString()).getString("coordinates").toString());
                    double destination_lat = Double.parseDouble(destCoordinates.get(0).toString());
                    double destination_lng = Double.parseDouble(destCoordinates.get(1).toString());
                    Log.i("dest trip lat lng ", destination_lat + ", " + destination_lng);
                    this.trip_destination_lat = String.valueOf(destination_lat);
                    this.trip_destination_lng = String.valueOf(destination_lng);
                    try {
                        this.tv_place_autocomplete_fragment_dest.setTextColor(getResources().getColor(R.color.hayr_black_color));
                        this.img_destination.setImageResource(R.mipmap.black_marker);
                        this.activity.findViewById(R.id.place_autocomplete_fragment2).setVisibility(View.GONE);
                        this.linear_place_autocomplete_dest_copy.setVisibility(View.VISIBLE);
                        this.linear_place_autocomplete_dest_copy.setBackgroundColor(getResources().getColor(R.color.white));
                        // Reverse-geocodes the trip destination for the label; an I/O failure or
                        // empty list is caught below.
                        this.addresses = this.geocoder.getFromLocation(destination_lat, destination_lng, 1);
                        this.tv_place_autocomplete_fragment_dest.setText(this.addresses.get(0).getAddressLine(0));
                    } catch (IOException | IndexOutOfBoundsException e2) {
                        // No address for the destination: the copy row keeps its text.
                        e2.printStackTrace();
                    }
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            // A start screen saves the trip_id and opens the trip screen; a complete screen opens
            // the rating screen with the header hidden.
            if (hashMap.get("screen").equals("start")) {
                this.activity.changeMode(Dashboard.MODE_HAMBURGER);
                this.str_trip_id = hashMap.get("trip_id").toString();
                SharedPreferences.Editor sharedPrefsTrip = this.preferences_trip.edit();
                sharedPrefsTrip.putString("trip_id", this.str_trip_id);
                sharedPrefsTrip.commit();
                MapsFragmentReserve.newInstanceStart(this.activity, hashMap.get("trip_id").toString(), hashMap.get("id").toString(), R.id.main_container, this.trip_source_lat, this.trip_source_lng, this.trip_destination_lat, this.trip_destination_lng);
            } else if (hashMap.get("screen").equals("complete")) {
                this.activity.changeMode(Dashboard.MODE_NONE);
                FeedbackRating.newInstance(this.activity, hashMap.get("trip_id").toString(), R.id.main_container);
            } else {
                try {
                    this.markersArray = new ArrayList();
                    // The whole response becomes the single entry at index 0, and the car marker's
                    // tag 0 points to it.
                    this.markersArray.add(0, new JSONObject(hashMap));
                    this.arraySize = this.markersArray.size();
                    ArrayList<Object> jsonArray = Utilities.getArrayListFromJsonArray(new JSONObject(hashMap.get("current_location_coordinates").toString()).getString("coordinates").toString());
                    double trip_lat = Double.parseDouble(jsonArray.get(0).toString());
                    double trip_lng = Double.parseDouble(jsonArray.get(1).toString());
                    Log.i("Reserve trip lat lng ", trip_lat + ", " + trip_lng);
                    int height = (int) getResources().getDimension(R.dimen._35sdp);
                    int width = (int) getResources().getDimension(R.dimen._35sdp);
                    Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.mipmap.car_black)).getBitmap();
                    Marker carMarker = this.mMap.addMarker(new MarkerOptions().position(new LatLng(trip_lat, trip_lng)).icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b, width, height, false))).snippet("I am here."));
                    carMarker.setTag(0);
                    this.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(trip_lat, trip_lng)));
                    this.mMap.moveCamera(CameraUpdateFactory.zoomTo(14.0f));
                    carMarker.showInfoWindow();
                    // In this mode a map tap reopens the car window instead of closing the
                    // schedule panel.
                    this.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        public void onMapClick(LatLng point) {
                            carMarker.showInfoWindow();
                        }
                    });
                    // The current-location button is replaced: its first tap only makes it
                    // non-clickable and changes no location.
                    this.activity.findViewById(R.id.current_location).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            v.setClickable(false);
                        }
                    });
                    this.activity.findViewById(R.id.place_autocomplete_fragment).setVisibility(View.GONE);
                    this.tv_place_autocomplete_origin_copy.setVisibility(View.VISIBLE);
                    this.li_schedule.setVisibility(View.GONE);
                    this.img_map_schedule.setVisibility(View.GONE);
                    LatLng sourceLatLng = this.originLatLong;
                    LatLng destinationLatLng = new LatLng(trip_lat, trip_lng);
                    // Requests the walking route from the origin to the car silently; the reply
                    // goes to onRoute, which needs destMarker set just below.
                    W.w(this.activity, this, getDirectionsUrl(sourceLatLng, destinationLatLng), 1, "onRoute").canShowDialog(false).execute();
                    this.destMarker = destinationLatLng;
                    fetchAddress(this.originLatLong);
                } catch (JSONException e4) {
                    e4.printStackTrace();
                }
            }
        } else {
            try {
                // Browse mode brings back both autocomplete fragments and hides the copy rows that
                // current-trip mode showed.
                this.activity.findViewById(R.id.place_autocomplete_fragment).setVisibility(View.VISIBLE);
                this.activity.findViewById(R.id.place_autocomplete_fragment2).setVisibility(View.VISIBLE);
            } catch (Exception e5) {
                e5.printStackTrace();
            }
            this.tv_place_autocomplete_origin_copy.setVisibility(View.GONE);
            this.linear_place_autocomplete_dest_copy.setVisibility(View.GONE);
            this.img_map_schedule.setVisibility(View.VISIBLE);
            try {
                // Puts back a current-location handler like the one in initView, undoing the
                // current-trip replacement.
                this.activity.findViewById(R.id.current_location).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        MapsFragment.this.mMap.clear();
                        if (ContextCompat.checkSelfPermission(MapsFragment.this.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Location location = LocationServices.FusedLocationApi.getLastLocation(MapsFragment.this.mGoogleApiClient);
                            if (location == null) {
                                Toast.makeText(MapsFragment.this.activity, "Can't get location. Please on your GPS.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 12.0f);
                            MapsFragment.this.schedule_lat = String.valueOf(location.getLatitude());
                            MapsFragment.this.schedule_lng = String.valueOf(location.getLongitude());
                            MapsFragment.this.mMap.moveCamera(cameraUpdate);
                            MapsFragment.this.fetchAddress(latLng);
                            MapsFragment.this.originLatLong = latLng;
                            W.w(MapsFragment.this.activity, MapsFragment.this, GlobalConstant.getMapActivityApi(MapsFragment.this.originLatLong), 1, "getMapdetails", MapsFragment.this.getString(R.string.text_please_wait)).execute();
                            MapsFragment.this.selectedIndex = -1;
                        }
                    }
                });
            } catch (Exception e6) {
            }
            CustomPlaceAutoCompleteFragment origin = new CustomPlaceAutoCompleteFragment();
            origin.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                public void onPlaceSelected(Place place) {
                    MapsFragment.this.mMap.clear();
                    MapsFragment.this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 12.0f));
                    Log.i("", "Place: " + place.getName());
                    Log.i("Place lat lng : ", "" + place.getLatLng());
                    MapsFragment.this.mMap.addMarker(new MarkerOptions().position(place.getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.man)));
                    MapsFragment.this.originLatLong = place.getLatLng();
                    MapsFragment.this.schedule_lat = String.valueOf(place.getLatLng().latitude);
                    MapsFragment.this.schedule_lng = String.valueOf(place.getLatLng().longitude);
                    MapsFragment.this.schedule_address = place.getAddress().toString();
                    W.w(MapsFragment.this.activity, MapsFragment.this, GlobalConstant.getMapActivityApi(MapsFragment.this.originLatLong), 1, "getMapdetails", MapsFragment.this.getString(R.string.text_please_wait)).execute();
                    MapsFragment.this.selectedIndex = -1;
                }

                public void onError(Status status) {
                    Log.i("", "An error occurred: " + status);
                }
            });
            this.markersArray = new ArrayList();
            // The data array holds the nearby cars; the list built just above is replaced by it.
            this.markersArray = Utilities.getArrayListFromJsonArray(hashMap.get("data").toString());
            Log.i("Map Array Size", "" + this.markersArray.size());
            // arraySize is one less than the list size, matching the markers setMarkers draws.
            this.arraySize = this.markersArray.size() - 1;
            setMarkers(new LatLng[0]);
        }
        // Set for both branches, so the intro can end whichever mode the reply selected.
        this.isApiLoded = true;
        setIsLoading();
    }

    /**
     * Reverse-geocodes a point in the background and fills the origin labels and schedule_address
     * on the UI thread. It runs only when the device reports internet access; otherwise the labels
     * keep their text.
     */
    private void fetchAddress(final LatLng point) {
        if (ConnectionDetector.getInstance(this.activity).isConnectedToInternet()) {
            new AsyncTask<Void, Void, Void>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    MapsFragment.this.addressString = "";
                }

                protected Void doInBackground(Void... params) {
                    try {
                        // Up to 500 results are asked for, but only the first is used.
                        MapsFragment.this.addresses = MapsFragment.this.geocoder.getFromLocation(point.latitude, point.longitude, 500);
                        Log.i("Current Adress Lat lng", point.latitude + ", " + point.longitude);
                    } catch (Exception e) {
                        MapsFragment.this.activity.runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });
                        e.printStackTrace();
                    }
                    return null;
                }

                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The labels change only when the list holds at least one address.
                    if (MapsFragment.this.addresses != null && MapsFragment.this.addresses.size() > 0) {
                        Address address = MapsFragment.this.addresses.get(0);
                        if (MapsFragment.this.addresses.size() > 0) {
                            MapsFragment.this.addressString = MapsFragment.this.getAddress(address);
                            try {
                                ((TextView) MapsFragment.this.getView().findViewById(R.id.textView_search_origin)).setText(MapsFragment.this.addressString);
                                MapsFragment.this.tv_place_autocomplete_origin_copy.setText(MapsFragment.this.addressString);
                                MapsFragment.this.schedule_address = MapsFragment.this.addressString;
                                // When a destination has been picked, its name also fills the
                                // destination rows and their colours switch to the filled style.
                                if (!MapsFragment.this.shared_address_name.equals("")) {
                                    ((TextView) MapsFragment.this.getView().findViewById(R.id.textView_search_destination)).setText(MapsFragment.this.shared_address_name);
                                    MapsFragment.this.tv_place_autocomplete_fragment_dest.setText(MapsFragment.this.shared_address_name);
                                    ((TextView) MapsFragment.this.getView().findViewById(R.id.textView_search_destination)).setTextColor(MapsFragment.this.getResources().getColor(R.color.hayr_black_color));
                                    ((LinearLayout) MapsFragment.this.getView().findViewById(R.id.linear_search_destination)).setBackgroundColor(MapsFragment.this.getResources().getColor(R.color.white));
                                    ((ImageView) MapsFragment.this.getView().findViewById(R.id.imageView_destination)).setImageResource(R.mipmap.black_marker);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Joins every address line with ",\n" and then removes the comma of the final separator, so
     * the newline stays. Lines "A" and "B" give "A,\nB,\n" and then "A,\nB\n". An address without
     * lines gives an empty string.
     */
    private String getAddress(Address address) {
        StringBuilder strReturnedAddress = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            strReturnedAddress.append(address.getAddressLine(i)).append(",\n");
        }
        // After at least one line the text always ends with ",\n", so this early return is taken
        // only for an address with no lines.
        if (strReturnedAddress.length() <= 0 || strReturnedAddress.lastIndexOf(",\n") != strReturnedAddress.length() - 2) {
            return strReturnedAddress.toString();
        }
        // Deleting from length-2 to length-1 removes just the comma.
        return strReturnedAddress.delete(strReturnedAddress.length() - 2, strReturnedAddress.length() - 1).toString();
    }

    /**
     * Picks the manager for the map and autocomplete fragments: the fragment manager below API 21
     * and the child fragment manager from 21 on.
     */
    private FragmentManager getMapFragment() {
        Log.d("gfcgf", "sdk: " + Build.VERSION.SDK_INT);
        Log.d("bg", "release: " + Build.VERSION.RELEASE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d("k", "using getFragmentManager");
            return getFragmentManager();
        }
        Log.d("h", "using getChildFragmentManager");
        return getChildFragmentManager();
    }

    /**
     * Shows the picked date as yyyy-MM-dd, the form the schedule button parses.
     */
    private void updateLabel() {
        tv_schedule_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(myCalendar.getTime()));
    }

    /**
     * Handles the schedule reply by key presence in order: id means success, then
     * license_verification, canBook, error and reservation_time; a reply with none of these shows
     * nothing.
     */
    private void onGetTripSchedule(HashMap<String, Object> hashMap) {
        // On success the date and time labels are emptied, so another schedule needs both picked
        // again.
        if (hashMap.containsKey("id")) {
            Utilities.showDialog(this.activity, "Schedule successfully done !!");
            tv_schedule_date.setText("");
            tv_time.setText("");
            card_set_schedule.setVisibility(View.VISIBLE);
        } else if (hashMap.containsKey("license_verification")) {
            try {
                JSONObject jsonObject = new JSONObject(hashMap.get("license_verification").toString());
                if (!jsonObject.getString("is_driving_license_verified").equalsIgnoreCase("True")) {
                    Utilities.showDialogCancelNot(this.activity, jsonObject.getString("message"));
                } else if (hashMap.containsKey("canBook")) {
                    if (hashMap.get("canBook").toString().equalsIgnoreCase("False")) {
                        Utilities.showDialog(this.activity, hashMap.get("message").toString(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MapsFragment.this.activity.changeMode(Dashboard.MODE_ARROW);
                                WalletFragment.newInstanceWithAddToBackstack(MapsFragment.this.activity, R.id.main_container);
                            }
                        });
                    }
                } else if (hashMap.containsKey("error")) {
                    try {
                        Utilities.showEcoMobixDialog(this.activity, Utilities.getArrayListFromJsonArray(hashMap.get("error").toString()).get(0).toString());
                    } catch (Exception e) {
                        Utilities.showEcoMobixDialog(this.activity, hashMap.get("error").toString());
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } else if (hashMap.containsKey("canBook")) {
            if (hashMap.get("canBook").toString().equalsIgnoreCase("False")) {
                Utilities.showDialog(this.activity, hashMap.get("message").toString(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MapsFragment.this.activity.changeMode(Dashboard.MODE_ARROW);
                        WalletFragment.newInstanceWithAddToBackstack(MapsFragment.this.activity, R.id.main_container);
                    }
                });
            }
        } else if (hashMap.containsKey("error")) {
            try {
                new JSONArray(hashMap.get("error").toString());
                Utilities.showEcoMobixDialog(this.activity, Utilities.getArrayListFromJsonArray(hashMap.get("error").toString()).get(0).toString());
            } catch (Exception e3) {
                Utilities.showEcoMobixDialog(this.activity, hashMap.get("error").toString());
                e3.printStackTrace();
            }
        } else if (hashMap.containsKey("reservation_time")) {
            try {
                Utilities.showDialog(this.activity, new JSONObject(hashMap.get("reservation_time").toString()).getString("error").toString());
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
        }
    }

    /**
     * Result of the overlay autocomplete started with request code 1. On RESULT_OK the place
     * becomes the schedule origin, and the map recentres on it without a marker. RESULT_ERROR is
     * read as an error status, and other codes, including cancel, are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.e("Tag", "Place: " + place.getAddress() + place.getPhoneNumber());
                this.schedule_lat = String.valueOf(place.getLatLng().latitude);
                this.schedule_lng = String.valueOf(place.getLatLng().longitude);
                this.schedule_address = place.getAddress().toString();
                if (this.marker != null) {
                    this.marker.remove();
                }
                this.mMap.clear();
                this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 12.0f));
                Log.i("", "Place: " + place.getName());
                Log.i("Place lat lng : ", "" + place.getLatLng());
                this.tv_current_location.setText(place.getAddress());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.e("Tag", status.getStatusMessage());
            }
        }
    }

    /**
     * Layout inflated for this screen by the base fragment.
     */
    public int getLayoutResID() {
        return R.layout.activity_maps;
    }
}
