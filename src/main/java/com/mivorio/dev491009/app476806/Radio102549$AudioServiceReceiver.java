/*
 * Updates the activity's playback controls from player broadcasts, and acts only while the
 * activity's playlist matches the service's, so any broadcast about another playlist is ignored. A
 * state change sets the seek bar, time text, play and pause buttons and position ticker, then
 * redraws the list so rows follow the new state. Position, now-playing text and error broadcasts
 * each update one part of the display. All work goes through package-visible fields and methods of
 * the activity passed to the constructor, and onStart and onStop in that activity register and
 * unregister the receiver.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * The {@code AudioServiceReceiver} class enables {@link Radio102549} to
 * receive messages from the {@link AudioService} indicating changes in
 * player state.
 */
public class Radio102549$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch reads and writes; it is fixed at
     * construction.
     */
    final Radio102549 activity;
    
    public Radio102549$AudioServiceReceiver(Radio102549 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once per broadcast before the action is looked at. When the service plays a
        // different playlist, or there is no service, every action is dropped.
        boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();
        if (isPlayingThisPlaylist) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                // valueOf throws if the extra is missing or is not the name of a PlaybackState
                // constant, so the sender must put the enum name in the extra.
                PlaybackState state = PlaybackState.valueOf(stateStr);
                switch (state) {
                case Stopped:
                   // The bar is looked up again here because onStop clears the cached reference.
                   // The lookup can still give null, so the next check is needed.
                   if (activity.seekBar == null) {
                       activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                   }
                   if (activity.seekBar != null) {
                       activity.seekBar.setProgress(0);
                   }
                   activity.setCurrentTime("0:00");
                   activity.updatePlayPauseButtons(false);
                   // The ticker runs only while paused. Here it is stopped and the time view is
                   // made visible again, but only when both exist.
                   if (activity.positionTicker != null && activity.currentTimeView != null) {
                       activity.positionTicker.stop();
                       activity.currentTimeView.setVisibility(View.VISIBLE);
                   }
                   // Clears the title unless it already shows the no-track text. A stopped player
                   // therefore leaves either an empty line or the no-track text.
                   if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                       activity.setTrackTitle("");
                   }
                   break;
                case Playing:
                   activity.updateNowPlaying();
                   activity.updatePlayPauseButtons(true);
                   if (activity.positionTicker != null && activity.currentTimeView != null) {
                       activity.positionTicker.stop();
                       activity.currentTimeView.setVisibility(View.VISIBLE);
                   }
                   break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Paused is the only state that starts the ticker. Stopped, Playing and
                    // Preparing stop it.
                    if (activity.positionTicker != null) {
                        activity.positionTicker.start();
                    }
                    break;
                case Preparing:
                    // Show the service's now playing text while the player is preparing.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.positionTicker != null && activity.currentTimeView != null) {
                        activity.positionTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // Unlike the Stopped case, this uses only the cached bar and does not look it
                    // up.
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                default:
                    break;
                }
                // Runs after every state, including those that fall to default, so the list rows
                // are redrawn whatever the new state is.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                    // Both branches set the time label from the same position, and a missing extra
                    // counts as 0. Only the seek bar update depends on the cached bar existing.
                    if (activity.seekBar != null) {
                        int currentPos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(currentPos);
                        activity.setCurrentTime(TimeFormatter.format(currentPos));
                    } else {
                        int currentPos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        activity.setCurrentTime(TimeFormatter.format(currentPos));
                    }
           } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               String nowPlaying = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
               // A missing or empty text falls back to the no-track string, which is then shown as
               // it is.
               if (nowPlaying == null || nowPlaying.length() == 0) {
                   nowPlaying = activity.getString(R.string.no_track);
               } else {
                   // While the service reports Stopped, a real text still clears the title, as the
                   // Stopped case does, unless the no-track text is already shown.
                   if (activity.audioService != null) {
                       PlaybackState state = activity.audioService.getState();
                       if (state == PlaybackState.Stopped) {
                           if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                               // Clear the current track title text.
                               nowPlaying = "";
                           }
                       }
                   }
               }
               activity.setTrackTitle(nowPlaying);
           } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
               // Nothing to do for a track change.
           } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
               String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
               // A broadcast without a message leaves the current title in place.
               if (message != null) {
                   activity.setTrackTitle(message);
               }
           }
        }
    }
}
