/*
 * Callback that hands two raw Lists to the implementer in a single call.
 */
package com.mivorio.dev491009.app476806;

import java.util.List;

public interface TwoListCallback {

	abstract void onListsUpdated(List list1, List list2);
	
}
