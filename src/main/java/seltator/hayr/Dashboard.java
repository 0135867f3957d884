/*
 * Hosts the main screen: a map fragment in main_container, a right-side (END) navigation drawer
 * built by Menu, and a toolbar that switches between a hamburger and a back arrow. onCreate
 * inflates the drawer layout, starts token-refresh and profile requests, builds Menu, then
 * registers a back-stack listener. That listener reads the mode field, which drawer items set
 * through changeMode before showing a fragment, and applies the matching toolbar and drawer lock.
 * Razorpay payment results are forwarded to whichever listener was registered last.
 */
package seltator.hayr;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import seltator.hayr.Menu.ActionTo;
import seltator.hayr.map.MapsFragment;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;

import java.util.HashMap;

import vaibhav.webhandler.Config;
import vaibhav.webhandler.W;

public class Dashboard extends BaseActivity implements PaymentResultWithDataListener {

    /**
     * Static so setVisibility and other classes can reach these views without an instance; they
     * hold the views found by the latest onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    public static ATextView headerTextView, tv_header;
    @SuppressLint("StaticFieldLeak")
    public static ImageView img_humberger, edit, list_icon;
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout li_list_background;
    /**
     * Modes applied by the back-stack listener: hamburger with an unlocked drawer, back arrow with
     * a locked drawer, or no indicator with a locked drawer.
     */
    public static final int MODE_HAMBURGER = 0, MODE_ARROW = 1, MODE_NONE = 2;
    public ObjectAnimator objectAnimator;
    public View img_hayr_logo, tv_hayr_location;
    ATextView tv_profileName, tv_name_last;
    ImageView profile_image;
    DrawerLayout drawer;
    ActionTo toggle;
    Drawable back;
    LinearLayout li_humberg, li_edit;
    ViewSwitcher viewSwitcher;
    String token_verify;
    private int mode = MODE_HAMBURGER;
    /**
     * Runs after each back-stack change, so a mode stored by changeMode takes effect only when a
     * fragment is pushed or popped.
     */
    FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
            if (mode == MODE_HAMBURGER) {
                showHamburger();
            } else if (mode == MODE_ARROW) {
                showBackArrow();
            } else {
                showNone();
            }
        }
    };
    public boolean isFirstload = false;

    @Override
    public void changeMode(int mode) {
        // Only records the mode; nothing on screen changes until backStackChangedListener next
        // runs.
        this.mode = mode;
    }

    @Override
    public void setHeader(String title) {
        headerTextView.setText(title);
        tv_header.setText(title);
    }

    PaymentResultWithDataListener paymentResultListener = null;

    /**
     * Holds one listener: a later call replaces it, and null stops payment results from being
     * forwarded.
     */
    public void setPaymentResultListener(PaymentResultWithDataListener listener) {
        paymentResultListener = listener;
    }

    private void loadAnim() {

        ImageView iv = findViewById(R.id.animmarker);
        // Moves the marker up 100 px and back in each 2000 ms cycle; with 1000 repeats it runs
        // 1001 times, about 2002 s (roughly 33 minutes).
        objectAnimator = ObjectAnimator.ofFloat(iv, View.TRANSLATION_Y, -0f, -100f, 0f);
        objectAnimator.setDuration(2000);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setRepeatCount(1000);
        objectAnimator.start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below and before Menu, which looks
        // up drawer_layout and nav_view in it.
        setContentView(R.layout.drawer);
        tv_profileName = (ATextView) findViewById(R.id.textView_profileName);
        tv_name_last = (ATextView) findViewById(R.id.profile_name_last);
        tv_hayr_location = (ATextView) findViewById(R.id.textView_hayr_location);
        img_hayr_logo = (ImageView) findViewById(R.id.imageView_hayr_logo);
        tv_header = (ATextView) findViewById(R.id.head_title);
        headerTextView = (ATextView) findViewById(R.id.head_title1);
        profile_image = (ImageView) findViewById(R.id.drawer_profile_image);
        li_humberg = (LinearLayout) findViewById(R.id.linear_humberg);
        li_edit = (LinearLayout) findViewById(R.id.linear_edit);
        list_icon = (ImageView) findViewById(R.id.imageView_carList);
        edit = (ImageView) findViewById(R.id.edit_icon_toolbar);
        img_humberger = (ImageView) findViewById(R.id.btn_hamburger);
        li_list_background = (LinearLayout) findViewById(R.id.linear_list_background);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher_toolbar);

        // Scales the back icon to a square of _25sdp pixels per side; the cast needs ico_back to
        // resolve to a bitmap, and showBackArrow uses the result as the up indicator.
        Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ico_back)).getBitmap();
        back = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, getResources().getDimensionPixelSize(R.dimen._25sdp), getResources().getDimensionPixelSize(R.dimen._25sdp), true));

        token_verify = getIntent().getStringExtra("auth_token");
        HashMap<String, String> map1 = new HashMap<>();
        // Sends the stored authToken setting under the key token and names the empty
        // onTokenRefresh as the handler.
        map1.put("token", Config.getSetting(this, "authToken"));
        W.w(this, GlobalConstant.getTokenRefresh(), map1, 2, "onTokenRefresh")
                .canShowDialog(false)
                .execute();
        // Menu wires the drawer items and creates the toggle, so toggle and drawer can only be
        // read from it after this line.
        Menu menu = new Menu(Dashboard.this);

        W.w(this, GlobalConstant.getMyProfileApiUrl(), 1, "onGetProfile")
                .canShowDialog(false)
                .execute();

        toggle = menu.getToggel();
        drawer = menu.getDrawer();

        MapsFragment.newInstanceWithAddToBackstack(this, R.id.main_container);
        loadAnim();
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ico_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Registered after toggle and drawer are assigned, since the show methods the listener
        // calls use both.
        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

        findViewById(R.id.btn_hamburger).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Respects lock modes: in MODE_ARROW or MODE_NONE the drawer is LOCKED_CLOSED, so
                // a tap neither opens nor closes it; when unlocked, a visible drawer closes and a
                // hidden one opens.
                int drawerLockMode = drawer.getDrawerLockMode(GravityCompat.END);
                if (drawer.isDrawerVisible(GravityCompat.END)
                        && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN))
                    drawer.closeDrawer(GravityCompat.END);
                else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    drawer.openDrawer(GravityCompat.END);
            }
        });
   }

    private void onTokenRefresh(HashMap<String, Object> result) {
    }

    private void onLogout(HashMap<String, Object> result) {
    }

    /**
     * Missing name keys print as "null" through string concatenation, e.g. first_name "Sam" with
     * no last_name shows "Sam null". Any exception is printed and skips the remaining header
     * updates.
     */
    public void onGetProfile(HashMap<String, Object> result) {
        try {
            tv_profileName.setText(result.get("first_name") + " " + result.get("last_name"));
            Glide.with(this)
                    .load(result.get("avtar") + "")
                    .apply(RequestOptions.placeholderOf(R.mipmap.profile_icon))
                    .apply(RequestOptions.circleCropTransform())
                    .into(profile_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem actionmenu = menu.findItem(R.id.action_settings);
        View actionView = actionmenu.getActionView();
        // Replaces the static edit view found in onCreate with the one inside the action view, so
        // setVisibility targets the menu's icon from here on.
        edit = actionView.findViewById(R.id.edit_icon_toolbar);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home) {
            // Opens the END drawer without the lock-mode checks that the hamburger click applies.
            drawer.openDrawer(GravityCompat.END);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first closes an open END drawer and does nothing else. Otherwise MODE_HAMBURGER finishes
     * the activity and pops nothing; a back-stack count of 1 or MODE_NONE finishes the activity,
     * and any other count pops one fragment. Example: in MODE_ARROW with 2 entries, the mode is reset to MODE_HAMBURGER, then the pop leaves 1 entry
     * and the back-stack listener shows the hamburger again.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            if (mode == MODE_HAMBURGER) {
                finish();
                return;
            } else if (getFragmentManager().getBackStackEntryCount() == 2 && mode != MODE_NONE) {
                mode = MODE_HAMBURGER;
            }

            if (getFragmentManager().getBackStackEntryCount() == 1 || mode == MODE_NONE) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Shows the drawer indicator and unlocks the drawer; the ViewSwitcher shows child 0 in this
     * mode.
     */
    private void showHamburger() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
        toggle.setDrawerIndicatorEnabled(true);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // A ViewSwitcher with two children wraps around, so showPrevious runs only when child 1 is
        // showing; calling it from child 0 would switch to child 1.
        if (viewSwitcher.getCurrentView() == viewSwitcher.getChildAt(1))
            viewSwitcher.showPrevious();
    }

    private void showNone() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
        toggle.setDrawerIndicatorEnabled(false);
        // Leaves the ViewSwitcher on whichever child it already shows.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void showBackArrow() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(back);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Moves to child 1 only from child 0, for the same wrap-around reason as in showHamburger.
        if (viewSwitcher.getCurrentView() == viewSwitcher.getChildAt(0))
            viewSwitcher.showNext();
    }

    public static void setVisibility(boolean show) {
        // The null check covers calls made before onCreate or onCreateOptionsMenu assigned edit.
        if (edit != null) edit.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getMode() {
        return 0;
    }


    /**
     * Razorpay delivers checkout results to the activity; both callbacks pass them on unchanged
     * and drop them when no listener is set.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        if (paymentResultListener != null) {
            paymentResultListener.onPaymentSuccess(s, paymentData);
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        if (paymentResultListener != null) {
            paymentResultListener.onPaymentError(i, s, paymentData);
        }
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }
}
