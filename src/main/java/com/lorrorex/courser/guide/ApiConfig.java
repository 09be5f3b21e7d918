package com.lorrorex.courser.guide;

/**
 * Server addresses, build switches and the ids of the third-party services.
 * <p>
 * The server base comes from the system property "courser.server" (for example
 * -Dcourser.server=http://localhost:8800/) and defaults to this machine. It always ends with '/',
 * because ApiUrls appends paths such as "user/register/telnum" to it. The college service's base
 * comes the same way from "courser.college".
 */
public class ApiConfig {

    public static final String SERVER_PROPERTY = "courser.server";

    public static final String DEFAULT_SERVER = "http://localhost:8800/";

    public static final String COLLEGE_PROPERTY = "courser.college";

    public static final String DEFAULT_COLLEGE = "http://college-api.example/";

    public static final String API_URL = serverBase(SERVER_PROPERTY, DEFAULT_SERVER);

    public static final String COLLEGE_URL = serverBase(COLLEGE_PROPERTY, DEFAULT_COLLEGE);

    public static final String API_URL_SECURE = API_URL;

    public static final String POST_URL = API_URL + "p/";

    /**
     * 0 development, 1 release, 2 development test, 3 release test.
     */
    public static int environment = 0;

    public static boolean debugFlag = false;

    /**
     * Selects the test ids of the payment and push services.
     */
    public static boolean sandboxEnabled = false;

    /**
     * Turns on the periodic refresh of the side menu.
     */
    public static boolean sandboxFlag = false;

    // Third-party ids: placeholders, to be replaced by the ids of a registered app.
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    public static final String SHARE_APP_ID = "YOUR_WEIBO_APP_KEY";
    public static final String SHARE_URL = API_URL + "share/";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_TEST_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_TEST_APP_SECRET";
    public static final String WECHAT_PAY_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_PAY_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * True when the debug displays (such as the player's info panel) stay hidden, that is outside
     * debug builds.
     */
    public static boolean getDao() {
        return !debugFlag;
    }

    private static String serverBase(String property, String fallback) {
        String base = System.getProperty(property, fallback);
        return base.endsWith("/") ? base : base + "/";
    }
}
