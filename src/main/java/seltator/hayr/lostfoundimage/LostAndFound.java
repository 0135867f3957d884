/*
 * Runs a lost-and-found form for one trip: it shows the trip's fare, reservation, start and
 * cancellation times and duration, and lets the user choose lost or found, write a description and
 * attach photos from the camera or gallery before uploading. The static factories store the trip
 * values on a new instance before loading it, and initView copies them into the views, reformats
 * the timestamps and, unless first is "first_time", asks the server for trip history, whose first
 * result then overwrites the views and trip_id. Chosen photos pass through the permission checks
 * and onActivityResult into imagePaths, which the adapter reads directly. Submit sends one request
 * per path, with callbacks named by string to the web handler, and the last callback clears the
 * form. The static instance field is shared by the constructor, the factories, getInstance and
 * update.
 */
package seltator.hayr.lostfoundimage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.legacy.app.FragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import seltator.hayr.CarList.TripsHistoryUpcoming;
import seltator.hayr.R;
import seltator.hayr.model.TripHistoryInfo;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.io.File;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vaibhav.webhandler.W;
import vaibhav.webhandler.WebServiceHandler;

public class LostAndFound extends BaseFragment
{
    /**
     * Holds the most recently built fragment, because the constructor and both factories assign
     * it; getInstance returns it and update writes through it, and it stays null until the first
     * instance is built.
     */
    private static LostAndFound instance;
    private HashMap<String, Object> data = null;
    /**
     * When this equals "first_time", initView skips the trip-history request and shows only the
     * values handed in by newInstance or update.
     */
    String first = "";
    boolean fisrtTime = false;

    ArrayList<TripHistoryInfo.Results> historyList = new ArrayList<>();
    private RadioGroup radioItemTypeGroup;
    private RadioButton radioItemTypeButton;
    private RadioButton radioLost;
    private RadioButton radioFound;
    RecyclerView lost_image_recycler;
    /**
     * These trip values are filled in by newInstance or update before the view is built and are
     * only read in initView; the three time strings may be ISO-style timestamps, which initView
     * reformats.
     */
    String reservation_time;
    String start_time;
    String str_cancellation_time;
    String str_duration_time = "";
    String total_fare;

    LostImageAdapter addLostImageAdapter;
    /**
     * Holds one entry per attached image: a camera file path, or whatever getPath returned for a
     * gallery pick, which may be null. The adapter, the submit loop and the completion callbacks
     * all read this list.
     */
    ArrayList imagePaths;
    private String selectedImagePath = "";
    /**
     * Set by captureImage before the camera starts, so onActivityResult can check that the file
     * was written at this path.
     */
    private String tempImagePath = "";
    /**
     * These two codes serve both as permission-request codes and as activity-request codes: 102
     * for the camera and 101 for the gallery. onRequestPermissionsResult and onActivityResult
     * dispatch on them.
     */
    private final int REQUEST_CAPTURE_IMAGE_PERMISSION = 102;
    private final int REQUEST_SELECT_IMAGE_PERMISSION = 101;
    /**
     * The camera path needs both of these permissions; the gallery path asks only for
     * WRITE_EXTERNAL_STORAGE.
     */
    private String[] permissionCameraStorage = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * On API 24 and above this is a FileProvider content URI; below that it is a plain file URI to
     * the same file.
     */
    Uri tempFileUri;
    /**
     * Sent as the "trip" field of every upload; onGetTripHistory replaces it with the id of the
     * first history result.
     */
    String trip_id = "";

    ATextView tv_total_fare, tv_reservation_time, tv_start_time,
            tv_duration, tv_cancellation_time;

    ATextView tv_choose_another_booking;
    AButton btn_add_image;
    AEditText et_description;
    ImageView img_addImage_pos1;

    public LostAndFound()
    {
        // One the system makes again, after a rotation, is the one update must reach.
        instance = this;
    }

