/*
 * Builds three int tables, one each for ErrorType, PlayerState and RepeatMode, that turn a
 * constant's ordinal into a fixed case number starting at 1, so switch code can branch on stable
 * numbers. Each table is sized from values() and filled once during class initialization, and any
 * entry left at 0 has no case number.
 */
package com.mivorio.dev491009.app476806;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMappings {
    /**
     * The size comes from values().length, so every ordinal() of a constant present at run time is
     * a valid index.
     */
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$ErrorType = new int[ErrorType.values().length];
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

    static {
        // Each assignment has its own try so that a missing constant's NoSuchFieldError only
        // leaves that slot at 0, and the later constants still get their numbers.
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // This array must be created before the fills below, because assigning into a null array
        // would throw NullPointerException and fail class initialization.
        $SwitchMap$com$mivorio$dev491009$app476806$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // The numbers follow the order of these statements rather than the enum's ordinals, so
            // ALL_TRACKS always gets case 3 wherever it is declared.
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
