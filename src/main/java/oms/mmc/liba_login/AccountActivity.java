/*
 * Shows the signed-in user's profile and lets them edit avatar, nickname, sex, birth date and
 * city, open email and phone binding, change password, or log out. loadUserInfo first paints the
 * cached UserInfo from UserSession, then fetches the profile with the session token and repaints
 * through refreshViews. Each edit goes from a dialog into updateProfile or uploadAvatar. Their
 * success handlers replace the shared userInfo field, store the new JSON in UserSession and send
 * an update broadcast. Any request failing with code 30026, and a successful logout, end in
 * clearSession, which empties the session and closes the screen.
 */
package oms.mmc.liba_login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Calendar;

import oms.mmc.liba_login.base.BaseActivity;
import oms.mmc.liba_login.http.ApiListener;
import oms.mmc.liba_login.http.ApiResult;
import oms.mmc.liba_login.http.HttpErrors;
import oms.mmc.liba_login.http.UserApi;
import oms.mmc.liba_login.model.UserInfo;
import oms.mmc.liba_login.model.UserSession;
import oms.mmc.liba_login.util.AvatarPicker;
import oms.mmc.liba_login.util.ChineseCharUtil;
import oms.mmc.liba_login.util.DateUtil;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.LoginStats;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.liba_login.util.ViewUtil;
import oms.mmc.liba_login.util.address.AddressPickerTask;
import oms.mmc.liba_login.util.address.picker.DatePickerDialog;
import oms.mmc.liba_login.util.address.picker.SingleChoiceDialog;
import oms.mmc.liba_login.util.picker.CropImageView;
import oms.mmc.liba_login.widget.GenderDialog;
import oms.mmc.liba_login.widget.NicknameEditView;
import oms.mmc.liba_login.widget.image.SmartImageView;

