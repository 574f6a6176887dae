/*
 * Connects the activity to the playback service. On connect it stores the service, sets
 * serviceBound, refreshes the now-playing UI, and reconciles playlists with the service.
 * Disconnecting only clears serviceBound.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection3 implements ServiceConnection {
        final Radio102525 radio;

        RadioServiceConnection3(Radio102525 radio) {
            this.radio = radio;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            radio.audioService = (AudioService) binder.getOwner();
            radio.serviceBound = true;
            radio.refreshNowPlayingUi();

            // startProgressTicker runs only when the service is paused while holding this
            // activity's list; no other state starts it here.
            if (radio.audioService != null && radio.isServicePlayingThisList() && radio.audioService.getState() == PlaybackState.Paused) {
                radio.startProgressTicker();
            }

            if (radio.playlist != null && radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                // An empty service takes the activity's playlist. If the two lists match, the
                // activity adopts the service's list so the display matches what the service
                // holds.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                    radio.audioService.setPlayerType(radio.playbackSource);
                } else if (radio.playlist.matches(servicePlaylist)) {
                    // From here the activity and its adapter share the service's Playlist
                    // instance.
                    radio.playlist = servicePlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setPlayerType(radio.playbackSource);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // When pendingSelectionRestore is set, the list adapter is refreshed and
                // refreshNowPlayingUi runs again, after the playlist choice above.
                if (radio.pendingSelectionRestore) {
                    radio.refreshListAdapter(radio.getListView());
                    radio.refreshNowPlayingUi();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            radio.serviceBound = false;
        }
    }
