// Stand-in for the app's backend, which can't be had: shared request, answer and view helpers.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Base of the domain classes: each registers its routes, answers from the Store, and builds the JSON the models read. */
abstract class Api {
    static final int PAGE_SIZE = 10;
    // Order statuses (the app's Constants), refund statuses, service and shop statuses.
    static final int DFK = 1, DFW = 2, DQR = 3, YWC = 4, TK = 5, CANCELLED = 0;
    static final int REFUND_PENDING = 1, REFUND_YES = 2, REFUND_NO = 3;

    interface Route {
        Object call(Req r) throws Exception;
    }

    /** A business error: answered as status "0" with this message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message, null, false, false);
        }
    }

    static class Part {
        String filename;
        byte[] data;
    }

    /** One call: the path segments after the route, the text parameters and the file parts. */
    static class Req {
        List<String> args = new ArrayList<String>();
        final Map<String, String> p = new HashMap<String, String>();
        final Map<String, List<Part>> files = new HashMap<String, List<Part>>();

        String arg(int i) {
            return i < args.size() ? args.get(i) : null;
        }

        int page(int i) {
            try {
                return Math.max(1, Integer.parseInt(arg(i)));
            } catch (RuntimeException e) {
                return 1;
            }
        }

        String get(String k) {
            return p.get(k);
        }

        String need(String k) {
            String v = p.get(k);
            if (blank(v)) {
                throw new Fail("参数错误: " + k);
            }
            return v;
        }

        JSONObject json(String k) {
            try {
                return JSON.parseObject(need(k));
            } catch (Fail f) {
                throw f;
            } catch (RuntimeException e) {
                throw new Fail("数据格式错误");
            }
        }

        List<Part> files(String k) {
            List<Part> l = files.get(k);
            return l == null ? new ArrayList<Part>() : l;
        }
    }

    final XzServer srv;
    final Store db;

    Api(XzServer srv) {
        this.srv = srv;
        this.db = srv.store();
    }

    abstract void register(Map<String, Route> m);

    // ---- answers ----

    static JSONObject ok(Object content) {
        return ok(content, "成功");
    }

    static JSONObject ok(Object content, String message) {
        JSONObject o = new JSONObject(true);
        o.put("status", "1");
        o.put("message", message);
        if (content != null) {
            o.put("content", content);
        }
        return o;
    }

    static JSONObject fail0(String message) {
        JSONObject o = new JSONObject(true);
        o.put("status", "0");
        o.put("message", message);
        return o;
    }

    // ---- small helpers ----

    static boolean blank(Object s) {
        return s == null || s.toString().trim().isEmpty();
    }

