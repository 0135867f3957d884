/*
 * Changes the signed-in user's password. The save button checks the three fields locally and posts
 * only the old and new passwords. onChangePassword turns the reply into a dialog and leaves this
 * fragment on success, and the confirm field takes part only in the local match check.
 */
package seltator.hayr.account;

import android.content.DialogInterface;
import android.view.View;

import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.Validations;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.util.HashMap;

import org.json.JSONArray;

import vaibhav.webhandler.W;

public class EditPassword extends BaseFragment {

    AEditText et_old_password_profile, et_new_password_profile, et_confirm_password_profile;
    AButton btn_save;

    public static void newInstanceWithAddToBackstack(BaseActivity activity, int containerId) {
        Utilities.loadFragment(activity, new EditPassword(), containerId, true);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.edit_password;
    }

    @Override
    public void initView(View view) {
        activity.setHeader("EDIT PASSWORD");
        // Dashboard.tv_header is a static view, so Dashboard must have set it before this fragment
        // loads, or this line throws.
        Dashboard.tv_header.setText("EDIT PASSWORD");

        btn_save = (AButton) getView(R.id.button_save);
        et_old_password_profile = (AEditText) getView(R.id.editText_old_password_profile);
        et_new_password_profile = (AEditText) getView(R.id.editText_new_password_profile);
        et_confirm_password_profile = (AEditText) getView(R.id.editText_confirm_password_profile);


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Checks run in order and stop at the first failure: the old password with bounds
                // 4 and 100, then the new and confirm fields with 8 and 100, then the match. Each
                // failure shows its own dialog and sends nothing.
                if (!Validations.isTextNull(view.getContext(), 4, 100, et_old_password_profile)) {
                    Utilities.showDialog(view.getContext(), getString(R.string.text_old_password));

                } else if (!Validations.isTextNull(view.getContext(), 8, 100, et_new_password_profile)) {
                    Utilities.showDialog(view.getContext(), "New password should not be empty");

                } else if (!Validations.isTextNull(view.getContext(), 8, 100, et_confirm_password_profile)) {
                    Utilities.showDialog(view.getContext(), "Confirm password should not be empty");

                } else if (!Validations.passwordMatch(activity, et_new_password_profile, et_confirm_password_profile)) {

                    Utilities.showDialog(view.getContext(), getString(R.string.text_password_not_match));
                } else {

                    // Only old_password and new_password are sent; the confirm text is used only
                    // for the local check.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("old_password", et_old_password_profile.getText().toString());
                    map.put("new_password", et_new_password_profile.getText().toString());

                    W.w(view.getContext(), EditPassword.this, GlobalConstant.getChangePasswordApiUrl(), map, 2, "onChangePassword", getString(R.string.text_please_wait)).execute();
                }
            }
        });
    }

    /**
     * Reply keys are tested in order: msg means success, old_password and new_password carry JSON
     * arrays whose first message is shown, error carries plain text, and anything else is an
     * unknown error.
     */
    public void onChangePassword(HashMap<String, Object> map) {



        if (map.containsKey("msg")) {
            Utilities.showDialogCancelFalse(activity, map.get("msg").toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs only from the button of the non-cancelable dialog, so the fragment
                    // stays open until the user acknowledges the message.
                    EditPassword.this.getFragmentManager().popBackStackImmediate();
                }
            });
        } else if (map.containsKey("old_password")) {
            try {
                JSONArray errors = new JSONArray(map.get("old_password").toString());
                Utilities.showDialog(activity, errors.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (map.containsKey("new_password")) {
            try {
                JSONArray errors = new JSONArray(map.get("new_password").toString());
                Utilities.showDialog(activity, errors.getString(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (map.containsKey("error")) {
            Utilities.showDialog(activity, map.get("error").toString());

        } else {
            Utilities.showDialog(activity, getString(R.string.text_unknown_error));
        }
    }
}
