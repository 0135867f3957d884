/*
 * Shows the user's profile on two pages held by a ViewSwitcher: a read-only page and an editable
 * page, toggled by the dashboard's edit icon. initView starts the profile request naming
 * onGetProfile as its callback. That method fills both pages and wires the save button. Save sends
 * the name, date-of-birth text and an optional avatar file to the edit endpoint, naming
 * onEditProfile. Photo picking runs from selectImage through a permission request or straight to a
 * camera or gallery intent. onActivityResult then stores selectedImagePath, which a later save
 * reads. onGet, countryCode and Adapter share the parallel code_list and country_list.
 */
package seltator.hayr.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.legacy.app.FragmentCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vaibhav.webhandler.W;
import vaibhav.webhandler.WebServiceHandler;

public class MyProfileFragment extends BaseFragment {

    /**
     * Views whose names carry sw_ or et_sw_ are bound to the editable page that sw_profile
     * switches to; the rest belong to the read-only page.
     */
    ImageView profileImage,sw_profileImage;
    ATextView tv_firstName_profile, tv_lastName_profile, tv_dateOfBirth_profile, tv_email_profile, tv_password_profile, tv_mobileNO_profile, tv_addCard_profile, tv_sw_dateOfBirth_profile, tv_sw_email_profile, tv_sw_password_profile, tv_sw_mobileNO_profile, tv_sw_addCard_profile;
    ATextView et_sw_firstName_profile, et_sw_lastName_profile;
    CardView btn_save_profile;
    AButton btn_sw_save_profile;
    LinearLayout li_myProfile, li_sw_mobileNO_profile;
    ViewSwitcher sw_profile;
    /**
     * True while the switcher shows its editable child. The edit icon flips it, and a successful
     * save clears it.
     */
    boolean isEditable;
    /**
     * Content or file URI handed to the camera as EXTRA_OUTPUT, so the camera writes the photo to
     * tempImagePath's file.
     */
    Uri tempFileUri;
    ATextView tv_mobile_code,tv_sw_mobile_code;
    LinearLayout li_sw_mobile_code;

    /**
     * Holds the date picked for date of birth. It starts at the current moment, and the picker
     * opens on whatever it last held.
     */
    Calendar myCalendar = Calendar.getInstance();
    private String couponId;
    /**
     * Parallel lists: code_list at index i is the dialing code for the country name at
     * country_list index i. onGet fills both, and Adapter and countryCode read them by position.
     */
    ArrayList<String> code_list = new ArrayList<>();
    ArrayList<String> country_list = new ArrayList<>();
    /**
     * Replaced by the code the user picks in countryCode.
     */
    String code="+91";

    boolean fisrtTime=false;


    /**
     * Null until the first onGetProfile call, which then stores its response map here.
     */
    private HashMap<String, Object> data = null;

    public static void newInstanceWithAddToBackstack(BaseActivity activity, int container)
    {
        // Places a new instance into the given container of the activity through the project's
        // fragment loader.
        Utilities.loadFragment(activity, new MyProfileFragment(), container, true);
    }

