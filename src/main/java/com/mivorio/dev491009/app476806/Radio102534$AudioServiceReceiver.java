package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A {@link BroadcastReceiver} that gets intents from
 * {@link AudioService} when there's any state
 * change, so we can update the UI accordingly.
 */
public class Radio102534$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * We need a reference to the containing class.
	 */
	final Radio102534 activity;

    /**
     * Constructor.
     *
     * @param activity The activity for which this is the receiver.
     */
	public Radio102534$AudioServiceReceiver(final Radio102534 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored unless the service is playing this activity's playlist, so
		// another playlist's playback never changes these controls.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
				// Update the play/pause state.
				String rawState =
						intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

				// The STATE extra must be the exact name of a PlaybackState constant. A missing or
				// unknown name throws.
				PlaybackState audioState = PlaybackState.valueOf(rawState);
				switch (audioState) {

					case Preparing:
						// Update the track title.
						if (null != activity.audioService) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						// Show the pause button.
						activity.updatePlayPauseButtons(true);

						// Show the elapsed time.
						if (null != activity.progressUpdater &&
								null != activity.currentTimeView) {
							// Start listening to progress listener.
							activity.progressUpdater.start();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						// Reset the position to the start of the song.
                        if (null != activity.seekBar) {
                            activity.seekBar.setProgress(0);
                        }
						activity.setCurrentTime("0:00");
						break;

					case Stopped:
						// Reset the position to the start of the song.
                        if (null == activity.seekBar) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (null != activity.seekBar) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");

						// Show the play button.
						activity.updatePlayPauseButtons(false);

						if (null != activity.progressUpdater &&
								null != activity.currentTimeView) {
							// Stop the ticker and leave the time shown.
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						// The title is blanked on stop unless it already shows the no_track
						// placeholder.
						if (null != activity.statusText &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					case Playing:
                        activity.updateNowPlaying();

						// Show the pause button.
						activity.updatePlayPauseButtons(true);

						if (null != activity.progressUpdater &&
								null != activity.currentTimeView) {
							// Start listening to progress listener.
							activity.progressUpdater.start();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					case Paused:
						// Show the play button.
						activity.updatePlayPauseButtons(false);

						// Stop listening to the elapsed time.
						if (null != activity.progressUpdater) {
							// Stopping the ticker freezes the elapsed time while paused.
							activity.progressUpdater.stop();
						}
						break;
				}

				// Redraw the list, since the playing icon may have changed.
				BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
				if (null != baseAdapter) {
					baseAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
                if (null != activity.seekBar) {
                    // Update the seek bar.
                    int currentPosition =
                            intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    int currentPosition =
                            intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
                    // Update the elapsed time.
                    activity.setCurrentTime(TimeFormatter.format(currentPosition));
                }
			} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Update the track title.
				String trackTitle =
						intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
				// An empty title becomes the no_track placeholder. While stopped, any other title
				// is blanked, matching the Stopped case.
				if (null == trackTitle || 0 == trackTitle.length()) {
					trackTitle = activity.getString(R.string.no_track);
				} else if (null != activity.audioService &&
						PlaybackState.Stopped ==
								activity.audioService.getState() &&
						null != activity.statusText &&
						!activity.statusText.equals(
								activity.getString(R.string.no_track))) {
					trackTitle = "";
				}
				activity.setTrackTitle(trackTitle);
			} else if (!"com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
				// Update the track title.
				String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
				if (null != errorMessage) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
