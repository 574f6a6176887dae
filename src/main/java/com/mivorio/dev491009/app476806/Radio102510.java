/*
 * Activity that lists a radio playlist and controls a bound AudioService by sending it action
 * intents for play, pause, stop, previous and next. The playlist is either built at once from
 * string-array resources or, when Playlist.isExpandable says so, loaded or expanded by
 * Radio102510_PlaylistManager, which answers through broadcasts handled by
 * PlaylistManagerReceiver; each new list is then synced into the service and the list adapter.
 * onStart binds the service and registers three receivers, and onStop saves, unbinds and
 * unregisters them, so the two must stay paired. AudioServiceReceiver keeps the title, time, seek
 * bar and play/pause buttons current, but only while the service plays this activity's playlist.
 * Track details, ringtones, sharing and cache downloads are reached through a long-press context
 * menu and managed dialogs.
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

public class Radio102510 extends SherlockListActivity implements View.OnClickListener

{

	static private boolean sEnabled = true;

	/**
	 * One ThemeHelper is shared by all instances; onCreate asks it for the "button_grid" resource
	 * id when it sets up the action bar.
	 */
	static private ThemeHelper sStyleHelper = new ThemeHelper();

	/**
	 * -1 means not yet resolved. onCreate fills it from MenuHelper.getThemeId only while it is
	 * still -1, and it is then used for the action bar theme and the share fallback title.
	 */
	int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences.getDefaultPlayMode on every onStart.
	 */
	PlayerType streamType = PlayerType.STREAM;

	/**
	 * Single reusable toast for showToast, created lazily so that repeated mode toggles replace
	 * the visible text instead of queuing several toasts.
	 */
	private Toast statusToast = null;

	/**
	 * Cleared in onStop after unbindService; playTrack binds only while it is false.
	 */
	boolean serviceBound = false;

	/**
	 * Set before each bindService call so that onStart does not issue a second bind while one is
	 * pending; onStop resets it together with serviceBound.
	 */
	private boolean bindingInProgress = false;

	/**
	 * This flag and the three after it each gate both the entry added in onCreateContextMenu and
	 * the matching action in onContextItemSelected, so a menu entry and its handler always agree.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationSoundEnabled = false;

	private boolean alarmSoundEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item; when true, the item's
	 * ShareActionProvider is given createShareIntent.
	 */
	private boolean hasShareProvider = false;

	boolean blinkVisible = false;

	/**
	 * Content view of track info dialog 2. It is inflated once in onCreateDialog and filled in
	 * onPrepareDialog, and onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView = null;

	/**
	 * Posts the clear-info and error runnables from onPrepareDialog onto the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * True while the track info dialog is meant to be shown. It is saved and restored, and
	 * together with pendingTrackInfoItem it makes onCreate load the playlist with a maximum age of
	 * zero.
	 */
	boolean showingTrackInfo = false;

	/**
	 * These six strings hold the details shown by dialog 2. They round-trip through the instance
	 * state bundle under TrackInfo* keys, and a null or empty value hides that row of the dialog.
	 */
	String trackInfoTitle = null;

	String trackInfoAlbum = null;

	String trackInfoArtist = null;

	String trackInfoYear = null;

	String trackInfoShoutcast = null;

	String trackInfoDescription = null;

	/**
	 * Scroll offset of the dialog's scroll view. onSaveInstanceState captures it and onCreate
	 * restores it from the bundle, defaulting to 0.
	 */
	int trackInfoScrollY = 0;

	/**
	 * Item whose details dialog 3 fetches. It is set by the track info context action, saved as a
	 * Parcelable, and cleared when an asset fails to open or in onDestroy.
	 */
	AudioItem pendingTrackInfoItem = null;

	/**
	 * Last text given to setTrackTitle. It is kept even when no title view exists, so onCreate can
	 * reapply it after recreation, and the service receiver compares it with the no_track string.
	 */
	String statusText = null;

	/**
	 * Running details lookup started in onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask = null;

	/**
	 * Rotation read once in onCreate; it stays -1 if no default display is returned.
	 */
	private int displayRotation = -1;

	/**
	 * Set when the refresh spinner was requested before the options menu existed, so that
	 * onCreateOptionsMenu starts it later. It is saved across recreation.
	 */
	private boolean startProgressWhenReady = false;

	/**
	 * Decides whether the options menu keeps the refresh item; onCreate sets it only on the
	 * expandable paths.
	 */
	private boolean needRefreshAction = false;

	/**
	 * Result of Playlist.isExpandable. It decides whether onCreate goes through the playlist
	 * manager, whether onRestart reloads, and whether onStop saves.
	 */
	private boolean playlistExpandable = false;

	/**
	 * When true, updateListAdapter may start track 0 once and then clear it; onCreate resets it to
	 * false.
	 */
	boolean restoringPlaylist = false;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig = false;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then dropped so that it
	 * is applied only once.
	 */
	private Parcelable listState = null;

	/**
	 * Refresh action item found in onCreateOptionsMenu. It is null before the menu exists or when
	 * the refresh item was removed, and a null value makes showRefreshProgress defer the spinner.
	 */
	private MenuItem refreshMenuItem = null;

	/**
	 * Bound player service. It is null until the connection supplies it and again after onDestroy,
	 * so each control checks it before use.
	 */
	AudioService audioService = null;

	/**
	 * Each of the three receiver fields is null while unregistered. onStart registers a receiver
	 * only while its field is null, and onStop unregisters it and nulls the field, which keeps
	 * registrations paired.
	 */
	private AudioServiceReceiver audioServiceReceiver = null;

	private SetRingtoneReceiver setRingtoneReceiver = null;

	private PlaylistManagerReceiver playlistManagerReceiver = null;

	/**
	 * Cancelled and cleared in onStop if it is set.
	 */
	private Radio102510CacheSyncTask loadTask = null;

	/**
	 * Cached title view. It is nulled in onStop and playTrack so the next setTrackTitle looks it
	 * up again, and updateProgress treats null as a cue to refetch the title from the service.
	 */
	private TextView trackTitleView = null;

	private ImageButton playButton = null;

	private ImageButton pauseButton = null;

	private ImageButton stopButton = null;

	private ImageView albumArtView = null;

	/**
	 * Found lazily by setTimeText; its postDelayed schedules the one-second progress refresh.
	 */
	TextView timeCurrentView = null;

	/**
	 * Found lazily by the service receiver when the state is Stopped; nulled in onStop.
	 */
	SeekBar seekBar = null;

	/**
	 * Added to a list position to get a playlist index; for example, offset 0 and position 3 give
	 * index 3. The context menu and list clicks both depend on it.
	 */
	private int listOffset = 0;

	/**
	 * Current playlist. It is replaced when the manager broadcasts a loaded or expanded list, and
	 * it stays null until then on the manager paths.
	 */
	Playlist playlist = null;

	PlaylistLoader playlistLoadTask = null;

	boolean serviceStarted = false;

	/**
	 * When it is non-null, cache actions call it directly. When it is null, downloads and
	 * deletions are sent to AudioCacheService as start intents.
	 */
	AudioCacheService audioCacheService = null;

	/**
	 * Both connections are constructed with this activity.
	 */
	private ServiceConnection playerConnection = new Radio102510ServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio102510CacheConnection(this);

	/**
	 * Ticker that is started when the service reports Paused and stopped on Preparing, Playing and
	 * Stopped; it drives the icon blinker built for this activity.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new Radio102510IconBlinker(this));

	/**
	 * Posted 1000 ms ahead by updateProgress while the service is playing.
	 */
	Runnable progressRunnable = new Radio102510ProgressUpdater(this);

	@Override

	protected void onActivityResult(int requestCode, int resultCode, Intent intentData)

	{

		super.onActivityResult(requestCode, resultCode, intentData);

	}

	@Override

	public void onBackPressed()

	{

		// ActivityTracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();

	}

	@Override

	public void onClick(View view)

	{

		if (view != null)

		{

			Intent intent = null;

			switch (view.getId())

			{

				// The playlist is handed to the service first so that the play action applies to
				// it. Playback starts at the playlist's current index, or at 0 when there is no
				// playlist.
				case R.id.play:

					if (audioService != null)

					{

						audioService.setPlaylist(playlist);

						audioService.refresh();

						intent = new Intent(audioService.getPlayAction());

						intent.setClass(this, audioService.getClass());

						intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));

						intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);

						startService(intent);

					}

					break;

				case R.id.pause:

					if (audioService != null)

					{

						intent = new Intent(audioService.getPauseAction());

						intent.setClass(this, audioService.getClass());

						startService(intent);

					}

					break;

				case R.id.stop:

					if (audioService != null)

					{

						intent = new Intent(audioService.getStopAction());

						intent.setClass(this, audioService.getClass());

						startService(intent);

					}

					break;

				case R.id.prev:

					// When the service already plays this playlist, the step goes through the
					// service. Otherwise only the local selection moves and the rows are redrawn,
					// returning early because no service intent is needed.
					if (isPlayingCurrentPlaylist())

					{

						intent = new Intent(audioService.getPreviousAction());

						intent.setClass(this, audioService.getClass());

						startService(intent);

					} else if (playlist != null)

					{

						playlist.moveToPrevious();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)

							adapter.notifyDataSetChanged();

						return;

					} else

					{

						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					}

					break;

				case R.id.next:

					if (isPlayingCurrentPlaylist())

					{

						intent = new Intent(audioService.getNextAction());

						intent.setClass(this, audioService.getClass());

						startService(intent);

					} else if (playlist != null)

					{

						playlist.moveToNext(AdvanceReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)

							adapter.notifyDataSetChanged();

						return;

					} else

					{

						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					}

					break;

				case R.id.indicator_shuffle_box:

					// Toggles the mode: SEQUENTIAL becomes SHUFFLE and any other mode becomes
					// SEQUENTIAL, with a toast naming the new state.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)

						setPlaylistMode(PlaylistMode.SHUFFLE,

							getString(R.string.audio_shuffle_is_on));

					else

						setPlaylistMode(PlaylistMode.SEQUENTIAL,

							getString(R.string.audio_shuffle_is_off));

					break;

				case R.id.indicator_repeat_box:

					// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist
					// the mode counts as OFF, so a press asks for ONE_TRACK.
					switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF)

					{

						case OFF:

							setRepeatMode(RepeatMode.ONE_TRACK,

								getString(R.string.repeating_current_song));

							break;

						case ONE_TRACK:

							setRepeatMode(RepeatMode.ALL_TRACKS,

								getString(R.string.repeating_all_songs));

							break;

						case ALL_TRACKS:

							setRepeatMode(RepeatMode.OFF,

								getString(R.string.repeat_is_off));

							break;

						default:

							break;

					}

					break;

				default:

					break;

			}

		}

	}

	@Override

	public boolean onContextItemSelected(android.view.MenuItem item)

	{

		// Item ids are the adapter positions set in onCreateContextMenu; id -1 is left to the
		// superclass.
		int itemId = item.getItemId();

		if (itemId == -1)

			return super.onContextItemSelected(item);

		// Playlist index of the pressed row; for example, position 2 with offset 0 gives index 2.
		int itemIndex = listOffset + itemId;

		// The group id selects the action. Each branch checks its enable flag, or that a playlist
		// and the needed service exist, before it acts.
		switch (item.getGroupId())

		{

			case 1:

				if (ringtoneEnabled)

					setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_RINGTONE);

				break;

			case 2:

				if (notificationSoundEnabled)

					setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_NOTIFICATION);

				break;

			case 3:

				if (alarmSoundEnabled)

					setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_ALARM);

				break;

			case 4:

				if (shareEnabled)

				{

					Intent shareIntent = null;

					if (playlist != null)

					{

						AudioItem audioItem = playlist.getItem(itemIndex);

						if (audioItem != null)

						{

							// If the composed text is empty, the share falls back to the
							// listening_to text built from the app title for the current theme.
							String nowPlayingText = buildNowPlayingText(audioItem);

							if (nowPlayingText.length() == 0)

								nowPlayingText = getString(R.string.listening_to,

									MenuHelper.getTitle(this, themeId));

							shareIntent = new Intent(Intent.ACTION_SEND);

							shareIntent.setType("text/plain");

							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

						} else

						{

							Toast.makeText(this, R.string.error_could_not_get_selected_item,

								Toast.LENGTH_LONG).show();

						}

					} else

					{

						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					}

					if (shareIntent != null)

						startActivity(shareIntent);

				}

				break;

			case 6:

				if (playlist != null)

				{

					AudioItem audioItem = playlist.getItem(itemIndex);

					if (audioItem != null)

					{

						audioItem.getType().isLiveStream();

						// The item is remembered before showDialog(3) because onPrepareDialog
						// reads it to choose and start the details lookup.
						pendingTrackInfoItem = audioItem;

						showDialog(3);

					}

				}

				break;

			case 11:

				if (playlist != null)

				{

					AudioItem audioItem = playlist.getItem(itemIndex);

					// Only downloadable, non-live items are cached. Group 11 asks for playback
					// once the download finishes; group 12 below does not.
					if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())

					{

						if (audioCacheService != null)

						{

							// Direct call when the cache service is bound; its third argument
							// matches the AUTOPLAY extra of the fallback intent.
							audioCacheService.download(audioItem.getUri(), false, true);

						} else

						{

							// When the cache service is not bound, the request is sent as a start
							// intent carrying the URI and the autoplay flag.
							Intent downloadIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD");

							downloadIntent.setClass(getApplicationContext(), AudioCacheService.class);

							downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());

							downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);

							startService(downloadIntent);

						}

					}

				}

				break;

			case 12:

				if (playlist != null)

				{

					AudioItem audioItem = playlist.getItem(itemIndex);

					if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())

					{

						if (audioCacheService != null)

						{

							audioCacheService.download(audioItem.getUri(), false, false);

						} else

						{

							Intent downloadIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD");

							downloadIntent.setClass(getApplicationContext(), AudioCacheService.class);

							downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());

							downloadIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", false);

							startService(downloadIntent);

						}

					}

				}

				break;

			case 13:

				// Cancelling needs the bound cache service; there is no intent fallback.
				if ((playlist != null) && (audioCacheService != null))

				{

					AudioItem audioItem = playlist.getItem(itemIndex);

					if (audioItem != null)

						audioCacheService.cancelDownload(audioItem.getUri());

				}

				break;

			// Groups 14 and 15 both play the chosen row.
			case 14:

				playTrack(itemIndex);

				break;

			case 15:

				playTrack(itemIndex);

				break;

			case 16:

				// Pauses only when the service plays this playlist and the row is its current
				// track. Auto-resume is disabled before the pause action is sent.
				if ((audioService != null) && (playlist != null) &&

						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))

				{

					audioService.refresh();

					audioService.setAutoResume(false);

					Intent intent = new Intent(audioService.getPauseAction());

					intent.setClass(this, audioService.getClass());

					startService(intent);

				}

				break;

			case 17:

				// Uses the same conditions as pause but sends the stop action.
				if ((audioService != null) && (playlist != null) &&

						playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))

				{

					audioService.refresh();

					audioService.setAutoResume(false);

					Intent intent = new Intent(audioService.getStopAction());

					intent.setClass(this, audioService.getClass());

					startService(intent);

				}

				break;

			case 18:

				if ((audioService != null) && (playlist != null))

				{

					boolean listChanged;

					// Rewinds the row. For the current track of this playlist, both the service
					// position and the cached progress are reset. For any other row only the
					// cached progress is zeroed, and only if the cache service is bound.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))

					{

						audioService.refresh();

						audioService.setAutoResume(false);

						audioService.resetPosition();

						if (audioCacheService != null)

							audioCacheService.setProgress(playlist.getUriAt(itemIndex), 0);

						listChanged = true;

					} else if (audioCacheService != null)

					{

						audioCacheService.setProgress(playlist.getUriAt(itemIndex), 0);

						listChanged = true;

					} else

					{

						listChanged = false;

					}

					// Rows are redrawn only when something was reset.
					if (listChanged)

					{

						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)

							adapter.notifyDataSetChanged();

					}

				}

				break;

			case 19:

				if (playlist != null)

				{

					AudioItem audioItem = playlist.getItem(itemIndex);

					if (audioItem != null)

					{

						if (audioCacheService != null)

						{

							// Deletion goes directly to the bound cache service, or otherwise as a
							// DELETE start intent with the item's URI.
							audioCacheService.deleteCached(audioItem.getUri());

						} else

						{

							Intent deleteIntent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE");

							deleteIntent.setClass(getApplicationContext(), AudioCacheService.class);

							deleteIntent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());

							startService(deleteIntent);

						}

					}

				}

				break;

			// Unknown groups go to the superclass; every handled group returns true, even when its
			// checks skipped the action.
			default:

				return super.onContextItemSelected(item);

		}

		return true;

	}

	@Override

	public void onCreate(Bundle savedInstanceState)

	{

		super.onCreate(savedInstanceState);

		// The layout must be set before the controls stub and the buttons can be found.
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null)

		{

			// The stub is filled with the radio controls layout; setInflatedId(-1) leaves the
			// inflated view's own id in place.
			stub.setLayoutResource(R.layout.radio_controls);

			stub.setInflatedId(-1);

			View controlsView = stub.inflate();

			if (controlsView == null)

			{

				stub.setVisibility(View.GONE);

			} else

			{

				TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);

				if (trackTitle != null)

					try {

						// Light grey title colour; a parse failure is ignored and the default
						// colour stays.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));

					} catch (IllegalArgumentException ignore) {
					}

			}

		}

		// Each button is looked up only if it is not already cached, and its clicks are routed to
		// onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)

		{

			// The action bar gets the "button_grid" resource from the shared ThemeHelper and then
			// the theme resolved above.
			MenuHelper.setupActionBar(actionBar, false, sStyleHelper.getResourceId(this, "button_grid"));

			MenuHelper.applyTheme(this, actionBar, themeId);

		}

		ListView listView = getListView();

		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);

		if (frostingView != null) {
			// setBackgroundColor reads the value as ARGB, so alpha 0x7f over 0x333333 gives a dark
			// grey at about half opacity.
			frostingView.setBackgroundColor(0x7f333333);
		}

		// Restores what onSaveInstanceState wrote; the keys must match exactly.
		if (savedInstanceState != null)

		{

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");

			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

			trackInfoYear = savedInstanceState.getString("TrackInfoYear");

			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");

			// Reapplies the last title so that it survives recreation.
			if (statusText != null)

				setTrackTitle(statusText);

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

		}

		restoringPlaylist = false;

		// There are three paths: the manager is already loading or expanding, the playlist is
		// expandable and must be loaded, or the playlist is built directly from resources.
		if (Radio102510_PlaylistManager.isLoadingOrExpanding(this))

		{

			// On a fresh start the flags are computed here, while after recreation the restored
			// values are kept. An expansion that is still running shows the spinner again.
			if (savedInstanceState == null)

				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,

					R.array.Radio102510_track_types,

					R.array.Radio102510_track_files);

			if (Radio102510_PlaylistManager.isExpanding(this))

				showRefreshProgress();

		} else if (playlistExpandable = Playlist.isExpandable(this,

			R.array.Radio102510_track_types,

			R.array.Radio102510_track_files))

		{

			// The else-if above assigns playlistExpandable and tests it in one step; an expandable
			// list asks the manager to load its saved file.
			needRefreshAction = true;

			// A pending or visible track info dialog forces a maximum age of 0; otherwise a saved
			// list up to 86400000 ms (24 hours) old is accepted. The result arrives later as a
			// broadcast.
			loadPlaylist((showingTrackInfo || pendingTrackInfoItem != null) ? 0L : 86400000L);

		} else

		{

			// For a non-expandable list, the playlist is built at once from the files, titles,
			// descriptions and types arrays, keeping the current shuffle mode with repeat off, and
			// is shown straight away.
			playlist = new PlaylistExpander(this)

					.setName("Radio102510/radio_playlist_476806_491009_102510")

					.setTracks(this, R.array.Radio102510_track_files,

						R.array.Radio102510_track_titles,

						R.array.Radio102510_track_descriptions,

						R.array.Radio102510_track_types)

					.setSource(PlaylistSource.AUTOMATIC)

					.setPlaylistMode(getPlaylistMode())

					.setRepeatMode(RepeatMode.OFF)

					.setOwner(getClass().getName())

					.build();

			updateListAdapter(listView);

		}

		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);

		// The rotation is read from the window manager's default display.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null)

			displayRotation = display.getRotation();

	}

	@Override

	public void onCreateContextMenu(ContextMenu menu,

		View view,

		ContextMenu.ContextMenuInfo menuInfo)

	{

		super.onCreateContextMenu(menu, view, menuInfo);

		// The adapter position is used as each item id so that onContextItemSelected can add
		// listOffset back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int itemIndex = info.position + listOffset;

		// Without a playlist, or for an index outside it, no entries are added.
		if ((playlist == null) || !playlist.isValidIndex(itemIndex))

			return;

		AudioItem item = playlist.getItem(itemIndex);

		if (item != null)

		{

			// A row with an item gets its title as the header plus the track info entry (group 6);
			// otherwise the header is generic.
			menu.setHeaderTitle(item.getTitle());

			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

		} else

		{

			menu.setHeaderTitle(R.string.audio_context_menu_title);

		}

		// The ringtone entry also requires a phone radio, as reported by hasTelephony.
		if (ringtoneEnabled && hasTelephony())

			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);

		if (notificationSoundEnabled)

			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

		if (alarmSoundEnabled)

			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

		if (shareEnabled)

			menu.add(4, info.position, 0, R.string.audio_context_menu_share);

	}

	@Override

	protected Dialog onCreateDialog(int id)

	{

		// The framework calls this once per id and reuses the dialog afterwards; the content for
		// each showing is set in onPrepareDialog.
		Dialog dialog = null;

		switch (id)

		{

			case 0:

				// Dialog 0 comes from DialogFactory.
				dialog = DialogFactory.create(this);

				break;

			case 2:

				// Dialog 2 shows track details; its view is kept in trackInfoView for
				// onPrepareDialog and for state saving.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)

						.setTitle(R.string.track_info_dialog_title)

						.setView(trackInfoView)

						.setPositiveButton(android.R.string.ok, new Radio102510OkListener(this))

						.setOnCancelListener(new Radio102510CancelListener(this))

						.create();

				break;

			case 3:

				{

					// Dialog 3 is an indeterminate spinner shown while details load; cancelling it
					// goes to Radio102510CancelTaskListener.
					ProgressDialog progDialog = new ProgressDialog(this);

					dialog = progDialog;

					progDialog.setMessage(getString(R.string.getting_track_info));

					progDialog.setIndeterminate(true);

					progDialog.setOnCancelListener(new Radio102510CancelTaskListener(this));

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

		// The radio menu is inflated first and the default menu after it, so both sets of items
		// appear.
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (hasShareProvider)

		{

			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)

			{

				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (shareProvider != null)

				{

					// Share history is kept in share_history.xml, and the share intent reflects
					// what is playing when the menu is built.
					shareProvider.setShareHistoryFileName("share_history.xml");

					shareProvider.setShareIntent(createShareIntent());

				}

			}

		} else

			menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set. A spinner requested earlier
		// is started now that the item exists.
		if (needRefreshAction)

		{

			refreshMenuItem = menu.findItem(R.id.refresh);

			if (startProgressWhenReady)

				showRefreshProgress();

		} else

		{

			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);

		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override

	protected void onDestroy()

	{

		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService service = audioService;

		// The details task is cancelled with interruption allowed and the pending item is dropped.
		// The album art view then releases its drawables and its reference.
		if (trackInfoTask != null)

		{

			trackInfoTask.cancel(true);

			trackInfoTask = null;

		}

		pendingTrackInfoItem = null;

		audioService = null;

		if (albumArtView != null)

		{

			albumArtView.setImageDrawable(null);

			albumArtView.setBackgroundDrawable(null);

			albumArtView = null;

		}

	}

	@Override

	protected void onListItemClick(ListView listview, View view, int position, long id)

	{

		// Converts the clicked position to a playlist index and plays it; a negative index is
		// ignored.
		int itemIndex = position + listOffset;

		if (itemIndex >= 0)

			playTrack(itemIndex);

		super.onListItemClick(listview, view, position, id);

	}

	@Override

	public boolean onOptionsItemSelected(MenuItem item)

	{

		// True means the item was handled here. False lets MenuHelper.handleMenuItem and then the
		// superclass try the same item.
		boolean fullSuccess;

		switch (item.getItemId())

		{

			case R.id.stop:

				if (audioService != null)

				{

					Intent intent = new Intent(audioService.getStopAction());

					intent.setClass(this, audioService.getClass());

					startService(intent);

				}

				fullSuccess = true;

				break;

			case R.id.refresh:

				// The list position and player state are stored before the manager rebuilds the
				// list.
				savePlaybackState();

				expandPlaylist();

				fullSuccess = true;

				break;

			case R.id.share:

				startActivity(createShareIntent());

				fullSuccess = true;

				break;

			case R.id.shuffle_mode_on:

				// The shuffle items report false, so MenuHelper and the superclass also see them
				// after the mode is set.
				setPlaylistMode(PlaylistMode.SHUFFLE, null);

				fullSuccess = false;

				break;

			case R.id.shuffle_mode_off:

				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);

				fullSuccess = false;

				break;

			case R.id.repeat_mode_off:

				// The repeat items count as handled only when a playlist exists.
				if (playlist != null)

				{

					setRepeatMode(RepeatMode.OFF, null);

					fullSuccess = true;

				} else

					fullSuccess = false;

				break;

			case R.id.repeat_mode_single:

				if (playlist != null)

				{

					setRepeatMode(RepeatMode.ONE_TRACK, null);

					fullSuccess = true;

				} else

					fullSuccess = false;

				break;

			case R.id.repeat_mode_all:

				if (playlist != null)

				{

					setRepeatMode(RepeatMode.ALL_TRACKS, null);

					fullSuccess = true;

				} else

					fullSuccess = false;

				break;

			case R.id.goto_current_track:

				if (playlist != null)

				{

					AudioService service = audioService;

				}

				// This item shows the no_current_track toast and reports the item as handled.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				fullSuccess = true;

				break;

			default:

				fullSuccess = false;

				break;

		}

		return fullSuccess || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);

	}

	@Override

	protected void onPause()

	{

		ActivityTracker.onPause(this);

		super.onPause();

		// The list position and playback state are written on every pause so that
		// updateListAdapter can restore them.
		savePlaybackState();

		retainingConfig = false;

	}

	@Override

	protected void onPrepareDialog(int id, Dialog dialog)

	{

		super.onPrepareDialog(id, dialog);

		// Dialog 2 is refilled from the stored strings each time it is shown; dialog 3 starts the
		// lookup for pendingTrackInfoItem.
		if (id == 2)

		{

			if (showingTrackInfo && (trackInfoView != null))

			{

				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				// An empty or missing title falls back to track_has_no_title.
				if (titleText != null)

					if ((trackInfoTitle != null) &&

							(trackInfoTitle.length() > 0))

						titleText.setText(trackInfoTitle);

					else

						titleText.setText(

							getString(R.string.track_has_no_title));

				// Each optional field has a heading, a divider line and a text view. A non-empty
				// value shows all three and sets the text; otherwise all three are hidden. Artist,
				// album, year, shoutcast and description follow this pattern.
				View fieldView = trackInfoView.findViewById(R.id.artist_heading);

				View lineView = trackInfoView.findViewById(R.id.artist_line);

				TextView infoText = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))

				{

					if (fieldView != null)

						fieldView.setVisibility(View.VISIBLE);

					if (lineView != null)

						lineView.setVisibility(View.VISIBLE);

					if (infoText != null)

					{

						infoText.setText(trackInfoArtist);

						infoText.setVisibility(View.VISIBLE);

					}

				} else

				{

					if (fieldView != null)

						fieldView.setVisibility(View.GONE);

					if (lineView != null)

						lineView.setVisibility(View.GONE);

					if (infoText != null)

						infoText.setVisibility(View.GONE);

				}

				fieldView = trackInfoView.findViewById(R.id.album_heading);

				lineView = trackInfoView.findViewById(R.id.album_line);

				infoText = (TextView) trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))

				{

					if (fieldView != null)

						fieldView.setVisibility(View.VISIBLE);

					if (lineView != null)

						lineView.setVisibility(View.VISIBLE);

					if (infoText != null)

					{

						infoText.setText(trackInfoAlbum);

						infoText.setVisibility(View.VISIBLE);

					}

				} else

				{

					if (fieldView != null)

						fieldView.setVisibility(View.GONE);

					if (lineView != null)

						lineView.setVisibility(View.GONE);

					if (infoText != null)

						infoText.setVisibility(View.GONE);

				}

				fieldView = trackInfoView.findViewById(R.id.year_heading);

				lineView = trackInfoView.findViewById(R.id.year_line);

				infoText = (TextView) trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))

				{

					if (fieldView != null)

						fieldView.setVisibility(View.VISIBLE);

					if (lineView != null)

						lineView.setVisibility(View.VISIBLE);

					if (infoText != null)

					{

						infoText.setText(trackInfoYear);

						infoText.setVisibility(View.VISIBLE);

					}

				} else

				{

					if (fieldView != null)

						fieldView.setVisibility(View.GONE);

					if (lineView != null)

						lineView.setVisibility(View.GONE);

					if (infoText != null)

						infoText.setVisibility(View.GONE);

				}

				fieldView = trackInfoView.findViewById(R.id.shoutcast_heading);

				lineView = trackInfoView.findViewById(R.id.shoutcast_line);

				infoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null) &&

						(trackInfoShoutcast.length() > 0))

				{

					if (fieldView != null)

						fieldView.setVisibility(View.VISIBLE);

					if (lineView != null)

						lineView.setVisibility(View.VISIBLE);

					if (infoText != null)

					{

						infoText.setText(trackInfoShoutcast);

						infoText.setVisibility(View.VISIBLE);

					}

				} else

				{

					if (fieldView != null)

						fieldView.setVisibility(View.GONE);

					if (lineView != null)

						lineView.setVisibility(View.GONE);

					if (infoText != null)

						infoText.setVisibility(View.GONE);

				}

				fieldView = trackInfoView.findViewById(R.id.description_heading);

				lineView = trackInfoView.findViewById(R.id.description_line);

				infoText = (TextView) trackInfoView.findViewById(R.id.description_text);

				if ((trackInfoDescription != null) &&

						(trackInfoDescription.length() > 0))

				{

					if (fieldView != null)

						fieldView.setVisibility(View.VISIBLE);

					if (lineView != null)

						lineView.setVisibility(View.VISIBLE);

					if (infoText != null)

					{

						infoText.setText(trackInfoDescription);

						infoText.setVisibility(View.VISIBLE);

						// A runnable is posted to the scroll view, so it runs on a later pass of
						// the UI thread after the description text is set.
						ScrollView scrollView = (ScrollView) trackInfoView

								.findViewById(R.id.scrollview);

						if (scrollView != null)

							scrollView.post(

								new Radio102510ScrollRunnable(this, scrollView));

					}

				} else

				{

					if (fieldView != null)

						fieldView.setVisibility(View.GONE);

					if (lineView != null)

						lineView.setVisibility(View.GONE);

					if (infoText != null)

						infoText.setVisibility(View.GONE);

				}

			}

		} else if (id == 3)

		{

			if (pendingTrackInfoItem != null)

			{

				AudioItem trackInfoItem = pendingTrackInfoItem;

				// Live streams are queried remotely by URI; other items are read either from an
				// asset or from a file.
				if (trackInfoItem.getType().isLiveStream())

				{

					pendingTrackInfoItem = trackInfoItem;

					RemoteInfoTask task = new RemoteInfoTask(

						new Radio102510StatsCallback(this, trackInfoItem));

					trackInfoTask = task;

					task.execute(new String[]{trackInfoItem.getUri()});

				} else

				{

					pendingTrackInfoItem = trackInfoItem;

					Radio102510InfoCallback callback

						= new Radio102510InfoCallback(this, trackInfoItem);

					// The asset is opened here as a file descriptor because AssetInfoTask is
					// executed with the descriptor rather than a path.
					if (trackInfoItem.isAsset())

					{

						AssetInfoTask task = new AssetInfoTask(callback);

						trackInfoTask = task;

						try {

							AssetFileDescriptor assetFd = null;

							String fileName = trackInfoItem.getUri();

							// Without a playlist (still loading) no folder is added. For folder
							// "audio" and URI "a.mp3" the asset path is "audio/a.mp3"; a null or
							// empty folder leaves the URI unchanged.
							String folder = playlist != null ? playlist.getFolder() : null;

							if ((folder != null) && !"".equals(folder))

								fileName = folder + "/" + fileName;

							assetFd = getAssets().openFd(fileName);

							task.execute(assetFd);

						} catch (IOException e) {

							// If the asset cannot be opened the task never runs, so the task and
							// pending item are cleared and Radio102510ClearInfoRunnable is posted
							// for the item.
							e.printStackTrace();

							trackInfoTask = null;

							pendingTrackInfoItem = null;

							if (uiHandler != null)

								uiHandler.post(new Radio102510ClearInfoRunnable(this,

									trackInfoItem));

						}

					} else

					{

						// Any other item is passed by URI to FileInfoTask.
						FileInfoTask task = new FileInfoTask(callback);

						trackInfoTask = task;

						task.execute(new String[]{trackInfoItem.getUri()});

					}

				}

			} else

			{

				// If dialog 3 is shown with no pending item, the error runnable is posted instead
				// of a lookup being started.
				if (uiHandler != null)

				{

					uiHandler.post(new Radio102510TrackInfoErrorRunnable(this));

				}

			}

		}

	}

	@Override

	public boolean onPrepareOptionsMenu(Menu paramMenu)

	{

		return super.onPrepareOptionsMenu(paramMenu);

	}

	@Override

	protected void onRestart()

	{

		super.onRestart();

		// Only expandable playlists are refreshed. EXPANDED status expands again, SAVED reloads
		// the file if it is at most 86400000 ms old, and any other status does nothing.
		if (playlistExpandable)

		{

			ActivityTracker.onRestart();

			PlaylistStatus status = Radio102510_PlaylistManager.readStoredStatus(this);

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

		// The list state is held until onResume, when the list view applies it.
		listState = savedInstanceState.getParcelable("listState");

	}

	@Override

	protected void onResume()

	{

		super.onResume();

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

		// Marks that the activity is being recreated for a configuration change.
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();

	}

	@Override

	public void onSaveInstanceState(Bundle outState)

	{

		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, not only in the bundle.
		listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", listState);

		// The pending item is stored only when it is non-null; onCreate then reads the missing key
		// back as null.
		if (pendingTrackInfoItem != null)

			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is captured only while the dialog view is shown; otherwise the key is
		// absent and onCreate falls back to 0.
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

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);

	}

	@Override

	protected void onStart()

	{

		super.onStart();

		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getDefaultPlayMode(this);

		// Binds with the START action and player type 3; BIND_AUTO_CREATE creates the service if
		// it is not running.
		if ((!serviceBound) && (!bindingInProgress))

		{

			bindingInProgress = true;

			Intent intent = new Intent("com.mivorio.dev491009.app476806.audio.action.START");

			intent.setClass(this, AudioService.class);

			intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);

			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);

		}

		if (audioServiceReceiver == null)

		{

			// Receives the player service's state, now-playing text, position, track and error
			// broadcasts.
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");

			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");

			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");

			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");

			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");

			filter.addCategory("android.intent.category.DEFAULT");

			audioServiceReceiver = new AudioServiceReceiver(this);

			if (audioServiceReceiver != null)

				registerReceiver(audioServiceReceiver, filter);

		}

		if (setRingtoneReceiver == null)

		{

			// Receives the ringtone-set and error results of SetRingtoneService.
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");

			filter.addCategory("android.intent.category.DEFAULT");

			setRingtoneReceiver = new SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null)

				registerReceiver(setRingtoneReceiver, filter);

		}

		if (playlistManagerReceiver == null)

		{

			// Receives the manager's loaded, not-loaded, saved, expanded and error broadcasts,
			// which bring back the results of loadPlaylist and expandPlaylist.
			IntentFilter filter = new IntentFilter(

				"com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

			filter.addAction("com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.broadcast.PLAYLIST_SAVED");

			filter.addAction("com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

			filter.addAction("com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.broadcast.ERROR");

			filter.addCategory("android.intent.category.DEFAULT");

			playlistManagerReceiver = new PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)

				registerReceiver(playlistManagerReceiver, filter);

		}

		// Refreshes the title, time and buttons at once if the service already plays this
		// playlist.
		updateProgress();

	}

	@Override

	protected void onStop()

	{

		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if ((playlistExpandable) && (!Radio102510_PlaylistManager.isSavingOrExpanding(this)))

			savePlaylist();

		if (loadTask != null)

		{

			loadTask.cancel(true);

			loadTask = null;

		}

		// Unbinding resets both bind flags so that the next onStart binds again.
		if (serviceBound)

		{

			unbindService(playerConnection);

			serviceBound = false;

			bindingInProgress = false;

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

		// Cached views are dropped so they are looked up again after a restart, and any refresh
		// spinner is hidden.
		trackTitleView = null;

		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);

	}

	@Override

	protected void onUserLeaveHint()

	{

		AudioService service = audioService;

	}

	/**
	 * Builds share text from the title, then the non-empty album, artist and year in parentheses
	 * joined by commas, then the URI if the item shows it. With no title, only the URI is used.
	 * For example, title "Song", album "A", no artist and year "1999" give "Song (A, 1999)". The
	 * single return always wraps the text in the listening_to format.
	 */
	private String buildNowPlayingText(AudioItem item)

	{

		String nowPlayingText = "";

		if (item != null)

		{

			nowPlayingText = item.getTitle();

			if ((nowPlayingText != null) && (nowPlayingText.length() > 0))

			{

				String albumName = item.getAlbum();

				String artistName = item.getArtist();

				String genreName = item.getYear();

				// Each part counts only when it is non-null and non-empty; the variable named
				// genreName holds getYear().
				boolean hasAlbum = (albumName != null) && (albumName.length() > 0);

				boolean hasArtist = (artistName != null) && (artistName.length() > 0);

				boolean hasGenre = (genreName != null) && (genreName.length() > 0);

				if (hasAlbum || hasArtist || hasGenre)

				{

					nowPlayingText += " (";

					if (hasAlbum)

					{

						nowPlayingText += albumName;

						if (hasArtist)

							nowPlayingText += ", " + artistName;

						if (hasGenre)

							nowPlayingText += ", " + genreName;

					} else if (hasArtist)

					{

						nowPlayingText += artistName;

						if (hasGenre)

							nowPlayingText += ", " + genreName;

					} else if (hasGenre)

					{

						nowPlayingText += genreName;

					}

					nowPlayingText += ")";

				}

				// The URI follows the text after a single space.
				if (item.showsUri())

				{

					if (nowPlayingText.length() > 0)

						nowPlayingText += " ";

					nowPlayingText += item.getUri();

				}

			} else

			{

				String title = item.getUri();

				if ((title != null) && (title.length() > 0))

					nowPlayingText = item.getUri();

				else

					nowPlayingText = "";

			}

		}

		return getString(R.string.listening_to, nowPlayingText);

	}

	/**
	 * Picks share text in order. First comes the service's now-playing text while the service is
	 * active, ignored if empty or equal to no_track, with the current item's URI appended when it
	 * shows it. Next comes the playlist's current item, then listening_to with the app title. The
	 * result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent()

	{

		String nowPlayingText = "";

		if ((audioService != null) && audioService.isActive())

		{

			String nowPlayingTextFromService = audioService.getNowPlayingText();

			if ((nowPlayingTextFromService != null) && (nowPlayingTextFromService

					.length() > 0) &&

					(!nowPlayingTextFromService

							.equals(getString(R.string.no_track))))

				nowPlayingText = getString(R.string.listening_to,

					nowPlayingTextFromService);

			AudioItem nextItem = audioService.getCurrentItem();

			if ((nextItem != null) && nextItem.showsUri())

			{

				if (nowPlayingText.length() > 0)

					nowPlayingText += " ";

				nowPlayingText += nextItem.getUri();

			}

		} else if ((playlist != null) &&

				(playlist.getCurrentIndex() != -1))

		{

			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());

		}

		if (nowPlayingText.length() == 0)

			nowPlayingText = getString(R.string.listening_to,

				MenuHelper.getTitle(this, themeId));

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return intent;

	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the cache
	 * path the service gives for that URI.
	 */
	final boolean isTrackCached(String uri)

	{

		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) &&

				new File(audioCacheService.getFilePath(uri)).exists();

	}

	/**
	 * Checks, in order, for mounted external storage, a playlist, a valid index holding an item,
	 * an item that is not a live stream, and a phone radio for ringtones; each failure shows its
	 * own toast. On success, SetRingtoneService receives the item, the playlist folder and the
	 * RingtoneManager type.
	 */
	private void setRingtoneFromItem(int index, int type)

	{

		String storageState = Environment.getExternalStorageState();

		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state is refused
		// with a message naming the sound type.
		if ("mounted".equals(storageState))

		{

			if (playlist != null)

			{

				AudioItem audioItem = null;

				if (playlist.isValidIndex(index))

					audioItem = playlist.getItem(index);

				if (audioItem != null)

				{

					if (audioItem.getType().isLiveStream())

					{

						String message = getString(R.string.unable_to_set_live_stream,

							getRingtoneTypeName(type));

						Toast.makeText(this, message, Toast.LENGTH_LONG).show();

					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))

					{

						String message = getString(R.string.unable_to_set_ringtone_on_wifi);

						Toast.makeText(this, message, Toast.LENGTH_LONG).show();

					} else

					{

						Intent serviceIntent = new Intent(this, SetRingtoneService.class);

						serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioItem);

						serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());

						serviceIntent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);

						startService(serviceIntent);

					}

				} else

				{

					Toast.makeText(this, R.string.error_could_not_get_selected_item,

						Toast.LENGTH_LONG).show();

				}

			} else

			{

				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

			}

		} else

		{

			String message = getString(R.string.unable_to_set_no_external_storage,

				getRingtoneTypeName(type));

			Toast.makeText(this, message, Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Reports a phone radio unless a TelephonyManager exists and returns PHONE_TYPE_NONE; with no
	 * manager it assumes telephony.
	 */
	private boolean hasTelephony()

	{

		boolean deviceHasTelephony = true;

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (tm != null)

		{

			int phoneType = tm.getPhoneType();

			deviceHasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;

		}

		return deviceHasTelephony;

	}

	/**
	 * Maps the three RingtoneManager types to display names, and throws IllegalArgumentException
	 * for any other value. The callers here pass one of those three types.
	 */
	private String getRingtoneTypeName(int type)

	{

		String name = "";

		switch (type)

		{

			case RingtoneManager.TYPE_RINGTONE:

				name = getString(R.string.ringtone);

				break;

			case RingtoneManager.TYPE_NOTIFICATION:

				name = getString(R.string.notification_sound);

				break;

			case RingtoneManager.TYPE_ALARM:

				name = getString(R.string.alarm_sound);

				break;

			default:

				throw new IllegalArgumentException("Invalid type: " + type);

		}

		return name;

	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, which may be separate
	 * objects. It then stores the mode name under PLAYLIST_MODE in the AudioActivity preferences
	 * with a synchronous commit. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String userMessage)

	{

		if (playlist != null)

		{

			playlist.setPlaylistMode(newMode);

		}

		Playlist servicePlaylist = null;

		if (audioService != null)

			servicePlaylist = audioService.getPlaylist();

		if (servicePlaylist != null)

		{

			servicePlaylist.setPlaylistMode(newMode);

		}

		SharedPreferences preferences = getSharedPreferences(

			"com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);

		if (preferences != null)

		{

			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null)

			{

				editor.putString("PLAYLIST_MODE", newMode.name());

				editor.commit();

			}

		}

		if ((userMessage != null) && (userMessage.length() > 0))

			showToast(userMessage);

	}

	/**
	 * Sets the repeat mode on the service itself and on the local playlist, then stores the mode
	 * name under REPEAT_MODE with a synchronous commit.
	 */
	private void setRepeatMode(RepeatMode newMode, String userMessage)

	{

		if (audioService != null)

		{

			audioService.setRepeatMode(newMode);

		}

		if (playlist != null)

			playlist.setRepeatMode(newMode);

		SharedPreferences preferences = getSharedPreferences(

			"com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);

		if (preferences != null)

		{

			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null)

			{

				editor.putString("REPEAT_MODE", newMode.name());

				editor.commit();

			}

		}

		if ((userMessage != null) && (userMessage.length() > 0))

			showToast(userMessage);

	}

	/**
	 * Blank messages are ignored; the toast is created once and then reused.
	 */
	private void showToast(String status)

	{

		if ((status != null) && (status.length() > 0))

		{

			if (statusToast == null)

				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (statusToast != null)

			{

				statusToast.setText(status);

				statusToast.show();

			}

		}

	}

	/**
	 * statusText is updated even when no title view can be found.
	 */
	private void setTrackTitle(String newTitle)

	{

		statusText = newTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)

			trackTitleView.setText(newTitle);

	}

	/**
	 * Looks up the current-time view once and reuses it afterwards.
	 */
	void setTimeText(String newText)

	{

		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null)

			timeCurrentView.setText(newText);

	}

	/**
	 * The mode comes from the local playlist first, then from the service, and otherwise defaults
	 * to SEQUENTIAL.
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
	 * Asks Radio102510_PlaylistManager to rebuild the playlist. A skeleton with name, source, mode
	 * and owner but no tracks is passed through setSharedPlaylist, and the intent names the four
	 * track arrays, the save file and saving afterwards. The result arrives as PLAYLIST_EXPANDED.
	 * If no skeleton is built, a toast is shown and the current list is redisplayed.
	 */
	final void expandPlaylist()

	{

		Intent expandIntent = new Intent(

			"com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.action.EXPAND");

		expandIntent.setClass(getApplicationContext(),

			Radio102510_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this)

				.setName("Radio102510/radio_playlist_476806_491009_102510")

				.setSource(PlaylistSource.AUTOMATIC)

				.setPlaylistMode(getPlaylistMode())

				.setRepeatMode(RepeatMode.OFF)

				.setOwner(getClass().getName());

		Playlist newPlaylist = expander.build();

		if (newPlaylist != null)

		{

			Radio102510_PlaylistManager.setSharedPlaylist(newPlaylist);

			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",

				R.array.Radio102510_track_files);

			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",

				R.array.Radio102510_track_titles);

			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",

				R.array.Radio102510_track_descriptions);

			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",

				R.array.Radio102510_track_types);

			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",

				"Radio102510_playlist.json");

			expandIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING",

				true);

			startService(expandIntent);

			// The spinner stays until PLAYLIST_EXPANDED arrives or an ERROR_EXPANDING status hides
			// it.
			showRefreshProgress();

		} else

		{

			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			updateListAdapter(getListView());

		}

	}

	/**
	 * Starts the manager's LOAD action for the saved JSON file with a maximum age. The answer
	 * comes as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis)

	{

		Intent loadIntent = new Intent(

			"com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.action.LOAD");

		loadIntent.setClass(this, Radio102510_PlaylistManager.class);

		loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",

			"Radio102510_playlist.json");

		loadIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",

			maxAgeMillis);

		startService(loadIntent);

	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist.
	 */
	void updateListAdapter(ListView listView)

	{

		if (listView != null)

		{

			if (getListAdapter() == null)

			{

				PlaylistAdapter listAdapter

						= new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102510);

				setListAdapter(listAdapter);

			} else

			{

				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();

				if (listAdapter != null)

					listAdapter.setPlaylist(playlist);

			}

			// Restores the row index and pixel offset written by savePlaybackState, defaulting to
			// the top of the list.
			SharedPreferences preferences = getPreferences(0);

			if (preferences != null)

			{

				int listIndex = preferences.getInt("listIndex", 0);

				int listTop = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);

			}

			// A restored playlist starts at track 0 when the service is stopped, or when it is
			// paused on a different playlist. The flag is then cleared so this happens only once.
			if ((restoringPlaylist) && (playlist != null) && (audioService != null))

			{

				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());

				if (audioService.isStopped())

					playTrack(0);

				else if (audioService.isPaused() && !playingThisPlaylist)

					playTrack(0);

				restoringPlaylist = false;

			}

		}

	}

	// Hands a newly loaded playlist to the service, keeping the service's current track selected.
	private void syncServicePlaylist(Playlist newPlaylist)

	{

		if ((audioService != null) && (newPlaylist != null))

		{

			Playlist currentPlaylist = audioService.getPlaylist();

			if (currentPlaylist != null)

			{

				Playlist.checkState();

				// When the new object differs but describes the same list, its selection is
				// aligned with what the service plays. A non-matching list returns early, and the
				// service keeps its old playlist.
				if (currentPlaylist != newPlaylist)

				{

					if (!currentPlaylist.matches(newPlaylist))

						return;

					// The old selection is reused only if it still holds the service's current
					// item; otherwise that item is searched with indexOf and then by URI. For
					// example, if old index 4 holds another item and the playing item sits at
					// index 6 in the new list, index 6 is selected.
					int newSelection = currentPlaylist.getCurrentIndex();

					if ((newSelection == -1) ||

							!AudioItem.isSame(currentPlaylist.getItem(newSelection),

								audioService.getCurrentItem()))

					{

						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)

						{

							newSelection = newPlaylist.indexOf(currentItem);

							if (newSelection == -1)

								newSelection =

										newPlaylist.indexOfUri(currentItem.getUri());

						} else

						{

							newSelection = -1;

						}

					}

					// An index that isValidIndex rejects, including -1, leaves the new list's
					// selection unchanged.
					if (newPlaylist.isValidIndex(newSelection))

						newPlaylist.setCurrentIndex(newSelection);

				}

				// The new list takes over the service's playback state before the service is
				// switched to it.
				newPlaylist.setPlaybackState(audioService.getState());

			}

			audioService.setPlaylist(newPlaylist);

			audioService.refresh();

		}

	}

	/**
	 * Selects the index locally. Then, if the adapter has an item there and the service is bound,
	 * it hands the playlist over, disables auto-resume and sends the play action for that index.
	 */
	void playTrack(int offset)

	{

		if (playlist != null)

			playlist.setCurrentIndex(offset);

		AudioItem nextItem = (AudioItem) getListAdapter().getItem(offset);

		if ((nextItem != null) && (audioService != null))

		{

			audioService.setPlaylist(playlist);

			audioService.refresh();

			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction());

			intent.setClass(this, audioService.getClass());

			intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", offset);

			startService(intent);

			// Forces the next updateProgress to refetch the title from the service.
			trackTitleView = null;

			// If not yet bound, it binds with the same play intent; otherwise it refreshes
			// progress at once.
			if (!serviceBound)

			{

				bindingInProgress = true;

				int bindFlags = Context.BIND_AUTO_CREATE;

				bindService(intent, playerConnection, bindFlags);

			} else

			{

				updateProgress();

			}

		}

	}

	/**
	 * The playlist is published through setSharedPlaylist before the SAVE action starts, because
	 * the intent carries only the file name.
	 */
	final void savePlaylist()

	{

		Intent saveIntent = new Intent(

			"com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.action.SAVE");

		saveIntent.setClass(this, Radio102510_PlaylistManager.class);

		saveIntent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",

			"Radio102510_playlist.json");

		Radio102510_PlaylistManager.setSharedPlaylist(playlist);

		startService(saveIntent);

	}

	/**
	 * Stores the first visible row and its top offset; for example, row 5 scrolled 20 px above the
	 * list edge gives listIndex 5 and listTop -20. The player state name and current track are
	 * stored too when a playlist exists.
	 */
	private void savePlaybackState()

	{

		int listIndex = getListView().getFirstVisiblePosition();

		View topView = getListView().getChildAt(0);

		int listTop = (topView == null) ? 0 : topView.getTop();

		SharedPreferences preferences = getPreferences(0);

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
	 * True when the bound service's playlist matches this one. It gates all service receiver
	 * updates and the routing of previous and next.
	 */
	final boolean isPlayingCurrentPlaylist()

	{

		return (audioService != null) &&

				(playlist != null) &&

				playlist.matches(audioService.getPlaylist());

	}

	/**
	 * Without the menu item, the request is remembered in startProgressWhenReady and carried out
	 * by onCreateOptionsMenu.
	 */
	final void showRefreshProgress()

	{

		if (refreshMenuItem != null)

		{

			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			startProgressWhenReady = false;

		} else

		{

			startProgressWhenReady = true;

		}

	}

	/**
	 * The pending flag is cleared even without a menu item, so a later menu creation does not
	 * restart the spinner.
	 */
	final void hideRefreshProgress()

	{

		if (refreshMenuItem != null)

			refreshMenuItem.setActionView(null);

		startProgressWhenReady = false;

	}

	/**
	 * Acts only when the service plays this playlist. While the service is active, it refetches
	 * the title if the view was dropped and shows the position, or 0:00 when the service returns
	 * -1. While playing, it posts progressRunnable for 1000 ms later, and the buttons follow the
	 * playing state.
	 */
	final void updateProgress()

	{

		if ((audioService != null) && isPlayingCurrentPlaylist())

		{

			if (audioService.isActive())

			{

				if (trackTitleView == null)

					setTrackTitle(audioService.getNowPlayingText());

				int currentTime = audioService.getPosition();

				if (currentTime != -1)

					setTimeText(TimeFormatter.format(currentTime));

				else

					setTimeText("0:00");

				if (audioService.isPlaying() && (timeCurrentView != null))

					timeCurrentView.postDelayed(progressRunnable, 1000L);

			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());

		}

	}

	/**
	 * Shows exactly one of the two buttons: pause while this playlist is playing, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)

	{

		boolean playing = (isPlaying) && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)

			if (playing)

				playButton.setVisibility(View.GONE);

			else

				playButton.setVisibility(View.VISIBLE);

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)

			if (playing)

				pauseButton.setVisibility(View.VISIBLE);

			else

				pauseButton.setVisibility(View.GONE);

	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService; it
	 * holds the activity it was created for.
	 */
	static class SetRingtoneReceiver extends BroadcastReceiver

	{

		final Radio102510 activity;

		public SetRingtoneReceiver(Radio102510 theActivity)

		{

			activity = theActivity;
		}

		@Override

		public void onReceive(Context context, Intent intent)

		{

		}

	}

	/**
	 * Static nested receiver with an explicit activity reference, registered from onStart to
	 * onStop.
	 */
	static class AudioServiceReceiver extends BroadcastReceiver

	{

		final Radio102510 activity;

		public AudioServiceReceiver(Radio102510 theActivity)

		{

			activity = theActivity;
		}

		@Override

		public void onReceive(Context context, Intent intent)

		{

			String action = intent.getAction();

			// Broadcasts are ignored unless the service plays this activity's playlist.
			if (activity.isPlayingCurrentPlaylist())

			{

				if ("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED".equals(action))

				{

					String stateName = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.STATE");

					intent.getIntExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 0);

					// The STATE extra must name a PlaybackState constant; valueOf throws for a
					// missing or unknown name.
					switch (PlaybackState.valueOf(stateName))

					{

						// Preparing takes the title from the service, shows the pause button,
						// stops the ticker with the time view visible, and resets the seek bar and
						// time to zero.
						case Preparing:

							if (activity.audioService != null)

								activity.setTrackTitle(activity.audioService.getNowPlayingText());

							activity.updatePlayPauseButtons(true);

							if ((activity.progressUpdater != null) && (activity.timeCurrentView != null))

							{

								activity.progressUpdater.stop();

								activity.timeCurrentView.setVisibility(View.VISIBLE);

							}

							if (activity.seekBar != null)

								activity.seekBar.setProgress(0);

							activity.setTimeText("0:00");

							break;

						// Stopped resets the seek bar and time, shows the play button, stops the
						// ticker, and clears the title unless it already shows no_track.
						case Stopped:

							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
							}

							if (activity.seekBar != null)

								activity.seekBar.setProgress(0);

							activity.setTimeText("0:00");

							activity.updatePlayPauseButtons(false);

							if ((activity.progressUpdater != null) && (activity.timeCurrentView != null))

							{

								activity.progressUpdater.stop();

								activity.timeCurrentView.setVisibility(View.VISIBLE);

							}

							if ((activity.statusText != null) &&

									!activity.statusText.equals(activity.getString(R.string.no_track)))

								activity.setTrackTitle("");

							break;

						// Playing refreshes the title, time and buttons through updateProgress and
						// stops the ticker.
						case Playing:

							activity.updateProgress();

							activity.updatePlayPauseButtons(true);

							if ((activity.progressUpdater != null) && (activity.timeCurrentView != null))

							{

								activity.progressUpdater.stop();

								activity.timeCurrentView.setVisibility(View.VISIBLE);

							}

							break;

						// Paused shows the play button and starts the ticker.
						case Paused:

							activity.updatePlayPauseButtons(false);

							if (activity.progressUpdater != null)

								activity.progressUpdater.start();

							break;

						default:

							break;

					}

					// Rows are redrawn after every state change so that each row reflects the new
					// state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

					if (adapter != null)

						adapter.notifyDataSetChanged();

				} else if ("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED".equals(action))

				{

					// Moves the seek bar if it has been found, and always updates the time text; a
					// missing position reads as 0.
					if (activity.seekBar != null)

					{

						int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);

						activity.seekBar.setProgress(position);

						activity.setTimeText(TimeFormatter.format(position));

					} else

					{

						int position = intent.getIntExtra("com.mivorio.dev491009.app476806.extra.SEEK_POSITION", 0);

						activity.setTimeText(TimeFormatter.format(position));

					}

				} else if ("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))

				{

					// Empty text becomes no_track. While the service is stopped, non-empty text is
					// blanked unless the title currently shows no_track; for example, title "Song"
					// and text "Next" with the service stopped give an empty title.
					String statusText = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.NOW_PLAYING_TEXT");

					if ((statusText == null) || (statusText.length() == 0))

					{

						statusText = activity.getString(R.string.no_track);

					} else if ((activity.audioService != null) &&

							(activity.audioService.getState() == PlaybackState.Stopped))

					{

						if ((activity.statusText != null) &&

								!activity.statusText.equals(activity.getString(R.string.no_track)))

							statusText = "";

					}

					activity.setTrackTitle(statusText);

				} else if ("com.mivorio.dev491009.app476806.broadcast.ERROR".equals(action))

				{

					// An error message replaces the title; a null message leaves the title
					// unchanged.
					String message = intent.getStringExtra("com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE");

					if (message != null)

						activity.setTrackTitle(message);

				}

			}

		}

	}

	/**
	 * Applies the manager's results to the activity: loaded or expanded lists replace the
	 * playlist, a missing list triggers an expansion, and errors may hide the spinner.
	 */
	static class PlaylistManagerReceiver extends BroadcastReceiver

	{

		final Radio102510 activity;

		public PlaylistManagerReceiver(Radio102510 theActivity)

		{

			activity = theActivity;
		}

		@Override

		public void onReceive(Context context, Intent intent)

		{

			String action = intent.getAction();

			if ("com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))

			{

				// Computed before activity.playlist is replaced, so it compares the service with
				// the previous list; a service with no playlist counts as playing it.
				boolean playingThisPlaylist = (activity.audioService != null) &&

						((activity.audioService.getPlaylist() == null) ||

								activity.audioService.getPlaylist().matches(activity.playlist));

				// The loaded list gets repeat OFF and keeps the current shuffle mode.
				RepeatMode repeatMode = RepeatMode.OFF;

				PlaylistMode playlistMode = activity.getPlaylistMode();

				final Playlist newPlaylist = Radio102510_PlaylistManager.getSharedPlaylist();

				if (newPlaylist != null)

				{

					activity.playlist = newPlaylist;

					activity.playlist.setRepeatMode(repeatMode);

					activity.playlist.setPlaylistMode(playlistMode);

					// The service is synced first, then the adapter shows the list, and the list
					// is saved back to its file.
					activity.syncServicePlaylist(activity.playlist);

					activity.updateListAdapter(activity.getListView());

					activity.savePlaylist();

					if (playingThisPlaylist)

					{

						activity.audioService.setPlaylist(activity.playlist);

						activity.audioService.refresh();

					}

					// Progress is refreshed, and the ticker restarts if the service is paused on
					// this list.
					activity.updateProgress();

					if ((activity.audioService != null) &&

							activity.isPlayingCurrentPlaylist() &&

							(activity.audioService.getState() == PlaybackState.Paused))

					{

						if (activity.progressUpdater != null)

							activity.progressUpdater.start();

					}

				}

			} else if ("com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"

					.equals(action))

			{

				// With no usable saved list, the list is rebuilt from resources.
				activity.expandPlaylist();

			} else if ("com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))

			{

				// Handled as for LOADED, but without saving here because expandPlaylist asked the
				// manager to save after expanding. The spinner is hidden even when no list was
				// returned.
				boolean playingThisPlaylist = (activity.audioService != null) &&

						((activity.audioService.getPlaylist() == null) ||

								activity.audioService.getPlaylist().matches(activity.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;

				PlaylistMode playlistMode = activity.getPlaylistMode();

				final Playlist newPlaylist = Radio102510_PlaylistManager.getSharedPlaylist();

				if (newPlaylist != null)

				{

					activity.playlist = newPlaylist;

					activity.playlist.setRepeatMode(repeatMode);

					activity.playlist.setPlaylistMode(playlistMode);

					activity.syncServicePlaylist(activity.playlist);

					activity.updateListAdapter(activity.getListView());

					if (playingThisPlaylist)

					{

						activity.audioService.setPlaylist(activity.playlist);

						activity.audioService.refresh();

					}

				}

				activity.hideRefreshProgress();

			} else if ("com.mivorio.dev491009.app476806.Radio102510.PlaylistManager.broadcast.ERROR".equals(action))

			{

				String statusName = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");

				if (statusName != null)

				{

					// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
					// is acted on, by hiding the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);

					switch (status)

					{

						case ERROR_EXPANDING:

							activity.hideRefreshProgress();

							break;

						default:

							break;

					}

				}

			}

		}

	}

	static class AudioCacheServiceReceiver extends BroadcastReceiver

	{

		Radio102510 activity;

		@Override

		public void onReceive(Context context, Intent intent)

		{

		}

	}

}
