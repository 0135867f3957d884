/*
 * First step of a password reset: takes an email, checks it against a pattern, and posts it.
 * onVerify then moves on to ForgotPasswordOTP with the returned user value or shows the server's
 * error. Both the back image and the back button restart LoginActivity in a cleared task.
 */
package seltator.hayr.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.Validations;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import vaibhav.webhandler.W;

public class ForgotPasswordEmail extends Activity {

    AButton btn_send_forgot;
    AEditText et_email_forgot;
    ImageView back;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_password_email);

        btn_send_forgot = (AButton) findViewById(R.id.button_send_forgot);
        et_email_forgot = (AEditText) findViewById(R.id.editText_email_forgot);
        back=(ImageView)findViewById(R.id.imgView_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForgotPasswordEmail.this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        btn_send_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String email = et_email_forgot.getText().toString();
                String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

                // An empty string is rejected before the pattern check runs.
                if (email.isEmpty() || !Validations.isValid(ForgotPasswordEmail.this, email, emailPattern)) {
                    Utilities.showDialog(v.getContext(), getString(R.string.text_please_enter_valid_email));
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("email", email);
                    W.w(ForgotPasswordEmail.this, GlobalConstant.getFrogotPasswordApiUrl(), map, 2, "onVerify", getString(R.string.text_please_wait)).execute();
                }

            }
        });


    }

    public void onVerify(HashMap<String, Object> map) {

        // user is passed on as a string extra and this activity finishes, so back from the OTP
        // screen does not return here.
        if (map.containsKey("user")) {

            Intent i = new Intent(ForgotPasswordEmail.this, ForgotPasswordOTP.class);
            i.putExtra("user", map.get("user").toString());
            startActivity(i);
            ForgotPasswordEmail.this.finish();
        } else if (map.containsKey("email")) {
            try {
                // The email error arrives as a JSON array and only its first message is shown; a
                // parse failure is only logged.
                JSONArray errors = new JSONArray(map.get("email").toString());
                Utilities.showDialog(ForgotPasswordEmail.this, errors.getString(0));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (map.containsKey("msg")) {
            // Both outcomes show the msg text; the lookup needs http_status_code in the map
            // whenever msg is present, or toString throws.
            if(map.get("http_status_code").toString().equals("400")){

                Utilities.showDialog(ForgotPasswordEmail.this, map.get("msg").toString());

            }else{
                Utilities.showDialog(ForgotPasswordEmail.this, map.get("msg").toString());

            }
        } else {
            Utilities.showDialog(ForgotPasswordEmail.this, getString(R.string.text_unknown_error));
        }

    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(ForgotPasswordEmail.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        super.onBackPressed();
    }
}
