/** Backend stand-in: account endpoints (login, social sign-up, registration, OTPs, profile, licence). */
package hayrserver;

import static hayrserver.HayrServer.*;

import com.google.gson.*;
import java.time.*;
import java.util.*;

final class Accounts {
    static final class User {
        int id, points;
        String first, last, email, password, dob, number, pending, licence, avtar, social, company;
        final Set<String> promos = new HashSet<>();
    }

    static Object route(Req q) {
        if (q.is("POST", "accounts/login/")) return login(q);
        if (q.is("POST", "social/signup/")) return social(q);
        if (q.is("POST", "accounts/register/")) return register(q);
        if (q.is("GET", "accounts/country-code/")) return seed.get("country_codes").deepCopy();
        if (q.is("POST", "accounts/confirm-registration/")) return confirm(q);
        if (q.is("GET|POST", "accounts/user/(\\d+)/otp/")) return userOtp(q);
        if (q.is("POST", "accounts/forgot-password/")) return forgot(q);
        if (q.is("POST", "accounts/reset-password/")) return password(q.user(), q, "Your password has been reset.");
        if (q.is("POST", "accounts/change-password/")) {
            User u = q.user();
            if (u.password == null || !u.password.equals(q.raw("old_password"))) throw field("old_password", "Wrong password.");
            return password(u, q, "Your password has been changed.");
        }
        if (q.is("POST|PATCH", "accounts/change-number/")) return changeNumber(q);
        if (q.is("GET|PATCH", "accounts/me/")) return me(q);
        if (q.is("POST", "accounts/token-refresh/")) {
            q.user();
            return o("token", q.token);
        }
        if (q.is("POST", "accounts/logout/")) {
            q.user();
            tokens.remove(q.token);
            return o("msg", "You have been logged out.");
        }
        if (q.is("POST", "accounts/license-verification/")) return licence(q);
        return null;
    }

    static User newUser(String first, String last, String email) {
        User u = new User();
        u.id = users.size() + 1;
        u.first = first;
        u.last = last;
        u.email = email;
        users.add(u);
        return u;
    }

