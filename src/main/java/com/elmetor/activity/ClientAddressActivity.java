/*
 * Shows one task's client details and lets the user act on them through other apps. onCreate reads
 * the TaskId and DatabaseId extras, binds the views and button listeners, then calls
 * GetClientData. GetClientData takes the task from the local TaskController when it is found there
 * and otherwise fetches it from the server, and both paths hand the same keyed JSONObject to
 * setResult. setResult fills the text views and stores the coordinates and numbers in fields that
 * onClick reads later. The map and SMS buttons depend on those fields, so they are only meaningful
 * once setResult has run.
 */
package com.elmetor.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elmetor.R;
import com.elmetor.controller.TaskController;
import com.elmetor.model.Task;
import com.elmetor.server_request.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.SharedPref;
import utils.WebApiConfig;

/**
 * The activity is its own click listener, and onClick tells the six buttons apart by view id.
 */
public class ClientAddressActivity extends AppCompatActivity implements View.OnClickListener {
    Context mContext;

    TextView txtAddDetails, txtContactPerson, txtContactNo, txtCompName, txtEmail, txtSecondCntNo, txtDetails, txtWork;
    /**
     * Filled by setResult and read by onClick; until then they are null.
     */
    String address, contactNumber, secondContNo, longi, lati, emailTxt;

