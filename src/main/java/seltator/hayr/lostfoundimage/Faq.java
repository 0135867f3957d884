/*
 * Builds the help screen. It shows details of one trip taken from the trip-history response, plus
 * two sentences whose "Click here" part is tappable. initView starts the history request and sets
 * up the two links. One link opens the lost-and-found screen and the other opens the FAQ web page,
 * each pushed onto the main container. onGetTripHistory receives the response map and fills the
 * trip views. A missing value is replaced with dashes, and timestamps are reformatted when they
 * match one of two shapes.
 */
package seltator.hayr.lostfoundimage;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import seltator.hayr.Dashboard;
import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.MyClickableSpan;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vaibhav.webhandler.W;

public class Faq extends BaseFragment{
	
	ATextView tv_learnMore,tv_click_faq;
	ATextView tv_total_fare,tv_reservation_time,tv_cancellation_time,tv_start_time,tv_duration;
	LinearLayout li_faq;
	/**
	 * Set from the first trip's id in onGetTripHistory; empty until a response arrives.
	 */
	String trip_id = "";
	
	public static void newInstanceWithAddToBackstack(BaseActivity activity, int containerId) {
		Utilities.loadFragment(activity, new Faq(), containerId, true);
	}
	
	@Override
	public int getLayoutResID() {
		return R.layout.faq_fragment;
	}

