/*
 * Final step of a password reset: sets a new password using the token passed in as the auth_token
 * extra. The save button checks length and match, then posts the password with that token. On
 * success, onChangePassword clears stored preferences and restarts at LoginActivity; otherwise it
 * shows the server's messages. Back restarts the email step rather than returning to the previous
 * screen.
 */
package seltator.hayr.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.Validations;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import vaibhav.webhandler.Config;
import vaibhav.webhandler.W;

public class ForgotNewPassword extends Activity {

    AButton btn_save;
    AEditText et_newPassword, et_confirmPassword;
    String verify_token;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_password_new);

        et_newPassword = (AEditText) findViewById(R.id.editText_forgot_new);
        et_confirmPassword = (AEditText) findViewById(R.id.editText_forgot_confirm);
        btn_save = (AButton) findViewById(R.id.button_save_forgot);

        // The starting intent must carry auth_token; if it is missing, getStringExtra returns
        // null, toString throws, and onCreate fails.
        verify_token = getIntent().getStringExtra("auth_token").toString();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Validations.isTextNull(ForgotNewPassword.this, 8, 100, et_newPassword)) {
                    Utilities.showDialog(ForgotNewPassword.this, getString(R.string.text_new_password_8character));
                } else if (!Validations.passwordMatch(view.getContext(), et_newPassword, et_confirmPassword)) {
                    Utilities.showDialog(view.getContext(), getString(R.string.text_password_not_match));
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    // The confirm field is sent; once passwordMatch has passed, it holds the same
                    // text as the new field.
                    map.put("new_password", et_confirmPassword.getText().toString());
                    // The token from the intent goes through setToken rather than into the map.
                    W.w(ForgotNewPassword.this, GlobalConstant.getResetPasswordApiUrl(), map, 2, "onChangePassword", getString(R.string.text_please_wait)).setToken(verify_token).execute();
                }
            }
        });
    }

    public void onChangePassword(HashMap<String, Object> map) {

        if (map.containsKey("msg")) {
            Utilities.showDialogCancelFalse(ForgotNewPassword.this, map.get("msg").toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Config.clearSharedPreferences(ForgotNewPassword.this);
                    // The new-task and clear-task flags empty the back stack, so back from
                    // LoginActivity cannot return to the reset screens.
                    startActivity(new Intent(ForgotNewPassword.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        } else if (map.containsKey("new_password")) {
            try {
                String msg = "";
                ArrayList<String> arrayList = new ArrayList<String>();
                // All messages in the array are joined with no separator; if the value is not a
                // parseable array, the catch shows the raw value instead.
                arrayList = Utilities.getArrayListFromJsonArray(map.get("new_password").toString());
                for (int i = 0; i < arrayList.size(); i++) {
                    msg += arrayList.get(i).toString();
                }

                Utilities.showDialog(ForgotNewPassword.this, msg);
            } catch (Exception e) {
                Utilities.showDialog(ForgotNewPassword.this, map.get("new_password").toString());
                e.printStackTrace();
            }
        } else {
            try {
                // If non_field_errors is absent, map.get returns null and toString throws; the
                // catch then shows "Unknown Error", as it does for a parse failure.
                JSONArray errors = new JSONArray(map.get("non_field_errors").toString());
                Utilities.showDialog(ForgotNewPassword.this, errors.getString(0));
            } catch (Exception e) {

                Utilities.showDialog(ForgotNewPassword.this, "Unknown Error");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Starts ForgotPasswordEmail in a cleared task, then super.onBackPressed finishes this
        // activity.
        startActivity(new Intent(ForgotNewPassword.this, ForgotPasswordEmail.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        super.onBackPressed();
    }
}
