package com.google.android.libraries.places.widget;

import android.app.Fragment;

/** Stand-in for the Places SDK's framework AutocompleteFragment; the app's subclasses bring their own view. */
public class AutocompleteFragment extends Fragment {
}
