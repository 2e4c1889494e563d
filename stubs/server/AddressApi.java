// Stand-in for the app's backend, which can't be had: the buyer's service addresses.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * XzUserAddress rows: addressuserid (the owner), addressusername, addressmobile, addressprovince, addresscity,
 * addresscounty, addressdetails, isdefault (1 = default). address/insert and address/update take
 * addressJson (fastjson of XzUserAddress; update needs its id) and userId.
 */
class AddressApi extends Api {
    private static final String[] ADDRESS_FIELDS = {"addressusername", "addressmobile", "addressprovince",
            "addresscity", "addresscounty", "addressdetails"};

    AddressApi(XzServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put("address/myAddressList", this::list);
        m.put("address/insert", this::insert);
        m.put("address/update", this::update);
        m.put("address/updateDefault", this::updateDefault);
        m.put("address/delete", this::delete);
    }

    /** The user's default address, else the first, else null. */
    static JSONObject defaultAddress(Store db, Object userId) {
        List<JSONObject> l = db.find("addresses", "addressuserid", userId);
        for (JSONObject a : l) {
            if (num(a.get("isdefault"), 0) == 1) {
                return a;
            }
        }
        return l.isEmpty() ? null : l.get(0);
    }

    private JSONObject mine(Req r, Object addressId) {
        JSONObject u = needUser(r.get("userId"));
        JSONObject a = need("addresses", addressId, "地址不存在");
        if (!eq(a.get("addressuserid"), u.get("id"))) {
            throw new Fail("无权修改该地址");
        }
        return a;
    }

    private void makeDefault(JSONObject a) {
        for (JSONObject x : db.find("addresses", "addressuserid", a.get("addressuserid"))) {
            x.put("isdefault", x == a ? 1 : 0);
        }
    }

    Object list(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject x : db.find("addresses", "addressuserid", needUser(r.get("userId")).get("id"))) {
            a.add(copy(x));
        }
        return ok(a, a.isEmpty() ? "暂无地址" : "成功");
    }

    Object insert(Req r) {
        JSONObject u = needUser(r.get("userId"));
        JSONObject j = r.json("addressJson");
        if (blank(j.get("addressusername")) || blank(j.get("addressmobile")) || blank(j.get("addressdetails"))) {
            throw new Fail("请填写联系人、电话和详细地址");
        }
        JSONObject a = new JSONObject(true);
        a.put("addressuserid", u.get("id"));
        take(a, j, ADDRESS_FIELDS);
        a.put("isdefault", 0);
        db.insert("addresses", a);
        if (num(j.get("isdefault"), 0) == 1 || defaultAddress(db, u.get("id")) == a) {
            makeDefault(a);
        }
        return ok(copy(a), "保存成功");
    }

    Object update(Req r) {
        JSONObject j = r.json("addressJson");
        JSONObject a = mine(r, j.get("id"));
        take(a, j, ADDRESS_FIELDS);
        if (num(j.get("isdefault"), 0) == 1) {
            makeDefault(a);
        }
        return ok(copy(a), "保存成功");
    }

    Object updateDefault(Req r) {
        makeDefault(mine(r, r.get("addressId")));
        return ok(null, "已设为默认地址");
    }

    Object delete(Req r) {
        JSONObject a = mine(r, r.get("addressId"));
        db.remove("addresses", a.get("id"));
        JSONObject next = defaultAddress(db, a.get("addressuserid"));
        if (next != null && num(a.get("isdefault"), 0) == 1) {
            makeDefault(next);
        }
        return ok(null, "删除成功");
    }
}
