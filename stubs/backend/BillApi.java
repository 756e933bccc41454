// Stand-in for the POS cloud backend: client/clientbill/* — bill commit (online and offline upload),
// bill queries for reprint and return, server-side price check, salesmen and WeChat-mall orders.
// A stored bill moves stock, member balance/score and times-card counts once, when it arrives.
package backend;

import static backend.DataStore.arr;
import static backend.DataStore.byId;
import static backend.DataStore.d;
import static backend.DataStore.i;
import static backend.DataStore.l;
import static backend.DataStore.o;
import static backend.DataStore.objects;
import static backend.DataStore.round2;
import static backend.DataStore.s;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every route here runs inside the server's lock on the data store, with the caller's session
 * already checked. The static helpers are shared: find, hex, view and returnsOf are also callable
 * from other classes in the package.
 */
final class BillApi {

    /**
     * Display names for a WeChat-mall order Status of 0, 1 and 2. Both wechatView and the "cannot
     * change" message in wechatUpdate index into this array.
     */
    static final String[] WECHAT_STATUS = {"未完成", "已完成", "已撤销"};

    private BillApi() {
    }

    /**
     * Every route is registered as needing a session, so store can read c.session.operator. The
     * query route answers with the same view as returnquery, minus the list of return bills. The
     * two WeChat update routes differ only in which request keys carry the order number and the
     * new status.
     */
    static void register(BackendServer s) {
        String p = "client/clientbill/";
        s.route(p + "commit", true, BillApi::commit);
        s.route(p + "billoffcommit", true, BillApi::offCommit);
        s.route(p + "GetBillCheckUpLoadData", true, BillApi::checkUpload);
        s.route(p + "billcheckquery", true, BillApi::checkQuery);
        s.route(p + "billnotexistsquery", true, BillApi::notExists);
        s.route(p + "query", true, c -> o("Bill", view(c.db, billOrFail(c))));
        s.route(p + "returnquery", true, BillApi::returnQuery);
        s.route(p + "getlastbills", true, BillApi::lastBills);
        s.route(p + "checkgetprice", true, BillApi::checkPrice);
        s.route(p + "salesmangetlist", true, c -> o("SalesmanList", c.db.salesmen));
        s.route(p + "salesmanquery", true, BillApi::salesmanQuery);
        s.route(p + "billwechatquery", true, BillApi::wechatQuery);
        s.route(p + "billwechatupdate", true, c -> wechatUpdate(c, s(c.req, "Query"), i(c.req, "CurrentStatus")));
        s.route("client/WechatMall/SheetStatusUpdate", true,
                c -> wechatUpdate(c, s(c.req, "SheetNo"), i(c.req, "Status")));
    }

