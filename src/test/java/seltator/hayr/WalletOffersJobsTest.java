/*
 * Drives a Robolectric Dashboard through its drawer into the wallet, wallet history, offers and
 * company-code screens, checking both what the screens show and the balances and requests that
 * HayrServer records. The fields dashboard and controller are created by the first open call and
 * shared by every later step of the same test; rotate replaces dashboard, so lookups after it
 * reach the recreated activity. Payments take three steps: addMoney creates an order and reads its
 * id from the log, paid signs that id, and reported hands the signed result to
 * Dashboard.onPaymentSuccess and returns the dialog text.
 */
package seltator.hayr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.PaymentData;

import hayrserver.HayrServer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import seltator.hayr.map.MapsFragment;
import seltator.hayr.offercouponpagination.CouponsApply;
import seltator.hayr.offercouponpagination.OffersCouponsPagintn;
import seltator.hayr.offercouponpagination.PromotionCode;
import seltator.hayr.wallet.WalletFragment;
import seltator.hayr.wallet.WalletHistory;
import seltator.hayr.wallet.WalletHistorydetails;

/** Wallet, wallet history, offers and coupons, company code, from Dashboard's drawer. */
public class WalletOffersJobsTest extends AppTest {
    /**
     * Null until the first open call; reassigned after rotate so that view and text search the
     * live activity.
     */
    Dashboard dashboard;
    /**
     * Kept so rotate can recreate this same activity.
     */
    ActivityController<Dashboard> controller;

    /** Brings up Dashboard for a logged-in user and opens a drawer entry. */
    void open(int item, Class<? extends Fragment> type) {
        // JUnit makes a new instance for each test, so each test builds Dashboard once here and
        // reuses it for every later drawer entry it opens.
        if (dashboard == null) dashboard = (controller = Robolectric.buildActivity(Dashboard.class).setup()).get();
        // The drawer has to be opened with the hamburger before the menu item is clicked.
        dashboard.findViewById(R.id.btn_hamburger).performClick();
        dashboard.findViewById(item).performClick();
        shown(type);
    }

    void shown(Class<? extends Fragment> type) {
        shown(dashboard, type);
    }

    <V extends View> V view(int id) {
        // The generic return lets callers assign straight to RecyclerView or another view type; a
        // mismatched type fails with ClassCastException at that assignment.
        return screen(dashboard).getView().findViewById(id);
    }

    String text(int id) {
        // Only for ids that are TextViews; any other view throws ClassCastException.
        return ((TextView) view(id)).getText().toString();
    }

