/*
 * Stand-in for the care platform's server, which can't be had here: a small working replacement
 * that answers the app's signed "report" envelopes over HTTP on this machine's loopback, keeps its
 * state in memory (seeded from stubs/platform-data.json), prints SMS codes on its console in place
 * of the SMS gateway, and publishes new-order notices to the carers' queues on the RabbitMQ broker.
 * Start: java platformstub.PlatformServer [port]; each line on its standard input
 * "<hospital_id> [employer phone]" is a new order from the patient side.
 */
package platformstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.MD5;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class PlatformServer {

    /** Calls that need no session token. */
    private static final List<String> OPEN_CODES = Arrays.asList(
            "3001101001", "3001101002", "3001101003", "3001101004", "3001101005", "3001101006", "3001101011");
    private static final long HOUR = 3600_000L;

    private final HttpServer http;
    private final String rabbitHost = System.getProperty("platform.rabbit.host", "localhost");
    private final int rabbitPort = Integer.getInteger("platform.rabbit.port", 5672);
    private final JSONArray cities;
    private final JSONArray hospitals;
    private final JSONArray carers;
    private final JSONArray orders;
    private final JSONArray settingItems;
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> images = new HashMap<>();
    private final Random random = new Random();
    private int nextOrder = 1;

    /**
     * Loads the seed file and listens on the loopback address; port 0 takes a free one.
     */
    public PlatformServer(int port, String dataFile) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        cities = data.getJSONArray("cities");
        hospitals = data.getJSONArray("hospitals");
        carers = data.getJSONArray("carers");
        orders = data.getJSONArray("orders");
        settingItems = data.getJSONArray("setting_items");
        for (Object carer : carers) {
            ((JSONObject) carer).put("settings", JSON.parseArray(settingItems.toJSONString()));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                System.getProperty("platform.data", "stubs/platform-data.json"));
        System.out.println("Platform stand-in: set the app's server address (ADDRESSURL) to " + server.authUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+");
            if (parts[0].matches("\\d+")) {
                System.out.println("new order " + server.newOrder(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : "", "住院部", "2026-12-20 08:00"));
            }
        }
    }

    public String authUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/hospital-auth/rpc.api";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to a phone, as the carer would read it off the phone. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A carer's record, for the checks a tester makes by looking at the platform. */
    public synchronized JSONObject carer(String phone) {
        return find(carers, c -> phone.equals(c.getString("phone_number")));
    }

    public synchronized JSONObject order(String orderId) {
        return find(orders, o -> orderId.equals(o.getString("order_id")));
    }

    /**
     * A patient books a carer at a hospital: the order opens (status 0) and every online carer who
     * chose that hospital gets a notice on the push queue.
     */
    public synchronized String newOrder(int hospitalId, String employerPhone, String bed, String startTime) throws IOException {
        JSONObject order = new JSONObject();
        String orderId = "HG" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("9%03d", nextOrder++);
        order.put("order_id", orderId);
        order.put("hospital_id", hospitalId);
        order.put("order_status", 0);
        order.put("bed", bed);
        order.put("phone_number", employerPhone);
        order.put("start_time", startTime);
        order.put("create_time", System.currentTimeMillis());
        orders.add(order);
        List<JSONObject> online = carers.stream().map(c -> (JSONObject) c)
                .filter(c -> c.getIntValue("hire_flag") == 1 && c.getJSONArray("hospital_ids").contains(hospitalId))
                .collect(Collectors.toList());
        if (!online.isEmpty()) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(rabbitHost);
            factory.setPort(rabbitPort);
            try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
                for (JSONObject carer : online) {
                    String queue = "carer." + carer.getLongValue("carer_id");
                    channel.queueDeclare(queue, true, false, false, null);
                    channel.basicPublish("", queue, null, JSON.toJSONBytes(message(order)));
                }
            } catch (TimeoutException e) {
                throw new IOException(e);
            }
        }
        return orderId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/map")) {
            type = "text/html; charset=utf-8";
            reply = ("<html><body><h3>" + exchange.getRequestURI().getQuery() + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            JSONObject response;
            try {
                response = answer(exchange, host);
            } catch (RuntimeException e) {
                response = fail(e.getMessage() == null ? e.toString() : e.getMessage());
            }
            reply = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JSONObject answer(HttpExchange exchange, String host) throws IOException {
        String report = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("report=")) {
                report = URLDecoder.decode(pair.substring(7), "utf-8");
            }
        }
        byte[] upload = readAll(exchange.getRequestBody());
        if (report == null) {
            return fail("缺少报文");
        }
        JSONObject envelope = JSON.parseObject(report);
        JSONObject header = envelope.getJSONObject("header");
        JSONObject body = envelope.getJSONObject("body");
        String sign = header.getString("sign");
        // The app signs the envelope's text while its sign is empty, then fills the sign in.
        if (sign == null || !sign.equals(MD5.getSign(report.replace("\"sign\":\"" + sign + "\"", "\"sign\":\"\"")))) {
            return fail("签名校验失败");
        }
        String traCode = header.getString("tra_code");
        System.out.println("[platform] " + traCode + " " + body);
        synchronized (this) {
            JSONObject carer = null;
            if (!OPEN_CODES.contains(traCode)) {
                Long carerId = tokens.get(body.getString("token"));
                if (carerId == null) {
                    return fail("登录已失效，请重新登录");
                }
                carer = find(carers, c -> c.getLongValue("carer_id") == carerId);
            }
            int page = header.getIntValue("curr_page") > 0 ? header.getIntValue("curr_page") : 1;
            int size = header.getIntValue("page_size") > 0 ? header.getIntValue("page_size") : 20;
            return call(traCode, body, carer, page, size, host, exchange.getRequestHeaders().getFirst("Content-Type"), upload);
        }
    }

    private JSONObject call(String traCode, JSONObject body, JSONObject carer, int page, int size, String host,
                            String contentType, byte[] upload) {
        String phone = body.getString("phone_number");
        switch (traCode) {
            case "3001101005": { // sign in
                JSONObject account = carer(phone == null ? "" : phone);
                if (account == null || !account.getString("password").equals(body.getString("password"))) {
                    return fail("账号或密码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, account.getLongValue("carer_id"));
                return ok(user(account, token, host));
            }
            case "3001101008": // token check
                return ok(user(carer, body.getString("token"), host));
            case "3001101001": { // send an SMS code
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return fail("手机号格式错误");
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, code);
                System.out.println("[SMS] " + phone + " 验证码 " + code);
                return ok(new JSONObject());
            }
            case "3001101002": // check the SMS code
                return codeMatches(body) ? ok(new JSONObject()) : fail("验证码错误");
            case "3001101003": { // register, or set a forgotten password, with a valid code
                if (!codeMatches(body)) {
                    return fail("验证码错误或已失效");
                }
                smsCodes.remove(phone);
                JSONObject account = carer(phone);
                if (account == null) {
                    account = new JSONObject();
                    account.put("carer_id", 1001 + carers.size());
                    account.put("phone_number", phone);
                    account.put("cert_status", "0");
                    account.put("default_city_id", 1);
                    account.put("credit_base", 100);
                    account.put("hire_flag", 0);
                    account.put("hospital_ids", new JSONArray());
                    account.put("settings", JSON.parseArray(settingItems.toJSONString()));
                    account.put("introducer_phone", body.getString("introducer_phone"));
                    carers.add(account);
                } else {
                    dropTokens(account);
                }
                account.put("password", body.getString("password"));
                JSONObject result = new JSONObject();
                result.put("phone_number", phone);
                return ok(result);
            }
            case "3001101006": { // change the password with the old one
                JSONObject account = carer(phone == null ? "" : phone);
                if (account == null || !account.getString("password").equals(body.getString("old_password"))) {
                    return fail("原密码错误");
                }
                account.put("password", body.getString("new_password"));
                dropTokens(account);
                return ok(user(account, null, host));
            }
            case "3001101011": { // ID image upload
                byte[] file = filePart(contentType, upload);
                if (file == null || file.length == 0) {
                    return fail("图片上传失败");
                }
                String imageId = UUID.randomUUID().toString().replace("-", "");
                images.put(imageId, body.getString("colName") + ":" + file.length);
                JSONObject result = new JSONObject();
                result.put("imageId", imageId);
                return ok(result);
            }
            case "3001101004": { // identity recognition
                JSONObject account = carer(phone == null ? "" : phone);
                if (account == null || !images.containsKey(body.getString("a_img")) || !images.containsKey(body.getString("b_img"))) {
                    return fail("认证资料不完整");
                }
                String idCard = body.getString("id_card");
                account.put("real_name", body.getString("real_name"));
                account.put("id_card", idCard);
                account.put("cert_status", idCard != null && idCard.matches("\\d{17}[\\dXx]") ? "2" : "3");
                return ok(account.getString("cert_status"));
            }
            case "3001101015": // nickname
                carer.put("show_name", body.getString("show_name"));
                return ok("");
            case "3001101016": // setting items
                return ok(page(carer.getJSONArray("settings"), page, size));
            case "3001101017": { // change a setting
                JSONObject item = find(carer.getJSONArray("settings"), s -> s.getString("carer_property_id").equals(body.getString("carer_property_id")));
                String value = body.getString("carer_property_value");
                if (item == null || !("0".equals(value) || "1".equals(value))) {
                    return fail("设置项不存在");
                }
                item.put("carer_property_value", value);
                return ok("");
            }
            case "3001101031": { // push connection
                JSONObject result = new JSONObject();
                result.put("host", rabbitHost);
                result.put("port", rabbitPort);
                result.put("virtual_host", "/");
                result.put("user_name", "guest");
                result.put("password", "guest");
                result.put("queue_name", "carer." + carer.getLongValue("carer_id"));
                return ok(result);
            }
            case "3003101014": // cities
                return ok(cities);
            case "3003101006": { // hospitals of a city, by keyword
                String keyword = body.getString("keyword") == null ? "" : body.getString("keyword");
                JSONArray chosen = carer.getJSONArray("hospital_ids");
                List<Object> list = new ArrayList<>();
                for (Object o : hospitals) {
                    JSONObject hospital = (JSONObject) o;
                    if (hospital.getIntValue("city_id") == body.getIntValue("city_id")
                            && (hospital.getString("hospital_name").contains(keyword) || hospital.getString("address").contains(keyword))) {
                        JSONObject row = (JSONObject) hospital.clone();
                        row.put("is_select", chosen.contains(hospital.getIntValue("hospital_id")) ? 1 : 0);
                        list.add(row);
                    }
                }
                return ok(page(list, page, size));
            }
            case "3003101007": // chosen hospital ids
                return ok(carer.getJSONArray("hospital_ids"));
            case "3003101003": { // go online with the chosen hospitals, or offline
                if (body.getIntValue("hire_flag") == 0) {
                    JSONArray ids = body.getJSONArray("hospital_ids");
                    if (ids == null || ids.isEmpty()) {
                        return fail("请先选择医院");
                    }
                    carer.put("hospital_ids", ids);
                    carer.put("hire_flag", 1);
                } else {
                    carer.put("hire_flag", 0);
                }
                return ok(String.valueOf(carer.getIntValue("hire_flag")));
            }
            case "3003101008": { // the carer's orders; book_flag 1: only those still in hand
                boolean book = body.getIntValue("book_flag") == 1;
                List<Object> list = mine(carer).stream()
                        .filter(o -> !book || (o.getIntValue("order_status") >= 1 && o.getIntValue("order_status") <= 4))
                        .map(o -> {
                            JSONObject row = new JSONObject();
                            row.put("order_id", o.getString("order_id"));
                            row.put("hospital", hospital(o).getString("hospital_name"));
                            row.put("order_status", o.getIntValue("order_status"));
                            row.put("create_time", o.getLongValue("create_time"));
                            return row;
                        }).collect(Collectors.toList());
                return ok(page(list, page, size));
            }
            case "3003101009": { // order details
                JSONObject order = order(body.getString("order_id"));
                if (order == null || order.getLongValue("carer_id") != carer.getLongValue("carer_id")) {
                    return fail("订单不存在");
                }
                JSONObject info = new JSONObject();
                for (String key : new String[]{"order_id", "start_time", "end_time", "price", "unit", "total_price", "order_status"}) {
                    info.put(key, order.get(key));
                }
                info.put("address", hospital(order).getString("hospital_name") + " " + order.getString("bed"));
                return ok(info);
            }
            case "3003101010": // order status change
                return changeStatus(carer, body);
            case "3003101012": { // open orders at the carer's hospitals
                JSONArray chosen = carer.getJSONArray("hospital_ids");
                List<Object> list = orders.stream().map(o -> (JSONObject) o)
                        .filter(o -> o.getIntValue("order_status") == 0 && chosen.contains(o.getIntValue("hospital_id")))
                        .sorted((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")))
                        .map(this::message).collect(Collectors.toList());
                return ok(page(list, page, size));
            }
            case "3001101012": { // grab an order
                JSONObject order = order(body.getString("order_id"));
                if (order == null || order.getIntValue("order_status") != 0) {
                    return fail("订单已被抢");
                }
                order.put("order_status", 1);
                order.put("carer_id", carer.getLongValue("carer_id"));
                return ok("");
            }
            case "1003101013": { // order notice
                JSONObject order = order(body.getString("order_id"));
                if (order == null) {
                    return fail("订单不存在");
                }
                JSONObject result = message(order);
                result.put("location_url", "http://" + host + "/map?hospital_id=" + order.getIntValue("hospital_id"));
                return ok(result);
            }
            case "3003101013": { // credit: base, +2 a paid order, -5 a given-up or cancelled one
                int credit = carer.getIntValue("credit_base");
                for (JSONObject order : mine(carer)) {
                    credit += order.getIntValue("order_status") == 6 ? 2 : order.getIntValue("order_status") == 5 ? -5 : 0;
                }
                JSONObject result = new JSONObject();
                result.put("credit_points", credit);
                return ok(result);
            }
            case "3003101016": { // earnings: the totals of the paid orders
                BigDecimal total = null;
                for (JSONObject order : mine(carer)) {
                    if (order.getIntValue("order_status") == 6) {
                        total = (total == null ? BigDecimal.ZERO : total).add(order.getBigDecimal("total_price"));
                    }
                }
                JSONObject result = new JSONObject();
                result.put("total_price", total);
                return ok(result);
            }
            default:
                return fail("不支持的交易: " + traCode);
        }
    }

    /**
     * The order's rules: 1 grabbed -> 2 accepted at a price or 5 given up; 2 -> 3 in service or 5
     * cancelled; 3 -> 4 ended (total = price x started units); 4 -> 6 paid offline, or stays 4
     * awaiting online pay.
     */
    private JSONObject changeStatus(JSONObject carer, JSONObject body) {
        JSONObject order = order(body.getString("order_id"));
        if (order == null || order.getLongValue("carer_id") != carer.getLongValue("carer_id")) {
            return fail("订单不存在");
        }
        int from = order.getIntValue("order_status");
        int to = body.getIntValue("order_status");
        int pay = body.getIntValue("pay_method");
        boolean allowed = (from == 1 && (to == 2 || to == 5)) || (from == 2 && (to == 3 || to == 5)) || (from == 3 && to == 4)
                || (from == 4 && ((to == 6 && pay == 1) || (to == 4 && pay == 2)));
        if (!allowed) {
            return fail("订单当前状态不能进行此操作");
        }
        long now = System.currentTimeMillis();
        if (to == 2) {
            BigDecimal price;
            try {
                price = new BigDecimal(body.getString("price"));
            } catch (RuntimeException e) {
                return fail("请输入正确的价格");
            }
            order.put("price", price.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
            order.put("unit", body.getIntValue("unit"));
        } else if (to == 3) {
            order.put("service_start", now);
        } else if (to == 4 && from == 3) {
            long unit = order.getIntValue("unit") == 1 ? HOUR : 24 * HOUR;
            long units = Math.max(1, (now - order.getLongValue("service_start") + unit - 1) / unit);
            order.put("end_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
            order.put("total_price", order.getBigDecimal("price").multiply(BigDecimal.valueOf(units)).toPlainString());
        }
        if (pay != 0) {
            order.put("pay_method", pay);
        }
        order.put("order_status", to);
        return ok("");
    }

    private JSONObject user(JSONObject carer, String token, String host) {
        JSONObject user = new JSONObject();
        for (String key : new String[]{"carer_id", "hire_flag", "cert_status", "default_city_id", "phone_number", "real_name", "id_card"}) {
            user.put(key, carer.get(key));
        }
        user.put("token", token);
        user.put("api_url", "http://" + host + "/hospital-api/rpc.api");
        user.put("default_city_name", find(cities, c -> c.getIntValue("city_id") == carer.getIntValue("default_city_id")).getString("area_name"));
        return user;
    }

    private JSONObject message(JSONObject order) {
        JSONObject message = new JSONObject();
        String hospitalName = hospital(order).getString("hospital_name");
        message.put("order_id", order.getString("order_id"));
        message.put("order_status", order.getIntValue("order_status"));
        message.put("hospital_name", hospitalName);
        message.put("hospital", hospitalName + " " + order.getString("bed"));
        message.put("start_time", order.getString("start_time"));
        message.put("phone_number", order.getString("phone_number"));
        return message;
    }

    private List<JSONObject> mine(JSONObject carer) {
        return orders.stream().map(o -> (JSONObject) o)
                .filter(o -> o.getLongValue("carer_id") == carer.getLongValue("carer_id"))
                .sorted((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")))
                .collect(Collectors.toList());
    }

    private JSONObject hospital(JSONObject order) {
        return find(hospitals, h -> h.getIntValue("hospital_id") == order.getIntValue("hospital_id"));
    }

    private boolean codeMatches(JSONObject body) {
        String code = smsCodes.get(body.getString("phone_number"));
        return code != null && code.equals(body.getString("valid_code"));
    }

    private void dropTokens(JSONObject account) {
        tokens.values().removeIf(id -> id == account.getLongValue("carer_id"));
    }

    private static JSONObject find(List<Object> list, Predicate<JSONObject> test) {
        for (Object o : list) {
            if (test.test((JSONObject) o)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static List<Object> page(List<?> list, int page, int size) {
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The bytes of the multipart request's file part. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject ok(Object body) {
        JSONObject response = new JSONObject();
        response.put("code", "0000");
        response.put("msg", "成功");
        response.put("body", body);
        return response;
    }

    private static JSONObject fail(String msg) {
        JSONObject response = new JSONObject();
        response.put("code", "9999");
        response.put("msg", msg);
        return response;
    }
}
