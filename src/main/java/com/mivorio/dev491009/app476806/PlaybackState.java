/*
 * Four states with no data; their declaration order fixes their ordinal values.
 */
package com.mivorio.dev491009.app476806;

/**
 * State of the player, kept with the playlist so its rows can show the playing or paused track.
 */
public enum PlaybackState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
