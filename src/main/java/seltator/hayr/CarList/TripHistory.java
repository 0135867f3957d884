/*
 * Shows the user's past trips in a paged RecyclerView. loadTrips resets paging and fetches the
 * first page into historyList through onGetTripHistory. When the end of the list comes into view,
 * the scroll listener calls loadMoreTrips, and onLoadMore appends each further page and advances
 * currentPage. The server's "next" field marks the last page, after which no more pages are
 * requested. When isTrip is "trip_info", tapping a row passes that trip's fields to LostAndFound
 * and pops the back stack.
 */
package seltator.hayr.CarList;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.lostfoundimage.LostAndFound;
import seltator.hayr.model.TripHistoryInfo;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import vaibhav.webhandler.W;
import vaibhav.webhandler.WebServiceHandler;

public class TripHistory extends BaseFragment {
    private int count;
    TripHistoryAdapter historyAdapter;
    LinearLayoutManager layoutManager;
    RecyclerView recycler_trip_history;
    private int currentPage = 1;
    /**
     * Trip models built by Gson. The adapter reads this field on each call, so reassigning it in
     * onGetTripHistory takes effect after notifyDataSetChanged.
     */
    ArrayList<TripHistoryInfo.Results> historyList = new ArrayList<>();
    private boolean isLastPage = false;
    private boolean isLoading = false;
    String isTrip = "";
    String st_history="";
    /**
     * The page whose end last triggered a load. While it equals currentPage, the scroll listener
     * does not request again.
     */
    int prevPage = -1;
    /**
     * Raises isLoading before a request and lowers it afterwards; the scroll listener checks it.
     */
    WebServiceHandler.WebServiceInterface webServiceInterface = new WebServiceHandler.WebServiceInterface() {
        public void pre() {
            TripHistory.this.isLoading = true;
        }

        public void post(WebServiceHandler webServiceHandler, String result, int responseCode) {
            TripHistory.this.isLoading = false;
        }

        public void background() {  }
    };

    public static Fragment newInstance(Context context, String isTrip) {
        TripHistory tripHistory = new TripHistory();
        // Kept in the arguments, which a recreated fragment gets back.
        Bundle args = new Bundle();
        args.putString("isTrip", isTrip);
        tripHistory.setArguments(args);
        return tripHistory;
    }

    public void initView(View view) {
        // Read back from the arguments set in newInstance. The fragment must come from
        // newInstance, since getArguments would otherwise be null.
        isTrip = getArguments().getString("isTrip");
        recycler_trip_history = (RecyclerView) getView(R.id.recyclerView_trip_history);
        layoutManager = new LinearLayoutManager(this.activity);
        recycler_trip_history.setLayoutManager(layoutManager);
        // The adapter must exist before loadTrips, which notifies it.
        historyAdapter = new TripHistoryAdapter();
        recycler_trip_history.setAdapter(historyAdapter);
        recycler_trip_history.addOnScrollListener(recyclerViewOnScrollListener);
        loadTrips();
    }

    private void loadTrips() {
        // Both page markers are set to -1, so prevPage equals currentPage. The scroll listener
        // therefore cannot ask for more until the first page arrives and sets currentPage to 1.
        this.prevPage = -1;
        this.count = 0;
        this.currentPage = -1;
        this.isLastPage = false;
        historyList.clear();
        historyAdapter.notifyDataSetChanged();
        // Fetches the unpaged first request; the reply goes to onGetTripHistory under request code
        // 1.
        W.w(this.activity, this, GlobalConstant.getTripHistoryApi(), 1, "onGetTripHistory", "Please wait...").execute();
    }

    private void loadMoreTrips() {
        // Example: after the first page currentPage is 1, so this asks for ?page=2, and onLoadMore
        // then raises currentPage to 2.
        int nextPage = this.currentPage + 1;
        W.w(this.activity, this, GlobalConstant.getTripHistoryApi() + "?page=" + nextPage, 1, "onLoadMore", getString(R.string.text_please_wait)).execute();
    }

