/*
 * Maps each constant's ordinal in CacheFileStatus, PlaybackState and RepeatMode to a case number
 * starting at 1. Each table is sized to its enum's values() length on class initialization. Listed
 * constants get 1, 2, 3 (and 4 for Paused), and unlisted constants keep 0.
 */
package com.mivorio.dev491009.app476806;

final class EnumSwitchMapForRadio102559 {
	// ordinal lookup tables for switches on CacheFileStatus, PlaybackState and RepeatMode
	static final int[] cacheFileStatus = new int[CacheFileStatus.values().length];
	static final int[] playbackState;
	static final int[] repeatMode;

	static {
		// Each entry has its own try, so a constant missing at run time raises NoSuchFieldError,
		// leaves only its slot at 0 and lets later entries fill.
		try {
			cacheFileStatus[CacheFileStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			cacheFileStatus[CacheFileStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			cacheFileStatus[CacheFileStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		playbackState = new int[PlaybackState.values().length];
		try {
			playbackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			playbackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			playbackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			playbackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
