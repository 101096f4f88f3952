/*
 * Creates a fresh mother account on the test server through its JSON API. It then stores the
 * result in PreferenceManager as user id, token and profile, so tests can open the screens that
 * follow sign-in directly. create signs up and signs in, then fetches every clinic and each
 * clinic's classes before saving the profile. addKid and pairBand make further calls with the id
 * and token it kept. Every call goes through post, which sends one action per HTTP POST to the URL
 * in the milobeyond.api system property and throws on any status other than 1.
 */
package com.syvalor.milobeyond.activityforMom;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvalor.milobeyond.AppTestSupport;
import com.syvalor.milobeyond.stubband.StubBand;
import com.syvalor.milobeyond.model.UserProfile;
import com.syvalor.milobeyond.utils.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;
import java.util.UUID;

/**
 * A new mother, signed up and signed in on the server replacement, stored as the sign-in screen stores her (user id,
 * token, profile with clinics and their classes), so the screens after sign-in can be started directly.
 */
public final class SignedInMom {

    /**
     * Every account shares this password and PIN, so tests can sign in or unlock with these
     * constants.
     */
    public static final String PASSWORD = "Secret12";
    public static final String PIN = "4321";

    public final String email;
    public final String id;
    public final String token;

    /**
     * Private, so instances only come from create after the account really exists on the server.
     */
    private SignedInMom(String email, String id, String token) {
        this.email = email;
        this.id = id;
        this.token = token;
    }

    public static SignedInMom create(String name) {
        // Starts the server and gives PreferenceManager its context before anything is saved.
        AppTestSupport.startServer();
        PreferenceManager.setContext(RuntimeEnvironment.getApplication());
        // Eight characters of a random UUID keep addresses distinct across tests in one run.
        String email = "h10-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        JsonObject d = new JsonObject();
        d.addProperty("name", name);
        d.addProperty("email", email);
        d.addProperty("password", PASSWORD);
        d.addProperty("confirm_password", PASSWORD);
        d.addProperty("pincode", PIN);
        d.addProperty("mobile", "91234567");
        d.addProperty("address", "1 Park Road");
        d.addProperty("dob", "19850415");
        // Sign-up's reply data is ignored and only its status matters; the email fills the token
        // slot because no token exists yet.
        post("sign_up", email, d);
        d = new JsonObject();
        d.addProperty("email", email);
        d.addProperty("password", PASSWORD);
        // The user object from sign-in becomes the stored profile once clinics are added to it.
        JsonObject user = post("sign_in", email, d).getAsJsonObject("user_data");
        String id = user.get("id").getAsString();
        String token = user.get("access_token").getAsString();
        d = new JsonObject();
        d.addProperty("userId", id);
        JsonArray clinics = post("get_all_clinic", token, d).getAsJsonArray("listClinic");
        // The same data object is reused, with clinicId overwritten on each pass. Each clinic
        // object gets a listClass array from its own class request, giving the nested shape
        // UserProfile is read from.
        for (JsonElement c : clinics) {
            d.addProperty("clinicId", c.getAsJsonObject().get("id").getAsString());
            c.getAsJsonObject().add("listClass", post("get_all_class_by_clinic", token, d).get("listClass"));
        }
        user.add("listClinic", clinics);
        // Round-tripping through UserProfile means the stored JSON holds only what that model
        // maps, as sign-in would store it.
        UserProfile profile = new Gson().fromJson(user, UserProfile.class);
        PreferenceManager.setUserId(id);
        PreferenceManager.setUserAccessToken(token);
        PreferenceManager.setUserInfo(new Gson().toJson(profile));
        return new SignedInMom(email, id, token);
    }

    /** Registers a kid on the server (gender 1 boy, 2 girl) with no photo; returns the kid's JSON. */
    public JsonObject addKid(String name, int gender, String dob, String height, String weight) {
        // Delegates with a null colour, so no picture field is sent.
        return addKid(name, gender, dob, height, weight, null);
    }

    /**
     * Registers a kid on the server (gender 1 boy, 2 girl) in the first clinic's first class, with a photo of one
     * colour unless photoColour is null; returns the kid's JSON.
     */
    public JsonObject addKid(String name, int gender, String dob, String height, String weight, Integer photoColour) {
        JsonObject d = new JsonObject();
        d.addProperty("userId", id);
        // Always uses the first clinic and that clinic's first class; an empty list makes get(0)
        // throw.
        JsonObject clinic = post("get_all_clinic", token, d).getAsJsonArray("listClinic").get(0).getAsJsonObject();
        d.addProperty("clinicId", clinic.get("id").getAsString());
        JsonObject cls = post("get_all_class_by_clinic", token, d).getAsJsonArray("listClass").get(0).getAsJsonObject();
        d.addProperty("classId", cls.get("id").getAsString());
        d.addProperty("name", name);
        d.addProperty("gender", gender);
        d.addProperty("dob", dob);
        d.addProperty("height", height);
        d.addProperty("weight", weight);
        if (photoColour != null) {
            // A 40 by 40 PNG of one colour, sent Base64-encoded as picture, lets a test compare a
            // shown pixel against photoColour.
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(photoColour);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, png);
            d.addProperty("picture", Base64.getEncoder().encodeToString(png.toByteArray()));
        }
        return post("mom_kid_submit", token, d).getAsJsonObject("kidData");
    }

    /** Pairs the band with the kid on the server, as ChooseBandActivity does, and returns the kid's new data. */
    public JsonObject pairBand(JsonObject kid, StubBand band) {
        JsonObject d = new JsonObject();
        d.addProperty("userId", id);
        d.addProperty("kidId", kid.get("id").getAsString());
        // The band's address is what the server receives as bandId.
        d.addProperty("bandId", band.getAddress());
        d.addProperty("bandName", band.getName());
        return post("kid_band_update", token, d).getAsJsonObject("kidData");
    }

    /** Posts one action as the app does and returns the reply's data; fails unless the status is 1. */
    public static JsonObject post(String action, String token, JsonObject data) {
        // Every request has the same envelope: action name, access token and the action's data
        // object.
        JsonObject req = new JsonObject();
        req.addProperty("action", action);
        req.addProperty("access_token", token);
        req.add("data", data);
        try {
            // A missing system property gives a null URL spec, which fails as an IOException and
            // is rethrown below.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("milobeyond.api")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(req.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes next() return the whole body as one token.
                JsonObject reply = JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
                // Any status other than 1 throws with the action name and full reply, so a failed
                // setup step stops the test at once.
                if (reply.get("status").getAsInt() != 1) {
                    throw new IllegalStateException(action + ": " + reply);
                }
                return reply.getAsJsonObject("data");
            }
        } catch (java.io.IOException e) {
            // IO failures, including an HTTP error status raised by getInputStream, become
            // unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
