/*
 * Stand-in backend (see StubServer): the routes of the web screen — payment from a page and the mall
 * order shares.
 *
 * - client/payment/get_yl_set: the payment config (seed "web_payment_config"; is_open "1" = WeChat
 *   payments go through the mini program).
 * - client/payment/url_wxapp {type: peicard|hbpackage, code: wxpay, id}: the mini program and path that pay it.
 * - client/payment/order {order_id, code: wxpay|alipay|money}: pays one of the user's orders (seed
 *   "web_orders"). "money" pays from the user's balance at once (data null); wxpay/alipay keep an unpaid
 *   payment (section "web_payments") and answer the payment SDK's order.
 * - client/mall/cut/share {log_id}, client/mall/pintuan/detail {order_id}: the user's bargain and
 *   group-buy shares (seed "web_cut_logs", "web_pintuan_orders").
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.UUID;

final class WebRoutes {
    private WebRoutes() {
    }

    static void register(StubServer server) {
        server.route("client/payment/get_yl_set", req -> req.store.obj("web_payment_config").deepCopy());

        server.route("client/payment/url_wxapp", req -> {
            req.requireUser();
            String type = req.str("type");
            int id = req.num("id", 0);
            if (!"peicard".equals(type) && !"hbpackage".equals(type)) throw new StubServer.ApiError(1, "不支持的类型");
            if (!"wxpay".equals(req.str("code"))) throw new StubServer.ApiError(1, "不支持的支付方式");
            if (id <= 0) throw new StubServer.ApiError(1, "参数错误");
            JsonObject out = new JsonObject();
            out.addProperty("wxapp_id", req.store.obj("web_payment_config").get("wxapp_id").getAsString());
            out.addProperty("path", "pages/pay/index?type=" + type + "&id=" + id);
            return out;
        });

        server.route("client/payment/order", req -> {
            JsonObject user = req.requireUser();
            String code = req.str("code");
            synchronized (req.store) {
                JsonObject order = find(req.store, "web_orders", "order_id", req.str("order_id"), user);
                if ("1".equals(order.get("pay_status").getAsString())) throw new StubServer.ApiError(1, "订单已支付");
                BigDecimal amount = new BigDecimal(order.get("amount").getAsString());
                if ("money".equals(code)) {
                    BigDecimal money = new BigDecimal(user.get("money").getAsString());
                    if (money.compareTo(amount) < 0) throw new StubServer.ApiError(1, "余额不足");
                    user.addProperty("money", money.subtract(amount).toPlainString());
                    order.addProperty("pay_status", "1");
                    return null;
                }
                if (!"wxpay".equals(code) && !"alipay".equals(code)) throw new StubServer.ApiError(1, "不支持的支付方式");
                String paymentId = UUID.randomUUID().toString().replace("-", "");
                JsonObject payment = new JsonObject();
                payment.addProperty("payment_id", paymentId);
                payment.addProperty("order_id", order.get("order_id").getAsString());
                payment.addProperty("code", code);
                payment.addProperty("amount", amount.toPlainString());
                payment.addProperty("status", "unpaid");
                req.store.list("web_payments").add(payment);
                JsonObject out = new JsonObject();
                out.addProperty("appid", req.store.obj("web_payment_config").get("wx_app_id").getAsString());
                out.addProperty("partnerid", "1900000109");
                out.addProperty("prepayid", "wx" + paymentId);
                out.addProperty("noncestr", paymentId.substring(0, 16));
                out.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                out.addProperty("sign", Integer.toHexString((paymentId + amount).hashCode()));
                out.addProperty("orderinfo", "out_trade_no=" + paymentId + "&total_amount=" + amount.toPlainString());
                return out;
            }
        });

        server.route("client/mall/cut/share", req ->
                find(req.store, "web_cut_logs", "log_id", req.str("log_id"), req.requireUser()).get("share").deepCopy());
        server.route("client/mall/pintuan/detail", req ->
                find(req.store, "web_pintuan_orders", "order_id", req.str("order_id"), req.requireUser()).get("detail").deepCopy());
    }

    /** The user's entry of a section whose key field is value; refused when there is none. */
    private static JsonObject find(Store store, String section, String key, String value, JsonObject user) {
        for (JsonElement e : store.list(section)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(key).getAsString().equals(value) && o.get("uid").getAsString().equals(user.get("id").getAsString())) return o;
        }
        throw new StubServer.ApiError(1, "记录不存在");
    }
}
