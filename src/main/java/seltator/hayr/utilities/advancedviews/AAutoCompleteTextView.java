/*
 * Multi-token autocomplete text field that can load its typeface from a font file in the app's
 * assets, named in layout XML. The constructors that read attributes fetch the CustomTypeface
 * styleable, pass its first value to setTypeface(String), and recycle the array whether or not
 * loading succeeds.
 */
package seltator.hayr.utilities.advancedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import seltator.hayr.R;

public class AAutoCompleteTextView extends MultiAutoCompleteTextView {

    public AAutoCompleteTextView(Context context) {
        super(context, null);
    }

    public AAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomTypeface);

        try {
            // Index 0 is the first attribute of the CustomTypeface styleable. When the layout
            // leaves it out this returns null and the path becomes "fonts/null". Any exception
            // from the lookup is caught below, so the view keeps its default typeface.
            this.setTypeface(styledAttrs.getString(0));
        }
        catch (Exception e) {
            //do nothing. If it failed, then no custom font for you!
        }
        finally {
            styledAttrs.recycle();
        }
    }

    public AAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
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

    public void setTypeface(String font_path) throws Exception {
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font_path);
        super.setTypeface(typeface);
    }

}
