// Stand-in for the POS cloud backend: platform/api/* (handshake, activation, version, Alipay) and
// client/clientsystem/* (login, passwords, supervisor grant, account binding, peripherals, settings).
package backend;

import static backend.DataStore.arr;
import static backend.DataStore.bool;
import static backend.DataStore.byId;
import static backend.DataStore.byKey;
import static backend.DataStore.d;
import static backend.DataStore.i;
import static backend.DataStore.l;
import static backend.DataStore.o;
import static backend.DataStore.page;
import static backend.DataStore.s;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Session;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

final class SystemApi {

    private SystemApi() {
    }

    static void register(BackendServer s) {
        s.route("platform/api/clientsystem/shakehands", false, SystemApi::shakehands);
        s.route("platform/api/clientsystem/activateinit", false, SystemApi::activateInit);
        s.route("platform/api/clientsystem/activatetenant", false, SystemApi::activateTenant);
        s.route("platform/api/clientsystem/version", false, SystemApi::version);
        s.route("platform/api/clientalipay/alipaycommit", true, SystemApi::alipayCommit);
        s.route("client/clientsystem/testconnection", false, c -> o());
        s.route("client/clientsystem/login", false, SystemApi::login);
        s.route("client/clientsystem/logout", true, SystemApi::logout);
        s.route("client/clientsystem/updatepass", true, SystemApi::updatePass);
        s.route("client/clientsystem/cashiergrant", true, SystemApi::cashierGrant);
        s.route("client/clientsystem/OperatorBindGet", true, SystemApi::bindGet);
        s.route("client/clientsystem/OperatorBindAdd", true, SystemApi::bindAdd);
        s.route("client/clientsystem/OperatorBindDelete", true, SystemApi::bindDelete);
        s.route("client/clientsystem/billprinters", true, c -> peripherals(c, c.db.billPrinters, "BillPrinters"));
        s.route("client/clientsystem/posdisplaies", true, c -> peripherals(c, c.db.posDisplaies, "PosDisplaies"));
        s.route("client/clientsystem/GetScalesSetting", true, c -> o("ElectronicScale", c.db.scaleSetting));
        s.route("client/clientsystem/clientsetting", true, SystemApi::clientSetting);
        s.route("client/clientsystem/clientinfo", true, SystemApi::clientInfo);
    }

    // ---------------------------------------------------------------- handshake and login

    private static void checkApp(Call c) {
        String app = s(c.db.platform, "AppName");
        if (!app.isEmpty() && !app.equals(s(c.req, "AppName"))) {
            throw new Fail("应用未授权: " + s(c.req, "AppName"));
        }
    }

    private static void checkActivated(Call c) {
        if (!bool(c.db.tenant, "Activated")) {
            throw new Fail("商户[" + s(c.db.tenant, "Code") + "]尚未激活，请先激活", o("RegisterType", "0"));
        }
    }

    private static JsonObject shakehands(Call c) {
        checkApp(c);
        String plain = Crypto.decrypt(s(c.req, "TenantCode"), Crypto.APP_KEY);
        if (plain == null) {
            throw new Fail("商户信息无法识别");
        }
        String[] parts = plain.split("\t", -1);
        String tenantCode = parts[0].trim();
        String operatorCode = parts.length > 1 ? parts[1].trim() : "";
        if (!tenantCode.equalsIgnoreCase(s(c.db.tenant, "Code"))) {
            throw new Fail("商户[" + tenantCode + "]不存在");
        }
        if (!bool(c.db.tenant, "Activated")) {
            // not activated yet: the client asks activateinit and shows its activation dialog
            return o("Shakehands", "", "HexOperatorId", "", "HostName", "", "RegisterType", "0");
        }
        JsonObject op = byKey(c.db.operators, "Code", operatorCode);
        String token = s(c.db.tenant, "Code") + "\t" + BackendServer.random(16);
        c.server.handshakes.put(token, operatorCode);
        return o("Shakehands", token, "HexOperatorId", op == null ? "" : Long.toHexString(l(op, "Id")),
                "HostName", c.server.hostName(), "RegisterType", "1");
    }

