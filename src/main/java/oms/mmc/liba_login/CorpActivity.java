/*
 * Crops an image chosen by the caller and hands back the cropped result as a saved file.
 * readIntent resolves the source to a File in one of three ways: a file URI, a content URI looked
 * up through MediaStore's DATA column, or a "path" string extra. initViews sets up a CropImageView
 * with a 7:5 custom ratio, and loadImage decodes the file and applies the crop mode from the
 * "mode" extra. The done button saves the crop through BitmapSaver and returns its path under
 * "path" with RESULT_OK; the rotate button turns the image 90 degrees.
 */
package oms.mmc.liba_login;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

import oms.mmc.liba_login.util.BitmapSaver;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.picker.BitmapLoader;
import oms.mmc.liba_login.util.picker.CropImageView;
import oms.mmc.liba_login.util.picker.LayoutHelper;

/**
 * 裁剪图片页面
 */
public class CorpActivity extends AppCompatActivity {

    private RelativeLayout rootLayout;
    private CropImageView cropImageView;
    private CropImageView.CropMode cropMode;
    private File imageFile;

    private void readIntent() {
        Intent intent = getIntent();
        cropMode = (CropImageView.CropMode) intent.getSerializableExtra("mode");

        Uri uri = intent.getParcelableExtra("uri");
        if (uri != null) {
            String uriStrs[] = uri.toString().split("://");
            String type = uriStrs[0];
            String uriPath = uriStrs[1];

            LoginLog.debug("图片选择 uri=", type);
            LoginLog.debug("图片选择 uri=", uriPath);
            if (type.contains("file")) {
                imageFile = new File(uri.getPath());
            } else {
                // Other URIs are resolved by asking the content resolver for the DATA column,
                // which holds the image's path on disk.
                String[] path = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, path, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String imagePath = cursor.getString(columnIndex);

                    // 获取文件
                    imageFile = new File(imagePath);
                    cursor.close();
                }
            }
        }

        // A non-empty "path" extra replaces any file found from the URI.
        String tempFile = intent.getStringExtra("path");
        if (!TextUtils.isEmpty(tempFile)) {
            imageFile = new File(tempFile);
        }
    }

    private void initViews() {
        setContentView(R.layout.liba_login_activity_crop);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setInitialFrameScale(1.0f);
        cropImageView.setCustomRatio(7, 5);

        findViewById(R.id.doneButton).setOnClickListener(clickListener);
        findViewById(R.id.rotateButton).setOnClickListener(clickListener);

        rootLayout = findViewById(R.id.layout_root);
        LayoutHelper.adjustLayout(rootLayout);
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // With no file from either source the page goes back at once; if decoding returns null,
        // neither the image nor the crop mode is set.
        if (imageFile != null) {
            LoginLog.debug("图片选择", "111大小=" + imageFile.length() + "bytes");
            Bitmap bitmap = BitmapLoader.decodeFile(imageFile);
            if (bitmap != null) {
                cropImageView.setImageBitmap(bitmap);

                cropImageView.setCropMode(cropMode);
            }
        } else {
            onBackPressed();
        }
    }

    private void finishWithCroppedImage() {
        // 裁剪图片
        Bitmap cropped = cropImageView.getCroppedBitmap();

        // 写入文件
        String fileName = BitmapSaver.saveToFile(cropped);
        // If saving yields an empty name, the page stays open and sets no result.
        if (!TextUtils.isEmpty(fileName)) {
            Intent intent = new Intent();
            intent.putExtra("path", fileName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click, rotate included, sets the initial frame scale to 0.75 before acting,
            // replacing the 1.0 set in initViews.
            cropImageView.setInitialFrameScale(0.75f);

            int id = v.getId();
            if (id == R.id.doneButton) {
                finishWithCroppedImage();
            } else if (id == R.id.rotateButton) {
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before loadImage so cropImageView exists, and readIntent must run
        // first so loadImage has imageFile and cropMode.
        readIntent();
        initViews();
        loadImage();
    }
}
