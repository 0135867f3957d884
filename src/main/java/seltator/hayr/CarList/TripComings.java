/*
 * Shows the user's upcoming reserved trips in a RecyclerView and lets each one be cancelled.
 * initView wires up the list, adapter and scroll listener. It then calls loadTrips, which empties
 * the list and requests the upcoming-trips API, naming onGetTripHistory as the handler that fills
 * historyList from the response's "results" array. The inner adapter reads historyList afresh on
 * every call, so replacing the list and calling notifyDataSetChanged is enough to redraw. A cancel
 * tap sends the trip id to the cancel API, whose reply goes to onGetCancelCurrentTrip; its success
 * dialog calls loadTrips again to refresh the list.
 */
package seltator.hayr.CarList;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import vaibhav.webhandler.W;
import vaibhav.webhandler.WebServiceHandler;

public class TripComings extends BaseFragment {
    private int count;
    /**
     * Raw trip entries. Each element's toString must be JSON object text, since onBindViewHolder
     * and the cancel tap both rebuild a JSONObject from it. The field is null until loadTrips
     * first runs.
     */
    ArrayList<Object> historyList;
    LinearLayoutManager layoutManager;
    RecyclerView recycler_trip_upcoming;
    TripComingAdapter tripComingAdapter;
    ATextView tv_cancel_trip;
    /**
     * Paging flags that the scroll listener checks together; isLoading is raised and lowered by
     * webServiceInterface.
     */
    private int currentPage = 1;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    String isTrip = "";
    /**
     * Id of the trip whose cancel button was last tapped, set just before the cancel request is
     * sent.
     */
    int prevPage = -1;String str_trip_id="";
    /**
     * Request callbacks that raise isLoading before a request and lower it afterwards, so the
     * scroll listener can tell when a request is in flight.
     */
    WebServiceHandler.WebServiceInterface webServiceInterface = new WebServiceHandler.WebServiceInterface() {
        public void pre() {
            TripComings.this.isLoading = true;
        }

        public void post(WebServiceHandler webServiceHandler, String result, int responseCode) {
            TripComings.this.isLoading = false;
        }

        public void background() {
        }
    };

    /**
     * Creates a fragment with the given isTrip.
     */
    public static Fragment newInstance(Context context, String isTrip) {
        // isTrip is set on the new instance directly; the context argument is not used.
        TripComings tripComings = new TripComings();
        tripComings.isTrip = isTrip;
        return tripComings;
    }

    /**
     * The adapter and layout manager must exist before loadTrips runs, because it calls
     * notifyDataSetChanged on the adapter.
     */
    public void initView(View view) {
        recycler_trip_upcoming = (RecyclerView) getView(R.id.recyclerView_trip_upcoming);
        layoutManager = new LinearLayoutManager(this.activity);
        recycler_trip_upcoming.setLayoutManager(layoutManager);
        tripComingAdapter = new TripComingAdapter();
        recycler_trip_upcoming.setAdapter(tripComingAdapter);
        recycler_trip_upcoming.addOnScrollListener(recyclerViewOnScrollListener);
        this.tv_cancel_trip = (ATextView) view.findViewById(R.id.textView_cancel_trip);
        loadTrips();
    }

    private void loadTrips() {
        // A fresh list is assigned rather than the old one being reused. The adapter reads the
        // field, so it sees the empty list at once and the old rows disappear before the request
        // returns.
        this.historyList = new ArrayList();
        historyList.clear();
        tripComingAdapter.notifyDataSetChanged();
        // Request code 1, with onGetTripHistory named as the response handler and a progress
        // message passed along.
        W.w(this.activity, this, GlobalConstant.getTripUpcomingApi(), 1, "onGetTripHistory", "Please wait...").execute();
    }

