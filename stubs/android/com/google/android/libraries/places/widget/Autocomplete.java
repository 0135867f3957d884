package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/** Stand-in for the Places SDK's Autocomplete: opens AutocompleteActivity and reads its result. */
public final class Autocomplete {
    static final String EXTRA_QUERY = "query";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_LAT = "lat";
    private static final String EXTRA_LNG = "lng";
    private static final String EXTRA_STATUS_CODE = "status_code";
    private static final String EXTRA_STATUS_MESSAGE = "status_message";

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 0), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    /**
     * Not part of the Places SDK: this stub's AutocompleteActivity uses these two helpers to build
     * its RESULT_OK and RESULT_ERROR data.
     */
    static Intent toIntent(Place place) {
        return new Intent().putExtra(EXTRA_NAME, place.getName()).putExtra(EXTRA_ADDRESS, place.getAddress())
                .putExtra(EXTRA_LAT, place.getLatLng().latitude).putExtra(EXTRA_LNG, place.getLatLng().longitude);
    }

    static Intent toIntent(int statusCode, String statusMessage) {
        return new Intent().putExtra(EXTRA_STATUS_CODE, statusCode).putExtra(EXTRA_STATUS_MESSAGE, statusMessage);
    }

    /** Mode, fields and type filter change nothing: the search screen is plain and the Place always has name, address and position. */
    public static final class IntentBuilder {
        private String query;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setTypeFilter(TypeFilter filter) {
            return this;
        }

        public IntentBuilder setInitialQuery(String query) {
            this.query = query;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(EXTRA_QUERY, query);
        }
    }
}
