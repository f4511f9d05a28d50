/*
 * Shows one day's appointments from a web endpoint, caches them through TaskController, and lets
 * the user pick another day, pull to refresh, or add a task. GetClientData sends an authenticated
 * Volley GET for a day given in Unix seconds. Its response is stored in clientArray, written to
 * the controller, turned into display rows in clientData by lookupListData, and bound to the list
 * by loadData. lookupListData must run before loadData, because loadData only reads clientData.
 * The date picker gets its target Calendar and TextView from showDateDialog, and onDateSet clears
 * them again.
 */
package com.elmetor.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmetor.R;
import com.elmetor.adaptor.AppointmentListViewAdaptor;
import com.elmetor.controller.TaskController;
import com.elmetor.model.Task;
import com.elmetor.server_request.RequestManager;
import com.elmetor.service.TrackingService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.NetworkUtils;
import utils.ObjectWrapperForBinder;
import utils.SharedPref;
import utils.WebApiConfig;

public class AppointmentListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Identifies AddTaskActivity's result in onActivityResult. It shares the value 0 with
     * DATE_DIALOG_ID, but request codes and dialog ids are separate namespaces.
     */
    private static final int ADDTASK_ACTIVITY_REQUEST_CODE = 0;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView dateTxt;

    /**
     * Display rows for the adapter, one map per parsed JSON entry. lookupListData replaces this
     * list with a new one rather than filling it in place.
     */
    List<Map<String, Object>> clientData;
    TaskController objTaskController;
    /**
     * Raw JSON entries from the last response plus any tasks added locally. It is handed to the
     * adapter together with clientData.
     */
    JSONArray clientArray;
    ListView lv;
    ImageButton calBtn;
    JSONArray filterSortData;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Date todaysDate = new Date();
    Context mContext;
    NetworkUtils network;
    Boolean isInternetPresent = false;

    /**
     * The day being queried. After the first date pick this refers to the same Calendar object as
     * endDate, because onDateSet assigns activeDate to it and activeDate is endDate.
     */
    private Calendar startDate;
    private Calendar endDate;
    static final int DATE_DIALOG_ID = 0;
    /**
     * The Calendar and TextView the open picker writes into. A null activeDate tells
     * onCreateDialog that the picker is being rebuilt without a showDateDialog call.
     */
    private Calendar activeDate;
    private TextView tvActiveDateDisplay;

    /**
     * Disabled views get plain gray and enabled views a slightly different gray. The first state
     * set that matches wins, so the order of the two rows matters.
     */
    final ColorStateList colorStateList = new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
            {android.R.attr.state_enabled}}, new int[]{Color.GRAY, Color.parseColor("#88898B")});

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into BaseActivity's frameLayout so the drawer frame around it is kept.
        getLayoutInflater().inflate(R.layout.activity_appointment_list, frameLayout);

        mContext = this;

        // Setup runs on every create, also when restoring from saved state after a rotation, as
        // none of it is kept in that state.
        {

            // The same preference file that GetClientData reads the token and user id from.
            sharedPreferences = getSharedPreferences("", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            // position and listArray come from BaseActivity; they highlight this screen's drawer
            // entry and set the matching title.
            mDrawerList.setItemChecked(position, true);
            setTitle(listArray[position]);

            mContext = this;
            network = new NetworkUtils(getApplicationContext());

            // Add task
            ImageButton addtask = (ImageButton) findViewById(R.id.addTaskBtn);
            addtask.setOnClickListener(this);

            // Calendar Date
            startDate = Calendar.getInstance();
            dateTxt = (TextView) findViewById(R.id.datetxt);
            calBtn = (ImageButton) findViewById(R.id.calBtn);
            if (dateTxt != null) {
                dateTxt.setOnClickListener(this);
            }
            endDate = Calendar.getInstance();
            objTaskController = new TaskController(mContext);

            // Display List View Layout
            clientData = new ArrayList<Map<String, Object>>();
            lv = (ListView) findViewById(R.id.listView);

            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

            // Shows today's date before any fetch so the header is never blank.
            updateDisplay(dateTxt, startDate);

            isInternetPresent = network.isConnectingToInternet();
            // Offline, the cached tasks are kept and nothing is fetched. Online, the cache is
            // emptied first so that the fetched day replaces it; dividing by 1000 turns
            // milliseconds into seconds, e.g. 1700000000123 ms becomes 1700000000.
            if (isInternetPresent == true) {
                objTaskController.delete();
                GetClientData(startDate.getTimeInMillis() / 1000);
            }

            locationCheck();

            // Swiping For Pull To Refresh Activity
            mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.colorPrimary);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh runs 2000 ms later on the main thread. The spinner is stopped as
                    // soon as the request is queued, not when its response arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (network.isConnectingToInternet()) {
                                objTaskController.delete();
                                GetClientData(startDate.getTimeInMillis() / 1000);
                            } else {
                                Toast.makeText(mContext,"Network Error,Try again.",Toast.LENGTH_LONG).show();
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2000);
                }
            });

            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Records "5" under KEY_LOCATIONON only when GPS is on. If GPS is off, any value
            // stored earlier is left untouched.
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(SharedPref.KEY_LOCATIONON, "5");
                editor.commit();
                // clear() on an editor only marks removals for its next commit; this editor is
                // never committed again, so the stored value remains.
                editor.clear();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i("paused", "Measurement Log Activity has Paused.");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.datetxt:
                // The picker edits endDate, so reopening it shows the last day picked.
                showDateDialog(dateTxt, endDate);
                break;

            case R.id.addTaskBtn:

                // The add screen receives the date text as shown, plus the live TaskController
                // wrapped as a binder. A binder in a Bundle can carry the object itself only
                // within the same process.
                if(network.isConnectingToInternet()) {
                    Intent mInt = new Intent(mContext, AddTaskActivity.class);
                    mInt.putExtra("date", dateTxt.getText());
                    Bundle bundle = new Bundle();
                    bundle.putBinder("taskController", new ObjectWrapperForBinder(objTaskController));
                    mInt.putExtra("objBundle", bundle);
                    startActivityForResult(mInt, ADDTASK_ACTIVITY_REQUEST_CODE);
                }else{
                    Toast.makeText(mContext, "You don't have internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADDTASK_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Expects the result to carry a bundle "objBundle" holding the new task as a
                    // binder under "task".
                    Bundle bundle = data.getExtras();
                    Bundle objBundle = bundle.getBundle("objBundle");
                    ObjectWrapperForBinder objectWrapperForBinder = (ObjectWrapperForBinder)objBundle.getBinder("task");
                    Object objReceived = objectWrapperForBinder.getData();
                    if (objReceived != null){
                        Task objTask = (Task)objReceived;

                        try {
                            // The keys mirror the server's JSON fields, so lookupListData can read
                            // this entry like a fetched one; it needs "id", "altid", "name",
                            // "stmp", "sts" and "per".
                            JSONObject objJSONObject = new JSONObject();
                            objJSONObject.put("id", objTask.getId());
                            objJSONObject.put("stmp", objTask.getAppointmentTime());
                            objJSONObject.put("sts", objTask.getStatus());
                            objJSONObject.put("ccid", objTask.getClientContactId());
                            objJSONObject.put("cid", objTask.getClientId());
                            objJSONObject.put("cmnt", objTask.getComment());
                            objJSONObject.put("desc", objTask.getDescription());
                            objJSONObject.put("Frt", objTask.getFruitful());
                            objJSONObject.put("Amt", objTask.getAmount());
                            objJSONObject.put("name", objTask.getCompanyName());
                            objJSONObject.put("lng", objTask.getLongitude());
                            objJSONObject.put("lat", objTask.getLatitude());
                            objJSONObject.put("adrs", objTask.getAddress());
                            objJSONObject.put("per", objTask.getContactPerson());
                            objJSONObject.put("num", objTask.getContactNumber());
                            objJSONObject.put("secnum", objTask.getSecondaryContactNumber());
                            objJSONObject.put("email", objTask.getEmailAddress());
                            objJSONObject.put("altid", objTask.getDatabaseId());
                            // The list may never have been loaded (e.g. the initial request failed)
                            if (clientArray == null) {
                                clientArray = new JSONArray();
                            }
                            // The new task is appended, and then all rows are rebuilt and rebound.
                            clientArray.put(objJSONObject);
                            lookupListData(clientArray);
                            loadData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the day without zero padding, then the full English month name and the year, e.g. day
     * 5 in month index 2 gives "5 March " followed by the year. The rows use "dd MMM yyyy"
     * instead.
     */
    private void updateDisplay(TextView dateDisplay, Calendar date) {
        dateDisplay.setText(new StringBuilder().append(date.get(Calendar.DAY_OF_MONTH))
                .append(" ").append(date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)).append(" ")
                .append(date.get(Calendar.YEAR)).append(""));
    }

    /**
     * With the managed-dialog API, the first showDialog call builds the dialog through
     * onCreateDialog; every later call reuses it and only runs onPrepareDialog.
     */
    public void showDateDialog(TextView dateDisplay, Calendar date) {
        tvActiveDateDisplay = dateDisplay;
        activeDate = date;
        showDialog(DATE_DIALOG_ID);
    }

    /**
     * After the targets are cleared, the next rebuilt picker falls back to dateTxt and endDate.
     */
    private void unregisterDateDisplay() {
        tvActiveDateDisplay = null;
        activeDate = null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                // A picker restored after a rotation comes back before any showDateDialog call.
                if (activeDate == null) {
                    tvActiveDateDisplay = dateTxt;
                    activeDate = endDate;
                }
                dialog = new DatePickerDialog(this, dateSetListener,
                        activeDate.get(Calendar.YEAR), activeDate.get(Calendar.MONTH),
                        activeDate.get(Calendar.DAY_OF_MONTH));
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(activeDate.get(Calendar.YEAR), activeDate.get(Calendar.MONTH),
                        activeDate.get(Calendar.DAY_OF_MONTH));
                break;
        }
    }

    // for Calendar
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Changes activeDate in place. Since it is endDate, the pick persists for the
                    // next opening of the picker.
                    activeDate.set(Calendar.YEAR, year);
                    activeDate.set(Calendar.MONTH, monthOfYear);
                    activeDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    updateDisplay(tvActiveDateDisplay, activeDate);
                    // From here on, startDate and endDate are one object, so changing either
                    // changes the queried day.
                    startDate = activeDate;

                    // Unlike the refresh path, this fetch runs without checking connectivity
                    // first.
                    objTaskController.delete();
                    GetClientData(startDate.getTimeInMillis() / 1000);
                    unregisterDateDisplay();
                }
            };

    public void locationCheck() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The prompt appears when either provider is off, e.g. GPS on but network location off.
        // Only the settings screen is opened; nothing checks the result.
        if (!gps_enabled || !network_enabled) {
            // notify user
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle("Location Services Not Active");
            builder.setMessage("Please enable Location Services and GPS");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent callGPSSettingIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(callGPSSettingIntent);
                }
            });
            Dialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mContext != null){
            // startService on a service that is already running delivers another start command
            // instead of creating a second instance, so each resume sends one.
            startService(new Intent(mContext, TrackingService.class));
        }
    }

    public void loadData(){
        // A new adapter is built on every call. With no rows the list is hidden, and nothing else
        // is shown in its place here.
        if(clientData.size()>0) {
            lv.setVisibility(View.VISIBLE);
            Log.d("clientdata",clientData.toString());
            AppointmentListViewAdaptor adapter = new AppointmentListViewAdaptor(mContext, clientData, clientArray);
            lv.setClickable(true);
            lv.setAdapter(adapter);
        }
        else{
            lv.setVisibility(View.GONE);

        }
    }

    public void SendTaskStatus(int dailyTaskId,long CompletedTime,String commentTxt,boolean isProductive,long etAmt,int DatabaseId){

        // The dialog is shown and dismissed in the same call on the UI thread, with only the local
        // update in between.
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        String comment = null;
        try{
            comment = URLEncoder.encode(commentTxt, "utf-8");

        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // Update the local db
        Task objTask = new Task(dailyTaskId,CompletedTime,true,commentTxt,isProductive,etAmt,false,DatabaseId);
        objTaskController.update(objTask);
        pDialog.dismiss();
    }

    public void lookupListData(JSONArray arrayData) {
        // A new list, so the clear() in onResponse only empties the previous list.
        clientData = new ArrayList<>();
        String mCompanyNametxt, mContactPersontxt, mDailyTaskIdtxt, mDataBaseIdtxt;
        String dateString = null;
        String timeString = null;
        for (int i = 0; i < arrayData.length(); i++) {
            Boolean status = false;
            JSONObject obj = null;
            try {
                // A missing key makes getString or getLong throw; the entry is then skipped, so
                // clientData can end up shorter than arrayData.
                obj = arrayData.getJSONObject(i);
                mDailyTaskIdtxt = obj.getString("id");
                mDataBaseIdtxt = obj.getString("altid");
                mCompanyNametxt = obj.getString("name");
                // stmp is in seconds and becomes milliseconds below, e.g. 1700000000 becomes
                // 1700000000000.
                long appointmentTime = obj.getLong("stmp");
                // getBoolean accepts true or the string "true". Any other value throws, and that
                // entry is skipped.
                status = obj.getBoolean("sts");
                mContactPersontxt = obj.getString("per");

                Date date = new Date(appointmentTime * 1000);
                if (date != null) {

                    SimpleDateFormat mDisDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                    // Times appear in the device's current zone, so the same entry can show
                    // different hours on different devices.
                    mDisDate.setTimeZone(TimeZone.getDefault());
                    dateString = mDisDate.format(date);

                    SimpleDateFormat mDisTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                    mDisTime.setTimeZone(TimeZone.getDefault());
                    timeString = mDisTime.format(date);

                    Map<String, Object> singleObj = new HashMap<>();
                    singleObj.put("CompanyName", mCompanyNametxt);
                    singleObj.put("AppointmenTime", timeString);
                    singleObj.put("Status", status);
                    singleObj.put("DailyTaskId", mDailyTaskIdtxt);
                    singleObj.put("DatabaseId", mDataBaseIdtxt);
                    singleObj.put("dateString", dateString);
                    singleObj.put("ContactPerson", mContactPersontxt);
                    clientData.add(singleObj);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * date is in Unix seconds and is substituted into the endpoint URL with String.format. The
     * progress dialog cannot be cancelled and is dismissed only by the response or error listener.
     */
    public void GetClientData(long date){

        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        SharedPreferences sharedPref = getSharedPreferences("", Context.MODE_PRIVATE);

        final String token = sharedPref.getString(SharedPref.USER_TOKEN, "");

        final String userId = sharedPref.getString(SharedPref.USER_ID, "");

        String uri = String.format(WebApiConfig.APPOINTMENT_SERVER_URL_New, date);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        pDialog.dismiss();
                        // If parsing fails, clientData has already been cleared, so the loadData
                        // call below hides the list.
                        if (resp!=null){
                            try {
                                clientData.clear();
                                clientArray = new JSONArray(resp);
                                // An empty array is not written to the controller, but the rows
                                // are still rebuilt, so an empty day shows no list.
                                if(clientArray.length()>0){
                                    objTaskController.write(clientArray);
                                }
                                lookupListData(clientArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        loadData();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();

                        Toast.makeText(mContext,"Network Error,Try again.",Toast.LENGTH_LONG).show();
                        // On failure the list is hidden and the view with id textView becomes its
                        // empty view.
                        View empty = findViewById(R.id.textView);
                        lv.setEmptyView(empty);
                        lv.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + token);
                params.put("USER_ID", userId);
                return params;
            }
        };

        // Every call shares the app's one request queue.
        RequestQueue requestQueue = RequestManager.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
