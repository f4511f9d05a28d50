/*
 * Robolectric tests of adding a task from the appointment list against the stub server.
 * openAddTask waits until the list shows three rows and the task table holds three synced ones. It
 * then clicks add and builds AddTaskActivity from the captured intent, and returnToList hands the
 * result back by hand. The Geocoder is shadowed to give a fixed address or none, and
 * LocationManager gets a fixed GPS fix. Checks read the screen, the SQLite task table and the
 * server's state.
 */
package com.elmetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetor.R;
import com.elmetor.StubServer;
import com.elmetor.db.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import utils.DelayAutoCompleteTextView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddTaskActivityTest.DeviceAddress.class)
public class AddTaskActivityTest {
    /** The device's address as the Geocoder finds it, unless a test finds none. */
    @Implements(Geocoder.class)
    public static class DeviceAddress {
        /**
         * Static, so the Robolectric-made shadow sees what a test sets; setUp resets it, since
         * statics outlive each test.
         */
        static boolean none;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.ENGLISH);
            a.setAddressLine(0, "7 Test Lane");
            a.setLocality("Pune");
            // The coordinates and max are ignored; one address or none is returned.
            return none ? Collections.<Address>emptyList() : Collections.singletonList(a);
        }
    }

    @Rule
    public final StubServer server = new StubServer();
    private AppointmentListActivity list;
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        DeviceAddress.none = false;
        Context app = RuntimeEnvironment.getApplication();
        // Granted so the app's location requests don't end in SecurityException.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5);
        here.setLongitude(73.8);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        // Fix at latitude 18.5, longitude 73.8 with a 20 m radius, stamped now.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private AddTaskActivity openAddTask() throws Exception {
        list = Robolectric.buildActivity(AppointmentListActivity.class).setup().get();
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold, so later row and table counts start from the same
                // three sample tasks.
                return rows() == 3 && count("isSync=1") == 3;
            }
        });
        list.findViewById(R.id.addTaskBtn).performClick();
        // Robolectric records the intent without starting the activity, so the test builds
        // AddTaskActivity from it.
        started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddTaskActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddTaskActivity.class, started.intent).setup().get();
    }

    private void returnToList(Activity add) {
        assertTrue(add.isFinishing());
        // Delivers the add screen's result code and intent to the list, as the platform would
        // after finish.
        shadowOf(list).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private int rows() {
        ListAdapter a = ((ListView) list.findViewById(R.id.listView)).getAdapter();
        // 0 before the list has an adapter.
        return a == null ? 0 : a.getCount();
    }

    private String row(int i, int id) {
        ListView lv = (ListView) list.findViewById(R.id.listView);
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    private int count(String where) {
        // Reads the app's own task table directly; the where text is concatenated raw.
        Cursor c = new DatabaseHelper(list).getReadableDatabase().rawQuery("SELECT * FROM task WHERE " + where, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addsPickedClientsTaskAndSyncsIt() throws Exception {
        // French default locale, so formatting runs under a non-English default; it is not
        // restored afterwards.
        Locale.setDefault(Locale.FRANCE);
        final AddTaskActivity add = openAddTask();
        final DelayAutoCompleteTextView client = (DelayAutoCompleteTextView) add.findViewById(R.id.clienttxt);
        View loading = add.findViewById(R.id.pb_loading_indicator);
        client.setText("cli");
        // Shown at once on typing, before the 750 ms filtering delay.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Advances the main looper clock past the 750 ms delay so filtering starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return client.getAdapter().getCount() == 3;
            }
        });
        // Hidden again by onFilterComplete once results arrive.
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Client Beta Stores", client.getAdapter().getItem(1).toString());
        ListView dropDown = new ListView(add);
        dropDown.setAdapter(client.getAdapter());
        // Picks suggestion 1 by calling the click listener with a ListView over the same adapter,
        // at position 1 with id 1, instead of driving the popup.
        client.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A filled email field is taken as the sign that the picked client's details have
                // arrived.
                return text(add, R.id.emailtxt).length() > 0;
            }
        });
        assertEquals("45 Station Road, Mumbai", text(add, R.id.addressTxt));
        assertEquals("Anil Desai", text(add, R.id.contPerson));
        assertEquals("9822012345", text(add, R.id.mbtxt));
        assertEquals("0224567890", text(add, R.id.worktxt));
        assertEquals("anil@beta-stores.example", text(add, R.id.emailtxt));
        // The email filled from the picked client is disabled.
        assertFalse(add.findViewById(R.id.emailtxt).isEnabled());

        ((EditText) add.findViewById(R.id.description)).setText("[VIP] bring samples]");
        // The form's time is read as 24-hour "HH:mm" and turned into the list's English "h:mm a";
        // for example, "14:05" becomes "2:05 PM".
        String time = new SimpleDateFormat("h:mm a", Locale.ENGLISH)
                .format(new SimpleDateFormat("HH:mm").parse(text(add, R.id.timetxt)));
        add.findViewById(R.id.addTaskBt).performClick();
        // Saved locally first: unsynced, tid 0, client 2, contact 21.
        assertEquals(1, count("isSync=0 AND tid=0 AND cid=2 AND ccid=21"));
        returnToList(add);
        // The new task is the fourth row, after the three sample rows.
        assertEquals(4, rows());
        assertEquals("Client Beta Stores", row(3, R.id.clientnm));
        assertEquals(time, row(3, R.id.time));

        // Waits until the server holds a task for client 2 and contact 21 with id above 105. The
        // description must arrive verbatim, unbalanced bracket included, and the local row must be
        // synced under that id with the client's name.
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray tasks = server.state().getJSONArray("tasks");
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject t = tasks.getJSONObject(i);
                    if (t.getInt("id") > 105 && t.getInt("cid") == 2 && t.getInt("ccid") == 21) {
                        assertEquals("[VIP] bring samples]", t.getString("desc"));
                        return count("isSync=1 AND tid=" + t.getInt("id") + " AND Name='Client Beta Stores'") == 1;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void wrongInputShowsTheFieldsErrorAndSavesNothing() throws Exception {
        AddTaskActivity add = openAddTask();
        // Prefilled from the shadowed Geocoder; the address line and locality are joined by a
        // comma with no space.
        assertTrue(text(add, R.id.addressTxt).startsWith("7 Test Lane,Pune"));
        EditText client = (EditText) add.findViewById(R.id.clienttxt);
        EditText mobile = (EditText) add.findViewById(R.id.mbtxt);
        EditText email = (EditText) add.findViewById(R.id.emailtxt);
        add.findViewById(R.id.addTaskBt).performClick();
        // An empty client name is rejected first.
        assertNotNull(client.getError());

        client.setText("New Client Shop");
        ((EditText) add.findViewById(R.id.contPerson)).setText("Asha Patil");
        // Nine digits is rejected; the ten digits below pass, and the error then moves to the
        // email.
        mobile.setText("987654321");
        email.setText("asha@shop.example");
        add.findViewById(R.id.addTaskBt).performClick();
        assertNotNull(mobile.getError());

        mobile.setText("9876543210");
        // An email domain with no dot is rejected.
        email.setText("asha@shop");
        add.findViewById(R.id.addTaskBt).performClick();
        assertNotNull(email.getError());

        assertFalse(add.isFinishing());
        // Still open, and still only the three sample rows in the table.
        assertEquals(3, count("1=1"));
    }

    @Test
    public void noAddressFoundLeavesTheAddressEmpty() throws Exception {
        // Set before opening, so the address lookup on the new screen finds nothing.
        DeviceAddress.none = true;
        AddTaskActivity add = openAddTask();
        assertEquals("", text(add, R.id.addressTxt));
        assertEquals("Unable to find current address. Please make sure 'location and data' is turned on",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelClosesAndLeavesTheList() throws Exception {
        AddTaskActivity add = openAddTask();
        // Cancel finishes the screen; the list and the table both stay at three tasks.
        add.findViewById(R.id.canBt).performClick();
        returnToList(add);
        assertEquals(3, rows());
        assertEquals(3, count("1=1"));
    }
}
