/*
 * Builds the navigation drawer for an activity: it finds drawer_layout, attaches a click listener
 * to each drawer item, and creates the ActionTo toggle that Dashboard reads back through getToggel
 * and getDrawer. Navigation items switch the activity to MODE_ARROW and then show a fragment in
 * main_container, so the activity's back-stack listener sees the new mode. The logout item sends a
 * logout request, wipes stored settings and payment user data, and restarts at the login screen in
 * a fresh task. The file helpers delete the contents of a data directory, sparing lib.
 */
package seltator.hayr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.FacebookSdk;
import com.google.android.material.navigation.NavigationView;
import com.razorpay.Checkout;

import seltator.hayr.CarList.OnGoingTripFragment;
import seltator.hayr.CarList.TripsHistoryUpcoming;
import seltator.hayr.account.LoginActivity;
import seltator.hayr.account.MyProfileFragment;
import seltator.hayr.lostfoundimage.Accidents;
import seltator.hayr.lostfoundimage.ContactUs;
import seltator.hayr.lostfoundimage.Faq;
import seltator.hayr.offercouponpagination.OffersCouponsPagintn;
import seltator.hayr.offercouponpagination.PromotionCode;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.wallet.WalletFragment;

import java.io.File;

import vaibhav.webhandler.Config;
import vaibhav.webhandler.W;

public class Menu {

    SharedPreferences preferences;
    private DrawerLayout drawer;
    private ActionTo toggle;

    public ActionTo getToggel() {
        return toggle;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    /**
     * Must run after the activity's setContentView, because it looks up drawer_layout, the item
     * views and nav_view.
     */
    Menu(final BaseActivity activity) {
        drawer = activity.findViewById(R.id.drawer_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Context context = activity.getApplicationContext();
        String pkgName = context.getPackageName();
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    pkgName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        setListners(drawer, activity);


        // create the drawer toggle
        toggle = new ActionTo(activity, drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // As a drawer listener the toggle animates its indicator while the drawer slides;
        // syncState matches the indicator to the drawer's current state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // handle click event of navigation menu item
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView
                .setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(
                            @NonNull MenuItem menuItem) {
                        // Any selected item only closes the END drawer; returning true marks the
                        // item as selected.
                        int selectedId = menuItem.getItemId();
                        DrawerLayout drawer = activity
                                .findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.END);
                        return true;
                    }
                });


    }

    private void setListners(DrawerLayout drawer, final BaseActivity activity) {
        drawer.findViewById(R.id.menu_item_tv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set before the fragment is shown so that the back-stack listener
                // reads MODE_ARROW. This item closes the drawer itself, while the other items rely
                // on showBackArrow closing an open END drawer.
                activity.changeMode(Dashboard.MODE_ARROW);
                MyProfileFragment.newInstanceWithAddToBackstack(activity, R.id.main_container);
                drawer.closeDrawer(GravityCompat.END);
            }
        });


        drawer.findViewById(R.id.menu_item_tv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);

            }
        });
        drawer.findViewById(R.id.menu_item_tv3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);
                OnGoingTripFragment.newInstanceWithAddToBackstack(activity, R.id.main_container);
            }
        });
        drawer.findViewById(R.id.menu_item_tv5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);
                OffersCouponsPagintn.newInstanceWithAddToBackstack(activity, R.id.main_container);

            }
        });
        drawer.findViewById(R.id.menu_item_tv4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);
                TripsHistoryUpcoming.newInstanceWithAddToBackstack(activity, R.id.main_container);
            }
        });
        drawer.findViewById(R.id.menu_item_tv7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);
                Faq.newInstanceWithAddToBackstack(activity, R.id.main_container);
            }
        });
        drawer.findViewById(R.id.menu_item_tv6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);
                ContactUs.newInstanceWithAddToBackstack(activity, R.id.main_container);
            }
        });
        drawer.findViewById(R.id.menu_item_hayr_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);
                WalletFragment.newInstanceWithAddToBackstack(activity, R.id.main_container);
            }
        });
        drawer.findViewById(R.id.menu_item_tv_promotional_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);
                PromotionCode.newInstanceWithAddToBackstack(activity, R.id.main_container);
            }
        });
        drawer.findViewById(R.id.menu_item_tv8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);
                Accidents.newInstanceWithAddToBackstack(activity, R.id.main_container);
            }
        });
        drawer.findViewById(R.id.menu_item_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout request is issued before any local data is cleared; it names onLogout
                // as its handler and passes the please-wait string.
                W.w(v.getContext(), activity, GlobalConstant.getLogoutApiUrl(),
                        2, "onLogout",
                        activity.getString(R.string.text_please_wait))
                        .execute();
                // Clears Config's stored settings, Razorpay's saved user data and the app's
                // default preferences; commit writes synchronously, so the cleared preferences are
                // on disk before LoginActivity starts.
                Config.clearSharedPreferences(activity);
                Checkout.clearUserData(activity);
                SharedPreferences.Editor edit = preferences.edit();
                edit.clear();
                edit.commit();
                // CLEAR_TASK together with NEW_TASK removes every activity of the current task, so
                // Back from the login screen cannot return to the dashboard.
                activity.startActivity(new Intent(activity, LoginActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
    }

    public void clearApplicationData() {
        // Works on the parent of the Facebook SDK cache directory and deletes each entry in it
        // except lib, logging every name it removes.
        File cacheDirectory = new File(FacebookSdk.getCacheDir().getParent());
        if (cacheDirectory.exists()) {
            String[] fileNames = cacheDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteDir(new File(cacheDirectory, fileName));
                    Log.i("EEEEEERRRRRROOOOOOORRRR",
                            "**************** File /data/data/APP_PACKAGE/" + fileName
                                    + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Deletes depth-first: for a directory a holding file b, b is removed before a, because
     * File.delete fails on a non-empty directory. The first child that cannot be deleted stops the
     * walk and returns false, leaving later children in place; a plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    @SuppressLint("NewApi")
    class ActionTo extends ActionBarDrawerToggle {
        public ActionTo(Activity activity, DrawerLayout drawerLayout, @StringRes int openDrawerContentDescRes, @StringRes int closeDrawerContentDescRes) {
            super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        public ActionTo(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, @StringRes int openDrawerContentDescRes, @StringRes int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // ActionBarDrawerToggle's own handling targets a START drawer; this applies the same
            // lock-aware open and close as Dashboard's hamburger button to the END drawer and
            // always reports the item as handled.
            int drawerLockMode = drawer.getDrawerLockMode(GravityCompat.END);
            if (drawer.isDrawerVisible(GravityCompat.END)
                    && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN))
                drawer.closeDrawer(GravityCompat.END);
            else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                drawer.openDrawer(GravityCompat.END);

            return true;
        }
    }
}
