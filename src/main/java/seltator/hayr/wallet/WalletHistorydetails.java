/*
 * Displays one wallet transaction built from four strings: mode, timestamp, id and points. The
 * mode chooses an added or deducted title and labels the amount, and the UTC timestamp is
 * reformatted in the device's time zone.
 */
package seltator.hayr.wallet;

import android.os.Bundle;
import android.view.View;

import seltator.hayr.R;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Shows one transaction. The factory puts its values in the arguments, and initView reads them.
 */
public class WalletHistorydetails extends BaseFragment {

    ATextView tv_transaction_title,tv_transaction_money,tv_transaction_time,tv_transaction_id,tv_transaction_debit;

    /**
     * Copies of the four argument values, filled at the start of initView.
     */
    String transaction_mode,timestamp,transaction_id,transaction_point;

    public static void newInstanceWithAddToBackstack(BaseActivity activity, int mainContainer, JSONObject jsonObject) {
        WalletHistorydetails fragment = new WalletHistorydetails();

        // The keys are read in this order. If one is missing, the fields after it stay null. They
        // travel in the arguments, which a recreated fragment gets back.
        Bundle args = new Bundle();
        try {
            args.putString("transaction_mode", jsonObject.getString("transaction_mode"));
            args.putString("timestamp", jsonObject.getString("timestamp"));
            args.putString("transaction_id", jsonObject.getString("transaction_id"));
            args.putString("points", jsonObject.getString("points"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);

        Utilities.loadFragment(activity, fragment, mainContainer, true);
    }



    @Override
    public void initView(View view) {
        activity.setHeader("TRANSACTION DETAILS");
        // The factory always sets a Bundle, even after a JSON failure, so getArguments() is
        // non-null for fragments it builds; a missing key reads back as null.
        transaction_mode = getArguments().getString("transaction_mode");
        timestamp = getArguments().getString("timestamp");
        transaction_id = getArguments().getString("transaction_id");
        transaction_point = getArguments().getString("points");

        tv_transaction_title=(ATextView) getView(R.id.text_transaction_title);
        tv_transaction_money=(ATextView) getView(R.id.text_transaction_money);
        tv_transaction_time=(ATextView) getView(R.id.text_transaction_time);
        tv_transaction_id=(ATextView) getView(R.id.text_transaction_id);
        tv_transaction_debit=(ATextView) getView(R.id.text_transaction_debit);

        String title;
        // Any mode other than Credit, in any case, counts as a deduction: mode "Debit" with points
        // "20" gives "20 Points deducted from your wallet", "₹ 20" and the label "Debit Amount".
        if(transaction_mode.equalsIgnoreCase("Credit")){
            title=(transaction_point)+" Points added to your wallet";
        }else{
            title=(transaction_point)+" Points deducted from your wallet";
        }
        tv_transaction_title.setText(title);
        tv_transaction_money.setText("₹ "+transaction_point);
        tv_transaction_id.setText(transaction_id);
        tv_transaction_debit.setText(transaction_mode+" Amount");

        try {

            // Uses the same parse and output formats as the history rows, so the list and this
            // screen show the same time. If parsing fails, including when timestamp is null, the
            // time view keeps its layout text.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(timestamp);
            format = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
            tv_transaction_time.setText(format.format(date));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getLayoutResID() {
        return R.layout.wallet_history_item_details;
    }
}
