/*
 * Acts as both the request payload and the reply payload. Callers fill only the fields an action
 * needs, and Gson writes just those, because by default it skips null fields. Replies are decoded
 * into the same class, and each reader uses only the getters that match what its action returns. A
 * few lists, listHistoryData and listFoods, have both a setter and a getter, so the same shape
 * travels in both directions. getTotal_time_sign_in is the only getter that turns a missing value
 * into a default.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The one "data" object of every request and reply. Request fields have setters, reply fields
 * getters; numbers are boxed so that a field left unset is not sent. Keys: the property name with
 * its first letter lowercased, or the key a sibling model already uses (input_date,
 * list_history_data, list_band_data, chart, vitamin_analysis, list_avatar).
 */
public class JsonInfoAllData {
    @SerializedName("userId")
    private String userId;
    @SerializedName("kidId")
    private String kidId;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("confirm_password")
    private String confirm_password;
    @SerializedName("oldPassword")
    private String oldPassword;
    /**
     * Three separate pincode keys: the new value, the previous one when changing it, and the
     * user's own; each is sent only when set.
     */
    @SerializedName("pincode")
    private String pincode;
    @SerializedName("oldPincode")
    private String oldPincode;
    @SerializedName("userPincode")
    private String userPincode;
    @SerializedName("platform")
    private String platform;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("appId")
    private String appId;
    @SerializedName("userType")
    private String userType;
    @SerializedName("sessionId")
    private String sessionId;
    @SerializedName("name")
    private String name;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("address")
    private String address;
    @SerializedName("dob")
    private String dob;
    @SerializedName("avatarBase64")
    private String avatarBase64;
    @SerializedName("picture")
    private String picture;
    /**
     * gender goes out as a JSON number while kidGender goes out as a string, so the two are not
     * interchangeable even when they carry the same value.
     */
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("kidGender")
    private String kidGender;
    @SerializedName("weight")
    private String weight;
    @SerializedName("height")
    private String height;
    @SerializedName("clinicId")
    private String clinicId;
    @SerializedName("classId")
    private String classId;
    @SerializedName("bandId")
    private String bandId;
    @SerializedName("bandName")
    private String bandName;
    /**
     * Boxed here so an update can send only the styles being changed; Children decodes the same
     * keys as ints that default to 0.
     */
    @SerializedName("kid_face_style")
    private Integer kid_face_style;
    @SerializedName("kid_hair_style")
    private Integer kid_hair_style;
    @SerializedName("kid_glass_style")
    private Integer kid_glass_style;
    /**
     * The Java name differs from the key, so renaming the field leaves the wire format alone,
     * while editing the annotation changes it.
     */
    @SerializedName("input_date")
    private String inputDate;
    /**
     * The totals keys mix camelCase and snake_case, and each must match exactly. An Integer holds
     * whole numbers only, so a nutrient sum such as 12.6 must be rounded or truncated by the
     * caller before it is set.
     */
    @SerializedName("totalKcal")
    private Integer totalKcal;
    @SerializedName("totalFat")
    private Integer totalFat;
    @SerializedName("totalProtein")
    private Integer totalProtein;
    @SerializedName("totalCarbon")
    private Integer totalCarbon;
    @SerializedName("total_fiber")
    private Integer total_fiber;
    @SerializedName("total_vitB1")
    private Integer total_vitB1;
    @SerializedName("total_vitC")
    private Integer total_vitC;
    @SerializedName("total_canxi")
    private Integer total_canxi;
    @SerializedName("total_sat")
    private Integer total_sat;
    /**
     * Decodes into BandDateData when read from a reply and is written from the same list when set.
     */
    @SerializedName("list_history_data")
    private ArrayList<BandDateData> listHistoryData;
    /**
     * Request-only: it has a setter and no getter, so band readings go out here but are never read
     * back from this field.
     */
    @SerializedName("list_band_data")
    private ArrayList<BandDataInDay> listBandData;
    /**
     * One ListFoodTypeData per meal type; the same structure is sent when saving and read when
     * loading.
     */
    @SerializedName("listFoods")
    private ArrayList<ListFoodTypeData> listFoods;
    /**
     * Reply-only, filled by Gson when the reply carries the signed-in user's profile.
     */
    @SerializedName("user_data")
    private UserProfile user_data;
    @SerializedName("listClinic")
    private ArrayList<ClinicData> listClinic;
    @SerializedName("listClass")
    private ArrayList<ClassData> listClass;
    @SerializedName("dictionary")
    private DictionaryData dictionary;
    /**
     * Unlike the other lists, this key decodes into a ListChildren object rather than an
     * ArrayList, so the reply must carry an object there.
     */
    @SerializedName("listChildren")
    private ListChildren listChildren;
    @SerializedName("kidData")
    private Children kidData;
    @SerializedName("champion_activity")
    private ChampionActivities champion_activity;
    @SerializedName("champion_nutrition")
    private ChampionNutrition champion_nutrition;
    @SerializedName("champion_reward")
    private ChampionReward champion_reward;
    @SerializedName("kid_stage")
    private String kid_stage;
    /**
     * Decodes into the nested ChampionNutrition.ChartPercentData type, the same type
     * ChampionNutrition uses for its own chart.
     */
    @SerializedName("chart")
    private ChampionNutrition.ChartPercentData chart;
    @SerializedName("vitamin_analysis")
    private String vitamin_analysis;
    @SerializedName("listPrize")
    private ArrayList<PrizeSeeRewardData> listPrize;
    @SerializedName("total_time_sign_in")
    private Integer total_time_sign_in;
    /**
     * The field name suggests a single link, but the list_avatar key holds a list of avatar
     * objects, and getAvatar_url returns that whole list.
     */
    @SerializedName("list_avatar")
    private ArrayList<CustomAvatarData.CustomAvatarObject> avatar_url;
    @SerializedName("listSport")
    private ArrayList<SportDayData> listSport;

