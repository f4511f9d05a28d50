/*
 * Keeps positions flowing to the server while the service lives. onCreate starts the event and
 * task controllers and the position provider, then drains rows already stored. Each new position
 * is inserted into the database first. Sending is a chain of async callbacks: readPosition selects
 * a row, sendPosition posts it, and deletePosition removes it and reads again. Any failure waits
 * RETRY_DELAY and then reads again. The shared isSending flag keeps a single chain alive, and
 * onDestroy stops the parts in reverse order and drops pending retries.
 */
package com.elmetor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.elmetor.controller.EventController;
import com.elmetor.controller.TaskController;
import com.elmetor.db.DatabaseHelper;
import com.elmetor.model.Position;
import com.elmetor.provider.PositionProvider;
import com.elmetor.server_request.PostJsonRequest;
import com.elmetor.server_request.RequestManager;

import utils.ProtocolFormatter;
import utils.SharedPref;
import utils.WebApiConfig;

/**
 * Runs the device event queue, the task sync and the position queue while the app is in use.
 * Positions are stored first, then sent oldest first, each deleted once the server accepts it.
 */
public class TrackingService extends Service implements PositionProvider.PositionListener {
    /**
     * Wait in milliseconds (30 s) before re-reading the queue after a failed select, send or
     * delete.
     */
    private static final int RETRY_DELAY = 30 * 1000;

    private EventController eventController;
    private TaskController taskController;
    private PositionProvider positionProvider;
    private DatabaseHelper databaseHelper;
    private Handler handler;
    private SharedPreferences sharedPref;
    /**
     * True from the start of a chain until a select finds the queue empty, including while a retry
     * is pending.
     */
    private boolean isSending;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        // Preferences file named by the empty string; the secure flag, token and user id are read
        // from it on every send.
        sharedPref = getSharedPreferences("", Context.MODE_PRIVATE);
        databaseHelper = new DatabaseHelper(this);
        eventController = new EventController(this);
        eventController.start();
        taskController = new TaskController(this);
        taskController.start();
        positionProvider = new PositionProvider(this, this);
        positionProvider.startUpdates();
        // Positions left from an earlier run go out first.
        readPosition();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the system kills the service it may recreate it, and onCreate then resends
        // the rows still stored.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops in reverse of start order; removing the handler's callbacks keeps a pending retry
        // from running readPosition after destroy.
        positionProvider.stopUpdates();
        taskController.stop();
        eventController.stop();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPositionUpdate(Position position) {
        databaseHelper.insertPositionAsync(position, new DatabaseHelper.DatabaseHandler<Void>() {
            @Override
            public void onComplete(boolean success, Void result) {
                // While a chain runs, the new row is reached by that chain's next select after a
                // delete; a second chain could select and send the same row twice. A failed insert
                // is not retried.
                if (success && !isSending) {
                    readPosition();
                }
            }
        });
    }

    private void readPosition() {
        // Set before the async select, so an insert finishing in the meantime does not start a
        // parallel chain.
        isSending = true;
        databaseHelper.selectPositionAsync(new DatabaseHelper.DatabaseHandler<Position>() {
            @Override
            public void onComplete(boolean success, Position result) {
                if (!success) {
                    // isSending stays true through the wait, so new inserts don't start another
                    // chain.
                    retryPosition();
                } else if (result != null) {
                    sendPosition(result);
                } else {
                    // Queue empty: the chain ends, and the next successful insert restarts it.
                    isSending = false;
                }
            }
        });
    }

    private void sendPosition(final Position position) {
        PostJsonRequest objPostJsonRequest = new PostJsonRequest();
        objPostJsonRequest.setJsonobj(ProtocolFormatter.formatRequest(position));
        // The URL comes from POSITION_SERVER_URL and the secure flag, which is true when unset;
        // the token and user id default to empty strings.
        objPostJsonRequest.setRequest(ProtocolFormatter.formatRequest(WebApiConfig.POSITION_SERVER_URL,
                sharedPref.getBoolean(SharedPref.KEY_SECURE, true)));
        objPostJsonRequest.setToken(sharedPref.getString(SharedPref.USER_TOKEN, ""));
        objPostJsonRequest.setUserId(sharedPref.getString(SharedPref.USER_ID, ""));
        objPostJsonRequest.setContext(this);
        RequestManager.sendRequestAsync(objPostJsonRequest, new RequestManager.RequestHandler() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    // The row is deleted only after the server accepts it, so a failed send keeps
                    // it for the retry.
                    deletePosition(position);
                } else {
                    retryPosition();
                }
            }
        });
    }

    private void deletePosition(Position position) {
        databaseHelper.deletePositionAsync(position.getId(), new DatabaseHelper.DatabaseHandler<Void>() {
            @Override
            public void onComplete(boolean success, Void result) {
                if (success) {
                    // Loops to the next oldest row until a select returns none.
                    readPosition();
                } else {
                    retryPosition();
                }
            }
        });
    }

    private void retryPosition() {
        // Handler was created in onCreate with no looper given, so the retry runs on the looper of
        // the thread that ran onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readPosition();
            }
        }, RETRY_DELAY);
    }
}
