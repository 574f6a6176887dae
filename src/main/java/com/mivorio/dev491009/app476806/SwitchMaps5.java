/*
 * Builds once, at class load, three arrays that turn enum ordinals into fixed case numbers
 * starting at 1. Each array is sized by its enum's values().length, so any constant not listed
 * keeps 0, which no case number uses. Example: if PlaybackState.Paused has ordinal 2, index 2 of
 * the PlaybackState array holds 4.
 */
package com.mivorio.dev491009.app476806;

// Ordinal lookup tables for switches over ErrorType, PlaybackState and RepeatMode.
final class SwitchMaps5 {
    /**
     * Sizing by values().length makes every ordinal of the running enum a valid index.
     */
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$ErrorType = new int[ErrorType.values().length];
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

    static {
        try {
            // NoSuchFieldError is caught per constant, so a constant missing from the enum at run
            // time leaves its slot 0 instead of failing class initialization.
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The other two arrays are created inside the static block, since their fields are
        // declared without initializers.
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
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode = new int[RepeatMode.values().length];
        try {
            // RepeatMode cases are numbered OFF 1, ONE_TRACK 2, ALL_TRACKS 3, independent of their
            // ordinals.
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

    SwitchMaps5() {
    }
}
