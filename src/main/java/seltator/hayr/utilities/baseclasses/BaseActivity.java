/*
 * Abstract activity contract for a settable header, the toolbar, and an integer mode that
 * subclasses read and change.
 */
package seltator.hayr.utilities.baseclasses;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public abstract class BaseActivity extends AppCompatActivity {
    public abstract void setHeader(String heading);

    public abstract Toolbar getToolbar();

    public abstract int getMode();

    public abstract void changeMode(int mode);
}
