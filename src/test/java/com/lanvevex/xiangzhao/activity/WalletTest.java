/*
 * Robolectric tests that drive the wallet screens (balance, recharge, withdrawal and pay password
 * settings) against the test server's in-memory store inherited from AppTestBase. Each test starts
 * a screen and fills it with type and click. It then waits for the asynchronous answer by polling
 * view text, a toast or isFinishing, and finally checks the records the server wrote. The @Before
 * login runs first, so every test acts as buyer 1, whose wallet starts at 500. Result code 100 is
 * the code the child screens hand back and the wallet screen reacts to.
 */
package com.lanvevex.xiangzhao.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.lanvevex.xiangzhao.AppTestBase;
import com.lanvevex.xiangzhao.MyApplication;
import com.lanvevex.xiangzhao.R;
import com.lanvevex.xiangzhao.util.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppTestBase {

    /** Logged in as the buyer (id 1), login and pay password 123456, as LoginAccountActivity leaves it. */
    @Before
    public void login() {
        loginAs("1");
    }

    /**
     * Reads the buyer's stored balance. Callers compare it with compareTo because
     * BigDecimal.equals would fail on scale alone, for example 500 against 500.00.
     */
    private static BigDecimal balance() {
        return server.store().get("wallets", "1").getBigDecimal("money");
    }

    @Test
    public void walletShowsBalanceAndReloadsWhenChildReturns() {
        ActivityController<MyWalletActivity> c = Robolectric.buildActivity(MyWalletActivity.class).setup();
        final MyWalletActivity a = c.get();
        // The balance comes from an asynchronous load, so the test polls until the view shows it.
        // The same 500.0 text is then forwarded to the withdrawal screen as its balance extra.
        waitFor(() -> "500.0".equals(text(a, R.id.mywallet_text_balance)));
        click(a, R.id.mywallet_getmoney_layout);
        Intent getMoney = nextStarted(a, MyWalletGetmoneyActivity.class);
        assertEquals("500.0", getMoney.getStringExtra("balance"));

        // The store changes before the child's result is delivered, so the 380.0 seen later can
        // only come from a fresh reload triggered by result code 100.
        server.store().get("wallets", "1").put("money", new BigDecimal("380.00"));
        Shadows.shadowOf(a).receiveResult(getMoney, 100, new Intent());
        waitFor(() -> "380.0".equals(text(a, R.id.mywallet_text_balance)));
        c.destroy();
        // After destroy, no receiver for the recharge action may remain registered on the
        // application.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.xiangzhao.rechargeReceiver")).isEmpty());
    }

    @Test
    public void alipayRechargeAppliesOrderAndSaysFailedWhenUnpaid() {
        MyWalletRechargeActivity a = start(MyWalletRechargeActivity.class, new Intent().putExtra("balance", "500.0"));
        assertEquals("500.0", text(a, R.id.tv_wallet_balance));
        click(a, R.id.wallet_confirm_btn);
        // An empty field is refused synchronously with a toast, before any request is sent.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_wallet_amount, ".");
        // Every refusal shows the same text, so the shadow is reset to make sure the next
        // assertion sees a newly shown toast and not the old one.
        ShadowToast.reset();
        click(a, R.id.wallet_confirm_btn);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_wallet_amount, "0");
        ShadowToast.reset();
        click(a, R.id.wallet_confirm_btn);
        // For 0 the refusal is awaited instead of being read at once.
        waitForToast("请输入充值金额");
        // None of the three refused amounts may create a recharge record.
        assertTrue(server.store().all("recharges").isEmpty());

        type(a, R.id.et_wallet_amount, "50");
        click(a, R.id.wallet_confirm_btn);
        // The payment task reports the order as unpaid, so the screen shows the failure toast and
        // still finishes.
        waitForToast("支付失败");
        assertTrue(a.isFinishing());
        List<JSONObject> recharges = server.store().all("recharges");
        assertEquals(1, recharges.size());
        assertEquals(0, recharges.get(0).getIntValue("type"));
        // The recharge record (type 0 for Alipay) is created before paying. The order string
        // handed to PayTask names it as out_trade_no: R followed by the record id.
        assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"R" + recharges.get(0).get("id") + "\""));
        // Nothing is credited for an unpaid order, so the balance stays at 500.
        assertEquals(0, new BigDecimal("500").compareTo(balance()));
    }

    @Test
    public void wechatRechargeSendsPayRequestFromServerAnswer() {
        final MyWalletRechargeActivity a = start(MyWalletRechargeActivity.class, new Intent().putExtra("balance", "500.0"));
        // Selects WeChat as the channel before the amount is typed, so the record gets type 1.
        click(a, R.id.wallet_wx_layout);
        type(a, R.id.et_wallet_amount, "20");
        click(a, R.id.wallet_confirm_btn);
        waitFor(() -> a.isFinishing());
        JSONObject recharge = server.store().all("recharges").get(0);
        assertEquals(1, recharge.getIntValue("type"));
        PayReq req = (PayReq) WXAPIFactory.getLastSentReq();
        assertEquals("YOUR_WX_APP_ID", req.appId);
        // The pay request is built from the server's answer. The prepay id carries the recharge id
        // and the amount 20 as 2000.
        assertEquals("wxR" + recharge.get("id") + "-2000", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        // The request is signed on the client, and 32 characters is the length of a hex MD5
        // digest.
        assertEquals(32, req.sign.length());
    }

    @Test
    public void withdrawLowersBalanceAndReturnsToWallet() {
        MyWalletGetmoneyActivity a = start(MyWalletGetmoneyActivity.class, new Intent().putExtra("balance", "500.0"));
        type(a, R.id.et_wallet_amount, "120");
        // Only the Alipay account field is filled, and that value is what the withdrawal record
        // stores as payAccount.
        type(a, R.id.et_zfb_pay_account, "buyer@alipay");
        click(a, R.id.wallet_confirm_btn);
        waitForToast("提现申请已提交");
        assertEquals(100, Shadows.shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // The withdrawal is taken from the stored balance at once: 500 - 120 = 380.
        assertEquals(0, new BigDecimal("380").compareTo(balance()));
        assertEquals("buyer@alipay", server.store().all("withdrawals").get(0).getString("payAccount"));
    }

    @Test
    public void withdrawShowsBadAmountServerRefusalAndFailure() {
        MyWalletGetmoneyActivity a = start(MyWalletGetmoneyActivity.class, new Intent().putExtra("balance", "500.0"));
        type(a, R.id.et_wallet_amount, ".");
        // This time the WeChat account field is filled instead of the Alipay one.
        type(a, R.id.et_wx_pay_account, "wx_buyer");
        click(a, R.id.wallet_confirm_btn);
        // A lone dot is not a number and is refused synchronously.
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_wallet_amount, "500.01");
        click(a, R.id.wallet_confirm_btn);
        // 500.01 is more than the 500 balance. The server refuses it, the screen stays open and
        // the balance is untouched.
        waitForToast("余额不足");
        assertFalse(a.isFinishing());
        assertEquals(0, new BigDecimal("500").compareTo(balance()));

        // A non-numeric stored balance makes the server fail the request, which the screen reports
        // as a failure while staying open.
        server.store().get("wallets", "1").put("money", "?");
        type(a, R.id.et_wallet_amount, "10");
        click(a, R.id.wallet_confirm_btn);
        waitForToast("提现失败");
        assertFalse(a.isFinishing());
    }

    @Test
    public void walletSettingRowsOpenPayPasswordScreens() {
        // A null intent starts the screen with no extras.
        MyWalletActivity wallet = start(MyWalletActivity.class, null);
        click(wallet, R.id.mywallet_setting_layout);
        MyWalletSettingActivity a = start(MyWalletSettingActivity.class, nextStarted(wallet, MyWalletSettingActivity.class));
        click(a, R.id.wallet_edit_paypass_layout);
        nextStarted(a, MyWalletSettingEditPassActivity.class);
        click(a, R.id.wallet_getback_paypass_layout);
        // The reset path opens without a title extra, unlike the first-set path below, which
        // passes one.
        assertNull(nextStarted(a, MyWalletSettingResetPass1Activity.class).getStringExtra("title"));
    }

    @Test
    public void changePayPassword() {
        MyWalletSettingEditPassActivity a = start(MyWalletSettingEditPassActivity.class, null);
        type(a, R.id.et_editpass_oldpass, "123456");
        type(a, R.id.et_editpass_newpass, "654321");
        type(a, R.id.et_editpass_confirmnewpass, "654321");
        click(a, R.id.editpaypass_submit_btn);
        waitForToast("修改成功");
        assertTrue(a.isFinishing());
        // The store keeps the pay password as its MD5 digest in the user's signature field.
        assertEquals(MD5.encode("654321"), server.store().get("users", "1").getString("signature"));
    }

    @Test
    public void changePayPasswordRefusesLoginPasswordAndWrongOld() {
        MyWalletSettingEditPassActivity a = start(MyWalletSettingEditPassActivity.class, null);
        type(a, R.id.et_editpass_oldpass, "123456");
        type(a, R.id.et_editpass_newpass, "123456");
        type(a, R.id.et_editpass_confirmnewpass, "123456");
        click(a, R.id.editpaypass_submit_btn);
        // The new password equals the login password 123456. It is refused immediately, without
        // waiting and before the old password is checked.
        assertEquals("支付密码不能与登录密码相同", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_editpass_oldpass, "111111");
        type(a, R.id.et_editpass_newpass, "654321");
        type(a, R.id.et_editpass_confirmnewpass, "654321");
        click(a, R.id.editpaypass_submit_btn);
        waitForToast("原支付密码错误");
        assertFalse(a.isFinishing());
        // A wrong old password is refused by the server, and the stored digest stays that of
        // 123456.
        assertEquals(MD5.encode("123456"), server.store().get("users", "1").getString("signature"));
    }

    @Test
    public void firstSetOfPayPasswordBySmsCode() {
        // Clearing the signature both in the application and in the store puts the user in the
        // not-yet-set state.
        MyApplication.getInstance().setSignature(null);
        server.store().get("users", "1").put("signature", null);
        MyWalletSettingResetPass1Activity a = start(MyWalletSettingResetPass1Activity.class,
                new Intent().putExtra("title", "初始化支付密码"));
        assertEquals("初始化支付密码", text(a, R.id.tv_title_bar_text));
        assertEquals("13800000001", text(a, R.id.resetpass_1_mobile));
        click(a, R.id.resetpass_1_getvercode_btn);
        confirm("我们将发送验证码短信到13800000001");
        waitForToast("验证码发送成功");

        // The code typed is the one the test server recorded as sent to that mobile.
        type(a, R.id.resetpass_1_vercode, server.lastSmsCode("13800000001"));
        click(a, R.id.resetpass_1_submit_btn);
        waitFor(() -> a.isFinishing());
        Intent next = nextStarted(a, MyWalletSettingResetPass2Activity.class);
        // The first step finishes and forwards its title, so the second step runs in the same
        // mode.
        assertEquals("初始化支付密码", next.getStringExtra("title"));

        MyWalletSettingResetPass2Activity b = start(MyWalletSettingResetPass2Activity.class, next);
        type(b, R.id.resetpass_2_pass, "654321");
        type(b, R.id.resetpass_2_confirmpass, "654321");
        click(b, R.id.resetpass_2_submit_btn);
        waitForToast("初始化支付密码成功");
        assertEquals(MD5.encode("654321"), MyApplication.getInstance().getSignature());
        // The new digest must reach the application's copy as well as the store.
        assertEquals(MD5.encode("654321"), server.store().get("users", "1").getString("signature"));
    }
}
