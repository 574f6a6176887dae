/*
 * Callback with one method, given the entry's uri and its new state.
 */
package com.mivorio.dev491009.app476806;

/**
 * Told by a cache map when the status of an entry changes.
 */
public interface CacheListener {
	void onStatusChanged(String uri, CacheState status);
}
