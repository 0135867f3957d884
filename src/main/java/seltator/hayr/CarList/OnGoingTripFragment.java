/*
 * Shows the ongoing trip as a fixed three-row RecyclerView: trip details, a panel for capturing
 * and uploading damage photos with a comment, and a grid of damage images already on record.
 * initView requests the previous images, and creating the trip-info row requests the current trip,
 * so the screen fills in as responses arrive. The row holders' constructors assign shared fields
 * such as imagePaths, et_description, li_add_damage_details and previousImageAdapter, which the
 * click handlers, onActivityResult and the response methods then use. Capturing a photo runs
 * through the permission check, then captureImage, which records tempImagePath, then
 * onActivityResult, which appends that path to imagePaths. Pressing the add button sends one
 * upload per path, and the response to the last upload resets the panel and reloads the grid.
 */
package seltator.hayr.CarList;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.FragmentCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import seltator.hayr.R;
import seltator.hayr.gallery.GalleryAdapter;
import seltator.hayr.gallery.MyDialogFragment;
import seltator.hayr.gallery.RecyclerItemClickListener;
import seltator.hayr.lostfoundimage.Accidents;
import seltator.hayr.model.AddDamageInfo;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

import vaibhav.webhandler.W;
import vaibhav.webhandler.WebServiceHandler;

public class OnGoingTripFragment extends BaseFragment {

    /**
     * li_itemAddImage wraps the add-image section; DamageAddImageHolder assigns it, and
     * onGetCurrentTripInfo shows it only when the trip carries a license plate.
     */
    LinearLayout li_itemAddImage, li_item3Previous;
    /**
     * Two expandable panels in rows 1 and 2; opening either one hides the other, so at most one is
     * open after a tap.
     */
    public LinearLayout li_add_damage_details, li_view_previous_image;
    ATextView tv_modelNo;
    AEditText et_description;
    SharedPreferences preferences_trip;
    RecyclerView view_previous_recycler, recycler_damage;
    /**
     * Raw list of local image paths, one upload per entry; onActivityResult appends to it, and the
     * final upload response clears it.
     */
    ArrayList imagePaths;
    /**
     * Rebuilt each time row 1 is bound, so notifications always go to the adapter currently
     * attached to the thumbnail strip.
     */
    AddDamageImageAdapter addDamageImageAdapter;
    OnGoingTripAdapter onGoingTripAdapter;
    /**
     * Previous damage records; onGetPreviousImage replaces the whole list, so adapters and the
     * detail dialog read this field at use time rather than keeping a reference.
     */
    public ArrayList<AddDamageInfo.ResultsCard> list = new ArrayList<>();
    DamagePreviousImageAdapter previousImageAdapter;
    GalleryAdapter mAdapter;
    ArrayList<Object> damageImageArrayList = new ArrayList<>();

    /**
     * Each call creates a new fragment with no arguments; everything shown comes from requests
     * made after initView.
     */
    public static void newInstanceWithAddToBackstack(BaseActivity activity, int frame_layout_id) {
        Utilities.loadFragment(activity, new OnGoingTripFragment(), frame_layout_id, true);
    }

    @Override
    public void initView(View v) {

        // Default shared preferences; onGetPreviousImage clears "trip_id" here when the server
        // reports an error.
        preferences_trip = PreferenceManager.getDefaultSharedPreferences(activity);

        /*Common header*/

        recycler_damage = (RecyclerView) getView(R.id.damage_image_recyclerview);
        // Sets the activity header before the list is built.
        activity.setHeader("ONGOING TRIP");

        recycler_damage = (RecyclerView) getView(R.id.damage_image_recyclerview);
        // The outer adapter always has three rows; their holders are created as the list lays out,
        // and each constructor assigns the shared fields it owns.
        onGoingTripAdapter = new OnGoingTripAdapter();
        recycler_damage.setLayoutManager(new LinearLayoutManager(activity));
        recycler_damage.setAdapter(onGoingTripAdapter);
        // Starts the outer list at the trip-info row.
        recycler_damage.smoothScrollToPosition(0);

        // Loads previous damage images and names onGetPreviousImage for the response; that method
        // notifies previousImageAdapter, which DamagePreviousImageHolder creates.
        W.w(activity, this, GlobalConstant.getDamageAddImageApi(), 1, "onGetPreviousImage", "Please wait...").execute();
    }

