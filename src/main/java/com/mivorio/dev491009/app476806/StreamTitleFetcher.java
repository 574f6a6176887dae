package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>AsyncTask</code> for status updates.
 * Fetches the current song title and station name from a stream source.
 *
 * @see MetadataListener4
 */
final class StreamTitleFetcher extends AsyncTask<String, Integer, StreamMetadata2> {
  private long startTime;
  private long metadataTime;
  private boolean unsupported = false;
  private MetadataListener4 listener;
  private String url;
  private long timeoutMillis;

  public StreamTitleFetcher(MetadataListener4 listener, long timeoutMillis) {
    this.listener = listener;
    this.timeoutMillis = timeoutMillis;
  }

  /**
   * Opens a URL as a string and returns current stream values.
   *
   * @param sourceUrl An URL-encoded string to extract values from.
   * @return StreamMetadata2 containing values encoded or empty string values if
   * nothing could be extracted.
   */
  private StreamMetadata2 fetchMetadata(String... sourceUrl) {
    StreamMetadata2 result = new StreamMetadata2();
    InputStream inputStream = null;

    try {
      url = sourceUrl[0];
      startTime = System.currentTimeMillis();

      URLConnection connection = new URL(url).openConnection();
      //Let's see if this stream has metadata...
      connection.setRequestProperty("Icy-MetaData", "1");
      connection.setRequestProperty("Connection", "close");
      connection.setRequestProperty("Accept", "*/*");
      connection.connect();

      //Get the connection's headers
      Map<String, List<String>> headers = connection.getHeaderFields();
      // Headers are read before the body stream is opened.
      inputStream = new BufferedInputStream(connection.getInputStream());

      //Are there metadata key pair values? If so, set the station name...
      if (headers.containsKey("icy-name")) {
        List<String> val = headers.get("icy-name");
        result.stationName = val.get(0);
      }

      // Is it a possible media stream?
      int icyMetaInt = -1;
      if (headers.containsKey("icy-metaint")) {
        // A non-numeric value throws NumberFormatException, which is caught below.
        icyMetaInt = Integer.parseInt(headers.get("icy-metaint").get(0).trim());
      } else {
        // Streams with one of these content types are marked unsupported
        List<String> unsupportteHeaders = new ArrayList<String>(ContentTypeList.types.size() + MimeTypeList.types.size() + IcyHeaders.types.size() + MediaTypeList.types.size());
        unsupportteHeaders.addAll(ContentTypeList.types);
        unsupportteHeaders.addAll(MimeTypeList.types);
        unsupportteHeaders.addAll(IcyHeaders.types);
        unsupportteHeaders.addAll(MediaTypeList.types);
        boolean checkContentPass = ContentTypeMatcher.matches(connection, unsupportteHeaders);
        if (checkContentPass) {
          unsupported = true;
          return result;
        }
        // Without the header, the body is read byte by byte up to the first blank line, and that
        // prefix is parsed as a header block.
        LineBuffer hs = new LineBuffer(4096);
        long t = System.currentTimeMillis();
        int x = 0;
        for (int i = 0; (i = inputStream.read()) != -1; ) {
          // Each byte becomes one char, so multi-byte text is not decoded.
          char c = (char) i;
          hs.append(c);
          if (hs.endsWith("\r\n\r\n")) {
            break;
          }
          if (isCancelled()) {
            return result;
          }
          // Every 32768 bytes, give up if the timeout has passed
          if (x > 32768) {
            // The clock is checked only once every 32769 bytes, so a slow stream can run past
            // timeoutMillis; a negative elapsed time also ends the scan.
            x = 0;
            long elapsed = System.currentTimeMillis() - t;
            if (elapsed < 0 || elapsed >= timeoutMillis) {
              unsupported = true;
              return result;
            }
          } else {
            x++;
          }
        }
        // Parse the collected headers for the 'icy-metaint' value, which should
        // be an integer (if present) giving the number of bytes between metadata chunks.
        Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
        Matcher m = p.matcher(hs.toString());
        if (m.find()) {
          String metaIntStr = m.group(2);
          icyMetaInt = Integer.parseInt(metaIntStr.trim());
        }
      }
      // -1 means no metadata interval was found anywhere.
      if (icyMetaInt == -1) {
        unsupported = true;
        return result;
      }

      //Create buffer sized for the largest metadata chunk
      int metaTitleLength = 16 * 255;
      metadataTime = System.currentTimeMillis();
      StringBuilder sb = new StringBuilder(metaTitleLength);

      int icyCount = 0;

      //Read the stream
      for (int i = 0; (i = inputStream.read()) != -1; ) {
        // The layout is icyMetaInt audio bytes, then a length byte, then length × 16 metadata
        // bytes. Until the length byte arrives, the 4080 cap keeps the break below from firing.
        icyCount++;
        if (icyCount == icyMetaInt + 1) {
          // A length byte of 0 gives an empty range, so the loop stops on the next byte and the
          // title stays "".
          metaTitleLength = i * 16;
        }
        if (icyCount > icyMetaInt + 1 && icyCount <= icyMetaInt + 1 + metaTitleLength) {
          // Zero padding bytes are dropped.
          if (i != 0l) {
            sb.append((char) i);
          }
        }
        // Only the first metadata block is read.
        if (icyCount > icyMetaInt + metaTitleLength || isCancelled()) {
          break;
        }
      }

      // Parse metadata
      Map<String, String> map = parseMetadata(sb.toString());
      if (map.containsKey("StreamTitle")) {
        result.title = map.get("StreamTitle");
        result.title = result.title.trim();
      }
    } catch (MalformedURLException e) {
      // values stay empty
    } catch (IOException e) {
      // values stay empty
    } catch (NumberFormatException e) {
      // values stay empty
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Parses the song title and possible other values out of
   * a Shoutcast stream's metadata.
   *
   * @param input Raw metadata to parse values out of.
   * @return A <code>java.util.Map</code> object with values parsed out as
   * keys and their corresponding values.
   */
  private static Map<String, String> parseMetadata(String input) {
    Map<String, String> map = new HashMap<String, String>();
    // Splitting on ";" breaks titles that contain it: "StreamTitle='A;B'" leaves "StreamTitle='A",
    // which the pattern rejects.
    String[] metadata = input.split(";");
    // The key is letters only, the value lies between single quotes, and the whole segment must
    // match.
    Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
    Matcher matcher;
    for (int i = 0; i < metadata.length; i++) {
      matcher = pattern.matcher(metadata[i]);
      if (matcher.find()) {
        map.put(matcher.group(1), matcher.group(2));
      }
    }
    return map;
  }

  /**
   * With no listener, onPostExecute delivers nothing.
   */
  public final void clearListener() {
    listener = null;
  }

  public final String getUrl() {
    // Returns "" before doInBackground runs and after cancellation.
    return url != null ? url : "";
  }

  @Override
  protected final StreamMetadata2 doInBackground(String... sourceUrl) {
    return fetchMetadata(sourceUrl);
  }

  @Override
  protected final void onCancelled() {
    listener = null;
    url = "";
    metadataTime = 0;
  }

  @Override
  protected final void onPostExecute(StreamMetadata2 result) {
    // A cancelled task or a cleared listener gets no callback.
    if (!isCancelled() && listener != null) {
      if (result != null) {
        listener.onMetadata(result.title, result.stationName);
      } else {
        listener.onMetadata("", "");
      }
    }
  }
}
