/*
 * Turns the audio service's broadcasts into screen updates on the radio activity by reaching
 * straight into its package-visible fields and helpers. Each broadcast is dropped unless the
 * service is playing a playlist that matches the activity's own. A state change switches the play
 * and pause buttons, starts or stops the position ticker and resets the seek bar and time text,
 * then asks the list adapter to redraw. Position, now-playing text and error broadcasts only touch
 * the seek bar, the time text and the title.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102537$AudioServiceReceiver extends BroadcastReceiver {
    final Radio102537 activity;

    /**
     * Created in the activity's onStart and kept only until onStop unregisters it and drops the
     * reference.
     */
    public Radio102537$AudioServiceReceiver(Radio102537 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Filtering on a matching playlist stops broadcasts about some other playlist the service
        // is playing from changing this screen's controls.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                // The STATE extra must carry the exact name of a PlaybackState constant, because
                // Enum.valueOf throws on null or on any other string.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    default:
                        break;

                    // The ticker is started and the time view shown only when both exist;
                    // currentTimeView is filled lazily by setTimeText, so it can still be null on
                    // the first broadcast.
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionTimer != null && activity.currentTimeView != null) {
                            activity.positionTimer.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Stopped:
                        // onStop clears the seek bar field, so it is looked up again here before
                        // being reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionTimer != null && activity.currentTimeView != null) {
                            activity.positionTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // After a stop the title is blanked, unless it already shows the no-track
                        // string, so that placeholder stays on screen.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionTimer != null) {
                            activity.positionTimer.stop();
                        }
                        break;

                    // While preparing, the service's now-playing text is shown at once and the
                    // ticker and time restart from 0:00, so the display starts clean for the new
                    // track.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionTimer != null && activity.currentTimeView != null) {
                            activity.positionTimer.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                }

                // Every state broadcast, handled or not, ends with a list redraw so that rows
                // bound to the playback state are rebuilt.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches update the time text, and only the seek bar update depends on the
                // bar being present; a missing position extra reads as 0.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track placeholder. Non-empty text that
                // arrives while the service is stopped becomes an empty title, unless the current
                // title is null or the placeholder, in which case the new text is shown.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            }
            else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update when the track changes
            }
            else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                // A null message leaves the current title as it is.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
