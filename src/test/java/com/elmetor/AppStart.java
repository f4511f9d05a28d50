package com.elmetor;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetor.activity.AppointmentListActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the app's host here. Runs the stubs/ server on its sample data, opens
 * the launcher screen against it and prints what the screen shows. Run by the README's start
 * command; Surefire's default includes leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public final StubServer server = new StubServer();

    @Test
    public void start() throws Exception {
        AppointmentListActivity activity = Robolectric.setupActivity(AppointmentListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        StubServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        System.out.println("== " + activity.getTitle() + " - "
                + ((TextView) activity.findViewById(R.id.datetxt)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.clientnm)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.time)).getText() + " | "
                    + (((CheckBox) row.findViewById(R.id.togglebtn)).isChecked() ? "done" : "open"));
        }
    }
}
