/*
 * Runs the login screen, which offers account-and-password login and optional QQ, WeChat and Weibo
 * sign-in. On success it saves the returned token and the username into UserSession and then
 * closes itself. Password login trims the input, lowercases the username and hashes the password
 * with Md5Util before calling UserApi.login. Third-party login authorizes through ShareLogin on a
 * background thread, builds an Open from the platform's stored account data and then calls
 * UserApi.thirdPartyLogin. Every request shows the loading indicator first and hides it in each
 * callback. The static sFrom decides which page LoginRouter opens after a password login, and a
 * registration result with request code 100 fills in the fields and logs in at once.
 */
package oms.mmc.liba_login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oms.mmc.liba_login.base.BaseActivity;
import oms.mmc.liba_login.http.ApiListener;
import oms.mmc.liba_login.http.ApiResult;
import oms.mmc.liba_login.http.HttpErrors;
import oms.mmc.liba_login.http.HttpUtil;
import oms.mmc.liba_login.http.UserApi;
import oms.mmc.liba_login.http.model.Open;
import oms.mmc.liba_login.model.LoginRouter;
import oms.mmc.liba_login.model.UserSession;
import oms.mmc.liba_login.share.ShareLogin;
import oms.mmc.liba_login.util.LoginLog;
import oms.mmc.liba_login.util.LoginStats;
import oms.mmc.liba_login.util.Md5Util;
import oms.mmc.liba_login.util.ToastUtils;
import oms.mmc.liba_login.util.ViewUtil;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView showImage;
    private EditText userEdit;
    private EditText passEdit;
    /**
     * True while passEdit masks its text; togglePasswordVisibility reads it to choose the next
     * transformation and icon tint, then flips it.
     */
    private boolean passwordHidden = true;
    /**
     * Static, so one value is shared by every instance and outlives them; only startFrom writes
     * it, so start2 and startWithMessage keep whatever value an earlier startFrom left, and only a
     * successful password login reads it.
     */
    private static int sFrom = 0;
    /**
     * Inflated only when the enableThird property allows it; the QQ, WeChat and Weibo views exist
     * only after that inflation.
     */
    private ViewStub thirdViewStub;
    private String openUserId;

    /**
     * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, so
     * the flag is added only in that case.
     */
    public static void start2(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The message goes only to LoginStats as the login source; it is not passed to the activity.
     */
    public static void startWithMessage(Context context, String message) {
        LoginStats.trackLoginFrom(context, message);
        start2(context);
    }

    /**
     * sFrom is set before launch so that it is already in place when a later password login
     * succeeds and routes with it.
     */
    public static void startFrom(Context context, String message, int from) {
        sFrom = from;
        startWithMessage(context, message);
    }

    /**
     * 登录第三方
     */
    private void loginWithOpen(Open open) {
        // token and secret are not written to the log
        LoginLog.debug("[登录模块 liba_login]", "第三方登录 loginOpen openType=" + open.openType);
        // On failure the server result is reduced to a code that HttpErrors turns into a message.
        // On success getData() is stored as the session token and the screen closes without
        // calling LoginRouter.
        UserApi.getInstance().thirdPartyLogin(open, new ApiListener() {
            @Override
            public void onFail(ApiResult result) {
                LoginLog.debug("[登录模块 liba_login]", "第三方登录 onFail result=" + result);
                hideLoading();
                int parseFailCode = ApiResult.parseFailCode(result);
                ToastUtils.show(mContext, HttpErrors.getErrorMessage(mContext, parseFailCode));
            }

            @Override
            public void onSuccess(ApiResult result) {
                LoginLog.debug("[登录模块 liba_login]", "第三方登录 onSuccess result=" + result);
                hideLoading();
                saveLoginInfo(result.getData());
                ToastUtils.show(mContext, R.string.liba_login_toast_login_succeed);
                onBackPressed();
            }
        });
    }

    /**
     * 使用第三方登录
     */
    private void loginWithThirdParty(String platformName) {
        showLoading();
        // The SDK is initialized with this context before getPlatform looks up the platform by
        // name.
        ShareSDK.initSDK(mContext);
        final ShareLogin shareLogin = new ShareLogin();

        Platform platform = ShareSDK.getPlatform(platformName);

        // The authorize flow, and the listener that hides the loading indicator, are set up only
        // when the platform lookup returns non-null.
        if (platform != null) {
            shareLogin.setPlatformName(platform.getName());

            shareLogin.setListener(new ShareLogin.ShareListener() {
                @Override
                public void onCancel2() {
                    LoginLog.debug("[登录模块 liba_login]", "第三方登录 onCancel ");
                    hideLoading();
                    ToastUtils.show(mContext, R.string.liba_login_toast_open_cancel);
                }

                @Override
                public void onError2(String message) {
                    LoginLog.debug("[登录模块 liba_login]", "第三方登录 onError ");
                    hideLoading();
                    ToastUtils.show(mContext, R.string.liba_login_toast_open_error);
                }

                @Override
                public void onComplete2(String platformName, HashMap<String, Object> callBack) {
                    LoginLog.debug("[登录模块 liba_login]", "第三方登录 onSucceed platform=" + platformName);
                    for (Map.Entry<String, Object> next : callBack.entrySet()) {
                        LoginLog.debug("[登录模块 liba_login]", "第三方登录 onSucceed " + next.getKey() + "=" + next.getValue());
                    }
                    Open open = Open.parseOpen(platformName, callBack);
                    Platform plat = ShareSDK.getPlatform(platformName);
                    open.openId = plat.getDb().getUserId();
                    open.token = plat.getDb().getToken();
                    open.secret = plat.getDb().getTokenSecret();
                    open.openType = platformName;
                    openUserId = plat.getDb().getUserId();
                    loginWithOpen(open);
                }
            });

            // authorize runs on a new thread so the authorization call does not block the UI
            // thread; the result comes back through the listener set above.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    shareLogin.authorize(mContext);
                }
            }).start();
        }
    }

    /**
     * 保存登录信息
     */
    private void saveLoginInfo(String token) {
        // The token is stored before the broadcast so that the session already holds it when
        // receivers are told. The username comes from userEdit, so after a third-party login it is
        // whatever that field holds at the time.
        UserSession.getInstance(mContext).setToken(token);
        UserSession.getInstance(mContext).sendLoginBroadcast();
        String username = userEdit.getText().toString();
        UserSession.getInstance(mContext).setUsername(username);
    }

    private void initViews() {
        // The layout must be set before any findViewById call below, since those views come from
        // it.
        setContentView(R.layout.liba_login_activity_login);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.liba_login_toolbar_login);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        userEdit = (EditText) findViewById(R.id.userEdit);
        passEdit = (EditText) findViewById(R.id.passEdit);
        showImage = (ImageView) findViewById(R.id.showImage);

        findViewById(R.id.showImage).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        findViewById(R.id.findText).setOnClickListener(this);
        findViewById(R.id.registerText).setOnClickListener(this);

        thirdViewStub = (ViewStub) findViewById(R.id.login_thread_viewstub);
        // The default is true, and it stays true if loading the properties throws. Boolean.valueOf
        // yields true only for "true" in any letter case, so any other value, for example "no",
        // hides third-party login.
        boolean enableThird = true;
        try {
            enableThird = Boolean.valueOf(HttpUtil.loadProperties().getProperty("enableThird", "true"));
        } catch (Exception e) {
        }
        if (enableThird) {
            // The stub is inflated before the QQ, WeChat and Weibo views are looked up, because
            // they exist only inside it.
            thirdViewStub.inflate();
            findViewById(R.id.qqLayout).setOnClickListener(this);
            findViewById(R.id.weixinLayout).setOnClickListener(this);
            findViewById(R.id.weiboLayout).setOnClickListener(this);
        }
    }

    /**
     * Prefills the last saved username when one exists; the cursor moves to the end in either
     * case.
     */
    private void restoreUsername() {
        String username = UserSession.getInstance(mContext).getUsername();
        if (!android.text.TextUtils.isEmpty(username)) {
            userEdit.setText(username);
        }
        ViewUtil.moveCursorToEnd(userEdit);
    }

    /**
     * When the password is masked it switches to HideReturnsTransformationMethod, which shows
     * plain text, and tints the icon red; otherwise it masks again and tints grey. The cursor is
     * then moved to the end of the text.
     */
    private void togglePasswordVisibility() {
        if (passwordHidden) {
            passEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showImage.setColorFilter(0xFFFF0000);
        } else {
            passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showImage.setColorFilter(0xFF888888);
        }
        passwordHidden = !passwordHidden;
        ViewUtil.moveCursorToEnd(passEdit);
    }

    private void login() {
        if (validateInput()) {
            showLoading();
            String username = userEdit.getText().toString().trim().toLowerCase(Locale.getDefault());
            String password = Md5Util.toMd5(passEdit.getText().toString().trim() + "<PASSWORD_SALT>");
            // The stats branch tests the raw, untrimmed field text: any "@" counts as email login,
            // and anything else is logged as phone login.
            if (userEdit.getText().toString().contains("@")) {
                LoginStats.trackLoginPath(this, "使用邮箱登录：" + userEdit.getText().toString());
            } else {
                LoginStats.trackLoginPath(this, "使用手机号登录：" + userEdit.getText().toString());
            }
            UserApi.getInstance().login(username, password, new ApiListener() {
                @Override
                public void onFail(ApiResult result) {
                    LoginLog.debug("[登录模块 liba_login]", "登录 onFail result=" + result.toString());
                    hideLoading();
                    int parseFailCode = ApiResult.parseFailCode(result);
                    ToastUtils.show(mContext, HttpErrors.getErrorMessage(mContext, parseFailCode));
                }

                @Override
                public void onSuccess(ApiResult result) {
                    LoginLog.debug("[登录模块 liba_login]", "登录 onSuccess result=" + result.toString());
                    hideLoading();
                    saveLoginInfo(result.getData());
                    ToastUtils.show(mContext, R.string.liba_login_toast_login_succeed);
                    // The page chosen by sFrom is opened before this screen closes with
                    // onBackPressed.
                    LoginRouter.openPage(sFrom, LoginActivity.this);
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Request code 100 is the value onActivityResult matches to pick up the new credentials.
     */
    private void openRegister() {
        RegisterActivity.start(this, 100);
    }

    private void openFind() {
        FindActivity.start(mContext);
    }

    /**
     * Checks the trimmed username first and then the trimmed password, so whitespace-only input
     * counts as empty. Only the first empty field gets a toast.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(userEdit.getText().toString().trim())) {
            Toast.makeText(mContext, getString(R.string.liba_login_toast_user), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(passEdit.getText().toString().trim())) {
            Toast.makeText(mContext, getString(R.string.liba_login_toast_pass), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The credentials are used only for RESULT_OK with request code 100 and non-null data.
        // They fill both fields, and login() then validates and hashes them as if the user had
        // typed them; super is always called.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100 && data != null) {
                String username = data.getStringExtra("username");
                userEdit.setText(username);
                String password = data.getStringExtra("password");
                passEdit.setText(password);
                login();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The QQ, WeChat and Weibo ids exist only after the third-party
        // stub has been inflated, and those branches also record a login-path stat.
        final int id = v.getId();
        if (id == R.id.showImage) {
            togglePasswordVisibility();

        } else if (id == R.id.button) {
            LoginStats.trackLoginViewClick(this, "登录");
            login();

        } else if (id == R.id.findText) {
            openFind();
            LoginStats.trackLoginViewClick(this, "忘记密码");

        } else if (id == R.id.registerText) {
            openRegister();
            LoginStats.trackLoginViewClick(this, "注册");

        } else if (id == R.id.qqLayout) {
            loginWithThirdParty(QQ.NAME);
            LoginStats.trackLoginViewClick(this, "QQ");
            LoginStats.trackLoginPath(this, "使用QQ登录");

        } else if (id == R.id.weixinLayout) {
            loginWithThirdParty(Wechat.NAME);
            LoginStats.trackLoginViewClick(this, "微信");
            LoginStats.trackLoginPath(this, "使用微信登录");

        } else if (id == R.id.weiboLayout) {
            loginWithThirdParty(SinaWeibo.NAME);
            LoginStats.trackLoginViewClick(this, "微博");
            LoginStats.trackLoginPath(this, "使用微信微博");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set before initViews and restoreUsername because UserSession, the toasts and
        // the request callbacks all use it.
        mContext = this;

        initViews();
        restoreUsername();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still tied to userEdit's window when the activity is destroyed.
        imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records the back-key stat; the key itself is still handled by super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginStats.trackLoginViewClick(this, "返回");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow hides the keyboard for both input fields, then leaves the screen
        // the same way the back key does.
        if (item.getItemId() == android.R.id.home) {
            // Hide keyboard
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passEdit.getWindowToken(), 0);

            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
