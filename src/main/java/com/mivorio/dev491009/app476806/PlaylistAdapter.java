/*
 * Turns a Playlist into the rows of a station's list. The adapter only reads from the playlist it
 * holds, so index or state changes made elsewhere appear once notifyDataSetChanged runs, which
 * setPlaylist calls itself.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of a station's list: one per track of its playlist, with the title, the description
 * and, on the current track, the playing or paused marker.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int layoutResId;
	/**
	 * Not final, because setPlaylist swaps it when the screen takes in a loaded or expanded list.
	 */
	private Playlist playlist;

	public PlaylistAdapter (Context context, Playlist playlist, int layoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.layoutResId = layoutResId;
	}

	/**
	 * Shows another playlist (or the same one changed).
	 */
	public void setPlaylist (Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount () {
		// A null playlist shows as an empty list.
		return playlist != null ? playlist.size() : 0;
	}

	/**
	 * The AudioItem at position.
	 */
	@Override
	public Object getItem (int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId (int position) {
		// Row ids are plain positions, so they stay the same for a row even when the playlist is
		// swapped.
		return position;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		// A recycled row still holds an earlier track's values, so every view in it is set again
		// below.
		View row = convertView != null ? convertView : inflater.inflate(layoutResId, parent, false);
		AudioItem item = playlist.getItem(position);
		TextView title = (TextView)row.findViewById(R.id.row_title);
		TextView description = (TextView)row.findViewById(R.id.row_description);
		ImageView state = (ImageView)row.findViewById(R.id.row_state);
		title.setText(item.getTitle());
		String text = item.getDescription();
		description.setText(text);
		// An empty description is hidden rather than left as a blank line.
		description.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
		PlaybackState playbackState = playlist.getPlayerState();
		// The marker shows only on the current row and only while playing or paused; any other
		// state leaves every row blank.
		if (playlist.isCurrentIndex(position) && playbackState == PlaybackState.Playing) {
			state.setImageResource(android.R.drawable.ic_media_play);
		} else if (playlist.isCurrentIndex(position) && playbackState == PlaybackState.Paused) {
			state.setImageResource(android.R.drawable.ic_media_pause);
		} else {
			state.setImageDrawable(null);
		}
		return row;
	}
}
