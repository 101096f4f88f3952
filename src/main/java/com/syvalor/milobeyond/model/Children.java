/*
 * Holds one kid record decoded by Gson, with each field filled from the JSON key in its
 * SerializedName and left at its default when that key is absent. Scalar values mostly stay as the
 * server's strings; the three style numbers, the star total and the sport-day count are ints, and
 * nested objects and lists decode into the sibling model types. After decoding, only the avatar
 * head, the avatar body and the device sync can be replaced through setters. getFoodCacheKey
 * builds a string key from the id.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A kid as the server sends it (kid list, kid detail, sessions, milestones, avatar).
 */
public class Children {
    /**
     * The only public field, so it can be read or written without getId; getFoodCacheKey builds on
     * it.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    private String name;
    @SerializedName("gender")
    private String gender;
    @SerializedName("dob")
    private String dob;
    @SerializedName("height")
    private String height;
    @SerializedName("weight")
    private String weight;
    /**
     * The key is bMI with a lowercase b, and Gson matches keys exactly, so a reply sending BMI
     * would leave this null.
     */
    @SerializedName("bMI")
    private String bMI;
    @SerializedName("grade")
    private String grade;
    @SerializedName("picture")
    private String picture;
    @SerializedName("customAvatarHead")
    private String customAvatarHead;
    @SerializedName("customAvatarBody")
    private String customAvatarBody;
    @SerializedName("thumbnail_url")
    private String thumbnail_url;
    @SerializedName("clinic_id")
    private String clinic_id;
    @SerializedName("classId")
    private String classId;
    @SerializedName("bandId")
    private String bandId;
    /**
     * Replaceable through setDeviceSync, so it may hold a value set locally rather than the one
     * the server sent.
     */
    @SerializedName("deviceSync")
    private BandDevice deviceSync;
    /**
     * These style numbers decode to 0 when the key is missing, because an int cannot hold null, so
     * 0 may mean either absent or a real style.
     */
    @SerializedName("kid_face_style")
    private int kid_face_style;
    @SerializedName("kid_hair_style")
    private int kid_hair_style;
    @SerializedName("kid_glass_style")
    private int kid_glass_style;
    @SerializedName("kidStage")
    private String kidStage;
    @SerializedName("total_star")
    private int total_star;
    @SerializedName("sport_day")
    private int sport_day;
    @SerializedName("activity")
    private SessionActivity activity;
    @SerializedName("sessionData")
    private SessionData sessionData;
    @SerializedName("coachData")
    private CoachData coachData;
    /**
     * These lists stay null, not empty, when the reply omits them, so callers must check before
     * iterating.
     */
    @SerializedName("list_session")
    private ArrayList<SessionData> list_session;
    @SerializedName("list_milestone")
    private ArrayList<MileStoneData> list_milestone;
    @SerializedName("listGroupBadges")
    private ArrayList<BadgeData> listGroupBadges;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getBMI() {
        return bMI;
    }

    public String getGrade() {
        return grade;
    }

    public String getPicture() {
        return picture;
    }

    public String getCustomAvatarHead() {
        return customAvatarHead;
    }

    public void setCustomAvatarHead(String customAvatarHead) {
        this.customAvatarHead = customAvatarHead;
    }

    public String getCustomAvatarBody() {
        return customAvatarBody;
    }

    public void setCustomAvatarBody(String customAvatarBody) {
        this.customAvatarBody = customAvatarBody;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getClinic_id() {
        return clinic_id;
    }

    public String getClassId() {
        return classId;
    }

    public String getBandId() {
        return bandId;
    }

    public BandDevice getDeviceSync() {
        return deviceSync;
    }

    public void setDeviceSync(BandDevice deviceSync) {
        this.deviceSync = deviceSync;
    }

    public int getKid_face_style() {
        return kid_face_style;
    }

    public int getKid_hair_style() {
        return kid_hair_style;
    }

    public int getKid_glass_style() {
        return kid_glass_style;
    }

    public String getKidStage() {
        return kidStage;
    }

    public int getTotal_star() {
        return total_star;
    }

    public int getSport_day() {
        return sport_day;
    }

    public SessionActivity getActivity() {
        return activity;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public CoachData getCoachData() {
        return coachData;
    }

    public ArrayList<SessionData> getList_session() {
        return list_session;
    }

    public ArrayList<MileStoneData> getList_milestone() {
        return list_milestone;
    }

    public ArrayList<BadgeData> getListGroupBadges() {
        return listGroupBadges;
    }

    /**
     * Key of the local cache of the foods picked for this kid on a date for one meal type.
     */
    public String getFoodCacheKey(String date, String type) {
        // With id 7, a date string d and type 2, the key is 7_d_2. A null id or argument appears
        // as the text null, because string concatenation renders null that way.
        return id + "_" + date + "_" + type;
    }

}
