package com.mivorio.dev491009.app476806;

import java.util.Arrays;
import java.util.List;

/**
 * Other media content types.
 * A stream served under one of them without an <code>icy-metaint</code> header carries no
 * title metadata.
 *
 * @see StreamTitleFetcher
 */
final class MediaTypeList {
    static final List<String> types = Arrays.asList("application/ogg", "audio/ogg", "audio/mp4",
            "audio/x-wav", "video/mp4");

    private MediaTypeList() {
    }
}
