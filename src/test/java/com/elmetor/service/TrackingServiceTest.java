/*
 * Runs TrackingService under Robolectric and checks how location positions and numbered events
 * flow from local tables to the StubServer. Each test sets up battery, network, power or location
 * state, creates the service, and feeds it simulated fixes or broadcasts. It then uses waitFor to
 * block until the server holds the expected positions and event ids and both local tables are
 * empty. A DatabaseHelper on the application reads the position and event tables directly and is
 * closed after each test.
 */
package com.elmetor.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.elmetor.StubServer;
import com.elmetor.db.DatabaseHelper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {
    @Rule
    public final StubServer server = new StubServer();
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        // Location permissions are granted before any service is created, so the service can
        // register for fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Counts the rows of a table. Callers may append a WHERE clause to the table name, as in event
     * WHERE eventId=1.
     */
    private int rows(String table) {
        Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Returns the event ids the server has received, in the order it stores them.
     */
    private List<Integer> sentIds() throws Exception {
        JSONArray events = server.state().getJSONArray("events");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            ids.add(events.getJSONObject(i).getInt("eid"));
        }
        return ids;
    }

    private void waitFor(final int n, final List<Integer> tail) throws Exception {
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                List<Integer> ids = sentIds();
                // Finishes when the server has exactly n positions, both local tables are empty,
                // and the last ids received equal tail in order. The size check keeps subList in
                // range when fewer ids have arrived.
                return server.state().getJSONArray("positions").length() == n && rows("position") == 0
                        && rows("event") == 0 && ids.size() >= tail.size()
                        && ids.subList(ids.size() - tail.size(), ids.size()).equals(tail);
            }
        });
    }

    /**
     * Runs about one second of alternating main-looper idling and 20 ms sleeps, so background work
     * and the posts it makes to the main thread get to run when there is no condition to wait on.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void locate(double lat, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(74.25);
        location.setSpeed(4.5f);
        location.setAccuracy(12.5f);
        location.setTime(time);
        // Elapsed time in nanoseconds is the millisecond time multiplied by one million.
        location.setElapsedRealtimeNanos(time * 1000000);
        // Delivers the fix as the GPS provider's location to listeners on the LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static List<Integer> list(Integer... ids) {
        List<Integer> out = new ArrayList<>();
        for (Integer id : ids) {
            out.add(id);
        }
        return out;
    }

    @Test
    public void loginReachesServerAndLeavesEventTable() throws Exception {
        Robolectric.buildService(TrackingService.class).create();
        waitFor(0, list(1));
    }

    @Test
    public void locationReachesServerAsPosition() throws Exception {
        // A German default locale formats decimals with a comma, so the string check on lat below
        // shows the value still goes out as 31.5.
        Locale.setDefault(Locale.GERMANY);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Robolectric.buildService(TrackingService.class).create();
        locate(31.5, 1700000000000L);
        waitFor(1, list(1));
        JSONObject p = server.state().getJSONArray("positions").getJSONObject(0);
        assertEquals("31.5", p.getString("lat"));
        assertEquals(74.25, p.getDouble("log"), 1e-9);
        assertEquals(4.5, p.getDouble("spd"), 1e-9);
        assertEquals(12.5, p.getDouble("acc"), 1e-9);
        assertEquals(80, p.getDouble("bat"), 1e-9);
        assertEquals(1, p.getInt("gps"));
        // stp is the fix time in seconds: 1700000000000 ms divided by 1000.
        assertEquals("1700000000", p.getString("stp"));
    }

    @Test
    public void unreachableServerKeepsRowsUntilRetry() throws Exception {
        int closed;
        // Opens and closes a socket on a free port, which leaves a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // With the https proxy port pointed at the closed port, sends are expected to fail. Both
        // fixes stay in the position table and the startup event stays queued.
        System.setProperty("https.proxyPort", String.valueOf(closed));
        Robolectric.buildService(TrackingService.class).create();
        locate(31.5, 1700000000000L);
        settle();
        locate(32.5, 1700000400000L);
        settle();
        assertEquals(2, rows("position"));
        assertEquals(1, rows("event WHERE eventId=1"));
        assertEquals(0, sentIds().size());
        System.setProperty("https.proxyPort", String.valueOf(server.port));
        // Restoring the port and advancing the main looper by 30 seconds lets delayed retry work
        // run. The two positions then arrive in the order they were recorded.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(2, list(1));
        JSONArray positions = server.state().getJSONArray("positions");
        assertEquals("31.5", positions.getJSONObject(0).getString("lat"));
        assertEquals("32.5", positions.getJSONObject(1).getString("lat"));
    }

    @Test
    public void eventsQueuedOfflineAreSentWhenNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // The service starts with no active network, so its startup event is kept in the event
        // table.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildService(TrackingService.class).create();
        settle();
        assertEquals(1, rows("event WHERE eventId=1"));
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Restoring the network and announcing it is expected to send the queued event, followed
        // by id 13.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        waitFor(0, list(1, 13));
    }

    @Test
    public void receiversQueueTheirEvents() throws Exception {
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class).create();
        waitFor(0, list(1));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Each state change below is announced by a broadcast. The ids the server receives
        // afterwards must follow the startup id in exactly the order given to waitFor.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        broadcast(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        broadcast(LocationManager.PROVIDERS_CHANGED_ACTION);
        broadcast(Intent.ACTION_SHUTDOWN);
        service.destroy();
        waitFor(0, list(1, 14, 13, 15, 9, 6, 8, 2));
    }

    /**
     * Sends the broadcast and idles the main looper, so registered receivers run before the next
     * step.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
