/*
 * Shows one coupon's title, description and end date, and sends its code to the apply-promo
 * endpoint when the button is pressed. The list screen creates it through
 * newInstanceWithBackStack, which packs four strings into the fragment arguments. initView reads
 * them back and fills the views. The server reply arrives at onApplyPromoCode. An error under
 * "code" is shown in a dialog and the screen stays. A "msg" reply is shown with a listener that
 * pops this fragment off the back stack.
 */
package seltator.hayr.offercouponpagination;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;
import seltator.hayr.utilities.Utilities;
import seltator.hayr.utilities.advancedviews.AButton;
import seltator.hayr.utilities.advancedviews.ATextView;
import seltator.hayr.utilities.baseclasses.BaseActivity;
import seltator.hayr.utilities.baseclasses.BaseFragment;

import java.util.HashMap;

import vaibhav.webhandler.W;

public class CouponsApply extends BaseFragment {
    ATextView tv_coupon_title, tv_coupon_description, tv_coupon_validUpto;
    AButton btn_apply_coupon;
    /**
     * These are copied from the arguments in initView. coupon_code is not displayed; it is kept
     * only to be sent when Apply is pressed.
     */
    String coupon_title, coupon_code, coupon_description, coupon_validUpto;

    public CouponsApply() {
    }
    /**
     * initView reads these values from the arguments, which a recreated fragment gets back, so
     * they are set before the fragment is handed to loadFragment.
     */
    public static void newInstanceWithBackStack(BaseActivity activity, int frameLayoutId, final String coupon_title, final String coupon_code,final String coupon_description,final String coupon_validUpto) {
        CouponsApply fragment = new CouponsApply();
        Bundle args = new Bundle();
        args.putString("coupon_title", coupon_title);
        args.putString("coupon_code", coupon_code);
        args.putString("coupon_description", coupon_description);
        args.putString("coupon_validUpto", coupon_validUpto);
        fragment.setArguments(args);
        Utilities.loadFragment(activity, fragment, frameLayoutId, true);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.coupon_apply;
    }

    @Override
    public void initView(View view) {
        activity.setHeader("COUPON DETAILS");
        coupon_title = getArguments().getString("coupon_title");
        coupon_code = getArguments().getString("coupon_code");
        coupon_description = getArguments().getString("coupon_description");
        coupon_validUpto = getArguments().getString("coupon_validUpto");
        tv_coupon_title = (ATextView) getView(R.id.textView_coupon_title);
        tv_coupon_description = (ATextView) getView(R.id.textView_coupon_description);
        tv_coupon_validUpto = (ATextView) getView(R.id.textView_coupon_validUpto);
        btn_apply_coupon = (AButton) getView(R.id.button_apply_coupon);

        tv_coupon_title.setText(coupon_title);
        tv_coupon_description.setText(coupon_description);
        tv_coupon_validUpto.setText("Valid Upto : " + coupon_validUpto);

        btn_apply_coupon.setOnClickListener(new ApplyCouponClickListener());


    }

    class ApplyCouponClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("code", coupon_code);
            // The request body holds only the coupon code under "code". The string
            // "onApplyPromoCode" matches the handler method below, so rename both together.
            W.w(view.getContext(), CouponsApply.this, GlobalConstant.getApplyPromoCodesApi(), hashMap, 2, "onApplyPromoCode", "Please wait...").execute();
        }

    }

    public void onApplyPromoCode(HashMap<String, Object> hashMap) {


       // A "code" key marks a rejected coupon. Its value is a JSON array of messages, and only the
       // first is shown. The dialog has no listener, so the user stays on this screen.
       if(hashMap.containsKey("code"))
       {
           Utilities.showDialog(activity,Utilities.getArrayListFromJsonArray(hashMap.get("code").toString()).get(0).toString());
       }
       else {
           // Any other reply is taken as success and must carry "msg". Pressing the dialog button
           // removes this fragment and returns to the previous screen.
           Utilities.showDialog(activity,hashMap.get("msg").toString(), new PopBackStackListener());
       }


    }

    class PopBackStackListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            getFragmentManager().popBackStackImmediate();
        }
    }

}
