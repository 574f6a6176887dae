/*
 * Holds three int tables, for CacheError, PlaybackState and RepeatMode, each sized to its enum's
 * constant count and indexed by ordinal. The named constants map to case numbers 1 to 3 or 1 to 4,
 * in the order listed. Any ordinal that is not set keeps the default 0. The static block fills the
 * tables once, when the class is first initialized.
 */
package com.mivorio.dev491009.app476806;

// Ordinal lookup tables used by switch statements over these enums.
final class SwitchMapHolder {
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$CacheError = new int[CacheError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

    static {
        // Each store has its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError. The error is swallowed, that one slot stays 0, and the remaining
        // stores still run.
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Assigned here rather than at its declaration; it must exist before the stores below,
        // which run in textual order.
        $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState = new int[PlaybackState.values().length];
        try {
            // Example: the slot at Paused.ordinal() later receives 4, so a lookup of
            // PlaybackState.Paused gives case 4.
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
