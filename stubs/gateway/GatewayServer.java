/*
 * serve takes the operation from the Operation-Type header or from the path segment before
 * newmpaasgateway, decrypts allparams, lets otherparams override its keys, and calls answer under
 * the server's lock, so the captcha, session and face maps and the in-memory records change one
 * request at a time. An empty decryption result answers 999998 without calling answer. GGDL011
 * stores a random token against the login id; the three lookup operations refuse a request whose
 * authorization is not such a token, and loans and accounts are returned only when their credNum
 * is that id.
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatix.huaiangjj.utils.sm.SM2Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the housing-fund gateway (a server that can't be had): a small HTTP server on
 * loopback over the records of a data file (gateway-data.json beside this file). It takes the
 * mPaaS RPC posts (JSON request object, operation in the "Operation-Type" header) and the
 * Retrofit form posts to ".../{operation}/newmpaasgateway"; it decrypts allparams with the
 * gateway's SM2 private key, reads the business JSON from ybmapMessage, answers the operation and
 * returns {"recode":"000000","msg":"","allmsg": result JSON encrypted to the app's SM2 key}.
 * Registrations and password changes stay in memory.
 */
public class GatewayServer {
    public static final int DEFAULT_PORT = 18090;
    private static final String OK = "000000";
    /** The 3x5 block font of the captcha and of the text that OCR01 reads, one bit a block, row by row. */
    private static final String GLYPH_CHARS = "0123456789X";
    private static final int[] GLYPHS = {31599, 11415, 29671, 29647, 23497, 31183, 31215, 29257, 31727, 31695, 23213};

    private final JsonObject data;
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> faceBizNos = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public GatewayServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The captcha last shown to a device, as a person reads it off the image. */
    public synchronized String captchaFor(String deviceToken) {
        return captchas.get(deviceToken);
    }

