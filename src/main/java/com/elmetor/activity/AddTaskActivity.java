/*
 * Screen for entering a task for a client, with contact details, address, coordinates, date and
 * time. The caller hands in a TaskController through the intent, and the task is written through
 * it on save. Picking a client from the delayed autocomplete fetches that client's details over
 * HTTP, which fill the address, coordinates and contact list. Picking a contact fills and locks
 * the phone and email fields, and editing the client or contact text clears them again. The device
 * location and its geocoded address are the defaults when no client is chosen. The result intent
 * carries the saved task with its database id, or a null task on cancel.
 */
package com.elmetor.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elmetor.R;
import com.elmetor.adaptor.AutoCompleteAdapter;
import com.elmetor.controller.TaskController;
import com.elmetor.model.Client;
import com.elmetor.model.ClientContact;
import com.elmetor.model.Task;
import com.elmetor.server_request.RequestManager;
import com.elmetor.service.CurrentLocationService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DelayAutoCompleteTextView;
import utils.NetworkUtils;
import utils.ObjectWrapperForBinder;
import utils.SharedPref;
import utils.WebApiConfig;

public class AddTaskActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Set to this activity first thing in onCreate, and used later for shared preferences and for
     * the request queue.
     */
    private Context context;
    private TextView tvaddress, tvDate, tvTime;
    private DelayAutoCompleteTextView dacClient;
    private AutoCompleteTextView actvContactPerson;
    private Button addTaskBt, cancelBt;
    /**
     * Request code passed with the location permission request in onCreate.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    /**
     * Bundle key under which onCreate looks for saved date text when the activity is recreated.
     */
    private static final String STATE_TEXTVIEW = "STATE_TEXTVIEW";
    String mPermission = android.Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Location source read by setCurrentLocationAddress; it also shows its own settings alert when
     * no location can be obtained.
     */
    CurrentLocationService gps;
    private EditText etMobileNo, etWorkNo, etEmail, etdescription;

    String mclientTxt, mcontactPersontxt, mmbtxt, mworktxt, memailtxt, currAddress;
    NetworkUtils network;
    /**
     * The curr values hold the device position, set only when a fix has accuracy of 100 or less,
     * and stay 0.0 otherwise. latitude and longitude are the values saved with the task: the
     * client's coordinates after a client is chosen, and the device position again after a reset.
     */
    private double currlatitude, currlongitude, latitude, longitude;

    /**
     * Read from shared preferences in onCreate, and sent as the Authorization bearer value and the
     * USER_ID header on the client details request.
     */
    private String token, userId;

    /**
     * Given by the caller through the intent; saveTask writes to it, and its positive return value
     * becomes the task's database id.
     */
    private TaskController objTaskController;


    /**
     * List handed to the client AutoCompleteAdapter as its data.
     */
    private List<Client> resultList = new ArrayList<Client>();
    /**
     * Zero means no existing client or contact is selected. These are set from the server data or
     * from the chosen contact, cleared by the reset methods, and passed into the Task as they
     * stand.
     */
    private int clientId = 0, clientContactId = 0;

    /**
     * Receives each contact name in the same order as lstClientContacts when client details
     * arrive.
     */
    private ArrayList<String> strContactPerson = new ArrayList<>();
    /**
     * Contacts parsed from the last client details response. They are copied into the contact
     * dropdown's adapter, and the first one is selected automatically.
     */
    private ArrayList<ClientContact> lstClientContacts = new ArrayList<ClientContact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;

        // The caller must put a Bundle under objBundle that holds a binder under taskController.
        // Without the extras or the bundle, this chain ends in a NullPointerException before the
        // layout is set.
        Intent objIntent = getIntent();
        ObjectWrapperForBinder objectWrapperForBinder = (ObjectWrapperForBinder) objIntent.getExtras().getBundle("objBundle").getBinder("taskController");
        objTaskController = (TaskController) objectWrapperForBinder.getData();
        // The same intent object is later filled with a new objBundle and returned as the result,
        // so the controller wrapper is dropped from it here.
        objIntent.removeExtra("objBundle");

        SharedPreferences sharedPref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        // Both values default to an empty string when they were never stored, and are then sent as
        // is in the request headers.
        token = sharedPref.getString(SharedPref.USER_TOKEN, "");

        userId = sharedPref.getString(SharedPref.USER_ID, "");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_task_lauout);
        getSupportActionBar().setTitle("Add Task");
        network = new NetworkUtils(getApplicationContext());

        // The dialog covers the synchronous setup below, including the permission check and the
        // geocoder lookup, which all run on the main thread. It is dismissed on the exception path
        // and again at the end.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        gps = new CurrentLocationService(this);
        tvDate = (TextView) findViewById(R.id.datetxt);
        // The view's tag is used as its key listener. With no tag this is null, which leaves the
        // field without key input, so its text comes only from the pickers.
        tvDate.setKeyListener((KeyListener) tvDate.getTag());
        if (savedInstanceState != null)
            tvDate.setText(savedInstanceState.getCharSequence(STATE_TEXTVIEW));
        // The picker opens both on click and on gaining focus, so it shows whether the tap gives
        // the view focus or the view already had it.
        tvDate.setOnClickListener(this);
        tvDate.setOnFocusChangeListener(this);
        tvTime = (TextView) findViewById(R.id.timetxt);
        tvTime.setKeyListener((KeyListener) tvTime.getTag());
        tvTime.setOnClickListener(this);
        tvTime.setOnFocusChangeListener(this);
        // Starts both fields at the current moment, as day, full English month name and year, and
        // as zero-padded 24-hour time, for example 09:05.
        updateDateTime(tvDate, Calendar.getInstance());
        updateDateTime(tvTime, Calendar.getInstance());

        addTaskBt = (Button) findViewById(R.id.addTaskBt);
        cancelBt = (Button) findViewById(R.id.canBt);

        dacClient = (DelayAutoCompleteTextView) findViewById(R.id.clienttxt);
        // Client suggestions begin once at least three characters are typed.
        dacClient.setThreshold(3);
        dacClient.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the client text, including the setText done when an item is
                // picked, clears the client data first. This puts the screen back to device
                // location defaults until new details arrive.
                resetClientDetails();
            }
        });


        AutoCompleteAdapter mAdapter = new AutoCompleteAdapter(this, resultList);
        dacClient.setAdapter(mAdapter);
        dacClient.setLoadingIndicator((ProgressBar) findViewById(R.id.pb_loading_indicator));
        dacClient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Setting the name fires the text watcher above, which resets everything. Only
                // after that does the details request start, so the response fills a clean form.
                Client mClient = (Client) adapterView.getItemAtPosition(position);
                dacClient.setText(mClient.getClientName());
                getClientDetails(mClient.getClientId());
            }
        });
        // Focus starts on the client field, so the date and time pickers, which open on focus, do
        // not pop up at launch.
        dacClient.requestFocus();


        actvContactPerson = (AutoCompleteTextView) findViewById(R.id.contPerson);
        // The contact adapter starts empty and is filled by setClientDetails. That method and
        // resetClientDetails cast the adapter back to this ArrayAdapter type.
        ArrayAdapter<ClientContact> adapterContact = new ArrayAdapter<ClientContact>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<ClientContact>());
        actvContactPerson.setAdapter(adapterContact);
        // Contact suggestions appear after one typed character.
        actvContactPerson.setThreshold(1);
        actvContactPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ClientContact mClientContact = (ClientContact) adapterView.getAdapter().getItem(position);
                // This setText fires the contact text watcher, which clears the phone and email
                // fields. setClientContact then fills them from the picked contact.
                actvContactPerson.setText(mClientContact.getContactPerson());
                setClientContact(mClientContact);
            }
        });
        actvContactPerson.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the contact name clears and unlocks the phone and email fields and
                // sets clientContactId to 0. A typed name is then never tied to a contact chosen
                // earlier.
                resetClientContacts();
            }
        });


        etMobileNo = (EditText) findViewById(R.id.mbtxt);
        etWorkNo = (EditText) findViewById(R.id.worktxt);
        etEmail = (EditText) findViewById(R.id.emailtxt);
        addTaskBt.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
        tvaddress = (TextView) findViewById(R.id.addressTxt);
        // The address is not editable. It comes only from the geocoded device location or from the
        // chosen client's data.
        tvaddress.setEnabled(false);
        etdescription = (EditText) findViewById(R.id.description);

        try {
            // The permission request is asynchronous, and the location lookup at the end of
            // onCreate runs straight away whatever the user answers.
            if (ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{mPermission},
                        REQUEST_CODE_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pDialog.dismiss();
        }

        // Runs after the permission check. An empty string is shown when no usable location or
        // address was found.
        tvaddress.setText(setCurrentLocationAddress());
        pDialog.dismiss();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus)
            showDateTimeDialog(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addTaskBt:
                saveTask();
                break;
            case R.id.canBt:
                Intent intent = getIntent();
                // Cancel still returns RESULT_OK, so the caller tells a cancel from a save only by
                // the null task inside the wrapper.
                Task objTask = null;
                Bundle bundle = new Bundle();
                bundle.putBinder("task", new ObjectWrapperForBinder(objTask));
                intent.putExtra("objBundle", bundle);
                this.setResult(RESULT_OK, intent);
                this.finish();
                break;
            case R.id.datetxt:
                showDateTimeDialog(view);
                break;
            case R.id.timetxt:
                showDateTimeDialog(view);
                break;
        }

    }

    /**
     * Fetches one client by appending its id to the client base URL, so id 42 requests that URL
     * followed by /42. The JSON reply goes to setClientDetails. An error is only logged, and the
     * form keeps the reset state set when the client was picked.
     */
    private void getClientDetails(int ClientId) {
        final String URL = WebApiConfig.Client_SERVER_URL + "/" + ClientId;

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {

                        if (resp != null) {
                            setClientDetails(resp);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error request", error.toString());

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + token);
                params.put("USER_ID", userId);
                return params;

            }
        };

