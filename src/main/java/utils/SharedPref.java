/*
 * Central list of key names for stored user and tracking settings. The class is abstract and has
 * only static fields, so it is used by name and never instantiated. The USER_ and id fields are
 * static but not final and can be reassigned at run time, which changes the key every reader uses.
 * The KEY_ fields are final.
 */
package utils;

public abstract class SharedPref {

    public static String USER_NAME = "user_name";
    public static String USER_FULLNAME = "user_fullname";
    public static String USER_ID = "UserId";
    public static String USER_EMAIL = "email_id";
    public static String USER_TOKEN = "access_token";
    public static String CUSTOM_ID = "customerId";
    public static String LOC_ID = "locationId";
    public static String DEST_ID = "destiID";
    public static String TRANS_ID = "transID";
    public static String DISPLAY_ID = "displayID";
    public static String SYNC_DATE = "syncDate";
    public static String USER_TaskId = "DailyTaskId";


    /**
     * Device, interval, secure, address and port keys together describe how and how often the
     * tracker reports.
     */
    public static final String KEY_DEVICE = "id";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_SECURE = "secure";

    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PORT = "port";

    public static final String KEY_STATUS = "status";
    public static final String KEY_PROVIDER = "provider";
    public static final String KEY_SHUTDOWN = "shutdown";
    public static final String KEY_LOGINSTATUS = "loginstatus";
    public static final String KEY_NETWORKSTATUS = "networkstatus";
    //for detecting back connectivity
    public static final String KEY_NETWORKSTATUSOLD = "networkstatusold";
    //current connectivity of GPS
    public static final String KEY_LOCATIONON = "location on";




}
