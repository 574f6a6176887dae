/*
 * Builds three static int tables, one per enum, that turn each constant's ordinal into a small
 * case number so a switch can branch on a plain int. Each table is sized from values().length, so
 * a constant not listed keeps 0, which matches no case label and falls to default. Each store sits
 * in its own try that swallows NoSuchFieldError, so a listed constant missing at run time only
 * skips its entry and the class still loads.
 */
package com.mivorio.dev491009.app476806;

/**
 * Ordinal lookup tables for switch statements over the playlist status,
 * playback state and repeat mode enums.
 */
final class EnumSwitchMaps3 {

    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING hold 1, 2
     * and 3, and every other status holds 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

    static {
        $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus =
                new int[PlaylistStatus.values().length];
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) { }

        $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState =
                new int[PlaybackState.values().length];
        // The four playback states get 1 to 4 in listed order; if Paused had ordinal 2, slot [2]
        // would hold 4.
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) { }

        $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode =
                new int[RepeatMode.values().length];
        // Case numbers restart at 1 in each table, so they are only meaningful against the table
        // they come from.
        try { $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) { }
    }
}
