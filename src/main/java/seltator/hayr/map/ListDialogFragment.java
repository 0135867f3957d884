/*
 * Modal list picker: the static helper shows the dialog with a title and string items, and a tap
 * passes the chosen string to the callback and closes the dialog.
 */
package seltator.hayr.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class ListDialogFragment extends DialogFragment {
    private OnListDialogItemSelect listener;
    private String[] list;
    private String title;

    /**
     * Fields are set directly before show, so onCreateDialog reads them when the dialog is built.
     */
    public static void ListDialogFragment(FragmentActivity fragmentActivity, OnListDialogItemSelect listener, String[] list, String title) {
        ListDialogFragment listDialogFragment = new ListDialogFragment();
        listDialogFragment.listener = listener;
        listDialogFragment.list = list;
        listDialogFragment.title = title;
        listDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "ListDialogFragment");
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog cannot be cancelled, so picking an item is the only way out, and the listener
        // is called before the dialog is dismissed.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setCancelable(false).
                setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onListItemSelected(list[which]);
                        getDialog().dismiss();
                        dismiss();
                    }
                }).create();

        // Draws a mid-grey divider two pixels high between items; the list view is available once
        // create has run.
        ListView composingListView = dialog.getListView();
        composingListView.setDivider(new ColorDrawable(Color.rgb(128, 128, 128))); // set color
        composingListView.setDividerHeight(2);
        return dialog;

    }


    public interface OnListDialogItemSelect {
        public void onListItemSelected(String selected);
    }
}
