/*
 * Destination search fragment that opens the places autocomplete overlay from a tapped text view,
 * using its current text as the query and the set type filter. It shows the chosen place's address
 * rather than its name. Setting text also restyles the search row. The text view, its row and its
 * marker image are public fields, so other code can reach them directly.
 */
package seltator.hayr.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.AutocompleteFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import seltator.hayr.R;
import seltator.hayr.utilities.advancedviews.ATextView;

public class CustomPlaceAutoCompleteFragment2 extends AutocompleteFragment {
    private View hintView;
    private View secondaryView;
    private EditText editText;

    public ATextView editSearch;
    public ImageView image_destination;
    public LinearLayout search_destination;
    @Nullable
    private LatLngBounds boundsBias;
    @Nullable
    private TypeFilter typeFilter;
    @Nullable
    private PlaceSelectionListener placeSelectedListener;

    /**
     * Finds the text view, its enclosing row and the marker image; setText needs all three, and
     * the text view doubles as the hint view for setHint.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_place_autocomplete2, parent, false);
        editSearch = view.findViewById(R.id.textView_search_destination);
        hintView = editSearch;
        search_destination = view.findViewById(R.id.linear_search_destination);
        image_destination= view.findViewById(R.id.imageView_destination);

        editSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchAutocomplete();
            }
        });
        return view;
    }

    /**
     * Only the text view and hint view are cleared here while the row and image fields keep their
     * old views; setText and setHint need the text view, so they must run before this call.
     */
    public void onDestroyView() {
        hintView = null;
        secondaryView = null;
        editSearch = null;
        super.onDestroyView();
    }

    public void setBoundsBias(@Nullable LatLngBounds bounds) {
        boundsBias = bounds;
    }

    public void setFilter(@Nullable TypeFilter filter) {
        typeFilter = filter;
    }

    /**
     * Besides setting the text, switches the row to a white background, the text to the app's
     * black color and the marker to its black image; nothing in this class restores the earlier
     * look, even for empty text.
     */
    public void setText(CharSequence text) {
            editSearch.setText(text);
            search_destination.setBackgroundResource(R.color.white);
            editSearch.setTextColor(getResources().getColor(R.color.hayr_black_color));
            image_destination.setImageResource(R.mipmap.black_marker);
    }

    public void setHint(CharSequence hintText) {
        editSearch.setHint(hintText);
        hintView.setContentDescription(hintText);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        placeSelectedListener = listener;
    }

    private void checkSearchEmpty() {
        editSearch.getText().toString().isEmpty();
    }

    /**
     * Shares the field list of CustomPlaceAutoCompleteFragment, so both fragments request the same
     * place fields; request code 1 must match the check in onActivityResult.
     */
    private void launchAutocomplete() {
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, CustomPlaceAutoCompleteFragment.getList())
                .setTypeFilter(typeFilter)
                .setInitialQuery(editSearch.getText().toString())
                .build(getActivity());

        startActivityForResult(intent, 1);
    }

    /**
     * A successful pick shows the place's address through setText, which also applies the filled
     * styling; a cancel changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                if (placeSelectedListener != null) {
                    placeSelectedListener.onPlaceSelected(place);
                }
                setText(place.getAddress().toString());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                if (placeSelectedListener != null) {
                    placeSelectedListener.onError(status);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
