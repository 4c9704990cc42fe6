// Stand-in for the app's own backend (the .../kk-service/, .../service/, .../app-service/ and
// .../api/ hosts): a small HTTP server on 127.0.0.1 with its state in memory, seeded at each start
// from server/seed.json. The handlers are in ContentApi, MallApi, UserApi, FamilyApi and OrderApi.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * 后台服务的替身：按路径第一段之后的部分路由，状态在内存里。
 */
public class StubServer {

    /** One endpoint: answers a request with a whole JSON answer. */
    interface Api {
        JSONObject call(Req r);
    }

    /** A refused request, answered with its own code and message. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The parameters of one request (query string, form body, multipart text fields) and its file. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileName;

        /** The value, or null when it is absent, empty or the text "null". */
        String str(String key) {
            String v = p.get(key);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        String need(String key) {
            String v = str(key);
            if (v == null) throw new Refused(400, "缺少参数：" + key);
            return v;
        }

        long num(String key, long def) {
            String v = str(key);
            try {
                return v == null ? def : (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Refused(400, "参数错误：" + key);
            }
        }
    }

    final JSONObject db;
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        db = JSON.parseObject(read(StubServer.class.getResourceAsStream("/server/seed.json")));
        ContentApi.register(this);
        MallApi.register(this);
        UserApi.register(this);
        FamilyApi.register(this);
        OrderApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a freshly seeded server; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS code last sent to this phone and not yet used, or null. */
    public synchronized String lastSmsCode(String phone) {
        String[] s = sms.get(phone);
        return s == null ? null : s[0];
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getUrl());
    }

    // ---- routing and answers ----

    void on(String name, Api api) {
        routes.put(name, api);
    }

