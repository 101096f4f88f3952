/*
 * Routes each HTTP exchange: POST bodies go through handle, which records the action's data,
 * resolves the access token to a mother for every non-public action, then answers mother-level
 * actions in a first switch and, once the kid is found by kidId among that mother's kids, kid
 * actions in a second. All state sits in this one instance's maps, and serve reads or changes it
 * only while holding the instance's monitor. Stars, stage, badges and percentages are recomputed
 * from the kid's synced days on every request. Call start after construction; replyNextWith
 * affects only the following POST, and reply URLs use that POST's Host header.
 */
package com.syvalor.milobeyond.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the app's server: a small working replacement of POST /api/mobile_app (JDK HttpServer + Gson).
 * Request: {"action", "access_token", "data": {...}} as JsonInfoUsing sends it; reply: GenericResponse
 * {"status", "msg", "data"}: 1 = done, 0 = nothing to report (kid_milestone_get with no new milestone),
 * -1 = refused (the msg says why), -2 = the account is not activated. JSON keys are those of the app's models
 * (model/JsonInfoAllData, Children, ...). Everything lives in memory; run on its own with
 * {@code java -cp target/classes:<gson jar> com.syvalor.milobeyond.stubserver.StubServer [port]} and point the app at
 * it with -Dmilobeyond.api=http://127.0.0.1:PORT/api/mobile_app.
 *
 * Catalogue: catalogue.json beside this file, read from the class path
 * (/com/syvalor/milobeyond/stubserver/catalogue.json) when it is there, else from the file
 * stubs/com/syvalor/milobeyond/stubserver/catalogue.json under the working directory (Maven runs from the project
 * root); system property milobeyond.catalogue may name another file. It seeds clinics with classes, foods per meal
 * type, avatar colours, badges, milestones, sessions, a coach, prizes, the six information pages and one demo mother.
 *
 * Accounts. sign_up refuses a taken email. An email containing "+inactive" (e.g. ann+inactive@example.com) signs up
 * NOT activated: sign_in then answers -2 until resend_activate_submit for that email, which stands for the mail and
 * its link and activates the account. sign_in issues a new access token; every action except sign_up, sign_in,
 * forgot_password_submit, resend_activate_submit and get_all_dictionary needs a token issued here, and a userId sent
 * with it must be that token's mother. forgot_password_submit only checks that the email is known (no mail is sent).
 * mom_edit_submit changes the password only with the right oldPassword, and a new PIN only with the right oldPincode.
 *
 * Images: uploaded photos (base64 in sign_up, mom_edit_submit, mom_kid_submit, mom_kid_edit_submit) are kept in
 * memory and served by GET /photo/N; catalogue pictures are plain placeholders drawn on request by GET
 * /img/SHAPE/RRGGBB/NAME.png (one solid shape). URLs in replies use the Host header the app sent.
 *
 * Progress rules (a kid's days come from mom_kid_data_sync: a day's steps and kcal are its list_history_data entry,
 * else the sum of its list_band_data slots; a later sync of the same day replaces it):
 * - step goal: stepGoal[gender] steps a day. A day earns a star when its steps reach the goal.
 * - percentage: today = today's steps / goal; this week (Monday to Sunday) = the week's steps / (goal x days of the
 *   week so far); total = all steps / (goal x days synced); each as a whole percent, at most 100.
 * - stage (kid_stage, kidStage) = 1 + stars / starsPerStage, at most maxStage.
 * - badges: goal_days one per star day; steps_day one per day with steps >= threshold; energy_day one per day with
 *   kcal >= threshold; meals_day one per day with food chosen for all four meals. quantity = that count.
 * - milestones: obtained once total steps reach the milestone's steps; kid_milestone_get shows each one once.
 * - sessions: session k is the k-th week (Monday to Sunday) from the kid's first synced day; it is open (state "1")
 *   once that week has begun; its stars, badges and activity are those of its week.
 * - sport day: this week, one entry per day Monday..Sunday with 1 star if the goal was reached; the kid wins
 *   (sport_day = 1) with sportDayStarsToWin stars this week.
 * - prizes: total_time_sign_in counts the mother's sign-ins this week.
 * - nutrition: a day's totals are the chosen foods' values times servings; chart = share of kcal from fat (9 kcal/g),
 *   protein and carbohydrate (4 kcal/g); vitamin analysis compares each nutrient with its daily need: under 50%
 *   "too little", under 100% "nearly there", else "enough".
 */
public class StubServer {

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final Set<String> PUBLIC = new HashSet<String>(java.util.Arrays.asList("sign_up", "sign_in",
            "forgot_password_submit", "resend_activate_submit", "get_all_dictionary"));
    private static final Set<String> KID_ACTIONS = new HashSet<String>(java.util.Arrays.asList("mom_kid_edit_get",
            "kid_customize_get", "mom_kid_edit_submit", "mom_kid_delete", "kid_band_update", "mom_kid_data_sync",
            "mom_kid_dashboard_get", "mom_kid_food_get", "mom_kid_food_submit", "kid_customize_submit",
            "kid_session_get", "kid_session_detail_get", "kid_milestone_get", "kid_milestone_list_get",
            "kid_sport_day_get"));

    static class Mom {
        String id, name, email, password, pincode, mobile, address, dob, avatar = "";
        boolean activated;
        List<LocalDate> signIns = new ArrayList<LocalDate>();
        List<Kid> kids = new ArrayList<Kid>();
    }

