/*
 * Server endpoints, a request timeout and numeric event codes for the tracking app. The codes are
 * distinct ints from 1 to 19.
 */
package utils;

public class WebApiConfig {

    public static final String SALES_LOGIN_SERVER_URL = "https://tracker.example/services/token";
    public static final String SALES_SERVER_URL = "https://tracker.example/services/API";
    public static final String Client_SERVER_URL = "https://tracker.example/services/API/Client";
    public static final String Event_SERVER_URL = "https://tracker.example/services/API/Event";
    /**
     * Unlike the other URLs, this one has no scheme.
     */
    public static final String POSITION_SERVER_URL = "tracker.example/services/API/position";

    /**
     * Ends with "?" so query parameters can be appended directly.
     */
    public static final String TASK_SERVER_URL = "https://tracker.example/services/API/Task?";
    public static final String ADD_TASK_SERVER_URL= "https://tracker.example/services/API/Task";

    /**
     * The %1$s placeholder takes one argument through String.format; the two variants differ only
     * in the query key.
     */
    public static final String APPOINTMENT_SERVER_URL = "https://tracker.example/services/API/Task?AppointmenDateTime=%1$s";
    public static final String APPOINTMENT_SERVER_URL_New = "https://tracker.example/services/API/Task?stmp=%1$s";


    /**
     * In milliseconds, so 50000 is 50 seconds.
     */
    public static final int Initial_Timeout_Ms = 50000;

    /**
     * On and off codes come in adjacent pairs, e.g. Data_On 3 and Data_Off 4, so each pair differs
     * by 1.
     */
    public static final int Login = 1;
    public static final int Logout = 2;
    public static final int Data_On = 3;
    public static final int Data_Off = 4;
    public static final int Location_On = 5;
    public static final int Location_Off = 6;
    public static final int Device_On = 7;
    public static final int Device_Off = 8;
    /**
     * Codes 9 to 12 give the location mode, apart from the plain on and off codes 5 and 6.
     */
    public static final int LOCATION_MODE_OFF = 9;
    public static final int LOCATION_MODE_SENSORS_ONLY = 10;
    public static final int LOCATION_MODE_BATTERY_SAVING = 11;
    public static final int LOCATION_MODE_HIGH_ACCURACY = 12;
    public static final int Online = 13;
    public static final int OffLine = 14;
    public static final int Power_Saver_On = 15;
    public static final int Power_Saver_Off = 16;
    public static final int Device_Idle = 17;
    /**
     * Codes 18 and 19 are separate values from the plain on and off codes for location and power
     * saver.
     */
    public static final int Location_Off_as_of = 18;
    public static final int Power_Saver_as_of = 19;

}
