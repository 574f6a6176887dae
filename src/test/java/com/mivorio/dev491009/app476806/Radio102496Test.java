/*
 * Runs the app's own screens and services inside Robolectric. setUp binds one AudioService
 * instance so the screen's bindService reaches it, and open goes from the launcher to station
 * 102496's screen. Robolectric only queues started services, so runServices drains that queue
 * after each action: playlist manager requests go to a new manager, AudioService requests go to
 * the bound one, and the main looper is idled between them. Assertions then read the screen's
 * views, the service's state, toasts, saved preferences and started activities.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.StationServer;

/**
 * The first station end to end, as a person goes: the launcher, station 102496's
 * screen, its controls, menus and context menu. The services it starts run here in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio102496Test {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every service request started since the last clear, in order; tests clear it before an
     * action so that action's first request is at index 0.
     */
    private final List<Intent> requests = new ArrayList<Intent>();
    private AudioService service;
    private StationListActivity launcher;

    @Before
    public void setUp() {
        // the host's decoder: every track is a minute long and prepares at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        // Without this the screen's bindService would get no binder, and the screen could not
        // reach the service that runServices feeds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
    }

    /** Chooses 102496 in the launcher and opens the screen that starts. */
    private Radio102496 open() {
        launcher = Robolectric.setupActivity(StationListActivity.class);
        // Row 1 of the launcher is expected to start this station's screen.
        shadowOf(launcher.getListView()).performItemClick(1);
        Intent start = shadowOf(launcher).getNextStartedActivity();
        Radio102496 screen = Robolectric.buildActivity(Radio102496.class, start).setup().get();
        // Lets the playlist request that the screen started on creation finish before the test
        // looks at the list.
        runServices();
        return screen;
    }

    /** Runs the requests the app started (playlist manager, AudioService) until none is left. */
    private void runServices() {
        // Idling first delivers what the last action posted, which may start more services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // The queue can grow while it is drained, because a handled request may start another; the
        // loop ends only when it is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            requests.add(intent);
            String name = intent.getComponent().getClassName();
            if (name.equals(Radio102496_PlaylistManager.class.getName())) {
                // Handled synchronously on the test thread, as in PlaylistManagerTest.
                Robolectric.buildService(Radio102496_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
            } else if (name.equals(AudioService.class.getName())) {
                // Intents for other services are recorded but not run.
                service.onStartCommand(intent, 0, 1);
            }
            // Delivers this request's broadcasts and callbacks before the next request is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(Radio102496 screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Built by the screen's own onCreateOptionsMenu, so items the screen drops are missing here
     * too.
     */
    private static MenuBuilder optionsMenu(Radio102496 screen) {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Long-presses a row: the context menu's entries. */
    private static RoboMenu contextMenu(Radio102496 screen, int position) {
        RoboMenu items = new RoboMenu(screen);
        // RoboMenu implements Menu but not ContextMenu, so a proxy presents it as one. setHeader
        // calls return the proxy for chaining and are otherwise dropped; every other call goes to
        // the RoboMenu that collects the entries.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (proxy, method, args) ->
                        method.getName().startsWith("setHeader") ? proxy : method.invoke(items, args));
        // The info names the long-pressed row by position, with no view and id 0.
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, 0));
        return items;
    }

    /** Picks the context menu entry at this place of a row's menu; its title must be as given. */
    private static void contextItem(Radio102496 screen, int position, int entry, String title) {
        // entry counts the item's place in the menu from 0, and the title check catches a change
        // in order.
        android.view.MenuItem item = contextMenu(screen, position).getItem(entry);
        assertEquals(title, item.getTitle().toString());
        assertTrue(screen.onContextItemSelected(item));
    }

    @Test
    public void launcherOpensTheStationWithItsTracksAndHomeGoesBack() {
        Radio102496 screen = open();
        ListView list = screen.getListView();
        // Four tracks come from the station's arrays, with Bell first.
        assertEquals(4, list.getCount());
        assertEquals("Bell", ((AudioItem) list.getItemAtPosition(0)).getTitle());
        assertEquals("Radio 102496", screen.getSupportActionBar().getTitle());

        MenuBuilder menu = new MenuBuilder(screen);
        // The home item is made by hand, and selecting it must start the launcher.
        assertTrue(screen.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Home")));
        assertEquals(StationListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingATrackPlaysItWithTitleAndTimeAndTheControlsWork() {
        Radio102496 screen = open();
        View root = screen.findViewById(android.R.id.content);
        // Row 1 is First Light.
        shadowOf(screen.getListView()).performItemClick(1);
        runServices();
        assertTrue(service.isPlaying());
        assertEquals("First Light", text(root, R.id.track_title));
        // After 2500 ms the time shows 0:02: minutes, then whole seconds, so the half second is
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("0:02", text(root, R.id.time_current));

        click(screen, R.id.pause);
        runServices();
        assertTrue(service.isPaused());
        // Pausing swaps the buttons: play shows and pause is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
        click(screen, R.id.play);
        runServices();
        assertTrue(service.isPlaying());
        click(screen, R.id.next);
        runServices();
        // Next goes from row 1 to row 2, and prev goes back.
        assertEquals("Second Wind", text(root, R.id.track_title));
        click(screen, R.id.prev);
        runServices();
        assertEquals("First Light", text(root, R.id.track_title));
        click(screen, R.id.stop);
        runServices();
        // Stop leaves no current track and resets the title and the time.
        assertFalse(service.hasCurrentTrack());
        assertEquals("No track", text(root, R.id.track_title));
        assertEquals("0:00", text(root, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatToggleAreSavedGivenToTheServiceAndSaid() {
        Radio102496 screen = open();
        shadowOf(screen.getListView()).performItemClick(0);
        runServices();
        // Modes are saved in this preferences file under their names.
        SharedPreferences prefs = app.getSharedPreferences("com.mivorio.dev491009.app476806.AudioActivity", 0);

        // Each click of the box toggles shuffle, tells the service at once, saves the mode and
        // says so in a toast.
        click(screen, R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        click(screen, R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());

        // The repeat box steps from OFF to ONE_TRACK to ALL_TRACKS on successive clicks.
        click(screen, R.id.indicator_repeat_box);
        assertEquals("Repeating current song", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, service.getPlaylist().getRepeatMode());
        click(screen, R.id.indicator_repeat_box);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        // the menu's items set a mode outright
        MenuBuilder menu = optionsMenu(screen);
        // Menu items set the mode directly instead of stepping it.
        screen.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_off));
        assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
        screen.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
    }

    @Test
    public void refreshExpandsAndSavesThePlaylistAndTheNextStartLoadsIt() {
        Radio102496 screen = open();
        MenuBuilder menu = optionsMenu(screen);
        // Clears the requests from opening so index 0 is the refresh's own.
        requests.clear();
        screen.onOptionsItemSelected(menu.findItem(R.id.refresh));
        // While the refresh runs, the item shows an action view; once its services finish, the
        // view is gone.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        runServices();
        // Refresh expands the playlist from the station's arrays and saves the file checked below.
        assertTrue(requests.get(0).getAction().endsWith("action.EXPAND"));
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertTrue(new File(app.getFilesDir(), "Radio102496_playlist.json").exists());

        requests.clear();
        // A new screen opened after the file was saved must load it: its first request is LOAD and
        // no EXPAND is sent.
        Radio102496 next = open();
        assertEquals(4, next.getListView().getCount());
        for (Intent request : requests) {
            // valueOf keeps a request with no action from throwing here.
            assertFalse(String.valueOf(request.getAction()).endsWith("action.EXPAND"));
        }
        assertTrue(requests.get(0).getAction().endsWith("action.LOAD"));
    }

    @Test
    public void trackInfoShowsTheDialogForAnAssetAndForALiveStream() throws Exception {
        // The live stream's info lookup queries this local server, so the server starts before the
        // screen opens and is stopped even when an assertion fails.
        StationServer server = StationServer.start(StationServer.PORT);
        try {
            View info = trackInfo(open(), 0);
            assertEquals("Bell", text(info, R.id.title_text));
            assertEquals("A short bell tone bundled with the app.", text(info, R.id.description_text));
            // A bundled asset has no stream status line.
            assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
            // a new screen: the host prepares a managed dialog only when it first shows it
            info = trackInfo(open(), 3);
            // The live title comes as several lines, and only the first is compared.
            assertEquals("Stand-in Radio (live)", text(info, R.id.title_text).split("\n")[0]);
            assertTrue(text(info, R.id.shoutcast_text).startsWith("Stream is online"));
        } finally {
            server.stop();
        }
    }

    /** Picks "Track info" for a row, waits for the lookup; the info dialog's view. */
    private static View trackInfo(Radio102496 screen, int position) throws Exception {
        contextItem(screen, position, 0, "Track info");
        // The task is present only when the screen started a background lookup. get blocks until
        // it finishes, and idling the looper afterwards shows the dialog with its result.
        TrackInfoTask<?, ?> task = screen.trackInfoTask;
        if (task != null) {
            task.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
    }

    @Test
    public void contextMenuSharesATrackAndOffersNoRingtoneOrCache() {
        Radio102496 screen = open();
        RoboMenu entries = contextMenu(screen, 1);
        // Only two entries, Track info and Share, so no ringtone or cache entry is offered for
        // this row.
        assertEquals(2, entries.size());
        contextItem(screen, 1, 1, "Share");
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is "Listening to", then the title and the track's address.
        assertEquals("Listening to First Light http://localhost:8765/audio/first-light.mp3",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // this screen keeps the action bar's share item off
        assertNull(optionsMenu(screen).findItem(R.id.share));
    }

    @Test
    public void settingsItemOpensThePreferences() {
        Radio102496 screen = open();
        // Settings opens the preferences screen from this station too.
        assertTrue(screen.onOptionsItemSelected(optionsMenu(screen).findItem(R.id.settings)));
        assertEquals(PodcastPreferences.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