    /**
     * This is a linear scan that returns the first stored bill whose BillNo equals the trimmed
     * argument, or null. Stored numbers are already trimmed by store, so " A1 " finds "A1".
     */
    static JsonObject find(DataStore db, String billNo) {
        for (JsonObject b : db.bills) {
            if (s(b, "BillNo").equals(billNo.trim())) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject billOrFail(Call c) {
        JsonObject b = find(c.db, s(c.req, "BillNo"));
        if (b == null) {
            throw new Fail("单据[" + s(c.req, "BillNo") + "]不存在");
        }
        return b;
    }

    /**
     * Gives the row's _Id as lowercase hex without padding, for example 26 gives "1a". It serves
     * as HexId for both bills and sale lines. view pairs return lines to sale lines by comparing
     * these strings without regard to case.
     */
    static String hex(JsonObject row) {
        return Long.toHexString(l(row, "_Id"));
    }

    // ---------------------------------------------------------------- storing bills

    private static String operDate(String v) {
        // Parsing is strict, so for example month 13 is rejected, and any unparsable OperDate
        // becomes the server's current time. Formatting the parsed value again normalises it to
        // the DATETIME pattern and drops trailing text that parse(String) left unread.
        SimpleDateFormat f = new SimpleDateFormat(DataStore.DATETIME);
        f.setLenient(false);
        try {
            return f.format(f.parse(v.trim()));
        } catch (ParseException e) {
            return DataStore.now();
        }
    }

    /**
     * Takes the bill's member first and falls back to the member whose code is the pay line's
     * PayCardNo. Validation and the balance updates both call this, so they always charge the same
     * member.
     */
    private static JsonObject payMember(DataStore db, JsonObject bill, JsonObject pay) {
        JsonObject m = db.memberByHex(s(bill, "HexMemberId"));
        return m != null ? m : db.memberByCode(s(pay, "PayCardNo"));
    }

    /** Checks a bill, then stores it and applies its effects; nothing changes when a check fails. */
    static JsonObject store(Call c, JsonObject in) {
        // Everything before the deep copy only reads and may throw. Every write comes after it,
        // which is why a failed check leaves stock, balances and cards untouched.
        DataStore db = c.db;
        String billNo = s(in, "BillNo").trim();
        if (billNo.isEmpty()) {
            throw new Fail("单据号不能为空");
        }
        int saleWay = i(in, "SaleWay");
        // Accepted SaleWay values are 0 to 5 and 9. In this file, 0 is treated as a sale and 1 as
        // a return.
        if (saleWay < 0 || (saleWay > 5 && saleWay != 9)) {
            throw new Fail("单据[" + billNo + "]销售方式无效");
        }
        JsonObject member = db.memberByHex(s(in, "HexMemberId"));
        // A HexMemberId that is empty or only zeros, such as "0000", means no member. Any other id
        // that is not found fails the whole bill.
        if (member == null && !s(in, "HexMemberId").replace("0", "").isEmpty()) {
            throw new Fail("单据[" + billNo + "]的会员不存在");
        }
        List<JsonObject> flows = objects(in, "SaleFlows");
        List<JsonObject> pays = objects(in, "PayFlows");
        for (JsonObject f : flows) {
            if (db.itemOfFlow(f) == null) {
                throw new Fail("单据[" + billNo + "]商品[" + s(f, "ItemCode") + "]不存在");
            }
            if (i(f, "DiscountType") == 6 && !s(f, "MemberTimesCardId").isEmpty()) {
                JsonObject card = byId(db.memberTimesCards, l(f, "MemberTimesCardId"));
                // Each times-card line is checked on its own against the card's current
                // RemainCount. For example, RemainCount 2 with Qty 3 fails.
                if (card == null || i(card, "RemainCount") < d(f, "Qty")) {
                    throw new Fail("次卡[" + s(f, "MemberTimesCardId") + "]剩余次数不足");
                }
            }
        }
        for (JsonObject p : pays) {
            JsonObject payment = db.payment(l(p, "PaymentId"));
            if (payment == null) {
                throw new Fail("单据[" + billNo + "]付款方式[" + s(p, "PaymentId") + "]不存在");
            }
            JsonObject m = payMember(db, in, p);
            // Stored-value pay is allowed up to the balance rounded to cents, plus a small
            // tolerance. With Balance 10.004 (rounded to 10.00), PayAmt 10.00 passes and 10.01
            // fails.
            if (s(payment, "Code").equals("SAV") && (m == null || d(p, "PayAmt") > round2(d(m, "Balance")) + 1e-9)) {
                throw new Fail(m == null ? "储值支付缺少会员" : "会员[" + s(m, "Code") + "]储值余额不足");
            }
            // The score check applies only when PayAmt is positive. A refund line with a negative
            // PayAmt only needs a member, because it gives score back.
            if (s(payment, "Code").equals("SCO") && (m == null || (d(p, "PayAmt") > 0 && d(p, "PayScore") > i(m, "RemainScore")))) {
                throw new Fail(m == null ? "积分支付缺少会员" : "会员[" + s(m, "Code") + "]积分不足");
            }
        }
        // The stored bill is a copy of the request object, with the trimmed BillNo written back so
        // later find calls match it.
        JsonObject bill = in.deepCopy();
        bill.addProperty("BillNo", billNo);
        bill.addProperty("_Id", db.nextId("bills"));
        bill.addProperty("_OperatorId", l(c.session.operator, "Id"));
        bill.addProperty("OperDate", operDate(s(in, "OperDate")));
        double eligible = 0;
        for (JsonElement e : arr(bill, "SaleFlows")) {
            JsonObject f = e.getAsJsonObject();
            // Sale lines take their _Id from the same "bills" counter as the bill. That _Id
            // becomes the line HexId that return bills refer to.
            f.addProperty("_Id", db.nextId("bills"));
            JsonObject item = db.itemOfFlow(f);
            double qty = d(f, "Qty");
            // Stock moves only for items with IsStock "Y". Return lines carry negative Qty, so
            // Stock 5 with Qty -2 becomes 7.
            if (s(item, "IsStock").equals("Y")) {
                item.addProperty("Stock", round2(d(item, "Stock") - qty));
            }
            if (i(f, "DiscountType") == 6 && !s(f, "MemberTimesCardId").isEmpty()) {
                JsonObject card = byId(db.memberTimesCards, l(f, "MemberTimesCardId"));
                // The line quantity is cast to int, so a Qty of 1.5 moves the card by 1.
                // Times-card lines are also kept out of the score-eligible amount.
                card.addProperty("RemainCount", i(card, "RemainCount") - (int) qty);
                card.addProperty("ConsumeCount", i(card, "ConsumeCount") + (int) qty);
            } else if (s(item, "IsScore").equals("Y")) {
                eligible += d(f, "Amount");
            }
        }
        for (JsonObject p : objects(bill, "PayFlows")) {
            String code = s(db.payment(l(p, "PaymentId")), "Code");
            JsonObject m = payMember(db, bill, p);
            if (code.equals("SAV")) {
                // Subtracting a negative PayAmt on a return refills the stored-value balance.
                m.addProperty("Balance", round2(d(m, "Balance") - d(p, "PayAmt")));
            } else if (code.equals("SCO")) {
                // The sign of the score movement comes from PayAmt, not from PayScore. PayScore
                // 100 with PayAmt -5 gives -100, so RemainScore goes up by 100.
                int score = Math.abs(i(p, "PayScore")) * (d(p, "PayAmt") < 0 ? -1 : 1);
                m.addProperty("RemainScore", i(m, "RemainScore") - score);
            }
        }
        // Score is earned only for a member whose category counts score, and only on SaleWay 0 or
        // 1. The cardinal is at least 1, and the cast truncates toward zero. Eligible 57.8 with
        // cardinal 10 earns 5, and a return of -57.8 takes back 5.
        if (member != null && (saleWay == 0 || saleWay == 1) && s(MemberApi.category(db, member), "IsCountScore").equals("Y")) {
            double cardinal = Math.max(1, d(db.settings, "ScoreCardinal"));
            int earned = (int) (eligible / cardinal);
            member.addProperty("AccountScore", i(member, "AccountScore") + earned);
            member.addProperty("RemainScore", i(member, "RemainScore") + earned);
            bill.addProperty("_Score", earned);
        }
        // A bill carrying a WechatMallSheetNo marks the matching mall order as completed and paid.
        JsonObject order = DataStore.byKey(db.wechatOrders, "BillNo", s(bill, "WechatMallSheetNo"));
        if (order != null) {
            order.addProperty("Status", 1);
            order.addProperty("PayStatus", 1);
        }
        // The bill is appended only after all its effects are applied. Later find, returnsOf and
        // lastBills calls therefore see it in full.
        db.bills.add(bill);
        return bill;
    }

    private static JsonObject commit(Call c) {
        // A missing or non-object "Bill" fails with ReturnBillCommitStatus "0".
        JsonObject in = c.req.has("Bill") && c.req.get("Bill").isJsonObject() ? c.req.getAsJsonObject("Bill") : null;
        if (in == null) {
            throw new Fail("缺少单据数据", o("ReturnBillCommitStatus", "0"));
        }
        JsonObject old = find(c.db, s(in, "BillNo"));
        // A BillNo already stored is answered with ReturnBillCommitStatus "1" and the stored
        // OperDate and BillNo. This lets the caller recognise its own earlier upload.
        if (old != null) {
            throw new Fail("单据[" + s(old, "BillNo") + "]已上传，不能重复提交",
                    o("ReturnBillCommitStatus", "1", "OperDate", s(old, "OperDate"), "BillNo", s(old, "BillNo")));
        }
        try {
            JsonObject bill = store(c, in);
            return o("ReturnBillCommitStatus", "0", "BillNo", s(bill, "BillNo"), "HexId", hex(bill),
                    "OperDate", s(bill, "OperDate"));
        } catch (Fail f) {
            // store throws Fail without extra keys. Rethrowing it here attaches
            // ReturnBillCommitStatus "0" to the failure answer.
            throw new Fail(f.getMessage(), o("ReturnBillCommitStatus", "0"));
        }
    }

    /** Offline bills: idempotent per BillNo; SuccessBillNo lists every bill the server now has. */
    private static JsonObject offCommit(Call c) {
        List<String> ok = new ArrayList<String>();
        boolean existed = false;
        String error = null;
        // Each bill in BillList is handled on its own, and a failing bill does not stop the rest.
        // Only the first error message is kept.
        for (JsonObject in : objects(c.req, "BillList")) {
            // A bill already on the server counts as a success and sets the status to "1", so
            // resending a batch is harmless.
            if (find(c.db, s(in, "BillNo")) != null) {
                existed = true;
                ok.add(s(in, "BillNo").trim());
                continue;
            }
            try {
                ok.add(s(store(c, in), "BillNo"));
            } catch (Fail f) {
                error = error == null ? f.getMessage() : error;
            }
        }
        // The call fails as a whole only when nothing succeeded. For example, with A already
        // stored, B new and valid, and C invalid, the answer has SuccessBillNo "A,B", status "1"
        // and C's message.
        if (ok.isEmpty() && error != null) {
            throw new Fail(error, o("ReturnBillCommitStatus", "0", "SuccessBillNo", ""));
        }
        return o("SuccessBillNo", String.join(",", ok), "ReturnBillCommitStatus", existed ? "1" : "0",
                "Message", error == null ? "" : error);
    }

    private static JsonObject checkUpload(Call c) {
        JsonArray have = new JsonArray();
        JsonArray missing = new JsonArray();
        // Splits the requested numbers into those the server has (returned as UpBillNo) and those
        // it lacks (returned as BillNo).
        for (JsonElement e : arr(c.req, "UpBillNo")) {
            String no = e.getAsString();
            (find(c.db, no) != null ? have : missing).add(no);
        }
        return o("UpBillNo", have, "BillNo", missing);
    }

    private static JsonObject checkQuery(Call c) {
        JsonObject b = find(c.db, s(c.req, "BillNo"));
        // An unknown bill is not an error here: the answer succeeds with Bill set to null.
        return o("Bill", b == null ? null : o("BillNo", s(b, "BillNo"), "SaleWay", i(b, "SaleWay"),
                "SaleMoney", d(b, "SaleMoney"), "OperDate", s(b, "OperDate")));
    }

    /**
     * Returns the subset of the requested numbers that are not stored, in request order.
     */
    private static JsonObject notExists(Call c) {
        JsonArray missing = new JsonArray();
        for (JsonElement e : arr(c.req, "Bills")) {
            if (find(c.db, e.getAsString()) == null) {
                missing.add(e.getAsString());
            }
        }
        return o("NotExistsBills", missing);
    }

    // ---------------------------------------------------------------- bill views

    static List<JsonObject> returnsOf(DataStore db, JsonObject bill) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject b : db.bills) {
            // Return bills are those with SaleWay 1 whose SourceBillNo exactly equals this bill's
            // BillNo.
            if (i(b, "SaleWay") == 1 && s(b, "SourceBillNo").equals(s(bill, "BillNo"))) {
                list.add(b);
            }
        }
        return list;
    }

