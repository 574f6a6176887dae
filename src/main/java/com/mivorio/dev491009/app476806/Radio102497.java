/*
 * Shows a radio playlist in a list and drives an AudioService through start-service intents and a
 * bound connection, while a playlist manager service loads, expands and saves the playlist as a
 * JSON file. onStart binds the service and registers three receivers that write back into the
 * package-visible fields here; onStop saves the playlist, unbinds and unregisters them, so the
 * receivers act only between those calls. Context-menu groups route to playback, cache downloads,
 * sound setting and sharing, and track details are fetched by background tasks behind dialogs.
 * Playlist and repeat modes are persisted to shared preferences.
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

public class Radio102497 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean useCustomTheme = true;
	/**
	 * Shared by all instances; onCreate uses it to look up the action bar's grid icon by resource
	 * name.
	 */
	private static ThemeHelper gridStyleHelper = new ThemeHelper();

	/**
	 * Replaced by the playlist-manager receiver and compared with the service's playlist through
	 * matches() to decide whether this screen is the one controlling playback.
	 */
	Playlist playlist;
	TextView currentTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageView backgroundView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Last title text passed to setTrackTitle, kept even when no title view exists so it can be
	 * saved and restored across recreation.
	 */
	String statusText;
	/**
	 * -1 means not resolved yet; onCreate fills it from MenuHelper once per instance.
	 */
	int themeId = -1;
	/**
	 * True when the playlist comes from the manager's expansion rather than straight from resource
	 * arrays; it gates saving in onStop and reloading in onRestart, and survives recreation.
	 */
	private boolean playlistExpandable;

	// Offset added to list positions to get playlist indexes.
	private int listOffset;
	PlaylistLoader syncTask;
	AudioCacheService cacheService;

	@Override
	public void onClick(final View v)
	{
		if (v != null)
		{
			int id = v.getId();
			// Play hands the whole local playlist to the service before starting, so the track
			// index sent refers to this playlist; with no playlist it asks for index 0.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Apply the current playlist to the service and start playback.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					// The intent targets the runtime class of the bound service with that
					// service's own play action.
					Intent i = new Intent(audioService.getPlayAction(), null,
							Radio102497.this, audioService.getClass());
					i.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					// Pause playback.
					Intent i = new Intent(audioService.getPauseAction(), null,
							Radio102497.this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					// Stop playback.
					Intent i = new Intent(audioService.getStopAction(), null,
							Radio102497.this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service is on this playlist the service changes track; otherwise only
				// the local current index moves and the list redraws, so nothing starts playing.
				if (isPlayingCurrentPlaylist())
				{
					Intent i = new Intent(audioService.getPreviousAction(), null,
							Radio102497.this, audioService.getClass());
					startService(i);
				}
				else if (playlist != null)
				{
					// Go to previous track.
					playlist.moveToPrevious();

					// Update the list UI.
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingCurrentPlaylist())
				{
					Intent i = new Intent(audioService.getNextAction(), null,
							Radio102497.this, audioService.getClass());
					startService(i);
				}
				else if (playlist != null)
				{
					// Go to next track.
					playlist.moveToNext(AdvanceReason.MANUAL);

					// Update the list UI.
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as on, so a tap switches it back to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
				// current mode counts as OFF, so the first tap selects ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode)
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
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
					
				default:
					break;
				}
			}
		}
	}

	/**
	 * Builds the title, then artist, album and year joined by commas in parentheses, then the URI
	 * when the item shows it. Example: title Song, no artist, album A and year 1999 give Song (A,
	 * 1999). A blank title falls back to the bare URI with no extras, and a null item to an empty
	 * string; whatever is built is then passed through the listening_to format string.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String s = "";
		if (item != null)
		{
			String itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				s = itemTitle;
				if (hasArtist || hasAlbum || hasYear)
				{
					s += " (";
					if (hasArtist)
					{
						s += artist;
						if (hasAlbum)
						{
							s += ", " + album;
						}
						if (hasYear)
						{
							s += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						s += album;
						if (hasYear)
						{
							s += ", " + year;
						}
					}
					else if (hasYear)
					{
						s += year;
					}
					s += ")";
				}

				if (item.showsUri())
				{
					if (s.length() > 0)
					{
						s += " ";
					}
					s += item.getUri();
				}
			}
			else
			{
				itemTitle = item.getUri();
				if (null != itemTitle && itemTitle.length() > 0)
				{
					s = item.getUri();
				}
			}
		}
		
		String nowPlaying = getString(R.string.listening_to, s);
		return nowPlaying;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Set up the list UI.
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout instead
			// of taking one from the stub.
			stub.setInflatedId(-1);
			
			View controlsView = stub.inflate();
			if (controlsView == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						// A parse failure is swallowed, leaving the color from the layout.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{				
					}
				}
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1)
			themeId = MenuHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			MenuHelper.setupActionBar(actionBar, false, Radio102497.gridStyleHelper.getResourceId(this, "button_grid"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// Becomes true when the restored state shows or is fetching track info; it only selects
		// the maximum age passed to loadPlaylist below.
		boolean entangledState = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			entangledState = showingTrackInfo;
			pendingTrack = savedInstanceState
					.getParcelable("GettingTrackInfo");
			entangledState |= (pendingTrack != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restoring the title also finds and caches the title view, since setTrackTitle looks
			// it up lazily.
			if (statusText != null)
				setTrackTitle(statusText);
			
			showProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Cleared on each create, so refreshList's auto-play branch runs only if the flag is set
		// again later.
		pendingSync = false;		
		// True while the manager is still loading or expanding; the playlist then arrives through
		// the playlist receiver, so none is built here.
		boolean isLoaded = Radio102497_PlaylistManager
				.isLoadingOrExpanding(this);
		if (!isLoaded)
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio102497_track_types, R.array.Radio102497_track_files);
			
			// Set up the sound item list.
			if (playlistExpandable)
			{
				needRefreshAction = true;
				
				// Load the saved playlist with a one-day maximum age, or
				// reload it right away when track info is being restored.
				loadPlaylist(!entangledState ? 86400000L : 0L);
			}
			else
			{
				// Non-expandable playlists are built at once from the four resource arrays and
				// shown immediately, with repeat OFF and the current playlist mode, which falls
				// back to SEQUENTIAL while neither a playlist nor the service is available.
				playlist = new PlaylistExpander(this)
						.setName("Radio102497/radio_playlist_476806_491009_102497")
						.setTracks(
								this,
								R.array.Radio102497_track_files,
								R.array.Radio102497_track_titles,
								R.array.Radio102497_track_descriptions,
								R.array.Radio102497_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		}
		else
		{
			// On a fresh start during a busy load the refresh action follows expandability; after
			// recreation the flags restored above already set it.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio102497_track_types, R.array.Radio102497_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// The spinner is shown only for an expansion; a plain load runs without it.
			if (Radio102497_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Make volume controls control music volume by default.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		
		AudioSessionHelper.init(this);
		
		// Save the rotation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Recorded once per creation; -1 remains if no display is returned.
		if (display != null)
			rotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The adapter position is shifted by listOffset to index the playlist, but each menu item
		// stores the unshifted position as its id, which onContextItemSelected shifts again.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position + listOffset;
		AudioItem item = null;

		if (playlist != null && playlist.isValidIndex(pos))
		{
			item = playlist.getItem(pos);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Group numbers pick the action in onContextItemSelected: 6 track info, 1
				// ringtone, 2 notification, 3 alarm, 4 share.
				menu.add(
						6,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires isTelephony, so it is left out on devices reporting
			// no phone type.
			if (ringtoneEnabled && isTelephony())
				menu.add(
						1,
						info.position,
						0,
						R.string.audio_context_menu_ringtone);

			if (notificationEnabled)
				menu.add(
						2,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);

			if (alarmEnabled)
				menu.add(
						3,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);

			if (shareEnabled)
				menu.add(
						4,
						info.position,
						0,
						R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		// An id of -1 goes straight to the superclass; any other id is the list position stored by
		// onCreateContextMenu, shifted by listOffset to a playlist index.
		int id = item.getItemId();
		boolean result = true;

		if (id != -1)
		{
			int pos = id + listOffset;
			switch (item.getGroupId())
			{
			case 6:
			{
				// Show the track info.
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null)
					{
						audioItem.getType().isLiveStream();

						// onPrepareDialog reads pendingTrack for DIALOG_GET_TRACK_INFO and starts
						// the matching metadata task for this item.
						pendingTrack = audioItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			}

			case 1:
			{
				if (ringtoneEnabled)
					setItemAsSound(
							pos,
							RingtoneManager.TYPE_RINGTONE);
				break;
			}

			case 2:
			{
				if (notificationEnabled)
					setItemAsSound(
							pos,
							RingtoneManager.TYPE_NOTIFICATION);
				break;
			}

			case 3:
			{
				if (alarmEnabled)
					setItemAsSound(
							pos,
							RingtoneManager.TYPE_ALARM);
				break;
			}

			case 4:
			{
				Intent shareIntent = null;

				if (shareEnabled)
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							// Share text for a context-menu item falls back to listening_to with
							// the app title when the built text is empty.
							String pickedText = getNowPlayingText(audioItem);
							if (pickedText.length() == 0)
							{
								pickedText = getString(
										R.string.listening_to,
										MenuHelper.getTitle(this, themeId));
							}

							// Format the text.
							shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									Intent.EXTRA_TEXT,
									pickedText);
						}
						else
						{
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			}

			// Groups 14 and 15 both play the chosen track; 16 and 17 pause or stop only when that
			// track is the service's current one on a matching playlist, and they disable
			// auto-resume first.
			case 14:
			{
				playTrack(pos);
				break;
			}

			case 15:
			{
				playTrack(pos);
				break;
			}

			case 16:
			{
				if (audioService != null && playlist != null)
				{
					boolean isActiveItem = (playlist
							.matches(audioService.getPlaylist()) && playlist
							.isCurrentIndex(pos));
					if (isActiveItem)
					{
						audioService.refresh();
						audioService.setAutoResume(false);
						
						// Signal the service to pause.
						Intent serviceIntent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			}

			case 17:
			{
				if (audioService != null && playlist != null)
				{
					boolean isActiveItem = (playlist
							.matches(audioService.getPlaylist()) && playlist
							.isCurrentIndex(pos));
					if (isActiveItem)
					{
						audioService.refresh();
						audioService.setAutoResume(false);
						
						// Signal the service to stop.
						Intent serviceIntent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			}

			case 18:
			{
				if (audioService != null && playlist != null)
				{
					// For the playing track this rewinds the service and clears cached progress;
					// for any other track it only clears cached progress, which needs the bound
					// cache service. The list redraws only when something was cleared.
					boolean progressCleared;
					boolean isActiveItem = (playlist
							.matches(audioService.getPlaylist()) && playlist
							.isCurrentIndex(pos));
					if (isActiveItem)
					{
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						
						// Clear the progress of the selected track.
						if (cacheService != null)
						{
							cacheService.setProgress(
									playlist.getUriAt(pos),
									0);
						}
						progressCleared = true;
					}
					else if (cacheService != null)
					{
						// Clear the progress of the selected track.
						cacheService.setProgress(
								playlist.getUriAt(pos),
								0);
						progressCleared = true;
					}
					else
					{
						progressCleared = false;
					}

					if (progressCleared)
					{
						// Update the list UI.
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
				}
				break;
			}

			case 19:
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null)
					{
						// Without a bound cache service the same request is sent as a DELETE
						// intent carrying the URI to AudioCacheService.
						if (cacheService != null)
						{
							cacheService.deleteCached(audioItem.getUri());
						}
						else
						{
							Intent i = new Intent(
									"com.mivorio.dev491009.app476806.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							i.putExtra(
									"com.mivorio.dev491009.app476806.extra.FROM_URI",
									audioItem.getUri());
							startService(i);
						}
					}
				}
				break;
			}

			case 11:
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(pos);
					// Live streams and non-downloadable items are skipped; groups 11 and 12 differ
					// only in the last boolean, which the intent path sends as the AUTOPLAY extra.
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getType().isLiveStream())
					{
						if (cacheService != null)
						{
							cacheService.download(audioItem.getUri(), false, true);
						}
						else
						{
							Intent i = new Intent(
									"com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							i.putExtra(
									"com.mivorio.dev491009.app476806.extra.FROM_URI",
									audioItem.getUri());
							i.putExtra(
									"com.mivorio.dev491009.app476806.extra.AUTOPLAY",
									true);
							startService(i);
						}
					}
				}
				break;
			}

			case 12:
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getType().isLiveStream())
					{
						if (cacheService != null)
						{
							cacheService.download(audioItem.getUri(), false, false);
						}
						else
						{
							Intent i = new Intent(
									"com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							i.putExtra(
									"com.mivorio.dev491009.app476806.extra.FROM_URI",
									audioItem.getUri());
							i.putExtra(
									"com.mivorio.dev491009.app476806.extra.AUTOPLAY",
									false);
							startService(i);
						}
					}
				}
				break;
			}

			case 13:
			{
				// Cancelling needs the bound cache service; with none, the selection is ignored.
				if (playlist != null && cacheService != null)
				{
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null)
					{
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			}

			default:
				// Unknown groups go to the superclass, and its result is returned.
				result = super.onContextItemSelected(item);
			}
		}
		else
			result = super.onContextItemSelected(item);

		return (result);
	}

	/**
	 * Maps the three RingtoneManager types to their label strings; any other value throws
	 * IllegalArgumentException, so callers must pass only those types.
	 */
	private String getTypeLabel(int type)
	{
		String keyword = "";
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			keyword = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			keyword = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			keyword = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return keyword;
	}

	/**
	 * Checks storage, playlist, index, live stream and, for ringtones, a phone radio, showing a
	 * toast for the first check that fails. Only when all pass does it send the item, the playlist
	 * folder and the type to SetRingtoneService; the ringtone receiver is registered for the
	 * broadcasts that follow.
	 */
	private void setItemAsSound(int position, int type)
	{
		// External storage must be mounted; the failure message names the sound type through
		// getTypeLabel.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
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
					String keyword = "";
					if (item.getType().isLiveStream())
					{
						keyword = getTypeLabel(type);
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, keyword),
								Toast.LENGTH_LONG).show();
					}
					else if (!isTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String keyword = getTypeLabel(type);
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, keyword),
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id)
	{
		// Positions that fall below zero after the offset do not play, but the superclass is
		// notified either way.
		int pos = position + listOffset;
		if (pos >= 0)
		{
			playTrack(pos);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Sets the playlist's current index, then fetches the item from the adapter at the same index;
	 * nothing reaches the service unless it is bound and that item is non-null. After starting
	 * playback it clears the cached title view, because updateNowPlaying only rewrites the title
	 * when that view is null. When not yet bound it binds with the same play intent instead of
	 * updating.
	 */
	void playTrack(final int trackIndex)
	{
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null)
		{
			// Apply the current playlist to the service.
			audioService.setPlaylist(playlist);

			// Signal the service to play the selected track.
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent i = new Intent(audioService.getPlayAction(), null,
					Radio102497.this, audioService.getClass());
			i.putExtra("com.mivorio.dev491009.app476806.extra.TRACK_INDEX", trackIndex);
			startService(i);

			trackTitleView = null;
			// bindPending stops onStart from issuing a second bind while this request is
			// outstanding.
			if (!serviceBound)
			{
				bindPending = true;
				bindService(i, audioConnection,
						Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}

	// Whether the cache service holds a downloaded file for the given track.
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * The text goes into statusText even when the view is missing, so onSaveInstanceState still
	 * has it; the view is found lazily and cached.
	 */
	private void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	void setTimeText(String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	void setTrackTitleText(String text)
	{
		setTrackTitle(text);
	}

	/**
	 * A missing TelephonyManager counts as telephony; only an explicit PHONE_TYPE_NONE returns
	 * false.
	 */
	private boolean isTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The share item gets a ShareActionProvider only when hasShareAction is set and is removed
	 * otherwise. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested by showRefreshProgress before the menu existed is applied here once the item is
	 * found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (hasShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);	
			if (showProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		int option = item.getItemId();

		// The shuffle items change the mode but leave handled false, so they still pass to
		// MenuHelper and then the superclass.
		switch (option)
		{
		case R.id.stop:
			if (audioService != null)
			{
				// Stop playback.
				Intent i = new Intent(audioService.getStopAction(), null,
						Radio102497.this, audioService.getClass());
				startService(i);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The list position is saved before expanding, so refreshList can restore it when the
			// expanded playlist arrives.
			saveListState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			{
				Intent shareIntent = buildShareIntent(); 
				startActivity(shareIntent);
			}
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;

		}
		
		if (!handled)
		{
			handled = MenuHelper.handleMenuItem(this, item);
		}

		if (handled)
			return true;

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Applies the mode to both the local playlist and the service's playlist object, which can be
	 * different objects, then stores its name under PLAYLIST_MODE; the toast appears only for
	 * non-empty text, so menu calls passing null stay silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText)
	{
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
		
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev491009.app476806.AudioActivity",
				Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor prefs = settings.edit();
			if (prefs != null)
			{
				prefs.putString("PLAYLIST_MODE", mode.name());
				prefs.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Repeat mode goes to the service through its own setter rather than its playlist, then to the
	 * local playlist, and is stored under REPEAT_MODE in the same preferences file as the playlist
	 * mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null)
			playlist.setRepeatMode(mode);
		
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev491009.app476806.AudioActivity",
				Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor prefs = settings.edit();
			if (prefs != null)
			{
				prefs.putString("REPEAT_MODE", mode.name());
				prefs.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Reuses one Toast, so quick successive mode changes replace the visible text instead of
	 * queuing new toasts.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Created on the thread that builds the activity; onPrepareDialog posts track-info tasks
	 * through it.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);

		// Let the system handle the back button.
		super.onBackPressed();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		MenuHelper.updateActionBar(actionBar, themeId);
		
		// The default play mode is read at each start, so a changed preference applies when the
		// screen returns.
		PlayerType type = PodcastPreferences.getDefaultPlayMode(this);
		playerType = type;

		// Binding happens at most once until onStop resets both flags; bindPending covers the time
		// before serviceBound is set.
		if (!serviceBound && !bindPending)
		{
			bindPending = true;
			Intent serviceIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev491009.app476806.extra.PLAYER_TYPE",
					3);
			bindService(serviceIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only when none is held, and onStop unregisters
		// and clears it, so registrations stay paired with unregistrations.
		if (audioReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev491009.app476806.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev491009.app476806.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev491009.app476806.broadcast.POSITION_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev491009.app476806.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio102497$AudioServiceReceiver(
					this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET");
			intentFilter
					.addAction("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio102497$SetRingtoneReceiver(
					this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio102497$PlaylistManagerReceiver(
					this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Brings the controls up to date after being stopped; it does nothing until the service is
		// bound.
		updateNowPlaying();
	}

	/**
	 * Feature switches read by onCreateOptionsMenu, onCreateContextMenu and onContextItemSelected
	 * to decide which share and sound entries appear and act.
	 */
	private boolean hasShareAction = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean ringtoneEnabled = false;

	/**
	 * serviceBound is true while audioConnection is bound; bindPending marks a bind request whose
	 * connection has not yet been reflected in it.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;

	@Override
	protected void onStop()
	{
		super.onStop();

		// Only expandable playlists are saved, and not while the manager reports it is already
		// saving or expanding.
		if (playlistExpandable
				&& !Radio102497_PlaylistManager
						.isSavingOrExpanding(this))
			savePlaylist();

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are cleared so setTrackTitle, setTimeText and the audio receiver look them
		// up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	/**
	 * True only when both the service and the local playlist exist and the local one matches the
	 * service's playlist; receivers use it to decide whether broadcasts concern this screen.
	 */
	final boolean isPlayingCurrentPlaylist()
	{
		boolean isCurrent;
		if (audioService != null && playlist != null)
		{
			isCurrent = playlist
					.matches(audioService.getPlaylist());
			return isCurrent;
		}
		return false;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track placeholder, plus the URI when
	 * the current item shows it. Without a service track it formats the playlist's current item
	 * through getNowPlayingText. If both give nothing it shares listening_to with the app title.
	 */
	private Intent buildShareIntent()
	{
		String nowPlaying = "";
		if (audioService != null
				&& audioService.hasCurrentTrack())
		{
			String title = audioService.getNowPlayingText();
			if (title != null
					&& title.length() > 0
					&& !title.equals(getString(R.string.no_track)))
			{
				nowPlaying = getString(
						R.string.listening_to,
						title);
			}
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null && item.showsUri())
			{
				if (nowPlaying.length() > 0)
					nowPlaying += " ";
				nowPlaying += item.getUri();
			}
		}
		else if (playlist != null
				&& playlist.getCurrentIndex() != -1)
		{
			AudioItem item = playlist.getCurrentItem();
			nowPlaying = getNowPlayingText(item);
		}

		if (nowPlaying.length() == 0)
		{
			nowPlaying = getString(R.string.listening_to,
					MenuHelper.getTitle(this, themeId));
		}

		// Format and set the text.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	private int rotation = -1;

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();

		// Scroll and current track are saved on every pause, so refreshList and a later launch can
		// restore them.
		saveListState();

		retainingConfig = false;
	}

	/**
	 * Saves the first visible row and its top offset, so setSelectionFromTop in refreshList puts
	 * the same row at the same height; a row 5 scrolled up by 30 pixels stores 5 and -30, and an
	 * empty list stores the position with top 0.
	 */
	private void saveListState()
	{
		int currentPos = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = (topView == null) ? 0 : topView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor prefs = settings.edit();
			if (prefs != null)
			{
				prefs.putInt("listIndex", currentPos);
				prefs.putInt("listTop", top);

				if (playlist != null)
				{
					prefs.putString("playerState",
							playlist.getPlayerState().name());
					prefs.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				prefs.commit();
			}
		}
	}

	private boolean retainingConfig;
	boolean pendingSync;

	private CacheSyncTask8 loadTask;

	private MenuItem refreshItem;

	private boolean showProgress;
	private boolean needRefreshAction;

	/**
	 * Before the options menu exists refreshItem is null, so the request is stored in showProgress
	 * and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgress = false;
		}
		else
		{
			// Show it once the menu has been created.
			showProgress = true;
		}
	}

	/**
	 * Also clears any deferred request, so a later menu creation will not start the spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		showProgress = false;
	}

	/**
	 * Asks the manager service to load the saved JSON playlist with the given maximum age in
	 * milliseconds; the playlist receiver handles the loaded and not-loaded broadcasts.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent serviceIntent = new Intent(
				"com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.action.LOAD", null, this,
				Radio102497_PlaylistManager.class);
		serviceIntent
				.putExtra(
						"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
						"Radio102497_playlist.json");
		serviceIntent.putExtra(
				"com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(serviceIntent);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists are refreshed on restart: an EXPANDED status expands again, a
		// SAVED status reloads with the one-day age, and other statuses keep the current list.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio102497_PlaylistManager
					.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	/**
	 * Creates the adapter on first use, otherwise swaps its playlist, then restores the scroll
	 * saved by saveListState, defaulting to the first row. If pendingSync is set and the service
	 * is bound, track 0 plays when the service is idle, or when it is paused on a different
	 * playlist; a service paused on this playlist is left alone. The flag is cleared in both
	 * cases.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio102497));
			}
			else
			{
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(playlist);
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null)
			{
				int currentPos = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(currentPos, top);
			}

			if (pendingSync
					&& playlist != null
					&& audioService != null)
			{
				boolean differentPlaylist = !playlist
						.matches(audioService.getPlaylist());
				boolean pendingResume = audioService
						.isIdle();
				boolean pendingStart = audioService
						.isPaused();
				if (pendingResume || (pendingStart && differentPlaylist))
				{
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Does nothing unless the service is bound and on this playlist. The title is written only
	 * when the cached view is null, which is why playTrack and onStop clear it. A position of -1
	 * shows 0:00, and while playing positionUpdater is posted once, one second later.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null
				&& isPlayingCurrentPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				int trackPosition = audioService.getPosition();
				if (trackPosition != -1)
				{
					setTimeText(TimeFormatter.format(trackPosition));
				}
				else
				{
					setTimeText("0:00");
				}

				if (audioService.isPlaying())
				{
					if (currentTimeView != null)
						currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	void updatePlayPauseButtons(boolean isPlaying)
	{
		// The buttons show the playing state only when the service plays this screen's playlist,
		// so playback of another playlist leaves the play button visible here.
		isPlaying = (isPlaying && isPlayingCurrentPlaylist());

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean blinkVisible = false;

	/**
	 * The track-info strings are shown by onPrepareDialog and saved in onSaveInstanceState, so an
	 * open info dialog survives recreation.
	 */
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingTrack;
	TrackInfoTask infoLoadTask;

	/**
	 * The info layout is inflated when its dialog is created and kept in trackInfoView, so
	 * onPrepareDialog can fill it each time the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case DIALOG_CONNECTION_ERROR:
			dialog = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info,
					null);

			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(
					trackInfoView).setPositiveButton(android.R.string.ok,
					new ClearPlayFlagOnClickAlt(this))
					.setOnCancelListener(
							new ClearPlayFlagOnCancelAlt(this)).create();
			break;

		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTrackInfoOnDismissAlt(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	boolean showingTrackInfo;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		case DIALOG_TRACK_INFO:
			// Each optional field shows or hides its heading, divider and text together, hiding
			// all three when the value is empty; only the title has a fallback string.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView text;
				View line;
				View title;

				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					}
					else
					{
						titleText
								.setText(getString(R.string.track_has_no_title));
					}
				}

				title = trackInfoView
						.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0)
				{
					if (title != null)
						title.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (title != null)
						title.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

				title = trackInfoView
						.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0)
				{
					if (title != null)
						title.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (title != null)
						title.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

				title = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null
						&& trackInfoYear.length() > 0)
				{
					if (title != null)
						title.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (title != null)
						title.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

				title = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0)
				{
					if (title != null)
						title.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (title != null)
						title.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

				title = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView
						.findViewById(R.id.description_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0)
				{
					if (title != null)
						title.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						// The scroll is posted to the view so it runs later on the UI thread,
						// after the new description text has been set.
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView
									.post(new ScrollToPositionTaskAlt(this,
											scrollView));
						}
					}
				}
				else
				{
					if (title != null)
						title.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
			break;
		case DIALOG_GET_TRACK_INFO:
			// Live streams use the remote task on the URI, assets the asset task on a descriptor
			// opened relative to the playlist folder, and other items the file task; the running
			// task is kept in infoLoadTask so onDestroy can cancel it.
			final AudioItem item = pendingTrack;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					pendingTrack = item;
					final ShoutcastMetadataCallback callback = new ShoutcastMetadataCallback(
							this, item);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					infoLoadTask = remoteTask;
					remoteTask.execute(new String[] { item.getUri() });
				}
				else
				{
					pendingTrack = item;
					final RadioMetadataCallbackAlt callback = new RadioMetadataCallbackAlt(
							this, item);
					if (item.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoLoadTask = assetTask;
						try
						{
							String fileName = item.getUri();
							
							String assetsFolder = playlist != null ? playlist.getFolder() : null;
							// A folder radio and a URI a.mp3 open radio/a.mp3; a null or empty
							// folder opens the URI unchanged.
							if (assetsFolder != null
									&& !"".equals(assetsFolder))
								fileName = assetsFolder + "/" + fileName;

							AssetFileDescriptor file = getAssets().openFd(
									fileName);
							assetTask.execute(new AssetFileDescriptor[] { file });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							infoLoadTask = null;
							pendingTrack = null;
							if (handler != null)
								handler.post(new ShowTrackInfoTaskAlt(this,
										item));
						}
					}
					else
					{
						FileInfoTask fileTask = new FileInfoTask(callback);
						infoLoadTask = fileTask;
						fileTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else
			{
				// With no pending track nothing is fetched; a task built with only the activity is
				// posted instead.
				if (handler != null)
					handler.post(new UnableToGetTrackInfoTaskAlt(this));
			}

			break;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves list scroll, dialog and track-info state, refresh flags and status text; onCreate
		// reads all of these back except listState, which onRestoreInstanceState keeps for
		// onResume.
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrack != null)
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				// The scroll offset is refreshed only while the info dialog is showing; otherwise
				// the key is not written and onCreate restores 0.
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

		outState.putBoolean("StartProgressWhenActionReady", showProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	int trackInfoScrollY;
	
	private Parcelable listState;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A saved list scroll is applied once and then dropped, so later resumes keep the user's
		// own position.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}
	
	boolean serviceStarted;
	
	PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	private static final int DIALOG_CONNECTION_ERROR = 0;

	/**
	 * Wraps a task built with this activity; the audio receiver starts it on Paused and stops it
	 * on Playing, Preparing or Stopped.
	 */
	ProgressTicker periodicTimer = new ProgressTicker(new BlinkIndicatorTask(this));

	/**
	 * Posted by updateNowPlaying one second after a refresh while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateTask(this);

	@Override
	protected void onDestroy()
	{
		// Cancels any running track-info task with interruption and drops the service and
		// background image references so they are not held after destruction.
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		if (infoLoadTask != null)
		{
			final boolean interruptThread = true;
			infoLoadTask.cancel(interruptThread);
			infoLoadTask = null;
		}
		pendingTrack = null;
		audioService = null;

		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	AudioService audioService;

	/**
	 * The single connection used for every bind and unbind of the audio service in this class.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection14(this);

	private Radio102497$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * If the service already holds a different playlist object that does not match, it returns
	 * without touching the service. For a matching copy it carries over the playing track: the
	 * service playlist's index if it still points at the current item, else that item's position
	 * in the new playlist by identity and then by URI. The new playlist then takes the service's
	 * playback state and replaces the service's playlist; with no service playlist it is set
	 * directly.
	 */
	void applyPlaylistToService(Playlist playlist)
	{
		if (audioService != null && playlist != null)
		{
			Playlist p = audioService.getPlaylist();
			if (p != null)
			{
				Playlist.checkState();
				if (p != playlist)
				{
					if (!p.matches(playlist))
					{
						// This is not the current playlist.
						return;
					}

					int index = p.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(p.getItem(index),
									audioService.getCurrentItem()))
					{
						// Find the track corresponding to the previously
						// playing track.
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = playlist
									.indexOf(currentItem);
							if (index == -1)
							{
								index = playlist
										.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index of -1, from a missing current item or a failed search, leaves the
					// new playlist's own current index unchanged.
					if (playlist.isValidIndex(index))
					{
						playlist.setCurrentIndex(index);
					}
				}

				// Apply the service's playback state to the new playlist.
				playlist.setPlaybackState(audioService.getState());
			}

			// Apply the playlist to the service.
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	/**
	 * Builds a playlist without tracks set, publishes it as the manager's current playlist, and
	 * sends the manager the four track arrays and the file name with a request to save after
	 * expanding. The playlist receiver picks up the result on PLAYLIST_EXPANDED. If the builder
	 * returns null, a toast is shown and the existing list is rebound.
	 */
	final void expandPlaylist()
	{
		Intent serviceIntent = new Intent(
				"com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio102497_PlaylistManager.class);

		Playlist newFile = new PlaylistExpander(this)
				.setName("Radio102497/radio_playlist_476806_491009_102497")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (newFile != null)
		{
			Radio102497_PlaylistManager.setCurrentPlaylist(newFile);

			// Pass the track resources to expand.
			serviceIntent.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio102497_track_files);
			serviceIntent.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio102497_track_titles);
			serviceIntent
					.putExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio102497_track_descriptions);
			serviceIntent.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio102497_track_types);

			// Specify the filename to save the expanded playlist.
			serviceIntent
					.putExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
							"Radio102497_playlist.json");
			serviceIntent.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(serviceIntent);

			// Show the refresh progress indicator.
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Publishes this playlist as the manager's current playlist before starting the SAVE action
	 * with the same JSON file name used for loading and expanding.
	 */
	final void savePlaylist()
	{
		Intent serviceIntent = new Intent(
				"com.mivorio.dev491009.app476806.Radio102497.PlaylistManager.action.SAVE", null, this,
				Radio102497_PlaylistManager.class);
		serviceIntent
				.putExtra(
						"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
						"Radio102497_playlist.json");
		Radio102497_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}
	
	/**
	 * The local playlist's mode wins, then the service's, then SEQUENTIAL; the initial null check
	 * on the fresh local always passes.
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
	 * Held so onStop can unregister the same instances onStart registered, and so onStart creates
	 * each only once.
	 */
	private Radio102497$PlaylistManagerReceiver playlistReceiver;
	private Radio102497$AudioServiceReceiver audioReceiver;
}
