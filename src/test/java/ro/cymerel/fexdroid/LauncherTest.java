package ro.cymerel.fexdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private SharedPreferences prefs;

    @Before public void setUp() {
        Support.storage();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("iss", 0);
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(BionicMainActivity.class).setup().get();
        Support.idle(); return activity;
    }

    @Test public void launcherOpensWithStatusPagesAndNavigation() throws Exception {
        // The start-up toast shows once per process; each test is a fresh start.
        java.lang.reflect.Field shown = org.lorvolin.port135215.Entry.class.getDeclaredField("shown"); shown.setAccessible(true); shown.set(null, false);
        Activity activity = Robolectric.buildActivity(BionicMainActivity.class).setup().windowFocusChanged(true).get();
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("Select the extracted game folder or install a PKG."));
        // Without a game the setup dialog offers both ways to add it.
        assertTrue(Support.dialogTexts().contains("Set up inFAMOUS Second Son"));
        Support.click(activity, "Not now");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("LORVOLIN.ORG", ShadowToast.getTextOfLatestToast());
        Support.click(activity, "☷\nPatches");
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("PATCHES — inFAMOUS SECOND SON"));
        Support.click(activity, "⚙\nSettings");
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("Export saves (ZIP)"));
        Support.click(activity, "ⓘ\nAbout");
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("GitHub · iss_android"));
        Support.click(activity, "⌂\nHome");
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("▶  PLAY"));
    }

    @Test public void glibcLauncherOpensWithItsOptions() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("Select the extracted game folder."));
        assertTrue(Support.texts(activity.getWindow().getDecorView()).contains("Launch game"));
    }
}
