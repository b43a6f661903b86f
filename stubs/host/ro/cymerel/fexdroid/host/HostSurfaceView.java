// Host part (Robolectric shadow) standing in for the device's SurfaceView: Robolectric's holder has
// no Surface and never calls surfaceCreated. This holder hands out a valid Surface (an ImageReader's,
// 1280x720) and calls its callbacks when the view is attached to and detached from its window, as
// Android does; the surface is released when it is destroyed. Registered in
// src/test/resources/robolectric.properties.
package ro.cymerel.fexdroid.host;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    public static final class Holder extends FakeSurfaceHolder {
        private ImageReader reader;
        @Override public Surface getSurface() {
            if (reader == null) reader = ImageReader.newInstance(1280, 720, PixelFormat.RGBA_8888, 2);
            return reader.getSurface();
        }
    }

    @Implementation @Override protected SurfaceHolder getHolder() { return holder; }

    @Implementation @Override protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            // The size passed is always 1280x720, whatever the view's size, whereas Android passes
            // the surface's actual width and height.
            callback.surfaceCreated(holder); callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
        }
    }

    @Implementation protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) callback.surfaceDestroyed(holder);
        if (holder.reader != null) { holder.reader.close(); holder.reader = null; }
    }
}
