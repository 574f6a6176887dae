/*
 * Has no state; its package-private byte constructor only delegates to the private one.
 */
package com.mivorio.dev491009.app476806;

public final class ConstantsHolder {
	private ConstantsHolder() {}

	ConstantsHolder(byte b) {
		this();
	}
}
