/** Backend stand-in: wallet points, payment orders and capture, point history, promo codes, company codes. */
package hayrserver;

import static hayrserver.HayrServer.*;

import com.google.gson.*;
import hayrserver.Accounts.User;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.util.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Wallet {
    static final class Order {
        User u;
        int amount;
        boolean paid;
    }

    static final Map<String, Order> orders = new HashMap<>();

    static void reset() {
        orders.clear();
    }

    static Object route(Req q) {
        if (q.is("GET", "accounts/user-current-points/")) return o("current_points", q.user().points);
        if (q.is("POST", "accounts/create-order/")) return order(q);
        if (q.is("POST", "accounts/capture-payment/")) return capture(q);
        if (q.is("GET", "accounts/user-point/")) return Trips.records(q, "txn", 10);
        if (q.is("GET", "promocodes/active-promocode/?")) return promos(q);
        if (q.is("POST", "promocodes/apply-code/")) return apply(q);
        if (q.is("POST", "company/add/user/")) return company(q);
        return null;
    }

    /** A wallet transaction ("Credit" or "Debit") that also moves the user's points. */
    static void txn(User u, String mode, int points, String ref, String description) {
        u.points += mode.equals("Credit") ? points : -points;
        new Rec("txn", u, o("id", ++seq, "transaction_id", ref, "transaction_mode", mode, "points", points,
                "timestamp", iso(now()), "description", description, "balance", u.points));
    }

    static int amount(Req q) {
        try {
            int a = Integer.parseInt(q.f("amount"));
            if (a > 0) return a;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw field("amount", "Enter an amount greater than 0.");
    }

    /** Amount in paise; the order is paid by Razorpay, then captured. */
    static Object order(Req q) {
        User u = q.user();
        Order o = new Order();
        o.u = u;
        o.amount = amount(q);
        if (!q.f("currency").equals("INR")) throw field("currency", "Only INR is supported.");
        String id = "order_" + Long.toString(Math.abs(rnd.nextLong()), 36);
        orders.put(id, o);
        return o("order_id", id, "amount", o.amount, "currency", "INR", "emailId", u.email == null ? "" : u.email,
                "phoneNumber", u.number == null ? "" : u.number, "HayrLogoImageURL", "");
    }

    /** One point per rupee of the captured order. */
    static Object capture(Req q) {
        User u = q.user();
        Order o = orders.get(q.f("order_id"));
        String why = o == null || o.u != u ? "unknown order" : o.paid ? "order already paid"
                : q.f("payment_id").isEmpty() ? "no payment id" : !q.f("amount").equals(String.valueOf(o.amount)) ? "amount differs from the order"
                : !verified(q) ? "payment not verified" : null;
        if (why != null) throw fail(400, "summary", "Payment could not be captured: " + why + ".");
        o.paid = true;
        txn(u, "Credit", o.amount / 100, q.f("payment_id"), "Money added");
        return o("current_points", u.points, "summary", (o.amount / 100) + " HAYR points have been added to your wallet.");
    }

    /** Razorpay's check: the signature is HMAC-SHA256 of "order_id|payment_id" with the key secret (hayr.razorpay.secret; none set: nothing verifies). */
    static boolean verified(Req q) {
        String secret = System.getProperty("hayr.razorpay.secret");
        if (secret == null) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((q.f("order_id") + "|" + q.f("payment_id")).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sig) hex.append(String.format("%02x", b));
            return hex.toString().equals(q.f("payment_signature"));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    static JsonObject promo(String code) {
        for (JsonElement e : seed.getAsJsonArray("promo_codes")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("code").getAsString().equalsIgnoreCase(code) && !LocalDate.parse(p.get("end_date").getAsString()).isBefore(LocalDate.now()))
                return p;
        }
        return null;
    }

    static Object promos(Req q) {
        User u = q.user();
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("promo_codes")) {
            JsonObject p = promo(e.getAsJsonObject().get("code").getAsString());
            if (p == null) continue;
            p = p.deepCopy();
            p.addProperty("id", l.size() + 1);
            p.addProperty("is_applied", u.promos.contains(p.get("code").getAsString()));
            l.add(p);
        }
        return page(q, l, 4);
    }

    static Object apply(Req q) {
        User u = q.user();
        if (q.f("code").isEmpty()) throw field("code", "This field may not be blank.");
        JsonObject p = promo(q.f("code"));
        if (p == null) throw field("code", "This promo code is not valid.");
        String code = p.get("code").getAsString();
        if (!u.promos.add(code)) throw field("code", "You have already applied this promo code.");
        int pts = p.get("points").getAsInt();
        txn(u, "Credit", pts, code, "Promo code " + code);
        return o("msg", "Promo code applied: " + pts + " HAYR points have been added to your wallet.");
    }

    static Object company(Req q) {
        User u = q.user();
        String code = q.f("ref_code");
        if (code.isEmpty()) throw fail(400, "msg", a("Please enter a company referral code."));
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("ref_code").getAsString().equalsIgnoreCase(code)) continue;
            if (c.get("name").getAsString().equals(u.company)) throw fail(400, "msg", a("You are already a member of this company group."));
            u.company = c.get("name").getAsString();
            return o("msg", "User has been added to the Company Group Successfully");
        }
        throw fail(400, "ref_code", o("error", "This company referral code is not valid."));
    }
}