    static class Kid {
        String id, name, gender, dob, height, weight, clinicId, classId, picture = "", bandId = "", bandName = "";
        int face = 1, hair = 1, glass = 1;
        TreeMap<LocalDate, double[]> days = new TreeMap<LocalDate, double[]>();
        Map<String, JsonObject> slots = new TreeMap<String, JsonObject>();
        Map<LocalDate, Map<String, Map<String, Integer>>> food = new HashMap<LocalDate, Map<String, Map<String, Integer>>>();
        Set<String> milestonesShown = new HashSet<String>();
    }

    private final JsonObject cat;
    private final Map<String, Mom> moms = new LinkedHashMap<String, Mom>();
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private final Map<String, JsonObject> lastData = new HashMap<String, JsonObject>();
    private int nextId = 1;
    private HttpServer server;
    private String base = "";
    private String nextRawReply;

    public StubServer() {
        cat = loadCatalogue();
        for (JsonElement e : cat.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Mom m = new Mom();
            m.id = String.valueOf(nextId++);
            m.name = s(a, "name");
            m.email = s(a, "email");
            m.password = s(a, "password");
            m.pincode = s(a, "pincode");
            m.mobile = s(a, "mobile");
            m.address = s(a, "address");
            m.dob = s(a, "dob");
            m.activated = a.get("activated").getAsBoolean();
            moms.put(m.id, m);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer: http://127.0.0.1:" + port + "/api/mobile_app");
    }

    /** Starts on the port (0 = any free one) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    /** The data of the last request with this action (for tests), or null. */
    public synchronized JsonObject lastData(String action) {
        return lastData.get(action);
    }

    /** The next POST to /api/mobile_app is answered with this body as it is, e.g. an error page (for tests). */
    public synchronized void replyNextWith(String body) {
        nextRawReply = body;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static JsonObject loadCatalogue() {
        String rel = "com/syvalor/milobeyond/stubserver/catalogue.json";
        try {
            String path = System.getProperty("milobeyond.catalogue");
            InputStream in = path != null ? null : StubServer.class.getResourceAsStream("/" + rel);
            if (in == null) {
                in = Files.newInputStream(new File(path != null ? path : "stubs/" + rel).toPath());
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("StubServer: cannot read the catalogue " + rel, e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/photo/")) {
                byte[] b;
                synchronized (this) {
                    b = photos.get(path.substring(7));
                }
                send(ex, b == null ? 404 : 200, b == null ? new byte[0] : b, contentType(b));
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/img/")) {
                String[] p = path.split("/");
                send(ex, p.length == 5 ? 200 : 404, p.length == 5 ? png(p[2], p[3]) : new byte[0], "image/png");
            } else if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/api/mobile_app")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply;
                synchronized (this) {
                    base = "http://" + ex.getRequestHeaders().getFirst("Host");
                    reply = nextRawReply != null ? nextRawReply : handle(body).toString();
                    nextRawReply = null;
                }
                send(ex, 200, reply.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }
        ex.close();
    }

    private static String contentType(byte[] b) {
        if (b != null && b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
            return "image/png";
        }
        return "image/jpeg";
    }

    // ---------------------------------------------------------------- dispatch

    JsonObject handle(String body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return err(-1, "The request is not valid JSON");
        }
        String action = s(req, "action");
        JsonObject d = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
        lastData.put(action, d);
        Mom me = null;
        if (!PUBLIC.contains(action)) {
            String momId = tokens.get(s(req, "access_token"));
            String userId = s(d, "userId");
            if (momId == null || (!userId.isEmpty() && !userId.equals(momId))) {
                return err(-1, "Your session has ended, please sign in again");
            }
            me = moms.get(momId);
        }
        switch (action) {
            case "sign_up": return signUp(d);
            case "sign_in": return signIn(d);
            case "resend_activate_submit": return resend(d);
            case "forgot_password_submit":
                return findByEmail(s(d, "email")) == null ? err(-1, "This email is not registered")
                        : ok("An email has been sent to " + s(d, "email"), new JsonObject());
            case "get_all_dictionary": return ok("", wrap("dictionary", cat.get("dictionary")));
            case "sign_in_pincode":
                return me.pincode.equals(s(d, "userPincode")) ? ok("", new JsonObject()) : err(-1, "Passcode is invalid!");
            case "mom_edit_get": return ok("", wrap("user_data", userJson(me, token(me))));
            case "mom_edit_submit": return momEdit(me, d);
            case "get_all_clinic": return ok("", wrap("listClinic", clinics()));
            case "get_all_class_by_clinic": {
                JsonObject c = byId(cat.getAsJsonArray("clinics"), s(d, "clinicId"));
                return c == null ? err(-1, "Unknown clinic") : ok("", wrap("listClass", c.get("classes")));
            }
            case "get_all_food": return ok("", wrap("listFoods", foodCatalogue()));
            case "get_all_avatar": return avatars(s(d, "kidGender"));
            case "get_all_prize": return prizes(me);
            case "mom_kid_get": {
                JsonArray list = new JsonArray();
                for (Kid k : me.kids) {
                    list.add(kidJson(k));
                }
                return ok("", wrap("listChildren", list));
            }
            case "mom_kid_submit": return kidSubmit(me, null, d);
            default:
                break;
        }
        if (me == null || !KID_ACTIONS.contains(action)) {
            return err(-1, "Unknown action " + action);
        }
        Kid k = null;
        for (Kid each : me.kids) {
            k = each.id.equals(s(d, "kidId")) ? each : k;
        }
        if (k == null) {
            return err(-1, "This kid is not registered");
        }
        switch (action) {
            case "mom_kid_edit_get":
            case "kid_customize_get":
                return ok("", wrap("kidData", kidJson(k)));
            case "mom_kid_edit_submit": return kidSubmit(me, k, d);
            case "mom_kid_delete":
                me.kids.remove(k);
                return ok(k.name + " has been deleted", new JsonObject());
            case "kid_band_update": return bandUpdate(me, k, d);
            case "mom_kid_data_sync": return sync(k, d);
            case "mom_kid_dashboard_get": return dashboard(me, k);
            case "mom_kid_food_get": {
                JsonObject day = foodDay(k, date(s(d, "input_date")));
                day.remove("totals");
                return ok("", day);
            }
            case "mom_kid_food_submit": return foodSubmit(k, d);
            case "kid_customize_submit": return customize(k, d);
            case "kid_session_get": return sessions(k);
            case "kid_session_detail_get": return sessionDetail(k, s(d, "sessionId"));
            case "kid_milestone_get": return milestone(k);
            case "kid_milestone_list_get": {
                JsonObject kid = kidJson(k);
                kid.add("list_milestone", milestones(k));
                return ok("", wrap("kidData", kid));
            }
            case "kid_sport_day_get": return ok("", wrap("listSport", sportDays(k)));
            default:
                return err(-1, "Unknown action " + action);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject signUp(JsonObject d) {
        String email = s(d, "email").trim();
        if (s(d, "name").trim().isEmpty() || email.isEmpty() || s(d, "password").isEmpty()) {
            return err(-1, "Name, email and password are required");
        }
        if (findByEmail(email) != null) {
            return err(-1, "This email is already registered");
        }
        if (!s(d, "password").equals(s(d, "confirm_password"))) {
            return err(-1, "The passwords do not match");
        }
        if (!s(d, "pincode").matches("\\d{4}")) {
            return err(-1, "The PIN must be 4 digits");
        }
        if (!s(d, "dob").isEmpty() && date(s(d, "dob")) == null) {
            return err(-1, "The birthday is not valid");
        }
        Mom m = new Mom();
        String avatar = d.has("avatarBase64") ? photo(s(d, "avatarBase64")) : "";
        if (avatar == null) {
            return err(-1, "The photo is not a valid picture");
        }
        m.id = String.valueOf(nextId++);
        m.name = s(d, "name").trim();
        m.email = email;
        m.password = s(d, "password");
        m.pincode = s(d, "pincode");
        m.mobile = s(d, "mobile");
        m.address = s(d, "address");
        m.dob = s(d, "dob");
        m.avatar = avatar;
        m.activated = !email.toLowerCase(Locale.US).contains("+inactive");
        moms.put(m.id, m);
        return ok(m.activated ? "Your account has been created" : "Your account has been created. Please check "
                + email + " for the activation link", wrap("user_data", userJson(m, null)));
    }

    private JsonObject signIn(JsonObject d) {
        Mom m = findByEmail(s(d, "email"));
        if (m == null || !m.password.equals(s(d, "password"))) {
            return err(-1, "The email or password is incorrect");
        }
        if (!m.activated) {
            return err(-2, "Your account is not activated yet. Please open the link we emailed to you, or resend it.");
        }
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, m.id);
        m.signIns.add(LocalDate.now());
        return ok("", wrap("user_data", userJson(m, t)));
    }

    private JsonObject resend(JsonObject d) {
        Mom m = findByEmail(s(d, "email"));
        if (m == null) {
            return err(-1, "This email is not registered");
        }
        if (m.activated) {
            return ok("Your account is already activated", new JsonObject());
        }
        m.activated = true;
        return ok("An activation link has been sent to " + m.email, new JsonObject());
    }

    private JsonObject momEdit(Mom m, JsonObject d) {
        String email = s(d, "email").trim();
        Mom other = findByEmail(email);
        if (other != null && other != m) {
            return err(-1, "This email is already registered");
        }
        boolean newPass = !s(d, "password").isEmpty();
        if (newPass && !m.password.equals(s(d, "oldPassword"))) {
            return err(-1, "The old password is incorrect");
        }
        if (newPass && !s(d, "password").equals(s(d, "confirm_password"))) {
            return err(-1, "The passwords do not match");
        }
        boolean newPin = !s(d, "pincode").isEmpty() && !s(d, "pincode").equals(m.pincode);
        if (newPin && !m.pincode.equals(s(d, "oldPincode"))) {
            return err(-1, "The old PIN is incorrect");
        }
        if (newPin && !s(d, "pincode").matches("\\d{4}")) {
            return err(-1, "The PIN must be 4 digits");
        }
        if (!s(d, "dob").isEmpty() && date(s(d, "dob")) == null) {
            return err(-1, "The birthday is not valid");
        }
        String avatar = d.has("avatarBase64") ? photo(s(d, "avatarBase64")) : m.avatar;
        if (avatar == null) {
            return err(-1, "The photo is not a valid picture");
        }
        m.avatar = avatar;
        m.password = newPass ? s(d, "password") : m.password;
        m.pincode = newPin ? s(d, "pincode") : m.pincode;
        m.name = s(d, "name").trim().isEmpty() ? m.name : s(d, "name").trim();
        m.email = email.isEmpty() ? m.email : email;
        m.mobile = d.has("mobile") ? s(d, "mobile") : m.mobile;
        m.address = d.has("address") ? s(d, "address") : m.address;
        m.dob = s(d, "dob").isEmpty() ? m.dob : s(d, "dob");
        return ok("Your profile has been updated", wrap("user_data", userJson(m, token(m))));
    }

    private Mom findByEmail(String email) {
        for (Mom m : moms.values()) {
            if (m.email.equalsIgnoreCase(email.trim())) {
                return m;
            }
        }
        return null;
    }

    private String token(Mom m) {
        String last = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            last = e.getValue().equals(m.id) ? e.getKey() : last;
        }
        return last;
    }

    private JsonObject userJson(Mom m, String token) {
        JsonObject u = new JsonObject();
        u.addProperty("id", m.id);
        if (token != null) {
            u.addProperty("access_token", token);
        }
        u.addProperty("name", m.name);
        u.addProperty("email", m.email);
        u.addProperty("dob", m.dob);
        u.addProperty("phone", m.mobile);
        u.addProperty("address", m.address);
        u.addProperty("avatar", url(m.avatar));
        return u;
    }

    /** Stores a base64 picture and returns its path, "" for none, null when it is not a picture. */
    private String photo(String b64) {
        if (b64.trim().isEmpty()) {
            return "";
        }
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
        boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        if (!jpeg && !contentType(b).equals("image/png")) {
            return null;
        }
        String id = String.valueOf(photos.size() + 1);
        photos.put(id, b);
        return "/photo/" + id;
    }

    private String url(String path) {
        return path == null || path.isEmpty() ? "" : base + path;
    }

    private String img(String shape, String color, String name) {
        return base + "/img/" + shape + "/" + color + "/" + name + ".png";
    }

    // ---------------------------------------------------------------- catalogue

    private JsonArray clinics() {
        JsonArray out = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("clinics")) {
            JsonObject c = new JsonObject();
            c.addProperty("id", s(e.getAsJsonObject(), "id"));
            c.addProperty("name", s(e.getAsJsonObject(), "name"));
            out.add(c);
        }
        return out;
    }

    private JsonObject food(String id) {
        return byId(cat.getAsJsonArray("foods"), id);
    }

    private JsonObject foodJson(JsonObject f, Integer qty) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(f, "id"));
        o.addProperty("name", s(f, "name"));
        o.addProperty("iconPath", img("circle", s(f, "color"), "food" + s(f, "id")));
        o.addProperty("energy", String.valueOf(f.get("energy").getAsInt()));
        for (String k : new String[] {"fat", "protein", "carbohydrate", "fiber", "vitaminB1", "vitaminC", "canxi", "iron"}) {
            o.addProperty(k, num(f.get(k).getAsDouble()));
        }
        if (qty != null) {
            o.addProperty("quantity", String.valueOf(qty));
        }
        return o;
    }

