/*
 * Stored by name in a saved playlist file and read back there with valueOf.
 */
package com.mivorio.dev491009.app476806;

/**
 * How a playlist came about: built automatically from a station's resource arrays.
 */
public enum PlaylistSource {
	AUTOMATIC
}
