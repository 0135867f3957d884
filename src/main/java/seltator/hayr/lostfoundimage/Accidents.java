/*
 * Accident report screen. initView wires a description field, a list of photos to send, a list of
 * earlier uploads, and the add and submit buttons; it then requests the earlier uploads, which
 * onGetAccidentImages turns into URLs in previousList. A photo comes either from the camera into a
 * new file or from the gallery, copied into a new file, and its path joins imagePaths. submit
 * sends one request per path with the shared description and counts them in pending. onAddAccident
 * counts pending down and, at zero, clears the form and reloads the earlier uploads.
 */
package seltator.hayr.lostfoundimage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.legacy.app.FragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import vaibhav.webhandler.W;
import vaibhav.webhandler.WebServiceHandler;

/**
 * Accident report: a description and photos, each photo posted in its own request to the accident
 * endpoint, as LostAndFound does. Earlier uploads are listed below.
 */
public class Accidents extends BaseFragment {
    /**
     * Each code serves both as the permission request code and as the activity request code, so
     * onRequestPermissionsResult and onActivityResult tell camera (102) from gallery (101) with
     * the same constant.
     */
    private final int REQUEST_CAPTURE_IMAGE_PERMISSION = 102;
    private final int REQUEST_SELECT_IMAGE_PERMISSION = 101;
    /**
     * The camera path needs both permissions; the gallery path asks only for storage.
     */
    private String[] permissionCameraStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Path of the file handed to the camera, kept between captureImage and onActivityResult.
     */
    private String tempImagePath = "";
    /**
     * Requests of the last submit still waiting for their reply.
     */
    private int pending = 0;
    EditText et_description;
    /**
     * Local file paths waiting to be sent; previousList holds image URLs from the server.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    ArrayList<String> previousList = new ArrayList<>();
    /**
     * Each adapter keeps the very list it is given, so a change to imagePaths or previousList
     * needs notifyDataSetChanged before it shows on screen.
     */
    ImageAdapter addImageAdapter, previousImageAdapter;

    public static void newInstanceWithAddToBackstack(BaseActivity activity, int containerId) {
        // The fragment is added to the back stack, so Back returns to the screen this one
        // replaced.
        Utilities.loadFragment(activity, new Accidents(), containerId, true);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.accidents;
    }

