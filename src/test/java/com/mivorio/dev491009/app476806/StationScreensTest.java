/*
 * Runs the same screen checks once for each station in STATIONS, naming the screen "Radio" plus
 * the number. Station classes, resource arrays and playlist managers are found by that name
 * through reflection and resource lookup, so one test body covers all stations. As in
 * Radio102496Test, a fresh AudioService is bound on each open. pump drains started services, calls
 * each playlist manager's onHandleIntent and forwards AudioService requests, idling the main
 * looper in between.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Every station screen, opened from the launcher: it lists its tracks, plays one through
 * AudioService with its title showing, turns its shuffle and repeat boxes round, shows "Track info" for its bundled asset and expands and
 * saves its playlist on refresh, the playing track kept. Coming back keeps a pause, and a turned
 * screen restores a pending track info.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationScreensTest {

    /** The stations this test covers (one number a station). */
    private static final String[] STATIONS = {
            "102495",
            "102496",
            "102497",
            "102498",
            "102499",
            "102500",
            "102501",
            "102502",
            "102503",
            "102504",
            "102505",
            "102506",
            "102507",
            "102508",
            "102509",
            "102510",
            "102511",
            "102512",
            "102513",
            "102514",
            "102515",
            "102516",
            "102517",
            "102518",
            "102519",
            "102520",
            "102521",
            "102523",
            "102524",
            "102525",
            "102526",
            "102529",
            "102530",
            "102531",
            "102532",
            "102533",
            "102534",
            "102535",
            "102536",
            "102537",
            "102538",
            "102539",
            "102540",
            "102541",
            "102542",
            "102543",
            "102544",
            "102545",
            "102546",
            "102547",
            "102548",
            "102549",
            "102551",
            "102552",
            "102554",
            "102555",
            "102557",
            "102558",
            "102559",
            "102560",
            "102561",
            "102562",
            "102564",
            "102565",
            "102567",
            "102568",
            "102569",
            "102570",
            "102571",
    };

    /**
     * Each number becomes one run, shown as Radio followed by the number.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Radio{0}")
    public static Collection<Object[]> stations() {
        List<Object[]> list = new ArrayList<Object[]>();
        for (String station : STATIONS) {
            list.add(new Object[] {station});
        }
        return list;
    }

    private final String name;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> requests = new ArrayList<Intent>();
    private AudioService audio;

    public StationScreensTest(String station) {
        // Every name built from this one must match a screen class, its arrays and its playlist
        // file.
        name = "Radio" + station;
    }

    /** Idles the main looper and runs the services the screen started, as the device would. */
    private void pump() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            requests.add(intent);
            String service = intent.getComponent().getClassName();
            // Each station has its own manager class ending in _PlaylistManager, created from the
            // class name in the intent.
            if (service.endsWith("_PlaylistManager")) {
                IntentService manager = (IntentService) Robolectric
                        .buildService(Class.forName(service).asSubclass(IntentService.class), intent)
                        .create().get();
                // onHandleIntent is protected, so it is looked up on the manager's own class,
                // which must declare it, and opened with setAccessible before it is invoked.
                Method handle = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, intent);
            } else if (service.equals(AudioService.class.getName())) {
                audio.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String[] array(String suffix) {
        Resources res = app.getResources();
        // getIdentifier looks up a name such as Radio102495_track_titles; a missing array gives id
        // 0, and getStringArray then throws.
        return res.getStringArray(res.getIdentifier(name + suffix, "array", app.getPackageName()));
    }

    /** Opens the station from the launcher, as a person does, with the audio service to bind. */
    private ActivityController<? extends Activity> open() throws Exception {
        // Tracks are 100,000 ms long and prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.onBind(null));

        StationListActivity launcher = Robolectric.setupActivity(StationListActivity.class);
        int index = 0;
        // Walks the launcher's rows until it reaches the one named for this station; the loop has
        // no bound, so every station in STATIONS must have a row.
        while (!name.equals(MenuHelper.getScreenName(index))) {
            index++;
        }
        shadowOf(launcher.getListView()).performItemClick(index);
        Intent start = shadowOf(launcher).getNextStartedActivity();
        // The short class name starts with a dot, which is removed before comparing.
        assertEquals(name, start.getComponent().getShortClassName().substring(1));
        ActivityController<? extends Activity> controller = Robolectric
                .buildActivity(Class.forName(start.getComponent().getClassName())
                        .asSubclass(Activity.class), start).setup();
        pump();
        return controller;
    }

    /** Picks "Track info" from the context menu of the track at the given row. */
    private void askTrackInfo(SherlockListActivity screen, int row) {
        RoboMenu items = new RoboMenu(screen);
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (proxy, method, args) ->
                        method.getName().startsWith("setHeader") ? proxy : method.invoke(items, args));
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
        MenuItem info = null;
        for (int i = 0; i < items.size(); i++) {
            // The entry is found by its title, so its place in the menu does not matter.
            if (app.getString(R.string.audio_context_menu_track_info).equals(items.getItem(i).getTitle().toString())) {
                info = items.getItem(i);
            }
        }
        screen.onContextItemSelected(info);
    }

    @Test
    public void opensPlaysShowsTrackInfoAndRefreshes() throws Exception {
        SherlockListActivity screen = (SherlockListActivity) open().get();

        String[] titles = array("_track_titles");
        // Each station's types must include STREAM and ASSET, and indexOf gives the first row of
        // each.
        List<String> types = Arrays.asList(array("_track_types"));
        ListView list = screen.getListView();
        assertEquals(titles.length, list.getCount());

        int remote = types.indexOf("STREAM");
        shadowOf(list).performItemClick(remote);
        pump();
        assertTrue(audio.isPlaying());
        assertEquals(titles[remote], ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

        // Two clicks turn shuffle on and then off, so the later steps run in sequential order.
        for (PlaylistMode mode : new PlaylistMode[] {PlaylistMode.SHUFFLE, PlaylistMode.SEQUENTIAL}) {
            screen.findViewById(R.id.indicator_shuffle_box).performClick();
            assertEquals(mode, audio.getPlaylistMode());
        }
        // Three clicks step repeat from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
        for (RepeatMode mode : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
            screen.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(mode, audio.getPlaylist().getRepeatMode());
        }

        int asset = types.indexOf("ASSET");
        askTrackInfo(screen, asset);
        TextView title = null;
        // The info is read off the main thread, so the loop polls up to 250 times, 20 ms apart
        // (about 5 seconds), for the dialog's title view.
        for (int i = 0; i < 250 && title == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            title = dialog == null ? null : (TextView) dialog.findViewById(R.id.title_text);
        }
        assertNotNull(title);
        assertEquals(titles[asset], title.getText().toString());

        MenuBuilder options = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(options);
        // Cleared so the first request is the refresh's own.
        requests.clear();
        screen.onOptionsItemSelected(options.findItem(R.id.refresh));
        pump();
        assertTrue(requests.get(0).getAction().endsWith("action.EXPAND"));
        // The stream row started above is still the current track after the expand.
        assertEquals(remote, audio.getPlaylist().getCurrentIndex());
        assertTrue(new File(app.getFilesDir(), name + "_playlist.json").exists());
    }

    @Test
    public void comingBackKeepsAPauseAndTurningKeepsAPendingTrackInfo() throws Exception {
        ActivityController<? extends Activity> controller = open();
        SherlockListActivity screen = (SherlockListActivity) controller.get();
        List<String> types = Arrays.asList(array("_track_types"));
        shadowOf(screen.getListView()).performItemClick(types.indexOf("STREAM"));
        pump();
        screen.findViewById(R.id.pause).performClick();
        pump();
        // Leaving the screen and coming back must not resume a paused track.
        controller.pause().stop().restart().start().resume();
        pump();
        assertTrue(audio.isPaused());

        // The screen turns while the asset's info is still being read. Android restores the
        // dialog, by onCreateDialog and onPrepareDialog, before the new screen's playlist has
        // loaded; Robolectric restores no managed dialog, so showDialog stands in for that.
        askTrackInfo(screen, types.indexOf("ASSET"));
        // Finds the managed dialog id the screen used by stepping through ids until one holds the
        // dialog shown last.
        int dialog = 0;
        while (shadowOf(screen).getDialogById(dialog) != ShadowDialog.getLatestDialog()) {
            dialog++;
        }
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The turned screen is built from the same intent and the saved state; the test passes as
        // long as building it and showing the dialog on it throw nothing.
        Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(state).get().showDialog(dialog);
        pump();
    }
}