    static boolean eq(Object a, Object b) {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static JSONObject copy(JSONObject o) {
        return o == null ? null : o.clone();
    }

    static int num(Object o, int def) {
        try {
            return o == null ? def : new BigDecimal(o.toString()).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static BigDecimal money(Object o) {
        try {
            return new BigDecimal(o.toString().trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            throw new Fail("金额错误");
        }
    }

    /** Copies the named keys that the client sent (present in src) into row. */
    static void take(JSONObject row, JSONObject src, String... keys) {
        for (String k : keys) {
            if (src.containsKey(k)) {
                row.put(k, src.get(k));
            }
        }
    }

    static <T> List<T> page(List<T> l, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + PAGE_SIZE)));
    }

    /** Newest first, by the number in the given time field, then by id. */
    static List<JSONObject> newest(List<JSONObject> l, final String timeField) {
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(b.getLongValue(timeField), a.getLongValue(timeField));
                return c != 0 ? c : Long.compare(b.getLongValue("id"), a.getLongValue("id"));
            }
        });
        return l;
    }

    JSONObject needUser(Object id) {
        if (blank(id)) {
            throw new Fail("请先登录");
        }
        JSONObject u = db.get("users", id);
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return u;
    }

    JSONObject need(String table, Object id, String message) {
        JSONObject o = db.get(table, id);
        if (o == null) {
            throw new Fail(message);
        }
        return o;
    }

    /** The user's wallet (its id is the user id), made empty on first use. */
    JSONObject wallet(Object userId) {
        JSONObject w = db.get("wallets", userId);
        if (w == null) {
            w = new JSONObject(true);
            w.put("id", userId.toString());
            w.put("money", BigDecimal.ZERO.setScale(2));
            db.insert("wallets", w);
        }
        return w;
    }

    /** The unpaid orders named in orderId (ids joined by ","), each the buyer's when buyerId is given. */
    List<JSONObject> unpaid(Req r, Object buyerId) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (String id : r.need("orderId").split(",")) {
            JSONObject o = need("orders", id, "订单不存在");
            if (buyerId != null && !eq(o.get("buyerid"), buyerId)) {
                throw new Fail("无权操作该订单");
            }
            if (num(o.get("orderstatus"), 0) != DFK) {
                throw new Fail("订单状态已变更");
            }
            l.add(o);
        }
        return l;
    }

    static BigDecimal total(List<JSONObject> orders) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JSONObject o : orders) {
            sum = sum.add(o.getBigDecimal("orderamount"));
        }
        return sum;
    }

    void addMoney(Object userId, BigDecimal amount) {
        JSONObject w = wallet(userId);
        w.put("money", w.getBigDecimal("money").add(amount));
    }

    /** Stores the uploaded parts as images: [{id, url}]. */
    JSONArray images(List<Part> parts) {
        JSONArray a = new JSONArray();
        for (Part p : parts) {
            JSONObject img = new JSONObject(true);
            img.put("id", db.nextId("images"));
            img.put("url", srv.saveUpload(p));
            a.add(img);
        }
        return a;
    }

    // ---- views: the JSON the app's models read (keys = model field names) ----

    /** BsUser without its passwords, with userShop. */
    JSONObject user(Object id) {
        JSONObject u = db.get("users", id);
        if (u == null) {
            return null;
        }
        JSONObject v = copy(u);
        v.remove("pass");
        v.remove("signature");
        JSONObject s = db.get("shops", u.get("shopId"));
        if (s != null) {
            v.put("userShop", shop(s, false));
        }
        return v;
    }

    /** XzShop with shopCatalog and, if asked, shopServices (on sale). */
    JSONObject shop(JSONObject s, boolean withServices) {
        JSONObject v = copy(s);
        v.put("shopCatalog", copy(db.get("catalogs", s.get("shopcatalogid"))));
        if (withServices) {
            JSONArray a = new JSONArray();
            for (JSONObject x : db.find("services", "serviceshopid", s.get("id"))) {
                if (num(x.get("status"), 0) == 1) {
                    a.add(copy(x));
                }
            }
            v.put("shopServices", a);
        }
        return v;
    }

    /** XzService with serviceShop, the provider's account (serviceUserToken) and name, and evaCount. */
    JSONObject service(JSONObject s) {
        JSONObject v = copy(s);
        JSONObject shop = db.get("shops", s.get("serviceshopid"));
        if (shop != null) {
            v.put("serviceShop", shop(shop, false));
        }
        JSONObject owner = db.get("users", s.get("createuserid"));
        if (owner != null) {
            v.put("serviceUserToken", owner.get("account"));
            v.put("serviceUserName", owner.get("userName"));
        }
        v.put("evaCount", db.find("evaluations", "serviceId", s.get("id")).size());
        return v;
    }

    /** XzCustom with customUser and xzUserAddress, without bids. */
    JSONObject customBrief(JSONObject c) {
        JSONObject v = copy(c);
        v.put("customUser", user(c.get("createuserid")));
        v.put("xzUserAddress", copy(db.get("addresses", c.get("customaddress"))));
        return v;
    }

    /** XzCustom with customBidList. */
    JSONObject custom(JSONObject c) {
        JSONObject v = customBrief(c);
        JSONArray bids = new JSONArray();
        for (JSONObject b : db.find("bids", "customid", c.get("id"))) {
            bids.add(bid(b));
        }
        v.put("customBidList", bids);
        return v;
    }

    /** XzCustomBid with bidUser (and its userShop) and xzCustom. */
    JSONObject bid(JSONObject b) {
        JSONObject v = copy(b);
        v.put("bidUser", user(b.get("biduserid")));
        JSONObject c = db.get("customs", b.get("customid"));
        if (c != null) {
            v.put("xzCustom", customBrief(c));
        }
        return v;
    }

    /** XzOrders with buyerUser, sellerUser, refundOrder and serviceLinkList (xzService or xzCustomBid). */
    JSONObject order(JSONObject o) {
        JSONObject v = copy(o);
        v.put("buyerUser", user(o.get("buyerid")));
        v.put("sellerUser", user(o.get("sellerid")));
        v.put("refundOrder", copy(db.get("refunds", o.get("refundid"))));
        JSONArray links = new JSONArray();
        for (Object x : o.getJSONArray("serviceLinkList")) {
            JSONObject l = copy((JSONObject) x);
            if (num(l.get("linktype"), 1) == 1) {
                JSONObject s = db.get("services", l.get("serviceId"));
                l.put("xzService", s == null ? null : service(s));
            } else {
                JSONObject b = db.get("bids", l.get("serviceId"));
                l.put("xzCustomBid", b == null ? null : bid(b));
            }
            links.add(l);
        }
        v.put("serviceLinkList", links);
        return v;
    }

    JSONArray views(List<JSONObject> rows, String kind) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) {
            a.add("order".equals(kind) ? order(r) : "custom".equals(kind) ? custom(r)
                    : "service".equals(kind) ? service(r) : shop(r, true));
        }
        return a;
    }
}
