/*
 * Chosen per playlist; SHUFFLE makes Playlist draw a new random order whenever its order is
 * rebuilt.
 */
package com.mivorio.dev491009.app476806;

/**
 * Order in which a playlist's tracks are played.
 */
public enum PlaylistMode {
	SEQUENTIAL,
	SHUFFLE
}
