/*
 * Static wrapper that delegates to android.graphics.Color.parseColor, which also accepts some
 * colour names.
 */
package com.mivorio.dev491009.app476806;

import android.graphics.Color;

/**
 * Reads colours written as "#rrggbb" or "#aarrggbb".
 */
public final class ColorParser {

    private ColorParser() {
    }

    /**
     * The colour as an ARGB int; throws IllegalArgumentException for text that is no colour.
     */
    public static int parse(String color) {
        return Color.parseColor(color);
    }
}
