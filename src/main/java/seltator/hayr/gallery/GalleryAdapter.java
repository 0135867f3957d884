/*
 * RecyclerView adapter over a list of ResultsCard. Each row inflates gallery_item, and Glide loads
 * the card's image string into its ImageView. MyDialogFragment pairs this adapter with a
 * horizontal layout and a snap helper.
 */
package seltator.hayr.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import seltator.hayr.R;
import seltator.hayr.model.AddDamageInfo;

/**
 * Shows each damage image full size, one per page.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageHolder> {
    private Context context;
    private ArrayList<AddDamageInfo.ResultsCard> images;

    public GalleryAdapter(Context context, ArrayList<AddDamageInfo.ResultsCard> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only for its layout parameters.
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // Concatenating with "" turns a null image into the text "null" instead of handing Glide a
        // null model.
        Glide.with(context).load("" + images.get(position).getImage()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageView_gallery);
        }
    }
}
