// Part of the stand-in for the app's backend (see ApiServer): orders, coupons and addresses.
// Payment can't be verified here (no PayPal, Alipay or WeChat server), so orders are never paid by it.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class OrderApi {
    private OrderApi() {}

    static void routes(ApiServer server) {
        State st = server.state();
        server.route("GET", "/api/orders/recent", r -> {
            st.expireOrders();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : mine(st, r, st.orders)) {
                JsonObject p = st.performanceOfTicket(Json.string(o, "ticket_setting_id"));
                if ("paid".equals(Json.string(o, "status")) && lastEnd(p) > st.now()) out.add(o);
            }
            out.sort(Comparator.comparingLong(o -> State.millis(Views.firstBegin(st.performanceOfTicket(Json.string(o, "ticket_setting_id"))))));
            return orders(st, out, r);
        });
        server.route("GET", "/api/orders", r -> {
            st.expireOrders();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : mine(st, r, st.orders)) if (r.str("status") == null || r.str("status").equals(Json.string(o, "status"))) out.add(o);
            out.sort(Comparator.comparingLong(o -> -State.millis(Json.string(o, "created_at"))));
            return orders(st, CatalogApi.pageOf(out, r, 20), r);
        });
        server.route("POST", "/api/orders", r -> create(st, r));
        server.route("GET", "/api/orders/:id/usage", r -> {
            JsonObject o = order(st, r);
            JsonObject ts = State.byKey(State.ticketSettings(st.performanceOfTicket(Json.string(o, "ticket_setting_id"))), "id", Json.string(o, "ticket_setting_id"));
            return ts.has("usage") ? ts.get("usage") : Json.array(st.usage, Json.string(ts, "kind"));
        });
        server.route("GET", "/api/orders/:id/alipay_wap", r -> {
            unpaid(order(st, r));
            return Json.object("url", "{base}/mobile/pay/alipay/" + r.var(0));
        });
        // The page that URL opens: Alipay can't be reached here, so it only offers "完成" and the order stays unpaid.
        server.route("GET", "/mobile/pay/alipay/:id", r -> {
            JsonObject o = State.byKey(st.orders, "id", r.var(0)); // a web page: no X-AUTH-TOKEN
            if (o == null) throw new ApiError(404, "订单不存在");
            unpaid(o);
            return new ApiServer.Raw(200, "text/html; charset=utf-8", ("<html><body><p>无法连接支付宝，订单 " + r.var(0)
                    + " 未支付</p><a title=\"完成\" href=\"#\">完成</a></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        server.route("GET", "/api/orders/:id/wechat_pay_app", r -> {
            JsonObject o = unpaid(order(st, r));
            // The fields follow the WeChat Pay app-payment parameters, but appid, partnerid and
            // sign are fixed values that no WeChat Pay server issued. A payment started with them
            // cannot complete, so the order stays unpaid.
            return Json.object("appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", "prepay-" + Json.string(o, "id"),
                    "package", "Sign=WXPay", "noncestr", st.newToken("n"), "timestamp", String.valueOf(st.now() / 1000), "sign", "unsigned");
        });
        server.route("POST", "/api/orders/:id/paypal", r -> {
            unpaid(order(st, r));
            r.need("paypal_id");
            throw new ApiError(402, "无法确认 PayPal 付款，订单未支付");
        });
        server.route("GET", "/api/orders/:id/share_coupon_info", r -> {
            JsonObject o = order(st, r), p = st.performanceOfTicket(Json.string(o, "ticket_setting_id"));
            JsonObject e = Json.object("title", "我买了《" + Json.string(p, "title") + "》的票", "content", "分享领取优惠券",
                    "image", Json.string(p, "poster"), "link", "{base}/mobile/orders/" + Json.string(o, "id") + "/share");
            return Json.object("weibo", e, "weixin", e.deepCopy());
        });
        server.route("GET", "/api/orders/:id", r -> {
            st.expireOrders();
            return Views.order(st, order(st, r), r.viewerId());
        });
        server.route("DELETE", "/api/orders/:id", r -> {
            st.expireOrders();
            JsonObject o = order(st, r);
            if ("paid".equals(Json.string(o, "status"))) throw new ApiError(400, "已支付的订单不能取消");
            if ("unpaid".equals(Json.string(o, "status"))) st.closeOrder(o);
            return ApiServer.ok();
        });

        server.route("GET", "/api/coupons/summary", r -> {
            String pid = r.str("performance_id");
            int count = 0;
            double total = 0;
            for (JsonObject c : mine(st, r, st.coupons))
                if ("available".equals(st.couponStatus(c)) && State.couponFits(c, pid)) { count++; total += Json.number(c, "value"); }
            return Json.object("count", count, "total", total);
        });
        server.route("GET", "/api/coupons", r -> {
            String status = r.str("status"), pid = r.str("performance_id");
            if ("unused".equals(status)) status = "available";
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : mine(st, r, st.coupons))
                if ((status == null || status.equals(st.couponStatus(c))) && State.couponFits(c, pid)) out.add(c);
            out.sort(Comparator.comparingLong(c -> State.millis(Json.string(c, "expires_on"))));
            JsonArray a = new JsonArray();
            for (JsonObject c : CatalogApi.pageOf(out, r, 10)) a.add(Views.coupon(st, c));
            return a;
        });

        server.route("POST", "/api/addresses", r -> {
            JsonObject a = Json.object("id", st.nextId(), "user_id", Json.string(r.user(), "id"));
            fill(a, r);
            st.addresses.add(a);
            return Views.address(a);
        });
        server.route("GET", "/api/addresses", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject x : mine(st, r, st.addresses)) a.add(Views.address(x));
            return a;
        });
        server.route("GET", "/api/addresses/:id", r -> Views.address(address(st, r)));
        server.route("PUT", "/api/addresses/:id", r -> {
            JsonObject a = address(st, r);
            fill(a, r);
            return Views.address(a);
        });
        server.route("DELETE", "/api/addresses/:id", r -> {
            st.addresses.remove(address(st, r));
            return ApiServer.ok();
        });
    }

    /** POST /api/orders, JSON body: cellphone, quantity, ticket_setting_id, address_id, custom_info, coupon_ids. */
    private static JsonObject create(State st, Req r) {
        JsonObject me = r.user();
        String tsId = r.need("ticket_setting_id"), phone = r.need("cellphone");
        JsonObject p = st.performanceOfTicket(tsId);
        if (p == null) throw new ApiError(404, "票种不存在");
        JsonObject ts = State.byKey(State.ticketSettings(p), "id", tsId);
        int qty = r.num("quantity", 0);
        if (qty < 1) throw new ApiError(400, "购买数量不正确");
        if (ts.has("payable") && !Json.bool(ts, "payable")) throw new ApiError(400, "该票种不能在线购买");
        if (st.now() < State.millis(Json.string(ts, "begin_at")) || st.now() > State.millis(Json.string(ts, "end_at"))) throw new ApiError(400, "不在售票时间内");
        boolean limited = ts.has("quota") && !ts.get("quota").isJsonNull();
        if (limited && Json.integer(ts, "quota", 0) < qty) throw new ApiError(400, "余票不足");
        String addressId = r.str("address_id");
        if ("entity".equals(Json.string(ts, "kind"))) {
            JsonObject a = State.byKey(st.ownedBy(st.addresses, Json.string(me, "id")), "id", addressId);
            if (a == null) throw new ApiError(400, "请选择收货地址");
        } else addressId = null;
        double total = Json.number(ts, "price") * qty, shipping = addressId == null ? 0 : Json.number(ts, "shipping_fee"), off = 0;
        List<JsonObject> used = new ArrayList<>();
        for (String cid : r.list("coupon_ids")) {
            JsonObject c = State.byKey(st.ownedBy(st.coupons, Json.string(me, "id")), "id", cid);
            if (c == null || !"available".equals(st.couponStatus(c)) || !State.couponFits(c, Json.string(p, "id")))
                throw new ApiError(400, "优惠券不可用");
            used.add(c);
            off += Json.number(c, "value");
        }
        off = Math.min(off, total + shipping);
        for (JsonObject c : used) c.addProperty("status", "locked");
        if (limited) ts.addProperty("quota", Json.integer(ts, "quota", 0) - qty);
        JsonObject o = Json.object("id", st.nextId(), "user_id", Json.string(me, "id"), "status", "unpaid", "ticket_setting_id", tsId,
                "quantity", qty, "cellphone", phone, "address_id", addressId, "total", total, "shipping_fee", ts.get("shipping_fee"),
                "coupons_total", off, "grand_total", total + shipping - off, "coupon_ids", r.list("coupon_ids"),
                "created_at", State.fmt(st.now()), "expired_at", State.fmt(st.now() + 15 * 60000L),
                "platform", r.str("platform"), "yyc_src", r.str("yyc_src"), "tickets", new JsonArray(), "booked_seats", new JsonArray());
        JsonElement info = r.json.get("custom_info");
        if (info != null && info.isJsonObject()) {
            JsonArray names = new JsonArray(), values = new JsonArray();
            for (var en : info.getAsJsonObject().entrySet()) {
                names.add(en.getKey());
                values.add(en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : en.getValue().toString());
            }
            o.add("order_custom_info", Json.object("names", names, "values", values));
        }
        st.orders.add(o);
        return Views.order(st, o, Json.string(me, "id"));
    }

    private static List<JsonObject> mine(State st, Req r, List<JsonObject> list) {
        return st.ownedBy(list, Json.string(r.user(), "id"));
    }

    private static JsonArray orders(State st, List<JsonObject> os, Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject o : os) a.add(Views.order(st, o, r.viewerId()));
        return a;
    }

    private static JsonObject order(State st, Req r) {
        JsonObject o = State.byKey(mine(st, r, st.orders), "id", r.var(0));
        if (o == null) throw new ApiError(404, "订单不存在");
        return o;
    }

    private static JsonObject unpaid(JsonObject o) {
        if (!"unpaid".equals(Json.string(o, "status"))) throw new ApiError(400, "订单不是待支付状态");
        return o;
    }

    private static long lastEnd(JsonObject p) {
        long end = 0;
        for (var t : Json.array(p, "timetables")) {
            JsonObject x = t.getAsJsonObject();
            end = Math.max(end, State.millis(Json.string(x, x.has("end_at") ? "end_at" : "begin_at")));
        }
        return end;
    }

    private static JsonObject address(State st, Req r) {
        JsonObject a = State.byKey(mine(st, r, st.addresses), "id", r.var(0));
        if (a == null) throw new ApiError(404, "地址不存在");
        return a;
    }

    private static void fill(JsonObject a, Req r) {
        String[] keys = {"province", "city", "district", "destination", "recipient", "cellphone", "zipcode"};
        JsonObject n = a.deepCopy();
        for (String k : keys) if (r.last(k) != null || !n.has(k)) n.addProperty(k, r.last(k));
        if (Json.string(n, "recipient") == null || Json.string(n, "recipient").isEmpty()) throw new ApiError(400, "请填写收件人");
        if (Json.string(n, "cellphone") == null || Json.string(n, "cellphone").isEmpty()) throw new ApiError(400, "请填写手机号");
        for (String k : keys) a.add(k, n.get(k));
    }
}
