/*
 * Check box that takes its typeface from an asset font named by the CustomTypeface attribute. Both
 * constructors that take attributes follow the same steps: read the attribute, load and apply the
 * font, swallow any failure so inflation continues, then recycle the attributes.
 */
package seltator.hayr.utilities.advancedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import seltator.hayr.R;

public class ACheckBox extends CheckBox {

    public ACheckBox(Context context) {
        super(context, null);
    }

    public ACheckBox(Context context, AttributeSet attrs) {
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

    public ACheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Passing defStyle as the default style attribute lets a theme style supply the font when
        // the layout itself does not set it. The final 0 means there is no fallback style
        // resource.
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
