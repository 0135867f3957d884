/*
 * Lets the user top up a wallet through Razorpay Checkout and shows the point balance. initView
 * asks for the balance and wires the preset amount chips, the history button and the add button,
 * which sends the amount in paise with INR to an order endpoint, naming onGetOrderId. onGetOrderId
 * opens Checkout through startPayment with the returned order id, email and phone. On success the
 * listener sends the payment id, order id and signature to a capture endpoint, naming
 * onCapturePayment, which shows the new balance and a summary. The listener is handed to the host
 * by casting it to Dashboard, so the fragment must run inside a Dashboard.
 */
package seltator.hayr.wallet;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.util.HashMap;

import org.json.JSONObject;

import vaibhav.webhandler.W;

public class WalletFragment extends BaseFragment {

    AButton btn_add_money,btn_payment_history;
    ATextView tv_point_500,tv_point_1000,tv_point_2000,tv_current_point;
    AEditText et_amount;

    /**
     * Creates a fresh fragment and hands it to Utilities.loadFragment for the container target_Id,
     * with true as the last argument.
     */
    public static void newInstanceWithAddToBackstack(BaseActivity activity, int target_Id) {
        WalletFragment fragment = new WalletFragment();
        Utilities.loadFragment(activity, fragment, target_Id, true);
    }

