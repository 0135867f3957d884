/*
 * ImageView subclass whose constructors only forward to the platform ones. It adds a static helper
 * that changes the height of any view, not only this class, through that view's current layout
 * params.
 */
package seltator.hayr.utilities.advancedviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class AImageView extends ImageView {
    public AImageView(Context context) {
        super(context);
    }

    public AImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets only the layout height; margins are left unchanged.
     */
    public static void setLayoutHeight(View view, int height) {
        // sets the view's height through its layout params
        ViewGroup.MarginLayoutParams layoutParams;
        // The cast requires the params to be MarginLayoutParams or a subclass, or a
        // ClassCastException follows. The params must already exist, as they do once the view has
        // been added to a parent.
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        layoutParams.height = height;
        // Setting the params again is what makes the view lay out anew with the changed height.
        view.setLayoutParams(layoutParams);
    }
}
