/*
 * Passed to Playlist.moveToNext by AudioService: MANUAL from play and skip, COMPLETED from a
 * track's end.
 */
package com.mivorio.dev491009.app476806;

/**
 * Why the playlist moves to its next track: the listener asked for it, or the current track
 * completed. Only a completed track is repeated under RepeatMode.ONE_TRACK.
 */
public enum AdvanceReason {
	MANUAL,
	COMPLETED
}
