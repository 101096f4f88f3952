/*
 * Holds the signed-in user's profile decoded from a reply's user_data, including the access token.
 * Only listClinic has a setter, so the clinic list can be attached after sign-in while every other
 * field stays as decoded.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The signed-in mother as the server sends it in user_data, plus the clinics loaded after sign-in.
 */
public class UserProfile {
    @SerializedName("id")
    private String id;
    /**
     * Same key as the envelope field in JsonInfoUsing, but nothing in this class copies it across.
     */
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("dob")
    private String dob;
    @SerializedName("phone")
    private String phone;
    @SerializedName("address")
    private String address;
    /**
     * Initialized so that a profile without an avatar key returns an empty string, not null, from
     * getAvatar.
     */
    @SerializedName("avatar")
    private String avatar = "";
    @SerializedName("listClinic")
    private ArrayList<ClinicData> listClinic;

    public UserProfile() {
    }

    public String getId() {
        return id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getDob() {
        return dob;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public ArrayList<ClinicData> getListClinic() {
        return listClinic;
    }

    public void setListClinic(ArrayList<ClinicData> listClinic) {
        this.listClinic = listClinic;
    }

}
