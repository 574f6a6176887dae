/*
 * Lists a fixed set of radio tracks and drives their playback through a bound AudioService. The
 * playlist is either built at once from resource arrays or, when expandable, loaded, expanded and
 * saved by a playlist manager service that reports back by broadcast. onStart binds the audio
 * service and registers three receivers that call back into the package-private methods and fields
 * here; onStop unbinds and unregisters them. Those receivers and the helper runnables and
 * listeners share the playlist, service and view fields with the activity's own callbacks.
 * Playlist and repeat modes go to shared preferences, and the list position goes to the activity's
 * own preferences.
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

public class Radio102526
	extends SherlockListActivity
	implements View.OnClickListener
{
	private static boolean enabled = true;

	/**
	 * Shared by all instances; used to look up the action bar's button_grid resource id.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	private Radio102526$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistCacheTask playlistCacheTask;

	/**
	 * Content of dialog 2. It is inflated in onCreateDialog and filled in onPrepareDialog, and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * Vertical scroll offset of the track info text, saved with instance state while the dialog is
	 * showing and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;

	/**
	 * Metadata shown by dialog 2; a null or empty value hides its heading, line and text. All five
	 * are saved and restored with instance state.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Item whose info is being fetched. It is set from the context menu before dialog 3 is shown
	 * and saved across recreation. It is cleared in onDestroy or when its asset cannot be opened.
	 */
	AudioItem trackItem;

	/**
	 * Running metadata task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * True when the resource arrays allow expansion. The playlist then goes through the manager
	 * service, is saved in onStop and is reloaded or re-expanded in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Checked by refreshList, which clears it only once a bound service and a playlist both exist;
	 * onCreate resets it to false.
	 */
	boolean pendingListSync;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * List scroll state taken from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * Refresh action whose action view becomes a spinner. It is null until the options menu is
	 * built, and stays null when refresh is not offered.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a showProgress call made before the menu existed, so onCreateOptionsMenu can start
	 * the spinner then.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Tells onCreateOptionsMenu whether to keep the refresh item; it is decided in onCreate,
	 * before the menu exists.
	 */
	private boolean needRefreshAction;

	boolean showingTrackInfo;

	/**
	 * Added to list positions to get playlist indexes in clicks and context menus.
	 */
	private int listOffset;

	/**
	 * Replaced by PlaylistManagerReceiver after each load or expansion; null while an expandable
	 * playlist is still loading.
	 */
	Playlist playlist;

	PlaylistLoader playlistLoader;

	/**
	 * Cleared in onStop; the audio receiver looks it up again when it handles a Stopped state.
	 */
	SeekBar seekBar;

	/**
	 * Elapsed-time view, found lazily by setElapsedText; updateNowPlaying posts progressUpdater on
	 * it.
	 */
	TextView timeCurrent;

	/**
	 * Found lazily by setTrackTitle. playTrack and onStop reset it to null, and updateNowPlaying
	 * sets the title only while it is null.
	 */
	private TextView trackTitleView;

	/**
	 * Its drawables are released and the reference dropped in onDestroy.
	 */
	private ImageView albumArtView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * -1 until onCreate reads the theme from MenuHelper.
	 */
	int themeId = -1;

	/**
	 * Last text passed to setTrackTitle, also saved with instance state; the receivers compare it
	 * with the no_track string.
	 */
	String statusText;

	/**
	 * Null before binding completes and after onDestroy; callers here check it before use or go
	 * through isPlayingThisPlaylist, which does.
	 */
	AudioService audioService;

	private Radio102526$AudioServiceReceiver audioServiceReceiver;

	private Radio102526$SetRingtoneReceiver setRingtoneReceiver;

	boolean blinkVisible;

	/**
	 * While null, download and delete requests go to AudioCacheService as intents instead of
	 * direct calls, and cancel or progress resets are skipped.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Re-read from preferences in every onStart.
	 */
	PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created by the first showToast call and reused afterwards, so a new message reuses the same
	 * Toast.
	 */
	private Toast toast = null;

	/**
	 * True while bound; onStop unbinds only when it is set.
	 */
	boolean serviceBound = false;

	/**
	 * Prevents a second bindService call while a bind is pending; onStop resets it together with
	 * serviceBound.
	 */
	private boolean bindRequested = false;

	/**
	 * Feature switches for the context menu. With these values only track info and share are added
	 * to it.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	private boolean shareHistoryEnabled = false;

	boolean expanding = false;
	/**
	 * Set while the cache service is bound (Radio102526CacheServiceConnection).
	 */
	boolean serviceReady;

	/**
	 * Created with the activity on its main thread; used to post dialog follow-ups out of
	 * onPrepareDialog.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation read at the end of onCreate; -1 if no display was returned.
	 */
	private int rotation = -1;

	private ServiceConnection serviceConnection = new Radio102526ServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new Radio102526CacheServiceConnection(this);

	/**
	 * Blinks the elapsed time while paused; the receivers start and stop it.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new Radio102526BlinkRunnable(this));

	/**
	 * Posted on timeCurrent one second after each updateNowPlaying call that finds the service
	 * playing.
	 */
	Runnable progressUpdater = new Radio102526ProgressUpdateRunnable(this);

	/**
	 * Builds "title (album, artist, year)" from the non-empty parts and appends the URI when the
	 * item shows it. Without a title it uses the URI alone. The result is wrapped in the
	 * listening_to string, so even a null item gives that string around an empty description.
	 * Example: title "Song", no album, artist "A", year "1999" gives "Song (A, 1999)".
	 */
	private String describeItem(AudioItem item)
	{
		String description = "";

		if (item != null)
		{
			String title = item.getTitle();

			if ((title != null) && (title.length() > 0))
			{
				String album = item.getAlbum();

				String artist = item.getArtist();

				String year = item.getYear();

				boolean hasAlbum = (album != null) && (album.length() > 0);

				boolean hasArtist = (artist != null) && (artist.length() > 0);

				boolean hasYear = (year != null) && (year.length() > 0);

				if (hasAlbum || hasArtist || hasYear)
				{
					description = title + " (";

					if (hasAlbum)
					{
						description += album;

						if (hasArtist)
						{
							description += ", " + artist;
						}

						if (hasYear)
						{
							description += ", " + year;
						}
					}
					else
					{
						if (hasArtist)
						{
							description += artist;

							if (hasYear)
							{
								description += ", " + year;
							}
						}
						else
						{
							if (hasYear)
							{
								description += year;
							}
						}
					}

					description += ")";
				}
				else
				{
					description = title;
				}

				// Reached only for titled items; an untitled item already uses its URI alone.
				if (item.showsUri())
				{
					if (description.length() > 0)
					{
						description += " ";
					}

					description += item.getUri();
				}
			}
			else
			{
				String url = item.getUri();

				if ((url != null) && (url.length() > 0))
				{
					description = item.getUri();
				}
			}
		}

		description = getString(R.string.listening_to, description);

		return description;
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist is loaded, the index holds an
	 * item, the item is not a live stream and, for a ringtone, that there is a phone. The first
	 * failing check shows its toast. Otherwise SetRingtoneService receives the item, the playlist
	 * folder and the type, and its result arrives at SetRingtoneReceiver.
	 */
	private void setAsSound(int i, int ringtoneType)
	{
		Intent intent;

		AudioItem audioItem = null;

		// Only if we have external storage
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// Try to get a reference to the selected item
			if (playlist != null)
			{
				if (playlist.isValidIndex(i))
				{
					audioItem = playlist.getItem(i);
				}

				if (audioItem != null)
				{
					// A live stream cannot be set as a ring tone
					if (!audioItem.getType().isLiveStream())
					{
						// Without phone capabilities we can't set a ringtone
						if (hasPhone() || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
						{
							intent = new Intent(this, SetRingtoneService.class);

							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							startService(intent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						// getRingtoneTypeName throws for any type but ringtone, notification or
						// alarm; onContextItemSelected passes only those three.
						Toast.makeText(this,	getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
								.show();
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds. The answer
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long maxAge)
	{
		Intent intent;

		intent = new Intent("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.action.LOAD", null, this, Radio102526_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102526_playlist.json");

		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards swaps the current playlist into
	 * it. It then restores the scroll saved by saveListPosition. A null list view makes it do
	 * nothing.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			PlaylistAdapter listAdapter;

			if (getListAdapter() == null)
			{
				listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102526);

				setListAdapter(listAdapter);
			}
			else
			{
				listAdapter = (PlaylistAdapter) getListAdapter();

				if (listAdapter != null)
				{
					listAdapter.setPlaylist(playlist);
				}
			}

			// Restore list position if available
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

			if (prefs != null)
			{
				int firstVisible = prefs.getInt("listIndex", 0);

				int scrollTop = prefs.getInt("listTop", 0);

				// The defaults 0 and 0 put the list at its top when nothing was saved.
				getListView().setSelectionFromTop(firstVisible, scrollTop);
			}

			// Because the flag is cleared only with a bound service, a refresh before binding
			// leaves it for a later call. Example: a service paused on another playlist starts
			// track 0 here, while one paused on this playlist is left alone.
			if (pendingListSync)
			{
				// Start from the first track when the service is stopped, or paused on another playlist.
				if (playlist != null)
				{
					if (audioService != null)
					{
						boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());

						if (audioService.isStopped() ||
							(audioService.isPaused() && !isPlayingThisPlaylist))
						{
							playTrack(0);
						}

						pendingListSync = false;
					}
				}
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be
	 * different objects. It then stores the mode under PLAYLIST_MODE in the AudioActivity
	 * preferences and shows the message if there is one.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMsg)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist;

		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}

		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
		}

		// Save the mode so it will be restored the next time we start.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null)
			{
				prefsEditor.putString("PLAYLIST_MODE", mode.name());

				// commit writes to storage synchronously on the calling thread.
				prefsEditor.commit();
			}
		}

		if ((toastMsg != null) &&
			(toastMsg.length() > 0))
		{
			showToast(toastMsg);
		}
	}

	/**
	 * Repeat mode reaches the service through its own setter rather than its playlist, and is
	 * stored under REPEAT_MODE in the same preferences as the playlist mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		// Save the mode so it will be restored the next time we start.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null)
			{
				prefsEditor.putString("REPEAT_MODE", mode.name());

				prefsEditor.commit();
			}
		}

		if ((toastMsg != null) &&
			(toastMsg.length() > 0))
		{
			showToast(toastMsg);
		}
	}

	/**
	 * A null or empty message is ignored. Later messages reuse the one Toast, only changing its
	 * text before showing it.
	 */
	private void showToast(String toastMsg)
	{
		if ((toastMsg != null) &&
			(toastMsg.length() > 0))
		{
			// If we have never been called before, save a reusable Toast object.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				// Display the message for a brief time.
				toast.setText(toastMsg);

				toast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when show is true and the service holds this playlist; every
	 * other case shows play. Both buttons are looked up lazily because the header is inflated from
	 * a ViewStub in onCreate.
	 */
	void updatePlayButtons(boolean show)
	{
		boolean playing = false;

		if (show && isPlayingThisPlaylist())
		{
			playing = true;
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the cache service holds a downloaded copy of the given URI.
	boolean isCached(String uri)
	{
		// Short-circuits, so getFilePath is called only with a bound cache service and a non-empty
		// URI.
		return (audioCacheService != null) &&
				(uri != null) &&
				(uri.length() > 0) &&
				new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks the index as current, hands the playlist to the service and sends a play intent
	 * carrying the index. If not yet bound, the same intent is used to bind; otherwise the
	 * now-playing display is refreshed at once. The item is read through the list adapter, so
	 * refreshList must have set it. Without a bound service only the playlist index changes.
	 */
	void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);

		if (audioItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);

				audioService.refresh();

				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);

				startService(intent);

				// Makes the next setTrackTitle look the view up again, and lets updateNowPlaying
				// set the title.
				trackTitleView = null;

				// If we are not bound yet, bind to the service so we'll be hooked up to it.
				if (!serviceBound)
				{
					bindRequested = true;

					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * The text is dropped when the layout has no time view.
	 */
	void setElapsedText(String text)
	{
		if (timeCurrent == null)
		{
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrent != null)
		{
			timeCurrent.setText(text);
		}
	}

	/**
	 * Formats a string to describe a sound by type
	 * 
	 * @param ringtoneType
	 *            Type of ringtone in
	 *            RingtoneManager (RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or
	 *            RingtoneManager.TYPE_ALARM)
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String name = null;

		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_ALARM:

				name = getString(R.string.alarm_sound);

				break;

			case RingtoneManager.TYPE_NOTIFICATION:

				name = getString(R.string.notification_sound);

				break;

			case RingtoneManager.TYPE_RINGTONE:

				name = getString(R.string.ringtone);

				break;

			default:

				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	/**
	 * statusText is updated even when no title view exists, so saved state and the receivers'
	 * no_track checks still see the latest text.
	 */
	void setTrackTitle(String text)
	{
		statusText = text;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a playlist shell with name, source, mode, repeat OFF and owner but no tracks. It puts
	 * the shell in the manager's static slot and asks the manager to fill it from the four
	 * resource arrays and save it to the JSON file. The spinner shown here is hidden by
	 * PlaylistManagerReceiver on PLAYLIST_EXPANDED or ERROR_EXPANDING. If the shell cannot be
	 * built, a toast is shown and the current list is redrawn.
	 */
	final void expandPlaylist()
	{
		Intent intent;

		intent = new Intent("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio102526_PlaylistManager.class);

		Playlist inlinePlaylist = new PlaylistExpander(this).setName("Radio102526/" +
																"radio_playlist_476806_491009_102526").setSource(PlaylistSource.AUTOMATIC)
																.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (inlinePlaylist != null)
		{
			// The shell is published through the static slot before the request is sent;
			// savePlaylist uses the same slot.
			Radio102526_PlaylistManager.setCurrentPlaylist(inlinePlaylist);

			intent.putExtra(	"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
							R.array.Radio102526_track_files);
			intent.putExtra(	"com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio102526_track_titles);
			intent.putExtra(	"com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio102526_track_descriptions);
			intent.putExtra(	"com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio102526_track_types);

			intent.putExtra(	"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
							"Radio102526_playlist.json");

			intent.putExtra(	"com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);

			startService(intent);

			showProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	/**
	 * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;

		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its top offset. Example: row 5 scrolled 12 px up gives
	 * listIndex 5 and listTop -12, which refreshList passes to setSelectionFromTop. With a
	 * playlist loaded it also stores its player state and current index. These keys go to the
	 * activity's own preferences, not the AudioActivity file.
	 */
	private void saveListPosition()
	{
		// Save list position so we can restore it when we resume
		int firstVisible = getListView().getFirstVisiblePosition();

		int scrollTop;

		// An empty list has no child, so the offset becomes 0.
		View v = getListView().getChildAt(0);

		if (v == null)
		{
			scrollTop = 0;
		}
		else
		{
			scrollTop = v.getTop();
		}

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null)
			{
				prefsEditor.putInt("listIndex", firstVisible);

				prefsEditor.putInt("listTop", scrollTop);

				// If the playlist is loaded, also save its state.
				if (playlist != null)
				{
					prefsEditor.putString(	"playerState",
										playlist.getPlayerState().name());

					prefsEditor.putInt(	"currentTrack",
									playlist.getCurrentIndex());
				}

				prefsEditor.commit();
			}
		}
	}

	/**
	 * False when the service or playlist is missing; otherwise it relies on Playlist.matches
	 * against the service's playlist, which may be null.
	 */
	final boolean isPlayingThisPlaylist()
	{
		boolean isThisPlaylist = false;

		if ((audioService != null) &&
			(playlist != null))
		{
			isThisPlaylist = playlist.matches(audioService.getPlaylist());
		}

		return isThisPlaylist;
	}

	// Hands a freshly loaded playlist to the service, keeping the service's current track where it can be matched.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing without a service or a new playlist.
		if ((audioService != null) &&
			(newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null)
			{
				Playlist.checkState();

				// When the service already holds this very object, only the playback state is
				// copied below.
				if (servicePlaylist != newPlaylist)
				{
					// A playlist from another source is left alone.
					if (!servicePlaylist.matches(newPlaylist))
					{
						return;
					}

					// The service playlist's current index is trusted only if its item is the one
					// the service reports playing; otherwise the new playlist is searched by item,
					// then by URI. Example: index 3 holding the playing item keeps 3; if index 3
					// holds another item and the playing one sits at 5 in the new list, indexOf
					// returns 5.
					int trackIndex = servicePlaylist.getCurrentIndex();

					if ((trackIndex == -1) ||
						!AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem nowPlaying = audioService.getCurrentItem();

						if (nowPlaying != null)
						{
							trackIndex = newPlaylist.indexOf(nowPlaying);

							// If that didn't work, try by the URI
							if (trackIndex == -1)
							{
								trackIndex = newPlaylist.indexOfUri(nowPlaying.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}

					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				newPlaylist.setPlaybackState(audioService.getState());
			}

			// Also reached when the service had no playlist, which then simply adopts the new one.
			audioService.setPlaylist(newPlaylist);

			audioService.refresh();
		}
	}

	/**
	 * Returns the status of a phone
	 * 
	 * @return True if the device has phone capabilities, false if not.
	 */
	private boolean hasPhone()
	{
		boolean hasPhone = true;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// Without a telephony manager we assume a phone; PHONE_TYPE_NONE means there is no phone.
		if ((telephonyManager != null) &&
			(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
		{
			hasPhone = false;
		}

		return hasPhone;
	}

	/**
	 * While the service is active, it shares the now-playing text (skipped when it is the no_track
	 * string) plus the current item's URI when the item shows it. Otherwise it describes the
	 * playlist's current item. It returns a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent()
	{
		String shareItem = "";

		if ((audioService != null) &&
			audioService.isActive())
		{
			String trackTitle = audioService.getNowPlayingText();

			if ((trackTitle != null) &&
				(trackTitle.length() > 0) &&
				!trackTitle.equals(getString(R.string.no_track)))
			{
				shareItem = getString(R.string.listening_to, trackTitle);
			}

			AudioItem trackItem = audioService.getCurrentItem();

			if ((trackItem != null) &&
				trackItem.showsUri())
			{
				if (shareItem.length() > 0)
				{
					shareItem += " ";
				}

				shareItem += trackItem.getUri();
			}
		}
		else if ((playlist != null) &&
				(playlist.getCurrentIndex() != -1))
		{
			AudioItem playlistTrack = playlist.getCurrentItem();

			shareItem = describeItem(playlistTrack);
		}

		// Reached with an empty text when an active service has nothing to show, or when no
		// playlist track is current; the app title is shared instead.
		if (shareItem.length() == 0)
		{
			shareItem = getString(R.string.listening_to,	MenuHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		shareIntent.setType("text/plain");

		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareItem);

		return shareIntent;
	}

	/**
	 * Before the options menu exists, the request is only recorded in startProgressWhenReady, and
	 * onCreateOptionsMenu replays it.
	 */
	private void showProgress()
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
	 * Also cancels a deferred request, so a later menu build shows no spinner.
	 */
	final void hideProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}

		startProgressWhenReady = false;
	}

	/**
	 * Acts only when the service holds this playlist. It shows the service position, or 0:00 for a
	 * position of -1 or an inactive service. It posts progressUpdater one second later while
	 * playing, then syncs the play and pause buttons.
	 */
	final void updateNowPlaying()
	{
		if ((audioService != null) &&
			isPlayingThisPlaylist())
		{
			if (audioService.isActive())
			{
				// The title is set only while the view reference is null, as on the first call or
				// after playTrack or onStop cleared it, so text set by a receiver is not
				// overwritten on every call.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				int pos = audioService.getPosition();

				if (pos != -1)
				{
					setElapsedText(TimeFormatter.format(pos));
				}
				else
				{
					setElapsedText("0:00");
				}

				if (audioService.isPlaying())
				{
					if (timeCurrent != null)
					{
						timeCurrent.postDelayed(progressUpdater, 1000);
					}
				}
			}
			else
			{
				setElapsedText("0:00");
			}

			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the playlist in the manager's static slot, then asks the manager to write the JSON
	 * file; PlaylistManagerReceiver ignores the resulting PLAYLIST_SAVED.
	 */
	final void savePlaylist()
	{
		Intent intent;

		intent = new Intent("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.action.SAVE", null, this, Radio102526_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME", "Radio102526_playlist.json");

		Radio102526_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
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

	/**
	 * Handles the header buttons and the shuffle and repeat indicators by id.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();

			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);

					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					// Play targets this playlist's current index, or 0 without a playlist, after
					// handing the playlist to the service.
					int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);

					intent.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);

					intent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);

					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// When the service holds another playlist or none, prev and next only move this
				// playlist's cursor and redraw the list, without starting playback.
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
			else if (id == R.id.indicator_shuffle_box)
			{
				// Every mode but SEQUENTIAL counts as on, so toggling from it goes to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF when no
				// playlist is loaded.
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
	 * The item id carries the list position, which listOffset turns into a playlist index, and the
	 * group id selects the action. Each group case reports the event as handled even when its
	 * action is skipped. An id of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;

		int i = item.getItemId();
		if (i != -1)
		{
			i += listOffset;

			switch (item.getGroupId())
			{
				case 1:

					if (ringtoneEnabled)
					{
						setAsSound(i, RingtoneManager.TYPE_RINGTONE);
					}

					handled = true;

					break;

				case 2:

					if (notificationEnabled)
					{
						setAsSound(i, RingtoneManager.TYPE_NOTIFICATION);
					}

					handled = true;

					break;

				case 3:

					if (alarmEnabled)
					{
						setAsSound(i, RingtoneManager.TYPE_ALARM);
					}

					handled = true;

					break;

				// Share text comes from describeItem, with the app title as a fallback for an
				// empty result.
				case 4:

					if (shareEnabled)
					{
						Intent shareIntent = null;

						if (playlist != null)
						{
							// Try to get a reference to the selected item
							AudioItem audioItem	= playlist.getItem(i);

							if (audioItem != null)
							{
								String title = describeItem(audioItem);

								if (title.length() == 0)
								{
									title = getString(	R.string.listening_to,
													MenuHelper.getTitle(this, themeId));
								}

								shareIntent = new Intent(android.content.Intent.ACTION_SEND);

								shareIntent.setType("text/plain");

								shareIntent.putExtra(	android.content.Intent.EXTRA_TEXT,
												title);
							}
							else
							{
								Toast.makeText(	this,
												R.string.error_could_not_get_selected_item,
												Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist,	Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}

					handled = true;

					break;

				// Stores the item and shows dialog 3, whose onPrepareDialog starts fetching its
				// metadata.
				case 6:

					if (playlist != null)
					{
						// Try to get a reference to the selected item
						AudioItem audioItem = playlist.getItem(i);

						if (audioItem != null)
						{
							trackItem = audioItem;

							showDialog(3);
						}
					}

					handled = true;

					break;

				// Groups 11 and 12 both download a downloadable, non-live item, using a direct
				// call with a bound cache service and a DOWNLOAD intent otherwise. The third
				// argument and the AUTOPLAY extra are true for 11 and false for 12.
				case 11:

					if (playlist != null)
					{
						// Try to get a reference to the selected item
						AudioItem audioItem	= playlist.getItem(i);

						if ((audioItem != null) &&
							audioItem.isDownloadable() &&
							!audioItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(	audioItem.getUri(),
														false,
														true);
							}
							else
							{
								Intent intent;

								intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.mivorio.dev491009.app476806.extra.FROM_URI", audioItem.getUri());

								intent.putExtra("com.mivorio.dev491009.app476806.extra.AUTOPLAY", true);

								startService(intent);
							}
						}
					}

					handled = true;

					break;

				case 12:

					if (playlist != null)
					{
						// Try to get a reference to the selected item
						AudioItem audioItem = playlist.getItem(i);

						if ((audioItem != null) &&
							audioItem.isDownloadable() &&
							!audioItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(	audioItem.getUri(),
														false,
														false);
							}
							else
							{
								Intent intent;

								intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								intent.putExtra(	"com.mivorio.dev491009.app476806.extra.FROM_URI",
												audioItem.getUri());

								intent.putExtra(	"com.mivorio.dev491009.app476806.extra.AUTOPLAY",
												false);

								startService(intent);
							}
						}
					}

					handled = true;

					break;

				// Cancelling needs the bound cache service; there is no intent path.
				case 13:

					if ((playlist != null) &&
						(audioCacheService != null))
					{
						// Try to get a reference to the selected item
						AudioItem audioItem	= playlist.getItem(i);

						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}

					handled = true;

					break;

				// Groups 14 and 15 both just play the chosen row.
				case 14:

					handled = true;

					playTrack(i);

					break;

				case 15:

					handled = true;

					playTrack(i);

					break;

				// Pause and stop are sent only when the chosen row is the current track of the
				// playlist the service holds; other rows are ignored.
				case 16:

					if ((audioService != null) &&
						(playlist != null))
					{
						boolean restartPlayback = false;

						// Only the track that is currently playing is paused.
						if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(i))
						{
							audioService.refresh();

							audioService.setAutoResume(false);

							restartPlayback = true;
						}

						if (restartPlayback)
						{
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}

					handled = true;

					break;

				case 17:

					if ((audioService != null) &&
						(playlist != null))
					{
						boolean restartPlayback = false;

						// Only the track that is currently playing is stopped.
						if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(i))
						{
							audioService.refresh();

							audioService.setAutoResume(false);

							restartPlayback = true;
						}

						if (restartPlayback)
						{
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}

					handled = true;

					break;

				// Resets saved progress to 0 for the row. For the playing track the service
				// position is reset too; for other rows this needs the cache service. The list is
				// redrawn only when something was reset.
				case 18:

					if ((audioService != null) &&
						(playlist != null))
					{
						boolean refreshList = false;

						// The playing track also has its position in the service cleared.
						if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(i))
						{
							audioService.refresh();

							audioService.setAutoResume(false);

							audioService.resetPosition();

							if (audioCacheService != null)
							{
								audioCacheService.setProgress(	playlist.getUriAt(i),
															0);
							}

							refreshList = true;
						}
						else
						{
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(	playlist.getUriAt(i),
															0);

								refreshList = true;
							}
						}

						if (refreshList)
						{
							BaseAdapter adapter;

							adapter = (BaseAdapter) getListAdapter();

							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}

					handled = true;

					break;

				// Deletes the cached copy directly when the cache service is bound, and otherwise
				// through a DELETE intent.
				case 19:

					if (playlist != null)
					{
						// Try to get a reference to the selected item
						AudioItem audioItem	= playlist.getItem(i);

						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCached(audioItem.getUri());
							}
							else
							{
								Intent intent;

								intent = new Intent("com.mivorio.dev491009.app476806.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

								intent.putExtra(	"com.mivorio.dev491009.app476806.extra.FROM_URI",
												audioItem.getUri());

								startService(intent);
							}
						}
					}

					handled = true;

					break;

				default:

					handled = super.onContextItemSelected(item);
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Sets up the controls, the action bar and the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls header is inflated into the stub so that play, pause and stop can be found
		// by id below.
		int headerLayoutId = R.layout.radio_controls;

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null)
		{
			stub.setLayoutResource(headerLayoutId);

			// INVALID_POSITION is -1, the same as View.NO_ID, so the inflated header keeps its own
			// id instead of taking one from the stub.
			stub.setInflatedId(AdapterView.INVALID_POSITION);

			// Inflate the layout
			View headerView = stub.inflate();

			if (headerView == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle;

				trackTitle = (TextView) headerView.findViewById(R.id.track_title);

				if (trackTitle != null)
				{
					try
					{
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// The color could not be parsed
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

		if (themeId == -1)
		{
			themeId = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			MenuHelper.setupActionBar(	actionBar,
						false,
						Radio102526.themeHelper.getResourceId(this, "button_grid"));

			MenuHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Make the list context menu popup for a long click
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);

		if (frostingView != null)
		{
			// ARGB: half-transparent dark grey
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean needPlaylist = false;

		// If we have state, get it back
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			// A saved trackItem means track info was being fetched, and needPlaylist then makes
			// the load below pass a maxAge of 0.
			Parcelable parcelable = savedInstanceState.getParcelable("GettingTrackInfo");

			if (parcelable != null)
			{
				trackItem = (AudioItem) parcelable;

				needPlaylist = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");

			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

			trackInfoYear = savedInstanceState.getString("TrackInfoYear");

			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt(	"TrackInfoScrollY",
														0);

			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// pendingListSync always starts false here, whatever the saved state.
		pendingListSync = false;

		// If the manager is already busy, no new request is made; its outcome is left to the
		// broadcasts handled by the receiver registered in onStart.
		if (!Radio102526_PlaylistManager.isLoading(this))
		{
			// We need to determine whether or not the playlist is expandable.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102526_track_types,
			R.array.Radio102526_track_files);

			if (playlistExpandable)
			{
				// The main option menu isn't created yet, so we'll need
				// to come back to this later and make the refresh button visible.
				needRefreshAction = true;

				// If the activity was not just destroyed, force a load now. If the activity was just destroyed, we only want to refresh the
				// list if it is older than the default max age.
				long maxAge = (!showingTrackInfo && !needPlaylist) ? 86400000L : 0;

				// 86400000 ms is 24 hours; 0 is passed while track info is showing or pending.
				requestPlaylistLoad(maxAge);
			}
			else
			{
				// The playlist is not expandable. Build it from the resource arrays.
				playlist = new PlaylistExpander(this).setName("Radio102526/" +
										"radio_playlist_476806_491009_102526").setTracks(
				this, R.array.Radio102526_track_files,
				R.array.Radio102526_track_titles,
				R.array.Radio102526_track_descriptions,
				R.array.Radio102526_track_types).setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

				refreshList(listView);
			}
		}
		else
		{
			// With a saved bundle, both flags were already restored above, so they are recomputed
			// only on a fresh start.
			if (savedInstanceState == null)
			{
				// The playlist is in the middle of loading.
				// This will cause the refresh button to be shown, once we know we're good to go.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio102526_track_types, R.array.Radio102526_track_files);
			}

			if (Radio102526_PlaylistManager.isExpanding(this))
			{
				showProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null)
		{
			rotation = display.getRotation();
		}
	}

	/**
	 * Offers track info for any real item, plus each option whose flag is on; the ringtone option
	 * also needs a phone. Every menu item id is the list position, so onContextItemSelected adds
	 * listOffset itself. An index outside the playlist gets no entries.
	 */
	@Override
	public void onCreateContextMenu(	ContextMenu menu,
								View v,
								ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(	menu,
								v,
								menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int i = info.position + listOffset;

		if ((playlist != null) &&
			playlist.isValidIndex(i))
		{
			AudioItem audioItem = playlist.getItem(i);

			if (audioItem != null)
			{
				String title = audioItem.getTitle();

				menu.setHeaderTitle(title);

				menu.add(	6,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhone())
			{
				menu.add(	1,
						info.position,
						0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(	2,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(	3,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(	4,
						info.position,
						0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 shows track info and is filled later by onPrepareDialog. Dialog 3 is an
	 * indeterminate progress dialog whose preparation starts the metadata task. Dialog 0 comes
	 * from DialogFactory.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 0:
				dialog = DialogFactory.create(this);

				break;

			case 2:

				LayoutInflater inflater;

				inflater = LayoutInflater.from(this);

				// Kept in a field because onPrepareDialog and onSaveInstanceState use the view
				// after creation.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				dialog = (new AlertDialog.Builder(this))
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)

						.setPositiveButton(	android.R.string.ok,	
										new DismissDialogListener(this))

						.setOnCancelListener(new CancelDialogListener(this))

						.create();

				break;

			case 3:

				ProgressDialog progressDialog = new ProgressDialog(this);

				dialog = progressDialog;

				progressDialog.setMessage(getString(R.string.getting_track_info));

				progressDialog.setIndeterminate(true);

				progressDialog.setOnCancelListener(new CancelPlaybackListener(this));

				break;

			default:

				dialog = super.onCreateDialog(id);

				break;
		}

		return dialog;
	}

	/**
	 * Inflates the activity menu, then the default menu. Share is kept only with share history on,
	 * and refresh only when needRefreshAction is set, in which case a deferred spinner is started.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Create the inflater to read the resource file.
		MenuInflater inflater = getSupportMenuInflater();

		// Inflate this way so we can access the action provider
		inflater.inflate(	R.menu.radio_list_options_menu,
						menu);
		
		if (shareHistoryEnabled)
		{
			MenuItem shareItem  = menu.findItem(R.id.share);
			
			if (shareItem != null)
			{
				// The share intent is set once, when the menu is built, so it reflects what was
				// playing at that moment.
				ShareActionProvider shareAction = (ShareActionProvider) shareItem.getActionProvider();
				
				if (shareAction != null)
				{
					String shareHistoryFileName = "share_history.xml";
					
					shareAction.setShareHistoryFileName(shareHistoryFileName);
					
					Intent shareIntent = createShareIntent();
					
					shareAction.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(	R.menu.default_options_menu,
						menu);

		if (needRefreshAction)
		{
			// refreshMenuItem has to be set before showProgress, which would otherwise only defer
			// the request again.
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (startProgressWhenReady)
			{
				showProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata task and drops the service, track item and album art references;
	 * the superclass runs before this cleanup.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		AudioService savedAudioService = audioService;

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);

			trackInfoTask = null;
		}

		trackItem = null;

		audioService = null;

		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);

			albumArtView.setBackgroundDrawable(null);

			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(	ListView l,
								View v,
								int position,
								long id)
	{
		// Negative indexes are ignored.
		int i = listOffset + position;

		if (i >= 0)
		{
			playTrack(i);
		}

		super.onListItemClick(	l,
							v,
							position,
							id);
	}

	/**
	 * Items not handled here go to MenuHelper, then to the superclass. Shuffle items leave handled
	 * false, so both still see them. Repeat items count as handled only with a playlist loaded.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				handled = true;

				break;

			case R.id.refresh:
				// The scroll position is saved first so that refreshList can return to it when the
				// expanded playlist is redrawn.
				saveListPosition();

				expandPlaylist();

				handled = true;

				break;

			case R.id.share:
				startActivity(createShareIntent());

				handled = true;

				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, (String) null);

				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, (String) null);

				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, (String) null);

					handled = true;
				}

				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, (String) null);

					handled = true;
				}

				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, (String) null);

					handled = true;
				}

				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;

				break;
		}

		if (!handled)
		{
			handled = MenuHelper.handleMenuItem(this, item);
		}

		if (!handled)
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Persists the list position and playlist state on every pause.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();

		saveListPosition();

		// No non-configuration instance is being retained now.
		retainingInstance = false;
	}

	/**
	 * For dialog 2, while it is showing, it fills the title or a no-title text. Artist, album,
	 * year, shoutcast and description are each shown with their heading and line only when
	 * non-empty. For dialog 3 it starts the metadata task that suits the item: remote info for
	 * live streams, asset info for assets, file info otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id,
							 Dialog dialog)
	{
		super.onPrepareDialog(	id,
							dialog);

		if (id == 2)
		{
			if ((showingTrackInfo) && (trackInfoView != null))
			{
				TextView titleTextView;

				titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleTextView != null)
				{
					if ((trackInfoTitle != null) &&
						(trackInfoTitle.length() > 0))
					{
						titleTextView.setText(trackInfoTitle);
					}
					else
					{
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}

				View infoHeadingView;

				View infoLineView;

				TextView infoText;

				infoHeadingView = trackInfoView.findViewById(R.id.artist_heading);

				infoLineView = trackInfoView.findViewById(R.id.artist_line);

				infoText = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) &&
					(trackInfoArtist.length() > 0))
				{
					if (infoHeadingView != null)
					{
						infoHeadingView.setVisibility(View.VISIBLE);
					}

					if (infoLineView != null)
					{
						infoLineView.setVisibility(View.VISIBLE);
					}

					if (infoText != null)
					{
						infoText.setText(trackInfoArtist);

						infoText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (infoHeadingView != null)
					{
						infoHeadingView.setVisibility(View.GONE);
					}

					if (infoLineView != null)
					{
						infoLineView.setVisibility(View.GONE);
					}

					if (infoText != null)
					{
						infoText.setVisibility(View.GONE);
					}
				}

				infoHeadingView = trackInfoView.findViewById(R.id.album_heading);

				infoLineView = trackInfoView.findViewById(R.id.album_line);

				infoText = (TextView) trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) &&
					(trackInfoAlbum.length() > 0))
				{
					if (infoHeadingView != null)
					{
						infoHeadingView.setVisibility(View.VISIBLE);
					}

					if (infoLineView != null)
					{
						infoLineView.setVisibility(View.VISIBLE);
					}

					if (infoText != null)
					{
						infoText.setText(trackInfoAlbum);

						infoText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (infoHeadingView != null)
					{
						infoHeadingView.setVisibility(View.GONE);
					}

					if (infoLineView != null)
					{
						infoLineView.setVisibility(View.GONE);
					}

					if (infoText != null)
					{
						infoText.setVisibility(View.GONE);
					}
				}

				infoHeadingView = trackInfoView.findViewById(R.id.year_heading);

				infoLineView = trackInfoView.findViewById(R.id.year_line);

				infoText = (TextView) trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) &&
					(trackInfoYear.length() > 0))
				{
					if (infoHeadingView != null)
					{
						infoHeadingView.setVisibility(View.VISIBLE);
					}

					if (infoLineView != null)
					{
						infoLineView.setVisibility(View.VISIBLE);
					}

					if (infoText != null)
					{
						infoText.setText(trackInfoYear);

						infoText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (infoHeadingView != null)
					{
						infoHeadingView.setVisibility(View.GONE);
					}

					if (infoLineView != null)
					{
						infoLineView.setVisibility(View.GONE);
					}

					if (infoText != null)
					{
						infoText.setVisibility(View.GONE);
					}
				}

				infoHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);

				infoLineView = trackInfoView.findViewById(R.id.shoutcast_line);

				infoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null) &&
					(trackInfoShoutcast.length() > 0))
				{
					if (infoHeadingView != null)
					{
						infoHeadingView.setVisibility(View.VISIBLE);
					}

					if (infoLineView != null)
					{
						infoLineView.setVisibility(View.VISIBLE);
					}

					if (infoText != null)
					{
						infoText.setText(trackInfoShoutcast);

						infoText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (infoHeadingView != null)
					{
						infoHeadingView.setVisibility(View.GONE);
					}

					if (infoLineView != null)
					{
						infoLineView.setVisibility(View.GONE);
					}

					if (infoText != null)
					{
						infoText.setVisibility(View.GONE);
					}
				}

				infoHeadingView = trackInfoView.findViewById(R.id.description_heading);

				infoLineView = trackInfoView.findViewById(R.id.description_line);

				infoText = (TextView) trackInfoView.findViewById(R.id.description_text);

				if ((trackInfoDescription != null) &&
					(trackInfoDescription.length() > 0))
				{
					if (infoHeadingView != null)
					{
						infoHeadingView.setVisibility(View.VISIBLE);
					}

					if (infoLineView != null)
					{
						infoLineView.setVisibility(View.VISIBLE);
					}

					if (infoText != null)
					{
						infoText.setText(trackInfoDescription);

						infoText.setVisibility(View.VISIBLE);

						// Restore the scroll position once the layout is done.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null)
						{
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
						}
					}
				}
				else
				{
					if (infoHeadingView != null)
					{
						infoHeadingView.setVisibility(View.GONE);
					}
					if (infoLineView != null)
					{
						infoLineView.setVisibility(View.GONE);
					}
					if (infoText != null)
					{
						infoText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			if (trackItem != null)
			{
				if (trackItem.getType().isLiveStream())
				{
					RemoteInfoTask remoteTask;

					// Save the info we will need when are done getting the info.
					final AudioItem radioStation = trackItem;

					remoteTask = new RemoteInfoTask(new Radio102526MetadataListener(this, radioStation));

					// Save this so we can cancel it when the activity is destroyed.
					trackInfoTask = remoteTask;

					// Execute the task using a doInBackground parameter
					remoteTask.execute(radioStation.getUri());
				}
				else
				{
					Radio102526TrackInfoListener listener;

					final AudioItem audioItem = trackItem;

					listener = new Radio102526TrackInfoListener(this, audioItem);

					// If the item is in our asset folder, get the metadata from it
					if (audioItem.isAsset())
					{
						AssetInfoTask info;

						info = new AssetInfoTask(listener);

						trackInfoTask = info;

						AssetFileDescriptor fd;

						try
						{
							// The asset path is the playlist folder followed by the file name
							String filename = audioItem.getUri();

							// Example: folder "tracks" and URI "a.mp3" give "tracks/a.mp3"; a null
							// or empty folder leaves the URI alone.
							String baseFolder = (playlist != null) ? playlist.getFolder() : null;

							if ((baseFolder != null) &&
								(!"".equals(baseFolder)))
							{
								filename = baseFolder + "/" + filename;
							}

							// getAssets().openFd uses the path relative to the assets folder
							fd = getAssets().openFd(filename);

							info.execute(fd);
						}
						catch (IOException e)
						{
							// On failure the task and item are cleared, and ShowTrackDialogTask2
							// is posted with the item instead of running inside dialog
							// preparation.
							e.printStackTrace();

							trackInfoTask = null;
							
							trackItem = null;

							if (handler != null)
							{
								handler.post(new ShowTrackDialogTask2(this, audioItem));
							}
						}
					}
					else
					{
						// The item is either on the file system or on the network
						FileInfoTask info;

						info = new FileInfoTask(listener);

						trackInfoTask = info;

						// Execute the task using a doInBackground parameter
						info.execute(audioItem.getUri());
					}
				}
			}
			else
			{
				// Without an item no task starts, and an error toast task is posted instead.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorToastTask(this));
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

		// Only for expandable playlists: an EXPANDED status re-expands, a SAVED status reloads the
		// saved copy if at most 24 hours old, and any other status does nothing.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio102526_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				requestPlaylistLoad(86400000L);
			}
		}
	}

	/**
	 * This is the same bundle that is passed into onSaveInstanceState(Bundle).
	 * 
	 * @param savedInstanceState
	 *            A bundle used to restore a previous state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Only the list scroll state is taken here; onResume applies it.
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
	protected void onUserLeaveHint()
	{
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// onPause resets this flag.
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the pending track item, the dialog texts and scroll, the progress
	 * flags, expandability and the status text under the keys read back in onCreate and
	 * onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Save the scroll position of the list
		listState = getListView().onSaveInstanceState();

		outState.putParcelable(	"listState",
							listState);

		if (trackItem != null)
		{
			outState.putParcelable(	"GettingTrackInfo",
								trackItem);
		}
		outState.putBoolean(	"ShowingTrackInfo",
					showingTrackInfo);

		if (showingTrackInfo && (trackInfoView != null))
		{
			// Could have scrolled it
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			// TrackInfoScrollY is written only while the dialog is showing.
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(	"TrackInfoScrollY",
							trackInfoScrollY);
			}
		}

		outState.putString(	"TrackInfoTitle",
					trackInfoTitle);
		outState.putString(	"TrackInfoAlbum",
					trackInfoAlbum);
		outState.putString(	"TrackInfoArtist",
					trackInfoArtist);
		outState.putString(	"TrackInfoYear",
					trackInfoYear);
		outState.putString(	"TrackInfoShoutcast",
					trackInfoShoutcast);
		outState.putString(	"TrackInfoDescription",
					trackInfoDescription);
		outState.putBoolean(	"StartProgressWhenActionReady",
					startProgressWhenReady);
		outState.putBoolean(	"NeedRefreshAction",
					needRefreshAction);
		outState.putBoolean(	"PlaylistIsExpandable",
					playlistExpandable);
		outState.putString(	"StatusText",	
					statusText);
	}

	/**
	 * Binds the audio service once and registers each receiver if it is not already registered,
	 * then refreshes the now-playing display. onStop reverses the binding and registration, so
	 * every start creates fresh receivers.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service if we aren't bound or binding yet.
		if (!serviceBound)
		{
			if (!bindRequested)
			{
				bindRequested = true;

				// Binding here uses a START intent with a player type extra, while playTrack binds
				// with its play intent.
				Intent bindIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START", null, this, AudioService.class);

				bindIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);

				bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			// CATEGORY_DEFAULT lets broadcasts carrying the default category match as well as
			// those with none.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio102526$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver,
								filter);
			}
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio102526$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver,
								filter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter;

			filter = new IntentFilter("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

			filter.addAction("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.broadcast.PLAYLIST_SAVED");

			filter.addAction("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

			filter.addAction("com.mivorio.dev491009.app476806.Radio102526.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio102526$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver,
								filter);
			}
		}

		// Catches up on state changes missed while the receivers were unregistered.
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless a save is already running. It cancels the cache task,
	 * unbinds, unregisters every receiver and drops cached views so the next start looks them up
	 * again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// Save the expandable playlist unless a save is already in progress.
		if (playlistExpandable && !Radio102526_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

		if (playlistCacheTask != null)
		{
			playlistCacheTask.cancel(true);
			playlistCacheTask = null;
		}

		if (serviceBound)
		{
			unbindService(serviceConnection);

			serviceBound = false;

			bindRequested = false;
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

		// Makes setTrackTitle and updateNowPlaying find the view again after a restart.
		trackTitleView = null;

		seekBar = null;

		// Clears both the spinner and any deferred request to start it.
		hideProgress();
		
		ActivityTracker.onStop(this);
	}
}
