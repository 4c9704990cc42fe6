// Stand-in backend endpoints for content: types, brands, animations with their episodes, grades,
// recommendations, search, adverts, activities, growup items and magic books.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static server.StubServer.eq;
import static server.StubServer.ok;

/**
 * 内容接口：分类、品牌、动画、搜索、广告、活动等。
 */
final class ContentApi {

    static void register(final StubServer s) {
        // 剧集：每部动画 anTotal 集
        for (JSONObject a : s.all("animations")) {
            JSONArray videos = new JSONArray();
            for (int n = 1; n <= a.getIntValue("anTotal"); n++) {
                long id = a.getLongValue("anId") * 100 + n;
                JSONObject v = new JSONObject();
                v.put("videoId", id);
                v.put("videoNumber", n);
                v.put("videoName", a.getString("anName") + "（" + n + "）");
                v.put("videoImage", a.getString("anImage"));
                v.put("videoResource", a.getString("videoResource"));
                v.put("videoUrl", "youku".equals(a.getString("videoResource")) ? "XM" + id
                        : "http://video.example/service/static/html/video" + id + ".html");
                videos.add(v);
            }
            a.put("videoList", videos);
        }

        s.on("type/list", r -> StubServer.list(s.all("types")));

        s.on("brand/list", r -> StubServer.page(brands(s, r), r));

        s.on("brand/get", r -> {
            JSONObject brand = s.get("brands", "brandId", r.need("brandId"), "品牌不存在");
            JSONObject data = new JSONObject();
            data.put("brand", brand);
            data.put("animationList", s.all("animations").stream()
                    .filter(a -> "0".equals(a.getString("anStatus")) && eq(a.get("brandId"), brand.get("brandId")))
                    .map(a -> anim(s, a, r, false)).collect(Collectors.toList()));
            return ok(data);
        });

        s.on("animation/query", r -> StubServer.page(animations(s, r).stream()
                .map(a -> anim(s, a, r, false)).collect(Collectors.toList()), r));

        s.on("animation/get", r -> {
            JSONObject a = s.find("animations", "anId", r.need("anId"));
            if (a == null || !"0".equals(a.getString("anStatus"))) throw new StubServer.Refused(1003, "动画不存在");
            return ok(anim(s, a, r, true));
        });

        s.on("animation/addGrade", r -> {
            JSONObject user = s.user(r);
            JSONObject a = s.get("animations", "anId", r.need("animationId"), "动画不存在");
            long grade = r.num("grade", -1);
            if (grade < 0 || grade > 10) throw new StubServer.Refused(400, "评分应在0到10之间");
            for (JSONObject g : s.all("grades")) {
                if (eq(g.get("userId"), user.get("userId")) && eq(g.get("anId"), a.get("anId"))) {
                    throw new StubServer.Refused(1009, "您已评过分");
                }
            }
            JSONObject g = new JSONObject();
            g.put("userId", user.get("userId"));
            g.put("anId", a.get("anId"));
            g.put("grade", grade);
            s.add("grades", g);
            int count = a.getIntValue("gradeCount");
            a.put("averageGrade", Math.round((a.getDoubleValue("averageGrade") * count + grade) * 10.0 / (count + 1)) / 10.0);
            a.put("gradeCount", count + 1);
            return ok(null, "评分成功");
        });

        // 推荐商品的分类：与动画（或其品牌）相关的商品所属的分类
        s.on("animation/queryRecommendCommodityType", r -> {
            JSONObject a = s.get("animations", "anId", r.need("animationId"), "动画不存在");
            List<JSONObject> types = new ArrayList<>();
            for (JSONObject t : s.all("commodityTypes")) {
                if (related(s, a).stream().anyMatch(c -> eq(c.get("commodityType"), t.get("id")))) types.add(t);
            }
            return StubServer.list(types);
        });

        // 推荐商品：带动画和分类时是相关商品，否则是热销和推荐商品
        s.on("animation/queryRecommendCommodity", r -> {
            List<JSONObject> list;
            if (r.str("animationId") == null) {
                list = MallApi.onSale(s).stream().filter(c -> c.getIntValue("hotSailType") > 0).collect(Collectors.toList());
            } else {
                String type = r.str("typeId");
                list = related(s, s.get("animations", "anId", r.need("animationId"), "动画不存在")).stream()
                        .filter(c -> type == null || eq(c.get("commodityType"), type)).collect(Collectors.toList());
            }
            return StubServer.page(list.stream().map(c -> MallApi.comm(s, c, r)).collect(Collectors.toList()), r);
        });

        // 综合搜索：每类一页 3 条
        s.on("search", r -> {
            JSONObject data = new JSONObject();
            data.put("brandList", page3(brands(s, r), r));
            data.put("animationList", page3(animations(s, r).stream().map(a -> anim(s, a, r, false)).collect(Collectors.toList()), r));
            data.put("commodityList", page3(MallApi.commodities(s, r).stream().map(c -> MallApi.comm(s, c, r)).collect(Collectors.toList()), r));
            return ok(data);
        });

        s.on("advert/list", r -> {
            String type = r.str("adType");
            return StubServer.page(s.all("adverts").stream().filter(a -> type == null || eq(a.get("adType"), type))
                    .collect(Collectors.toList()), r);
        });

        s.on("activity/list", r -> StubServer.page(s.all("activities"), r));

        s.on("growup/list", r -> StubServer.list(s.all("growups")));

        s.on("magicBook/list", r -> StubServer.page(s.all("magicBooks"), r));
    }

