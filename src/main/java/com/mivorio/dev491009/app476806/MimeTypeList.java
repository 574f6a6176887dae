package com.mivorio.dev491009.app476806;

import java.util.Arrays;
import java.util.List;

/**
 * Playlist content types.
 * A stream served under one of them without an <code>icy-metaint</code> header carries no
 * title metadata.
 *
 * @see StreamTitleFetcher
 */
final class MimeTypeList {
    static final List<String> types = Arrays.asList("audio/x-mpegurl", "audio/mpegurl",
            "application/vnd.apple.mpegurl", "audio/x-scpls", "application/pls+xml");

    private MimeTypeList() {
    }
}
