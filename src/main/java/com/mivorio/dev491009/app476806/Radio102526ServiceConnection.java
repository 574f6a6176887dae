/*
 * Connects the activity to the playback service. On connect it stores the service, sets
 * serviceBound, refreshes the now-playing display, and reconciles the activity's playlist with the
 * service's. On disconnect it only clears serviceBound.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio102526ServiceConnection implements ServiceConnection {
        final Radio102526 radio;

        Radio102526ServiceConnection(Radio102526 radio) {
            this.radio = radio;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            radio.audioService = (AudioService) binder.getOwner();
            radio.serviceBound = true;
            radio.updateNowPlaying();

            // progressTicker is started only when the service is paused on this activity's own
            // playlist.
            if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                radio.progressTicker.start();
            }

            if (radio.playlist != null && radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                // An empty service takes the activity's playlist. If the two lists match, the
                // activity adopts the service's list so the display matches what the service
                // holds.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                    radio.audioService.setPlayerType(radio.playerType);
                } else if (radio.playlist.matches(servicePlaylist)) {
                    // After this, the activity and the adapter both refer to the service's
                    // Playlist object.
                    radio.playlist = servicePlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setPlayerType(radio.playerType);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // With pendingListSync set, the list view is refreshed and updateNowPlaying runs a
                // second time, now against the list chosen above.
                if (radio.pendingListSync) {
                    radio.refreshList(radio.getListView());
                    radio.updateNowPlaying();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            radio.serviceBound = false;
        }
    }
