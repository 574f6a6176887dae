/*
 * Provides helpers for checking external storage state, testing and resolving file paths, and
 * reading a file's bytes into memory up to an optional limit. IO errors leave these helpers as
 * unchecked throws through rethrowUnchecked, so the methods declare no checked exceptions.
 */
package com.mivorio.dev491009.app476806;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility functions for locating files on a local file system.
 */
public final class FileUtils {
  /**
   * Checks if shared external storage is available (readable and/or writable).
   *
   * @return <code>true</code> if shared external storage is available.
   */
  public static boolean isExternalStorageAvailable() {
    String externalStorageDir = Environment.getExternalStorageState();
    // Read-only media counts as available here, unlike in isExternalStorageWritable.
    return Environment.MEDIA_MOUNTED.equals(externalStorageDir)
        || Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageDir);
  }

  /**
   * Checks if shared external storage is writable.
   *
   * @return <code>true</code> if shared external storage is writable.
   */
  public static boolean isExternalStorageWritable() {
    String externalStorageDir = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(externalStorageDir);
  }

  /**
   * Checks if the file exists.
   *
   * @param path Path to file.
   * @return <code>true</code> if the file exists, otherwise <code>false</code>
   * is returned.
   */
  public static boolean fileExists(String path) {
    boolean result = false;
    // A null or empty path returns false without touching the file system.
    String strip = (path == null) ? "" : path.replaceFirst("file://", "/");
    if (strip.length() > 0) {
      File test = new File(strip);
      result = test.exists();
    }
    return result;
  }

  public static boolean isFileUrl(String path) {
    final String fileUrlPrefix = "file:";
    // Needs at least one character after the prefix, which is matched case-insensitively, so
    // "file:" alone is false and "FILE:/x" is true.
    return (path != null && path.length() > fileUrlPrefix.length()
        && fileUrlPrefix.equalsIgnoreCase(path.substring(0, fileUrlPrefix.length())));
  }

  public static String resolvePath(String filePath, String masterFilePath) {
    String result = "";
    if (filePath != null) {
      if (isFileUrl(filePath)) {
        result = filePath;
      } else {
        int slashIndex;
        String basePath = "";
        // A relative path is joined onto the directory of masterFilePath: "a.mp3" with
        // "/music/list.m3u" gives "/music/a.mp3". A separator only at index 0, or none at all,
        // leaves the result empty.
        if (masterFilePath != null && (slashIndex = masterFilePath.lastIndexOf(File.separator)) > 0) {
          basePath = masterFilePath.substring(0, slashIndex);
        }
        if (basePath != null && basePath.length() > 0) {
          result = basePath + File.separator + filePath;
        }
      }
    }
    return result;
  }

  static ByteArrayInputStream loadFileBytes(String inputFilePath, int readLimit) {
    ByteArrayInputStream result = null;
    if (inputFilePath != null) {
      // try-with-resources closes the stream. An IOException, including one for a missing file, is
      // rethrown unchecked, and a null path returns null.
      try (FileInputStream instream = new FileInputStream(inputFilePath)) {
        byte[] bytes = readStreamBytes(instream, readLimit);
        result = new ByteArrayInputStream(bytes);
      } catch (IOException e) {
        throw rethrowUnchecked(e);
      }
    }
    return result;
  }

  private static byte[] readStreamBytes(InputStream instream, int readLimit) {
    try {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int count;
      while ((count = instream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, count);
        // The limit is checked after each whole chunk, so with full 8192-byte reads a limit of
        // 10000 returns 16384 bytes. A zero or negative limit reads to the end.
        if (readLimit > 0 && outputStream.size() >= readLimit) {
          break;
        }
      }
      return outputStream.toByteArray();
    } catch (IOException e) {
      throw rethrowUnchecked(e);
    }
  }

  public static String withTrailingSeparator(String path) {
    String result = File.separator;
    if (path != null) {
      result = path;
      // An empty string is returned unchanged, because lastIndexOf gives -1, which equals length -
      // 1.
      if (result.lastIndexOf(File.separatorChar) != result.length() - 1) {
        result = result + File.separator;
      }
    }
    return result;
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast is erased, so the original checked exception is thrown as is. Callers write "throw
    // rethrowUnchecked(e)" only to satisfy the compiler, since this method never returns.
    throw (T) thrown;
  }
}
