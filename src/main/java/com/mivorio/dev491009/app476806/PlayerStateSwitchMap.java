/*
 * Builds three tables indexed by enum ordinal that map listed constants to small numbers in listed
 * order: ErrorType and RepeatMode to 1 to 3, PlaybackState to 1 to 4. Any constant not listed
 * keeps the default 0. Each table is sized from values().length, so every current ordinal is in
 * range.
 */
package com.mivorio.dev491009.app476806;

/**
 * Holder for ErrorType, PlaybackState and RepeatMode ordinal mappings
 */
final class PlayerStateSwitchMap {
    static final int[] errorTypeMap = new int[ErrorType.values().length];
    static final int[] map;
    static final int[] repeatModeMap;

    static {
        try {
            // Each store has its own try. A constant missing at run time raises NoSuchFieldError,
            // which leaves that slot 0 while the later stores still run.
            errorTypeMap[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Ignored
        }

        try {
            errorTypeMap[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // Ignored
        }

        try {
            errorTypeMap[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // Ignored
        }

        map = new int[PlaybackState.values().length];

        try {
            map[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Ignored
        }

        try {
            map[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // Ignored
        }

        try {
            map[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // Ignored
        }

        try {
            // Example: map[PlaybackState.Paused.ordinal()] holds 4.
            map[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            // Ignored
        }

        repeatModeMap = new int[RepeatMode.values().length];

        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Ignored
        }

        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // Ignored
        }

        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // Ignored
        }
    }
}
