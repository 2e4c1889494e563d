// Stand-in for the app's backend, which can't be had: orders, wallet pay and refunds.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Order rows: buyerid, sellerid (user ids), linktype (1 services, 2 a custom bid), orderstatus,
 * orderamount, ordercreatetime, isPj, orderdesc, the address copied at creation, refundid, prestatus and
 * serviceLinkList [{serviceId (service or bid id), linktype, servicenum}].
 */
class OrderApi extends Api {
    OrderApi(XzServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, Route> m) {
        m.put("order/createOrder", this::createOrder);
        m.put("order/createCustomOrder", this::createCustomOrder);
        m.put("order/walletPay", this::walletPay);
        m.put("order/getBuyerOrderByStatus", this::buyerOrders);
        m.put("order/getSellerOrderByStatus", this::sellerOrders);
        m.put("order/getOrderById", this::getOrderById);
        m.put("order/cancelOrder", this::cancelOrder);
        m.put("order/confirmOrder", this::confirmOrder);
        m.put("order/sellerQrOrder", this::sellerQrOrder);
        m.put("orderRefund/createRefund", this::createRefund);
        m.put("orderRefund/cancelRefund", this::cancelRefund);
        m.put("orderRefund/sellerConfirmRefund", this::sellerConfirmRefund);
        m.put("orderRefund/sellerNoRefundOrder", this::sellerNoRefund);
    }

    private JSONObject newOrder(JSONObject buyer, Object sellerId, int linktype, String desc, JSONObject address) {
        JSONObject o = new JSONObject(true);
        o.put("buyerid", buyer.get("id"));
        o.put("sellerid", sellerId);
        o.put("linktype", linktype);
        o.put("orderstatus", DFK);
        o.put("orderamount", BigDecimal.ZERO.setScale(2));
        o.put("ordercreatetime", now());
        o.put("isPj", 0);
        o.put("orderdesc", desc);
        o.put("addressusername", address.get("addressusername"));
        o.put("addressusermoblie", address.get("addressmobile"));
        o.put("addressprovince", address.get("addressprovince"));
        o.put("addresscity", address.get("addresscity"));
        o.put("addressarea", address.get("addresscounty"));
        o.put("addressdetails", address.get("addressdetails"));
        o.put("serviceLinkList", new JSONArray());
        return o;
    }

    private void addLink(JSONObject o, Object id, int linktype, int n, BigDecimal price) {
        JSONObject l = new JSONObject(true);
        l.put("serviceId", id);
        l.put("linktype", linktype);
        l.put("servicenum", n);
        o.getJSONArray("serviceLinkList").add(l);
        o.put("orderamount", o.getBigDecimal("orderamount").add(price.multiply(new BigDecimal(n))));
    }

    private JSONObject address(JSONObject buyer, String addressId) {
        JSONObject a = db.get("addresses", addressId);
        if (a == null || !eq(a.get("addressuserid"), buyer.get("id"))) {
            throw new Fail("请选择服务地址");
        }
        return a;
    }

    private static JSONObject created(List<JSONObject> orders) {
        JSONArray ids = new JSONArray();
        for (JSONObject o : orders) {
            ids.add(o.get("id"));
        }
        JSONObject c = new JSONObject(true);
        c.put("mount", total(orders));
        c.put("orderList", ids);
        return ok(c, "下单成功");
    }

    /** uId, sIds (the cart JSON) and aId RSA-encrypted; one order per shop, priced from the stored services. */
    Object createOrder(Req r) {
        JSONObject buyer = needUser(srv.decrypt(r.get("uId")));
        JSONArray cart = JSON.parseArray(srv.decrypt(r.get("sIds")));
        JSONObject address = address(buyer, srv.decrypt(r.get("aId")));
        if (cart == null || cart.isEmpty()) {
            throw new Fail("请选择服务");
        }
        Map<Object, JSONObject> byShop = new LinkedHashMap<Object, JSONObject>();
        for (Object x : cart) {
            JSONObject item = (JSONObject) x;
            JSONObject s = db.get("services", item.get("serviceId"));
            if (s == null || num(s.get("status"), 0) != 1) {
                throw new Fail("服务" + (s == null ? "" : "「" + s.get("servicename") + "」") + "已下架");
            }
            JSONObject shop = need("shops", s.get("serviceshopid"), "店铺不存在");
            if (num(shop.get("status"), 0) != 1) {
                throw new Fail("店铺「" + shop.get("shopname") + "」暂停营业");
            }
            if (eq(shop.get("shopuserid"), buyer.get("id"))) {
                throw new Fail("不能购买自己店铺的服务");
            }
            JSONObject o = byShop.get(shop.get("id"));
            if (o == null) {
                o = newOrder(buyer, shop.get("shopuserid"), 1, r.get("orderdesc"), address);
                byShop.put(shop.get("id"), o);
            }
            addLink(o, s.get("id"), 1, Math.max(1, num(item.get("serviceSellNum"), 1)), s.getBigDecimal("serviceprice"));
        }
        List<JSONObject> orders = new ArrayList<JSONObject>();
        for (JSONObject o : byShop.values()) {
            orders.add(db.insert("orders", o));
        }
        return created(orders);
    }

