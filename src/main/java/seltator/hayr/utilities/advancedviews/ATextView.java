/*
 * Text view that applies a custom font from the app's assets when its layout sets the
 * CustomTypeface attribute. The superclass constructor runs first, so this font replaces any
 * typeface set by the standard text attributes. Instances created in code through the one-argument
 * constructor skip the attribute step entirely.
 */
package seltator.hayr.utilities.advancedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import seltator.hayr.R;

public class ATextView extends TextView {

    public ATextView(Context context) {
        super(context, null);
    }

    public ATextView(Context context, AttributeSet attrs) {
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

    public ATextView(Context context, AttributeSet attrs, int defStyle) {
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
     * Failures surface as exceptions rather than a return value, so callers outside the
     * constructors must catch the checked Exception. The name is always looked up under "fonts/".
     */
    public void setTypeface(String font_path) throws Exception {
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font_path);
        super.setTypeface(typeface);
    }

}
