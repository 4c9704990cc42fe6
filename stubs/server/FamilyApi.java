// Stand-in backend endpoints for families (children): profiles, favourite animation types, growup
// directions, parental control settings, and the watch records that video/play makes.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static server.StubServer.eq;
import static server.StubServer.ok;

/**
 * 家人接口：家人资料、喜好分类、培养方向、家长控制、观看记录。
 */
final class FamilyApi {

    static void register(final StubServer s) {
        s.on("userFamily/query", r -> {
            JSONObject user = s.user(r);
            return StubServer.list(s.all("families").stream().filter(f -> eq(f.get("userId"), user.get("userId")))
                    .map(FamilyApi::pub).collect(Collectors.toList()));
        });

        s.on("userFamily/add", r -> {
            JSONObject user = s.user(r);
            JSONObject f = new JSONObject();
            f.put("familyId", s.nextId("families", "familyId"));
            f.put("userId", user.get("userId"));
            f.put("familyName", r.need("familyName"));
            f.put("familyIcon", r.str("familyIcon") == null ? "" : r.str("familyIcon"));
            f.put("familySex", r.str("familySex") == null ? "0" : r.str("familySex"));
            f.put("familyBirthday", r.num("familyBirthday", 0));
            f.put("userPhone", user.getLongValue("userPhone"));
            f.put("controlAge", "0");
            f.put("controlTime", "0");
            f.put("controlTimeType", "1");
            f.put("controlTimeContent", "");
            f.put("typeIds", new JSONArray());
            f.put("growupIds", new JSONArray());
            return ok(pub(s.add("families", f)), "添加成功");
        });

        s.on("userFamily/update", r -> {
            JSONObject f = family(s, r);
            f.put("familyName", r.need("familyName"));
            for (String k : new String[]{"familyIcon", "familySex"}) {
                if (r.str(k) != null) f.put(k, r.str(k));
            }
            if (r.str("familyBirthday") != null) f.put("familyBirthday", r.num("familyBirthday", 0));
            return ok(null, "修改成功");
        });

        s.on("userFamily/delete", r -> {
            JSONObject f = family(s, r);
            s.db.getJSONArray("families").remove(f);
            s.db.getJSONArray("watchRecords").removeIf(w -> eq(((JSONObject) w).get("familyId"), f.get("familyId")));
            return ok(null, "删除成功");
        });

        // 喜好的动画分类和培养方向
        s.on("userFamily/queryFamilyType", r -> StubServer.list(chosen(s, family(s, r), "typeIds", "types", "typeId")));
        s.on("userFamily/setFamilyType", r -> choose(family(s, r), "typeIds", r.need("typeIds")));
        s.on("userFamily/queryFamilyGrowup", r -> StubServer.list(chosen(s, family(s, r), "growupIds", "growups", "growupId")));
        s.on("userFamily/setFamilyGrowup", r -> choose(family(s, r), "growupIds", r.need("growupIds")));

        // 家长控制
        s.on("userFamily/getFamilyControlSetting", r -> {
            JSONObject f = family(s, r);
            JSONObject data = new JSONObject();
            for (String k : new String[]{"controlAge", "controlTime", "controlTimeType", "controlTimeContent"}) data.put(k, f.get(k));
            return ok(data);
        });

        s.on("userFamily/updateFamilyControlAge", r -> {
            String flag = r.need("flag");
            if (!"0".equals(flag) && !"1".equals(flag)) throw new StubServer.Refused(400, "参数错误：flag");
            family(s, r).put("controlAge", flag);
            return ok(null, "设置成功");
        });

        // controlTime "1" 时带 controlTimeType（1 每天相同，2 工作日/周末，3 每天不同）和 TimeControlSetting 的 JSON 数组
        s.on("userFamily/updateFamilyControlTime", r -> {
            JSONObject f = family(s, r);
            String on = r.need("controlTime");
            if ("1".equals(on)) {
                String type = r.need("controlTimeType");
                String content = r.need("controlTimeContent");
                int size;
                try {
                    size = JSONArray.parseArray(content).size();
                } catch (RuntimeException e) {
                    throw new StubServer.Refused(400, "时间设置格式错误");
                }
                if (!("1".equals(type) && size == 1 || "2".equals(type) && size == 2 || "3".equals(type) && size == 7)) {
                    throw new StubServer.Refused(400, "时间设置格式错误");
                }
                f.put("controlTimeType", type);
                f.put("controlTimeContent", content);
            }
            f.put("controlTime", "1".equals(on) ? "1" : "0");
            return ok(null, "设置成功");
        });

        // 播放：登录用户按 (用户, 家人, 动画) 记下最后看的一集
        s.on("video/play", r -> {
            JSONObject a = s.get("animations", "anId", r.need("animationId"), "动画不存在");
            JSONObject v = null;
            for (Object o : a.getJSONArray("videoList")) {
                if (eq(((JSONObject) o).get("videoNumber"), r.need("videoNumber"))) v = (JSONObject) o;
            }
            if (v == null) throw new StubServer.Refused(404, "视频不存在");
            if (r.str("userId") == null) return ok(null);
            JSONObject user = s.user(r);
            long familyId = r.num("familyId", 0);
            JSONObject w = null;
            for (JSONObject o : s.all("watchRecords")) {
                if (eq(o.get("userId"), user.get("userId")) && eq(o.get("familyId"), familyId) && eq(o.get("anId"), a.get("anId"))) w = o;
            }
            if (w == null) {
                w = s.add("watchRecords", new JSONObject());
                w.put("id", s.nextId("watchRecords", "id"));
                w.put("userId", user.get("userId"));
                w.put("familyId", familyId);
                w.put("anId", a.get("anId"));
                w.put("anName", a.get("anName"));
            }
            w.put("videoId", v.get("videoId"));
            w.put("videoName", v.get("videoName"));
            w.put("videoNumber", v.get("videoNumber"));
            w.put("videoImage", v.get("videoImage"));
            w.put("playTime", System.currentTimeMillis());
            return ok(null);
        });

        // 观看记录：带 familyId（非 0）时是这个家人的，否则是用户的全部
        s.on("userFamily/queryWatchRecord", r -> StubServer.page(records(s, r).stream()
                .sorted(Comparator.comparingLong((JSONObject w) -> w.getLongValue("playTime")).reversed())
                .collect(Collectors.toList()), r));

        s.on("userFamily/deleteWatchRecord", r -> {
            JSONObject user = s.user(r);
            JSONObject w = s.get("watchRecords", "id", r.need("recordId"), "记录不存在");
            if (!eq(w.get("userId"), user.get("userId"))) throw new StubServer.Refused(404, "记录不存在");
            s.db.getJSONArray("watchRecords").remove(w);
            return ok(null, "删除成功");
        });

        s.on("userFamily/clearWatchRecord", r -> {
            List<JSONObject> mine = records(s, r);
            s.db.getJSONArray("watchRecords").removeIf(mine::contains);
            return ok(null, "已清空");
        });
    }