    static JsonObject operator(DataStore db, JsonObject bill) {
        return byId(db.operators, l(bill, "_OperatorId"));
    }

    /**
     * Turns an empty or missing value into null, which the server's Gson writes out as JSON null
     * because it serialises nulls.
     */
    static String nullable(JsonObject o, String key) {
        return s(o, key).isEmpty() ? null : s(o, key);
    }

    /** The bill as query and returnquery answer it (every key the two callers read). */
    static JsonObject view(DataStore db, JsonObject bill) {
        JsonObject member = db.memberByHex(s(bill, "HexMemberId"));
        List<JsonObject> returns = returnsOf(db, bill);
        JsonArray flows = new JsonArray();
        JsonObject salesman = null;
        for (JsonObject f : objects(bill, "SaleFlows")) {
            JsonObject item = db.itemOfFlow(f);
            double returned = 0;
            // Return lines store negative Qty, so a return line of -2 pointing at this line's
            // HexId gives a ReturnQty of 2. This is summed over all return bills.
            for (JsonObject r : returns) {
                for (JsonObject rf : objects(r, "SaleFlows")) {
                    if (s(rf, "HexId").equalsIgnoreCase(hex(f))) {
                        returned -= d(rf, "Qty");
                    }
                }
            }
            // The bill's salesman is taken from the first line that has a non-zero SalesmanId.
            if (salesman == null && l(f, "SalesmanId") != 0) {
                salesman = byId(db.salesmen, l(f, "SalesmanId"));
            }
            flows.add(o("HexId", hex(f), "RowNo", i(f, "RowNo"), "HexItemId", Long.toHexString(l(item, "Id")),
                    "ItemCode", s(f, "ItemCode"), "ItemName", s(item, "ItemName"), "Specification", nullable(item, "Specification"),
                    "UnitName", s(item, "UnitName"), "OriginalPrice", d(f, "OriginalPrice"), "Price", d(f, "Price"),
                    "Qty", d(f, "Qty"), "Amount", d(f, "Amount"), "DiscountType", i(f, "DiscountType"),
                    "SalesmanId", l(f, "SalesmanId") == 0 ? null : l(f, "SalesmanId"),
                    "SalesmanAmt", f.has("SalesmanAmt") ? d(f, "SalesmanAmt") : null, "ReturnQty", round2(returned),
                    "MinPrice", d(item, "MinPrice"), "IsDiscount", s(item, "IsDiscount"), "IsScore", s(item, "IsScore"),
                    "MemberTimesCardId", nullable(f, "MemberTimesCardId")));
        }
        JsonArray pays = new JsonArray();
        for (JsonObject p : objects(bill, "PayFlows")) {
            JsonObject payment = db.payment(l(p, "PaymentId"));
            // A missing CurrencyRate is reported as 1.
            pays.add(o("RowNo", i(p, "RowNo"), "PayFlag", i(p, "PayFlag"), "PaymentId", l(p, "PaymentId"),
                    "PaymentCode", s(payment, "Code"), "PaymentName", s(payment, "Name"),
                    "CurrencyId", l(p, "CurrencyId"), "CurrencyRate", p.has("CurrencyRate") ? d(p, "CurrencyRate") : 1,
                    "CurrencyName", s(payment, "CurrencyName"), "PayAmt", d(p, "PayAmt"),
                    "PayCardNo", nullable(p, "PayCardNo"), "PayScore", i(p, "PayScore")));
        }
        JsonObject op = operator(db, bill);
        return o("HexId", hex(bill), "BillNo", s(bill, "BillNo"), "SaleWay", i(bill, "SaleWay"),
                "SaleMoney", d(bill, "SaleMoney"), "HexMemberId", nullable(bill, "HexMemberId"),
                "MemberCode", s(member, "Code"), "MemberName", s(member, "Name"),
                "IsCountScore", member == null ? "N" : s(MemberApi.category(db, member), "IsCountScore"),
                "SalemanCode", s(salesman, "Code"), "SalemanName", s(salesman, "Name"),
                "SourceHexId", nullable(bill, "SourceHexId"), "SourceBillNo", nullable(bill, "SourceBillNo"),
                "OperatorCode", s(op, "Code"), "OperatorName", s(op, "Name"), "OperDate", s(bill, "OperDate"),
                "SaleFlows", flows, "PayFlows", pays);
    }