    /** Brands filtered by isRecommend and keyWord (name, spell or initial letter). */
    static List<JSONObject> brands(StubServer s, StubServer.Req r) {
        String rec = r.str("isRecommend");
        String kw = r.str("keyWord");
        return s.all("brands").stream().filter(b -> (rec == null || rec.equals(b.getString("isRecommend")))
                && (kw == null || b.getString("brandName").contains(kw) || b.getString("brandSpell").startsWith(kw.toLowerCase())
                || b.getString("searchIndex").equalsIgnoreCase(kw))).collect(Collectors.toList());
    }

    /**
     * Animations on show, filtered by type (anType), brandId, isRecommend and keyWord; for a
     * family with age control on, only those suited to the child's age.
     */
    static List<JSONObject> animations(StubServer s, StubServer.Req r) {
        String type = r.str("anType");
        String brand = r.str("brandId");
        String rec = r.str("isRecommend");
        String kw = r.str("keyWord");
        JSONObject family = s.find("families", "familyId", r.num("familyId", 0));
        long age = family != null && "1".equals(family.getString("controlAge")) ? FamilyApi.age(family) : 99;
        return s.all("animations").stream().filter(a -> "0".equals(a.getString("anStatus"))
                && (type == null || eq(a.get("anType"), type)) && (brand == null || eq(a.get("brandId"), brand))
                && (rec == null || eq(a.get("isRecommend"), rec)) && a.getIntValue("anAge") <= age
                && (kw == null || a.getString("anName").contains(kw) || a.getString("anDescription").contains(kw)))
                .collect(Collectors.toList());
    }

    /** An animation as the app reads it: with the user's favourite flag, grade and last episode; episodes only in detail. */
    static JSONObject anim(StubServer s, JSONObject a, StubServer.Req r, boolean detail) {
        JSONObject o = StubServer.copy(a);
        if (!detail) o.remove("videoList");
        String user = r.str("userId");
        long family = r.num("familyId", 0);
        o.put("isFavorite", "0");
        o.put("grade", 0);
        o.put("lastVideoNumber", 0);
        for (JSONObject f : s.all("animFavos")) {
            if (eq(f.get("userId"), user) && eq(f.get("anId"), a.get("anId"))) o.put("isFavorite", "1");
        }
        for (JSONObject g : s.all("grades")) {
            if (eq(g.get("userId"), user) && eq(g.get("anId"), a.get("anId"))) o.put("grade", g.get("grade"));
        }
        for (JSONObject w : s.all("watchRecords")) {
            if (eq(w.get("userId"), user) && eq(w.get("familyId"), family) && eq(w.get("anId"), a.get("anId"))) {
                o.put("lastVideoNumber", w.get("videoNumber"));
            }
        }
        return o;
    }

    /** Commodities on sale that belong to the animation or to its brand. */
    private static List<JSONObject> related(StubServer s, JSONObject a) {
        return MallApi.onSale(s).stream().filter(c -> eq(c.get("animationId"), a.get("anId"))
                || eq(c.get("brandId"), a.get("brandId"))).collect(Collectors.toList());
    }

    /** The request's page (from 1) of the list, 3 to a page. */
    private static Object page3(List<?> l, StubServer.Req r) {
        return StubServer.page(l, r.num("page", 1), 3).get("dataList");
    }
}