    /** The child's age in whole years. */
    static long age(JSONObject family) {
        return (System.currentTimeMillis() - family.getLongValue("familyBirthday")) / (365L * 24 * 3600 * 1000 + 6 * 3600 * 1000);
    }

    /** The request's family (familyId), which must belong to the request's user. */
    private static JSONObject family(StubServer s, StubServer.Req r) {
        return s.mine("families", "familyId", r, "家人不存在");
    }

    private static JSONObject pub(JSONObject family) {
        JSONObject o = StubServer.copy(family);
        o.remove("typeIds");
        o.remove("growupIds");
        return o;
    }

    /** The rows of table whose key is in the family's list of ids. */
    private static List<JSONObject> chosen(StubServer s, JSONObject family, String ids, String table, String key) {
        JSONArray chosen = family.getJSONArray(ids);
        return s.all(table).stream().filter(t -> chosen.stream().anyMatch(id -> eq(id, t.get(key)))).collect(Collectors.toList());
    }

    /** Stores a comma-separated id list, e.g. "3,7", as the family's choice. */
    private static JSONObject choose(JSONObject family, String ids, String value) {
        JSONArray list = new JSONArray();
        try {
            for (String id : value.split(",")) {
                if (!id.trim().isEmpty()) list.add(Long.parseLong(id.trim()));
            }
        } catch (NumberFormatException e) {
            throw new StubServer.Refused(400, "参数错误：" + ids);
        }
        family.put(ids, list);
        return ok(null, "设置成功");
    }

    /** The user's watch records, of one family when familyId (not 0) is sent. */
    private static List<JSONObject> records(StubServer s, StubServer.Req r) {
        JSONObject user = s.user(r);
        long familyId = r.num("familyId", 0);
        return s.all("watchRecords").stream().filter(w -> eq(w.get("userId"), user.get("userId"))
                && (familyId == 0 || eq(w.get("familyId"), familyId))).collect(Collectors.toList());
    }
}
