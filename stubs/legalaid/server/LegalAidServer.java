/*
 * Stand-in for the legal-aid web server, which can't be had here: an in-memory store of users,
 * lawyers, cases, reply references and appointments, seeded with a few records, served over HTTP
 * on 127.0.0.1. Every reply is computed from the store and the request. It answers proxy requests
 * too (absolute request URIs) and routes on the part of the path after "legalaid/", so the app's
 * fixed addresses reach it through the http.proxyHost setting. Replies use the app's wire format:
 * {"code", "message", "result", "page", "pagecount", "api": {name: {"method", "uri"}}, "custom",
 * "next": [{"ref", "uri"}]}; serviceorder is a billing stand-in that answers unpaid unless a test
 * calls setPaymentsSucceed(true). avatar/{userid} answers a user's picture as a PNG.
 *
 * Run: mvn -q compile exec:java -Dexec.mainClass=legalaid.server.LegalAidServer -Dexec.args=8080
 */
package legalaid.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class LegalAidServer {
    static final int PAGE_SIZE = 10;
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).serializeNulls().create();

    private final HttpServer server;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Case> cases = new TreeMap<>();
    private final Map<Integer, Reference> references = new TreeMap<>();
    private final Map<Long, String> columns = new LinkedHashMap<>();
    private final List<Appointment> appointments = new ArrayList<>();
    private final Map<Long, JsonObject> queueSettings = new HashMap<>();
    private boolean paymentsSucceed;
    private long nextCaseId = 1;

    public LegalAidServer(int port) throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        LegalAidServer server = new LegalAidServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("legal-aid stand-in on 127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The billing stand-in answers unpaid unless a test turns this on. */
    public synchronized void setPaymentsSucceed(boolean succeed) {
        paymentsSucceed = succeed;
    }

    // ---------------------------------------------------------------- store

    static class User {
        final long id;
        final String name;
        final boolean lawyer;
        final String kindText;
        final String organization;
        final String regionName;
        float money;
        int freeReads;
        long prvalue;

        User(long id, String name, boolean lawyer, String kindText, String organization, String regionName) {
            this.id = id;
            this.name = name;
            this.lawyer = lawyer;
            this.kindText = kindText;
            this.organization = organization;
            this.regionName = regionName;
        }
    }

    static class Case {
        long id;
        long userid;
        String title;
        String caseNo = "";
        String plaintiff;
        String plaintiffTelephone;
        String defendant;
        String defendantTelephone = "";
        String descriptions;
        String remarks = "";
        int status;
        Long ownerLawyerid;
        Date updated = new Date();
        final List<Long> lawyers = new ArrayList<>();
        int notices;
    }

    static class Reference {
        int taskId;
        long userId;
        long ownerLawyerId;
        long columnId;
        String descriptions;
        String message;
        Date acceptTime;
        boolean free;
        int hits;
        final List<JsonObject> messages = new ArrayList<>();
        final List<Long> paidBy = new ArrayList<>();
    }

    static class Appointment {
        long userid;
        String number;
        Date applyTime;
        Date created;
        int status;
    }

    private void seed() {
        addUser(new User(10365700L, "张明", true, "执业律师", "明理律师事务所", "广州")).money = 5f;
        addUser(new User(10365701L, "李华", true, "执业律师", "正义律师事务所", "深圳"));
        addUser(new User(10365702L, "赵敏", true, "援助律师", "法援中心", "佛山"));
        addUser(new User(2001L, "王芳", false, null, null, null)).freeReads = 1;
        addCase(2001L, 16 | 64, "劳动合同纠纷", "A2015-001", null, "公司拖欠三个月工资。");
        addCase(2001L, 16 | 64, "房屋租赁纠纷", "", null, "房东拒绝退还押金。", 10365701L);
        addCase(2001L, 4, "交通事故赔偿", "", null, "电动车被撞，对方拒赔。");
        addCase(2001L, 32, "借款纠纷", "A2015-004", "材料不全", "朋友借款不还。");
        addCase(2001L, 16 | 128, "工伤认定", "A2015-005", null, "工地受伤，单位不认定工伤。");
        addCase(2001L, 16 | 128, "离婚财产分割", "A2015-006", null, "财产分割有争议。", 10365702L);
        Case processing = addCase(2001L, 16 | 64 | 256 | 512, "欠薪追讨", "A2015-007", null, "包工头欠薪。",
                10365700L, 10365701L);
        processing.ownerLawyerid = 10365700L;
        addCase(2001L, 16 | 128 | 256, "医疗纠纷", "A2015-008", null, "手术后遗症。", 10365700L).ownerLawyerid = 10365700L;
        addCase(2001L, 16 | 64 | 256, "邻里纠纷", "A2015-009", null, "噪音扰民。", 10365700L, 10365701L)
                .ownerLawyerid = 10365701L;
        for (int i = 1; i <= 12; i++) {
            addCase(2001L, 4, "待审核案件" + i, "", null, "案件描述" + i);
        }

        columns.put(1L, "劳动纠纷");
        columns.put(2L, "婚姻家庭");
        for (int i = 1; i <= 13; i++) {
            Reference ref = new Reference();
            ref.taskId = 100 + i;
            ref.userId = 2001L;
            ref.ownerLawyerId = i % 2 == 0 ? 10365701L : 10365702L;
            ref.columnId = i % 3 == 0 ? 2L : 1L;
            ref.descriptions = (ref.columnId == 2L ? "离婚后孩子抚养权问题" : "公司拖欠工资怎么办") + i;
            ref.message = "建议先协商，协商不成可申请仲裁。";
            ref.acceptTime = day(-i, 10, 0);
            ref.free = i % 4 == 0;
            for (int m = 0; m < 4; m++) {
                JsonObject msg = new JsonObject();
                boolean asker = m % 2 == 0;
                msg.addProperty("fromUserid", asker ? ref.userId : ref.ownerLawyerId);
                msg.addProperty("toUserid", asker ? ref.ownerLawyerId : ref.userId);
                msg.addProperty("msgType", asker ? 1 : 2);
                msg.addProperty("body", (asker ? "提问" : "回复") + (m + 1));
                msg.addProperty("created", format(ref.acceptTime));
                ref.messages.add(msg);
            }
            references.put(ref.taskId, ref);
        }

        addAppointment(2001L, "Q001", day(0, 9, 30), 2);
        addAppointment(2001L, "Q002", day(0, 15, 0), 8);
        addAppointment(2001L, "Q003", day(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? 1 : -1, 10, 0), 4);
        addAppointment(2001L, "Q004", day(40, 10, 0), 2);
        addAppointment(2001L, "Q005", null, 2);
    }

    private User addUser(User user) {
        users.put(user.id, user);
        return user;
    }

    private Case addCase(long userid, int status, String title, String caseNo, String remarks, String descriptions,
            Long... lawyers) {
        Case c = new Case();
        c.id = nextCaseId++;
        c.userid = userid;
        c.status = status;
        c.title = title;
        c.caseNo = caseNo;
        c.remarks = remarks == null ? "" : remarks;
        c.plaintiff = users.get(userid).name;
        c.plaintiffTelephone = "1380000" + (1000 + c.id);
        c.defendant = "某某公司";
        c.descriptions = descriptions;
        c.lawyers.addAll(List.of(lawyers));
        cases.put(c.id, c);
        return c;
    }

    private void addAppointment(long userid, String number, Date applyTime, int status) {
        Appointment a = new Appointment();
        a.userid = userid;
        a.number = number;
        a.applyTime = applyTime;
        a.created = day(0, 8, 0);
        a.status = status;
        appointments.add(a);
    }

    /** A time on the day that lies the given number of days from today. */
    private static Date day(int offset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static String format(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: its parameters (query and form body), raw body and the base of its links. */
    static class Request {
        final String route;
        final String base;
        final Map<String, String> params = new HashMap<>();
        final String body;

        Request(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf("legalaid/");
            route = at < 0 ? path : path.substring(at + "legalaid/".length());
            String host = exchange.getRequestURI().getHost() != null
                    ? exchange.getRequestURI().getRawAuthority()
                    : exchange.getRequestHeaders().getFirst("Host");
            base = "http://" + host + (at < 0 ? "/" : path.substring(0, at + "legalaid/".length()));
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        long getLong(String name) {
            String value = get(name);
            return value.isEmpty() ? 0L : Long.parseLong(value);
        }

        int page() {
            return Math.max(1, (int) getLong("page"));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            Request request = new Request(exchange);
            byte[] avatar = request.route.startsWith("avatar/") ? avatar(request.route.substring(7)) : null;
            if (avatar != null) {
                send(exchange, "image/png", avatar);
                return;
            }
            synchronized (this) {
                reply = route(request);
            }
            if (reply == null) {
                reply = reply(404, "接口不存在");
            }
        } catch (RuntimeException e) {
            reply = reply(500, String.valueOf(e));
        }
        send(exchange, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A user's picture: a PNG of one solid colour computed from the id, or null for an unknown user. */
    private synchronized byte[] avatar(String id) throws IOException {
        User user = id.matches("\\d+") ? users.get(Long.parseLong(id)) : null;
        if (user == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = (int) (user.id * 2654435761L) & 0xffffff;
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The reply to a request, or null for an unknown route (answered with code 404). */
    JsonObject route(Request r) {
        String[] parts = r.route.split("/");
        switch (parts[0]) {
            case "legalcase":
                return parts.length > 1 ? legalcase(r, parts) : null;
            case "reference":
                return "getitems".equals(r.get("method")) ? referenceItems(r) : referenceEntry(r);
            case "referencedetail":
                return referenceDetail(r);
            case "column":
                return columns();
            case "serviceorder":
                return serviceOrder(r);
            case "queue":
                return parts.length > 1 ? queue(r, parts[1]) : null;
            default:
                return null;
        }
    }

    static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    static void api(JsonObject reply, String name, String method, String uri) {
        if (!reply.has("api")) {
            reply.add("api", new JsonObject());
        }
        JsonObject api = new JsonObject();
        api.addProperty("method", method);
        api.addProperty("uri", uri);
        reply.getAsJsonObject("api").add(name, api);
    }

    /** One page of the rows, with page and pagecount. */
    static <T> JsonObject page(List<T> rows, int page, int size, Function<T, JsonElement> toJson, String resultName) {
        JsonObject reply = reply(200, "ok");
        int pageCount = Math.max(1, (rows.size() + size - 1) / size);
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            result.add(toJson.apply(rows.get(i)));
        }
        reply.add(resultName, result);
        reply.addProperty("page", page);
        reply.addProperty("pagecount", pageCount);
        reply.addProperty("total", rows.size());
        return reply;
    }

    // ---------------------------------------------------------------- cases

    private static final String[] CASE_ACTIONS = {"doauction", "setunapprove", "setauction", "setdistribution",
            "doaddlawyer", "doremovelawyer", "noticelawyer", "setProcessing", "setComplete"};

    private JsonObject legalcase(Request r, String[] parts) {
        long userid = r.getLong("userid");
        switch (parts[1]) {
            case "getnewentry":
                return caseList(r, c -> has(c, 64) && !has(c, 256));
            case "auditentry":
                return caseList(r, c -> true);
            case "distributionentry":
                return caseList(r, c -> has(c, 128));
            case "mycaseentry":
                return caseList(r, c -> c.lawyers.contains(userid) || Long.valueOf(userid).equals(c.ownerLawyerid));
            case "add":
                JsonObject entry = reply(200, "ok");
                JsonObject custom = new JsonObject();
                custom.addProperty("page_title", "添加案件");
                custom.addProperty("text_submit", "提交案件");
                custom.addProperty("text_descriptions_hint", "请描述案件经过");
                entry.add("custom", custom);
                api(entry, "doadd", "POST", r.base + "legalcase/doadd");
                return entry;
            case "doadd":
                Case added = new Case();
                added.id = nextCaseId++;
                added.userid = userid;
                added.status = (int) r.getLong("status");
                added.plaintiff = r.get("plaintiff");
                added.plaintiffTelephone = r.get("plaintiff_telephone");
                added.defendant = r.get("defendant");
                added.defendantTelephone = r.get("defendant_telephone");
                added.descriptions = r.get("descriptions");
                added.title = added.plaintiff + "诉" + added.defendant;
                cases.put(added.id, added);
                return caseReply(r, added, "提交成功");
            default:
                break;
        }
        Case c = parts.length > 2 ? cases.get(Long.parseLong(parts[2])) : null;
        if (c == null) {
            return reply(404, "案件不存在");
        }
        switch (parts[1]) {
            case "detail":
                return caseReply(r, c, "ok");
            case "lawyers":
                JsonObject reply = reply(200, "ok");
                JsonArray result = new JsonArray();
                for (long id : c.lawyers) {
                    JsonObject item = new JsonObject();
                    item.add("lawyer", lawyerJson(users.get(id)));
                    result.add(item);
                }
                reply.add("result", result);
                return reply;
            default:
                return caseAction(r, c, parts[1], userid);
        }
    }

    private JsonObject caseAction(Request r, Case c, String action, long userid) {
        String message;
        switch (action) {
            case "doauction":
                if (!has(c, 64) || has(c, 256)) {
                    return reply(400, "该案件不在竞拍中");
                }
                User bidder = users.get(userid);
                if (bidder == null || !bidder.lawyer) {
                    return reply(400, "只有律师可以竞拍");
                }
                if (!c.lawyers.contains(userid)) {
                    c.lawyers.add(userid);
                }
                message = "竞拍成功";
                break;
            case "setunapprove":
                c.status = (c.status & ~(4 | 16)) | 32;
                c.remarks = r.get("auditRemark");
                message = "已设置为审核不通过";
                break;
            case "setauction":
                c.status = (c.status & ~(4 | 32)) | 16 | 64;
                message = "已设置为竞拍案件";
                break;
            case "setdistribution":
                c.status = (c.status & ~(4 | 32)) | 16 | 128;
                message = "已设置为指派案件";
                break;
            case "doaddlawyer":
                for (String id : r.get("lawyerids").split(",")) {
                    User lawyer = id.isEmpty() ? null : users.get(Long.parseLong(id));
                    if (lawyer != null && lawyer.lawyer && !c.lawyers.contains(lawyer.id)) {
                        c.lawyers.add(lawyer.id);
                    }
                }
                message = "添加成功";
                break;
            case "doremovelawyer":
                for (String id : r.get("lawyerids").split(",")) {
                    c.lawyers.remove(Long.valueOf(id));
                }
                message = "移除成功";
                break;
            case "noticelawyer":
                if (c.lawyers.isEmpty()) {
                    return reply(400, "请先添加律师");
                }
                c.notices++;
                message = "已通知" + c.lawyers.size() + "位律师";
                break;
            case "setProcessing":
                if (c.ownerLawyerid == null) {
                    return reply(400, "案件尚未选定律师");
                }
                c.status |= 512;
                message = "处理中";
                break;
            case "setComplete":
                if (!has(c, 512)) {
                    return reply(400, "请先处理案件");
                }
                c.status |= 1024;
                message = "处理完成";
                break;
            default:
                return null;
        }
        c.updated = new Date();
        return caseReply(r, c, message);
    }

    private static boolean has(Case c, int bit) {
        return (c.status & bit) == bit;
    }

    private JsonObject caseList(Request r, Predicate<Case> filter) {
        List<Case> rows = new ArrayList<>();
        for (Case c : cases.values()) {
            if (filter.test(c)) {
                rows.add(0, c);
            }
        }
        JsonObject reply = page(rows, r.page(), PAGE_SIZE, this::caseJson, "result");
        api(reply, "avatarUri", "GET", r.base + "avatar/{userid}");
        api(reply, "detailEntry", "GET", r.base + "legalcase/detail/{primarykey}");
        return reply;
    }

    private JsonObject caseReply(Request r, Case c, String message) {
        JsonObject reply = reply(200, message);
        reply.add("result", caseJson(c));
        api(reply, "avatarUri", "GET", r.base + "avatar/{userid}");
        api(reply, "lawyerDetailUri", "GET", r.base + "lawyer?client=android");
        api(reply, "lawyerListUri", "GET", r.base + "lawyer/list?client=android");
        api(reply, "distributionentry", "GET", r.base + "legalcase/detail/" + c.id);
        for (String action : CASE_ACTIONS) {
            api(reply, action, "POST", r.base + "legalcase/" + action + "/" + c.id);
        }
        JsonObject next = new JsonObject();
        next.addProperty("ref", "getlawyers");
        next.addProperty("uri", r.base + "legalcase/lawyers/" + c.id);
        JsonArray links = new JsonArray();
        links.add(next);
        reply.add("next", links);
        return reply;
    }

    private JsonElement caseJson(Case c) {
        JsonObject json = new JsonObject();
        json.addProperty("id", c.id);
        json.addProperty("userid", c.userid);
        json.addProperty("title", c.title);
        json.addProperty("caseNo", c.caseNo);
        json.addProperty("plaintiff", c.plaintiff);
        json.addProperty("plaintiff_telephone", c.plaintiffTelephone);
        json.addProperty("defendant", c.defendant);
        json.addProperty("defendant_telephone", c.defendantTelephone);
        json.addProperty("descriptions", c.descriptions);
        json.addProperty("remarks", c.remarks);
        json.addProperty("status", c.status);
        json.addProperty("ownerLawyerid", c.ownerLawyerid);
        json.addProperty("updated", format(c.updated));
        JsonArray lawyers = new JsonArray();
        for (long id : c.lawyers) {
            lawyers.add(lawyerJson(users.get(id)));
        }
        json.add("lawyers", lawyers);
        return json;
    }

    private static JsonObject lawyerJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userid", user.id);
        json.addProperty("realName", user.name);
        json.addProperty("kindText", user.kindText);
        json.addProperty("organization", user.organization);
        json.addProperty("regionName", user.regionName);
        return json;
    }

    // ---------------------------------------------------------------- reply references

    /** Price tiers {min, price}: the highest tier whose min the message count reaches applies. */
    private static final float[][] PRICES = {{0, 1f}, {3, 2f}, {5, 3f}};
    private static final float[][] PR_VALUES = {{0, 10f}, {3, 20f}, {5, 30f}};

    private JsonObject referenceEntry(Request r) {
        JsonObject reply = reply(200, "ok");
        reply.addProperty("kind", 1);
        JsonObject priceData = new JsonObject();
        priceData.add("prices", tiers(PRICES));
        priceData.add("prvalues", tiers(PR_VALUES));
        reply.add("priceData", priceData);
        int messages = 0;
        for (Reference ref : references.values()) {
            messages += ref.messages.size();
        }
        JsonObject custom = new JsonObject();
        custom.addProperty("totalcount", String.valueOf(references.size()));
        custom.addProperty("msgcount", String.valueOf(messages));
        custom.addProperty("msgcountdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        reply.add("custom", custom);
        api(reply, "detailEntry", "GET", r.base + "referencedetail?client=android");
        api(reply, "itemsApi", "GET", r.base + "reference?client=android");
        return reply;
    }

    private static JsonArray tiers(float[][] tiers) {
        JsonArray array = new JsonArray();
        for (float[] tier : tiers) {
            JsonObject json = new JsonObject();
            json.addProperty("min", (int) tier[0]);
            json.addProperty("price", tier[1]);
            array.add(json);
        }
        return array;
    }

    private static float price(float[][] tiers, int count) {
        float price = 0;
        for (float[] tier : tiers) {
            if (count >= tier[0]) {
                price = tier[1];
            }
        }
        return price;
    }

    /** What reading all of a reference's replies costs: shown by referencedetail, charged by serviceorder. */
    private static float charge(Reference ref) {
        return ref.free ? 0 : price(PRICES, ref.messages.size());
    }

    private JsonObject referenceItems(Request r) {
        String keyword = r.get("keyword");
        long columnId = r.getLong("columnid");
        long lawyer = r.getLong("lawyer");
        List<Reference> rows = new ArrayList<>();
        for (Reference ref : references.values()) {
            if ((keyword.isEmpty() || ref.descriptions.contains(keyword) || ref.message.contains(keyword))
                    && (columnId <= 0 || ref.columnId == columnId) && (lawyer <= 0 || ref.ownerLawyerId == lawyer)) {
                rows.add(0, ref);
            }
        }
        int size = r.getLong("pagesize") > 0 ? (int) r.getLong("pagesize") : PAGE_SIZE;
        return page(rows, r.page(), size, this::referenceJson, "rows");
    }

    private JsonElement referenceJson(Reference ref) {
        User lawyer = users.get(ref.ownerLawyerId);
        JsonObject json = new JsonObject();
        json.addProperty("TaskID", ref.taskId);
        json.addProperty("AcceptTime", format(ref.acceptTime));
        json.addProperty("FullName", lawyer.name);
        json.addProperty("OwnerLawyerID", ref.ownerLawyerId);
        json.addProperty("UserID", ref.userId);
        json.addProperty("RealName", users.get(ref.userId).name);
        json.addProperty("Message", ref.message);
        json.addProperty("Descriptions", ref.descriptions);
        json.addProperty("LawFirmName", lawyer.organization);
        json.addProperty("msgCount", ref.messages.size());
        json.addProperty("Hits", ref.hits);
        json.addProperty("isFree", ref.free ? 1 : 0);
        json.addProperty("viewPrice", price(PRICES, ref.messages.size()));
        json.addProperty("viewPRValue", price(PR_VALUES, ref.messages.size()));
        return json;
    }

    private JsonObject referenceDetail(Request r) {
        Reference ref = references.get((int) r.getLong("taskid"));
        if (ref == null) {
            return reply(404, "参考不存在");
        }
        ref.hits++;
        long userid = r.getLong("userid");
        User user = users.get(userid);
        float price = charge(ref);
        JsonObject reply = reply(200, "ok");
        reply.addProperty("kind", 1);
        reply.addProperty("taskid", ref.taskId);
        reply.addProperty("userid", userid);
        reply.addProperty("charge", !ref.free);
        reply.addProperty("paid", ref.paidBy.contains(userid));
        reply.addProperty("price", price);
        reply.addProperty("freeCount", 2);
        reply.addProperty("freeReadBanlance", user == null ? 0 : user.freeReads);
        reply.addProperty("usermoney", user == null ? 0 : user.money);
        reply.addProperty("prvalue", user == null ? 0 : user.prvalue);
        reply.addProperty("defRecharge", 10);
        reply.addProperty("tradeType", 3);
        reply.addProperty("descriptions", "查看回复参考" + ref.taskId);
        reply.addProperty("tips", "查看全部回复需支付 " + price + " 元。");
        reply.addProperty("hide_right_face", false);
        reply.addProperty("hide_right_userid", true);
        JsonArray messages = new JsonArray();
        ref.messages.forEach(messages::add);
        reply.add("result", messages);
        return reply;
    }

    private JsonObject columns() {
        JsonObject reply = reply(200, "ok");
        JsonArray result = new JsonArray();
        columns.forEach((id, title) -> {
            JsonObject column = new JsonObject();
            column.addProperty("id", id);
            column.addProperty("title", title);
            result.add(column);
        });
        reply.add("result", result);
        return reply;
    }

    /** The billing stand-in: {"Code", "Message"}, unpaid unless payments were turned on. */
    private JsonObject serviceOrder(Request r) {
        User user = users.get(r.getLong("userid"));
        Reference ref = references.get((int) r.getLong("itemid"));
        JsonObject reply = new JsonObject();
        int code = 200;
        String message = "支付成功";
        if (!paymentsSucceed) {
            code = 402;
            message = "支付未完成";
        } else if (user == null || ref == null) {
            code = 404;
            message = "订单无效";
        } else if ("9".equals(r.get("paymentType"))) {
            if (user.freeReads < 1) {
                code = 400;
                message = "免费阅读次数不足";
            } else {
                user.freeReads--;
            }
        } else {
            float price = charge(ref);
            if (user.money < price) {
                code = 400;
                message = "余额不足";
            } else {
                user.money -= price;
            }
        }
        if (code == 200) {
            ref.paidBy.add(user.id);
        }
        reply.addProperty("Code", code);
        reply.addProperty("Message", message);
        return reply;
    }

    // ---------------------------------------------------------------- appointment queue

    private JsonObject queue(Request r, String action) {
        long userid = r.getLong("userid");
        switch (action) {
            case "listentry":
                int kind = (int) r.getLong("kind");
                List<Appointment> rows = new ArrayList<>();
                for (Appointment a : appointments) {
                    if (kind == 0 || (a.applyTime != null && inPeriod(a.applyTime, kind))) {
                        rows.add(a);
                    }
                }
                JsonObject reply = page(rows, r.page(), PAGE_SIZE, this::appointmentJson, "result");
                api(reply, "avatarUri", "GET", r.base + "avatar/{userid}");
                return reply;
            case "settingentry":
                JsonObject entry = reply(200, "ok");
                entry.add("result", settings(userid));
                api(entry, "dosave", "POST", r.base + "queue/dosave?userid=" + userid);
                return entry;
            case "dosave":
                JsonObject saved = GSON.fromJson(r.body, JsonObject.class);
                JsonObject stored = settings(userid);
                for (String key : new String[]{"maxdaycount", "maxdays", "workday", "openingTime", "closingTime"}) {
                    if (saved.has(key)) {
                        stored.add(key, saved.get(key));
                    }
                }
                JsonObject done = reply(200, "保存成功");
                done.add("result", stored);
                return done;
            default:
                return null;
        }
    }

    private JsonObject settings(long userid) {
        return queueSettings.computeIfAbsent(userid, id -> {
            JsonObject json = new JsonObject();
            json.addProperty("maxdaycount", 20);
            json.addProperty("maxdays", 7);
            json.addProperty("workday", "0,1,2,3,4");
            json.addProperty("openingTime", "2015-02-01 09:00:00");
            json.addProperty("closingTime", "2015-02-01 17:30:00");
            return json;
        });
    }

    /** kind 1: today, 2: this week (Monday to Sunday), 3: this month. */
    private static boolean inPeriod(Date time, int kind) {
        Calendar now = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        at.setTime(time);
        switch (kind) {
            case 1:
                return now.get(Calendar.YEAR) == at.get(Calendar.YEAR)
                        && now.get(Calendar.DAY_OF_YEAR) == at.get(Calendar.DAY_OF_YEAR);
            case 2:
                Date monday = day(-((now.get(Calendar.DAY_OF_WEEK) + 5) % 7), 0, 0);
                return !time.before(monday) && time.getTime() - monday.getTime() < 7L * 24 * 3600 * 1000;
            case 3:
                return now.get(Calendar.YEAR) == at.get(Calendar.YEAR) && now.get(Calendar.MONTH) == at.get(Calendar.MONTH);
            default:
                return true;
        }
    }

    private JsonElement appointmentJson(Appointment a) {
        JsonObject owner = new JsonObject();
        owner.addProperty("userid", a.userid);
        owner.addProperty("name", users.get(a.userid).name);
        JsonObject json = new JsonObject();
        json.add("ownerUser", owner);
        json.addProperty("number", a.number);
        json.addProperty("applyTime", format(a.applyTime));
        json.addProperty("created", format(a.created));
        json.addProperty("status", a.status);
        return json;
    }
}
