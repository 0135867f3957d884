/*
 * Shows a non-cancelable, full-screen update prompt built from a server response that holds
 * is_force, apk_versions and message. Choosing Okay opens the app's store page and finishes the
 * Activity. The other button either finishes the Activity for a forced update, or records the
 * offered version as skipped and hands control back through UserActionListner.onSkip. The context
 * must be an Activity, since both buttons cast it.
 */
package vaibhav.webhandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class HandleUpdate {
    UserActionListner userActionListner;

    public HandleUpdate(Context ctx, HashMap<String, Object> response, UserActionListner userActionListner) {
        this.userActionListner = userActionListner;

        // is_force must be a Boolean and all three keys must be present, or the cast or toString
        // throws here before any dialog appears.
        upDateDialog(ctx, (boolean) response.get("is_force"), response.get("apk_versions").toString(), response.get("message").toString());
    }

    private void upDateDialog(final Context ctx, final boolean isForce, final String ver, String message) {

        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.update_dialoge);
        dialog.setCancelable(false);
        dialog.show();
        View btnOkay = dialog.findViewById(R.id.button_okay);
        Button btnCancle = (Button) dialog.findViewById(R.id.button_cancel);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.textView65);
        tvMessage.setText(message);
        if (isForce) {
            btnCancle.setText("Cancel");
        }

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isForce) {
                    // Saving the skipped version under app_version in sharedP_app_version lets
                    // WebServiceHandler suppress the prompt for that same version later. onSkip
                    // then delivers the response that was held back.
                    SharedPreferences sharedPreferences = ctx.getSharedPreferences("sharedP_app_version", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("app_version", ver);
                    editor.commit();
                    userActionListner.onSkip();
                } else {
                    ((Activity) ctx).finish();
                }
                dialog.cancel();
            }
        });
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = ctx.getPackageName();
                try {
                    // The store app first; without one, the store's web page.
                    ((Activity) ctx).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    ((Activity) ctx).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // The prompt is dismissed and the Activity finished only after a store intent has
                // started; if the web fallback also throws, these steps are not reached.
                dialog.cancel();
                ((Activity) ctx).finish();
            }
        });
    }

    public interface UserActionListner {
        void onSkip();
    }

}