    private static JsonObject login(Call c) {
        checkApp(c);
        DataStore db = c.db;
        String token = s(c.req, "SessionKey");
        if (!c.server.handshakes.containsKey(token)) {
            throw new Fail("握手信息已失效，请重新登录");
        }
        if (!s(c.req, "TenantCode").equalsIgnoreCase(s(db.tenant, "Code"))) {
            throw new Fail("商户代码错误");
        }
        checkActivated(c);
        String who = Crypto.decrypt(s(c.req, "OperatorCode"), Crypto.APP_KEY);
        JsonObject op = null;
        if (who != null && who.startsWith("N")) {
            op = byKey(db.operators, "Code", who.substring(1));
        } else if (who != null && who.startsWith("Y")) {
            try {
                op = byId(db.operators, Long.parseLong(who.substring(1), 16));
            } catch (NumberFormatException e) {
                op = null;
            }
        }
        if (op == null) {
            throw new Fail("员工账号不存在");
        }
        String password = Crypto.decrypt(s(c.req, "Password"), Crypto.APP_KEY);
        if (!s(op, "Password").equals(password)) {
            throw new Fail("员工密码错误");
        }
        if (!s(op, "Status").equals("0")) {
            throw new Fail("员工账号已停用");
        }
        c.server.handshakes.remove(token);
        String loginCode = BackendServer.random(16);
        c.server.sessions.put(loginCode, new Session(loginCode, op));
        JsonObject push = db.platform.getAsJsonObject("PushServer");
        String pushText = s(push, "Host") + ":" + s(push, "Port") + "\t" + s(push, "User") + "\t" + s(push, "Password");
        int grant = i(op, "PosGrant");
        return o("TenantId", s(db.tenant, "Id"), "TenantCode", s(db.tenant, "Code"), "TenantName", s(db.tenant, "Name"),
                "TenantKey", s(db.tenant, "TenantKey"), "LoginCode", loginCode, "ValidDate", s(db.tenant, "ValidDate"),
                "TimeZone", timeZone(), "BranchId", s(db.branch, "Id"), "BranchCode", s(db.branch, "Code"),
                "BranchName", s(db.branch, "Name"), "ClientCode", s(db.branch, "ClientCode"),
                "OperatorId", s(op, "Id"), "OperatorCode", s(op, "Code"), "OperatorName", s(op, "Name"),
                "IsCashier", s(op, "IsCashier"), "PosGrant", grant, "SheetGrant", i(op, "SheetGrant"),
                "DiscountLimit", i(op, "DiscountLimit"), "IsRecharge", (grant & 0x1000) != 0 ? "Y" : "N",
                "MaxChangeAmount", DataStore.d(db.tenant, "MaxChangeAmount"),
                "PushServer", Base64.getEncoder().encodeToString(pushText.getBytes(StandardCharsets.UTF_8)));
    }

