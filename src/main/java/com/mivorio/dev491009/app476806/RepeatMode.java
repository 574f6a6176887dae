/*
 * The enum holds no state; each constant's ordinal follows the written order, with OFF first.
 */
package com.mivorio.dev491009.app476806;

/**
 * What happens when a track ends: stop after the last track, repeat the current track, or start
 * the playlist again after the last track.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
