/*
 * Hosts a radio playlist screen: a list of tracks with play, pause and stop controls that forward
 * commands as intents to a bound AudioService. The playlist is either built at once from resource
 * arrays or, when those arrays describe an expandable playlist, loaded or expanded by the
 * Radio102507_PlaylistManager service, whose results come back as broadcasts handled by
 * PlaylistManagerReceiver. AudioServiceReceiver turns playback broadcasts into title, time and
 * button updates, but only while isPlayingHere finds the service playing a playlist that matches
 * this one. The playlist and audioService fields are shared by the activity and its nested
 * receivers. onStart binds the service and registers the receivers, and onStop saves the playlist,
 * unbinds and unregisters them.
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
import android.os.AsyncTask;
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

/**
 * The nested receivers below are static and reach the activity through an explicit owner
 * reference, reading its package-private fields and calling its private helpers directly; onClick
 * dispatches on the clicked view's id.
 */
public class Radio102507 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Control buttons are looked up lazily: code that needs one calls findViewById while the field
	 * is null, and a view that cannot be found leaves the field null and the step skipped.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * Non-null only between registration in onStart and unregistration in onStop; onStart checks
	 * for null first, so the receiver is not registered twice.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Package-private because AudioServiceReceiver changes its visibility directly; setTimeText
	 * looks it up on first use, and onStop does not clear it.
	 */
	TextView timeCurrentView;

	/**
	 * Cleared in onStop and in playTrack; refreshPlaybackUi treats a null value as the cue to set
	 * the title again from the service.
	 */
	private TextView trackTitleView;

	private ImageView albumArtView;

	/**
	 * Follows the same register-in-onStart, unregister-in-onStop lifecycle as
	 * playlistManagerReceiver, for the audio service's broadcasts.
	 */
	private AudioServiceReceiver audioServiceReceiver;

	private SetRingtoneReceiver setRingtoneReceiver;

	public static class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Radio102507 activity;

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Registered in onStart for the two SetRingtoneService actions and unregistered in onStop, so
	 * its owner reference is held only while the activity is started.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Radio102507 activity;

		public SetRingtoneReceiver(Radio102507 owner)
		{
			activity = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) //$NON-NLS-1$
			{
			}
			else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) //$NON-NLS-1$
			{
			}
		}

	}

	/**
	 * Translates AudioService broadcasts into UI changes on the owning activity; registerReceiver
	 * without a handler delivers onReceive on the main thread, so it may touch views directly.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		final Radio102507 activity;

		public AudioServiceReceiver(Radio102507 owner)
		{
			activity = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Returns before looking at the action unless the service's playlist matches this
			// activity's, so broadcasts about playback started from another playlist leave these
			// controls alone; it also drops every broadcast while audioService or playlist is
			// null.
			if (!activity.isPlayingHere()) return;
			if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action)) //$NON-NLS-1$
			{
				String stateText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE"); //$NON-NLS-1$
				intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
				// The STATE extra must hold the exact name of a PlaybackState constant;
				// Enum.valueOf throws for any other string and for null.
				PlaybackState state = PlaybackState.valueOf(stateText);
				switch (state)
				{
				// A track is about to start: show its title, the pause button and the time view,
				// and rewind the seek bar and clock to zero before the first position broadcast
				// arrives.
				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showTimeView();
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					activity.setTimeText("0:00"); //$NON-NLS-1$
					break;

				// refreshPlaybackUi reads the current position from the service and schedules
				// seekTicker one second later; updatePlayPauseButtons still narrows the true
				// argument through isPlayingHere.
				case Playing:
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.showTimeView();
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.stopProgress();
					break;

				// A stopped service rewinds the seek bar and clock, keeps the time view visible
				// and shows the play button; a real title is blanked, while the no_track text is
				// left showing.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopProgress();
					if (activity.timeCurrentView != null)
					{
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle(""); //$NON-NLS-1$
					}
					break;
				}
				// Every state change redraws the list rows; the adapter that refreshList installs
				// is a PlaylistAdapter, which this BaseAdapter cast relies on.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED".equals(action)) //$NON-NLS-1$
			{
				// track changes need no handling here
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action)) //$NON-NLS-1$
			{
				// A missing SEEK_POSITION extra counts as 0; without a seek bar only the clock
				// text changes.
				if (activity.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0); //$NON-NLS-1$
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0); //$NON-NLS-1$
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) //$NON-NLS-1$
			{
				// Example: an empty or absent text shows the no_track string; text "News" arriving
				// while the service is Stopped and the current title is "Jazz" gives an empty
				// title, matching the blanking done in the Stopped state branch.
				String title = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT"); //$NON-NLS-1$
				if ((title == null) || (title.length() == 0))
				{
					title = activity.getString(R.string.no_track);
				}
				else
				{
					if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped))
					{
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							title = ""; //$NON-NLS-1$
						}
					}
				}
				activity.setTrackTitle(title);
			}
			else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action)) //$NON-NLS-1$
			{
				// The error text takes the place of the track title and so also lands in
				// statusText; a broadcast without a message leaves the title as it was.
				String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE"); //$NON-NLS-1$
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Receives the outcome of the load, expand and save requests that loadPlaylist, expandPlaylist
	 * and savePlaylist send to Radio102507_PlaylistManager.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Radio102507 activity;

		public PlaylistManagerReceiver(Radio102507 owner)
		{
			activity = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) //$NON-NLS-1$
			{
				// Computed before activity.playlist is replaced, so the comparison is against the
				// playlist shown until now; a service with no playlist at all counts as playing
				// here, so the first load is handed to it.
				boolean wasPlayingHere = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist)));
				// Repeat mode is reset to OFF on each load, while getPlaylistMode is called before
				// the field is replaced, so a shuffle setting on the old playlist carries over to
				// the loaded one.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				// The loaded playlist travels through the manager's static current-playlist slot,
				// not through the intent; an empty slot leaves the screen as it was.
				Playlist playlist = Radio102507_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					// applyPlaylist keeps the service's current track in step before the list is
					// rebuilt, and savePlaylist then writes the playlist back through the manager.
					activity.applyPlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.savePlaylist();
					if (wasPlayingHere)
					{
						// The service receives the new playlist object too, so later isPlayingHere
						// checks compare the service against this same playlist.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.refreshPlaybackUi();
					// refreshPlaybackUi schedules seekTicker only for a playing service; for a
					// paused one the progress ticker is also stopped here.
					if ((activity.audioService != null) && activity.isPlayingHere())
					{
						PlaybackState state = activity.audioService.getState();
						if (state == PlaybackState.Paused)
						{
							activity.stopProgress();
						}
					}
				}
			}
			else if ("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) //$NON-NLS-1$
			{
				// No saved playlist could be used, so the activity asks the manager to build one
				// from the resource arrays, with the spinner shown until PLAYLIST_EXPANDED or an
				// expansion error arrives.
				activity.expandPlaylist();
			}
			else if ("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) //$NON-NLS-1$
			{
				// Same hand-over as PLAYLIST_LOADED, minus the save (expandPlaylist asks the
				// manager to save after expanding) and minus the playback refresh; the spinner is
				// hidden even when the slot held no playlist.
				boolean wasPlayingHere = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist)));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist playlist = Radio102507_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.applyPlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					if (wasPlayingHere)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				activity.hideProgressAction();
			}
			else if ("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) //$NON-NLS-1$
			{
			}
			else if ("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.ERROR".equals(action)) //$NON-NLS-1$
			{
				// Only ERROR_EXPANDING has a handler, which clears the spinner started by
				// expandPlaylist; other statuses are ignored, and a status string naming no
				// PlaylistStatus constant makes valueOf throw.
				String statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS"); //$NON-NLS-1$
				if (statusText != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status)
					{
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					}
				}
			}
		}
	}

	/**
	 * The playlist on screen; null until onCreate builds it or a manager broadcast delivers it,
	 * and shared with the receivers, the list adapter and the service.
	 */
	Playlist playlist;

	/**
	 * Replaced in onStart by the default play mode read from PodcastPreferences.
	 */
	PlayerType playerType = PlayerType.STREAM;

	/**
	 * Static, so one helper serves every instance; onCreate uses it to resolve the "button_grid"
	 * resource id for the action bar.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	private static boolean sEnabled = true;

	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable and
	 * carried across recreation in the saved bundle.
	 */
	private boolean needRefreshAction;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item; showProgressAction records a request
	 * in startProgressWhenReady while it is null, and the menu callback replays that request.
	 */
	private MenuItem refreshMenuItem;

	private boolean startProgressWhenReady;

	/**
	 * One Toast reused by showToast, so rapid mode changes replace the text on screen instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;

	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once through
	 * MenuHelper.getThemeId.
	 */
	int themeStyle = -1;

	/**
	 * serviceConnected is cleared by onStop after unbinding; serviceBinding marks a bind already
	 * requested, and onStart skips binding while either flag is set.
	 */
	boolean serviceConnected = false;

	private boolean serviceBinding = false;

	boolean serviceBound;

	SeekBar seekBar;

	/**
	 * Feature switches for menu entries; with these values, of the ringtone, notification, alarm
	 * and share context entries only share is added, and the share action-provider item is removed
	 * from the options menu.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	private boolean shareProviderEnabled = false;

	/**
	 * The bound playback service; null before the connection delivers it and after
	 * internalDestroy, so nearly every use is guarded by a null check.
	 */
	AudioService audioService;

	/**
	 * When null, the download and delete context actions fall back to starting AudioCacheService
	 * with an intent, and isCached reports false.
	 */
	AudioCacheService audioCacheService;

	/**
	 * When set, refreshList may start track 0 once both playlist and service are present, then
	 * clears it; onCreate resets it to false.
	 */
	boolean startupPending;

	private AsyncTask pendingItemTask;

	PlaylistLoader pendingRequest;

	boolean blinkVisible = false;

	/**
	 * Created during construction on the main thread, so runnables posted from onPrepareDialog run
	 * on the UI thread after the current callback returns.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Display rotation captured in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Track-info dialog state: whether it is open, the fetched field values and the item being
	 * looked up, all carried across recreation in the saved bundle.
	 */
	boolean showingTrackInfo;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	AudioItem trackInfoItem;

	private View trackInfoView;

	/**
	 * The lookup task started by onPrepareDialog for dialog 3; internalDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Vertical scroll of the track-info dialog, recorded in onSaveInstanceState while the dialog
	 * is open.
	 */
	int trackInfoScrollY;

	/**
	 * Mirror of the text last passed to setTrackTitle; the receivers compare it with the no_track
	 * string, and onSaveInstanceState keeps it.
	 */
	String statusText;

	/**
	 * List scroll state captured when the instance is saved and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable savedListState;

	/**
	 * Added to adapter positions to turn them into playlist indices in list clicks and context
	 * menus.
	 */
	private int listOffset;

	/**
	 * True when the track resources describe a playlist that the manager service must expand; it
	 * gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;

	private ServiceConnection playerConnection = new Radio102507PlayerConnection(this);

	private ServiceConnection expandConnection = new ExpandConnection(this);

	/**
	 * progressHelper drives the time display while playing; seekTicker is posted on the time view
	 * by refreshPlaybackUi.
	 */
	ProgressTicker progressHelper = new ProgressTicker(new ProgressCallback(this));

	Runnable seekTicker = new SeekRunnable(this);

	/**
	 * statusText is updated even when the title view cannot be found, so the text still survives
	 * in the saved bundle.
	 */
	private void setTrackTitle(String titleText)
	{
		statusText = titleText;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(titleText);
		}
	}

	/**
	 * The ticker starts only when the time view already exists, since both are checked together.
	 */
	private void showTimeView()
	{
		if ((progressHelper != null) && (timeCurrentView != null))
		{
			progressHelper.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rewinds the seek bar, looking it up again if onStop cleared it, and resets the clock text
	 * even when no seek bar is found.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setTimeText("0:00"); //$NON-NLS-1$
	}

	private void stopProgress()
	{
		if (progressHelper != null)
		{
			progressHelper.stop();
		}
	}

	// True when the audio cache holds a downloaded file for the given uri.
	boolean isCached(String uri)
	{
		// Maps the uri to a file path through the cache service and checks that the file exists; a
		// null or empty uri or an unbound cache service gives false without touching the file
		// system.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts an expansion: a playlist shell built without setTracks is placed in the manager's
	 * static slot, and the resource array ids go into the intent so the service fills in the
	 * tracks; the result arrives as PLAYLIST_EXPANDED or as an ERROR broadcast.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102507_PlaylistManager.class); //$NON-NLS-1$
		// This local shadows the playlist field, which keeps the old playlist until
		// PLAYLIST_EXPANDED replaces it.
		Playlist playlist = new PlaylistExpander(this).setName("Radio102507/radio_playlist_476806_491009_102507") //$NON-NLS-1$
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName()).build();
		if (playlist != null)
		{
			Radio102507_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID", R.array.Radio102507_track_files); //$NON-NLS-1$
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio102507_track_titles); //$NON-NLS-1$
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio102507_track_descriptions); //$NON-NLS-1$
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio102507_track_types); //$NON-NLS-1$
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102507_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
			intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); //$NON-NLS-1$
			startService(intent);
			showProgressAction();
		}
		else
		{
			// When the builder returns null no request is sent, and the list is redrawn from the
			// current playlist instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Builds the listening_to text for one item. Examples: title "Song", artist "A", year "1999"
	 * gives "Song (A, 1999)"; title "Song" with only album "B" gives "Song (B)"; without a title
	 * the uri is used, or an empty string. A null item gives listening_to around an empty string.
	 */
	private String describeItem(AudioItem item)
	{
		String msg = ""; //$NON-NLS-1$
		if (item != null)
		{
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0))
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					title = title + " ("; //$NON-NLS-1$
					if (hasArtist)
					{
						title = title + artist;
						if (hasAlbum)
						{
							title = title + ", " + album; //$NON-NLS-1$
						}
						if (hasYear)
						{
							title = title + ", " + year; //$NON-NLS-1$
						}
					}
					else
					{
						if (hasAlbum)
						{
							title = title + album;
							if (hasYear)
							{
								title = title + ", " + year; //$NON-NLS-1$
							}
						}
						else
						{
							if (hasYear)
							{
								title = title + year;
							}
						}
					}
					title = title + ")"; //$NON-NLS-1$
				}
				// Items flagged showsUri get a space and their uri appended, so "Song (A)" becomes
				// "Song (A)" followed by the uri.
				if (item.showsUri())
				{
					if (title.length() > 0)
					{
						title = title + " "; //$NON-NLS-1$
					}
					title = title + item.getUri();
				}
			}
			else
			{
				String url = item.getUri();
				if ((url != null) && (url.length() > 0))
				{
					title = item.getUri();
				}
				else
				{
					title = ""; //$NON-NLS-1$
				}
			}
			msg = title;
		}
		return getString(R.string.listening_to, msg);
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * then a phone for the ringtone type, each failure ending in a toast. Only when all pass does
	 * SetRingtoneService get the item, the playlist folder and the type, which must be one of the
	 * three RingtoneManager types ringtoneTypeName accepts.
	 */
	private void setAsRingtone(int position, int type)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					boolean shouldSet = true;
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
						shouldSet = false;
					}
					if (shouldSet)
					{
						if (!hasPhone() && (type == RingtoneManager.TYPE_RINGTONE))
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item); //$NON-NLS-1$
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder()); //$NON-NLS-1$
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type); //$NON-NLS-1$
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to read the saved playlist file, passing maxAge as MAX_AGE_MILLISECS; the
	 * outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.action.LOAD", null, this, Radio102507_PlaylistManager.class); //$NON-NLS-1$
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102507_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge); //$NON-NLS-1$
		startService(intent);
	}

	/**
	 * Precedence is the activity's playlist, then the bound service, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else
			{
				if (audioService != null)
				{
					playlistMode = audioService.getPlaylistMode();
				}
				else
				{
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Records the first visible row and the pixel offset of its top edge in activity-private
	 * preferences, which refreshList restores with setSelectionFromTop; with a playlist, its
	 * player state name and current index are stored too. commit writes synchronously.
	 */
	private void savePlaybackState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex); //$NON-NLS-1$
				editor.putInt("listTop", listTop); //$NON-NLS-1$
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name()); //$NON-NLS-1$
					editor.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
				}
				editor.commit();
			}
		}
	}

	private void showToast(String text)
	{
		// Null or empty text shows nothing; otherwise the shared toast is created once and its
		// text replaced each time.
		if ((text != null) && (text.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be the
	 * same object, then stores its name as PLAYLIST_MODE in a named preference file; playlistMode
	 * must be non-null because name() is called on it.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name()); //$NON-NLS-1$
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * Unlike setPlaylistMode this goes through the service's own setRepeatMode, then the
	 * activity's playlist, and stores REPEAT_MODE in the same preference file.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", MODE_PRIVATE); //$NON-NLS-1$
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name()); //$NON-NLS-1$
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * When both buttons are found exactly one is visible. Example: a Playing broadcast while the
	 * service plays another playlist gives playing=false, so the play button stays visible.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		playing = playing && isPlayingHere();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	void setTimeText(String timeText)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Needs an installed list adapter, since the item is fetched from it. The index is set before
	 * the playlist goes to the service, so playback starts at position; clearing trackTitleView
	 * makes refreshPlaybackUi retitle from the service. A disconnected service is bound now, while
	 * a connected one gets the UI refreshed at once.
	 */
	void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				svcIntent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", position); //$NON-NLS-1$
				startService(svcIntent);
				trackTitleView = null;
				if (!serviceConnected)
				{
					serviceBinding = true;
					bindService(svcIntent, playerConnection, BIND_AUTO_CREATE);
				}
				else
				{
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String s = null;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			s = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			s = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			s = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return s;
	}

	/**
	 * Hands newPlaylist to the service while keeping its current track. A different, non-matching
	 * service playlist makes it return with nothing changed. For a matching one, the old index is
	 * kept if it points at the service's current item; otherwise that item is searched by indexOf,
	 * then by uri, and only a valid result is applied, e.g. the item found at 5 makes 5 the new
	 * current index.
	 */
	private void applyPlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null)
			{
				Playlist.checkState();
				if (oldPlaylist != newPlaylist)
				{
					if (oldPlaylist.matches(newPlaylist))
					{
						int index = oldPlaylist.getCurrentIndex();
						if ((index == -1) || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem()))
						{
							AudioItem item = audioService.getCurrentItem();
							if (item != null)
							{
								index = newPlaylist.indexOf(item);
								if (index == -1)
								{
									index = newPlaylist.indexOfUri(item.getUri());
								}
							}
							else
							{
								index = -1;
							}
						}
						if (newPlaylist.isValidIndex(index))
						{
							newPlaylist.setCurrentIndex(index);
						}
					}
					else
					{
						return;
					}
				}
				// The new playlist takes over the service's current playback state before it
				// replaces the service's playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * A missing TelephonyManager is treated as having a phone; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasPhone()
	{
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Text precedence: the service's now-playing text (ignoring no_track) plus the current item's
	 * uri when showsUri; without a current track, describeItem on the playlist's current item; if
	 * still empty, listening_to around the title from MenuHelper. The result is a plain-text
	 * ACTION_SEND intent.
	 */
	private Intent createShareIntent()
	{
		String msg = ""; //$NON-NLS-1$
		if ((audioService != null) && audioService.hasCurrentTrack())
		{
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
			{
				msg = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri())
			{
				if (msg.length() > 0)
				{
					msg = msg + " "; //$NON-NLS-1$
				}
				msg = msg + item.getUri();
			}
		}
		else
		{
			if ((playlist != null) && (playlist.getCurrentIndex() != -1))
			{
				msg = describeItem(playlist.getCurrentItem());
			}
		}
		if (msg.length() == 0)
		{
			msg = getString(R.string.listening_to, MenuHelper.getTitle(this, themeStyle));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain"); //$NON-NLS-1$
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		return shareIntent;
	}

	/**
	 * Swaps the refresh item's view for an indeterminate progress layout; before the menu exists
	 * the request is remembered and replayed by onCreateOptionsMenu.
	 */
	private void showProgressAction()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}

	/**
	 * The first call installs a PlaylistAdapter and later calls swap its playlist, then the scroll
	 * saved by savePlaybackState is reapplied. With startupPending set and both playlist and
	 * service present, track 0 plays when the service is preparing or playing a non-matching
	 * playlist; the flag is cleared whether or not it plays.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102507));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0); //$NON-NLS-1$
				int listTop = prefs.getInt("listTop", 0); //$NON-NLS-1$
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (startupPending && (playlist != null) && (audioService != null))
			{
				boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
				if (audioService.isPreparing() || (audioService.isPlaying() && !playlistsMatch))
				{
					playTrack(0);
				}
				startupPending = false;
			}
		}
	}

	/**
	 * The playlist is placed in the manager's static slot before the service is started, and the
	 * file name matches the one loadPlaylist reads.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.action.SAVE", null, this, Radio102507_PlaylistManager.class); //$NON-NLS-1$
		saveIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102507_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
		Radio102507_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * True only with a bound service whose playlist matches this activity's; most playback UI
	 * updates and the prev and next buttons depend on it.
	 */
	final boolean isPlayingHere()
	{
		return (audioService != null) &&
			(playlist != null) &&
			playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Restores the refresh item's normal view and drops any pending spinner request.
	 */
	final void hideProgressAction()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service plays this playlist. A position of -1 shows "0:00"; while
	 * playing, seekTicker is posted on the time view after 1000 ms, and the title is fetched only
	 * if the title view was cleared.
	 */
	final void refreshPlaybackUi()
	{
		if ((audioService != null) && isPlayingHere())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00"); //$NON-NLS-1$
				}
				if (audioService.isPlaying() && (timeCurrentView != null))
				{
					timeCurrentView.postDelayed(seekTicker, 1000);
				}
			}
			else
			{
				setTimeText("0:00"); //$NON-NLS-1$
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// ActivityTracker is informed before the default back handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int viewId = v.getId();
			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					// Play always hands this playlist to the service first, then requests its
					// current index, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0); //$NON-NLS-1$
					intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3); //$NON-NLS-1$
					startService(intent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.prev)
			{
				// While the service plays this playlist, prev asks it to skip back; otherwise only
				// the local current index moves and the list redraws. Next follows the same rule,
				// with MANUAL as the advance reason.
				if (isPlayingHere())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.next)
			{
				if (isPlayingHere())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				// SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, with a toast
				// naming the new state.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, reading the
				// activity playlist's mode and starting from OFF when there is no playlist.
				RepeatMode curMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (curMode)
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Menu item ids carry raw list positions, as onCreateContextMenu adds them, and the group
		// id selects the action; an id of -1 and unknown groups go to the superclass.
		boolean result = true;
		int menuItemId = item.getItemId();
		if (menuItemId != -1)
		{
			// Example: a long press on the third row (position 2) with listOffset 0 acts on
			// playlist index 2.
			int position = menuItemId + listOffset;
			switch (item.getGroupId())
			{
			case 1: // ringtone
				if (ringtoneEnabled)
				{
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // notification sound
				if (notificationEnabled)
				{
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // alarm sound
				if (alarmEnabled)
				{
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // share
				if (shareEnabled)
				{
					Intent shareIntent = null;
					if (playlist != null)
					{
						AudioItem shareItem = playlist.getItem(position);
						if (shareItem != null)
						{
							String msg = describeItem(shareItem);
							if (msg.length() == 0)
							{
								msg = getString(R.string.listening_to, MenuHelper.getTitle(this, themeStyle));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain"); //$NON-NLS-1$
							shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;

			case 14: // play
				playTrack(position);
				break;

			case 15: // play
				playTrack(position);
				break;

			case 16: // pause
				// Pause, stop and progress reset go through the service only when it plays this
				// playlist and position is its current index; otherwise pause and stop do nothing.
				if ((audioService != null) && (playlist != null))
				{
					if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)))
					{
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(svcIntent);
					}
				}
				break;

			case 17: // stop
				if ((audioService != null) && (playlist != null))
				{
					if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)))
					{
						audioService.refresh();
						audioService.setAutoResume(false);
						Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(svcIntent);
					}
				}
				break;

			case 18: // reset saved progress
				if ((audioService != null) && (playlist != null))
				{
					// For the current item both the service position and the cached progress are
					// reset; for any other item only the cached progress is, which needs the cache
					// service. The list redraws only when something was reset.
					boolean progressReset = false;
					if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)))
					{
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUriAt(position), 0);
						}
						progressReset = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUriAt(position), 0);
							progressReset = true;
						}
					}
					if (progressReset)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// The chosen item is stored and dialog 3, the progress dialog, is shown;
			// onPrepareDialog for id 3 then starts the lookup.
			case 6: // track info
				if (playlist != null)
				{
					AudioItem shareItem = playlist.getItem(position);
					if (shareItem != null)
					{
						shareItem.getType().isLiveStream();
						trackInfoItem = shareItem;
						showDialog(3);
					}
				}
				break;

			// Cases 11 and 12 differ only in the final download argument and the AUTOPLAY extra;
			// live streams and items that are not downloadable are skipped.
			case 11: // download and play
				if (playlist != null)
				{
					AudioItem dldItem = playlist.getItem(position);
					if ((dldItem != null) && dldItem.isDownloadable() && !dldItem.getType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(dldItem.getUri(), false, true);
						}
						else
						{
							Intent svcIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, //$NON-NLS-1$
								getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", dldItem.getUri()); //$NON-NLS-1$
							svcIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true); //$NON-NLS-1$
							startService(svcIntent);
						}
					}
				}
				break;

			case 12: // download only
				if (playlist != null)
				{
					AudioItem dldItem = playlist.getItem(position);
					if ((dldItem != null) && dldItem.isDownloadable() && !dldItem.getType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(dldItem.getUri(), false, false);
						}
						else
						{
							Intent svcIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, //$NON-NLS-1$
								getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", dldItem.getUri()); //$NON-NLS-1$
							svcIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false); //$NON-NLS-1$
							startService(svcIntent);
						}
					}
				}
				break;

			case 13: // cancel download
				if (playlist != null)
				{
					// Cancelling needs the bound cache service; without it nothing happens.
					if (audioCacheService != null)
					{
						AudioItem dldItem = playlist.getItem(position);
						if (dldItem != null)
						{
							audioCacheService.cancelDownload(dldItem.getUri());
						}
					}
				}
				break;

			case 19: // delete download
				if (playlist != null)
				{
					AudioItem dldItem = playlist.getItem(position);
					if (dldItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCached(dldItem.getUri());
						}
						else
						{
							Intent svcIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
							svcIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", dldItem.getUri()); //$NON-NLS-1$
							startService(svcIntent);
						}
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets up the views, restores saved dialog and title state, then chooses how the playlist
		// arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(-1);
			View infl = controlsStub.inflate();
			if (infl == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView) infl.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					// A colour string the parser rejects leaves the title in its default colour.
					try
					{
						trackTitle.setTextColor(ColorParser.parse("#bebebe")); //$NON-NLS-1$
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		if (themeStyle == -1)
		{
			themeStyle = MenuHelper.getThemeId(this);
		}
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			MenuHelper.setupActionBar(actionBar, false, sThemeHelper.getResourceId(this, "button_grid")); //$NON-NLS-1$
			MenuHelper.applyTheme(this, actionBar, themeStyle);
		}
		ListView listView = getListView();
		// Required for onCreateContextMenu to be called on long presses in the list.
		registerForContextMenu(listView);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		int color = 0x7F333333;
		if (backgroundFrosting != null)
		{
			backgroundFrosting.setBackgroundColor(color);
		}
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"); //$NON-NLS-1$
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); //$NON-NLS-1$
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); //$NON-NLS-1$
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); //$NON-NLS-1$
			trackInfoYear = savedInstanceState.getString("TrackInfoYear"); //$NON-NLS-1$
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); //$NON-NLS-1$
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); //$NON-NLS-1$
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$
			statusText = savedInstanceState.getString("StatusText"); //$NON-NLS-1$
			if (statusText != null) setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); //$NON-NLS-1$
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
		}
		startupPending = false;
		boolean performExpansion = false;
		// With the manager idle, an expandable playlist is loaded from its saved file and a plain
		// one is built straight from the resource arrays. With the manager busy, only the spinner
		// is restored, and the expandable flags are recomputed when there is no saved bundle.
		if (!Radio102507_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102507_track_types, R.array.Radio102507_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Expansion is allowed only when no track-info dialog is open or pending; the max
				// age is then 24*60*60*1000 = 86,400,000 ms, one day, and otherwise 0.
				performExpansion = (!showingTrackInfo && (trackInfoItem == null));
				loadPlaylist(performExpansion ? 24 * 60 * 60 * 1000 : 0);
			}
			else
			{
				playlist = new PlaylistExpander(this)
					.setName("Radio102507/radio_playlist_476806_491009_102507") //$NON-NLS-1$
					.setTracks(this, R.array.Radio102507_track_files,
						R.array.Radio102507_track_titles,
						R.array.Radio102507_track_descriptions,
						R.array.Radio102507_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		}
		else
		{
			if (savedInstanceState == null) needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio102507_track_types, R.array.Radio102507_track_files);
			boolean expanding = Radio102507_PlaylistManager.isExpanding(this);
			if (expanding)
			{
				showProgressAction();
			}
		}
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AudioSessionHelper.init(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added with the raw list position as their id, which onContextItemSelected
		// offsets again; nothing is added for an invalid index, and group ids 1 to 4 and 6 match
		// the cases there.
		int position = info.position + listOffset;
		if (playlist != null)
		{
			if (playlist.isValidIndex(position))
			{
				AudioItem item = playlist.getItem(position);
				if (item != null)
				{
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else
				{
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasPhone())
				{
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled)
				{
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled)
				{
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled)
				{
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog ids: 0 from DialogFactory, 2 the track-info sheet, 3 an indeterminate progress
		// dialog shown during a lookup; others go to the superclass.
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			dialog = DialogFactory.create(this);
			break;

		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Radio102507.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new OkListener(this))
				.setOnCancelListener(new Radio102507CancelListener(this))
				.create();
			break;

		case 3:
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new Radio102507ProgressCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider is set up only when enabled; the refresh item is kept only when
		// needRefreshAction is set, and a spinner deferred by showProgressAction starts here once
		// refreshMenuItem exists.
		if (shareProviderEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		mi.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
			{
				showProgressAction();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// ActivityTracker is notified before super.onDestroy, and internalDestroy runs after it.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		internalDestroy();
	}

	/**
	 * Cancels the lookup with interruption allowed, drops the service reference and clears the
	 * album-art drawables so the view no longer holds them.
	 */
	private void internalDestroy()
	{
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A negative position after the offset is ignored rather than passed to playTrack.
		int realPosition = position + listOffset;
		if (realPosition >= 0)
		{
			playTrack(realPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Cases leaving result false, including the shuffle items after setting the mode, fall
		// through to MenuHelper and then the superclass.
		boolean result = true;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		case R.id.refresh:
			// Scroll position is saved before re-expanding so that refreshList restores it when
			// PLAYLIST_EXPANDED arrives.
			savePlaybackState();
			expandPlaylist();
			break;

		case R.id.share:
			startActivity(createShareIntent());
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
			}
			else
			{
				result = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else
			{
				result = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else
			{
				result = false;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
			}
			// This item shows the no_current_track toast whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		default:
			result = false;
			break;
		}
		if (!result) result = MenuHelper.handleMenuItem(this, item);
		if (!result) result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving here keeps the list scroll position for the next refreshList.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// For dialog 2, each optional field shows its heading, line and text only when non-empty
		// and hides all three otherwise; the title falls back to track_has_no_title.
		if (id == 2)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (titleText != null)
					{
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						{
							titleText.setText(trackInfoTitle);
						}
						else
						{
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artistText != null)
						{
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artistText != null) artistText.setVisibility(View.GONE);
					}
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (albumText != null)
						{
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (albumText != null) albumText.setVisibility(View.GONE);
					}
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (yearText != null)
						{
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (yearText != null) yearText.setVisibility(View.GONE);
					}
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null)
						{
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
					}
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null)
						{
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted rather than run now, so it executes after the dialog has
								// laid out the new description text.
								scrollView.post(new Radio102507ScrollRunnable(this, scrollView));
							}
						}
					}
					else
					{
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null) descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			// Chooses a lookup by item kind: live streams go to RemoteInfoTask with the uri,
			// assets to AssetInfoTask with an opened file descriptor, anything else to
			// FileInfoTask with the uri; results reach callbacks bound to the activity and the
			// item.
			if (trackInfoItem != null)
			{
				// A local copy is kept because the field is cleared when opening the asset fails,
				// while the error runnable still needs the item.
				AudioItem trackInfoItem = this.trackInfoItem;
				if (trackInfoItem.getType().isLiveStream())
				{
					this.trackInfoItem = trackInfoItem;
					Radio102507RemoteTrackCallback cb = new Radio102507RemoteTrackCallback(this, trackInfoItem);
					RemoteInfoTask task = new RemoteInfoTask(cb);
					trackInfoTask = task;
					task.execute(trackInfoItem.getUri());
				}
				else
				{
					this.trackInfoItem = trackInfoItem;
					Radio102507TrackInfoCallback cb = new Radio102507TrackInfoCallback(this, trackInfoItem);
					if (trackInfoItem.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(cb);
						trackInfoTask = task;
						try
						{
							// Asset paths are prefixed with a non-empty playlist folder, e.g.
							// folder "audio" and uri "a.mp3" give "audio/a.mp3".
							String url = trackInfoItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if ((folder != null) && !"".equals(folder)) //$NON-NLS-1$
							{
								url = folder + "/" + url; //$NON-NLS-1$
							}
							AssetFileDescriptor fd = getAssets().openFd(url);
							task.execute(fd);
						}
						catch (IOException e)
						{
							// If opening fails, the task and item fields are dropped and the error
							// is reported through a runnable posted to the main handler.
							e.printStackTrace();
							trackInfoTask = null;
							this.trackInfoItem = null;
							if (mainHandler != null)
							{
								mainHandler.post(new ErrorPostRunnable(this, trackInfoItem));
							}
						}
					}
					else
					{
						FileInfoTask task = new FileInfoTask(cb);
						trackInfoTask = task;
						task.execute(trackInfoItem.getUri());
					}
				}
			}
			else
			{
				// With no item to look up, a runnable is posted instead of starting a task.
				if (mainHandler != null)
				{
					mainHandler.post(new NullRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only for expandable playlists: an EXPANDED status re-runs the expansion, SAVED reloads
		// the file with a one-day maximum age, and other statuses change nothing.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio102507_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume rather than applied here.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Applied once, then cleared so later resumes keep the current scroll.
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Keys match those read back in onCreate and onRestoreInstanceState; the dialog scroll is
		// recorded only while the track-info dialog is open and its view exists.
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		// Binds the service with the START action, registers the three receivers with category
		// DEFAULT, then syncs the controls, which has no effect until audioService is set.
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		MenuHelper.updateActionBar(actionBar, themeStyle);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceConnected && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class); //$NON-NLS-1$
			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3); //$NON-NLS-1$
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET"); //$NON-NLS-1$
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
			filter.addAction("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
			filter.addAction("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
			filter.addAction("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
			filter.addAction("com.mivorio.dev491009.app476806.Radio102507.PlaylistManager.broadcast.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshPlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The playlist is saved unless the manager is already saving or expanding; the service is
		// unbound only if connected, and the cached title view and seek bar are dropped so the
		// next start looks them up again.
		if (playlistExpandable && !Radio102507_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if (pendingItemTask != null)
		{
			pendingItemTask.cancel(true);
			pendingItemTask = null;
		}
		if (serviceConnected)
		{
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}
