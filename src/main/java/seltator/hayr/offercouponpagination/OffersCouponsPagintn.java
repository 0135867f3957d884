/*
 * Lists promotion codes from a paged endpoint in a RecyclerView and lets the user open one to
 * apply it. initView resets the list and page counter, then requests the first page, whose reply
 * goes to onResult. Later pages are requested by tapping the trailing load-more row, and their
 * replies go to onResultPagination. Both handlers append to the shared list, advance the shared
 * page counter or set it to 0, and refresh the adapter, which reads list and page directly.
 */
package seltator.hayr.offercouponpagination;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import vaibhav.webhandler.W;

public class OffersCouponsPagintn extends BaseFragment {
    RecyclerView offer_recycler;
    OffersCouponsAdapter couponsAdapter;
    int firstVisibleItem, visibleItemCount, totalItemCount, pastVisiblesItems;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    /**
     * This is the number of the next page to fetch. It is 1 before the first reply, 2 or more
     * while the server reports a next page, and 0 once none remains.
     */
    int page = 1;
    List<HashMap<String, Object>> list = new ArrayList<>();

    public static void newInstanceWithAddToBackstack(BaseActivity activity, int frameLayoutId) {
        Utilities.loadFragment(activity, new OffersCouponsPagintn(), frameLayoutId, true);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.offers_coupons_recycler;
    }

    @Override
    public void initView(View view) {
        activity.setHeader("OFFERS & COUPONS");


        offer_recycler = (RecyclerView) getView(R.id.offer_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);


        offer_recycler.setLayoutManager(linearLayoutManager);
        couponsAdapter = new OffersCouponsAdapter();
        offer_recycler.setAdapter(couponsAdapter);
        // Resetting here means each call of initView starts from an empty list and page 1 before
        // the first page is requested.
        list = new ArrayList<>();
        page = 1;
        W.w(activity, this, GlobalConstant.getPromoCodesApi(), 1, "onResult", "Please wait...").execute();

    }



    private void onResult(HashMap<String, Object> hashMap) {

        try {
            JSONArray jsonArray = (JSONArray) hashMap.get("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> coupon = Utilities.getHashMapFromJsonObject(jsonArray.getJSONObject(i).toString());
                list.add(coupon);
            }
            // This is checked after appending, so the dialog appears only when the very first page
            // comes back with no results.
            if (page == 1 && list.size() == 0) {
                Utilities.showDialog(activity, "Sorry,There are no promotion codes.");
            }
            // page 0 marks that there is no further page to load
            if (hashMap.get("next") != null && !((hashMap.get("next") + "").equals("null"))) {
                ++page;
            } else {
                page = 0;
            }
            couponsAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * This works like onResult but shows no dialog for an empty page. The string
     * "onResultPagination" passed with the load-more request must stay equal to this method's
     * name.
     */
    private void onResultPagination(HashMap<String, Object> hashMap) {

        try {
            JSONArray jsonArray = (JSONArray) hashMap.get("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> coupon = Utilities.getHashMapFromJsonObject(jsonArray.getJSONObject(i).toString());
                list.add(coupon);
            }

            // A JSON null for "next" becomes the text "null" when joined with "", so both a
            // missing key and a JSON null end paging. For example, page 2 with a next link moves
            // to 3; with a null next it becomes 0.
            if (hashMap.get("next") != null && !((hashMap.get("next") + "").equals("null"))) {
                ++page;
            } else {
                page = 0;
            }
            couponsAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();

        }


    }


    public class OffersCouponsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {

            // one extra "load more" row while further pages exist
            if (page > 1) {
                // Example: a first reply with 10 coupons and a next link sets page to 2. The count
                // is then 11, and position 10 becomes the load-more row.
                return list.size() + 1;
            } else
                return list.size();


        }


        @Override
        public int getItemViewType(int position) {
            // Positions inside the list are coupons (type 0). The one position past the list's end
            // is the load-more row (type 1).
            return (position < list.size()) ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_coupons_items, parent, false);
                return new OffersCouponsHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more, parent, false);
                // The load-more layout reuses the coupon holder. onBindViewHolder touches only its
                // mView, so the coupon fields may be absent in that layout.
                return new OffersCouponsHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            OffersCouponsHolder offersCouponsHolder = (OffersCouponsHolder) holder;
            if (getItemViewType(position) == 0) {
                offersCouponsHolder.tv_offer_title.setText(list.get(position).get("title") + "");
                offersCouponsHolder.tv_coupons_code.setText(list.get(position).get("code") + "");
                offersCouponsHolder.tv_offer_description.setText(list.get(position).get("description") + "");
            } else {
                offersCouponsHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (page != 0) {
                            // The page number is sent as a query parameter. The guard skips the
                            // request once paging has ended.
                            W.w(activity, OffersCouponsPagintn.this, GlobalConstant.getPromoCodesApi() + "?page=" + page, 1, "onResultPagination", "Please wait...").execute();
                        }
                    }
                });
                return;
            }

            // "is_applied" must be present and hold a Boolean. Only true marks the row as applied,
            // replaces the code text and shows the check image.
            if (list.get(position).get("is_applied").equals(true)) {
                offersCouponsHolder.img_selected.setImageResource(R.mipmap.checked);
                offersCouponsHolder.tv_coupons_code.setClickable(false);
                offersCouponsHolder.tv_coupons_code.setText("Already Applied !");
            } else {
                // Holders are reused across rows, so a check image left over from an applied
                // coupon has to be cleared here.
                offersCouponsHolder.img_selected.setImageDrawable(null);
                offersCouponsHolder.tv_coupons_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // end_date becomes the valid-until text on the detail screen. Missing
                        // fields arrive there as the text "null".
                        CouponsApply.newInstanceWithBackStack(activity, R.id.main_container,
                                list.get(position).get("title") + "", list.get(position).get("code") + "", list.get(position).get("description") + "", list.get(position).get("end_date") + "");
                    }
                });

            }



        }

        public class OffersCouponsHolder extends RecyclerView.ViewHolder {
            ATextView tv_offer_title, tv_coupons_code, tv_coupon_validUpto, tv_offer_description;
            ImageView img_selected;
            public final View mView;


            public OffersCouponsHolder(View view) {
                super(view);
                mView = view;
                tv_offer_title = (ATextView) view.findViewById(R.id.textView_offer_title);
                tv_coupons_code = (ATextView) view.findViewById(R.id.textView_coupons_code);
                tv_offer_description = (ATextView) view.findViewById(R.id.textView_offer_description);

                img_selected = (ImageView) view.findViewById(R.id.imgView_selected);

            }
        }

    }

}
