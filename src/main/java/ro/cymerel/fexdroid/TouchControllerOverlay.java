package ro.cymerel.fexdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * On-screen PS4 controller drawn in code over the game surface. Every finger is tracked on its
 * own and presses the control it went down on in the PadBridge until it lifts. The Mobile layout
 * (the default) names the action buttons by what they do in the game and turns a drag on the
 * right side of the screen into the camera (right stick); Classic shows the PS4 glyphs and an
 * on-screen right stick. Each layout keeps its own positions and sizes in the "iss" preferences as
 * "controller_mobile_NAME" or "controller_classic_NAME" = "x,y,size": the centre as fractions of
 * the view and the size as a fraction of its height.
 */
final class TouchControllerOverlay extends View {
    private static final int BUTTON = 0, DPAD = 1, STICK = 2, SWIPEPAD = 3, MODE = 4, DONE = 5;
    private static final int IDLE = 0x66202630, PRESSED = 0xCCFF642D, EDGE = 0xB3FFFFFF, TEXT = 0xFFFFFFFF;

    private static final class Control {
        final String name, glyph, word; final int kind, button; final float[] defaults;
        float x, y, size, knobX, knobY; int pressed;
        Control(String name, int kind, int button, String glyph, String word, float x, float y, float size) {
            this.name = name; this.kind = kind; this.button = button; this.glyph = glyph; this.word = word;
            defaults = new float[]{x, y, size}; this.x = x; this.y = y; this.size = size;
        }
    }

    /** What one finger holds: a control, the camera drag, or in editing a control being moved. */
    private static final class Finger {
        Control control; boolean camera, moved; float downX, downY, grabX, grabY; boolean[] directions = new boolean[4];
    }

    private final PadBridge pad;
    private final SharedPreferences prefs;
    private final ArrayList<Control> controls = new ArrayList<>();
    private final Map<Integer, Finger> fingers = new HashMap<>();
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Control mode, done;
    private boolean mobile, labels, swipepad, editing;
    private float camera = 1f, pinchDistance, pinchSize;
    private Runnable finished;

    TouchControllerOverlay(Context context, PadBridge pad, boolean edit) {
        super(context);
        this.pad = pad;
        prefs = context.getSharedPreferences("iss", Context.MODE_PRIVATE);
        stroke.setStyle(Paint.Style.STROKE); stroke.setStrokeWidth(2 * density()); stroke.setColor(EDGE);
        text.setColor(TEXT); text.setTextAlign(Paint.Align.CENTER); text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setShadowLayer(2 * density(), 0, 0, 0xFF000000);
        add("dpad", DPAD, -1, null, null, .13f, .47f, .34f);
        add("lstick", STICK, 0, null, AppLanguage.text("Move", "Mover"), .27f, .77f, .30f);
        add("rstick", STICK, 1, null, null, .70f, .78f, .28f);
        add("cross", BUTTON, PadBridge.CROSS, "✕", AppLanguage.text("Jump", "Pular"), .87f, .70f, .15f);
        add("circle", BUTTON, PadBridge.CIRCLE, "○", AppLanguage.text("Dash", "Esquivar"), .95f, .52f, .15f);
        add("square", BUTTON, PadBridge.SQUARE, "□", AppLanguage.text("Melee", "Corpo a corpo"), .79f, .52f, .15f);
        add("triangle", BUTTON, PadBridge.TRIANGLE, "△", AppLanguage.text("Drain", "Drenar"), .87f, .34f, .15f);
        add("l1", BUTTON, PadBridge.L1, "L1", AppLanguage.text("Power", "Poder"), .06f, .25f, .13f);
        add("l2", BUTTON, PadBridge.L2, "L2", AppLanguage.text("Aim", "Mirar"), .06f, .09f, .13f);
        add("r1", BUTTON, PadBridge.R1, "R1", AppLanguage.text("Special", "Especial"), .94f, .25f, .13f);
        add("r2", BUTTON, PadBridge.R2, "R2", AppLanguage.text("Fire", "Atirar"), .94f, .09f, .13f);
        add("l3", BUTTON, PadBridge.L3, "L3", null, .40f, .90f, .11f);
        add("r3", BUTTON, PadBridge.R3, "R3", null, .56f, .90f, .11f);
        add("share", BUTTON, PadBridge.SHARE, "SHARE", null, .27f, .08f, .10f);
        add("options", BUTTON, PadBridge.OPTIONS, "OPTIONS", null, .73f, .08f, .10f);
        add("swipepad", SWIPEPAD, -1, AppLanguage.text("Touch", "Tocar"), null, .50f, .12f, .18f);
        mode = add("mode", MODE, -1, null, null, .50f, .31f, .10f);
        done = new Control("done", DONE, -1, AppLanguage.text("DONE", "CONCLUIR"), null, .50f, .50f, .14f);
        applyPreferences();
        if (edit) edit(null);
    }

