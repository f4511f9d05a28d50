package com.elmetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetor.R;
import com.elmetor.StubServer;
import com.elmetor.db.DatabaseHelper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppointmentListActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
    }

    @After
    public void tearDown() throws InterruptedException {
        server.stop();
    }

    @Test
    public void showsAndStoresTodaysTasks() throws Exception {
        final AppointmentListActivity activity = Robolectric.setupActivity(AppointmentListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Client Alpha Traders", ((TextView) first.findViewById(R.id.clientnm)).getText().toString());
        assertEquals("9:30 AM", ((TextView) first.findViewById(R.id.time)).getText().toString());
        assertTrue(((CheckBox) first.findViewById(R.id.togglebtn)).isChecked());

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
}
