/*
 * Shows a list of vehicles passed in as JSON entries, and lets the user reserve a vehicle, start a
 * current trip or cancel it from each row. newInstance stores the entries and a row count before
 * loading the fragment. initView then sets the header, attaches the adapter and wires a toggle
 * back to the map. Each row button sends a request through W, naming the method here that handles
 * the reply: onGetCurrentTip for booking, onGetStartCurrentTrip for starting and
 * onGetCancelCurrentTrip for cancelling. A Start Trip click fills startTripData and the coordinate
 * strings, and the start callback later reads them, so the click must come before its reply.
 */
package seltator.hayr.CarList;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.map.MapsFragment;
import seltator.hayr.map.MapsFragmentReserve;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;
import seltator.hayr.wallet.WalletFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vaibhav.webhandler.W;

public class ListCar extends BaseFragment {
    /**
     * Both are loaded from the same default shared preferences in initView. The Start Trip click
     * writes trip_id through preferences_trip. The book click reads d_lat and d_lon through
     * preferences, and a successful reservation writes the reserve_* keys there.
     */
    SharedPreferences preferences, preferences_trip;

    /**
     * Indexed by adapter position, and each entry is rebuilt with new
     * JSONObject(entry.toString()), so it must print as a JSON object. newInstance assigns the
     * caller's own list object here.
     */
    ArrayList<Object> markersArray;
    RecyclerView recycler_carList;
    RecyclerListCarAdapter listCarAdapter;
    /**
     * Returned as the row count, so positions 0 to trip_size - 1 are read from markersArray; it
     * must not exceed the list's size.
     */
    int trip_size;
    ProgressDialog progressDialog;
    /**
     * The entry of the row whose Start Trip was last clicked, or null before any such click;
     * onGetStartCurrentTrip reads its trip_id and id keys.
     */
    JSONObject startTripData = null;
    /**
     * sh_reserved_lat/lon hold a trip's source and trip_destination_lat/lng its destination, each
     * as String.valueOf of a double, e.g. 12.9 becomes "12.9". They start as "" and change only on
     * a Start Trip click whose coordinates parse, so they can keep an earlier row's values.
     */
    String
            sh_reserved_lat = "",
            sh_reserved_lon = "",
            sh_reserved_address = "",
            st_trip_source_lat = "",
            st_trip_source_lan = "",
            trip_source_lat = "",
            trip_source_lng = "",
            trip_destination_lat = "",
            trip_destination_lng = "";

