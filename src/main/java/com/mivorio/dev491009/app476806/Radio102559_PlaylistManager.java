/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a saved
 * playlist and checks its age, EXPAND appends tracks from string-array resources to the current
 * playlist, and SAVE writes that playlist to a named file. Results go out only as broadcasts, and
 * each stage is also written under STATUS in a private preferences file, so the static getStatus
 * helpers can read it from any context. The loaded or expanded playlist sits in a static field
 * that EXPAND, SAVE and callers of getPlaylist or setPlaylist all share. CANCEL is handled in
 * onStartCommand, which sets volatile flags that the worker checks after loading or expanding.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads, expands and saves the current playlist and
 * reports the outcome through broadcasts.
 */
public class Radio102559_PlaylistManager extends IntentService {
	/**
	 * Shared by all instances and by the static accessors. Only a successful LOAD or EXPAND, or
	 * setPlaylist, replaces it, and a failure leaves the previous playlist in place.
	 */
	private static Playlist currentPlaylist;

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Holds the job in progress so onStartCommand and onDestroy can cancel it. These run on the
	 * main thread while onHandleIntent runs on the worker, hence volatile.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore store;
	/**
	 * Last status passed to setStatus; broadcastError and the not-loaded broadcast copy it so
	 * receivers learn which stage ended the job.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by CANCEL and never reset, so every later LOAD or EXPAND handled by this instance
	 * reports a cancelled status.
	 */
	private volatile boolean cancelled;

	/**
	 * Returns the playlist only when the file loads and is fresh. Otherwise it returns null and
	 * records NOT_FOUND, STALE or ERROR_LOADING. If the store is cancelled, the caller's status
	 * stays.
	 */
	private Playlist loadPlaylist(String in, long expiryAge) {
		Playlist playlist = null;

		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is taken before loading, so the age is measured from when the load
				// began.
				long currentTime = System.currentTimeMillis();
				store.load(this, in);
				// A cancelled store that has not failed records nothing, leaving LOADING;
				// onHandleIntent then sees the cancel and records CANCELLED_LOADING.
				if (store.isCancelled() || store.isFailed()) {
					if (store.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// loaded
					long ageMillisecs = currentTime - store.timestamp;

					// A non-positive expiryAge turns the check off. With the default 86,400,000
					// ms, a file one hour old (3,600,000) is fresh, one 25 hours old (90,000,000)
					// is stale, and a future timestamp gives a negative age, which also counts as
					// stale.
					if (expiryAge > 0L
							&& (ageMillisecs < 0L || ageMillisecs > expiryAge)) {
						// stale
						setStatus(PlaylistStatus.STALE);
					} else {
						// fresh
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Kept apart from other read errors so the not-loaded broadcast can report
				// NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the persisted value, not the instance field, and returns UNKNOWN when nothing is
	 * stored yet. The preferences name must match the one in setStatus.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.mivorio.dev491009.app476806.Radio102559.PlaylistManager",
				MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String out) {
		// Needs both a playlist and a non-empty name; if either is missing it reports ERROR_SAVING
		// with whatever name was given.
		if (playlist != null && out != null && !"".equals(out)) {
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, out);

					// saved
					setStatus(PlaylistStatus.SAVED);

					// broadcast
					Intent intent = new Intent();
					// Sent only after save returns without an IOException, carrying the name of
					// the written file.
					intent.setAction(
							"com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(
							"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
							out);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();

					// error
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(out, null);
				}
			}
		} else {
			// error
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(out, null);
		}
	}

