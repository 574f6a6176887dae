/*
 * Holds one playlist track as immutable values, and isSame compares tracks by URI alone. The type
 * decides whether AudioService opens the track from the assets. An http or https URI makes it
 * downloadable and lets the service look for a cached copy first.
 */
package com.mivorio.dev491009.app476806;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (an asset path relative to the playlist's folder, or an http
 * URL), title, description and kind, with the album, artist, year and art URL a saved playlist
 * may carry. Parcelable, since screens keep it in intents and saved state.
 */
public class AudioItem implements Parcelable {
	/**
	 * Its URI is "" rather than null, so isSame matches it against any other item whose URI is "".
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", PlayerType.STREAM);

	private final String uri;
	private final String title;
	private final String description;
	private final PlayerType type;
	private final String album;
	private final String artist;
	private final String year;
	private final String artUrl;

	public AudioItem (String uri, String title, String description, PlayerType type) {
		this(uri, title, description, type, null, null, null, null);
	}

	public AudioItem (String uri, String title, String description, PlayerType type,
			String album, String artist, String year, String artUrl) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		// A null type becomes STREAM, so writeToParcel's type.name() always has a value.
		this.type = type != null ? type : PlayerType.STREAM;
		this.album = album;
		this.artist = artist;
		this.year = year;
		this.artUrl = artUrl;
	}

	/**
	 * An item with an empty URI, that is the same as no real track.
	 */
	public static AudioItem empty () {
		return EMPTY;
	}

	/**
	 * True when both are items for the same URI. Null is the same as nothing.
	 */
	public static boolean isSame (AudioItem a, AudioItem b) {
		if (a == null || b == null) {
			return false;
		}
		// Two items with null URIs are the same only when they are one object. Title and type are
		// not compared, so an asset and a stream with equal URIs match.
		return a == b || (a.uri != null && a.uri.equals(b.uri));
	}

	public String getUri () { return uri; }
	public String getTitle () { return title; }
	public String getDescription () { return description; }
	public PlayerType getType () { return type; }
	public String getAlbum () { return album; }
	public String getArtist () { return artist; }
	public String getYear () { return year; }
	public String getArtUrl () { return artUrl; }

	/**
	 * A bundled asset, opened from the assets under the playlist's folder.
	 */
	public boolean isAsset () {
		return type == PlayerType.ASSET;
	}

	/**
	 * True for an http or https URI, which can be downloaded into the cache.
	 */
	public boolean isDownloadable () {
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	/**
	 * A web URI is shown and shared with the track's name; an asset path is not.
	 */
	public boolean showsUri () {
		return isDownloadable();
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// The type travels by its name and is rebuilt with valueOf in createFromParcel.
		out.writeString(type.name());
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
		out.writeString(artUrl);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel (Parcel in) {
			// Java evaluates arguments left to right, so the reads follow writeToParcel's order:
			// uri, title, description, type, album, artist, year, art URL.
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					PlayerType.valueOf(in.readString()), in.readString(), in.readString(),
					in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray (int size) {
			return new AudioItem[size];
		}
	};
}
