/*
 * Fills three static int tables in the static initializer, mapping each enum constant's ordinal to
 * a case number from 1 upward so a switch can work on an int. A table's length follows
 * values().length, and any constant left unlisted stays 0, which no case label uses, so it lands
 * in default. Every assignment has its own try catching NoSuchFieldError, so a constant that no
 * longer exists when the class loads drops only that entry.
 */
package com.mivorio.dev491009.app476806;

/**
 * Ordinal lookup tables for switch statements over the playlist status,
 * playback state and repeat mode enums.
 */
final class EnumSwitchMapsAlt {

    /**
     * Slots for ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING hold 1, 2 and 3; all other
     * statuses read 0.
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
        // Preparing, Stopped, Playing and Paused get 1 to 4 in that order, whatever their ordinals
        // are.
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) { }

        $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode =
                new int[RepeatMode.values().length];
        // OFF, ONE_TRACK and ALL_TRACKS become 1, 2 and 3; numbering starts over in each table.
        try { $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) { }
    }
}