	/**
	 * Updates the field and the preferences file together. commit writes synchronously, so
	 * getStatus sees the new stage once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev491009.app476806.Radio102559.PlaylistManager",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Every failed or cancelled job ends here. STATUS always carries the current stage, while the
	 * file name and playlist id are added only when non-null.
	 */
	private void broadcastError(String out, String id) {
		Intent intent = new Intent();
		intent.setAction(
				"com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				"com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS",
				status.name());
		if (out != null) {
			intent.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
					out);
		}
		if (id != null) {
			intent.putExtra(
					"com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID",
					id);
		}
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is left alone while status is SAVING, so at shutdown only a pending or running
		// load is marked cancelled.
		if (status != PlaylistStatus.SAVING && store != null
				&& (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	public Radio102559_PlaylistManager() {
		super("Radio102559_PlaylistManager");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Actions carry this class's own prefix while the extra keys are shared; an unmatched
			// action does nothing.
			if ("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.action.LOAD"
					.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String in = intent
						.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
				// When the extra is absent the maximum age is 24 hours: 24 × 60 × 60 × 1000 =
				// 86,400,000 ms.
				final long expiryAge = intent.getLongExtra(
						"com.mivorio.dev491009.app476806.PlaylistManager.extra.MAX_AGE_MILLISECS",
						24L * 60L * 60L * 1000L);

				if (in != null && !"".equals(in)) {
					Playlist playlist = loadPlaylist(in, expiryAge);
					// Cancellation wins over a result. The flag, a cancelled store or an expander
					// cancelled earlier in this instance each give CANCELLED_LOADING, even if a
					// playlist came back.
					if ((cancelled)
							|| ((store != null && store.isCancelled()) || ((expander != null && expander
									.isCancelled())))) {
						// cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(in, null);
					} else if (playlist != null) {
						// loaded and parsed
						if (playlist != null) {
							// broadcast
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(
											"com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast goes out, so
							// receivers calling getPlaylist get the new one.
							currentPlaylist = playlist;
							broadcastIntent
									.putExtra(
											"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
											in);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// not loaded
						// broadcast
						Intent broadcastIntent = new Intent();
						// STATUS says why the playlist is missing: STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent
								.setAction(
										"com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent
								.putExtra(
										"com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS",
										status.name());
						broadcastIntent
								.putExtra(
										"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME",
										in);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// error
					setStatus(PlaylistStatus.ERROR_LOADING);
					// A null or empty name fails before any store is created.
					broadcastError(in, null);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Without a shared playlist there is nothing to expand, and the error carries no
				// id.
				Playlist playlist = currentPlaylist;
				String id = null;
				if (playlist != null) {
					id = playlist.getId();

					final int filesResId = intent
							.getIntExtra(
									"com.mivorio.dev491009.app476806.PlaylistManager.extra.FILES_RES_ID",
									0);
					final int titlesResId = intent
							.getIntExtra(
									"com.mivorio.dev491009.app476806.PlaylistManager.extra.TITLES_RES_ID",
									0);
					final int descriptionsResId = intent
							.getIntExtra(
									"com.mivorio.dev491009.app476806.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int trackTypesResId = intent
							.getIntExtra(
									"com.mivorio.dev491009.app476806.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);

					String out = intent
							.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");
					// A null name passes the empty-string test, so saveAfter can be true without a
					// name; savePlaylist then reports ERROR_SAVING.
					boolean saveAfter = !"".equals(out)
							&& intent
									.getBooleanExtra(
											"com.mivorio.dev491009.app476806.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											false);

					// Returns before any expander is built, so neither EXPANDED nor a save
					// follows.
					if (cancelled) {
						// cancelled
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						return;
					} else if (playlist != null) {
						// expand
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								// The four parallel arrays go to addTracks after the current
								// tracks are given to setTracks; build's result replaces the local
								// playlist.
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);

								playlist = expander.setTracks(playlist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					// Checked after build, so a cancel that arrives during expansion discards the
					// result and the shared playlist keeps its old tracks.
					if (expander != null && expander.isCancelled()) {
						// cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist != null) {
						// expanded
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// broadcast
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(
											"com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent
									.putExtra(
											"com.mivorio.dev491009.app476806.PlaylistManager.extra.PLAYLIST_ID",
											playlist.getId());
							sendBroadcast(broadcastIntent);
						}

						// A follow-up save overwrites EXPANDED with SAVING and then SAVED or
						// ERROR_SAVING.
						if (saveAfter) {
							savePlaylist(playlist, out);
						}
					} else {
						// error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.action.SAVE"
					.equals(action)) {
				// SAVING is recorded here and again inside savePlaylist. The save uses whatever
				// playlist is shared at this moment.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String out = intent
						.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, out);
			} else if ("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// CANCEL has already done its work in onStartCommand, so the queued copy has
				// nothing left to do.
				;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent joins the worker queue, so a cancel can reach
		// a job still running in onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev491009.app476806.Radio102559.PlaylistManager.action.CANCEL"
					.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
