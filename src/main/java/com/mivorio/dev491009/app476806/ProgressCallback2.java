/*
 * report's boolean is the only answer back, and a true result asks the copy to stop.
 */
package com.mivorio.dev491009.app476806;

/**
 * Progress of a copy: advance adds bytes done, report passes the progress on and returns true
 * once the copy should stop.
 */
interface ProgressCallback2 {
	boolean report(long progress);

	void advance(long deltaProgress);
}