    private static JsonObject returnQuery(Call c) {
        JsonObject bill = billOrFail(c);
        // Only sale bills (SaleWay 0) can be returned against by bill number.
        if (i(bill, "SaleWay") != 0) {
            throw new Fail("单据[" + s(bill, "BillNo") + "]不是销售单，不能按单退货");
        }
        JsonArray refs = new JsonArray();
        for (JsonObject r : returnsOf(c.db, bill)) {
            // For each return bill, PayAmt is summed per payment name and sent as a JSON string.
            // Two lines of the same payment with -3 and -2 become one entry of -5.
            JsonObject payPairs = new JsonObject();
            for (JsonObject p : objects(r, "PayFlows")) {
                String name = s(c.db.payment(l(p, "PaymentId")), "Name");
                payPairs.addProperty(name, round2(d(payPairs, name) + d(p, "PayAmt")));
            }
            double count = 0;
            for (JsonObject f : objects(r, "SaleFlows")) {
                count += d(f, "Qty");
            }
            refs.add(o("OperatorCode", s(operator(c.db, r), "Code"), "SaleMoney", d(r, "SaleMoney"),
                    "OperDate", s(r, "OperDate"), "ItemCount", round2(count), "PayKeyValuePair", payPairs.toString()));
        }
        return o("Bill", view(c.db, bill), "RefReturnBills", refs);
    }

