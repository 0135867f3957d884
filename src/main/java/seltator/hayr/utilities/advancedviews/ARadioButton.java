/*
 * Radio button that can draw its text in a font loaded from the app's assets, named through the
 * CustomTypeface layout attribute or passed to setTypeface(String) at runtime. Reading the
 * attribute, loading the font and recycling all happen inside each constructor that takes
 * attributes, after the superclass has finished its own setup.
 */
package seltator.hayr.utilities.advancedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import seltator.hayr.R;

public class ARadioButton extends RadioButton {

    public ARadioButton(Context context) {
        super(context, null);
    }

    public ARadioButton(Context context, AttributeSet attrs) {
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

    public ARadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The theme's style for defStyle is also consulted for the font, with no fallback style
        // resource (0).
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

    public void setTypeface(String font_path) throws Exception {
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font_path);
        super.setTypeface(typeface);
    }

}
