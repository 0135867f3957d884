/*
 * Lets a signed-in user change their phone number in two steps. First, the send button or the
 * resend text posts the dial code from tv_mobile_code joined to the typed number, and
 * onChangeMobileNo handles the reply. Then the verify button posts that same joined number with a
 * five-character OTP, and onVerifyMobileNo handles that reply. Tapping the dial-code row fetches
 * the country table once through onGet, and countryCode shows it through the inner Adapter. The
 * number is read from the fields at each tap, so editing it after the OTP is sent changes what
 * verify posts.
 */
package seltator.hayr.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.Validations;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import vaibhav.webhandler.W;

public class ChangeMobileNo extends BaseFragment {

    AButton btn_send_otp, btn_verify_mobile;
    AEditText et_mobile_no, et_otpVerification_mobile;
    ATextView tv_resend_otp_mobileNo, tv_mobile_code, changMobile_text;
    /**
     * Dial codes and country names are parallel lists: index i of each describes the same country.
     * onGet fills them together, and Adapter and the picker's click handler read them together.
     */
    ArrayList<String> code_list = new ArrayList<String>();
    ArrayList<String> country_list = new ArrayList<String>();
    LinearLayout li_mobile_code;
    String code = "+91";
    CardView card_send;


    public static void newInstanceWithAddToBackstack(BaseActivity activity, int containerId) {
        Utilities.loadFragment(activity, new ChangeMobileNo(), containerId, true);
    }


    @Override
    public int getLayoutResID() {
        return R.layout.change_mobile_no;
    }

