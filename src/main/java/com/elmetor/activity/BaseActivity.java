/*
 * Builds the drawer frame that each screen subclass extends. onCreate sets the base layout, fills
 * the drawer list from the nav_items string array, and wires the toggle that opens the drawer from
 * the action bar. A subclass must call super.onCreate first, then inflate its own layout into
 * frameLayout and set position to its own row, because openScreen compares the tapped row with
 * position. Tapping row 0 starts AppointmentListActivity and any other row starts StatusActivity;
 * the drawer closes in every case.
 */
package com.elmetor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elmetor.R;

/**
 * Hosts a screen inside the navigation drawer: the screen inflates its layout into frameLayout,
 * and the drawer lists the screens in listArray, position being the one shown.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Container that subclasses inflate their own layout into; it is only set once onCreate has
     * run.
     */
    protected FrameLayout frameLayout;
    protected ListView mDrawerList;
    protected String[] listArray;
    /**
     * Drawer row of the screen now shown. It stays 0 unless a subclass sets it, so until then a
     * tap on row 0 starts nothing.
     */
    protected int position;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        listArray = getResources().getStringArray(R.array.nav_items);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listArray));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // index is the tapped row's position in listArray.
                openScreen(index);
            }
        });
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void openScreen(int index) {
        mDrawerLayout.closeDrawer(mDrawerList);
        // Tapping the current screen's row only closes the drawer. On StatusActivity (position 1),
        // tapping row 1 does nothing more, while tapping row 0 opens AppointmentListActivity.
        if (index != position) {
            Intent intent = new Intent(this, index == 0 ? AppointmentListActivity.class : StatusActivity.class);
            // An open list screen is brought back rather than loaded again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity has restored its state, so the toggle's icon matches whether the
        // drawer came back open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on so the toggle can update itself to match.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the drawer; other items fall
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
