// Stand-in for the app's backend, which can't be had: services, collections and evaluations.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class ServiceApi extends Api {
    private static final String[] SERVICE_FIELDS = {"servicename", "servicedesc", "servicebuydesc", "serviceprice",
            "serviceunitid", "servicecatalogid"};

    ServiceApi(XzServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put("service/getService", this::getService);
        m.put("service/get", this::get);
        m.put("service/insert", this::insert);
        m.put("service/updateServiceAndImage", this::update);
        m.put("service/serviceManageList", this::manageList);
        m.put("service/service_update_status", this::updateStatus);
        m.put("service/getSeriveByIds", this::getByIds);
        m.put("collection/doCollention", this::doCollection);
        m.put("collection/remove", this::removeCollection);
        m.put("collection/myCollection", this::myCollection);
        m.put("evaluate/get", this::evaluations);
        m.put("evaluate/insert", this::evaluate);
    }

    private JSONObject live(Object id) {
        JSONObject s = db.get("services", id);
        if (s == null || num(s.get("status"), 0) == 3) {
            throw new Fail("服务不存在或已删除");
        }
        return s;
    }

    /** The user's collection of this service (type 0) or shop (type 1), or null. */
    private JSONObject collection(Object userId, int type, Object id) {
        for (JSONObject c : db.find("collections", "collectionuserid", userId)) {
            if (num(c.get("collectiontype"), 0) == type && eq(c.get("collectionid"), id)) {
                return c;
            }
        }
        return null;
    }

    /** XzService for the detail screen, with collected / collectedId for userId. */
    Object getService(Req r) {
        JSONObject v = service(live(r.arg(0)));
        JSONObject c = collection(r.get("userId"), 0, v.get("id"));
        v.put("collected", c != null);
        v.put("collectedId", c == null ? null : c.get("id"));
        return ok(v);
    }

    Object get(Req r) {
        return ok(service(live(r.arg(0))));
    }

    /** The user named by the account parameter, who must have a shop. */
    private JSONObject seller(Req r) {
        JSONObject u = db.one("users", "account", r.get("account"));
        if (u == null || db.get("shops", u.get("shopId")) == null) {
            throw new Fail("请先开通店铺");
        }
        return u;
    }

    /** Multipart json + account (the seller's) + files; content = the seller's shop id. */
    Object insert(Req r) {
        JSONObject j = r.json("json");
        JSONObject u = seller(r);
        if (blank(j.get("servicename")) || blank(j.get("serviceprice"))) {
            throw new Fail("请填写服务名称和价格");
        }
        JSONObject s = new JSONObject(true);
        take(s, j, SERVICE_FIELDS);
        take(s, j, "lat", "lon", "citycode", "cityname", "provincename");
        s.put("serviceprice", money(j.get("serviceprice")));
        s.put("serviceshopid", u.get("shopId"));
        s.put("createuserid", u.get("id"));
        s.put("createtime", now());
        s.put("status", 1);
        s.put("servicesellsum", 0);
        s.put("listImages", images(r.files("file")));
        db.insert("services", s);
        return ok(u.getString("shopId"), "发布成功");
    }

    /** Multipart json (with id) + delImages ("7,9,") + account + new files; updates the sent fields. */
    Object update(Req r) {
        JSONObject j = r.json("json");
        JSONObject s = live(j.get("id"));
        JSONObject u = seller(r);
        if (!eq(s.get("serviceshopid"), u.get("shopId"))) {
            throw new Fail("无权修改该服务");
        }
        take(s, j, SERVICE_FIELDS);
        if (j.containsKey("serviceprice")) {
            s.put("serviceprice", money(j.get("serviceprice")));
        }
        List<String> del = Arrays.asList((r.get("delImages") == null ? "" : r.get("delImages")).split(","));
        JSONArray images = new JSONArray();
        for (Object o : s.getJSONArray("listImages") == null ? new JSONArray() : s.getJSONArray("listImages")) {
            if (!del.contains(((JSONObject) o).getString("id"))) {
                images.add(o);
            }
        }
        images.addAll(images(r.files("file")));
        s.put("listImages", images);
        return ok(s.get("id"), "修改成功");
    }

    /** The seller's services except deleted ones, newest first; page from 1. */
    Object manageList(Req r) {
        JSONObject u = needUser(r.get("userId"));
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject s : db.find("services", "serviceshopid", u.get("shopId"))) {
            if (num(s.get("status"), 0) != 3) {
                l.add(s);
            }
        }
        JSONArray a = views(page(newest(l, "createtime"), r.page(0)), "service");
        return ok(a, a.isEmpty() ? "无更多数据" : "成功");
    }

    /** status 1 on sale, 2 off, 3 deleted. */
    Object updateStatus(Req r) {
        JSONObject u = needUser(r.get("userId"));
        JSONObject s = live(r.get("id"));
        int st = num(r.get("status"), 0);
        if (!eq(s.get("serviceshopid"), u.get("shopId"))) {
            throw new Fail("无权修改该服务");
        }
        if (st < 1 || st > 3) {
            throw new Fail("状态错误");
        }
        s.put("status", st);
        return ok(null, st == 3 ? "删除成功" : st == 1 ? "已上架" : "已下架");
    }

    /** {serviceList, userAddress (the default or first address, or "")} for the order screen. */
    Object getByIds(Req r) {
        JSONArray list = new JSONArray();
        for (String id : r.need("ids").split(",")) {
            JSONObject s = db.get("services", id.trim());
            if (s != null && num(s.get("status"), 0) != 3) {
                list.add(service(s));
            }
        }
        JSONObject c = new JSONObject(true);
        c.put("serviceList", list);
        JSONObject a = AddressApi.defaultAddress(db, r.get("userId"));
        c.put("userAddress", a == null ? "" : copy(a));
        return ok(c);
    }

    /** collectionJson {collectionid, collectiontype 0 service / 1 shop, collectionuserid, ...}; content = its id. */
    Object doCollection(Req r) {
        JSONObject j = r.json("collectionJson");
        JSONObject u = needUser(j.get("collectionuserid"));
        int type = num(j.get("collectiontype"), 0);
        need(type == 1 ? "shops" : "services", j.get("collectionid"), "收藏的内容不存在");
        JSONObject c = collection(u.get("id"), type, j.get("collectionid"));
        if (c != null) {
            return ok(c.get("id"), "已收藏");
        }
        c = new JSONObject(true);
        c.put("collectionid", j.getString("collectionid"));
        c.put("collectiontype", type);
        c.put("collectionuserid", u.get("id"));
        c.put("collectiontime", now());
        return ok(db.insert("collections", c).get("id"), "收藏成功");
    }

    Object removeCollection(Req r) {
        if (db.remove("collections", r.need("id")) == null) {
            throw new Fail("收藏不存在");
        }
        return ok(null, "已取消收藏");
    }

    /** myCollection/0 services (xzService, null once deleted), /1 shops (xzShop). */
    Object myCollection(Req r) {
        needUser(r.get("userId"));
        int type = num(r.arg(0), 0);
        JSONArray a = new JSONArray();
        for (JSONObject c : newest(db.find("collections", "collectionuserid", r.get("userId")), "collectiontime")) {
            if (num(c.get("collectiontype"), 0) == type) {
                JSONObject v = copy(c);
                JSONObject x = db.get(type == 1 ? "shops" : "services", c.get("collectionid"));
                if (type == 1) {
                    v.put("xzShop", x == null ? null : shop(x, false));
                } else {
                    v.put("xzService", x == null || num(x.get("status"), 0) == 3 ? null : service(x));
                }
                if (type == 0 || x != null) {
                    a.add(v);
                }
            }
        }
        return ok(a, a.isEmpty() ? "暂无收藏" : "成功");
    }

    /** All evaluations of a service, newest first, with xzService and bsUser. */
    Object evaluations(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject e : newest(db.find("evaluations", "serviceId", r.arg(0)), "createTime")) {
            JSONObject v = copy(e);
            v.put("xzService", copy(need("services", e.get("serviceId"), "服务不存在")));
            v.put("bsUser", user(e.get("appraiser")));
            a.add(v);
        }
        return ok(a, a.isEmpty() ? "无评价信息" : "成功");
    }

    /** json = XzServiceEvaluate; the buyer of a finished order rates it once. Content: the buyer's shop id or "". */
    Object evaluate(Req r) {
        JSONObject j = r.json("json");
        JSONObject o = need("orders", j.get("orderId"), "订单不存在");
        JSONObject u = needUser(j.get("appraiser"));
        if (!eq(o.get("buyerid"), u.get("id")) || num(o.get("orderstatus"), 0) != YWC) {
            throw new Fail("该订单不能评价");
        }
        if (num(o.get("isPj"), 0) == 1) {
            throw new Fail("该订单已评价");
        }
        boolean inOrder = false;
        for (Object l : o.getJSONArray("serviceLinkList")) {
            inOrder |= eq(((JSONObject) l).get("serviceId"), j.get("serviceId"));
        }
        if (!inOrder || num(o.get("linktype"), 1) != 1) {
            throw new Fail("该订单不含此服务");
        }
        JSONObject e = new JSONObject(true);
        take(e, j, "orderId", "serviceId", "appraiser", "remark");
        for (String k : new String[]{"serverScore", "efficiencyScore", "attitudeScore"}) {
            e.put(k, Math.max(0f, Math.min(5f, j.getFloatValue(k))));
        }
        e.put("createTime", now());
        db.insert("evaluations", e);
        o.put("isPj", 1);
        return ok(u.get("shopId") == null ? "" : u.getString("shopId"), "评价成功");
    }
}
