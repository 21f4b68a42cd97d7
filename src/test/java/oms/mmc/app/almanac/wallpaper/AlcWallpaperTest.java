/*
 * Gives the wallpaper engine a fake surface holder backed by a small bitmap, then checks that
 * becoming visible draws onto that bitmap and posts the same canvas. The holder hands out one
 * canvas from both lockCanvas calls and records whatever is passed to unlockCanvasAndPost. The
 * engine is an anonymous subclass that returns this holder. Native graphics mode makes drawing
 * change real pixels.
 */
package oms.mmc.app.almanac.wallpaper;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The wallpaper draws its picture over the whole surface each time it becomes visible.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlcWallpaperTest {

    @Test
    public void drawsOntoTheSurfaceWhenVisible() {
        final Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // Starting fully transparent means any pixel the engine paints reads as non-transparent
        // afterwards.
        bitmap.eraseColor(Color.TRANSPARENT);
        final Canvas canvas = new Canvas(bitmap);
        final Canvas[] posted = new Canvas[1];
        final SurfaceHolder holder = new SurfaceHolder() {
            public void addCallback(Callback callback) { }
            public void removeCallback(Callback callback) { }
            public boolean isCreating() { return false; }
            public void setType(int type) { }
            public void setFixedSize(int width, int height) { }
            public void setSizeFromLayout() { }
            public void setFormat(int format) { }
            public void setKeepScreenOn(boolean screenOn) { }
            public Canvas lockCanvas() { return canvas; }
            public Canvas lockCanvas(Rect dirty) { return canvas; }
            public void unlockCanvasAndPost(Canvas c) { posted[0] = c; }
            // The frame reports the same 40 by 60 size as the bitmap the canvas draws into.
            public Rect getSurfaceFrame() { return new Rect(0, 0, 40, 60); }
            public Surface getSurface() { return null; }
        };
        AlcWallpaper service = Robolectric.setupService(AlcWallpaper.class);
        // Building the inner engine through service.new ties it to the set-up service, and
        // overriding getSurfaceHolder makes it use the fake holder instead of a system one.
        AlcWallpaper.WallpaperEngine engine = service.new WallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return holder;
            }
        };

        engine.onVisibilityChanged(true);

        assertSame(canvas, posted[0]);
        // (20, 30) is the centre of the 40 by 60 bitmap, so a picture covering the whole surface
        // must have painted it.
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(20, 30));
    }
}
