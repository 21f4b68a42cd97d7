/*
 * Live wallpaper service whose engine paints one splash bitmap, stretched over the whole surface,
 * each time the wallpaper becomes visible; surface size changes trigger no redraw and nothing is
 * animated.
 */
package oms.mmc.app.almanac.wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import oms.mmc.app.almanac.R;

public class AlcWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    class WallpaperEngine extends Engine {

        WallpaperEngine() {

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Drawing only on becoming visible means a hidden wallpaper does no work.
            if (visible) {
                drawFrame();
            }
            super.onVisibilityChanged(visible);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        /**
         * Set up in the instance initializer below; anti-aliasing applies to the bitmap draw,
         * while the stroke settings matter only for shape drawing.
         */
        private final Paint paint = new Paint();

        {
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2.0f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {

                // lockCanvas returns null when the surface is not ready, in which case the frame
                // is skipped.
                c = holder.lockCanvas();
                if (c != null) {
                    c.save();
                    Rect dst = holder.getSurfaceFrame();
                    Resources resources = getResources();
                    // The bitmap is decoded anew on every frame and not cached.
                    Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.alc_splash_man);
                    // A null source rectangle takes the whole bitmap, scaled to fill the surface
                    // frame regardless of aspect ratio.
                    c.drawBitmap(bitmap, null, dst, paint);
                    c.restore();
                }

            } finally {
                // Posting in finally releases the locked canvas even if decoding or drawing
                // throws.
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }
}
