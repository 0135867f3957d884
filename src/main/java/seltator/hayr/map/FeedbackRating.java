/*
 * Trip feedback screen: the user taps one of five stars and writes a comment, then submits both
 * for the trip id handed to newInstance. Loading it switches the host activity to arrow mode. The
 * submit posts to the trip feedback API, and W delivers the reply to onGetFeedBack by name. A
 * reply with a message returns to MapsFragment in hamburger mode, while a reply with a ratings
 * entry shows that entry's first item in a dialog.
 */
package seltator.hayr.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import vaibhav.webhandler.W;

public class FeedbackRating extends BaseFragment {


    /**
     * Switches the activity to MODE_ARROW before loading. A successful submit switches it back to MODE_HAMBURGER.
     */
    public static void newInstance(BaseActivity activityMain, String str_tripId, int container) {
        activityMain.changeMode(Dashboard.MODE_ARROW);
        FeedbackRating feedbackRating= new FeedbackRating();
        feedbackRating.str_tripId = str_tripId;
        Utilities.loadFragment(activityMain, feedbackRating, container, false);
    }


    /**
     * Performs exactly the same steps as newInstance.
     */
    public static void newInstanceReserve(BaseActivity activityMain, String str_tripId, int container) {
       activityMain.changeMode(Dashboard.MODE_ARROW);
        FeedbackRating feedbackRating= new FeedbackRating();
        feedbackRating.str_tripId = str_tripId;
        Utilities.loadFragment(activityMain, feedbackRating, container, false);
    }

    AButton btn_submit_feedback;
    AEditText et_feedback_comment;
    String str_tripId;
    RatingBar ratingbar1;
    /**
     * Star count sent on submit; it stays 1 if no star is tapped.
     */
    int rating = 1;
    /**
     * Maps the tapped star to index i through getIndex, sets the rating to i + 1, and fills stars
     * 1 to i + 1 while outlining the rest. Each star is found by the id name img_star plus its
     * number. Tapping img_star3 gives i = 2, rating 3, and stars 1 to 3 filled.
     */
    View.OnClickListener ratingListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = getIndex(v.getId());
            rating = i + 1;
            for (int j = 0; j < 5; j++) {
                if (j <= i) {
                    ((ImageView) getView(getResources().getIdentifier("img_star" + (j + 1), "id", activity.getPackageName()))).setImageResource(R.mipmap.starfilled);
                } else
                    ((ImageView) getView(getResources().getIdentifier("img_star" + (j + 1), "id", activity.getPackageName()))).setImageResource(R.mipmap.starstroke);
            }
        }
    };


    @Override
    public int getLayoutResID() {
        return R.layout.feedback_rating;
    }

    @Override
    public void initView(View parentView) {
        activity.setHeader("FEEDBACK");
        Dashboard.list_icon.setVisibility(View.GONE);
        Dashboard.img_humberger.setVisibility(View.GONE);
        Dashboard.li_list_background.setVisibility(View.VISIBLE);
        btn_submit_feedback = (AButton) getView(R.id.button_submit_feedback);
        et_feedback_comment = (AEditText) getView(R.id.editText_feedback_comment);
        // Sends the comment text and the rating as strings; the callback name given to W must
        // match the public method onGetFeedBack.
        btn_submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("comment", et_feedback_comment.getText().toString());
                map.put("ratings", rating + "");
                W.w(v.getContext(), FeedbackRating.this, GlobalConstant.getTripFeedBackApi(str_tripId), map, 2, "onGetFeedBack", "Please Wait...").execute();

            }
        });
        getView(R.id.img_star1).setOnClickListener(ratingListner);
        getView(R.id.img_star2).setOnClickListener(ratingListner);
        getView(R.id.img_star3).setOnClickListener(ratingListner);
        getView(R.id.img_star4).setOnClickListener(ratingListner);
        getView(R.id.img_star5).setOnClickListener(ratingListner);
    }

    public void onGetFeedBack(HashMap<String, Object> map) {
        // A "ratings" key carries an array whose first entry is shown in a dialog, and the screen
        // stays. A "msg" key leaves for the map in MODE_HAMBURGER. With neither key, nothing happens.
        if (map.containsKey("ratings")) {
            try {
                JSONArray array = new JSONArray(map.get("ratings").toString());
                Utilities.showDialog(activity, array.getString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (map.containsKey("msg")) {
            activity.changeMode(Dashboard.MODE_HAMBURGER);
            MapsFragment.newInstance(activity,R.id.main_container);
        }


    }

    /**
     * Any id other than the first four stars, including img_star5, yields 4, the last star.
     */
    private int getIndex(int id) {

        switch (id) {
            case R.id.img_star1:
                return 0;
            case R.id.img_star2:
                return 1;
            case R.id.img_star3:
                return 2;
            case R.id.img_star4:
                return 3;
            default:
                return 4;

        }
    }
}
