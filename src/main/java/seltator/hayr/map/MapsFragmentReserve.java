/*
 * newInstanceStart switches the dashboard to hamburger mode and stores the trip id, the vehicle id
 * and the four coordinate strings in fields. It then loads the fragment without a back stack
 * entry. initView embeds a BaseMapFragment as a child; once that child reports creation, the map
 * is requested and onMapReady places up to two markers. Each button sends a request built from a
 * stored id.
 */
package seltator.hayr.map;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.util.HashMap;

import vaibhav.webhandler.W;

/**
 * In-trip screen of a started trip: the trip's map, lock and unlock of the car, and end of the
 * trip, which opens FeedbackRating. Replies come back to onLockUnlock and onEndTrip by name.
 */
public class MapsFragmentReserve extends BaseFragment implements OnMapReadyCallback {
    /**
     * Plain fields rather than arguments: only an instance built by newInstanceStart has them, and
     * a fragment the system recreates would not.
     */
    String str_tripId;
    /**
     * The vehicle id, used by the lock and unlock requests.
     */
    String str_vehicleId;
    String src_lat, src_lng, dest_lat, dest_lng;
    final BaseMapFragment mapFragment = new BaseMapFragment();

    public static void newInstanceStart(BaseActivity activity, String tripId, String vehicleId, int containerId, String srcLat, String srcLng, String destLat, String destLng) {
        activity.changeMode(Dashboard.MODE_HAMBURGER);
        MapsFragmentReserve fragment = new MapsFragmentReserve();
        fragment.str_tripId = tripId;
        fragment.str_vehicleId = vehicleId;
        fragment.src_lat = srcLat;
        fragment.src_lng = srcLng;
        fragment.dest_lat = destLat;
        fragment.dest_lng = destLng;
        // With no back stack entry, Back does not bring back the screen this fragment replaces.
        Utilities.loadFragment(activity, fragment, containerId, false);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.reserve_trip_map;
    }

    @Override
    public void initView(View view) {
        activity.setHeader("TRIP");
        // Toolbar views reached through static Dashboard fields: the list icon is hidden, and the
        // hamburger and its background are shown.
        Dashboard.list_icon.setVisibility(View.GONE);
        Dashboard.img_humberger.setVisibility(View.VISIBLE);
        Dashboard.li_list_background.setVisibility(View.VISIBLE);
        // The callback is set before the transaction below is committed, so it is in place when
        // the map fragment reports creation.
        mapFragment.setAnInterface(new BaseMapFragment.Interface() {
            public void onCreated() {
                mapFragment.getMapAsync(MapsFragmentReserve.this);
            }
        });
        // The child fragment manager ties the map's lifecycle to this fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.reserve_map_container, mapFragment).commit();
        getView(R.id.button_lock).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Lock and unlock differ only in the URL; both use the vehicle id and share the
                // reply method onLockUnlock.
                W.w(activity, MapsFragmentReserve.this, GlobalConstant.getLockCentralLockApi(str_vehicleId), 2, "onLockUnlock", "Please Wait...").execute();
            }
        });
        getView(R.id.button_unlock).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                W.w(activity, MapsFragmentReserve.this, GlobalConstant.getLockCentralUnLockApi(str_vehicleId), 2, "onLockUnlock", "Please Wait...").execute();
            }
        });
        getView(R.id.button_end_trip).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                W.w(activity, MapsFragmentReserve.this, GlobalConstant.getEndReserveTripApi(str_tripId), 3, "onEndTrip", "Please Wait...").execute();
            }
        });
    }

    /**
     * Source and destination markers. Coordinates that do not parse ("", "null") are left out.
     */
    public void onMapReady(GoogleMap googleMap) {
        try {
            // For example, src_lat "12.5" with src_lng null throws NullPointerException, which is
            // caught here, so neither the source marker nor the camera move happens.
            LatLng source = new LatLng(Double.parseDouble(src_lat), Double.parseDouble(src_lng));
            googleMap.addMarker(new MarkerOptions().position(source).icon(BitmapDescriptorFactory.fromResource(R.mipmap.man)));
            // The camera moves only when the source parses, centring on it at zoom 14.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(source, 14.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Its own try block, so a bad source still lets the destination marker be placed.
            LatLng destination = new LatLng(Double.parseDouble(dest_lat), Double.parseDouble(dest_lng));
            googleMap.addMarker(new MarkerOptions().position(destination).icon(BitmapDescriptorFactory.fromResource(R.mipmap.black_marker)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLockUnlock(HashMap<String, Object> map) {
        // The first key present wins, in the order msg, detail, error; a reply with none of them
        // shows nothing.
        if (map.containsKey("msg")) {
            Utilities.showDialog(activity, map.get("msg").toString());
        } else if (map.containsKey("detail")) {
            Utilities.showDialog(activity, map.get("detail").toString());
        } else if (map.containsKey("error")) {
            Utilities.showDialog(activity, map.get("error").toString());
        }
    }

    /**
     * An "error" reply is shown and the trip goes on; any other reply opens the feedback screen.
     */
    public void onEndTrip(HashMap<String, Object> map) {
        if (map.containsKey("error")) {
            Utilities.showDialog(activity, map.get("error").toString());
        } else {
            // The trip id goes on to FeedbackRating, which is loaded into main_container.
            FeedbackRating.newInstanceReserve(activity, str_tripId, R.id.main_container);
        }
    }
}
