/*
 * IntentService that downloads cache files one intent at a time on its single worker thread.
 * onHandleIntent checks the uri and path and skips an existing target. It opens an HTTP
 * connection, rejects non-2xx codes and listed MIME types, then copies into a ".part" file while
 * DownloadProgressListener reports percentages. Cancellation crosses threads: onStartCommand sets
 * the volatile fields on the main thread, and the copy loop polls cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads one uri over HTTP to EXTRA_TO_PATH per intent, one at a time, and reports by the
 * broadcasts AudioCacheService$FileDownloaderReceiver handles: DOWNLOADING (with EXTRA_PROGRESS,
 * a percentage, or 0 while the length is unknown), then DOWNLOADED, CANCELLED or ERROR (with
 * EXTRA_ERROR_MESSAGE). The file is written beside its path and moved there only when complete.
 */
public class FileDownloader extends IntentService {

	/**
	 * A cancel takes effect only when its EXTRA_FROM_URI is the uri downloading now. A cancel for
	 * a queued uri is lost, and that download still runs later.
	 */
	static final String ACTION_CANCEL = "com.mivorio.dev491009.app476806.FileDownloader.action.CANCEL";

	static final String BROADCAST_DOWNLOADING = "com.mivorio.dev491009.app476806.FileDownloader.broadcast.DOWNLOADING";
	static final String BROADCAST_DOWNLOADED = "com.mivorio.dev491009.app476806.FileDownloader.broadcast.DOWNLOADED";
	static final String BROADCAST_CANCELLED = "com.mivorio.dev491009.app476806.FileDownloader.broadcast.CANCELLED";
	static final String BROADCAST_ERROR = "com.mivorio.dev491009.app476806.FileDownloader.broadcast.ERROR";

	static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev491009.app476806.extra.ACCEPT_HEADER";
	static final String EXTRA_OVERWRITE = "com.mivorio.dev491009.app476806.extra.OVERWRITE";
	static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev491009.app476806.extra.UNACCEPTABLE_MIME_TYPES";
	static final String EXTRA_PROGRESS = "com.mivorio.dev491009.app476806.extra.PROGRESS";

