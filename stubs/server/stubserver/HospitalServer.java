// Stands in for the hospital's API server (https://hospital.example/, https://hospital.sandbox.example/) and the OSS bucket online-hospital (its OSS host and https://oss-bucket.example/), on 127.0.0.1:443.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 医院接口服务器和OSS存储桶的替身. start() 读取 -Dstub.keystore 和 -Dstub.data, 只启动一次.
 * 状态只用JDK集合保存, 并经系统属性与其他Robolectric沙箱中的本类副本共用, 测试可直接读取.
 */
public class HospitalServer {
    // 会话: JSESSIONID -> 医生id
    public static Map<String, Integer> sessions = new ConcurrentHashMap<>();
    // 聊天消息: doctorId, patientId, messageId, time, sender(1 医生 2 患者), messageType(1 文字 2 图片), content, hasRead
    public static List<Map<String, Object>> chatMessages = new CopyOnWriteArrayList<>();
    // 已读的系统消息id
    public static Set<String> readMessageIds = ConcurrentHashMap.newKeySet();
    // 通话记录: recordId -> channel, callerId, answerId, orderId, ended
    public static Map<String, Map<String, Object>> callRecords = new ConcurrentHashMap<>();
    // 问诊结果: orderId -> success
    public static Map<String, Boolean> diagnosisStatus = new ConcurrentHashMap<>();
    // 已发短信通知的患者手机号
    public static List<String> smsNotices = new CopyOnWriteArrayList<>();
    // 上报的错误信息
    public static List<String> errorReports = new CopyOnWriteArrayList<>();
    // bindLoginInfo: doctorId, registrationId, device
    public static List<Map<String, String>> boundLogins = new CopyOnWriteArrayList<>();
    // 存储桶中的对象: key -> 内容
    public static Map<String, byte[]> objects = new ConcurrentHashMap<>();
    // 发出的STS临时凭证: securityToken -> 过期时间(毫秒)
    public static Map<String, Long> stsTokens = new ConcurrentHashMap<>();