    private static JsonObject lastBills(Call c) {
        // A missing, zero or negative Count still returns one bill.
        int count = Math.max(1, i(c.req, "Count"));
        List<JsonObject> sales = new ArrayList<JsonObject>();
        for (JsonObject b : c.db.bills) {
            if (i(b, "SaleWay") == 0) {
                sales.add(b);
            }
        }
        // Sorts newest first by comparing OperDate strings, which order correctly in the
        // fixed-width DATETIME format. Equal times fall back to the higher _Id first.
        sales.sort((a, b) -> {
            int r = s(b, "OperDate").compareTo(s(a, "OperDate"));
            return r != 0 ? r : Long.compare(l(b, "_Id"), l(a, "_Id"));
        });
        JsonArray out = new JsonArray();
        for (JsonObject b : sales.subList(0, Math.min(count, sales.size()))) {
            out.add(o("BillNo", s(b, "BillNo"), "SaleWay", i(b, "SaleWay"), "OperDate", s(b, "OperDate"),
                    "HasReturnItemCount", returnsOf(c.db, b).size()));
        }
        return o("Bills", out);
    }

    // ---------------------------------------------------------------- prices

    /** Server prices: promotion and member prices for untouched lines; manual prices stay. */
    private static JsonObject checkPrice(Call c) {
        DataStore db = c.db;
        JsonObject member = db.memberByHex(s(c.req, "HexMemberId"));
        JsonObject cat = member == null ? null : MemberApi.category(db, member);
        // Prices are recomputed only on sales, and only for lines of type 0, 1 or 20 and above.
        // Other types are manual prices and keep the client's price and amount.
        boolean sale = i(c.req, "SaleWay") == 0;
        JsonArray out = new JsonArray();
        for (JsonObject f : objects(c.req, "SaleFlows")) {
            JsonObject item = db.itemOfFlow(f);
            if (item == null) {
                throw new Fail("商品[" + s(f, "ItemCode") + "]不存在");
            }
            int type = i(f, "DiscountType");
            double price = d(f, "Price");
            double qty = d(f, "Qty");
            double amount = d(f, "Amount");
            if (sale && (type == 0 || type == 1 || type >= 20)) {
                // Repricing starts from SalePrice, then applies a cheaper promotion (type 20),
                // then a cheaper member price (type 1). For example, with SalePrice 10, promotion
                // 9 and DiscountRate 85, the member price is 8.5, so type 1 wins, and Qty 3 gives
                // Amount 25.5.
                price = d(item, "SalePrice");
                type = 0;
                double promo = db.promotionPrice(item, l(cat, "Id"));
                if (promo > 0 && promo < price) {
                    price = promo;
                    type = 20;
                }
                if (member != null && s(item, "IsDiscount").equals("Y")) {
                    // A positive VipPrice on the item wins; otherwise the member price is
                    // SalePrice times the category DiscountRate percent, rounded to cents.
                    double vip = d(item, "VipPrice") > 0 ? d(item, "VipPrice")
                            : round2(d(item, "SalePrice") * d(cat, "DiscountRate") / 100);
                    if (vip < price) {
                        price = vip;
                        type = 1;
                    }
                }
                amount = round2(price * qty);
            }
            out.add(o("RowNo", i(f, "RowNo"), "HexItemId", Long.toHexString(l(item, "Id")), "ItemCode", s(f, "ItemCode"),
                    "OriginalPrice", d(item, "SalePrice"), "Price", price, "Qty", qty, "Amount", amount,
                    "DiscountType", type, "MinPrice", d(item, "MinPrice"), "DeductType", s(item, "DeductType"),
                    "DeductValue", d(item, "DeductValue")));
        }
        Date now = new Date();
        // The server date and time are returned together with the lines.
        return o("SaleFlows", out, "ServerDate", DataStore.fmt(now, DataStore.DATE),
                "ServerTime", DataStore.fmt(now, "HH:mm:ss"));
    }

