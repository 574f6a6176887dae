/*
 * Turns the audio service's broadcasts into updates of the activity's track title, time text, seek
 * bar, play/pause buttons and pause-blink timer. Every action is ignored unless
 * isPlayingThisPlaylist reports that the service holds the activity's own playlist. STATE_CHANGED
 * maps the state name onto PlaybackState, runs one of four state branches and then redraws the
 * list rows. POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR each update one piece of text,
 * and TRACK_CHANGED does nothing. Private activity members are reached only through Radio102570's
 * static helpers; the activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio102570$AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Set once by the constructor; onStart creates the receiver with the activity that
         * registers it, so each receiver serves exactly one activity instance.
         */
        final Radio102570 activity;
        public Radio102570$AudioServiceReceiver(Radio102570 activity) {
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about some other playlist the service is playing must not disturb this
            // screen, so every action is dropped unless the service's playlist matches this
            // activity's.
            if (activity.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                    // A STATE_CHANGED broadcast without a state extra carries nothing to act on,
                    // so it is ignored rather than treated as Stopped.
                    if (state == null)
                        return;
                    PlaybackState playbackState;
                    // valueOf throws IllegalArgumentException for any name that is not a
                    // PlaybackState constant; such a broadcast is ignored and the list is not
                    // redrawn.
                    try {
                        playbackState = PlaybackState.valueOf(state);
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    switch (playbackState) {
                        // Stopped zeroes the seek bar and time, shows the play button and stops
                        // blinking.
                        case Stopped:
                            Radio102570.resetProgress(activity);
                            Radio102570.showPlaying(activity, false);
                            Radio102570.stopBlinking(activity);
                            // The title is blanked only when it shows real text; if statusText is
                            // the no-track placeholder it is kept, so an idle screen still reads
                            // as having no track.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                Radio102570.showTrackTitle(activity, "");
                            }
                            break;

                        // Preparing shows the service's now-playing text and the pause button, and
                        // restarts the position display from zero for the new track.
                        case Preparing:
                            if (activity.audioService != null)
                                Radio102570.showTrackTitle(activity, activity.audioService.getNowPlayingText());
                            Radio102570.showPlaying(activity, true);
                            Radio102570.stopBlinking(activity);
                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);
                            // Written directly as "0:00" because no position is known yet while
                            // the track is still preparing.
                            Radio102570.showCurrentTime(activity, "0:00");
                            break;

                        // Playing delegates to updateNowPlayingUi, which refreshes the time and
                        // schedules the one-second tick that advances it.
                        case Playing:
                            Radio102570.isAlbumArtShown();
                            Radio102570.isTimeShown();
                            activity.updateNowPlayingUi();
                            Radio102570.showPlaying(activity, true);
                            Radio102570.stopBlinking(activity);
                            break;

                        // Paused shows the play button and starts the blink timer; the Stopped,
                        // Preparing and Playing branches all stop it again.
                        case Paused:
                            Radio102570.showPlaying(activity, false);
                            Radio102570.startBlinking(activity);
                            break;

                        default:
                            break;
                    }
                    // Redrawn after every recognised state so row indicators follow the new
                    // playback state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                    // seekBar is often null here because onStop clears it and only resetProgress
                    // looks it up again; the else branch still keeps the time text current.
                    if (activity.seekBar != null) {
                        // The extra is in the same units TimeFormatter expects, and a missing
                        // extra reads as 0, shown as the start of the track.
                        int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        Radio102570.showCurrentTime(activity, Radio102570.formatTime(position));
                    }
                    else {
                        Radio102570.isTimeShown();
                        int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                        Radio102570.showCurrentTime(activity, Radio102570.formatTime(position));
                    }
                }
                else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Radio102570.isTitleShown();
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                    // A missing or empty now-playing text is replaced by the no-track placeholder,
                    // so the title is never left blank by this branch.
                    if (nowPlaying == null || nowPlaying.length() == 0 ) {
                        nowPlaying = activity.getString(R.string.no_track);
                    }
                    else if (activity.audioService != null) {
                        // When the service is stopped and a real title is already shown, incoming
                        // text is replaced by "" so a stale title is not put back on a stopped
                        // player; with the placeholder showing, the new text is used.
                        if ((activity.audioService.getState() == PlaybackState.Stopped)
                                && (activity.statusText != null)
                                && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            nowPlaying = "";
                        }
                    }
                    Radio102570.showTrackTitle(activity, nowPlaying);
                }
                else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                    // nothing to update
                }
                else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                    // A broadcast without a message leaves the current title in place.
                    if (errorMessage != null)
                        Radio102570.showTrackTitle(activity, errorMessage);
                }
            }
        }
    }