/**
 * 用户中心页面
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Profile currently on screen; filled from the session cache in loadUserInfo, then replaced by
   * each successful server reply. Click handlers and dialogs read it directly, so they rely on
   * loadUserInfo having found a logged-in user.
   */
  private UserInfo userInfo;

  /**
   * Starts the screen with no extras; the profile comes from UserSession, not from the intent.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, AccountActivity.class);
    context.startActivity(intent);
  }
  /**
   * Handles avatar source choice, cropping and runtime permissions; onActivityResult and both
   * permission callbacks are forwarded to it.
   */
  private AvatarPicker imagePicker;
  private SmartImageView avatarImage;
  private LinearLayout avatarLayout;
  private LinearLayout accountLayout;
  private LinearLayout nicknameLayout;
  private LinearLayout sexLayout;
  private LinearLayout birthLayout;
  private LinearLayout cityLayout;
  private LinearLayout emailLayout;
  private LinearLayout phoneLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Sets the context field inherited from BaseActivity, which the API callbacks and dialogs use.
    context = this;
    imagePicker = new AvatarPicker(this);
    // Square crop, so the uploaded avatar is always 1:1.
    imagePicker.setCropMode(CropImageView.CropMode.RATIO_1_1);
    initViews();
    // Views must exist before loadUserInfo, because it may call refreshViews straight away with
    // cached data.
    loadUserInfo();
  }

  private void initViews() {
    setContentView(R.layout.liba_login_activity_account);
    toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.liba_login_toolbar_account);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    avatarImage = findViewById(R.id.avatarImage);
    avatarLayout = findViewById(R.id.avatarLayout);
    accountLayout = findViewById(R.id.accountLayout);
    nicknameLayout = findViewById(R.id.nicknameLayout);
    sexLayout = findViewById(R.id.sexLayout);
    birthLayout = findViewById(R.id.birthLayout);
    cityLayout = findViewById(R.id.cityLayout);
    emailLayout = findViewById(R.id.emailLayout);
    phoneLayout = findViewById(R.id.phoneLayout);

    avatarLayout.setOnClickListener(this);
    nicknameLayout.setOnClickListener(this);
    sexLayout.setOnClickListener(this);
    birthLayout.setOnClickListener(this);
    cityLayout.setOnClickListener(this);
    emailLayout.setOnClickListener(this);
    phoneLayout.setOnClickListener(this);

    // The account row gets no listener, so the username is shown but cannot be edited here.
    findViewById(R.id.logoutText).setOnClickListener(this);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A non-empty path from the picker means an avatar image is ready and is uploaded; an empty
    // one skips the upload.
    String imagePath = imagePicker.onActivityResult(requestCode, resultCode, data);
    if (!TextUtils.isEmpty(imagePath)) {
      LoginStats.trackUserInfoModify(this, "修改头像");
      uploadAvatar(imagePath);
    }

    // 201 is the request code given to BindPhoneActivity below; a successful bind reloads the
    // profile so the new phone shows. Both checks run for every result.
    if (resultCode == Activity.RESULT_OK && requestCode == 201) {
      loadUserInfo();
    }
  }

  /**
   * Each row opens its editor and records which row was tapped; email and phone leave for their
   * own screens, passing the username.
   */
  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.nicknameLayout) {
      showNicknameDialog();
      LoginStats.trackUserCenterClick(this, "昵称");
    } else if (id == R.id.avatarLayout) {
      imagePicker.showSourceDialog();
      LoginStats.trackUserCenterClick(this, "头像");
    } else if (id == R.id.sexLayout) {
      showSexDialog();
      LoginStats.trackUserCenterClick(this, "性别");
    } else if (id == R.id.birthLayout) {
      showBirthDialog();
      LoginStats.trackUserCenterClick(this, "出生日期");
    } else if (id == R.id.cityLayout) {
      showCityDialog();
      LoginStats.trackUserCenterClick(this, "城市");
    } else if (id == R.id.emailLayout) {
      BindEmailActivity.start(context, userInfo.username);
      LoginStats.trackUserCenterClick(this, "邮箱");
    } else if (id == R.id.phoneLayout) {
      // Started for a result with 201 so onActivityResult can reload the profile after binding.
      BindPhoneActivity.start(this, userInfo.username, 201);
      LoginStats.trackUserCenterClick(this, "手机");
    } else if (id == R.id.logoutText) {
      showLogoutDialog();
      LoginStats.trackUserCenterClick(this, "退出登录");
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.liba_login_menu_account, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The up arrow acts as back, and the password item opens ModifyActivity with the current
    // profile; every item still falls through to super.
    if (id == android.R.id.home) {
      onBackPressed();
    }
    if (id == R.id.menu_modify_password) {
      ModifyActivity.start(context, userInfo);
      LoginStats.trackUserCenterClick(this, "修改密码");
    }
    return super.onOptionsItemSelected(item);
  }

  // 修改昵称
  private void updateNickname(String nickname) {
    // Sends only a non-empty nickname that differs from the current one; each updateX method
    // passes its value in its own slot of updateProfile and null in the rest.
    if (!userInfo.nickname.equals(nickname) && !TextUtils.isEmpty(nickname)) {
      updateProfile(nickname, null, null, null, null, null, null);
    }
  }

  // 修改性别
  private void updateSex(String sex) {
    // Same guard for sex, which is kept as the picker index in text, e.g. "1".
    if (!userInfo.sex.equals(sex) && !TextUtils.isEmpty(sex)) {
      updateProfile(null, sex, null, null, null, null, null);
    }
  }

  // 修改出生日期
  private void updateBirth(String birth) {
    // birth is the seconds value as text, so it is compared with the stored timestamp string.
    if (!birth.equals(userInfo.birthday) && !TextUtils.isEmpty(birth)) {
      updateProfile(null, null, null, null, birth, null, null);
    }
  }

  // 更新用户资料
  private void loadUserInfo() {
    // Without a login the screen closes and the login screen opens with a message and the value 1.
    if (UserSession.getInstance(context).isLogin()) {
      userInfo = UserSession.getInstance(context).getUserInfo();

      // Paint the cached profile first so the screen is not empty while the request runs.
      if (userInfo != null) {
        refreshViews();
      }

      showLoading();
      String token = UserSession.getInstance(context).getToken();
      UserApi.getInstance().getProfile(token, new ApiListener() {
        @Override public void onFail(ApiResult result) {
          LoginLog.debug("[登录模块 liba_login]", " 获取资料 onFail result=" + result.toString());
          hideLoading();
          int errorCode = ApiResult.parseFailCode(result);
          ToastUtils.show(context, HttpErrors.getErrorMessage(context, errorCode));
          // Code 30026 also wipes the session and closes the screen; other codes only show their
          // message.
          if (errorCode == 30026) {
            clearSession();
          }
        }

        @Override public void onSuccess(ApiResult result) {
          hideLoading();
          LoginLog.debug("[登录模块 liba_login]", "获取资料 onSuccess result=" + result.toString());
          userInfo = UserInfo.toUser(result.getData());
          refreshViews();

          // The raw reply is compared with the cached JSON and saved and broadcast only when it
          // differs, so listeners are not woken for an identical profile.
          String oldUserInfo = UserSession.getInstance(context).getUserInfoJson();
          if (!result.getData().equals(oldUserInfo)) {
            UserSession.getInstance(context).setUserInfoJson(result.getData());
            UserSession.getInstance(context).sendUpdateBroadcast();
          }
        }
      });
    } else {
      onBackPressed();
      LoginActivity.startFrom(context, "没有登录不能查看用户信息", 1);
    }
  }

  // 更新资料
  private void updateProfile(String nickname, String sex, String jinfen, String address, String birthday, String email, String phone) {
    // Parameters follow the editProfile order; callers set one and pass null for the others.
    // updateLocation puts the area into the jinfen slot and the city into address.
    showLoading();
    String token = UserSession.getInstance(context).getToken();
    UserApi.getInstance().editProfile(token, nickname, sex, jinfen, address, birthday, email, phone, new ApiListener() {
      @Override public void onFail(ApiResult result) {
        LoginLog.debug("[登录模块 liba_login]", "修改资料 onFail result=" + result.toString());
        hideLoading();
        int errorCode = ApiResult.parseFailCode(result);
        ToastUtils.show(context, HttpErrors.getErrorMessage(context, errorCode));
        if (errorCode == 30026) {
          clearSession();
        }
      }

      @Override public void onSuccess(ApiResult result) {
        hideLoading();
        LoginLog.debug("[登录模块 liba_login]", "修改资料 onSuccess result=" + result.toString());
        ToastUtils.show(context, R.string.liba_login_toast_account_modify);
        // Unlike loadUserInfo, a successful edit always saves the reply and broadcasts, since the
        // profile has changed.
        userInfo = UserInfo.toUser(result.getData());
        refreshViews();

        UserSession.getInstance(context).setUserInfoJson(result.getData());
        UserSession.getInstance(context).sendUpdateBroadcast();
      }
    });
  }

  // 上传头像
  private void uploadAvatar(final String imagePath) {
    // Only the avatar field of the reply is used; it is merged into the existing userInfo, which
    // is then serialised with UserInfo.toJson and saved.
    showLoading();
    String token = UserSession.getInstance(context).getToken();
    UserApi.getInstance().uploadAvatar(token, new File(imagePath), new ApiListener() {
      @Override public void onFail(ApiResult result) {
        LoginLog.debug("[登录模块 liba_login]", "上传头像 onFail result=" + result.toString());
        hideLoading();
        int errorCode = ApiResult.parseFailCode(result);
        ToastUtils.show(context, HttpErrors.getErrorMessage(context, errorCode));
        if (errorCode == 30026) {
          clearSession();
        }
      }

      @Override public void onSuccess(ApiResult result) {
        hideLoading();
        LoginLog.debug("[登录模块 liba_login]", "上传头像 onSuccess result=" + result.toString());
        ToastUtils.show(context, R.string.liba_login_toast_upload_complete);
        // Shows the local cropped file at once instead of loading the new URL; a file that fails
        // to decode leaves the old image.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
          avatarImage.setImageBitmap(bitmap);
        }
        UserInfo tempUser = UserInfo.toUser(result.getData());
        userInfo.avatar = tempUser.avatar;
        UserSession.getInstance(context).setUserInfoJson(UserInfo.toJson(userInfo));
        UserSession.getInstance(context).sendUpdateBroadcast();
      }
    });
  }

  // 刷新界面
  private void refreshViews() {
    // An empty avatar keeps whatever image the view already has.
    if (!TextUtils.isEmpty(userInfo.avatar)) {
      avatarImage.setImageUrl(userInfo.avatar);
    }

    ViewUtil.setKeyValueStyled(accountLayout, getString(R.string.liba_login_text_account), ViewUtil.getTextOrDefault(context, userInfo.username), false);
    ViewUtil.setKeyValue(nicknameLayout, getString(R.string.liba_login_text_nickname), ViewUtil.getTextOrDefault(context, userInfo.nickname));
    ViewUtil.setKeyValue(sexLayout, getString(R.string.liba_login_text_sex), ViewUtil.getGenderText(context, userInfo.sex));
    String birthday = "";
    if (!TextUtils.isEmpty(userInfo.birthday)) {
      birthday = getString(R.string.liba_login_text_birth_type);
      // birthday holds a timestamp as text, parsed with Long.valueOf and formatted after the
      // birth-type label; an empty value falls through to the default text.
      birthday = birthday + " " + DateUtil.formatTimestamp(Long.valueOf(userInfo.birthday));
    }
    ViewUtil.setKeyValue(birthLayout, getString(R.string.liba_login_text_birth), ViewUtil.getTextOrDefault(context, birthday));
    // The city line is shown only when both area and address start with a Chinese character; e.g.
    // area "广东" and address "深圳" show "广东 深圳", while an empty or Latin-led value shows the default
    // text.
    if (!TextUtils.isEmpty(userInfo.area) && ChineseCharUtil.isChineseChar(userInfo.area.charAt(0)) &&
        !TextUtils.isEmpty(userInfo.address) && ChineseCharUtil.isChineseChar(userInfo.address.charAt(0))) {
      String city = userInfo.area + " " + userInfo.address;
      ViewUtil.setKeyValue(cityLayout, getString(R.string.liba_login_text_city), ViewUtil.getTextOrDefault(context, city));
    } else {
      ViewUtil.setKeyValue(cityLayout, getString(R.string.liba_login_text_city), ViewUtil.getTextOrDefault(context, ""));
    }
    // Email and phone use the verify style, which takes the raw value instead of going through
    // getTextOrDefault.
    ViewUtil.setVerifyItem(emailLayout, getString(R.string.liba_login_text_email), userInfo.email);
    ViewUtil.setVerifyItem(phoneLayout, getString(R.string.liba_login_text_phone), userInfo.telphone);
  }

  // 退出登录
  private void logout() {
    // Server logout; on success the session is cleared locally too, while a failure keeps it
    // unless the code is 30026.
    showLoading();
    String token = UserSession.getInstance(context).getToken();
    UserApi.getInstance().logout(token, new ApiListener() {
      @Override public void onFail(ApiResult result) {
        LoginLog.debug("[登录模块 liba_login]", "退出登录 onSuccess result=" + result.toString());
        hideLoading();
        int errorCode = ApiResult.parseFailCode(result);
        ToastUtils.show(context, HttpErrors.getErrorMessage(context, errorCode));
        if (errorCode == 30026) {
          clearSession();
        }
      }

      @Override public void onSuccess(ApiResult result) {
        hideLoading();
        LoginLog.debug("[登录模块 liba_login]", "退出登录 onSuccess result=" + result.toString());
        ToastUtils.show(context, R.string.liba_login_toast_logout);
        clearSession();
      }
    });
  }

  // 清除用户数据信息
  private void clearSession() {
    // Token and profile are removed before the logout broadcast goes out, then the screen closes.
    UserSession.getInstance(context).clearToken();
    UserSession.getInstance(context).clearUserInfo();
    UserSession.getInstance(context).sendLogoutBroadcast();
    onBackPressed();
  }

  // 选择性别
  private void showSexDialog() {
    GenderDialog dialog = new GenderDialog(context, userInfo.sex);
    // Choices are ordered boy, girl, none, so the picked index 0, 1 or 2 becomes the sex value.
    SingleChoiceDialog picker = new SingleChoiceDialog(this,
        new String[]{getString(R.string.liba_login_text_boy),
            getString(R.string.liba_login_text_girl),
            getString(R.string.liba_login_text_nothing)});
    picker.setMode(1);
    // The stored sex is parsed as an integer to preselect its row, so it must be numeric text.
    picker.setSelectedIndex(Integer.valueOf(userInfo.sex));
    picker.setOnItemSelectListener(new SingleChoiceDialog.OnItemSelectListener() {
      @Override public void onItemSelect(int index, String item) {
        String sex = String.valueOf(index);
        LoginStats.trackUserInfoModify(AccountActivity.this, "修改性别");
        updateSex(sex);
      }
    });
    picker.show();
  }

  // 昵称弹窗
  private void showNicknameDialog() {
    // Prefilled with the current nickname; the negative button only closes the dialog.
    final NicknameEditView nicknameEdit = new NicknameEditView(context, userInfo.nickname);
    String c = getString(R.string.liba_login_dialog_negative);
    String ok = getString(R.string.liba_login_dialog_positive);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.liba_login_dialog_newname);
    builder.setView(nicknameEdit);
    builder.setNegativeButton(c, null);
    builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LoginStats.trackUserInfoModify(AccountActivity.this, "修改昵称");
        updateNickname(nicknameEdit.getNickname());
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  // 修改出生日期弹窗
  private void showBirthDialog() {
    // The picker opens on the current date and time, not on the stored birthday.
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog picker = new DatePickerDialog(this, 3);
    picker.setYearRange(1901, 2039);
    // Calendar months count from 0, so one is added: March is 2 in Calendar and 3 in the picker.
    picker.setDate(calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH),
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE));
    picker.setOnDateSelectListener(new DatePickerDialog.DateSelectListener() {
      @Override public void onDateSelected(String year, String month, String day, String hour, String minute) {
        // Minutes are dropped: e.g. year "1990", month "05", day "12", hour "08" form "1990-05-12
        // 08", which DateUtil.parseToSeconds turns into the value sent as text.
        String birth = year + "-" + month + "-" + day + " " + hour;
        long time = DateUtil.parseToSeconds(birth);
        LoginStats.trackUserInfoModify(AccountActivity.this, "修改出生日期");
        updateBirth(String.valueOf(time));
      }
    });
    picker.setMode(2);
    picker.show();
  }

  // 修改城市弹窗
  private void showCityDialog() {
    // Stored area and address seed the picker's first two levels; missing values stay as empty
    // strings.
    String province = "", city = "";
    if (!TextUtils.isEmpty(userInfo.area)) {
      province = userInfo.area;
    }
    if (!TextUtils.isEmpty(userInfo.address)) {
      city = userInfo.address;
    }

    AddressPickerTask task = new AddressPickerTask(this, true, new AddressPickerTask.AddressSelectListener() {
      @Override public void onAddressSelected(String province, String city, String county, String info) {
        LoginStats.trackUserInfoModify(AccountActivity.this, "修改城市");
        // The picker's city and county become the new area and address; the province is not passed
        // on.
        updateLocation(city, county);
      }
    });
    task.execute(new String[]{province, city});
  }

  // 修改城市资料更新
  private void updateLocation(String area, String location) {
    // Old and new places are compared as joined strings, e.g. "广东" and "深圳" give "广东深圳"; an empty
    // or unchanged new pair sends nothing.
    String o = userInfo.area + userInfo.address; // 上一次的数据
    String n = area + location; // 本次地址

    if (TextUtils.isEmpty(n) || n.equals(o)) {
      return;
    }

    updateProfile(null, null, area, location, null, null, null);
  }

  // 退出登录弹窗
  private void showLogoutDialog() {
    // Asks for confirmation; only the positive button calls logout.
    new AlertDialog.Builder(context)
        .setTitle(R.string.liba_login_dialog_title)
        .setMessage(R.string.liba_login_button_logout)
        .setPositiveButton(R.string.liba_login_dialog_positive, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            logout();
          }
        })
        .setNegativeButton(R.string.liba_login_dialog_negative, null)
        .create()
        .show();
  }

  /**
   * Runtime permission replies all go to the avatar picker.
   */
  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Whether to show a rationale is decided by the picker's isOtherPermission for each permission
   * asked.
   */
  @Override public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
    return imagePicker.isOtherPermission(permission);
  }
}
