/*
 * Holds lookup tables that map the ordinals of PlaylistStatus, PlaybackState and RepeatMode to
 * case numbers starting at 1 for switch statements. Constants not listed keep 0 and fall to a
 * switch's default branch. Each entry is wrapped in a NoSuchFieldError catch, so a missing
 * constant leaves its slot at 0 instead of failing class initialization.
 */
package com.mivorio.dev491009.app476806;

final class Radio102560SwitchMaps
{
  /**
   * Sized by the number of constants, so every ordinal is a valid index.
   */
  static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

  static
  {
    try
    {
      // ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; any other status
      // stays 0.
      $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    // Allocated in the static block, after the PlaylistStatus entries are filled.
    $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      // Preparing 1, Stopped 2, Playing 3, Paused 4.
      $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      // OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
      $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
  }
}
