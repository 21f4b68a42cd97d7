/*
 * Loads, downsamples, compresses and saves bitmaps. decodeScaled first reads only the image
 * bounds, picks an integer inSampleSize from the longer side and decodes. It then passes the
 * result through compressToMaxKb, which re-encodes as JPEG at falling quality until it fits a
 * kilobyte limit and decodes those bytes again. computeDecodeOptions does a similar bounds pass
 * for decodeArgb4444, and saveAsPng writes into the app cache directory. Missing files and write
 * errors are caught and printed, leaving a null bitmap or no file.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * 把bitmap转换为png保存，路径是cache
     * @param context 上下文
     * @param bitmap 图片
     * @param bitName 名字
     */
    public static void saveAsPng(Context context, Bitmap bitmap, String bitName) {
        // An existing file with the same name is deleted first, so each call overwrites it. PNG is
        // lossless and ignores the quality value 90.
        String SD_IMG_PATH = CacheDirs.getCacheDirOrFallback(context).getAbsolutePath() + File.separator;
        File file = new File(SD_IMG_PATH + bitName + ".png");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bound is 800 high by 480 wide, because decodeScaled takes height before width.
     */
    public static Bitmap decodeScaledDefault(String path) {
        return decodeScaled(path, 800, 480);
    }

    public static Bitmap decodeScaled(String path, float maxHeight, float maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only options.outWidth and outHeight. The pixels are decoded by the
        // second call below.
        options.inJustDecodeBounds = true;
        Bitmap mBackgroundBitmap = BitmapFactory.decodeFile(path, options); // 此时返回bm为空

        options.inJustDecodeBounds = false;
        int scale = 1;
        // Only the longer side is checked. For a 2000x1000 file with maxWidth 480, the scale is
        // (int) 4.16 = 4. Square images are scaled by the width.
        if (options.outWidth >= options.outHeight && options.outWidth > maxWidth) {
            scale = (int) (options.outWidth / maxWidth);
        } else if (options.outWidth < options.outHeight && options.outHeight > maxHeight) {
            scale = (int) (options.outHeight / maxHeight);
        }

        // Keeps inSampleSize at least 1.
        if (scale <= 0) {
            scale = 1;
        }
        options.inSampleSize = scale;
        mBackgroundBitmap = BitmapFactory.decodeFile(path, options);
        // If the real decode fails, null is returned before any compression.
        if (mBackgroundBitmap == null) {
            return null;
        }

        return compressToDefaultSize(mBackgroundBitmap);
    }

    public static Bitmap compressToDefaultSize(Bitmap bitmap) {
        // Caps the result at 100 KB.
        float maxKb = 100.f;// 限制图片大小
        return compressToMaxKb(bitmap, maxKb);
    }

    public static Bitmap compressToMaxKb(Bitmap bitmap, float maxKb) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality starts at 100 and drops by 10 after each pass. A 350 KB first encoding is
        // re-encoded at 100, then 90, 80 and so on, until the size in whole KB is at most maxKb.
        // Because of integer division, 100.9 KB counts as 100 and passes. The result is decoded
        // from the JPEG bytes, so any transparency is lost.
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        while (baos.toByteArray().length / 1024 > maxKb) { // 当baos的长度大于maxKb时，则继续压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream newInputStream = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(newInputStream, null, null);

    }


    /**
     * Decodes at the sample size from computeDecodeOptions, but replaces its RGB_565 config with
     * ARGB_4444. A missing file yields null.
     */
    public static Bitmap decodeArgb4444(String filePath, int viewWidth, int viewHeight) {
        Bitmap bitmap = null;
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            BufferedInputStream is = new BufferedInputStream(inputStream);

            BitmapFactory.Options options = computeDecodeOptions(filePath, viewWidth, viewHeight);
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;

            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 计算图片解码参数
     *
     * @param filePath 图片文件路径
     * @param width    请求图片的宽度
     * @param height   请求图片的高度
     * @return 返回解码图片时的参数
     */
    public static BitmapFactory.Options computeDecodeOptions(String filePath, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // 首先获取图片的原始分辨率
        Bitmap orignalBitmap = BitmapFactory.decodeFile(filePath, opts);

        int actualWidth = opts.outWidth;
        int actualHeight = opts.outHeight;

        opts.inDither = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inSampleSize = 1;

        // A zero size from either the file or the request skips scaling. The ratios are integer
        // divisions made before the float cast. A 2000x1000 image requested at 480x800 gives
        // 2000/480 = 4 and 1000/800 = 1, so inSampleSize is the larger value, 4.
        if (actualWidth != 0 && actualHeight != 0 && width != 0 && height != 0) {
            float widthRatio = (float) (actualWidth / width);
            float heightRatio = (float) (actualHeight / height);
            int scale = (int) (widthRatio > heightRatio ? widthRatio : heightRatio);
            // Ratios of 0 or 1 leave inSampleSize at 1.
            if (scale > 1) {
                opts.inSampleSize = scale;
            }
        }
        opts.inJustDecodeBounds = false;
        return opts;
    }

    /**
     * 从文件加载bitmap
     *
     * @param filePath 文件路径
     * @return bitmap
     */
    public static Bitmap loadBitmap(String filePath) {
        // Decodes at full size with default options. A missing file is printed and null is
        // returned.
        Bitmap bitmap = null;
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            BufferedInputStream is = new BufferedInputStream(inputStream);
            bitmap = BitmapFactory.decodeStream(is, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
