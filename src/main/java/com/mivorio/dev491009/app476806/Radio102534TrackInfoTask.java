package com.mivorio.dev491009.app476806;

/**
 * Shows the track info dialog using only the item's own details.
 */
final class Radio102534TrackInfoTask
    implements Runnable
{
  private final Radio102534   radio;
  private final AudioItem     item;

  /**
   * Constructor.
   * 
   * @param activity
   *          The <code>Radio102534</code> having this task
   */
  Radio102534TrackInfoTask(Radio102534 activity, AudioItem target)
  {
    this.radio = activity;
    this.item = target;
  }

  @Override
  public final void run()
  {
    // Dismisses dialog 3 and opens dialog 2, as the callback does.
    radio.removeDialog(3);
    radio.trackInfoItem = null;
    // Here the menu is refreshed before showingTrackInfo becomes true, the opposite order to the
    // callback classes.
    radio.trackInfoTask = null;

    radio.trackInfoTitle = item.getTitle();
    // Blanked so that values left by an earlier item do not appear in the dialog.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoScrollY = 0;

    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