    private Control add(String name, int kind, int button, String glyph, String word, float x, float y, float size) {
        Control control = new Control(name, kind, button, glyph, word, x, y, size); controls.add(control); return control;
    }

    private float density() { return getResources().getDisplayMetrics().density; }
    private String key(Control control) { return "controller_" + (mobile ? "mobile_" : "classic_") + control.name; }

    void applyPreferences() {
        release();
        mobile = prefs.getBoolean("mobile_controls", true);
        labels = prefs.getBoolean("controller_labels", true);
        // The same per-layout key and default as the controls dialog and the player menu.
        swipepad = prefs.getBoolean(mobile ? "mobile_swipepad_enabled" : "swipepad_enabled", mobile);
        camera = Math.max(.25f, Math.min(3f, prefs.getFloat("camera_sensitivity", 1f)));
        pad.setSpraySensitivity(prefs.getFloat("spray_sensitivity", 1f));
        for (Control control : controls) {
            float[] values = control.defaults;
            try { String[] saved = prefs.getString(key(control), "").split(",");
                if (saved.length == 3) values = new float[]{Float.parseFloat(saved[0]), Float.parseFloat(saved[1]), Float.parseFloat(saved[2])};
            } catch (NumberFormatException ignored) { }
            control.x = values[0]; control.y = values[1]; control.size = values[2];
        }
        invalidate();
    }

    /** Lifts every finger, so nothing the controller held stays pressed in the pad. */
    void release() {
        for (Finger finger : new ArrayList<>(fingers.values())) up(finger);
        fingers.clear(); invalidate();
    }

    void edit(Runnable done) { release(); editing = true; finished = done; invalidate(); }

