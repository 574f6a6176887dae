/*
 * Fills three static int tables, one per enum, that map each constant's ordinal to a case number
 * starting at 1, e.g. playbackStateId[PlaybackState.Paused.ordinal()] is 4. Each table is sized to
 * its enum's values().length, so any constant not listed maps to 0.
 */
package com.mivorio.dev491009.app476806;

// Ordinal lookup tables used by switch statements over these enums
final class SwitchMaps4 {
    static final int[] playlistErrorId = new int[PlaylistError.values().length];

    static final int[] playbackStateId;

    static final int[] repeatModeId;

    static {
        // Each assignment has its own try, so a constant missing at run time throws a
        // NoSuchFieldError that is swallowed, leaving only that slot 0.
        try {
            playlistErrorId[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorId[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrorId[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The later tables are built in the same static block, so all three are filled before any
        // switch reads them.
        playbackStateId = new int[PlaybackState.values().length];
        try {
            playbackStateId[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateId[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateId[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateId[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        repeatModeId = new int[RepeatMode.values().length];
        try {
            repeatModeId[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeId[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeId[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
