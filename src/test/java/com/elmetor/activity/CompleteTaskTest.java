/*
 * Exercises the completion dialog for task 102, which opens when a row's check box is ticked on
 * the list screen. setUp waits until the list is bound and three rows are marked synced, then
 * clicks the box of row 1 and keeps the dialog it opens. Each test works that dialog and then
 * checks the dialog itself, the adapter item's Status and the task row in the local database. The
 * first test also checks the StubServer's copy of the task. Local writes happen off the main
 * thread, so database checks poll for a while before asserting.
 */
package com.elmetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetor.R;
import com.elmetor.StubServer;
import com.elmetor.adaptor.AppointmentListViewAdaptor;
import com.elmetor.db.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Completing task 102 ("Client Beta Stores", open) from the list screen. */
@RunWith(RobolectricTestRunner.class)
public class CompleteTaskTest {
    @Rule
    public final StubServer server = new StubServer();
    private AppointmentListViewAdaptor adapter;
    private DatabaseHelper db;
    private CheckBox box;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        AppointmentListActivity activity = Robolectric.setupActivity(AppointmentListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        db = new DatabaseHelper(activity);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Three rows with isSync=1 is the settled state the tests start from. Clicking any
                // earlier could race the list while it is still loading.
                return list.getAdapter() != null && row("count(*)", "isSync=1").equals("3");
            }
        });
        adapter = (AppointmentListViewAdaptor) list.getAdapter();
        box = (CheckBox) adapter.getView(1, null, list).findViewById(R.id.togglebtn);
        box.performClick();
        dialog = ShadowDialog.getLatestDialog();
    }

    /**
     * Runs a one-column query on the task table and returns the first row's value as a string, so
     * the query must yield at least one row. Expressions joined with SQLite's || come back as a
     * single string.
     */
    private String row(String what, String where) {
        Cursor c = db.getReadableDatabase().rawQuery("SELECT " + what + " FROM task WHERE " + where, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    /**
     * Joins dialog view texts with trailing bars, the same way the address test's helper does, but
     * reads the views from the completion dialog.
     */
    private String text(int... ids) {
        String s = "";
        for (int id : ids) {
            s += ((TextView) dialog.findViewById(id)).getText() + "|";
        }
        return s;
    }

    @Test
    public void pickedTimeAndThumbsUpCompleteAndSyncTheTask() throws Exception {
        // Joins status, frt, amount, comment and sync flag. After completion this should read 1,
        // 1, 250.0, Signed up, 0, which gives "11250.0Signed up0".
        final String local = "sts||frt||amt||cmnt||isSync";
        Date now = new Date();
        // Before anything is picked, the dialog shows the current date and time in English
        // formats.
        assertEquals("Client Beta Stores|Anil Desai|" + new SimpleDateFormat("dd MMM yyyy|h:mm a|", Locale.ENGLISH)
                .format(now), text(R.id.txtCompanyname, R.id.txtContactperson, R.id.txtDate, R.id.txtTime));
        dialog.findViewById(R.id.txtDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so this picks 5 Jan 2030. The text then shown has no leading zero on
        // the day and ends with a space.
        date.updateDate(2030, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's result reach the dialog before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 Jan 2030 |", text(R.id.txtDate));
        dialog.findViewById(R.id.txtTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // In 12-hour form, 15:07 shows as 3:07 PM.
        time.updateTime(15, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3:07 PM|", text(R.id.txtTime));
        EditText amount = (EditText) dialog.findViewById(R.id.etPrice);
        // The amount field is enabled only after the productive choice is made.
        assertFalse(amount.isEnabled());
        dialog.findViewById(R.id.rdbProductive).performClick();
        assertTrue(amount.isEnabled());
        amount.setText("250");
        ((EditText) dialog.findViewById(R.id.txtComment)).setText("Signed up");
        dialog.findViewById(R.id.btnok).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(box.isChecked() && !box.isClickable() && (Boolean) adapter.getItem(1).get("Status"));
        // The local update runs off the main thread; the post waits for the main looper.
        for (int i = 0; i < 500 && !row(local, "tid=102").equals("11250.0Signed up0"); i++) {
            Thread.sleep(20);
        }
        assertEquals("11250.0Signed up0", row(local, "tid=102"));
        final long done = Long.parseLong(row("cstmp", "tid=102"));
        // cstmp holds seconds since the epoch for the picked date and time in the default zone,
        // not the moment OK was pressed.
        assertEquals(new SimpleDateFormat("d MMM yyyy H:mm").parse("5 Jan 2030 15:07").getTime() / 1000, done);

        // Waits for the server's second task to turn sts true and for the local isSync flag to
        // become 1.
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return server.state().getJSONArray("tasks").getJSONObject(1).getBoolean("sts")
                        && row(local, "tid=102").endsWith("1");
            }
        });
        JSONObject t = server.state().getJSONArray("tasks").getJSONObject(1);
        // The server copy must carry the comment, the amount, the frt flag and the same cstmp that
        // was stored locally.
        assertEquals("102 Signed up 250 true " + done,
                t.get("id") + " " + t.get("cmnt") + " " + t.get("Amt") + " " + t.get("Frt") + " " + t.get("cstmp"));
    }

    @Test
    public void shownDateAndTimeCompleteOnAFrenchDevice() throws Exception {
        // Captured before the default locale changes, so it holds the English text the dialog
        // built.
        String shown = text(R.id.txtDate, R.id.txtTime);
        // Switching to French after the dialog is shown checks that the completion time is still
        // read from the English text. The stored cstmp must equal that text parsed with an English
        // format.
        Locale.setDefault(Locale.FRANCE);
        dialog.findViewById(R.id.rdbUnProductive).performClick();
        dialog.findViewById(R.id.btnok).performClick();
        assertFalse(dialog.isShowing());
        long done = new SimpleDateFormat("dd MMM yyyy|h:mm a|", Locale.ENGLISH).parse(shown).getTime() / 1000;
        // The expected value is an sts of 1 followed directly by the seconds in done.
        for (int i = 0; i < 500 && !row("sts||cstmp", "tid=102").equals("1" + done); i++) {
            Thread.sleep(20);
        }
        assertEquals("1" + done, row("sts||cstmp", "tid=102"));
    }

    @Test
    public void okWantsAThumbAndCancelUnticks() throws Exception {
        dialog.findViewById(R.id.btnok).performClick();
        // Pressing OK without either choice shows this toast, leaves the dialog open and keeps the
        // item's Status false.
        assertEquals("Specify if your meeting was \uD83D\uDC4D or \uD83D\uDC4E", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing() && !(Boolean) adapter.getItem(1).get("Status"));
        dialog.findViewById(R.id.rdbProductive).performClick();
        // Switching to the unproductive choice disables the amount field again.
        dialog.findViewById(R.id.rdbUnProductive).performClick();
        assertFalse(dialog.findViewById(R.id.etPrice).isEnabled());

        dialog.findViewById(R.id.btncancel).performClick();
        assertFalse(dialog.isShowing() || box.isChecked() || (Boolean) adapter.getItem(1).get("Status"));
        // Cancel leaves the row as it was: sts 0, isSync 1, and a comment that adds nothing to the
        // concatenation, which gives "01".
        assertEquals("01", row("sts||isSync||cmnt", "tid=102"));
    }
}