    /** Like createOrder; the cart's serviceId is the chosen bid id, priced from the stored bid. */
    Object createCustomOrder(Req r) {
        JSONObject buyer = needUser(srv.decrypt(r.get("uId")));
        JSONArray cart = JSON.parseArray(srv.decrypt(r.get("sIds")));
        if (cart == null || cart.isEmpty()) {
            throw new Fail("请选择报价");
        }
        JSONObject item = cart.getJSONObject(0);
        JSONObject b = need("bids", item.get("serviceId"), "报价不存在");
        JSONObject c = need("customs", b.get("customid"), "需求不存在");
        if (!eq(c.get("createuserid"), buyer.get("id"))) {
            throw new Fail("只能选择自己需求的报价");
        }
        if (num(c.get("status"), 0) != 0) {
            throw new Fail("该需求已下单或已删除");
        }
        String aId = srv.decrypt(r.get("aId"));
        JSONObject address = address(buyer, blank(aId) ? c.getString("customaddress") : aId);
        JSONObject o = newOrder(buyer, needUser(b.get("biduserid")).get("id"), 2, r.get("orderdesc"), address);
        addLink(o, b.get("id"), 2, Math.max(1, num(item.get("serviceSellNum"), 1)), b.getBigDecimal("bidprice"));
        c.put("status", 1);
        b.put("status", 1);
        List<JSONObject> orders = new ArrayList<JSONObject>();
        orders.add(db.insert("orders", o));
        return created(orders);
    }

    /** The order orderId of the user userId (as who: buyerid or sellerid), in one of these statuses. */
    private JSONObject mine(Req r, String who, int... statuses) {
        JSONObject u = needUser(r.get("userId"));
        JSONObject o = need("orders", r.get("orderId"), "订单不存在");
        if (!eq(o.get(who), u.get("id"))) {
            throw new Fail("无权操作该订单");
        }
        for (int s : statuses) {
            if (num(o.get("orderstatus"), -1) == s) {
                return o;
            }
        }
        throw new Fail("订单状态已变更");
    }

    /** orderId: one or more ids joined by ","; checks the pay password MD5 and the balance, then they are paid (waiting for service). */
    Object walletPay(Req r) {
        JSONObject u = needUser(r.get("userId"));
        List<JSONObject> orders = unpaid(r, u.get("id"));
        BigDecimal total = total(orders);
        if (blank(u.get("signature"))) {
            throw new Fail("请先设置支付密码");
        }
        if (!eq(u.get("signature"), r.get("editPayPass"))) {
            throw new Fail("支付密码错误");
        }
        JSONObject w = wallet(u.get("id"));
        if (w.getBigDecimal("money").compareTo(total) < 0) {
            throw new Fail("余额不足");
        }
        w.put("money", w.getBigDecimal("money").subtract(total));
        for (JSONObject o : orders) {
            o.put("orderstatus", DFW);
            for (Object x : o.getJSONArray("serviceLinkList")) {
                JSONObject l = (JSONObject) x;
                JSONObject s = db.get("services", l.get("serviceId"));
                if (num(l.get("linktype"), 1) == 1 && s != null) {
                    s.put("servicesellsum", num(s.get("servicesellsum"), 0) + num(l.get("servicenum"), 1));
                }
            }
        }
        return ok(null, "支付成功");
    }

