/*
 * Gson-mapped wrapper around a list of avatar entries read from the "list_avatar" key. Each entry
 * holds two image URLs, one for the avatar and one for the full body. It also holds three integer
 * style codes for glasses, face and hair. The fields are package-private, so code outside this
 * package goes through the accessors.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomAvatarData {

    /**
     * Despite its name, this field holds the whole entry list, because its JSON key is
     * "list_avatar". So getAvatar_url returns entries, not a URL.
     */
    @SerializedName("list_avatar")
    ArrayList<CustomAvatarObject> avatar_url;

    public ArrayList<CustomAvatarObject> getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(ArrayList<CustomAvatarObject> avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * Non-static inner class, so creating an entry in code needs an enclosing CustomAvatarData
     * instance.
     */
    public class CustomAvatarObject {
        @SerializedName("avatar_url")
        String avatar_url;
        @SerializedName("avatar_full_body_url")
        String avatar_full_body_url;
        /**
         * The Java name differs from the JSON key. Renaming the field keeps the mapping, while
         * editing the annotation string breaks it.
         */
        @SerializedName("kid_glass_style")
        int kidGlassStyle;

        @SerializedName("kid_face_style")
        int kidFaceStyle;
        @SerializedName("kid_hair_style")
        int kid_hair_style;

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public String getAvatar_full_body_url() {
            return avatar_full_body_url;
        }

        public void setAvatar_full_body_url(String avatar_full_body_url) {
            this.avatar_full_body_url = avatar_full_body_url;
        }

        public int getKidGlassStyle() {
            return kidGlassStyle;
        }

        public void setKidGlassStyle(int kidGlassStyle) {
            this.kidGlassStyle = kidGlassStyle;
        }

        public int getKidFaceStyle() {
            return kidFaceStyle;
        }

        public void setKidFaceStyle(int kidFaceStyle) {
            this.kidFaceStyle = kidFaceStyle;
        }

        public int getKid_hair_style() {
            return kid_hair_style;
        }

        public void setKid_hair_style(int kid_hair_style) {
            this.kid_hair_style = kid_hair_style;
        }
    }

}
