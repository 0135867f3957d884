/*
 * Shows the string from the intent extra "error" in the layout's text view; a missing extra leaves
 * the view empty.
 */
package seltator.hayr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class ErrorActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);
        TextView tv = findViewById(R.id.text);
        tv.setText(getIntent().getStringExtra("error"));
    }
}
