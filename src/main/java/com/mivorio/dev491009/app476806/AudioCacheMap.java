/*
 * Tracks each source uri's cache status, progress, local file path and cached flag. Setters create
 * an entry on demand, while getters for an unknown uri fall back to CacheItem.empty() and add
 * nothing. Only status changes reach the listener. createFilePath gives the local name a download
 * is stored under, and AudioService builds the same name to find a cached copy.
 */
package com.mivorio.dev491009.app476806;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries keyed by source uri. It travels to AudioCacheSaver and back from
 * AudioCacheLoader as a parcelable extra; writeTo and readFrom give the saved file's form. The
 * listener is neither parcelled nor saved. Callers on worker threads (the cache tasks) and the
 * main thread share it, so the methods are synchronized.
 */
public class AudioCacheMap implements PlaylistLoader, Parcelable {

	/** A shared placeholder; AudioCacheService never works on it. */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Insertion order is kept, so the saved file and the parcel list entries in the order their
	 * uris were first set.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private final String cacheDir;
	private CacheListener listener;

	public AudioCacheMap() {
		// The folder is on external storage and is the same for every instance, so any new map
		// computes the same paths.
		cacheDir = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev491009.app476806/cache/audio").getPath();
	}

	private CacheItem item(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	/** The listener hears only real changes, so a status written again stays quiet. */
	private void changeStatus(String uri, CacheState status) {
		CacheItem item = item(uri);
		// The listener runs inside the caller's synchronized method, on the caller's thread and
		// holding the map's lock.
		if (item.status != status) {
			item.status = status;
			if (listener != null) listener.onStatusChanged(uri, status);
		}
	}

	@Override
	public synchronized boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean isCached(String uri) {
		return getItem(uri).isCached();
	}

	@Override
	public synchronized CacheState getStatus(String uri) {
		return getItem(uri).getState();
	}

	@Override
	public synchronized String getFilePath(String uri) {
		return getItem(uri).filePath;
	}

	@Override
	public synchronized String getSourceUrl(String filePath) {
		// A linear scan in insertion order: the first uri with that file path wins, and "" means
		// none.
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			if (entry.getValue().filePath.equals(filePath)) return entry.getKey();
		}
		return "";
	}

	/**
	 * The file keeps the uri's last path segment (and so its extension); the uri's hash in front
	 * keeps two stations' "track1.mp3" apart.
	 */
	@Override
	public String createFilePath(String uri) {
		String name = uri.replaceFirst("[?#].*$", "");
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return cacheDir + File.separator + Integer.toHexString(uri.hashCode()) + "_" + name;
	}

	@Override
	public String getCacheDirectory() {
		return cacheDir;
	}

	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized void setCached(String uri, boolean cached) {
		item(uri).cached = cached;
	}

	@Override
	public synchronized void setStatus(String uri, CacheState status) {
		changeStatus(uri, status);
	}

	@Override
	public synchronized void setFilePath(String uri, String path) {
		// A null path is stored as "", which keeps writeTo's writeUTF and getSourceUrl's equals
		// working for paths set here.
		item(uri).filePath = path != null ? path : "";
	}

	@Override
	public synchronized void setProgress(String uri, int value) {
		item(uri).progress = value;
	}

	@Override
	public synchronized void setProgressStatus(String uri, int value, CacheState status) {
		item(uri).progress = value;
		changeStatus(uri, status);
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	//region Saved file and parcel

	synchronized void writeTo(DataOutputStream out) throws IOException {
		// The saved form is the count, then for each entry the uri, file path, cached flag, status
		// name and progress. readFrom must read the same fields in the same order.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.filePath);
			out.writeBoolean(item.cached);
			out.writeUTF(item.status.name());
			out.writeInt(item.progress);
		}
	}

	/** Throws IllegalArgumentException for a status name that is not a CacheState. */
	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// A truncated file ends in EOFException, and a zero or negative count gives an empty map.
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = map.item(in.readUTF());
			item.filePath = in.readUTF();
			item.cached = in.readBoolean();
			item.status = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		// The parcel mirrors writeTo, with the flag written as an int; createFromParcel reads the
		// fields back in the same order.
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.filePath);
			dest.writeInt(item.cached ? 1 : 0);
			dest.writeString(item.status.name());
			dest.writeInt(item.progress);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			AudioCacheMap map = new AudioCacheMap();
			for (int count = source.readInt(); count > 0; count--) {
				CacheItem item = map.item(source.readString());
				item.filePath = source.readString();
				item.cached = source.readInt() != 0;
				// As in readFrom, an unknown status name throws IllegalArgumentException here.
				item.status = CacheState.valueOf(source.readString());
				item.progress = source.readInt();
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	//endregion
}
