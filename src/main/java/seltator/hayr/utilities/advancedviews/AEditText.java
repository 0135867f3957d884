/*
 * Material text input field that applies an asset font chosen in XML through the CustomTypeface
 * attribute. Each constructor that takes attributes tries to load the font once and discards any
 * exception, so a missing or misnamed font leaves the stock typeface instead of breaking
 * inflation.
 */
package seltator.hayr.utilities.advancedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import seltator.hayr.R;

public class AEditText extends TextInputEditText {

    public AEditText(Context context) {
        super(context, null);
    }

    public AEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomTypeface);

        try {
            this.setTypeface(styledAttrs.getString(0));
        }
        catch (Exception e) {
            //do nothing. If it failed, then no custom font for you!
        }
        finally {
            styledAttrs.recycle();
        }
    }

    public AEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomTypeface, defStyle, 0);

        try {
            this.setTypeface(styledAttrs.getString(0));
        }
        catch (Exception e) {
            //do nothing. If it failed, then no custom font for you!
        }
        finally {
            styledAttrs.recycle();
        }
    }

    /**
     * Resolves the name relative to the assets "fonts/" folder, for example "Title.ttf" loads
     * "fonts/Title.ttf", then applies it through the Typeface overload. Callers outside the
     * constructors must handle the checked Exception it declares.
     */
    public void setTypeface(String font_path) throws Exception {
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font_path);
        super.setTypeface(typeface);
    }

}
