/*
 * Builds three lookup tables, for PlaylistError, PlaybackState and RepeatMode. Each maps an enum
 * constant's ordinal to a fixed case number from 1 to 3 or 4, so switch code can index by ordinal
 * and branch on stable numbers. Entries for constants not listed stay 0.
 */
package com.mivorio.dev491009.app476806;

final class EnumSwitchMaps9
{

	/**
	 * Indexed by PlaylistError ordinal: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
	 * ERROR_EXPANDING to 3.
	 */
	static final int $SwitchMap$com$mivorio$dev491009$app476806$PlaylistError[];
	static final int $SwitchMap$com$mivorio$dev491009$app476806$PlaybackState[];
	static final int $SwitchMap$com$mivorio$dev491009$app476806$RepeatMode[];

	static 
	{
		$SwitchMap$com$mivorio$dev491009$app476806$PlaylistError = new int[PlaylistError.values().length];
		// Each assignment sits in its own try, so a constant missing from the enum at run time
		// raises NoSuchFieldError. That is ignored, and only that entry is left at 0.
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
		// Sized from values().length, so every ordinal of the enum seen at run time has a slot.
		// Example: Paused maps to 4, while a constant added later would read 0.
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
