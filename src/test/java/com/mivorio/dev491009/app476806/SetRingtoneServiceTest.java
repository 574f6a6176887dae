/*
 * Runs SetRingtoneService on one request at a time and reads its result from the last broadcast. A
 * fake provider is registered under the "media" authority, so the service's insert lands in the
 * provider's list where the row can be inspected. RingtoneManager's default URI for each type then
 * points into that list by id. A second case gives an asset that does not exist and expects the
 * error broadcast.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Setting a track as ringtone, notification and alarm sound.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String PREFIX = "com.mivorio.dev491009.app476806.SetRingtoneService.";

    @Test
    public void setsTheBundledTrackAsEachSound() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered under "media", the authority that MediaStore URIs use, so resolver calls to
        // MediaStore reach this provider.
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        AudioItem bell = new AudioItem("bell.wav", "Bell", "A bell", PlayerType.ASSET);
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] flags = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM };
        // types and flags are parallel arrays: types[i] is checked against column flags[i].
        for (int i = 0; i < types.length; i++) {
            assertEquals(PREFIX + "RINGTONE_SET", run(bell, types[i]));
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            // Ids start at 1, so row id n is at index n - 1.
            ContentValues row = media.rows.get((int) ContentUris.parseId(sound) - 1);
            assertTrue(row.getAsBoolean(flags[i]));
            assertEquals("Bell", row.getAsString(MediaStore.MediaColumns.TITLE));
            // The file the row points to must hold all 8044 bytes, checked by its length on disk.
            assertEquals(8044, new File(row.getAsString(MediaStore.MediaColumns.DATA)).length());
        }
    }

    @Test
    public void broadcastsErrorWhenTheTrackCannotBeCopied() {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // No such file exists among the assets, so the copy fails and the service broadcasts
        // ERROR.
        AudioItem missing = new AudioItem("missing.wav", "Missing", "", PlayerType.ASSET);
        assertEquals(PREFIX + "ERROR", run(missing, RingtoneManager.TYPE_RINGTONE));
    }

    /**
     * Runs the service on a screen's request and returns the action it broadcasts.
     */
    private static String run(AudioItem item, int type) {
        // The item, its folder and the sound type travel as extras keyed with PREFIX.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class)
                .putExtra(PREFIX + "AUDIO_ITEM", item)
                .putExtra(PREFIX + "AUDIO_FOLDER", "Radio102496")
                .putExtra(PREFIX + "RINGTONE_TYPE", type);
        // Called directly so the service finishes before the broadcasts are read; if it sent none,
        // get(-1) below throws.
        Robolectric.buildService(SetRingtoneService.class, request).create().get().onHandleIntent(request);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    /**
     * The device's media store: keeps the inserted rows and answers their MIME type.
     */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Rows in insertion order, shared by all requests within one test.
         */
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Returns the new row's 1-based position as its id, so the first insert gives id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // Answers the MIME type the service stored in that row; an id with no row throws.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