    /**
     * If "results" is missing or unparsable, the exception is only logged and the list stays
     * empty, as loadTrips left it.
     */
    public void onGetTripHistory(HashMap<String, Object> hashMap) {
        try {
            // Utilities turns the "results" JSON array text into a list whose elements the adapter
            // later parses one by one.
            this.historyList = Utilities.getArrayListFromJsonArray(hashMap.get("results").toString());
            Log.i("historyList..", "" + historyList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the view matches whatever list is now held.
        tripComingAdapter.notifyDataSetChanged();
        Log.i("Upcoming List Size", "" + historyList.size());
    }

    /**
     * Reply to a cancel request. A "detail" key is treated as a server message and shown as is;
     * any other reply counts as success.
     */
    public void onGetCancelCurrentTrip(HashMap<String, Object> hashMapGet) {

        if (hashMapGet.containsKey("detail")) {
            Utilities.showDialog(activity, hashMapGet.get("detail").toString());
        } else {
            Utilities.showDialogCancelFalse(activity, "Upcoming Trip Cancelled", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Reloads from the first request so that the
                                                    // cancelled trip drops out of the list.
                                                    loadTrips();
                                                }
                                            }
            );
        }
    }

    public int getLayoutResID() {
        return R.layout.trip_upcoming;
    }


