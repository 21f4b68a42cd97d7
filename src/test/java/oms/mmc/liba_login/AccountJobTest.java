/*
 * Drives the login library's screens end to end against the account server that ServerTest
 * provides: login, registering by phone with a sent code, profile edits, password change, phone
 * binding, logout and third-party login. Activities are launched one at a time with launch(), text
 * is typed into their fields, and asynchronous replies are awaited with waitFor(), which pumps the
 * main looper until a condition holds. Login state is read from the UserSession singleton, which
 * setUp() clears so every test starts logged out. registerAndLogIn() gives each test a new
 * account.
 */
package oms.mmc.liba_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import oms.mmc.liba_login.http.ApiListener;
import oms.mmc.liba_login.http.ApiResult;
import oms.mmc.liba_login.http.UserApi;
import oms.mmc.liba_login.model.UserInfo;
import oms.mmc.liba_login.model.UserSession;
import oms.mmc.liba_login.util.Md5Util;
import oms.mmc.app.almanac.ServerTest;

/**
 * J29: the account screens against the account stand-in (stubs/server AccountApi).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest extends ServerTest {
    /**
     * Appended to the plain password before MD5 hashing in registerAndLogIn, so the account is
     * stored the way the register page would send it and a later login on LoginActivity with the
     * plain password matches.
     */
    private static final String SALT = "<PASSWORD_SALT>";
    /**
     * Static, so it keeps counting across tests in one run and every generated username is new.
     */
    private static int users;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the session singleton keeps the first test's application: each test starts logged out
        Field instance = UserSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field null, the next getInstance(context) builds a new session on the
        // current test's application.
        instance.set(null, null);
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The theme is set on the created but not yet started activity, so it is in force when
        // setup() runs onCreate and inflates the layout.
        controller.get().setTheme(oms.mmc.app.almanac.R.style.AppTheme_NoActionBar);
        return controller.setup().get();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 seconds. Each round runs every pending main-looper task, so replies
        // posted from network threads are delivered, then checks the condition and sleeps 10 ms.
        // If the condition never holds, the AssertionError names what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** Waits for the stand-in to "send" a code to the address, and returns it. */
    private static String sentCode(final String address) throws Exception {
        waitFor("code sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the server reports a code for this address; that code is then
                // read again and returned.
                return server.account().lastSent(address) != null;
            }
        });
        return server.account().lastSent(address);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private boolean loggedIn() {
        return UserSession.getInstance(context).isLogin();
    }

    /** Registers an account through UserApi (as RegisterActivity hashes it) and logs in on LoginActivity. */
    private String registerAndLogIn(String password) throws Exception {
        final String username = "user" + (++users) + "@example.com";
        // A one-element array lets the anonymous listener set a flag that the enclosing method can
        // read.
        final boolean[] done = new boolean[1];
        // Registers straight through UserApi instead of the register screen. A failure throws with
        // the server's result, and a missing success also ends in the "register" timeout.
        UserApi.getInstance().register("1", username, Md5Util.toMd5(password + SALT), "", new ApiListener() {
            @Override
            public void onSuccess(ApiResult result) {
                done[0] = true;
            }

            @Override
            public void onFail(ApiResult result) {
                throw new AssertionError(result.toString());
            }
        });
        waitFor("register", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // Logs in through the login screen afterwards, so the session holds a real token from the
        // server.
        logIn(username, password);
        return username;
    }

    private void logIn(String username, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.userEdit, username);
        type(login, R.id.passEdit, password);
        // The click only starts the request; the session reports logged in once the reply has been
        // handled on the main looper.
        login.findViewById(R.id.button).performClick();
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn();
            }
        });
    }

    private static String rowValue(Activity activity, int rowId) {
        // Each profile row is a layout with a valueText child; this reads that child's text.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.valueText)).getText().toString();
    }

    /** The n-th view of the type in the tree (depth first, from 0). */
    private static <V extends View> V find(View root, Class<V> type, int n) {
        // found.get(n) throws if the tree has fewer than n + 1 views of the type.
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(root, type, found);
        return type.cast(found.get(n));
    }

    private static void collect(View view, Class<?> type, java.util.List<View> found) {
        // A parent is added before its children, so the list is in depth-first pre-order.
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void registerByPhoneShowsTheAgreementAndTheNewAccountLogsInVerified() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.registerText).performClick();
        // Robolectric records the started intent but does not open the screen, so the test
        // launches RegisterActivity itself with that intent.
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        final RegisterActivity register = launch(RegisterActivity.class, toRegister);
        register.findViewById(R.id.agreement).performClick();
        Intent toAgreement = shadowOf(register).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), toAgreement.getComponent().getClassName());
        AgreementActivity agreement = launch(AgreementActivity.class, toAgreement);
        // Every TextView of the agreement screen is scanned; the test passes if any of them shows
        // the agreement string.
        java.util.List<View> texts = new java.util.ArrayList<>();
        collect(agreement.getWindow().getDecorView(), TextView.class, texts);
        boolean shown = false;
        for (View t : texts) {
            shown |= context.getString(R.string.liba_login_agreement_content).equals(((TextView) t).getText().toString());
        }
        assertTrue(shown);

        // Ticks the agreement box first, then switches the form to registration by phone.
        register.findViewById(R.id.checkbox).performClick();
        register.findViewById(R.id.typeText).performClick(); // by phone, with the code sent to it
        type(register, R.id.userEdit, "13900139000");
        // Asking for a code makes the server send one to the number; sentCode waits for it and it
        // is typed in.
        register.findViewById(R.id.verifyText).performClick();
        type(register, R.id.verifyEdit, sentCode("13900139000"));
        type(register, R.id.passEdit, "secret1");
        register.findViewById(R.id.button).performClick();
        // Registration is complete when the register page finishes itself, which it does with
        // RESULT_OK.
        waitFor("registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // LoginActivity logs in with what the register page hands back
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        // receiveResult hands the register page's result intent to LoginActivity's
        // onActivityResult, as if the user had returned from it.
        waitFor("logged in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn();
            }
        });
        // An account registered by phone takes the number as its username.
        assertEquals("13900139000", UserSession.getInstance(context).getUsername());
        final AccountActivity account = launch(AccountActivity.class, null);
        waitFor("the phone shown as verified", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13900139000".equals(rowValue(account, R.id.phoneLayout));
            }
        });
    }

    @Test
    public void wrongPasswordGivesTheCodesMessage() throws Exception {
        final String username = registerAndLogIn("secret1");
        // clearToken logs out but keeps the account, so the next login depends only on the
        // password.
        UserSession.getInstance(context).clearToken();
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.userEdit, username);
        type(login, R.id.passEdit, "wrong-one");
        login.findViewById(R.id.button).performClick();
        // The expected toast is the string resource tied to the server's error code for this
        // failure.
        final String message = context.getString(R.string.liba_login_http_error_20008);
        waitFor("error toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(loggedIn());
    }

    @Test
    public void emptyUsernameIsAskedFor() {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.passEdit, "secret1");
        login.findViewById(R.id.button).performClick();
        // An empty username is caught before any request is sent, so the toast is already there
        // and no wait is needed.
        assertEquals(context.getString(R.string.liba_login_toast_user), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountShowsTheSessionAndKeepsProfileEdits() throws Exception {
        final String username = registerAndLogIn("secret1");
        final AccountActivity account = launch(AccountActivity.class, null);
        waitFor("profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return username.equals(rowValue(account, R.id.accountLayout));
            }
        });

        account.findViewById(R.id.nicknameLayout).performClick();
        // Tapping the nickname row opens an AlertDialog, and its first EditText takes the new
        // nickname.
        AlertDialog nicknameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(nicknameDialog.getWindow().getDecorView(), EditText.class, 0).setText("小明");
        nicknameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("nickname", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小明".equals(rowValue(account, R.id.nicknameLayout));
            }
        });

        account.findViewById(R.id.sexLayout).performClick();
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        ListView choices = find(sexDialog.getWindow().getDecorView(), ListView.class, 0);
        // Position 1 is the second choice in the list, which the row should then show as the girl
        // label.
        choices.performItemClick(null, 1, 1);
        final String girl = context.getString(R.string.liba_login_text_girl);
        waitFor("gender", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return girl.equals(rowValue(account, R.id.sexLayout));
            }
        });

        account.findViewById(R.id.birthLayout).performClick();
        Dialog birthDialog = ShadowDialog.getLatestDialog();
        // The first Button in the birthday dialog confirms its preset date; the test then waits
        // until the session's user info holds a non-empty birthday.
        find(birthDialog.getWindow().getDecorView(), android.widget.Button.class, 0).performClick();
        waitFor("birthday", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UserInfo info = UserSession.getInstance(account).getUserInfo();
                return info != null && !info.birthday.isEmpty();
            }
        });

        // reopened, the page shows what the server kept
        final AccountActivity again = launch(AccountActivity.class, null);
        // The birthday is kept as a timestamp string, and the row must contain that timestamp
        // formatted by DateUtil.
        UserInfo kept = UserSession.getInstance(context).getUserInfo();
        assertEquals("小明", rowValue(again, R.id.nicknameLayout));
        assertEquals(girl, rowValue(again, R.id.sexLayout));
        assertTrue(rowValue(again, R.id.birthLayout).contains(
                oms.mmc.liba_login.util.DateUtil.formatTimestamp(Long.valueOf(kept.birthday))));
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        final String username = registerAndLogIn("secret1");
        Intent intent = new Intent(context, ModifyActivity.class);
        // ModifyActivity gets a UserInfo built from JSON that holds only the username.
        intent.putExtra("userinfo", UserInfo.toUser("{\"username\":\"" + username + "\"}"));
        ModifyActivity modify = launch(ModifyActivity.class, intent);
        type(modify, R.id.passEdit, "secret1");
        type(modify, R.id.newEdit, "secret2");
        modify.findViewById(R.id.button).performClick();
        final String succeed = context.getString(R.string.liba_login_toast_pass_succeed);
        waitFor("changed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Success is shown as an AlertDialog whose message view holds the success string.
                return d instanceof AlertDialog && d.isShowing()
                        && succeed.contentEquals(((TextView) d.findViewById(android.R.id.message)).getText());
            }
        });

        // Logs out, then logs in with the new password to prove the server took the change.
        UserSession.getInstance(context).clearToken();
        logIn(username, "secret2");
        assertTrue(loggedIn());
    }

    @Test
    public void phoneIsBoundWithTheIssuedCode() throws Exception {
        final String username = registerAndLogIn("secret1");
        Intent intent = new Intent(context, BindPhoneActivity.class).putExtra("username", username);
        // The username extra tells the bind page which account the phone belongs to.
        final BindPhoneActivity bind = launch(BindPhoneActivity.class, intent);
        type(bind, R.id.userEdit, "13800138000");
        bind.findViewById(R.id.verifyText).performClick();
        type(bind, R.id.verifyEdit, sentCode("13800138000"));
        bind.findViewById(R.id.button).performClick();
        waitFor("bound", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        // The bind page finishes with RESULT_OK once the server accepts the code, and the account
        // page then shows the number.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        final AccountActivity account = launch(AccountActivity.class, null);
        waitFor("phone shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13800138000".equals(rowValue(account, R.id.phoneLayout));
            }
        });
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        registerAndLogIn("secret1");
        final AccountActivity account = launch(AccountActivity.class, null);
        // Logout asks for confirmation first; the positive button of that dialog confirms it.
        account.findViewById(R.id.logoutText).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logged out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the session is gone, and the account page has closed itself.
                return !loggedIn() && account.isFinishing();
            }
        });
    }

    @Test
    public void thirdPartyLoginLogsInAndTheCentreShowsThatAccount() throws Exception {
        // an earlier account, whose name the login screen offers again
        registerAndLogIn("secret1");
        // The earlier token is kept so the wait below only passes on a new session from the QQ
        // login, not the one already open.
        final String before = UserSession.getInstance(context).getToken();
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.qqLayout).performClick();
        waitFor("open login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedIn() && !before.equals(UserSession.getInstance(context).getToken());
            }
        });
        // the centre shows the QQ account (its nickname, the sign-in stand-in's)
        Activity centre = launch(oms.mmc.app.almanac.ui.user.UserCenterActivity.class, null);
        final TextView name = (TextView) centre.findViewById(oms.mmc.app.almanac.R.id.alc_user_center_login_username);
        waitFor("the QQ account", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "测试用户".equals(name.getText().toString());
            }
        });
    }

    @Test
    public void userCentreShowsTheLoggedInAccount() throws Exception {
        String username = registerAndLogIn("secret1");
        Activity centre = launch(oms.mmc.app.almanac.ui.user.UserCenterActivity.class, null);
        TextView name = (TextView) centre.findViewById(oms.mmc.app.almanac.R.id.alc_user_center_login_username);
        assertEquals(username, name.getText().toString());
        // Tapping the name in the centre must open the account page.
        name.performClick();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }
    /** Every view the screen listens to for taps has a size, and the text ones a label. */
    private static void assertTappable(Activity activity) {
        // Collects every view of the screen and skips those with no click listener, those not
        // visible and EditTexts. Each remaining view must have a width and height above zero, and
        // TextViews other than CompoundButtons must show some text. The failure message uses the
        // view's resource entry name, or toString() when it has no id.
        java.util.List<View> views = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), View.class, views);
        for (View v : views) {
            if (!v.hasOnClickListeners() || v.getVisibility() != View.VISIBLE || v instanceof EditText) {
                continue;
            }
            String name = v.getId() == View.NO_ID ? v.toString() : activity.getResources().getResourceEntryName(v.getId());
            assertTrue(name, v.getWidth() > 0 && v.getHeight() > 0);
            if (v instanceof TextView && !(v instanceof android.widget.CompoundButton)) {
                assertFalse(name, ((TextView) v).getText().toString().isEmpty());
            }
        }
    }

    @Test
    public void entriesOfTheAccountScreensAreShownAndLabelled() throws Exception {
        // Login, register and find screens are checked while logged out; the centre and account
        // pages are checked after login, the account page only once its profile has loaded.
        assertTappable(launch(LoginActivity.class, null));
        assertTappable(launch(RegisterActivity.class, null));
        assertTappable(launch(FindActivity.class, null));
        registerAndLogIn("secret1");
        assertTappable(launch(oms.mmc.app.almanac.ui.user.UserCenterActivity.class, null));
        final AccountActivity account = launch(AccountActivity.class, null);
        waitFor("profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rowValue(account, R.id.accountLayout).isEmpty();
            }
        });
        assertTappable(account);
    }
}
