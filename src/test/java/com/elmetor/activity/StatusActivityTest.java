/*
 * Checks that a task whose send fails is logged on StatusActivity, which is reached and left
 * through the navigation drawer. With the StubServer stopped, TaskController.writeTask cannot
 * reach the server, and the test waits for the status list to grow by one entry.
 */
package com.elmetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.elmetor.R;
import com.elmetor.StubServer;
import com.elmetor.controller.TaskController;
import com.elmetor.model.Task;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {
    @Rule
    public final StubServer server = new StubServer();

    @Test
    public void failedSendShowsOnStatusOpenedFromDrawer() throws Exception {
        // Stopping the server first makes the send below fail.
        server.stop();
        AppointmentListActivity list = Robolectric.setupActivity(AppointmentListActivity.class);
        shadowOf((ListView) list.findViewById(R.id.left_drawer)).performItemClick(1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, intent).setup().get();
        assertEquals("Status", status.getTitle().toString());
        final ListView messages = (ListView) status.findViewById(R.id.statusList);
        // Counts the entries already listed, so the new failure shows up as exactly one more.
        final int before = messages.getAdapter().getCount();

        new TaskController(list).writeTask(new Task(1700000000L, 18.5, 73.8, "Client Beta Stores", "a@b.example",
                "45 Station Road", "Anil Desai", "9822012345", "", 2, 21, "Visit"));
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return messages.getAdapter().getCount() == before + 1;
            }
        });
        // The newest entry is at position 0. It starts with a two-digit day, a three-letter month,
        // the year and a 24-hour time with seconds, followed by the failure text.
        String shown = (String) messages.getAdapter().getItem(0);
        assertTrue(shown, shown.matches("\\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d - "
                + status.getString(R.string.status_send_fail)));

        // Drawer item 0 leads back to the appointment list.
        shadowOf((ListView) status.findViewById(R.id.left_drawer)).performItemClick(0);
        assertEquals(AppointmentListActivity.class.getName(),
                shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }
}
