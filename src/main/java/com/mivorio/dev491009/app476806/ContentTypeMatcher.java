/*
 * Static helper that compares a URLConnection's Content-Type with a list of types.
 */
package com.mivorio.dev491009.app476806;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether a connection's content type is one of a list of types.
 *
 * @see StreamTitleFetcher
 */
final class ContentTypeMatcher {
    private ContentTypeMatcher() {
    }

    /**
     * @return true when the connection names a content type (its parameters, such as
     * "; charset=...", left out) that the list holds; false when it names none.
     */
    static boolean matches(URLConnection connection, List<String> types) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        int end = contentType.indexOf(';');
        if (end >= 0) {
            contentType = contentType.substring(0, end);
        }
        // Example: "Text/HTML; charset=UTF-8" is cut to "Text/HTML", then trimmed and lowered to
        // "text/html", which matches. Only the list side is not normalized, so its entries must
        // already be lower case.
        return types.contains(contentType.trim().toLowerCase(Locale.US));
    }
}