    private JSONArray list(String who, Object userId, int status, int linktype, int page) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject o : db.find("orders", who, userId)) {
            if (num(o.get("orderstatus"), -1) == status && (linktype == 0 || num(o.get("linktype"), 1) == linktype)) {
                l.add(o);
            }
        }
        return views(page(newest(l, "ordercreatetime"), page), "order");
    }

    /** getBuyerOrderByStatus/{status}/{linkType}/{page}?userId */
    Object buyerOrders(Req r) {
        JSONObject u = needUser(r.get("userId"));
        return ok(list("buyerid", u.get("id"), num(r.arg(0), DFK), num(r.arg(1), 1), r.page(2)));
    }

    /** getSellerOrderByStatus/{status}/{page}?userId (both link types) */
    Object sellerOrders(Req r) {
        JSONObject u = needUser(r.get("userId"));
        return ok(list("sellerid", u.get("id"), num(r.arg(0), DFW), 0, r.page(1)));
    }

    Object getOrderById(Req r) {
        return ok(order(need("orders", r.get("orderId"), "订单不存在")));
    }

    /** An unpaid order, or a paid one not yet served: its amount goes back to the buyer's wallet. */
    Object cancelOrder(Req r) {
        JSONObject o = mine(r, "buyerid", DFK, DFW);
        if (num(o.get("orderstatus"), 0) == DFW) {
            addMoney(o.get("buyerid"), o.getBigDecimal("orderamount"));
        }
        o.put("orderstatus", CANCELLED);
        if (num(o.get("linktype"), 1) == 2) {
            JSONObject b = db.get("bids", o.getJSONArray("serviceLinkList").getJSONObject(0).get("serviceId"));
            JSONObject c = b == null ? null : db.get("customs", b.get("customid"));
            if (c != null && num(c.get("status"), 0) == 1) {
                c.put("status", 0);
                b.put("status", 0);
            }
        }
        return ok(null, "订单已取消");
    }

    /** The buyer confirms the service: the order is done and the seller is paid. */
    Object confirmOrder(Req r) {
        JSONObject o = mine(r, "buyerid", DQR);
        o.put("orderstatus", YWC);
        addMoney(o.get("sellerid"), o.getBigDecimal("orderamount"));
        return ok(null, "确认成功");
    }

    /** The seller starts the service: waiting for buyer confirmation. */
    Object sellerQrOrder(Req r) {
        mine(r, "sellerid", DFW).put("orderstatus", DQR);
        return ok(null, "已开始服务");
    }

    /** Multipart refundJson + userId + orderId + files; a paid order goes to refund, pending. */
    Object createRefund(Req r) {
        JSONObject o = mine(r, "buyerid", DFW, DQR);
        JSONObject j = r.json("refundJson");
        BigDecimal amount = j.get("refundmount") == null ? o.getBigDecimal("orderamount") : money(j.get("refundmount"));
        if (amount.signum() <= 0 || amount.compareTo(o.getBigDecimal("orderamount")) > 0) {
            throw new Fail("退款金额不能超过订单金额");
        }
        JSONObject f = new JSONObject(true);
        f.put("orderid", o.get("id"));
        f.put("refunduserid", o.get("buyerid"));
        f.put("refundmount", amount);
        take(f, j, "refundreason", "refunddesc");
        f.put("refundcreatetime", now());
        f.put("refundstatus", REFUND_PENDING);
        f.put("listImages", images(r.files("file")));
        db.insert("refunds", f);
        o.put("prestatus", o.get("orderstatus"));
        o.put("orderstatus", TK);
        o.put("refundid", f.get("id"));
        return ok(null, "退款申请已提交");
    }

    private JSONObject pendingRefund(JSONObject o) {
        JSONObject f = db.get("refunds", o.get("refundid"));
        if (f == null || num(f.get("refundstatus"), 0) != REFUND_PENDING) {
            throw new Fail("退款已处理");
        }
        return f;
    }

    Object cancelRefund(Req r) {
        JSONObject o = mine(r, "buyerid", TK);
        db.remove("refunds", pendingRefund(o).get("id"));
        o.put("orderstatus", o.get("prestatus"));
        o.remove("refundid");
        return ok(null, "已取消退款");
    }

    /** The refund goes back to the buyer's wallet; the rest of the order amount to the seller's. */
    Object sellerConfirmRefund(Req r) {
        JSONObject o = mine(r, "sellerid", TK);
        JSONObject f = pendingRefund(o);
        f.put("refundstatus", REFUND_YES);
        addMoney(o.get("buyerid"), f.getBigDecimal("refundmount"));
        addMoney(o.get("sellerid"), o.getBigDecimal("orderamount").subtract(f.getBigDecimal("refundmount")));
        return ok(null, "已同意退款");
    }

    Object sellerNoRefund(Req r) {
        pendingRefund(mine(r, "sellerid", TK)).put("refundstatus", REFUND_NO);
        return ok(null, "已拒绝退款");
    }
}