    /** A row once the list has been laid out (frames run). */
    static View row(RecyclerView rows, int position) {
        // Advancing the paused main looper by 100 ms lets RecyclerView run its layout; otherwise
        // findViewHolderForAdapterPosition can return null and the .itemView below throws
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) row(rows, position).findViewById(id)).getText().toString();
    }

    /** Add money: the order is made and the Razorpay stand-in answers unpaid; returns the app's order id. */
    String addMoney() {
        // Clearing the log means the "orderId" entry read below comes from this click, not from an
        // earlier add in the same test.
        ShadowLog.reset();
        click(dashboard, R.id.button_add_money);
        // An error callback shows that checkout came back unpaid; the order id is read only after
        // that.
        await(() -> !ShadowLog.getLogsForTag("onPaymentError").isEmpty());
        return ShadowLog.getLogsForTag("orderId").get(0).msg;
    }

    /** What Razorpay would report after the user paid the order, signed with the merchant's key secret. */
    String paid(String order) throws Exception {
        // The same key goes into hayr.razorpay.secret and into the MAC below, so the signature is
        // made with that property's key.
        System.setProperty("hayr.razorpay.secret", "test-secret");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("test-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sig = new StringBuilder();
        // The signed text is order + "|pay_" + order, e.g. "order_1|pay_order_1". Each byte
        // becomes two lowercase hex digits (a byte of -1 gives "ff"), so the 32-byte HMAC-SHA256
        // yields 64 characters.
        for (byte b : mac.doFinal((order + "|pay_" + order).getBytes(StandardCharsets.UTF_8))) sig.append(String.format("%02x", b));
        return reported(order, sig.toString());
    }

    String reported(String order, String signature) throws Exception {
        // The payment id "pay_" + order is the same one that paid signed, so a real signature fits
        // this report.
        dashboard.onPaymentSuccess("pay_" + order, new PaymentData(new JSONObject().put("razorpay_payment_id", "pay_" + order)
                .put("razorpay_order_id", order).put("razorpay_signature", signature)));
        return dialogText(ShadowDialog.getLatestDialog());
    }

    @Test
    public void walletAddsMoneyOnlyAfterAPaidResult() throws Exception {
        String email = "wallet@sample.example";
        loggedIn(email);
        HayrServer.addPoints(email, 120);
        open(R.id.menu_item_hayr_money, WalletFragment.class);
        await(() -> text(R.id.textView_current_hayr_money).equals("HAYR Points : 120"));
        click(dashboard, R.id.textView_point_2000);
        assertEquals("2000", text(R.id.editText_amount));
        click(dashboard, R.id.textView_point_500);
        assertEquals("500", text(R.id.editText_amount));
        String order = addMoney();
        // Making the order alone leaves the balance unchanged.
        assertEquals(120, HayrServer.points(email));
        assertEquals("500 HAYR points have been added to your wallet.", paid(order));
        assertEquals("HAYR Points : 620", text(R.id.textView_current_hayr_money));
        assertEquals(620, HayrServer.points(email));
    }

    @Test
    public void walletRefusesNoAmountAndASecondCapture() throws Exception {
        loggedIn("refuse@sample.example");
        open(R.id.menu_item_hayr_money, WalletFragment.class);
        type(dashboard, R.id.editText_amount, "");
        assertEquals("Please enter amount.", answer(() -> click(dashboard, R.id.button_add_money)));
        type(dashboard, R.id.editText_amount, "0");
        assertEquals("Amount should be more than 0.", answer(() -> click(dashboard, R.id.button_add_money)));
        type(dashboard, R.id.editText_amount, ".");
        assertEquals("Amount should be more than 0.", answer(() -> click(dashboard, R.id.button_add_money)));
        // Checks that none of the refused amounts reached the create-order endpoint.
        assertNotEquals("/api/v1/accounts/create-order/", HayrServer.lastRequest().path);
        type(dashboard, R.id.editText_amount, "1000");
        String order = addMoney();
        assertEquals("Payment could not be captured: payment not verified.", reported(order, "made_up"));
        assertEquals(0, HayrServer.points("refuse@sample.example"));
        // First valid capture; only its effect on the balance is asserted, below.
        paid(order);
        assertEquals("Payment could not be captured: order already paid.", paid(order));
        assertEquals(1000, HayrServer.points("refuse@sample.example"));
    }

    @Test
    public void walletHistoryPagesCreditAndDebitRowsAndDetails() throws Exception {
        String email = "history@sample.example";
        String token = loggedIn(email);
        HayrServer.addTrips(email, 10);
        open(R.id.menu_item_hayr_money, WalletFragment.class);
        click(dashboard, R.id.button_payment_history);
        shown(WalletHistory.class);
        RecyclerView rows = view(R.id.wallet_history_recyclerview);
        await(() -> rows.getAdapter().getItemCount() == 10);
        // Scrolling far past the end reaches the bottom, which should load page 2.
        rows.scrollBy(0, 10000);
        await(() -> rows.getAdapter().getItemCount() == 11);
        // Scrolls again so the newly added row 10 is laid out before rowText reads it.
        rows.scrollBy(0, 10000);
        assertTrue(rowText(rows, 9, R.id.text_transaction_title).endsWith(" points deducted from your wallet"));
        String credit = rowText(rows, 10, R.id.text_transaction_title), money = rowText(rows, 10, R.id.text_transaction_money);
        assertTrue(credit.endsWith(" points added to your wallet"));
        // The amount is "₹ " plus the first word of the title, e.g. "50 points added to your
        // wallet" gives "₹ 50".
        assertEquals("₹ " + credit.split(" ")[0], money);
        String date = rowText(rows, 10, R.id.text_transaction_date);
        // The date is checked against the first result of page 2 read directly from the API with
        // the same token.
        assertEquals(time(new JSONObject(api(token, "accounts/user-point/?page=2", null)).getJSONArray("results").getJSONObject(0), "timestamp"), date);
        row(rows, 10).performClick();
        shown(WalletHistorydetails.class);
        // The detail title writes "Points" with a capital P, unlike the list row.
        assertEquals(credit.split(" ")[0] + " Points added to your wallet", text(R.id.text_transaction_title));
        assertEquals(money, text(R.id.text_transaction_money));
        assertEquals(date, text(R.id.text_transaction_time));
        assertTrue(text(R.id.text_transaction_id).startsWith("seed"));
        assertEquals("Credit Amount", text(R.id.text_transaction_debit));
        // After rotation the details screen and its content have to survive the recreated
        // activity.
        dashboard = rotate(controller);
        shown(WalletHistorydetails.class);
        assertEquals(credit.split(" ")[0] + " Points added to your wallet", text(R.id.text_transaction_title));
    }

    /** Each shown coupon row has the check mark exactly when it reads "Already Applied !". */
    static void marksMatch(RecyclerView rows) {
        // getChildCount covers only rows currently attached, so only rows on screen are checked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ImageView mark = rows.getChildAt(i).findViewById(R.id.imgView_selected);
            // Rows without the mark view, such as a row of another type, are skipped.
            if (mark == null) continue;
            String code = ((TextView) rows.getChildAt(i).findViewById(R.id.textView_coupons_code)).getText().toString();
            // The code text is the failure message, showing which row broke the rule.
            assertEquals(code, code.equals("Already Applied !"), mark.getDrawable() != null);
        }
    }

    @Test
    public void offersPageAndAnAppliedCouponIsMarked() {
        String email = "offers@sample.example";
        loggedIn(email);
        open(R.id.menu_item_tv5, OffersCouponsPagintn.class);
        RecyclerView rows = view(R.id.offer_recyclerview);
        await(() -> rows.getAdapter().getItemCount() == 5);
        assertEquals("WELCOME100", rowText(rows, 0, R.id.textView_coupons_code));
        row(rows, 0).findViewById(R.id.textView_coupons_code).performClick();
        shown(CouponsApply.class);
        assertEquals("Welcome offer", text(R.id.textView_coupon_title));
        assertEquals("100 HAYR points on your first ride.", text(R.id.textView_coupon_description));
        assertEquals("Valid Upto : 2099-12-31", text(R.id.textView_coupon_validUpto));
        dashboard = rotate(controller);
        shown(CouponsApply.class);
        assertEquals("Welcome offer", text(R.id.textView_coupon_title));
        assertEquals("Promo code applied: 100 HAYR points have been added to your wallet.", says(() -> click(dashboard, R.id.button_apply_coupon)));
        shown(OffersCouponsPagintn.class);
        RecyclerView again = view(R.id.offer_recyclerview);
        await(() -> again.getAdapter().getItemCount() == 5);
        assertEquals("Already Applied !", rowText(again, 0, R.id.textView_coupons_code));
        marksMatch(again);
        again.scrollBy(0, 10000);
        row(again, 4).performClick();
        // Clicking row 4, the last of the first page, is what brings the count to seven.
        await(() -> again.getAdapter().getItemCount() == 7);
        again.scrollBy(0, 10000);
        assertEquals("GREEN20", rowText(again, 6, R.id.textView_coupons_code));
        marksMatch(again);
        // The 100 points come from the one coupon applied above.
        assertEquals(100, HayrServer.points(email));
    }

    @Test
    public void aUsedCouponShowsTheServersMessageAndStays() {
        loggedIn("used@sample.example");
        open(R.id.menu_item_tv5, OffersCouponsPagintn.class);
        RecyclerView rows = view(R.id.offer_recyclerview);
        await(() -> rows.getAdapter().getItemCount() == 5);
        row(rows, 1).findViewById(R.id.textView_coupons_code).performClick();
        shown(CouponsApply.class);
        // First apply; its answer is not checked.
        answer(() -> click(dashboard, R.id.button_apply_coupon));
        // Closes the dialog left by the first apply before the second click.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("You have already applied this promo code.", says(() -> click(dashboard, R.id.button_apply_coupon)));
        shown(CouponsApply.class);
    }

    @Test
    public void companyCodeJoinsTheGroupOnce() {
        loggedIn("company@sample.example");
        open(R.id.menu_item_tv_promotional_code, PromotionCode.class);
        type(dashboard, R.id.editText_promotion_code, "HAYRCORP");
        assertEquals("User has been added to the Company Group Successfully", answer(() -> click(dashboard, R.id.button_submit_code)));
        shown(MapsFragment.class);
        ok();
        open(R.id.menu_item_tv_promotional_code, PromotionCode.class);
        type(dashboard, R.id.editText_promotion_code, "HAYRCORP");
        assertEquals("You are already a member of this company group.", answer(() -> click(dashboard, R.id.button_submit_code)));
    }

    @Test
    public void companyCodeRefusesEmptyAndUnknownCodes() {
        loggedIn("nocompany@sample.example");
        open(R.id.menu_item_tv_promotional_code, PromotionCode.class);
        type(dashboard, R.id.editText_promotion_code, "");
        // The expected text ends with a space, and the comparison is exact.
        assertEquals("Please Enter Company Referral Code. ", answer(() -> click(dashboard, R.id.button_submit_code)));
        type(dashboard, R.id.editText_promotion_code, "NOPE");
        assertEquals("This company referral code is not valid.", answer(() -> click(dashboard, R.id.button_submit_code)));
        // A refused code leaves the user on the code screen.
        shown(PromotionCode.class);
    }
}