    private static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();
    private static JsonObject data;
    private static long startedAt;
    private static String appId;
    private static byte[] apk;

    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        Object[] shared = (Object[]) System.getProperties().get(HospitalServer.class.getName());
        if (shared == null) {
            try {
                launch();
            } catch (Exception e) {
                throw new IllegalStateException("hospital stub server did not start", e);
            }
            shared = new Object[]{sessions, chatMessages, readMessageIds, callRecords, diagnosisStatus,
                    smsNotices, errorReports, boundLogins, objects, stsTokens};
            System.getProperties().put(HospitalServer.class.getName(), shared);
        }
        sessions = (Map<String, Integer>) shared[0];
        chatMessages = (List<Map<String, Object>>) shared[1];
        readMessageIds = (Set<String>) shared[2];
        callRecords = (Map<String, Map<String, Object>>) shared[3];
        diagnosisStatus = (Map<String, Boolean>) shared[4];
        smsNotices = (List<String>) shared[5];
        errorReports = (List<String>) shared[6];
        boundLogins = (List<Map<String, String>>) shared[7];
        objects = (Map<String, byte[]>) shared[8];
        stsTokens = (Map<String, Long>) shared[9];
    }

    private static void launch() throws Exception {
        try (FileReader reader = new FileReader(System.getProperty("stub.data"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        startedAt = System.currentTimeMillis();
        appId = hex(16);
        apk = new byte[data.getAsJsonObject("version").get("apkKilobytes").getAsInt() * 1024];
        random.nextBytes(apk);
        for (JsonElement e : data.getAsJsonArray("images")) {
            JsonObject img = e.getAsJsonObject();
            objects.put(img.get("key").getAsString(), png(img.get("width").getAsInt(), img.get("height").getAsInt(), img.get("color").getAsString()));
        }
        for (JsonElement e : data.getAsJsonArray("systemMessages")) {
            if (e.getAsJsonObject().get("read").getAsBoolean()) readMessageIds.add(e.getAsJsonObject().get("msgId").getAsString());
        }
        int doctorId = doctorInfo().get("id").getAsInt(), i = 0;
        for (JsonElement e : data.getAsJsonArray("chats")) {
            JsonObject c = e.getAsJsonObject();
            long time = startedAt - c.get("minutesAgo").getAsLong() * 60000 + i++;
            chatMessages.add(message(doctorId, c.get("patientId").getAsInt(), time, time, c.get("sender").getAsInt(),
                    c.get("messageType").getAsInt(), c.get("content").getAsString(), c.get("sender").getAsInt() == 1));
        }

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // 监听 hosts 文件给应用的主机名指定的本机地址
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("hospital.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hospital-stub");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", HospitalServer::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (HospitalServer.class) {
                String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
                if (host.equals("oss-bucket.example") || host.endsWith(".aliyuncs.com")) {
                    bucket(ex);
                } else {
                    api(ex, host);
                }
            }
        } catch (Exception e) {
            answer(ex, 500, null, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---------------- 存储桶 ----------------

    private static void bucket(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod();
        ex.getResponseHeaders().set("x-oss-request-id", hex(12));
        // 上传和查询要带有效的STS凭证, 公开读的GET不要
        if (method.equals("PUT") || method.equals("HEAD")) {
            // Only the x-oss-security-token header is checked, against the tokens this server
            // issued; the request signature that OSS verifies on every signed PUT or HEAD is not
            // checked.
            Long expiration = stsTokens.get(String.valueOf(ex.getRequestHeaders().getFirst("x-oss-security-token")));
            if (expiration == null || expiration < System.currentTimeMillis()) {
                ossError(ex, 403, expiration == null ? "InvalidSecurityToken" : "SecurityTokenExpired",
                        "The security token you provided " + (expiration == null ? "is invalid." : "has expired."), key);
                return;
            }
        }
        if (method.equals("PUT")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            objects.put(key, body);
            ex.getResponseHeaders().set("ETag", "\"" + digest("MD5", body).toUpperCase() + "\"");
            send(ex, 200, null, new byte[0]);
            return;
        }
        // A Range header is ignored, so GET always answers 200 with the whole object, where OSS
        // answers 206 with the requested bytes.
        byte[] body = objects.get(key);
        if (body == null) {
            ossError(ex, 404, "NoSuchKey", "The specified key does not exist.", key);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            ex.getResponseHeaders().set("ETag", "\"" + digest("MD5", body).toUpperCase() + "\"");
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            send(ex, 200, key.endsWith(".png") ? "image/png" : "application/octet-stream", body);
        } else {
            // Any other method, DELETE included, gets 405 when the key exists and 404 NoSuchKey
            // when it does not, whereas OSS deletes the object and answers 204 in both cases.
            send(ex, 405, null, new byte[0]);
        }
    }

    private static void ossError(HttpExchange ex, int status, String code, String message, String key) throws IOException {
        // The error body carries only Code, Message and Key; OSS error responses also carry
        // RequestId and HostId.
        send(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message><Key>" + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------- 接口 ----------------

    private static void api(HttpExchange ex, String host) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        if (path.equals("/download/app.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        if (path.equals("/passport/login.html")) {
            JsonObject doctor = data.getAsJsonObject("doctor");
            if (!doctor.get("username").getAsString().equals(p.get("username")) || !doctor.get("password").getAsString().equals(p.get("password"))) {
                answer(ex, 401, null, "用户名或密码错误");
                return;
            }
            String session = hex(16).toUpperCase();
            sessions.put(session, doctorInfo().get("id").getAsInt());
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/; Domain=." + host + "; HttpOnly");
            answer(ex, 200, doctorInfo(), "登录成功");
            return;
        }
        // 错误上报不需要登录: 会话失效时的登录失败也要报上来
        if (path.equals("/api/report/error.html")) {
            errorReports.add(p.get("msg"));
            answer(ex, 200, null, "success");
            return;
        }
        Integer doctorId = null;
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : cookie == null ? new String[0] : cookie.split(";")) {
            if (part.trim().startsWith("JSESSIONID=")) doctorId = sessions.get(part.trim().substring("JSESSIONID=".length()));
        }
        if (doctorId == null) {
            answer(ex, 401, null, "未登录");
            return;
        }
        long now = System.currentTimeMillis();
        Object result = null;
        switch (path) {
            case "/api/common/user/bindLoginInfo.html": {
                Map<String, String> bound = new LinkedHashMap<>();
                bound.put("doctorId", String.valueOf(doctorId));
                bound.put("registrationId", p.get("registrationId"));
                bound.put("device", p.get("device"));
                boundLogins.add(bound);
                break;
            }
            case "/api/doctor/index/getDoctorHomePageInfo.html": {
                List<JsonObject> open = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("appointments")) {
                    if (startOf(e.getAsJsonObject()) + e.getAsJsonObject().get("minutes").getAsLong() * 60000 > now) open.add(e.getAsJsonObject());
                }
                open.sort(Comparator.comparingLong(HospitalServer::startOf));
                int start = Integer.parseInt(p.get("start")), limit = Integer.parseInt(p.get("limit"));
                List<Map<String, Object>> page = new ArrayList<>();
                for (int i = start; i < Math.min(open.size(), start + limit); i++) page.add(appointment(open.get(i), now));
                Map<String, Object> home = new LinkedHashMap<>();
                home.put("bannerInfo", map("myAppointments", open.size()));
                int unread = 0;
                for (JsonElement e : data.getAsJsonArray("systemMessages")) {
                    if (!readMessageIds.contains(e.getAsJsonObject().get("msgId").getAsString())) unread++;
                }
                home.put("msgCounts", unread);
                home.put("appointments", page);
                result = home;
                break;
            }
            case "/api/app/static/doctorBanner.html":
                result = data.getAsJsonArray("banners");
                break;
            case "/api/msg/listDoctorNewestMessages.html":
                result = newestMessages(doctorId);
                break;
            case "/api/msg/read.html":
                if (systemMessage(p.get("msgId")) == null) {
                    answer(ex, 404, null, "消息不存在");
                    return;
                }
                readMessageIds.add(p.get("msgId"));
                break;
            case "/api/msg/listChatMessageForClient.html": {
                int patientId = Integer.parseInt(p.get("patientId")), doctor = Integer.parseInt(p.get("doctorId"));
                long last = Long.parseLong(p.get("lastMessageId"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> m : chatMessages) {
                    if (m.get("doctorId").equals(doctor) && m.get("patientId").equals(patientId)) {
                        m.put("hasRead", true);
                        if ((Long) m.get("messageId") > last) {
                            list.add(map("messageId", m.get("messageId"), "time", m.get("time"), "sender", m.get("sender"),
                                    "messageType", m.get("messageType"), "content", m.get("content")));
                        }
                    }
                }
                list.sort(Comparator.comparingLong(m -> (Long) m.get("messageId")));
                result = list;
                break;
            }
            case "/api/msg/saveChatMessage.html": {
                JsonObject request = JsonParser.parseString(p.get("saveMessageRequest")).getAsJsonObject();
                int saved = 0;
                for (JsonElement e : request.getAsJsonArray("messageList")) {
                    JsonObject m = e.getAsJsonObject();
                    int doctor = m.get("doctorId").getAsInt(), patientId = m.get("targetId").getAsInt();
                    long messageId = m.get("messageId").getAsLong();
                    if (findMessage(doctor, patientId, messageId) == null) {
                        chatMessages.add(message(doctor, patientId, messageId, m.get("time").getAsLong(), m.get("type").getAsInt(),
                                m.get("messageType").getAsInt(), m.has("content") ? m.get("content").getAsString() : "", true));
                        saved++;
                    }
                }
                result = saved;
                break;
            }
            case "/api/msg/sendCallMsgToPatient.html": {
                JsonObject patient = patient(Integer.parseInt(p.get("patientId")));
                if (patient == null) {
                    answer(ex, 404, null, "患者不存在");
                    return;
                }
                smsNotices.add(patient.get("phone").getAsString());
                break;
            }
            case "/api/agora/getAgoraInfoV1.html":
                result = map("appId", appId, "signalToken", hex(32), "uid", String.valueOf(doctorId));
                break;
            case "/api/agora/getAgoraMediaChannelKey.html":
                result = digest("SHA-256", (appId + ":" + p.get("channelName") + ":" + (now / 1000 + Long.parseLong(p.get("expiredTimeInSeconds"))))
                        .getBytes(StandardCharsets.UTF_8));
                break;
            case "/api/agora/initCall.html": {
                String recordId = String.valueOf(callRecords.size() + 1);
                callRecords.put(recordId, new ConcurrentHashMap<>(map("recordId", recordId, "channel", p.get("channel"), "callerId", p.get("callerId"),
                        "answerId", p.get("answerId"), "orderId", p.get("orderId"), "ended", false)));
                result = recordId;
                break;
            }
            case "/api/agora/endCall.html": {
                Map<String, Object> record = callRecords.get(p.get("recordId"));
                if (record == null) {
                    answer(ex, 404, null, "通话记录不存在");
                    return;
                }
                record.put("ended", true);
                break;
            }
            case "/api/order/updateDiagnosisStatus.html":
                diagnosisStatus.put(p.get("orderId"), Boolean.valueOf(p.get("success")));
                break;
            case "/api/aliyun/oss/applySTSAccount.html": {
                String token = hex(48);
                stsTokens.put(token, now + 3600000);
                result = map("assumeRoleResponse", map("credentials", map("accessKeyId", "STS." + hex(12), "accessKeySecret", hex(20),
                        "securityToken", token, "expiration", Instant.ofEpochMilli(now + 3600000).toString())));
                break;
            }
            case "/api/app/version/update.html": {
                JsonObject v = data.getAsJsonObject("version");
                result = map("serverVersion", v.get("serverVersion").getAsInt(), "versionName", v.get("versionName").getAsString(),
                        "appSize", apk.length / 1024 + "KB", "upgradeInfo", v.get("upgradeInfo").getAsString(),
                        "lastForce", v.get("lastForce").getAsInt(), "updateUrl", "https://" + host + "/download/app.apk");
                break;
            }
            default:
                answer(ex, 404, null, "接口不存在");
                return;
        }
        answer(ex, 200, result, "success");
    }

    /**
     * 系统消息取每类最新一条, 聊天消息取每个患者的最后一条, 都按时间倒序.
     */
    private static Map<String, Object> newestMessages(int doctorId) {
        Map<String, JsonObject> newestByCode = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("systemMessages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject old = newestByCode.get(m.get("msgCode").getAsString());
            if (old == null || old.get("minutesAgo").getAsLong() > m.get("minutesAgo").getAsLong()) newestByCode.put(m.get("msgCode").getAsString(), m);
        }
        List<JsonObject> system = new ArrayList<>(newestByCode.values());
        system.sort(Comparator.comparingLong(m -> m.get("minutesAgo").getAsLong()));
        List<Map<String, Object>> msgInfoList = new ArrayList<>();
        for (JsonObject m : system) {
            msgInfoList.add(map("msgId", m.get("msgId").getAsString(), "msgCode", m.get("msgCode").getAsString(),
                    "createdAt", new SimpleDateFormat("yyyy.MM.dd HH:mm").format(startedAt - m.get("minutesAgo").getAsLong() * 60000),
                    "context", m.get("context").getAsString(), "read", readMessageIds.contains(m.get("msgId").getAsString())));
        }
        Map<Integer, Map<String, Object>> lastByPatient = new HashMap<>();
        for (Map<String, Object> m : chatMessages) {
            Map<String, Object> old = lastByPatient.get((Integer) m.get("patientId"));
            if (m.get("doctorId").equals(doctorId) && (old == null || (Long) old.get("time") <= (Long) m.get("time"))) lastByPatient.put((Integer) m.get("patientId"), m);
        }
        List<Map<String, Object>> lastChatMessageList = new ArrayList<>();
        for (Map<String, Object> m : lastByPatient.values()) {
            JsonObject patient = patient((Integer) m.get("patientId"));
            if (patient == null) continue;
            lastChatMessageList.add(map("patientId", m.get("patientId"), "name", patient.get("name").getAsString(),
                    "headImage", patient.get("headImage").getAsString(), "phone", patient.get("phone").getAsString(),
                    "time", m.get("time"), "content", m.get("messageType").equals(2) ? "[图片]" : m.get("content"),
                    "hasRead", m.get("hasRead"), "sender", m.get("sender").equals(1) ? "D" : "P"));
        }
        lastChatMessageList.sort(Comparator.comparingLong(m -> -(Long) m.get("time")));
        return map("msgInfoList", msgInfoList, "lastChatMessageList", lastChatMessageList);
    }

    private static Map<String, Object> appointment(JsonObject a, long now) {
        JsonObject patient = patient(a.get("patientId").getAsInt());
        long start = startOf(a);
        return map("orderId", a.get("orderId").getAsInt(), "patientId", a.get("patientId").getAsInt(),
                "phone", patient.get("phone").getAsString(), "patientName", patient.get("name").getAsString(),
                "patientHeadImage", patient.get("headImage").getAsString(),
                "treatTime", new SimpleDateFormat("yyyy.MM.dd HH:mm").format(start) + " - "
                        + new SimpleDateFormat("HH:mm").format(start + a.get("minutes").getAsLong() * 60000),
                "appointmentType", a.get("appointmentType").getAsString(), "therapyMode", a.get("therapyMode").getAsString(),
                "patientInformationContent", a.get("patientInformationContent").getAsString(),
                "remainTimeInSeconds", (start - now) / 1000);
    }

    private static long startOf(JsonObject appointment) {
        return startedAt + appointment.get("startsInMinutes").getAsLong() * 60000;
    }

    private static JsonObject doctorInfo() {
        return data.getAsJsonObject("doctor").getAsJsonObject("info");
    }

    private static JsonObject patient(int id) {
        for (JsonElement e : data.getAsJsonArray("patients")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject systemMessage(String msgId) {
        for (JsonElement e : data.getAsJsonArray("systemMessages")) {
            if (e.getAsJsonObject().get("msgId").getAsString().equals(msgId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static Map<String, Object> findMessage(int doctorId, int patientId, long messageId) {
        for (Map<String, Object> m : chatMessages) {
            if (m.get("doctorId").equals(doctorId) && m.get("patientId").equals(patientId) && m.get("messageId").equals(messageId)) return m;
        }
        return null;
    }

    private static Map<String, Object> message(int doctorId, int patientId, long messageId, long time, int sender, int messageType, String content, boolean hasRead) {
        return new ConcurrentHashMap<>(map("doctorId", doctorId, "patientId", patientId, "messageId", messageId, "time", time,
                "sender", sender, "messageType", messageType, "content", content, "hasRead", hasRead));
    }

    // ---------------- HTTP ----------------

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String form : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            for (String pair : form == null ? new String[0] : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void answer(HttpExchange ex, int status, Object result, String msg) throws IOException {
        Map<String, Object> body = map("code", status == 200 ? 0 : status, "msg", msg);
        if (result != null) body.put("data", result);
        send(ex, status, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    // ---------------- 工具 ----------------

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String digest(String algorithm, byte[] data) throws IOException {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /**
     * 纯色占位图 (PNG).
     */
    private static byte[] png(int width, int height, String color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
