/*
 * Builds three lookup tables, one per enum, each indexed by a constant's ordinal and holding a
 * fixed number from 1 upward for the listed constants. Example: PlaybackState.Paused maps to 4
 * wherever Paused sits in the enum's declared order. Each entry is set in its own try block, so a
 * constant missing at runtime leaves that slot 0 and the rest still fill.
 */
package com.mivorio.dev491009.app476806;

final class SwitchMaps6 {
	static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError = new int[PlaylistError.values().length];
	static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

	static {
		// NoSuchFieldError is raised when a named constant is absent from the enum at runtime;
		// catching it keeps class initialization from failing.
		try {
			$SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		// Each array is sized to the enum's current length; any constant not listed here keeps the
		// default 0.
		$SwitchMap$com$mivorio$dev491009$app476806$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}
		$SwitchMap$com$mivorio$dev491009$app476806$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			$SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
	}
}