    /**
     * Builds an instance without trip values and passes true to loadFragment, where newInstance
     * passes false. With the fields left at their defaults, initView shows "--" for the fare and
     * "---" for the times, and because first is "" it fetches the trip history.
     */
    public static void newInstanceWithAddToBackstack(BaseActivity activity, int containerId)
    {

        instance = new LostAndFound();
        Utilities.loadFragment(activity, instance, containerId, true);
    }

    /**
     * The fields are set before loadFragment so initView sees them. String.valueOf on a null
     * trip_id yields the text "null", which is then sent as the trip.
     */
    public static void newInstance(BaseActivity activity, int containerId, String reservation_time, String start_time, String str_cancellation_time,String total_fare,String first,String trip_id,String str_duration_time)
    {
        LostAndFound lostAndFound = new LostAndFound();
        lostAndFound.reservation_time = reservation_time;
        lostAndFound.start_time = start_time;
        lostAndFound.str_cancellation_time = str_cancellation_time;
        lostAndFound.total_fare = total_fare;
        lostAndFound.first = first;
        lostAndFound.trip_id = String.valueOf(trip_id);
        lostAndFound.str_duration_time = str_duration_time;

        instance = lostAndFound;
        Utilities.loadFragment(activity, instance, containerId, false);
    }

    /**
     * Returns null until a constructor or factory has run.
     */
    public static LostAndFound getInstance()
    {
        return instance;
    }

    /**
     * Writes to the static instance rather than necessarily to this, and does not touch the views,
     * so the values appear only when initView runs again. When this is the instance, the later
     * assignment of first replaces the empty string set just before it.
     */
    public void update(BaseActivity activity, int containerId, String reservation_time, String start_time, String str_cancellation_time, String total_fare, String first, String trip_id, String str_duration_time)
    {
        this.first = "";
        instance.reservation_time = reservation_time;
        instance.start_time = start_time;
        instance.str_cancellation_time = str_cancellation_time;
        instance.total_fare = total_fare;
        instance.first = first;
        instance.trip_id = String.valueOf(trip_id);
        instance.str_duration_time = str_duration_time;
    }

    @Override
    public int getLayoutResID()
    {
        return R.layout.lost_and_found;
    }

