/*
 * Holds the SDK's fixed version and platform tags, lists of hosts, the base request URL and the
 * endpoint paths that are appended to it. Each path is built once, when the class loads, from
 * "index.php/", the version tag and an action name; for example, INIT becomes
 * "index.php/msdk/init?generation=2". Most fields are public and non-final, so other code can
 * reassign them while the SDK runs.
 */
package com.sy277.sdk.api;

public class Constant {

    public static final String SDK_VERSION = "v9.0";
    private static final String SDK_VERSION_TAG="msdk";
    public static final String SDK_PLATFORM = "gamehub";

    public static String[] HTTPS_URLS = {
            "gamehub.example",
            "mirrorone.example",
            "mirrortwo.example"

    };

    public static String[] HTTP_URLS = {
            "backupone.example",
            "backuptwo.example",
            "backupthree.example"
    };


    public static String REQUEST_URL = "https://sdk.gamehub.example/";
    public static String REQUEST_DOMAIN = "gamehub";

    public static String INIT="index.php/"+SDK_VERSION_TAG+"/init?generation=2";
    public static String REFRESH_GAME_DATA="index.php/"+SDK_VERSION_TAG+"/game_data";
    public static String BUOY_INFO="index.php/"+SDK_VERSION_TAG+"/get_buoy_info";
    public static boolean IS_TOUTIAOSDK_INITED = false;
    public static String GET_USER_CERTIFICATION="index.php/"+SDK_VERSION_TAG+"/get_user_certification";
    public static String UPDATE_USER_GAME_ONLINE="index.php/"+SDK_VERSION_TAG+"/update_user_game_time";
    /**
     * This is the only endpoint path that sits under "sdkapi" instead of the version tag.
     */
    public static String ANALYTICS_SPEED="index.php/sdkapi/upload_speed_data";
    public static String CERTIFICATION_PAGE="index.php/"+SDK_VERSION_TAG+"/certification_page";


}
