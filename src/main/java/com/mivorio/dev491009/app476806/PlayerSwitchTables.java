/*
 * Gives each enum constant a fixed case number so that switch code can index these arrays by
 * ordinal() and branch on the stored value. Each array is sized from values() when the class
 * initializes. Numbering starts at 1, and any slot left unassigned stays 0.
 */
package com.mivorio.dev491009.app476806;

// Lookup tables for switch statements over the player's enums.
final class PlayerSwitchTables
 {

    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError = new int[PlaylistError.values().length];
    /**
     * Assigned in the static block rather than at declaration, yet still final, since each is
     * written exactly once there.
     */
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

    static
    {
        // Each assignment has its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError and leaves only its own slot at 0 while the rest are still filled.
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        // Created just before filling; for example, if PlaybackState has four constants, the array
        // has length 4 and Paused's slot holds 4.
        $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        // Same pattern: OFF, ONE_TRACK and ALL_TRACKS get 1, 2 and 3 whatever their ordinals are.
        $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