    @Override
    public void initView(View view) {
        activity.setHeader("EDIT PHONE NUMBER");

        et_mobile_no = (AEditText) getView(R.id.editText_mobile_no);
        et_otpVerification_mobile = (AEditText) getView(R.id.editText_otpVerification_mobile);
        btn_send_otp = (AButton) getView(R.id.button_send_otp);
        btn_verify_mobile = (AButton) getView(R.id.button_verify_mobile);
        tv_resend_otp_mobileNo = (ATextView) getView(R.id.textView_resend_otp_mobileNo);
        changMobile_text = (ATextView) getView(R.id.changMobile_text);
        card_send = (CardView) getView(R.id.card_send);
        li_mobile_code = (LinearLayout) getView(R.id.linear_mobile_code);
        tv_mobile_code = (ATextView) getView(R.id.text_mobile_code);

        btn_send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An error dialog appears when Validations.isTextNull returns false for the number
                // field with bounds 10 and 16; only a true result sends the request.
                if (!Validations.isTextNull(view.getContext(), 10, 16, et_mobile_no)) {
                    Utilities.showDialog(view.getContext(), getString(R.string.text_please_enter_valid_mobileNo));
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    // The dial code is prefixed with no separator, e.g. "+91" and "1234567890"
                    // give "+911234567890".
                    map.put("new_number", tv_mobile_code.getText().toString() + et_mobile_no.getText().toString());
                    // The handler is named only by the string "onChangeMobileNo", so renaming that
                    // method needs this string changed too, and the compiler will not catch a
                    // mismatch.
                    W.w(view.getContext(), ChangeMobileNo.this, GlobalConstant.getchangeMobileApiUrl(), map, 2, "onChangeMobileNo", getString(R.string.text_please_wait)).execute();
                }

            }
        });

        btn_verify_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly five characters after trimming are accepted; any other length, including
                // empty, shows the OTP error dialog.
                if (et_otpVerification_mobile.getText().toString().trim().length() == 5) {
                    HashMap<String, String> map = new HashMap<String, String>(1);
                    // Built the same way as new_number in the send step, from the current field
                    // values, so the number should not be edited between sending and verifying.
                    map.put("contact_number", tv_mobile_code.getText().toString() + et_mobile_no.getText().toString());
                    map.put("otp", et_otpVerification_mobile.getText().toString());
                    W.w(view.getContext(), ChangeMobileNo.this, GlobalConstant.getVerifyNewNoUrl(), map, 3, "onVerifyMobileNo", getString(R.string.text_please_wait)).execute();

                } else {
                    Utilities.showDialog(view.getContext(), "Please enter valid OTP number");
                }
            }
        });


        tv_resend_otp_mobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Repeats the send button's check and request; this stays tappable after
                // onChangeMobileNo disables the send button.
                if (!Validations.isTextNull(view.getContext(), 10, 16, et_mobile_no)) {
                    Utilities.showDialog(view.getContext(), getString(R.string.text_please_enter_valid_mobileNo));
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("new_number", tv_mobile_code.getText().toString() + et_mobile_no.getText().toString());
                    W.w(view.getContext(), ChangeMobileNo.this, GlobalConstant.getchangeMobileApiUrl(), map, 2, "onChangeMobileNo", getString(R.string.text_please_wait)).execute();
                }
            }
        });

        li_mobile_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The table is fetched only while code_list is empty; once it is filled, later
                // taps open the picker straight from memory.
                if (code_list.isEmpty()) {
                    W.w(v.getContext(), ChangeMobileNo.this, GlobalConstant.getCountryCodeApi(), 1, "onGet", "Please wait...").execute();
                } else {
                    countryCode();
                }
            }
        });


    }

    /**
     * Reply keys are tested in a fixed order, so a reply holding both otp and msg takes the otp
     * branch. Both success branches reveal changMobile_text and lock the send button as "OTP
     * Sent", which leaves resend as the way to ask again.
     */
    public void onChangeMobileNo(HashMap<String, Object> map) {

        if (map.containsKey("otp")) {
            Utilities.showDialog(activity, "OTP sent successfully");
            changMobile_text.setVisibility(View.VISIBLE);
            card_send.setBackgroundResource(R.color.eco_transparent_text);
            btn_send_otp.setEnabled(false);
            btn_send_otp.setText("OTP Sent");
        } else if (map.containsKey("msg")) {
            Utilities.showDialog(activity, map.get("msg").toString());
            changMobile_text.setVisibility(View.VISIBLE);
            btn_send_otp.setText("OTP Sent");
            card_send.setBackgroundResource(R.color.eco_transparent_text);
            btn_send_otp.setEnabled(false);

        } else if (map.containsKey("non_field_errors")) {
            // Field errors arrive as JSON array text and only the first message is shown; a parse
            // failure is only logged, so no dialog appears.
            try {
                JSONArray errors = new JSONArray(map.get("non_field_errors").toString());
                Utilities.showDialog(activity, errors.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (map.containsKey("new_number")) {
            try {
                JSONArray errors = new JSONArray(map.get("new_number").toString());
                Utilities.showDialog(activity, errors.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Utilities.showDialog(activity, getString(R.string.text_unknown_error));
        }
    }

    /**
     * A msg key means success: the dialog cannot be cancelled, and its button pops this fragment
     * immediately, returning to the previous screen.
     */
    public void onVerifyMobileNo(HashMap<String, Object> map) {

        if (map.containsKey("msg")) {
            Utilities.showDialogCancelFalse(activity, map.get("msg").toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ChangeMobileNo.this.getFragmentManager().popBackStackImmediate();
                }
            });
        } else if (map.containsKey("non_field_errors")) {
            try {
                JSONArray errors = new JSONArray(map.get("non_field_errors").toString());
                Utilities.showDialog(activity, errors.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (map.containsKey("error")) {
            // error holds plain text, unlike the array under non_field_errors, so it is shown as
            // is.
            Utilities.showDialog(activity, map.get("error").toString());
        } else {
            Utilities.showDialog(activity, "Invalid OTP. Please enter valid OTP.");
        }
    }

    /**
     * Builds the picker lists from the reply map, whose keys are country names and whose values
     * are dial codes. Keys are sorted ignoring case, and http_status_code is skipped. For example,
     * keys India, afghanistan and http_status_code sort to afghanistan, http_status_code, India,
     * which gives country_list [afghanistan, India]. Entries are appended rather than replaced, so
     * this relies on running only while the lists are empty.
     */
    public void onGet(HashMap<String, Object> map) {

        Set<String> keys = map.keySet();
        List<String> myList = new ArrayList<String>(keys);
        Collections.sort(myList, new Comparator<String>() {

            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        Iterator<String> it = myList.iterator();
        String countryData = "";
        while (it.hasNext()) {
            countryData = it.next();
            if (countryData.equals("http_status_code")) continue;
            code_list.add(map.get(countryData).toString());
            country_list.add(countryData);
        }
        // If the reply held only http_status_code, no picker opens and the next tap fetches again.
        if (!code_list.isEmpty()) {
            countryCode();
        }
    }

    /**
     * Shows the lists as a single-choice dialog. Picking row which writes code_list[which] into
     * tv_mobile_code, and the send and verify requests then prefix that text to the number.
     */
    private void countryCode() {


        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity,
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar).setCancelable(false);

        builder.setAdapter(new Adapter(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_mobile_code.setText(code_list.get(which));
                code = code_list.get(which);
                dialog.dismiss();

            }
        });


        AlertDialog alertDialog = builder.create();
        // Overrides the builder's setCancelable(false), so back or an outside tap closes the
        // picker without changing the code.
        alertDialog.setCancelable(true);
        alertDialog.show();

        // change some parameters of the list view:
        final ListView listView = alertDialog.getListView();
        listView.setDivider(new ColorDrawable(Color.rgb(128, 128, 128)));
        listView.setDividerHeight(1);


    }

    /**
     * The row count comes from code_list; getItem and getItemId return fixed values, and the
     * picker's click handler reads the lists by position instead.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return code_list.size();
        }

        public Adapter() {

        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        private void selectQuality(int i) {


        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated for every position and the passed view is not reused; each row
            // shows the name and then the code, e.g. "India (+91)".
            view = LayoutInflater.from(activity).inflate(R.layout.list_items_country, null);
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(country_list.get(i) + " (" + code_list.get(i) + ")");
            return view;
        }
    }

}
