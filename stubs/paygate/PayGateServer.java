// Stand-in for the pay servers outside the backend (billing services), one small JDK HTTP server:
//  - WeChat pay server (weixin/WxUtil):   POST /WxPayServer/{MicroPay,OrderQuery,Reverse,Refund}
//  - legacy Alipay server (alipay/AliUtil): POST /PayServer/{CreatAndPay1,PayQuery1,Cancel1,Refund1}; the trade
//    number and amount come in request_data (JniUtil's AlipayEncrypt, read back with backend.Crypto)
//  - SXPay server (util/SxPayUtil):        POST /pay/{tradepay,tradequery,traderefund}
// Every payment stays unpaid (the customer "has not confirmed") unless a test marks its customer code
// paid with setPaid(code); trades are kept in memory so queries, reversals and refunds follow them.
// Start in-process with PayGateServer.start(port) (0 = any free port); the app finds it through the
// SysParms WxPayServer / AliPayServer / SxPayServer.
package paygate;

import backend.Crypto;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayGateServer {

    /** One trade: customer code, amount (yuan), state and what was refunded. */
    static class Trade {
        final String code;
        final double amount;
        String state = "USERPAYING";
        double refunded;
        final String id;

        Trade(String code, double amount, int n) {
            this.code = code;
            this.amount = amount;
            this.id = String.format("42000%011d", n);
        }
    }

    private final Set<String> paidCodes = new HashSet<String>();
    private final Map<String, Trade> trades = new HashMap<String, Trade>();
    private HttpServer http;

    public static PayGateServer start(int port) throws IOException {
        PayGateServer s = new PayGateServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 20);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Test hook: the customer with this code confirms, so trades made with it are paid. */
    public synchronized void setPaid(String code) {
        paidCodes.add(code.trim());
    }

    /** state of the trade with this number ("SUCCESS", "USERPAYING", "REVOKED", ...), null if unknown */
    public synchronized String state(String tradeNo) {
        Trade t = trades.get(tradeNo);
        return t == null ? null : t.state;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().toLowerCase();
        JsonObject req;
        try {
            req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            req = new JsonObject();
        }
        JsonObject answer;
        synchronized (this) {
            if (path.startsWith("/wxpayserver/")) {
                answer = wx(path.substring(13), req);
            } else if (path.startsWith("/payserver/")) {
                answer = ali(path.substring(11), req);
            } else if (path.startsWith("/pay/")) {
                answer = sx(path.substring(5), req);
            } else {
                answer = null;
            }
        }
        byte[] bytes = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    private static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject o(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** a new trade, paid at once when its customer has confirmed; an existing number is kept */
    private Trade open(String tradeNo, String code, double amount) {
        Trade t = trades.get(tradeNo);
        if (t == null) {
            t = new Trade(code, amount, trades.size() + 1);
            trades.put(tradeNo, t);
        }
        return settle(t);
    }

    private Trade settle(Trade t) {
        if (t != null && t.state.equals("USERPAYING") && paidCodes.contains(t.code)) {
            t.state = "SUCCESS";
        }
        return t;
    }

    /** refunds part of a paid trade; null when it can't be refunded */
    private static String refund(Trade t, double amount) {
        if (t == null || !t.state.equals("SUCCESS")) {
            return "原交易未支付";
        }
        if (amount <= 0 || amount > t.amount - t.refunded + 1e-9) {
            return "退款金额超过可退金额";
        }
        t.refunded += amount;
        return null;
    }

    // ---------------------------------------------------------------- WeChat (amounts in fen)

    private JsonObject wx(String api, JsonObject req) {
        String no = s(req, "out_trade_no");
        JsonObject ok = o("return_code", "SUCCESS", "return_msg", "OK", "out_trade_no", no);
        if (api.equals("micropay")) {
            Trade t = open(no, s(req, "auth_code"), d(req, "total_fee") / 100);
            if (t.state.equals("SUCCESS")) {
                ok.addProperty("result_code", "SUCCESS");
                ok.addProperty("transaction_id", t.id);
            } else {
                ok.addProperty("result_code", "FAIL");
                ok.addProperty("err_code", t.state.equals("USERPAYING") ? "USERPAYING" : "TRADE_ERROR");
                ok.addProperty("err_code_des", t.state.equals("USERPAYING") ? "需要用户输入支付密码" : "交易已关闭");
            }
        } else if (api.equals("orderquery")) {
            Trade t = settle(trades.get(no));
            if (t == null) {
                return o("return_code", "SUCCESS", "result_code", "FAIL", "err_code", "ORDERNOTEXIST",
                        "err_code_des", "此交易订单号不存在");
            }
            ok.addProperty("result_code", "SUCCESS");
            ok.addProperty("trade_state", t.state.equals("USERPAYING") ? "USERPAYING" : t.state);
            ok.addProperty("transaction_id", t.id);
        } else if (api.equals("reverse")) {
            // A reversal marks even a paid trade REVOKED, and refund() then turns that trade down.
            // A trade number that was never opened still gets result_code SUCCESS, and no trade is
            // created for it.
            Trade t = trades.get(no);
            if (t != null) {
                t.state = "REVOKED";
            }
            ok.addProperty("result_code", "SUCCESS");
        } else if (api.equals("refund")) {
            String error = refund(trades.get(no), d(req, "refund_fee") / 100);
            ok.addProperty("result_code", error == null ? "SUCCESS" : "FAIL");
            ok.addProperty("err_code_des", error == null ? "" : error);
            ok.addProperty("out_refund_no", s(req, "out_refund_no"));
            ok.addProperty("refund_id", error == null ? "50000" + s(req, "out_refund_no") : "");
        } else {
            return null;
        }
        return ok;
    }

    // ---------------------------------------------------------------- legacy Alipay (the trade named in request_data)

    private JsonObject ali(String api, JsonObject req) {
        // request_data: "partner=..&out_trade_no=..&total_fee=.." under JniUtil's cipher (application key)
        JsonObject data = new JsonObject();
        String text = Crypto.decrypt(s(req, "request_data"), null);
        for (String pair : (text == null ? "" : text).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                data.addProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String no = s(data, "out_trade_no");
        Trade t = settle(trades.get("ali:" + no));
        if (api.equals("creatandpay1")) {
            t = open("ali:" + no, s(req, "bar_code"), d(data, "total_fee"));
            return o("is_success", "T", "result_code", t.state.equals("SUCCESS") ? "ORDER_SUCCESS_PAY_SUCCESS"
                    : "ORDER_SUCCESS_PAY_INPROCESS", "trade_no", t.id, "out_trade_no", no);
        } else if (api.equals("payquery1")) {
            return t == null ? o("is_success", "F", "error", "TRADE_NOT_EXIST")
                    : o("is_success", "T", "result_code", "SUCCESS", "trade_status", t.state.equals("SUCCESS")
                    ? "TRADE_SUCCESS" : t.state.equals("REVOKED") ? "TRADE_CLOSED" : "WAIT_BUYER_PAY",
                    "trade_no", t.id, "out_trade_no", no);
        } else if (api.equals("cancel1")) {
            if (t != null) {
                t.state = "REVOKED";
            }
            return o("is_success", "T", "result_code", "SUCCESS");
        } else if (api.equals("refund1")) {
            String error = refund(t, d(data, "total_fee"));
            return error == null ? o("is_success", "T", "result_code", "SUCCESS", "trade_no", t.id, "out_trade_no", no)
                    : o("is_success", "T", "result_code", "FAIL", "detail_error_des", error);
        }
        return null;
    }

    // ---------------------------------------------------------------- SXPay (amounts in yuan)

    private JsonObject sx(String api, JsonObject req) {
        String no = s(req, "out_trade_no");
        if (api.equals("tradepay") || api.equals("tradequery")) {
            Trade t = api.equals("tradepay") ? open(no, s(req, "auth_code"), d(req, "total_amount"))
                    : settle(trades.get(no));
            if (t == null) {
                return o("code", "FAIL", "msg", "交易不存在");
            }
            String status = t.state.equals("SUCCESS") ? "TRADE_SUCCESS"
                    : t.state.equals("USERPAYING") ? "WAIT_BUYER_PAY" : "TRADE_CLOSED";
            String code = api.equals("tradequery") || status.equals("TRADE_SUCCESS") ? "SUCCESS" : status;
            return o("code", code, "msg", status.equals("WAIT_BUYER_PAY") ? "等待用户付款" : "", "trade_status", status,
                    "out_trade_no", no);
        } else if (api.equals("traderefund")) {
            String error = refund(trades.get(no), d(req, "refund_amount"));
            return o("code", error == null ? "SUCCESS" : "FAIL", "msg", error == null ? "" : error);
        }
        return null;
    }
}
