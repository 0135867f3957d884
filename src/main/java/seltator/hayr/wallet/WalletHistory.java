/*
 * Shows the wallet's transactions as a paged list and opens a details screen for a tapped row.
 * initView sets up the RecyclerView and calls loadHistory, which resets paging and requests the
 * first page; onGetWalletHistory replaces historyList with that page and sets currentPage to 1.
 * The scroll listener then calls loadMoreHistory when the end of the list is visible, and
 * onLoadMore appends that page and advances currentPage. The inner adapter reads historyList
 * directly, so each change to it is followed by notifyDataSetChanged. Paging stops once a
 * response's next value prints as "null".
 */
package seltator.hayr.wallet;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import vaibhav.webhandler.W;

public class WalletHistory extends BaseFragment {


    RecyclerView recycler_wallet_history;
    WalletHistoryAdapter historyAdapter;
    LinearLayoutManager layoutManager;
    /**
     * currentPage is the last page already in historyList, or -1 while the first page is still
     * pending.
     */
    private int currentPage = 1,count;

    /**
     * Each element must print, through toString, as a JSON object, because the adapter parses it
     * again on every bind and click.
     */
    ArrayList historyList=new ArrayList<String>();

    private boolean isLastPage = false, isLoading = false;
    /**
     * prevPage records the page whose successor was last requested, so that the same page is not
     * requested twice before its response moves currentPage on.
     */
    int prevPage = -1;


    public static void newInstanceWithAddToBackstack(BaseActivity activity, int mainContainer) {
        WalletHistory fragment = new WalletHistory();
        Utilities.loadFragment(activity, fragment, mainContainer, true);
    }


    @Override
    public void initView(View view) {

        activity.setHeader("TRANSACTION HISTORY");
        recycler_wallet_history = (RecyclerView) getView(R.id.wallet_history_recyclerview);
        layoutManager = new LinearLayoutManager(activity);
        recycler_wallet_history.setLayoutManager(layoutManager);
        historyAdapter = new WalletHistoryAdapter();
        recycler_wallet_history.setAdapter(historyAdapter);
        // The listener is added before loadHistory but cannot request more until the first
        // response arrives, because loadHistory sets prevPage and currentPage both to -1.
        recycler_wallet_history.addOnScrollListener(recyclerViewOnScrollListener);
        loadHistory();
    }


    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // load the next page once the end of the list is reached
            if (!isLoading && !isLastPage && prevPage != currentPage) {
                // The end is reached when the first visible position plus the visible child count
                // covers every item, for example first position 7 plus 3 visible of 10 items. A
                // first position of -1 means no item is visible and is excluded.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0 &&
                        totalItemCount >= historyList.size()) {
                    // Trace: after the first page currentPage is 1 and prevPage -1, so reaching
                    // the end sets prevPage to 1 and requests page 2; onLoadMore then makes
                    // currentPage 2, which reopens the guard for page 3.
                    prevPage = currentPage;
                    loadMoreHistory();
                }
            }

        }
    };


    private void loadHistory() {
        prevPage = -1;
        count=0;
        currentPage = -1;
        isLastPage = false;

        // Clearing and notifying first removes the old rows at once, since the adapter counts
        // historyList.
        historyList.clear();
        historyAdapter.notifyDataSetChanged();

        // The first page is requested without a page parameter; only loadMoreHistory adds
        // "?page=".
        W.w(activity, this, GlobalConstant.getWallet_Transactions(), 1, "onGetWalletHistory", "Please wait...").execute();
       
    }


    private void loadMoreHistory() {

        // For example, currentPage 2 gives a URL ending in "?page=3".
        int pageNo=currentPage+1;
        String url=GlobalConstant.getWallet_Transactions()+"?page="+pageNo;

        W.w(activity, this, url, 1, "onLoadMore",

                getString(R.string.text_please_wait)).execute();

    }



    public void onGetWalletHistory(HashMap<String, Object> data) {

        // A JSON null in next, or the text "null", marks this as the last page and keeps the
        // scroll listener from loading more.
        if (data.get("next").toString().equals("null")) {
            isLastPage = true;
        }

        // The list is replaced rather than cleared; if parsing results throws, it stays empty. The
        // adapter still sees the new list because it reads the field on each call.
        historyList = new ArrayList<String>();
        try {
            historyList = Utilities.getArrayListFromJsonArray(data.get("results").toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        historyAdapter.notifyDataSetChanged();
        Log.i("History List Size", "" + historyList.size());
        // Setting currentPage to 1 also opens the scroll guard, since prevPage is still -1 from
        // loadHistory.
        currentPage = 1;
    }


    public void onLoadMore(HashMap<String, Object> data) {

        if (data.get("next").toString().equals("null")) {
            isLastPage = true;
        }

        try {
            // A parse failure adds nothing, and the handler still notifies and increments
            // currentPage below.
            historyList.addAll(Utilities.getArrayListFromJsonArray(data.get("results").toString()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        historyAdapter.notifyDataSetChanged();

        Log.i("History ListMore  Size", "" + historyList.size());

        currentPage++;
    }


    @Override
    public int getLayoutResID() {
        return R.layout.wallet_history_recycler;
    }

    public class WalletHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private class WalletHolder extends RecyclerView.ViewHolder {

            public final View mView;

            ATextView tv_transaction_title,tv_transaction_date,tv_transaction_money;


            public WalletHolder(View view) {
                super(view);

                mView = view;

                tv_transaction_title=view.findViewById(R.id.text_transaction_title);
                tv_transaction_date=view.findViewById(R.id.text_transaction_date);
                tv_transaction_money=view.findViewById(R.id.text_transaction_money);



            }

        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wallet_history_items, parent, false);

            return new WalletHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


            // onCreateViewHolder only ever creates WalletHolder, so this cast holds for every row.
            WalletHolder walletHolder = (WalletHolder) holder;


            try {
                JSONObject jsonObject= null;

                // A mode equal to "Credit" in any case gives a green "added" title, and any other
                // mode a red "deducted" one. For example, points 50 with mode credit shows "50
                // points added to your wallet" and "₹ 50".
                jsonObject = new JSONObject(historyList.get(position).toString());
                String title;
                if(jsonObject.get("transaction_mode").toString().equalsIgnoreCase("Credit")){
                    title=(jsonObject.get("points").toString())+" points added to your wallet";
                    walletHolder.tv_transaction_money.setTextColor(getResources().getColor(R.color.btncolorgreen));
                }else{
                    title=(jsonObject.get("points").toString())+" points deducted from your wallet";
                    walletHolder.tv_transaction_money.setTextColor(getResources().getColor(R.color.hayr_red_btn_color));
                }
                walletHolder.tv_transaction_title.setText(title);
                walletHolder.tv_transaction_money.setText("₹ "+jsonObject.get("points").toString());


                // The parser reads UTC timestamps to the second; the fraction and Z are skipped.
                // The output format uses the device's default time zone. A parse or JSON failure
                // leaves the rest of the row as already set.
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = format.parse(jsonObject.get("timestamp").toString());
                format=new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                walletHolder.tv_transaction_date.setText(format.format(date));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The handler keeps the position from this bind and parses that element again to open
            // WalletHistorydetails in main_container; a JSON failure is only logged.
            walletHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject= null;

                    try {
                        jsonObject = new JSONObject(historyList.get(position).toString());
                        WalletHistorydetails.newInstanceWithAddToBackstack(activity,R.id.main_container,jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            });


        }

        @Override
        public int getItemCount() {
            // The row count is historyList.size(), so each reassignment or append must be followed
            // by notifyDataSetChanged.
            return historyList.size();
        }
    }
}
