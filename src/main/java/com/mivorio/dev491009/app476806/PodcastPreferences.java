/*
 * Shows the podcast settings screen built from an XML preference resource and lets other code read
 * the chosen default play mode. When the screen resumes, the play-mode list shows its current
 * entry as its summary. A listener registered on the default shared preferences then refreshes the
 * summary of any list preference whose value changes.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private ListPreference playModePreference;

    /**
     * Reads the "DEFAULT_PLAY_MODE" key and falls back to STREAM when it is unset. A stored value
     * must be the exact name of a PlayerType constant, because valueOf accepts nothing else.
     */
    public static PlayerType getDefaultPlayMode (Context context) {
        PlayerType requestedPlayMode = PlayerType.STREAM;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            requestedPlayMode = PlayerType.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
        }

        return requestedPlayMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.podcast_prefs);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, 0);
            actionBar.setTitle(getString(R.string.app_name));
            actionBar.setHomeButtonEnabled(false);
        }

        // Uses the same key that getDefaultPlayMode reads, so the summary shown here reflects the
        // stored play mode.
        playModePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        playModePreference.setSummary(playModePreference.getEntry().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only list preferences get their summary updated. getEntry gives the display label for
        // the newly stored value, not the raw value.
        Preference pref = findPreference(key);
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onStop(this);
    }
}
