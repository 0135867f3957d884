package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;

/**
 * Stand-in for the Places SDK's autocomplete screen: a text field and a search button. The text
 * is resolved with the platform Geocoder (first result) and returned as a Place; nothing found
 * gives RESULT_ERROR with a Status, back gives RESULT_CANCELED.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
    private EditText query;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = new EditText(this);
        query.setText(getIntent().getStringExtra(Autocomplete.EXTRA_QUERY));
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(v -> search(query.getText().toString()));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(query);
        layout.addView(search);
        setContentView(layout);
    }

    private void search(final String text) {
        // the listener form (API 33+) never blocks the main thread
        new Geocoder(this).getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
            public void onGeocode(List<Address> addresses) {
                runOnUiThread(() -> {
                    if (addresses.isEmpty()) {
                        finishWithError("No place found for \"" + text + "\"");
                        return;
                    }
                    Address address = addresses.get(0);
                    String name = address.getFeatureName() != null ? address.getFeatureName() : text;
                    String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : name;
                    setResult(RESULT_OK, Autocomplete.toIntent(new Place(name, line,
                            new LatLng(address.getLatitude(), address.getLongitude()))));
                    finish();
                });
            }

            public void onError(String errorMessage) {
                runOnUiThread(() -> finishWithError(errorMessage));
            }
        });
    }

    private void finishWithError(String message) {
        setResult(RESULT_ERROR, Autocomplete.toIntent(13, message)); // 13: CommonStatusCodes.ERROR
        finish();
    }
}
