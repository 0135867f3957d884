/*
 * Collects a five-character one-time code for the password reset flow, keyed by the user id taken
 * from the launching Intent's "user" extra. onCreate binds the views and wires two clicks. The
 * resend text requests a new code from the resend URL built from that id. The verify button posts
 * the trimmed code to the reset-OTP URL. Replies are handled by OnResendOTP and onVerify, whose
 * names match the string arguments "OnResendOTP" (capital O) and "onVerify" in those calls. On
 * success the server's auth_token is forwarded to ForgotNewPassword; the other reply branches
 * mostly show a dialog and clear the code field.
 */
package seltator.hayr.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.advancedviews.ATextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import vaibhav.webhandler.W;

/**
 * This is the forgot password otp screen
 * this class perform the operation related to forgot password otp view
 */

public class ForgotPasswordOTP extends Activity {

    /**
     * Holds the typed code; its dialog callbacks in onCreate and onVerify empty it when a prompt
     * or error is dismissed.
     */
    AEditText et_otpVerification;
    ATextView tv_resend_otp_forgot;
    AButton btn_verify_forgot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_otp);

        et_otpVerification = (AEditText) findViewById(R.id.editText_otpVerification);
        tv_resend_otp_forgot = (ATextView) findViewById(R.id.textView_resend_otp_forgot);
        btn_verify_forgot = (AButton) findViewById(R.id.btn_verify_forgot);

        // this is variable contain id for identifying user
        final String id = getIntent().getStringExtra("user").toString();

        // resend OTP
        tv_resend_otp_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id captured when the screen was created is reused for every resend, and this
                // call passes the clicked view's context, while the verify call passes the
                // activity itself.
                W.w(v.getContext(), GlobalConstant.getResendOTPApiUrl(id), 1, "OnResendOTP", getString(R.string.text_please_wait)).execute();
            }
        });

        //verify the otp
        btn_verify_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly five characters after trimming are required, and the trimmed code is sent.
                // Shorter or longer input shows the prompt, and the field is cleared on dismiss.
                if(et_otpVerification.getText().toString().trim().length() == 5){
                    HashMap<String,String> param = new HashMap<>();
                    param.put("otp",et_otpVerification.getText().toString().trim());
                    // The body carries only the "otp" key; the user id travels in the URL built
                    // from it.
                    W.w(ForgotPasswordOTP.this , GlobalConstant.getFrogotPasswordOTPApiUrl(id), param, 2,"onVerify"
                            ,getString(R.string.text_please_wait)).execute();
                }else{
                    Utilities.showDialog(v.getContext(), "Please enter OTP Number", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            et_otpVerification.setText("");
                        }
                    });
                }
            }
        });

    }

    // callback of the resend otp request
    public void OnResendOTP(HashMap<String,Object> data){
        // The backend answers a sent OTP with "msg"; anything else is a failure.
        Utilities.showDialog(this,data.containsKey("msg") ? "OTP sent successfully" : getString(R.string.text_unknown_error));
    }

    // parsing the response data of otp and redirect to next view while success
    public void onVerify(HashMap<String,Object> data){
        // Keys are tested in a fixed order. auth_token wins even if error keys are also present,
        // then "otp" (field errors as JSON array text), then "error", and anything else falls to a
        // generic message.
        if(data.containsKey("auth_token")){
            Log.i("OTP Token ","received");
            // The reset token is handed over as the "auth_token" extra. No flags are added and
            // this activity is not finished, so it stays beneath ForgotNewPassword.
            startActivity(new Intent(this, ForgotNewPassword.class).putExtra("auth_token", data.get("auth_token").toString()));
        }else if(data.containsKey("otp")){
            try {
                // The value's string form is parsed as a JSON array and only the first entry is
                // shown, e.g. ["a","b"] shows a.
                Utilities.showDialog(this, new JSONArray(data.get("otp").toString()).getString(0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        et_otpVerification.setText("");
                    }
                });
            } catch (JSONException e) {
                // A malformed or empty array ends here, so no dialog appears and the field keeps
                // its text.
                e.printStackTrace();
            }
        }else if(data.containsKey("error")){
            Utilities.showDialog(this , data.get("error").toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    et_otpVerification.setText("");
                }
            });
        }else{
            // Reached when the reply has none of the three known keys.
            Utilities.showDialog(this , getString(R.string.text_unknown_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        et_otpVerification.setText("");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens ForgotPasswordEmail as the only activity of a fresh task, dropping this
        // screen and anything beneath it; super then finishes this activity.
        startActivity(new Intent(this, ForgotPasswordEmail.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        super.onBackPressed();
    }
}
