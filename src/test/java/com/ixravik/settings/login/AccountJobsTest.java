/*
 * Runs the registration and login activities and the account pages against the user stub on the
 * local server. The stub also exposes its SMS outbox, current captcha and session through
 * server(). Helpers type into fields and wait with waitFor, which idles the main looper between
 * short sleeps. nextStarted waits for a started activity and smsCode for a code to arrive.
 * register() also serves as setup in several tests. Each test uses its own mobile number, since
 * the server is started once for the class. Host stands in for the map screen so the account pages
 * run as node pages.
 */
package com.ixravik.settings.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;

import com.ixravik.map.R;
import com.ixravik.map.UserTap;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.settings.SettingsHost;
import com.ixravik.settings.account.AccountInfoFragment;
import com.ixravik.settings.account.PasswordChangeFragment;
import com.nordafen.library.container.FragmentContainer;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.okhttp.OkHttpManager;
import com.nordafen.library.util.ToastHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import unnamed.LocationProvider;
import unnamed.LoginPrefs;

/**
 * The account screens against the user server of stubs/: register, log in, the captcha, SMS login,
 * password change, binding a mobile and leaving it (log out).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so accounts registered in one test can still exist in
        // later ones.
        LocalServer.start();
    }

    /** MapApplication starts these only in the app's main process, which Robolectric does not list. */
    @Before
    public void startHelpers() {
        // Runs before every test, since the helpers are not started for Robolectric's process.
        ToastHelper.init(RuntimeEnvironment.getApplication());
        OkHttpManager.init(RuntimeEnvironment.getApplication());
    }

    /** Reads a test-facing value of the user server (the SMS outbox, the captcha, the session). */
    static String server(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + LocalServer.PORT + "/userstub/" + path).openStream()) {
            // The \A delimiter makes the whole body a single token. optString returns an empty
            // string when "message" is missing, which callers test with isEmpty.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optString("message");
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 passes of 20 ms, about ten seconds. The main looper is idled before each check, and
        // the timeout throws an AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits until the activity starts another one and returns its class name. */
    static String nextStarted(final Activity a) throws Exception {
        // Peeking leaves the intent queued, and getNextStartedActivity then takes it. A later call
        // therefore waits for a further started activity.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static String smsCode(final String mobile) throws Exception {
        // The outbox is polled until it holds a message for this number, then read once more to
        // return the code.
        waitFor(() -> !server("sms?tel=" + mobile).isEmpty());
        return server("sms?tel=" + mobile);
    }

    public static void register(String mobile, String password) throws Exception {
        RregisterActivity a = Robolectric.setupActivity(RregisterActivity.class);
        type(a, R.id.ed_mail, mobile);
        // The verify tap asks for the code that is read from the outbox just below.
        UserTap.tap(a.findViewById(R.id.iphone_verify));
        type(a, R.id.ed_code, smsCode(mobile));
        type(a, R.id.ed_pwd, password);
        // Submitting on the agreement row counts as success only when the map activity starts.
        UserTap.tap(a.findViewById(R.id.ll_agree));
        assertEquals(MapFragmentActivity.class.getName(), nextStarted(a));
    }

    static LoginActivity passwordLogin(String account, String password) {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.ed_mail, account);
        type(a, R.id.ed_pwd, password);
        UserTap.tap(a.findViewById(R.id.ll_login));
        return a;
    }

    @Test
    public void registerWithSmsCodeThenLogInWithPassword() throws Exception {
        RregisterActivity page = Robolectric.setupActivity(RregisterActivity.class);
        UserTap.tap(page.findViewById(R.id.tv_user_protocol));
        // The protocol link must start the agreement activity. That activity is then built on its
        // own to check what its WebView loaded.
        assertEquals(RegisterIntroduceActivity.class.getName(), nextStarted(page));
        WebView agreement = Robolectric.setupActivity(RegisterIntroduceActivity.class).findViewById(R.id.webview);
        assertTrue(shadowOf(agreement).getLastLoadedUrl().endsWith("user_protocal.html"));

        register("13800000001", "abc12345");
        assertTrue(LoginPrefs.isLogin(page));
        assertEquals("13800000001", LoginPrefs.getMobile(page));

        // The login state is cleared, so the password login below has to set it again. The id it
        // stores must equal the stub's session.
        LoginPrefs.setLogin(page, false);
        LoginActivity login = passwordLogin("13800000001", "abc12345");
        assertEquals(MapFragmentActivity.class.getName(), nextStarted(login));
        assertTrue(LoginPrefs.isLogin(login));
        assertEquals(server("session"), LoginPrefs.getId(login));
    }

    @Test
    public void threeWrongPasswordsAskForTheCaptcha() throws Exception {
        register("13800000002", "abc12345");
        final LoginActivity a = passwordLogin("13800000002", "wrong123");
        // passwordLogin made the first wrong try, and this loop adds the second and third. Each
        // round waits for the error toast and resets the toasts, so the next wait needs a fresh
        // one.
        for (int i = 2; i <= 3; i++) {
            waitFor(() -> "账号或者密码错误!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            ShadowToast.reset();
            UserTap.tap(a.findViewById(R.id.ll_login));
        }
        waitFor(() -> ((ImageView) a.findViewById(R.id.verification)).getDrawable() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_verifica).getVisibility());

        type(a, R.id.ed_pwd, "abc12345");
        type(a, R.id.ed_code, "XXXX");
        // The captcha shown with the wrong code is saved, so the test can wait for the stub to
        // issue a different one.
        final String shown = server("captcha");
        UserTap.tap(a.findViewById(R.id.ll_login));
        waitFor(() -> "校验码错误！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // No activity has started after the wrong code, so the correct password alone did not log
        // in.
        assertNull(shadowOf(a).peekNextStartedActivity());
        // a wrong code brings a new captcha
        waitFor(() -> !server("captcha").equals(shown));

        // The current captcha is read from the stub and typed in, and with the right password the
        // login now goes through.
        type(a, R.id.ed_code, server("captcha"));
        UserTap.tap(a.findViewById(R.id.ll_login));
        assertEquals(MapFragmentActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void smsCodeLoginOnlyForRegisteredNumbers() throws Exception {
        register("13800000003", "abc12345");
        QucikLoginActivity a = Robolectric.setupActivity(QucikLoginActivity.class);
        // A number that was never registered gets the not-registered toast. The same page then
        // succeeds with the number registered above.
        type(a, R.id.ed_userName, "13900000009");
        UserTap.tap(a.findViewById(R.id.verify_code));
        waitFor(() -> "手机号尚未注册,请检查是否有误！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(a, R.id.ed_userName, "13800000003");
        UserTap.tap(a.findViewById(R.id.verify_code));
        type(a, R.id.ed_code, smsCode("13800000003"));
        UserTap.tap(a.findViewById(R.id.ll_qucik_login));
        assertEquals(MapFragmentActivity.class.getName(), nextStarted(a));
        assertTrue(LoginPrefs.isQuickLogin(a));
    }

    /** 忘记密码 on the SMS login page opens the reset by mobile with the number typed; the bind page has no such link. */
    @Test
    public void forgottenPasswordOnSmsLoginOpensTheMobileReset() throws Exception {
        QucikLoginActivity a = Robolectric.setupActivity(QucikLoginActivity.class);
        type(a, R.id.ed_userName, "13800000006");
        UserTap.tap(a.findViewById(R.id.tv_forget));
        // The intent is taken without waiting, so starting the reset page happens right in the
        // tap. The typed number travels as the "account" extra.
        Intent reset = shadowOf(a).getNextStartedActivity();
        assertEquals(FindPwdByMobileActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("13800000006", reset.getStringExtra("account"));
        assertFalse(Robolectric.setupActivity(BandMobileActivity.class).findViewById(R.id.tv_forget).isShown());
    }

    @Test
    public void emptyMobileFieldSendsNothing() {
        QucikLoginActivity a = Robolectric.setupActivity(QucikLoginActivity.class);
        type(a, R.id.ed_userName, "");
        type(a, R.id.ed_code, "123456");
        UserTap.tap(a.findViewById(R.id.ll_qucik_login));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
        // Only the empty-account toast appears and no dialog shows, so the empty field is rejected
        // before any request is made.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A page host such as the map screen: the account pages are node pages of its container. */
    public static class Host extends FragmentActivity implements FragmentContainerDelegater {
        FragmentContainer container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            container = new FragmentContainer(this);
            setContentView(container);
            initFragmentContainer();
            // The location provider gets the container before the first page is added.
            LocationProvider.instance.setContainer(container);
            container.addFragment(AccountInfoFragment.class, null, -1, false, false);
        }

        @Override
        public void initFragmentContainer() {
            container.init(this);
        }

        @Override
        public FragmentContainer getFragmentContainer() {
            return container;
        }
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        register("13800000004", "abc12345");
        final Host host = Robolectric.setupActivity(Host.class);
        UserTap.tap(host.findViewById(R.id.user_password_layout));
        // Frames let the password page slide in before the top page is checked.
        SettingsHost.frames(host);
        assertTrue(host.container.getLastFragment() instanceof PasswordChangeFragment);

        type(host, R.id.old_password, "wrong123");
        type(host, R.id.new_password, "xyz98765");
        UserTap.tap(host.findViewById(R.id.change_submit));
        waitFor(() -> "您输入的原密码不正确，请重新输入".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(host, R.id.old_password, "abc12345");
        UserTap.tap(host.findViewById(R.id.change_submit));
        // Once the right old password is given, the account info page returns to the top, and the
        // new password below must log in.
        waitFor(() -> host.container.getLastFragment() instanceof AccountInfoFragment);

        LoginActivity login = passwordLogin("13800000004", "xyz98765");
        assertEquals(MapFragmentActivity.class.getName(), nextStarted(login));
    }

    @Test
    public void accountWithoutMobileBindsOneOrLogsOut() throws Exception {
        // An account with no mobile is sent to the bind page after login. Leaving it with back
        // must end the session and finish the page. Logging in again and binding a number leads to
        // the map, with the number and an id stored.
        LoginActivity login = passwordLogin("mapuser@example.com", "abc123");
        assertEquals(BandMobileActivity.class.getName(), nextStarted(login));
        BandMobileActivity bind = Robolectric.setupActivity(BandMobileActivity.class);
        UserTap.tap(bind.findViewById(R.id.img_back));
        waitFor(() -> server("session").isEmpty());
        assertTrue(bind.isFinishing());

        login = passwordLogin("mapuser@example.com", "abc123");
        assertEquals(BandMobileActivity.class.getName(), nextStarted(login));
        bind = Robolectric.setupActivity(BandMobileActivity.class);
        type(bind, R.id.ed_userName, "13800000005");
        UserTap.tap(bind.findViewById(R.id.verify_code));
        type(bind, R.id.ed_code, smsCode("13800000005"));
        UserTap.tap(bind.findViewById(R.id.ll_qucik_login));
        assertEquals(MapFragmentActivity.class.getName(), nextStarted(bind));
        assertEquals("13800000005", LoginPrefs.getMobile(bind));
        assertNotNull(LoginPrefs.getId(bind));
    }
}
