/*
 * Holds lookup tables that turn the ordinal of an ErrorType, PlaybackState or RepeatMode constant
 * into a fixed case number starting at 1, so a switch can branch on that number rather than on the
 * ordinal itself.
 */
package com.mivorio.dev491009.app476806;

final class EnumSwitchMaps8
{
  /**
   * Each array is sized to the enum's constant count at class load; slots not assigned below keep
   * the default 0, which matches no case number.
   */
  static final int[] $SwitchMap$com$mivorio$dev491009$app476806$ErrorType = new int[ErrorType.values().length];
  static final int[] $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode;

  static
  {
    try
    {
      // Each assignment has its own try so a constant absent at run time raises NoSuchFieldError
      // only for its slot, leaving it 0 instead of failing class initialization.
      $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    // Example: if Playing had ordinal 2, slot 2 here would hold 3, whatever order the constants
    // are declared in.
    $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    // RepeatMode numbers run 1 to 3 for OFF, ONE_TRACK and ALL_TRACKS in that order.
    $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