    /**
     * Outer adapter with exactly three rows, whose positions equal their view types: 0 trip info,
     * 1 add images, 2 previous images.
     */
    public class OnGoingTripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * These constants double as positions, because onBindViewHolder switches on the position
         * against them.
         */
        final int TRIP_INFO = 0;
        final int DAMAGE_ADD_IMAGE = 1;
        final int DAMAGE_PREVIOUS_IMAGE = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TRIP_INFO:
                    View itemView = LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.damage_image_items1, parent, false);
                    return new DamageImageInfoHolder(itemView);

                case DAMAGE_ADD_IMAGE:
                    View itemView1 = LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.damage_image_items2_add_image, parent, false);
                    return new DamageAddImageHolder(itemView1);

                // Any type other than 0 or 1, which here means only position 2, gets the
                // previous-images row.
                default:
                    View itemView2 = LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.damage_image_items3_previous_images, parent, false);
                    return new DamagePreviousImageHolder(itemView2);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

            // Only row 1 needs binding work; rows 0 and 2 are fully wired in their holder
            // constructors and updated by the response methods.
            switch (pos) {

                case DAMAGE_ADD_IMAGE:

                    DamageAddImageHolder holder1 = (DamageAddImageHolder) holder;
                    // A horizontal manager makes the picked thumbnails scroll sideways inside row
                    // 1.
                    LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                    holder1.add_image_recycler.setLayoutManager(manager);
                    // A new inner adapter on every bind. It always shows the current contents of
                    // imagePaths.
                    addDamageImageAdapter = new AddDamageImageAdapter();
                    holder1.add_image_recycler.setAdapter(addDamageImageAdapter);
                    // Scrolls the thumbnail strip toward its second entry; with fewer than two
                    // thumbnails there is nothing to scroll to.
                    holder1.add_image_recycler.smoothScrollToPosition(1);

                    // Every rebind of row 1, including the one onAddDamageImageComplete triggers
                    // on error, collapses the damage-details panel.
                    li_add_damage_details.setVisibility(View.GONE);
                    holder1.tv_add_damage_details.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isShown is true only if the panel and all of its ancestors are
                            // visible, so a panel in a hidden parent counts as closed and gets
                            // opened.
                            if (li_add_damage_details.isShown()) {
                                li_add_damage_details.setVisibility(View.GONE);
                            } else {
                                li_add_damage_details.setVisibility(View.VISIBLE);
                                li_view_previous_image.setVisibility(View.GONE);
                            }
                            // Whether opening or closing, brings row 1 to the top of the outer
                            // list, 2 pixels below its edge.
                            LinearLayoutManager manager = (LinearLayoutManager) recycler_damage.getLayoutManager();
                            manager.scrollToPositionWithOffset(1, 2);
                        }
                    });

                    holder1.btn_add_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Checks run in order: the trimmed comment first, then the image
                                // count, so a blank comment with no images reports only the
                                // comment. For example, a comment of three spaces trims to empty
                                // and shows the comment prompt.
                                if (et_description.getText().toString().trim().isEmpty()) {
                                    Utilities.showDialog(activity, "Please enter comment in box");
                                } else {
                                    if (imagePaths.size() == 0) {
                                        Utilities.showDialog(activity, "Please add image");
                                    } else {
                                        // One upload per image; the last one reports completion
                                        for (int i = 0; i < imagePaths.size(); i++) {
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("comment", et_description.getText().toString().trim());
                                            // With three images, requests 0 and 1 name
                                            // onAddDamageImage and request 2 names
                                            // onAddDamageImageComplete, so only one response
                                            // resets the panel. With a single image, that one
                                            // request is the complete one.
                                            String method_name = "onAddDamageImage";
                                            if (i == imagePaths.size() - 1)
                                                method_name = "onAddDamageImageComplete";

                                            // Every request carries the same trimmed comment as
                                            // its "comment" parameter.
                                            WebServiceHandler handler = W.w(v.getContext(), OnGoingTripFragment.this, GlobalConstant.getDamageAddImageApi(), params, 2, method_name, "Please Wait...");
                                            // Each request uploads its own entry from imagePaths,
                                            // unless it is a pick that resolved to no path.
                                            if (imagePaths.get(i) != null && !imagePaths.get(i).toString().isEmpty()) {
                                                HashMap<String, File> fileHashMap = new HashMap<>(1);
                                                fileHashMap.put("image", new File(imagePaths.get(i).toString()));
                                                handler.setUploadableFile(fileHashMap);
                                            }
                                            // A request whose path entry is null or empty is still
                                            // sent, with the comment but no file.
                                            handler.execute();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The row count is fixed, whatever the trip or image data holds.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps positions 0, 1 and 2 to their view types; any higher position would also get
            // the previous-images type, but getItemCount never exposes one.
            if (position == 0)
                return TRIP_INFO;
            else if (position == 1)
                return DAMAGE_ADD_IMAGE;
            else return DAMAGE_PREVIOUS_IMAGE;
        }

        /**
         * Trip summary row. Each time this holder is created it requests the current trip again,
         * naming onGetCurrentTripInfo on this holder for the response.
         */
        private class DamageImageInfoHolder extends RecyclerView.ViewHolder {

            final ATextView tv_modelNo, tv_carPlateNo, tv_battery, tv_fuel, tv_odoMeter_reading, tv_reserve_time;
            LinearLayout li_add_accident_details;
            ImageView image_fuel;

            public DamageImageInfoHolder(View itemView) {
                super(itemView);

                W.w(activity, this, GlobalConstant.getCurrentTripApi(), 1, "onGetCurrentTripInfo", "Please wait...")
                        .execute();

                tv_modelNo = (ATextView) itemView.findViewById(R.id.textView_modelNo);
                tv_carPlateNo = (ATextView) itemView.findViewById(R.id.textView_carPlateNo);
                tv_battery = (ATextView) itemView.findViewById(R.id.textView_battery);
                tv_fuel = (ATextView) itemView.findViewById(R.id.textView_fuel);
                image_fuel = (ImageView) itemView.findViewById(R.id.imageView_fuel);
                tv_odoMeter_reading = (ATextView) itemView.findViewById(R.id.textView_odoMeter_reading);
                tv_reserve_time = (ATextView) itemView.findViewById(R.id.textView_reserve_time);

                li_add_accident_details = (LinearLayout) itemView.findViewById(R.id.linear_add_accident_details);
                // Tapping the accident area opens the Accidents screen in the main container, onto
                // the back stack.
                li_add_accident_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Accidents.newInstanceWithAddToBackstack(activity, R.id.main_container);
                    }
                });

            }

            /**
             * A "msg" key means there is no current trip to show: accident details are disabled
             * and, on OK, the fragment leaves the back stack. Otherwise model, license_plate,
             * battery_level, fuel_level and start_odo_meter_reading must all be present, since
             * each is read with toString.
             */
            public void onGetCurrentTripInfo(HashMap<String, Object> map) {

                if (map.containsKey("msg")) {
                    li_add_accident_details.setEnabled(false);
                    Utilities.showDialog(activity, map.get("msg").toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getFragmentManager().popBackStackImmediate();
                        }
                    });
                } else {
                    tv_modelNo.setText(": " + map.get("model").toString());
                    tv_carPlateNo.setText(": " + map.get("license_plate").toString());
                    tv_battery.setText(": " + map.get("battery_level").toString() + " %");
                    tv_fuel.setText(": " + map.get("fuel_level").toString() + " %");
                    // When fuel_level shows as the text null, the fuel field shows battery level
                    // instead, without the leading colon, and the fuel icon switches to the
                    // battery image.
                    if (tv_fuel.getText().toString().contains("null")) {
                        tv_fuel.setText(map.get("battery_level") + " %");
                        image_fuel.setImageResource(R.mipmap.battery);
                    }
                    tv_odoMeter_reading.setText(": " + map.get("start_odo_meter_reading").toString() + " mi");

                    try {
                        // The input pattern stops at the dot after the seconds; parse(String)
                        // reads only a leading match, so any fraction or zone after it is ignored.
                        // The value is read as UTC and formatted in the device's default zone, so
                        // 14:05:09 UTC shows as 16:05:09 on a device two hours ahead.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm:ss");
                        String Reservationtime = outputFormat.format(simpleDateFormat.parse(map.get("reservation_time").toString()));
                        Reservationtime=Reservationtime.replace("-", "-");
                        // Reparsing with the minute pattern reads the text only up to the minutes
                        // and then formats it back, dropping the seconds, so 16:05:09 becomes
                        // 16:05.
                        SimpleDateFormat minuteFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                        Reservationtime = minuteFormat.format(minuteFormat.parse(Reservationtime));
                        tv_reserve_time.setText(Reservationtime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only a trip with a license plate shows the add-image section, which
                    // DamageAddImageHolder starts hidden.
                    if (map.containsKey("license_plate")) {
                        li_itemAddImage.setVisibility(View.VISIBLE);
                    } else {
                        li_itemAddImage.setVisibility(View.GONE);
                    }
                }
            }
        }

        private class DamageAddImageHolder extends RecyclerView.ViewHolder {

            public final View mView;
            RecyclerView add_image_recycler;
            ATextView tv_add_damage_details;
            AButton btn_add_image;
            ImageView img_addImage_pos1;

            /**
             * Creating this holder allocates a new imagePaths list, so a recreated row 1 starts with
             * no picked images. It also assigns li_itemAddImage, li_add_damage_details and
             * et_description, which other rows and callbacks rely on.
             */
            public DamageAddImageHolder(View itemView) {
                super(itemView);
                mView = itemView;

                imagePaths = new ArrayList<>();

                li_itemAddImage = (LinearLayout) itemView.findViewById(R.id.linear_item2);
                // Hidden until onGetCurrentTripInfo confirms a license plate, so images can't be
                // added before trip details arrive.
                li_itemAddImage.setVisibility(View.GONE);
                li_add_damage_details = (LinearLayout) itemView.findViewById(R.id.linear_add_damage_details);
                tv_add_damage_details = (ATextView) itemView.findViewById(R.id.textView_add_damage_details);
                et_description = (AEditText) itemView.findViewById(R.id.editText_description);
                add_image_recycler = (RecyclerView) itemView.findViewById(R.id.add_damage_image_recycler);
                btn_add_image = (AButton) itemView.findViewById(R.id.button_add_image);

                img_addImage_pos1 = (ImageView) itemView.findViewById(R.id.imageView_addImage_pos1);
                // On Android 6 and later, both camera and storage permissions must already be
                // granted to capture directly; otherwise the request's answer comes to
                // onRequestPermissionsResult under REQUEST_CAPTURE_IMAGE_PERMISSION, which
                // captures once both are granted. Earlier versions grant these at install, so the
                // camera opens at once.
                img_addImage_pos1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!hasPermissions(activity, permissionCameraStorage)) {
                                FragmentCompat.requestPermissions(OnGoingTripFragment.this, permissionCameraStorage, REQUEST_CAPTURE_IMAGE_PERMISSION);
                            } else {
                                captureImage();
                            }
                        } else {
                            captureImage();
                        }
                    }
                });

                Glide.with(activity).load("").
                        apply(RequestOptions.placeholderOf(R.mipmap.addphotobig)).into(img_addImage_pos1);
            }
        }

        /**
         * Previous-images row. Its constructor assigns li_view_previous_image,
         * view_previous_recycler and previousImageAdapter, which onGetPreviousImage and
         * onAddDamageImageComplete then notify.
         */
        private class DamagePreviousImageHolder extends RecyclerView.ViewHolder {

            public final View mView;
            ATextView tv_previous_damage;

            public DamagePreviousImageHolder(final View itemView) {
                super(itemView);
                mView = itemView;

                li_view_previous_image = (LinearLayout) itemView.findViewById(R.id.linear_view_previous_image);
                li_item3Previous = (LinearLayout) itemView.findViewById(R.id.linear_item3_previous);
                tv_previous_damage = (ATextView) itemView.findViewById(R.id.textView_previous_damage);

                // Starts collapsed; tv_previous_damage toggles it.
                li_view_previous_image.setVisibility(View.GONE);

                view_previous_recycler = (RecyclerView) itemView.findViewById(R.id.view_previous_damage_image_recycler);
                // Three thumbnails per grid row.
                GridLayoutManager manager = new GridLayoutManager(activity, 3);
                view_previous_recycler.setLayoutManager(manager);
                previousImageAdapter = new DamagePreviousImageAdapter();
                view_previous_recycler.setAdapter(previousImageAdapter);

                // A tap opens a detail dialog over the whole current list, starting at the tapped
                // position.
                view_previous_recycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        MyDialogFragment dialogFragment = MyDialogFragment.newInstance(list, position);
                        dialogFragment.show(fragmentManager, "activity_detail");
                    }
                }));

                // Toggles the grid and notifies its adapter both ways, so the grid reflects the
                // list most recently set by onGetPreviousImage. Opening it also closes the
                // damage-details panel.
                tv_previous_damage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (li_view_previous_image.isShown()) {
                            li_view_previous_image.setVisibility(View.GONE);
                            previousImageAdapter.notifyDataSetChanged();
                        } else {
                            li_view_previous_image.setVisibility(View.VISIBLE);
                            li_add_damage_details.setVisibility(View.GONE);
                            previousImageAdapter.notifyDataSetChanged();
                        }
                        LinearLayoutManager manager = (LinearLayoutManager) recycler_damage.getLayoutManager();
                        // Brings row 2 to the top of the outer list, 2 pixels below its edge.
                        manager.scrollToPositionWithOffset(2, 2);
                    }
                });
            }
        }
    }

    /**
     * Thumbnail strip for the paths in imagePaths; getItemCount reads the size live, so a notify
     * after each add or clear keeps the strip in step.
     */
    public class AddDamageImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView1 = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.damage_item2_items, parent, false);
            return new DamageItem2ItemsHolder(itemView1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            DamageItem2ItemsHolder imageHolder = (DamageItem2ItemsHolder) holder;
            // The placeholder shows until Glide loads the picture at this path.
            Glide.with(activity).load(imagePaths.get(pos)).
                    apply(RequestOptions.placeholderOf(R.mipmap.addphotobig)).into(imageHolder.addImage);
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        private class DamageItem2ItemsHolder extends RecyclerView.ViewHolder {

            ImageView addImage;

            public DamageItem2ItemsHolder(View itemView) {
                super(itemView);

                addImage = (ImageView) itemView.findViewById(R.id.imageView_addImage);
            }
        }
    }

    /**
     * Grid over the list field. Because onGetPreviousImage assigns a new list instead of filling
     * the old one, every bind reads the field afresh and a notify is needed after each
     * replacement.
     */
    public class DamagePreviousImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.damage_item3_items, parent, false);
            return new DamageItems3ItemsHolder(itemView);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

            // pos is within range because getItemCount returns the size of the same list.
            final AddDamageInfo.ResultsCard resultsCard = list.get(pos);
            DamageItems3ItemsHolder imageHolder = (DamageItems3ItemsHolder) holder;
            Glide.with(activity).load("" + resultsCard.getImage()).into(imageHolder.image_previous);
            mAdapter = new GalleryAdapter(activity, list);

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        private class DamageItems3ItemsHolder extends RecyclerView.ViewHolder {

            ImageView image_previous;

            public DamageItems3ItemsHolder(View itemView) {
                super(itemView);
                image_previous = (ImageView) itemView.findViewById(R.id.imageView_previous);
            }
        }
    }

    /**
     * The last path added to imagePaths, kept from either a gallery pick or a capture.
     */
    private String selectedImagePath = "";
    /**
     * Each code is both the permission request code and the activity request code: 101 is for the
     * gallery pick and 102 for the camera. onActivityResult and onRequestPermissionsResult branch
     * on them.
     */
    private final int REQUEST_SELECT_IMAGE_PERMISSION = 101;
    private final int REQUEST_CAPTURE_IMAGE_PERMISSION = 102;
    /**
     * captureImage sets this before launching the camera, and onActivityResult reads it back,
     * because the camera writes to the file and returns no path.
     */
    private String tempImagePath = "";
    Uri tempFileUri;
    /**
     * Capture needs both storage and camera permissions; hasPermissions and the request use this
     * same array.
     */
    private String[] permissionCameraStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * Shows a two-item chooser: index 0 takes a photo through the same permission check as the
     * add-image tap, and index 1 only dismisses.
     */
    private void selectImage() {
        final CharSequence[] items = {getString(R.string.text_take_photo),
                getString(R.string.text_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.text_choose_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!hasPermissions(activity, permissionCameraStorage)) {
                                FragmentCompat.requestPermissions(OnGoingTripFragment.this, permissionCameraStorage, REQUEST_CAPTURE_IMAGE_PERMISSION);
                            } else {
                                captureImage();
                            }
                        } else {
                            captureImage();
                        }
                        break;

                    case 1:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // One file for both the kept path and the camera; none when the folder can't be made.
        File file = getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        if (file == null) return;
        tempImagePath = file.getPath();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            tempFileUri = FileProvider.getUriForFile(activity, "seltator.hayr.fileprovider", file);
        } else {
            tempFileUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
        // Uses the capture code so onActivityResult sends the result to the capture branch.
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE_PERMISSION);
    }

    private void selectImageFromGallery() {
        // Asks for an image from external media; the result arrives under
        // REQUEST_SELECT_IMAGE_PERMISSION.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_IMAGE_PERMISSION);
    }

    /**
     * Turns a picked URI into a filesystem path, or returns null. Document URIs are first
     * rewritten into a query or a direct path; then content URIs are queried for the DATA column
     * and file URIs give their own path. A Downloads id that is not a number throws
     * NumberFormatException to the caller.
     */
    @SuppressLint("NewApi")
    public String getPath(Uri uri) throws URISyntaxException {
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;

        if (needToCheckUri && DocumentsContract.isDocumentUri(activity, uri)) {
            // For an external storage document the id is "<volume>:<relative path>". For example,
            // "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg".
            // Another volume, such as an SD card "1234-5678", is mounted under /storage.
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) return Environment.getExternalStorageDirectory() + "/" + split[1];
                return "/storage/" + split[0] + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                // The Downloads document id is a number appended to the public downloads content
                // URI, with no selection.
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
            } else if (isMediaDocument(uri)) {
                // A media document id is "<type>:<id>", for example "image:42", which becomes the
                // images table queried with _id=? and the argument "42".
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        // Any failure in the query, including a null cursor or a missing DATA column, is printed
        // and falls through to return null; the finally closes any cursor that was opened.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read; an empty result returns null.
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Each of these checks only compares the URI authority with the given document provider name.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns null when the folder cannot be created or when type is anything but MEDIA_TYPE_IMAGE, and
     * captureImage then starts no capture. The name is "image_" plus
     * the local date and time to the second, plus ".png", so two captures within the same second
     * map to the same file.
     */
    private File getOutputMediaFile(int type) {
        // Photos go in a fixed folder under the external storage root, created on first use.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),"NougatProject/Images");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("error", "Oops! Failed create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            return new File(mediaStorageDir.getPath() + File.separator + "image_" + timeStamp + ".png");
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful gallery pick appends the resolved path, which can be null if getPath
        // resolves nothing; upload skips the file for such an entry.
        if (requestCode == REQUEST_SELECT_IMAGE_PERMISSION && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    selectedImagePath = getPath(data.getData());
                    imagePaths.add(selectedImagePath);
                    addDamageImageAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Reached by a capture result and by a cancelled or failed pick; only an OK capture
            // whose file exists adds a thumbnail, so a cancelled camera adds nothing.
            try {
                if (requestCode == REQUEST_CAPTURE_IMAGE_PERMISSION && resultCode == Activity.RESULT_OK) {
                    if (tempImagePath != null && !tempImagePath.isEmpty()) {
                        File photo = new File(tempImagePath);
                        if (photo.exists()) {
                            selectedImagePath = tempImagePath;
                            imagePaths.add(selectedImagePath);
                            addDamageImageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the gallery code only the storage permission counts: if granted, the gallery opens;
        // if denied with no rationale to show, a dialog offers the app settings page.
        if (requestCode == REQUEST_SELECT_IMAGE_PERMISSION) {
            for (int index = 0; index < permissions.length; index++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[index])) {
                    if (grantResults[index] != PackageManager.PERMISSION_DENIED) {
                        selectImageFromGallery();
                        return;
                    }
                    if (shouldShowManuallyPermissionDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showMessageOK(activity, "You have to give permission to use this feature of application", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startInstalledAppDetailsActivity(activity);
                            }
                        });
                    }
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE_PERMISSION) {
            // Both permissions start out as denied, so only permissions that come back granted
            // allow the capture. An empty result leaves both entries denied.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
            for (int index = 0; index < permissions.length; index++) {
                perms.put(permissions[index], grantResults[index]);
            }
            // Both values are non-null Integers because of the seeding, so unboxing them here
            // cannot throw.
            if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                captureImage();
            } else {
                // If either permission is denied and the system won't show a rationale for it, the
                // user is pointed to settings instead of being asked again.
                if (shouldShowManuallyPermissionDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || shouldShowManuallyPermissionDialog(activity, Manifest.permission.CAMERA)) {
                    showMessageOK(activity, "You have to give permission to use this feature of application", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startInstalledAppDetailsActivity(activity);
                        }
                    });
                }
            }
        }
    }

    /**
     * True when the permission is denied and the system won't show a rationale for it, which is
     * the case after the user picks "don't ask again".
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean shouldShowManuallyPermissionDialog(Activity mActivity, String permission) {
        if (!mActivity.shouldShowRequestPermissionRationale(permission)
                && ContextCompat.checkSelfPermission(mActivity, permission)
                == PackageManager.PERMISSION_DENIED)
            return true;

        return false;
    }

    /**
     * Returns true below Android 6 or when context or permissions is null; otherwise false at the
     * first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens the system settings page for this app, where the user can grant permissions by hand.
     */
    public static void startInstalledAppDetailsActivity(Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(i);
    }

    /**
     * A dialog with a single Ok button that runs okListener when pressed.
     */
    public static void showMessageOK(Context mContext, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .create()
                .show();
    }

    /**
     * Response for the previous-images request. "error" clears the stored trip_id and "msg" shows
     * its text; either way, "results" is then parsed as a JSON array of ResultsCard.
     */
    public void onGetPreviousImage(HashMap<String, Object> map) {

        if (map.containsKey("error")) {
            SharedPreferences.Editor editor = preferences_trip.edit();
            editor.putString("trip_id", "");
            // commit writes synchronously, so trip_id is cleared before this method continues.
            editor.commit();
        } else if (map.containsKey("msg")) {
            Utilities.showDialog(activity, map.get("msg").toString());
        }

        try {
            // The list is emptied first, so if "results" is missing or fails to parse, list is
            // left empty; the catch skips the notify, and the grid picks up the change on its next
            // toggle.
            list = new ArrayList<>();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<AddDamageInfo.ResultsCard>>() {
            }.getType();
            list = gson.fromJson(map.get("results").toString(), type);
            previousImageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Response for each upload except the last. "id" means the image was stored and closes the
     * details panel; "comment" holds a JSON array of messages, and only the first is shown.
     */
    public void onAddDamageImage(HashMap<String, Object> map) {
        if (map.containsKey("id")) {
            li_add_damage_details.setVisibility(View.GONE);
        } else if (map.containsKey("comment")) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(map.get("comment").toString());
                Utilities.showDialog(activity, jsonArray.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the response to the final upload only. On success it clears the picked images and
     * the comment, then reloads the previous images. An "image" refusal (no file sent) shows its
     * first message and keeps the list.
     */
    public void onAddDamageImageComplete(HashMap<String, Object> map) {

        // On error the comment is cleared too, so the user starts the upload over.
        if (map.containsKey("error")) {
            Utilities.showDialog(activity, map.get("error").toString());
            imagePaths.clear();
            // Rebinding the outer list rebinds row 1, which hides the details panel and attaches a
            // new inner adapter over the now empty imagePaths.
            onGoingTripAdapter.notifyDataSetChanged();
            et_description.getText().clear();
        } else if (map.containsKey("vehicle")) {
            JSONArray jsonArray;
            imagePaths.clear();
            addDamageImageAdapter.notifyDataSetChanged();
            try {
                jsonArray = new JSONArray(map.get("vehicle").toString());
                Utilities.showDialog(activity, jsonArray.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!map.containsKey("id") && map.containsKey("image")) {
            try {
                Utilities.showDialog(activity, new JSONArray(map.get("image").toString()).getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Success: clears picks and comment, then requests the previous images again, so
            // onGetPreviousImage refreshes the grid with the new upload.
            try {
                Utilities.showDialog(activity, "Successfully Submitted");
                imagePaths.clear();
                et_description.getText().clear();
                addDamageImageAdapter.notifyDataSetChanged();
                previousImageAdapter.notifyDataSetChanged();
                W.w(activity, this, GlobalConstant.getDamageAddImageApi(), 1, "onGetPreviousImage", "Please wait...").execute();
                previousImageAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fragment's layout; it contains damage_image_recyclerview, which initView looks up.
     */
    @Override
    public int getLayoutResID() {
        return R.layout.damage_image_recycler;
    }
}
