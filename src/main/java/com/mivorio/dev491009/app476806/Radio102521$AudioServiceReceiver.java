/*
 * Updates the radio screen from the audio service's playback broadcasts, but only while the
 * service's playlist matches the activity's playlist. A state change drives the play/pause pair,
 * the progress ticker, the seek bar, the time text and the track title through Radio102521's
 * static helpers, then tells the list adapter to redraw its rows. Position broadcasts move the
 * seek bar and time text. Now-playing broadcasts set the title, and error broadcasts put their
 * message in the title slot.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Radio102521$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and service fields onReceive reads and writes; it is set once by
     * the constructor.
     */
    final Radio102521 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // When the service plays a list that doesn't match this activity's list, every action is
        // dropped here, including errors.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {

                String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing, so the sender must always
                // put a PlaybackState constant name in it.
                PlaybackState state = PlaybackState.valueOf(stateName);

                switch (state) {
                case Preparing:
                    // The title comes from the service only while it is bound, but the buttons and
                    // ticker switch to the playing look either way.
                    if (radio.audioService != null) {
                        Radio102521.setTrackTitleOf(radio, radio.audioService.getNowPlayingText());
                    }
                    Radio102521.updatePlayButtonsOf(radio, true);
                    Radio102521.startTicker(radio);
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    // A track being prepared starts from zero, so the seek bar and time read 0:00
                    // until the first POSITION_CHANGED arrives.
                    Radio102521.setTimeTextOf(radio, "0:00");
                    break;
                case Stopped:
                    // resetProgress looks up the seek bar if it isn't cached yet, then zeroes it
                    // and writes 0:00.
                    Radio102521.resetProgress(radio);
                    Radio102521.updatePlayButtonsOf(radio, false);
                    Radio102521.stopTicker(radio);
                    if (radio.timeView != null) {
                        radio.timeView.setVisibility(View.VISIBLE);
                    }
                    if (radio.statusText != null) {
                        // The title is blanked only when it isn't already the no_track string, so
                        // an explicit no-track message survives a stop.
                        if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                            Radio102521.setTrackTitleOf(radio, "");
                        }
                    }
                    break;
                case Playing:
                    // showsArtwork and showsTime only return constants; refreshPlaybackState is
                    // what rereads position, title and buttons from the service.
                    Radio102521.showsArtwork();
                    Radio102521.showsTime();
                    radio.refreshPlaybackState();
                    Radio102521.updatePlayButtonsOf(radio, true);
                    Radio102521.startTicker(radio);
                    break;
                case Paused:
                    Radio102521.updatePlayButtonsOf(radio, false);
                    Radio102521.stopTicker(radio);
                    break;
                default:
                    break;
                }
                
                // The adapter re-reads its rows after every state change, whichever state arrived.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches write the time text, because setTimeText finds time_current by
                // itself; the seek bar moves only once it has been looked up. A missing extra
                // counts as position 0.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    Radio102521.setTimeTextOf(radio, Radio102521.formatTime(position));
                } else {
                    Radio102521.showsTime();
                    int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    Radio102521.setTimeTextOf(radio, Radio102521.formatTime(position));
                }
            } else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio102521.showsNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
                // Example: a null or empty extra shows no_track; a real title while the service is
                // Stopped becomes "" unless the current title is already no_track.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped)) {
                    if (radio.statusText != null) {
                        if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                Radio102521.setTrackTitleOf(radio, nowPlayingText);
            } else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do on a track change
            } else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Radio102521.setTrackTitleOf(radio, errorMessage);
                }
            }
        }
    }

    /**
     * onStart creates one receiver per registration and passes the activity in.
     */
    public Radio102521$AudioServiceReceiver(Radio102521 r) {
        radio = r;
    }
}
