/*
 * Shows the promo codes fetched from the server as a scrolling list of title, code and description
 * cards. initView starts the request, sets the header, and sets up the RecyclerView with a
 * vertical LinearLayoutManager and a scroll listener. onGetPromoCodes parses the "results" entry
 * with Gson into couponsArrayList and only then attaches the adapter. The adapter reads that
 * shared list for both its count and each bound row. The scroll listener keeps its own counters in
 * fields so they carry over from one scroll event to the next.
 */
package seltator.hayr.account;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import seltator.hayr.R;
import seltator.hayr.model.OfferCouponInfo;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import vaibhav.webhandler.W;

public class OffersCoupons extends BaseFragment {
    OffersCouponsAdapter couponsAdapter;
    RecyclerView offer_recycler;
    int firstVisibleItem, visibleItemCount, totalItemCount,pastVisiblesItems;
    /**
     * previousTotal and loading work as a gate: while loading is true, the end-of-list check is
     * held back until the item count grows past previousTotal.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;

    /**
     * Starts empty and is swapped wholesale by onGetPromoCodes; the adapter reads this field on
     * every call, so it always sees the current list.
     */
    ArrayList<OfferCouponInfo.ResultsBean> couponsArrayList = new ArrayList<OfferCouponInfo.ResultsBean>();

    public OffersCoupons() {
    }

    /**
     * Replace this fragment at a layout and add it to backstack
     *
     * @param activity
     * @param resID    layout resource Id Container where fragment needs to
     *                 replaced
     */
    public static void newInstanceWithAddToBackstack(BaseActivity activity, int resID) {
        OffersCoupons fragment = new OffersCoupons();
        Utilities.loadFragment(activity, fragment, resID, true);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.offers_coupons_recycler;
    }

    @Override
    public void initView(View inflatedView) {
        // The string names the handler method onGetPromoCodes below, so the two must be kept in
        // step if either is renamed.
        W.w(activity, this, GlobalConstant.getPromoCodesApi(), 1, "onGetPromoCodes", "Please wait...").execute();
        activity.setHeader("OFFERS & COUPONS");
        offer_recycler = (RecyclerView) getView(R.id.offer_recyclerview);
        LinearLayoutManager layoutManager=new LinearLayoutManager(activity);
        offer_recycler.setLayoutManager(layoutManager);
        couponsAdapter = new OffersCouponsAdapter();
        offer_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls (dy <= 0) and pure horizontal moves skip all bookkeeping.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // On the first downward scroll previousTotal is 0, so any non-empty list
                    // clears loading and records its size, for example 20.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // With 20 items, 6 on screen and the first visible at position 10, 20 - 6 = 14
                    // <= 10 + 5, so the end is reported and loading is set again until the count
                    // grows.
                    if (!loading && (totalItemCount - visibleItemCount)<=(pastVisiblesItems + visibleThreshold)) {
                        // End has been reached
                        Log.i("Yaeye!", "end called");
                        loading = true;
                    }
                }
            }
        });

    }

    public void onGetPromoCodes(HashMap<String, Object> json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<OfferCouponInfo.ResultsBean>>() {
        }.getType();
        // The "results" value is turned back into JSON text with toString and parsed as a list of
        // ResultsBean.
        couponsArrayList = gson.fromJson(json.get("results").toString(), listType);
        // The adapter is attached only after the list is filled, so until the response arrives the
        // RecyclerView has no adapter and shows nothing.
        offer_recycler.setAdapter(couponsAdapter);
    }

    public class OffersCouponsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public OffersCouponsAdapter() {
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.offers_coupons_items, viewGroup, false);
            return new OffersCouponsHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            OfferCouponInfo.ResultsBean resultsBean = couponsArrayList.get(i);
            OffersCouponsHolder offersCouponsHolder = (OffersCouponsHolder) viewHolder;
            // String concatenation turns a null field into the text "null" instead of throwing.
            offersCouponsHolder.tv_offer_title.setText("" + resultsBean.getTitle());
            offersCouponsHolder.tv_coupons_code.setText("" + resultsBean.getCode());
            offersCouponsHolder.tv_offer_description.setText("" + resultsBean.getDescription());
        }

        @Override
        public int getItemCount() {
            return couponsArrayList.size();
        }

        private class OffersCouponsHolder extends RecyclerView.ViewHolder {

            final ATextView tv_offer_title, tv_coupons_code, tv_offer_description;


            public OffersCouponsHolder(View view) {
                super(view);
                tv_offer_title = (ATextView) view.findViewById(R.id.textView_offer_title);
                tv_coupons_code = (ATextView) view.findViewById(R.id.textView_coupons_code);
                tv_offer_description = (ATextView) view.findViewById(R.id.textView_offer_description);
            }
        }
    }
}
