package ro.cymerel.fexdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    private File state;
    private PadBridge pad;
    private TouchControllerOverlay overlay;

    @Before public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        state = new File(folder.getRoot(), "android-pad.state");
        pad = new PadBridge(state);
        overlay = new TouchControllerOverlay(activity, pad, false);
        overlay.layout(0, 0, 1280, 720);
    }

    /** One event with the given fingers, each {id, x, y}; index is the finger that acts. */
    private void touch(int action, int index, float[]... fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties(); properties[i].id = (int) fingers[i][0]; properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords(); coords[i].x = fingers[i][1]; coords[i].y = fingers[i][2];
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, fingers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private Properties pad() throws Exception { return PadTest.read(state); }

    @Test public void fingersPressButtonsAndTheStickUntilTheyLift() throws Exception {
        float[] cross = {0, 1114, 504}, stick = {1, 345.6f + 54, 554.4f};
        touch(MotionEvent.ACTION_DOWN, 0, cross);
        assertEquals("1", pad().getProperty("cross"));
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, cross, stick);
        assertEquals("0.500", pad().getProperty("lx"));
        assertEquals("1", pad().getProperty("cross"));
        touch(MotionEvent.ACTION_POINTER_UP, 0, cross, stick);
        assertEquals("0", pad().getProperty("cross"));
        assertEquals("0.500", pad().getProperty("lx"));
        touch(MotionEvent.ACTION_UP, 0, stick);
        assertEquals("0.000", pad().getProperty("lx"));
    }

    @Test public void mobileCameraDragIsTheRightStickAndClassicShowsOne() throws Exception {
        activity.getSharedPreferences("iss", 0).edit().putFloat("camera_sensitivity", 2f).commit();
        overlay.applyPreferences();
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 800, 400});
        touch(MotionEvent.ACTION_MOVE, 0, new float[]{0, 830, 400});
        assertEquals("1.000", pad().getProperty("rx")); // 30 px of 60 dp at density 1, doubled
        touch(MotionEvent.ACTION_UP, 0, new float[]{0, 830, 400});
        assertEquals("0.000", pad().getProperty("rx"));
        activity.getSharedPreferences("iss", 0).edit().putBoolean("mobile_controls", false).commit();
        overlay.applyPreferences();
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 896 + 50.4f, 561.6f});
        assertEquals("0.500", pad().getProperty("rx"));
    }

    @Test public void theModeControlCyclesTheInputMode() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 640, 223});
        touch(MotionEvent.ACTION_UP, 0, new float[]{0, 640, 223});
        assertTrue(pad.isMenuMode());
        assertEquals("menu", pad().getProperty("mode"));
    }

    @Test public void swipepadTapPressesBothEndsAndDragSwipes() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 640, 86});
        Properties tap = pad();
        assertEquals("1", tap.getProperty("touch0"));
        assertEquals("1", tap.getProperty("touch1"));
        assertNotEquals(tap.getProperty("touch0_x"), tap.getProperty("touch1_x"));
        touch(MotionEvent.ACTION_MOVE, 0, new float[]{0, 700, 86});
        Properties drag = pad();
        assertEquals("0", drag.getProperty("touch1"));
        assertTrue(Float.parseFloat(drag.getProperty("touch0_x")) > .6f);
        touch(MotionEvent.ACTION_UP, 0, new float[]{0, 700, 86});
        assertEquals("0", pad().getProperty("touch0"));
        // Switched off, the swipepad is not there to touch.
        activity.getSharedPreferences("iss", 0).edit().putBoolean("mobile_swipepad_enabled", false).commit();
        overlay.applyPreferences();
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 640, 86});
        assertEquals("0", pad().getProperty("touch0"));
    }

    @Test public void editingMovesAndResizesControlsPerLayoutAndResetRestoresThem() throws Exception {
        SharedPreferences prefs = activity.getSharedPreferences("iss", 0);
        boolean[] done = new boolean[1];
        overlay.edit(() -> done[0] = true);
        // Drag ✕ up by 200 px, then resize it with a second finger; editing presses nothing.
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 1114, 504});
        assertEquals("0", pad().getProperty("cross"));
        touch(MotionEvent.ACTION_MOVE, 0, new float[]{0, 1114, 304});
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, new float[]{0, 1114, 304}, new float[]{1, 1114, 354});
        touch(MotionEvent.ACTION_MOVE, 1, new float[]{0, 1114, 304}, new float[]{1, 1114, 404});
        touch(MotionEvent.ACTION_POINTER_UP, 1, new float[]{0, 1114, 304}, new float[]{1, 1114, 404});
        touch(MotionEvent.ACTION_UP, 0, new float[]{0, 1114, 304});
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 640, 360}); // DONE
        assertTrue(done[0]);
        String saved = prefs.getString("controller_mobile_cross", "");
        assertEquals("0.8700,0.4222,0.3000", saved);
        overlay.applyPreferences();
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 1114, 304});
        assertEquals("1", pad().getProperty("cross"));
        touch(MotionEvent.ACTION_UP, 0, new float[]{0, 1114, 304});
        // The Classic layout keeps its own positions.
        prefs.edit().putBoolean("mobile_controls", false).commit();
        overlay.applyPreferences();
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 1114, 304});
        assertEquals("0", pad().getProperty("cross"));
        touch(MotionEvent.ACTION_UP, 0, new float[]{0, 1114, 304});
        prefs.edit().putBoolean("mobile_controls", true).commit();
        overlay.applyPreferences();
        overlay.resetLayout();
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 1114, 504});
        assertEquals("1", pad().getProperty("cross"));
        overlay.applyPreferences(); // the reset is saved too
        assertEquals("", prefs.getString("controller_mobile_cross", ""));
    }

    @Test public void releaseLiftsEveryFinger() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, new float[]{0, 1114, 504});
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, new float[]{0, 1114, 504}, new float[]{1, 640, 86});
        overlay.release();
        Properties values = pad();
        assertEquals("0", values.getProperty("cross"));
        assertEquals("0", values.getProperty("touch0"));
    }
}
