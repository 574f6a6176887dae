/*
 * Turns the audio service's playback broadcasts into updates of the list activity's title, elapsed
 * time, seek bar, play/pause buttons and track list. Every broadcast is dropped unless the
 * activity reports that the service holds the activity's own playlist, so broadcasts about another
 * playlist leave this screen untouched. State changes drive button visibility and the progress
 * ticker. Position changes move the seek bar and the elapsed text, now-playing text changes set
 * the title, and error broadcasts put their message in the title. It reads and writes the
 * activity's package-visible fields directly, so it needs a non-null activity from construction
 * on.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio102564$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields this receiver updates. It is fixed at construction and
     * dereferenced on every broadcast without a null check.
     */
    final Radio102564 activity;

    public Radio102564$AudioServiceReceiver(Radio102564 act){
        super();
        activity = act;
    }

         @Override
         public void onReceive(Context context, Intent intent)
         {
             String action = intent.getAction();
             // isServicePlayingPlaylist is false while audioService is null or holds a playlist
             // that doesn't match, so broadcasts that arrive before binding, or that concern
             // another playlist, are ignored completely.
             if (activity.isServicePlayingPlaylist())
             {
                 if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action))
                 {
                     // PlaybackState.valueOf throws when the STATE extra is missing (null name) or
                     // names no constant, so every STATE_CHANGED broadcast must carry a valid
                     // state name.
                     String stateString =
                         intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                     intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                     switch (PlaybackState.valueOf(stateString))
                     {
                         // Preparing starts a new track: it refreshes the title, shows the pause
                         // button, stops the ticker and makes the elapsed view visible, then
                         // resets the seek bar and elapsed text to zero before any position
                         // broadcast arrives.
                         case Preparing:
                             if (activity.audioService != null)
                             {
                                 activity.setTrackTitle(activity.audioService.getNowPlayingText());
                             }
                             activity.updatePlayPauseButtons(true);
                             // The ticker is stopped before the view is set visible, so the
                             // elapsed time ends up shown whatever visibility it had before.
                             if (activity.timeCurrentView != null && activity.progressUpdater != null)
                             {
                                 activity.progressUpdater.stop();
                                 activity.timeCurrentView.setVisibility(View.VISIBLE);
                             }
                             if (activity.seekBar != null)
                             {
                                 activity.seekBar.setProgress(0);
                             }
                             activity.setElapsedText("0:00");
                             break;
                         // updateNowPlaying resyncs the elapsed text from the service and
                         // schedules the one-second position runnable. The buttons are then forced
                         // into their playing form.
                         case Playing:
                             activity.updateNowPlaying();
                             activity.updatePlayPauseButtons(true);
                             if (activity.timeCurrentView != null && activity.progressUpdater != null)
                             {
                                 activity.progressUpdater.stop();
                                 activity.timeCurrentView.setVisibility(View.VISIBLE);
                             }
                             break;
                         // Of the four states handled here, Paused is the only one that starts the
                         // ticker; Preparing, Playing and Stopped all stop it.
                         case Paused:
                             activity.updatePlayPauseButtons(false);
                             if (activity.progressUpdater != null)
                             {
                                 activity.progressUpdater.start();
                             }
                             break;
                         // onStop clears seekBar to null, so Stopped looks it up again before
                         // resetting it to zero. The other states skip the seek bar when it is
                         // null.
                         case Stopped:
                             if (activity.seekBar == null)
                             {
                                 activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                             }
                             if (activity.seekBar != null)
                             {
                                 activity.seekBar.setProgress(0);
                             }
                             activity.setElapsedText("0:00");
                             activity.updatePlayPauseButtons(false);
                             if (activity.timeCurrentView != null && activity.progressUpdater != null)
                             {
                                 activity.progressUpdater.stop();
                                 activity.timeCurrentView.setVisibility(View.VISIBLE);
                             }
                             // After a stop the title is cleared, unless it is null or already
                             // shows the no-track string, in which case the empty branch leaves
                             // that text as it is.
                             if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
                             {
                                 ;
                             }
                             else
                             {
                                 activity.setTrackTitle("");
                             }
                             break;
                     }

                     // The list is redrawn after every STATE_CHANGED broadcast, including states
                     // the switch doesn't handle, so the rows are rebound against the new playback
                     // state.
                     BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                     if (adapter != null)
                     {
                         adapter.notifyDataSetChanged();
                     }
                 }
                 else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action))
                 {
                     // The same position value sets the seek bar progress and, once formatted, the
                     // elapsed text. A missing extra reads as 0 and shows as the formatted zero
                     // position.
                     if (activity.seekBar != null)
                     {
                         int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                         activity.seekBar.setProgress(position);
                         activity.setElapsedText(TimeFormatter.format(position));
                     }
                     else
                     {
                         int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                         activity.setElapsedText(TimeFormatter.format(position));
                     }
                 }
                 else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                 {
                     // A missing or empty text falls back to the no-track string. A non-empty text
                     // is blanked when the service is stopped and the title shows something other
                     // than no-track, which matches the clearing done in the Stopped case above.
                     String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                     if (text == null || text.length() == 0)
                     {
                         text = activity.getString(R.string.no_track);
                     }
                     else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped  &&
                         activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                     {
                         text = "";
                     }
                     activity.setTrackTitle(text);
                 }
                 else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action))
                     {
                     // Only a broadcast that carries the message replaces the title; one without
                     // the extra leaves the title unchanged.
                     String statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                     if (statusText != null)
                     {
                         activity.setTrackTitle(statusText);
                     }
                 }
             }
         }
}