    void resetLayout() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Control control : controls) {
            editor.remove(key(control));
            control.x = control.defaults[0]; control.y = control.defaults[1]; control.size = control.defaults[2];
        }
        editor.apply(); invalidate();
    }

    private void save() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Control control : controls) editor.putString(key(control), String.format(Locale.US, "%.4f,%.4f,%.4f", control.x, control.y, control.size));
        editor.apply();
    }

    private boolean shown(Control control) {
        if (control.kind == SWIPEPAD) return swipepad;
        return control.kind != STICK || control.button == 0 || !mobile;
    }

    /** The control's bounds in pixels; the swipepad is a wide rectangle, the rest are squares. */
    private RectF bounds(Control control) {
        float half = control.size * getHeight() / 2, halfWidth = control.kind == SWIPEPAD ? half * 2.2f : control.kind == MODE ? half * 1.6f : half;
        rect.set(control.x * getWidth() - halfWidth, control.y * getHeight() - half, control.x * getWidth() + halfWidth, control.y * getHeight() + half);
        return rect;
    }

    private Control at(float x, float y) {
        if (editing && bounds(done).contains(x, y)) return done;
        for (int i = controls.size() - 1; i >= 0; i--) { Control control = controls.get(i); if (shown(control) && bounds(control).contains(x, y)) return control; }
        return null;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked(), index = event.getActionIndex();
        if (action == MotionEvent.ACTION_CANCEL) { release(); return true; }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) down(event.getPointerId(index), event.getX(index), event.getY(index));
        else if (action == MotionEvent.ACTION_MOVE) { for (int i = 0; i < event.getPointerCount(); i++) move(fingers.get(event.getPointerId(i)), event.getX(i), event.getY(i)); }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) { Finger finger = fingers.remove(event.getPointerId(index)); if (finger != null) up(finger); }
        invalidate();
        return true;
    }

    private void down(int id, float x, float y) {
        Finger finger = new Finger(); finger.downX = x; finger.downY = y; finger.control = at(x, y);
        Control control = finger.control;
        if (editing) {
            if (control == done) { editing = false; save(); Runnable then = finished; finished = null; if (then != null) then.run(); return; }
            // A second finger beside one holding a control resizes that control.
            Finger holder = fingers.size() == 1 ? fingers.values().iterator().next() : null;
            if (holder != null && holder.control != null) {
                pinchDistance = Math.max(1, (float) Math.hypot(x - holder.downX, y - holder.downY)); pinchSize = holder.control.size;
                finger.control = null; finger.moved = true;
            } else if (control != null) { finger.grabX = x - control.x * getWidth(); finger.grabY = y - control.y * getHeight(); }
            fingers.put(id, finger); return;
        }
        if (control == null) finger.camera = mobile && x > getWidth() / 2f;
        else if (control.kind == BUTTON) { control.pressed++; pad.press(control.button, true); }
        else if (control.kind == SWIPEPAD) { control.pressed++; pad.touch(0, .1f, .5f); pad.touch(1, .9f, .5f); }
        else if (control.kind == MODE) pad.cycleInputMode();
        fingers.put(id, finger);
        move(finger, x, y);
    }

    private void move(Finger finger, float x, float y) {
        if (finger == null) return;
        Control control = finger.control;
        if (editing) {
            if (finger.moved) { // the resizing finger: the other one is the holder
                for (Finger holder : fingers.values()) if (holder != finger && holder.control != null)
                    holder.control.size = Math.max(.06f, Math.min(.6f, pinchSize * (float) Math.hypot(x - holder.downX, y - holder.downY) / pinchDistance));
            } else if (control != null) {
                control.x = Math.max(0, Math.min(1, (x - finger.grabX) / getWidth())); control.y = Math.max(0, Math.min(1, (y - finger.grabY) / getHeight()));
                finger.downX = x; finger.downY = y;
            }
            return;
        }
        float range = 60 * density();
        if (finger.camera) { pad.stick(1, clamp((x - finger.downX) / range * camera), clamp((y - finger.downY) / range * camera)); return; }
        if (control == null) return;
        RectF area = bounds(control);
        float half = area.height() / 2, dx = (x - area.centerX()) / half, dy = (y - area.centerY()) / half;
        if (control.kind == STICK) {
            float length = (float) Math.hypot(dx, dy); if (length > 1) { dx /= length; dy /= length; }
            control.knobX = dx; control.knobY = dy; pad.stick(control.button, dx, dy);
        } else if (control.kind == DPAD) {
            boolean[] now = {dy < -.35f, dy > .35f, dx < -.35f, dx > .35f};
            for (int i = 0; i < 4; i++) if (now[i] != finger.directions[i]) { finger.directions[i] = now[i]; pad.press(PadBridge.UP + i, now[i]); }
        } else if (control.kind == SWIPEPAD && (finger.moved || Math.hypot(x - finger.downX, y - finger.downY) > 10 * density())) {
            // Dragging turns the two-ended press into one finger swiping the touchpad.
            if (!finger.moved) { finger.moved = true; pad.lift(1); }
            pad.touch(0, Math.max(0, Math.min(1, (x - area.left) / area.width())), Math.max(0, Math.min(1, (y - area.top) / area.height())));
        }
    }

    private void up(Finger finger) {
        Control control = finger.control;
        if (finger.camera) pad.stick(1, 0, 0);
        if (editing || control == null) return;
        if (control.kind == BUTTON) { control.pressed--; pad.press(control.button, false); }
        else if (control.kind == STICK) { control.knobX = control.knobY = 0; pad.stick(control.button, 0, 0); }
        else if (control.kind == DPAD) { for (int i = 0; i < 4; i++) if (finger.directions[i]) pad.press(PadBridge.UP + i, false); }
        else if (control.kind == SWIPEPAD) { control.pressed--; pad.lift(0); pad.lift(1); }
    }

    private static float clamp(float value) { return Math.max(-1, Math.min(1, value)); }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editing) canvas.drawColor(0x66000000);
        if (mobile && labels && !editing) label(canvas, AppLanguage.text("Look", "Olhar"), getWidth() * .62f, getHeight() * .55f, getHeight() * .05f, 0x66FFFFFF);
        for (Control control : controls) if (shown(control)) draw(canvas, control);
        if (editing) draw(canvas, done);
    }

    private void draw(Canvas canvas, Control control) {
        RectF area = new RectF(bounds(control));
        float half = area.height() / 2, cx = area.centerX(), cy = area.centerY();
        fill.setColor(control.pressed > 0 ? PRESSED : control.kind == DONE ? 0xE02E7D32 : control.kind == MODE ? 0xCC4A1420 : IDLE);
        if (control.kind == DPAD) {
            float arm = half / 3;
            boolean[] held = new boolean[4];
            for (Finger finger : fingers.values()) if (finger.control == control) for (int i = 0; i < 4; i++) held[i] |= finger.directions[i];
            RectF[] arms = {new RectF(cx - arm, area.top, cx + arm, cy - arm), new RectF(cx - arm, cy + arm, cx + arm, area.bottom),
                    new RectF(area.left, cy - arm, cx - arm, cy + arm), new RectF(cx + arm, cy - arm, area.right, cy + arm)};
            String[] arrows = {"▲", "▼", "◀", "▶"};
            for (int i = 0; i < 4; i++) {
                fill.setColor(held[i] ? PRESSED : IDLE); canvas.drawRoundRect(arms[i], arm / 3, arm / 3, fill); canvas.drawRoundRect(arms[i], arm / 3, arm / 3, stroke);
                if (labels) label(canvas, arrows[i], arms[i].centerX(), arms[i].centerY(), arm * .9f, TEXT);
            }
        } else if (control.kind == STICK) {
            canvas.drawCircle(cx, cy, half, fill); canvas.drawCircle(cx, cy, half, stroke);
            fill.setColor(0xCCB0B8C4); canvas.drawCircle(cx + control.knobX * half * .6f, cy + control.knobY * half * .6f, half * .42f, fill);
            if (labels && mobile && control.word != null) label(canvas, control.word, cx, area.bottom + half * .3f, half * .3f, TEXT);
        } else if (control.kind == BUTTON) {
            canvas.drawCircle(cx, cy, half, fill); canvas.drawCircle(cx, cy, half, stroke);
            if (labels) label(canvas, mobile && control.word != null ? control.word : control.glyph, cx, cy, half, TEXT);
        } else {
            canvas.drawRoundRect(area, half / 2, half / 2, fill); canvas.drawRoundRect(area, half / 2, half / 2, stroke);
            String word = control.kind == MODE ? (pad.isAutomaticMode() ? "AUTO" : pad.isMenuMode() ? "MENU" : AppLanguage.text("GAME", "JOGO")) : control.glyph;
            if (labels || control.kind != SWIPEPAD) label(canvas, word, cx, cy, half, TEXT);
        }
        if (editing) { stroke.setColor(PRESSED); canvas.drawRect(area, stroke); stroke.setColor(EDGE); }
    }

    /** Centred text, shrunk to fit about the control's width. */
    private void label(Canvas canvas, String value, float x, float y, float half, int color) {
        text.setColor(color); text.setTextSize(half * .7f);
        float width = text.measureText(value);
        if (width > half * 1.8f) text.setTextSize(half * .7f * half * 1.8f / width);
        canvas.drawText(value, x, y - (text.descent() + text.ascent()) / 2, text);
    }
}
