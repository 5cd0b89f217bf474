/*
 * Central table of identifiers, intent action names and server URLs used across the app. URLs are
 * built by string concatenation when the class loads, so changing a domain or code constant
 * changes every URL built from it. Three groups exist: broadcast action strings under the package
 * name, endpoints on MELON_DOMAIN (HTTPS plus two websocket paths), and REST endpoints on
 * SIMPLE_DOMAIN under /api/1/ and the app code.
 */
package com.obvevo.singleparentdatingsite;

public class SimpleConstants {
    /**
     * CAYIR_CODE, MELON_NAMESPACE and SIMPLE_CODE hold the same text but are separate constants;
     * in this class only SIMPLE_CODE feeds the API paths, so changing one leaves the others alone.
     */
    public static final String CAYIR_CODE = "simple_parent";
    public static final String CAYIR_ROOM = "simple_parent.g";
    public static final String MELON_NAMESPACE = "simple_parent";
    public static final String SIMPLE_CODE = "simple_parent";
    public static final String PACKAGE = "com.obvevo.singleparentdatingsite";

    //Sending-Receiving intents
    public static final String MELON_MESSAGE_TO_CLIENT = PACKAGE + ".message_to_client";
    /**
     * Action names are the package plus a suffix, e.g.
     * "com.obvevo.singleparentdatingsite.message_to_server"; senders and receivers must use the
     * same constant to match.
     */
    public static final String MELON_MESSAGE_TO_SERVER = PACKAGE + ".message_to_server";
    public static final String CAYIR_MESSAGE_TO_CLIENT = PACKAGE + ".cayir_message_to_client";
    public static final String CAYIR_MESSAGE_TO_SERVER = PACKAGE + ".cayir_message_to_server";
    // held only by this app (a signature permission), so no other app sends or receives those intents
    public static final String MESSAGE_PERMISSION = PACKAGE + ".permission.MESSAGES";

    //ADs ids
    public static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String AD_UNIT_ID_BANNER = "YOUR_BANNER_AD_UNIT_ID";

    //Analytics ids
    public static final String ANALYTICS_PROPERTY_ID = "." ;


    //GCM ids
    public static final String GCM_SENDER_ID_MELON_NEW = "YOUR_GCM_SENDER_ID_MELON_NEW";
    public static final String GCM_SENDER_ID_MELON = "YOUR_GCM_SENDER_ID_MELON";
    public static final String GCM_SENDER_ID_SIMPLE = "YOUR_GCM_SENDER_ID_SIMPLE";

    //Melon API URLs
    public static final String MELON_DOMAIN = "chat.example";
    public static final String MELON_URL = "https://" + MELON_DOMAIN;
    /**
     * Both websocket URLs share the chat domain with the HTTPS endpoints and differ only by path.
     */
    public static final String MELON_WS_URL = "wss://" + MELON_DOMAIN + "/chatsocket";
    public static final String CAYIR_WS_URL = "wss://" + MELON_DOMAIN + "/cayirsocket";
    public static final String MELON_API_CREATE_USER = MELON_URL + "/api/1/create_user";
    public static final String MELON_API_GET_USER_TOKEN = MELON_URL + "/api/1/get_user_token";
    public static final String MELON_API_UPDATE_GCM_ID_WITH_NAMESPACE = MELON_URL + "/api/1/update_gcm_id_with_namespace";

    //Simple API URLs
    public static final String SIMPLE_DOMAIN = "api.example:8081";
    public static final String SIMPLE_URL = "https://" + SIMPLE_DOMAIN;
    /**
     * Both image bases end with "/" because callers append a file name, as in username + ".jpg".
     */
    public static final String SIMPLE_IMAGE_PROFILE_URL = "https://images.example/apps/simple_parent/images/profile/" ;
    public static final String SIMPLE_IMAGE_PROFILE_50_URL = "https://images.example/apps/simple_parent/images/profile_50/" ;
    public static final String SIMPLE_API_GET_PLACES = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/get_places";
    /**
     * Unlike the other endpoints it ends in a slash, so anything appended becomes a further path
     * segment.
     */
    public static final String SIMPLE_API_GET_PROFILE_INFO = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/get_profile_info/";
    public static final String SIMPLE_API_LATEST_PROFILES = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/latest_profiles";
    public static final String SIMPLE_API_SEARCH_PROFILES = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/search_profiles";
    public static final String SIMPLE_API_SEARCH_PROFILES_WITH_USERNAME = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/search_profile_with_username";
    public static final String SIMPLE_API_MELON_SIGNIN = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/melon_signin";
    public static final String SIMPLE_API_UPDATE_LAST_SEEN = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/update_last_seen";
    public static final String SIMPLE_API_FAVORITE_ADD = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorite_add";
    public static final String SIMPLE_API_FAVORITE_DELETE = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorite_delete";
    public static final String SIMPLE_API_FAVORITED_ME_LIST = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorited_me_list";
    public static final String SIMPLE_API_FAVORITE_LIST = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/favorite_list";
    public static final String SIMPLE_API_NOTIFICATION_LIST = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/notification_list";
    public static final String SIMPLE_API_IS_FAVORITED = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/is_favorited";
    public static final String SIMPLE_API_FEEDBACK_ADD = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/feedback_add";
    public static final String SIMPLE_API_PROFILE_UPDATE = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/profile_update";
    public static final String SIMPLE_API_PROFILE_PHOTO_UPDATE = SIMPLE_URL + "/api/1/" + SIMPLE_CODE + "/profile_photo_update";

}
