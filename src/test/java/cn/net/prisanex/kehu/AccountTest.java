/*
 * Robolectric tests that drive the account screens against server answers set up by ScreenTest,
 * after signInPartner stores a user before each test. They act the way a user would: start or
 * follow a screen, tap and type, then await a text or a toast, because the callbacks arrive
 * asynchronously. Together they fix the figures shown, the local validation messages, the intents
 * that screens start, and each screen's toast when HTTP fails.
 */
package cn.net.prisanex.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.net.prisanex.kehu.ui.activity.DepositActivity;
import cn.net.prisanex.kehu.ui.activity.MainActivity;
import cn.net.prisanex.kehu.ui.activity.ModifyPersonActivity;
import cn.net.prisanex.kehu.ui.activity.MyAccountActivity;
import cn.net.prisanex.kehu.ui.activity.PersonalActivity;
import cn.net.prisanex.kehu.ui.activity.SettingActivity;
import cn.net.prisanex.kehu.ui.activity.TiXianActivity;
import cn.net.prisanex.kehu.ui.activity.UpdateUserNickNameActivity;
import cn.net.prisanex.kehu.ui.activity.UpdateUserZFBActivity;
import cn.net.prisanex.kehu.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ScreenTest {

    @Before
    public void signIn() {
        signInPartner();
    }

    @Test
    public void myAccountShowsCommissionAndWithdrawsWithinIt() {
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.main_tv_account);
        MyAccountActivity account = follow(main, MyAccountActivity.class);
        // The commission must show first, because the later withdrawal checks compare against it.
        await(() -> shown(account, R.id.myaccount_tv_money).equals("128.50元"));

        tap(account, R.id.myaccount_ll_tixian);
        TiXianActivity tixian = follow(account, TiXianActivity.class);
        await(() -> shown(tixian, R.id.tixian_tv_money).equals("128.50元"));
        assertEquals("partner@pay.example", shown(tixian, R.id.tixian_tv_zfb));
        // 0 matches the pattern but fails the positive check, so the toast comes at once and no
        // request is sent.
        type(tixian, R.id.tixian_et_money, "0");
        tap(tixian, R.id.tixian_tv_sub);
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        // 128.51 passes the local checks; only the server refuses it, one cent over the 128.50
        // commission, with status 202.
        type(tixian, R.id.tixian_et_money, "128.51");
        tap(tixian, R.id.tixian_tv_sub);
        awaitToast("提现金额超出佣金");
        // 28.5 succeeds and leaves 128.50 - 28.5 = 100.00, which a fresh account screen must then
        // show.
        type(tixian, R.id.tixian_et_money, "28.5");
        tap(tixian, R.id.tixian_tv_sub);
        awaitToast("提现成功");
        assertTrue(tixian.isFinishing());

        // A fresh instance fetches the amount again after the withdrawal.
        MyAccountActivity again = start(MyAccountActivity.class);
        await(() -> shown(again, R.id.myaccount_tv_money).equals("100.00元"));
    }

    @Test
    public void depositShowsTheServersFigures() {
        MyAccountActivity account = start(MyAccountActivity.class);
        tap(account, R.id.myaccount_ll_deposit);
        DepositActivity deposit = follow(account, DepositActivity.class);
        // Deposit shows frozen_money and the balance view shows user_money, both from one
        // getUserMoney answer.
        await(() -> shown(deposit, R.id.deposit_tv_deposit).equals("300.00元"));
        assertEquals("20.00元", shown(deposit, R.id.deposit_tv_money));
    }

    @Test
    public void changedNicknameAndAlipayShowInPersonalWhenBack() {
        SettingActivity setting = start(SettingActivity.class);
        tap(setting, R.id.setting_ll_percent);
        // PersonalActivity is built from the captured intent so its extras arrive, and kept as a
        // controller so its lifecycle can be driven later.
        Intent intent = shadowOf(setting).getNextStartedActivity();
        ActivityController<PersonalActivity> personal = Robolectric.buildActivity(PersonalActivity.class, intent).setup();
        PersonalActivity screen = personal.get();
        assertEquals("13800000001", shown(screen, R.id.personal_tv_uname));
        assertEquals("合作伙伴", shown(screen, R.id.personal_tv_viptpye));

        tap(screen, R.id.personal_ll_nickname);
        UpdateUserNickNameActivity nickname = follow(screen, UpdateUserNickNameActivity.class);
        type(nickname, R.id.udtnickname_et_nickname, "老王");
        tap(nickname, R.id.event);
        awaitToast("修改成功");
        tap(screen, R.id.personal_ll_zfb);
        UpdateUserZFBActivity zfb = follow(screen, UpdateUserZFBActivity.class);
        // Submitting the account screen without typing is expected to show 请求失败 before a typed
        // account succeeds.
        tap(zfb, R.id.event);
        awaitToast("请求失败");
        type(zfb, R.id.udtzfb_et_zfb, "wang@pay.example");
        tap(zfb, R.id.event);
        awaitToast("修改成功");

        // Pausing and resuming runs BaseActivity.onResume, which reloads userModel from
        // preferences, so the edits made on the other screens must now show.
        personal.pause().resume();
        assertEquals("老王", shown(screen, R.id.personal_tv_nickname));
        assertEquals("wang@pay.example", shown(screen, R.id.personal_tv_zfb));
        // Checks that the new account was saved, not only shown.
        assertEquals("wang@pay.example", savedUser().getAlipay());
    }

    @Test
    public void contactPhoneReturnsCheckedNumber() {
        ModifyPersonActivity modify = start(ModifyPersonActivity.class);
        // Ten digits is one short of the pattern, so the check fails locally.
        type(modify, R.id.modifyperson_et_tel, "1380000000");
        tap(modify, R.id.event);
        assertEquals("请输入正确号码", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.modifyperson_et_tel, "13800000009");
        tap(modify, R.id.event);
        // A valid number comes back as result code 200 with a tel extra, with no request involved.
        assertEquals(200, shadowOf(modify).getResultCode());
        assertEquals("13800000009", shadowOf(modify).getResultIntent().getStringExtra("tel"));
    }

    @Test
    public void settingsShowsAndDialsHotlineAndOpensPages() {
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.main_tv_setting);
        SettingActivity setting = follow(main, SettingActivity.class);
        // The hotline is fetched, so the test waits for it before dialing.
        await(() -> shown(setting, R.id.setting_tv_tel).equals("4000000000"));
        tap(setting, R.id.setting_ll_serviceTel);
        Intent dial = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // callTel builds ACTION_DIAL with a tel: URI, which opens the dialer without placing the
        // call.
        assertEquals("tel:4000000000", dial.getDataString());

        tap(setting, R.id.setting_ll_price);
        WebViewActivity page = follow(setting, WebViewActivity.class);
        assertEquals("价格表", shown(page, R.id.title));
        // The price page is the API base plus a path, with fid=1 added through WebViewActivity's
        // param extra.
        assertEquals("http://www.service.example/index.php/Api/Static/price?fid=1",
                shadowOf((WebView) page.findViewById(R.id.webview_wv)).getLastLoadedUrl());
    }

    @Test
    public void httpErrorShowsEachScreensFailure() {
        // From here every request gets a non-success HTTP answer, so each screen's failure branch
        // runs in turn.
        serverAnswersNotFound();
        start(MyAccountActivity.class);
        awaitToast("请求异常");
        start(SettingActivity.class);
        awaitToast("获取客服热线异常");
        UpdateUserNickNameActivity nickname = start(UpdateUserNickNameActivity.class);
        type(nickname, R.id.udtnickname_et_nickname, "老王");
        tap(nickname, R.id.event);
        awaitToast("请求异常");
        start(DepositActivity.class);
        awaitToast("请求失败");
        UpdateUserZFBActivity zfb = start(UpdateUserZFBActivity.class);
        type(zfb, R.id.udtzfb_et_zfb, "wang@pay.example");
        tap(zfb, R.id.event);
        awaitToast("请求异常");
        TiXianActivity tixian = start(TiXianActivity.class);
        // The commission fetch fails first; the withdrawal that follows still passes the local
        // checks and then reaches its own failure branch.
        awaitToast("请求失败");
        type(tixian, R.id.tixian_et_money, "8.5");
        tap(tixian, R.id.tixian_tv_sub);
        awaitToast("提现异常");
        // The failed nickname update must leave the stored nickname as it was.
        assertEquals("合伙人", savedUser().getNickname());
    }
}