    @Override
    public void initView(View view)
    {
        // Sets the host activity's header for this screen; activity comes from BaseFragment.
        activity.setHeader("LOST AND FOUND");

        lost_image_recycler =  (RecyclerView) getView(R.id.add_lost_image_recycler);
        tv_choose_another_booking = (ATextView)getView(R.id.text_choose_another_booking);
        tv_reservation_time =  (ATextView)view.findViewById(R.id.text_reservation_time_lost);

        tv_start_time =  (ATextView)view.findViewById(R.id.text_start_time_lost);
        tv_duration =  (ATextView)view.findViewById(R.id.text_duration_lost);
        tv_cancellation_time =  (ATextView)view.findViewById(R.id.text_cancellation_time_lost);

        tv_total_fare =   (ATextView)view.findViewById(R.id.text_total_fare_lost);
        btn_add_image =(AButton) getView(R.id.button_add_image);
        et_description = (AEditText) getView(R.id.editText_lost_description);

        img_addImage_pos1 =  (ImageView) view.findViewById(R.id.imageView_addImage_pos1);
        radioItemTypeGroup = (RadioGroup) getView(R.id.radioSex);
        radioLost= (RadioButton) getView(R.id.radioMale);
        radioFound = (RadioButton) getView(R.id.radioFemale);

        // The typeface is loaded from assets on every initView and is applied to the two type
        // buttons only.
        Typeface montserrat_Regular = Typeface.createFromAsset(activity.getAssets(), "fonts/montserrat/Montserrat-Regular.otf");
        radioLost.setTypeface(montserrat_Regular);
        radioFound.setTypeface(montserrat_Regular);

        // The images run in a horizontal row, and the adapter is attached before imagePaths is
        // created below; it reads the field only when binding, so it sees the new list.
        lost_image_recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        addLostImageAdapter = new LostImageAdapter();
        lost_image_recycler.setAdapter(addLostImageAdapter);

        // Request code 1 with the callback name "onGetTripHistory"; the response fills the views
        // asynchronously and overwrites the values set below.
        if (!first.equals("first_time")) {
            WebServiceHandler handler = W.w(activity, this, GlobalConstant.getTripHistoryApi(), 1, "onGetTripHistory", "Please wait...");
            handler.execute();
        }


        // A new list on every initView, so images attached before the view was rebuilt are dropped
        // from the form.
        imagePaths = new ArrayList();

        // Concatenating a null value yields the text "null". For example, a null total_fare gives
        // " ₹null", which the check turns into "--"; any value that merely contains "null" is
        // blanked the same way.
        tv_total_fare.setText(" ₹"+total_fare);
        if(tv_total_fare.getText().toString().contains("null")){
            tv_total_fare.setText("--");
        }

        tv_reservation_time.setText(""+reservation_time);

        if(tv_reservation_time.getText().toString().contains("null")){
            tv_reservation_time.setText("---");
        }

        tv_cancellation_time.setText(""+str_cancellation_time);
        if(tv_cancellation_time.getText().toString().contains("null")){
            tv_cancellation_time.setText("---");
        }
        tv_start_time.setText(""+start_time);
        if(tv_start_time.getText().toString().contains("null")){
            tv_start_time.setText("---");
        }
        tv_duration.setText(""+str_duration_time);

        // First pass: timestamps that end in a literal Z right after the seconds, read as UTC and
        // shown in the device's default zone as "dd-MMM-yyyy  HH:mm". A value that fails to parse,
        // such as "null", leaves the text set above in place.
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = sourceFormat.parse(""+reservation_time);
            DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
            tv_reservation_time.setText(""+destinationFormat.format(parsed));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = sourceFormat.parse(""+str_cancellation_time);
            DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
            tv_cancellation_time.setText(""+destinationFormat.format(parsed));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = sourceFormat.parse(start_time);
            DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
            tv_start_time.setText(""+destinationFormat.format(parsed));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Second pass, for values with a fractional part: the pattern stops at the literal dot,
        // and parse(String) ignores the trailing digits and zone. A value without a fraction fails
        // here and keeps its first-pass result, while one with a fraction fails the first pass and
        // is formatted here.
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = sourceFormat.parse(""+str_cancellation_time);
            DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
            tv_cancellation_time.setText(""+destinationFormat.format(parsed));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = sourceFormat.parse(""+reservation_time);
            DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
            tv_reservation_time.setText(""+destinationFormat.format(parsed));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = sourceFormat.parse(""+start_time);
            DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
            tv_start_time.setText(""+destinationFormat.format(parsed));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both click listeners and the form actions are wired only after the text is filled.
        tv_choose_another_booking.setOnClickListener(new ChooseAnotherBookingClickListener());


        Log.i("History Info", reservation_time+",start "+start_time+", duration"+str_duration_time+", total"+total_fare+", cancellation"+str_cancellation_time);

        btn_add_image.setOnClickListener(new SubmitClickListener());
        img_addImage_pos1.setOnClickListener(new SelectImageClickListener());
        // Shows the addphotobig placeholder in the fixed add-image slot; tapping it starts the
        // photo-source dialog.
        Glide.with(activity).load("").apply(RequestOptions.placeholderOf(R.mipmap.addphotobig)).into(img_addImage_pos1);
    }

