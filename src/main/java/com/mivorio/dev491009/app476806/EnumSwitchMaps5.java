/*
 * Holds lookup tables that map the ordinals of StorageError, PlaybackState and RepeatMode to fixed
 * case numbers from 1 upward, for use in switch statements. Each array has one slot per enum
 * constant, and any slot not assigned stays 0. Every assignment is wrapped in its own
 * NoSuchFieldError handler. A constant missing at run time then leaves only its slot at 0 and does
 * not stop the class from initializing.
 */
package com.mivorio.dev491009.app476806;

final class EnumSwitchMaps5 {
    /**
     * Sized from values().length, so any ordinal of StorageError indexes within bounds.
     */
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$StorageError = new int[StorageError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

    static {
        try {
            // Example: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3,
            // whatever their ordinals are.
            $SwitchMap$com$mivorio$dev491009$app476806$StorageError[StorageError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev491009$app476806$StorageError[StorageError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev491009$app476806$StorageError[StorageError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        // Allocated inside the static block, after the StorageError entries are filled, so the
        // order of initialization follows the source.
        $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState = new int[PlaybackState.values().length];

        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            // Paused maps to 4, following Preparing 1, Stopped 2 and Playing 3.
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        // RepeatMode gets its own table: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