    private static JsonObject salesmanQuery(Call c) {
        // The salesman code is read from SalesmanCode when that key is present, otherwise from
        // Code.
        String code = s(c.req, c.req.has("SalesmanCode") ? "SalesmanCode" : "Code");
        JsonObject man = DataStore.byKey(c.db.salesmen, "Code", code);
        if (man == null) {
            throw new Fail("营业员[" + code + "]不存在");
        }
        return o("Salesman", man);
    }

    // ---------------------------------------------------------------- WeChat-mall orders

    private static JsonObject wechatView(DataStore db, JsonObject w) {
        JsonObject m = byId(db.members, l(w, "MemberId"));
        JsonArray flows = new JsonArray();
        double amount = 0;
        for (JsonObject f : objects(w, "Flows")) {
            JsonObject item = byId(db.items, l(f, "ItemId"));
            // A flow's own Price overrides the item's SalePrice.
            double price = f.has("Price") ? d(f, "Price") : d(item, "SalePrice");
            amount += price * d(f, "Qty");
            flows.add(o("ItemId", l(item, "Id"), "ItemCode", s(item, "ItemCode"), "ItemName", s(item, "ItemName"),
                    "Qty", d(f, "Qty"), "OriginalPrice", d(item, "SalePrice"), "Price", price));
        }
        int deal = i(w, "DealType");
        int status = i(w, "Status");
        // RealAmount is the goods total plus ExpressAmount minus DavAmount. For example, 2 × 15 +
        // 5 − 3 = 32.
        return o("MemberId", l(w, "MemberId"), "MemberCode", s(m, "Code"), "MemberName", s(m, "Name"),
                "DealType", deal, "DealTypeName", deal == 2 ? "送货上门" : "到店自提",
                "PayType", i(w, "PayType"), "PayTypeName", "微信支付",
                "PayStatus", i(w, "PayStatus"), "PayStatusName", i(w, "PayStatus") == 1 ? "已支付" : "未支付",
                "RealAmount", round2(amount + d(w, "ExpressAmount") - d(w, "DavAmount")), "Amount", round2(amount),
                "DavAmount", d(w, "DavAmount"), "ExpressAmount", d(w, "ExpressAmount"), "Status", status,
                "StatusName", WECHAT_STATUS[Math.max(0, Math.min(2, status))], "OperDate", s(w, "OperDate"),
                "DealTime", s(w, "DealTime"), "BillNo", s(w, "BillNo"), "Address", s(w, "Address"),
                "Phone", s(w, "Phone"), "Contacts", s(w, "Contacts"), "Memo", s(w, "Memo"), "WechatSaleFlows", flows);
    }

