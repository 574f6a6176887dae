/*
 * Builds three tables indexed by ordinal that give each listed constant of ErrorType,
 * PlaybackState and RepeatMode a fixed number counting from 1. A lookup gives the same number
 * whatever order the enum declares its constants in. The static initializer fills all three once,
 * when the class is first used.
 */
package com.mivorio.dev491009.app476806;

final class ErrorAndPlaybackSwitchMap {

    /**
     * Sized by values().length so every ordinal has a slot; constants not listed keep 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$ErrorType = new int[ErrorType.values().length];
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

    static {
        // Each entry is guarded on its own. If a named constant is absent from the enum loaded at
        // run time, its NoSuchFieldError is swallowed and just that slot stays 0, rather than
        // class initialization failing.
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // Example: Paused maps to 4 and Preparing to 1, whatever their ordinals are.
        $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
