/*
 * Keeps the app's stored state in one private SharedPreferences file and holds the date, age and
 * band arithmetic that the screens share. Setters store the server's JSON text as it is, and typed
 * getters parse it back with Gson, so a getter returns null both for a key never stored and for
 * one cleared by a null. Every stored read or write goes through prefs(), which throws until
 * setContext has run, so setContext must come first. Cache entries, food lists and per-kid sync
 * days are keyed by a fixed prefix plus the caller's key or number. The static fields typeSignIn,
 * listTest and numberArrayDataAL live only in memory and are shared by every screen.
 */
package com.syvalor.milobeyond.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvalor.milobeyond.model.ChampionActivities;
import com.syvalor.milobeyond.model.ChampionNutrition;
import com.syvalor.milobeyond.model.ChampionReward;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.ListFoodTypeData;
import com.syvalor.milobeyond.model.UserProfile;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * App-wide stored state (signed-in user, token, kids, selected kid, cached dashboard parts, food
 * lists, local caches, last sync day) in SharedPreferences, plus the date, age and band rules.
 * setContext must be called before any stored value is read or written.
 */
public class PreferenceManager {

    /** "kid" or "mom": the mode the side menu shows. Not stored. */
    public static String typeSignIn = "kid";

    /** Raw history records read from the band, one line each (ResolveData). */
    public static ArrayList<String> listTest = new ArrayList<String>();
    /** Number of history records read from the band (ResolveData). */
    public static int numberArrayDataAL = 0;

    /** A kid's age in whole years must lie in this range. */
    public static final int KID_MIN_AGE = 3;
    /**
     * Both bounds are inclusive (see isValidAge), so a kid who has turned 12 still passes until
     * the day before the 13th birthday.
     */
    public static final int KID_MAX_AGE = 12;
    /** The mother must be at least this old. */
    public static final int ADULT_AGE = 18;

    /** Daily step goal for a boy (gender "1") and for a girl (any other gender). */
    public static final int RECOMMENDED_STEPS_BOY = 12000;
    public static final int RECOMMENDED_STEPS_GIRL = 10000;

    /** Stride length as a share of height: stride type 1 (boy), any other type (girl). */
    public static final float STRIDE_FACTOR_BOY = 0.415f;
    public static final float STRIDE_FACTOR_GIRL = 0.413f;

    /** Most days the band is asked for in one sync. */
    public static final int MAX_SYNC_DAYS = 5;

    /**
     * One file name for every key; changing it would make every stored value look missing.
     */
    private static final String PREFS_NAME = "milobeyond";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_TOKEN = "user_access_token";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_LIST_CHILD = "list_child";
    private static final String KEY_KID_SELECTED = "kid_selected";
    /**
     * Prefixes: the caller's number or key is appended, so food type 2 is stored under
     * "list_food_2" and cache key k under "cache_" + k, and neither can clash with the fixed keys.
     */
    private static final String KEY_LIST_FOOD = "list_food_";
    private static final String KEY_REWARD = "reward_info";
    private static final String KEY_ACTIVITIES = "activities_info";
    private static final String KEY_NUTRITION = "nutrition_info";
    private static final String KEY_LAST_SYNC = "last_day_sync_";
    private static final String KEY_CACHE = "cache_";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Pattern shared by getCurrentDateTime and getCountDatBetWeekTwoDat, so stored sync times
     * always parse back.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyyMMdd";

    /**
     * Set by setContext; a later call simply reopens the same file.
     */
    private static SharedPreferences sPrefs;
    /**
     * One Gson instance serves every method; Gson keeps no per-call state, so sharing it across
     * threads is fine.
     */
    private static final Gson sGson = new Gson();

    public static void setContext(Context context) {
        Context app = context.getApplicationContext();
        // The application context is preferred, and the context itself is used only when
        // getApplicationContext returns null; either way the same file is opened, because name and
        // mode match.
        sPrefs = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        if (sPrefs == null) {
            // Fails loudly rather than silently losing writes when setContext was skipped.
            throw new IllegalStateException("PreferenceManager.setContext was not called");
        }
        return sPrefs;
    }

    private static String getString(String key) {
        return prefs().getString(key, null);
    }

