/*
 * Names the steps of a manager's load, expand and save runs, each with its own error or cancelled
 * outcome.
 */
package com.mivorio.dev491009.app476806;

/**
 * Status of a station's playlist manager, kept in its preferences under the constant's name and
 * sent with its broadcasts.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
