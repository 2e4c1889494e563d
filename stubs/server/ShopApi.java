// Stand-in for the app's backend, which can't be had: shops and the seller home figures.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class ShopApi extends Api {
    private static final String[] SHOP_FIELDS = {"shopname", "shopdesc", "shopservicemobile",
            "shopservicestarttime", "shopserviceendtime"};

    ShopApi(XzServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put("shop/openShop", this::openShop);
        m.put("shop/get", this::get);
        m.put("shop/updateShop", this::updateShop);
        m.put("shop/updateShopWithFile", this::updateShop);
        m.put("seller/getOrderAmountAndOrderNum", this::getOrderAmountAndOrderNum);
        m.put("seller/getOrderedUsers", this::getOrderedUsers);
        m.put("seller/getCollectedUsers", this::getCollectedUsers);
    }

    /** Multipart shopJson + file: the user becomes a seller with an open shop. */
    Object openShop(Req r) {
        JSONObject j = r.json("shopJson");
        JSONObject u = needUser(j.get("shopuserid"));
        if (db.get("shops", u.get("shopId")) != null) {
            throw new Fail("您已开通店铺");
        }
        if (blank(j.get("shopname")) || blank(j.get("shopcatalogid"))) {
            throw new Fail("请填写店铺名称和类别");
        }
        JSONObject s = new JSONObject(true);
        take(s, j, SHOP_FIELDS);
        s.put("shopcatalogid", j.get("shopcatalogid"));
        s.put("shopuserid", u.get("id"));
        s.put("status", 1);
        s.put("createtime", now());
        JSONArray images = images(r.files("file"));
        s.put("listImages", images);
        s.put("shopHead", images.isEmpty() ? null : images.getJSONObject(0).get("url"));
        db.insert("shops", s);
        u.put("shopId", s.get("id"));
        u.put("isseller", 1);
        return ok(s.get("id"), "开店成功");
    }

    Object get(Req r) {
        return ok(shop(need("shops", r.arg(0), "店铺不存在"), true));
    }

    /** Updates the sent fields and the status (2 paused, else open); a file becomes the shop's cover and head. */
    Object updateShop(Req r) {
        JSONObject s = need("shops", r.get("shopId"), "店铺不存在");
        JSONObject j = r.json("shopJson");
        take(s, j, SHOP_FIELDS);
        s.put("status", num(j.get("status"), 1) == 2 ? 2 : 1);
        if (!r.files("file").isEmpty()) {
            JSONArray images = images(r.files("file"));
            s.put("listImages", images);
            s.put("shopHead", images.getJSONObject(0).get("url"));
        }
        return ok(s.get("id"), "保存成功");
    }

    /** {orderMount, orderNum} of paid orders, orderDcl = orders waiting for service, shop id, head and status. */
    Object getOrderAmountAndOrderNum(Req r) {
        JSONObject u = needUser(r.get("userId"));
        JSONObject s = need("shops", u.get("shopId"), "您还没有开通店铺");
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        int n = 0, waiting = 0;
        for (JSONObject o : db.find("orders", "sellerid", u.get("id"))) {
            int st = num(o.get("orderstatus"), 0);
            if (st >= DFW && st <= YWC) {
                sum = sum.add(o.getBigDecimal("orderamount"));
                n++;
            }
            waiting += st == DFW ? 1 : 0;
        }
        JSONObject c = new JSONObject(true);
        c.put("orderMount", sum.toPlainString());
        c.put("orderNum", String.valueOf(n));
        c.put("orderDcl", waiting);
        c.put("shopId", s.get("id"));
        c.put("shopHead", s.get("shopHead"));
        c.put("shopStatus", num(s.get("status"), 1));
        return ok(c);
    }

    /** Buyers of the seller's orders (sellerId = the seller's user id). */
    Object getOrderedUsers(Req r) {
        JSONObject u = needUser(r.get("sellerId"));
        Set<Object> ids = new LinkedHashSet<Object>();
        for (JSONObject o : db.find("orders", "sellerid", u.get("id"))) {
            if (num(o.get("orderstatus"), 0) != CANCELLED) {
                ids.add(o.get("buyerid"));
            }
        }
        return ok(users(ids));
    }

    /** Users who collected the seller's shop or one of its services. */
    Object getCollectedUsers(Req r) {
        JSONObject u = needUser(r.get("sellerId"));
        Set<Object> ids = new LinkedHashSet<Object>();
        for (JSONObject c : db.all("collections")) {
            JSONObject service = db.get("services", c.get("collectionid"));
            boolean mine = num(c.get("collectiontype"), 0) == 1 ? eq(c.get("collectionid"), u.get("shopId"))
                    : service != null && eq(service.get("serviceshopid"), u.get("shopId"));
            if (mine) {
                ids.add(c.get("collectionuserid"));
            }
        }
        return ok(users(ids));
    }

    private JSONArray users(Set<Object> ids) {
        JSONArray a = new JSONArray();
        for (Object id : ids) {
            JSONObject v = user(id);
            if (v != null) {
                a.add(v);
            }
        }
        return a;
    }
}
