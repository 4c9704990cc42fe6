// Stand-in backend endpoints for accounts: SMS codes, register, login, third-party sign-in and
// binding, passwords, user info and icon upload, points and point records, messages and animation
// favourites.
package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static server.StubServer.eq;
import static server.StubServer.ok;

/**
 * 用户接口：验证码、注册登录、第三方绑定、密码、积分、消息、动画收藏。
 */
final class UserApi {

    static void register(final StubServer s) {
        // 密码按 App 发送的样子保存：DES 加密后的 Base64
        for (JSONObject u : s.all("users")) u.put("userPassword", des(u.getString("password")));
        for (JSONObject u : s.all("users")) u.remove("password");

        // 验证码
        s.on("user/getAuthCodeInRegister", r -> {
            String phone = r.need("userPhone");
            if (s.find("users", "userPhone", phone) != null) throw new StubServer.Refused(400, "该手机号已注册");
            return rand(s.sendSms(phone));
        });
        s.on("user/getAuthCode", r -> {
            JSONObject user = r.str("userPhone") != null ? s.find("users", "userPhone", r.str("userPhone"))
                    : s.find("users", "userId", r.str("userId"));
            if (user == null) throw new StubServer.Refused(404, "该手机号未注册");
            return rand(s.sendSms(user.getString("userPhone")));
        });
        s.on("third/getTelAuthCode", r -> rand(s.sendSms(r.need("userPhone"))));

        s.on("user/register", r -> {
            String phone = r.need("userPhone");
            if (s.find("users", "userPhone", phone) != null) throw new StubServer.Refused(400, "该手机号已注册");
            s.checkSms(phone, r.need("telAuthCode"), r.need("rand"));
            return ok(pub(s, newUser(s, phone, r.need("userPassword"), "")), "注册成功");
        });

        s.on("user/login", r -> {
            JSONObject user = s.get("users", "userPhone", r.need("userPhone"), "该手机号未注册");
            if (!user.getString("userPassword").equals(r.need("userPassword"))) throw new StubServer.Refused(401, "密码错误");
            return ok(pub(s, user), "登录成功");
        });

        s.on("user/findPassword", r -> {
            JSONObject user = s.get("users", "userPhone", r.need("userPhone"), "该手机号未注册");
            s.checkSms(user.getString("userPhone"), r.need("telAuthCode"), r.need("rand"));
            user.put("userPassword", r.need("newPwd"));
            return ok(null, "密码已重置");
        });

        s.on("user/changePassword", r -> {
            JSONObject user = s.user(r);
            if (!user.getString("userPassword").equals(r.need("oldPwd"))) throw new StubServer.Refused(400, "原密码错误");
            s.checkSms(user.getString("userPhone"), r.need("telAuthCode"), r.need("rand"));
            user.put("userPassword", r.need("newPwd"));
            return ok(null, "密码修改成功");
        });

        // 第三方登录：按 type 和 openId（微信为 unionId）找绑定的用户
        s.on("third/login", r -> {
            String type = r.need("type");
            String openId = r.need("openId");
            for (JSONObject b : s.all("thirdBinds")) {
                if (type.equals(b.getString("type")) && openId.equals(b.getString("openId"))) {
                    return ok(pub(s, s.find("users", "userId", b.get("userId"))), "登录成功");
                }
            }
            throw new StubServer.Refused(404, "未绑定");
        });
        s.on("third/bind", r -> bind(s, r, r.need("type"), r.need("openId")));
        s.on("third/weChatBind", r -> bind(s, r, "wechat", r.need("unionId")));

        s.on("user/get", r -> ok(pub(s, s.user(r))));

        // 上传头像：保存文件，返回相对路径
        s.on("user/uploadIcon", r -> {
            if (r.file == null) throw new StubServer.Refused(400, "没有上传文件");
            String name = r.fileName == null ? "" : r.fileName;
            String path = "upload/icon/" + (s.uploads.size() + 1) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png");
            s.uploads.put(path, r.file);
            return ok(path, "上传成功");
        });

        // 积分任务：register 只奖励一次，first_login 每天一次，其余每次
        s.on("user/addScoreContact", r -> {
            JSONObject user = s.user(r);
            JSONObject task = s.get("scoreTasks", "scoreTaskKey", r.need("scoreTaskKey"), "积分任务不存在");
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            for (JSONObject c : records(s, user)) {
                if (!eq(c.get("scoreTaskId"), task.get("scoreTaskId"))) continue;
                if ("once".equals(task.getString("limit"))) throw new StubServer.Refused(400, "已领取过该奖励");
                if ("day".equals(task.getString("limit"))
                        && today.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(c.getLongValue("createTime"))))) {
                    throw new StubServer.Refused(400, "今日已领取");
                }
            }
            score(s, user, task.getIntValue("score"), task.getString("scoreTaskName"), task.getIntValue("scoreTaskId"),
                    r.num("familyId", 0));
            return ok(null, "积分+" + task.getIntValue("score"));
        });

        s.on("user/queryUserScoreContacts", r -> StubServer.page(records(s, s.user(r)), r));

        // 消息：返回的这一页随后记为已读
        s.on("userMsg/list", r -> {
            JSONObject user = s.user(r);
            List<JSONObject> msgs = s.all("messages").stream().filter(m -> eq(m.get("userId"), user.get("userId")))
                    .sorted(Comparator.comparingLong((JSONObject m) -> m.getLongValue("createTime")).reversed())
                    .collect(Collectors.toList());
            JSONObject answer = StubServer.page(msgs.stream().map(StubServer::copy).collect(Collectors.toList()), r);
            long page = r.num("page", 1), size = r.num("count", r.num("pageSize", 10));
            for (int i = 0; i < msgs.size(); i++) {
                if (i >= (page - 1) * size && i < page * size) msgs.get(i).put("unRead", false);
            }
            return answer;
        });

        // 动画收藏
        s.on("user/queryAnimationFavorite", r -> {
            JSONObject user = s.user(r);
            return StubServer.page(s.all("animFavos").stream().filter(f -> eq(f.get("userId"), user.get("userId")))
                    .sorted(Comparator.comparingLong((JSONObject f) -> f.getLongValue("createTime")).reversed())
                    .map(f -> ContentApi.anim(s, s.find("animations", "anId", f.get("anId")), r, false))
                    .collect(Collectors.toList()), r);
        });

        s.on("user/addAnimationFavorite", r -> {
            JSONObject user = s.user(r);
            JSONObject a = s.get("animations", "anId", r.need("anId"), "动画不存在");
            for (JSONObject f : s.all("animFavos")) {
                if (eq(f.get("userId"), user.get("userId")) && eq(f.get("anId"), a.get("anId"))) {
                    throw new StubServer.Refused(400, "已收藏");
                }
            }
            JSONObject f = new JSONObject();
            f.put("userId", user.get("userId"));
            f.put("anId", a.get("anId"));
            f.put("createTime", System.currentTimeMillis());
            s.add("animFavos", f);
            return ok(null, "收藏成功");
        });

        // anIds 可以是一个 id，也可以是逗号分隔的多个
        s.on("user/deleteAnimationFavorite", r -> {
            JSONObject user = s.user(r);
            List<String> ids = Arrays.asList(r.need("anIds").split(","));
            if (!s.db.getJSONArray("animFavos").removeIf(o -> eq(((JSONObject) o).get("userId"), user.get("userId"))
                    && ids.contains(String.valueOf(((JSONObject) o).get("anId"))))) {
                throw new StubServer.Refused(404, "未收藏该动画");
            }
            return ok(null, "取消收藏成功");
        });
    }

    /** DES/ECB/PKCS5Padding with the key "zenvoto1", as Base64: how the app sends passwords. */
    static String des(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("zenvoto1".getBytes(StandardCharsets.US_ASCII), "DES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user as answered: no password, newMsgCount = unread messages. */
    static JSONObject pub(StubServer s, JSONObject user) {
        JSONObject o = StubServer.copy(user);
        o.remove("userPassword");
        o.put("newMsgCount", s.all("messages").stream()
                .filter(m -> eq(m.get("userId"), user.get("userId")) && m.getBooleanValue("unRead")).count());
        return o;
    }

    /** Adds (amount > 0) or takes (amount < 0) points and records it. */
    static void score(StubServer s, JSONObject user, int amount, String remark, int taskId, long familyId) {
        int before = user.getIntValue("userScore");
        user.put("userScore", before + amount);
        JSONObject c = new JSONObject();
        c.put("id", s.nextId("scoreRecords", "id"));
        c.put("userId", user.get("userId"));
        c.put("familyId", familyId);
        c.put("createTime", System.currentTimeMillis());
        c.put("flag", "1");
        c.put("remark", remark);
        c.put("scoreTaskId", taskId);
        c.put("scoreInitialAmount", before);
        c.put("scoreTradeAmount", Math.abs(amount));
        c.put("scoreFinalAmount", before + amount);
        c.put("scoreContactType", amount >= 0 ? "0" : "1");
        s.add("scoreRecords", c);
    }

    /** The user's point records, newest first. */
    private static List<JSONObject> records(StubServer s, JSONObject user) {
        return s.all("scoreRecords").stream().filter(c -> eq(c.get("userId"), user.get("userId")))
                .sorted(Comparator.comparingLong((JSONObject c) -> c.getLongValue("createTime")).reversed())
                .collect(Collectors.toList());
    }

    private static JSONObject rand(String rand) {
        JSONObject data = new JSONObject();
        data.put("rand", rand);
        return ok(data, "验证码已发送");
    }

    private static JSONObject newUser(StubServer s, String phone, String password, String nickname) {
        JSONObject u = new JSONObject();
        u.put("userId", s.nextId("users", "userId"));
        u.put("userPhone", phone);
        u.put("userPassword", password);
        u.put("userNickname", nickname);
        u.put("userIcon", "");
        u.put("userSex", "0");
        u.put("userScore", 0);
        return s.add("users", u);
    }

    /**
     * Binds a third-party account to the phone's user (whose password must match) or to a new user
     * made with that phone, after the SMS check (authCode + telRand).
     */
    private static JSONObject bind(StubServer s, StubServer.Req r, String type, String openId) {
        String phone = r.need("userPhone");
        String password = r.need("userPassword");
        JSONObject user = s.find("users", "userPhone", phone);
        if (user != null && !user.getString("userPassword").equals(password)) throw new StubServer.Refused(401, "密码错误");
        s.checkSms(phone, r.need("authCode"), r.need("telRand"));
        if (user == null) user = newUser(s, phone, password, r.str("userNickName") == null ? "" : r.str("userNickName"));
        s.db.getJSONArray("thirdBinds").removeIf(o -> type.equals(((JSONObject) o).getString("type"))
                && openId.equals(((JSONObject) o).getString("openId")));
        JSONObject b = new JSONObject();
        b.put("type", type);
        b.put("openId", openId);
        b.put("userId", user.get("userId"));
        s.add("thirdBinds", b);
        return ok(pub(s, user), "绑定成功");
    }
}
