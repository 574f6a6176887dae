/*
 * Holds three int tables that turn ErrorState, PlaybackState and PlaylistMode constants into small
 * case numbers for switch statements. Each table is indexed by a constant's ordinal and holds a
 * number from 1 to 4 for each listed constant. A switch can branch on table[value.ordinal()] and
 * keep working if the enum's order changes. Each entry is set in its own try block, so a constant
 * missing from the enum at run time leaves only its slot at 0.
 */
package com.mivorio.dev491009.app476806;

final class RadioSwitchMaps3
{

    /**
     * Sized from values().length so every ordinal fits; any constant not set below keeps 0.
     */
    static final int $SwitchMap$com$mivorio$dev491009$app476806$ErrorState[] = new int[ErrorState.values().length];
    static final int $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev491009$app476806$PlaylistMode[];

    static 
    {
        try
        {
            // ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorState[ErrorState.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorState[ErrorState.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$ErrorState[ErrorState.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        // PlaybackState maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4.
        $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        // PlaylistMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$mivorio$dev491009$app476806$PlaylistMode = new int[PlaylistMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistMode[PlaylistMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistMode[PlaylistMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app476806$PlaylistMode[PlaylistMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
