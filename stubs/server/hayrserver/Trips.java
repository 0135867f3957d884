/** Backend stand-in: cars near a point, trips, fares, damage/accident/lost-and-found uploads, walking directions. */
package hayrserver;

import static hayrserver.HayrServer.*;

import com.google.gson.*;
import hayrserver.Accounts.User;
import java.time.Instant;
import java.util.*;

final class Trips {
    static final class Car {
        int id, seats, battery, odo;
        Integer fuel;
        double lat, lng;
        String plate, model;
        boolean locked = true;
    }

    static final class Trip {
        int id, durations;
        Integer amount;
        Integer startOdo;
        User u;
        Car car;
        String status, source;
        double[] src, dst;
        Instant reserved, started, ended, cancelled;
    }

    static final List<Car> cars = new ArrayList<>();
    static final List<Trip> trips = new ArrayList<>();

    static void reset() {
        cars.clear();
        trips.clear();
        for (JsonElement e : seed.getAsJsonArray("cars")) {
            JsonObject j = e.getAsJsonObject();
            Car c = new Car();
            c.id = j.get("id").getAsInt();
            c.plate = j.get("license_plate").getAsString();
            c.model = j.get("model").getAsString();
            c.seats = j.get("no_of_seats").getAsInt();
            c.odo = j.get("odo_meter_reading").getAsInt();
            c.fuel = j.get("fuel_level").isJsonNull() ? null : j.get("fuel_level").getAsInt();
            c.battery = j.get("battery_level").getAsInt();
            c.lat = j.get("lat").getAsDouble();
            c.lng = j.get("lng").getAsDouble();
            cars.add(c);
        }
    }

    static Object route(Req q) {
        if (q.is("GET", "vehicles/nearby/")) return nearby(q);
        if (q.is("POST", "trip/reserve-trip/")) return reserve(q);
        if (q.is("PATCH", "trip/(start|cancel|end-trip)/(\\d+)/")) return change(q);
        if (q.is("POST", "trip/schedule/")) return schedule(q);
        if (q.is("GET", "billings/customer/plan/")) {
            q.user();
            return seed.get("plan").deepCopy();
        }
        if (q.is("POST", "vehicles/(\\d+)/central-lock/(lock|unlock)/")) return lock(q);
        if (q.is("POST", "trip/feedback/(\\d+)/")) return feedback(q);
        if (q.is("GET", "trip/history/")) return page(q, list(q.user(), "completed|finished|cancelled", true), 10);
        if (q.is("GET", "trip/user/upcoming/")) return page(q, list(q.user(), "scheduled", false), 10);
        if (q.is("GET", "trip/current-trip/")) return currentTrip(q);
        if (q.is("GET|POST", "vehicles/damage/image/")) return damage(q);
        if (q.is("POST", "trip/user/accident/")) return accident(q);
        if (q.is("GET", "trip/user/accident/uploaded-images/")) return records(q, "accident", 1000);
        if (q.is("POST", "trip/lostnfound/items/")) return lost(q);
        return null;
    }

