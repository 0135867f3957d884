/*
 * Shows a fare-details screen as a fragment. It fills four summary labels from one response map
 * and shows four groups of fare bands in a fixed vertical list, one row per group. initView wires
 * the views and passes the name onFairDetails to W.w. onFairDetails copies the label values,
 * parses the short, middle, long and additional_surcharge JSON arrays into four fragment fields,
 * and only then attaches the outer adapter. Each outer row's holder builds its own nested
 * RecyclerView and adapter, and those inner adapters read the shared list fields directly at bind
 * time, so the lists must be assigned before the outer adapter is attached.
 */
package seltator.hayr.CarList;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vaibhav.webhandler.W;

/**
 * getLayoutResID and initView override BaseFragment hooks. The list fields below are written by
 * onFairDetails and read by the nested adapters, which are non-static inner classes and reach them
 * through the fragment instance.
 */
public class FairDetailsRecycler extends BaseFragment {
    /**
     * Each list holds one element per fare band, and each element's toString must be JSON object
     * text with start, price and unit keys, plus end for every group but long. All four lists stay
     * null until onFairDetails assigns them.
     */
    ArrayList arrayList_short = null;
    ArrayList arrayList_medium = null;
    ArrayList arrayList_additional = null;
    ArrayList arrayList_long = null;
    RecyclerView fair_details_recycler;
    FairDetailsRecyclerAdaper fairDetailsRecyclerAdaper;
    /**
     * Summary labels, each set once from a top-level key of the response map in onFairDetails.
     */
    ATextView tv_relaxation_time;
    ATextView tv_minimum_charge;
    ATextView tv_free_minutes;

    ATextView tv_parking_charges;

    @Override
    public int getLayoutResID() {
        return R.layout.fair_details_recycler;
    }

    @Override
    public void initView(View view) {
        activity.setHeader("FARE DETAILS");
        fair_details_recycler = (RecyclerView) getView(R.id.fair_details_recyclerview);
        // The adapter is created here but attached only in onFairDetails, so the nested adapters
        // never ask for list sizes before the lists are assigned. On an error response it is never
        // attached and the list stays empty.
        fairDetailsRecyclerAdaper = new FairDetailsRecyclerAdaper();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        fair_details_recycler.setLayoutManager(linearLayoutManager);
        tv_relaxation_time = (ATextView) view.findViewById(R.id.textView_relaxation_time);
        tv_minimum_charge = (ATextView) view.findViewById(R.id.textView_minimum_charge);
        tv_free_minutes = (ATextView) view.findViewById(R.id.textView_free_minutes);
        tv_parking_charges = view.findViewById(R.id.textView_parking_charges);
        // The string onFairDetails passed here is the name of the handler method below, and
        // nothing else in the shown code calls that method, so keep the string and the method name
        // identical when renaming either.
        W.w(activity, this, GlobalConstant.getCustomerPlanApi(), 1, "onFairDetails", getString(R.string.text_please_wait)).execute();

    }

