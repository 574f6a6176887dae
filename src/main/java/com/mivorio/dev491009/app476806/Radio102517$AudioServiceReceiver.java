/*
 * Relays playback broadcasts from the audio service into the activity's views, but only while the
 * service is playing the activity's own playlist. A state change maps each PlaybackState to
 * updates of the title, the play/pause buttons, the progress ticker and the seek bar, then redraws
 * the list. A position change moves the seek bar and the elapsed time, a text change updates the
 * title, and an error shows its message. It reads and writes the activity's package-private fields
 * and calls its helpers directly, and it only runs while onStart has it registered.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Radio102517$AudioServiceReceiver extends BroadcastReceiver
{
   /**
    * Activity whose views and helpers the branches below update; fixed at construction.
    */
   final Radio102517 activity;

   public Radio102517$AudioServiceReceiver(Radio102517 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      // Broadcasts arriving while the service holds some other playlist are ignored entirely, so
      // that list's state never flips these controls.
      if (activity.isPlayingThisPlaylist()) {
         if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
            intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
            // A missing or unrecognised state name makes valueOf throw, so the sender must use a
            // PlaybackState constant name.
            PlaybackState newState = PlaybackState.valueOf(state);

            switch (newState) {
               // Preparing is treated like playing: the title comes from the service when it is
               // bound, pause is shown, the ticker runs and the position restarts at 0:00.
               case Preparing: // Preparing
                  if (activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }

                  activity.updatePlayPauseButtons(true);
                  activity.startProgressTicker();

                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }

                  activity.setTimeText("0:00");

                  break;

               // Stopped zeroes the progress, shows play, halts the ticker and forces the
               // elapsed-time view visible.
               case Stopped: // Stopped:
                  activity.resetProgress();
                  activity.updatePlayPauseButtons(false);
                  activity.stopProgressTicker();
                  if (activity.timeCurrentView != null) {
                     activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }

                  // The title is cleared unless it already reads the no_track text, so that
                  // placeholder survives a stop.
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                     activity.setTrackTitle("");
                  }

                  break;

               case Playing: // Playing
                  activity.updateNowPlayingUi();
                  activity.updatePlayPauseButtons(true);
                  activity.startProgressTicker();

                  break;

               case Paused: // Paused
                  activity.updatePlayPauseButtons(false);
                  activity.stopProgressTicker();

                  break;

               default:
                  break;

            } // END switch(playerState)

            // This runs after every state change, including states the switch ignores, so the rows
            // are rebuilt against the new state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } // END if this is a state change broadcast
         else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
            // Without a seek bar only the elapsed-time text is updated, from the same
            // SEEK_POSITION extra, which defaults to 0.
            if (activity.seekBar != null) {
               int progress = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(progress);
               activity.setTimeText(TimeFormatter.format(progress));
            } else {
               int currentPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);

               activity.setTimeText(TimeFormatter.format(currentPosition));
            }
         } // END if this is a position change
         else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String displayText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");

            // An empty or missing text becomes the no_track placeholder. A real text is blanked
            // instead when the service is stopped and the title isn't already that placeholder,
            // which matches what the Stopped case does.
            if (displayText == null || displayText.length() == 0) {
               displayText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null
                  && activity.audioService.getState() == PlaybackState.Stopped
                  && activity.statusText != null
                  && !activity.statusText.equals(activity.getString(R.string.no_track))) {
               displayText = "";
            }

            activity.setTrackTitle(displayText);
         } // END If this is a text-only track changed broadcast
         else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
         } // END If this is a track changed broadcast
         else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");

            // An error without a message leaves the title unchanged.
            if (message != null) {
               activity.setTrackTitle(message);
            }
         } // END If this is a broadcast with a device error
      } // END If this is from the current playlist
   }
}
