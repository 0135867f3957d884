/*
 * Takes a company referral code from a text field, posts it to the country promo endpoint and
 * reports the reply in a dialog. The click listener refuses an empty field before any request is
 * made. onPromoCode handles three reply shapes. The exact success message also leaves the screen.
 * A "ref_code" object carries an error text. Otherwise "msg" holds an array, and its first entry
 * is shown.
 */
package seltator.hayr.offercouponpagination;

import android.view.View;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.AEditText;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vaibhav.webhandler.W;

public class PromotionCode extends BaseFragment {

    AEditText et_promotion_code;
    AButton btn_submit_code;

    public PromotionCode() {
    }

    public static void newInstanceWithAddToBackstack(BaseActivity activity, int frameLayoutId) {
        Utilities.loadFragment(activity, new PromotionCode(), frameLayoutId, true);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.promotional_code;
    }

    @Override
    public void initView(View view) {
        activity.setHeader("COMPANY CODE");
        et_promotion_code = (AEditText) getView(R.id.editText_promotion_code);
        btn_submit_code = (AButton) getView(R.id.button_submit_code);

        btn_submit_code.setOnClickListener(new SubmitPromoClickListener());


    }

    class SubmitPromoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            HashMap<String, String> hashMap = new HashMap<>();
           // Only the exact empty string is refused; a code made of spaces is still sent.
           if( et_promotion_code.getText().toString().equals(""))
           {
               Utilities.showDialog(view.getContext(), "Please Enter Company Referral Code. ");
           }
           else {
               hashMap.put("ref_code", et_promotion_code.getText().toString());
               W.w(view.getContext(), PromotionCode.this, GlobalConstant.getApplyCountryPromoCodesApi(), hashMap, 2, "onPromoCode", getString(R.string.text_please_wait)).execute();
           }
        }
    }

    public void onPromoCode(HashMap<String, Object> hashMap) {

        // Success is recognised by an exact text match, so any other wording falls through to the
        // later branches.
        if(hashMap.containsKey("msg")&&hashMap.get("msg").equals("User has been added to the Company Group Successfully")) {
            Utilities.showDialog(activity, hashMap.get("msg").toString());
            // The fragment is popped straight after the dialog is shown, not when the dialog is
            // dismissed.
            getFragmentManager().popBackStackImmediate();
        }

        else if(hashMap.containsKey("ref_code"))
        {
            try {
                JSONObject jsonObject=new JSONObject(hashMap.get("ref_code").toString());

                Utilities.showDialog(activity,jsonObject.getString("error").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else {
            // In this branch "msg" must hold a JSON array, and only its first entry is shown.
            Utilities.showDialog(activity,Utilities.getArrayListFromJsonArray(hashMap.get("msg").toString()).get(0).toString());
        }



    }
}
