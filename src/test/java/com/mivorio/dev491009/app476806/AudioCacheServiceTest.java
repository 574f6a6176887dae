/*
 * Drives AudioCacheService end to end against a local HTTP server. The service only starts
 * FileDownloader, AudioCacheSaver and AudioCacheLoader IntentServices, which the test pulls from
 * Robolectric's started-service queue and runs itself, idling the main looper after each so their
 * broadcasts are delivered. The tests cover three cases: a download that is cached, saved to and
 * reloaded from test_cache.dat and then deleted; an HTML reply that ends in ERROR; and a cancel
 * while the download runs on its own thread.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StationServer;

/**
 * AudioCacheService with its saver, loader and downloader, against the stand-in server.
 * The IntentServices the service starts are run here in turn (their work on the test's thread,
 * or on its own thread for the cancel), and their broadcasts reach the service's receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	private StationServer server;

	@Before
	public void setUp() throws Exception {
		// Reported mounted before each test so the service finds external storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Started anew for each test and stopped in tearDown, so no test sees another's server.
		server = StationServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadIsCachedKeptAcrossRestartAndDeleted() throws Exception {
		String url = server.url("/audio/first-light.mp3");
		ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
		// The load is requested before any download so the cache is read from test_cache.dat
		// first; runStartedServices then runs whatever the request started.
		first.get().requestLoad("test_cache.dat");
		runStartedServices();
		// startCommand with start ids 1 and then 2 acts as two separate requests for the same URL.
		first.withIntent(action(AudioCacheService.ACTION_DOWNLOAD, url)).startCommand(0, 1);
		runStartedServices();
		File file = new File(first.get().getFilePath(url));
		assertTrue(file.length() > 0);
		// The status is DOWNLOADED right after the fetch, while a repeat request for a cached URL
		// reports READY.
		assertEquals(CacheState.DOWNLOADED, first.get().getStatus(url));
		// A second request finds the file in the cache.
		first.withIntent(action(AudioCacheService.ACTION_DOWNLOAD, url)).startCommand(0, 2);
		assertEquals(CacheState.READY, first.get().getStatus(url));
		// Destroying the first instance and running what it starts lets the saver write the cache
		// file that the second instance then loads.
		first.destroy();
		runStartedServices();

		final AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
		second.requestLoad("test_cache.dat");
		runStartedServices();
		assertTrue(second.isCached(url));
		assertEquals(file.getPath(), second.getFilePath(url));
		// The test polls instead of asserting at once, as deletion is not finished when
		// onStartCommand returns.
		second.onStartCommand(action(AudioCacheService.ACTION_DELETE, url), 0, 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !second.isCached(url);
			}
		});
		assertFalse(file.exists());
		// After deletion the status is READY again while the file is gone.
		assertEquals(CacheState.READY, second.getStatus(url));
	}

	@Test
	public void htmlAnswerEndsInError() {
		String url = server.url("/audio/blocked.mp3");
		// No cache load is requested here, so the service starts with an empty cache.
		AudioCacheService service = Robolectric.setupService(AudioCacheService.class);
		service.onStartCommand(action(AudioCacheService.ACTION_DOWNLOAD, url), 0, 1);
		runStartedServices();
		assertEquals(CacheState.ERROR, service.getStatus(url));
		assertFalse(service.isCached(url));
		// A rejected download leaves neither a cache entry nor a partial file behind.
		assertFalse(new File(service.getFilePath(url)).exists());
	}

	@Test
	public void cancelDuringDownloadEndsCancelled() throws Exception {
		// This path must keep the download running long enough for the cancel to arrive while the
		// status is DOWNLOADING.
		final String url = server.url("/stream");
		final AudioCacheService service = Robolectric.setupService(AudioCacheService.class);
		service.download(url, false, false);
		// Set up by hand instead of through runStartedServices, so one FileDownloader instance
		// both runs the download and receives the cancel intent.
		final FileDownloader downloader = Robolectric.setupService(FileDownloader.class);
		final Intent request = nextStartedService();
		Thread worker = new Thread(new Runnable() {
			public void run() {
				// onHandleIntent blocks for the whole download, so it runs on a separate thread
				// while the test thread waits and cancels.
				downloader.onHandleIntent(request);
			}
		});
		worker.start();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return service.getStatus(url) == CacheState.DOWNLOADING;
			}
		});
		service.cancelDownload(url);
		// The cancel reaches the running downloader through onStartCommand on that same instance.
		downloader.onStartCommand(nextStartedService(), 0, 2);
		// The 10 s bound keeps a download that ignores the cancel from hanging the test; idling
		// the looper then delivers what the downloader posted.
		worker.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheState.CANCELLED, service.getStatus(url));
		assertFalse(new File(service.getFilePath(url)).exists());
	}

	private static Intent action(String action, String fromUri) {
		return new Intent(action).putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
	}

	private static Intent nextStartedService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** Runs each IntentService started so far, and what it starts, delivering the broadcasts. */
	private static void runStartedServices() {
		Intent intent;
		while ((intent = nextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// Any component name other than the downloader or the saver falls through to
			// AudioCacheLoader.
			if (name.equals(FileDownloader.class.getName())) Robolectric.setupService(FileDownloader.class).onHandleIntent(intent);
			else if (name.equals(AudioCacheSaver.class.getName())) Robolectric.setupService(AudioCacheSaver.class).onHandleIntent(intent);
			else Robolectric.setupService(AudioCacheLoader.class).onHandleIntent(intent);
			// Idling after each service delivers its broadcasts, letting receivers start the next
			// service before the queue is polled again.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 500 times at 20 ms, about 10 s, idling the looper each round so main-thread
		// receivers run; the final assert fails the test if the condition never holds.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
