/*
 * Form screen for creating, editing or deleting one schedule entry (a RiChengBean) of a
 * subscription. The caller passes the bean in the ext_data extra: an empty aid means a new entry,
 * and a non-empty aid means edit mode with a delete button. Saving runs checkAndSave, then
 * uploadImage if a new picture was picked, and the returned url goes to saveRiCheng, which calls
 * createRiCheng or updateRiCheng. Every successful create, update or delete ends in
 * finishWithResult, which returns the list index and the bean to the caller. Times are kept in
 * calendar as milliseconds but in the bean and in requests as Unix seconds.
 */
package oms.mmc.app.almanac.dingyue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.data.DyApiManager;
import oms.mmc.app.almanac.dingyue.model.RiChengBean;
import oms.mmc.liba_login.widget.image.SmartImageView;
import oms.mmc.app.almanac.dingyue.util.InputLengthLimiter;
import oms.mmc.app.almanac.util.AlmanacNoteHelper;
import oms.mmc.app.almanac.util.DatePickerHelper;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.app.almanac.util.EventLogger;
import oms.mmc.app.almanac.module.bean.BaseSelectionItem;
import oms.mmc.app.almanac.view.BeanPopup;
import oms.mmc.liba_login.util.AvatarPicker;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.liba_login.util.ViewUtil;
import oms.mmc.liba_login.util.picker.CropImageView;

import org.json.JSONException;
import org.json.JSONObject;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;

public class RiChengAddActivity extends BaseActivity implements View.OnClickListener, DatePickerHelper.DateSetListener, BeanPopup.OnBeanSelectedListener {
    private SmartImageView avatarImage;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView timeText;
    private TextView repeatText;

    private AvatarPicker imagePicker;
    private String imagePath;

    private RiChengBean bean;
    private List<BaseSelectionItem> repeatList;
    private Calendar calendar;
    private BeanPopup repeatPicker;

    /**
     * Index into repeatList that is sent to the server as r_type; it stays 0 until initData copies
     * bean.r_type into it.
     */
    private int repeatIndex = 0;
    /**
     * Position of the entry in the caller's list, read from ext_data_1 and returned as ext_flag;
     * it is -1 when that extra is absent.
     */
    private int dataIndex = -1;

    /**
     * Does nothing when bean is null, and it sets no ext_data_1 extra, so screens opened this way
     * return ext_flag -1.
     */
    public static void start(Activity context, RiChengBean bean, int requestCode) {
        if (bean != null) {
            Intent intent = new Intent(context, RiChengAddActivity.class);
            intent.putExtra("ext_data", bean);
            LoginLog.debug("[订阅模块]", bean.toString());
            context.startActivityForResult(intent, requestCode);
        }
    }

    private void initViews() {
        setContentView(R.layout.alc_layout_dy_richeng_add);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.alc_dy_richeng_add_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        avatarImage = (SmartImageView) findViewById(R.id.avatarImage);
        avatarImage.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.titleEdit);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        timeText = (TextView) findViewById(R.id.timeText);
        repeatText = (TextView) findViewById(R.id.repeatText);

        findViewById(R.id.timeLayout).setOnClickListener(this);
        findViewById(R.id.repeatLayout).setOnClickListener(this);

        // The repeat choices must be loaded here, before initData indexes them with bean.r_type.
        repeatList = AlmanacNoteHelper.repeatOptions(getActivity());
        repeatText.setText(repeatList.get(repeatIndex).title);

        InputLengthLimiter.bindLimit(500, contentEdit, (TextView) findViewById(R.id.wordText));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        imagePicker = new AvatarPicker(this);
        // Picked pictures are cropped to a 16:9 ratio.
        imagePicker.setCropMode(CropImageView.CropMode.RATIO_16_9);
        calendar = Calendar.getInstance();

        dataIndex = getIntent().getIntExtra("ext_data_1", -1);
        // The bean extra is required, because the lines below read its fields without a null
        // check.
        bean = (RiChengBean) getIntent().getSerializableExtra("ext_data");

        // An empty title marks a new entry, so the add-click event is logged only for new entries.
        if (TextUtils.isEmpty(bean.title)) {
            EventLogger.logShedCreate(context,"点击添加");
        }

        if (bean.r_time != 0) {
            // r_time is in seconds; for example, 3600 becomes 3,600,000 ms.
            calendar.setTimeInMillis(bean.r_time * 1000);
        }

