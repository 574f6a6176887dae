/*
 * Declares a single no-argument boolean test that implementers supply and callers evaluate.
 */
package com.mivorio.dev491009.app476806;

public interface Condition {

    boolean check();
}
