package com.mivorio.dev491009.app476806;

/**
 * Interface to be implemented by listeners that an <code>AssetInfoTask</code> or a
 * <code>FileInfoTask</code> tells about a track's tags.
 *
 * @see AssetInfoTask
 * @see FileInfoTask
 */
interface TrackInfoListener3 {
    /**
     * Called on the main thread once the lookup ends; <code>null</code> when the tags could not
     * be read. Not called after the task is cancelled.
     */
    void onTrackInfo(TrackInfo trackInfo);
}
