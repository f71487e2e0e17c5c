/*
 * Holds strings shared across the app: intent extra keys, toast and error texts, the action bar
 * color, contact details and the server base URL that request paths such as shareofshelf/add are
 * added to.
 */
package com.lorvalor.anchor.utilities;

public class ConstantValues {

    public static String SQL_ERROR = "SQL_ERROR";
    public static String INTENT_TIME = "INTENT_TIME";
    public static String INTENT_TITLE = "INTENT_TITLE";
    public static String INTENT_MESSAGE = "INTENT_MESSAGE";
    public static String INTENT_DATE = "INTENT_DATE";

    public static String APP_NAME = "Anchor Analytics";

    public static String SUCCESS_POSTING = "Success";

    public static String ERROR_POSTING = "An Error Occured";
    public static String GENERAL_ERROR = "An error occured. Retry";
    public static String LOGIN_ERROR = "Invalid Login Credentials";
    public static String ERROR_INTERNET = "Check your internet connection. Disconnet and reconnect then retry";
    public static String PHOTO_SAVED = "Photo Saved";
    public static String CAMPAIGN_SELECTED = "Campaign Selected";
    public static String RETRIEVING_LOCATION = "Retrieving location.Press Submit Again";
    public static String TURN_LOCATION_ON_OFF = "Turn your Location Off then Turn it On";
    public static String FILL_IN_ALL_FIELDS_ERROR = "Fill in All Fields";
    public static String SELECT_CAMPAIGN = "Select Campaign";

    public static String SHORT_CODE_SUCCESS_RESPONSE = "Successfull";
    /**
     * Parsed with Color.parseColor, so it must stay in #RRGGBB or #AARRGGBB form.
     */
    public static String ACTION_BAR_BACKGROUND = "#1246ff";

    public static String ABOUT_PHONE = "+10000000000";
    public static String ABOUT_EMAIL = "info@company.example";


    // The anchor.base_url system property points the app at another server, such as the stand-in.
       public static String BASE_URL = System.getProperty("anchor.base_url", "http://203.0.113.10/anchor/api/");

    public static String SHARE_ID = "SHARE_ID";
    /**
     * Keys for the intent extras that the share-of-shelf screen reads for its title and for
     * product_id and sku_id.
     */
    public static String PRODUCT_ID = "PRODUCT_ID";
    public static String PRODUCT_NAME = "PRODUCT_NAME";
    public static String SKU_NAME = "SKU_NAME";
    public static String SKU_ID = "SKU_ID";

}
