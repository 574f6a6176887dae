/*
 * Tables that give each listed constant of PlaylistStatus, PlaybackState and RepeatMode a small
 * positive number, indexed by ordinal. Each array is sized to its enum's constant count. Listed
 * constants get 1, 2, 3 (and 4 for PlaybackState) in order, and any other slot stays 0.
 */
package com.mivorio.dev491009.app476806;

final class Radio102557SwitchMaps {
    /**
     * PlaylistStatus: ERROR_SAVING is 1, ERROR_LOADING is 2, ERROR_EXPANDING is 3, and any other
     * status reads 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one constant leaves just that
        // slot at 0 and the rest are still filled.
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // PlaybackState table: Preparing 1, Stopped 2, Playing 3, Paused 4. Example: indexing by
        // Paused.ordinal() yields 4.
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
        // RepeatMode table: OFF 1, ONE_TRACK 2, ALL_TRACKS 3. It is built last in the static
        // initializer.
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
