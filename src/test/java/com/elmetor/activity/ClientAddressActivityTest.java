/*
 * Drives ClientAddressActivity under Robolectric against a StubServer rule and checks the client
 * details it shows and the intents its buttons start. One test reaches it by clicking a row of
 * AppointmentListActivity once task 103 is in the local database. The other starts it directly
 * with the TaskId and DatabaseId extras for task 102, which has to come from the server. Both
 * tests read several TextViews at once through text, so one assertion covers every field.
 */
package com.elmetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetor.R;
import com.elmetor.StubServer;
import com.elmetor.db.DatabaseHelper;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientAddressActivityTest {
    @Rule
    public final StubServer server = new StubServer();

    /**
     * Joins the text of each listed view with a trailing bar, so views showing A and B give
     * "A|B|". Every id must belong to a TextView in the activity, or the cast fails.
     */
    private static String text(Activity a, int... ids) {
        String s = "";
        for (int id : ids) {
            s += ((TextView) a.findViewById(id)).getText() + "|";
        }
        return s;
    }

    /** Task 103 from the local store: its contact has no work number. */
    @Test
    public void rowOpensStoredTaskAndDialsMobile() throws Exception {
        final AppointmentListActivity list = Robolectric.setupActivity(AppointmentListActivity.class);
        final ListView lv = (ListView) list.findViewById(R.id.listView);
        // Waits until the list has an adapter and task 103 is in the database, so the row clicked
        // below holds that task.
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && new DatabaseHelper(list).selectTaskById(103, 0) != null;
            }
        });
        // Position 2 of the adapter is the row expected to hold task 103. Clicking its client name
        // starts the next activity, and that Intent is handed on to ClientAddressActivity.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.clientnm).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();

        ClientAddressActivity a = Robolectric.buildActivity(ClientAddressActivity.class, intent).setup().get();
        assertEquals("Client Alpha Traders|12 Market Road, Pune|Meena Shah|9876543211|meena@alpha-traders.example|"
                + "Collect pending payment|", text(a, R.id.txtCompName, R.id.txtAddDetail, R.id.txtcontperson,
                R.id.txtcontNo, R.id.emailtxt, R.id.txtDetails));
        // The work-number row stays hidden because this contact has no work number.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.relWorkLayout).getVisibility());

        a.findViewById(R.id.btnCallMobile).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543211", dial.getDataString());
        // Choosing the home menu item is expected to finish the activity.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    /** Task 102 is not stored, so it comes from GET Task/102; its work number is shown. */
    @Test
    public void unstoredTaskIsFetchedAndTextsWorkNumber() throws Exception {
        // These are the same extras the list would put on the intent, but task 102 is not in the
        // local store.
        Intent intent = new Intent().putExtra("TaskId", 102).putExtra("DatabaseId", 0);
        final ClientAddressActivity a = Robolectric.buildActivity(ClientAddressActivity.class, intent).setup().get();
        // The details arrive asynchronously, so the test waits until the company name appears
        // before reading the other fields.
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.txtCompName).equals("Client Beta Stores|");
            }
        });
        assertEquals("45 Station Road, Mumbai|Anil Desai|9822012345|0224567890|anil@beta-stores.example|"
                + "Introduce new product line|", text(a, R.id.txtAddDetail, R.id.txtcontperson, R.id.txtcontNo,
                R.id.secCntNo, R.id.emailtxt, R.id.txtDetails));
        assertEquals(View.VISIBLE, a.findViewById(R.id.relWorkLayout).getVisibility());

        a.findViewById(R.id.btnSMSWork).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0224567890", sms.getDataString());
    }
}
