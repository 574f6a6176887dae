/*
 * Holds lookup tables that map the ordinals of CacheFileError, PlaybackState and RepeatMode to
 * case numbers starting at 1, as used by a switch over these enums. Each array is sized from its
 * enum's values(), so any constant not listed maps to 0.
 */
package com.mivorio.dev491009.app476806;

final class EnumSwitchMap2 {

    static final int[] cacheErrorMap = new int[CacheFileError.values().length];
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;
    static {
        // Each assignment is guarded separately, so a constant absent at run time raises
        // NoSuchFieldError only for its own entry. That error is swallowed, and the slot stays 0.
        try {
            cacheErrorMap[CacheFileError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            cacheErrorMap[CacheFileError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            cacheErrorMap[CacheFileError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        // Example: playbackStateMap[PlaybackState.Paused.ordinal()] holds 4, so a switch on Paused
        // selects its fourth case.
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        // RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3.
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // ignore
        }
    }
}
