// Stand-in for the app's backend, which can't be had: home page, catalogs, search, help and feedback.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MiscApi extends Api {
    MiscApi(XzServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put("home/list", this::home);
        m.put("home/listService", this::listService);
        m.put("home/searchService", this::searchService);
        m.put("home/listShop", this::listShop);
        m.put("home/searchShop", this::searchShop);
        m.put("catalog/catalogListAll", this::catalogs);
        m.put("help/getHelpList", this::helps);
        m.put("feedback/addFeedBack", this::feedback);
    }

    /** Services on sale in open shops; field/value filter (null = all), or text search in name and desc. */
    private List<JSONObject> services(String field, Object value, String text) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject s : db.all("services")) {
            JSONObject shop = db.get("shops", s.get("serviceshopid"));
            boolean match = text != null ? contains(s.get("servicename"), text) || contains(s.get("servicedesc"), text)
                    : field == null || eq(s.get(field), value);
            if (match && num(s.get("status"), 0) == 1 && shop != null && num(shop.get("status"), 0) == 1) {
                l.add(s);
            }
        }
        return newest(l, "createtime");
    }

    private List<JSONObject> shops(String catalogId, String text) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject s : db.all("shops")) {
            if (catalogId != null ? eq(s.get("shopcatalogid"), catalogId)
                    : contains(s.get("shopname"), text) || contains(s.get("shopdesc"), text)) {
                l.add(s);
            }
        }
        return newest(l, "createtime");
    }

    private static boolean contains(Object s, String text) {
        return s != null && !blank(text) && s.toString().contains(text.trim());
    }

    /** home/list/{page}?queryS=cityCode: bare {ads, catas, services: [{leftService, rightService}]}. */
    Object home(Req r) {
        String city = r.get("queryS");
        List<JSONObject> l = page(services(blank(city) ? null : "citycode", city, null), r.page(0));
        JSONArray pairs = new JSONArray();
        for (int i = 0; i < l.size(); i += 2) {
            JSONObject pair = new JSONObject(true);
            pair.put("leftService", service(l.get(i)));
            pair.put("rightService", i + 1 < l.size() ? service(l.get(i + 1)) : null);
            pairs.add(pair);
        }
        JSONObject home = new JSONObject(true);
        home.put("ads", copies("ads"));
        home.put("catas", copies("catalogs"));
        home.put("services", pairs);
        return home;
    }

    private JSONArray copies(String table) {
        JSONArray a = new JSONArray();
        for (JSONObject x : db.all(table)) {
            a.add(copy(x));
        }
        return a;
    }

    private Object listed(List<JSONObject> l, int page, String kind) {
        JSONArray a = views(page(l, page), kind);
        return ok(a, a.isEmpty() ? "无数据" : "成功");
    }

    /** listService/{catalogId}/{page} */
    Object listService(Req r) {
        return listed(services("servicecatalogid", r.arg(0), null), r.page(1), "service");
    }

    /** searchService/{page}?queryS= */
    Object searchService(Req r) {
        return listed(services(null, null, r.need("queryS")), r.page(0), "service");
    }

    /** listShop/{catalogId}/{page}: every status (the app shows only open ones) */
    Object listShop(Req r) {
        return listed(shops(r.arg(0), null), r.page(1), "shop");
    }

    /** searchShop/{page}?queryS= */
    Object searchShop(Req r) {
        return listed(shops(null, r.need("queryS")), r.page(0), "shop");
    }

    Object catalogs(Req r) {
        return ok(copies("catalogs"));
    }

    /** BsHelp rows (id, title; the content is the help page's). */
    Object helps(Req r) {
        return ok(copies("helps"));
    }

    /** backJson {content, createTime} */
    Object feedback(Req r) {
        JSONObject j = r.json("backJson");
        if (blank(j.get("content"))) {
            throw new Fail("请填写反馈内容");
        }
        JSONObject f = new JSONObject(true);
        take(f, j, "content", "createTime");
        db.insert("feedbacks", f);
        return ok(null, "反馈成功");
    }
}
