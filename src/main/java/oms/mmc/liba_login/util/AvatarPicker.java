/*
 * Lets the user pick a camera shot or a gallery image, crops it in CorpActivity and hands back the
 * cropped file's path. showSourceDialog records the choice in sourceType and, on Android M and
 * later, checks or requests the storage and camera permissions first. The host Activity must
 * forward onRequestPermissionsResult and onActivityResult here. The result for code 101 starts the
 * crop, and the result for code 102 yields the path.
 */
package oms.mmc.liba_login.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;

import oms.mmc.liba_login.CorpActivity;
import oms.mmc.liba_login.R;
import oms.mmc.liba_login.util.picker.CropImageView;

/**
 * 照片选择
 *
 */
public class AvatarPicker {
    /**
     * Serves as both the permission request code and the pick or capture request code, since the
     * two come back through different callbacks.
     */
    private final static int CHOOSE_CORP_CODE = 101;
    private final static int CORP_FINISH_CODE = 102;

    /**
     * Sent to the crop screen as the mode extra; it stays square unless setCropMode runs first.
     */
    private CropImageView.CropMode cropMode = CropImageView.CropMode.RATIO_1_1;

    private Activity activity;
    private int sourceType; //0:相机，1:相册
    private File captureFile;

    public AvatarPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each caller passes one source, either a gallery content URI or a camera file path. A null
     * URI or an empty path leaves that extra out.
     */
    private void startCrop(Activity activity, Uri uri, String filePath) {
        Intent intent = new Intent(activity, CorpActivity.class);
        intent.putExtra("mode", cropMode);
        if (uri != null) {
            intent.putExtra("uri", uri);
        }
        if (!TextUtils.isEmpty(filePath)) {
            intent.putExtra("path", filePath);
        }
        activity.startActivityForResult(intent, CORP_FINISH_CODE);
    }

    private void checkPermissionsAndPick() {
        int readPermissionCheck = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.CAMERA);
        boolean needReadPermissionRequest = readPermissionCheck != PackageManager.PERMISSION_GRANTED;
        boolean needCameraPermissionRequest = cameraPermissionCheck != PackageManager.PERMISSION_GRANTED;

        // Only the missing permissions are requested. If storage is granted and the camera is not,
        // the array holds CAMERA alone; if both are missing, it holds both. Both permissions are
        // checked whatever sourceType is.
        if (!needReadPermissionRequest && !needCameraPermissionRequest) {
            //所有permission都已经授权了
            pickOrCapture();
        } else {
            //需要向用户说明授权理由时不再请求
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                //分情况请求权限
                ActivityCompat.requestPermissions(activity,
                        needReadPermissionRequest && needCameraPermissionRequest ?
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}
                                : new String[]{needReadPermissionRequest ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.CAMERA},
                        CHOOSE_CORP_CODE);
            }
        }

    }

    private void pickOrCapture() {
        if (sourceType == 0) {
            captureFromCamera();
        } else {
            pickFromGallery();
        }
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");//相片类型
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, CHOOSE_CORP_CODE);
    }

    private void captureFromCamera() {
        // The file is named by the current time in milliseconds inside the app's DCIM folder on
        // external storage. Its file URI tells the camera where to write the photo.
        captureFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), "/" + new Date().getTime() + ".jpg");

        Uri fileUri;
        fileUri = Uri.fromFile(captureFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        activity.startActivityForResult(cameraIntent, CHOOSE_CORP_CODE);
    }

    public String onActivityResult(int requestCode, int resultCode, Intent data) {
        //选择图片或拍照后的回调
        if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_CORP_CODE) {
            //用于选择的是相册应用时
            if (data != null && data.getData() != null) {
                //获取到數據
                startCrop(activity, data.getData(), null);
            } else if (captureFile != null && captureFile.exists()) {
                //用于调用相机时
                startCrop(activity, null, captureFile.toString());
            } else {
                LoginLog.debug("[\u767b\u5f55\u6a21\u5757 liba_login]", "captureFile==null");
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == CORP_FINISH_CODE) {
            // Only this branch can return a path, read from the crop screen's path extra. Every
            // other case, including the pick or capture step, returns an empty string.
            if (data != null) {
                return data.getStringExtra("path");
            }
        }
        return "";
    }

    public void showSourceDialog() {
        // The dialog item index becomes sourceType, so these two strings must stay in the order
        // pickOrCapture expects.
        String[] values = new String[]{activity.getString(R.string.liba_login_dialog_avata_taker), activity.getString(R.string.liba_login_dialog_avatar_photos)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.liba_login_dialog_avatar)
                .setItems(values, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sourceType = which;
                        // Before Android M, permissions are granted at install time, so the chosen
                        // source opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkPermissionsAndPick(); //检查并申请获取权限
                        } else {
                            pickOrCapture();
                        }
                    }
                })
                .create()
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Ignores requestCode and looks at the first result; the camera also needs every other
        // requested permission.
        boolean granted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // With results [granted, denied], a gallery pick stays granted because sourceType is not
        // 0, while a camera pick turns false and shows the toast. An empty array counts as denied.
        for (int result : grantResults) {
            granted = granted && (sourceType != 0 || result == PackageManager.PERMISSION_GRANTED);
        }
        if (granted) {
            pickOrCapture();
        } else {
            ToastUtils.show(activity, "No read storage permission! Cannot perform the action.");
        }
    }

    public void setCropMode(CropImageView.CropMode cropMode) {
        this.cropMode = cropMode;
    }

    /**
     * Returns false for the two permissions requested here and true for any other name.
     */
    public boolean isOtherPermission(@NonNull String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.CAMERA:
                return false;
        }
        return true;
    }
}
