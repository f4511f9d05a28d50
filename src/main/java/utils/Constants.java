/*
 * Shared names for push-notification registration: the register endpoint, the preference file name
 * and its keys.
 */
package utils;

public class Constants {
    public static final String REGISTER_URL = "http://192.168.94.1/firebasepushnotification/register.php";
    public static final String SHARED_PREF = "notificationapp";
    public static final String REGISTERED = "registered";
    public static final String UNIQUE_ID = "uniqueid";
    public static final String FIREBASE_APP = "https://YOUR_FIREBASE_PROJECT.firebaseio.com/";

}
