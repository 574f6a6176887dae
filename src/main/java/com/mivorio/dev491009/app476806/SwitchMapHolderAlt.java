/*
 * Holds lookup tables from enum ordinals to case numbers for three enums. In listed order, storage
 * errors map to 1 through 3, playback states to 1 through 4 and repeat modes to 1 through 3, so
 * RepeatMode.ALL_TRACKS looks up 3. Each table is sized to its enum, and any constant not listed
 * keeps 0. Every store has its own try, so a constant absent at run time raises NoSuchFieldError,
 * which is caught, and the remaining entries are still filled.
 */
package com.mivorio.dev491009.app476806;

final class SwitchMapHolderAlt {

	static final int[] storageErrorMap = new int[StorageError.values().length];
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static {

		try{
			storageErrorMap[StorageError.ERROR_SAVING.ordinal()] = 1;
		} catch(final NoSuchFieldError e) {}

		try{
			storageErrorMap[StorageError.ERROR_LOADING.ordinal()] = 2;
		} catch(final NoSuchFieldError e) {}

		try{
			storageErrorMap[StorageError.ERROR_EXPANDING.ordinal()] = 3;
		} catch(final NoSuchFieldError e) {}

		playbackStateMap = new int[PlaybackState.values().length];

		try{
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch(final NoSuchFieldError e) {}

		try{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch(final NoSuchFieldError e) {}

		try{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch(final NoSuchFieldError e) {}

		try{
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch(final NoSuchFieldError e) {}

		repeatModeMap = new int[RepeatMode.values().length];

		try{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch(final NoSuchFieldError e) {}

		try{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch(final NoSuchFieldError e) {}

		try{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch(final NoSuchFieldError e) {}

  }
}
