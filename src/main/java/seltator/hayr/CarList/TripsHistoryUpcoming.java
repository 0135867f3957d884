/*
 * Shows a trips screen with two swipeable pages, history at position 0 and upcoming at position 1,
 * under a header set to TRIPS. The tab labels and the pager are kept in step from both sides.
 * Tapping a label moves the pager, and any page selection, by tap or by swipe, shows the matching
 * indicator view and hides the other. The isTrip string, read from the fragment arguments in
 * onCreate, is handed to both page fragments when the adapter creates them.
 */
package seltator.hayr.CarList;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import seltator.hayr.R;
import seltator.hayr.model.TripHistoryInfo;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.util.ArrayList;

public class TripsHistoryUpcoming  extends BaseFragment {
    ATextView tv_tab_history, tv_tab_upcoming;
    ViewPager trips_pager;
    TripsPagerAdapter tripsPagerAdapter;
    View vw_History, vw_upcoming;
    /**
     * Set once in onCreate and passed unchanged to both page fragments.
     */
    String isTrip = "";
    FragmentStatePagerAdapter adapter;
    String str_history = "";
    ArrayList<TripHistoryInfo.Results> historyList;

    /**
     * Opens the screen without arguments, so onCreate finds none and isTrip stays the empty
     * string.
     */
    public static void newInstanceWithAddToBackstack(BaseActivity activity, int container) {
        Utilities.loadFragment(activity, new TripsHistoryUpcoming(), container, true);
    }

    public static void newInstance(BaseActivity activity, int container, String isTrips) {
        TripsHistoryUpcoming frg = new TripsHistoryUpcoming();
        // Kept in the arguments, which a recreated fragment gets back.
        Bundle args = new Bundle();
        args.putString("isTrip", isTrips);
        frg.setArguments(args);
        Utilities.loadFragment(activity, frg, container, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) isTrip = getArguments().getString("isTrip");

    }

    @Override
    public int getLayoutResID() {
        return (R.layout.trips_history_upcomings);
    }

    @Override
    public void initView(View view) {
        activity.setHeader("TRIPS");



        tv_tab_history = (ATextView) getView(R.id.text_tab_history);
        tv_tab_upcoming = (ATextView) getView(R.id.text_tab_upcoming);
        trips_pager = (ViewPager) getView(R.id.view_pager_trips);
        vw_History = getView(R.id.view_History);
        vw_upcoming = getView(R.id.view_upcoming);

        // Child fragment manager is only available from API 17
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Pages are then child fragments of this one, so they are managed within this
            // fragment's own lifecycle.
            adapter = new TripsPagerAdapter(activity, this.getChildFragmentManager());
        }
        else
        {
            adapter = new TripsPagerAdapter(activity, this.getFragmentManager());
        }

        tv_tab_history.setOnClickListener(new TabHistoryClickListener());
        tv_tab_upcoming.setOnClickListener(new TabUpcomingClickListener());

        trips_pager.setAdapter(adapter);
        // Starts on the history page, so only the history indicator stays visible, matching page
        // 0.
        trips_pager.setCurrentItem(0);
        vw_upcoming.setVisibility(View.GONE);

        // Registered so that swipes, not just taps, update the indicators.
        trips_pager.setOnPageChangeListener(new TripsPageChangeListener());
    }

    /**
     * Shows the history indicator and moves to page 0; if the page changes, the page change
     * listener then applies the same state again.
     */
    class TabHistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            vw_History.setVisibility(View.VISIBLE);
            vw_upcoming.setVisibility(View.GONE);
            trips_pager.setCurrentItem(0);
        }
    }

    class TabUpcomingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            vw_History.setVisibility(View.GONE);
            vw_upcoming.setVisibility(View.VISIBLE);
            trips_pager.setCurrentItem(1);
        }
    }

    class TripsPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions follow getCount, where 0 is history and 1 is upcoming, so no other value
            // arrives here.
            switch (position) {
                case 0:
                    trips_pager.setCurrentItem(0);
                    vw_History.setVisibility(View.VISIBLE);
                    vw_upcoming.setVisibility(View.GONE);

                    break;
                case 1:
                    trips_pager.setCurrentItem(1);
                    vw_History.setVisibility(View.GONE);
                    vw_upcoming.setVisibility(View.VISIBLE);

                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    /**
     * FragmentStatePagerAdapter may destroy a page fragment that leaves the screen and keep only
     * its saved state. It then calls getItem again to build a fresh one when the page returns, so
     * each page must be rebuildable from isTrip alone.
     */
    public class TripsPagerAdapter extends FragmentStatePagerAdapter {
        private LayoutInflater layoutInflater;
        Context context;

        public TripsPagerAdapter(Context context,FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The pager asks only for positions 0 to getCount() - 1, so the null branch is not
            // reached through it.
            switch (position) {
                case 0:
                    return TripHistory.newInstance(context, isTrip);

                case 1:
                    return TripComings.newInstance(context, isTrip);

                default:
                    return null;
            }

        }


        @Override
        public int getCount() {
            // Two pages, matching the two tab labels and the two cases in getItem and
            // onPageSelected.
            return 2;
        }

    }

}