    private static JsonObject wechatQuery(Call c) {
        String q = s(c.req, "Query").trim();
        // Without CurrentStatus the filter is -1, which matches every status.
        int status = c.req.has("CurrentStatus") ? i(c.req, "CurrentStatus") : -1;
        JsonArray out = new JsonArray();
        for (JsonObject w : c.db.wechatOrders) {
            JsonObject v = wechatView(c.db, w);
            // An empty Query matches every order. Otherwise it matches part of the order number,
            // phone or contact, or the exact member code.
            boolean match = q.isEmpty() || s(v, "BillNo").contains(q) || s(v, "Phone").contains(q)
                    || s(v, "MemberCode").equals(q) || s(v, "Contacts").contains(q);
            if (match && (status < 0 || status == i(w, "Status"))
                    && DataStore.between(s(w, "OperDate"), s(c.req, "BeginDate"), s(c.req, "EndDate"))) {
                out.add(v);
            }
        }
        return o("WechatBills", out);
    }

    private static JsonObject wechatUpdate(Call c, String orderNo, int status) {
        JsonObject w = DataStore.byKey(c.db.wechatOrders, "BillNo", orderNo);
        if (w == null) {
            throw new Fail("微信订单[" + orderNo + "]不存在");
        }
        // The only target statuses accepted are 1 and 2, the "completed" and "cancelled" entries
        // of WECHAT_STATUS.
        if (status != 1 && status != 2) {
            throw new Fail("订单状态无效");
        }
        // Only an order still at status 0 can change, so completing or cancelling happens at most
        // once.
        if (i(w, "Status") != 0) {
            throw new Fail("订单" + WECHAT_STATUS[i(w, "Status")] + "，不能修改");
        }
        w.addProperty("Status", status);
        // The empty answer leaves only the Code and Message that dispatch adds.
        return o();
    }
}
