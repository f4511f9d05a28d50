/*
 * Keeps tasks in the local database and uploads them through a read, send and update loop. read()
 * takes one task from the database and sendTask posts it with Volley. When the server answers with
 * a true status and a non-zero id, update(long,int) stores that id against the row and reads
 * again, so the loop advances one task per accepted response. Tasks fetched from the server by
 * write(JSONArray) or getTask are marked synced before they are stored. The loop restarts after a
 * successful write, insert or update while isWaiting is set, and on an offline-to-online change.
 */
package com.elmetor.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elmetor.R;
import com.elmetor.activity.StatusActivity;
import com.elmetor.db.DatabaseHelper;
import com.elmetor.interfaces.iNetworkHandler;
import com.elmetor.model.Task;
import com.elmetor.provider.PositionProvider;
import com.elmetor.receiver.NetworkManager;
import com.elmetor.server_request.GetJsonRequest;
import com.elmetor.server_request.PostJsonRequest;
import com.elmetor.server_request.RequestManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ProtocolFormatter;
import utils.SharedPref;
import utils.WebApiConfig;

public class TaskController implements iNetworkHandler {
    public static final String USER_ID = "UserId";
    public static final String USER_TOKEN = "access_token";
    public static final String PREFS_NAME = "TRACKER_APP";
    private static final String TAG = TaskController.class.getSimpleName();

	private static int PERMISSION_REQUEST_CODE = 1;
	
    private static final int WAKE_LOCK_TIMEOUT = 30 * 1000;
    private static final int RETRY_DELAY = 30 * 1000;

    /**
     * Starts true, so the first successful write while online triggers a read even if start() has
     * not read.
     */
    private boolean isWaiting =  true;
    DecimalFormat df = new DecimalFormat("0.00");
    SharedPreferences sharedPref;

    private SharedPreferences preferences;
    private DatabaseHelper databaseHelper;
    private PowerManager.WakeLock wakeLock;
    private Handler handler;
    private Context context;
    private NetworkManager networkManager;
    private PositionProvider positionProvider;
    private boolean isOnline;
    private boolean isEnabled;

    private String address;
    private boolean secure;
    private int port;
    private String tokenID;
    private String userId;


    @SuppressLint("WakelockTimeout")
    public TaskController(Context context) {
        this.context = context;
        handler = new Handler();
        sharedPref  = context.getSharedPreferences("", Context.MODE_PRIVATE);      
        databaseHelper = new DatabaseHelper(context);
        networkManager = new NetworkManager(context, this);
        // Connectivity is sampled once here; after that, onNetworkUpdate keeps it current.
        isOnline = networkManager.isOnline();
        address = sharedPref.getString(SharedPref.KEY_ADDRESS, ""); 
        port = 5055;
        secure = sharedPref.getBoolean(SharedPref.KEY_SECURE,false);
        // Token and user id are read once, and every request built later uses these copies.
        tokenID = sharedPref.getString(SharedPref.USER_TOKEN, "");
        userId =  sharedPref.getString(SharedPref.USER_ID ,"");
        
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
    }
    public void start() {
        // An offline start does not read; onNetworkUpdate reads when the network comes back.
        if (isOnline) {
            read();
        }
        networkManager.start();

    }
    
    public void stop() {
        networkManager.stop();
    }

