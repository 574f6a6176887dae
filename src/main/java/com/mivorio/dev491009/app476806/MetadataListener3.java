package com.mivorio.dev491009.app476806;

/**
 * Interface to be implemented by listeners that a <code>RemoteInfoTask</code> tells about a live
 * stream's status.
 *
 * @see RemoteInfoTask
 */
interface MetadataListener3 {
    /**
     * Called on the main thread once the lookup ends; {@link StreamMetadata#empty()} when the
     * status could not be had. Not called after the task is cancelled.
     */
    void onMetadata(StreamMetadata metadata);
}
