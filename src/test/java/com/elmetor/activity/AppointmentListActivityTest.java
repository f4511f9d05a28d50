/*
 * Robolectric tests of the appointment list against the stub server. They cover today's three
 * tasks shown and stored as synced, and a picked date loading that day's two tasks. They also
 * cover rotation with the picker open, an unreachable server showing a toast and the empty view,
 * and pull to refresh. Refresh must fetch a task added on the server without duplicating rows or
 * request queues. Each test waits with idleUntil, since replies arrive on background threads and
 * post back to the main looper.
 */
package com.elmetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.elmetor.R;
import com.elmetor.StubServer;
import com.elmetor.db.DatabaseHelper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppointmentListActivityTest {
    @Rule
    public final StubServer server = new StubServer();

    @Test
    public void showsAndStoresTodaysTasks() throws Exception {
        final AppointmentListActivity activity = Robolectric.setupActivity(AppointmentListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // Measures and lays out the list so it has a size; rows are still inflated through getView
        // below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Client Alpha Traders", ((TextView) first.findViewById(R.id.clientnm)).getText().toString());
        // The first sample task shows as "9:30 AM" with its checkbox checked.
        assertEquals("9:30 AM", ((TextView) first.findViewById(R.id.time)).getText().toString());
        assertTrue(((CheckBox) first.findViewById(R.id.togglebtn)).isChecked());

        // A separate helper opened on the app's database file.
        final DatabaseHelper db = new DatabaseHelper(activity);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM task WHERE isSync=1", null);
                int n = c.getCount();
                c.close();
                return n == 3;
            }
        });
    }

    /** Picks tomorrow in the open picker and waits for its two tasks. */
    private static Calendar pickTomorrow(DatePickerDialog picker, final ListView list) throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over month ends; for example, the 31st becomes the 1st of the next
        // month.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months and updateDate months are both zero-based, so the month passes straight
        // through.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        return tomorrow;
    }

    @Test
    public void pickedDayShowsThatDaysTasks() throws Exception {
        AppointmentListActivity activity = Robolectric.setupActivity(AppointmentListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        activity.findViewById(R.id.datetxt).performClick();
        Calendar tomorrow = pickTomorrow((DatePickerDialog) ShadowDialog.getLatestDialog(), list);
        assertEquals("Northwind Supplies", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.clientnm)).getText().toString());
        assertEquals(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)),
                ((TextView) activity.findViewById(R.id.datetxt)).getText().toString().split(" ")[0]);
    }

    @Test
    public void rotationWithPickerOpenKeepsPickerAndAddTaskWorking() throws Exception {
        ActivityController<AppointmentListActivity> screen = Robolectric.buildActivity(AppointmentListActivity.class).setup();
        screen.get().findViewById(R.id.datetxt).performClick();
        // recreate destroys and rebuilds the activity as a rotation does, which loses the picker
        // here.
        AppointmentListActivity activity = screen.recreate().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // As the platform brings the open picker back; Robolectric's showDialog keeps no state.
        DatePickerDialog picker = (DatePickerDialog) activity.onCreateDialog(AppointmentListActivity.DATE_DIALOG_ID);
        // Called before the dialog is shown, as the platform does, so the picker is set up the way
        // it would be after rotation.
        activity.onPrepareDialog(AppointmentListActivity.DATE_DIALOG_ID, picker);
        picker.show();
        pickTomorrow(picker, list);
        // After rotation, the add button still starts AddTaskActivity for a result.
        activity.findViewById(R.id.addTaskBtn).performClick();
        assertEquals(AddTaskActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsToastAndEmptyView() throws Exception {
        // Stopped before the screen opens, so the first fetch fails while the proxy still points
        // at the closed port.
        server.stop();
        final AppointmentListActivity activity = Robolectric.setupActivity(AppointmentListActivity.class);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the network error toast.
                return "Network Error,Try again.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The list is hidden and the empty text view shown.
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsWithoutDuplicates() throws Exception {
        final AppointmentListActivity activity = Robolectric.setupActivity(AppointmentListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        final DatabaseHelper db = new DatabaseHelper(activity);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && db.selectAllTask().size() == 3;
            }
        });
        // Adds a task straight to the server over plain HTTP, with id 0, the name "Walk-in Shop"
        // and stmp set to the current epoch seconds (milliseconds / 1000).
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port
                + "/services/API/Task").openConnection(Proxy.NO_PROXY);
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"id\":0,\"name\":\"Walk-in Shop\",\"stmp\":"
                + System.currentTimeMillis() / 1000 + "}").getBytes("utf-8"));
        // 200 confirms the server took the task before the refresh.
        assertEquals(200, post.getResponseCode());

        // SwipeRefreshLayout keeps its listener in the private field mListener; reflection calls
        // it as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.pullToRefresh))).onRefresh();
        // Runs two seconds of the main looper's clock so delayed posts fire.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Four rows on screen and in the table mean the three existing tasks were not
                // inserted again.
                return list.getAdapter().getCount() == 4 && db.selectAllTask().size() == 4;
            }
        });
        int queues = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Volley starts one CacheDispatcher thread per started RequestQueue, so a count of 1
            // means the refresh reused the queue.
            queues += thread instanceof CacheDispatcher ? 1 : 0;
        }
        assertEquals("live request queues", 1, queues);
    }
}