    /** The server's own zone as "GMT+hh:mm", so the client's tenant clock is the server's clock. */
    private static String timeZone() {
        int minutes = TimeZone.getDefault().getOffset(new Date().getTime()) / 60000;
        return String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    private static JsonObject logout(Call c) {
        c.server.sessions.remove(c.session.loginCode);
        return o();
    }

    // ---------------------------------------------------------------- activation and version

    private static JsonObject activateInit(Call c) {
        JsonObject p = c.db.platform;
        return o("ProductTypeList", arr(p, "ProductTypeList"), "RetailIndustryList", arr(p, "RetailIndustryList"),
                "RestaurantIndustryList", arr(p, "RestaurantIndustryList"));
    }

    private static boolean listHas(JsonArray list, String value) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), "Value").equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject activateTenant(Call c) {
        checkApp(c);
        JsonObject t = c.db.tenant;
        if (!s(c.req, "TenantCode").trim().equalsIgnoreCase(s(t, "Code"))) {
            throw new Fail("商户[" + s(c.req, "TenantCode") + "]不存在");
        }
        String password = Crypto.decrypt(s(c.req, "Password"), Crypto.APP_KEY);
        if (!s(t, "AdminPassword").equals(password) && byKey(c.db.operators, "Password", password) == null) {
            throw new Fail("激活密码错误");
        }
        if (bool(t, "Activated")) {
            throw new Fail("商户已激活，无需重复激活");
        }
        String type = s(c.req, "ProductType");
        String industry = s(c.req, "IndustryId");
        if (!listHas(arr(c.db.platform, "ProductTypeList"), type)) {
            throw new Fail("产品类型无效");
        }
        String industries = type.equals("0") ? "RetailIndustryList" : "RestaurantIndustryList";
        if (!listHas(arr(c.db.platform, industries), industry)) {
            throw new Fail("行业无效");
        }
        t.addProperty("Activated", true);
        t.addProperty("ProductType", type);
        t.addProperty("IndustryId", industry);
        return o();
    }

    private static byte[] packageBytes(JsonObject v) {
        StringBuilder sb = new StringBuilder();
        sb.append("TaltetroCloudPos update package ").append(s(v, "Version")).append('\n');
        sb.append(s(v, "Description")).append('\n');
        // padded to a package's size, so that the client's download shows its progress
        return Arrays.copyOf(sb.toString().getBytes(StandardCharsets.UTF_8), 64 * 1024);
    }

    private static JsonObject version(Call c) {
        JsonObject v = c.db.platform.getAsJsonObject("Version");
        String url = "http://" + c.server.hostName() + "/download/" + s(v, "FileName");
        boolean newer = c.req.has("VersionCode") ? i(c.req, "VersionCode") < i(v, "VersionCode")
                : versionKey(s(c.req, "Version")).compareTo(versionKey(s(v, "Version"))) < 0;
        return o("Version", s(v, "Version"), "VersionCode", i(v, "VersionCode"), "Url", url,
                "Size", packageBytes(v).length, "Description", s(v, "Description"), "HasNew", newer ? "Y" : "N");
    }

    /** "2.1.10" -> "000000002.000000001.000000010.000000000.", so that versions compare as strings. */
    private static String versionKey(String version) {
        String[] parts = (version + ".0.0.0.0").split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 4; k++) {
            String digits = parts[k].replaceAll("\\D", "");
            long n = digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 9 ? digits.substring(0, 9) : digits);
            sb.append(String.format("%09d.", n));
        }
        return sb.toString();
    }

    /** GET /download/FILE serves the update package that version announces. */
    static boolean serveDownload(BackendServer server, HttpExchange ex, String file) throws IOException {
        JsonObject v = server.db.platform.getAsJsonObject("Version");
        if (!file.equalsIgnoreCase(s(v, "FileName"))) {
            return false;
        }
        byte[] bytes;
        synchronized (server.db) {
            bytes = packageBytes(v);
        }
        // The client gets the short text from packageBytes followed by zero bytes up to 64 KiB.
        // That is not an installable Android package, although the header names that type. Its
        // length matches the Size that version reports.
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
        return true;
    }

    /** Pay gateway stand-in: the buyer pays only when a test said so (setAlipayPaid); otherwise pay fails and
     *  a query finds the trade closed. A paid trade is kept with its amount; a refund (AlipayScience 1) of a
     *  kept trade goes through up to what is left of it, once per out_request_no; any other refund fails. */
    private static JsonObject alipayCommit(Call c) {
        String science = s(c.req, "AlipayScience");
        JsonObject closed = o("response", o("Code", "40004", "TradeStatus", "TRADE_CLOSED", "Body", "{}"));
        if (science.equals("1")) {
            JsonObject refund = c.req.has("AlipayTradeRefundContentBuilder")
                    ? c.req.getAsJsonObject("AlipayTradeRefundContentBuilder") : new JsonObject();
            double[] trade = c.server.alipayTrades.get(s(refund, "out_trade_no")); // amount, refunded
            double amount = d(refund, "refund_amount");
            if (trade == null) {
                throw new Fail("退款失败：原交易未支付", o("AlipayF2FRefundResult", closed));
            }
            if (c.server.alipayRefunds.contains(s(refund, "out_request_no"))) {
                return o("AlipayF2FRefundResult", o("response", o("Code", "10000", "TradeStatus", "TRADE_SUCCESS")));
            }
            if (amount <= 0 || amount > trade[0] - trade[1] + 1e-9) {
                throw new Fail("退款失败：退款金额超过可退金额", o("AlipayF2FRefundResult", closed));
            }
            trade[1] += amount;
            c.server.alipayRefunds.add(s(refund, "out_request_no"));
            return o("AlipayF2FRefundResult", o("response", o("Code", "10000", "TradeStatus", "TRADE_SUCCESS")));
        }
        String builder = science.equals("3") ? "AlipayTradeQueryContentBuilder" : "AlipayTradePayContentBuilder";
        JsonObject trade = c.req.has(builder) ? c.req.getAsJsonObject(builder) : null;
        if (trade != null && c.server.alipayPaidCodes.contains(s(trade, "auth_code"))) { // a customer a test let pay
            String key = science.equals("3") ? "alipay_trade_query_response" : "alipay_trade_pay_response";
            JsonObject body = o(key, o("trade_no", "2088" + BackendServer.random(6), "out_trade_no", s(trade, "out_trade_no"),
                    "total_amount", s(trade, "total_amount")));
            c.server.alipayTrades.putIfAbsent(s(trade, "out_trade_no"), new double[]{d(trade, "total_amount"), 0});
            return o(science.equals("3") ? "AlipayF2FQueryResult" : "AlipayF2FPayResult",
                    o("response", o("Code", "10000", "TradeStatus", "TRADE_SUCCESS", "Body", body.toString())));
        }
        if (science.equals("0")) {
            throw new Fail("支付未完成：买家未付款，交易关闭", o("AlipayF2FPayResult", closed));
        }
        return o("Message", "交易未支付，已关闭", "AlipayF2FQueryResult", closed);
    }

    // ---------------------------------------------------------------- passwords and grants

    private static String usrDecrypt(Call c, String key) {
        String v = Crypto.decrypt(s(c.req, key), s(c.db.tenant, "TenantKey"));
        return v == null ? "" : v;
    }

    private static JsonObject updatePass(Call c) {
        JsonObject op = c.session.operator;
        if (!s(op, "Password").equals(usrDecrypt(c, "OldPass"))) {
            throw new Fail("原密码错误");
        }
        String newPass = usrDecrypt(c, "NewPass");
        if (newPass.trim().isEmpty()) {
            throw new Fail("新密码不能为空");
        }
        op.addProperty("Password", newPass);
        return o();
    }

    private static JsonObject cashierGrant(Call c) {
        JsonObject boss = byKey(c.db.operators, "Code", s(c.req, "OperatorCode"));
        if (boss == null || !s(boss, "Status").equals("0")) {
            throw new Fail("授权人员不存在");
        }
        if (!s(boss, "Password").equals(usrDecrypt(c, "Password"))) {
            throw new Fail("授权密码错误");
        }
        int bit = i(c.req, "PosGrant");
        if (bit == 0 || (i(boss, "PosGrant") & bit) != bit) {
            throw new Fail("授权人员[" + s(boss, "Name") + "]没有此项权限");
        }
        int rate = i(c.req, "DiscountRate");
        int limit = i(boss, "DiscountLimit");
        if ((bit == 0x2 || bit == 0x4) && rate > 0 && (limit == 0 || rate < limit)) {
            throw new Fail("折扣" + rate + "%低于授权人员的最低折扣" + limit + "%");
        }
        return o("OperatorName", s(boss, "Name"));
    }

    // ---------------------------------------------------------------- account binding

    private static List<JsonObject> binds(Call c) {
        long id = l(c.session.operator, "Id");
        List<JsonObject> list = c.db.binds.get(id);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            c.db.binds.put(id, list);
        }
        return list;
    }

    private static JsonObject bindGet(Call c) {
        JsonArray a = new JsonArray();
        for (JsonObject b : binds(c)) {
            a.add(b);
        }
        return o("Accounts", a);
    }

    private static JsonObject account(Call c) {
        JsonObject acc = c.req.has("Account") && c.req.get("Account").isJsonObject()
                ? c.req.getAsJsonObject("Account") : new JsonObject();
        String account = s(acc, "BindAccount").trim();
        String type = s(acc, "BindType");
        if (type.equals("M") && !account.matches("1\\d{10}")) {
            throw new Fail("手机号码格式不正确");
        }
        if (type.equals("E") && !account.matches("[^@\\s]+@[^@\\s]+")) {
            throw new Fail("邮箱格式不正确");
        }
        if (account.isEmpty() || !(type.equals("M") || type.equals("E") || type.equals("Q"))) {
            throw new Fail("绑定账号无效");
        }
        return o("BindAccount", account, "BindType", type);
    }

    private static JsonObject bindAdd(Call c) {
        JsonObject acc = account(c);
        List<JsonObject> list = binds(c);
        for (JsonObject b : list) {
            if (s(b, "BindAccount").equals(s(acc, "BindAccount"))) {
                throw new Fail("该账号已绑定");
            }
        }
        String key = s(c.session.operator, "Id") + "\t" + s(acc, "BindType") + "\t" + s(acc, "BindAccount");
        String code = s(c.req, "ValidateCode").trim();
        if (code.isEmpty()) {
            // there is no SMS or mail here: the code is logged and kept for lastValidateCode()
            code = String.format("%06d", (int) (Math.random() * 1000000));
            c.server.pendingBindCodes.put(key, code);
            c.server.lastValidateCode = code;
            System.out.println("POS backend stand-in: validate code for " + s(acc, "BindAccount") + " is " + code);
            return o();
        }
        if (!code.equals(c.server.pendingBindCodes.get(key))) {
            throw new Fail("验证码错误");
        }
        c.server.pendingBindCodes.remove(key);
        list.add(acc);
        return o("Message", "绑定成功");
    }

    private static JsonObject bindDelete(Call c) {
        JsonObject acc = account(c);
        Iterator<JsonObject> it = binds(c).iterator();
        while (it.hasNext()) {
            JsonObject b = it.next();
            if (s(b, "BindAccount").equals(s(acc, "BindAccount")) && s(b, "BindType").equals(s(acc, "BindType"))) {
                it.remove();
                return o("Message", "解绑成功");
            }
        }
        throw new Fail("该账号未绑定");
    }

    // ---------------------------------------------------------------- peripherals and settings

    private static JsonObject peripherals(Call c, List<JsonObject> rows, String arrayName) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject r : rows) {
            if (!c.req.has("ValueType") || !r.has("ValueType") || i(r, "ValueType") == i(c.req, "ValueType")) {
                all.add(r);
            }
        }
        List<JsonObject> pageRows = page(all, c.req);
        return o("Count", pageRows.size(), arrayName, pageRows);
    }

    private static JsonObject clientSetting(Call c) {
        JsonObject parms = c.db.settings.deepCopy();
        parms.addProperty("ClientCode", s(c.db.branch, "ClientCode"));
        return o("SystemParms", parms);
    }

    private static JsonObject clientInfo(Call c) {
        DataStore db = c.db;
        return o("ClientCode", s(db.branch, "ClientCode"), "BranchId", l(db.branch, "Id"),
                "BranchCode", s(db.branch, "Code"), "BranchName", s(db.branch, "Name"),
                "TenantCode", s(db.tenant, "Code"), "TenantName", s(db.tenant, "Name"),
                "ValidDate", s(db.tenant, "ValidDate"));
    }
}