    private JsonArray foodCatalogue() {
        JsonArray out = new JsonArray();
        for (JsonElement t : cat.getAsJsonArray("mealTypes")) {
            JsonArray items = new JsonArray();
            for (JsonElement f : cat.getAsJsonArray("foods")) {
                if (f.getAsJsonObject().getAsJsonArray("meals").contains(t.getAsJsonObject().get("id"))) {
                    items.add(foodJson(f.getAsJsonObject(), null));
                }
            }
            JsonObject meal = t.getAsJsonObject().deepCopy();
            meal.add("items", items);
            out.add(meal);
        }
        return out;
    }

    private JsonObject avatars(String gender) {
        if (!cat.getAsJsonObject("avatar").getAsJsonObject("genderHue").has(gender)) {
            return err(-1, "Unknown gender");
        }
        JsonArray list = new JsonArray();
        for (int face = 1; face <= 3; face++) {
            for (int hair = 1; hair <= 3; hair++) {
                for (int glass = 1; glass <= 2; glass++) {
                    JsonObject a = new JsonObject();
                    a.addProperty("avatar_url", avatarUrl(gender, face, hair, glass, true));
                    a.addProperty("avatar_full_body_url", avatarUrl(gender, face, hair, glass, false));
                    a.addProperty("kid_face_style", face);
                    a.addProperty("kid_hair_style", hair);
                    a.addProperty("kid_glass_style", glass);
                    list.add(a);
                }
            }
        }
        return ok("", wrap("list_avatar", list));
    }

