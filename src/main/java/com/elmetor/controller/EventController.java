/*
 * Records device-state changes as timestamped events and uploads them in the order they are read
 * back. The constructor loads the session values and writes events for conditions already present.
 * start() adds a login event and starts four receivers that call back into the handler methods
 * here, and stop() writes a logout event and stops them. Every handler goes through write(), whose
 * insert callback is the only place a paused upload loop restarts. Each database step and each
 * send holds a partial wake lock until its callback runs.
 */
package com.elmetor.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.elmetor.db.DatabaseHelper;
import com.elmetor.interfaces.iNetworkHandler;
import com.elmetor.interfaces.iNotifyGpsTurnedOn;
import com.elmetor.interfaces.iPowerSaveModeHandler;
import com.elmetor.interfaces.iShutDownHandler;
import com.elmetor.model.Event;
import com.elmetor.receiver.GPSLocationReceiver;
import com.elmetor.receiver.NetworkManager;
import com.elmetor.receiver.PowerSaveModeReceiver;
import com.elmetor.receiver.ShutDownReceiver;
import com.elmetor.server_request.PostJsonRequest;
import com.elmetor.server_request.RequestManager;

import java.text.DecimalFormat;

import org.json.JSONObject;

import utils.ProtocolFormatter;
import utils.SharedPref;
import utils.WebApiConfig;

/**
 * Queues device-state events in the local database and sends them to the server one at a time. It
 * reads a stored event, posts it, deletes it only after the post succeeds, then reads the next
 * one. A failed step is retried after RETRY_DELAY. A read that finds the queue empty, or is
 * skipped while offline, sets isWaiting, so the next successful write restarts the loop.
 */
public class EventController implements iNetworkHandler, iNotifyGpsTurnedOn, iPowerSaveModeHandler, iShutDownHandler{
    public static final String USER_ID = "UserId";
    public static final String USER_TOKEN = "access_token";
    public static final String PREFS_NAME = "TRACKER_APP";
    private static final String TAG = EventController.class.getSimpleName();

	private static int PERMISSION_REQUEST_CODE = 1;
	
    /**
     * Upper bound in milliseconds for one lock() on newer platforms, so a callback that never runs
     * cannot keep the CPU awake forever.
     */
    private static final int WAKE_LOCK_TIMEOUT = 30 * 1000;
    /**
     * Milliseconds between a failed read, send or delete and the next read attempt.
     */
    private static final int RETRY_DELAY = 30 * 1000;

    DecimalFormat df = new DecimalFormat("0.00");
    SharedPreferences sharedPref;

    private SharedPreferences preferences;
    private DatabaseHelper databaseHelper;
    private PowerManager.WakeLock wakeLock;
    private Handler handler;
    private Context context;
    private NetworkManager networkManager;
    private GPSLocationReceiver gpsLocationReceiver;
    private PowerSaveModeReceiver powerSaveModeReceiver;
    private ShutDownReceiver shutDownReceiver;
    /**
     * Seeded from NetworkManager, then changed only by onNetworkUpdate; every restart of the
     * upload loop checks it.
     */
    private boolean isOnline;
    /**
     * Set when the loop stops for lack of events or network; a successful write that sees it
     * clears it and starts one read.
     */
    private boolean isWaiting;

    private boolean secure;
    private String tokenID;
    private String userId;


    @SuppressLint("WakelockTimeout")
    public EventController(Context context) {
    	
        this.context = context;
        // A Handler made with no arguments binds to the current thread's Looper, so the
        // constructor must run on a thread that has one; retry runnables execute there.
        handler = new Handler();
        sharedPref  = context.getSharedPreferences("", Context.MODE_PRIVATE);      
        databaseHelper = new DatabaseHelper(context);
        networkManager = new NetworkManager(context, this);
        gpsLocationReceiver = new GPSLocationReceiver(context, this );
        powerSaveModeReceiver = new PowerSaveModeReceiver(context, this);
        shutDownReceiver = new ShutDownReceiver (context,this);
        isOnline = networkManager.isOnline();
        // Session values are read once here, and sendEvent uses these copies for every request.
        this.secure =  sharedPref.getBoolean(SharedPref.KEY_SECURE,false);
        this.tokenID = sharedPref.getString(SharedPref.USER_TOKEN, "");
        this.userId =  sharedPref.getString(SharedPref.USER_ID ,"");
        
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());

