/*
 * Holds the fixed request vocabulary for the mobile API: a base server address and a set of action
 * constants. Most actions come as a pair, an int code and a string with the same name plus
 * _STRING, so a request can be picked by number and sent by its wire name. The int codes run from
 * 0 to 31 with no gaps or repeats, so each one is a distinct key. Every member is a public static
 * final constant, so nothing here changes at run time.
 */
package com.syvalor.milobeyond.networking;

public class RequestDataFactory {
    /**
     * Address of the server endpoint, with no trailing slash: the system property milobeyond.api
     * when it is set, read once when this class loads.
     */
    public static final String DEFAULT_DOMAIN_HOST = System.getProperty("milobeyond.api",
            "https://api-host.example/api/mobile_app");

    /**
     * Codes follow declaration order, each one more than the last, so a new action added at the
     * end would take 32.
     */
    public static final int ACTION_MOM_REGISTER = 0;
    public static final String ACTION_MOM_REGISTER_STRING = "sign_up";

    public static final int ACTION_MOM_SIGN_IN = 1;
    public static final String ACTION_MOM_SIGN_IN_STRING = "sign_in";

    public static final int ACTION_FORGOT_PASSWORD = 2;
    public static final String ACTION_FORGOT_PASSWORD_STRING = "forgot_password_submit";

    public static final int ACTION_LOAD_CLINIC = 3;
    public static final String ACTION_LOAD_CLINIC_STRING = "get_all_clinic";

    public static final int ACTION_LOAD_CLASS = 4;
    public static final String ACTION_LOAD_CLASS_STRING = "get_all_class_by_clinic";

    public static final int ACTION_ADD_KID = 5;
    public static final String ACTION_ADD_KID_STRING = "mom_kid_submit";

    /**
     * Pincode sign-in has two codes, 6 and 7, whose wire names differ only by the _kid suffix;
     * both are separate from plain sign-in at 1.
     */
    public static final int ACTION_MOM_SIGN_IN_CODE = 6;
    public static final String ACTION_MOM_SIGN_IN_CODE_STRING = "sign_in_pincode";

    public static final int ACTION_MOM_SIGN_IN_CODE_KID = 7;
    public static final String ACTION_MOM_SIGN_IN_CODE_KID_STRING = "sign_in_pincode_kid";

    public static final int ACTION_MOM_GET_ALL_KID = 8;
    public static final String ACTION_MOM_GET_ALL_KID_STRING = "mom_kid_get";

    /**
     * Kid records have separate codes to list (8), read one (15), add (5), edit (10) and delete
     * (9), each with its own wire name.
     */
    public static final int ACTION_MOM_DELETE_KID = 9;
    public static final String ACTION_MOM_DELETE_KID_STRING = "mom_kid_delete";

    public static final int ACTION_EDIT_KID = 10;
    public static final String ACTION_EDIT_KID_STRING = "mom_kid_edit_submit";

    public static final int ACTION_UPDATE_BAND_INFO = 11;
    public static final String ACTION_UPDATE_BAND_INFO_STRING = "kid_band_update";

    /**
     * Food reads and writes use codes 12, 14 and 16: listing all food, reading a kid's food, and
     * submitting food for a kid.
     */
    public static final int ACTION_GET_ALL_FOOD = 12;
    public static final String ACTION_GET_ALL_FOOD_STRING = "get_all_food";

    public static final int ACTION_FOOD_SUBMIT = 13;

    public static final int ACTION_GET_LASTED_FOOD = 14;
    public static final String ACTION_GET_LASTED_FOOD_STRING = "mom_kid_food_get";

    public static final int ACTION_MOM_GET_KID_DETAIL = 15;
    public static final String ACTION_MOM_GET_KID_DETAIL_STRING = "mom_kid_edit_get";

    public static final int ACTION_FOOD_FOR_KID_SUBMIT = 16;
    public static final String ACTION_FOOD_FOR_KID_SUBMIT_STRING = "mom_kid_food_submit";

    public static final int ACTION_MOM_CHAMPION_GET = 17;
    public static final String ACTION_MOM_CHAMPION_GET_STRING = "mom_kid_dashboard_get";

    public static final int ACTION_MOM_GET_PRIZE = 18;
    public static final String ACTION_MOM_GET_PRIZE_STRING = "get_all_prize";

    public static final int ACTION_KID_GET_CUSTOMIZE = 19;
    public static final String ACTION_KID_GET_CUSTOMIZE_STRING = "kid_customize_get";

    public static final int ACTION_KID_GET_SESSION = 20;
    public static final String ACTION_KID_GET_SESSION_STRING = "kid_session_get";

    /**
     * Band actions are split: 11 updates band info while 21 syncs kid data, and both stay distinct
     * from the session reads at 20 and 22.
     */
    public static final int ACTION_KID_SYNC_BAND = 21;
    public static final String ACTION_KID_SYNC_BAND_STRING = "mom_kid_data_sync";

    public static final int ACTION_KID_GET_SESSION_DETAIL = 22;
    public static final String ACTION_KID_GET_SESSION_DETAIL_STRING = "kid_session_detail_get";

    public static final int ACTION_KID_GET_ALL_AVATAR = 23;
    public static final String ACTION_KID_GET_ALL_AVATAR_STRING = "get_all_avatar";

    public static final int ACTION_KID_SUBMIT_CUSTOMIZE = 24;
    public static final String ACTION_KID_SUBMIT_CUSTOMIZE_STRING = "kid_customize_submit";

    public static final int ACTION_MOM_EDIT_SUBMIT = 25;
    public static final String ACTION_MOM_EDIT_SUBMIT_STRING = "mom_edit_submit";

    public static final int ACTION_MOM_EDIT_GET = 26;
    public static final String ACTION_MOM_EDIT_GET_STRING = "mom_edit_get";

    /**
     * Dictionary (27) joins avatars, clinics, classes, food and prizes as the get_all_ loads,
     * which name a whole list rather than one record.
     */
    public static final int ACTION_DICTIONARY = 27;
    public static final String ACTION_DICTIONARY_STRING = "get_all_dictionary";

    public static final int ACTION_KID_GET_SPORT_DAY = 28;
    public static final String ACTION_KID_GET_SPORT_DAY_STRING = "kid_sport_day_get";

    /**
     * Code 29 resends the activation link; the last two codes, 30 and 31, read a single milestone
     * and a milestone list.
     */
    public static final int ACTION_MOM_RESEND_ACTIVE_LINK = 29;
    public static final String ACTION_MOM_RESEND_ACTIVE_LINK_STRING = "resend_activate_submit";

    public static final int ACTION_KID_GET_MILE_STONE = 30;
    public static final String ACTION_KID_GET_MILE_STONE_STRING = "kid_milestone_get";

    public static final int ACTION_KID_GET_LIST_MILE_STONE = 31;
    public static final String ACTION_KID_GET_LIST_MILE_STONE_STRING = "kid_milestone_list_get";
}