        // initViews must run first, because initData writes into the views and uses the repeatList
        // it creates.
        initViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alc_dy_menu_author_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            // Leaving a new entry (empty title) this way also logs the cancel event.
            if (TextUtils.isEmpty(bean.title)) {
                EventLogger.logShedCreate(context,"取消发布");
            }
        } else if (id == R.id.action_save) {
            checkAndSave();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * check是否为合法数据，如果是，存储
     */
    private void checkAndSave() {
        // The checks run in this order: a blank trimmed title stops with a toast; no picked
        // picture saves with an empty image path; a picked file still on disk is uploaded first; a
        // picked file that is gone shows a toast and nothing is saved.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtils.show(context, R.string.alc_dy_toast_title_empty);
            titleEdit.setFocusable(true);
        } else if (TextUtils.isEmpty(imagePath)) {
            saveRiCheng("");
        } else {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                uploadImage();
            } else {
                ToastUtils.show(context, R.string.alc_dy_toast_picture_empty);
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("image", imagePath);
        // Sends the local file path under the image key, and the server's reply supplies the url
        // stored with the entry.
        DyApiManager.uploadImage(context, params, new RequestCallback(context) {
            @Override
            public void onFailure(HttpError resp) {
                super.onFailure(resp);
                hideProgress();
            }

            @Override
            public void onSuccess(String result) {
                LoginLog.debug("[订阅模块]", "图片上传成功=" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Saving continues only when the reply is JSON with a non-empty url; otherwise
                    // this callback ends here.
                    String url = json.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        saveRiCheng(url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A non-empty aid means an existing entry, which gets the edit title and the delete
        // button. A new entry gets a default time one hour from now, written to bean.r_time so
        // that the display below and later saves use it.
        if (!TextUtils.isEmpty(bean.aid)) {
            toolbar.setTitle(R.string.alc_dy_richeng_add_toolbar2);
            findViewById(R.id.deleteLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.deleteButton).setOnClickListener(this);
        } else {
            toolbar.setTitle(R.string.alc_dy_richeng_add_toolbar);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            bean.r_time = calendar.getTimeInMillis() / 1000;
        }

        if (!TextUtils.isEmpty(bean.img)) {
            avatarImage.setImageUrl(bean.img);
        }

        if (!TextUtils.isEmpty(bean.title)) {
            titleEdit.setText(bean.title);
            ViewUtil.moveCursorToEnd(titleEdit);
        }

        if (!TextUtils.isEmpty(bean.desc)) {
            contentEdit.setText(bean.desc);
        }

        // After the branch above, a new entry always has a non-zero r_time. The else case covers
        // an existing entry stored with r_time 0, whose calendar was never set from the bean and
        // so shows the current time.
        if (bean.r_time != 0) {
            String date = DateUtils.formatTimestamp(bean.r_time, "yyyy年MM月dd日 HH:mm");
            timeText.setText(date);
        } else {
            String date = DateUtils.formatTimestamp(calendar.getTimeInMillis() / 1000, "yyyy年MM月dd日 HH:mm");
            timeText.setText(date);
        }

        // bean.r_type must be a valid index into repeatList.
        repeatIndex = bean.r_type;
        repeatText.setText(repeatList.get(repeatIndex).title);
    }

    /**
     * 存储数据
     */
    private void saveRiCheng(String imgPath) {
        showProgress();
        // Uses the same aid test as initData to choose between creating and updating.
        if (TextUtils.isEmpty(bean.aid)) {
            createRiCheng(imgPath);
        } else {
            updateRiCheng(imgPath);
        }
    }

    /**
     * 发布日程
     */
    private void createRiCheng(String imgPath) {
        final String title = titleEdit.getText().toString().trim();
        final String desc = contentEdit.getText().toString().trim();
        // Converted to seconds to match r_time; for example, 7,200,000 ms becomes 7200.
        final long time = calendar.getTimeInMillis() / 1000;
        final int r_type = repeatIndex;

        if (!TextUtils.isEmpty(imgPath)) {
            EventLogger.logShedCreatePhoto(context,"是");
        } else {
            EventLogger.logShedCreatePhoto(context,"否");
        }

        DyApiManager.createAgenda(context, bean.sid, title, desc, imgPath, time, r_type, new RequestCallback(context) {
            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                EventLogger.logShedCreate(context,"发布成功");

                finishWithResult();
            }
        });
    }


    /**
     * 更新日程
     */
    private void updateRiCheng(final String imgPath) {
        final String title = titleEdit.getText().toString().trim();
        final String desc = contentEdit.getText().toString().trim();
        final long time = calendar.getTimeInMillis() / 1000;
        final int r_type = repeatIndex;

        // Compares the trimmed form values with the bean, with time in seconds, so the bean's
        // title and desc must be non-null here. For example, the same title, desc, repeat and time
        // with no new picture returns below without a request and leaves the screen open.
        boolean hasChange = !(bean.title.equals(title) && bean.desc.equals(desc) && bean.r_type == r_type && bean.r_time == time);
        if (!hasChange && TextUtils.isEmpty(imgPath)) {
            LoginLog.debug("[订阅模块]", "日程内容 没有变动 TODO");
            hideProgress();
            return;
        }

        DyApiManager.editAgenda(this, bean.aid, bean.sid, title, desc, imgPath, time, r_type, new RequestCallback(this) {
            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                // The bean is changed only after the server accepts the edit, so finishWithResult
                // returns the saved values to the caller.
                bean.title = title;
                bean.desc = desc;
                bean.r_time = time;
                bean.r_type = r_type;
                if (!TextUtils.isEmpty(imgPath)) {
                    bean.img = imgPath;
                    // Clearing imagePath means a further save would not upload the same picture
                    // again.
                    imagePath = null;
                }
                ToastUtils.show(context, R.string.alc_dy_toast_saved);
                finishWithResult();
            }
        });
    }

    /**
     * 删除日程
     */
    private void deleteRiCheng() {
        DyApiManager.deleteAgenda(context, bean.aid, bean.sid, new RequestCallback(context) {
            @Override
            public void onFailure(HttpError resp) {
                super.onFailure(resp);
                ToastUtils.show(context, R.string.alc_dy_dingyue_desc_delete_dialog_fail);
                LoginLog.debug("[订阅模块]", "删除日程 失败 result=");
            }

            @Override
            public void onSuccess(String result) {
                ToastUtils.show(context, R.string.alc_dy_dingyue_desc_delete_dialog_succeed);
                LoginLog.debug("[订阅模块]", "删除日程 成功 result=" + result);
                EventLogger.logShedCreate(context,"删除日程");

                // After a deletion, the result therefore carries a null ext_data.
                bean = null;
                finishWithResult();
            }
        });
    }

    /**
     * Deletion happens only after the user confirms, and cancel does nothing.
     */
    private void confirmDelete() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.alc_dy_dingyue_desc_delete_dialog_title)
                .setMessage(R.string.alc_dy_richeng_add_delete_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRiCheng();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * setResult comes before onBackPressed, so the caller receives RESULT_OK with ext_flag and
     * ext_data when the screen closes.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("ext_flag", dataIndex);
        intent.putExtra("ext_data", bean);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    private void showRepeatPicker() {
        // The popup is built once and reused, and each show gets the current repeatIndex.
        if (repeatPicker == null) {
            repeatPicker = new BeanPopup(this, repeatList, this);
        }
        repeatPicker.show(repeatText, repeatIndex);
    }

    private void showTimePicker() {
        AlmanacNoteHelper.showDatePicker(getActivity(), timeText, this, calendar);
    }


    @Override
    public void onDateSet(int type, TextView view, Calendar c) {
        // Only the time field is handled here. The picker's calendar replaces the stored one, so
        // later saves send that time.
        if (view == timeText) {
            calendar = c;
            String date = DateUtils.formatTimestamp(calendar.getTimeInMillis() / 1000, "yyyy年MM月dd日 HH:mm");
            timeText.setText(date);
        }
    }

    @Override
    public void onSelected(View view, int index) {
        repeatIndex = index;
        repeatText.setText(repeatList.get(index).title);
    }

    /**
     * 处理图片选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker turns the result into a file path, and an empty path leaves imagePath
        // unchanged.
        String path = imagePicker.onActivityResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(path)) {
            imagePath = path;
            // If decoding fails the preview stays as it was, but imagePath is still set and will
            // be uploaded on save.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                avatarImage.setImageBitmap(bitmap);
            }
        }
        LoginLog.debug("[订阅模块]", "path=" + path);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.avatarImage) {
            imagePicker.showSourceDialog();
        } else if (id == R.id.timeLayout) {
            showTimePicker();
        } else if (id == R.id.repeatLayout) {
            showRepeatPicker();
        } else if (id == R.id.deleteButton) {
            confirmDelete();
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return imagePicker.isOtherPermission(permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