    /**
     * Every setter only stores its value. A reused instance still sends fields left from an
     * earlier action unless they are set back to null.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirm_password(String confirm_password) {
        this.confirm_password = confirm_password;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setOldPincode(String oldPincode) {
        this.oldPincode = oldPincode;
    }

    public void setUserPincode(String userPincode) {
        this.userPincode = userPincode;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setAvatarBase64(String avatarBase64) {
        this.avatarBase64 = avatarBase64;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Setting null again removes gender from the next request.
     */
    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setKidGender(String kidGender) {
        this.kidGender = kidGender;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setBandId(String bandId) {
        this.bandId = bandId;
    }

    public void setBandName(String bandName) {
        this.bandName = bandName;
    }

    public void setKid_face_style(Integer kid_face_style) {
        this.kid_face_style = kid_face_style;
    }

    public void setKid_hair_style(Integer kid_hair_style) {
        this.kid_hair_style = kid_hair_style;
    }

    public void setKid_glass_style(Integer kid_glass_style) {
        this.kid_glass_style = kid_glass_style;
    }

    public void setInputDate(String inputDate) {
        this.inputDate = inputDate;
    }

    public void setTotalKcal(Integer totalKcal) {
        this.totalKcal = totalKcal;
    }

    public void setTotalFat(Integer totalFat) {
        this.totalFat = totalFat;
    }

    public void setTotalProtein(Integer totalProtein) {
        this.totalProtein = totalProtein;
    }

    public void setTotalCarbon(Integer totalCarbon) {
        this.totalCarbon = totalCarbon;
    }

    public void setTotal_fiber(Integer total_fiber) {
        this.total_fiber = total_fiber;
    }

    public void setTotal_vitB1(Integer total_vitB1) {
        this.total_vitB1 = total_vitB1;
    }

    public void setTotal_vitC(Integer total_vitC) {
        this.total_vitC = total_vitC;
    }

    public void setTotal_canxi(Integer total_canxi) {
        this.total_canxi = total_canxi;
    }

    public void setTotal_sat(Integer total_sat) {
        this.total_sat = total_sat;
    }

    public ArrayList<BandDateData> getListHistoryData() {
        return listHistoryData;
    }

    public void setListHistoryData(ArrayList<BandDateData> listHistoryData) {
        this.listHistoryData = listHistoryData;
    }

    public void setListBandData(ArrayList<BandDataInDay> listBandData) {
        this.listBandData = listBandData;
    }

    public ArrayList<ListFoodTypeData> getListFoods() {
        return listFoods;
    }

    public void setListFoods(ArrayList<ListFoodTypeData> listFoods) {
        this.listFoods = listFoods;
    }

    public UserProfile getUser_data() {
        return user_data;
    }

    public ArrayList<ClinicData> getListClinic() {
        return listClinic;
    }

    public ArrayList<ClassData> getListClass() {
        return listClass;
    }

    public DictionaryData getDictionary() {
        return dictionary;
    }

    public ListChildren getListChildren() {
        return listChildren;
    }

    public Children getKidData() {
        return kidData;
    }

    public ChampionActivities getChampion_activity() {
        return champion_activity;
    }

    public ChampionNutrition getChampion_nutrition() {
        return champion_nutrition;
    }

    public ChampionReward getChampion_reward() {
        return champion_reward;
    }

    public String getKid_stage() {
        return kid_stage;
    }

    public ChampionNutrition.ChartPercentData getChart() {
        return chart;
    }

    public String getVitamin_analysis() {
        return vitamin_analysis;
    }

    public ArrayList<PrizeSeeRewardData> getListPrize() {
        return listPrize;
    }

    /**
     * Unboxing a null Integer would throw NullPointerException, so a reply without the key yields
     * 0 instead.
     */
    public int getTotal_time_sign_in() {
        return total_time_sign_in == null ? 0 : total_time_sign_in;
    }

    public ArrayList<CustomAvatarData.CustomAvatarObject> getAvatar_url() {
        return avatar_url;
    }

    public ArrayList<SportDayData> getListSport() {
        return listSport;
    }

}
