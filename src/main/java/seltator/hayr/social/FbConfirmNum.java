/*
 * Confirms a mobile number for an already authenticated user before license verification. The user
 * picks a country dial code, requests an OTP for the dial code plus the typed number, enters the
 * OTP, and on success moves to VerifyLicense carrying the auth token received in the "auth_token"
 * extra. Each request is built with W.w, and the string passed with it matches one of the public
 * response methods here (onChangeMobileNo, onChangeMobileNo_resend, onVerifyMobileNo, onGet), each
 * of which reads a response map. Country codes are loaded once into two parallel lists that feed
 * the picker dialog and its Adapter. Both the back arrow and the back key return to LoginActivity
 * in a cleared task.
 */
package seltator.hayr.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import seltator.hayr.R;
import seltator.hayr.account.LoginActivity;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.Validations;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.verification.VerifyLicense;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import vaibhav.webhandler.W;

public class FbConfirmNum extends Activity {
    AEditText et_fb_mobile_no, et_fb_otpVerification_mobile;
    AButton btn_fb_send_otp, btn_fb_verify_mobile;
    ATextView tv_resend__fb_otp_mobileNo, tv_fb_changMobile_text;
    String verify_token;
    CardView fb_card_send;
    ImageView img_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_confirm_no);
        et_fb_mobile_no = findViewById(R.id.editText_fb_mobile_no);
        et_fb_otpVerification_mobile = findViewById(R.id.editText_fb_otpVerification_mobile);
        btn_fb_send_otp = findViewById(R.id.button_fb_send_otp);
        btn_fb_verify_mobile = findViewById(R.id.button_fb_verify_mobile);
        tv_resend__fb_otp_mobileNo = findViewById(R.id.textView_resend__fb_otp_mobileNo);
        tv_fb_changMobile_text = findViewById(R.id.fb_changMobile_text);
        fb_card_send = findViewById(R.id.card_send);
        // These two views are declared further down but bound here with the rest; the text of
        // tv_mobile_code is the dial prefix placed in front of every number sent.
        li_mobile_code = findViewById(R.id.linear_mobile_code);
        tv_mobile_code = findViewById(R.id.text_mobile_code);
        img_back = findViewById(R.id.imgView_back);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clear-task flags drop this screen and everything under it, so LoginActivity
                // becomes the only screen in a fresh task.
                startActivity(new Intent(FbConfirmNum.this, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });

        /* Taking intent extra and set in string variable for token auth */
        verify_token = getIntent().getStringExtra("auth_token").toString();

        /* on click listener on send otp button*/
        btn_fb_send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Validations.isTextNull(view.getContext(), 10, 16, et_fb_mobile_no)) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // The sent number is the shown dial code followed by the typed digits, so
                    // "+91" and "9800000000" become "+919800000000".
                    hashMap.put("new_number", tv_mobile_code.getText().toString() + et_fb_mobile_no.getText().toString());
                    /* Server request for sending otp on given number*/
                    W.w(view.getContext(), FbConfirmNum.this ,
                            GlobalConstant.getchangeMobileApiUrl(), hashMap, 2,
                            "onChangeMobileNo", getString(R.string.text_please_wait))
                            .setToken(FbConfirmNum.this.verify_token)
                            .execute();
                } else {
                    Utilities.showDialog(view.getContext(), getString(R.string.text_please_enter_valid_mobileNo));
                }
            }
        });

        /* on click listener on verify otp button*/
        btn_fb_verify_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly five characters after trimming are required; four or six show the error
                // dialog and no request is sent.
                if (et_fb_otpVerification_mobile.getText().toString().trim().length() == 5) {
                    HashMap<String, String> hashMap = new HashMap<String, String>(1);
                    // This is rebuilt from the current fields the same way as new_number at send
                    // time, so it matches the number the OTP went to only if neither field changed
                    // since.
                    hashMap.put("contact_number", tv_mobile_code.getText().toString() + et_fb_mobile_no.getText().toString());
                    hashMap.put("otp", et_fb_otpVerification_mobile.getText().toString());
                    /* Server request for verifying otp sent on entered number */
                    W.w(view.getContext(), FbConfirmNum.this ,
                            GlobalConstant.getVerifyNewNoUrl(), hashMap, 3,
                            "onVerifyMobileNo", getString(R.string.text_please_wait))
                            .setToken(FbConfirmNum.this.verify_token)
                            .execute();

                } else {
                    Utilities.showDialog(view.getContext(), "Please enter valid OTP number");
                }
            }
        });

        /* To resend otp on mobile number again*/
        tv_resend__fb_otp_mobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same request as the send button, but the response goes to
                // onChangeMobileNo_resend, which shows a confirmation and leaves the send button's
                // state alone.
                if (Validations.isTextNull(view.getContext(), 10, 16, et_fb_mobile_no)) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("new_number", tv_mobile_code.getText().toString() + et_fb_mobile_no.getText().toString());
                  /* Calling server request to resend otp on same new entered mobile number again */
                    W.w(view.getContext(), FbConfirmNum.this ,
                            GlobalConstant.getchangeMobileApiUrl(), hashMap, 2,
                            "onChangeMobileNo_resend", getString(R.string.text_please_wait))
                            .setToken(FbConfirmNum.this.verify_token)
                            .execute();
                } else {
                    Utilities.showDialog(view.getContext(), getString(R.string.text_please_enter_valid_mobileNo));
                }
            }
        });

        /* to select mobile country code*/
        li_mobile_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap fetches the codes and onGet opens the picker; later taps reuse the
                // filled lists. If a fetch yields no codes the lists stay empty and the next tap
                // fetches again.
                if (code_list.isEmpty())
                    W.w(view.getContext(), FbConfirmNum.this,
                            GlobalConstant.getCountryCodeApi(), 1, "onGet", "Please wait...")
                            .execute();
                else
                    countryCode();
            }
        });
    }

    /* after requesting otp on mobile number*/
    public void onChangeMobileNo(HashMap<String, Object> hashMap) {
        // Either an "otp" key or a msg equal to "Otp sent successfully" counts as sent: the
        // change-number text appears and the send button is disabled, leaving the resend link as
        // the way to ask again.
        if (hashMap.containsKey("otp")) {
            tv_fb_changMobile_text.setVisibility(View.VISIBLE);
            btn_fb_send_otp.setEnabled(false);
            btn_fb_send_otp.setText("OTP SENT");

        } else if (hashMap.containsKey("msg") && hashMap.get("msg").equals("Otp sent successfully")) {
            tv_fb_changMobile_text.setVisibility(View.VISIBLE);
            btn_fb_send_otp.setEnabled(false);
            btn_fb_send_otp.setText("OTP SENT");

        } else if (hashMap.containsKey("non_field_errors")) {
            JSONArray jsonArray;
            try {
                // Error keys hold a JSON array as text and only its first entry is shown, so a
                // value ["x"] shows x; text that is not a JSON array is only printed to the log
                // and no dialog appears.
                jsonArray = new JSONArray(hashMap.get("non_field_errors").toString());
                Utilities.showDialog(this, jsonArray.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (hashMap.containsKey("new_number")) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(hashMap.get("new_number").toString());
                Utilities.showDialog(this, jsonArray.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else Utilities.showDialog(FbConfirmNum.this, getString(R.string.text_unknown_error));
    }

    /**
     * Mirrors onChangeMobileNo on the same keys, but on success shows a dialog and only reveals
     * the change-number text.
     */
    public void onChangeMobileNo_resend(HashMap<String, Object> hashMap) {
        if (hashMap.containsKey("otp")) {
            Utilities.showDialog(this, "OTP resend successfully");
            tv_fb_changMobile_text.setVisibility(View.VISIBLE);
        } else if (hashMap.containsKey("msg") && hashMap.get("msg").equals("Otp sent successfully")) {
            Utilities.showDialog(FbConfirmNum.this, hashMap.get("msg").toString());
            tv_fb_changMobile_text.setVisibility(View.VISIBLE);
        } else if (hashMap.containsKey("non_field_errors")) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(hashMap.get("non_field_errors").toString());
                Utilities.showDialog(this, jsonArray.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (hashMap.containsKey("new_number")) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(hashMap.get("new_number").toString());
                Utilities.showDialog(this, jsonArray.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else Utilities.showDialog(this, getString(R.string.text_unknown_error));

    }

    public void onVerifyMobileNo(HashMap<String, Object> hashMap) {
        // Any "msg" key counts as verified; finish removes this screen so back from VerifyLicense
        // does not return here.
        if (hashMap.containsKey("msg")) {
            startActivity(new Intent(FbConfirmNum.this, VerifyLicense.class)
                    .putExtra("auth_token", verify_token));
            finish();
        } else if (hashMap.containsKey("non_field_errors")) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(hashMap.get("non_field_errors").toString());
                Utilities.showDialog(this, jsonArray.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hashMap.containsKey("error")) {
            // Only the verify response checks a plain "error" key, whose value is shown as it is.
            Utilities.showDialog(this, hashMap.get("error").toString());
        } else {
            Utilities.showDialog(this, getString(R.string.text_unknown_error));
        }
    }

    ArrayList<String> code_list = new ArrayList<>(), country_list = new ArrayList<>();
    LinearLayout li_mobile_code;
    ATextView tv_mobile_code;

    String code = "+91";

    /**
     * Every key except http_status_code is taken as a country name mapped to its dial code. Keys
     * are sorted case-insensitively and appended to country_list and code_list at the same index,
     * so {"India":"+91","austria":"+43"} gives country_list [austria, India] and code_list [+43,
     * +91].
     */
    public void onGet(HashMap<String, Object> hashMap) {
        Set<String> keys = hashMap.keySet();
        List<String> list = new ArrayList<>(keys);
        list.remove("http_status_code");
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                // Ignoring case keeps lowercase names from sorting after every capitalised one.
                return left.compareToIgnoreCase(right);
            }
        });

        for (String key : list) {
            code_list.add(hashMap.get(key).toString());
            country_list.add(key);
        }

        // The picker opens only when at least one code arrived, so an empty response shows
        // nothing.
        if (!code_list.isEmpty()) {
            countryCode();
        }

    }

    private void countryCode() {
        // The builder is made non-cancelable, but setCancelable(true) on the created dialog below
        // takes effect last, so back and outside taps still close it.
        AlertDialog.Builder builder = new AlertDialog.Builder
                (this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar).setCancelable(false);

        builder.setAdapter(new Adapter(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The clicked position indexes code_list directly because the Adapter builds row i
                // from index i of both lists.
                tv_mobile_code.setText(code_list.get(i));
                code = code_list.get(i);
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // The list view is reached after show() to draw one-pixel grey dividers between rows.
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.rgb(128, 128, 128)));
        listView.setDividerHeight(1);
    }

    /**
     * Reads the outer activity's lists directly; its row count is code_list's size and each row
     * pairs the two lists at the same position.
     */
    class Adapter extends BaseAdapter {

        public Adapter() {
        }

        @Override
        public int getCount() {
            return code_list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(FbConfirmNum.this);
            view = inflater.inflate(R.layout.list_items_country, null);
            TextView tv = view.findViewById(R.id.text);
            // A row reads like "India (+91)".
            tv.setText(country_list.get(i) + " (" + code_list.get(i) + ")");

            return view;
        }

        private void selectQuality(int i) {

        }
    }

    @Override
    public void onBackPressed() {
        // LoginActivity is started in a cleared task first, and super.onBackPressed then finishes
        // this activity as well.
        startActivity(new Intent(FbConfirmNum.this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        super.onBackPressed();
    }
}