    @SuppressLint("WakelockTimeout")
    private void lock() {
        // Up to API 10 the lock has no timeout; later versions release it after WAKE_LOCK_TIMEOUT.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            wakeLock.acquire();
        } else {
            wakeLock.acquire(WAKE_LOCK_TIMEOUT);
        }
    }

    private void unlock() {
        // A timed lock may already have expired, and releasing a lock that is not held throws.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    
    @Override
    public void onNetworkUpdate(boolean isOnline) {
        // Only the offline-to-online edge reads; repeated online reports start no extra read.
        if (!this.isOnline && isOnline) {
            read();
        }
        // Assigned after the check, because the check compares the old state with the new one.
        this.isOnline = isOnline;
    }
    
    public void write(JSONArray objJSONArray) {
    	// A null array stores nothing.
    	if(objJSONArray != null) {
    		for(int i=0;i<objJSONArray.length();i++) {
        		try {
        			// Each element is parsed on its own. A missing or mistyped key throws
        			// JSONException and skips only that task; the rest are still stored.
        			JSONObject  obj  = objJSONArray.getJSONObject(i);
        			Task objTask = new Task();
        			objTask.setId(obj.getInt("id"));
        			objTask.setAppointmentTime(obj.getLong("stmp"));
        			objTask.setStatus(obj.getBoolean("sts"));
        			objTask.setComment(obj.getString("cmnt"));     	
        			objTask.setDescription(obj.getString("desc"));
        			objTask.setFruitful(obj.getBoolean("Frt"));
        			objTask.setAmount(obj.getLong("Amt"));
        			objTask.setClientId(obj.getInt("cid"));
        			objTask.setCompanyName(obj.getString("name"));
        			objTask.setLongitude(obj.getDouble("lng"));
        			objTask.setLatitude(obj.getDouble("lat"));
        			objTask.setAddress(obj.getString("adrs"));
        			
 
        			objTask.setClientContactId(obj.getInt("ccid"));
        			objTask.setContactPerson(obj.getString("per"));
        			objTask.setContactNumber(obj.getString("num"));
        			objTask.setSecondaryContactNumber(obj.getString("secnum"));        			
        			objTask.setEmailAddress(obj.getString("email"));
        			
        			// Marked synced because the data came from the server.
        			objTask.setIsSync(true);
        			write(objTask);
        		} catch (JSONException e) {
            		e.printStackTrace();
            	}
        		   		
        	}
    	}
    }
    
    public void write(final Task task) {
        lock();
        // Async insert that may restart a waiting loop on success; the wake lock is released in
        // the callback either way.
        databaseHelper.insertTaskAsync(task, new DatabaseHelper.DatabaseHandler<Void>() {
            @Override
            public void onComplete(boolean success, Void result) {
                if (success) {
                    if (isOnline && isWaiting) {
                        read();
                        isWaiting = false;
                    }
                }
                unlock();
            }
        });
    }

    /**
     * Synchronous variant that returns the value from insertTask and treats anything above zero as
     * success; 0 or -1 restarts nothing.
     */
    public long writeTask(Task task) {
        lock();
        long result = databaseHelper.insertTask(task);
        if (result > 0) {
            if (isOnline && isWaiting) {
                read();
                isWaiting = false;
            }
        }
        unlock();
        return result;
    }

    public void update(final Task task) {
        lock();
        // Async update of a whole task; on success it restarts the loop only if a previous read
        // left isWaiting set.
        databaseHelper.updateTaskAsync(task, new DatabaseHelper.DatabaseHandler<Void>() {
            @Override
            public void onComplete(boolean success, Void result) {
                if (success) {
                    if (isOnline && isWaiting) {
                        read();
                        isWaiting = false;
                    }
                }
                unlock();
            }
        });
    }
    /**
     * Stores the server-assigned id (taskId) against the local row id. It then reads the next
     * task whenever online, regardless of isWaiting.
     */
    public void update(long id ,int taskId) {
        lock();
        databaseHelper.updateTaskAsync(id,taskId, new DatabaseHelper.DatabaseHandler<Void>() {
            @Override
            public void onComplete(boolean success, Void result) {
                if (success) {
                    // This step continues the loop after sendTask's accepted response; a failed
                    // update reads nothing and schedules no retry.
                    if (isOnline) {
                        read();
                    }
                }
                unlock();
            }
        });
    }
    
    /**
     * Synchronous lookup by both the server id and the local row id, taken without the wake lock.
     */
    public Task readById(int taskId,int databaseId) {
        return databaseHelper.selectTaskById(taskId, databaseId);
    }
    
    private void read() {
        lock();
        databaseHelper.selectTaskAsync(new DatabaseHelper.DatabaseHandler<Task>() {
            @Override
            public void onComplete(boolean success, Task result) {
                // Being offline and a failed select both schedule a retry, and retry reads again
                // only if the device is online by then.
                if (success && isOnline) {
                    if (result != null) {
                        sendTask(result);
                    } else {
                        // An empty result parks the loop until a write or update sees isWaiting.
                        isWaiting = true;
                    }
                } else {
                    retry();
                }
                unlock();
            }
        });
    }
    
    private List<Task> readAll( ) {
        return databaseHelper.selectAllTask();
    }
    
    public void delete() {
        lock();
        databaseHelper.deleteSyncTaskAsync(new DatabaseHelper.DatabaseHandler<Void>() {
            @Override
            public void onComplete(boolean success, Void result) {
                // Only a successful delete reads again; a failed one neither reads nor retries.
                if (success) {
                    read();
                }
                unlock();
            }
        });
    }
 
    
    public void sendTask(Task objTask) {
        // Offline, nothing is sent and no retry is set; the offline-to-online edge in
        // onNetworkUpdate reads again.
        if (isOnline) {
            Log.d("send", objTask.toString());
            lock();
            
            String request = WebApiConfig.ADD_TASK_SERVER_URL;
            
            JSONObject jsonobj = ProtocolFormatter.formatRequest(objTask);
            PostJsonRequest objPostJsonRequest =   new PostJsonRequest();
            objPostJsonRequest.setJsonobj(jsonobj);
            objPostJsonRequest.setRequest(request);
            objPostJsonRequest.setToken(tokenID);
            objPostJsonRequest.setUserId(userId);
            objPostJsonRequest.setContext(context);

            // Copied into final locals so the anonymous request's getHeaders can use them.
            final String token = objPostJsonRequest.getToken();
            final String UserId = objPostJsonRequest.getUserId();
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
            		objPostJsonRequest.getRequest(),
            		objPostJsonRequest.getjsonobj(),
			        new Response.Listener<JSONObject>(){
			            @Override
			            public void onResponse(JSONObject resp) {
			
			            	// A null body only releases the lock; no update, read or retry
			            	// follows.
			            	if (resp !=null ) {
	     	                   	 try {	
	            					// Message is parsed first, so a response lacking it throws
	            					// before the id is stored, even when status and id are
	            					// present.
	            					JSONArray msgArray = resp.getJSONArray("Message");
	            					boolean isStatus = resp.getBoolean("status");
	            					int taskId = resp.getInt("id");
	            					// Only a true status with a non-zero id moves the loop on
	            					// through update(long,int); for example, status true with id 0
	            					// leaves the task stored and starts no new read here.
	            					if(isStatus && taskId != 0) {
	            						update(objTask.getDatabaseId() ,taskId);
	            					}
	            					
	  								StringBuilder strBuilder = new StringBuilder(1000);
	  								// Joins the message entries for the log, each followed by the
	  								// platform line separator, so two entries give two lines.
	  								for(int i = 0; i < msgArray.length(); i++) {
	  									strBuilder.append(msgArray.getString(i));
	  									strBuilder.append (System.getProperty("line.separator"));
	  									  Log.d("", resp.toString());
	  	             					 
	  								}
	  								
	  								String errorMsg = strBuilder.toString();
	  								  Log.d("errorMsg", errorMsg);
	
	            				} catch (JSONException e) {
	            					e.printStackTrace();
	            					 // A malformed response shows the send-failure status message
	            					 // and schedules no retry.
	            					 StatusActivity.addMessage(context.getString(R.string.status_send_fail));
	            				}
	            			}
			            	unlock();
	  								
	   						
			            	
			            }
			        }, 
			        new Response.ErrorListener(){
			            @Override
			            public void onErrorResponse(VolleyError error) {
			            	Log.d("error request", error.toString());
			            	 // On a network or HTTP error, the failure message is shown and the
			            	 // read is retried after RETRY_DELAY.
			            	 StatusActivity.addMessage(context.getString(R.string.status_send_fail));
			            	retry();
			            	unlock();
			            }
			        }){
			            @Override
			            public Map<String, String> getHeaders() throws AuthFailureError {
			                Map<String, String> params = new HashMap<>();
			                // The token goes in a bearer Authorization header and the user id in a
			                // separate USER_ID header.
			                params.put("Authorization", "Bearer " + token);
			                params.put("USER_ID", UserId);
			                return params;
			            }

			        };

			        // A 30-second timeout with zero Volley retries, so all retrying is left to
			        // retry().
			        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			        RequestQueue requestQueue = RequestManager.getRequestQueue(objPostJsonRequest.getContext());
			        requestQueue.add(stringRequest);
        }
    }
    
    public List<Task> getTask(long date) {
    	 lock();
    	 List<Task> objListTask = new  ArrayList<>();
    	 // date fills the placeholder in the appointment URL template.
    	 String request = String.format(WebApiConfig.APPOINTMENT_SERVER_URL_New, date);
    	    GetJsonRequest objGetJsonRequest =   new GetJsonRequest();
	        objGetJsonRequest.setRequest(request);
	        objGetJsonRequest.setToken(tokenID);
	        objGetJsonRequest.setUserId(userId);
	        objGetJsonRequest.setContext(context);
	        // sendGetRequest returns the parsed array directly, so this method returns only after
	        // the fetch completes.
	        JSONArray  objJSONArray  =  RequestManager.sendGetRequest(objGetJsonRequest, context);  
    	
	        if(objJSONArray != null) {
	        	for(int i=0;i<objJSONArray.length();i++) {
	        		try {
	        			JSONObject  obj  = objJSONArray.getJSONObject(i);
	        			Task objTask = new Task();
	        			objTask.setId(obj.getInt("id"));
	        			objTask.setCompanyName(obj.getString("name"));
	        			objTask.setAppointmentTime(obj.getLong("stmp"));
	        			objTask.setStatus(obj.getBoolean("sts"));
	        			objTask.setContactPerson(obj.getString("per"));
 	        			
	        			// Added to the result before it is stored; the insert runs asynchronously,
	        			// so the row may not exist yet when this returns.
	        			objListTask.add(objTask);
	        			objTask.setIsSync(true);
	        			write(objTask);
	        		} catch (JSONException e) {
	            		e.printStackTrace();
	            	}
	        		   		
	        	}
	        	
	        }
	        // When the request yields null, the list returned is empty.
	        unlock();
        return objListTask;
    }

    private void retry() {
        // No wake lock is held while waiting; if the device is still offline when this fires,
        // nothing reads until the network comes back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isOnline) {
                    read();
                }
            }
        }, RETRY_DELAY);
    }

}
