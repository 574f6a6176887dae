/*
 * Launcher screen whose rows come straight from the station_names string array. A tap hands the
 * row's position and name to ActivityLauncher, with MenuHelper turning the position into the
 * screen to open. Every lifecycle step is reported to ActivityTracker after super, except in
 * onDestroy, where it is reported before super.
 */
package com.mivorio.dev491009.app476806;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists the stations by name and opens the chosen station's screen.
 */
public class StationListActivity extends SherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.onCreate(this);
        setListAdapter(ArrayAdapter.createFromResource(this, R.array.station_names,
                android.R.layout.simple_list_item_1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView list, View row, int position, long id) {
        // The same position picks both the screen and the row's text, so station_names and
        // MenuHelper must list stations in the same order; AppStartTest expects row 1 to open
        // Radio102496.
        ActivityLauncher.launchActivity(this, MenuHelper.getScreenName(position),
                (String) list.getItemAtPosition(position));
    }
}
