/*
 * Turns the audio service's broadcasts into updates of the Radio102514 screen. State changes
 * switch the play and pause buttons, the elapsed-time ticker and the seek bar. Position and
 * now-playing broadcasts refresh the time and the title, and error broadcasts show their message
 * as the title. Every broadcast is dropped unless the activity's playlist matches the one the
 * service plays. The activity registers this receiver in onStart and unregisters it in onStop, and
 * the receiver reads and writes the activity's package-visible fields directly.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102514$AudioServiceReceiver extends BroadcastReceiver {
    final Radio102514 activity;

    public Radio102514$AudioServiceReceiver(Radio102514 activity) {
        this.activity = activity;

    }

    /**
     * Converts the STATE extra by exact enum-constant name. A missing extra or an unknown name,
     * such as a lower-case spelling, yields null instead of an exception, and onReceive then
     * ignores the broadcast.
     */
    private static PlaybackState parseState(String state) {
        if (state == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(state);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Inform the UI of the current progress state.
        String action = intent.getAction();
        // isPlayingPlaylist is false while either audioService or the activity's playlist is null,
        // so broadcasts that arrive before the service is connected are discarded too.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent
                        .getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                @SuppressWarnings("unused")
                int playerType = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE",
                        0);
                PlaybackState playbackState = parseState(state);
                // An unparseable state returns here, before the list adapter is told to redraw.
                if (playbackState == null) {
                    return;
                }
                switch (playbackState) {
                    // Paused starts the progress ticker. Playing, Stopped and Preparing each stop
                    // it and then set the time view to VISIBLE, which overrides whatever
                    // visibility the ticker last left it in.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressUpdater != null) {
                            activity.progressUpdater.start();
                        }
                        break;
                    case Playing:
                        activity.updateProgress();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressUpdater != null
                                && activity.timeCurrentView != null) {
                            activity.progressUpdater.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Stopped:
                        // onStop may have dropped the seek bar, so it is looked up again here; the
                        // POSITION_CHANGED branch does no such lookup.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity
                                    .findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedTime("0:00");
                        activity.updatePlayPauseButtons(false);


                        if (activity.progressUpdater != null
                                && activity.timeCurrentView != null) {
                            activity.progressUpdater.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it shows something other than the
                        // no_track text; a null statusText leaves the title untouched.
                        if (activity.statusText != null
                                && !activity.statusText
                                .equals(activity
                                        .getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and the pause button at
                        // once, then resets the seek bar and the elapsed time to zero for the new
                        // track.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService
                                    .getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressUpdater != null
                                && activity.timeCurrentView != null) {
                            activity.progressUpdater.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Reset seekbar
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedTime("0:00");
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every parsed STATE_CHANGED broadcast, whatever the
                // state was.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the SEEK_POSITION extra with TimeFormatter, and a missing
                // extra counts as 0. Only the first branch also moves the seek bar.
                if (activity.seekBar != null) {
                    int pos = intent.getIntExtra(
                            "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setElapsedTime(TimeFormatter
                            .format(pos));
                } else {
                    // Fallback in case the seekbar isn't being used.
                    int pos = intent.getIntExtra(
                            "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.setElapsedTime(TimeFormatter
                            .format(pos));
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // Update the track display_mode.
                String trackTitle = intent
                        .getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // Absent or empty text becomes the no_track string. Real text is blanked when the
                // service is stopped and the current title isn't no_track. For example, a stopped
                // service with a track name showing gives an empty title, while a stopped service
                // with the no_track title lets the new text through.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null
                            && activity.audioService
                            .getState() == PlaybackState.Stopped) {

                        if (activity.statusText != null
                                && !activity.statusText
                                .equals(activity
                                        .getString(R.string.no_track))) {
                            trackTitle = "";
                        }
                    }
                }
                activity.setTrackTitle(trackTitle);
            } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                // Do nothing.
            } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                // A null message leaves the current title in place.
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
