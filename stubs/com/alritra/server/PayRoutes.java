/*
 * Part of the game-server stand-in (see GameServer): products and orders, in place of the maker's
 * pay server. Each product lists the pay types it may be bought with. An order stays unpaid: only
 * markPaid, which a test calls itself, pays it.
 */
package com.alritra.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayRoutes {
    private static final String WEIXIN = "weixin";
    private static final String QR_CODE = "alipay";
    private static final Map<String, String> TYPE_NAMES = new LinkedHashMap<>();

    static {
        TYPE_NAMES.put(WEIXIN, "微信支付");
        TYPE_NAMES.put(QR_CODE, "支付宝扫码支付");
    }

    private static class Product {
        final String prodId, prodName, prodPrice;
        final List<String> payTypes;

        Product(String prodId, String prodName, String prodPrice, String... payTypes) {
            this.prodId = prodId;
            this.prodName = prodName;
            this.prodPrice = prodPrice;
            this.payTypes = Arrays.asList(payTypes);
        }
    }

    private static class Order {
        String uid, orderId, prodId, prodName, prodPrice, prodCount, chargeType, gameOrderId;
        volatile boolean paid;
    }

    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicLong nextOrder = new AtomicLong(1);
    private final GameServer server;

    public PayRoutes(GameServer server) {
        this.server = server;
        add(new Product("diamond_60", "60钻石", "6.00", WEIXIN, QR_CODE));
        add(new Product("diamond_300", "300钻石", "30.00", WEIXIN, QR_CODE));
        add(new Product("month_card", "月卡", "30.00", WEIXIN));
        server.route("/pay/products", this::products);
        server.route("/pay/order", this::order);
        server.route("/pay/query", this::query);
    }

    /** Pays the order; false when there is no such order. */
    public boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.paid = true;
        GameServer.log("order " + orderId + " paid");
        return true;
    }

    private void add(Product product) {
        products.put(product.prodId, product);
    }

    /** All products, or with prodId only that one. */
    private JSONObject products(GameServer.Request request) throws Exception {
        String prodId = request.get("prodId");
        JSONArray list = new JSONArray();
        for (Product product : products.values()) {
            if (prodId.isEmpty() || prodId.equals(product.prodId)) {
                JSONArray types = new JSONArray();
                for (String type : product.payTypes) {
                    types.put(new JSONObject().put("paytype", type).put("name", TYPE_NAMES.get(type)));
                }
                list.put(new JSONObject().put("prodId", product.prodId).put("prodName", product.prodName)
                        .put("prodPrice", product.prodPrice).put("types", types));
            }
        }
        if (list.length() == 0) {
            return GameServer.fail(2001, "unknown product " + prodId);
        }
        return GameServer.ok(new JSONObject().put("products", list));
    }

    /** Creates an unpaid order of a product for one of its pay types. */
    private JSONObject order(GameServer.Request request) throws Exception {
        String uid = server.accounts.uidForToken(request.get("token"));
        if (uid == null) {
            return GameServer.fail(1001, "unknown token");
        }
        Product product = products.get(request.get("prodId"));
        if (product == null) {
            return GameServer.fail(2001, "unknown product " + request.get("prodId"));
        }
        String payType = request.get("paytype");
        if (!product.payTypes.contains(payType)) {
            return GameServer.fail(2003, "pay type " + payType + " not offered for " + product.prodId);
        }
        Order order = new Order();
        order.uid = uid;
        order.orderId = "T" + System.currentTimeMillis() + nextOrder.getAndIncrement();
        order.prodId = product.prodId;
        order.prodName = request.get("prodName");
        order.prodPrice = request.get("prodPrice");
        order.prodCount = request.get("prodCount");
        order.chargeType = payType;
        order.gameOrderId = request.get("gameOrderId");
        orders.put(order.orderId, order);

        JSONObject chargeData = new JSONObject();
        // The prepayid is made up here, and the sign is an MD5 of this JSON text in upper-case hex
        // rather than WeChat Pay's signature over the sorted key=value pairs with the merchant
        // key, so WeChat cannot pay with these fields.
        if (WEIXIN.equals(payType)) {
            chargeData.put("appid", request.get("wxappId"))
                    .put("partnerid", "1900000109")
                    .put("prepayid", "wx" + order.orderId)
                    .put("package", "Sign=WXPay")
                    .put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            chargeData.put("sign", md5(chargeData.toString()));
        } else {
            chargeData.put("url", server.url() + "pay/code/" + order.orderId);
        }
        return GameServer.ok(new JSONObject().put("orderInfo", new JSONObject()
                .put("platformOrderId", order.orderId)
                .put("prodName", order.prodName)
                .put("prodPrice", order.prodPrice)
                .put("chargeType", payType)
                .put("chargeData", chargeData)));
    }

    /** The user's own order and whether it is paid. */
    private JSONObject query(GameServer.Request request) throws Exception {
        String uid = server.accounts.uidForToken(request.get("token"));
        if (uid == null) {
            return GameServer.fail(1001, "unknown token");
        }
        Order order = orders.get(request.get("orderId"));
        if (order == null || !uid.equals(order.uid)) {
            return GameServer.fail(2002, "unknown order " + request.get("orderId"));
        }
        boolean paid = order.paid;
        return GameServer.ok(new JSONObject().put("info", paid ? "paid" : "order not paid")
                .put("order", new JSONObject()
                        .put("platformOrderId", order.orderId)
                        .put("prodId", order.prodId)
                        .put("prodName", order.prodName)
                        .put("prodPrice", order.prodPrice)
                        .put("prodCount", order.prodCount)
                        .put("chargeType", order.chargeType)
                        .put("gameOrderId", order.gameOrderId)
                        .put("paid", paid)));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }
}
