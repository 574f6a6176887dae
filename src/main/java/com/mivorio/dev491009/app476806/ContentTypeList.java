/*
 * Holds one fixed list of lower-case MIME types without parameters, the form ContentTypeMatcher
 * compares against.
 */
package com.mivorio.dev491009.app476806;

import java.util.Arrays;
import java.util.List;

/**
 * Text content types (web pages and documents).
 * A stream served under one of them without an <code>icy-metaint</code> header carries no
 * title metadata.
 *
 * @see StreamTitleFetcher
 */
final class ContentTypeList {
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. Entries must stay lower case to match.
     */
    static final List<String> types = Arrays.asList("text/html", "text/plain", "text/xml",
            "application/xml", "application/json");

    private ContentTypeList() {
    }
}
