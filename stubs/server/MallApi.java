// Stand-in backend endpoints for the mall: commodities and their types, receive addresses and
// commodity favourites.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static server.StubServer.eq;
import static server.StubServer.ok;

/**
 * 商城接口：商品、收货地址、商品收藏。
 */
final class MallApi {

    private static final String[] ADDRESS_FIELDS = {"addressName", "addressPhone", "addressProvince", "addressCity",
            "addressCounty", "addressDetail"};

    static void register(final StubServer s) {
        s.on("commodity/list", r -> StubServer.page(commodities(s, r).stream().map(c -> comm(s, c, r))
                .collect(Collectors.toList()), r));

        s.on("commodity/listType", r -> StubServer.list(s.all("commodityTypes")));

        // 收货地址
        s.on("user/queryReceiveAddress", r -> StubServer.list(addresses(s, s.user(r))));

        s.on("user/addReceiveAddress", r -> {
            JSONObject user = s.user(r);
            JSONObject a = new JSONObject();
            a.put("addressId", s.nextId("addresses", "addressId"));
            a.put("userId", user.get("userId"));
            for (String f : ADDRESS_FIELDS) a.put(f, r.need(f));
            a.put("isDefault", "0");
            s.add("addresses", a);
            if ("1".equals(r.str("isDefault")) || addresses(s, user).size() == 1) setDefault(s, a);
            return ok(a, "添加成功");
        });

        s.on("user/updateReceiveAddress", r -> {
            JSONObject a = s.mine("addresses", "addressId", r, "地址不存在");
            for (String f : ADDRESS_FIELDS) {
                if (r.str(f) != null) a.put(f, r.str(f));
            }
            if ("1".equals(r.str("isDefault"))) setDefault(s, a);
            return ok(a, "修改成功");
        });

        s.on("user/deleteReceiveAddress", r -> {
            JSONObject a = s.mine("addresses", "addressId", r, "地址不存在");
            s.db.getJSONArray("addresses").remove(a);
            List<JSONObject> rest = addresses(s, s.user(r));
            if ("1".equals(a.getString("isDefault")) && !rest.isEmpty()) setDefault(s, rest.get(0));
            return ok(null, "删除成功");
        });

        // 商品收藏
        s.on("user/queryUserCommodityFavos", r -> {
            JSONObject user = s.user(r);
            return StubServer.page(s.all("commodityFavos").stream().filter(f -> eq(f.get("userId"), user.get("userId")))
                    .sorted(Comparator.comparingLong((JSONObject f) -> f.getLongValue("createTime")).reversed())
                    .map(f -> comm(s, s.find("commodities", "commodityId", f.get("commodityId")), r))
                    .collect(Collectors.toList()), r);
        });

        // commodityId 可以是一个 id，也可以是逗号分隔的多个
        s.on("user/deleteUserCommodityFavo", r -> {
            JSONObject user = s.user(r);
            List<String> ids = java.util.Arrays.asList(r.need("commodityId").split(","));
            if (!s.db.getJSONArray("commodityFavos").removeIf(o -> eq(((JSONObject) o).get("userId"), user.get("userId"))
                    && ids.contains(String.valueOf(((JSONObject) o).get("commodityId"))))) {
                throw new StubServer.Refused(404, "未收藏该商品");
            }
            return ok(null, "取消收藏成功");
        });
    }

    static List<JSONObject> onSale(StubServer s) {
        return s.all("commodities").stream().filter(c -> "0".equals(c.getString("status"))).collect(Collectors.toList());
    }

    /**
     * Commodities on sale, filtered by brandId, commodityType (or typeId), animationId and
     * keyWord, sorted by orderBy: first digit 0 time, 1 price, 2 points; second digit 0 ascending, 1
     * descending (default "01", newest first).
     */
    static List<JSONObject> commodities(StubServer s, StubServer.Req r) {
        String brand = r.str("brandId");
        String type = r.str("commodityType") != null ? r.str("commodityType") : r.str("typeId");
        String anim = r.str("animationId");
        String kw = r.str("keyWord");
        String orderBy = r.str("orderBy") == null ? "01" : r.str("orderBy");
        Comparator<JSONObject> order = Comparator.comparingDouble(c -> orderBy.startsWith("1") ? price(c)
                : c.getDoubleValue(orderBy.startsWith("2") ? "commodityScorePrice" : "createTime"));
        return onSale(s).stream().filter(c -> (brand == null || eq(c.get("brandId"), brand))
                && (type == null || eq(c.get("commodityType"), type))
                && (anim == null || eq(c.get("animationId"), anim))
                && (kw == null || c.getString("commodityName").contains(kw)))
                .sorted(orderBy.endsWith("1") ? order.reversed() : order).collect(Collectors.toList());
    }

    /** A commodity with the user's favourite flag. */
    static JSONObject comm(StubServer s, JSONObject c, StubServer.Req r) {
        JSONObject o = StubServer.copy(c);
        o.put("isFavorite", "0");
        for (JSONObject f : s.all("commodityFavos")) {
            if (eq(f.get("userId"), r.str("userId")) && eq(f.get("commodityId"), c.get("commodityId"))) o.put("isFavorite", "1");
        }
        return o;
    }

    /** The price paid for one: the promotion price when there is one. */
    static double price(JSONObject c) {
        double promotion = c.getDoubleValue("commodityPromotionPrice");
        return promotion != 0 ? promotion : c.getDoubleValue("commodityPrice");
    }

    private static List<JSONObject> addresses(StubServer s, JSONObject user) {
        return s.all("addresses").stream().filter(a -> eq(a.get("userId"), user.get("userId"))).collect(Collectors.toList());
    }

    /** Makes the address its user's only default one. */
    private static void setDefault(StubServer s, JSONObject address) {
        for (JSONObject a : s.all("addresses")) {
            if (eq(a.get("userId"), address.get("userId"))) a.put("isDefault", a == address ? "1" : "0");
        }
    }
}