    /**
     * On an error key it shows that message in a dialog and returns without attaching the adapter.
     * Otherwise it expects cancel_relaxation_time, minimum_charge, free_minutes and parking_fees
     * to be present, since toString on a missing value throws before any list is parsed.
     */
    public void onFairDetails(HashMap<String, Object> hashMap) {
        if (hashMap.containsKey("error")) {
            Utilities.showDialog(activity, hashMap.get("error").toString());

        } else {
            JSONArray jsonArray;
            // Example: cancel_relaxation_time 5 gives "CANCEL GRACE TIME : 5 Minutes",
            // minimum_charge 50 gives "MINIMUM CHARGE : ₹ 50", and parking_fees 2 gives "PARKING
            // CHARGES : 2 /Minutes".
            tv_relaxation_time.setText("CANCEL GRACE TIME : " + hashMap.get("cancel_relaxation_time").toString()+" Minutes");
            tv_minimum_charge.setText("MINIMUM CHARGE : ₹ " + hashMap.get("minimum_charge").toString());
            tv_free_minutes.setText("FREE MINUTES : " + hashMap.get("free_minutes").toString());
            tv_parking_charges.setText("PARKING CHARGES : " + hashMap.get("parking_fees").toString()+" /Minutes");

            try {
                // The empty list is assigned first so that if the parse throws, arrayList_short is
                // still a non-null empty list. That matters because
                // FairShortHolderAdapter.getItemCount has no null check. The catch takes any
                // Exception, including a missing short key.
                arrayList_short = new ArrayList();
                arrayList_short = Utilities.getArrayListFromJsonArray(hashMap.get("short").toString());
                Log.i("short Size..", arrayList_short.size() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Parsing the array and reading element 0 up front makes an empty array, a first
                // element that is not an object, or unparsable text throw JSONException. That
                // skips every assignment below, so arrayList_medium keeps its previous value,
                // which is null on the first response. Only JSONException is caught here, unlike
                // the short block.
                jsonArray = new JSONArray(hashMap.get("middle").toString());
                jsonArray.getJSONObject(0);
                arrayList_medium = new ArrayList();
                JSONObject jobj = new JSONObject(hashMap);
                arrayList_medium.add(0, jobj);
                arrayList_medium = Utilities.getArrayListFromJsonArray(hashMap.get("middle").toString());
                Log.i("short Size", arrayList_medium.size() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Same guard as the middle block: an empty or unparsable long array leaves
                // arrayList_long unassigned, and the long adapter's null check then reports zero
                // items.
                jsonArray = new JSONArray(hashMap.get("long").toString());
                jsonArray.getJSONObject(0);
                arrayList_long = new ArrayList();
                JSONObject jobj = new JSONObject(hashMap);
                arrayList_long.add(0, jobj);
                arrayList_long = Utilities.getArrayListFromJsonArray(hashMap.get("long").toString());
                Log.i("short Size", arrayList_long.size() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Same guard again for additional_surcharge; on failure arrayList_additional keeps
                // its previous value and its nested list shows nothing.
                jsonArray = new JSONArray(hashMap.get("additional_surcharge").toString());
                jsonArray.getJSONObject(0);
                arrayList_additional = new ArrayList();
                JSONObject jobj = new JSONObject(hashMap);
                arrayList_additional.add(0, jobj);
                arrayList_additional = Utilities.getArrayListFromJsonArray(hashMap.get("additional_surcharge").toString());
                Log.i("short Size", arrayList_additional.size() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Attaching here, after every list step above, is what lets the nested adapters read
            // the list fields safely. The notify call asks the list to redraw all four rows.
            fair_details_recycler.setAdapter(fairDetailsRecyclerAdaper);
            fairDetailsRecyclerAdaper.notifyDataSetChanged();
        }


    }

    /**
     * Creates a fresh fragment and hands it to Utilities.loadFragment with the given container id
     * and true as the final flag.
     */
    public static void newInstanceWithAddToBackstack(BaseActivity baseActivity, int containerId) {

        Utilities.loadFragment(baseActivity, new FairDetailsRecycler(), containerId, true);
    }

    /**
     * Outer adapter with a fixed count of four rows, one per fare group. Its rows carry no bound
     * data of their own, so onBindViewHolder is empty and each row's content comes from the nested
     * adapter its holder builds in its constructor.
     */
    public class FairDetailsRecyclerAdaper extends RecyclerView.Adapter {

        final int FAIR_SHORT = 0;
        final int FAIR_MEDIUM = 1;
        final int FAIR_LONG = 2;
        final int FAIR_ADDITIONAL_CHARGE = 3;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType. Values 0 to 2 get their own layouts, and any
            // other value, including FAIR_ADDITIONAL_CHARGE (3), falls through to the
            // additional-charge layout.
            switch (viewType) {
                case FAIR_SHORT: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_recycler, parent, false);
                    return new FairShortHolder(view);
                }
                case FAIR_MEDIUM: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.medium_recycler, parent, false);
                    return new FairMediumHolder(view);
                }
                case FAIR_LONG: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.long_recycler, parent, false);
                    return new FairLongHolder(view);
                }
                default: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addional_recycler, parent, false);
                    return new FairAdditinalChargeHolder(view);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position maps one-to-one onto the constants: 0 is short, 1 medium, 2 long, and 3
            // additional charge. With getItemCount fixed at 4, the else branch is reached only for
            // position 3.
            if (position == 0) {
                return FAIR_SHORT;
            } else if (position == 1) {
                return FAIR_MEDIUM;
            } else if (position == 2) {
                return FAIR_LONG;
            } else {
                return FAIR_ADDITIONAL_CHARGE;
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // Fixed at four whatever the lists hold. A group with no bands still gets its row, and
            // its nested list then has zero items.
            return 4;
        }


    }

    /**
     * Holder for row 0. It builds a vertical nested RecyclerView over arrayList_short when the row
     * is created; because the outer onBindViewHolder is empty, this nested adapter is the only
     * thing that fills the row.
     */
    public class FairShortHolder extends RecyclerView.ViewHolder {
        RecyclerView fair_short_recycler;
        FairShortHolderAdapter fairShortHolderAdapter;

        public FairShortHolder(View itemView) {
            super(itemView);
            fair_short_recycler = (RecyclerView) itemView.findViewById(R.id.fair_short_recyclerview);
            // The nested layout manager takes the fragment's activity as context, which this
            // non-static inner class can reach directly.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            fair_short_recycler.setLayoutManager(linearLayoutManager);
            fairShortHolderAdapter = new FairShortHolderAdapter();
            fair_short_recycler.setAdapter(fairShortHolderAdapter);
            fairShortHolderAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Holder for row 1, built like the short holder but over arrayList_medium through
     * FairMediumHolderAdapter.
     */
    public class FairMediumHolder extends RecyclerView.ViewHolder {
        RecyclerView fair_medium_recycler;
        FairMediumHolderAdapter fairMediumHolderAdapter;

        public FairMediumHolder(View itemView) {
            super(itemView);
            fair_medium_recycler = (RecyclerView) itemView.findViewById(R.id.fair_medium_recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            fair_medium_recycler.setLayoutManager(linearLayoutManager);
            fairMediumHolderAdapter = new FairMediumHolderAdapter();
            fair_medium_recycler.setAdapter(fairMediumHolderAdapter);
            fairMediumHolderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holder for row 2, built like the short holder but over arrayList_long through
     * FairLongHolderAdapter.
     */
    public class FairLongHolder extends RecyclerView.ViewHolder {
        RecyclerView fair_long_recycler;
        FairLongHolderAdapter fairLongHolderAdapter;

        public FairLongHolder(View itemView) {
            super(itemView);
            fair_long_recycler = (RecyclerView) itemView.findViewById(R.id.fair_long_recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            fair_long_recycler.setLayoutManager(linearLayoutManager);
            fairLongHolderAdapter = new FairLongHolderAdapter();
            fair_long_recycler.setAdapter(fairLongHolderAdapter);
            fairLongHolderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holder for row 3 and for any other view type, built over arrayList_additional through
     * FairAdditinalChargeHolderAdapter.
     */
    public class FairAdditinalChargeHolder extends RecyclerView.ViewHolder {
        RecyclerView fair_additional_recycler;
        FairAdditinalChargeHolderAdapter fairAdditinalChargeHolderAdapter;

        public FairAdditinalChargeHolder(View itemView) {
            super(itemView);
            fair_additional_recycler = (RecyclerView) itemView.findViewById(R.id.fair_additional_recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            fair_additional_recycler.setLayoutManager(linearLayoutManager);
            fairAdditinalChargeHolderAdapter = new FairAdditinalChargeHolderAdapter();
            fair_additional_recycler.setAdapter(fairAdditinalChargeHolderAdapter);
        }
    }


    /**
     * Lists the short bands, one item view per element of arrayList_short, each element parsed
     * from its toString as JSON when bound.
     */
    public class FairShortHolderAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_recycler_items, parent, false);
            return new FairShortHolderAdapterHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FairShortHolderAdapterHolder fairShortHolderAdapterHolder = (FairShortHolderAdapterHolder) holder;
            try {
                // Example: an element {start:0, end:10, price:5, unit:"min"} shows "0 - 10
                // Minutes" and "₹ 5/min". Text that is not a JSON object, or a missing key, throws
                // JSONException, caught below, so the text views keep whatever they held before,
                // which may be a recycled row's text.
                JSONObject jsonObject = new JSONObject(arrayList_short.get(position).toString());
                fairShortHolderAdapterHolder.tv_short_time.setText(jsonObject.get("start").toString() + " - " + jsonObject.get("end").toString() + " Minutes");
                fairShortHolderAdapterHolder.tv_short_charges.setText("₹ " + jsonObject.get("price").toString() + "/" + jsonObject.get("unit").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {

            // This relies on onFairDetails having set arrayList_short to a list before the outer
            // adapter, and with it this one, is attached.
            return arrayList_short.size();
        }

        /**
         * Binding writes tv_short_time and tv_short_charges, so the item layout must contain those
         * two ids. Otherwise findViewById gives null and setText throws.
         */
        public class FairShortHolderAdapterHolder extends RecyclerView.ViewHolder {
            ATextView tv_relaxation_time, tv_minimum_charge, tv_free_minutes, tv_short_charges, tv_middle_charges, tv_long_charges, tv_short_time, tv_middle_time, tv_long_time;

            public FairShortHolderAdapterHolder(View itemView) {
                super(itemView);
                tv_relaxation_time = (ATextView) itemView.findViewById(R.id.textView_relaxation_time);
                tv_minimum_charge = (ATextView) itemView.findViewById(R.id.textView_minimum_charge);
                tv_free_minutes = (ATextView) itemView.findViewById(R.id.textView_free_minutes);
                tv_short_charges = (ATextView) itemView.findViewById(R.id.textView_short_charges);
                tv_middle_charges = (ATextView) itemView.findViewById(R.id.textView_middle_charges);
                tv_long_charges = (ATextView) itemView.findViewById(R.id.textView_long_charges);
                tv_short_time = (ATextView) itemView.findViewById(R.id.textView_short_time);
                tv_middle_time = (ATextView) itemView.findViewById(R.id.textView_middle_time);
                tv_long_time = (ATextView) itemView.findViewById(R.id.textView_long_time);
            }
        }
    }

    /**
     * Uses the same item layout and text format as the short adapter, but reads arrayList_medium.
     */
    public class FairMediumHolderAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_recycler_items, parent, false);
            return new FairMediumHolderAdapterHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                FairMediumHolderAdapterHolder fairMediumHolderAdapterHolder = (FairMediumHolderAdapterHolder) holder;
                // Example: start 10, end 20, price 4, unit "min" gives "10 - 20 Minutes" and "₹
                // 4/min". A failed parse or missing key leaves the row's earlier text in place.
                JSONObject jsonObject = new JSONObject(arrayList_medium.get(position).toString());
                fairMediumHolderAdapterHolder.tv_short_time.setText(jsonObject.get("start").toString()+" - "+jsonObject.get("end").toString()+" Minutes");
                fairMediumHolderAdapterHolder.tv_short_charges.setText("₹ " + jsonObject.get("price").toString() + "/" + jsonObject.get("unit").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // the list stays unset when the server sends no middle-distance rates
            return arrayList_medium == null ? 0 : arrayList_medium.size();
        }

        public class FairMediumHolderAdapterHolder extends RecyclerView.ViewHolder {
            ATextView tv_relaxation_time, tv_minimum_charge, tv_free_minutes, tv_short_charges, tv_middle_charges, tv_long_charges, tv_short_time, tv_middle_time, tv_long_time;

            public FairMediumHolderAdapterHolder(View itemView) {
                super(itemView);
                tv_relaxation_time = (ATextView) itemView.findViewById(R.id.textView_relaxation_time);
                tv_minimum_charge = (ATextView) itemView.findViewById(R.id.textView_minimum_charge);
                tv_free_minutes = (ATextView) itemView.findViewById(R.id.textView_free_minutes);
                tv_short_charges = (ATextView) itemView.findViewById(R.id.textView_short_charges);
                tv_middle_charges = (ATextView) itemView.findViewById(R.id.textView_middle_charges);
                tv_long_charges = (ATextView) itemView.findViewById(R.id.textView_long_charges);
                tv_short_time = (ATextView) itemView.findViewById(R.id.textView_short_time);
                tv_middle_time = (ATextView) itemView.findViewById(R.id.textView_middle_time);
                tv_long_time = (ATextView) itemView.findViewById(R.id.textView_long_time);
            }
        }
    }

    /**
     * Uses the same item layout as the other groups, but reads arrayList_long and shows only a
     * lower bound for each band.
     */
    public class FairLongHolderAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_recycler_items, parent, false);
            return new FairLongHolderAdapterHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                FairLongHolderAdapterHolder fairLongHolderAdapterHolder = (FairLongHolderAdapterHolder) holder;
                JSONObject jsonObject = new JSONObject(arrayList_long.get(position).toString());
                // end is never read, so long elements bind without it. Example: start 30 gives "30
                // Minutes", a line break, then "   To Above".
                fairLongHolderAdapterHolder.tv_short_time.setText(jsonObject.get("start").toString() + " Minutes\n   To Above");
                fairLongHolderAdapterHolder.tv_short_charges.setText("₹ " + jsonObject.get("price").toString() + "/" + jsonObject.get("unit").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // the list stays unset when the server sends no long-distance rates
            return arrayList_long == null ? 0 : arrayList_long.size();
        }

        public class FairLongHolderAdapterHolder extends RecyclerView.ViewHolder {
            ATextView tv_relaxation_time, tv_minimum_charge, tv_free_minutes, tv_short_charges, tv_middle_charges, tv_long_charges, tv_short_time, tv_middle_time, tv_long_time;

            public FairLongHolderAdapterHolder(View itemView) {
                super(itemView);
                tv_relaxation_time = (ATextView) itemView.findViewById(R.id.textView_relaxation_time);
                tv_minimum_charge = (ATextView) itemView.findViewById(R.id.textView_minimum_charge);
                tv_free_minutes = (ATextView) itemView.findViewById(R.id.textView_free_minutes);
                tv_short_charges = (ATextView) itemView.findViewById(R.id.textView_short_charges);
                tv_middle_charges = (ATextView) itemView.findViewById(R.id.textView_middle_charges);
                tv_long_charges = (ATextView) itemView.findViewById(R.id.textView_long_charges);
                tv_short_time = (ATextView) itemView.findViewById(R.id.textView_short_time);
                tv_middle_time = (ATextView) itemView.findViewById(R.id.textView_middle_time);
                tv_long_time = (ATextView) itemView.findViewById(R.id.textView_long_time);
            }
        }
    }

    /**
     * Uses the same item layout and start/end/price/unit format as the short adapter, but reads
     * arrayList_additional.
     */
    public class FairAdditinalChargeHolderAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_recycler_items, parent, false);
            return new FairAdditinalChargeHolderAdapterHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FairAdditinalChargeHolderAdapterHolder fairAdditinalChargeHolderAdapterHolder = (FairAdditinalChargeHolderAdapterHolder) holder;
            try {
                // Example: start 0, end 5, price 2, unit "min" gives "0 - 5 Minutes" and "₹
                // 2/min". A JSONException skips the rest of the binding, leaving earlier text in
                // place.
                JSONObject jsonObject = new JSONObject(arrayList_additional.get(position).toString());
                fairAdditinalChargeHolderAdapterHolder.tv_short_time.setText(jsonObject.get("start").toString() + " - " + jsonObject.get("end").toString() + " Minutes");
                fairAdditinalChargeHolderAdapterHolder.tv_short_charges.setText("₹ " + jsonObject.get("price").toString() + "/" + jsonObject.get("unit").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // the list stays unset when the server sends no surcharges
            return arrayList_additional == null ? 0 : arrayList_additional.size();
        }

        /**
         * As with the other item holders, only tv_short_time and tv_short_charges are written
         * during binding, so those ids must exist in short_recycler_items.
         */
        public class FairAdditinalChargeHolderAdapterHolder extends RecyclerView.ViewHolder {
            ATextView tv_relaxation_time, tv_minimum_charge, tv_free_minutes, tv_short_charges, tv_middle_charges, tv_long_charges, tv_short_time, tv_middle_time, tv_long_time;

            public FairAdditinalChargeHolderAdapterHolder(View itemView) {
                super(itemView);
                tv_relaxation_time = (ATextView) itemView.findViewById(R.id.textView_relaxation_time);
                tv_minimum_charge = (ATextView) itemView.findViewById(R.id.textView_minimum_charge);
                tv_free_minutes = (ATextView) itemView.findViewById(R.id.textView_free_minutes);
                tv_short_charges = (ATextView) itemView.findViewById(R.id.textView_short_charges);
                tv_middle_charges = (ATextView) itemView.findViewById(R.id.textView_middle_charges);
                tv_long_charges = (ATextView) itemView.findViewById(R.id.textView_long_charges);
                tv_short_time = (ATextView) itemView.findViewById(R.id.textView_short_time);
                tv_middle_time = (ATextView) itemView.findViewById(R.id.textView_middle_time);
                tv_long_time = (ATextView) itemView.findViewById(R.id.textView_long_time);
            }
        }
    }
}