// Get a RequestQueue
        RequestQueue requestQueue = RequestManager.getRequestQueue(context);
        requestQueue.add(stringRequest);
    }

    /**
     * Copies the client id, address, coordinates and contacts from the reply. Each key is
     * required; the first missing or mistyped one throws and is caught below, leaving the fields
     * set up to that point. For example, a reply without lat keeps the new clientId and address
     * but the earlier latitude.
     */
    private void setClientDetails(JSONObject objJSON) {

        try {
            clientId = objJSON.getInt("cid");
            tvaddress.setText(objJSON.getString("adrs"));
            latitude = objJSON.getDouble("lat");
            longitude = objJSON.getDouble("lng");
            // Both lists are cleared before refilling, so picking the same client twice does not
            // repeat its contacts.
            lstClientContacts.clear();
            strContactPerson.clear();
            JSONArray objJsonArray = objJSON.getJSONArray("det");
            // Each entry of det must have ccid, per, num, secNum and email; one bad entry stops
            // the loop and skips the adapter update below.
            for (int i = 0; i < objJsonArray.length(); i++) {
                strContactPerson.add(objJsonArray.getJSONObject(i).getString("per"));
                ClientContact objClientContact = new ClientContact();
                objClientContact.setClientContactId(objJsonArray.getJSONObject(i).getInt("ccid"));
                objClientContact.setContactPerson(objJsonArray.getJSONObject(i).getString("per"));
                objClientContact.setContactNumber(objJsonArray.getJSONObject(i).getString("num"));
                objClientContact.setSecContactNumber(objJsonArray.getJSONObject(i).getString("secNum"));
                objClientContact.setEmailId(objJsonArray.getJSONObject(i).getString("email"));
                lstClientContacts.add(objClientContact);
            }
            ArrayAdapter<ClientContact> mAdapter = (ArrayAdapter<ClientContact>) actvContactPerson.getAdapter();
            mAdapter.clear();
            mAdapter.addAll(lstClientContacts);
            // The first contact is selected automatically. With an empty det array the contact
            // fields stay editable and clientContactId stays 0.
            if (lstClientContacts.size() > 0) {
                ClientContact mClientContact = lstClientContacts.get(0);
                setClientContact(mClientContact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The setText on the next line fires the contact watcher, which clears the fields and the id,
     * so the assignments after it must come last. The phone and email fields are then locked so
     * the saved values match the chosen contact.
     */
    private void setClientContact(ClientContact objClientContact) {
        actvContactPerson.setText(objClientContact.getContactPerson());
        etMobileNo.setText(objClientContact.getContactNumber());
        etMobileNo.setEnabled(false);
        etWorkNo.setText(objClientContact.getSecContactNumber());
        etWorkNo.setEnabled(false);
        etEmail.setText(objClientContact.getEmailId());
        etEmail.setEnabled(false);
        clientContactId = objClientContact.getClientContactId();
    }

    /**
     * Undoes a client selection. The address and coordinates go back to the values from the device
     * location, and the client id goes back to 0.
     */
    private void resetClientDetails() {
        try {
            tvaddress.setText(currAddress);
            latitude = currlatitude;
            longitude = currlongitude;
            clientId = 0;
            // Clearing the contact text also fires resetClientContacts through its watcher; the
            // call at the end repeats that step directly.
            actvContactPerson.setText("");
            ArrayAdapter<ClientContact> mAdapterContact = (ArrayAdapter<ClientContact>) actvContactPerson.getAdapter();
            mAdapterContact.clear();
            resetClientContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties and re-enables the contact fields and clears the contact id, so a new contact can be
     * typed by hand.
     */
    private void resetClientContacts() {
        try {
            etMobileNo.setText("");
            etMobileNo.setEnabled(true);
            etWorkNo.setText("");
            etWorkNo.setEnabled(true);
            etEmail.setText("");
            etEmail.setEnabled(true);
            clientContactId = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are checked in order: client, contact person, mobile, optional work number, email,
     * address, date, time. The first failing field gets focus and an error message, and nothing is
     * saved. Any exception, such as a parse failure, is only logged, and the screen stays open.
     */
    private void saveTask() {
        try {
            mclientTxt = dacClient.getText().toString();
            if (mclientTxt.isEmpty()) {
                dacClient.requestFocus();
                dacClient.setError("Client field is required.");
            } else {

                mcontactPersontxt = actvContactPerson.getText().toString();
                if (mcontactPersontxt.isEmpty()) {
                    actvContactPerson.requestFocus();
                    actvContactPerson.setError("Contact Person field is required.");
                } else {

                    mmbtxt = etMobileNo.getText().toString();

                    if (mmbtxt.isEmpty()) {
                        etMobileNo.requestFocus();
                        etMobileNo.setError("Mobile number field is Required");
                    } else if (!Patterns.PHONE.matcher(mmbtxt).matches()) {
                        etMobileNo.requestFocus();
                        etMobileNo.setError("Mobile Number is not valid.");
                    }
                    //Phone Number should be of length 10 or 11 and if of length 11 it should begin with a zero.
                    else if (!(mmbtxt.length() >= 10 && mmbtxt.length() <= 11)) {
                        etMobileNo.requestFocus();
                        etMobileNo.setError("Mobile Number is not valid.");
                    } else if (mmbtxt.length() == 11 && !mmbtxt.startsWith("0")) {
                        etMobileNo.requestFocus();
                        etMobileNo.setError("Mobile Number is not valid.");

                    } else {
                        mworktxt = etWorkNo.getText().toString();
                        // The work number is optional, but when given it must match the phone
                        // pattern and have 10 to 12 characters.
                        if (!mworktxt.isEmpty()) {
                            if (!Patterns.PHONE.matcher(mworktxt).matches()) {
                                etWorkNo.requestFocus();
                                etWorkNo.setError("Number is not valid.");
                                return;
                            }

                            //Land line should be of atleast length 10 and atmost length of 12.
                            if (!(mworktxt.length() >= 10 && mworktxt.length() <= 12)) {
                                etWorkNo.requestFocus();
                                etWorkNo.setError("Number is not valid.");
                                return;
                            }
                        }

                        memailtxt = etEmail.getText().toString();
                        if (memailtxt.isEmpty()) {
                            etEmail.requestFocus();
                            etEmail.setError("The Email field is required.");
                        } else if (!Patterns.EMAIL_ADDRESS.matcher(memailtxt).matches()) {
                            etEmail.requestFocus();
                            etEmail.setError("The Email field is not valid.");
                        } else {
                            String maddresstxt = tvaddress.getText().toString();

                            // An empty address means neither a geocoded device address nor a
                            // client address is present, so the task is refused.
                            if (maddresstxt.isEmpty()) {
                                Toast.makeText(this, "Please select existing client to add appointment", Toast.LENGTH_LONG).show();
                            } else {
                                String appDate = tvDate.getText().toString();
                                if (appDate.isEmpty()) {
                                    tvDate.setError("The Date field is required.");
                                } else {
                                    String appTime = tvTime.getText().toString();
                                    if (appTime.isEmpty()) {
                                        tvTime.setError("The Appointment Time field is required.");
                                    } else {
                                        String mAppDateTime = appDate + " " + appTime;

                                        // The text comes from updateDateTime as day, English month
                                        // name and year, then HH:mm. MMM also parses the full month
                                        // name, and the default time zone applies.
                                        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
                                        // Converts milliseconds to epoch seconds. Seconds are
                                        // always zero here, since the text carries only hours and
                                        // minutes.
                                        long appStmp = format.parse(mAppDateTime).getTime() / 1000;

                                        String mdescription = etdescription.getText().toString();
                                        // latitude and longitude are the chosen client's
                                        // coordinates, or the device position when no client is
                                        // selected.
                                        Task objTask = new Task(appStmp, latitude, longitude, mclientTxt, memailtxt, maddresstxt, mcontactPersontxt, mmbtxt, mworktxt, clientId, clientContactId, mdescription);

                                        // Only a positive result counts as success. Zero or a
                                        // negative value leaves the activity open with no message.
                                        long result = objTaskController.writeTask(objTask);

                                        if (result > 0) {

                                            Intent intent = getIntent();
                                            // The returned row id is narrowed to int before it is
                                            // stored on the task handed back.
                                            objTask.setDatabaseId((int) result);
                                            Bundle bundle = new Bundle();
                                            bundle.putBinder("task", new ObjectWrapperForBinder(objTask));
                                            intent.putExtra("objBundle", bundle);
                                            this.setResult(RESULT_OK, intent);
                                            this.finish();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("Add task error", ex.toString());
        }

    }

    /**
     * Returns the formatted address of the current position, or an empty string. On failure it
     * shows the matching prompt instead: the settings alert when no location is available, the
     * accuracy dialog for an inaccurate or over-100 fix, or a toast when no address is found.
     */
    private String setCurrentLocationAddress() {
        // check if GPS enabled
        if (gps.canGetLocation()) {
            // check if location is accurate
            if (gps.isAccurateLocation) {
                // latitude and longitude are replaced even when the fix is then rejected for
                // accuracy. In that case the curr values are not updated.
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                float accuracy = gps.getAccuracy();
                Toast.makeText(getApplicationContext(), "Your Location is - \nLat: "
                        + latitude + "\nLong: " + longitude + "\naccuracy: " + accuracy, Toast.LENGTH_SHORT).show();
                // Only a fix with accuracy of 100 or less becomes the default position and is
                // geocoded.
                if (accuracy <= 100) {
                    currlatitude = latitude;
                    currlongitude = longitude;
                    List<Address> addresses = null;
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    try {
                        // Asks for at most one address; an IOException leaves the list null, and
                        // then as with an empty list the toast below is shown.
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (addresses != null && addresses.size() > 0) {
                        String address = null, city = null, state = null, country = null, postalCode = null;
                        if (addresses.size() > 0) {
                            address = addresses.get(0).getAddressLine(0);
                            city = addresses.get(0).getLocality();
                            state = addresses.get(0).getAdminArea();
                            country = addresses.get(0).getCountryName();
                            postalCode = addresses.get(0).getPostalCode();
                        }

                        Toast.makeText(getApplicationContext(), "Your Location is - \nLat: "
                                + latitude + "\nLong: " + longitude, Toast.LENGTH_SHORT).show();
                        // The address is joined as line, city, then a line break, then state,
                        // country and postal code. It is kept in currAddress so resetClientDetails
                        // can restore it after a client is cleared.
                        currAddress = address + "," + city + ",\n" + state + "," + country + "," + postalCode;
                        Log.d("curraddress", currAddress);
                        return address + "," + city + ",\n" + state + "," + country + "," + postalCode;

                    } else {
                        Toast.makeText(this, "Unable to find current address. Please make sure 'location and data' is turned on", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showLocationAccuracyAlert();
                }
            } else {
                showLocationAccuracyAlert();
            }
        } else {
            gps.showSettingsAlert();
        }
        return "";
    }

    /**
     * New Client ends the screen with a null task, like Cancel. Existing Client only closes the
     * dialog, so the user can pick a client whose address and coordinates replace the missing
     * device location.
     */
    public void showLocationAccuracyAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Location Accuracy");
        alertDialog.setMessage("Accurate address not found, make sure you are in open space to get accurate address or use existing client to add appointment");
        alertDialog.setPositiveButton("New Client", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = getIntent();
                Task objTask = null;
                Bundle bundle = new Bundle();
                bundle.putBinder("task", new ObjectWrapperForBinder(objTask));
                intent.putExtra("objBundle", bundle);
                AddTaskActivity.this.setResult(RESULT_OK, intent);
                AddTaskActivity.this.finish();
            }
        });
        alertDialog.setNegativeButton("Existing Client", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    private void showDateTimeDialog(View view) {
        // Both pickers open at the current date and time rather than at the value already shown,
        // and the chosen parts are written into this fresh calendar.
        final Calendar currentDateTime = Calendar.getInstance();
        switch (view.getId()) {
            case R.id.datetxt:
                int mYear = currentDateTime.get(Calendar.YEAR);
                int mMonth = currentDateTime.get(Calendar.MONTH);
                int mDay = currentDateTime.get(Calendar.DAY_OF_MONTH);
                // create the date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // set calendar values according to the date picked by user
                        currentDateTime.set(Calendar.YEAR, year);
                        currentDateTime.set(Calendar.MONTH, monthOfYear);
                        currentDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateDateTime(tvDate, currentDateTime);
                    }
                }, mYear, mMonth, mDay);
                // The minimum is now minus 86,400,000 ms, one day, so today's date stays
                // selectable while earlier days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
                datePickerDialog.show();
                break;
            case R.id.timetxt:
                int hour = currentDateTime.get(Calendar.HOUR_OF_DAY);
                int minute = currentDateTime.get(Calendar.MINUTE);
                // create a Dialog with the TimePicker.TimePickerOnDateSetListener callback
                TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        currentDateTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        currentDateTime.set(Calendar.MINUTE, selectedMinute);
                        updateDateTime(tvTime, currentDateTime);
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
                break;
        }
    }

    /**
     * Writes the text that saveTask later parses. The date has no padding, so day 5 gives 5
     * followed by the month name; parsing with dd still accepts one digit. The time is padded, so
     * 9 h 5 min gives 09:05.
     */
    private void updateDateTime(TextView txtView, Calendar date) {
        switch (txtView.getId()) {
            case R.id.datetxt:
                txtView.setText(date.get(Calendar.DAY_OF_MONTH) + " " + date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + date.get(Calendar.YEAR) + "");
                break;
            case R.id.timetxt:
                txtView.setText(String.format("%02d:%02d", date.get(Calendar.HOUR_OF_DAY),
                        date.get(Calendar.MINUTE)) + "");
        }
    }

    private void saveOfflineObj() {

    }
}