    /**
     * Uses only the first element of the "results" array. If that array is empty or a key is
     * missing, a JSONException stops the method, and the views keep whatever text they already
     * hold.
     */
    public void onGetTripHistory(HashMap<String, Object> data)
    {

        historyList = new ArrayList<>();
        try
        {
            // The response map holds "results" as a value whose string form is a JSON array.
            JSONArray jArray = new JSONArray(data.get("results").toString());


             JSONObject obj = jArray.getJSONObject(0);

                // In org.json on Android, a JSON null read with getString comes back as the text
                // "null", which the checks below replace with dashes.
                tv_total_fare.setText(" ₹"+obj.getString("amount").toString());
                // The submit requests use this id from now on, in place of the one passed to the
                // factory.
                trip_id = obj.getString("id").toString();

                if(tv_total_fare.getText().toString().contains("null")){
                    tv_total_fare.setText("--");
                }

                tv_reservation_time.setText(obj.getString("reservation_time").toString());

                if(tv_reservation_time.getText().toString().contains("null")){
                    tv_reservation_time.setText("---");
                }

                tv_cancellation_time.setText(obj.getString("cancellation_time").toString());
                if(tv_cancellation_time.getText().toString().contains("null")){
                    tv_cancellation_time.setText("---");
                }
                tv_start_time.setText(obj.getString("start_time").toString());
                if(tv_start_time.getText().toString().contains("null")){
                    tv_start_time.setText("---");
                }
                tv_duration.setText(obj.getString("durations").toString());

            // The same two-pattern conversion as in initView, applied to the raw server strings:
            // first the trailing-Z form, then the fractional form.
            try {
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = sourceFormat.parse(obj.getString("reservation_time").toString());
                DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tv_reservation_time.setText(""+destinationFormat.format(parsed));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = sourceFormat.parse(obj.getString("cancellation_time").toString());
                DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tv_cancellation_time.setText(""+destinationFormat.format(parsed));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = sourceFormat.parse(obj.getString("start_time").toString());
                DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tv_start_time.setText(""+destinationFormat.format(parsed));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
                sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = sourceFormat.parse(obj.getString("cancellation_time").toString());
                DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tv_cancellation_time.setText(""+destinationFormat.format(parsed));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
                sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = sourceFormat.parse(obj.getString("reservation_time").toString());
                DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tv_reservation_time.setText(""+destinationFormat.format(parsed));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");
                sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = sourceFormat.parse(obj.getString("start_time").toString());
                DateFormat destinationFormat = new SimpleDateFormat("dd-MMM-yyyy  HH:mm");
                tv_start_time.setText(""+destinationFormat.format(parsed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

   /**
    * Opens the trip list through TripsHistoryUpcoming.newInstance in main_container with
    * "trip_info", from which another booking can be chosen.
    */
   class ChooseAnotherBookingClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                TripsHistoryUpcoming.newInstance(activity, R.id.main_container, "trip_info");
            }
        }
    /**
     * Validation runs in order and stops at the first failure: a trip must be shown, the
     * description must not be blank after trimming, and at least one image must be attached.
     */
    class SubmitClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {

            try{

            String item_type = "";
            radioItemTypeButton = (RadioButton) getView(radioItemTypeGroup.getCheckedRadioButtonId());
            if(((String) radioItemTypeButton.getText()).equals("I lost something")){
                item_type = "lost";

            }
            else{
                item_type = "found";
            }

            // "---" is what the null check leaves when no reservation time was available from the
            // factory values or the history response.
            if(tv_reservation_time.getText().toString().equals("---")){
                Utilities.showDialog(activity,"Your trip has not found.");
            }
            else {

                if (et_description.getText().toString().trim().isEmpty()) {
                    Utilities.showDialog(activity,"Please enter comment in box");

                } else if(imagePaths.size() == 0){
                    Utilities.showDialog(activity,"Please add image");
                }
                else {
                    // One request per image; only the last one reports completion
                    for(int i=0;i<imagePaths.size();i++) {
                        // A new map for each image, holding the same comment, item_type and trip.
                        HashMap<String, String> data = new HashMap<>();
                        data.put("comment", et_description.getText().toString().trim());
                        data.put("item_type", item_type);
                        data.put("trip", trip_id);

                        // For example, with three images, requests 0 and 1 use "onAddDamageImage"
                        // and request 2 uses "onAddDamageImageComplete"; with one image, only the
                        // completion callback is used.
                        String callback = "onAddDamageImage";
                        if(i == imagePaths.size()-1){
                            callback = "onAddDamageImageComplete";
                        }

                        // Request code 2, with this fragment as the target of the named callback.
                        WebServiceHandler handler = W.w(v.getContext(), LostAndFound.this, GlobalConstant.getLostAndFoundApi(), data, 2, callback, "Please Wait...");
                        // The current item in imagePaths is attached unless it is a pick that
                        // resolved to no path. Every request repeats the same comment, item_type
                        // and trip.
                        if (!(imagePaths.get(i) == null || imagePaths.get(i).toString().isEmpty())) {
                            HashMap<String, File> fileData = new HashMap<>(1);
                            fileData.put("image", new File(imagePaths.get(i).toString()));
                            handler.setUploadableFile(fileData);
                        }

                        handler.execute();
                    }
                }
            }

    }catch (Exception e){
                e.printStackTrace();
            }
    }
}

    /**
     * Handles every upload except the last. A response holding "id" counts as success and shows a
     * dialog only while imagePaths holds at most one entry. A response holding "comment" shows the
     * first message of that JSON array, and any other response is ignored.
     */
    public void onAddDamageImage(HashMap<String, Object> data)
    {
       if(data.containsKey("id")){

          if(imagePaths.size() <= 1){
              Utilities.showDialog(activity,"Successfully Submitted");

          }

        }else if(data.containsKey("comment")){
            try {
                JSONArray errorResponse = new JSONArray(data.get("comment").toString());
                Utilities.showDialog(activity,errorResponse.getString(0));



            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles the final upload. On "error" or on success, the image list and description are
     * cleared. On "vehicle", the first message of its JSON array is shown after the list is
     * cleared; on "image" (no file sent) its first message is shown and the list kept.
     */
    public void onAddDamageImageComplete(HashMap<String, Object> data)
    {
        // The error text is shown as it is, and the images and the description are cleared.
        if(data.containsKey("error")){

            Utilities.showDialog(activity,data.get("error").toString());
            imagePaths.clear();
            addLostImageAdapter.notifyDataSetChanged();
            et_description.getText().clear();

        }else if(data.containsKey("vehicle")){
            imagePaths.clear();
            addLostImageAdapter.notifyDataSetChanged();

            try {
                JSONArray errorResponse = new JSONArray(data.get("vehicle").toString());
                Utilities.showDialog(activity,errorResponse.getString(0));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(!data.containsKey("id") && data.containsKey("image")){
            try {
                Utilities.showDialog(activity,new JSONArray(data.get("image").toString()).getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{

            try{

            Utilities.showDialog(activity,"Successfully Submitted");
            imagePaths.clear();
            et_description.getText().clear();
            addLostImageAdapter.notifyDataSetChanged();

        }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    class SelectImageClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            selectImage();
        }
    }
    /**
     * The order of the items matters: ImageSourceChoiceListener treats index 0 as camera, 1 as
     * gallery and 2 as cancel.
     */
    private void selectImage()
    {
        CharSequence[] items = {getString(R.string.text_take_photo),
                getString(R.string.text_choose_from_gallery), getString(R.string.text_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.text_choose_photo));
        builder.setItems(items, new ImageSourceChoiceListener());
        builder.show();
    }
    class ImageSourceChoiceListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int item)
        {
            switch (item)
            {
                case 0:
                    // Below API 23, permissions are granted at install, so the camera opens at
                    // once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) captureImage();
                    else
                    {
                        // When either permission is missing, both are requested with code 102, and
                        // onRequestPermissionsResult calls captureImage once both are granted.
                        if (hasPermissions(activity, permissionCameraStorage)) captureImage();
                        else
                            FragmentCompat.requestPermissions(LostAndFound.this, permissionCameraStorage, REQUEST_CAPTURE_IMAGE_PERMISSION);
                    }
                    break;
                case 1:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) selectImageFromGallery();
                    else
                    {
                        // The gallery needs only storage access, and the request result comes back
                        // with code 101.
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            selectImageFromGallery();
                        else
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SELECT_IMAGE_PERMISSION);
                        }
                    }
                    break;
                case 2:
                    dialog.dismiss();
                    break;
            }
        }
    }
    /**
     * The same code, 102, marks this activity result, and onActivityResult adds tempImagePath only
     * when that file exists.
     */
    private void captureImage()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each getOutputMediaFile call builds its own timestamped name, so the path kept here and
        // the camera's file come from one call. None when the folder can't be made.
        File file = getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        if (file == null) return;
        tempImagePath = file.getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            tempFileUri = FileProvider.getUriForFile(activity, "seltator.hayr.fileprovider", file);
        else tempFileUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE_PERMISSION);
    }
    /**
     * A pick returns a content URI, which onActivityResult turns into a path through getPath.
     */
    private void selectImageFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_IMAGE_PERMISSION);
    }
    /**
     * Resolves a picked URI to a filesystem path, or returns null when it cannot. Downloads and
     * media document URIs are rewritten into a query, external-storage documents are answered
     * directly, and other content URIs are queried for their DATA column.
     */
    @SuppressLint("NewApi")
    public String getPath(Uri uri) throws URISyntaxException
    {
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (API 19+) are first resolved to a provider URI
        if (needToCheckUri && DocumentsContract.isDocumentUri(activity, uri))
        {
            if (isExternalStorageDocument(uri))
            {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id has the form volume:path, for example "primary:DCIM/a.jpg". The
                // primary volume is the external storage directory; another volume, such as an SD
                // card "1234-5678", is mounted under /storage.
                final String[] split = docId.split(":");
                // For example, "primary:DCIM/a.jpg" becomes the external storage directory plus
                // "/DCIM/a.jpg", and "1234-5678:Pictures/b.png" becomes
                // "/storage/1234-5678/Pictures/b.png". An id with no colon throws, and
                // onActivityResult catches it, so nothing is added.
                if ("primary".equalsIgnoreCase(split[0])) return Environment.getExternalStorageDirectory() + "/" + split[1];
                return "/storage/" + split[0] + "/" + split[1];
            } else if (isDownloadsDocument(uri))
            {
                final String id = DocumentsContract.getDocumentId(uri);
                // The document id must be numeric; otherwise Long.parseLong throws out of getPath,
                // and the pick is dropped in onActivityResult.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
            } else if (isMediaDocument(uri))
            {
                // For example, an id of "image:42" turns into a query on the external images table
                // with _id=42. A type other than image, video or audio leaves the document URI in
                // place but keeps the _id selection.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type)) uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type)) uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // An empty cursor falls through to null; a failed query, including a null cursor, is
        // printed and also ends in null.
        if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            try
            {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs,
                        null);
                try
                {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) return cursor.getString(column_index);
                } finally
                {
                    cursor.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        return null;
    }
    /**
     * This check and the two below it decide by the URI's authority alone, which names the system
     * provider that issued the document.
     */
    public static boolean isExternalStorageDocument(Uri uri)
    {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri)
    {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    public static boolean isMediaDocument(Uri uri)
    {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
    /**
     * Builds a path under the external storage directory, in "NougatProject/Images", named
     * "image_" plus a yyyyMMdd_HHmmss timestamp and ".png", so two calls in the same second give
     * the same path.
     */
    private File getOutputMediaFile(int type)
    {
        // Returns null if the directory cannot be created, or for any type other than MEDIA_TYPE_IMAGE.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "NougatProject/Images");
        if (!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs())
            {
                Log.d("error", "Oops! Failed create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) return new File(
                mediaStorageDir.getPath() + File.separator + "image_" + timeStamp + ".png");
        else return null;
    }
    /**
     * Only RESULT_OK is handled, so a cancelled camera or gallery leaves the list as it was. Each
     * accepted image is appended to imagePaths, and the adapter is told of the change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            if (requestCode == REQUEST_SELECT_IMAGE_PERMISSION && resultCode == Activity.RESULT_OK)
            {
                try
                {
                    if (data != null)
                    {
                        // getPath may return null here, and that null is still appended; the
                        // submit loop then sends that request without a file.
                        selectedImagePath = getPath(data.getData());
                        imagePaths.add(selectedImagePath);
                        addLostImageAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else
            {
                if (requestCode == REQUEST_CAPTURE_IMAGE_PERMISSION && resultCode == Activity.RESULT_OK)
                {
                    if (tempImagePath != null)
                    {
                        // A camera that reports success but wrote nothing at the prepared path
                        // adds no entry.
                        if (!tempImagePath.isEmpty() && new File(tempImagePath).exists())
                        {

                            selectedImagePath = tempImagePath;
                            imagePaths.add(selectedImagePath);
                            addLostImageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * For the gallery code, a grant opens the gallery straight away. For the camera code, both
     * permissions must be granted. A denial that the system will not ask about again shows a
     * dialog leading to the app's settings; any other denial does nothing, so the next tap asks
     * again.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_SELECT_IMAGE_PERMISSION)
        {
            for (int i = 0, len = permissions.length; i < len; i++)
            {
                String permission = permissions[i];
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission))
                {
                    // Anything other than denied counts as granted, and return stops the loop once
                    // the gallery has opened.
                    if (grantResults[i] != PackageManager.PERMISSION_DENIED)
                    {
                        selectImageFromGallery();
                        return;
                    }
                    else
                    {
                        if (shouldShowManuallyPermissionDialog(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) showMessageOK(activity,
                                "You have to give permission to use this feature of application",
                                new StoragePermissionSettingsClickListener());
                    }
                }
            }
        } else
        {
            if (requestCode == REQUEST_CAPTURE_IMAGE_PERMISSION)
            {
                // Both permissions default to denied, so one absent from the result arrays counts
                // as denied. This covers the empty arrays returned when the request is
                // interrupted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                for (int i = 0, len = permissions.length; i < len; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    captureImage();
                else
                {
                    // Either permission being permanently refused is enough to offer the settings
                    // screen.
                    if (shouldShowManuallyPermissionDialog(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) || shouldShowManuallyPermissionDialog(activity,
                            Manifest.permission.CAMERA)) showMessageOK(activity,
                            "You have to give permission to use this feature of application",
                            new PermissionSettingsClickListener());
                }
            }
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean shouldShowManuallyPermissionDialog(Activity context, String permission)
    {
        // After a denial, a false rationale with the
        // permission still denied means the system prompt will not appear again, so only the
        // settings screen can grant it.
        return !context.shouldShowRequestPermissionRationale(permission) && ContextCompat.checkSelfPermission(
                context, permission) == PackageManager.PERMISSION_DENIED;
    }
    /**
     * Returns true below API 23, when context or permissions is null, or when the array is empty;
     * otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null)
        {
            for (String permission : permissions)
            {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Used after the storage permission is refused for the gallery; it does the same as
     * PermissionSettingsClickListener.
     */
    class StoragePermissionSettingsClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            startInstalledAppDetailsActivity(activity);
        }
    }
    class PermissionSettingsClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            startInstalledAppDetailsActivity(activity);
        }
    }
    /**
     * Opens the system's details screen for this app's own package, identified by a "package:"
     * URI, where permissions can be switched on by hand.
     */
    public static void startInstalledAppDetailsActivity(Activity context)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
    /**
     * The dialog has only an "Ok" button, and its listener is the only action; closing it any
     * other way does nothing.
     */
    public static void showMessageOK(Context context, String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).setMessage(message).setPositiveButton(
                "Ok", okListener).create().show();
    }
    /**
     * Reads imagePaths directly, so whoever changes the list must call notifyDataSetChanged.
     */
    public class LostImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            return new LostImageHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.damage_item2_items, parent, false));
        }
        /**
         * Position n shows imagePaths entry n, loaded by Glide from its path, with addphotobig as
         * the placeholder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            Glide.with(activity).load(imagePaths.get(position)).apply(
                    RequestOptions.placeholderOf(R.mipmap.addphotobig)).into(((LostImageHolder) holder).addImage);

        }
        @Override
        public int getItemCount()
        {
            // Counts every entry, including null paths from unresolved picks.
            return imagePaths.size();
        }
        private class LostImageHolder extends RecyclerView.ViewHolder
        {

            ImageView addImage;

            public LostImageHolder(View itemView)
            {
                super(itemView);

                // The holder keeps the image view found once at creation, so binding only loads
                // the picture into it.
                addImage = (ImageView) itemView.findViewById(R.id.imageView_addImage);


            }
        }
    }
}