	@Override
	public void initView(View view) {
		activity.setHeader("HELP");
		// Starts the history request with a "Please wait..." message and names onGetTripHistory as
		// the method that receives the result map.
		W.w(activity, this, GlobalConstant.getTripHistoryApi(),
				1, "onGetTripHistory", "Please wait...").execute();
		tv_learnMore= (ATextView) getView(R.id.textView_click_here);
		tv_click_faq= (ATextView) getView(R.id.textView_faq_click_here);
		tv_reservation_time=(ATextView) view.findViewById(R.id.text_reservation_time_lost);
		tv_start_time=(ATextView) view.findViewById(R.id.text_start_time_lost);
		tv_duration=(ATextView) view.findViewById(R.id.text_duration_lost);
		tv_cancellation_time=(ATextView) view.findViewById(R.id.text_cancellation_time_lost);
		tv_total_fare=(ATextView) view.findViewById(R.id.text_total_fare_lost);
		li_faq=(LinearLayout) getView(R.id.linear_faq);
		// Only this string's plain text reaches the helper, because toString drops the span.
		// "Click here" starts at index 27 ("Left something in the car. " is 27 chars) and ends at
		// 37, and the helper colours that same range again.
		Spannable wordtoSpan = new SpannableString("Left something in the car. Click here for more options");        

		wordtoSpan.setSpan(
                new ForegroundColorSpan(Color.parseColor("#0082bc")), 
                27, 
                37, 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// "Need Some Help. " is 16 chars, so "Click here" spans 16 to 26; the end index 27 also
		// colours the space after it.
		Spannable wordtoSpan_faq = new SpannableString("Need Some Help. Click here for options");        

		wordtoSpan_faq.setSpan(
                new ForegroundColorSpan(Color.parseColor("#0082bc")), 
                16, 
                27, 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Without LinkMovementMethod, taps on the text never reach the ClickableSpan set by the
		// helper.
		tv_learnMore.setMovementMethod(LinkMovementMethod.getInstance());     
		tv_learnMore.setText(addClickablePartTextViewResizable(wordtoSpan.toString(), "Click here"));
		
		tv_click_faq.setMovementMethod(LinkMovementMethod.getInstance());     
		tv_click_faq.setText(addClickablePartTextViewResizableFaq(wordtoSpan_faq.toString(), "Click here"));
	}
	
	/**
	 * Marks the first occurrence of target as clickable. If target is absent, indexOf gives -1 and
	 * setSpan rejects the negative start, so the text must contain it. The colour range is fixed
	 * at 27 to 37 and matches only the lost-and-found sentence.
	 */
	private SpannableStringBuilder addClickablePartTextViewResizable(final String strSpanned,
			String target) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
		ssb.setSpan(new MyClickableSpan(activity, new LostAndFoundClickListener()),
				strSpanned.indexOf(target),
				strSpanned.indexOf(target) + target.length(), 0);
		ssb.setSpan(
                new ForegroundColorSpan(Color.parseColor("#0082bc")), 
                27, 
                37, 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return ssb;

	}
	
	/**
	 * Same as the helper above but opens the FAQ page; its fixed colour range of 16 to 27 fits
	 * only the help sentence.
	 */
	private SpannableStringBuilder addClickablePartTextViewResizableFaq(final String strSpanned,
			String target) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
		ssb.setSpan(new MyClickableSpan(activity, new FaqWebViewClickListener()),
				strSpanned.indexOf(target),
				strSpanned.indexOf(target) + target.length(), 0);
		ssb.setSpan(
                new ForegroundColorSpan(Color.parseColor("#0082bc")), 
                16, 
                27, 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return ssb;

	}

	
	/**
	 * Parses map's "results" as a JSON array and uses only element 0. An empty array or a missing
	 * key throws JSONException, which is caught, so fields already filled keep their values and
	 * the rest stay unchanged.
	 */
	public void onGetTripHistory(final HashMap<String, Object> map) {
		try {
			JSONArray jsonArray = new JSONArray(map.get("results").toString());
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			// The fare is prefixed with a space and the rupee sign. A JSON null comes back from
			// getString as "null", giving " ₹null", which the contains check then turns into "--".
			tv_total_fare.setText(" \u20b9" + jsonObject.getString("amount").toString());
			trip_id = jsonObject.getString("id").toString();
			if(tv_total_fare.getText().toString().contains("null")){
				tv_total_fare.setText("--");
			}
			
			tv_reservation_time.setText(jsonObject.getString("reservation_time").toString());
			if(tv_reservation_time.getText().toString().contains("null")){
				tv_reservation_time.setText("---");
			}
			
			tv_cancellation_time.setText(jsonObject.getString("cancellation_time").toString());
			if(tv_cancellation_time.getText().toString().contains("null")){
				tv_cancellation_time.setText("---");
			}
			
			tv_start_time.setText(jsonObject.getString("start_time").toString());
			if(tv_start_time.getText().toString().contains("null")){
				tv_start_time.setText("---");
			}
			// Durations are shown as given, without the "null" check the other fields get.
			tv_duration.setText(jsonObject.getString("durations").toString());
			
            // The output has a day, an abbreviated month name, a four-digit year, two spaces, and
            // 24-hour time. The time is in the device's default zone, since outputFormat gets no
            // zone.
            String outputPattern = "dd-MMM-yyyy  HH:mm";

            //Time zone set for parsing input date
            
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat outputFormat;
            Date date;
            String str;

            try {
                outputFormat = new SimpleDateFormat(outputPattern);
                date = inputFormat.parse(jsonObject.getString("reservation_time").toString());
                str = outputFormat.format(date);
                tv_reservation_time.setText(str + "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                outputFormat = new SimpleDateFormat(outputPattern);
                date = inputFormat.parse(jsonObject.getString("cancellation_time").toString());
                str = outputFormat.format(date);
                tv_cancellation_time.setText(str + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                outputFormat = new SimpleDateFormat(outputPattern);
                date = inputFormat.parse(jsonObject.getString("start_time").toString());
                str = outputFormat.format(date);
                tv_start_time.setText(str + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
            	
            	 // The second shape ends in a literal dot, to match timestamps carrying fractional
            	 // seconds. parse reads from the start and ignores text after the dot. A Z-only
            	 // timestamp fails here and keeps the first pass's result, so whichever pattern
            	 // parses last sets the field.
            	 inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");

                 inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                 
                outputFormat = new SimpleDateFormat(outputPattern);
                date = inputFormat.parse(jsonObject.getString("cancellation_time").toString());
                str = outputFormat.format(date);
                tv_cancellation_time.setText(str + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
            	inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");

                inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
               outputFormat = new SimpleDateFormat(outputPattern);
               date = inputFormat.parse(jsonObject.getString("reservation_time").toString());
               str = outputFormat.format(date);
               tv_reservation_time.setText(str + "");
           } catch (Exception e) {
               e.printStackTrace();
           }
            
            try {
            	inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.");

                inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
               outputFormat = new SimpleDateFormat(outputPattern);
               date = inputFormat.parse(jsonObject.getString("start_time").toString());
               str = outputFormat.format(date);
               tv_start_time.setText(str + "");
           } catch (Exception e) {
               e.printStackTrace();
           }
            
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	class LostAndFoundClickListener implements MyClickableSpan.ClickInterface{

		@Override
		public void onClick(View v) {
			// Switches the dashboard into arrow mode before pushing LostAndFound, so that screen
			// shows with the arrow header.
			activity.changeMode(Dashboard.MODE_ARROW);
			LostAndFound.newInstanceWithAddToBackstack(activity, R.id.main_container);			
		}
	}
	
	class FaqWebViewClickListener implements MyClickableSpan.ClickInterface{
		
		@Override
		public void onClick(View v){
			// Pushes the FAQ page onto the main container without changing the dashboard mode.
			FaqWebView.newInstanceWithAddToBackstack(activity, R.id.main_container);	
		}
	}
}
