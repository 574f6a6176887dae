/*
 * Keeps a sliding window of the newest characters. append drops the oldest character once the
 * window is full, and endsWith tests only the window's tail.
 */
package com.mivorio.dev491009.app476806;

/**
 * Character buffer that keeps the last <code>capacity</code> characters appended to it, for
 * finding a header block's end in a stream read byte by byte.
 *
 * @see StreamTitleFetcher
 */
final class LineBuffer {
    private final StringBuilder chars;
    private final int capacity;

    LineBuffer(int capacity) {
        this.capacity = capacity;
        this.chars = new StringBuilder(capacity);
    }

    final void append(char c) {
        if (chars.length() == capacity) {
            // For example, with capacity 4 and "ab\r\n" held, appending '\r' leaves "b\r\n\r".
            chars.deleteCharAt(0);
        }
        chars.append(c);
    }

    final boolean endsWith(String suffix) {
        int start = chars.length() - suffix.length();
        // A negative start means the suffix is longer than what is held, so the answer is false
        // without searching.
        return start >= 0 && chars.indexOf(suffix, start) == start;
    }

    @Override
    public final String toString() {
        return chars.toString();
    }
}
