/*
 * Drives the SMS-code login screen through its views and checks the results in the "userInfo"
 * preferences, in toasts and in the next started activity. The tests cover a full login that
 * credits an inviter, the order in which form checks run, refusals for an unticked convention or a
 * wrong code, the invite-help and convention links, and the two ways a stored token sends the user
 * back to login. Tests that need an existing session call loginAs first. The helpers read
 * preferences with an empty default, so a cleared key and an absent key both read as "".
 */
package com.jalnenia.sheding;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnenia.sheding.common.activity.ConventionActivity;
import com.jalnenia.sheding.common.activity.HomeActivity;
import com.jalnenia.sheding.common.activity.WalletActivity;
import com.jalnenia.sheding.login.TCLoginActivity;
import com.jalnenia.sheding.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Reads a key from the "userInfo" preferences and returns "" when the key is absent, so
     * assertions on cleared values compare against "".
     */
    private static String prefs(String key) {
        return PrefsUtil.getString(TCApplication.getApplication(), "userInfo", key, "");
    }

    /**
     * Sets the phone, the code and the convention checkbox in one call but does not press login,
     * so callers still click btn_login themselves.
     */
    private void fill(TCLoginActivity login, String phone, String code, boolean agree) {
        ((EditText) login.findViewById(R.id.et_login)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(code);
        ((CheckBox) login.findViewById(R.id.check_convention)).setChecked(agree);
    }

    @Test
    public void logsInWithSmsCodeAndRewardsInviter() throws Exception {
        // The inviter logs in first so that its user id and token can later query its own coin
        // list directly from the backend.
        java.util.Map<String, String> inviter = java.util.Map.of("user_id", loginAs(newPhone()), "token", prefs("token"));
        // The invite code is read while the inviter's session is still stored, before the new
        // user's login overwrites the same "userInfo" preferences.
        String invite = prefs("auto_id");
        TCLoginActivity login = start(TCLoginActivity.class, null);
        String phone = newPhone();
        ((EditText) login.findViewById(R.id.et_login)).setText(phone);
        // With a phone entered, the code button opens a captcha dialog, and button1 is the
        // platform dialog's positive button, so confirming it lets the code be sent.
        login.findViewById(R.id.et_code).performClick();
        Dialog captcha = ShadowDialog.getLatestDialog();
        captcha.findViewById(android.R.id.button1).performClick();
        settle();
        assertEquals("发送成功", toast());
        // The backend keeps the last code it sent to each phone, so the test logs in with the real
        // code instead of a guessed one.
        String code = backend().lastCode(phone);
        fill(login, phone, code, true);
        ((EditText) login.findViewById(R.id.et_invitation_code)).setText(invite);
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals(phone, prefs("account"));
        com.alibaba.fastjson.JSONArray bubbles;
        // The direct backend call runs while holding the backend object's monitor, so it cannot
        // interleave with other code synchronized on that same object.
        synchronized (backend()) {
            bubbles = backend().call("queryDaishouCoinList", inviter, java.util.Map.of()).getJSONArray("data");
        }
        // The last entry in the inviter's list is the newest, and its count must be "20", the
        // credit for the invited sign-up.
        assertEquals("20", bubbles.getJSONObject(bubbles.size() - 1).getString("count"));
        assertFalse(prefs("userid").isEmpty());
        assertFalse(prefs("token").isEmpty());
        // A successful login starts HomeActivity and finishes the login screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void codeButtonNeedsPhoneAndCaptcha() throws Exception {
        TCLoginActivity login = start(TCLoginActivity.class, null);
        // With no phone entered, the code button is refused with a toast before any captcha dialog
        // appears.
        login.findViewById(R.id.et_code).performClick();
        assertEquals("请输入手机号", toast());
        ((EditText) login.findViewById(R.id.et_login)).setText(newPhone());
        login.findViewById(R.id.et_code).performClick();
        // Cancelling the captcha instead of confirming it must yield the "not verified" toast, and
        // no code is sent.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertEquals("验证码未验证成功", toast());
    }

    @Test
    public void validatesInOrder() throws Exception {
        TCLoginActivity login = start(TCLoginActivity.class, null);
        EditText phone = login.findViewById(R.id.et_login);
        EditText code = login.findViewById(R.id.et_password);
        // "2380000000" has only ten digits and fails the phone rule; the code field's error stays
        // null, which shows that the phone is checked first and checking stops there.
        fill(login, "2380000000", "12345", false);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名不符合规范", phone.getError().toString());
        assertNull(code.getError());
        // An eleven-digit phone passes, so the five-digit code is now checked and fails the
        // six-digit length rule.
        fill(login, "13800000009", "12345", false);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("验证码长度应为6位", code.getError().toString());
        fill(login, "13800000009", "123456", false);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so valid input reaches the
        // network check, gets the no-connection toast and starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals("当前无网络连接", toast());
        Intent none = shadowOf(login).getNextStartedActivity();
        assertNull(none);
    }

    @Test
    public void refusesUntickedConventionAndWrongCode() throws Exception {
        TCLoginActivity login = start(TCLoginActivity.class, null);
        String phone = newPhone();
        // With the convention unticked, login is refused with a toast that requires agreement.
        fill(login, phone, "123456", false);
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals("您必须同意平台公约方可登录", toast());
        backend().call("sendYzm", java.util.Map.of("userPhone", phone), java.util.Map.of());
        // Picks whichever of two six-digit strings differs from the code that was really sent; for
        // example, a sent "000000" makes the test type "111111".
        String wrong = backend().lastCode(phone).equals("000000") ? "111111" : "000000";
        fill(login, phone, wrong, true);
        login.findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals("验证码错误", toast());
        // After a wrong code the form stays usable: the button is still visible, the phone field
        // is still enabled, and no account is saved.
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        assertTrue(login.findViewById(R.id.et_login).isEnabled());
        assertEquals("", prefs("account"));
    }

    @Test
    public void inviteHelpCopiesAndConventionOpens() throws Exception {
        TCLoginActivity login = start(TCLoginActivity.class, null);
        // Tapping the invite-code help reveals the ll_get_yaoqing panel, and its copy button puts
        // a fixed support id on the clipboard.
        login.findViewById(R.id.et_yaoqing_code).performClick();
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.ll_get_yaoqing).getVisibility());
        login.findViewById(R.id.tv_copy_wechat).performClick();
        ClipboardManager cm = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support_example", cm.getPrimaryClip().getItemAt(0).getText().toString());
        login.findViewById(R.id.tv_convention).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ConventionActivity.class.getName(), intent.getComponent().getClassName());
        // The intent captured from the convention link is replayed to start ConventionActivity, so
        // its layout can be checked.
        ConventionActivity convention = start(ConventionActivity.class, intent);
        assertNotNull(convention.findViewById(R.id.iv_back));
    }

    @Test
    public void staleTokenSendsBackToLogin() throws Exception {
        String phone = newPhone();
        // A second login on the same phone makes the first token stale, and the stale token is
        // then written back so the wallet uses it.
        loginAs(phone);
        String oldToken = prefs("token");
        loginAs(phone);
        PrefsUtil.setString(TCApplication.getApplication(), "userInfo", "token", oldToken);
        // Opening the wallet with the stale token clears both account and token, starts login and
        // finishes the wallet.
        WalletActivity wallet = start(WalletActivity.class, null);
        assertEquals("", prefs("account"));
        assertEquals("", prefs("token"));
        assertEquals(TCLoginActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wallet.isFinishing());
        // A refused collection is not reported as collected.
        PrefsUtil.setString(TCApplication.getApplication(), "userInfo", "token", oldToken);
        wallet.findViewById(R.id.tv_cash).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals("登录超时或已在其他设备登录", toast());
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast("收取成功"));
    }

    @Test
    public void missingTokenSendsBackToLogin() throws Exception {
        loginAs(newPhone());
        // With an empty token, the wallet clears the stored password but keeps the account, unlike
        // the stale-token case above, where the account is cleared too.
        PrefsUtil.setString(TCApplication.getApplication(), "userInfo", "password", "secret");
        PrefsUtil.setString(TCApplication.getApplication(), "userInfo", "token", "");
        WalletActivity wallet = start(WalletActivity.class, null);
        assertEquals("", prefs("password"));
        assertFalse(prefs("account").isEmpty());
        assertEquals(TCLoginActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wallet.isFinishing());
    }
}
