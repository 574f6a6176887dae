/*
 * Runs a background service that keeps one cache of audio entries keyed by source URI and reports
 * each step as a broadcast. Downloads, deletes, loads and saves of that cache are sent by
 * startService to FileDownloader, AudioCacheLoader and AudioCacheSaver, or run in CacheFileTask
 * for deletes. The three receivers registered in onCreate take the result broadcasts back and
 * write into the package-private fields here. Switching cache files happens in order: requestLoad
 * saves currentFile first and parks the new name in pendingFile, and the saver receiver starts
 * that load once the save ends. The PlaylistLoader methods forward to cache and return neutral
 * values when cache is null.
 */
package com.mivorio.dev491009.app476806;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoader {

	private final Handler handler = new Handler();
	
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    CacheListener listener;

    /**
     * Name of the cache file last loaded, set by the loader receiver. While it is empty,
     * requestLoad loads at once without saving first.
     */
    String currentFile = "";
    /**
     * File waiting for the current save to end before it is loaded. An empty string means nothing
     * is queued.
     */
    String pendingFile = "";
    
    /**
     * Name of the save in flight. The saver receiver accepts results only for this name. onCreate
     * and onDestroy reset it to "".
     */
    String savingFile;
    boolean saving;
    
    /**
     * Name of the load in flight, matched by the loader receiver in the same way savingFile is
     * matched.
     */
    String loadingFile;
    boolean loading;
    
    /**
     * Skips empty names, a null cache and a repeat of the save already in flight. It sets
     * savingFile before startService so the saver's result can be matched to it.
     */
    private void startSave(String filename){
    	if (filename==null || filename.length()==0) return;
    	if (cache==null) return;
    	// Only the in-flight name is compared. Saving a different name overwrites savingFile,
    	// after which results for the first save are ignored.
    	if (filename.equals(savingFile)) return;
    	Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
    	intent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap)cache);
        intent.putExtra(EXTRA_FILENAME, filename);
        saving = true;
        savingFile = filename;
    	startService(intent);
    }
    
    /**
     * Sends only the filename. The loaded cache comes back in the LOADED broadcast and replaces
     * cache in the loader receiver. cache must still be non-null here, so nothing loads after
     * onDestroy.
     */
    void startLoad(String filename){
    	if (filename==null || filename.length()==0) return;
    	if (cache==null) return;
    	if (filename.equals(loadingFile)) return;
    	Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        loading = true;
        loadingFile = filename;
    	startService(intent);
    	// Clears the queue when this is the queued file, so the saver receiver does not start the
    	// same load a second time.
    	if (filename.equals(pendingFile)) pendingFile = "";
    }

    /**
     * Typed as the PlaylistLoader interface and holding an AudioCacheMap. It is replaced on every
     * accepted load and set to null in onDestroy.
     */
    PlaylistLoader cache = new AudioCacheMap();
    
    //region API
    
    public void requestLoad(String filename){
    	// Example: with currentFile "a.dat", requesting "b.dat" sets pendingFile to "b.dat" and
    	// saves "a.dat", and the saver receiver then calls startLoad("b.dat"). Requesting "a.dat"
    	// again only clears any queued file.
    	if (filename==null || filename.length()==0) return;
    	if (currentFile==null || currentFile.length()==0){
    		startLoad(filename);
    	} else {
    		if (!filename.equals(currentFile)){
    			pendingFile = filename;
    			startSave(currentFile);
    		} else {
    			pendingFile = "";
    		}
    	}
    }
    
    /**
     * Only an entry in DOWNLOADING gets a cancel intent. QUEUED entries are left as they are, and
     * other states do nothing.
     */
    public void cancelDownload(String from_uri){
    	if (cache==null) return;
    	if (from_uri==null || from_uri.length()==0) return;
    	CacheState status = cache.getStatus(from_uri);
    	if (status==CacheState.QUEUED){
    		
    	} else if (status==CacheState.DOWNLOADING){
    		// Uses the downloader's CANCEL action on an explicit component. The downloader's
    		// CANCELLED broadcast then sets the entry's status through the downloader receiver.
    		Intent intent = new Intent(ACTION_CANCEL, null, getApplicationContext(), FileDownloader.class );
    		intent.putExtra(EXTRA_FROM_URI, from_uri);
    		startService(intent);
    	}
    }

    /**
     * Returns true when it either reported an existing file or started a download. It returns
     * false for a null cache, an empty URI or external storage that can't be written.
     */
    public boolean download(String from_uri, boolean overwrite, boolean autoplay){
    	if (cache==null) return false;
    	if (from_uri==null || from_uri.length()==0) return false;
        // The shortcut needs overwrite false, the entry marked cached and the recorded file still
        // on disk. If that file is gone, the code falls through and downloads again.
        if (!overwrite && cache.isCached(from_uri)) {
            String path = cache.getFilePath(from_uri);
            if (new File(path).exists()) {
                cache.setStatus(from_uri, CacheState.READY);
                Intent intent = new Intent(BROADCAST_ALREADY_IN_CACHE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FROM_URI,from_uri);
                intent.putExtra(EXTRA_TO_PATH, path);
                intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                sendBroadcast(intent);
                return true;
            }
        }
        // Checked after the shortcut, so an existing file is still reported when storage is
        // read-only.
        if (!FileUtils.isExternalStorageWritable()) return false;

        // QUEUED is the starting state. The downloader receiver later moves the entry to
        // DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
        cache.setStatus(from_uri, CacheState.QUEUED);

        new File(cache.getCacheDirectory()).mkdirs();

        // A fresh path is stored on the entry first, because the intent below reads it back
        // through getFilePath.
        String to_path = cache.createFilePath(from_uri);
        cache.setFilePath(from_uri, to_path);

        Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
        intent.putExtra(EXTRA_FROM_URI, from_uri);
        intent.putExtra(EXTRA_TO_PATH, cache.getFilePath(from_uri));
        intent.putExtra("com.mivorio.dev491009.app476806.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        intent.putExtra("com.mivorio.dev491009.app476806.extra.OVERWRITE", false);
        ArrayList<String> unacceptableTypes = new ArrayList<String>();
        unacceptableTypes.add("text/html");
        intent.putStringArrayListExtra("com.mivorio.dev491009.app476806.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
        startService(intent);
        return true;
    }
    
    /**
     * Each query below forwards to cache. When cache is null, as it is after onDestroy, they
     * return false, NONE, "" or CacheItem.empty().
     */
    @Override
	public boolean contains(String path){
    	return cache!=null ? cache.contains(path) : false;
    }
    
    @Override
	public boolean isCached(String name) {
		return cache!=null ? cache.isCached(name) : false;
	}
    
	@Override
	public CacheState getStatus(String name) { 
		return cache!=null ? cache.getStatus(name) : CacheState.NONE;
	}

	@Override
	public String getFilePath(String name) {
		return cache!=null ? cache.getFilePath(name) : "";
	}

    @Override
    public String getSourceUrl(String filePath) {
        return cache!=null ? cache.getSourceUrl(filePath) : "";
    }

	@Override
	public String createFilePath(String name) {
		return cache!=null ? cache.createFilePath(name) : "";
	}

	@Override
	public String getCacheDirectory() {
		return cache!=null ? cache.getCacheDirectory() : "";
	}
	
	@Override
	public CacheItem getItem(String path){
		return cache!=null ? cache.getItem(path) : CacheItem.empty();
	}
	
	/**
	 * The setters forward only while cache is non-null; otherwise they do nothing.
	 */
	@Override
	public void setCached(String name, boolean cached) {
		if (cache!=null) cache.setCached(name, cached);
	}

	@Override
	public void setStatus(String name, CacheState status) {
		if (cache!=null) cache.setStatus(name, status);
	}

	@Override
	public void setFilePath(String name, String path) {
		if (cache!=null) cache.setFilePath(name, path);
	}

	@Override
	public void setProgress(String name, int value) {
		if (cache!=null) cache.setProgress(name,value);	
	}

	@Override
	public void setProgressStatus(String name, int value,
			CacheState status) {
		if (cache!=null) cache.setProgressStatus(name,value,status);	
	}
	
	/**
	 * Stores the listener on the service and does not forward it, so the CacheMapListener set on
	 * cache in onCreate stays in place.
	 */
	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;		
	}
		
    //endregion

    public boolean deleteCached(String from_uri){
        // Returns false for a null cache, an empty URI, unwritable storage or an entry that isn't
        // cached. It returns true for any cached entry, including one with an empty path, where
        // nothing is done.
        if (cache==null) return false;
        if (from_uri==null || from_uri.length()==0) return false;

        if (!FileUtils.isExternalStorageWritable()) return false;

        if (cache.isCached(from_uri)) {
            String path = cache.getFilePath(from_uri);
            if (path == null || path.length() == 0) return true;
            // An existing file is deleted asynchronously by CacheFileTask, whose callback keeps
            // the URI and path. A file already gone only has its entry marked uncached and READY
            // right away.
            if (new File(path).exists()) {
            	CacheFileTask  task = new CacheFileTask(new CacheFileCallback(this, from_uri, path) );
            	task.execute(new String[]{path});
            } else {
                cache.setCached(from_uri,false);
                cache.setStatus(from_uri, CacheState.READY);
            }
            return true;
        }
        return false;
    }
    
    //region Events
    
    final static String BROADCAST_DOWNLOADED        = "com.mivorio.dev491009.app476806.AudioCache.broadcast.DOWNLOADED";
    /**
     * Actions this service broadcasts. Every broadcast here adds CATEGORY_DEFAULT, so a receiver's
     * filter must list that category for the broadcast to match.
     */
    final static String BROADCAST_DOWNLOADING        = "com.mivorio.dev491009.app476806.AudioCache.broadcast.DOWNLOADING";
    final static String BROADCAST_ERROR                = "com.mivorio.dev491009.app476806.AudioCache.broadcast.ERROR";
    final static String BROADCAST_DELETED           = "com.mivorio.dev491009.app476806.AudioCache.broadcast.DELETED";
    final static String BROADCAST_ALREADY_IN_CACHE  = "com.mivorio.dev491009.app476806.AudioCache.broadcast.ALREADY_IN_CACHE";
    final static String BROADCAST_STATUS_CHANGE     = "com.mivorio.dev491009.app476806.AudioCache.broadcast.STATUS_CHANGE";
    final static String BROADCAST_LOADED            = "com.mivorio.dev491009.app476806.AudioCache.broadcast.LOADED";
    final static String BROADCAST_SAVED             = "com.mivorio.dev491009.app476806.AudioCache.broadcast.SAVED";
    final static String BROADCAST_CANCELLED         = "com.mivorio.dev491009.app476806.AudioCache.broadcast.CANCELLED";

    /**
     * Extra keys shared with the other services. The receivers use literal strings equal to these
     * values, so renaming one here breaks that match.
     */
    final static String EXTRA_FROM_URI              = "com.mivorio.dev491009.app476806.extra.FROM_URI";
    final static String EXTRA_TO_PATH               = "com.mivorio.dev491009.app476806.extra.TO_PATH";
    final static String EXTRA_STATUS                 = "com.mivorio.dev491009.app476806.extra.STATUS";
    final static String EXTRA_ERROR_MESSAGE         = "com.mivorio.dev491009.app476806.extra.ERROR_MESSAGE";
    final static String EXTRA_FILE                  = "com.mivorio.dev491009.app476806.extra.FILE";
    final static String EXTRA_AUTOPLAY              = "com.mivorio.dev491009.app476806.extra.AUTOPLAY";
    final static String EXTRA_AUDIO_CACHE           = "com.mivorio.dev491009.app476806.extra.AUDIO_CACHE";
    final static String EXTRA_FILENAME              = "com.mivorio.dev491009.app476806.extra.FILENAME";

    void broadcastDownloading(String from_uri, String to_path) {
        Intent intent = new Intent(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI,from_uri);
        intent.putExtra(EXTRA_TO_PATH, to_path);
        sendBroadcast(intent);
    }

    void broadcastDownloaded(String from_uri, String to_path, boolean autoplay) {
        Intent intent = new Intent(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI,from_uri);
        intent.putExtra(EXTRA_TO_PATH, to_path);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

    /**
     * Generic error: FILE is "", whereas broadcastFileError and broadcastErrorMessage put text in
     * that extra.
     */
    void broadcastError() {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        sendBroadcast(intent);
    }

    void broadcastFileError(String file) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, file);
        sendBroadcast(intent);
    }

    void broadcastErrorMessage(String from_uri, String error_message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, error_message);
        intent.putExtra(EXTRA_FILE, from_uri);
        sendBroadcast(intent);
    }

    void broadcastDeleted(String from_uri, String to_path) {
        Intent intent = new Intent(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI,from_uri);
        intent.putExtra(EXTRA_TO_PATH,to_path);
        sendBroadcast(intent);
    }

    /**
     * The status is sent as the enum's name string, not as the enum itself.
     */
    void broadcastStatusChange(String from_uri, CacheState status) {
        Intent intent = new Intent(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS,status.name());
        intent.putExtra(EXTRA_FILE, from_uri);
        sendBroadcast(intent);
    }

    void broadcastLoaded(String filename){
        Intent intent = new Intent(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    void broadcastSaved(String filename){
        Intent intent = new Intent(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Used for both load and save cancellations, so the filename is all that tells them apart.
     */
    void broadcastCancelled(String filename){
        Intent intent = new Intent(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    //endregion

    //region Service

    public static final String ACTION_START         = "com.mivorio.dev491009.app476806.AudioCache.action.START";
    /**
     * Actions onStartCommand checks for. ACTION_SET_ITEM reaches an empty branch and ACTION_START
     * is not checked, so neither does any work.
     */
    public static final String ACTION_SAVE_CACHE    = "com.mivorio.dev491009.app476806.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE    = "com.mivorio.dev491009.app476806.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_SET_ITEM      = "com.mivorio.dev491009.app476806.AudioCache.action.SET_ITEM";
    public static final String ACTION_DOWNLOAD      = "com.mivorio.dev491009.app476806.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE        = "com.mivorio.dev491009.app476806.AudioCache.action.DELETE";

    /**
     * Belongs to FileDownloader's action names and is used only by cancelDownload.
     */
    private static final String ACTION_CANCEL       = "com.mivorio.dev491009.app476806.FileDownloader.action.CANCEL";

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            // From Android 13 on, receivers are registered as not exported, so broadcasts from
            // other apps do not reach them. Older versions use plain registration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                    registerReceiver(receiver, filter);
            }
    }

    @Override
    public void onCreate(){
            // Replaces a null or EMPTY cache so the service starts with a usable map before the
            // listener is attached.
            if (cache == null || cache == AudioCacheMap.EMPTY) {
                    cache = new AudioCacheMap();
            }
            cache.setListener(new CacheMapListener(this));

            // Each receiver is registered at most once. Its filter lists the actions its onReceive
            // checks, plus CATEGORY_DEFAULT, which the other services' broadcasts must carry to
            // match.
            if (downloaderReceiver==null) {
                    IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.FileDownloader.broadcast.DOWNLOADED");
                    filter.addAction("com.mivorio.dev491009.app476806.FileDownloader.broadcast.DOWNLOADING");
                    filter.addAction("com.mivorio.dev491009.app476806.FileDownloader.broadcast.CANCELLED");
                    filter.addAction("com.mivorio.dev491009.app476806.FileDownloader.broadcast.ERROR");
                    filter.addCategory(Intent.CATEGORY_DEFAULT);
                    downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
                    if (downloaderReceiver!=null) registerAppReceiver(downloaderReceiver, filter);
            }

            if (saverReceiver==null) {
                    IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.AudioCacheSaver.broadcast.SAVED");
                    filter.addAction("com.mivorio.dev491009.app476806.AudioCacheSaver.broadcast.CANCELLED");
                    filter.addAction("com.mivorio.dev491009.app476806.AudioCacheSaver.broadcast.ERROR");
                    filter.addCategory(Intent.CATEGORY_DEFAULT);
                    saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
                    if (saverReceiver!=null) {
                            registerAppReceiver(saverReceiver, filter);
                            // In-flight state is reset when the receiver is registered, so no save
                            // or load from before is assumed to be running.
                            saving = false;
                            savingFile = "";
                    }
            }
            
            if (loaderReceiver==null) {
                    IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app476806.AudioCacheLoader.broadcast.LOADED");
                    filter.addAction("com.mivorio.dev491009.app476806.AudioCacheLoader.broadcast.CANCELLED");
                    filter.addAction("com.mivorio.dev491009.app476806.AudioCacheLoader.broadcast.ERROR");
                    filter.addCategory(Intent.CATEGORY_DEFAULT);
                    loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
                    if (loaderReceiver!=null) {
                            registerAppReceiver(loaderReceiver, filter);
                            loading = false;
                            loadingFile = "";
                    }
            }
    }

    @Override
    public void onDestroy(){

            // Order matters. Receivers are unregistered and the in-flight names reset first, so
            // startSave below can't be skipped as a duplicate. The save must run before cache is
            // set to null, or it would return at once. Its result is no longer received here.
            if (downloaderReceiver!=null) {
                    unregisterReceiver(downloaderReceiver);
                    downloaderReceiver = null;
            }

            if (saverReceiver!=null) {
                    unregisterReceiver(saverReceiver);
                    saverReceiver = null;
                    saving = false;
                    savingFile = "";
            }
            
            if (loaderReceiver!=null) {
                    unregisterReceiver(loaderReceiver);
                    loaderReceiver = null;
                    loading = false;
                    loadingFile = "";
            }
            
            startSave(currentFile);
            if (cache!=null) cache.setListener(null);
            cache = null;
    }

    @Override
    public boolean onUnbind(Intent intent){
            // Returning true asks the system to call onRebind when clients bind again.
            return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

            String action = intent.getAction();

            // Save and load fall back to a fixed default file name when FILENAME is missing or
            // empty.
            if (action.equals(ACTION_SAVE_CACHE)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename==null || filename.length()==0) filename = "com.mivorio.dev491009.app476806_cache.dat";
                startSave(filename);

            } else if (action.equals(ACTION_LOAD_CACHE)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename==null || filename.length()==0) filename = "com.mivorio.dev491009.app476806_cache.dat";
                startLoad(filename);

            } else if (action.equals(ACTION_SET_ITEM)) {

            } else if (action.equals(ACTION_DOWNLOAD)) {
                String from_uri = intent.getStringExtra(EXTRA_FROM_URI);
                // overwrite and autoplay default to false when absent and are passed straight to
                // download.
                boolean overwrite = intent.getBooleanExtra("com.mivorio.dev491009.app476806.extra.OVERWRITE", false);
                boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                download(from_uri, overwrite, autoplay);

            } else if (action.equals(ACTION_DELETE)){
                String from_uri = intent.getStringExtra(EXTRA_FROM_URI);
                deleteCached(from_uri);
            }
            // With START_NOT_STICKY, the system does not recreate the service after killing it
            // unless new start intents are pending.
            return Service.START_NOT_STICKY;
    }

    //endregion

}
