// Stand-in for the POS cloud backend: reports computed from the stored bills, the money ledger
// (member savings, times-card sales) and item stock — client/ClientReport/* and the cashier's shift
// report client/clientsystem/cashierreport. Report pages hold 20 rows (PageNumber counts from 1).
package backend;

import static backend.DataStore.byId;
import static backend.DataStore.d;
import static backend.DataStore.i;
import static backend.DataStore.l;
import static backend.DataStore.o;
import static backend.DataStore.objects;
import static backend.DataStore.round2;
import static backend.DataStore.s;

import backend.BackendServer.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReportApi {

    private ReportApi() {
    }

    static void register(BackendServer s) {
        s.route("client/ClientReport/PosDayTotal", true, ReportApi::dayTotal);
        s.route("client/ClientReport/PosPayFlow", true, ReportApi::payFlow);
        s.route("client/ClientReport/PosItemFlow", true, ReportApi::itemFlow);
        s.route("client/ClientReport/ItemStockQty", true, ReportApi::stockQty);
        s.route("client/clientsystem/cashierreport", true, ReportApi::cashierReport);
    }

    private static JsonObject content(Call c) {
        return c.req.has("Content") && c.req.get("Content").isJsonObject()
                ? c.req.getAsJsonObject("Content") : new JsonObject();
    }

    private static JsonObject paged(Call c, List<JsonObject> rows, JsonObject total) {
        int pageNo = Math.max(1, i(c.req, "PageNumber"));
        JsonArray out = new JsonArray();
        for (int k = (pageNo - 1) * SheetApi.PAGE_SIZE; k < Math.min(rows.size(), pageNo * SheetApi.PAGE_SIZE); k++) {
            out.add(rows.get(k));
        }
        return o("TotalRowCount", rows.size(), "Total", total, "Records", out);
    }

    /** Bills in the Content's date range, of its bill number, sale way and operator (0/"" = any). */
    private static List<JsonObject> bills(Call c, JsonObject q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : c.db.bills) {
            if (DataStore.between(s(b, "OperDate"), s(q, "BeginDate"), s(q, "EndDate"))
                    && s(b, "BillNo").contains(s(q, "BillNo").trim())
                    && (s(q, "SaleWay").isEmpty() || i(q, "SaleWay") == i(b, "SaleWay"))
                    && (l(q, "OperatorId") == 0 || l(q, "OperatorId") == l(b, "_OperatorId"))) {
                out.add(b);
            }
        }
        return out;
    }

    private static boolean itemMatches(DataStore db, JsonObject item, long brand, long category, String code) {
        long cat = l(item, "CategoryId");
        JsonObject parent = byId(db.categories, cat);
        return (brand == 0 || brand == l(item, "BrandId"))
                && (category == 0 || category == cat || (parent != null && category == l(parent, "ParentId")))
                && (code.isEmpty() || s(item, "ItemCode").contains(code) || s(item, "ItemName").contains(code));
    }

    private static JsonObject dayTotal(Call c) {
        DataStore db = c.db;
        JsonObject q = content(c);
        Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
        JsonObject total = o("SaleQty", 0, "SaleAmount", 0, "ReturnQty", 0, "ReturnAmount", 0, "GiftQty", 0,
                "SubTotalQty", 0, "SubTotalAmount", 0);
        for (JsonObject b : bills(c, o("BeginDate", s(q, "BeginDate"), "EndDate", s(q, "EndDate")))) {
            int way = i(b, "SaleWay");
            for (JsonObject f : objects(b, "SaleFlows")) {
                JsonObject item = db.itemOfFlow(f);
                if (way > 2 || !itemMatches(db, item, l(q, "BrandId"), l(q, "CategoryId"), s(q, "ItemCode").trim())) {
                    continue;
                }
                String day = s(b, "OperDate").substring(0, 10);
                JsonObject row = groups.get(day + "\t" + s(item, "Id"));
                if (row == null) {
                    row = o("OperDate", day, "ItemCode", s(item, "ItemCode"), "ItemName", s(item, "ItemName"),
                            "UnitName", s(item, "UnitName"), "BrandName", db.name(db.brands, l(item, "BrandId")),
                            "CategoryName", db.name(db.categories, l(item, "CategoryId")));
                    for (String k : total.keySet()) {
                        row.addProperty(k, 0);
                    }
                    groups.put(day + "\t" + s(item, "Id"), row);
                }
                double qty = Math.abs(d(f, "Qty"));
                double amount = Math.abs(d(f, "Amount"));
                String[] keys = way == 1 ? new String[]{"ReturnQty", "ReturnAmount"}
                        : way == 2 ? new String[]{"GiftQty", null} : new String[]{"SaleQty", "SaleAmount"};
                for (JsonObject target : new JsonObject[]{row, total}) {
                    add(target, keys[0], qty);
                    if (keys[1] != null) {
                        add(target, keys[1], amount);
                    }
                    add(target, "SubTotalQty", way == 1 ? -qty : qty);
                    add(target, "SubTotalAmount", way == 1 ? -amount : way == 2 ? 0 : amount);
                }
            }
        }
        return paged(c, new ArrayList<JsonObject>(groups.values()), total);
    }

    private static void add(JsonObject o, String key, double v) {
        o.addProperty(key, round2(d(o, key) + v));
    }

    private static JsonObject payFlow(Call c) {
        DataStore db = c.db;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        double sum = 0;
        for (JsonObject b : bills(c, content(c))) {
            JsonObject member = db.memberByHex(s(b, "HexMemberId"));
            for (JsonObject p : objects(b, "PayFlows")) {
                JsonObject payment = db.payment(l(p, "PaymentId"));
                double rate = p.has("CurrencyRate") ? d(p, "CurrencyRate") : 1;
                double subtotal = round2(d(p, "PayAmt") * rate);
                sum += subtotal;
                rows.add(o("RowNo", i(p, "RowNo"), "BillNo", s(b, "BillNo"), "MemberCode", s(member, "Code"),
                        "OperDate", s(b, "OperDate"), "OperName", s(BillApi.operator(db, b), "Name"),
                        "SaleWay", i(b, "SaleWay"), "SourceBillNo", s(b, "SourceBillNo"),
                        "CurrencyName", s(payment, "CurrencyName"), "CurrencyRate", rate, "PayAmt", d(p, "PayAmt"),
                        "PayCardNo", s(p, "PayCardNo"), "PayFlag", Math.max(0, Math.min(2, i(p, "PayFlag"))),
                        "PaymentName", s(payment, "Name"), "SaleMoney", d(b, "SaleMoney"), "Subtotal", subtotal));
            }
        }
        return paged(c, rows, o("Subtotal", round2(sum)));
    }

    private static JsonObject itemFlow(Call c) {
        DataStore db = c.db;
        JsonObject q = content(c);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        double qty = 0;
        double amount = 0;
        for (JsonObject b : bills(c, q)) {
            JsonObject member = db.memberByHex(s(b, "HexMemberId"));
            for (JsonObject f : objects(b, "SaleFlows")) {
                JsonObject item = db.itemOfFlow(f);
                if (!itemMatches(db, item, l(q, "BrandId"), l(q, "ItemCategoryId"), "")) {
                    continue;
                }
                qty += d(f, "Qty");
                amount += d(f, "Amount");
                int type = i(f, "DiscountType");
                rows.add(o("RowNo", i(f, "RowNo"), "BillNo", s(b, "BillNo"), "BrandName", db.name(db.brands, l(item, "BrandId")),
                        "CategoryName", db.name(db.categories, l(item, "CategoryId")),
                        "DiscountType", type > 25 ? 0 : type, "ItemCode", s(item, "ItemCode"), "ItemName", s(item, "ItemName"),
                        "MemberCode", s(member, "Code"), "OperDate", s(b, "OperDate"),
                        "OperName", s(BillApi.operator(db, b), "Name"), "OriginalPrice", d(f, "OriginalPrice"),
                        "Price", d(f, "Price"), "Qty", d(f, "Qty"), "Amount", d(f, "Amount"),
                        "SalesmanName", db.name(db.salesmen, l(f, "SalesmanId")), "SalesmanAmt", d(f, "SalesmanAmt"),
                        "SaleWay", i(b, "SaleWay"), "SourceBillNo", s(b, "SourceBillNo"), "UnitName", s(item, "UnitName"),
                        "SaleMoney", d(b, "SaleMoney"), "Specification", s(item, "Specification")));
            }
        }
        return paged(c, rows, o("Qty", round2(qty), "Amount", round2(amount)));
    }

    private static JsonObject stockQty(Call c) {
        DataStore db = c.db;
        JsonObject q = content(c);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        double sum = 0;
        for (JsonObject item : db.items) {
            double stock = round2(d(item, "Stock"));
            if (!s(item, "IsStock").equals("Y")
                    || !itemMatches(db, item, l(q, "BrandId"), l(q, "CategoryId"), s(q, "ItemCode").trim())
                    || (q.has("MinQty") && !q.get("MinQty").isJsonNull() && stock < d(q, "MinQty"))
                    || (q.has("MaxQty") && !q.get("MaxQty").isJsonNull() && stock > d(q, "MaxQty"))) {
                continue;
            }
            sum += stock;
            rows.add(o("ItemCode", s(item, "ItemCode"), "ItemName", s(item, "ItemName"),
                    "BrandName", db.name(db.brands, l(item, "BrandId")),
                    "CategoryName", db.name(db.categories, l(item, "CategoryId")), "Qty", stock,
                    "SalePrice", d(item, "SalePrice"), "UnitName", s(item, "UnitName"),
                    "Specification", s(item, "Specification")));
        }
        return paged(c, rows, o("Qty", round2(sum)));
    }

    /** The logged-in cashier's takings between BeginTime and EndTime, per payment, sale way and pay flag. */
    private static JsonObject cashierReport(Call c) {
        DataStore db = c.db;
        JsonObject op = c.session.operator;
        String begin = s(c.req, "BeginTime");
        String end = s(c.req, "EndTime");
        // payment id -> "saleWay\tpayFlag" -> {count, amount}
        Map<Long, Map<String, double[]>> sums = new LinkedHashMap<Long, Map<String, double[]>>();
        String first = "";
        String last = "";
        int count = 0;
        List<JsonObject> entries = new ArrayList<JsonObject>();
        for (JsonObject b : db.bills) {
            if (l(b, "_OperatorId") == l(op, "Id") && DataStore.between(s(b, "OperDate"), begin, end)) {
                entries.add(b);
            }
        }
        for (JsonObject e : db.ledger) {
            if (l(e, "OperatorId") == l(op, "Id") && DataStore.between(s(e, "OperDate"), begin, end)) {
                JsonArray pays = new JsonArray();
                pays.add(o("PaymentId", l(e, "PaymentId"), "PayFlag", 0, "PayAmt", d(e, "Amount")));
                entries.add(o("OperDate", s(e, "OperDate"), "SaleWay", i(e, "SaleWay"), "PayFlows", pays));
            }
        }
        for (JsonObject b : entries) {
            count++;
            String date = s(b, "OperDate");
            first = first.isEmpty() || date.compareTo(first) < 0 ? date : first;
            last = date.compareTo(last) > 0 ? date : last;
            for (JsonObject p : objects(b, "PayFlows")) {
                Map<String, double[]> m = sums.get(l(p, "PaymentId"));
                if (m == null) {
                    m = new LinkedHashMap<String, double[]>();
                    sums.put(l(p, "PaymentId"), m);
                }
                String key = i(b, "SaleWay") + "\t" + i(p, "PayFlag");
                double[] v = m.get(key);
                if (v == null) {
                    v = new double[2];
                    m.put(key, v);
                }
                v[0]++;
                v[1] += Math.abs(d(p, "PayAmt"));
            }
        }
        JsonArray summaries = new JsonArray();
        for (Map.Entry<Long, Map<String, double[]>> e : sums.entrySet()) {
            JsonObject payment = db.payment(e.getKey());
            JsonArray totals = new JsonArray();
            for (Map.Entry<String, double[]> t : e.getValue().entrySet()) {
                String[] k = t.getKey().split("\t");
                totals.add(o("SaleWay", Integer.parseInt(k[0]), "PayFlag", Integer.parseInt(k[1]),
                        "Count", (int) t.getValue()[0], "Amount", round2(t.getValue()[1])));
            }
            summaries.add(o("PaymentCode", s(payment, "Code"), "PaymentName", s(payment, "Name"), "Totals", totals));
        }
        return o("Report", o("BranchCode", s(db.branch, "Code"), "BranchName", s(db.branch, "Name"),
                "CashierCode", s(op, "Code"), "CashierName", s(op, "Name"), "ReportDate", DataStore.now(),
                "FirstTime", first, "EndTime", last, "Count", count, "Summeries", summaries));
    }
}
