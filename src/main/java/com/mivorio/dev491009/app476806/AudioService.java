/*
 * Keeps one AudioPlayer and drives it through a small state machine (Stopped, Preparing, Playing,
 * Paused); every change is written into the shared playlist and broadcast. Start commands and
 * bound calls lead to playItem, which resets the player, opens the source and prepares it
 * asynchronously. onPrepared then seeks and starts, and completion or an error feeds back into the
 * playlist or into stop. Audio focus is requested at every start, and any loss of it pauses the
 * track. AudioPlayer mirrors the MediaPlayer's state, so calls the player would reject are skipped
 * instead of throwing.
 */
package com.mivorio.dev491009.app476806;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays a station's playlist with a MediaPlayer: a bundled asset by its file descriptor, a cached
 * copy of a remote track by its path, and a remote file or a live stream by its URL. Screens bind
 * it (ServiceBinder.getOwner) to hand it their playlist, and start it with the actions below; it
 * answers with the broadcasts below. Next and previous follow the playlist's play order; at a
 * track's end the playlist's repeat mode says what comes next.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	static final String ACTION_START = "com.mivorio.dev491009.app476806.audio.action.START";
	static final String ACTION_PLAY = "com.mivorio.dev491009.app476806.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.mivorio.dev491009.app476806.audio.action.PAUSE";
	static final String ACTION_STOP = "com.mivorio.dev491009.app476806.audio.action.STOP";
	static final String ACTION_NEXT = "com.mivorio.dev491009.app476806.audio.action.NEXT";
	static final String ACTION_PREVIOUS = "com.mivorio.dev491009.app476806.audio.action.PREVIOUS";
	static final String ACTION_SKIP = "com.mivorio.dev491009.app476806.audio.action.SKIP";
	static final String ACTION_REWIND = "com.mivorio.dev491009.app476806.audio.action.REWIND";
	static final String ACTION_PAUSE_IF_PLAYING = "com.mivorio.dev491009.app476806.audio.action.PAUSE_IF_PLAYING";
	static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev491009.app476806.audio.action.PLAY_IF_PAUSED";

	static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.mivorio.dev491009.app476806.broadcast.ERROR";

	/**
	 * TRACK_INDEX and SEEK_POSITION work in both directions: they are read from PLAY intents and
	 * written into TRACK_CHANGED and POSITION_CHANGED.
	 */
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev491009.app476806.extra.TRACK_INDEX";
	static final String EXTRA_SEEK_POSITION = "com.mivorio.dev491009.app476806.extra.SEEK_POSITION";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev491009.app476806.extra.PLAYER_TYPE";
	static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev491009.app476806.extra.AUDIO_ITEM";
	static final String EXTRA_STATE = "com.mivorio.dev491009.app476806.extra.STATE";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE";

	/** Whether the service holds the audio focus. */
	enum FocusState {
		NoFocus,
		Focused
	}

	/** Calls that the MediaPlayer allows only in some of its states. */
	enum MediaAction {
		START,
		PAUSE,
		SEEK_TO,
		GET_POSITION
	}

	/**
	 * Only setState assigns this, so the playlist and the STATE_CHANGED receivers see every
	 * change.
	 */
	PlaybackState state = PlaybackState.Stopped;
	/**
	 * Created by the first playItem and reset for every later track; released only in onDestroy.
	 */
	AudioPlayer player;
	FocusState focusState = FocusState.NoFocus;
	AudioFocusHelper audioFocusHelper;

	private Playlist playlist;
	private AudioItem currentItem;
	private String nowPlayingText = "";
	private PlayerType playerType = PlayerType.STREAM;
	/** Set when the service paused itself for another app's sound; it plays on when the focus returns. */
	private boolean autoResume;
	/** The current track is played from its URL, not from an asset or the cache. */
	private boolean streaming;
	/** Where the track being prepared starts, in ms. */
	private int startPosition;

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder around this service.
		return new ServiceBinder(this);
	}

	/**
	 * Actions that match none of these (START among them) only keep the service running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				play(intent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getNextAction().equals(action) || getSkipAction().equals(action)) {
				skip();
			} else if (getPreviousAction().equals(action)) {
				previous();
			} else if (getRewindAction().equals(action)) {
				resetPosition();
			} else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
				pauseIfPlaying();
			} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
				playIfPaused(intent);
			}
		}
		// Not sticky: after killing the service, the system recreates it only if start intents are
		// still pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			// Released rather than reset, since the service is going away; the focus and the
			// notification are given up after it.
			player.release();
			player = null;
		}
		if (audioFocusHelper != null) {
			audioFocusHelper.abandonAudioFocus();
		}
		stopForeground(true);
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getSkipAction() {
		return ACTION_SKIP;
	}

	public String getRewindAction() {
		return ACTION_REWIND;
	}

	/**
	 * The PLAYER_TYPE the service puts into its STATE_CHANGED broadcasts: 3, the value the station
	 * screens send.
	 */
	int getSourceType() {
		return 3;
	}

	/**
	 * The id of the service's notification.
	 */
	int getSourceKind() {
		return 1;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * The playlist is shared with the screen that hands it over: its current index, modes and
	 * playback state are the service's.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Called after setPlaylist or after the screen changed the playlist: the playlist takes the
	 * service's playback state, so its rows show the playing or paused track.
	 */
	public void refresh() {
		if (playlist != null) {
			playlist.setPlaybackState(state);
		}
	}

	public PlaylistMode getPlaylistMode() {
		// Without a playlist the mode reads as SEQUENTIAL.
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/**
	 * The repeat mode lives in the playlist, which chooses the track after a completed one.
	 */
	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	/**
	 * The play mode the screens read from the preferences (PodcastPreferences.getDefaultPlayMode).
	 */
	public PlayerType getPlayerType() {
		return playerType;
	}

	public void setPlayerType(PlayerType type) {
		if (type != null) {
			playerType = type;
		}
	}

	/**
	 * False cancels a resume the service planned after pausing itself; screens call it before
	 * they start, pause or stop playback themselves.
	 */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public PlaybackState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	public boolean isPreparing() {
		return state == PlaybackState.Preparing;
	}

	/**
	 * True while a track is preparing, playing or paused.
	 */
	public boolean isActive() {
		return state != PlaybackState.Stopped;
	}

	/**
	 * True when the service is stopped and holds no track.
	 */
	public boolean isIdle() {
		return state == PlaybackState.Stopped && currentItem == null;
	}

	public boolean hasCurrentTrack() {
		return currentItem != null;
	}

	/**
	 * The track being prepared, played or paused; null when stopped.
	 */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * The current track's title (its URI when it has none); "" when there is no track.
	 */
	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/**
	 * True when the current track comes from the network, not from an asset or the cache.
	 */
	public boolean isStreaming() {
		return currentItem != null && streaming;
	}

	/**
	 * Position in the current track in ms, or -1 when none is known (stopped or preparing).
	 */
	public int getPosition() {
		// GET_POSITION is allowed in every player status except ERROR; the state check keeps
		// Preparing and Stopped at -1.
		if (player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)
				&& player.canPerform(MediaAction.GET_POSITION)) {
			return player.getCurrentPosition();
		}
		return -1;
	}

	/**
	 * Moves within the current track (ms) and says so with POSITION_CHANGED.
	 */
	public void seekTo(int position) {
		if (player != null && player.canPerform(MediaAction.SEEK_TO)) {
			player.seekTo(position);
			// Nothing is broadcast when the player can't seek, for example while it is still
			// preparing.
			broadcastPosition(position);
		}
	}

	/**
	 * The current track starts again from its beginning (the REWIND action, and a screen that
	 * resets a track's progress).
	 */
	public void resetPosition() {
		if (player != null && player.canPerform(MediaAction.SEEK_TO)) {
			player.seekTo(0);
		}
		// POSITION_CHANGED with 0 goes out even when the player can't seek, including while
		// stopped.
		broadcastPosition(0);
	}

	/**
	 * Plays the playlist's track TRACK_INDEX (without one: its current track, or the first in
	 * play order), from SEEK_POSITION ms. The track already current goes on: it resumes when
	 * paused or ended.
	 */
	void play(Intent intent) {
		if (playlist == null) {
			return;
		}
		// Without TRACK_INDEX the default is the current index, so a valid current track is kept;
		// an index of -1 with no current item falls through to moveToNext(MANUAL).
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
		if (playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
		} else if (playlist.getCurrentItem() == null) {
			playlist.moveToNext(AdvanceReason.MANUAL);
		}
		AudioItem item = playlist.getCurrentItem();
		if (item == null) {
			return;
		}
		// For the same URI while active: a Preparing track is left for onPrepared, a Paused one
		// resumes, and a Playing one resumes only when the player itself is not playing. The
		// player exists here, because the state is not Stopped.
		if (state != PlaybackState.Stopped && AudioItem.isSame(item, currentItem)) {
			if (state == PlaybackState.Paused || (state == PlaybackState.Playing && !player.isPlaying())) {
				resume();
			}
			return;
		}
		playItem(item, intent.getIntExtra(EXTRA_SEEK_POSITION, 0));
	}

	/**
	 * Plays the URL in the intent's data, outside the playlist.
	 */
	void playUrl(Intent intent) {
		String url = intent.getDataString();
		if (url != null) {
			// The URL serves as both URI and title. The playlist's index is untouched, so
			// TRACK_CHANGED still reports the playlist's current index.
			playItem(new AudioItem(url, url, "", PlayerType.STREAM), 0);
		}
	}

	void pause(boolean byUser) {
		if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
			// While preparing, the player can't pause, yet the state still becomes Paused.
			// onPrepared then sees a state other than Preparing and leaves the track unstarted
			// until resume.
			if (player != null && player.canPerform(MediaAction.PAUSE)) {
				player.pause();
			}
			// A pause the user did not ask for arms autoResume, which onAudioFocusChange uses when
			// the focus returns.
			autoResume = !byUser;
			setState(PlaybackState.Paused);
			onPlaybackPaused();
		}
	}

	void pauseIfPlaying() {
		if (state == PlaybackState.Playing) {
			pause(true);
		}
	}

	/**
	 * Resumes a paused track, when AUDIO_ITEM is missing or names the paused track.
	 */
	void playIfPaused(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		if (state == PlaybackState.Paused && (item == null || AudioItem.isSame(item, currentItem))) {
			resume();
		}
	}

	/**
	 * Stops and forgets the current track.
	 */
	void stop() {
		if (player != null) {
			// The player is reset, not released, and is kept for the next playItem.
			player.reset();
		}
		currentItem = null;
		streaming = false;
		autoResume = false;
		setState(PlaybackState.Stopped);
		setNowPlayingText("");
		onPlaybackStopped();
		if (audioFocusHelper != null) {
			audioFocusHelper.abandonAudioFocus();
		}
		focusState = FocusState.NoFocus;
		// Removes the notification and leaves the foreground, without stopping the service itself.
		stopForeground(true);
	}

	/**
	 * The next track in the playlist's play order (NEXT and SKIP). At the end of the list, only
	 * ALL_TRACKS goes on (from the first track); otherwise nothing changes.
	 */
	void skip() {
		if (playlist != null) {
			int index = playlist.getCurrentIndex();
			playlist.moveToNext(AdvanceReason.MANUAL);
			// Only a changed index with an item starts a new track; otherwise the track that is
			// playing is left as it is.
			if (playlist.getCurrentIndex() != index && playlist.getCurrentItem() != null) {
				playItem(playlist.getCurrentItem(), 0);
			}
		}
	}

	/**
	 * The previous track in play order; before the first, only ALL_TRACKS goes on (to the last).
	 */
	void previous() {
		if (playlist != null) {
			int index = playlist.getCurrentIndex();
			playlist.moveToPrevious();
			if (playlist.getCurrentIndex() != index && playlist.getCurrentItem() != null) {
				playItem(playlist.getCurrentItem(), 0);
			}
		}
	}

	/**
	 * Sets the state, writes it into the playlist and broadcasts STATE_CHANGED.
	 */
	void setState(PlaybackState newState) {
		// Broadcast even when the state does not change; a resume from Playing sends Playing
		// again.
		state = newState;
		if (playlist != null) {
			playlist.setPlaybackState(newState);
		}
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, getSourceType());
		sendBroadcast(intent);
	}

	/**
	 * Runs the service in the foreground with a notification that shows text.
	 */
	void updateNotification(String text) {
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.getNotification();
		// Later calls with the same id replace the notification already shown.
		startForeground(getSourceKind(), notification);
	}

	/**
	 * Asks for the audio focus each time a track starts.
	 */
	void requestFocus() {
		// Called before every start, including a resume; focusState records only the answer, and
		// the start goes ahead either way.
		if (audioFocusHelper != null && audioFocusHelper.requestAudioFocus(AudioManager.STREAM_MUSIC)) {
			focusState = FocusState.Focused;
		} else {
			focusState = FocusState.NoFocus;
		}
	}

	void startPlayer() {
		requestFocus();
		// The player starts only in a status that allows it; the POSITION_CHANGED that follows
		// reports where the track stands.
		if (player != null && player.canPerform(MediaAction.START)) {
			player.start();
			onPlaybackStarted();
		}
	}

	/**
	 * A track prepared while the service still waits for it starts (at its start position); one
	 * paused or stopped meanwhile does not.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Covers a prepare that finishes after the track was paused or stopped.
		if (state != PlaybackState.Preparing) {
			return;
		}
		setState(PlaybackState.Playing);
		updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
		// The seek comes before start, so a track asked for at 30000 ms begins there and not at 0.
		if (startPosition > 0 && player.canPerform(MediaAction.SEEK_TO)) {
			player.seekTo(startPosition);
		}
		startPlayer();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		onPlaybackCompleted();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		failed(currentItem);
		// Returning true tells MediaPlayer the error is handled, so it does not also call
		// onCompletion.
		return true;
	}

	/**
	 * A new track: TRACK_CHANGED and NOW_PLAYING_TEXT_CHANGED.
	 */
	protected void onSourceChanged(String source) {
		Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
		intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
		sendBroadcast(intent);
		// playItem has already set nowPlayingText, so this only broadcasts it again.
		setNowPlayingText(nowPlayingText);
	}

	/**
	 * A new track that starts at position (ms): as onSourceChanged, then POSITION_CHANGED.
	 */
	protected void onSourceChangedAt(String source, long position) {
		onSourceChanged(source);
		// The long position is narrowed to int for the broadcast.
		broadcastPosition((int) position);
	}

	protected void onPlaybackStarted() {
		// getPosition gives -1 when the position is unknown; taking the max with 0 keeps the
		// broadcast non-negative.
		broadcastPosition(Math.max(getPosition(), 0));
	}

	protected void onPlaybackPaused() {
		broadcastPosition(Math.max(getPosition(), 0));
	}

	protected void onPlaybackStopped() {
		broadcastPosition(0);
	}

	/**
	 * At a track's end the playlist chooses the next one as its repeat mode says; without one the
	 * service stops.
	 */
	protected void onPlaybackCompleted() {
		if (playlist != null) {
			// COMPLETED, unlike MANUAL, is the reason under which the playlist repeats a single
			// track.
			playlist.moveToNext(AdvanceReason.COMPLETED);
			AudioItem next = playlist.getCurrentItem();
			if (next != null) {
				playItem(next, 0);
				return;
			}
		}
		stop();
	}

	private void resume() {
		if (player != null && player.canPerform(MediaAction.START)) {
			// When the player allows start (prepared, started, paused or completed), the track
			// plays at once.
			setState(PlaybackState.Playing);
			updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
			startPlayer();
		} else {
			// still preparing: onPrepared starts it
			setState(PlaybackState.Preparing);
		}
	}

	/**
	 * Opens item in the player and prepares it; onPrepared starts it. A track that can't be
	 * opened stops the service with an ERROR broadcast.
	 */
	private void playItem(AudioItem item, int position) {
		// The player is reset and the state set to Preparing before the source opens, so
		// onPrepared's check passes; TRACK_CHANGED and the text go out before any failure sends
		// ERROR.
		currentItem = item;
		String title = item.getTitle();
		// An item whose title is "" shows its URI in the notification and the broadcasts.
		nowPlayingText = title != null && title.length() > 0 ? title : item.getUri();
		startPosition = position;
		if (player == null) {
			player = new AudioPlayer(this);
		} else {
			player.reset();
		}
		setState(PlaybackState.Preparing);
		if (position > 0) {
			onSourceChangedAt(item.getUri(), position);
		} else {
			onSourceChanged(item.getUri());
		}
		try {
			openSource(item);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepareAsync();
		} catch (IOException e) {
			failed(item);
		} catch (RuntimeException e) {
			// IllegalArgumentException, IllegalStateException, SecurityException from setDataSource
			failed(item);
		}
	}

	/**
	 * An asset by its file descriptor (from the playlist's folder), a downloaded copy by its path,
	 * anything else by its URL.
	 */
	private void openSource(AudioItem item) throws IOException {
		streaming = false;
		if (item.isAsset()) {
			String folder = playlist != null ? playlist.getFolder() : "";
			// Folder "music" and URI "a.mp3" open "music/a.mp3"; with an empty folder the URI is
			// opened as it is.
			AssetFileDescriptor descriptor = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
			try {
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			} finally {
				// The MediaPlayer keeps its own reference to the descriptor, so closing it right
				// after setDataSource is allowed.
				descriptor.close();
			}
			return;
		}
		// A fresh AudioCacheMap is enough, since createFilePath depends only on the URI and the
		// fixed cache folder; a file found there is played instead of the URL.
		File cached = item.isDownloadable() ? new File(new AudioCacheMap().createFilePath(item.getUri())) : null;
		if (cached != null && cached.isFile()) {
			player.setDataSource(cached.getPath());
		} else {
			player.setDataSource(item.getUri());
			streaming = true;
		}
	}

	private void failed(AudioItem item) {
		// The name is read before stop clears nowPlayingText.
		String name = item != null ? nowPlayingText : "";
		stop();
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play_track, name));
		sendBroadcast(intent);
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text;
		Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
		sendBroadcast(intent);
	}

	private void broadcastPosition(int position) {
		Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
		intent.putExtra(EXTRA_SEEK_POSITION, position);
		sendBroadcast(intent);
	}

	/**
	 * Another app's sound: a short loss pauses and resumes after it, a lasting loss pauses.
	 */
	void onAudioFocusChange(int change) {
		if (change == AudioManager.AUDIOFOCUS_GAIN) {
			focusState = FocusState.Focused;
			if (autoResume && state == PlaybackState.Paused) {
				autoResume = false;
				resume();
			}
		} else {
			focusState = FocusState.NoFocus;
			if (state == PlaybackState.Playing) {
				// Only AUDIOFOCUS_LOSS counts as the user's own pause and disarms autoResume.
				// Transient losses, ducking included, pause and arm it.
				pause(change == AudioManager.AUDIOFOCUS_LOSS);
			}
		}
	}

	/**
	 * A MediaPlayer that keeps its own state, so the service asks it before a call the state does
	 * not allow (MediaPlayer throws IllegalStateException then). Its events go to the service.
	 */
	static class AudioPlayer extends MediaPlayer {
		private enum Status { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, ERROR }

		private Status status = Status.IDLE;

		AudioPlayer(final AudioService service) {
			// Listeners are set through super, and each updates the status before the service
			// hears the event, so canPerform inside onPrepared already sees PREPARED.
			super.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					status = Status.PREPARED;
					service.onPrepared(mediaPlayer);
				}
			});
			super.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					status = Status.COMPLETED;
					service.onCompletion(mediaPlayer);
				}
			});
			super.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
					status = Status.ERROR;
					return service.onError(mediaPlayer, what, extra);
				}
			});
		}

		boolean canPerform(MediaAction action) {
			switch (action) {
			case START:
				// START and SEEK_TO allow the same statuses, while PAUSE leaves out PREPARED, so a
				// prepared track that never started is not paused.
				return status == Status.PREPARED || status == Status.STARTED || status == Status.PAUSED || status == Status.COMPLETED;
			case PAUSE:
				return status == Status.STARTED || status == Status.PAUSED || status == Status.COMPLETED;
			case SEEK_TO:
				return status == Status.PREPARED || status == Status.STARTED || status == Status.PAUSED || status == Status.COMPLETED;
			default:
				return status != Status.ERROR;
			}
		}

		@Override
		public void setDataSource(String path) throws IOException {
			super.setDataSource(path);
			// The status changes only after super returns, so a call that throws leaves the old
			// status.
			status = Status.INITIALIZED;
		}

		@Override
		public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
			super.setDataSource(fd, offset, length);
			status = Status.INITIALIZED;
		}

		@Override
		public void prepareAsync() {
			super.prepareAsync();
			status = Status.PREPARING;
		}

		@Override
		public void start() {
			super.start();
			status = Status.STARTED;
		}

		@Override
		public void pause() {
			super.pause();
			status = Status.PAUSED;
		}

		@Override
		public void reset() {
			super.reset();
			status = Status.IDLE;
		}
	}

	/**
	 * Asks the AudioManager for the focus and hands its changes to the service.
	 */
	static class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
		private final AudioService service;
		private final AudioManager audioManager;

		AudioFocusHelper(AudioService service) {
			this.service = service;
			audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		}

		boolean requestAudioFocus(int streamType) {
			// False when there is no AudioManager or the request is not granted.
			return audioManager != null && audioManager.requestAudioFocus(this, streamType,
					AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}

		void abandonAudioFocus() {
			if (audioManager != null) {
				audioManager.abandonAudioFocus(this);
			}
		}

		@Override
		public void onAudioFocusChange(int change) {
			service.onAudioFocusChange(change);
		}
	}
}
