/*
 * Tags each track with how it is played, and answers the two questions callers ask of a type: is
 * it a live stream, and is it a bundled asset.
 */
package com.mivorio.dev491009.app476806;

/**
 * Kind of a track, named in a station's track types array: a bundled asset, a remote file that is
 * streamed (and may be cached), or a live stream. STREAM is also the default play mode.
 */
public enum PlayerType {
	ASSET,
	STREAM,
	LIVE_STREAM;

	/**
	 * A live stream has no end and no file to cache or to set as a ringtone.
	 */
	public boolean isLiveStream () {
		return this == LIVE_STREAM;
	}

	/**
	 * A local track is played from the app's own assets.
	 */
	public boolean isLocal () {
		return this == ASSET;
	}
}
