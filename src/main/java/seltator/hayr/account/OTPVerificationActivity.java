/*
 * Confirms a contact number during registration with a five-character code. onCreate binds the
 * views. The resend link requests a new code for the Intent's "id" extra, and the verify button
 * posts the trimmed code with the "contact" extra as contact_number. onVerify reads the reply: a
 * "msg" shows a dialog that cannot be cancelled, and pressing OK opens VerifyLicense with the
 * returned token as the only task. Other keys show their first error message. onResendOTP reacts
 * only when its reply carries msg.
 */
package seltator.hayr.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.verification.VerifyLicense;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import vaibhav.webhandler.W;

/**
 * This activity class is responsible for managing the user OTP verification functionality
 * of app
 */
public class OTPVerificationActivity extends Activity {

    AEditText et_otp;

    ATextView tv_resend_otp;

    /**
     * Made visible in onVerify once a successful verification dialog is confirmed, while the
     * resend link is hidden.
     */
    LinearLayout li_otp_verified;
    AButton bt_verify;

    //this is overridden method of class and used to declare and initiate all the views and reference object of class
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_varification_activity);

        et_otp = (AEditText) findViewById(R.id.editText_otpVerification);
        tv_resend_otp = (ATextView) findViewById(R.id.textView_resend_otp);
        bt_verify = (AButton) findViewById(R.id.btn_verify);
        li_otp_verified =(LinearLayout)findViewById(R.id.linear_otp_verified);

        // resend OTP to user
        tv_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the "id" extra at click time. The reply goes to onResendOTP,
                // whose name must match this string.
                W.w(OTPVerificationActivity.this, GlobalConstant.getResendOTPApiUrl(getIntent().getStringExtra("id")), 1, "onResendOTP", getString(R.string.text_please_wait)).execute();
            }
        });

        // verify the OTP and call the api
        bt_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is measured on the trimmed text, so spaces around a five-character
                // code do not count against it.
                if(et_otp.getText().toString().trim().length() == 5){
                    // Capacity 1 is only an initial size; the map still grows to hold both
                    // entries.
                    HashMap<String, String> params = new HashMap<>(1);
                        params.put("otp", et_otp.getText().toString().trim());
                        // contact_number comes from the "contact" extra, a different extra from
                        // the "id" used for resend.
                        params.put("contact_number", getIntent().getStringExtra("contact"));
                        // This call passes the view's context and the activity as separate
                        // arguments, and the callback name given is onVerify.
                        W.w(v.getContext(), OTPVerificationActivity.this, GlobalConstant.getRegistrationOTPApi(), params, 2, "onVerify", getString(R.string.text_please_wait)).execute();

                }else {
                    Utilities.showDialog(v.getContext(), "Please enter valid OTP number", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            et_otp.setText("");

                        }
                    });
                }
            }
        });

    }

    // callback of the OTP verification request
    public void onVerify(final HashMap<String,Object> data) {
        if(data.containsKey("msg")){
            // The dialog cannot be cancelled, so pressing OK is the only way on to VerifyLicense.
            Utilities.showDialogCancelFalse(OTPVerificationActivity.this, data.get("msg").toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The token is read from the "token" key, not auth_token as on the login
                    // screen, and is forwarded as the auth_token extra.
                    startActivity(new Intent(OTPVerificationActivity.this, VerifyLicense.class)
                            .putExtra("auth_token", data.get("token").toString())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    li_otp_verified.setVisibility(View.VISIBLE);
                    tv_resend_otp.setVisibility(View.GONE);
                }
            });
        }else if(data.containsKey("non_field_errors")){
            // non_field_errors is tested before otp, so a general error wins over a code-field
            // error. Both arrive as JSON array text and the first entry is shown.
            try {
                Utilities.showDialog(OTPVerificationActivity.this, new JSONArray(data.get("non_field_errors").toString()).getString(0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        et_otp.setText("");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else  if(data.containsKey("otp")){
            try {
                // Unlike the branch above, dismissing this dialog leaves the typed code in place.
                Utilities.showDialog(this,new JSONArray(data.get("otp").toString()).getString(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(data.containsKey("error")){
            Utilities.showDialog(this , data.get("error").toString());
        }else{
            // Reached when the reply has none of the four known keys.
            Utilities.showDialog(this , getString(R.string.text_unknown_error));
        }
    }

    // callback of the resend OTP request
    public void onResendOTP(HashMap<String,Object> data){
        // A reply without msg shows nothing, so a failed resend gives no feedback.
        if(data.containsKey("msg")){
            Utilities.showDialog(this,data.get("msg").toString());
        }
    }

    //this is overridden method and used to handle click of back button
    @Override
    public void onBackPressed() {
        // Back opens LoginActivity as the only activity of a new task, leaving registration; super
        // then finishes this screen.
        startActivity(new Intent(OTPVerificationActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        super.onBackPressed();
    }

}
