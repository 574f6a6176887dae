/*
 * Lookup tables that turn ErrorType, PlaybackState and RepeatMode constants into small case
 * numbers, indexed by ordinal(): errors map to 1 to 3, states to 1 to 4 and repeat modes to 1 to
 * 3, so PLAYBACK_STATES[PlaybackState.Paused.ordinal()] is 4. Each assignment has its own
 * NoSuchFieldError guard, so a constant that no longer exists leaves only its own slot at 0 and
 * the others are still filled.
 */
package com.mivorio.dev491009.app476806;

final class EnumSwitchMapOne
{
	static final int[] ERROR_TYPES = 
		new int[ErrorType.values().length];
	static final int[] PLAYBACK_STATES;
	static final int[] REPEAT_MODES;
	
	static
	{
		try
		{
			ERROR_TYPES[ErrorType.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{ 
		}
		try
		{
			ERROR_TYPES[ErrorType.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{ 
		}
		try
		{
			ERROR_TYPES[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{ 
		}
		PLAYBACK_STATES = new int[PlaybackState.values().length];
		try
		{
			PLAYBACK_STATES[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{ 
		}
		try
		{
			PLAYBACK_STATES[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{ 
		}
		try
		{
			PLAYBACK_STATES[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{ 
		}
		try
		{
			PLAYBACK_STATES[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{ 
		}
		REPEAT_MODES = new int[RepeatMode.values().length];
		try
		{
			REPEAT_MODES[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{ 
		}
		try
		{
			REPEAT_MODES[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{ 
		}
		try
		{
			REPEAT_MODES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{ 
		}
	}
}
