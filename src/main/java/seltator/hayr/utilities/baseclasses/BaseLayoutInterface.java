/*
 * Layout resource and view-setup callback that each base fragment calls while creating its view.
 */
package seltator.hayr.utilities.baseclasses;

import android.view.View;

public interface BaseLayoutInterface {
    int getLayoutResID();
    void initView(View mView);
}
