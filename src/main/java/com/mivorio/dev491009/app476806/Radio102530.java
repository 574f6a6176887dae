/*
 * Drives a list screen for a fixed radio playlist: it builds the playlist or asks a manager
 * service to load it, shows it in a list, and forwards play, pause, stop, skip, mode and ringtone
 * requests to background services through start intents or a bound AudioService. The bound player,
 * the cache service and the playlist are shared fields that most handlers read and check for null,
 * because binding finishes later. onStart binds the player and registers three broadcast
 * receivers, and onStop saves the list, unbinds and unregisters them, so each start is paired with
 * one stop. The receivers feed playback state, position and text back into the title, time and
 * button views. Playlist-manager broadcasts swap in a loaded or expanded playlist and hand it to
 * the player, while saved state and preferences carry the track-info dialog, scroll position and
 * refresh-icon flags across recreation.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio102530 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugFlag = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Ticker that runs the blink task; startBlinking starts it when playback is paused, and
	 * stopBlinking stops it on the other states.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new Radio102530BlinkTask(this));
	/**
	 * -1 means not yet resolved; onCreate fills it once from MenuHelper.getThemeId, and it is then
	 * passed to the action bar helpers and to the fallback share title.
	 */
	int regionId = -1;
	/**
	 * Overwritten in onStart from PodcastPreferences.getDefaultPlayMode, so this starting value
	 * only holds until the first start.
	 */
	PlayerType playbackType = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, created on first use, so quick mode changes replace its text
	 * instead of stacking new toasts.
	 */
	private Toast toast = null;

	/**
	 * Posted on timeCurrentView with a 1000 ms delay whenever updatePlaybackUi finds the service
	 * playing.
	 */
	Runnable positionUpdater = new Radio102530ProgressTask(this);

	/**
	 * Track-info dialog fields: the metadata callbacks fill them, onSaveInstanceState stores them
	 * and onCreate reads them back, so an open dialog keeps its contents when the activity is
	 * recreated.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll offset of the dialog's scroll view, read only while the dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched; it must be set before showDialog(3), because
	 * onPrepareDialog case 3 reads it to start the task.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata task; onDestroy cancels it and drops the reference.
	 */
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	boolean showingTrackInfo;
	private Radio102530CacheSyncTask loadTask;
	private boolean retainingInstance;
	private boolean playlistExpandable;
	/**
	 * Request flag for refreshListView: when set, the next list refresh may start track 0 and then
	 * clears the flag. onCreate resets it.
	 */
	boolean pendingListUpdate;
	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * serviceConnected means a bind has completed. serviceBindRequested stops onStart from sending
	 * a second bind while one is still pending.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	boolean serviceReady;
	PlaylistLoader trackInfoLoader;
	boolean blinkVisible = false;
	private final Handler handler = new Handler();

	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Added to adapter positions to turn them into playlist indices, both in list clicks and in
	 * context-menu handling.
	 */
	private int indexOffset;
	/**
	 * Last text written to the title view; it is saved with the instance state and compared
	 * against the no_track string by the receivers.
	 */
	String statusText;

	/**
	 * These flags gate both the context-menu entries and the matching branches in
	 * onContextItemSelected; with these values, share is the only one of the four that is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new Radio102530CacheConnection(this);

	private TextView trackTitleView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	private AudioServiceReceiver audioServiceReceiver;

	private SetRingtoneReceiver ringtoneReceiver;

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Display rotation read at the end of onCreate; it stays -1 when no display is returned.
	 */
	private int rotation = -1;

	/**
	 * When false, onCreateOptionsMenu removes the share action item and no share provider is set
	 * up.
	 */
	private boolean showShareAction = false;

	private ImageView frostingView;

	/**
	 * Refresh action item while the menu has one; it is null before onCreateOptionsMenu runs and
	 * when the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Pending request to show the refresh spinner once refreshMenuItem exists; it is saved across
	 * recreation.
	 */
	private boolean showRefreshProgress;

	/**
	 * Whether the options menu keeps the refresh item; it is set only when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds "title (artist, album, year)", leaving out empty parts, and wraps the result in the
	 * listening_to string. For example, title "Song", no artist, album "B" and year "1999" give
	 * "Song (B, 1999)". A null item gives an empty title.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			// With no title, the URI is used on its own and the artist, album and year suffix is
			// skipped; with no URI either, the title stays empty.
			if (title == null || title.length() <= 0) {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					title = item.getUri();
				}
				else title = "";
			}
			else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean needArtist = artist != null && artist.length() > 0;
				boolean needAlbum = album != null && album.length() > 0;
				boolean needYear = year != null && year.length() > 0;
				// The parenthesis is only added when at least one of the three parts is present,
				// so "Song" alone stays "Song".
				if (needArtist || needAlbum || needYear) {
					title += " (";
					if (needArtist) {
						title += artist;
						if (needAlbum) title += (", " + album);
						if (needYear) title += (", " + year);
					}
					else {
						if (needAlbum) {
							title += album;
							if (needYear) title += (", " + year);
						}
						else if (needYear) title += year;
					}
					title += ")";
				}
				// Items that show their URI get it appended after a space, for example "Song (A)
				// http-uri".
				if (item.showsUri()) {
					if (title.length() > 0) title += " ";
					title += (item.getUri());
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, not a live
	 * stream, and a phone radio for the ringtone type. The first check that fails shows a long
	 * toast; if all pass, SetRingtoneService receives the item, the playlist folder and the
	 * RingtoneManager type.
	 */
	private void setRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
				if (item != null) {
					// getTypeLabel throws for any type other than ringtone, notification or alarm,
					// so callers must pass one of those three.
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else {
						// Only the ringtone type needs telephony; notification and alarm sounds
						// may still be set on a device without a phone radio.
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				getTypeLabel(type)), Toast.LENGTH_LONG).show();
	}


	@Override
	public void onBackPressed() {
		// The tracker is told before super.onBackPressed, which normally finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing validDuration as the maximum
	 * age in milliseconds. onCreate passes either 0 or 86,400,000 (one day), and onRestart passes
	 * one day.
	 */
	private void loadPlaylistIfStale(long validDuration) {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.action.LOAD", null, this, Radio102530_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102530_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", validDuration);
		startService(intent);
	}

	@Override
	public void onClick(View view) {
		// A null view is ignored; an unknown id matches no case and has no effect.
		if (view != null) {
			switch (view.getId()) {
				case R.id.play: {
					// The playlist is handed to the service and the position reset before the play
					// intent, so playback starts the current index from the beginning. With no
					// playlist, index 0 is sent.
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.resetPosition();
						Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
						startService(intent);
					}
					break;
				}
				case R.id.pause: {
					if (audioService != null) {
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}
				case R.id.stop: {
					if (audioService != null) {
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}
				case R.id.prev: {
					// When the service is playing this list, the service moves the track itself;
					// otherwise only the local current index moves and the adapter redraws to
					// highlight it.
					if (isPlayingThisPlaylist()) {
						Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(intent);
					}
					else {
						if (playlist != null) {
							playlist.moveToPrevious();
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
						else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				}
				case R.id.next: {
					if (isPlayingThisPlaylist()) {
						Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(intent);
					}
					else {
						if (playlist != null) {
							playlist.moveToNext(AdvanceReason.MANUAL);
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
						else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				}
				case R.id.indicator_shuffle_box: {
					// Any mode other than SEQUENTIAL counts as shuffled, so a tap from it switches
					// back to SEQUENTIAL.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				}
				case R.id.indicator_repeat_box: {
					// Cycles OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF. With no playlist
					// the mode reads as OFF, so the first tap asks for ONE_TRACK.
					switch(playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
					}
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// An item id of -1 goes to the superclass untouched; other ids are the adapter positions
		// set in onCreateContextMenu.
		int itemId = item.getItemId();
		if (itemId == -1) return super.onContextItemSelected(item);
		else {
			// Same position-to-index mapping as onListItemClick: the position plus indexOffset.
			int index = indexOffset + itemId;
			switch (item.getGroupId()) {
				case 1: { // ringtone
					// Each flag is checked again here, so a disabled action does nothing even if
					// its group id arrives.
					if (ringtoneEnabled) setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2: { // notification sound
					if (notificationEnabled) setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3: { // alarm sound
					if (alarmEnabled) setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				}
				case 4: { // share
					// The share text is built from the long-pressed row, not from the track that
					// is playing.
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem track = playlist.getItem(index);
							if (track != null) {
								String nowPlaying = buildNowPlayingText(track);
								// Falls back to the screen title from MenuHelper when the built
								// text is empty.
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(R.string.listening_to,
										MenuHelper.getTitle(this, regionId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						// Started after the branches, so both error paths just leave the intent
						// null and show their toast.
						if (intent != null) startActivity(intent);
					}
					break;
				}
				case 6: { // track info
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							// showDialog(3) shows the progress dialog, and its onPrepareDialog
							// starts the metadata fetch for this item.
							trackInfoItem = track;
							showDialog(3);
						}
					}
					break;
				}
				case 11: { // download and play
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						// Live streams and items that cannot be downloaded are skipped with no
						// message.
						if (track != null && track.isDownloadable() && !track.getType().isLiveStream()) {
							// The bound cache service is used when it is available; otherwise a
							// DOWNLOAD intent goes out with AUTOPLAY true, the same value passed
							// as the last argument to download.
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
								intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}
				case 12: { // download only
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						// Same checks as download-and-play; the only difference is that autoplay
						// is false in both paths.
						if (track != null && track.isDownloadable() && !track.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
								intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case 13: { // cancel download
					// Cancel needs the bound cache service; without it there is no intent fallback
					// and the request is dropped.
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				}
				case 14:
				case 15: { // play
					// Groups 14 and 15 both start the long-pressed row through playTrack.
					playTrack(index);
					break;
				}
				case 16: { // pause
					// Acts only when the service holds a matching list and this row is its current
					// index, so pausing another row does nothing. Auto resume is turned off before
					// the pause intent is sent.
					boolean isPlayingThisPlaylist = (audioService != null && playlist != null &&
							playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
					if (isPlayingThisPlaylist) {
						audioService.resetPosition();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}
				case 17: { // stop
					boolean isPlayingThisPlaylist = (audioService != null && playlist != null &&
							playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
					// Same current-row check as pause, then the stop intent goes to the service.
					if (isPlayingThisPlaylist) {
						audioService.resetPosition();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				}
				case 18: { // play from start
					if (audioService != null && playlist != null) {
						// Resets the cached progress for the row's URI to 0 whether or not that
						// row is playing. The list only redraws when a change was made, which
						// needs the cache service or the playing row.
						boolean isPlayingThisPlaylist = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
						boolean needUiUpdate = false;
						if (isPlayingThisPlaylist) {
							audioService.resetPosition();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(index), 0);
							}
							needUiUpdate = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
							needUiUpdate = true;
						}
						if (needUiUpdate) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				case 19: { // delete cached file
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							// Deletes through the bound cache service when it exists; otherwise a
							// DELETE intent carries the URI.
							if (audioCacheService != null) {
								audioCacheService.deleteCached(track.getUri());
							}
							else {
								Intent intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", track.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
			// Every handled group reports true, including those whose flag was off, so the
			// framework stops looking for a handler.
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set first, so the ViewStub, buttons and list below can be
		// found.
		setContentView(R.layout.audio_list);

		ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
		if (controlsView != null) {
			controlsView.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the root id from their own layout
			// instead of taking a new one.
			controlsView.setInflatedId(-1);
			View view = controlsView.inflate();
			// Hides the stub if inflation returned nothing, so no empty space is reserved for
			// controls.
			if (view == null) controlsView.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
				// If the color string cannot be parsed, the exception is swallowed and the title
				// keeps its layout color.
				if (trackTitle != null) try {
					trackTitle.setTextColor(ColorParser.parse("#bebebe"));
				}
				catch (IllegalArgumentException e) {}
				
			}
		}
		// Buttons are looked up once and cached; updatePlayPauseButtons repeats the lookup if a
		// field is still null.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);
		// Resolved only while still -1.
		if (regionId == -1) {
			regionId = MenuHelper.getThemeId(this);
		}
		ActionBar bar = this.getSupportActionBar();
		if (bar != null) {
			MenuHelper.setupActionBar(bar, false, themeHelper.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, bar, regionId);
		}
		
		ListView view = getListView();
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(view);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) frosting.setBackgroundColor(0x7f333333);
		
		// Records whether a metadata fetch was in progress, which decides the max age of the load
		// request below.
		boolean hasTrackInfo = false;
		// Keys here mirror those written in onSaveInstanceState; missing keys give null, false or
		// 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			hasTrackInfo = (trackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the restored title back on screen; setTrackTitle also stores it in statusText
			// again.
			if (statusText != null) setTrackTitle(statusText);
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingListUpdate = false;
		// When no load is running: an expandable playlist is requested from the manager with the
		// refresh action offered, and a fixed playlist is built from the resource arrays and shown
		// right away.
		if (!Radio102530_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102530_track_types, R.array.Radio102530_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// When a track-info dialog is open or a fetch was in progress, the request uses a
				// max age of 0 instead of one day (86,400,000 ms).
				long validDuration = (showingTrackInfo || hasTrackInfo) ? 0L : 86400000L;
				loadPlaylistIfStale(validDuration);
			}
			else {
				// The name given here is what Playlist.matches compares against the service's
				// list, so it must match the one used in expandPlaylist.
				playlist = new PlaylistExpander(this)
					.setName("Radio102530/radio_playlist_476806_491009_102530")
					.setTracks(this, R.array.Radio102530_track_files, R.array.Radio102530_track_titles, R.array.Radio102530_track_descriptions, R.array.Radio102530_track_types)
					.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				refreshListView(view);
			}
		}
		else {
			// A load is already running, so no new request goes out; the flags come from the saved
			// state unless this is a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio102530_track_types, R.array.Radio102530_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner now, or stores the request until the menu exists.
			boolean isExpanding = Radio102530_PlaylistManager.isExpanding(this);
			if (isExpanding) {
				showRefreshProgressIcon();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AudioSessionHelper.init(this);
		
		// The rotation is read after setup; it stays -1 if no display is returned.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Assumes the menu comes from the list view, whose menu info is AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + indexOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				String header = track.getTitle();
				menu.setHeaderTitle(header);
				// Each item id carries the adapter position and each group id picks the action in
				// onContextItemSelected; track info is only offered when the row has an item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry also needs telephony, which matches the check in setRingtone.
			if (ringtoneEnabled && hasTelephony()) menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled) menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0: { // about
			dialog = DialogFactory.create(this);
			break;
		}
		case 2: { // track info
			LayoutInflater factory = LayoutInflater.from(this);
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its child
			// views later.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio102530DialogClickListener(this))
				.setOnCancelListener(new Radio102530DialogCancelListener(this))
				.create();
			break;
		}
		case 3: { // loading track info
			String message = getString(R.string.getting_track_info);
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage(message);
			dlg.setIndeterminate(true);
			// Cancelling the progress dialog goes through this listener.
			dlg.setOnCancelListener(new Radio102530CancelTaskListener(this));
			dialog = dlg;
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Two menus are inflated in order: the screen's own items first, then the defaults. The
		// refresh item can only be found after the second inflate.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once when the menu is created, so it reflects the
					// track at that moment.
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Refresh is kept only for expandable playlists; a spinner request made earlier is applied
		// now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) showRefreshProgressIcon();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	// Creates the intent to launch the share action
	private Intent createShareIntent() {
		String nowPlaying = "";
		// The service's now-playing text is preferred, but the no_track string counts as no text.
		// The URI is appended when the current item shows it, for example "Listening to X
		// http-uri".
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (nowPlaying.length() > 0) nowPlaying += " ";
				nowPlaying += item.getUri();
			}
		}
		else {
			// With no service track, the playlist's current item is used through
			// buildNowPlayingText; an index of -1 leaves the text empty.
			int currentIndex = (playlist != null) ? playlist.getCurrentIndex() : -1;
			if (currentIndex != -1) {
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		// Empty text falls back to the screen title, so the shared message is never blank.
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, MenuHelper.getTitle(this, regionId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * If the menu item does not exist yet, the request is stored and onCreateOptionsMenu shows the
	 * spinner later. Otherwise the spinner is set and the flag cleared, since it is already shown.
	 */
	private void showRefreshProgressIcon() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else {
			showRefreshProgress = true;
		}
	}

	/**
	 * Also clears the pending flag, so a menu created later does not bring the spinner back.
	 */
	final void hideRefreshProgressIcon() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	@Override
	protected void onDestroy() {
		// The tracker is told before super.onDestroy; the cleanup below runs after it.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// cancel(true) may interrupt the running fetch; the reference is dropped so no callback is
		// kept.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Drawables are released before the view reference is dropped.
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indices are ignored; the superclass still gets the click.
		int index = indexOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// didSomething marks items fully handled here. The shuffle items leave it false, so after
		// changing the mode they also pass through MenuHelper.handleMenuItem and then the
		// superclass.
		boolean handled = false;
		boolean didSomething = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				didSomething = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position and player state are saved first, so refreshListView can
				// restore the position once the expanded list arrives.
				savePlaybackState();
				expandPlaylist();
				didSomething = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				didSomething = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					didSomething = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					didSomething = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					didSomething = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				// Only shows a toast; it does not scroll the list.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				didSomething = true;
				break;
			}
		}
		// Items not handled here are offered to MenuHelper before the superclass.
		if (didSomething || MenuHelper.handleMenuItem(this, item)) {
			handled = true;
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving on every pause keeps the scroll position and player state even if the process is
		// then killed.
		savePlaybackState();
		// Cleared on every pause; onRetainNonConfigurationInstance sets it again when a
		// configuration change keeps the instance.
		retainingInstance = false;
	}

	/**
	 * Stores the first visible row and its top pixel offset. For example, row 12 scrolled 30 px
	 * above the top gives listIndex 12 and listTop -30, and refreshListView restores this with
	 * setSelectionFromTop(12, -30). An empty list stores index 0 and top 0.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// getPreferences is private to this activity, separate from the shared file used for the
		// playlist and repeat modes.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state is stored by enum name and the track by current index,
					// which can be -1.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are on disk before onPause returns.
				editor.commit();
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2: { // track info
				// Fields are only filled while showingTrackInfo is set; otherwise the dialog keeps
				// what it showed last.
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
						if (textView != null) {
							// A null or empty title shows the track_has_no_title string instead.
							if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
								textView.setText(getString(R.string.track_has_no_title));
							}
							else textView.setText(trackInfoTitle);
						}
						View heading = trackInfoView.findViewById(R.id.artist_heading);
						View line = trackInfoView.findViewById(R.id.artist_line);
						textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
						// Each optional field follows the same pattern: null or empty hides its
						// heading, divider and text; otherwise all three are shown with the text.
						if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
							if (heading != null) heading.setVisibility(View.GONE);
							if (line != null) line.setVisibility(View.GONE);
							if (textView != null) textView.setVisibility(View.GONE);
						}
						else {
							if (heading != null) heading.setVisibility(View.VISIBLE);
							if (line != null) line.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(trackInfoArtist);
								textView.setVisibility(View.VISIBLE);
							}
						}
						heading = trackInfoView.findViewById(R.id.album_heading);
						line = trackInfoView.findViewById(R.id.album_line);
						textView = (TextView)trackInfoView.findViewById(R.id.album_text);
						if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
							if (heading != null) heading.setVisibility(View.GONE);
							if (line != null) line.setVisibility(View.GONE);
							if (textView != null) textView.setVisibility(View.GONE);
						}
						else {
							if (heading != null) heading.setVisibility(View.VISIBLE);
							if (line != null) line.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(trackInfoAlbum);
								textView.setVisibility(View.VISIBLE);
							}
						}
						heading = trackInfoView.findViewById(R.id.year_heading);
						line = trackInfoView.findViewById(R.id.year_line);
						textView = (TextView)trackInfoView.findViewById(R.id.year_text);
						if (trackInfoYear == null || trackInfoYear.length() <= 0) {
							if (heading != null) heading.setVisibility(View.GONE);
							if (line != null) line.setVisibility(View.GONE);
							if (textView != null) textView.setVisibility(View.GONE);
						}
						else {
							if (heading != null) heading.setVisibility(View.VISIBLE);
							if (line != null) line.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(trackInfoYear);
								textView.setVisibility(View.VISIBLE);
							}
						}
						heading = trackInfoView.findViewById(R.id.shoutcast_heading);
						line = trackInfoView.findViewById(R.id.shoutcast_line);
						textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
						if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
							if (heading != null) heading.setVisibility(View.GONE);
							if (line != null) line.setVisibility(View.GONE);
							if (textView != null) textView.setVisibility(View.GONE);
						}
						else {
							if (heading != null) heading.setVisibility(View.VISIBLE);
							if (line != null) line.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(trackInfoShoutcast);
								textView.setVisibility(View.VISIBLE);
							}
						}
						heading = trackInfoView.findViewById(R.id.description_heading);
						line = trackInfoView.findViewById(R.id.description_line);
						textView = (TextView)trackInfoView.findViewById(R.id.description_text);
						if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
							if (heading != null) heading.setVisibility(View.GONE);
							if (line != null) line.setVisibility(View.GONE);
							if (textView != null) textView.setVisibility(View.GONE);
						}
						else {
							if (heading != null) heading.setVisibility(View.VISIBLE);
							if (line != null) line.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(trackInfoDescription);
								textView.setVisibility(View.VISIBLE);
								// The scroll restore task is posted rather than run now, so it
								// runs after this method returns and the description has been set.
								ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									scrollView.post(new Radio102530ScrollTask(this, scrollView));
								}
							}
						}
					}
				}
				return;
			}
			case 3: { // loading track info
				// A null item posts an error toast instead of starting a task.
				AudioItem item = trackInfoItem;
				if (item != null) {
					// Live streams go to RemoteInfoTask with their URI; local items use an asset
					// task or a file task.
					if (item.getType().isLiveStream()) {
						MetadataDialogListenerAlt listener = new MetadataDialogListenerAlt(this, item);
						trackInfoTask = new RemoteInfoTask(listener);
						((RemoteInfoTask)trackInfoTask).execute(new String[] { item.getUri() });
					}
					else {
						Radio102530TrackInfoCallback listener = new Radio102530TrackInfoCallback(this, item);
						if (item.isAsset()) {
							trackInfoTask = new AssetInfoTask(listener);
							try {
								String url = item.getUri();
								AssetFileDescriptor descriptor = null;
								String folder = (playlist != null) ? playlist.getFolder() : null;
								// Asset paths are relative to the playlist folder; for example
								// folder "music" and URI "a.mp3" open "music/a.mp3".
								if (folder != null && !"".equals(folder)) url = folder + "/" + url;
								descriptor = getAssets().openFd(url);
								((AssetInfoTask)trackInfoTask).execute(new AssetFileDescriptor[] { descriptor });
							}
							catch (IOException e) {
								// When the asset cannot be opened, the task and item are cleared
								// and a load task is posted with the item instead.
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) handler.post(new Radio102530TrackLoadTask(this, item));
							}
						}
						else {
							trackInfoTask = new FileInfoTask(listener);
							((FileInfoTask)trackInfoTask).execute(new String[] { item.getUri() });
						}
					}
				}
				else {
					if (handler != null) handler.post(new Radio102530ErrorToast(this));
				}
				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists refresh on restart: status EXPANDED expands again, and SAVED
		// reloads the file if it is older than one day.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102530_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which runs after the list has its adapter again.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes do not move the list back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being carried over for a configuration change; onPause clears
		// the mark.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also cached in the field, which onResume would apply if this instance resumes.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Only written when a fetch is in progress; onCreate treats a missing key as no fetch.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read live only while the dialog is shown; otherwise the last known
		// value is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		// Reapplies the theme to the action bar on every start.
		MenuHelper.updateActionBar(getSupportActionBar(), regionId);
		playbackType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds only when neither connected nor already requested, so repeated starts before the
		// connection completes send one bind.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			// Extras go with the bind intent; BIND_AUTO_CREATE creates the service if it is not
			// running.
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null; onStop unregisters it and
		// nulls the field, keeping registrations paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Until the player connects, audioService is null and this returns without changes.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the list unless a save is already running; fixed playlists are not saved.
		if (playlistExpandable && !Radio102530_PlaylistManager.isSaving(this)) {
			savePlaylistToFile();
		}
		// Stops a pending cache sync so it cannot report back after the activity has stopped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Only a completed bind is undone; both flags reset so the next onStart binds again.
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next title and seek updates look them up again.
		trackTitleView = null;
		seekBar = null;
		// Hides the spinner and clears any pending request; the next onStart or menu creation
		// starts clean.
		hideRefreshProgressIcon();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Syncs the title, time and buttons with the service, but only when it holds this playlist;
	 * otherwise the views are left as they are.
	 */
	final void updatePlaybackUi() {
		AudioService service = audioService;
		boolean isPlayingThisPlaylist = isPlayingThisPlaylist();
		if (service != null && isPlayingThisPlaylist) {
			boolean hasTrack = service.hasCurrentTrack();
			if (hasTrack) {
				// The title is only written when the view is not cached, which playTrack and
				// onStop force by nulling it; otherwise the receivers keep it current.
				if (trackTitleView == null) {
					setTrackTitle(service.getNowPlayingText());
				}
				int position = service.getPosition();
				// A position of -1 means no position and shows 0:00; otherwise TimeFormatter
				// formats the value.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				boolean isPlaying = service.isPlaying();
				if (timeCurrentView != null) {
					if (isPlaying) {
						// Schedules the next time update only while playing and only when the time
						// view exists.
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			}
			else {
				setTimeText("0:00");
			}
			// The buttons are updated even when there is no current track.
			boolean isPlaying = service.isPlaying();
			updatePlayPauseButtons(isPlaying);
		}
	}
	
	/**
	 * Update the "Play" and "Pause" buttons.
	 * @param isPlaying true if the service is playing
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Only show "Pause" when it is this playlist that is playing
		isPlaying &= isPlayingThisPlaylist();
		
		// If there is a "Play" button, set it visible or not
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		// Play is hidden while this playlist plays and Pause is shown, so exactly one of the two
		// is visible when both exist.
		if (playButton != null) {
			if (isPlaying) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		
		// If there is a "Pause" button, set it visible or not
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaying) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Update the current playback time text.
	 * @param text the time to display
	 */
	void setTimeText(String text) {
		// The view is cached on first use; onStop does not clear this field, unlike the title and
		// seek bar.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	private void setTrackTitle(String title) {
		// statusText is updated even when no title view exists, so the saved state still has the
		// latest text.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void stopBlinking() {
		// Does nothing before the time view has been found; otherwise the time text is made
		// visible again after the ticker stops.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	private void resetProgress() {
		// The seek bar is looked up lazily; a layout without one still gets its time reset to
		// 0:00.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty and the file at the cache
	 * service's path for that URL exists.
	 */
	boolean isCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	// Fixed feature switches of this player screen
	private static boolean hasSeekBar() {
		return false;
	}

	private static boolean hasTimeDisplay() {
		return true;
	}

	private static boolean showsNowPlayingText() {
		return true;
	}

	private static boolean usesAudioCache() {
		return false;
	}

	/**
	 * PlaylistManagerReceiver applies this to every loaded or expanded list, so those lists start
	 * with repeat OFF.
	 */
	private static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Builds an empty playlist with the shared name and current mode, publishes it through the
	 * manager's static holder, and asks the manager to fill it from the four resource arrays and
	 * save it afterwards. The result comes back as a PLAYLIST_EXPANDED broadcast handled by
	 * PlaylistManagerReceiver.
	 */
	final void expandPlaylist() {
		// Intent for the playlist manager service
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio102530_PlaylistManager.class);
		// Get the playback mode and repeat mode
		PlaylistMode playlistMode = getPlaylistMode();
		// Expansion always starts with repeat OFF, matching getRepeatMode.
		RepeatMode repeatMode = RepeatMode.OFF;
		// Create a playlist
		Playlist pl = new PlaylistExpander(this)
			.setName("Radio102530/radio_playlist_476806_491009_102530")
			.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(playlistMode)
			.setRepeatMode(repeatMode).setOwner(getClass().getName()).build();
		// The list is published through the static holder before the start intent is sent.
		if (pl != null) {
			// Set the "current" static variable
			Radio102530_PlaylistManager.setCurrentPlaylist(pl);
			// Add resource IDs
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio102530_track_files);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio102530_track_titles);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio102530_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio102530_track_types);
			// File name to save the playlist to
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102530_playlist.json");
			// Save playlist immediately after expanding it
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			// Start the service
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showRefreshProgressIcon();
		}
		else {
			// On failure, the list view is refreshed with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * Creates the adapter with the row layout on first use; later calls only swap the playlist
	 * into the existing adapter, so the list keeps its state.
	 */
	void refreshListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				int layoutResId = R.layout.audio_list_row_radio102530;
				setListAdapter( new PlaylistAdapter(this, playlist, layoutResId) );
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// recall saved list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Restores the row and offset written by savePlaybackState; with nothing saved,
				// the list goes to the top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingListUpdate && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isSame = playlist.matches(servicePlaylist);
				// A deferred list update starts track 0 when the service is active, or when it is
				// paused with a different list. pendingListUpdate is cleared either way, so this
				// fires at most once per request.
				if (audioService.isActive() || (audioService.isPaused() && !isSame)) {
					playTrack(0);
				}
				pendingListUpdate = false;
			}
		}
	}

	/**
	 * Publishes the current playlist through the manager's static holder, then asks the manager to
	 * save it as JSON; the holder must be set first, as the intent carries only the file name.
	 */
	final void savePlaylistToFile() {
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.action.SAVE", null,
				this, Radio102530_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102530_playlist.json");
		Radio102530_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (playlist != null) {
			// The mode is applied to both the local list and the service's list, so the screen and
			// playback agree even when they hold different objects.
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		// Persisted in a shared file under PLAYLIST_MODE by enum name, separate from the scroll
		// position stored with getPreferences.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu items pass null, so only the indicator taps in onClick show a toast.
		if (toast != null && toast.length() > 0) showToast(toast);
	}

	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			// The service gets the mode directly, and the local playlist copy is updated too.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Persisted under REPEAT_MODE by enum name in the same shared file as the playlist
				// mode.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) showToast(toast);
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// Created once with empty text and reused; each call replaces the text and shows it
			// again.
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Makes index the current track and, when the service is bound and the row has an item, hands
	 * over the playlist and starts that track from the beginning. Without a bound service, only
	 * the local index changes.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Requires that a list adapter is set, since getListAdapter() is dereferenced; the index
		// is used directly as an adapter position.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.resetPosition();
			audioService.setAutoResume(false);
			// The service's own play action and class are used, so the intent reaches the same
			// service object that is bound.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", index);
			startService(intent);
			// Nulling the cached title view makes the next updatePlaybackUi write the new
			// now-playing text.
			trackTitleView = null;
			// If not yet connected, the same intent is used to bind, and the UI update waits for
			// the connection.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
			else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Compares with Playlist.matches, not identity, so an equal list rebuilt by the manager still
	 * counts as this playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Order of sources: the local playlist, then the service, then SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE
	 * returns false.
	 */
	private boolean hasTelephony() {
		TelephonyManager service = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (service == null || service.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Maps the three RingtoneManager types to display strings and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getTypeLabel(int type) {
		String label = null;
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION: {
				label = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				label = getString(R.string.alarm_sound);
				break;
			}
			case RingtoneManager.TYPE_RINGTONE: {
				label = getString(R.string.ringtone);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return label;
	}

	/**
	 * Hands a freshly loaded or expanded list to the player service while keeping the service's
	 * current track. If the service already holds this very list, only the player state is
	 * copied. If the service holds a list with another identity, the method returns early and the
	 * service keeps its own list. With no service list, the new list is handed over with no index
	 * or state applied.
	 */
	private void syncPlaylistWithService(Playlist list) {
		// The service is read into a local once, so every step below uses the same reference.
		AudioService service = audioService;
		if (service != null && list != null) {
			Playlist servicePlaylist = service.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// Identity check: when the service already holds this exact object, the index
				// search is skipped and only the state is copied.
				boolean playerContainsNewPlaylist = servicePlaylist == list;
				if (!playerContainsNewPlaylist) {
					boolean playerHasListWithSameName = servicePlaylist.matches(list);
					// A list with another name is left alone: the method returns before
					// setPlaylist, so the service keeps playing its own list.
					if (!playerHasListWithSameName) return;
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service list's index is trusted only if it points at the item the
					// service is playing. For example, index 4 with a different item at 4 falls
					// back to finding the playing item in the new list, first by equality and then
					// by URI.
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), service.getCurrentItem())) {
						AudioItem serviceItem = service.getCurrentItem();
						if (serviceItem != null) {
							currentIndex = list.indexOf(serviceItem);
							if (currentIndex == -1) {
								currentIndex = list.indexOfUri(serviceItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					// An index not found stays -1 and fails this check, so the new list keeps its
					// own current index.
					if (list.isValidIndex(currentIndex)) {
						list.setCurrentIndex(currentIndex);
					}
				}
				// Copies the service's playback state, so the new list shows the same playing or
				// paused state.
				list.setPlaybackState(service.getState());
			}
			// With no service list, execution comes straight here and the new list is handed over
			// as it is.
			service.setPlaylist(list);
			service.resetPosition();
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio102530 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			usesAudioCache();
		}
	}

	/**
	 * Registered in onStart for the player's state, text, position, track and error broadcasts.
	 * Every action is ignored unless the service holds a list matching this one.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio102530 activity;

		public AudioServiceReceiver(Radio102530 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");
					intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);
					// valueOf throws if the STATE extra is missing or names no PlaybackState, so
					// every STATE_CHANGED broadcast must carry it.
					switch (PlaybackState.valueOf(state)) {
						// Preparing shows the new track's text, shows Pause, stops blinking and
						// resets the seek bar and time to zero.
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							activity.stopBlinking();
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							break;
						// Stopped resets the progress, shows Play, stops blinking and blanks the
						// title, unless it already shows the no_track string.
						case Stopped:
							activity.resetProgress();
							activity.updatePlayPauseButtons(false);
							activity.stopBlinking();
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						// Playing refreshes the time and title through updatePlaybackUi, which
						// also schedules the next position update.
						case Playing:
							hasSeekBar();
							hasTimeDisplay();
							activity.updatePlaybackUi();
							activity.updatePlayPauseButtons(true);
							activity.stopBlinking();
							break;
						// Paused shows Play and starts blinking the time text.
						case Paused:
							activity.updatePlayPauseButtons(false);
							activity.startBlinking();
							break;
						default:
							break;
					}
					// Every state change redraws the list, so the row indicators follow the
					// service.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) {
					// The position goes to both the seek bar and the time text when a seek bar
					// exists; otherwise only the time text is updated.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormatter.format(position));
					}
					else {
						hasTimeDisplay();
						int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(position));
					}
				}
				else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					showsNowPlayingText();
					String text = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");
					// Non-empty text is blanked while the service is stopped and the title is not
					// already no_track; empty text becomes the no_track string.
					if (text != null && text.length() != 0) {
						if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
								&& activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
					else {
						text = activity.getString(R.string.no_track);
					}
					activity.setTrackTitle(text);
				}
				else if (!"com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the playlist manager's broadcasts. It adopts loaded or expanded
	 * lists, starts an expansion when nothing was loaded, and hides the spinner when expansion
	 * ends or fails.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio102530 activity;

		public PlaylistManagerReceiver(Radio102530 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean updateService = true;
			String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// && binds tighter than ||, so updateService becomes false when there is no
				// service, or when the service holds a non-matching list. It therefore stays true
				// only with a bound service, which the later setPlaylist call relies on.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
					updateService = false;
				}
				// The repeat and playlist modes are taken before the new list replaces the old
				// one, so the mode carries over from the previous list.
				RepeatMode repeatMode = getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist loaded = Radio102530_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					activity.playlist = loaded;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					// The sync runs first, carrying the service's current track and state into the
					// new list before the list view redraws.
					activity.syncPlaylistWithService(activity.playlist);
					activity.refreshListView(activity.getListView());
					// The loaded list is saved back to file right away.
					activity.savePlaylistToFile();
					// Hands the list to the service only if the service held no list or a matching
					// one, so a different list that is playing is not replaced.
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.resetPosition();
					}
					hasSeekBar();
					hasTimeDisplay();
					activity.updatePlaybackUi();
					// Resumes blinking if the service is paused on this playlist, since the new
					// list has just been drawn.
					if (activity.audioService != null && activity.isPlayingThisPlaylist()
							&& activity.audioService.getState() == PlaybackState.Paused) {
						activity.startBlinking();
					}
					usesAudioCache();
				}
			}
			else if ("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With nothing saved to load, the list is built from the resource arrays instead.
				activity.expandPlaylist();
			}
			else if ("com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same condition as for PLAYLIST_LOADED. Unlike that branch, the expanded list is
				// not saved here; the expand request already asked the manager to save it.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null
						&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
					updateService = false;
				}
				RepeatMode repeatMode = getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist expanded = Radio102530_PlaylistManager.getCurrentPlaylist();
				if (expanded != null) {
					activity.playlist = expanded;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncPlaylistWithService(activity.playlist);
					activity.refreshListView(activity.getListView());
					if (updateService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.resetPosition();
					}
					usesAudioCache();
				}
				// The spinner is hidden even when the manager returned no list.
				activity.hideRefreshProgressIcon();
			}
			else if (!"com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev491009.app476806.Radio102530.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws if the status names no PlaylistStatus; only ERROR_EXPANDING
					// has an effect, which is hiding the spinner.
					switch (PlaylistStatus.valueOf(status)) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgressIcon();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts, and
	 * unregistered in onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio102530 activity;

		public SetRingtoneReceiver(Radio102530 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
