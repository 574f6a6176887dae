/*
 * Updates the list activity's player controls from the audio service's broadcasts, but only while
 * the activity's playlist matches the service's; broadcasts about any other playlist are dropped.
 * A state change resets or resumes the seek bar, time text, play/pause buttons and progress
 * ticker, then redraws the list. A position change moves the seek bar and time text, and
 * now-playing text and error messages go to the track title. Every write goes through fields and
 * helpers shared with the activity. The views those fields cache can be null after the activity's
 * onStop, until something looks them up again.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102541$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose fields and view helpers every branch reads and writes; the constructor
     * sets it once.
     */
    final Radio102541 activity;

    public Radio102541$AudioServiceReceiver(Radio102541 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context arg0, Intent intent)
    {
        String action = intent.getAction();

        // Every action passes through this check. The activity must hold a playlist that matches
        // the service's, so broadcasts about another playlist leave the screen unchanged.
        if (activity.isPlayingThisPlaylist())
        {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

                // valueOf throws if the state extra is missing or is not the exact name of a
                // PlaybackState constant.
                PlaybackState playbackState = PlaybackState.valueOf(stateName);
                switch (playbackState)
                {
                    case Stopped:
                        // onStop clears the cached seek bar, so it is looked up again here. The
                        // Preparing and position branches use it only if it is already cached.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");

                        activity.updatePlayPauseButtons(false);

                        // The progress ticker is started only in the Paused branch; the other
                        // handled states stop it and make the time text visible again. Neither
                        // step runs unless both fields are non-null.
                        if ((activity.progressTicker != null) && (activity.timeCurrentText != null))
                        {
                            activity.progressTicker.stop();
                            activity.timeCurrentText.setVisibility(View.VISIBLE);
                        }

                        // A stop blanks the title unless it already reads the no-track string, so
                        // that message survives a stop; a null status text is left as it is.
                        if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
                        {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressTicker != null) && (activity.timeCurrentText != null))
                        {
                            activity.progressTicker.stop();
                            activity.timeCurrentText.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        break;

                    case Playing:
                        activity.updateProgress();
                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressTicker != null) && (activity.timeCurrentText != null))
                        {
                            activity.progressTicker.stop();
                            activity.timeCurrentText.setVisibility(View.VISIBLE);
                        }
                        break;

                    // A pause keeps the last seek and time values and only starts the ticker,
                    // which the other handled states stop.
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressTicker != null)
                        {
                            activity.progressTicker.start();
                        }
                        break;

                    default:
                        break;
                }

                // The list is redrawn after every state change so its rows reflect the new
                // playback state. The cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action))
            {
                // The seek position goes to the seek bar only when that view is cached, but always
                // to the time text. It is formatted with the same TimeFormatter that
                // updateProgress uses for the service position.
                if (activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");

                // Non-empty text is shown, except that it is blanked while the service is Stopped
                // and the title does not read the no-track string. For example, with the service
                // Stopped and the title showing a track name, incoming text "Song" becomes "".
                // Null or empty text shows the no-track string instead.
                if ((text != null) && (text.length() != 0))
                {
                    if ((activity.audioService != null)
                            && (activity.audioService.getState() == PlaybackState.Stopped)
                            && (activity.statusText != null)
                            && (!activity.statusText.equals(activity.getString(R.string.no_track))))
                    {
                        text = "";
                    }
                }
                else
                {
                    text = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(text);
            }
            else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                // A broadcast without a message changes nothing; otherwise the message replaces
                // the track title.
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
