/*
 * A list screen for a radio playlist. The user can start, pause, stop and step through tracks
 * played by a bound audio service, and act on single rows through a context menu. The playlist
 * either comes from the playlist manager service, which loads a saved JSON copy or expands it from
 * resource arrays and answers through PlaylistManagerReceiver, or is built directly from those
 * arrays when it cannot be expanded. onStart binds the service and registers three receivers that
 * write back into the package-visible fields here; onStop saves, unbinds and unregisters them.
 * Commands reach the service as started-service intents, while scroll position and track-info
 * fields persist through preferences and the instance-state bundle.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.ListAdapter;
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

public class Radio102562 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean firstRun = true;

	/**
	 * -1 marks the theme id as not yet resolved; onCreate replaces it once with
	 * MenuHelper.getThemeId.
	 */
	int playerType = -1;
	PlayerType playbackType = PlayerType.STREAM;

	/**
	 * Last text passed to setTrackTitle; it is saved in the instance state and compared with the
	 * no-track string by the audio receiver.
	 */
	String statusText;
	/**
	 * One toast is reused, so quick mode changes replace its text instead of queueing separate
	 * messages.
	 */
	private Toast statusToast = null;

	private static ThemeHelper buttonGridHelper = new ThemeHelper();

	private final Handler handler = new Handler();

	/**
	 * Inflated when dialog 2 is created, then filled by onPrepareDialog and read by
	 * onSaveInstanceState for its scroll position.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Non-null while info for this item is being fetched; it is saved under GettingTrackInfo and
	 * restored in onCreate.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Saved with the instance state; while it is true, onSaveInstanceState also records the
	 * dialog's scroll position.
	 */
	boolean showingTrackInfo;
	
	Playlist playlist;
	/**
	 * When set, the next updateList that has both a playlist and a service may start track 0, and
	 * then clears the flag; onCreate resets it.
	 */
	boolean pendingSync;
	/**
	 * List view state captured in onSaveInstanceState, restored in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * bindRequested stops onStart and playTrack from issuing a second bindService while one is
	 * outstanding; onStop clears both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	boolean serviceBound;
	private ServiceConnection audioConnection = new AudioServiceConnection102562(this); 
	private ServiceConnection cacheConnection = new CacheServiceConnection102562(this);
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Radio102562$AudioServiceReceiver audioServiceReceiver;
	private Radio102562$SetRingtoneReceiver ringtoneReceiver;
	private Radio102562$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheStateTask cacheStateTask;
	
	/**
	 * These flags are never changed here, so only the share entry reaches the context menu; the
	 * ringtone, notification and alarm entries stay out.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;

	/**
	 * Null until onCreateOptionsMenu keeps the refresh item; refreshInProgress remembers a spinner
	 * request made while it was null.
	 */
	private MenuItem refreshItem;
	private boolean refreshInProgress;

	PlaylistLoader currentTask;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in every onPause.
	 */
	private boolean retainingConfig;
	/**
	 * playlistExpandable means the playlist comes through the manager service; needRefreshAction
	 * decides whether the refresh menu item is kept.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	boolean blinkVisible = false;
	private ImageView frostingView;
	private int displayRotation = -1;

	/**
	 * Both helpers are built with callbacks that hold this activity.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new ProgressTimerCallback102562(this));
	Runnable progressUpdater = new ProgressUpdater102562(this);

	/**
	 * Builds "title (album, artist, year)", dropping any empty part, and appends the URI after a
	 * space when showsUri is true. For example, title "Song", no album, artist "Band" and year
	 * "1999" give "Song (Band, 1999)". An untitled item uses just its URI. The result, even for a
	 * null item, is always wrapped in the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		String nowPlayingText = "";

		if (audioItem != null)
		{
			nowPlayingText = audioItem.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0)
			{
				String albumName = audioItem.getAlbum();
				boolean hasAlbum = (albumName != null) && (albumName.length() > 0);
				String artistName = audioItem.getArtist();
				boolean hasArtist = (artistName != null) && (artistName.length() > 0);
				String yearName = audioItem.getYear();
				boolean hasYear = (yearName != null) && (yearName.length() > 0);
				
				// The parentheses are added only when at least one of album, artist or year is
				// present.
				if (hasAlbum || hasArtist || hasYear)
				{
					nowPlayingText += " (";
					if (hasAlbum)
					{
						nowPlayingText += albumName;
						if (hasArtist)
							nowPlayingText += ", " + artistName;
						if (hasYear)
							nowPlayingText += ", " + yearName;
					}
					else if (hasArtist)
					{
						nowPlayingText += artistName;
						if (hasYear)
							nowPlayingText += ", " + yearName;
					}
					else if (hasYear)
						nowPlayingText += yearName;
					nowPlayingText += ")";
				}
				if (audioItem.showsUri())
				{
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += audioItem.getUri();
				}
			}
			else
			{
				// Without a title the URI is used if it is non-empty; otherwise the inner text
				// stays empty.
				String title = audioItem.getUri();
				if ((title != null) && (title.length() > 0))
					nowPlayingText = audioItem.getUri();
				else
					nowPlayingText = "";
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * holds an item, that the track is not a live stream, and the ringtone condition; each failed
	 * check shows its own toast. Only when every check passes is SetRingtoneService started with
	 * the item, the playlist folder and the type.
	 */
	private void setRingtone(int index, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index))
					audioItem = playlist.getItem(index);
				if (audioItem != null)
				{
					// Live-stream items are refused with a toast that names the kind of sound.
					if (audioItem.getType().isLiveStream())
					{
						String typeName = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					}
					else
					{
						// The ringtone type is refused whenever isWifiOnly returns false; the
						// notification and alarm types skip this check.
						if (!isWifiOnly() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
		{
			// getRingtoneTypeName throws IllegalArgumentException for any type other than the
			// three RingtoneManager constants.
			String typeName = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the saved playlist file, passing a maximum age in
	 * milliseconds; PlaylistManagerReceiver handles the LOADED or NOT_LOADED reply.
	 */
	private void loadPlaylist(long maxAgeMillisecs)
	{
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.action.LOAD", null, this, Radio102562_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102562_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}
	
	/**
	 * Does nothing for a null list view. Otherwise it creates or refreshes the adapter, restores
	 * the scroll position saved by savePlaybackState, and handles a pending sync.
	 */
	void updateList(ListView listView)
	{
		int listIndex = 0;
		int listTop = 0;
		
		if (listView != null)
		{
			// Check the list is initialized properly
			ListAdapter adapter = getListAdapter();
			// The first call installs a PlaylistAdapter; later calls cast the existing adapter to
			// PlaylistAdapter and swap the playlist into it.
			if (adapter == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102562));
			else
			{
				PlaylistAdapter currentAdapter = (PlaylistAdapter)getListAdapter();
				if (currentAdapter != null)
			    	currentAdapter.setPlaylist(playlist);
			}

			// Get the current list index and scroll position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				// Missing keys default to 0, which scrolls to the top; the position is applied to
				// getListView(), not to the argument.
				listIndex = preferences.getInt("listIndex", 0);
				listTop = preferences.getInt("listTop", 0);
				ListView playlistView = getListView();
				playlistView.setSelectionFromTop(listIndex, listTop);
			}
			
			if (pendingSync && (playlist != null) && (audioService != null))
			{
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				// Auto-play starts only when the service is idle, or stopped while holding another
				// playlist; a stopped service that holds this playlist is left alone.
				if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist))
					playTrack(0);
				pendingSync = false;
			}
		}
	}

	/**
	 * Applies the mode to this screen's playlist and to the service's playlist, then persists the
	 * mode name under PLAYLIST_MODE with a synchronous commit. A null or empty toastText changes
	 * the mode silently.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText)
	{
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		
		Playlist currentPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (currentPlaylist != null)
			currentPlaylist.setPlaylistMode(mode);

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0))
			showToast(toastText);
	}

	/**
	 * Same pattern as setPlaylistMode, but the service gets the mode directly and the key is
	 * REPEAT_MODE in the same preferences file.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);

		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0))
			showToast(toastText);
	}

	/**
	 * Null or empty text is ignored; otherwise the shared toast's text is replaced and it is shown
	 * again.
	 */
	private void showToast(String text)
	{
		if ((text != null) && (text.length() > 0))
		{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null)
			{
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * The buttons swap: if isPlaying is true and the service holds this playlist, play is hidden
	 * and pause is shown; otherwise the reverse. Both button references are looked up lazily,
	 * since they may be null.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean paused = isPlaying && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (paused)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (paused)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the playlist index, hands the playlist to the service with auto-resume off, and starts
	 * the service's play action with the track index.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
			playlist.setCurrentIndex(position);
		// Reads the item through the list adapter, so an adapter must already be set; nothing is
		// sent if the item or the service is null.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		
		if ((audioItem != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position);
			startService(startIntent);
			
			// Clearing the reference makes updateNowPlaying read the title from the service again,
			// since it sets the title only while this view reference is null.
			trackTitleView = null;
			// An unconnected activity also binds with the same intent; a connected one refreshes
			// its now-playing UI at once.
			if (!serviceConnected)
			{
				bindRequested = true;
				bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updateNowPlaying();
		}
	}

	void setCurrentTime(String timeText)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(timeText);
	}

	private String getRingtoneTypeName(int ringtoneType)
	{
		String typeName;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				// Play hands the playlist to the service and starts playback at the playlist's
				// current index, or 0 without a playlist; nothing happens while the service is
				// unbound.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					startIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
					startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(startIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service holds this playlist, the previous action goes to the service.
				// Otherwise only the local playlist's index moves and the list redraws, without
				// starting playback.
				if (isPlayingPlaylist())
				{
					Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					ListAdapter adapter = getListAdapter();
					if (adapter != null)
					{
						BaseAdapter baseAdapter = (BaseAdapter)adapter;
						if (baseAdapter != null)
							baseAdapter.notifyDataSetChanged();
					}
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
				// Mirrors the prev branch, moving forward with AdvanceReason.MANUAL when the
				// service is not playing this playlist.
				if (isPlayingPlaylist())
				{
					Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					ListAdapter adapter = getListAdapter();
					if (adapter != null)
					{
						BaseAdapter baseAdapter = (BaseAdapter)adapter;
						if (baseAdapter != null)
							baseAdapter.notifyDataSetChanged();
					}
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL; only SEQUENTIAL switches
				// to SHUFFLE.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
				// cycle starts from OFF.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * The item id carries the list position stored by onCreateContextMenu, and the group id
	 * selects the action. The position plus listOffset gives the playlist index; an id of -1 and
	 * unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled;
		final int position = item.getItemId();
		if (position != -1)
		{
			final int index = listOffset + position;
			switch (item.getGroupId())
			{
				case 1: // Ringtone
					if (ringtoneEnabled)
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;

				case 2: // Notification sound
					if (notificationEnabled)
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

				case 3: // Alarm sound
					if (alarmEnabled)
						setRingtone(index, RingtoneManager.TYPE_ALARM);
				break;

				case 4: // Share
					if (shareEnabled)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								String nowPlayingText = buildNowPlayingText(audioItem);
								if (nowPlayingText.length() == 0)
									nowPlayingText = getString(R.string.listening_to, MenuHelper.getTitle(this, playerType));
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (shareIntent != null)
							startActivity(shareIntent);
					}
				break;

				// Stores the item and shows dialog 3, whose onPrepareDialog starts the info fetch
				// for trackInfoItem.
				case 6: // Track info
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioItem.getType().isLiveStream();
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
				}
				break;

				// Only downloadable, non-live items are fetched: directly through the bound cache
				// service, or else by a DOWNLOAD intent with AUTOPLAY true. Case 12 differs only
				// in passing false where this case passes true.
				case 11: // Download and play
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
								audioCacheService.download(audioItem.getUri(), false, true);
							else
							{
								Intent downloadIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;

				case 12: // Download in the background
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
								audioCacheService.download(audioItem.getUri(), false, false);
							else
							{
								Intent downloadIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;

				case 13: // Cancel download
				{
					if ((playlist != null) && (audioCacheService != null))
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

				// Cases 14 and 15 both start playback of the selected row through playTrack.
				case 14: // Play
				{
					playTrack(index);
				}
				break;

				case 15: // Play now
				{
					playTrack(index);
				}
				break;

				// Pause and stop act only when the selected row is the current index of a playlist
				// matching the service's, with auto-resume turned off first.
				case 16: // Pause the selected track
				{
					if ((audioService != null) && (playlist != null))
					{
						boolean isThisPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isThisPlaying)
						{
							audioService.refresh();
							audioService.setAutoResume(false);

							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;

				case 17: // Stop the selected track
				{
					if ((audioService != null) && (playlist != null))
					{
						boolean isThisPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isThisPlaying)
						{
							audioService.refresh();
							audioService.setAutoResume(false);

							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;

				// For the playing row, this resets the service position and zeroes the row's cache
				// progress; for any other row, only the cache progress is zeroed, which needs the
				// cache service. The list redraws only when something changed.
				case 18: // Release the selected track and reset its download
				{
					if ((audioService != null) && (playlist != null))
					{
						boolean changed = false;
						boolean isThisPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isThisPlaying)
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.resetPosition();

							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getUriAt(index), 0);
							changed = true;
						}
						else
						{
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUriAt(index), 0);
								changed = true;
							}
						}
						if (changed)
						{
					        ListAdapter adapter = getListAdapter();
					        if (adapter != null)
					        {
				            	BaseAdapter baseAdapter = (BaseAdapter)adapter;
				            	baseAdapter.notifyDataSetChanged();
					        }
						}
					}
				}
				break;

				// Deletes through the bound cache service if there is one; otherwise it sends a
				// DELETE intent carrying the item's URI.
				case 19: // Delete download
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (audioCacheService != null)
								audioCacheService.deleteCached(audioItem.getUri());
							else
							{
								Intent downloadIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());
								startService(downloadIntent);
							}
						}
					}
				}
				break;

				default:
					return super.onContextItemSelected(item);
			}
			// Every matched group counts as handled, even when a feature flag or a null check
			// skipped the action.
			handled = true;
		}
		else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	/**
	 * Sets up the controls and the action bar, restores saved fields, then picks the playlist
	 * source: wait for the running manager service, load the saved copy, or build the playlist
	 * directly from resources.
	 */
	@Override
	@SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Set the layout for the music controls
		ViewStub editorStub = (ViewStub)findViewById(R.id.music_controls);
		// The radio control layout is swapped into the stub; NO_ID keeps the inflated root's own
		// id instead of replacing it.
		if (editorStub != null)
		{
			int layoutID = R.layout.radio_controls;
			editorStub.setLayoutResource(layoutID);
			editorStub.setInflatedId(View.NO_ID);
			View controls = editorStub.inflate();
			if (controls == null)
				editorStub.setVisibility(View.GONE);
			else
			{
				TextView titleView = (TextView)controls.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						int color = ColorParser.parse("#bebebe");
						titleView.setTextColor(color);
					}
					catch(IllegalArgumentException e)
					{
						// Keep the default text colour
					}
				}
			}
		}

		// Initialize the media controls
		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		// The theme id is resolved only while it still holds the -1 marker.
		if (playerType == -1)
			playerType = MenuHelper.getThemeId((Context)this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
        	MenuHelper.setupActionBar(actionBar, false, buttonGridHelper.getResourceId(this, "button_grid"));
	        MenuHelper.applyTheme(this, actionBar, playerType);
        }
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean gettingInfo = false;
		// Restores the track-info dialog fields and the status line; a saved trackInfoItem means a
		// fetch was running, which also counts as getting info.
		if (savedInstanceState != null)
		{
			gettingInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				gettingInfo = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// No auto-play is pending on a fresh creation.
		pendingSync = false;
		// While the manager is active, the playlist arrives later by broadcast. Expandability is
		// worked out only on a first creation, and a running expansion shows the spinner, or
		// defers it until the menu exists.
		if (Radio102562_PlaylistManager.isActive(this))
		{
			if (savedInstanceState == null)
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Radio102562_track_types, R.array.Radio102562_track_files);
			if (Radio102562_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		else
		{
			// When the manager is not active, expandable playlists are loaded from the saved copy;
			// others are built straight from the resource arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102562_track_types, R.array.Radio102562_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				
				// Check and load the saved static playlist
				long expandAge = (showingTrackInfo || gettingInfo) ? 0L : 86400000L;
				// The maximum age is 0 while track info was showing or being fetched, and 86400000
				// ms (24 hours) otherwise.
				loadPlaylist(expandAge);
			}
			else
			{
				// Use the hardcoded playlist instead of trying to get it remotely
				playlist = (new PlaylistExpander(this))
					.setName("Radio102562/radio_playlist_476806_491009_102562")
					.setTracks(this, R.array.Radio102562_track_files, R.array.Radio102562_track_titles, R.array.Radio102562_track_descriptions, R.array.Radio102562_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();

				// With a non-null list view this installs the adapter for the built playlist and
				// restores the saved scroll position.
				updateList(listView);
			}
		}

		// The volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AudioSessionHelper.init(this);

	    WindowManager windowService = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowService.getDefaultDisplay();
	    if (display != null)
	    	displayRotation = display.getRotation();

	}

	/**
	 * Builds the long-press menu for a valid row only.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// The entries below store the adapter position as their item id, not the playlist index;
		// onContextItemSelected adds listOffset back. Only groups 1 to 4 and 6 are added here.
		int index = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(index))
		{
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
		    
			// The ringtone entry needs both the flag and isWifiOnly returning true.
			if (ringtoneEnabled && isWifiOnly())
				menu.add(1, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);

			if (notificationEnabled)
				menu.add(2, info.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Creates each dialog once per id; the contents are filled in onPrepareDialog, which runs
	 * before every showing. Dialog 2 wraps a freshly inflated trackInfoView, and dialog 3 is an
	 * indeterminate progress dialog whose cancel goes to CancelTaskOnCancel.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 0:
			{
				dialog = DialogFactory.create(this);
			}
			break;

			case 2: // Track info
			{
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagOnClick(this))
					.setOnCancelListener(new ResetFlagOnCancel(this));
				dialog = builder.create();
			}
			break;

			case 3: // Getting track info
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				final String getting_track_info = getString(R.string.getting_track_info);
				progressDialog.setMessage(getting_track_info);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
			}
			break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// With sharing off in the menu, the share item is removed; when enabled, its provider gets
		// a history file and the current share intent.
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
		    	if (shareProvider != null)
		    	{
		    		// Set file with share history to the provider and set the share intent.
		    		shareProvider.setShareHistoryFileName("share_history.xml");
		    		shareProvider.setShareIntent(buildShareIntent());
		    	}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown now that the item exists.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}
	
	/**
	 * Cancels any running track-info task with interruption and drops the item, the service
	 * reference and the frosting view's drawables.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService tempService = audioService;

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;

		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}

	}

	/**
	 * Tapping a row plays the playlist index at listOffset plus the position; negative indices are
	 * skipped.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int index = listOffset + position;
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		int id = item.getItemId();
		if (id == R.id.stop)
		{
			if (audioService != null)
			{
				Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(startIntent);
			}
			handled = true;
		}
		else if (id == R.id.refresh)
		{
			// The scroll position is saved first, so updateList can restore it once the expanded
			// playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
		}
		else if (id == R.id.share)
		{
			startActivity(buildShareIntent());
			handled = true;
		}
		else if (id == R.id.shuffle_mode_on)
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		else if (id == R.id.shuffle_mode_off)
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		else if (id == R.id.repeat_mode_off)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		}
		else if (id == R.id.repeat_mode_single)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		}
		else if (id == R.id.repeat_mode_all)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		}
		else if (id == R.id.goto_current_track)
		{
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		}

		// The shuffle items never set handled, so after the mode change they also reach MenuHelper
		// and then super; the repeat items do the same when there is no playlist.
		if (!handled)
		{
			handled = MenuHelper.handleMenuItem(this, item);
			if (!handled)
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * The list position and playlist state are written on every pause, so they survive the process
	 * being killed.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		super.onPrepareDialog(dialogId, dialog);
		switch (dialogId)
		{
			case 2: // Track info
			{
				// Each of artist, album, year, shoutcast and description shows its heading,
				// divider and text when the value is non-empty, and hides all three otherwise; an
				// empty title shows the no-title string instead.
				if (showingTrackInfo && (trackInfoView != null))
				{
					TextView infoText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (infoText != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							infoText.setText(trackInfoTitle);
						else
							infoText.setText(getString(R.string.track_has_no_title));
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View dividerView = trackInfoView.findViewById(R.id.artist_line);
					infoText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (dividerView != null)
							dividerView.setVisibility(View.VISIBLE);
						if (infoText != null)
						{
							infoText.setText(trackInfoArtist);
							infoText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (dividerView != null)
							dividerView.setVisibility(View.GONE);
						if (infoText != null)
							infoText.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					dividerView = trackInfoView.findViewById(R.id.album_line);
					infoText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (dividerView != null)
							dividerView.setVisibility(View.VISIBLE);
						if (infoText != null)
						{
							infoText.setText(trackInfoAlbum);
							infoText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (dividerView != null)
							dividerView.setVisibility(View.GONE);
						if (infoText != null)
							infoText.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					dividerView = trackInfoView.findViewById(R.id.year_line);
					infoText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (dividerView != null)
							dividerView.setVisibility(View.VISIBLE);
						if (infoText != null)
						{
							infoText.setText(trackInfoYear);
							infoText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (dividerView != null)
							dividerView.setVisibility(View.GONE);
						if (infoText != null)
							infoText.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
					infoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (dividerView != null)
							dividerView.setVisibility(View.VISIBLE);
						if (infoText != null)
						{
							infoText.setText(trackInfoShoutcast);
							infoText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (dividerView != null)
							dividerView.setVisibility(View.GONE);
						if (infoText != null)
							infoText.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					dividerView = trackInfoView.findViewById(R.id.description_line);
					infoText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (dividerView != null)
							dividerView.setVisibility(View.VISIBLE);
						if (infoText != null)
						{
							infoText.setText(trackInfoDescription);
							infoText.setVisibility(View.VISIBLE);

							// The scroll restore is posted to the view's queue, so it runs after
							// this method has set the texts above.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
								scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (dividerView != null)
							dividerView.setVisibility(View.GONE);
						if (infoText != null)
							infoText.setVisibility(View.GONE);
					}
				}
			}
			break;

			case 3: // Getting track info
			{
				// Starts the fetch for the stored item. Live streams use RemoteInfoTask on the
				// URI, assets use AssetInfoTask on an opened descriptor, and other files use
				// FileInfoTask on the URI. The running task is kept in trackInfoTask so onDestroy
				// can cancel it.
				final AudioItem audioItem = trackInfoItem;
				if (audioItem != null)
				{
					if (audioItem.getType().isLiveStream())
					{
						trackInfoItem = audioItem;
						RemoteInfoCallback102562 callback = new RemoteInfoCallback102562(this, audioItem);
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						trackInfoTask = remoteTask;
						remoteTask.execute(new String[] { audioItem.getUri() });
					}
					else
					{
						trackInfoItem = audioItem;
						FileInfoCallback102562 callback = new FileInfoCallback102562(this, audioItem);
						
						if (audioItem.isAsset())
						{
							AssetInfoTask assetTask = new AssetInfoTask(callback);
							trackInfoTask = assetTask;
							try
							{
								String trackPath = audioItem.getUri();
								// Asset paths are relative to the playlist folder when one is set;
								// for example, folder "music" and uri "a.mp3" give "music/a.mp3".
								// Without a playlist (still loading) the URI is used alone.
								final String folderName = playlist != null ? playlist.getFolder() : null;
								if ((folderName != null) && !"".equals(folderName))
									trackPath = folderName + "/" + trackPath;

								// openFd throws IOException for an asset path that cannot be
								// opened.
								AssetFileDescriptor afd = getAssets().openFd(trackPath);
								assetTask.execute(new AssetFileDescriptor[] { afd });
							}
							catch(IOException e)
							{
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								
								// After a failure the fetch state is cleared, and
								// TrackInfoRunnable2 is posted so it runs after this callback
								// returns.
								if (handler != null)
									handler.post(new TrackInfoRunnable2(this, audioItem));
							}
						}
						else
						{
							FileInfoTask fileTask = new FileInfoTask(callback);
							trackInfoTask = fileTask;
							fileTask.execute(new String[] { audioItem.getUri() });
						}
					}
				}
				else
				{
					// With no item to fetch, TrackInfoErrorRunnable2 is posted instead.
					if (handler != null)
						handler.post(new TrackInfoErrorRunnable2(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, this re-fetches according to the manager's status: EXPANDED
	 * expands again and SAVED reloads with a one-day maximum age; other statuses do nothing.
	 */
	@Override
    protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102562_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	    // Applied once and then cleared, so later resumes keep the user's current scroll.
	    if (listState != null)
	    {
	        getListView().onRestoreInstanceState(listState);
	        listState = null;
	    }
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Records that a configuration change is under way; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// trackInfoItem is set while track info is being fetched
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is written only while it is showing; otherwise onCreate falls
		// back to 0.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), playerType);
		// The default play mode is read again from preferences on every start.
		playbackType = PodcastPreferences.getDefaultPlayMode(this);

		// Binds once per start; binding alone does not deliver the START action as a start
		// command.
		if (!serviceConnected && !bindRequested)
		{
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

        // Each receiver is registered only while its field is null; onStop unregisters it and
        // nulls the field, so starts and stops pair up.
        if (audioServiceReceiver == null)
        {
			IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio102562$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioIntentFilter);
        }

        if (ringtoneReceiver == null)
        {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio102562$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
        }

        if (playlistManagerReceiver == null)
        {
			IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Radio102562$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistIntentFilter);
        }

        // Does nothing until the service is bound and playing this playlist.
        updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
        // Saving is skipped while the manager is busy with a load, expand or save.
        if (playlistExpandable && !Radio102562_PlaylistManager.isBusy(this))
        	savePlaylist();
        
		if (cacheStateTask != null)
		{
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		// Unbinds only after a connection was made, then allows the next onStart to bind again.
		if (serviceConnected)
		{
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached view references are dropped, so setTrackTitle and the Stopped handler look
		// them up again.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

    @Override
    protected void onUserLeaveHint()
	{
    	AudioService tempService = audioService;
	}

	/**
	 * Refreshes the title, elapsed time and play/pause buttons, but only when the service holds
	 * this playlist.
	 */
	final void updateNowPlaying()
	{
		if ((audioService != null) && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title is taken from the service only while the view reference is null, as
				// after playTrack or onStop.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				int currentPos = audioService.getPosition();
				// A position of -1 from the service shows 0:00.
				if (currentPos != -1)
					setCurrentTime(TimeFormatter.format(currentPos));
				else
					setCurrentTime("0:00");

				// While the service is playing, progressUpdater is posted on the time label to run
				// one second later.
				if (audioService.isPlaying())
				{
			        if (timeCurrentView != null)
			            timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
			else
				setCurrentTime("0:00");

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Compares playlists with matches, not by identity, so a reloaded copy of the same playlist
	 * still counts.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.action.SAVE", null, this, Radio102562_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102562_playlist.json");
		// The SAVE intent carries only the file name, so the playlist to write goes through the
		// manager's static slot first.
		Radio102562_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		if (playlistMode == null)
		{
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels; for example, row 5 scrolled 12 px
	 * above the top gives listIndex 5 and listTop -12.
	 */
	private void savePlaybackState()
	{
		// Save the list view position and scroll state
		int listIndex = getListView().getFirstVisiblePosition();
		View listV = getListView().getChildAt(0);
		// An empty list has no child, so the offset defaults to 0.
		int listTop = (listV == null) ? 0 : listV.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Returns false only when a telephony manager reports PHONE_TYPE_NONE; a missing manager or
	 * any phone type returns true.
	 */
	private boolean isWifiOnly()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		boolean wifiOnly = (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return wifiOnly;
	}

	void setTrackTitle(String trackName)
	{
		// statusText is updated even when the view is missing, so the text survives in the
		// instance state.
		statusText = trackName;
		
		if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
        	trackTitleView.setText(trackName);
	}

	/**
	 * Builds a named playlist without tracks and puts it in the manager's slot. The EXPAND intent
	 * then passes the resource ids of the track arrays and asks for a save afterwards;
	 * PlaylistManagerReceiver handles the EXPANDED or ERROR reply.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.mivorio.dev491009.app476806.Radio102562.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102562_PlaylistManager.class);
		// Unlike the builder in onCreate, no tracks are set here; the manager fills them from the
		// resource ids.
		PlaylistExpander expander = new PlaylistExpander(this)
			.setName("Radio102562/radio_playlist_476806_491009_102562")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName());
		Playlist expandingPlaylist = expander.build();
		if (expandingPlaylist != null)
		{
			Radio102562_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102562_track_files);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102562_track_titles);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102562_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102562_track_types);
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102562_playlist.json");
			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner is shown now, or deferred until the menu creates the refresh item.
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateList(listView);
		}
	}

	/**
	 * With a refresh item, the progress view is shown and the pending flag cleared; without one,
	 * the flag makes onCreateOptionsMenu show it later.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		    refreshInProgress = false;
		}
		else
		{
		    refreshInProgress = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshInProgress = false;
	}

	// Carries the service's current track and state over to a newly loaded playlist
	void syncPlaylistWithService(Playlist newPlaylist)
	{
		// Does nothing without a service or a new playlist.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				Playlist.checkState();
				if (currentPlaylist != newPlaylist)
				{
					// A non-matching playlist held by the service is left in place, and nothing is
					// handed over.
					if (!currentPlaylist.matches(newPlaylist))
						return;
					int currentIndex = currentPlaylist.getCurrentIndex();
					// The old index is kept while it still points at the service's current item;
					// otherwise the new playlist is searched by item, then by URI. -1 leaves the
					// new playlist's index unchanged.
					if ((currentIndex == -1) || !AudioItem.isSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							currentIndex = newPlaylist.indexOf(audioItem);
							if (currentIndex == -1)
								currentIndex = newPlaylist.indexOfUri(audioItem.getUri());
						}
						else
							currentIndex = -1;
					}
					if (newPlaylist.isValidIndex(currentIndex))
						newPlaylist.setCurrentIndex(currentIndex);
				}
				// Runs even when both references are the same object, so the state is always
				// copied.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, so the new one is handed over
			// directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * False without a cache service or with a null or empty URI; otherwise it checks that the
	 * cache file exists on disk.
	 */
	boolean isTrackCached(String uri)
	{
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * The share text is the service's now-playing text wrapped in listening_to, unless it is the
	 * no-track string, plus the URI when shown. Without a current track it uses the local current
	 * item.
	 */
	private Intent buildShareIntent()
	{
		String nowPlayingText = "";
		if ((audioService != null) && audioService.hasCurrentTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track)))
				nowPlayingText = getString(R.string.listening_to, trackTitle);

			AudioItem nowPlaying = audioService.getCurrentItem();
			if ((nowPlaying != null) && nowPlaying.showsUri())
			{
				if (nowPlayingText.length() > 0)
					nowPlayingText += " ";
				nowPlayingText += nowPlaying.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		
		// When nothing else produced text, the share falls back to the app title from MenuHelper.
		if (nowPlayingText.length() == 0)
			nowPlayingText = getString(R.string.listening_to, MenuHelper.getTitle(this, playerType));
		
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
    	sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
    	return sendIntent;
	}
}