    static double[] coords(String s) {
        try {
            String[] p = s.split(",");
            double[] r = {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
            return p.length == 2 && Math.abs(r[0]) <= 90 && Math.abs(r[1]) <= 180 ? r : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Metres between two points (haversine). */
    static double dist(double[] a, double[] b) {
        double f1 = Math.toRadians(a[0]), f2 = Math.toRadians(b[0]);
        double h = Math.pow(Math.sin((f2 - f1) / 2), 2)
                + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static JsonObject point(double[] p) {
        return p == null ? null : o("type", "Point", "coordinates", a(p[0], p[1]));
    }

    static double[] at(Car c) {
        return new double[]{c.lat, c.lng};
    }

    static JsonObject car(Car c, double[] from) {
        return o("id", c.id, "license_plate", c.plate, "model", c.model, "no_of_seats", c.seats, "odo_meter_reading", c.odo,
                "fuel_level", c.fuel, "battery_level", c.battery, "current_location_coordinates", point(at(c)),
                "distance", from == null ? null : String.format(Locale.US, "%.2f km", dist(from, at(c)) / 1000),
                "is_current", false, "trip_id", null);
    }

    static JsonObject trip(Trip t) {
        return o("id", t.id, "trip_id", t.id, "status", t.status,
                "vehicle", t.car == null ? null : o("id", t.car.id, "license_plate", t.car.plate, "model", t.car.model),
                "source", t.source, "source_coordinates", point(t.src), "destination_coordinates", point(t.dst),
                "reservation_time", iso(t.reserved), "start_time", iso(t.started), "end_time", iso(t.ended),
                "cancellation_time", iso(t.cancelled), "durations", t.durations, "amount", t.amount);
    }

    static Trip current(User u, String states) {
        for (Trip t : trips) if (t.u == u && t.status.matches(states)) return t;
        return null;
    }

    static boolean busy(Car c) {
        for (Trip t : trips) if (t.car == c && t.status.matches("reserved|started")) return true;
        return false;
    }

    static List<JsonObject> list(User u, String states, boolean newestFirst) {
        List<Trip> l = new ArrayList<>();
        for (Trip t : trips) if (t.u == u && t.status.matches(states)) l.add(t);
        l.sort(Comparator.comparing((Trip t) -> t.ended != null ? t.ended : t.cancelled != null ? t.cancelled : t.reserved));
        List<JsonObject> r = new ArrayList<>();
        for (Trip t : l) r.add(newestFirst ? 0 : r.size(), trip(t));
        return r;
    }

    static Trip newTrip(User u, Car c, String status, String source, double[] src, double[] dst) {
        Trip t = new Trip();
        t.id = trips.size() + 1;
        t.u = u;
        t.car = c;
        t.status = status;
        t.source = source;
        t.src = src;
        t.dst = dst;
        t.reserved = now();
        trips.add(t);
        return t;
    }

    /** A current reservation or trip answers one object; else the free cars within radius, then the app-version element. */
    static Object nearby(Req q) {
        User u = q.user();
        double[] pt = coords(q.params.getOrDefault("point", ""));
        if (pt == null) throw field("point", "Enter a point as latitude,longitude.");
        double radius;
        try {
            radius = Double.parseDouble(q.params.getOrDefault("radius", "500"));
        } catch (NumberFormatException e) {
            throw field("radius", "A valid number is required.");
        }
        Trip t = current(u, "reserved|started|completed");
        if (t != null) {
            JsonObject o = car(t.car, pt);
            o.addProperty("is_current", true);
            o.addProperty("trip_id", t.id);
            o.addProperty("screen", t.status.equals("started") ? "start" : t.status.equals("completed") ? "complete" : "reserved");
            o.add("trip_source_coordinates", point(t.src));
            o.add("destination_coordinates", el(point(t.dst)));
            return o;
        }
        List<Car> l = new ArrayList<>();
        for (Car c : cars) if (!busy(c) && dist(pt, at(c)) <= radius) l.add(c);
        l.sort(Comparator.comparingDouble(c -> dist(pt, at(c))));
        JsonArray r = new JsonArray();
        for (Car c : l) r.add(car(c, pt));
        r.add(version(q));
        return r;
    }

    /** Licence verified and enough points for the plan's minimum charge, or the refusal the app reads. */
    static void bookable(User u) {
        if (u.licence == null) throw fail(400, "license_verification", o("is_driving_license_verified", "False",
                "message", "Please verify your driving licence before booking a car."));
        int min = seed.getAsJsonObject("plan").get("minimum_charge").getAsInt();
        if (u.points < min) throw fail(400, "canBook", "False",
                "message", "You need at least " + min + " HAYR points to book a car. Please add money to your wallet.");
    }

    static Object reserve(Req q) {
        User u = q.user();
        bookable(u);
        if (current(u, "reserved|started") != null) throw fail(400, "error", a("You already have a reservation or a trip in progress."));
        Car c = null;
        for (Car x : cars) if (String.valueOf(x.id).equals(q.f("vehicle"))) c = x;
        if (c == null) throw fail(404, "detail", "Not found.");
        if (busy(c)) throw fail(400, "error", a("This vehicle is already reserved."));
        double[] src = coords(q.f("source_coordinates"));
        Trip t = newTrip(u, c, "reserved", q.f("source"), src == null ? at(c) : src, coords(q.f("destination_coordinates")));
        return trip(t);
    }

    static Trip mine(User u, String id) {
        for (Trip t : trips) if (t.u == u && String.valueOf(t.id).equals(id)) return t;
        return null;
    }

    static Object change(Req q) {
        User u = q.user();
        Trip t = mine(u, q.g[2]);
        String op = q.g[1];
        if (op.equals("cancel")) {
            if (t == null) throw fail(404, "detail", "Not found.");
            if (!t.status.matches("reserved|scheduled")) throw fail(400, "detail", "This trip can't be cancelled.");
            t.status = "cancelled";
            t.cancelled = now();
            return o("msg", "Your trip has been cancelled.");
        }
        if (t == null) throw fail(404, "error", "Trip not found.");
        if (op.equals("start")) {
            if (!t.status.equals("reserved")) throw fail(400, "error", "Only a reserved trip can be started.");
            t.status = "started";
            t.started = now();
            t.startOdo = t.car.odo;
            JsonObject r = trip(t);
            r.addProperty("msg", "Your trip has started.");
            return r;
        }
        if (!t.status.equals("started")) throw fail(400, "error", "This trip is not in progress.");
        t.status = "completed";
        t.ended = now();
        t.car.locked = true;
        t.durations = (int) Math.max(1, (t.ended.toEpochMilli() - t.started.toEpochMilli() + 59999) / 60000);
        t.amount = fare(t.durations);
        Wallet.txn(u, "Debit", t.amount, "trip" + t.id, "Trip " + t.id);
        JsonObject r = trip(t);
        r.addProperty("msg", "Your trip has ended.");
        r.addProperty("current_points", u.points);
        return r;
    }

    /** The plan's per-minute price of the band holding the duration, after free minutes, at least the minimum charge. */
    static int fare(int minutes) {
        JsonObject p = seed.getAsJsonObject("plan");
        double price = 0;
        for (String band : new String[]{"short", "middle", "long"})
            for (JsonElement e : p.getAsJsonArray(band)) {
                JsonObject b = e.getAsJsonObject();
                if (minutes >= b.get("start").getAsInt() && (b.get("end").isJsonNull() || minutes < b.get("end").getAsInt()))
                    price = b.get("price").getAsDouble();
            }
        int billable = Math.max(0, minutes - p.get("free_minutes").getAsInt());
        return Math.max(p.get("minimum_charge").getAsInt(), (int) Math.ceil(billable * price));
    }

    static Object schedule(Req q) {
        User u = q.user();
        bookable(u);
        Instant at;
        try {
            at = Instant.parse(q.f("reservation_time"));
        } catch (RuntimeException e) {
            throw fail(400, "reservation_time", o("error", "Please choose the date and time of the trip."));
        }
        if (!at.isAfter(Instant.now())) throw fail(400, "reservation_time", o("error", "Please choose a time in the future."));
        double[] src = coords(q.f("source_coordinates"));
        if (src == null) throw fail(400, "error", a("Please choose the pickup location."));
        Trip t = newTrip(u, null, "scheduled", q.f("source"), src, null);
        t.reserved = at;
        return trip(t);
    }

    static Object lock(Req q) {
        User u = q.user();
        Trip t = current(u, "started");
        if (t == null || !String.valueOf(t.car.id).equals(q.g[1])) throw fail(400, "error", "You have no trip in progress with this car.");
        t.car.locked = q.g[2].equals("lock");
        return o("msg", t.car.locked ? "The car is locked." : "The car is unlocked.", "locked", t.car.locked);
    }

    static Object feedback(Req q) {
        User u = q.user();
        Trip t = mine(u, q.g[1]);
        if (t == null) throw fail(404, "detail", "Not found.");
        int r;
        try {
            r = Integer.parseInt(q.f("ratings"));
        } catch (NumberFormatException e) {
            r = 0;
        }
        if (r < 1 || r > 5) throw field("ratings", "Please rate the trip from 1 to 5 stars.");
        if (!t.status.equals("completed")) throw fail(400, "error", "Feedback can be given once, after the trip has ended.");
        t.status = "finished";
        return o("msg", "Thank you for your feedback.");
    }

    static Object currentTrip(Req q) {
        Trip t = current(q.user(), "reserved|started");
        if (t == null) return o("msg", "You have no ongoing trip.");
        JsonObject r = trip(t);
        for (String k : new String[]{"model", "license_plate", "no_of_seats", "fuel_level", "battery_level", "odo_meter_reading", "current_location_coordinates"})
            r.add(k, car(t.car, null).get(k));
        r.addProperty("start_odo_meter_reading", t.startOdo != null ? t.startOdo : t.car.odo);
        return r;
    }

    static Object records(Req q, String kind, int size) {
        User u = q.user();
        List<JsonObject> l = new ArrayList<>();
        for (Rec r : recs) if (r.kind.equals(kind) && r.u == u) l.add(r.j);
        return page(q, l, size);
    }

    /** Damage photos belong to the car of the current reservation or trip; GET lists that car's earlier photos. "vehicle" in a reply is the app's error key. */
    static Object damage(Req q) {
        User u = q.user();
        Trip t = current(u, "reserved|started");
        if (t == null) throw fail(400, "error", "You have no current trip.");
        if (q.method.equals("GET")) {
            List<JsonObject> l = new ArrayList<>();
            for (Rec r : recs) if (r.kind.equals("damage") && r.j.get("vehicle_id").getAsInt() == t.car.id) l.add(r.j);
            return page(q, l, 1000);
        }
        JsonObject e = new JsonObject();
        if (q.f("comment").isEmpty()) e.add("comment", a("This field may not be blank."));
        if (!q.files.containsKey("image")) e.add("image", a("No file was submitted."));
        if (e.size() > 0) throw new Fail(400, e);
        return new Rec("damage", u, o("id", ++seq, "vehicle_id", t.car.id, "trip", t.id, "comment", q.f("comment"),
                "image", saveUpload(q, "image"), "timestamp", iso(now()))).j;
    }

    /** An accident report with one photo, for the current trip, else the last one. */
    static Object accident(Req q) {
        User u = q.user();
        String d = q.f("description");
        JsonObject e = new JsonObject();
        if (d.isEmpty()) e.add("description", a("This field may not be blank."));
        if (!q.files.containsKey("image")) e.add("image", a("No file was submitted."));
        if (e.size() > 0) throw new Fail(400, e);
        Trip t = current(u, "reserved|started");
        if (t == null) {
            List<JsonObject> h = list(u, "completed|finished|cancelled", true);
            if (h.isEmpty()) throw fail(400, "error", "You have no trip to report an accident for.");
            t = mine(u, h.get(0).get("id").getAsString());
        }
        return new Rec("accident", u, o("id", ++seq, "trip", t.id, "vehicle", t.car == null ? null : t.car.id,
                "description", d, "image", saveUpload(q, "image"), "timestamp", iso(now()))).j;
    }

    static Object lost(Req q) {
        User u = q.user();
        JsonObject e = new JsonObject();
        if (q.f("comment").isEmpty()) e.add("comment", a("This field may not be blank."));
        if (!q.f("item_type").matches("lost|found")) e.add("item_type", a("\"" + q.f("item_type") + "\" is not a valid choice."));
        Trip t = mine(u, q.f("trip"));
        if (t == null) e.add("trip", a("Invalid trip."));
        if (!q.files.containsKey("image")) e.add("image", a("No file was submitted."));
        if (e.size() > 0) throw new Fail(400, e);
        return new Rec("lost", u, o("id", ++seq, "trip", t.id, "item_type", q.f("item_type"), "comment", q.f("comment"),
                "image", saveUpload(q, "image"), "timestamp", iso(now()))).j;
    }

    /** n finished trips in the past days; their fares are credited first, then debited trip by trip. */
    static void addPast(User u, int n) {
        int total = 0;
        for (int i = 0; i < n; i++) total += fare(10 + i);
        Wallet.txn(u, "Credit", total, "seed" + (++seq), "Points added");
        for (int i = 0; i < n; i++) {
            Car c = cars.get(i % cars.size());
            Trip t = newTrip(u, c, "finished", "Trip " + (i + 1), at(c), null);
            t.reserved = now().minusSeconds(86400L * (n - i));
            t.started = t.reserved.plusSeconds(300);
            t.durations = 10 + i;
            t.ended = t.started.plusSeconds(60L * t.durations);
            t.startOdo = c.odo;
            t.amount = fare(t.durations);
            Wallet.txn(u, "Debit", t.amount, "trip" + t.id, "Trip " + t.id);
        }
    }

    /** Google Directions shape: one walking leg in a straight line, duration at 1.4 m/s. */
    static Object directions(Req q) {
        // Origin and destination are read only as "latitude,longitude" pairs, while the Google
        // Directions API also accepts addresses and place ids, which give INVALID_REQUEST here.
        // The key and mode parameters are not read, so a missing key is not refused and every
        // reply is a walking route, while Google requires a key and defaults to driving.
        double[] a = coords(q.params.getOrDefault("origin", "")), b = coords(q.params.getOrDefault("destination", ""));
        if (a == null || b == null) return o("status", "INVALID_REQUEST", "routes", a());
        long m = Math.round(dist(a, b)), s = Math.round(m / 1.4);
        JsonObject d = o("value", m, "text", String.format(Locale.US, "%.1f km", m / 1000.0));
        JsonObject t = o("value", s, "text", Math.max(1, (s + 59) / 60) + " mins");
        String line = poly(a, b);
        JsonObject step = o("distance", d, "duration", t, "start_location", o("lat", a[0], "lng", a[1]),
                "end_location", o("lat", b[0], "lng", b[1]), "polyline", o("points", line), "travel_mode", "WALKING");
        JsonObject leg = o("distance", d, "duration", t, "start_location", step.get("start_location"),
                "end_location", step.get("end_location"), "steps", a(step));
        return o("status", "OK", "routes", a(o("summary", "", "legs", a(leg), "overview_polyline", o("points", line))));
    }

    /** Encoded polyline (Google's algorithm) of the given points. */
    static String poly(double[]... pts) {
        StringBuilder sb = new StringBuilder();
        long pl = 0, pg = 0;
        for (double[] p : pts) {
            long la = Math.round(p[0] * 1e5), lg = Math.round(p[1] * 1e5);
            for (long v : new long[]{la - pl, lg - pg}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            pl = la;
            pg = lg;
        }
        return sb.toString();
    }
}
