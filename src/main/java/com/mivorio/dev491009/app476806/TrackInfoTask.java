package com.mivorio.dev491009.app476806;

import android.os.AsyncTask;

/**
 * Common type of the track info lookups that the screens keep while the progress dialog shows
 * and cancel when it is dismissed or the screen goes away.
 *
 * @see AssetInfoTask
 * @see FileInfoTask
 * @see RemoteInfoTask
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
