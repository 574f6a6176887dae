/*
 * Registers two activities that take a plain-text share intent, then builds the share provider
 * from the radio list's menu as a screen would: the history file first, then the intent, then the
 * action view attached to the content. The view puts the first handler on its default button and
 * lists the rest behind the overflow button. Clicking a list row must start that activity with the
 * original intent's action and text.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The action bar's share provider, from the screens' menu, set up as a screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    @Test
    public void listsTheActivitiesThatTakeTheShareIntentAndStartsTheChosenOne() {
        Activity activity = Robolectric.setupActivity(StationListActivity.class);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening to Track 1");
        // Registration order decides which handler comes first.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, handler("org.example.mail", "Mail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, handler("org.example.chat", "Chat"));

        MenuBuilder menu = new MenuBuilder(activity);
        new MenuInflater(activity).inflate(R.menu.radio_list_options_menu, menu);
        ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        // Set before the intent, in the same order a screen uses.
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(share);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        shadowOf(Looper.getMainLooper()).idle();

        // The first handler sits on the default button, the others in the list it opens.
        assertEquals("Mail", view.defaultActivityButton.getContentDescription());
        view.expandActivityOverflowButton.performClick();
        ListView list = view.f().getListView();
        // With two handlers and one of them on the default button, the list holds only the other.
        assertEquals(1, list.getCount());
        assertEquals("Chat", ((ResolveInfo) list.getItemAtPosition(0)).loadLabel(activity.getPackageManager()));

        // Clicking row 0 starts the chosen handler's activity.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The component comes from handler below: the package plus ".Main", written short as
        // package/.Main.
        assertEquals("org.example.chat/.Main", started.getComponent().flattenToShortString());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("Listening to Track 1", started.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Builds a minimal match: package names on both the activity and the application info, class
     * name package + ".Main", and a fixed label that loadLabel returns.
     */
    private static ResolveInfo handler(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        return info;
    }
}
