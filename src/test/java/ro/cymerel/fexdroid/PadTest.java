/*
 * Checks PadBridge, which turns Android key and joystick events into a properties file the game
 * side reads. read loads that file and requires complete=1, so every write must leave a whole
 * state. The tests cover forwarding from the game screen, keys and sources the pad ignores,
 * face-button swap, and D-pad swipes on the touchpad. They also cover the input-mode cycle of
 * Automatic, Menu and Game, sensor mode and reset. Timed behaviour is driven by idling the main
 * looper.
 */
package ro.cymerel.fexdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PadTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every check goes through here, so a state file lacking complete=1 fails the test.
     */
    static Properties read(File state) throws IOException {
        Properties values = new Properties();
        try (FileInputStream in = new FileInputStream(state)) { values.load(in); }
        assertEquals("1", values.getProperty("complete"));
        return values;
    }

    /**
     * Down and event times are the current uptime, and the repeat count is 0.
     */
    static KeyEvent key(int action, int code) { return new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0); }

    /**
     * A one-pointer joystick move with left stick X and hat Y as given and the right trigger
     * always at 0.8.
     */
    static MotionEvent axes(float x, float hatY) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties(); properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x); coords.setAxisValue(MotionEvent.AXIS_HAT_Y, hatY); coords.setAxisValue(MotionEvent.AXIS_RTRIGGER, .8f);
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    private void press(PadBridge pad, int code) { pad.key(key(KeyEvent.ACTION_DOWN, code)); }
    private void lift(PadBridge pad, int code) { pad.key(key(KeyEvent.ACTION_UP, code)); }

    @Test public void gamepadButtonsAndSticksReachTheStateFileThroughTheGameScreen() throws Exception {
        Support.storage();
        org.robolectric.android.controller.ActivityController<BionicGameActivity> screen =
                Robolectric.buildActivity(BionicGameActivity.class, new Intent().putExtra("game_dir", folder.getRoot().getPath())).setup();
        Activity game = screen.get();
        File state = new File(game.getFilesDir(), "issport/android-pad.state");
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals("1", read(state).getProperty("cross"));
        // Axes are written with three decimals, and the 0.8 trigger sets both the r2 button and
        // r2_value.
        assertTrue(game.onGenericMotionEvent(axes(.5f, 0)));
        assertEquals("0.500", read(state).getProperty("lx"));
        assertEquals("1", read(state).getProperty("r2"));
        assertEquals("0.800", read(state).getProperty("r2_value"));
        // Back never reaches the pad.
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back changed nothing: cross is still held.
        assertEquals("1", read(state).getProperty("cross"));
        game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals("0", read(state).getProperty("cross"));
        // Destroyed here since this test has no After method.
        screen.pause().stop().destroy();
    }

    @Test public void unknownKeysAndTouchMotionAreNotThePads() {
        PadBridge pad = new PadBridge(new File(folder.getRoot(), "android-pad.state"));
        // Back and MODE are refused, which leaves them to the activity.
        assertFalse(pad.key(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(pad.key(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_MODE)));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0);
        touch.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // Motion from the touchscreen is not pad input.
        assertFalse(pad.motion(touch));
    }

    @Test public void swapExchangesSquareAndTriangle() throws Exception {
        File state = new File(folder.getRoot(), "android-pad.state");
        PadBridge pad = new PadBridge(state);
        // With swap on, the X key writes triangle instead of square.
        pad.setSwapFaceButtons(true);
        press(pad, KeyEvent.KEYCODE_BUTTON_X);
        assertEquals("1", read(state).getProperty("triangle"));
        assertEquals("0", read(state).getProperty("square"));
        // Released before turning swap off, so square is pressed from a clean state.
        lift(pad, KeyEvent.KEYCODE_BUTTON_X);
        pad.setSwapFaceButtons(false);
        press(pad, KeyEvent.KEYCODE_BUTTON_X);
        assertEquals("1", read(state).getProperty("square"));
    }

    @Test public void dpadPressesInMenusAndSwipesTheTouchpadInGameplay() throws Exception {
        File state = new File(folder.getRoot(), "android-pad.state");
        PadBridge pad = new PadBridge(state);
        // From Automatic the first cycle gives Menu.
        pad.cycleInputMode(); // MENU
        press(pad, KeyEvent.KEYCODE_DPAD_UP);
        // In Menu mode D-pad up is the up button and the touchpad is not touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1", read(state).getProperty("up"));
        assertEquals("0", read(state).getProperty("touch0"));
        lift(pad, KeyEvent.KEYCODE_DPAD_UP);
        pad.cycleInputMode(); // GAME
        // In Game mode the same key starts a swipe on touch0 instead of pressing up.
        press(pad, KeyEvent.KEYCODE_DPAD_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Properties first = read(state);
        assertEquals("0", first.getProperty("up"));
        assertEquals("1", first.getProperty("touch0"));
        // 160 ms later the same finger, with the same id, has moved up to a smaller y.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
        Properties later = read(state);
        assertEquals(first.getProperty("touch0_id"), later.getProperty("touch0_id"));
        assertTrue(Float.parseFloat(later.getProperty("touch0_y")) < Float.parseFloat(first.getProperty("touch0_y")));
        // Held long enough, the finger reaches the edge and a new swipe starts at the centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNotEquals(first.getProperty("touch0_id"), read(state).getProperty("touch0_id"));
        lift(pad, KeyEvent.KEYCODE_DPAD_UP);
        // After the lift the finger is gone within 40 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals("0", read(state).getProperty("touch0"));
        // Without D-pad swipes the direction is the D-pad button in gameplay too.
        pad.setDpadSwipe(false);
        press(pad, KeyEvent.KEYCODE_DPAD_UP);
        // The button is written at once, with no idling needed.
        assertEquals("1", read(state).getProperty("up"));
    }

    @Test public void modesCycleAndStartFollowsTheChordAndTheMenuState() throws Exception {
        File state = new File(folder.getRoot(), "android-pad.state");
        PadBridge pad = new PadBridge(state);
        // A new bridge starts in Automatic, and the cycle goes Menu, Game, Automatic; Game mode is
        // written to the state as "game".
        assertTrue(pad.isAutomaticMode());
        pad.cycleInputMode(); assertTrue(pad.isMenuMode());
        pad.cycleInputMode(); assertEquals("game", read(state).getProperty("mode"));
        pad.cycleInputMode(); assertTrue(pad.isAutomaticMode());
        // L1 + R1 + Start cycles without sending Start.
        press(pad, KeyEvent.KEYCODE_BUTTON_L1); press(pad, KeyEvent.KEYCODE_BUTTON_R1); press(pad, KeyEvent.KEYCODE_BUTTON_START);
        // The chord moved Automatic to Menu, and options stays 0.
        assertTrue(pad.isMenuMode());
        assertEquals("0", read(state).getProperty("options"));
        lift(pad, KeyEvent.KEYCODE_BUTTON_START); lift(pad, KeyEvent.KEYCODE_BUTTON_L1); lift(pad, KeyEvent.KEYCODE_BUTTON_R1);
        // Start alone reaches the game and returns to Automatic; with no menu state from the
        // runtime it toggles the menu state: leaving the MENU override, it is gameplay.
        press(pad, KeyEvent.KEYCODE_BUTTON_START);
        assertTrue(pad.isAutomaticMode());
        assertEquals("1", read(state).getProperty("options"));
        // Leaving the Menu override, Start counts as entering gameplay, so menu is 0; the next
        // Start toggles it to 1.
        assertEquals("0", read(state).getProperty("menu"));
        lift(pad, KeyEvent.KEYCODE_BUTTON_START); press(pad, KeyEvent.KEYCODE_BUTTON_START);
        assertEquals("1", read(state).getProperty("menu"));
        // The runtime's menu state rules Automatic mode once it is there.
        Files.write(new File(folder.getRoot(), "android-pad.state.menu").toPath(), "0".getBytes());
        lift(pad, KeyEvent.KEYCODE_BUTTON_START);
        // A new Start press keeps menu at 0.
        assertEquals("0", read(state).getProperty("menu"));
        press(pad, KeyEvent.KEYCODE_BUTTON_START);
        assertEquals("0", read(state).getProperty("menu"));
    }

    @Test public void sensorModeTogglesWithL3R3AndShowsItsGuide() throws Exception {
        File state = new File(folder.getRoot(), "android-pad.state"), guide = new File(folder.getRoot(), "android-pad.state.guide");
        PadBridge pad = new PadBridge(state);
        // Two cycles from Automatic reach Game, where L3 + R3 toggles sensor mode.
        pad.cycleInputMode(); pad.cycleInputMode(); // GAME
        // The sensitivity scales the stick into sensor_x: 0.3 × 2 = 0.600.
        pad.setSpraySensitivity(2f);
        press(pad, KeyEvent.KEYCODE_BUTTON_THUMBL); press(pad, KeyEvent.KEYCODE_BUTTON_THUMBR);
        Properties values = read(state);
        // The chord itself is not sent, so l3 stays 0, and the guide marker is created for the
        // screen to show.
        assertEquals("1", values.getProperty("sensor"));
        assertEquals("0", values.getProperty("l3"));
        assertTrue(guide.isFile());
        lift(pad, KeyEvent.KEYCODE_BUTTON_THUMBL); lift(pad, KeyEvent.KEYCODE_BUTTON_THUMBR);
        press(pad, KeyEvent.KEYCODE_BUTTON_A);
        pad.motion(axes(.3f, 0));
        values = read(state);
        // In sensor mode ✕ becomes shake and the stick drives the sensor, leaving cross and lx at
        // 0.
        assertEquals("1", values.getProperty("shake"));
        assertEquals("0", values.getProperty("cross"));
        assertEquals("0.600", values.getProperty("sensor_x"));
        assertEquals("0.000", values.getProperty("lx"));
        // In menus ✕ and the stick work normally even in sensor mode.
        pad.cycleInputMode(); pad.cycleInputMode(); // MENU
        // The held ✕ and the stick position come back as soon as the mode is Menu.
        assertEquals("1", read(state).getProperty("cross"));
        assertEquals("0.300", read(state).getProperty("lx"));
        pad.cycleInputMode(); // GAME
        press(pad, KeyEvent.KEYCODE_BUTTON_THUMBL); press(pad, KeyEvent.KEYCODE_BUTTON_THUMBR);
        // The same chord in Game mode turns sensor mode off again.
        assertEquals("0", read(state).getProperty("sensor"));
    }

    @Test public void resetReleasesEverything() throws Exception {
        File state = new File(folder.getRoot(), "android-pad.state");
        PadBridge pad = new PadBridge(state);
        // A held button, a stick push and a touch, all of which reset must clear.
        press(pad, KeyEvent.KEYCODE_BUTTON_R1); pad.motion(axes(-1, 0)); pad.touch(0, .2f, .3f);
        pad.reset();
        Properties values = read(state);
        assertEquals("0", values.getProperty("r1"));
        assertEquals("0.000", values.getProperty("lx"));
        assertEquals("0.000", values.getProperty("r2_value"));
        assertEquals("0", values.getProperty("touch0"));
        // A key still held at the reset comes back only with a new press.
        lift(pad, KeyEvent.KEYCODE_BUTTON_R1); press(pad, KeyEvent.KEYCODE_BUTTON_R1);
        assertEquals("1", read(state).getProperty("r1"));
    }
}
