/*
 * Checks CropImageView after it has been measured and laid out at a fixed size with a bitmap. The
 * size of the cropped output, in bitmap pixels, must follow from the crop mode, frame scale and
 * rotation. A further test checks that CorpActivity crops a picture whose file name has a space
 * and returns RESULT_OK.
 */
package oms.mmc.liba_login.util.picker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import oms.mmc.liba_login.CorpActivity;
import oms.mmc.liba_login.R;

/**
 * The avatar crop (J29): the frame keeps the mode's ratio, is cut in the picture's own pixels, and
 * rotating turns the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    /**
     * Measures with exact specs and then lays the view out, so it has a size as it would on screen
     * before the crop settings are applied.
     */
    private static CropImageView viewOf(Bitmap picture, int width, int height) {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(picture);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void squareFrameIsCutInThePicturesPixels() {
        // an 800x400 picture drawn at half size in a 400x400 view
        CropImageView view = viewOf(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), 400, 400);
        view.setCropMode(CropImageView.CropMode.RATIO_1_1);
        // Worked through: 800x400 fits 400x400 at scale 0.5, shown as 400x200. The largest square
        // is 200x200, the 0.5 frame scale makes it 100x100 on screen, and dividing by the display
        // scale gives 200x200 picture pixels.
        view.setInitialFrameScale(0.5f);
        Bitmap cropped = view.getCroppedBitmap();
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    @Test
    public void rotatingTurnsThePicture() {
        CropImageView view = viewOf(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), 400, 400);
        // After the 90-degree turn the picture is 400x800, shown at 0.5 as 200x400. The widest 2:1
        // frame is 200x100 on screen, which is 400x200 in picture pixels.
        view.setCustomRatio(2, 1);
        view.setInitialFrameScale(1f);
        view.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        Bitmap cropped = view.getCroppedBitmap();
        // the picture now stands 400x800: the widest 2:1 frame is 400x200
        assertEquals(400, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureWhoseNameHasASpaceIsCropped() throws Exception {
        // The space is percent-encoded in the file Uri, so the activity must turn the Uri back
        // into the file name to read the picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "my picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorpActivity.class)
                .putExtra("mode", CropImageView.CropMode.RATIO_1_1).putExtra("uri", Uri.fromFile(picture));
        CorpActivity activity = Robolectric.buildActivity(CorpActivity.class, intent).setup().get();
        // Tapping done crops the picture and sets the result checked below.
        activity.findViewById(R.id.doneButton).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }
}
