/*
 * Builds one static int table each for OperationError, PlaybackState and RepeatMode. Each table
 * turns a constant's ordinal into a small case number and is sized from values(), so every ordinal
 * is a valid index.
 */
package com.mivorio.dev491009.app476806;

// Ordinal lookup tables for switch statements over these enums.
final class EnumSwitchMaps2 {
    /**
     * Entries start at 1 in the order assigned, e.g. ERROR_LOADING maps to 2 and ALL_TRACKS to 3;
     * ordinals never assigned keep the default 0.
     */
    static final int[] operationErrorMap = new int[OperationError.values().length];
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        // Each assignment has its own try, so a constant absent from the enum at run time raises
        // NoSuchFieldError for that entry only and the rest of the table is still filled.
        try {
            operationErrorMap[OperationError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            operationErrorMap[OperationError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            operationErrorMap[OperationError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

    EnumSwitchMaps2() {
    }
}
