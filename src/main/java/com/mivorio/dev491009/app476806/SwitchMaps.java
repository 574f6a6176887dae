package com.mivorio.dev491009.app476806;

// Ordinal lookup tables for switch statements over enums.
final class SwitchMaps {
    /**
     * Each array maps an enum ordinal to a case number starting at 1. Constants not listed stay 0,
     * which matches no case.
     */
    static final int[] playlistResultMap;
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;
    
    static {
        // Sized from values(), so every ordinal of the enum in use indexes in bounds.
        playlistResultMap = new int[PlaylistResult.values().length];
        try {
            // Each entry has its own try, so one missing constant drops only that entry and the
            // rest are still filled.
            playlistResultMap[PlaylistResult.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            // Ignore, field may not exist for this enum value
        }
        try {
            playlistResultMap[PlaylistResult.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            // Ignore, field may not exist for this enum value
        }
        try {
            playlistResultMap[PlaylistResult.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            // Ignore, field may not exist for this enum value
        }
        // For example, a switch on Paused reads playbackStateMap[Paused.ordinal()] and jumps to
        // case 4.
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            // Ignore, field may not exist for this enum value
        }
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            // Ignore, field may not exist for this enum value
        }
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            // Ignore, field may not exist for this enum value
        }
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
            // Ignore, field may not exist for this enum value
        }
        // The case numbers come from this block, so reordering RepeatMode does not change them.
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            // Ignore, field may not exist for this enum value
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            // Ignore, field may not exist for this enum value
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            // Ignore, field may not exist for this enum value
        }
    }
}
