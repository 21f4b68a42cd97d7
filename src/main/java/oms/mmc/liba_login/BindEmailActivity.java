/*
 * Lets a logged-in user bind an email address to the account named by the username extra. start
 * passes the username, and onCreate reads it before building the screen; without a login the login
 * screen opens instead and no layout is set. Submitting a non-empty address asks the server, with
 * the session token, to generate an email code. On success a dialog tells the user to verify and
 * then closes the screen.
 */
package oms.mmc.liba_login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import oms.mmc.liba_login.base.BaseActivity;
import oms.mmc.liba_login.http.ApiListener;
import oms.mmc.liba_login.http.ApiResult;
import oms.mmc.liba_login.http.HttpErrors;
import oms.mmc.liba_login.http.UserApi;
import oms.mmc.liba_login.model.UserSession;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.ToastUtils;

public class BindEmailActivity extends BaseActivity {
  private String username;

  /**
   * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context, so
   * it is added only then.
   */
  public static void start(Context context, String username) {
    Intent intent = new Intent(context, BindEmailActivity.class);
    intent.putExtra("username", username);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  private EditText emailEdit;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    username = getIntent().getStringExtra("username");
    initViews();
  }

  private void initViews() {
    if (!UserSession.getInstance(context).isLogin()) {
      // The login screen gets a message and the value 6; this screen stays open without a layout.
      LoginActivity.startFrom(context, "没有登录不能绑定邮箱", 6);
    } else {
      setContentView(R.layout.liba_login_activity_bind_email);

      toolbar = findViewById(R.id.toolbar);
      toolbar.setTitle(R.string.liba_login_toolbar_bind_email);
      setSupportActionBar(toolbar);

      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }

      emailEdit = findViewById(R.id.userEdit);
      findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          submitEmail();
        }
      });
    }
  }

  // 提交邮箱地址
  private void submitEmail() {
    // Nothing is sent for an empty field, and validateEmail has already shown a toast.
    if (validateEmail()) {
      showLoading();
      String token = UserSession.getInstance(context).getToken();
      String email = emailEdit.getText().toString();

      // Failure only shows the mapped error message; the session is left as it is.
      UserApi.getInstance().generateEmailCode(token, username, email, new ApiListener() {
        @Override public void onFail(ApiResult result) {
          LoginLog.debug("[登录模块 liba_login]", "认证邮箱 onFail result=" + result.toString());
          hideLoading();
          int errorCode = ApiResult.parseFailCode(result);
          ToastUtils.show(context, HttpErrors.getErrorMessage(context, errorCode));
        }

        @Override public void onSuccess(ApiResult result) {
          LoginLog.debug("[登录模块 liba_login]", "认证邮箱 onSuccess result=" + result.toString());
          hideLoading();
          showVerifyDialog();
        }
      });
    }
  }

  // 检查邮箱地址是否已输入
  private boolean validateEmail() {
    String email = emailEdit.getText().toString();
    // Only emptiness is checked here; no format check is made.
    if (TextUtils.isEmpty(email)) {
      Toast.makeText(context, getString(R.string.liba_login_toast_email), Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  // 邮箱验证弹窗
  private void showVerifyDialog() {
    new AlertDialog.Builder(context)
        .setTitle(R.string.liba_login_dialog_title)
        .setMessage(R.string.liba_login_toast_email_verify)
        .setPositiveButton(R.string.liba_login_dialog_positive, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // Confirming closes the screen.
            onBackPressed();
          }
        })
        .create()
        .show();
  }

  @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem.getItemId() == android.R.id.home) {
      // Hides the keyboard before leaving so it does not stay open over the previous screen.
      InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
      onBackPressed();
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // 未登录时不加载布局，输入框为空
    if (emailEdit != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
    }
  }
}