    @Override
    public void initView(View view) {
        activity.setHeader("HAYR MONEY ");
        // Preloads Checkout with the activity as context, ahead of the open call in startPayment.
        Checkout.preload(activity);
        btn_add_money =(AButton) getView(R.id.button_add_money);
        tv_current_point =(ATextView) getView(R.id.textView_current_hayr_money);
        tv_point_500 = (ATextView) getView(R.id.textView_point_500);
        tv_point_1000 = (ATextView) getView(R.id.textView_point_1000);
        tv_point_2000 = (ATextView) getView(R.id.textView_point_2000);
        et_amount=(AEditText)getView(R.id.editText_amount);
        btn_payment_history=(AButton)getView(R.id.button_payment_history);

        // Asks for the current balance; the string names onGetCurrentPoint, the method below that
        // writes current_points into tv_current_point.
        W.w(activity, this, GlobalConstant.getUserCurrentPoint(), 1, "onGetCurrentPoint", "Please wait...").execute();

        // Each preset chip only fills et_amount; nothing is sent until btn_add_money is pressed,
        // so the user can still edit the value.
        tv_point_500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_amount.setText("500");
            }
        });

        tv_point_1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_amount.setText("1000");
            }
        });

        tv_point_2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_amount.setText("2000");
            }
        });

        btn_payment_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletHistory.newInstanceWithAddToBackstack(activity, R.id.main_container);
            }
        });

        btn_add_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String,String> params=new HashMap<>();
                if(!et_amount.getText().toString().isEmpty()) {
                    // amount is sent in paise
                    int a_money;
                    try {
                        // Example: "12.5" parses to 12.5f, times 100 gives 1250.0, the cast gives
                        // 1250, and "1250" is sent as amount.
                        a_money = (int) (Float.parseFloat(et_amount.getText().toString()) * 100);
                    } catch (NumberFormatException e) {
                        a_money = 0;
                    }
                    // A non-number, such as a lone ".", counts as 0. An amount under one paisa
                    // truncates to 0, for example 0.004 * 100 = 0.4, which becomes 0, so it gets
                    // the dialog instead of an order.
                    if (a_money > 0) {
                        params.put("amount", "" + a_money);
                        params.put("currency", "INR");
                        // params holds only amount and currency; the button's context is used and
                        // onGetOrderId is named as the handler.
                        W.w(v.getContext(), WalletFragment.this, GlobalConstant.getCreateOrder(), params, 2, "onGetOrderId", "Please Wait...").execute();
                    } else {
                        Utilities.showDialog(v.getContext(), "Amount should be more than 0.");
                    }
                }else{
                    Utilities.showDialog(v.getContext(), "Please enter amount.");
                }

            }
        });

        ((Dashboard)activity).setPaymentResultListener(paymentResultListener);
    }

    /**
     * Reads order_id, emailId, phoneNumber and HayrLogoImageURL from the response and passes them
     * to startPayment, keeping the order id in str_orderId.
     */
    public void onGetOrderId(HashMap<String,Object> paramHashMap){

       str_orderId= paramHashMap.get("order_id").toString();
        if(str_orderId != null) {
            startPayment(str_orderId,paramHashMap.get("emailId").toString(),paramHashMap.get("phoneNumber").toString(),paramHashMap.get("HayrLogoImageURL").toString());
        }
        Log.i("orderId", paramHashMap.get("order_id").toString());
    }

    /**
     * Order id from the latest onGetOrderId response.
     */
    String str_orderId;

    /**
     * Shows the balance as "HAYR Points : " followed by current_points, so 120 gives "HAYR Points
     * : 120".
     */
    public void onGetCurrentPoint(HashMap<String,Object> paramHashMap){
      tv_current_point.setText("HAYR Points : "+paramHashMap.get("current_points").toString());
    }

    public void onCapturePayment(HashMap<String,Object> paramHashMap){
        // The finally block shows the summary dialog even if reading current_points or setting the
        // text throws; that exception still propagates after the dialog.
        try {
            tv_current_point.setText("HAYR Points : " + paramHashMap.get("current_points").toString());
        }finally {
            Utilities.showDialog(activity, paramHashMap.get("summary").toString());
        }
    }

    /**
     * Receives Checkout results once the listener is handed to the Dashboard activity. The capture
     * amount is recomputed from et_amount, so the field must still hold the amount that was
     * ordered.
     */
    PaymentResultWithDataListener paymentResultListener=new PaymentResultWithDataListener() {
        @Override
        public void onPaymentSuccess(String s, PaymentData paymentData) {
            // Same conversion as the add button, so "500" becomes 50000 paise.
            int amount=(int)(Float.parseFloat(et_amount.getText().toString())*100);
            // A capture request goes out only when s is non-null, carrying the amount and the
            // payment id, order id and signature from paymentData.
            if (s != null) {
                HashMap<String,String> capture_map=new HashMap<>();
                capture_map.put("amount",""+amount);
                capture_map.put("payment_id",paymentData.getPaymentId());
                capture_map.put("order_id",paymentData.getOrderId());
                capture_map.put("payment_signature",paymentData.getSignature());
                W.w(activity, WalletFragment.this, GlobalConstant.getCapturePayment(), capture_map, 2, "onCapturePayment", "Please wait...").execute();
            }

            // Logging is wrapped so that a failure while building the message, such as a null
            // paymentData, is logged instead of thrown out of the callback.
            try {
                Log.e("onPaymentSuccess", "Payment Successful: " + s+"  Data: "+paymentData.getUserEmail()+paymentData.getData());
            } catch (Exception e) {
                Log.e("onPaymentSuccess", "Exception in onPaymentSuccess", e);
            }
        }

        @Override
        public void onPaymentError(int i, String s, PaymentData paymentData) {
            // Payment errors are only logged; the balance is not refreshed and no dialog is shown.
            try {
                Log.e("onPaymentError", "Payment failed: " + i + " " + s+paymentData);
            } catch (Exception e) {
                Log.e("onPaymentError", "Exception in onPaymentError", e);
            }
        }
    };

    /**
     * Builds the Checkout options (display name, description, the server order id, a theme color,
     * and prefilled email and contact) and opens Checkout on the activity.
     */
    public void startPayment(String str_orderId,String email,String phone,String url) {
        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("name", "HAYR Car Sharing ");
            options.put("description", "Adding Money to HAYR wallet");
            options.put("order_id", str_orderId);
            // The theme JSON uses an unquoted key and single quotes, which the lenient org.json
            // parser accepts.
            options.put("theme", new JSONObject("{color: '#C52F33'}"));
            JSONObject prefill = new JSONObject();
            prefill.put("email",email);
            prefill.put("contact",phone);
            options.put("prefill",prefill);

            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }

    }

    @Override
    public int getLayoutResID() {
        return R.layout.wallet_fm;
    }
}