    /** Head: a circle, a square with glasses; body: a tall block. Hue from gender and hair, brightness from face. */
    private String avatarUrl(String gender, int face, int hair, int glass, boolean head) {
        JsonObject a = cat.getAsJsonObject("avatar");
        float hue = (a.getAsJsonObject("genderHue").get(gender).getAsInt()
                + (hair - 1) * a.get("hairHueStep").getAsInt()) % 360 / 360f;
        float bright = a.getAsJsonArray("faceBrightness").get(face - 1).getAsFloat();
        String color = String.format("%06X", hsb(hue, 0.6f, bright));
        String name = "avatar" + gender + face + hair + glass;
        return head ? img(glass == 2 ? "square" : "circle", color, name + "head") : img("body", color, name + "body");
    }

    private static int hsb(float h, float s, float v) {
        int i = (int) (h * 6) % 6;
        float f = h * 6 - (int) (h * 6);
        float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float[] c = i == 0 ? new float[] {v, t, p} : i == 1 ? new float[] {q, v, p} : i == 2 ? new float[] {p, v, t}
                : i == 3 ? new float[] {p, q, v} : i == 4 ? new float[] {t, p, v} : new float[] {v, p, q};
        return Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }

    private JsonObject prizes(Mom m) {
        JsonArray list = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("prizes")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", s(p, "id"));
            o.addProperty("name", s(p, "name"));
            o.addProperty("image", img("square", s(p, "color"), "prize" + s(p, "id")));
            list.add(o);
        }
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        int count = 0;
        for (LocalDate day : m.signIns) {
            count += day.isBefore(monday) ? 0 : 1;
        }
        JsonObject data = wrap("listPrize", list);
        data.addProperty("total_time_sign_in", count);
        return ok("", data);
    }

    // ---------------------------------------------------------------- kids

    private JsonObject kidSubmit(Mom m, Kid k, JsonObject d) {
        boolean add = k == null;
        if (s(d, "name").trim().isEmpty()) {
            return err(-1, "The name is required");
        }
        if (!s(d, "gender").equals("1") && !s(d, "gender").equals("2")) {
            return err(-1, "Please select a gender");
        }
        if (date(s(d, "dob")) == null) {
            return err(-1, "The birthday is not valid");
        }
        double h = dbl(s(d, "height"));
        double w = dbl(s(d, "weight"));
        if (h <= 0 || h >= 2 || w <= 0 || w >= 100) {
            return err(-1, "Height must be above 0 and under 2 m, weight above 0 and under 100 kg");
        }
        JsonObject clinic = add ? byId(cat.getAsJsonArray("clinics"), s(d, "clinicId")) : null;
        if (add && (clinic == null || byId(clinic.getAsJsonArray("classes"), s(d, "classId")) == null)) {
            return err(-1, "Please select a clinic and one of its classes");
        }
        if (add && m.kids.size() >= cat.get("maxKids").getAsInt()) {
            return err(-1, "A mother can register at most " + cat.get("maxKids").getAsInt() + " kids");
        }
        String picture = d.has("picture") ? photo(s(d, "picture")) : (add ? "" : k.picture);
        if (picture == null) {
            return err(-1, "The photo is not a valid picture");
        }
        if (add) {
            k = new Kid();
            k.id = String.valueOf(nextId++);
            k.clinicId = s(d, "clinicId");
            k.classId = s(d, "classId");
            m.kids.add(k);
        }
        k.name = s(d, "name").trim();
        k.gender = s(d, "gender");
        k.dob = s(d, "dob");
        k.height = s(d, "height").trim();
        k.weight = s(d, "weight").trim();
        k.picture = picture;
        return ok(add ? k.name + " has been added" : "Update Success", wrap("kidData", kidJson(k)));
    }

    private JsonObject bandUpdate(Mom m, Kid k, JsonObject d) {
        if (s(d, "bandId").isEmpty()) {
            return err(-1, "No band was given");
        }
        for (Kid other : m.kids) {
            if (other.bandId.equalsIgnoreCase(s(d, "bandId"))) {
                other.bandId = "";
                other.bandName = "";
            }
        }
        k.bandId = s(d, "bandId");
        k.bandName = s(d, "bandName");
        return ok("The band is now paired with " + k.name, wrap("kidData", kidJson(k)));
    }

    private JsonObject kidJson(Kid k) {
        JsonObject o = new JsonObject();
        o.addProperty("id", k.id);
        o.addProperty("name", k.name);
        o.addProperty("gender", k.gender);
        o.addProperty("dob", k.dob);
        o.addProperty("height", k.height);
        o.addProperty("weight", k.weight);
        double h = dbl(k.height);
        o.addProperty("bMI", String.format(Locale.US, "%.2f", h > 0 ? dbl(k.weight) / (h * h) : 0));
        JsonObject clinic = byId(cat.getAsJsonArray("clinics"), k.clinicId);
        JsonObject cls = clinic == null ? null : byId(clinic.getAsJsonArray("classes"), k.classId);
        o.addProperty("grade", cls == null ? "" : s(cls, "name"));
        o.addProperty("picture", url(k.picture));
        o.addProperty("customAvatarHead", avatarUrl(k.gender, k.face, k.hair, k.glass, true));
        o.addProperty("customAvatarBody", avatarUrl(k.gender, k.face, k.hair, k.glass, false));
        o.addProperty("clinic_id", k.clinicId);
        o.addProperty("classId", k.classId);
        o.addProperty("bandId", k.bandId);
        JsonObject band = new JsonObject();
        band.addProperty("band_id", k.bandId);
        band.addProperty("band_name", k.bandName);
        o.add("deviceSync", band);
        o.addProperty("kid_face_style", k.face);
        o.addProperty("kid_hair_style", k.hair);
        o.addProperty("kid_glass_style", k.glass);
        int stars = stars(k, LocalDate.MIN, LocalDate.MAX);
        o.addProperty("kidStage", String.valueOf(stage(stars)));
        o.addProperty("total_star", stars);
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        boolean won = stars(k, monday, monday.plusDays(6)) >= cat.get("sportDayStarsToWin").getAsInt();
        o.addProperty("sport_day", won ? 1 : 0);
        return o;
    }

    private JsonObject customize(Kid k, JsonObject d) {
        int face = (int) dbl(s(d, "kid_face_style"));
        int hair = (int) dbl(s(d, "kid_hair_style"));
        int glass = (int) dbl(s(d, "kid_glass_style"));
        if (face < 1 || face > 3 || hair < 1 || hair > 3 || glass < 1 || glass > 2) {
            return err(-1, "Please choose a face, a hair style and glasses");
        }
        k.face = face;
        k.hair = hair;
        k.glass = glass;
        return ok("Your avatar has been saved", wrap("kidData", kidJson(k)));
    }

    // ---------------------------------------------------------------- band data and progress

    private JsonObject sync(Kid k, JsonObject d) {
        int count = 0;
        Map<LocalDate, double[]> fromSlots = new TreeMap<LocalDate, double[]>();
        for (JsonElement e : array(d, "list_band_data")) {
            JsonObject slot = e.getAsJsonObject();
            LocalDate day = dashDate(s(slot, "date"));
            if (day != null) {
                k.slots.put(day + " " + s(slot, "time"), slot);
                double[] sum = fromSlots.containsKey(day) ? fromSlots.get(day) : new double[2];
                sum[0] += dbl(s(slot, "step"));
                sum[1] += dbl(s(slot, "calories"));
                fromSlots.put(day, sum);
            }
        }
        for (JsonElement e : array(d, "list_history_data")) {
            JsonObject day = e.getAsJsonObject();
            LocalDate date = date(s(day, "input_date"));
            if (date != null && !date.isAfter(LocalDate.now())) {
                k.days.put(date, new double[] {dbl(s(day, "step")), dbl(s(day, "activity_energy"))});
                fromSlots.remove(date);
                count++;
            }
        }
        for (Map.Entry<LocalDate, double[]> e : fromSlots.entrySet()) {
            if (!e.getKey().isAfter(LocalDate.now())) {
                k.days.put(e.getKey(), e.getValue());
                count++;
            }
        }
        return ok(count + " days synced", wrap("kidData", kidJson(k)));
    }

    private int goal(Kid k) {
        JsonObject g = cat.getAsJsonObject("stepGoal");
        return g.has(k.gender) ? g.get(k.gender).getAsInt() : g.get("1").getAsInt();
    }

    /** {steps, kcal, days with data} between from and to, both included. */
    private double[] sum(Kid k, LocalDate from, LocalDate to) {
        double[] s = new double[3];
        for (double[] v : k.days.subMap(from, true, to, true).values()) {
            s[0] += v[0];
            s[1] += v[1];
            s[2]++;
        }
        return s;
    }

    private int stars(Kid k, LocalDate from, LocalDate to) {
        int n = 0;
        for (double[] v : k.days.subMap(from, true, to, true).values()) {
            n += v[0] >= goal(k) ? 1 : 0;
        }
        return n;
    }

    private int stage(int stars) {
        return Math.min(cat.get("maxStage").getAsInt(), 1 + stars / cat.get("starsPerStage").getAsInt());
    }

    private int percent(double steps, double goalSteps) {
        return goalSteps <= 0 ? 0 : (int) Math.min(100, steps * 100 / goalSteps);
    }

    /** Percentage of the goal for the days from..to, counting planned days (week so far) or synced days. */
    private int percent(Kid k, LocalDate from, LocalDate to, boolean calendarDays) {
        double[] s = sum(k, from, to);
        double days = calendarDays ? to.toEpochDay() - from.toEpochDay() + 1 : s[2];
        return percent(s[0], goal(k) * days);
    }

    private JsonObject activity(Kid k, LocalDate from, LocalDate to) {
        LocalDate end = to.isAfter(LocalDate.now()) ? LocalDate.now() : to;
        double[] s = sum(k, from, end);
        JsonObject a = new JsonObject();
        a.addProperty("total_step", (int) s[0]);
        a.addProperty("total_activity_energy", (int) Math.round(s[1]));
        a.addProperty("total_activity_percentage", end.isBefore(from) ? 0 : percent(k, from, end, true));
        return a;
    }

    private JsonArray badges(Kid k, LocalDate from, LocalDate to, boolean earnedOnly) {
        Set<LocalDate> days = new HashSet<LocalDate>(k.days.subMap(from, true, to, true).keySet());
        for (LocalDate day : k.food.keySet()) {
            if (!day.isBefore(from) && !day.isAfter(to)) {
                days.add(day);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("badges")) {
            JsonObject b = e.getAsJsonObject();
            int n = 0;
            for (LocalDate day : days) {
                double[] v = k.days.containsKey(day) ? k.days.get(day) : new double[2];
                double t = b.get("threshold").getAsDouble();
                String rule = s(b, "rule");
                Map<String, Map<String, Integer>> meals = k.food.get(day);
                boolean hit = rule.equals("goal_days") ? v[0] >= goal(k)
                        : rule.equals("steps_day") ? v[0] >= t
                        : rule.equals("energy_day") ? v[1] >= t
                        : meals != null && meals.size() >= cat.getAsJsonArray("mealTypes").size();
                n += hit ? 1 : 0;
            }
            if (n > 0 || !earnedOnly) {
                JsonObject o = new JsonObject();
                o.addProperty("icon_url", img("diamond", s(b, "color"), "badge" + s(b, "id")));
                o.addProperty("name", s(b, "name"));
                o.addProperty("id", s(b, "id"));
                o.addProperty("description", s(b, "description"));
                o.addProperty("icon_fid", s(b, "id"));
                o.addProperty("quantity", n);
                out.add(o);
            }
        }
        return out;
    }

    private static int totalBadges(JsonArray badges) {
        int n = 0;
        for (JsonElement b : badges) {
            n += b.getAsJsonObject().get("quantity").getAsInt();
        }
        return n;
    }

    private JsonObject dashboard(Mom m, Kid k) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        double[] t = sum(k, today, today);
        double[] w = sum(k, monday, today);
        double[] all = sum(k, LocalDate.MIN, LocalDate.MAX);
        JsonObject act = new JsonObject();
        act.add("percentage", triple(percent(t[0], goal(k)), percent(k, monday, today, true),
                percent(all[0], goal(k) * all[2])));
        act.add("step", triple((int) t[0], (int) w[0], (int) all[0]));
        act.add("energy", triple((int) Math.round(t[1]), (int) Math.round(w[1]), (int) Math.round(all[1])));

        JsonArray badges = badges(k, LocalDate.MIN, LocalDate.MAX, false);
        JsonObject total = new JsonObject();
        total.addProperty("total_badge", totalBadges(badges));
        total.add("list_badges", badges);
        JsonObject reward = new JsonObject();
        reward.add("badges", wrap("total", total));
        int stars = stars(k, LocalDate.MIN, LocalDate.MAX);
        reward.add("star", triple(stars(k, today, today), stars(k, monday, today), stars));

        JsonObject day = foodDay(k, today);
        JsonObject nut = new JsonObject();
        nut.addProperty("base_energy", cat.get("baseEnergy").getAsInt());
        nut.add("chart", day.get("chart"));
        JsonObject totals = day.getAsJsonObject("totals");
        nut.addProperty("total_carbo", (int) totals.get("carbohydrate").getAsDouble());
        nut.addProperty("total_protein", (int) totals.get("protein").getAsDouble());
        nut.addProperty("total_food_energy", (int) totals.get("energy").getAsDouble());
        nut.addProperty("total_fat", (int) totals.get("fat").getAsDouble());
        nut.add("vitamin_analysis", day.get("vitamin_analysis"));
        nut.add("list_food_type", day.get("listFoods"));

        JsonObject data = new JsonObject();
        data.add("champion_activity", act);
        data.add("champion_nutrition", nut);
        data.add("champion_reward", reward);
        data.addProperty("kid_stage", String.valueOf(stage(stars)));
        return ok("", data);
    }

    private static JsonObject triple(int today, int week, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("today", today);
        o.addProperty("this_week", week);
        o.addProperty("total", total);
        return o;
    }

    // ---------------------------------------------------------------- food

    /** listFoods (chosen items with quantity per meal type), chart, vitamin_analysis, and totals (server only). */
    private JsonObject foodDay(Kid k, LocalDate day) {
        if (day == null) {
            day = LocalDate.now();
        }
        Map<String, Map<String, Integer>> chosen = k.food.get(day);
        String[] keys = {"energy", "fat", "protein", "carbohydrate", "fiber", "vitaminB1", "vitaminC", "canxi", "iron"};
        double[] tot = new double[keys.length];
        JsonArray meals = new JsonArray();
        for (JsonElement t : cat.getAsJsonArray("mealTypes")) {
            JsonObject meal = t.getAsJsonObject().deepCopy();
            JsonArray items = new JsonArray();
            Map<String, Integer> picked = chosen == null ? null : chosen.get(s(meal, "id"));
            for (Map.Entry<String, Integer> e : picked == null ? new HashMap<String, Integer>().entrySet()
                    : picked.entrySet()) {
                JsonObject f = food(e.getKey());
                items.add(foodJson(f, e.getValue()));
                for (int i = 0; i < keys.length; i++) {
                    tot[i] += f.get(keys[i]).getAsDouble() * e.getValue();
                }
            }
            meal.add("items", items);
            meals.add(meal);
        }
        JsonObject out = new JsonObject();
        out.add("listFoods", meals);
        double kcal = tot[1] * 9 + tot[2] * 4 + tot[3] * 4;
        JsonObject chart = new JsonObject();
        chart.addProperty("fat_percentage", kcal == 0 ? 0 : Math.round(tot[1] * 9 * 1000 / kcal) / 10f);
        chart.addProperty("protein_percentage", kcal == 0 ? 0 : Math.round(tot[2] * 4 * 1000 / kcal) / 10f);
        chart.addProperty("carbo_percentage", kcal == 0 ? 0 : Math.round(tot[3] * 4 * 1000 / kcal) / 10f);
        out.add("chart", chart);
        StringBuilder html = new StringBuilder("<p><b>Energy</b>: " + (int) tot[0] + " kcal of "
                + cat.get("baseEnergy").getAsInt() + " kcal a day</p>");
        for (JsonElement e : cat.getAsJsonArray("nutrients")) {
            JsonObject n = e.getAsJsonObject();
            double have = tot[java.util.Arrays.asList(keys).indexOf(s(n, "key"))];
            double need = n.get("daily").getAsDouble();
            int pct = (int) (have * 100 / need);
            html.append("<p><b>").append(s(n, "name")).append("</b>: ").append(num(have)).append(' ')
                    .append(s(n, "unit")).append(" of ").append(num(need)).append(' ').append(s(n, "unit"))
                    .append(" (").append(pct).append("%) - ")
                    .append(pct < 50 ? "too little, add " + s(n, "source")
                            : pct < 100 ? "nearly there, a little more " + s(n, "source") : "enough")
                    .append("</p>");
        }
        out.addProperty("vitamin_analysis", html.toString());
        JsonObject totals = new JsonObject();
        for (int i = 0; i < keys.length; i++) {
            totals.addProperty(keys[i], tot[i]);
        }
        out.add("totals", totals);
        return out;
    }

    private JsonObject foodSubmit(Kid k, JsonObject d) {
        LocalDate day = date(s(d, "input_date"));
        if (day == null) {
            return err(-1, "The date is not valid");
        }
        Map<String, Map<String, Integer>> chosen = new LinkedHashMap<String, Map<String, Integer>>();
        for (JsonElement e : array(d, "listFoods")) {
            JsonObject meal = e.getAsJsonObject();
            if (byId(cat.getAsJsonArray("mealTypes"), s(meal, "id")) == null) {
                return err(-1, "Unknown meal " + s(meal, "id"));
            }
            Map<String, Integer> picked = new LinkedHashMap<String, Integer>();
            for (JsonElement f : array(meal, "items")) {
                String id = s(f.getAsJsonObject(), "id");
                int qty = (int) dbl(s(f.getAsJsonObject(), "quantity"));
                if (food(id) == null || !food(id).getAsJsonArray("meals").contains(meal.get("id"))) {
                    return err(-1, "Food " + id + " is not offered for " + s(meal, "name"));
                }
                if (qty > 0) {
                    picked.put(id, qty);
                }
            }
            if (!picked.isEmpty()) {
                chosen.put(s(meal, "id"), picked);
            }
        }
        if (chosen.isEmpty()) {
            k.food.remove(day);
        } else {
            k.food.put(day, chosen);
        }
        JsonObject out = foodDay(k, day);
        out.remove("totals");
        return ok("Your food choices have been saved", out);
    }

    // ---------------------------------------------------------------- kid mode

    private LocalDate sessionStart(Kid k, int index) {
        return k.days.isEmpty() ? null : k.days.firstKey().with(DayOfWeek.MONDAY).plusWeeks(index);
    }

    private JsonObject sessionJson(Kid k, JsonObject s, int index) {
        LocalDate start = sessionStart(k, index);
        JsonObject o = new JsonObject();
        o.addProperty("name", s(s, "name"));
        o.addProperty("idSS", s(s, "id"));
        o.addProperty("image", img("square", s(s, "color"), "session" + s(s, "id")));
        o.addProperty("state", start != null && !start.isAfter(LocalDate.now()) ? "1" : "0");
        return o;
    }

    private JsonObject sessions(Kid k) {
        JsonObject kid = kidJson(k);
        JsonArray list = new JsonArray();
        JsonArray all = cat.getAsJsonArray("sessions");
        for (int i = 0; i < all.size(); i++) {
            list.add(sessionJson(k, all.get(i).getAsJsonObject(), i));
        }
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        kid.add("activity", activity(k, monday, monday.plusDays(6)));
        kid.add("list_session", list);
        kid.add("listGroupBadges", badges(k, LocalDate.MIN, LocalDate.MAX, true));
        return ok("", wrap("kidData", kid));
    }

    private JsonObject sessionDetail(Kid k, String id) {
        JsonArray all = cat.getAsJsonArray("sessions");
        for (int i = 0; i < all.size(); i++) {
            JsonObject s = all.get(i).getAsJsonObject();
            if (s(s, "id").equals(id)) {
                JsonObject session = sessionJson(k, s, i);
                if (!"1".equals(s(session, "state"))) {
                    return err(-1, "This session is locked");
                }
                LocalDate from = sessionStart(k, i);
                JsonArray badges = badges(k, from, from.plusDays(6), true);
                session.addProperty("total_star", stars(k, from, from.plusDays(6)));
                session.addProperty("description", s(s, "description"));
                session.add("listBadges", badges);
                session.addProperty("total_badge", totalBadges(badges));
                JsonObject coach = new JsonObject();
                coach.addProperty("avatar_url", img("circle", s(cat.getAsJsonObject("coach"), "color"), "coach"));
                JsonObject kid = kidJson(k);
                kid.add("activity", activity(k, from, from.plusDays(6)));
                kid.add("sessionData", session);
                kid.add("coachData", coach);
                return ok("", wrap("kidData", kid));
            }
        }
        return err(-1, "Unknown session");
    }

    private JsonArray milestones(Kid k) {
        double steps = sum(k, LocalDate.MIN, LocalDate.MAX)[0];
        JsonArray out = new JsonArray();
        for (JsonElement e : cat.getAsJsonArray("milestones")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", s(m, "id"));
            o.addProperty("imageUrl", img("square", s(m, "color"), "milestone" + s(m, "id")));
            o.addProperty("is_obtained", steps >= m.get("steps").getAsDouble() ? 1 : 0);
            o.addProperty("thumbnail_url", img("circle", s(m, "color"), "milestone" + s(m, "id") + "big"));
            out.add(o);
        }
        return out;
    }

    private JsonObject milestone(Kid k) {
        for (JsonElement e : milestones(k)) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("is_obtained").getAsInt() == 1 && k.milestonesShown.add(s(m, "id"))) {
                JsonObject kid = kidJson(k);
                kid.addProperty("thumbnail_url", s(m, "thumbnail_url"));
                return ok("You reached a new milestone!", wrap("kidData", kid));
            }
        }
        return err(0, "No new milestone");
    }

    private JsonArray sportDays(Kid k) {
        JsonObject c = cat.getAsJsonObject("sportDay");
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        JsonArray out = new JsonArray();
        for (int i = 0; i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            int star = stars(k, day, day);
            String color = day.isAfter(LocalDate.now()) ? s(c, "comingColor")
                    : star > 0 ? s(c, "wonColor") : s(c, "missedColor");
            JsonObject o = new JsonObject();
            o.addProperty("day", String.valueOf(i + 1));
            o.addProperty("total_star", star);
            o.addProperty("icon_url", img("circle", color, "sportday"));
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static JsonObject err(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** The member as text ("" when missing or null); numbers come back as written. */
    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }

    /** yyyyMMdd, or null. */
    private static LocalDate date(String v) {
        try {
            LocalDate d = LocalDate.parse(v.trim(), YMD);
            return d.getYear() < 1900 ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A band slot's date, y-M-d; null for the band's empty marker dates (before 2000 or out of range). */
    private static LocalDate dashDate(String v) {
        try {
            String[] p = v.split("-");
            LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            return d.getYear() < 2001 || d.isAfter(LocalDate.now()) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- placeholder pictures

    /** A PNG of one solid shape (circle, square, diamond, or a tall "body" block) in colour RRGGBB. */
    static byte[] png(String shape, String hex) {
        int rgb;
        try {
            rgb = Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            rgb = 0x808080;
        }
        int w = 96;
        int h = shape.equals("body") ? 192 : 96;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                double dx = x + 0.5 - w / 2.0;
                double dy = y + 0.5 - h / 2.0;
                boolean in = shape.equals("circle") ? dx * dx + dy * dy <= 44 * 44
                        : shape.equals("diamond") ? Math.abs(dx) + Math.abs(dy) <= 46
                        : Math.abs(dx) <= w / 2.0 - 6 && Math.abs(dy) <= h / 2.0 - 6;
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
                raw.write(in ? 0xff : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        Deflater z = new Deflater();
        z.setInput(raw.toByteArray());
        z.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!z.finished()) {
            idat.write(buf, 0, z.deflate(buf));
        }
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(n >>> 24);
        out.write(n >>> 16 & 0xff);
        out.write(n >>> 8 & 0xff);
        out.write(n & 0xff);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write((int) (c >>> 24));
        out.write((int) (c >>> 16 & 0xff));
        out.write((int) (c >>> 8 & 0xff));
        out.write((int) (c & 0xff));
    }
}
