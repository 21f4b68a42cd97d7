package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pay server behind oms.mmc.pay (paths under /pay), plus the channels' own servers reporting
 * a payment: product info from pay_products.tsv, orders kept in memory, and the WeChat order check.
 * Requests carry appkey and content = Base64(JSON) (OrderCodec); answers are
 * {"status":1,"content":Base64(JSON)} or {"status":0,"msg"}. An order is paid only when a channel
 * stand-in reports it to /pay/channel/paid (a test set that channel to pay); the check answers
 * unpaid otherwise.
 */
class PayApi {
    private final Data data;
    private final AtomicInteger lastOrder = new AtomicInteger();
    /** order id -> pay_type, app_id, service_id, prepay_id, paid */
    private final Map<String, Map<String, String>> orders = new HashMap<>();

    PayApi(Data data) {
        this.data = data;
    }

    StandInServer.Reply handle(StandInServer.Request r) {
        switch (r.path) {
            case "/pay/product":
                return product(r);
            case "/pay/order":
                return order(r);
            case "/pay/channel/paid":
                return channelPaid(r);
            case "/pay/wx/check":
                return wxCheck(r);
            default:
                return StandInServer.Reply.error(404, "no such endpoint: " + r.path);
        }
    }

    /** {product_name, product_content, product_num, price_original, price_discount, discount_content} */
    private StandInServer.Reply product(StandInServer.Request r) {
        String json = content(r);
        Map<String, String> row = find(field(json, "app_id"), firstServiceId(json));
        if (row == null) {
            return refuse("没有这个产品");
        }
        boolean prize = !field(json, "prize_id").isEmpty();
        return accept(Json.map("product_name", row.get("product_name"), "product_content", row.get("product_content"),
                "product_num", row.get("product_num"), "price_original", row.get("price_original"),
                "price_discount", prize ? row.get("price_discount") : "",
                "discount_content", prize ? row.get("discount_content") : ""));
    }

    /** A new unpaid order; the answer carries what the chosen channel needs to take the payment. */
    private StandInServer.Reply order(StandInServer.Request r) {
        String json = content(r);
        String appId = field(json, "app_id");
        String serviceId = firstServiceId(json);
        Map<String, String> row = find(appId, serviceId);
        String payType = field(json, "pay_type");
        if (row == null) {
            return refuse("没有这个产品");
        }
        if (!payType.matches("[123]")) {
            return refuse("不支持的支付方式");
        }
        String orderId = String.format("ALC%08d", lastOrder.incrementAndGet());
        String price = !field(json, "prize_id").isEmpty() && !row.get("price_discount").isEmpty()
                ? row.get("price_discount") : row.get("price_original");
        Map<String, Object> reply = Json.map("order_id", orderId, "pay_type", payType);
        Map<String, String> order = new HashMap<>();
        order.put("app_id", appId);
        order.put("service_id", serviceId);
        order.put("pay_type", payType);
        if (payType.equals("1")) {
            // The order string has only out_trade_no, subject and total_fee, with no sign or
            // sign_type, whereas an order string handed to the Alipay app SDK must carry a
            // signature over its parameters.
            reply.put("order_info", "out_trade_no=" + orderId + "&subject=" + row.get("product_name")
                    + "&total_fee=" + price.replaceAll("[^0-9.]", ""));
        } else if (payType.equals("2")) {
            String prepayId = "wx" + orderId;
            order.put("prepay_id", prepayId);
            reply.put("appid", "wx_standin");
            reply.put("partnerid", "1900000000");
            reply.put("prepayid", prepayId);
            reply.put("noncestr", Integer.toHexString(orderId.hashCode()));
            reply.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reply.put("package", "Sign=WXPay");
            // The sign is a fixed string, and appid and partnerid are fixed too, whereas the
            // parameters for a WeChat Pay app payment carry a signature computed over appid,
            // partnerid, prepayid, package, noncestr and timestamp.
            reply.put("sign", "standin");
        } else {
            reply.put("tn", "tn" + orderId);
        }
        synchronized (orders) {
            orders.put(orderId, order);
        }
        return accept(reply);
    }

    /** A channel reports that the payment with that prepay id went through. */
    private StandInServer.Reply channelPaid(StandInServer.Request r) {
        String prepayId = r.need("prepay_id");
        synchronized (orders) {
            for (Map<String, String> order : orders.values()) {
                if (prepayId.equals(order.get("prepay_id"))) {
                    order.put("paid", "1");
                    return StandInServer.Reply.json(Json.map("return_code", "SUCCESS"));
                }
            }
        }
        return StandInServer.Reply.error(404, "no such prepay id");
    }

    /** {"status":1} when that order of that product and service was paid, {"status":0} otherwise. */
    private StandInServer.Reply wxCheck(StandInServer.Request r) {
        r.need("appkey");
        Map<String, String> order;
        synchronized (orders) {
            order = orders.get(r.need("ordersn"));
        }
        boolean paid = order != null && "1".equals(order.get("paid"))
                && order.get("app_id").equals(r.get("product_id")) && order.get("service_id").equals(r.get("service_id"));
        return StandInServer.Reply.json(Json.map("status", paid ? 1 : 0));
    }

    private Map<String, String> find(String appId, String serviceId) {
        for (Map<String, String> row : data.table("pay_products")) {
            if (row.get("app_id").equals(appId) && row.get("service_id").equals(serviceId)) {
                return row;
            }
        }
        return null;
    }

    private static String content(StandInServer.Request r) {
        r.need("appkey");
        try {
            return new String(Base64.getDecoder().decode(r.need("content")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new StandInServer.Reply.Failure(StandInServer.Reply.error(400, "content is not Base64"));
        }
    }

    private static StandInServer.Reply accept(Object value) {
        String content = Base64.getEncoder().encodeToString(Json.write(value).getBytes(StandardCharsets.UTF_8));
        return StandInServer.Reply.json(Json.map("status", 1, "content", content));
    }

    private static StandInServer.Reply refuse(String message) {
        return StandInServer.Reply.json(Json.map("status", 0, "msg", message));
    }

    private static final String STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";

    /** A string member of the request's flat JSON object; "" when it is absent. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*" + STRING).matcher(json);
        return m.find() ? unescape(m.group(1)) : "";
    }

    private static String firstServiceId(String json) {
        Matcher m = Pattern.compile("\"server_ids\"\\s*:\\s*\\[\\s*" + STRING).matcher(json);
        return m.find() ? unescape(m.group(1)) : "";
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                sb.append(c);
                continue;
            }
            char e = s.charAt(++i);
            if (e == 'u' && i + 4 < s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
            }
        }
        return sb.toString();
    }
}
