/*
 * Gson-mapped set of six strings, each read from its own JSON key and exposed through a getter and
 * setter pair. The fields are private, but Gson fills them by reflection, so no setter call is
 * needed during parsing. Any key absent from the JSON leaves its field null.
 */
package com.syvalor.milobeyond.model;

import com.google.gson.annotations.SerializedName;

public class DictionaryData {
    /**
     * The annotation string, not the Java field name, decides which JSON key fills this value.
     */
    @SerializedName("milo_champion")
    private String milo_champion;
    @SerializedName("faq")
    private String faq;
    @SerializedName("contact_support")
    private String contact_support;
    @SerializedName("app_version")
    private String app_version;
    @SerializedName("term_service")
    private String term_service;
    @SerializedName("privacy_policy")
    private String privacy_policy;

    public String getMilo_champion() {
        return milo_champion;
    }

    public void setMilo_champion(String milo_champion) {
        this.milo_champion = milo_champion;
    }

    public String getFaq() {
        return faq;
    }

    public void setFaq(String faq) {
        this.faq = faq;
    }

    public String getContact_support() {
        return contact_support;
    }

    public void setContact_support(String contact_support) {
        this.contact_support = contact_support;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getTerm_service() {
        return term_service;
    }

    public void setTerm_service(String term_service) {
        this.term_service = term_service;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public void setPrivacy_policy(String privacy_policy) {
        this.privacy_policy = privacy_policy;
    }
}