    private void serve(HttpExchange ex) throws IOException {
        // toString, not getPath: a path starting with "//" would be read as a host; through a proxy
        // (image downloads) the URI is absolute, so its scheme and host are dropped
        String path = ex.getRequestURI().toString().replaceFirst("^\\w+://[^/]*", "").replaceAll("\\?.*", "")
                .replaceAll("/+", "/").replaceAll("^/|/$", "");
        String name = path.substring(path.indexOf('/') + 1);
        String type = "application/json;charset=UTF-8";
        byte[] out;
        if (name.startsWith("static/html/")) {
            type = "text/html;charset=UTF-8";
            out = html(name.substring(12).replace(".html", "")).getBytes(StandardCharsets.UTF_8);
        } else if (name.startsWith("upload/")) {
            type = name.endsWith(".png") ? "image/png" : "image/jpeg";
            synchronized (this) {
                out = uploads.get(name);
            }
            if (out == null) { // the seeded pictures: a plain placeholder
                type = "image/png";
                out = PLACEHOLDER;
            }
        } else {
            Req r = new Req();
            params(r, ex.getRequestURI().getRawQuery());
            body(r, ex.getRequestHeaders().getFirst("Content-Type"), readBytes(ex.getRequestBody()));
            synchronized (this) {
                out = JSON.toJSONString(answer(name, r), SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject answer(String name, Req r) {
        JSONObject a = new JSONObject();
        try {
            Api api = routes.get(name);
            if (api == null) throw new Refused(404, "接口不存在：" + name);
            return api.call(r);
        } catch (Refused e) {
            a.put("code", e.code);
            a.put("msg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            a.put("code", 500);
            a.put("msg", "服务器错误");
        }
        return a;
    }

    static JSONObject ok(Object data) {
        return ok(data, "成功");
    }

    static JSONObject ok(Object data, String msg) {
        JSONObject a = new JSONObject();
        a.put("code", 200);
        a.put("msg", msg);
        a.put("data", data);
        return a;
    }

    /** A JsonListBean answer with one page of the list: page (1-based) and count/pageSize from the request. */
    static JSONObject page(List<?> all, Req r) {
        return page(all, r.num("page", 1), r.num("count", r.num("pageSize", 10)));
    }

    /** The whole list as one page. */
    static JSONObject list(List<?> all) {
        return page(all, 1, all.size());
    }

    static JSONObject page(List<?> all, long page, long size) {
        page = Math.max(1, page);
        size = Math.max(1, size);
        int total = all.size();
        int totalPage = (int) ((total + size - 1) / size);
        JSONObject a = new JSONObject();
        a.put("code", 200);
        a.put("msg", "");
        a.put("dataList", all.subList((int) Math.min(total, (page - 1) * size), (int) Math.min(total, page * size)));
        a.put("page", page);
        a.put("totalPage", totalPage);
        a.put("totalCount", total);
        a.put("hasMoreData", page < totalPage);
        return a;
    }

    // ---- state ----

    List<JSONObject> all(String table) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : db.getJSONArray(table)) l.add((JSONObject) o);
        return l;
    }

    JSONObject find(String table, String key, Object value) {
        for (JSONObject o : all(table)) {
            if (eq(o.get(key), value)) return o;
        }
        return null;
    }

    /** The row, or a 404 refusal with the message given. */
    JSONObject get(String table, String key, Object value, String missing) {
        JSONObject o = value == null ? null : find(table, key, value);
        if (o == null) throw new Refused(404, missing);
        return o;
    }

    /** The request's row of table (by its key parameter) that belongs to the request's user. */
    JSONObject mine(String table, String key, Req r, String missing) {
        JSONObject o = get(table, key, r.need(key), missing);
        if (!eq(o.get("userId"), user(r).get("userId"))) throw new Refused(404, missing);
        return o;
    }

    JSONObject add(String table, JSONObject row) {
        db.getJSONArray(table).add(row);
        return row;
    }

    long nextId(String table, String key) {
        long max = 0;
        for (JSONObject o : all(table)) max = Math.max(max, o.getLongValue(key));
        return max + 1;
    }

    /** The logged-in user named by the userId parameter, or a 401 refusal. */
    JSONObject user(Req r) {
        String id = r.str("userId");
        JSONObject u = id == null ? null : find("users", "userId", id);
        if (u == null) throw new Refused(401, "请先登录");
        return u;
    }

    static boolean eq(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    static JSONObject copy(JSONObject o) {
        return o.clone();
    }

    // ---- SMS codes ----

    /** Makes a code for the phone, prints it as the gateway would deliver it, and returns its rand token. */
    String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        String rand = UUID.randomUUID().toString().replace("-", "");
        sms.put(phone, new String[]{code, rand});
        System.out.println("SMS to " + phone + ": " + code);
        return rand;
    }

    /** Checks and uses up the code sent to the phone. */
    void checkSms(String phone, String code, String rand) {
        String[] s = sms.get(phone);
        if (s == null || !s[0].equals(code) || !s[1].equals(rand)) throw new Refused(400, "验证码错误");
        sms.remove(phone);
    }

    // ---- static pages and request parsing ----

    private synchronized String html(String name) {
        String title = "看看";
        String body = "<p>" + name + "</p>";
        List<Object> p = db.getJSONObject("pages").getJSONArray(name);
        Matcher m = Pattern.compile("commodity(\\d+)").matcher(name);
        if (p != null) {
            title = (String) p.get(0);
            body = (String) p.get(1);
        } else if (m.matches() && find("commodities", "commodityId", m.group(1)) != null) {
            JSONObject c = find("commodities", "commodityId", m.group(1));
            title = c.getString("commodityName");
            body = "<p>" + c.getString("commodityDescription") + "</p>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    private static void params(Req r, String query) throws IOException {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                r.p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static void body(Req r, String type, byte[] body) throws IOException {
        if (type == null || body.length == 0) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            params(r, new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            // ISO-8859-1 keeps one char per byte, so the parts can be cut as text and turned back into bytes.
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String head = part.substring(0, end);
                String content = part.substring(end + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    r.fileName = file.group(1);
                    r.file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name.find()) {
                    r.p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** A small PNG of one colour, served for every picture nobody uploaded. */
    private static final byte[] PLACEHOLDER = placeholder();

    private static byte[] placeholder() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, 0xFFB74D);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
