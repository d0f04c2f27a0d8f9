package prinelix.livewallpaper2free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Android system's wallpaper surface: Robolectric gives the engine no window, so
 * this shadow hands out a Canvas over one display-sized Bitmap, which then holds the last frame.
 */
@Implements(Surface.class)
public class ShadowFrameSurface {
    static Bitmap frame;

    @Implementation
    protected Canvas lockCanvas(Rect inOutDirty) {
        if (frame == null) {
            DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
            frame = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        }
        return new Canvas(frame);
    }

    @Implementation
    protected Canvas lockHardwareCanvas() {
        return lockCanvas(null);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) { }
}
