/*
 * Turns the audio service's broadcasts into screen updates on the Radio102525 activity it was
 * built with. The activity registers it in onStart for the state, now-playing text, position,
 * track and error actions, and unregisters it in onStop. Every update goes through the activity's
 * package-visible fields and helpers, such as setTrackTitle, updatePlayPauseButtons and the
 * progress ticker. A broadcast only has an effect while the service is playing the same playlist
 * the activity shows.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Radio102525$AudioServiceReceiver extends BroadcastReceiver {

    final Radio102525 activity;

    /**
     * @param activity
     */
    public Radio102525$AudioServiceReceiver(Radio102525 activity) {
      this.activity = activity;
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts are ignored entirely when the service's playlist does not match the activity's
      // playlist. This stops another list's playback from changing this screen.
      if (activity.isServicePlayingThisList()) {
        if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
          String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
          intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
          // Enum.valueOf throws when the STATE extra is missing or is not the name of a
          // PlaybackState constant, so the sender must always include a valid name.
          switch (PlaybackState.valueOf(state)) {
            // A new track is starting, so the title is taken from the service and the seek bar and
            // elapsed label restart at zero.
            case Preparing:
              if (activity.audioService != null) {
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
              }
              activity.updatePlayPauseButtons(true);
              activity.startProgressTicker();
              if (activity.seekBar != null) {
                activity.seekBar.setProgress(0);
              }
              activity.setElapsedText("0:00");
              break;
            case Stopped:
              activity.resetPosition();
              activity.updatePlayPauseButtons(false);
              activity.stopProgressTicker();
              if (activity.timeCurrentView != null) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
              // The title is cleared on stop unless it already shows the no-track placeholder,
              // which is left in place.
              if (activity.statusText != null
                  && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                activity.setTrackTitle("");
              }
              break;
            case Playing:
              activity.refreshNowPlayingUi();
              activity.updatePlayPauseButtons(true);
              activity.startProgressTicker();
              break;
            case Paused:
              activity.updatePlayPauseButtons(false);
              activity.stopProgressTicker();
              break;
            default:
              break;
          }
          // The list is redrawn after every state change so that rows can reflect the new playback
          // state.
          BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
          if (activity.seekBar != null) {
            // The seek position is always written to the elapsed label, and to the seek bar only
            // when the bar has been looked up.
            int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(pos);
            activity.setElapsedText(TimeFormatter.format(pos));
          } else {
            int pos = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
            activity.setElapsedText(TimeFormatter.format(pos));
          }
        } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String nowPlayingText = intent
              .getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
          // Empty text becomes the no-track placeholder. Otherwise, if the service is stopped and
          // the title already shows something other than the placeholder, the title is blanked
          // rather than showing text for a stopped player.
          if (nowPlayingText == null || nowPlayingText.length() == 0) {
            nowPlayingText = activity.getString(R.string.no_track);
          } else if (activity.audioService != null
              && activity.audioService.getState() == PlaybackState.Stopped
              && activity.statusText != null
              && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            nowPlayingText = "";
          }
          activity.setTrackTitle(nowPlayingText);
        } else if (!"com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)
            && "com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
          String error = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
          if (error != null) {
            activity.setTrackTitle(error);
          }
        }
      }
    }
}
