/*
 * Computes a power-of-two sample size for decoding a bitmap so its dimensions fit a requested
 * size, capped by the optional static texture limits maxWidth and maxHeight.
 */
package com.mivorio.dev491009.app476806;

import android.graphics.BitmapFactory;

public final class BitmapSampler {
  static int maxWidth;
  static int maxHeight;

  /**
   * options must already hold the raw image size in outWidth and outHeight.
   */
  static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                   int reqHeight) {
    int inSampleSize = 1;

    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;

    int maxWidthSupported = 1024;
    int maxHeightSupported = 1024;

    // A zero or negative limit keeps the 1024 default.
    if (maxWidth > 0) maxWidthSupported = maxWidth;
    if (maxHeight > 0) maxHeightSupported = maxHeight;

    String imageOut = "requested max: 1024 x 1024\r\nmax texture size: " + maxWidthSupported
        + " x " + maxHeightSupported;
    // A texture limit below 1024 replaces the requested size
    if (1024 > maxWidthSupported) reqWidth = maxWidthSupported;
    if (1024 > maxHeightSupported) reqHeight = maxHeightSupported;

    imageOut = "image is: " + width + " x " + height;

    // Images already within reqWidth by reqHeight keep a sample size of 1.
    if (height > reqHeight || width > reqWidth) {
      // Double the sample size until both dimensions fit
      while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }
}
