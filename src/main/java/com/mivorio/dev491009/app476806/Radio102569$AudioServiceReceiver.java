/*
 * Turns the audio service's broadcasts into updates of the activity's play and pause buttons,
 * track title, seek bar and elapsed time. The activity passes itself to the constructor, registers
 * the receiver in onStart and unregisters it in onStop. Every broadcast is dropped unless the
 * service is playing the activity's own playlist, so playback of other playlists leaves this
 * screen alone. A state change switches on PlaybackState and then redraws the list, while
 * position, now-playing text and error broadcasts each update a single view.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102569$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio102569 activity;

    public Radio102569$AudioServiceReceiver(Radio102569 radio)
    {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // This check comes first, so no branch runs while the service is unbound or holds a
        // playlist that does not match the activity's one.
        if (!activity.isPlayingPlaylist()) {
            return;
        }
        if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
            intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws IllegalArgumentException for a name that is not a PlaybackState,
            // and NullPointerException if the STATE extra is missing.
            switch (PlaybackState.valueOf(stateText)) {
                // Preparing shows the pause button, shows a steady time and zeroes both the seek
                // bar and the elapsed text, so a new track starts at 0:00.
                case Preparing:
                    if (activity.audioService != null) {
                        Radio102569.setTrackTitleFor(activity, activity.audioService.getNowPlayingText());
                    }
                    Radio102569.updatePlayPauseButtonsFor(activity, true);
                    Radio102569.stopTimeBlink(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    Radio102569.setElapsedTextFor(activity, "0:00");
                    break;
                case Stopped:
                    Radio102569.resetSeekBar(activity);
                    Radio102569.updatePlayPauseButtonsFor(activity, false);
                    Radio102569.stopTimeBlink(activity);
                    // The title is blanked only when it is not already the no_track placeholder,
                    // so that placeholder survives a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        Radio102569.setTrackTitleFor(activity, "");
                    }
                    break;
                case Playing:
                    Radio102569.isPodcastMode();
                    Radio102569.isStreamMode();
                    activity.updatePlaybackUi();
                    Radio102569.updatePlayPauseButtonsFor(activity, true);
                    Radio102569.stopTimeBlink(activity);
                    break;
                // Paused shows the play button and starts blinking the elapsed time; Playing and
                // Preparing stop the blink again.
                case Paused:
                    Radio102569.updatePlayPauseButtonsFor(activity, false);
                    Radio102569.startTimeBlink(activity);
                    break;
                default:
                    break;
            }
            // The list is redrawn after every state change, whichever case ran, so the rows can
            // reflect the new state.
            BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
            // A null seekBar means it has not been looked up yet or was cleared in onStop; the
            // elapsed text is still updated in that case.
            if (activity.seekBar != null) {
                int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                Radio102569.setElapsedTextFor(activity, Radio102569.formatTime(position));
            }
            else {
                Radio102569.isStreamMode();
                int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                Radio102569.setElapsedTextFor(activity, Radio102569.formatTime(position));
            }
        }
        else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Radio102569.showsNowPlayingText();
            String trackTitle = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
            // Empty or missing text becomes the no_track placeholder. If the service is stopped
            // and a real title is showing, the title is blanked instead of replaced.
            if (trackTitle == null || trackTitle.length() == 0) {
                trackTitle = activity.getString(R.string.no_track);
            }
            else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
                    activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                trackTitle = "";
            }
            Radio102569.setTrackTitleFor(activity, trackTitle);
        }
        else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the current title unchanged.
            if (errorMessage != null) {
                Radio102569.setTrackTitleFor(activity, errorMessage);
            }
        }
    }

}
