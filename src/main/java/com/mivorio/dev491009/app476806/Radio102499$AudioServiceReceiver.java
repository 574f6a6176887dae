/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's controls.
 * The activity creates one instance in onStart, passing itself to the constructor, and unregisters
 * it in onStop. Every broadcast is ignored unless the activity's playlist matches the one the
 * service holds, so a service playing another playlist leaves these controls alone. State changes
 * switch the play and pause buttons, the blinking time and the title; position changes move the
 * seek bar and time text; text and error broadcasts rewrite the title.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102499$AudioServiceReceiver extends BroadcastReceiver {

  /**
   * The audio activity managing the service
   */
  final Radio102499 activity;
  
  public Radio102499$AudioServiceReceiver(
    final Radio102499 owner) {
    super();
    activity = owner;
  }
  
  @Override
  public void onReceive(
    final Context context,
    final Intent intent) {
    String action = intent.getAction();
    // isPlayingThisPlaylist is false while the service is unbound or the activity has no playlist,
    // so broadcasts that arrive before binding completes are dropped.
    if (activity.isPlayingThisPlaylist()) {
      if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(
            action)) {
        String state = intent.getStringExtra(
          "com.mivorio.dev491009.app476806.extra.STATE");
        intent.getIntExtra(
          "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 
          0);
        // The STATE extra must be the exact name of a PlaybackState constant; Enum.valueOf throws
        // on a null or unknown name, and states with no case here change nothing.
        switch (PlaybackState.valueOf(state)) {
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(
                activity.audioService.getNowPlayingText());
            }      
            activity.updatePlayPauseButtons(
              true);
            activity.stopTimeBlink();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(
                0);
            }
            activity.setTimeText(
              "0:00");
            break;
          case Stopped:
            activity.resetSeekBar();
            activity.updatePlayPauseButtons(
              false);
            activity.stopTimeBlink();
            if (activity.statusText != null) {
              // Stopping blanks the title, except when it already shows the no-track message,
              // which is left in place.
              if (!activity.statusText.equals(
                    activity.getString(R.string.no_track))) {
                activity.setTrackTitle(
                  "");
              }
            }
            break;
          case Playing:
            activity.updateNowPlaying();              
            activity.updatePlayPauseButtons(
              true);
            activity.stopTimeBlink();
            break;
          case Paused:
            activity.updatePlayPauseButtons(
              false);
            activity.startTimeBlink();
            break;
          default:
            break;
        }
        // The list is told to rebind its rows after every state change, including states that have
        // no case above.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(
          action)) {
        // Both branches write the same formatted time; the seek bar is moved only when the
        // activity has already looked it up.
        if (activity.seekBar != null) {
          int pos = intent.getIntExtra(
            "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 
            0);
          activity.seekBar.setProgress(
            pos);
          activity.setTimeText(
            TimeFormatter.format(
              pos));
        }
        else {
          int pos = intent.getIntExtra(
            "com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 
            0);
          activity.setTimeText(
            TimeFormatter.format(
              pos));
        }        
      }
      else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
          action)) {
        String s = intent.getStringExtra(
          "com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
        // Missing or empty text shows the no-track message. Otherwise, while the service is
        // stopped, the title is blanked unless it already shows that message; for example a
        // stopped service sending "Song" over a title of "Old" leaves an empty title.
        if ((s == null) || (s.length() == 0)) {
          s = activity.getString(R.string.no_track);        
        }
        else if ((activity.audioService != null) &&
                 (activity.audioService.getState() == PlaybackState.Stopped)) {
          if (activity.statusText != null) {
            if (!activity.statusText.equals(
                  activity.getString(R.string.no_track))) {
              s = "";
            }
          }
        }
        activity.setTrackTitle(
          s);        
      }
      else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(
          action)) {
        // Currently ignored
      }
      else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(
          action)) {
        String s = intent.getStringExtra(
          "com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
        if (s != null) {
          activity.setTrackTitle(
            s);
        }        
      }
    }
  }
}