        // The events written in the constructor are only stored, because isWaiting is still false
        // and the insert callback starts no read.
        if(powerManager.isPowerSaveMode()){
        	  Event event = new Event(WebApiConfig.Power_Saver_as_of, System.currentTimeMillis());
              write(event);
        }

        
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being disabled is enough to record the location-off event; with both
        // enabled nothing is written.
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ){
      	  Event mEvent = new Event(WebApiConfig.Location_Off_as_of, System.currentTimeMillis());
      	  write(mEvent);
        }
        
    }

    public void start() {
        // The read is queued before event 1 is written, so a non-empty queue starts draining at
        // once. Offline, the controller waits until a write finds it back online.
        if (isOnline) {
            readEvent();
        } else {
            isWaiting = true;
        }

        // The login event is written on every start; offline it stays stored until a later write
        // finds the controller online and waiting.
        Event event = new Event(WebApiConfig.Login, System.currentTimeMillis());
        write(event);

        networkManager.start();

        gpsLocationReceiver.start();

        powerSaveModeReceiver.start();

        shutDownReceiver.start();

    }
    
    public void stop() {
    	
    	  // Logout is written before the receivers stop, so no receiver event is recorded after
    	  // it.
    	  Event event = new Event(WebApiConfig.Logout, System.currentTimeMillis());
          write(event);

          networkManager.stop();

          gpsLocationReceiver.stop();

          powerSaveModeReceiver.stop();

          shutDownReceiver.stop();

          
          // The null token clears every pending delayed retry on this Handler, so no retry read
          // fires after stop().
          handler.removeCallbacksAndMessages(null);
    }


    @SuppressLint("WakelockTimeout")
    private void lock() {
        // Up to API 10 the lock is taken with no timeout; newer versions release it on their own
        // after WAKE_LOCK_TIMEOUT.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            wakeLock.acquire();
        } else {
            wakeLock.acquire(WAKE_LOCK_TIMEOUT);
        }
    }

    private void unlock() {
        // A timed acquire may already have expired, and releasing a lock that is not held throws.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void log(String action, Event event) {
        if (event != null) {
            // Time is logged in whole seconds, so 12345678 ms shows as time:12345.
            action += " (id:" + event.getEventId() + " time:" + event.getTime() / 1000 + ")";
        }
        Log.d(TAG, action);
    }

    private void DeviceLocationModeChange(int locationMode) {
     	  // Maps the device location mode to its event id
     	  int id;
          if(locationMode == Settings.Secure.LOCATION_MODE_OFF) {
        	  id = WebApiConfig.LOCATION_MODE_OFF;
          }else if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
        	  id = WebApiConfig.LOCATION_MODE_SENSORS_ONLY;
          }else if(locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
        	  id = WebApiConfig.LOCATION_MODE_BATTERY_SAVING;
          }else {
        	  // Any mode not matched above, including high accuracy, maps to the high-accuracy
        	  // event id.
        	  id = WebApiConfig.LOCATION_MODE_HIGH_ACCURACY;
          }
     		

          Event mEvent = new Event(id, System.currentTimeMillis());

          write(mEvent);
    }
    
	@Override
	public void onNetworkUpdate(boolean isOnline) {
		// State is updated before the event is written, so the Online event's own insert callback
		// can restart a waiting loop.
		this.isOnline = isOnline;
        int id;
        if (isOnline) {
            id = WebApiConfig.Online;
        } else {
            id = WebApiConfig.OffLine;
        }

        Event event = new Event(id, System.currentTimeMillis());
        write(event);
	}

	@Override
	public void PowerSaveModeHandler(int EventId) {
		Event event = new Event(EventId, System.currentTimeMillis());
        write(event);
	}

	@Override
	public void iniGps(int locationMode) {
		// Two separate writes are made: the mode event first, then Location_Off.
		DeviceLocationModeChange(locationMode);

        Event mEvent = new Event(WebApiConfig.Location_Off, System.currentTimeMillis());
       	write(mEvent);
	}

	@Override
	public void askTurnOnGps(int locationMode) {
		
      	DeviceLocationModeChange(locationMode);

        // The mode event is written first, then Location_On, each through its own write().
        Event mEvent = new Event(WebApiConfig.Location_On, System.currentTimeMillis());

		write(mEvent);
		
	}

	@Override
	public void onShutDown() {
		Event mEvent = new Event(WebApiConfig.Device_Off, System.currentTimeMillis());
		write(mEvent);
	}
	
	public void write(Event event) {
        lock();
        // The insert runs asynchronously, and the lock taken above is released in onComplete
        // whether or not it succeeded.
        databaseHelper.insertEventAsync(event,  new DatabaseHelper.DatabaseHandler<Void>() {
            @Override
            public void onComplete(boolean success, Void result) {
                if (success) {
                    // Restarts the drain only when an earlier read found the queue empty or was
                    // skipped while offline.
                    if (isOnline && isWaiting) {
                        readEvent();
                        // isWaiting is cleared after the call because readEvent only queues an
                        // async select; a failed insert leaves the loop state unchanged.
                        isWaiting = false;
                    }
                }
                unlock();
            }
        }); 
    }

    private void readEvent() {
        log("read", null);
        lock();
        // There are three outcomes: a row goes to sendEvent, an empty queue stops the loop through
        // isWaiting, and a failed select schedules a retry.
        databaseHelper.selectEventAsync(new DatabaseHelper.DatabaseHandler<Event>() {
            @Override
            public void onComplete(boolean success, Event result) {
                if (success) {
                    if (result != null) {
                        sendEvent(result);
                    } else {
                        isWaiting = true;
                    }
                } else {
                    retryEvent();
                }
                unlock();
            }
        });
    }

    private void deleteEvent(final Event event) {
        lock();
        // Runs only after the server accepted the event. If the delete fails, the row stays, and
        // the retried read sends the same event again.
        databaseHelper.deleteEventAsync(event.getId(), new DatabaseHelper.DatabaseHandler<Void>() {
            @Override
            public void onComplete(boolean success, Void result) {
                if (success) {
                    readEvent();
                } else {
                    retryEvent();
                }
                unlock();
            }
        });
    }

    private void sendEvent(final Event event) {
        log("send", event);	
        
        Log.d("send", event.toString());
        
        lock();     
        String request = WebApiConfig.Event_SERVER_URL;
        
        // The event is serialised by ProtocolFormatter and posted with the token and user id read
        // in the constructor.
        JSONObject jsonobj = ProtocolFormatter.formatRequest(event);
        PostJsonRequest objPostJsonRequest =   new PostJsonRequest();
        objPostJsonRequest.setJsonobj(jsonobj);
        objPostJsonRequest.setRequest(request);
        objPostJsonRequest.setToken(tokenID);
        objPostJsonRequest.setUserId(userId);
        objPostJsonRequest.setContext(context);

        RequestManager.sendRequestAsync(objPostJsonRequest, new RequestManager.RequestHandler() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    // Success moves on to delete, which then reads the next event; failure keeps
                    // the event stored and retries after RETRY_DELAY.
                    deleteEvent(event);
                } else {
                    retryEvent();
                }
                unlock();
            }
        });
    }

    private void retryEvent() {
        log("retry", null);
        // No wake lock is held while the delay runs, so the device may sleep before the runnable
        // fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If offline when the timer fires, the controller waits for the next write.
                if (isOnline) {
                    readEvent();
                } else {
                    isWaiting = true;
                }
            }
        }, RETRY_DELAY);
    }

}
