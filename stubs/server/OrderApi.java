// Stand-in backend endpoints for orders: buy orders (commodityOrder), points exchange orders
// (commodityScoreOrder) and returns (commodityReturn).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Collectors;

import static server.StubServer.eq;
import static server.StubServer.ok;

/**
 * 订单接口。订单状态：0 待付款，1 已付款待发货，2 已发货，3 已收货；
 * 退货状态：0 待审核，1 已通过（待寄回），2 退货中，3 退货完成。
 */
final class OrderApi {

    static void register(final StubServer s) {
        // 种子订单只写了商品 id 和数量，这里补上下单时的商品信息
        for (JSONObject o : s.all("buyOrders")) {
            JSONArray items = new JSONArray();
            double amount = 0;
            for (Object i : o.getJSONArray("detailList")) {
                JSONObject item = item(s, ((JSONObject) i).get("commodityId"), ((JSONObject) i).getIntValue("commodityNumber"));
                amount += MallApi.price(item) * item.getIntValue("commodityNumber");
                items.add(item);
            }
            o.put("detailList", items);
            o.put("payAmount", Math.round(amount * 100) / 100.0);
        }
        for (JSONObject o : s.all("scoreOrders")) {
            o.put("commodity", item(s, o.get("commodityId"), o.getIntValue("number")));
            o.put("commodityImage", o.getJSONObject("commodity").get("commodityImage"));
        }
        for (JSONObject ret : s.all("returns")) {
            fillReturn(s, ret, s.find("buyOrders", "orderNo", ret.get("orderNo")));
        }

        // 购买订单：生成待付款订单
        s.on("commodityOrder/add", r -> {
            JSONObject user = s.user(r);
            JSONObject c = commodity(s, r);
            int number = number(r, c);
            JSONObject o = order(s, r, user, "buyOrders", "");
            o.put("orderStatus", "0");
            o.put("payAmount", Math.round(MallApi.price(c) * number * 100) / 100.0);
            o.put("payTime", 0);
            JSONArray items = new JSONArray();
            items.add(item(s, c.get("commodityId"), number));
            o.put("detailList", items);
            return ok(out(s, o), "创建成功");
        });
        s.on("commodityOrder/list", r -> list(s, r, "buyOrders"));
        s.on("commodityOrder/get", r -> ok(out(s, s.mine("buyOrders", "orderId", r, "订单不存在"))));
        s.on("commodityOrder/checkReceive", r -> receive(s, r, "buyOrders"));

        // 取消订单：只有待付款（0）的订单可以，取消后不再出现在订单列表里（下单时没有扣库存，无需归还）
        s.on("commodityOrder/cancel", r -> {
            JSONObject o = s.mine("buyOrders", "orderId", r, "订单不存在");
            if (!"0".equals(o.getString("orderStatus"))) throw new StubServer.Refused(400, "只有待付款的订单可以取消");
            s.db.getJSONArray("buyOrders").remove(o);
            return ok(null, "订单已取消");
        });

        // 积分兑换：扣积分和库存，生成已付款待发货的订单
        s.on("commodityScoreOrder/add", r -> {
            JSONObject user = s.user(r);
            JSONObject c = commodity(s, r);
            int number = number(r, c);
            int total = c.getIntValue("commodityScorePrice") * number;
            if (user.getIntValue("userScore") < total) throw new StubServer.Refused(400, "积分不足");
            UserApi.score(s, user, -total, "兑换商品：" + c.getString("commodityName"), 0, r.num("familyId", 0));
            c.put("commodityStock", c.getIntValue("commodityStock") - number);
            JSONObject o = order(s, r, user, "scoreOrders", "DH");
            o.put("orderStatus", "1");
            o.put("commodityId", c.get("commodityId"));
            o.put("number", number);
            o.put("scoreAmount", total);
            o.put("commodity", item(s, c.get("commodityId"), number));
            o.put("commodityImage", c.get("commodityImage"));
            return ok(o, "兑换成功");
        });
        s.on("commodityScoreOrder/list", r -> list(s, r, "scoreOrders"));
        s.on("commodityScoreOrder/get", r -> ok(s.mine("scoreOrders", "orderId", r, "订单不存在")));
        s.on("commodityScoreOrder/checkReceive", r -> receive(s, r, "scoreOrders"));

        // 退货：已发货（2）、未确认收货的订单里的一件商品，每件商品只能申请一次
        s.on("commodityReturn/add", r -> {
            JSONObject user = s.user(r);
            JSONObject o = s.get("buyOrders", "orderNo", r.need("orderNo"), "订单不存在");
            if (!eq(o.get("userId"), user.get("userId"))) throw new StubServer.Refused(404, "订单不存在");
            if (!"2".equals(o.getString("orderStatus"))) throw new StubServer.Refused(400, "只有已发货的订单可以申请退货");
            JSONObject item = null;
            for (Object i : o.getJSONArray("detailList")) {
                if (eq(((JSONObject) i).get("commodityId"), r.need("commodityId"))) item = (JSONObject) i;
            }
            if (item == null) throw new StubServer.Refused(404, "订单中没有该商品");
            if (returnOf(s, o, item) != null) throw new StubServer.Refused(400, "该商品已申请退货");
            long number = r.num("returnNumber", 1);
            if (number < 1 || number > item.getIntValue("commodityNumber")) throw new StubServer.Refused(400, "退货数量错误");
            JSONObject ret = new JSONObject();
            long id = s.nextId("returns", "returnId");
            ret.put("returnId", id);
            ret.put("returnNo", "TH" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", id));
            ret.put("orderNo", o.get("orderNo"));
            ret.put("commodityId", item.get("commodityId"));
            ret.put("userId", user.get("userId"));
            ret.put("returnNumber", number);
            ret.put("returnStatus", "0");
            ret.put("mailCompany", "");
            ret.put("mailCode", "");
            ret.put("createTime", System.currentTimeMillis());
            fillReturn(s, s.add("returns", ret), o);
            return ok(String.valueOf(id), "申请成功，等待审核");
        });

        s.on("commodityReturn/get", r -> ok(s.mine("returns", "returnId", r, "退货单不存在")));

        // 寄回商品：审核通过（1）的退货单填写快递后变为退货中（2）
        s.on("commodityReturn/send", r -> {
            JSONObject ret = s.mine("returns", "returnId", r, "退货单不存在");
            if (!"1".equals(ret.getString("returnStatus"))) throw new StubServer.Refused(400, "退货单状态不正确");
            ret.put("mailCompany", r.need("mailCompany"));
            ret.put("mailCode", r.need("mailCode"));
            ret.put("returnStatus", "2");
            return ok(null, "提交成功");
        });
    }

    /** The commodity as it was ordered: a copy with the number bought. */
    private static JSONObject item(StubServer s, Object commodityId, int number) {
        JSONObject item = StubServer.copy(s.find("commodities", "commodityId", commodityId));
        item.put("commodityNumber", number);
        return item;
    }

    /** The commodity to order: it must exist and be on sale. */
    private static JSONObject commodity(StubServer s, StubServer.Req r) {
        JSONObject c = s.get("commodities", "commodityId", r.need("commodityId"), "商品不存在");
        if (!"0".equals(c.getString("status"))) throw new StubServer.Refused(400, "商品已下架");
        return c;
    }

    /** The number ordered, at least 1 and at most the stock. */
    private static int number(StubServer.Req r, JSONObject c) {
        long number = r.num("number", 1);
        if (number < 1) throw new StubServer.Refused(400, "数量错误");
        if (number > c.getIntValue("commodityStock")) throw new StubServer.Refused(400, "库存不足");
        return (int) number;
    }

    /** A new order of the user in table, with the receiver and remark from the request. */
    private static JSONObject order(StubServer s, StubServer.Req r, JSONObject user, String table, String prefix) {
        long id = s.nextId(table, "orderId");
        JSONObject o = new JSONObject();
        o.put("orderId", id);
        o.put("orderNo", prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", id));
        o.put("userId", user.get("userId"));
        o.put("contacts", r.need("contacts"));
        o.put("phone", r.need("phone"));
        o.put("address", r.need("address"));
        o.put("remark", r.str("remark") == null ? "" : r.str("remark"));
        o.put("mailCompany", "");
        o.put("mailCode", "");
        o.put("createTime", System.currentTimeMillis());
        o.put("sendTime", 0);
        o.put("receiveTime", 0);
        return s.add(table, o);
    }

    private static JSONObject list(StubServer s, StubServer.Req r, String table) {
        JSONObject user = s.user(r);
        return StubServer.page(s.all(table).stream().filter(o -> eq(o.get("userId"), user.get("userId")))
                .sorted(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed())
                .map(o -> "buyOrders".equals(table) ? out(s, o) : o).collect(Collectors.toList()), r);
    }

    /** 确认收货：只有已发货（2）的订单可以。 */
    private static JSONObject receive(StubServer s, StubServer.Req r, String table) {
        JSONObject o = s.mine(table, "orderId", r, "订单不存在");
        if (!"2".equals(o.getString("orderStatus"))) throw new StubServer.Refused(400, "订单状态不正确，无法确认收货");
        o.put("orderStatus", "3");
        o.put("receiveTime", System.currentTimeMillis());
        return ok(null, "已确认收货");
    }

    /** A buy order as answered: each item with its return's id and status, if it has one. */
    private static JSONObject out(StubServer s, JSONObject order) {
        JSONObject o = StubServer.copy(order);
        JSONArray items = new JSONArray();
        for (Object i : order.getJSONArray("detailList")) {
            JSONObject item = StubServer.copy((JSONObject) i);
            JSONObject ret = returnOf(s, order, item);
            if (ret != null) {
                item.put("returnId", ret.get("returnId"));
                item.put("returnStatus", ret.get("returnStatus"));
            }
            items.add(item);
        }
        o.put("detailList", items);
        return o;
    }

    private static JSONObject returnOf(StubServer s, JSONObject order, JSONObject item) {
        for (JSONObject ret : s.all("returns")) {
            if (eq(ret.get("orderNo"), order.get("orderNo")) && eq(ret.get("commodityId"), item.get("commodityId"))) return ret;
        }
        return null;
    }

    /** Copies the item's name, image and price into the return, and the address to send it back to. */
    private static void fillReturn(StubServer s, JSONObject ret, JSONObject order) {
        for (Object i : order.getJSONArray("detailList")) {
            JSONObject item = (JSONObject) i;
            if (!eq(item.get("commodityId"), ret.get("commodityId"))) continue;
            double price = MallApi.price(item);
            ret.put("commodityName", item.get("commodityName"));
            ret.put("commodityImage", item.get("commodityImage"));
            ret.put("commodityPrice", String.valueOf(price));
            ret.put("returnAmount", Math.round(price * ret.getIntValue("returnNumber") * 100) / 100.0);
        }
        ret.putAll(s.db.getJSONObject("returnTo"));
    }
}