    /** A null value removes the key. */
    private static void putString(String key, String value) {
        if (value == null) {
            // apply writes to disk in the background but updates the in-memory copy at once, so a
            // getString right after already sees the change.
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    private static <T> T fromJson(String key, Class<T> type) {
        String json = getString(key);
        // A missing key gives null without calling Gson; text that is not valid JSON for the type
        // makes Gson throw.
        return json == null ? null : sGson.fromJson(json, type);
    }

    // ---- connection, JSON, token

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as offline.
        return info != null && info.isConnected();
    }

    public static String getJsonFromObject(Object object) {
        return sGson.toJson(object);
    }

    /**
     * The access token sent before sign-in (sign up, sign in, forgot password, resend link): the
     * email, trimmed and in lower case.
     */
    public static String getAccessToken(String email) {
        // Locale.US keeps lower-casing the same on every device language; a null email gives the
        // empty string, not null.
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    /** A random id made on first use and kept. */
    public static String getDeviceId() {
        String id = getString(KEY_DEVICE_ID);
        if (id == null) {
            // The id is written on first use, so every later call returns the same value until the
            // app's data is cleared.
            id = UUID.randomUUID().toString();
            putString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    // ---- signed-in user

    public static void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public static String getUserId() {
        return getString(KEY_USER_ID);
    }

    public static void setUserAccessToken(String token) {
        putString(KEY_USER_TOKEN, token);
    }

    public static String getUserAccessToken() {
        return getString(KEY_USER_TOKEN);
    }

    public static void setUserInfo(String json) {
        putString(KEY_USER_INFO, json);
    }

    public static UserProfile getUserInfo() {
        return fromJson(KEY_USER_INFO, UserProfile.class);
    }

    // ---- kids

    public static void setListChild(String json) {
        putString(KEY_LIST_CHILD, json);
    }

    /** Null when no list is stored. */
    public static ArrayList<Children> getListChild() {
        String json = getString(KEY_LIST_CHILD);
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass carries the generic element type, so Gson builds
        // Children objects rather than maps.
        return sGson.fromJson(json, new TypeToken<ArrayList<Children>>() { }.getType());
    }

    public static void setKidSlectedInfo(String json) {
        putString(KEY_KID_SELECTED, json);
    }

    public static Children getKidSelectedInfo() {
        return fromJson(KEY_KID_SELECTED, Children.class);
    }

    // ---- cached dashboard parts and food lists

    public static void setRewardInfo(String json) {
        putString(KEY_REWARD, json);
    }

    public static ChampionReward getRewardInfo() {
        return fromJson(KEY_REWARD, ChampionReward.class);
    }

    public static void setActivitiesInfo(String json) {
        putString(KEY_ACTIVITIES, json);
    }

    public static ChampionActivities getActivitiesInfo() {
        return fromJson(KEY_ACTIVITIES, ChampionActivities.class);
    }

    public static void setNutritionInfo(String json) {
        putString(KEY_NUTRITION, json);
    }

    public static ChampionNutrition getNutritionInfo() {
        return fromJson(KEY_NUTRITION, ChampionNutrition.class);
    }

    /** type: 1 breakfast, 2 lunch, 3 snack, 4 dinner. */
    public static void setListFoodData(String json, int type) {
        // Any int is accepted; numbers outside 1 to 4 just make other keys.
        putString(KEY_LIST_FOOD + type, json);
    }

    public static ListFoodTypeData getListFood(int type) {
        return fromJson(KEY_LIST_FOOD + type, ListFoodTypeData.class);
    }

    // ---- local cache by key

    public static boolean checkCache(String key) {
        return getString(KEY_CACHE + key) != null;
    }

    public static String getContentFromCache(String key) {
        return getString(KEY_CACHE + key);
    }

    /** overwrite false keeps an entry that is already there. */
    public static void addOrUpdateCache(String key, String json, boolean overwrite) {
        // Because putString removes a key on null, a null json with overwrite true, or with no
        // entry present, deletes the entry instead of storing anything.
        if (!overwrite && checkCache(key)) {
            return;
        }
        putString(KEY_CACHE + key, json);
    }

    // ---- band sync days

    public static void setLastDaySync(String kidId, String dateTime) {
        putString(KEY_LAST_SYNC + kidId, dateTime);
    }

    /** Null when the kid's band was never synced. */
    public static String getLastDaySync(String kidId) {
        return getString(KEY_LAST_SYNC + kidId);
    }

    /** Now, as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentDateTime() {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Calendar days from the first date to the second (both yyyy-MM-dd HH:mm:ss), kept within 0 and
     * MAX_SYNC_DAYS. A missing or unreadable first date gives MAX_SYNC_DAYS.
     */
    public static int getCountDatBetWeekTwoDat(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        // A sync with no earlier record asks for the full MAX_SYNC_DAYS.
        if (from == null || to == null) {
            return MAX_SYNC_DAYS;
        }
        try {
            // Whole calendar days are counted, not elapsed hours: from 23:50 one day to 00:10 the
            // next gives 1, even though only 20 minutes passed.
            long days = dayNumber(format.parse(to)) - dayNumber(format.parse(from));
            // Clamping happens before the cast, so an 8-day gap gives 5 and a "to" earlier than
            // "from" gives 0.
            return (int) Math.max(0, Math.min(MAX_SYNC_DAYS, days));
        } catch (ParseException e) {
            return MAX_SYNC_DAYS;
        }
    }

    /** Days since the epoch of the local calendar day of date. */
    private static long dayNumber(Date date) {
        // Takes the year, month and day in the device's time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        // Rebuilding that day as midnight UTC makes every day exactly 24 hours long, so the
        // division is exact even across daylight-saving changes.
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }

    // ---- ages

    /** Whole years from a yyyyMMdd birthday to today; 0 when it is missing or unreadable. */
    public static int getAgeFromFormat_yyyyMMdd(String birthday) {
        if (birthday == null) {
            return 0;
        }
        try {
            // ageOn does the counting; a null or unparsable birthday gives 0 rather than an
            // exception.
            return ageOn(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(birthday), new Date());
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A kid's birthday: not in the future and KID_MIN_AGE to KID_MAX_AGE years old today. */
    public static boolean isValidAge(Date birthday) {
        Date now = new Date();
        // A future birthday is refused before ageOn, which would otherwise return 0 or less.
        if (birthday == null || birthday.after(now)) {
            return false;
        }
        int age = ageOn(birthday, now);
        return age >= KID_MIN_AGE && age <= KID_MAX_AGE;
    }

    /** The mother's birthday: at least ADULT_AGE years old today. */
    public static boolean isValidAgeMore18(Date birthday) {
        // No separate future check is needed here: a future birthday gives an age below 0, which
        // fails the test.
        return birthday != null && ageOn(birthday, new Date()) >= ADULT_AGE;
    }

    private static int ageOn(Date birthday, Date day) {
        Calendar b = Calendar.getInstance();
        b.setTime(birthday);
        Calendar d = Calendar.getInstance();
        d.setTime(day);
        int age = d.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        // One year is taken off while this year's birthday is still ahead: a birthday on the 10th
        // checked on the 9th of the same month, ten years on, gives 9. A 29 February birthday
        // counts as reached only on 1 March in non-leap years.
        if (d.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                || (d.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && d.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    // ---- band rules

    /** gender "1" is a boy; anything else a girl. */
    public static int getRecomandStepByGender(String gender) {
        // A null gender also gets the girl goal, because "1".equals(null) is false.
        return "1".equals(gender) ? RECOMMENDED_STEPS_BOY : RECOMMENDED_STEPS_GIRL;
    }

    /** Stride length in cm, rounded, for a height in cm; type 1 is a boy, any other a girl. */
    public static int getStrideLength(int type, float heightCm) {
        float factor = type == 1 ? STRIDE_FACTOR_BOY : STRIDE_FACTOR_GIRL;
        // Example: a boy 120 cm tall gives 120 × 0.415 = 49.8, rounded to 50.
        return Math.round(heightCm * factor);
    }

    /** Binary-coded decimal byte to its value: 0x25 gives 25. */
    public static int parseToDecFromHex(int bcd) {
        // Only bits 4 to 7 and bits 0 to 3 are read: 0x59 gives 5 × 10 + 9 = 59, and any higher
        // bits are dropped.
        return ((bcd >> 4) & 0x0f) * 10 + (bcd & 0x0f);
    }

    // ---- views and images

    /** The bitmap as a JPEG, base64 without line breaks. */
    public static String parseImageToFormatBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; the alpha channel is not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP leaves out line breaks, so the text fits inside one JSON string value.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static void startAnimation(Activity activity, View view, int animationId) {
        Animation animation = AnimationUtils.loadAnimation(activity, animationId);
        // The animation is loaded with the activity as its context and runs on the view right
        // away.
        view.startAnimation(animation);
    }
}