    @Override
    public void initView(View view) {
        activity.changeMode(Dashboard.MODE_HAMBURGER);
        activity.setHeader("LIST VIEW");
        // The header is set through setHeader and also directly on Dashboard's static header
        // views, which must already exist when this fragment loads.
        Dashboard.tv_header.setVisibility(View.VISIBLE);
        Dashboard.tv_header.setText("LIST VIEW");
        Dashboard.headerTextView.setTextColor(getResources().getColor(R.color.hayr_black_color));
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferences_trip = PreferenceManager.getDefaultSharedPreferences(activity);
        recycler_carList = (RecyclerView) getView(R.id.add_credit_card_recyclerview);
        // The adapter reads markersArray and trip_size when it binds, so newInstance must have set
        // them before this view is built.
        listCarAdapter = new RecyclerListCarAdapter();
        recycler_carList.setLayoutManager(new LinearLayoutManager(activity));
        recycler_carList.setAdapter(listCarAdapter);

        Dashboard.list_icon.setImageResource(R.mipmap.map_list);
        // The list icon now shows the map image, and tapping it replaces this fragment with
        // MapsFragment in the same container.
        activity.findViewById(R.id.imageView_carList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_HAMBURGER);
                MapsFragment.newInstance(activity, R.id.main_container);
            }
        });
    }

    /**
     * Both fields are assigned before loadFragment, so they are in place before initView and the
     * adapter read them.
     */
    public static void newInstance(BaseActivity activity, int container_id, ArrayList<Object> markersArray, int trip_size) {
        ListCar car = new ListCar();
        car.markersArray = markersArray;
        car.trip_size = trip_size;
        // The false flag is passed to loadFragment, whereas the fare and wallet screens use the
        // AddToBackstack factory methods.
        Utilities.loadFragment(activity, car, container_id, false);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.car_list_recycler;
    }

    /**
     * Binds entry i of markersArray to row i, and every click handler re-reads its entry by the
     * captured position instead of caching view data.
     */
    public class RecyclerListCarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public RecyclerListCarAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.car_list_items, viewGroup, false);
            return new CarListHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, final int position) {
            final CarListHolder holder = (CarListHolder) itemHolder;
            // A recycled holder may come from a current-trip row: back to the book and fare cards.
            holder.btn_book.setText("Book");
            holder.btn_fare_details.setText("Fare details");
            holder.book.setVisibility(View.VISIBLE);
            holder.fair_details.setVisibility(View.VISIBLE);
            holder.cancel_trip.setVisibility(View.GONE);
            holder.start_trip.setVisibility(View.GONE);
            holder.img_battery.setImageDrawable(null);
            holder.btn_cancel.setOnClickListener(null);
            holder.btn_startTrip.setOnClickListener(null);

            try {
                // Each entry is parsed again from its text. A missing key makes getString throw,
                // and the catch below then leaves the row without cancel and start listeners. The
                // book listener is still set, because it is wired after the catch.
                final JSONObject data = new JSONObject(markersArray.get(position).toString());

                holder.tv_car_plateNo.setText("" + data.getString("license_plate"));

                holder.tv_seat.setText(data.getString("no_of_seats") + " seater");
                holder.tv_odoMeter.setText(data.getString("odo_meter_reading") + " Km's");
                holder.tv_distance.setText("" + data.getString("distance"));
                holder.tv_fuel.setText(data.getString("fuel_level") + " %");


                // When fuel_level is JSON null, getString returns "null", so the text is "null %";
                // the row then shows battery_level with the battery icon instead, e.g.
                // battery_level 80 gives "80 %".
                if (holder.tv_fuel.getText().toString().contains("null")) {
                    holder.tv_fuel.setText(data.getString("battery_level") + " %");
                    holder.img_battery.setImageResource(R.mipmap.battery);
                }
                String model = ("" + data.getString("model"));
                holder.tv_car_name.setText(model.toUpperCase());


                // Rows marked is_current hide the book and fare cards and show the cancel and
                // start cards. The texts put on btn_book and btn_fare_details apply to cards that
                // are now hidden.
                if (data.getBoolean("is_current")) {
                    holder.btn_book.setText("Start Trip");
                    holder.btn_fare_details.setText("Cancel");
                    holder.book.setVisibility(View.GONE);
                    holder.fair_details.setVisibility(View.GONE);
                    holder.cancel_trip.setVisibility(View.VISIBLE);
                    holder.start_trip.setVisibility(View.VISIBLE);
                    holder.btn_startTrip.setText("Start Trip");
                }


                holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Cancels by this row's trip_id with no progress dialog; any reply
                            // goes to onGetCancelCurrentTrip.
                            W.w(activity, ListCar.this, GlobalConstant.getCancelReserveTripApi(data.getString("trip_id")), 3, "onGetCancelCurrentTrip").canShowDialog(false).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                holder.btn_startTrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            // Re-parsed at click time into the shared field, so the start reply
                            // handles the entry whose button was actually pressed.
                            startTripData = new JSONObject(markersArray.get(position).toString());
                            Log.i("Current Trip id ", startTripData.get("trip_id").toString());

                            SharedPreferences.Editor editor = preferences_trip.edit();
                            // commit writes synchronously, so trip_id is stored before the start
                            // request is sent below.
                            editor.putString("trip_id", startTripData.get("trip_id").toString());
                            editor.commit();


                            try {
                                // Coordinates arrive as an object whose coordinates array has
                                // latitude first and longitude second, e.g. [12.9, 77.6] gives lat
                                // 12.9 and lng 77.6.
                                JSONObject trip_location = new JSONObject(startTripData.get("trip_source_coordinates").toString());
                                String trip_source_lat_lng = trip_location.getString("coordinates").toString();

                                ArrayList<Object> coordinates_trip_source = Utilities.getArrayListFromJsonArray(trip_source_lat_lng);

                                double lat_trip_source = Double.parseDouble(coordinates_trip_source.get(0).toString());
                                double lng_trip_source = Double.parseDouble(coordinates_trip_source.get(1).toString());

                                Log.i("trip_source lat lng ", lat_trip_source + ", " + lng_trip_source);

                                sh_reserved_lat = String.valueOf(lat_trip_source);
                                sh_reserved_lon = String.valueOf(lng_trip_source);

                                // If either coordinate block fails to parse, this inner catch
                                // swallows it and the start request is still sent with whatever
                                // strings the fields already hold.
                                JSONObject trip_destination_lat_lng = new JSONObject(startTripData.get("destination_coordinates").toString());
                                String destination_lat_lng = trip_destination_lat_lng.getString("coordinates").toString();

                                ArrayList<Object> coordinates_destination_trip = Utilities.getArrayListFromJsonArray(destination_lat_lng);


                                double lat_trip_destination = Double.parseDouble(coordinates_destination_trip.get(0).toString());
                                double lng_trip_destination = Double.parseDouble(coordinates_destination_trip.get(1).toString());

                                Log.i("dest trip lat lng ", lat_trip_destination + ", " + lng_trip_destination);

                                trip_destination_lat = String.valueOf(lat_trip_destination);
                                trip_destination_lng = String.valueOf(lng_trip_destination);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only reached when trip_id is present; a missing trip_id jumps to the
                            // outer catch and no request goes out.
                            W.w(activity, ListCar.this, GlobalConstant.getStartTripApi(startTripData.get("trip_id").toString()), 3, "onGetStartCurrentTrip", "Please Wait...").execute();
                            // The mode switches when the request is sent, before its reply
                            // arrives.
                            activity.changeMode(Dashboard.MODE_HAMBURGER);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Booking reverse-geocodes the vehicle's current location into a readable source
            // address, then sends a reserve request with the vehicle id, the source and, if one is
            // stored, a destination.
            holder.btn_book.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage("Loading");

                        JSONObject data = new JSONObject(markersArray.get(position).toString());
                        JSONObject location = new JSONObject(data.getString("current_location_coordinates").toString());
                        String lat_lon = location.getString("coordinates").toString();

                        ArrayList<Object> coordinates = Utilities.getArrayListFromJsonArray(lat_lon);

                        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                        double lat = Double.parseDouble(coordinates.get(0).toString());
                        double lng = Double.parseDouble(coordinates.get(1).toString());

                        // Asks for at most one result. An empty list makes get(0) throw, and an
                        // IOException can also be thrown; both are caught by the catch Exception
                        // below, and no request is sent.
                        List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

                        String address = addresses.get(0).getAddressLine(0);
                        String city = addresses.get(0).getLocality();
                        String state = addresses.get(0).getAdminArea();
                        String country = addresses.get(0).getCountryName();


                        LatLng latLng = new LatLng(lat, lng);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("vehicle", "" + data.getString("id"));

                        // The four parts are joined with " , ", giving "A , B , C , D"; a missing
                        // part shows as "null".
                        String trip_source_address = (address + " , " + city + " , " + state + " , " + country);

                        Log.i("Source current address ", trip_source_address);
                        params.put("source", "" + trip_source_address);

                        // Source coordinates are sent as "lat,lng" text, e.g. "12.9,77.6".
                        String strSource = lat + "," + lng;

                        // If neither d_lat nor d_lon is stored, the string is just "," and no
                        // destination is sent; with only d_lat = "12.9" stored, the value "12.9,"
                        // is sent as the destination.
                        String trip_destination_address = preferences.getString("d_lat","") + "," + preferences.getString("d_lon","");
                        if (trip_destination_address.equals(",")) {
                            params.put("source_coordinates", "" + strSource);

                            W.w(activity, ListCar.this, GlobalConstant.getReserveTripApi(), params, 2, "onGetCurrentTip", "Please Wait...").execute();
                        } else {

                            params.put("source_coordinates", "" + strSource);
                            params.put("destination_coordinates", "" + trip_destination_address);

                            W.w(activity, ListCar.this, GlobalConstant.getReserveTripApi(), params, 2, "onGetCurrentTip", "Please Wait...").execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Opens the fare details screen on the back stack, in arrow mode so the user can
            // return.
            holder.btn_fare_details.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.changeMode(Dashboard.MODE_ARROW);
                    FairDetailsRecycler.newInstanceWithAddToBackstack(activity, R.id.main_container);
                }
            });

            // Both branches set the same white background, so every row looks alike.
            if (position % 2 == 0) {
                holder.li_items.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                holder.li_items.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }


        @Override
        public int getItemCount() {
            return trip_size;
        }
    }

    /**
     * Looks up the row's views once so binding can reuse them. Each row has four cards, and the
     * book and fare pair or the cancel and start pair is shown depending on is_current.
     */
    private class CarListHolder extends RecyclerView.ViewHolder {
        AButton btn_book, btn_fare_details, btn_cancel, btn_startTrip;
        ATextView tv_car_name, tv_car_plateNo, tv_distance, tv_odoMeter, tv_fuel, tv_seat;
        LinearLayout li_items;
        ImageView img_battery;
        CardView start_trip, book, cancel_trip, fair_details;

        public CarListHolder(View view) {
            super(view);
            tv_car_name = (ATextView) view.findViewById(R.id.textView_car_name);
            tv_car_plateNo = (ATextView) view.findViewById(R.id.textView_car_plateNO);
            tv_seat = (ATextView) view.findViewById(R.id.textView_seat);
            tv_distance = (ATextView) view.findViewById(R.id.textView_distance);
            tv_fuel = (ATextView) view.findViewById(R.id.textView_fuel);
            img_battery = (ImageView) view.findViewById(R.id.imgView_battery);
            tv_odoMeter = (ATextView) view.findViewById(R.id.textView_odoMeter);
            li_items = (LinearLayout) view.findViewById(R.id.items);
            btn_cancel = (AButton) view.findViewById(R.id.AButton_cancel);
            btn_fare_details = (AButton) view.findViewById(R.id.AButton_fare_details);
            btn_book = (AButton) view.findViewById(R.id.AButton_book);
            btn_startTrip = (AButton) view.findViewById(R.id.AButton_start_trip);

            start_trip = (CardView) view.findViewById(R.id.card_start_trip);
            book = (CardView) view.findViewById(R.id.card_book);
            cancel_trip = (CardView) view.findViewById(R.id.card_cancel_trip);
            fair_details = (CardView) view.findViewById(R.id.card_fair_details);

        }
    }

    /**
     * Handles the reserve reply by checking its keys in order. A source key means the reservation
     * succeeded. license_verification means the driving licence was checked. Otherwise canBook,
     * error or the HTTP status selects the dialog to show.
     */
    public void onGetCurrentTip(HashMap<String, Object> result) {

        if (result.containsKey("source")) {

            try {
                SharedPreferences.Editor editor = preferences.edit();
                // The lat and lon written here come from the last Start Trip click, or "" if none
                // happened; only reserve_lat_lon comes from this reply.
                editor.putString("reserve_lat",sh_reserved_lat);
                editor.putString("reserve_lon", sh_reserved_lon);
                editor.putString("reserve_lat_lon", result.get("source").toString());
                editor.putString("reserve_address", sh_reserved_address);
                // Any failure while saving is ignored, and the map opens either way.
                editor.commit();
            } catch (Exception e) {
            }

            activity.changeMode(Dashboard.MODE_HAMBURGER);
            MapsFragment.newInstance(activity, R.id.main_container);

        } else if (result.containsKey("license_verification")) {
            try {

                JSONObject result_license = new JSONObject(result.get("license_verification").toString());
                String is_driving_license_verified = result_license.getString("is_driving_license_verified");

                // Compared without case, so "True" and "true" both count as verified.
                if (is_driving_license_verified.equalsIgnoreCase("True")) {
                    // Only canBook equal to "False" (ignoring case) shows the message and offers
                    // the wallet; any other canBook value shows nothing.
                    if (result.containsKey("canBook")) {
                        if (result.get("canBook").toString().equalsIgnoreCase("False")) {
                            Utilities.showDialog(activity, result.get("message").toString(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.changeMode(Dashboard.MODE_ARROW);
                                    WalletFragment.newInstanceWithAddToBackstack(activity, R.id.main_container);
                                }
                            });

                        }
                    } else {
                        if (result.containsKey("error")) {
                            try {
                                // A JSON array of errors shows only its first element; any other
                                // error text is shown as it is by the catch.
                                ArrayList<Object> errorarray = Utilities.getArrayListFromJsonArray(result.get("error").toString());
                                Utilities.showEcoMobixDialog(activity, errorarray.get(0).toString());
                            } catch (Exception e) {
                                Utilities.showEcoMobixDialog(activity, result.get("error").toString());
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // An unverified licence shows the message from the licence object, not one
                    // from the top-level reply.
                    Utilities.showDialogCancelNot(activity, result_license.getString("message"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The same canBook and error handling as the licence branch, used when the reply
            // carries no licence object.
            if (result.containsKey("canBook")) {
                if (result.get("canBook").toString().equalsIgnoreCase("False")) {
                    Utilities.showDialog(activity, result.get("message").toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.changeMode(Dashboard.MODE_ARROW);
                            WalletFragment.newInstanceWithAddToBackstack(activity, R.id.main_container);
                        }
                    });

                }
            } else {
                if (result.containsKey("error")) {
                    try {
                        // throws when the error is not a JSON array, falling back to the raw text
                        JSONArray error_obj = new JSONArray(result.get("error").toString());
                        ArrayList<Object> errorarray = Utilities.getArrayListFromJsonArray(result.get("error").toString());
                        // Only the first message is shown, e.g. ["x","y"] shows "x".
                        Utilities.showEcoMobixDialog(activity, errorarray.get(0).toString());


                    } catch (Exception e) {
                        Utilities.showEcoMobixDialog(activity, result.get("error").toString());
                        e.printStackTrace();

                    }
                } else if (result.containsKey("http_status_code") && (result.get("http_status_code").toString()).equals("400")) {
                    Utilities.showDialog(activity, "This vehicle is already reserved");

                } else {
                    // Any other reply without source, canBook or error is reported as the vehicle
                    // being unavailable.
                    Utilities.showDialog(activity, "This vehicle is not available !!");

                }
            }

        }


    }

    /**
     * The reply's content is not checked; any cancel reply returns the user to the map.
     */
    public void onGetCancelCurrentTrip(HashMap<String, Object> result) {
        activity.changeMode(Dashboard.MODE_HAMBURGER);
        MapsFragment.newInstance(activity, R.id.main_container);
    }

    /**
     * startTripData is set by the Start Trip click that sent this request. The coordinate strings may be
     * "" or left from an earlier row if that click could not parse them.
     */
    public void onGetStartCurrentTrip(HashMap<String, Object> result) {
        // An error reply shows its text, and the user stays on the list.
        if (result.containsKey("error")) {
            Utilities.showDialog(activity, result.get("error").toString());
            return;
        }
        try {
            // Opens the reserve map in start mode with the trip id, the entry's id and the four
            // coordinate strings set by the Start Trip click.
            MapsFragmentReserve.newInstanceStart(activity, startTripData.get("trip_id").toString(), startTripData.get("id").toString(), R.id.main_container,
                    sh_reserved_lat, sh_reserved_lon, trip_destination_lat, trip_destination_lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