    RelativeLayout relWorkLayout;
    ImageButton btnCallMobile, btnCallWork, btnSMSMobile, btnEmail, btnRoute, btnSMSWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext is later captured by the network callbacks and the progress dialog.
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_address);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setTitle("DETAILS");


        // get Task Id from Previous Activity
        int mTaskId = 0;
        int mDatabaseId = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTaskId = bundle.getInt("TaskId");
            mDatabaseId = bundle.getInt("DatabaseId");
        }


        txtAddDetails = (TextView) findViewById(R.id.txtAddDetail);
        txtContactPerson = (TextView) findViewById(R.id.txtcontperson);
        txtContactNo = (TextView) findViewById(R.id.txtcontNo);
        txtCompName = (TextView) findViewById(R.id.txtCompName);
        txtSecondCntNo = (TextView) findViewById(R.id.secCntNo);
        txtDetails = (TextView) findViewById(R.id.txtDetails);
        txtEmail = (TextView) findViewById(R.id.emailtxt);


        btnCallMobile = (ImageButton) findViewById(R.id.btnCallMobile);
        btnCallMobile.setOnClickListener(this);

        btnCallWork = (ImageButton) findViewById(R.id.btnCallWork);
        btnCallWork.setOnClickListener(this);

        btnSMSMobile = (ImageButton) findViewById(R.id.btnSMSMobile);
        btnSMSMobile.setOnClickListener(this);

        btnSMSWork = (ImageButton) findViewById(R.id.btnSMSWork);
        btnSMSWork.setOnClickListener(this);

        btnEmail = (ImageButton) findViewById(R.id.btnemail);
        btnEmail.setOnClickListener(this);

        btnRoute = (ImageButton) findViewById(R.id.btnroute);
        btnRoute.setOnClickListener(this);

        relWorkLayout = (RelativeLayout) findViewById(R.id.relWorkLayout);
        txtWork = (TextView) findViewById(R.id.txtWork);

        // Get Task Data from the local database or the server to display

        if (bundle != null) {
            // This is called only after every view has been bound, because setResult may run
            // synchronously on the local path and write to them at once.
            GetClientData(mTaskId, mDatabaseId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The Up arrow simply closes this screen and returns to whichever activity started it.
            case android.R.id.home:// ENABLING THE UP NAVIGATION BACK
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    /**
     * The recipient is the email text the screen shows, and the subject and body are fixed text.
     */
    protected void sendEmail() {
        Log.i("Send email", "");
        String[] TO = {""};
        String[] CC = {""};


        String to = txtEmail.getText().toString();


        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // A mailto: URI with ACTION_SENDTO limits the chooser to email apps, and the try block
        // below turns a missing one into a toast instead of a crash.
        emailIntent.setData(Uri.parse("mailto:"));

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_CC, CC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here");

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * This delegates to callPhone, which dials the secondary number displayed in txtSecondCntNo.
     */
    public void makePhoneCall(View view) {


        callPhone();

    }

    private void callPhone() {

        // ACTION_DIAL only opens the dialer with the number filled in, so the user still confirms
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + txtSecondCntNo.getText().toString()));
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnroute:
                // The destination is built from the stored coordinates, for example lati "12.5"
                // and longi "77.6" give daddr=12.5,77.6. If setResult has not run, concatenation
                // inserts the text null.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + lati + "," + longi));
                startActivity(intent);

                break;

            case R.id.btnCallMobile:
                // Calls read the number from the text view, while the SMS cases below read the
                // stored contactNumber and secondContNo fields.
                String num = txtContactNo.getText().toString();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                callIntent.setData(Uri.parse("tel:" + num));
                startActivity(callIntent);
                break;

            case R.id.btnSMSMobile:
                // Uri.fromParts builds the smsto: URI from the raw number, and the single-space
                // body pre-fills the message.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", contactNumber, null));

                sendIntent.putExtra("sms_body", " ");
                startActivity(sendIntent);
                break;

            case R.id.btnemail:
                sendEmail();
                break;

            case R.id.btnCallWork:
                String secNum = txtSecondCntNo.getText().toString();
                Intent callIntent1 = new Intent(Intent.ACTION_DIAL);
                callIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                callIntent1.setData(Uri.parse("tel:" + secNum));
                startActivity(callIntent1);
                break;

            case R.id.btnSMSWork:
                Intent sendIntent1 = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", secondContNo, null));

                sendIntent1.putExtra("sms_body", " ");
                startActivity(sendIntent1);
                break;
        }
    }


    public void GetClientData(int taskId, int databaseId) {
        // The dialog is non-cancelable so the user waits for the load, and each successful or
        // error path dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        SharedPreferences sharedPref = getSharedPreferences("", Context.MODE_PRIVATE);
        // The token and user id are used only for the headers of the server request.
        final String token = sharedPref.getString(SharedPref.USER_TOKEN, "");
        final String userId = sharedPref.getString(SharedPref.USER_ID, "");

        TaskController objTaskController = new TaskController(mContext);
        // The local lookup uses both ids. A non-null task skips the network entirely.
        Task objTask = objTaskController.readById(taskId, databaseId);
        if (objTask != null) {
            try {
                // These keys mirror the server's JSON, so setResult can parse either source the
                // same way.
                JSONObject objJSONObject = new JSONObject();
                objJSONObject.put("desc", objTask.getDescription());
                objJSONObject.put("name", objTask.getCompanyName());
                objJSONObject.put("lng", objTask.getLongitude());
                objJSONObject.put("lat", objTask.getLatitude());
                objJSONObject.put("adrs", objTask.getAddress());
                objJSONObject.put("per", objTask.getContactPerson());
                objJSONObject.put("num", objTask.getContactNumber());
                objJSONObject.put("secNum", objTask.getSecondaryContactNumber());
                objJSONObject.put("email", objTask.getEmailAddress());
                setResult(objJSONObject);
                pDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // taskId is appended as the last path segment. The database id is used only for the
            // local lookup.
            String uri = WebApiConfig.ADD_TASK_SERVER_URL + "/" + taskId;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, uri, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject resp) {
                    pDialog.dismiss();
                    // A null body leaves the views empty without an error message.
                    if (resp != null)
                        setResult(resp);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.dismiss();
                    // Any Volley failure, including a timeout, ends in this toast and leaves the
                    // screen unfilled.
                    Toast.makeText(mContext, "Network Error,Try again.", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The token is sent as a Bearer credential and the user id as a custom USER_ID
                    // header on every attempt.
                    params.put("Authorization", "Bearer " + token);
                    params.put("USER_ID", userId);
                    return params;
                }
            };

            RequestQueue requestQueue = RequestManager.getRequestQueue(this);
            // A retry count of 0 means a request that exceeds Initial_Timeout_Ms fails once and
            // goes straight to onErrorResponse.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(WebApiConfig.Initial_Timeout_Ms,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        }
    }

    public void setResult(JSONObject data) {
        try {
            // getString and getDouble throw JSONException for a missing key. The catch below then
            // leaves the remaining fields and views as they were, while the fields assigned before
            // the failure keep their new values.
            String compName = data.getString("name");
            address = data.getString("adrs");
            // Coordinates are read as numbers and stored as text for the map URI, for example 77.6
            // becomes "77.6".
            longi = Double.toString(data.getDouble("lng"));
            lati = Double.toString(data.getDouble("lat"));
            // This local emailTxt shadows the field of the same name, so only txtEmail receives
            // the address.
            String emailTxt = data.getString("email");
            String description = data.getString("desc");
            String contactPerson = data.getString("per");
            contactNumber = data.getString("num");
            secondContNo = data.getString("secNum");

            // An empty secondary number hides the work row and its label. INVISIBLE keeps their
            // space in the layout, while GONE would collapse it.
            if (secondContNo.isEmpty()) {
                relWorkLayout.setVisibility(View.INVISIBLE);
                txtWork.setVisibility(View.INVISIBLE);
            } else {
                txtSecondCntNo.setText(secondContNo != null ? secondContNo : "");
            }
            // The null checks guard against a null value before setText, so each view is set to
            // the received text or to an empty string.
            txtCompName.setText(compName != null ? compName : "");
            txtAddDetails.setText(address != null ? address : "");
            txtContactPerson.setText(contactPerson != null ? contactPerson : "");
            txtContactNo.setText(contactNumber != null ? contactNumber : "");
            txtSecondCntNo.setText(secondContNo != null ? secondContNo : "");
            txtEmail.setText(emailTxt != null ? emailTxt : "");
            txtDetails.setText(description != null ? description : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
