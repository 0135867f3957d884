/*
 * Collects a driving licence number and posts it to the licence verification API, using the token
 * passed in the "auth_token" extra. The reply comes back to onVerifyLicense, which is named by
 * string in the request. The token is saved as "authToken" only after a 200 reply, so the user
 * counts as logged in only once the licence is accepted. Error replies are read as field keys
 * whose values are message arrays.
 */
package seltator.hayr.verification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.Validations;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;

import java.util.HashMap;

import org.json.JSONArray;

import vaibhav.webhandler.Config;
import vaibhav.webhandler.W;

/**
 * Last onboarding step: sends the driving licence number with the not yet stored auth token;
 * on success the token is stored as the login and the dashboard opens.
 */
public class VerifyLicense extends Activity {
    AEditText et_license_number;
    AButton btn_verify_license;
    /**
     * Read once in onCreate and null if the starting intent had no "auth_token" extra; it both
     * authorises the request and becomes the stored login.
     */
    String verify_token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_license);
        et_license_number = findViewById(R.id.editText_license_number);
        btn_verify_license = findViewById(R.id.button_verify_license);
        verify_token = getIntent().getStringExtra("auth_token");

        btn_verify_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the untrimmed text for 1 to 100 characters, so an empty field shows the
                // dialog below.
                if (Validations.isTextNull(view.getContext(), 1, 100, et_license_number)) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("driving_license_number", et_license_number.getText().toString().trim());
                    // The activity and the string "onVerifyLicense" tell W where to deliver the
                    // reply map, so that public method's name and signature must stay in step with
                    // this string.
                    W.w(view.getContext(), VerifyLicense.this,
                            GlobalConstant.getLicenseVerificationApi(), hashMap, 2,
                            "onVerifyLicense", "Please wait...")
                            .setToken(verify_token)
                            .execute();
                } else {
                    Utilities.showDialog(view.getContext(), "Please enter driving licence number");
                }
            }
        });
    }

    /**
     * A 200 stores the token and replaces the task by the dashboard; otherwise the first field
     * message is shown.
     */
    public void onVerifyLicense(HashMap<String, Object> hashMap) {
        // The cast unboxes the value, so a reply map without "http_status_code" throws a
        // NullPointerException here.
        if (((int) hashMap.get("http_status_code")) == 200) {
            Config.setSettings(this, "authToken", verify_token);
            // Clearing the task means Back from the dashboard cannot return to the onboarding
            // screens.
            startActivity(new Intent(this, Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (hashMap.containsKey("driving_license_number")) {
            // A licence field error wins over non_field_errors, which wins over a plain "error"
            // text.
            showFirstMessage(hashMap.get("driving_license_number").toString());
        } else if (hashMap.containsKey("non_field_errors")) {
            showFirstMessage(hashMap.get("non_field_errors").toString());
        } else if (hashMap.containsKey("error")) {
            Utilities.showDialog(this, hashMap.get("error").toString());
        } else {
            Utilities.showDialog(this, "Unknown Error");
        }
    }

    private void showFirstMessage(String messages) {
        try {
            // The value's text, for example ["This driving licence is already registered."], is
            // parsed and only its first entry is shown. If the text is not a JSON array, it is
            // shown as it is.
            Utilities.showDialog(this, new JSONArray(messages).getString(0));
        } catch (Exception e) {
            Utilities.showDialog(this, messages);
        }
    }
}
