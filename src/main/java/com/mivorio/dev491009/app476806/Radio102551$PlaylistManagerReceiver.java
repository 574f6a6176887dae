/*
 * Reacts to playlist manager broadcasts for the Radio102551 screen. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it adopts the manager's current playlist and forces repeat off while keeping
 * the activity's playlist mode. It then hands the list to the bound audio service, carrying over
 * the service's current track, and refreshes the list view. A load also saves the playlist and
 * restarts the ticker when paused. PLAYLIST_NOT_LOADED starts an expansion, whose result comes
 * back here as PLAYLIST_EXPANDED, and an ERROR status of ERROR_EXPANDING hides the refresh
 * spinner.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102551$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio102551 radio;

	public Radio102551$PlaylistManagerReceiver(Radio102551 activity)
	{
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String s = intent.getAction();
		if("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
		{
			boolean flag;
			// flag is computed before radio.playlist is replaced. It is true only when a service
			// is bound and it either has no playlist or holds one matching the old activity
			// playlist.
			if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist))
				flag = false;
			else
				flag = true;
			// Each loaded playlist starts with repeat OFF. The mode is read before radio.playlist
			// is replaced, so the previous list's mode carries over.
			RepeatMode repeatmode = RepeatMode.OFF;
			PlaylistMode playlistmode = radio.getPlaylistMode();
			Playlist playlist1 = Radio102551_PlaylistManager.getCurrentPlaylist();
			if(playlist1 != null)
			{
				// radio.playlist changes only when the manager has a current playlist. With none,
				// this broadcast changes nothing.
				radio.playlist = playlist1;
				radio.playlist.setRepeatMode(repeatmode);
				radio.playlist.setPlaylistMode(playlistmode);
				// Hand the loaded playlist to the service, keeping its current track when it plays the same list
				syncPlaylist:
				if(radio.audioService != null && playlist1 != null)
				{
					Playlist playlist2 = radio.audioService.getPlaylist();
					if(playlist2 != null)
					{
						Playlist.checkState();
						// When the service already holds this same object, no index remapping is
						// needed. Otherwise, a service playlist that does not match skips the
						// whole hand-over through break syncPlaylist and leaves the service on its
						// own list.
						if(playlist2 != playlist1)
						{
							if(!playlist2.matches(playlist1))
								break syncPlaylist;
							// The new list takes the service's current index when that index
							// points at the item the service is playing; otherwise the playing
							// item is searched for with indexOf, then by uri. Example: the
							// service's index 2 disagrees with its current item X, and the new
							// list holds X at 5 matched only by uri. indexOf gives -1, indexOfUri
							// gives 5, and the new current index becomes 5.
							int k = playlist2.getCurrentIndex();
							if(k == -1 || !AudioItem.isSame(playlist2.getItem(k), radio.audioService.getCurrentItem()))
							{
								AudioItem audioitem1 = radio.audioService.getCurrentItem();
								if(audioitem1 != null)
								{
									int l = playlist1.indexOf(audioitem1);
									if(l == -1)
										l = playlist1.indexOfUri(audioitem1.getUri());
									k = l;
								} else
								{
									k = -1;
								}
							}
							// An index of -1 or one out of range leaves the new list's current
							// index unchanged.
							if(playlist1.isValidIndex(k))
								playlist1.setCurrentIndex(k);
						}
						// The new list takes the service's playback state even when it is the same
						// object the service already holds.
						playlist1.setPlaybackState(radio.audioService.getState());
					}
					// refresh follows setPlaylist so the service acts on the replacement. The same
					// pair repeats below when flag is set.
					radio.audioService.setPlaylist(playlist1);
					radio.audioService.refresh();
				}
				radio.refreshListView(radio.getListView());
				// Only the load path saves here. The expand request from expandPlaylist already
				// carries SAVE_AFTER_EXPANDING.
				radio.savePlaylist();
				if(flag)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				radio.updatePlaybackUi();
				// When the service is paused on this playlist, the progress ticker restarts, as a
				// Paused state broadcast would do.
				if(radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getState() == PlaybackState.Paused)
				{
					if(radio.progressHelper != null)
						radio.progressHelper.start();
				}
			}
		} else
			if("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
			{
				// A NOT_LOADED result falls back to expandPlaylist, which starts an EXPAND request
				// and shows the refresh spinner.
				radio.expandPlaylist();
			} else
				if("com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
				{
					// Works like the PLAYLIST_LOADED branch, except that it neither saves nor
					// restarts the ticker.
					boolean flag1;
					if(radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist))
						flag1 = false;
					else
						flag1 = true;
					RepeatMode repeatmode1 = RepeatMode.OFF;
					PlaylistMode playlistmode1 = radio.getPlaylistMode();
					Playlist playlist = Radio102551_PlaylistManager.getCurrentPlaylist();
					if(playlist != null)
					{
						radio.playlist = playlist;
						radio.playlist.setRepeatMode(repeatmode1);
						radio.playlist.setPlaylistMode(playlistmode1);
						syncPlaylist:
						if(radio.audioService != null && playlist != null)
						{
							Playlist playlist3 = radio.audioService.getPlaylist();
							if(playlist3 != null)
							{
								Playlist.checkState();
								if(playlist3 != playlist)
								{
									if(!playlist3.matches(playlist))
										break syncPlaylist;
									int i = playlist3.getCurrentIndex();
									if(i == -1 || !AudioItem.isSame(playlist3.getItem(i), radio.audioService.getCurrentItem()))
									{
										AudioItem audioitem = radio.audioService.getCurrentItem();
										if(audioitem != null)
										{
											int j = playlist.indexOf(audioitem);
											if(j == -1)
												j = playlist.indexOfUri(audioitem.getUri());
											i = j;
										} else
										{
											i = -1;
										}
									}
									if(playlist.isValidIndex(i))
										playlist.setCurrentIndex(i);
								}
								playlist.setPlaybackState(radio.audioService.getState());
							}
							radio.audioService.setPlaylist(playlist);
							radio.audioService.refresh();
						}
						radio.refreshListView(radio.getListView());
						if(flag1)
						{
							radio.audioService.setPlaylist(radio.playlist);
							radio.audioService.refresh();
						}
					}
					// This runs whether or not a playlist arrived, so the spinner started by
					// expandPlaylist is cleared either way.
					radio.hideRefreshSpinner();
				} else
					if(!"com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.mivorio.dev491009.app476806.Radio102551.PlaylistManager.broadcast.ERROR".equals(s))
					{
						String s1 = intent.getStringExtra("com.mivorio.dev491009.app476806.PlaylistManager.extra.STATUS");
						if(s1 != null)
						{
							// Only an ERROR broadcast whose status is ERROR_EXPANDING hides the
							// spinner. A missing status is ignored, an unknown name makes valueOf
							// throw, and PLAYLIST_SAVED reaches no branch at all.
							PlaylistStatus playliststatus = PlaylistStatus.valueOf(s1);
							switch(playliststatus)
							{
							case ERROR_EXPANDING:
								radio.hideRefreshSpinner();
								break;

							default:
								break;
							}
						}
					}
	}
}