    public class TripComingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new TripComingHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trip_coming_items, viewGroup, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            TripComingHolder tripComingHolder = (TripComingHolder) viewHolder;
            try {
                // Each element is rebuilt into a JSONObject from its text. A JSONException here
                // skips the rest of the field setup, but the cancel listener below is still
                // attached.
                JSONObject jsonObject = new JSONObject(historyList.get(position).toString());
                // getString yields the text "null" for a JSON null, which the check below replaces
                // with "---". The raw value stays only if the date reformat further down fails.
                tripComingHolder.tv_pick_time.setText(jsonObject.getString("reservation_time").toString());
                if (tripComingHolder.tv_pick_time.getText().toString().contains("null")) {
                    tripComingHolder.tv_pick_time.setText("---");
                }

                tripComingHolder.tv_cancellation_time.setText(jsonObject.getString("cancellation_time").toString());
                if (tripComingHolder.tv_cancellation_time.getText().toString().contains("null")) {
                    tripComingHolder.tv_cancellation_time.setText("---");
                }
                try {

                    // getJSONObject throws when "vehicle" is missing or is not an object, for
                    // example null, and the catch then shows "No vehicles". Otherwise the license
                    // plate is shown.
                    if (jsonObject.getJSONObject("vehicle").toString() != null) {
                        JSONObject vehicleObject = new JSONObject(jsonObject.getJSONObject("vehicle").toString());
                        tripComingHolder.tv_vehicle.setText(vehicleObject.getString("license_plate").toString());
                    } else {
                        tripComingHolder.tv_vehicle.setText("---");
                    }
                } catch (Exception e) {
                    tripComingHolder.tv_vehicle.setText("No vehicles");
                    e.printStackTrace();
                }

                try {
                    // Zero minutes shows "---". A non-numeric value throws into the catch, and the
                    // duration text is not set.
                    if (Integer.parseInt(jsonObject.getString("durations").toString()) == 0) {
                        tripComingHolder.tv_duration.setText("---");

                    } else {
                        // durations are given in minutes
                        long minutes = Long.parseLong("" + jsonObject.getString("durations"));

                        // Worked case for 1570 minutes: days = 1; total hours = 26, so hours = 26
                        // - 24 = 2; minute = 1570 - 26 * 60 = 10. The result is "1D 2H 10M". Zero
                        // parts are left out, so 60 minutes gives "1H ".
                        int days = (int) TimeUnit.MINUTES.toDays(minutes);
                        long hours = TimeUnit.MINUTES.toHours(minutes) -
                                days * 24;
                        long minute = TimeUnit.MINUTES.toMinutes(minutes) -
                                TimeUnit.MINUTES.toHours(minutes) * 60L;
                        String str_final_time = "";
                        if (days != 0) {
                            str_final_time = "" + days;
                            if (days == 1)
                                str_final_time += "D ";
                            else
                                str_final_time += "D ";
                        }
                        if (hours != 0) {
                            str_final_time += "" + hours;
                            if (hours == 1)
                                str_final_time += "H ";
                            else
                                str_final_time += "H ";
                        }
                        if (minute != 0) {
                            str_final_time += "" + minute;
                            if (minute == 1)
                                str_final_time += "M";
                            else
                                str_final_time += "M";
                        }
                        tripComingHolder.tv_duration.setText(str_final_time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Reformats the UTC reservation timestamp into the device's default time zone
                    // as day-month-year with hours and minutes. Both conversions share one try, so
                    // if the reservation text does not match, the cancellation time is not
                    // reformatted either.
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String local_date = "" + jsonObject.getString("reservation_time");
                    Date finaldate = format2.parse(local_date);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                    tripComingHolder.tv_pick_time.setText(sdf.format(finaldate));

                    // This pattern ends in a literal dot, matching timestamps with fractional
                    // seconds; parse reads from the start and ignores the text after the dot.
                    format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
                    format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                    local_date = "" + jsonObject.getString("cancellation_time");
                    finaldate = format2.parse(local_date);
                    sdf = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                    tripComingHolder.tv_cancellation_time.setText(sdf.format(finaldate));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The listener captures the bind-time position and re-reads that entry's "id" when
            // tapped; an empty id sends nothing. The reply goes to onGetCancelCurrentTrip under
            // request code 3.
            tripComingHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONObject trip = new JSONObject(historyList.get(position).toString());
                        str_trip_id = trip.getString("id");
                        if (!str_trip_id.isEmpty()) {
                            W.w(view.getContext(), TripComings.this, GlobalConstant.getCancelReserveTripApi(str_trip_id), 3, "onGetCancelCurrentTrip", "Please Wait...").execute();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            if (position % 2 == 0) {
                tripComingHolder.li_history_backg.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                tripComingHolder.li_history_backg.setBackgroundColor(getResources().getColor(R.color.white));
            }

        }

        public int getItemCount() {
            return historyList.size();
        }

        private class TripComingHolder extends  RecyclerView.ViewHolder  {

            public final View mView;
            LinearLayout li_history_backg;
            ATextView tv_pick_time,
                    tv_vehicle,
                    tv_duration,
                    tv_cancellation_time;
            AButton btn_cancel;

            public TripComingHolder(View view) {
                super(view);
                this.mView = view;
                this.li_history_backg = (LinearLayout) view.findViewById(R.id.linear_history_background);
                this.tv_pick_time = (ATextView) view.findViewById(R.id.text_pickUp_time);
                this.tv_vehicle = (ATextView) view.findViewById(R.id.text_vehicle_no);
                this.tv_duration = (ATextView) view.findViewById(R.id.text_duration);
                this.tv_cancellation_time = (ATextView) view.findViewById(R.id.text_cancellation_time);
                // The cancel button is the view with id text_total_fare in the item layout.
                this.btn_cancel=(AButton) view.findViewById(R.id.text_total_fare);
            }

        }

    }

    /**
     * The check passes when no request is in flight, the last page is not reached, this page has
     * not already triggered, and the last visible row reaches the end. Here it only records
     * prevPage. Because currentPage stays at 1 in this class, the check can pass at most once.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int childCount = TripComings.this.layoutManager.getChildCount();
            int itemCount = TripComings.this.layoutManager.getItemCount();
            int findFirstVisibleItemPosition = TripComings.this.layoutManager.findFirstVisibleItemPosition();
            // Example: with 10 items, first visible position 6 and 4 rows on screen, 6 + 4 >= 10,
            // so the end counts as reached.
            if (!TripComings.this.isLoading && !TripComings.this.isLastPage && TripComings.this.prevPage != TripComings.this.currentPage && childCount + findFirstVisibleItemPosition >= itemCount && findFirstVisibleItemPosition >= 0 && itemCount >= TripComings.this.historyList.size()) {
                TripComings.this.prevPage = TripComings.this.currentPage;
            }
        }
    };
}
