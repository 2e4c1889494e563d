// Stand-in for the app's backend, which can't be had: custom requests (buyer side) and bids (seller side).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Custom status: 0 open, 1 ordered (a bid was chosen), 3 removed. Bid status: 0 offered, 1 chosen. */
class CustomApi extends Api {
    private static final String[] CUSTOM_FIELDS = {"customname", "customdesc", "customcatalogid", "customaddress",
            "custommobile", "citycode", "cityname", "provincename", "lat", "lon"};

    CustomApi(XzServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put("custom/getHomeCustomList", this::homeList);
        m.put("custom/getHomeCustomById", this::byId);
        m.put("custom/insert", this::insert);
        m.put("custom/update", this::update);
        m.put("custom/joinHomeCustom", this::join);
        m.put("custom/getCustomList", this::myList);
        m.put("custom/remove", this::remove);
        m.put("custom/getCustomBidByCustomId", this::bids);
        m.put("custom/getCustomByIds", this::getByIds);
        m.put("seller/getSellerCustomList", this::sellerList);
        m.put("seller/getSellerCustomById", this::byId);
        m.put("seller/insertBid", this::insertBid);
    }

    private List<JSONObject> open(Object exceptUser) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : db.all("customs")) {
            if (num(c.get("status"), 0) == 0 && !eq(c.get("createuserid"), exceptUser)) {
                l.add(c);
            }
        }
        return newest(l, "createtime");
    }

    /** Open customs, newest first; page from 1. */
    Object homeList(Req r) {
        return ok(views(page(open(null), r.page(0)), "custom"));
    }

    /** Open customs of other users, for a seller to bid on; page from 1. */
    Object sellerList(Req r) {
        JSONObject u = needUser(r.get("userId"));
        return ok(views(page(open(u.get("id")), r.page(0)), "custom"));
    }

    Object byId(Req r) {
        return ok(custom(need("customs", r.arg(0), "需求不存在")));
    }

    /** customJson + files; the new custom is open. Content: its id. */
    Object insert(Req r) {
        JSONObject j = r.json("customJson");
        JSONObject u = needUser(j.get("createuserid"));
        if (blank(j.get("customname"))) {
            throw new Fail("请填写需求名称");
        }
        JSONObject c = new JSONObject(true);
        take(c, j, CUSTOM_FIELDS);
        c.put("createuserid", u.get("id"));
        c.put("createtime", now());
        c.put("status", 0);
        c.put("listImages", images(r.files("file")));
        return ok(db.insert("customs", c).get("id"), "发布成功");
    }

    /** addressJson (as the app sends the custom's JSON; its id names the custom) + files: updates the sent fields, adds the images. */
    Object update(Req r) {
        JSONObject j = r.json("addressJson");
        JSONObject c = need("customs", j.get("id"), "需求不存在");
        if (!eq(c.get("createuserid"), j.get("createuserid"))) {
            throw new Fail("无权修改该需求");
        }
        take(c, j, CUSTOM_FIELDS);
        JSONArray images = new JSONArray();
        images.addAll(c.getJSONArray("listImages"));
        images.addAll(images(r.files("file")));
        c.put("listImages", images);
        return ok(c.get("id"), "修改成功");
    }

    /** customJson (desc, address, mobile) + customId + userId: the user posts the same request as their own. */
    Object join(Req r) {
        JSONObject src = need("customs", r.get("customId"), "需求不存在");
        JSONObject u = needUser(r.get("userId"));
        JSONObject j = r.json("customJson");
        JSONObject c = new JSONObject(true);
        take(c, src, "customname", "customcatalogid", "citycode", "cityname", "provincename", "lat", "lon", "listImages");
        take(c, j, "customdesc", "customaddress", "custommobile");
        c.put("createuserid", u.get("id"));
        c.put("createtime", now());
        c.put("status", 0);
        return ok(db.insert("customs", c).get("id"), "发布成功");
    }

    /** getCustomList[/1 open without bids | /2 open with bids]?userId; without a tab: all not removed. */
    Object myList(Req r) {
        JSONObject u = needUser(r.get("userId"));
        int tab = num(r.arg(0), 0);
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : db.find("customs", "createuserid", u.get("id"))) {
            int st = num(c.get("status"), 0);
            boolean bids = !db.find("bids", "customid", c.get("id")).isEmpty();
            if (tab == 0 ? st != 3 : st == 0 && bids == (tab == 2)) {
                l.add(c);
            }
        }
        JSONArray a = views(newest(l, "createtime"), "custom");
        return ok(a, a.isEmpty() ? "无数据" : "成功");
    }

    Object remove(Req r) {
        JSONObject u = needUser(r.get("userId"));
        JSONObject c = need("customs", r.get("customId"), "需求不存在");
        if (!eq(c.get("createuserid"), u.get("id"))) {
            throw new Fail("无权删除该需求");
        }
        if (num(c.get("status"), 0) == 1) {
            throw new Fail("该需求已下单，不能删除");
        }
        c.put("status", 3);
        return ok(null, "删除成功");
    }

    Object bids(Req r) {
        JSONArray a = new JSONArray();
        for (JSONObject b : db.find("bids", "customid", need("customs", r.get("customId"), "需求不存在").get("id"))) {
            a.add(bid(b));
        }
        return ok(a, a.isEmpty() ? "无数据" : "成功");
    }

    /** ids = one bid id: {xzCustomBid, userAddress (the user's default address, else "")}. */
    Object getByIds(Req r) {
        JSONObject b = need("bids", r.need("ids").split(",")[0], "报价不存在");
        JSONObject c = need("customs", b.get("customid"), "需求不存在");
        if (!eq(c.get("createuserid"), r.get("userId"))) {
            throw new Fail("只能选择自己需求的报价");
        }
        JSONObject a = AddressApi.defaultAddress(db, r.get("userId"));
        JSONObject m = new JSONObject(true);
        m.put("xzCustomBid", bid(b));
        m.put("userAddress", a == null ? "" : copy(a));
        return ok(m);
    }

    /** customBidJson {bidprice, biddesc} + customId + userId: a seller offers a price once per open custom. */
    Object insertBid(Req r) {
        JSONObject u = needUser(r.get("userId"));
        JSONObject j = r.json("customBidJson");
        JSONObject c = need("customs", r.get("customId"), "需求不存在");
        if (db.get("shops", u.get("shopId")) == null) {
            throw new Fail("请先开通店铺");
        }
        if (num(c.get("status"), 0) != 0) {
            throw new Fail("该需求已关闭");
        }
        if (eq(c.get("createuserid"), u.get("id"))) {
            throw new Fail("不能给自己的需求报价");
        }
        for (JSONObject b : db.find("bids", "customid", c.get("id"))) {
            if (eq(b.get("biduserid"), u.get("id"))) {
                throw new Fail("您已报价");
            }
        }
        if (j.get("bidprice") == null || money(j.get("bidprice")).signum() <= 0) {
            throw new Fail("请输入报价");
        }
        JSONObject b = new JSONObject(true);
        b.put("customid", c.get("id"));
        b.put("biduserid", u.get("id"));
        b.put("bidprice", money(j.get("bidprice")));
        b.put("biddesc", j.get("biddesc"));
        b.put("createtime", now());
        b.put("status", 0);
        return ok(db.insert("bids", b).get("id"), "报价成功");
    }
}
