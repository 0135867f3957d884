/*
 * Search field fragment that replaces the stock autocomplete view with a custom layout whose text
 * view, when tapped, opens the places autocomplete screen as an overlay. The typed text becomes
 * the initial query, and the type filter set through setFilter narrows the results. The chosen
 * place's name is written back into the text view. The place, or an error status, is also passed
 * to the listener set through setOnPlaceSelectedListener.
 */
package seltator.hayr.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

import java.util.Arrays;
import java.util.List;

public class CustomPlaceAutoCompleteFragment extends AutocompleteFragment {
    private View hintView;
    private View secondaryView;
    private EditText editText;

    private ATextView editSearch;
    @Nullable
    private LatLngBounds boundsBias;
    @Nullable
    private TypeFilter typeFilter;
    @Nullable
    private PlaceSelectionListener placeSelectedListener;

    /**
     * Inflates the custom layout and makes the search text view also serve as the hint view, so
     * setHint writes both the hint and its content description to the same view; a tap on it is
     * the only route into launchAutocomplete.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_place_autocomplete, parent, false);
        editSearch = view.findViewById(R.id.textView_search_origin);
        hintView = editSearch;
        editSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchAutocomplete();
            }
        });
        return view;
    }

    /**
     * Clears the view references, so setText, setHint and launchAutocomplete must run only between
     * onCreateView and onDestroyView.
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

    public void setText(CharSequence text) {
        editSearch.setText(text);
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
     * Builds the list of place fields requested from the autocomplete screen.
     *
     * @return the name, location and address fields.
     */
    public static List<Place.Field> getList() {
        return Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG,
                Place.Field.ADDRESS);
    }


    /**
     * Requests the name, location and address fields from getList; request code 1 is what
     * onActivityResult checks, so the two values must stay equal.
     */
    private void launchAutocomplete() {
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, getList())
                .setTypeFilter(typeFilter)
                .setInitialQuery(editSearch.getText().toString())
                .build(getActivity());

        startActivityForResult(intent, 1);
    }

    /**
     * Only request code 1 is handled: RESULT_OK hands the place to the listener and then shows its
     * name, RESULT_ERROR hands the status over, and any other code, such as a cancel, changes
     * nothing. super runs in every case.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                if (placeSelectedListener != null) {
                    placeSelectedListener.onPlaceSelected(place);
                }
                setText(place.getName().toString());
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
