/*
 * Gives enum constants fixed case numbers for switch code that indexes these arrays by ordinal().
 * The arrays are sized from values() during class initialization. Numbering starts at 1, and
 * unassigned slots keep 0.
 */
package com.mivorio.dev491009.app476806;

// Lookup tables for switch statements over the player's enums.
final class RadioSwitchMaps2
 {

    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError = new int[PlaylistError.values().length];
    /**
     * Final fields given their arrays in the static block below, written once each.
     */
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

    static 
    {
        // A separate try per constant means a constant missing at run time costs only its own
        // slot, which stays 0, through the ignored NoSuchFieldError.
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
        // Sized just before filling; if PlaybackState had five constants, one slot would stay 0
        // while Preparing, Stopped, Playing and Paused hold 1 to 4.
        $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) { }
        // RepeatMode follows the same scheme: OFF 1, ONE_TRACK 2, ALL_TRACKS 3, whatever their
        // ordinals.
        $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
    }
}