    static User byEmail(String e) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(e)) return u;
        return null;
    }

    static String token(User u) {
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 40; i++) t.append(Character.forDigit(rnd.nextInt(16), 16));
        tokens.put(t.toString(), u);
        return t.toString();
    }

    /** What the user must still do: ["contact_number"], then ["driving_license_number"], then []. */
    static JsonArray screens(User u) {
        return u.number == null ? a("contact_number") : u.licence == null ? a("driving_license_number") : a();
    }

    static JsonObject session(User u, String token) {
        JsonArray s = screens(u);
        return o("id", u.id, "auth_token", token, "profile_complete", s.size() == 0, "screen_name", s);
    }

    static Object login(Req q) {
        String email = q.f("email"), m = emailErr(email);
        if (m != null) throw field("email", m);
        User u = byEmail(email);
        if (u == null || u.password == null || !u.password.equals(q.raw("password")))
            throw fail(400, "non_field_errors", a("Unable to log in with provided credentials."));
        return session(u, token(u));
    }

    /** Tokens of the sign-in stand-ins: "facebook:<id>" and "google:<email>". */
    static Object social(Req q) {
        String p = q.f("provider"), t = q.f("access_token");
        boolean google = p.equals("google-oauth2");
        if (!google && !p.equals("facebook")) throw field("provider", "Unsupported provider.");
        String email = google && t.startsWith("google:") ? t.substring(7) : null;
        if (google ? emailErr(email) != null : !t.matches("facebook:[\\w.-]+")) throw field("access_token", "Invalid access token.");
        User u = null;
        for (User x : users) if (t.equals(x.social)) u = x;
        if (u == null && google) u = byEmail(email);
        if (u == null) u = google ? newUser(email.substring(0, email.indexOf('@')), "", email) : newUser("Facebook", "User", null);
        u.social = t;
        return session(u, token(u));
    }

    static Object register(Req q) {
        JsonObject e = new JsonObject();
        String email = q.f("email"), num = q.f("contact_number"), pw = q.raw("password");
        for (String k : new String[]{"first_name", "last_name"}) if (q.f(k).isEmpty()) e.add(k, a("This field may not be blank."));
        String m = emailErr(email);
        if (m == null && byEmail(email) != null) m = "A user with this e-mail address already exists.";
        if (m != null) e.add("email", a(m));
        if ((m = numberErr(num, null)) != null) e.add("contact_number", a(m));
        if ((m = dobErr(q.f("date_of_birth"))) != null) e.add("date_of_birth", a(m));
        if (pw.length() < 8) e.add("password", a("This password is too short. It must contain at least 8 characters."));
        if (e.size() > 0) throw new Fail(400, e);
        User u = newUser(q.f("first_name"), q.f("last_name"), email);
        u.dob = q.f("date_of_birth");
        u.password = pw;
        u.pending = num;
        sendOtp(u, num);
        return profile(u);
    }

    static Object confirm(Req q) {
        String num = q.f("contact_number");
        for (User u : users)
            if (num.equals(u.pending)) {
                checkOtp(q, num, "otp");
                u.number = num;
                u.pending = null;
                return o("msg", "Your contact number is confirmed.", "token", token(u));
            }
        throw fail(400, "non_field_errors", a("No registration is waiting for this number."));
    }

    static Object userOtp(Req q) {
        User u = null;
        for (User x : users) if (String.valueOf(x.id).equals(q.g[1])) u = x;
        if (u == null) throw fail(404, "detail", "Not found.");
        if (q.method.equals("GET")) {
            sendOtp(u, u.pending != null ? u.pending : u.email != null ? u.email : String.valueOf(u.id));
            return o("msg", "OTP sent successfully");
        }
        checkOtp(q, String.valueOf(u.id), "otp");
        return o("auth_token", token(u), "msg", "OTP verified.");
    }

    static Object forgot(Req q) {
        String email = q.f("email"), m = emailErr(email);
        if (m != null) throw field("email", m);
        User u = byEmail(email);
        if (u == null) throw field("email", "There is no account with this e-mail address.");
        sendOtp(u, u.email);
        return o("user", u.id, "msg", "An OTP has been sent to your e-mail address.");
    }

    static Object password(User u, Req q, String msg) {
        if (q.raw("new_password").length() < 8)
            throw field("new_password", "This password is too short. It must contain at least 8 characters.");
        u.password = q.raw("new_password");
        return o("msg", msg);
    }

    static Object changeNumber(Req q) {
        User u = q.user();
        if (q.method.equals("POST")) {
            String n = q.f("new_number"), m = numberErr(n, u);
            if (m == null && n.equals(u.number)) m = "This is already your contact number.";
            if (m != null) throw field("new_number", m);
            u.pending = n;
            sendOtp(u, n);
            return o("msg", "Otp sent successfully");
        }
        String n = q.f("contact_number");
        if (!n.equals(u.pending)) throw fail(400, "non_field_errors", a("Please request an OTP for this number first."));
        checkOtp(q, n, "non_field_errors");
        u.number = n;
        u.pending = null;
        return o("msg", "Your contact number has been changed.");
    }

    static Object me(Req q) {
        User u = q.user();
        if (q.method.equals("PATCH")) {
            JsonObject e = new JsonObject();
            for (String k : new String[]{"first_name", "last_name"}) if (q.f(k).isEmpty()) e.add(k, a("This field may not be blank."));
            String m = dobErr(q.f("date_of_birth"));
            if (m != null) e.add("date_of_birth", a(m));
            if (e.size() > 0) throw new Fail(400, e);
            u.first = q.f("first_name");
            u.last = q.f("last_name");
            u.dob = q.f("date_of_birth");
            String url = saveUpload(q, "avtar");
            if (url != null) u.avtar = url;
        }
        return profile(u);
    }

    static Object licence(Req q) {
        User u = q.user();
        String l = q.f("driving_license_number").toUpperCase();
        if (!l.matches("[A-Z0-9-]{6,20}")) throw field("driving_license_number", "Enter a valid driving licence number.");
        if (u.number == null) throw fail(400, "non_field_errors", a("Please confirm your contact number first."));
        for (User x : users)
            if (x != u && l.equals(x.licence)) throw field("driving_license_number", "This driving licence is already registered.");
        u.licence = l;
        JsonObject r = session(u, q.token);
        r.addProperty("msg", "Your driving licence is verified.");
        return r;
    }

    static JsonObject profile(User u) {
        String code = null;
        for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("country_codes").entrySet()) {
            String v = c.getValue().getAsString();
            if (u.number != null && u.number.startsWith(v) && (code == null || v.length() > code.length())) code = v;
        }
        return o("id", u.id, "first_name", u.first, "last_name", u.last, "email", u.email, "date_of_birth", u.dob,
                "contact_number", o("country_code", code, "number", u.number == null ? null : u.number.substring(code == null ? 0 : code.length())),
                "avtar", u.avtar, "driving_license_number", u.licence, "profile_complete", screens(u).size() == 0);
    }

    /** SMS and mail are devices: the OTP is printed and kept under the address and the user id. */
    static void sendOtp(User u, String to) {
        String c = code5();
        for (String k : new String[]{to, String.valueOf(u.id)}) {
            otps.put(k, c);
            sent.put(k, c);
        }
        System.out.println("[hayr-server] " + (to.contains("@") ? "mail" : "SMS") + " to " + to + ": your HAYR OTP is " + c);
    }

    static void checkOtp(Req q, String key, String errKey) {
        if (!q.f("otp").equals(otps.get(key))) throw fail(400, errKey, a("Invalid OTP."));
        otps.remove(key);
    }

    static String emailErr(String e) {
        if (e == null || e.isEmpty()) return "This field may not be blank.";
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? null : "Enter a valid email address.";
    }

    static String numberErr(String n, User self) {
        if (!n.matches("\\+[0-9]{7,18}")) return "Enter a valid phone number.";
        for (User x : users)
            if (x != self && (n.equals(x.number) || n.equals(x.pending))) return "A user with this contact number already exists.";
        return null;
    }

    static String dobErr(String d) {
        try {
            if (Period.between(LocalDate.parse(d), LocalDate.now()).getYears() >= 18) return null;
            return "You must be at least 18 years old.";
        } catch (RuntimeException e) {
            return "Date has wrong format. Use one of these formats instead: YYYY-MM-DD.";
        }
    }
}