    public void onGetTripHistory(HashMap<String, Object> hashMap) {
        // The response must carry both "next" and "results". "next" holds the text "null" when the
        // server has no further page.
        if (hashMap.get("next").toString().equals("null")) {
            this.isLastPage = true;
        }

        this.historyList = new ArrayList<>();
        Gson gson = new Gson();
        // Replaces the list rather than appending to it, so this handler always shows only the
        // first page's results.
        this.historyList = gson.fromJson(hashMap.get("results").toString(), new TypeToken<ArrayList<TripHistoryInfo.Results>>() {  }.getType());
        historyAdapter.notifyDataSetChanged();
        Log.i("History List Size", "" + historyList.size());
        // Set after the list is in place. With prevPage still -1, this re-enables the scroll
        // listener's paging check.
        currentPage=1;
    }

    public void onLoadMore(HashMap<String, Object> hashMap) {
        if (hashMap.get("next").toString().equals("null")) {
            this.isLastPage = true;
        }
        Gson gson = new Gson();
        // Each further page is appended after the existing rows, in the order the server sends
        // them.
        ArrayList arrayList = gson.fromJson(hashMap.get("results").toString(), new TypeToken<ArrayList<TripHistoryInfo.Results>>() {
        }.getType());
        this.historyList.addAll(arrayList);
        historyAdapter.notifyDataSetChanged();
        // Incremented only once the page has arrived, so prevPage stays equal to currentPage while
        // the request is pending and repeated scroll events do not send it again.
        this.currentPage++;
    }

    public int getLayoutResID() {
        return R.layout.trips_history;
    }

