/*
 * Holds a fixed list of stream content types. A type is in the list only when it equals an entry
 * exactly, case included. Arrays.asList makes the list fixed-size, so entries cannot be added or
 * removed.
 */
package com.mivorio.dev491009.app476806;

import java.util.Arrays;
import java.util.List;

/**
 * Content types that Shoutcast and Icecast servers give their streams.
 * A stream served under one of them without an <code>icy-metaint</code> header carries no
 * title metadata.
 *
 * @see StreamTitleFetcher
 */
final class IcyHeaders {
    static final List<String> types = Arrays.asList("audio/mpeg", "audio/aacp",
            "audio/aac");

    private IcyHeaders() {
    }
}
