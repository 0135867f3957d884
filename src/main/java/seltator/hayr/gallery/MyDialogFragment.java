/*
 * newInstance packs the image list and the start index into the fragment arguments. onCreateView
 * reads them back and builds a horizontal RecyclerView backed by GalleryAdapter. It then snaps the
 * list one item at a time and scrolls to the start index.
 */
package seltator.hayr.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seltator.hayr.R;
import seltator.hayr.model.AddDamageInfo;

/**
 * Full-screen dialog paging through the damage images, opened at the tapped one.
 */
public class MyDialogFragment extends DialogFragment {

    /**
     * The list and index are stored as arguments rather than fields, so they are kept if the
     * system recreates the fragment; this is why ResultsCard must be Serializable.
     */
    public static MyDialogFragment newInstance(ArrayList<AddDamageInfo.ResultsCard> images, int position) {
        MyDialogFragment fragment = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("images", images);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_dialog, container, false);
        // Assumes the fragment came from newInstance: without arguments, getArguments() is null
        // and this line throws.
        ArrayList<AddDamageInfo.ResultsCard> images = (ArrayList<AddDamageInfo.ResultsCard>) getArguments().getSerializable("images");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gallery_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new GalleryAdapter(getActivity(), images));
        // Each fling settles on one whole item.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        // Runs after the adapter is set, so the position refers to items the list already holds.
        recyclerView.scrollToPosition(getArguments().getInt("position"));
        return view;
    }
}