    public class TripHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new TripHistoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trip_history_items, viewGroup, false));
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // Rows bind from the typed model. Each getter's value is concatenated into text, so a
            // null becomes "null" and the checks below swap in dashes.
            final TripHistoryInfo.Results pastTrips = historyList.get(position);
            TripHistoryHolder tripHistoryHolder = (TripHistoryHolder) viewHolder;
            // The currency sign is prefixed to the amount. A null amount gives text containing
            // "null", which is then shown as "--".
            tripHistoryHolder.tv_total_fare.setText(" \u20b9" + pastTrips.getAmount());
            if (tripHistoryHolder.tv_total_fare.getText().toString().contains("null")) {
                tripHistoryHolder.tv_total_fare.setText("--");
            }
            tripHistoryHolder.tv_reservation_time.setText("" + pastTrips.getReservation_time());
            if (tripHistoryHolder.tv_reservation_time.getText().toString().contains("null")) {
                tripHistoryHolder.tv_reservation_time.setText("---");
            }
            tripHistoryHolder.tv_cancellation_time.setText("" + pastTrips.getCancellation_time());
            if (tripHistoryHolder.tv_cancellation_time.getText().toString().contains("null")) {
                tripHistoryHolder.tv_cancellation_time.setText("---");
            }

            tripHistoryHolder.tv_start_time.setText("" + pastTrips.getStart_time());
            if (tripHistoryHolder.tv_start_time.getText().toString().contains("null")) {
                tripHistoryHolder.tv_start_time.setText("---");
            }


            // durations are whole minutes. A value of 0 shows "---", and so does a null or
            // non-numeric value, which throws.
            try {
                if (Integer.parseInt("" + pastTrips.getDurations()) == 0) {
                    tripHistoryHolder.tv_duration.setText("---");

                } else {
                    // durations are given in minutes
                    long minutes = Long.parseLong("" + pastTrips.getDurations());

                    // Worked case: 125 minutes gives days 0, hours 2 and minute = 125 - 120 = 5,
                    // so the text is "2H 5M".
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
                    tripHistoryHolder.tv_duration.setText(str_final_time);

                }
            } catch (Exception e) {
                tripHistoryHolder.tv_duration.setText("---");
                e.printStackTrace();
            }

            try {
                // Each time field is tried first as a timestamp ending in a literal 'Z', and
                // later, in the blocks below, as one with a dot after the seconds. Each try is
                // separate, so a field matching either form is shown in the device's default zone
                // as day-month-year and time. A field matching neither keeps its raw text or
                // dashes.
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                String local_date = "" + pastTrips.getReservation_time();
                Date finaldate = format2.parse(local_date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tripHistoryHolder.tv_reservation_time.setText(sdf.format(finaldate));

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                String local_date = "" + pastTrips.getCancellation_time();
                Date finaldate = format2.parse(local_date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tripHistoryHolder.tv_cancellation_time.setText(sdf.format(finaldate));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                String local_date = "" + pastTrips.getStart_time();
                Date finaldate = format2.parse(local_date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tripHistoryHolder.tv_start_time.setText(sdf.format(finaldate));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A value that matched the 'Z' form has no dot after the seconds and fails here,
                // so its earlier result stays. A value with fractional seconds failed above and is
                // converted here, since parse ignores the digits after the dot.
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
                format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                String local_date = "" + pastTrips.getCancellation_time();
                Date finaldate = format2.parse(local_date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tripHistoryHolder.tv_cancellation_time.setText(sdf.format(finaldate));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
                format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                String local_date = "" + pastTrips.getReservation_time();
                Date finaldate = format2.parse(local_date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tripHistoryHolder.tv_reservation_time.setText(sdf.format(finaldate));

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
                format2.setTimeZone(TimeZone.getTimeZone("UTC"));
                String local_date = "" + pastTrips.getStart_time();
                Date finaldate = format2.parse(local_date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tripHistoryHolder.tv_start_time.setText(sdf.format(finaldate));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Row taps are wired only when the list was opened with isTrip set to "trip_info".
            if (isTrip.equals("trip_info")) {
                tripHistoryHolder.mView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {

                            // Switches the dashboard to arrow mode. It then hands this trip's
                            // reservation, start and cancellation times, amount, id and duration
                            // to LostAndFound's update, together with main_container and the
                            // "first_time" marker. Finally it pops the top back-stack entry at
                            // once; any exception is only logged.
                            activity.changeMode(Dashboard.MODE_ARROW);
                            LostAndFound.getInstance().update(activity, R.id.main_container, pastTrips.getReservation_time() , pastTrips.getStart_time() , pastTrips.getCancellation_time(), pastTrips.getAmount()+"" , "first_time" , ""+pastTrips.getId() ,""+pastTrips.getDurations());
                            activity.getFragmentManager().popBackStackImmediate();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (position % 2 == 0) {
                tripHistoryHolder.li_history_backg.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                tripHistoryHolder.li_history_backg.setBackgroundColor(getResources().getColor(R.color.white));
            }

        }

        public int getItemCount() {
            return historyList.size();
        }

        private class TripHistoryHolder extends RecyclerView.ViewHolder {
            /**
             * The whole row view, used as the tap target in trip_info mode.
             */
            public final View mView;
            LinearLayout li_history_backg;
            ATextView tv_reservation_time,tv_start_time,
                    tv_duration,
                    tv_cancellation_time,
                    tv_total_fare;



            public TripHistoryHolder(View view) {
                super(view);
                this.mView = view;
                this.li_history_backg = (LinearLayout) view.findViewById(R.id.linear_history_background);
                this.tv_reservation_time = (ATextView) view.findViewById(R.id.text_reservation_time);
                this.tv_start_time = (ATextView) view.findViewById(R.id.text_start_time);
                this.tv_duration = (ATextView) view.findViewById(R.id.text_duration);
                this.tv_cancellation_time = (ATextView) view.findViewById(R.id.text_cancellation_time);
                this.tv_total_fare = (ATextView) view.findViewById(R.id.text_total_fare);

            }

        }

    }

    /**
     * Loads the next page when the last row comes into view. Every condition must hold: no request
     * in flight, not the last page, this page not already requested, visible rows reaching the
     * end, a valid first position, and the layout manager holding at least as many items as the
     * list.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int childCount = TripHistory.this.layoutManager.getChildCount();
            int itemCount = TripHistory.this.layoutManager.getItemCount();
            int findFirstVisibleItemPosition = TripHistory.this.layoutManager.findFirstVisibleItemPosition();
            // Example: with 10 items, first visible position 6 and 4 rows on screen, 6 + 4 >= 10
            // triggers a load. prevPage is set before the request, so later scroll events for the
            // same page are ignored.
            if (!TripHistory.this.isLoading && !TripHistory.this.isLastPage && TripHistory.this.prevPage != TripHistory.this.currentPage && childCount + findFirstVisibleItemPosition >= itemCount && findFirstVisibleItemPosition >= 0 && itemCount >= TripHistory.this.historyList.size()) {
                TripHistory.this.prevPage = TripHistory.this.currentPage;
                TripHistory.this.loadMoreTrips();
            }
        }
    };
}