    @Override
    public void initView(View view) {

        activity.setHeader("MY PROFILE");
        Dashboard.tv_header.setText("MY PROFILE");
        li_myProfile = getView(R.id.linear_myProfile);
        profileImage = getView(R.id.profileImage);
        tv_firstName_profile = getView(R.id.editText_firstName_profile);
        tv_lastName_profile = getView(R.id.editText_lastName_profile);
        tv_dateOfBirth_profile = getView(R.id.editText_dateOfBirth_profile);
        tv_email_profile = getView(R.id.editText_email_profile);
        tv_password_profile = getView(R.id.editText_password_profile);
        tv_mobileNO_profile = getView(R.id.editText_mobileNO_profile);
        tv_addCard_profile = getView(R.id.editText_addCard_profile);
        btn_save_profile = getView(R.id.button_save_profile);
        // The read-only page's save card is hidden; saving goes through btn_sw_save_profile on the
        // editable page.
        btn_save_profile.setVisibility(View.GONE);
        tv_mobile_code = getView(R.id.text_mobile_code);
        tv_sw_mobile_code = getView(R.id.text_sw_mobile_code);
        li_sw_mobile_code = getView(R.id.linear_sw_mobile_code);

        li_sw_mobileNO_profile = getView(R.id.linear_sw_mobileNO_profile);

        sw_profileImage = getView(R.id.sw_profileImage);
        et_sw_firstName_profile = getView(R.id.editText_sw_firstName_profile);
        et_sw_lastName_profile = getView(R.id.editText_sw_lastName_profile);
        tv_sw_dateOfBirth_profile = getView(R.id.editText_sw_dateOfBirth_profile);
        tv_sw_email_profile = getView(R.id.editText_sw_email_profile);
        tv_sw_password_profile = getView(R.id.editText_sw_password_profile);
        tv_sw_mobileNO_profile = getView(R.id.editText_sw_mobileNO_profile);
        tv_sw_addCard_profile = getView(R.id.editText_sw_addCard_profile);
        btn_sw_save_profile = getView(R.id.button_sw_save_profile);

        // Starts the profile fetch with request id 1, naming onGetProfile as the method to receive
        // the response map.
        W.w(activity, this, GlobalConstant.getMyProfileApiUrl(), 1, "onGetProfile", "Please wait...").execute();
        sw_profile = getView(R.id.sw_profile);

        sw_profileImage.setOnClickListener(new View.OnClickListener() { //get profile image
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        Dashboard.setVisibility(true);

        // showNext moves the switcher to the editable child and showPrevious moves it back.
        // isEditable and the icon image track which one is showing.
        Dashboard.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEditable) {
                    isEditable = true;
                    sw_profile.showNext();
                    Dashboard.edit.setImageResource(R.mipmap.edit_true);
                } else {
                    sw_profile.showPrevious();
                    isEditable = false;
                    Dashboard.edit.setImageResource(R.mipmap.edit);
                }
            }
        });


        // Password and mobile number are not edited here. Each opens its own fragment in
        // main_container after switching the header to arrow mode.
        tv_sw_password_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);
                EditPassword.newInstanceWithAddToBackstack(activity, R.id.main_container);
            }
        });




        li_sw_mobileNO_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeMode(Dashboard.MODE_ARROW);
                ChangeMobileNo.newInstanceWithAddToBackstack(activity, R.id.main_container);
            }
        });

        tv_sw_addCard_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only changes the header mode; no screen is opened.
                activity.changeMode(Dashboard.MODE_ARROW);
            }
        });

        // Writes the picked year, month and day into myCalendar before updateLabel formats it. The
        // next picker then opens on that date.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };


        tv_sw_dateOfBirth_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Capping the picker at the current time keeps a future date of birth from being
                // chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        // Fields outlive the fragment's view, so when initView runs again with editing still on,
        // the new switcher is moved to the editable page.
        if (isEditable) {
            sw_profile.showNext();
        } else {
            Dashboard.edit.setImageResource(R.mipmap.edit);
        }

    }

    /**
     * The text written here is exactly what save sends as date_of_birth. Locale.US keeps the
     * digits ASCII; for example, 5 March 1990 becomes "1990-03-05".
     */
    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        tv_sw_dateOfBirth_profile.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Expects the keys first_name, last_name, email, date_of_birth, avtar, id, and contact_number
     * as a JSONObject holding country_code and number. Any exception is caught by the outer empty
     * catch. A missing first_name or a non-JSONObject contact_number therefore stops filling at
     * that step, and the views after it keep their earlier text.
     */
    public void onGetProfile(final HashMap<String, Object> map) {
        try {

            tv_firstName_profile.setText(map.get("first_name").toString());
            // String concatenation turns a null value into the text "null", which the checks that
            // follow look for.
            tv_lastName_profile.setText("" + map.get("last_name"));
            tv_email_profile.setText("" + map.get("email"));
            // An email that is null (the text "null") is shown as N/A; an address merely
            // containing "null" stays. Null date of birth and mobile number fields below contain
            // "null" too and get their prompts.
            if (tv_email_profile.getText().toString().equals("null"))
            {
                tv_email_profile.setText("N/A");
            }
            tv_dateOfBirth_profile.setText("" + map.get("date_of_birth"));
            if (tv_dateOfBirth_profile.getText().toString().contains("null"))
            {
                tv_dateOfBirth_profile.setText("Date of birth");
            }
            // The cast fails for anything but a JSONObject. getString throws JSONException when
            // country_code or number is absent, and either way the outer catch ends the method.
            JSONObject jsonObject= (JSONObject) map.get("contact_number");
            tv_mobile_code.setText(jsonObject.getString("country_code"));
            tv_mobileNO_profile.setText(jsonObject.getString("number"));
            if (tv_mobileNO_profile.getText().toString().contains("null"))
            {
                tv_mobileNO_profile.setText("Change Contact Number");
            }

            // The same avtar URL is loaded three times, into the read-only image, the navigation
            // drawer image and the editable image. Only the first and third use the placeholder.
            Glide.with(getActivity()).asBitmap()
                    .load("" + map.get("avtar"))
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.placeholderOf(R.mipmap.profile_icon))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            profileImage.setImageBitmap(resource);
                        }
                    });

            Glide.with(getActivity()).asBitmap()
                    .load("" + map.get("avtar"))
                    .apply(RequestOptions.circleCropTransform())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            ((ImageView) activity.findViewById(R.id.drawer_profile_image)).setImageBitmap(resource);
                        }
                    });


            if(data == null) {
                et_sw_firstName_profile.setText(map.get("first_name").toString());
                et_sw_lastName_profile.setText("" + map.get("last_name"));
            }

            // Kept after the first response, so data is non-null from here on.
            data = map;

            et_sw_firstName_profile.setText(map.get("first_name").toString());
            et_sw_lastName_profile.setText("" + map.get("last_name"));
            tv_password_profile.setText("Change Password");
            tv_sw_password_profile.setText("Change Password");
            tv_sw_email_profile.setText("" + map.get("email"));
            // Unlike the read-only email check, this uses contains, so any address with "null"
            // anywhere in it shows N/A on the editable page.
            if (tv_sw_email_profile.getText().toString().contains("null"))
            {
                tv_sw_email_profile.setText("N/A");
            }
            tv_sw_dateOfBirth_profile.setText("" + map.get("date_of_birth"));
            if (tv_sw_dateOfBirth_profile.getText().toString().contains("null"))
            {
                tv_sw_dateOfBirth_profile.setText("Date of birth");
            }
            tv_sw_mobile_code.setText(jsonObject.getString("country_code"));
            tv_sw_mobileNO_profile.setText(jsonObject.getString("number"));
            if (tv_sw_mobileNO_profile.getText().toString().contains("null"))
            {
                tv_sw_mobileNO_profile.setText("Change Contact Number");
            }

            Glide.with(getActivity()).asBitmap()
                    .load("" + map.get("avtar"))
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.placeholderOf(R.mipmap.profile_icon))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            sw_profileImage.setImageBitmap(resource);
                        }
                    });

            // Registered anew on every onGetProfile call, so the id used in the edit URL comes
            // from the most recent map passed in. The date sent is whatever text the date field
            // shows at click time.
            btn_sw_save_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String first_name = et_sw_firstName_profile.getText().toString();
                    final String last_name = et_sw_lastName_profile.getText().toString();
                    final String dob = tv_sw_dateOfBirth_profile.getText().toString();
                    try
                    {
                        Log.d("Profile id ", map.get("id").toString());
                        HashMap<String, String> formData = new HashMap<>();
                        formData.put("first_name", first_name);
                        formData.put("last_name", last_name);
                        formData.put("date_of_birth", dob);
                        // Request id 3, with onEditProfile named as the response method. The URL
                        // embeds the profile id from the map.
                        WebServiceHandler webHandler  = W.w(v.getContext(), MyProfileFragment.this, GlobalConstant.getEditProfileApiUrl(map.get("id").toString()), formData, 3, "onEditProfile", "Please Wait...");
                        // selectedImagePath is set only in onActivityResult. Its initial empty
                        // string, or null when getPath could not resolve a path, means no avtar
                        // file is attached.
                        if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
                            HashMap<String, File> fileHashMap = new HashMap<>(1);
                            fileHashMap.put("avtar", new File(selectedImagePath));
                            webHandler.setUploadableFile(fileHashMap);
                        }
                        webHandler.execute();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        // Hides the dashboard edit icon that this fragment's listener drove, so other screens
        // don't inherit it.
        Dashboard.edit.setVisibility(View.GONE);
        super.onDestroyView();
    }

    /**
     * selectedImagePath is the image the next save uploads. tempImagePath is where the camera was
     * last asked to write, and it is adopted only after a successful capture.
     */
    private String selectedImagePath = "";
    private String tempImagePath = "";

    /**
     * Each code serves both as a permission-request code and as an activity-result code: 101 for
     * the gallery and 102 for the camera.
     */
    private final int REQUEST_SELECT_IMAGE_PERMISSION = 101;
    private final int REQUEST_CAPTURE_IMAGE_PERMISSION = 102;
    /**
     * Capturing needs both entries, because the photo is written to a file in external storage.
     */
    private String[] permissionCameraStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * This helper method checks whether the given permission is granted.
     *
     * @return true if granted else false.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Inspects keys in a fixed order: detail (a general message), id (success), then field errors
     * for date_of_birth, first_name, last_name, email and contact_number. Only the first match is
     * handled. A map with errors for both first_name and email shows only the first_name message.
     */
    public void onEditProfile(final HashMap<String, Object> map) {

        if (map.containsKey("detail")) {
            try {
                Utilities.showDialog(activity, map.get("detail").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (map.containsKey("id"))
        {
            // The success dialog can't be cancelled, so the page reset below runs only through its
            // button.
            Utilities.showDialogCancelFalse(activity, "Successfully saved", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refetches the profile without a progress dialog, passing the activity rather
                    // than this fragment as the handler for onGetProfile.
                    W.w(activity, activity, GlobalConstant.getMyProfileApiUrl(), 1, "onGetProfile").canShowDialog(false).execute();
                    sw_profile.showPrevious();
                    isEditable = false;
                    Dashboard.edit.setImageResource(R.mipmap.edit);
                    // Refills both pages from the edit response itself. This works only as far as
                    // that map carries the same keys as the profile response, and the first
                    // failing step silently stops the refill.
                    onGetProfile(map);

                }
            });
        }
        else if(map.containsKey("date_of_birth"))
        {
            try {
                // A field error arrives as the text of a JSON array, and only its first element is
                // shown. Text that isn't an array throws JSONException, which is printed and shows
                // nothing.
                JSONArray arr = new JSONArray(map.get("date_of_birth").toString());
                Utilities.showDialog(activity, arr.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(map.containsKey("first_name"))
        {
            try {
                JSONArray arr = new JSONArray(map.get("first_name").toString());
                Utilities.showDialog(activity, arr.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(map.containsKey("last_name"))
        {
            try {
                JSONArray arr = new JSONArray(map.get("last_name").toString());
                Utilities.showDialog(activity, arr.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(map.containsKey("email"))
        {
            try {
                JSONArray arr = new JSONArray(map.get("email").toString());
                Utilities.showDialog(activity, arr.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(map.containsKey("contact_number"))
        {
            try {
                JSONArray arr = new JSONArray(map.get("contact_number").toString());
                Utilities.showDialog(activity, arr.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }








    private void selectImage() {
        // Item positions drive the switch below: 0 takes a photo, 1 picks from the gallery and 2
        // cancels.
        final CharSequence[] items = {getString(R.string.text_take_photo),
                getString(R.string.text_choose_from_gallery),
                getString(R.string.text_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.text_choose_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Below Android M, permissions are granted at install time, so the camera
                        // opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!hasPermissions(activity, permissionCameraStorage)) {
                                // The result arrives in onRequestPermissionsResult under code 102,
                                // which calls captureImage once both permissions are granted.
                                FragmentCompat.requestPermissions(MyProfileFragment.this, permissionCameraStorage, REQUEST_CAPTURE_IMAGE_PERMISSION);
                            } else {
                                captureImage();
                            }
                        } else {
                            captureImage();
                        }

                        break;
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // The result arrives under code 101, where a grant opens the
                                    // gallery. The return only skips the break, since nothing
                                    // follows in this case.
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_SELECT_IMAGE_PERMISSION);
                                    return;
                                }
                            } else {
                                selectImageFromGallery();
                            }
                        } else {
                            selectImageFromGallery();
                        }


                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * This method launches the camera to capture an image into a temporary file.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to EXTRA_OUTPUT rather than returning the image, so the target path is
        // kept here for onActivityResult to check.
        // One file for both; none when the folder can't be made.
        File file = getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // Nothing is launched when no file could be prepared, and tempImagePath keeps its previous
        // value.
        if (file == null) return;
        tempImagePath = file.getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempFileUri = FileProvider.getUriForFile(activity, "seltator.hayr.fileprovider", file);
        } else {
            tempFileUri = Uri.fromFile(file);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
        // Launched with 102, the same code as the camera permission request. onActivityResult
        // tells them apart by the callback they arrive through.
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE_PERMISSION);
    }

    /**
     * This method will select image from gallery.
     */
    private void selectImageFromGallery() {
        // Picks an image from external media. The result comes back under code 101 and is resolved
        // to a path through getPath.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_IMAGE_PERMISSION);
    }

    /**
     * This method resolves a file system path for the given content or file uri.
     */
    @SuppressLint("NewApi")
    public String getPath(Uri uri) throws URISyntaxException {
        // Document URIs are first rewritten by provider: external storage is mapped straight to a
        // path, downloads become a public_downloads content URI, and media documents become a
        // collection URI plus an _id selection. Content URIs are then queried for the _data
        // column, file URIs give their path, and anything else returns null.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // Uri is different in versions after KITKAT (Android 4.4)
        if (needToCheckUri && DocumentsContract.isDocumentUri(activity, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // External-storage document ids take the form "volume:relative/path".
                // "primary:Pictures/a.png" becomes the external storage directory plus
                // "/Pictures/a.png"; another volume, such as an SD card "1234-5678", is mounted
                // under /storage.
                if ("primary".equalsIgnoreCase(split[0])) return Environment.getExternalStorageDirectory() + "/" + split[1];
                return "/storage/" + split[0] + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A non-numeric document id makes Long.parseLong throw. The exception leaves this
                // method, and onActivityResult catches it.
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A media document id such as "image:42" gives the type "image" and the selection
                // "_id=?" with the argument "42", queried against the images collection.
                final String[] split = docId.split(":");
                final String type = split[0];

                // Any other type keeps the document URI but still applies the _id selection.
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                // ContentResolver.query can return null. The null cursor then throws inside the
                // try, the exception is printed, and the method falls through to return null.
                cursor = activity.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read. An empty cursor also ends in null.
                if (cursor.moveToFirst()) {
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
     * Authorities of the platform's external storage, downloads and media document providers.
     * getPath branches on them.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents"
                .equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents"
                .equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents"
                .equals(uri.getAuthority());
    }

    /**
     * Only MEDIA_TYPE_IMAGE is supported: a .png named "image_" plus a yyyyMMdd_HHmmss timestamp, under
     * NougatProject/Images in external storage. Returns null for any other type, or when the
     * folder can't be created.
     */
    private File getOutputMediaFile(int type) {

        // Placed directly under the external storage root, which is why captures need
        // WRITE_EXTERNAL_STORAGE.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "NougatProject/Images");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("error", "Oops! Failed create directory");
                return null;
            }
        }


        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "image_" + timeStamp + ".png");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE_PERMISSION && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    // getPath may return null here, which replaces any earlier selection and
                    // leaves save with no file to attach.
                    selectedImagePath = getPath(data.getData());
                    Glide.with(this).load(selectedImagePath).apply(RequestOptions.placeholderOf(R.mipmap.profile_icon)).apply(RequestOptions.circleCropTransform()).into(sw_profileImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (requestCode == REQUEST_CAPTURE_IMAGE_PERMISSION && resultCode == Activity.RESULT_OK) {
                    // The camera only writes to the supplied URI, so the file's existence confirms
                    // a photo was actually saved before it becomes the selection.
                    if ((tempImagePath != null) && !tempImagePath.isEmpty() && new File(tempImagePath).exists()) {
                        selectedImagePath = tempImagePath;
                        Glide.with(this).load(selectedImagePath).apply(RequestOptions.placeholderOf(R.mipmap.profile_icon)).apply(RequestOptions.circleCropTransform()).into(sw_profileImage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_SELECT_IMAGE_PERMISSION: {
                // Finds the storage permission in the result. A grant opens the gallery. A denial
                // shows the go-to-settings dialog only when shouldShowManuallyPermissionDialog
                // holds.
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                            selectImageFromGallery();
                            return;
                        } else {
                            if (shouldShowManuallyPermissionDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOK(activity, "You have to give permission to use this feature of application",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                startInstalledAppDetailsActivity(activity);
                                            }
                                        });
                            }
                        }
                    }
                }
            }
            break;
            case REQUEST_CAPTURE_IMAGE_PERMISSION:
                // Both entries start as denied, so a permission missing from the result arrays
                // (an interrupted request gives empty ones) does not reach captureImage().
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);

                for (int i = 0; i < permissions.length; i++) {
                    // Entries from the result overwrite the denied defaults, so only permissions
                    // actually granted here count.
                    perms.put(permissions[i], grantResults[i]);
                }
                if ((perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                } else {
                    // When either permission can no longer be requested normally, the user is sent
                    // toward the app's settings page instead.
                    if (shouldShowManuallyPermissionDialog(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            shouldShowManuallyPermissionDialog(activity, Manifest.permission.CAMERA)) {
                        showMessageOK(activity, "You have to give permission to use this feature of application",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        startInstalledAppDetailsActivity(activity);
                                    }
                                });
                    }
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean shouldShowManuallyPermissionDialog(Activity activity, String permission) {
        return !activity.shouldShowRequestPermissionRationale(permission) && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns true below Android M, for a null context or array, and for an empty array. Otherwise
     * it returns true only when every listed permission is granted.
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
     * Opens the system settings page for this app, addressed as "package:" plus its package name,
     * where the user can grant permissions by hand.
     */
    public static void startInstalledAppDetailsActivity(final Activity context) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(i);
    }

    /**
     * This method will show alert dialog with message and ok button
     *
     * @param context  Activity context for alert dialog
     * @param message  Message to be shown
     * @param listener ok button click listener
     */
    public static void showMessageOK(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton("Ok", listener)
                .create()
                .show();
    }


    /**
     * Reads a map of country name to dialing code, skipping http_status_code. Names are sorted
     * case-insensitively before both lists are appended. For example,
     * {"India":"+91","brazil":"+55"} gives country_list [brazil, India] and code_list [+55, +91].
     * The lists are never cleared, so a second call adds every entry again.
     */
    public void onGet(final HashMap<String, Object> map) {

        Set<String> keys = map.keySet();

        List<String> keyList = new ArrayList<>(keys);

        Collections.sort(keyList, new Comparator<String>() {
            public int compare(String left, String right) {
                return left.compareToIgnoreCase(right);
            }
        });

        for (String key : keyList) {
            if (key.equals("http_status_code")) continue;
            code_list.add(map.get(key).toString());
            country_list.add(key);
        }

        // The picker opens only when at least one country arrived.
        if (!code_list.isEmpty())
        {
            countryCode();
        }
    }

    /**
     * The builder is set not cancelable, but the later setCancelable(true) on the built dialog is
     * what applies, so back or an outside tap dismisses it. A tap writes the code at that position
     * to the read-only page's code view and to code.
     */
    private void countryCode(){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar)
                .setCancelable(false);
        builderSingle.setAdapter(new Adapter(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                tv_mobile_code.setText(code_list.get(position));
                code = code_list.get(position);
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builderSingle.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        // The dialog's list view exists only once the dialog is shown, so divider styling has to
        // come after show().
        ListView listView = alertDialog.getListView();
        listView.setDivider(new ColorDrawable(Color.rgb(128,128,128))); // set color
        listView.setDividerHeight(1); // set height
    }

    @Override
    public int getLayoutResID() {
        return R.layout.my_profile_items;
    }

    /**
     * Rows are indexed straight into the two parallel lists, and the click listener uses only the
     * position. That is why getItem returning null and getItemId returning 0 don't affect
     * selection. Each getView call inflates a fresh row, showing for example "India (+91)".
     */
    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return code_list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_items_country, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(country_list.get(i)+" ("+code_list.get(i)+")");
            return view;
        }

        private void selectQuality(int quality) {
        }
    }
}
