/*
 * Provides a ClickableSpan that passes each tap on to a caller-supplied ClickInterface and draws
 * its link text in a fixed blue with no underline.
 */
package seltator.hayr.utilities;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {

    Context ctx;
    ClickInterface clickInterface;

    public MyClickableSpan(Context ctx, ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
        this.ctx = ctx;
    }

    @Override
    public void onClick(View widget) {
        clickInterface.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The link color is set before the superclass call, which applies it as the text color.
        // The underline is removed afterwards because that call turns underlining on.
        ds.linkColor = Color.parseColor("#638ce9");
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    public interface ClickInterface {
        void onClick(View view);
    }
}