    public static void main(String[] args) throws IOException {
        int port = new GatewayServer(new File(args.length > 1 ? args[1] : "stubs/gateway/gateway-data.json"))
                .start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("gateway on http://127.0.0.1:" + port);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        String operation = exchange.getRequestHeaders().getFirst("Operation-Type");
        JsonObject request;
        if (operation != null) {
            request = JsonParser.parseString(body).getAsJsonObject();
        } else if (path.endsWith("/newmpaasgateway")) {
            String[] parts = path.split("/");
            operation = parts[parts.length - 2];
            request = new JsonObject();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject reply = new JsonObject();
        String params = SM2Utils.decrypt(data.get("serverPrivateKey").getAsString(), string(request, "allparams"));
        if (params.isEmpty()) {
            reply.addProperty("recode", "999998");
            reply.addProperty("msg", "请求解密失败");
        } else {
            JsonObject all = JsonParser.parseString(params).getAsJsonObject();
            if (request.has("otherparams")) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(string(request, "otherparams")).getAsJsonObject().entrySet()) {
                    all.add(entry.getKey(), entry.getValue());
                }
            }
            String business = string(all, "ybmapMessage");
            JsonObject result;
            synchronized (this) {
                result = answer(operation, all, business.isEmpty() ? new JsonObject() : JsonParser.parseString(business).getAsJsonObject());
            }
            reply.addProperty("recode", OK);
            reply.addProperty("msg", "");
            reply.addProperty("allmsg", SM2Utils.encrypt(data.get("appPublicKey").getAsString(), result.toString()));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String operation, JsonObject params, JsonObject business) throws IOException {
        String device = string(params, "deviceToken");
        String loginId = sessions.get(string(params, "authorization"));
        switch (operation) {
            case "GGDL04": {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    code.append(random.nextInt(10));
                }
                captchas.put(device, code.toString());
                JsonObject result = result(OK, "");
                result.addProperty("imgbase64", Base64.getEncoder().encodeToString(blockText(code.toString())));
                return result;
            }
            case "GGDL011": {
                String id = string(business, "idCredNum");
                JsonObject user = record("users", id);
                if ("0".equals(string(business, "loginType"))) {
                    String expected = captchas.remove(device);
                    if (expected == null || !expected.equalsIgnoreCase(string(params, "imgcheckid"))) {
                        return result("GGDL0002", "图形验证码错误");
                    }
                    if (user == null || !string(user, "password").equals(string(business, "password"))) {
                        return result("GGDL0001", "证件号码或密码错误");
                    }
                } else if (user == null) {
                    return result("GGDL0001", "用户未注册");
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, id);
                JsonObject result = withBusiness(result(OK, ""), user.getAsJsonObject("business"));
                result.addProperty("authorization", token);
                result.addProperty("__token", token);
                return result;
            }
            case "GGZC01": {
                String id = string(business, "credNum");
                JsonObject status = new JsonObject();
                JsonObject account = record("accounts", id);
                if (record("users", id) != null) {
                    status.addProperty("registStatus", "2");
                    status.addProperty("rtnMessage", "该证件号码已注册，请直接登录");
                } else if (account == null) {
                    status.addProperty("registStatus", "1");
                    status.addProperty("rtnMessage", "未查询到您的公积金账户");
                } else {
                    status.addProperty("registStatus", string(account, "registStatus"));
                    status.addProperty("rtnMessage", "请完成注册");
                }
                if (account != null) {
                    status.addProperty("name", string(account, "accname"));
                    status.addProperty("mobile", string(account, "mobile"));
                    status.addProperty("isTransPwd", string(account, "isTransPwd"));
                }
                return withBusiness(result(OK, ""), status);
            }
            case "GGZC02": {
                String id = string(business, "idCredNum");
                if (record("users", id) != null) {
                    return result("GGZC0001", "该证件号码已注册");
                }
                JsonObject profile = new JsonObject();
                profile.addProperty("credNum", id);
                profile.addProperty("name", string(business, "name"));
                profile.addProperty("mobile", string(business, "mobile"));
                profile.addProperty("custId", "C" + Math.abs(id.hashCode()));
                profile.addProperty("isInitial", "0");
                profile.addProperty("isTransPwd", string(business, "transPwd").isEmpty() ? "0" : "1");
                JsonObject user = new JsonObject();
                user.addProperty("password", string(business, "password"));
                user.addProperty("transPwd", string(business, "transPwd"));
                user.add("business", profile);
                data.getAsJsonObject("users").add(id, user);
                JsonObject done = new JsonObject();
                done.addProperty("rtnCode", "0");
                done.addProperty("rtnMessage", "注册成功");
                return withBusiness(result(OK, ""), done);
            }
            case "GGWJMM01": {
                JsonObject user = record("users", string(business, "credNum"));
                if (user == null || !string(user.getAsJsonObject("business"), "name").equals(string(business, "name"))
                        || !string(user.getAsJsonObject("business"), "mobile").equals(string(business, "mobile"))) {
                    return result("GGWJMM0001", "证件号码、姓名与手机号码不符");
                }
                if (!string(business, "newPassword").equals(string(business, "confirmPwd"))) {
                    return result("GGWJMM0002", "两次输入的密码不一致");
                }
                user.addProperty("password", string(business, "newPassword"));
                return result(OK, "密码修改成功");
            }
            case "GGNRGL01": {
                JsonArray news = new JsonArray();
                String channels = "," + string(business, "channelIds") + ",";
                String title = string(business, "title");
                for (JsonElement item : data.getAsJsonArray("news")) {
                    JsonObject entry = item.getAsJsonObject();
                    if ((channels.equals(",,") || channels.contains("," + string(entry, "channelId") + ","))
                            && string(entry, "title").contains(title)) {
                        news.add(entry);
                    }
                }
                int first = number(business, "first", 0);
                JsonArray page = new JsonArray();
                for (int i = first; i < Math.min(news.size(), first + number(business, "count", 10)); i++) {
                    page.add(news.get(i));
                }
                JsonObject result = result(OK, "");
                result.add("result", page);
                if ("1001".equals(string(params, "buztype"))) {
                    result.add("menusResult", data.get("menus"));
                }
                if ("all".equals(string(business, "islist"))) {
                    result.add("helpResult", data.get("tips"));
                }
                if (!title.isEmpty()) {
                    JsonArray menus = new JsonArray();
                    for (JsonElement group : data.getAsJsonObject("menus").getAsJsonArray("allmenu")) {
                        for (JsonElement menu : group.getAsJsonObject().getAsJsonArray("menuList")) {
                            if (string(menu.getAsJsonObject(), "menuName").contains(title)) {
                                menus.add(menu);
                            }
                        }
                    }
                    result.add("menus", menus);
                }
                return result;
            }
            case "GGQRQM01": {
                JsonObject result = result(OK, "");
                result.add("result", data.get("menus"));
                return result;
            }
            case "GGRLSB01": {
                String bizNo = UUID.randomUUID().toString().replace("-", "");
                faceBizNos.put(bizNo, string(params, "bodyCardNumber"));
                JsonObject result = result(OK, "");
                result.addProperty("bizNo", bizNo);
                result.addProperty("certifyUrl", "http://127.0.0.1/certify?bizNo=" + bizNo);
                return result;
            }
            case "GGRLSB02": {
                String id = faceBizNos.remove(string(params, "bizNo"));
                JsonObject result = result(OK, "");
                result.addProperty("passed", String.valueOf(id != null && id.equals(string(params, "bodyCardNumber"))));
                return result;
            }
            case "OCR01": {
                JsonObject ocr = business.getAsJsonObject("data")
                        .getAsJsonObject("plat").getAsJsonObject("ocr").getAsJsonArray("data").get(0).getAsJsonObject();
                String number = readBlockText(Base64.getDecoder().decode(ocr.getAsJsonArray("image64").get(0).getAsString()));
                JsonObject result = result(OK, "");
                result.add("ocrResult", new Gson().toJsonTree(Map.of("ocr", Map.of("data", new Object[]{
                        Map.of("result", number.isEmpty() ? new Object[0] : new Object[]{Map.of("data", Map.of("num", number))})}))));
                return result;
            }
            case "GGWDYW01":
            case "LNJBXXCX01":
            case "DPGRXXCX01":
                if (loginId == null) {
                    return result("P1999998", "登录已失效，请重新登录");
                }
                return lookup(operation, loginId, params, business);
            default:
                return result("GW0404", "不支持的交易 " + operation);
        }
    }

    /** The signed-in user's own records. */
    private JsonObject lookup(String operation, String loginId, JsonObject params, JsonObject business) {
        if ("GGWDYW01".equals(operation)) {
            JsonArray tasks = new JsonArray();
            JsonElement own = data.getAsJsonObject("tasks").get(loginId);
            for (JsonElement task : own == null ? new JsonArray() : own.getAsJsonArray()) {
                if (string(task.getAsJsonObject(), "processDefinName").contains(string(params, "keyword"))) {
                    tasks.add(task);
                }
            }
            JsonObject approval = new JsonObject();
            approval.add("taskList", tasks);
            JsonObject plat = new JsonObject();
            plat.add("approval", approval);
            JsonObject dataBean = new JsonObject();
            dataBean.add("plat", plat);
            JsonObject result = result(OK, "");
            result.add("data", dataBean);
            return result;
        }
        JsonObject found = "LNJBXXCX01".equals(operation)
                ? record("loans", string(business, "contractCode")) : record("accounts", string(business, "credNum"));
        if (found == null || !loginId.equals(string(found, "credNum"))) {
            return result(operation + "0001", "未查询到记录");
        }
        return withBusiness(result(OK, ""), found);
    }

    private JsonObject record(String table, String key) {
        JsonElement found = data.getAsJsonObject(table).get(key);
        return found == null ? null : found.getAsJsonObject();
    }

    private static JsonObject result(String recode, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("recode", recode);
        result.addProperty("msg", msg);
        return result;
    }

    private static JsonObject withBusiness(JsonObject result, JsonObject business) {
        JsonObject dataBean = new JsonObject();
        dataBean.add("business", business);
        result.add("data", dataBean);
        return result;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static int number(JsonObject object, String key, int defaultValue) {
        try {
            return Integer.parseInt(string(object, key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Text in the block font, each block 6 pixels, dark blue on light grey, as PNG. */
    public static byte[] blockText(String code) throws IOException {
        int scale = 6;
        BufferedImage image = new BufferedImage(code.length() * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xF2F2F2);
            }
        }
        for (int c = 0; c < code.length(); c++) {
            int glyph = GLYPHS[GLYPH_CHARS.indexOf(code.charAt(c))];
            for (int bit = 0; bit < 15; bit++) {
                if ((glyph >> (14 - bit) & 1) == 1) {
                    int left = scale + (c * 4 + bit % 3) * scale;
                    int top = scale + bit / 3 * scale;
                    for (int x = left; x < left + scale; x++) {
                        for (int y = top; y < top + scale; y++) {
                            image.setRGB(x, y, 0x1E5AA8);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * No OCR engine: reads text in the block font at any scale (the dark pixels span five blocks
     * in height), sampling each block's centre; "" when there is none or a glyph is unknown.
     */
    static String readBlockText(byte[] picture) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int x = 0; image != null && x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (dark(image, x, y)) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return "";
        }
        double block = (bottom - top + 1) / 5.0;
        long count = Math.round(((right - left + 1) / block + 1) / 4);
        StringBuilder text = new StringBuilder();
        for (int c = 0; c < count; c++) {
            int glyph = 0;
            for (int bit = 0; bit < 15; bit++) {
                glyph = glyph << 1 | (dark(image, (int) (left + (c * 4 + bit % 3 + 0.5) * block), (int) (top + (bit / 3 + 0.5) * block)) ? 1 : 0);
            }
            int index = -1;
            for (int i = 0; i < GLYPHS.length; i++) {
                index = GLYPHS[i] == glyph ? i : index;
            }
            if (index < 0) {
                return "";
            }
            text.append(GLYPH_CHARS.charAt(index));
        }
        return text.toString();
    }

    private static boolean dark(BufferedImage image, int x, int y) {
        int rgb = image.getRGB(x, y);
        return (rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114 < 128000;
    }
}
