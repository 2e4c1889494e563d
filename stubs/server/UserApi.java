// Stand-in for the app's backend, which can't be had: accounts, SMS codes, passwords and profile.
package server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Map;

class UserApi extends Api {
    private final SecureRandom random = new SecureRandom();

    UserApi(XzServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put("user/loginAccount", this::loginAccount);
        m.put("user/loginPV", this::loginPV);
        m.put("user/sendSms", this::sendSms);
        m.put("user/regist", this::regist);
        m.put("user/forgetCheck", this::checkOnly);
        m.put("user/forgetPayCheck", this::checkOnly);
        m.put("user/reset", this::reset);
        m.put("user/resetPayPass", this::resetPayPass);
        m.put("user/changePass", this::changePass);
        m.put("user/changePayPass", this::changePayPass);
        m.put("user/uploadHeader", this::uploadHeader);
        m.put("user/updateUserInfo", this::updateUserInfo);
        m.put("user/getUserStatusCount", this::getUserStatusCount);
        m.put("user/getUserByAccount", this::getUserByAccount);
    }

    /** BsUser for the logged-in user: with pass and signature (the pay password MD5, or null). */
    private JSONObject login(JSONObject u) {
        JSONObject v = user(u.get("id"));
        v.put("pass", u.get("pass"));
        v.put("signature", u.get("signature"));
        return v;
    }

    private JSONObject byPhone(String phone) {
        JSONObject u = db.one("users", "telephone", phone);
        return u != null ? u : db.one("users", "account", phone);
    }

    private JSONObject needPhone(String phone) {
        JSONObject u = byPhone(phone);
        if (u == null) {
            throw new Fail("该手机号未注册");
        }
        return u;
    }

    private void checkCode(Req r) {
        String code = db.sms.get(r.need("phone"));
        if (code == null || !code.equals(r.get("verCode"))) {
            throw new Fail("验证码错误");
        }
    }

    Object loginAccount(Req r) {
        JSONObject u = db.one("users", "account", r.need("account"));
        if (u == null || !eq(u.get("pass"), r.get("password"))) {
            throw new Fail("手机号或密码不正确");
        }
        return ok(login(u), "登录成功");
    }

    Object loginPV(Req r) {
        checkCode(r);
        JSONObject u = needPhone(r.get("phone"));
        db.sms.remove(r.get("phone"));
        return ok(login(u), "登录成功");
    }

    /** smstype 1 SMS login, 2 forgot password, 4 register, 5 reset pay password, 6 set pay password. */
    Object sendSms(Req r) {
        String phone = r.need("phone");
        int type = num(r.get("smstype"), 0);
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("手机号格式错误");
        }
        if (type == 4 && byPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        if (type != 4) {
            needPhone(phone);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        db.sms.put(phone, code);
        // The code is only printed to standard output and kept in the store, where lastSmsCode can
        // read it; unlike a backend that sends the code, no SMS reaches the phone.
        System.out.println("[XzServer] SMS to " + phone + " (type " + type + "): " + code);
        return ok(null, "验证码发送成功");
    }

    Object regist(Req r) {
        checkCode(r);
        String phone = r.get("phone");
        if (byPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        JSONObject u = new JSONObject(true);
        u.put("account", phone);
        u.put("telephone", phone);
        u.put("userName", phone);
        u.put("pass", r.need("passWord"));
        u.put("signature", r.get("payPass"));
        u.put("sex", 0);
        u.put("isseller", 0);
        u.put("rongtoken", "rt-" + phone);
        db.insert("users", u);
        db.sms.remove(phone);
        return ok(null, "注册成功");
    }

    Object checkOnly(Req r) {
        checkCode(r);
        needPhone(r.get("phone"));
        return ok(null, "验证成功");
    }

    Object reset(Req r) {
        checkCode(r);
        needPhone(r.get("phone")).put("pass", r.need("passWord"));
        db.sms.remove(r.get("phone"));
        return ok(null, "重置成功");
    }

    Object resetPayPass(Req r) {
        checkCode(r);
        needPhone(r.get("phone")).put("signature", r.need("passWord"));
        db.sms.remove(r.get("phone"));
        return ok(null, "支付密码设置成功");
    }

    Object changePass(Req r) {
        return change(r, "pass", "原密码错误");
    }

    Object changePayPass(Req r) {
        return change(r, "signature", "原支付密码错误");
    }

    private Object change(Req r, String field, String wrong) {
        JSONObject u = needUser(r.get("userId"));
        if (!eq(u.get(field), r.get("oldPass"))) {
            throw new Fail(wrong);
        }
        u.put(field, r.need("newPass"));
        return ok(null, "修改成功");
    }

    Object uploadHeader(Req r) {
        JSONObject u = needUser(r.get("Id"));
        if (r.files("file").isEmpty()) {
            throw new Fail("请选择头像图片");
        }
        String url = srv.saveUpload(r.files("file").get(0));
        u.put("portraitUri", url);
        return ok(url, "上传成功");
    }

    /** Updates only the fields sent in userJson (userName, telephone, sex). */
    Object updateUserInfo(Req r) {
        JSONObject j = r.json("userJson");
        JSONObject u = needUser(j.get("id"));
        take(u, j, "userName", "telephone", "sex");
        return ok(user(u.get("id")), "更新成功");
    }

    Object getUserStatusCount(Req r) {
        String uid = needUser(r.get("uId")).getString("id");
        int[] counts = new int[6];
        int all = 0;
        for (JSONObject o : db.find("orders", "buyerid", uid)) {
            int s = num(o.get("orderstatus"), 0);
            counts[s]++;
            all += s == CANCELLED ? 0 : 1;
        }
        JSONObject c = new JSONObject(true);
        c.put("dfkCount", counts[DFK]);
        c.put("dfwCount", counts[DFW]);
        c.put("dqrCount", counts[DQR]);
        c.put("tkCount", counts[TK]);
        c.put("orderCount", all);
        int customs = 0;
        for (JSONObject x : db.find("customs", "createuserid", uid)) {
            customs += num(x.get("status"), 0) == 0 ? 1 : 0;
        }
        c.put("customCount", customs);
        return ok(c);
    }

    /** {account, name, url} for a Rong user id (= account); all three non-null. */
    Object getUserByAccount(Req r) {
        JSONObject u = db.one("users", "account", r.need("account"));
        if (u == null) {
            throw new Fail("用户不存在");
        }
        JSONObject c = new JSONObject(true);
        c.put("account", u.getString("account"));
        c.put("name", blank(u.get("userName")) ? u.getString("account") : u.getString("userName"));
        c.put("url", blank(u.get("portraitUri")) ? "" : u.getString("portraitUri"));
        return ok(c);
    }
}
