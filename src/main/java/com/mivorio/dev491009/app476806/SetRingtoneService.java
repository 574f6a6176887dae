/*
 * Installs a playlist track as the device's ringtone, notification or alarm sound, one intent at a
 * time in the background. onHandleIntent reads the three extras and has copyToExternalStorage
 * stream the track's bytes into the public folder for the chosen sound type. insertIntoMediaStore
 * then registers that file and returns its content URI, which becomes the type's default sound.
 * The outcome goes out as a broadcast whose action is PREFIX plus RINGTONE_SET or ERROR, so
 * receivers must match those full action strings.
 */
package com.mivorio.dev491009.app476806;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as ringtone, notification or alarm sound. The intent holds AUDIO_ITEM (the
 * AudioItem), AUDIO_FOLDER (its playlist's asset folder) and RINGTONE_TYPE (a RingtoneManager
 * type). The track is copied to the external storage's folder of that type, added to the media
 * store and set as the type's default sound; RINGTONE_SET or ERROR is broadcast.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Shared by the three extra keys and the two broadcast actions, so senders and receivers must
     * build exactly the same full strings.
     */
    private static final String PREFIX = "com.mivorio.dev491009.app476806.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type falls back to the ringtone type. copyToExternalStorage also sends any
        // value other than notification or alarm to the ringtones folder.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

        // Starts as the error result and changes only when the media store hands back a URI, so a
        // failed copy and a null insert both broadcast ERROR.
        String result = PREFIX + "ERROR";
        try {
            File file = copyToExternalStorage(item, folder, type);
            Uri uri = insertIntoMediaStore(file, item.getTitle(), type);
            if (uri != null) {
                // Reached only with a non-null URI; a null insert leaves the current default sound
                // untouched.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result = PREFIX + "RINGTONE_SET";
            }
        } catch (IOException e) {
            Log.w("SetRingtoneService", "Unable to copy " + item.getUri(), e);
        }
        // Sent both after success and after a caught IOException.
        sendBroadcast(new Intent(result));
    }

    /**
     * Copies a bundled asset (folder/uri) or a remote track into the public folder of the type,
     * under the track's file name.
     */
    private File copyToExternalStorage(AudioItem item, String folder, int type) throws IOException {
        String directory;
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
        } else {
            directory = Environment.DIRECTORY_RINGTONES;
        }
        File targetDir = Environment.getExternalStoragePublicDirectory(directory);
        targetDir.mkdirs();
        String uri = item.getUri();
        File target = new File(targetDir, uri.substring(uri.lastIndexOf('/') + 1));

        // An asset is opened relative to the playlist's folder, so folder must be set for asset
        // items; any other item is fetched as a URL.
        InputStream in = item.isAsset() ? getAssets().open(folder + "/" + uri) : new URL(uri).openStream();
        // The nested finally blocks close the output before the input, and they close the input
        // even when the target file cannot be opened.
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return target;
    }

    /**
     * Adds the file to the media store as a sound of the type (replacing an entry of the same
     * path) and returns its content URI.
     */
    private Uri insertIntoMediaStore(File file, String title, int type) {
        String path = file.getAbsolutePath();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        // The MIME type is guessed from the file name's extension alone and is null when the
        // extension is not recognised.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        // Exactly one of the three flags is true for the three known types; any other type value
        // sets none of them.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Removing any row with the same DATA path first keeps repeated runs from leaving
        // duplicate entries for the one file.
        getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
        return getContentResolver().insert(contentUri, values);
    }
}
