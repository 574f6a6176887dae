/*
 * Updates the radio activity's playback controls from the audio service's broadcasts, but only
 * while the activity's playlist matches the one the service holds, so events about another
 * playlist never touch this screen. onReceive dispatches on the action. STATE_CHANGED drives the
 * play/pause buttons, the progress ticker, the seek bar and the time text, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR
 * shows its message as the title. All state it writes lives in package-visible fields and methods
 * of the activity passed to the constructor.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102546$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Radio102546 activity;
  
  /**
   * Keeps the activity whose views and fields every branch updates; the activity creates one in
   * onStart and unregisters it in onStop.
   */
  public Radio102546$AudioServiceReceiver(Radio102546 paramRadio102546)
  {
    this.activity = paramRadio102546;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    // Broadcasts about a playlist other than this screen's are dropped entirely, so a service
    // playing a different list never rewrites these controls.
    if (this.activity.isPlayingThisPlaylist())
    {
      if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(str1))
      {
        String str2 = paramIntent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
        paramIntent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
        // Enum valueOf throws if the STATE extra is missing or names no PlaybackState constant, so
        // the sender must put an exact constant name here.
        switch (PlaybackState.valueOf(str2))
        {
        // Preparing means a new track is starting, so the title is taken from the service, the
        // pause button is shown, the ticker is stopped and progress goes back to the start.
        case Preparing: 
          if (this.activity.audioService != null) {
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          }
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopProgressTicker();
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setTimeText("0:00");
          break;
        case Stopped: 
          this.activity.resetProgress();
          this.activity.updatePlayPauseButtons(false);
          this.activity.stopProgressTicker();
          // The title is blanked unless it already reads the no-track text, so that message
          // survives a stop.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            this.activity.setTrackTitle("");
          }
          break;
        case Playing: 
          Radio102546.showsSeekBar();
          Radio102546.showsTrackTime();
          // refreshPlaybackUi writes the position and, while the service plays, schedules the
          // position updater; the ticker is stopped here as in every handled state except Paused,
          // which starts it.
          this.activity.refreshPlaybackUi();
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopProgressTicker();
          break;
        case Paused: 
          this.activity.updatePlayPauseButtons(false);
          this.activity.startProgressTicker();
          break;
        default: 
          break;
        }
        // Every state change redraws the rows, including states that fall to the default branch.
        BaseAdapter localBaseAdapter = (BaseAdapter)this.activity.getListAdapter();
        if (localBaseAdapter != null) {
          localBaseAdapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(str1))
      {
        // Without a seek bar only the time text follows the position; an absent extra gives
        // position 0, showing the start time.
        if (this.activity.seekBar != null)
        {
          int i = paramIntent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(i);
          this.activity.setTimeText(TimeFormatter.format(i));
        }
        else
        {
          Radio102546.showsTrackTime();
          int j = paramIntent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
          this.activity.setTimeText(TimeFormatter.format(j));
        }
      }
      else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str1))
      {
        Radio102546.showsNowPlayingText();
        String str3 = paramIntent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
        // Example: text "Song" arriving while the service is Stopped and the title shows something
        // other than the no-track text becomes ""; null or empty text becomes the no-track string;
        // otherwise the text is shown as sent.
        if ((str3 != null) && (str3.length() != 0))
        {
          if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            str3 = "";
          }
        }
        else
        {
          str3 = this.activity.getString(R.string.no_track);
        }
        this.activity.setTrackTitle(str3);
      }
      else if ((!"com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(str1)) && ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(str1)))
      {
        // Reached only for ERROR, since TRACK_CHANGED is excluded by the test above and so updates
        // nothing.
        String str4 = paramIntent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
        // A null message leaves the current title untouched.
        if (str4 != null) {
          this.activity.setTrackTitle(str4);
        }
      }
    }
  }
}
