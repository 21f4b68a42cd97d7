/*
 * Lets a logged-in user attach a phone number to the account. onCreate stores the "username" extra
 * and builds the screen. The send-code button asks UserApi for a verification code for the typed
 * number. The bind button sends the session token, the extra's username, the typed number and the
 * code. A successful bind ends the page with RESULT_OK for whoever called start. context, toolbar
 * and the loading and countdown helpers are inherited from BaseActivity.
 */
package oms.mmc.liba_login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity {

    /**
     * Phone number input, read both when sending the code and when binding.
     */
    private EditText usernameEdit;
    private EditText verifyEdit;

    /**
     * Account name from the "username" extra, set in onCreate; bindPhone passes it unchanged,
     * apart from the typed number.
     */
    private String username;

    private void initViews() {
        // Without a login the page redirects to LoginActivity with a message and the value 5, then
        // returns before setContentView, so no views or listeners are set up.
        if (!UserSession.getInstance(context).isLogin()) {
            LoginActivity.startFrom(context, "没有登录不能绑定电话", 5);
            return;
        }

        setContentView(R.layout.liba_login_activity_bind_phone);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.liba_login_toolbar_bind_phone);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        usernameEdit = findViewById(R.id.userEdit);
        verifyEdit = findViewById(R.id.verifyEdit);

        // 发送验证码
        findViewById(R.id.verifyText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        // 绑定手机
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    /**
     * 启动该Activity
     *
     * @param activity 启动的页面
     * @param userName 用户名
     */
    public static void start(Activity activity, String userName, int requestCode) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("username", userName);
        activity.startActivityForResult(intent, requestCode);
    }

    private void sendVerifyCode() {
        // Local copy of the typed number; it shadows the field of the same name, which holds the
        // intent extra instead.
        String username = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(context, getString(R.string.liba_login_toast_phone), Toast.LENGTH_SHORT).show();
            return;
        }

        // Both callbacks hide the loading indicator, so it is cleared whether the request fails or
        // succeeds.
        showLoading();

        UserApi.getInstance().sendBindPhoneCode(username, new ApiListener() {
            @Override
            public void onFail(ApiResult result) {
                LoginLog.debug("[登录模块 liba_login]", "绑定手机获取验证码 onFail int result=" + result.toString());
                hideLoading();
                // The failed result is reduced to an error code and mapped to a localized message
                // through HttpErrors.
                int errCode = ApiResult.parseFailCode(result);
                ToastUtils.show(context, HttpErrors.getErrorMessage(context, errCode));
            }

            @Override
            public void onSuccess(ApiResult result) {
                LoginLog.debug("[登录模块 liba_login]", "绑定手机获取验证码 onSuccess result=" + result.toString());
                hideLoading();
                ToastUtils.show(context, R.string.liba_login_toast_code_send);
                // The countdown starts only once the server has accepted the request, not when the
                // button is pressed.
                startCountDown();
            }
        });
    }

    private void bindPhone() {
        if (validateInput()) {
            String token = UserSession.getInstance(context).getToken();
            // The typed number is lower-cased before sending; for a number made of digits this
            // changes nothing.
            String mobile = usernameEdit.getText().toString().toLowerCase();
            String vcode = verifyEdit.getText().toString();
            showLoading();
            // Argument order: session token, account name from the intent extra, typed number,
            // then verification code.
            UserApi.getInstance().bindPhone(token, username, mobile, vcode, new ApiListener() {
                @Override
                public void onFail(ApiResult result) {
                    LoginLog.debug("[登录模块 liba_login]", "认证手机 onFail result=" + result.toString());
                    hideLoading();
                    int errCode = ApiResult.parseFailCode(result);
                    ToastUtils.show(context, HttpErrors.getErrorMessage(context, errCode));
                }

                @Override
                public void onSuccess(ApiResult result) {
                    LoginLog.debug("[登录模块 liba_login]", "认证手机 onSuccess result=" + result.toString());
                    hideLoading();

                    // Only a successful bind closes the page; on failure it stays open so the user
                    // can try again.
                    finishWithResult();
                }
            });
        }
    }

    /**
     * Returns false at the first empty field and shows a toast for it, checking the number before
     * the code; neither field is checked for format.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
            Toast.makeText(context, getString(R.string.liba_login_toast_phone), Toast.LENGTH_SHORT).show();
            return false;
        }
        String vcode = verifyEdit.getText().toString();
        if (TextUtils.isEmpty(vcode)) {
            Toast.makeText(context, getString(R.string.liba_login_toast_verify), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before initViews, which uses it for the login check.
        context = this;
        username = getIntent().getStringExtra("username");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // From the toolbar's up arrow, hides the keyboard for both fields before going back.
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(verifyEdit.getWindowToken(), 0);
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
