/*
 * Reacts to the playlist manager's broadcasts while the activity is started. LOADED and EXPANDED
 * both take the manager's static current playlist, give it the default repeat mode and the
 * activity's playlist mode, push it into the audio service through syncServicePlaylist and redraw
 * the list. LOADED also saves the playlist and refreshes the now-playing display, while EXPANDED
 * always hides the refresh progress. NOT_LOADED falls back to expanding the playlist, and ERROR
 * hides the progress only for ERROR_EXPANDING. SAVED has no effect here.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102570$PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio102570 activity;
        public Radio102570$PlaylistManagerReceiver(Radio102570 activity) {
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts true and is cleared when the service must not be handed this playlist
            // directly; it guards the later audioService calls.
            boolean syncAudioService = true;
            String action = intent.getAction();
            if ("com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // only hand the new playlist to the service if it is playing this one
                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                    // Because && binds tighter than ||, this is false when no service is bound or
                    // when the service holds a different non-null playlist; a service with a null
                    // playlist is still synced, and a null service can never reach the calls
                    // below.
                    syncAudioService = false;
                }
                // The repeat mode is reset to OFF on every load, so a mode chosen earlier is not
                // carried onto the loaded playlist.
                RepeatMode repeatMode = Radio102570.getDefaultRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                // If the manager has no current playlist nothing changes: the old playlist, list
                // and now-playing text stay as they were.
                Playlist currentPlaylist = Radio102570_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    activity.playlist = currentPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    // syncServicePlaylist copies the service's current index and state onto the
                    // new playlist and may hand it over itself; the explicit setPlaylist below
                    // does so only when the guard allowed it.
                    Radio102570.syncServicePlaylist(activity, activity.playlist);
                    Radio102570.refreshList(activity, activity.getListView());
                    // Writes the adopted playlist back through the manager, which also publishes
                    // it again as the manager's current playlist.
                    activity.savePlaylist();
                    if (syncAudioService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    Radio102570.isAlbumArtShown();
                    Radio102570.isTimeShown();
                    activity.updateNowPlayingUi();
                    // After a reload while paused, the time text resumes blinking to match the
                    // service state.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist()
                            && activity.audioService.getState() == PlaybackState.Paused) {
                        Radio102570.startBlinking(activity);
                    }
                    Radio102570.isCacheEnabled();
                }
            }
            else if ("com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved copy could be loaded, so the playlist is rebuilt by expansion; its
                // completion arrives later as PLAYLIST_EXPANDED or ERROR.
                activity.expandPlaylist();
            }
            else if ("com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same guard as in the loaded branch: skipped for a null service or a service
                // playing a different non-null playlist.
                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                    syncAudioService = false;
                }
                RepeatMode repeatMode = Radio102570.getDefaultRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist currentPlaylist = Radio102570_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    activity.playlist = currentPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    Radio102570.syncServicePlaylist(activity, activity.playlist);
                    Radio102570.refreshList(activity, activity.getListView());
                    if (syncAudioService) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    Radio102570.isCacheEnabled();
                }
                // The progress indicator started by expandPlaylist is hidden even when no playlist
                // was produced.
                activity.hideRefreshProgress();
            }
            else if ("com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev491009.app476806.Radio102570.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status is carried as a PlaylistStatus constant name; a missing status means
                // the error is ignored.
                String statusString = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status;
                    try {
                        status = PlaylistStatus.valueOf(statusString);
                    } catch (IllegalArgumentException e) {
                        // An unrecognised status name makes valueOf throw, and the broadcast is
                        // then ignored.
                        return;
                    }
                    switch (status) {
                        // Only an expansion failure needs UI work, since expansion is the only
                        // step that shows the refresh progress.
                        case ERROR_EXPANDING:
                            // stop progress indicator
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
