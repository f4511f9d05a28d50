/*
 * Keeps a process-wide, newest-first log of timestamped messages and shows it in a list under the
 * drawer's row 1. addMessage can be called whether or not the screen exists: it always records the
 * message. It refreshes the list only while an adapter is attached, which is between onCreate and
 * onDestroy.
 */
package com.elmetor.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elmetor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the status messages recorded while the app runs, newest first.
 */
public class StatusActivity extends BaseActivity {

    /**
     * Static, so messages outlive the activity and are shown again when the screen is reopened.
     */
    private static final List<String> messages = new ArrayList<>();
    private static ArrayAdapter<String> adapter;

    public static void addMessage(String message) {
        // Prefixes the wall-clock time as day, abbreviated month, year and 24-hour time, with
        // English month names whatever the device locale.
        String time = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
        // Inserting at index 0 keeps the newest entry at the top.
        messages.add(0, time + " - " + message);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_status, frameLayout);
        position = 1;
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);
        ListView listView = (ListView) findViewById(R.id.statusList);
        // statusEmpty is shown instead of the list while messages is empty.
        listView.setEmptyView(findViewById(R.id.statusEmpty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference stops addMessage from notifying the list of a destroyed
        // screen.
        adapter = null;
        super.onDestroy();
    }
}
