/*
 * Builds request data for the tracking server. One overload turns an address into an http or https
 * base string. Three others turn a Position, a Task or an Event into a JSONObject with short keys.
 * Each of these fills a JSONObject, reparses its text into the object it returns, and prints to
 * standard output. A JSONException is printed, not thrown, so a caller may get a partly filled
 * object or null.
 */
package utils;

import android.location.LocationManager;
import android.net.Uri;
import android.text.format.Time;

import com.elmetor.model.Event;
import com.elmetor.model.Position;
import com.elmetor.model.Task;

import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolFormatter {


    public static String formatRequest(String address, boolean secure) {
        Uri.Builder requestBuilder = new Uri.Builder();
        requestBuilder.scheme(secure ? "https" : "http").encodedAuthority(address);
        return requestBuilder.build().toString();
    }

    /**
     * stp is the position time in whole seconds as a string, e.g. 12345678 ms gives "12345"; lat
     * is also a string, while the other readings keep their own types.
     */
    public static JSONObject formatRequest(Position position) {
        long mUTC;
        JSONObject jsonobj = new JSONObject();

        try {
            //Event Time in UTC
             mUTC = position.getTime();

            //Event UTC time in sec
            jsonobj.put("stp", String.valueOf(mUTC / 1000));
            //Lat
            jsonobj.put("lat", String.valueOf(position.getLatitude()));
            //Lng
            jsonobj.put("log", position.getLongitude());
            //Speed
            jsonobj.put("spd", position.getSpeed());
            //Bearing
            jsonobj.put("ber", position.getCourse());
            //Altitude
            jsonobj.put("alt", position.getAltitude());
            //Battery
            jsonobj.put("bat", position.getBattery());
            //Accuracy
            jsonobj.put("acc", position.getAccuracy());

            // Offset is taken at the position's own instant, so daylight time in the default zone
            // is included; +3600000 ms shifts mLocalTime one hour ahead of mUTC.
            long mlocdiff = TimeZone.getDefault().getOffset(mUTC);

            long  mLocalTime = mUTC+mlocdiff;

            Time timeFormat = new Time();

            timeFormat.set(mLocalTime);

            // dstp is the shifted local time, stored as a number of seconds rather than a string.
            jsonobj.put("dstp", timeFormat.toMillis(true)/1000);

            String mGpsP = position.getpositionProvider();

            int mProviderId;

            // Only the network provider maps to 2; GPS and any other provider name map to 1. A
            // null provider throws from compareTo, which the JSONException catch does not handle.
            if(mGpsP.compareTo(LocationManager.NETWORK_PROVIDER)==0){
                mProviderId =2;
            }
            else{
                mProviderId = 1;
            }
            jsonobj.put("gps",mProviderId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays null if the reparse below fails, and the method then returns null.
        JSONObject outJsonobj = null;

        try {
            // Removes the quotes around bracketed values, so a string holding "[...]" becomes a
            // real JSON array in the returned object.
            outJsonobj = new JSONObject(jsonobj.toString().replace("\"[", "[").replace("]\"", "]"));
            System.out.println("Request object position1: " + outJsonobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("Request object position: " + jsonobj.toString().replace("\"[", "[").replace("]\"", "]"));

        try {
            // Encodes the payload as UTF-8 to print its byte count; the bytes are not returned.
            byte[] sendData = jsonobj.toString().getBytes("utf-8");
            System.out.println("Bytes array: " + sendData.length);
            System.out.println("Bytes array: " +sendData.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return outJsonobj;
    }

    //Create JSON object for Task Insert Add Task Data
    public static JSONObject formatRequest(Task task) {
        // Field order here only affects the printed text; JSONObject keys are looked up by name.
        JSONObject jsonobj = new JSONObject();

        try {
            //Task
            jsonobj.put("stmp", task.getAppointmentTime());
            jsonobj.put("lat", task.getLatitude());
            jsonobj.put("lng", task.getLongitude());
            jsonobj.put("name", task.getCompanyName());
            jsonobj.put("per", task.getContactPerson());
            jsonobj.put("num", task.getContactNumber());
            jsonobj.put("adrs", task.getAddress());
            jsonobj.put("email",task.getEmailAddress());
            jsonobj.put("secNum",task.getSecondaryContactNumber());
            jsonobj.put("cid",task.getClientId());
            jsonobj.put("ccid",task.getClientContactId());
            jsonobj.put("desc",task.getDescription());
            jsonobj.put("id",task.getId());
            jsonobj.put("cstmp",task.getCompletedTime());
            jsonobj.put("sts",task.getStatus());
            jsonobj.put("cmnt",task.getComment());
            jsonobj.put("frt",task.getFruitful());
            jsonobj.put("amt",task.getAmount());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject outJsonobj = null;

        try {
            // Reparses without the bracket replacement, so any list stored as a string stays a
            // quoted string in the returned object.
            outJsonobj = new JSONObject(jsonobj.toString());
            System.out.println("Request object Task: " + outJsonobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The printed text has brackets unquoted even though the returned object does not.
        System.out.println("Request object Task: " + jsonobj.toString().replace("\"[", "[").replace("]\"", "]"));

        try {
            byte[] sendData = jsonobj.toString().getBytes("utf-8");
            System.out.println("Bytes array: " + sendData.length);
            System.out.println("Bytes array: " +sendData.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return outJsonobj;
    }

    //Send Event Status Like Device on/off logon/logoff
    public static JSONObject formatRequest(Event event) {
        // Event payload: stmp is the event time in seconds as a string, e.g. 5000 ms gives "5",
        // and eid is the event id.
        JSONObject jsonobj = new JSONObject();

        try {
            //Event
            jsonobj.put("stmp", String.valueOf(event.getTime()/1000));
            jsonobj.put("eid", event.getEventId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject outJsonobj = null;

        try {
            outJsonobj = new JSONObject(jsonobj.toString().replace("\"[", "[").replace("]\"", "]"));
            System.out.println("Request object Event: " + outJsonobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("Request object Event: " + jsonobj.toString().replace("\"[", "[").replace("]\"", "]"));

        try {
            byte[] sendData = jsonobj.toString().getBytes("utf-8");
            System.out.println("Bytes array: " + sendData.length);
            System.out.println("Bytes array: " +sendData.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return outJsonobj;
    }

}
