// Stand-in for the app's backend, which can't be had: wallet, recharge, withdrawal and payment orders.
package server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * Recharges and the Alipay / WeChat order payments only make the order strings the payment SDKs are
 * given; no payment service reaches this stand-in, so they change no balance. Wallet pay, withdrawal,
 * order confirmation and refunds do.
 */
class WalletApi extends Api {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private final SecureRandom random = new SecureRandom();

    WalletApi(XzServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put("wallet/getWtAccount", this::getWtAccount);
        m.put("wallet/applyRcharge", this::applyRcharge);
        m.put("wallet/applyWxRcharge", this::applyWxRcharge);
        m.put("wallet/applyWithdraw", this::applyWithdraw);
        m.put("order/payOrder", this::payOrder);
        m.put("order/payWXOrder", this::payWXOrder);
    }

    Object getWtAccount(Req r) {
        return ok(copy(wallet(needUser(r.get("userId")).get("id"))));
    }

    private JSONObject recharge(Req r) {
        JSONObject u = needUser(r.get("userId"));
        BigDecimal amount = money(r.need("mount"));
        if (amount.signum() <= 0) {
            throw new Fail("请输入充值金额");
        }
        JSONObject rc = new JSONObject(true);
        rc.put("creater", u.get("id"));
        rc.put("money", amount);
        rc.put("type", num(r.json("json").get("type"), 0));
        return db.insert("recharges", rc);
    }

    Object applyRcharge(Req r) throws Exception {
        JSONObject rc = recharge(r);
        return ok(alipay("R" + rc.get("id"), "账户充值", rc.getBigDecimal("money")));
    }

    Object applyWxRcharge(Req r) throws Exception {
        JSONObject rc = recharge(r);
        return ok(wxPay("R" + rc.get("id"), rc.getBigDecimal("money")));
    }

    Object applyWithdraw(Req r) {
        JSONObject u = needUser(r.get("userId"));
        JSONObject j = r.json("json");
        BigDecimal amount = money(r.need("mount"));
        JSONObject w = wallet(u.get("id"));
        if (amount.signum() <= 0) {
            throw new Fail("请输入提现金额");
        }
        if (blank(j.get("payAccount"))) {
            throw new Fail("请输入收款账号");
        }
        if (amount.compareTo(w.getBigDecimal("money")) > 0) {
            throw new Fail("余额不足");
        }
        w.put("money", w.getBigDecimal("money").subtract(amount));
        JSONObject wd = new JSONObject(true);
        wd.put("userId", u.get("id"));
        wd.put("money", amount);
        wd.put("payAccount", j.getString("payAccount").trim());
        db.insert("withdrawals", wd);
        return ok(null, "提现申请已提交");
    }

    Object payOrder(Req r) throws Exception {
        BigDecimal total = total(unpaid(r, null));
        String ids = r.get("orderId").replace(',', '_');
        return ok(alipay("O" + ids, "服务订单" + ids, total));
    }

    Object payWXOrder(Req r) throws Exception {
        BigDecimal total = total(unpaid(r, null));
        return ok(wxPay("O" + r.get("orderId").replace(',', '_'), total));
    }

    /** The Alipay order-info string: the trade fields, then sign (SHA1withRSA, url-encoded) and sign_type. */
    private String alipay(String tradeNo, String subject, BigDecimal amount) throws Exception {
        String info = "partner=\"xz-standin\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject
                + "\"&body=\"" + subject + "\"&total_fee=\"" + amount.setScale(2) + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        return info + "&sign=\"" + URLEncoder.encode(srv.sign(info), "UTF-8") + "\"&sign_type=\"RSA\"";
    }

    /** WxPayModel fields; sign = upper MD5 of the sorted fields and this server's key. */
    private JSONObject wxPay(String tradeNo, BigDecimal amount) throws Exception {
        Map<String, String> f = new TreeMap<String, String>();
        f.put("appid", WX_APP_ID);
        f.put("partnerid", "xz-standin");
        // The prepay id is built here from the trade number and the amount in fen (for example
        // 12.50 gives 1250). WeChat Pay hands out real prepay ids only from its own order service,
        // and nothing here calls that service.
        f.put("prepayid", "wx" + tradeNo + "-" + amount.movePointRight(2).intValue());
        f.put("package", "Sign=WXPay");
        f.put("noncestr", Long.toHexString(random.nextLong()));
        f.put("timestamp", String.valueOf(now() / 1000));
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            b.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        b.append("key=").append(srv.getRsaModulus().substring(0, 32));
        StringBuilder sign = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes("UTF-8"))) {
            sign.append(String.format("%02X", x));
        }
        JSONObject w = new JSONObject(true);
        w.put("appId", f.get("appid"));
        w.put("partnerId", f.get("partnerid"));
        w.put("prepayId", f.get("prepayid"));
        w.put("packageValue", f.get("package"));
        w.put("nonceStr", f.get("noncestr"));
        w.put("timeStamp", f.get("timestamp"));
        w.put("sign", sign.toString());
        return w;
    }
}