    @Override
    public void initView(View view) {
        activity.setHeader("ACCIDENT");
        et_description = (EditText) getView(R.id.editText_accident_description);
        addImageAdapter = new ImageAdapter(imagePaths);
        previousImageAdapter = new ImageAdapter(previousList);
        RecyclerView recycler = (RecyclerView) getView(R.id.recycler_accident_images);
        recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recycler.setAdapter(addImageAdapter);
        RecyclerView previous = (RecyclerView) getView(R.id.recycler_accident_previous);
        previous.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        previous.setAdapter(previousImageAdapter);
        getView(R.id.imageView_accident_add_image).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectImage();
            }
        });
        getView(R.id.button_accident_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
        // Fetches the earlier uploads as soon as the view is ready; the string names the handler
        // method onGetAccidentImages.
        W.w(activity, this, GlobalConstant.getAccidentImagesApi(), 1, "onGetAccidentImages", "Please wait...").execute();
    }

    private void submit() {
        // Trimmed first, so a description of only spaces counts as empty.
        String description = et_description.getText().toString().trim();
        if (description.isEmpty()) {
            Utilities.showDialog(activity, "Please describe the accident");
        } else if (imagePaths.size() == 0) {
            Utilities.showDialog(activity, "Please add image");
        } else {
            // Set before any request is sent. With three photos, pending starts at 3, and only the
            // third reply carrying "id" ends the submit.
            pending = imagePaths.size();
            for (String path : imagePaths) {
                // A fresh map for each request, each with the same description.
                HashMap<String, String> data = new HashMap<>();
                data.put("description", description);
                WebServiceHandler handler = W.w(activity, this, GlobalConstant.getAccidentApi(), data, 2, "onAddAccident", "Please Wait...");
                HashMap<String, File> fileData = new HashMap<>(1);
                // The photo goes under the key "image", one file per request.
                fileData.put("image", new File(path));
                handler.setUploadableFile(fileData);
                handler.execute();
            }
        }
    }

    /**
     * "id" means stored; after the last one the form is cleared and the list reloaded. "error" is
     * a message, "description" or "image" a JSON array of messages of which the first is shown.
     */
    public void onAddAccident(HashMap<String, Object> data) {
        try {
            if (data.containsKey("id")) {
                // Pre-decrement: with pending at 2, the first success leaves 1 and does nothing,
                // and the second reaches 0 and resets the form.
                if (--pending == 0) {
                    Utilities.showDialog(activity, "Successfully Submitted");
                    // Clearing imagePaths also empties the photo list on screen, since
                    // addImageAdapter holds this same list.
                    imagePaths.clear();
                    addImageAdapter.notifyDataSetChanged();
                    et_description.getText().clear();
                    W.w(activity, this, GlobalConstant.getAccidentImagesApi(), 1, "onGetAccidentImages", "Please wait...").execute();
                }
            } else if (data.containsKey("error")) {
                Utilities.showDialog(activity, data.get("error").toString());
            } else if (data.containsKey("description")) {
                // A value that is not a JSON array throws JSONException, which is printed, and no
                // dialog is shown.
                Utilities.showDialog(activity, new JSONArray(data.get("description").toString()).getString(0));
            } else if (data.containsKey("image")) {
                Utilities.showDialog(activity, new JSONArray(data.get("image").toString()).getString(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "results" is an array of objects whose "image" is the picture's URL.
     */
    public void onGetAccidentImages(HashMap<String, Object> data) {
        // Cleared first, so a reply that fails to parse shows no stale entries; entries read
        // before a bad element stay.
        previousList.clear();
        try {
            JSONArray results = new JSONArray(data.get("results").toString());
            for (int i = 0; i < results.length(); i++) {
                previousList.add(results.getJSONObject(i).getString("image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the screen matches the cleared or partly filled
        // list.
        previousImageAdapter.notifyDataSetChanged();
    }

    private void selectImage() {
        // onClick tests each entry's index: 0 takes a photo, 1 picks from the gallery, and
        // anything else dismisses.
        CharSequence[] items = {getString(R.string.text_take_photo), getString(R.string.text_choose_from_gallery), getString(R.string.text_cancel)};
        new AlertDialog.Builder(activity).setTitle(getString(R.string.text_choose_photo)).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Without the permissions, the request goes out, and
                    // onRequestPermissionsResult resumes the same action once all are granted.
                    if (LostAndFound.hasPermissions(activity, permissionCameraStorage)) captureImage();
                    else FragmentCompat.requestPermissions(Accidents.this, permissionCameraStorage, REQUEST_CAPTURE_IMAGE_PERMISSION);
                } else if (item == 1) {
                    if (LostAndFound.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) selectImageFromGallery();
                    else FragmentCompat.requestPermissions(Accidents.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SELECT_IMAGE_PERMISSION);
                } else {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    private void captureImage() {
        File file = getOutputMediaFile();
        // If the folder could not be made, no camera opens and no message is shown.
        if (file == null) return;
        // The target path is remembered here so that onActivityResult can find the file the camera
        // wrote.
        tempImagePath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match the FileProvider declared for the app, and the file must sit
        // under a path that provider shares.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "seltator.hayr.fileprovider", file));
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE_PERMISSION);
    }

    private void selectImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_IMAGE_PERMISSION);
    }

    /**
     * A new file under external NougatProject/Images, the path the file provider shares; null if
     * the folder cannot be made.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "NougatProject/Images");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) return null;
        // The millisecond field keeps two captures within one second from sharing a name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir, "image_" + timeStamp + ".png");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera or gallery return adds nothing and skips the refresh.
        if (resultCode != Activity.RESULT_OK) return;
        try {
            // The file exists only if the camera wrote to it.
            if (requestCode == REQUEST_CAPTURE_IMAGE_PERMISSION && new File(tempImagePath).exists()) {
                imagePaths.add(tempImagePath);
            } else if (requestCode == REQUEST_SELECT_IMAGE_PERMISSION && data != null && data.getData() != null) {
                // The picked picture is copied to a file of our own, which the upload needs.
                File file = getOutputMediaFile();
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                in.close();
                out.close();
                // The path is added only after the whole copy succeeds; any exception before this
                // leaves imagePaths unchanged.
                imagePaths.add(file.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so nothing is resumed.
        if (grantResults.length == 0) return;
        // Every permission must be granted: if the camera is granted but storage denied, nothing
        // happens and no message appears.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        if (requestCode == REQUEST_CAPTURE_IMAGE_PERMISSION) captureImage();
        else if (requestCode == REQUEST_SELECT_IMAGE_PERMISSION) selectImageFromGallery();
    }

    /**
     * Thumbnails of local paths or URLs, in the damage_item2_items cell LostAndFound uses.
     */
    class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final ArrayList<String> items;

        ImageAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass, since RecyclerView.ViewHolder is abstract; the ImageView is
            // looked up on each bind instead of being cached.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.damage_item2_items, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Glide takes the string as either a local path or a URL, so both lists share this
            // adapter.
            Glide.with(activity).load(items.get(position)).into((ImageView) holder.itemView.findViewById(R.id.imageView_addImage));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
