/*
 * Holds three tables that map the ordinals of PlaylistError, PlaybackState and RepeatMode to case
 * numbers starting at 1, so a switch can branch on an int. Each table has the full values() length
 * of its enum, and any unmapped slot stays 0, which matches no numbered case.
 */
package com.mivorio.dev491009.app476806;

final class SwitchMapHolder6 {
    /**
     * Example: if ERROR_LOADING has ordinal 0, slot 0 holds 2 after the static block runs.
     */
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

    static {
        try {
            // Each store sits in its own try so that a constant missing at run time raises
            // NoSuchFieldError and skips only that entry.
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }

        // Unlike the first table, this one and the RepeatMode table are created inside the static
        // block, after the PlaylistError entries are stored.
        $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState = new int[PlaybackState.values().length];
        
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }
        
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignore) {
        }

        $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode = new int[RepeatMode.values().length];
        
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }
    }
}
