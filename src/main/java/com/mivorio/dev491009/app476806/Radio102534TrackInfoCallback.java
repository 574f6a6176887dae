/*
 * Receives the track info lookup result for one item, fills the activity's trackInfo fields from
 * that item and the result, and shows dialog 2.
 */
package com.mivorio.dev491009.app476806;

final class Radio102534TrackInfoCallback
    implements TrackInfoListener3
{
  private final Radio102534   radio;
  private final AudioItem     item;

  /**
   * Constructor.
   * 
   * @param activity
   *          The <code>Radio102534</code> having this callback
   */
  Radio102534TrackInfoCallback(Radio102534 activity, AudioItem target)
  {
    this.radio = activity;
    this.item = target;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    radio.removeDialog(3);
    radio.trackInfoItem = null;

    radio.trackInfoTitle = item.getTitle();

    // A null result still opens the dialog, with artist, album and year left blank.
    if (info != null)
    {
      radio.trackInfoArtist = info.getArtist();
      radio.trackInfoAlbum = info.getAlbum();
      radio.trackInfoYear = info.getYear();
    } else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // The Shoutcast text is always blank on this path; the metadata callbacks are what fill it.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    // Reset to zero so the scroll runnable puts the new content at the top.
    radio.trackInfoScrollY = 0;

    // All fields are set before showDialog, so the dialog reads a complete set.
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }

}