	/**
	 * The uri being downloaded and its listener. A cancel arrives on the main thread while the
	 * worker thread downloads, hence volatile.
	 */
	private volatile String currentUri;
	private volatile DownloadProgressListener progressListener;
	/**
	 * Reset before currentUri is set for the next download, and currentUri is null between
	 * downloads. So a cancel can never mark a download that has not started.
	 */
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * A cancel is acted on here, since the worker thread is busy with the download it cancels. It
	 * only stops the download under way for that uri; super still queues it and onHandleIntent
	 * ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			// The listener is read once into a local, so the check and the mark use the same
			// object.
			DownloadProgressListener listener = progressListener;
			if (fromUri != null && fromUri.equals(currentUri)) {
				cancelled = true;
				// Marking the listener finished stops progress reports at once, before the copy
				// loop sees cancelled.
				if (listener != null) listener.finished = true;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || ACTION_CANCEL.equals(intent.getAction())) return;
		String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		// The error broadcast is still sent here, carrying the null or empty uri and path as
		// extras.
		if (fromUri == null || fromUri.length() == 0 || toPath == null || toPath.length() == 0) {
			broadcastError(fromUri, toPath, "No uri or path to download");
			return;
		}
		File target = new File(toPath);
		// Without OVERWRITE a file already at the path counts as downloaded.
		if (target.exists() && !intent.getBooleanExtra(EXTRA_OVERWRITE, false)) {
			// The request's AUTOPLAY flag is passed on even though nothing was downloaded.
			broadcastDownloaded(fromUri, toPath, intent);
			return;
		}
		// Writing to a sibling ".part" file keeps partial data away from toPath. Otherwise a later
		// request without OVERWRITE would take a partial file as complete.
		File part = new File(toPath + ".part");
		HttpURLConnection connection = null;
		cancelled = false;
		progressListener = new DownloadProgressListener(this, toPath);
		currentUri = fromUri;
		try {
			// Only http and https uris give an HttpURLConnection; HttpsURLConnection is a
			// subclass.
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
			if (accept != null) connection.setRequestProperty("Accept", accept);
			int code = connection.getResponseCode();
			// Integer division accepts any 2xx: 206 / 100 is 2, while 304 / 100 is 3. So any
			// response the connection does not resolve to 2xx ends here as an error.
			if (code / 100 != 2) {
				broadcastError(fromUri, toPath, "HTTP " + code + " for " + fromUri);
				return;
			}
			String type = connection.getContentType();
			// Example: "Audio/MPEG; x=1" becomes "audio/mpeg", the form the unacceptable list must
			// use.
			String mimeType = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
			ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
			if (unacceptable != null && unacceptable.contains(mimeType)) {
				broadcastError(fromUri, toPath, "Unacceptable type " + mimeType + " for " + fromUri);
				return;
			}
			// getContentLength gives -1 when the length is unknown, so the length > 0 test below
			// skips the division. In that case only the initial 0 is ever reported.
			long length = connection.getContentLength();
			progressListener.report(0);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long total = 0;
				long reported = 0;
				int count;
				// cancelled is checked before each read, so a cancel is seen only after the
				// current read returns. A stalled read can take up to the 30 s read timeout.
				while (!cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
					progressListener.advance(count);
					// A report goes out only when the whole percent changes. Example: with length
					// 1,000,000 the first 8192 bytes give 0 (no report), and 16384 gives 1, which
					// is reported.
					if (length > 0 && total * 100 / length != reported) {
						reported = total * 100 / length;
						progressListener.report(reported);
					}
				}
			} finally {
				// Both streams are closed before the outcome is chosen, so the part file is fully
				// written before it is renamed or deleted.
				out.close();
				in.close();
			}
			// Set on every outcome after the loop, so the listener sends no reports once the copy
			// ends.
			progressListener.finished = true;
			if (cancelled) {
				part.delete();
				sendBroadcast(newBroadcast(BROADCAST_CANCELLED, fromUri, toPath));
			} else if (!part.renameTo(target)) {
				// A failed rename also deletes the part file, leaving no partial data at either
				// path.
				part.delete();
				broadcastError(fromUri, toPath, "Unable to write " + toPath);
			} else {
				broadcastDownloaded(fromUri, toPath, intent);
			}
		} catch (IOException e) {
			// Any IOException, such as a malformed uri, a timeout or a failed write, removes the
			// part file and broadcasts the exception text.
			part.delete();
			broadcastError(fromUri, toPath, e.toString());
		} finally {
			if (connection != null) connection.disconnect();
			// Cleared in finally, also after the early returns inside try, so a cancel arriving
			// between downloads matches nothing.
			currentUri = null;
		}
	}

	/**
	 * Called through DownloadProgressListener.report until the download is finished.
	 */
	void onProgress(String filePath, long progress, long bytesWritten) {
		// The uri is read from currentUri rather than passed in; it holds a value only while
		// onHandleIntent runs a download.
		Intent intent = newBroadcast(BROADCAST_DOWNLOADING, currentUri, filePath);
		// Progress values are whole percentages from 0 to 100, so the int cast keeps them
		// unchanged.
		intent.putExtra(EXTRA_PROGRESS, (int) progress);
		sendBroadcast(intent);
	}

	private Intent newBroadcast(String action, String fromUri, String toPath) {
		Intent intent = new Intent(action);
		// Every category on an intent must appear in a receiver's filter, so receivers of these
		// broadcasts must list CATEGORY_DEFAULT.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
		intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
		return intent;
	}

	private void broadcastDownloaded(String fromUri, String toPath, Intent request) {
		Intent intent = newBroadcast(BROADCAST_DOWNLOADED, fromUri, toPath);
		intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, request.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
		sendBroadcast(intent);
	}

	private void broadcastError(String fromUri, String toPath, String message) {
		Intent intent = newBroadcast(BROADCAST_ERROR, fromUri, toPath);
		intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}
}
