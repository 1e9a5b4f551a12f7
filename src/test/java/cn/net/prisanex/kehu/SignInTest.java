package cn.net.prisanex.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cn.net.prisanex.kehu.ui.activity.ForgetPwdActivity;
import cn.net.prisanex.kehu.ui.activity.LoginActivity;
import cn.net.prisanex.kehu.ui.activity.MainActivity;
import cn.net.prisanex.kehu.ui.activity.MyAccountActivity;
import cn.net.prisanex.kehu.ui.activity.RegisterActivity;
import cn.net.prisanex.kehu.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ScreenTest {

    @Test
    public void startSendsVisitorWithoutUserToLogin() {
        MainActivity main = start(MainActivity.class);
        // With no saved user, each row must start LoginActivity. Each check takes that start off
        // the list, so the next tap is judged on its own.
        for (int row : new int[]{R.id.main_tv_account, R.id.main_tv_setting, R.id.main_tv_enroll}) {
            tap(main, row);
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Once a user is saved, a freshly started MainActivity sends the account row to
        // MyAccountActivity instead.
        signInPartner();
        main = start(MainActivity.class);
        tap(main, R.id.main_tv_account);
        follow(main, MyAccountActivity.class);
    }

    @Test
    public void logsInWithRightPasswordOnly() {
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.main_tv_login);
        LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.login_et_uname, "13800000001");
        type(login, R.id.login_et_upwd, "wrong1");
        tap(login, R.id.login_tv_login);
        awaitToast("用户名或密码不正确");
        // A rejected login must leave no user saved.
        assertNull(savedUser());

        type(login, R.id.login_et_upwd, "partner1");
        tap(login, R.id.login_tv_login);
        awaitToast("登录成功");
        assertEquals("1", savedUser().getUser_id());
        // On success the login screen closes itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksInputBeforeAsking() {
        LoginActivity login = start(LoginActivity.class);
        // Each row holds a user name, a password and the expected toast. In the last row, abcde
        // meets the 5-12 length rule that the four-character abcd fails. 13700000009 has no user,
        // so that row ends in the no-such-user toast.
        String[][] cases = {
                {"", "partner1", "用户名不能为空"},
                {"12800000001", "partner1", "用户名不正确"},
                {"13800000001", "", "密码不能为空"},
                {"13800000001", "abcd", "密码长度必须是5-12位"},
                {"13700000009", "abcde", "用户不存在"},
        };
        for (String[] c : cases) {
            type(login, R.id.login_et_uname, c[0]);
            type(login, R.id.login_et_upwd, c[1]);
            tap(login, R.id.login_tv_login);
            awaitToast(c[2]);
        }
    }

    @Test
    public void registersWithTheSentCodeOnly() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.login_tv_reg);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        type(reg, R.id.reg_et_tel, "1360000000");
        tap(reg, R.id.reg_tv_sendidencode);
        // A ten-digit number is refused without a request, so the toast is read at once rather
        // than awaited.
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.reg_et_tel, "13600000003");
        tap(reg, R.id.reg_tv_reg);
        // Registering before the licence box is ticked is refused on the spot.
        assertEquals("注册需要先同意“示例出行”相关协议。", ShadowToast.getTextOfLatestToast());
        tap(reg, R.id.reg_cb_lic);
        type(reg, R.id.reg_et_pwd, "newpass");
        type(reg, R.id.reg_et_confirmpwd, "newpass");
        type(reg, R.id.reg_et_idencode, "1234");
        tap(reg, R.id.reg_tv_reg);
        // Nothing has been sent to this mobile yet. The server finds no entry in codes and answers
        // 203, which the screen shows as code not sent.
        awaitToast("验证码未发送");

        tap(reg, R.id.reg_tv_sendidencode);
        awaitToast("验证码已发送");
        // While the resend countdown runs, the button text ends in s.
        assertTrue(shown(reg, R.id.reg_tv_sendidencode).endsWith("s"));
        String code = server.sms("13600000003");
        // Types a code that surely differs from the one sent, whichever value that was.
        type(reg, R.id.reg_et_idencode, code.equals("1234") ? "4321" : "1234");
        tap(reg, R.id.reg_tv_reg);
        awaitToast("手机号与短信验证码不匹配");

        // A mismatched confirmation is caught by the screen before any request, so no await is
        // needed.
        type(reg, R.id.reg_et_confirmpwd, "newpas");
        tap(reg, R.id.reg_tv_reg);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.reg_et_confirmpwd, "newpass");
        // The sent code still works after the wrong try, because the server removes a code only
        // when a register succeeds.
        type(reg, R.id.reg_et_idencode, code);
        type(reg, R.id.reg_et_uname, "新用户");
        tap(reg, R.id.reg_tv_reg);
        awaitToast("注册成功");
        assertEquals("13600000003", savedUser().getMobile());
        assertEquals("新用户", savedUser().getNickname());
        assertTrue(reg.isFinishing());
        // Success closes both the register screen and the login screen that opened it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void licenceRowOpensItsPage() {
        RegisterActivity reg = start(RegisterActivity.class);
        tap(reg, R.id.reg_tv_lic);
        WebViewActivity page = follow(reg, WebViewActivity.class);
        assertEquals("协议规则", shown(page, R.id.title));
        assertEquals("http://www.service.example/index.php/Api/Static/rule_android",
                shadowOf((WebView) page.findViewById(R.id.webview_wv)).getLastLoadedUrl());
    }

    @Test
    public void resetPasswordThenLogsInWithIt() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.login_tv_fpwd);
        ForgetPwdActivity reset = follow(login, ForgetPwdActivity.class);
        type(reset, R.id.fpwd_et_tel, "13900000002");
        tap(reset, R.id.fpwd_tv_sendidencode);
        awaitToast("验证码已发送");
        // The server keeps the last code sent to each mobile, so the code the screen just sent can
        // be typed back.
        type(reset, R.id.fpwd_et_idencode, server.sms("13900000002"));
        type(reset, R.id.fpwd_et_pwd, "reset22");
        type(reset, R.id.fpwd_et_confirmpwd, "reset2");
        tap(reset, R.id.fpwd_tv_sub);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.fpwd_et_confirmpwd, "reset22");
        tap(reset, R.id.fpwd_tv_sub);
        awaitToast("密码已重置");
        assertTrue(reset.isFinishing());

        type(login, R.id.login_et_uname, "13900000002");
        // The password the user had before the reset must now fail.
        type(login, R.id.login_et_upwd, "member2");
        tap(login, R.id.login_tv_login);
        awaitToast("用户名或密码不正确");
        type(login, R.id.login_et_upwd, "reset22");
        tap(login, R.id.login_tv_login);
        awaitToast("登录成功");
        assertEquals("13900000002", savedUser().getMobile());
    }

    @Test
    public void resetRefusesUnknownMobile() {
        ForgetPwdActivity reset = start(ForgetPwdActivity.class);
        // No code was ever sent to this well-formed mobile. forgetPwd looks the user up before
        // checking the code, so the answer is no such user, not a code error.
        type(reset, R.id.fpwd_et_tel, "13700000008");
        type(reset, R.id.fpwd_et_idencode, "1234");
        type(reset, R.id.fpwd_et_pwd, "reset22");
        type(reset, R.id.fpwd_et_confirmpwd, "reset22");
        tap(reset, R.id.fpwd_tv_sub);
        awaitToast("用户不存在");
    }

    @Test
    public void httpErrorShowsEachScreensFailure() {
        // From here each request fails with HTTP 404, so every screen must show its own failure
        // toast and store no user.
        serverAnswersNotFound();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_et_uname, "13800000001");
        type(login, R.id.login_et_upwd, "partner1");
        tap(login, R.id.login_tv_login);
        awaitToast("登录异常");
        assertNull(savedUser());

        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.reg_et_tel, "13600000003");
        tap(reg, R.id.reg_tv_sendidencode);
        awaitToast("获取异常");
        tap(reg, R.id.reg_cb_lic);
        type(reg, R.id.reg_et_pwd, "newpass");
        type(reg, R.id.reg_et_confirmpwd, "newpass");
        type(reg, R.id.reg_et_idencode, "1234");
        tap(reg, R.id.reg_tv_reg);
        awaitToast("注册异常");

        ForgetPwdActivity reset = start(ForgetPwdActivity.class);
        type(reset, R.id.fpwd_et_tel, "13900000002");
        type(reset, R.id.fpwd_et_idencode, "1234");
        type(reset, R.id.fpwd_et_pwd, "reset22");
        type(reset, R.id.fpwd_et_confirmpwd, "reset22");
        tap(reset, R.id.fpwd_tv_sub);
        awaitToast("重置异常");
    }
}
