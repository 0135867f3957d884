package seltator.hayr.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

import seltator.hayr.R;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import vaibhav.webhandler.WebServiceHandler;

/**
 * Shared helpers: message dialogs, fragment loading, keyboard hiding and JSON conversion.
 */
public class Utilities {

    public static void showDialog(Context context, String msg) {
        WebServiceHandler.showDialog(context, msg);
    }

    /**
     * OK runs the listener.
     */
    public static void showDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(msg).setCancelable(true)
                .setPositiveButton("Ok", listener).create().show();
    }

    /**
     * Not cancelable: only OK, which runs the listener, closes it.
     */
    public static void showDialogCancelFalse(Context context, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
                .setPositiveButton("Ok", listener).create().show();
    }

    /**
     * Not cancelable: only OK closes it.
     */
    public static void showDialogCancelNot(Context context, String msg) {
        showDialogCancelFalse(context, msg, null);
    }

    /**
     * A message under the app's name.
     */
    public static void showEcoMobixDialog(Context context, String msg) {
        new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(msg).setCancelable(true)
                .setPositiveButton("Ok", null).create().show();
    }

    /**
     * Replaces the container's fragment through the framework fragment manager.
     */
    public static void loadFragment(BaseActivity activity, Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * A touch on any view but an edit field hides the soft keyboard; child views are set up in
     * turn.
     */
    public static void setupUI(final Activity activity, View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Null on invalid JSON. Typed by the caller: the elements are org.json values as parsed.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getArrayListFromJsonArray(String response) {
        return (ArrayList<T>) WebServiceHandler.getArrayListFromJsonArray(response);
    }

    public static HashMap<String, Object> getHashMapFromJsonObject(String response) {
        return WebServiceHandler.getHashMapFromJsonObject(response);
    }
}
