// Stand-in for the POS cloud backend: stock sheets — client/ClientPurchaseIn (PI), ClientPurchaseReturn (RO)
// and ClientStockCheck (GL): list, get, save (with ModifiedCount as the edit guard), approve-check,
// approve (PI adds the quantities to stock, RO takes them off, GL sets stock to the counted quantity), delete.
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
import backend.BackendServer.Fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

final class SheetApi {

    static final int PAGE_SIZE = 20;

    private SheetApi() {
    }

    static void register(BackendServer s) {
        String[][] kinds = {{"ClientPurchaseIn", "PI"}, {"ClientPurchaseReturn", "RO"}, {"ClientStockCheck", "GL"}};
        for (String[] k : kinds) {
            final String type = k[1];
            String p = "client/" + k[0] + "/";
            s.route(p + "QueryList", true, c -> queryList(c, type));
            s.route(p + "SheetGet", true, c -> sheetGet(c, type));
            s.route(p + "save", true, c -> save(c, type));
            s.route(p + "approvecheck", true, c -> approveCheck(c, type));
            s.route(p + "approve", true, c -> approve(c, type));
            s.route(p + "delete", true, c -> delete(c, type));
            s.route(p + "OperatorList", true, c -> records(c, c.db.operators));
            s.route(p + "VendorList", true, c -> records(c, c.db.vendors));
        }
    }

    private static boolean isCheck(String type) {
        return type.equals("GL");
    }

    private static JsonObject sheet(Call c, String type, boolean required) {
        long id = l(c.req, "Id");
        JsonObject sheet = byId(c.db.sheets, id);
        if (sheet != null && !s(sheet, "Type").equals(type)) {
            sheet = null;
        }
        if (sheet == null && required) {
            throw new Fail("单据不存在或已删除");
        }
        return sheet;
    }

    // ---------------------------------------------------------------- views

    private static JsonObject masterView(DataStore db, JsonObject sh) {
        JsonObject m = o("Id", l(sh, "Id"), "SheetNo", s(sh, "SheetNo"), "TenantId", l(db.tenant, "Id"),
                "BranchId", l(db.branch, "Id"), "BranchCode", s(db.branch, "Code"), "BranchName", s(db.branch, "Name"),
                "Memo", s(sh, "Memo"), "Status", s(sh, "Status"), "OperDate", s(sh, "OperDate"),
                "OperId", l(sh, "OperId"), "OperName", db.name(db.operators, l(sh, "OperId")),
                "ApproveDate", s(sh, "ApproveDate"), "ApproverId", l(sh, "ApproverId"),
                "ApproverName", db.name(db.operators, l(sh, "ApproverId")), "ModifiedCount", i(sh, "ModifiedCount"));
        if (isCheck(s(sh, "Type"))) {
            DataStore.update(m, sh, "DiffAmtCost", "DiffAmtSale", "CheckType", "TypeCode");
        } else {
            JsonObject vendor = byId(db.vendors, l(sh, "VendorId"));
            JsonObject worker = byId(db.operators, l(sh, "WorkerId"));
            DataStore.merge(m, o("IO", s(sh, "Type").equals("PI") ? "I" : "O", "TransNo", "",
                    "VendorId", l(sh, "VendorId"), "VendorCode", s(vendor, "Code"), "VendorName", s(vendor, "Name"),
                    "ValidDate", s(sh, "ValidDate"), "VoucherNo", s(sh, "VoucherNo"), "Amount", d(sh, "Amount"),
                    "WorkerId", l(sh, "WorkerId"), "WorkerCode", s(worker, "Code"), "WorkerName", s(worker, "Name")));
        }
        return m;
    }

    private static JsonObject itemView(DataStore db, JsonObject sh, JsonObject row) {
        JsonObject item = byId(db.items, l(row, "ItemId"));
        boolean approved = s(sh, "Status").equals("1");
        JsonObject v = o("Id", l(row, "Id"), "RowNo", i(row, "RowNo"), "ItemId", l(row, "ItemId"),
                "ItemCode", s(item, "ItemCode"), "ItemName", s(item, "ItemName"), "Specification", s(item, "Specification"),
                "UnitId", l(item, "UnitId"), "UnitName", s(item, "UnitName"),
                "PackFactor", row.has("PackFactor") ? d(row, "PackFactor") : d(item, "PackFactor"),
                "LargeQty", d(row, "LargeQty"),
                "StockQty", approved || isCheck(s(sh, "Type")) ? d(row, "StockQty") : round2(d(item, "Stock")),
                "Price", isCheck(s(sh, "Type")) ? d(row, "CostPrice") : d(row, "Price"),
                "SalePrice", d(item, "SalePrice"), "Memo", s(row, "Memo"), "TenantId", l(db.tenant, "Id"));
        if (isCheck(s(sh, "Type"))) {
            DataStore.update(v, row, "CheckQty", "DiffQty", "DiffAmtCost", "DiffAmtSale");
        } else {
            DataStore.update(v, row, "Qty", "OtherQty", "Amount", "OriginalPrice", "OriginalQty");
        }
        return v;
    }

    private static JsonObject sheetGet(Call c, String type) {
        JsonObject sh = l(c.req, "Id") == 0 ? null : sheet(c, type, true);
        JsonArray items = new JsonArray();
        for (JsonObject row : objects(sh, "Items")) {
            items.add(itemView(c.db, sh, row));
        }
        return o("Master", sh == null ? null : masterView(c.db, sh), "ItemCount", items.size(), "Items", items);
    }

    private static JsonObject queryList(Call c, String type) {
        DataStore db = c.db;
        JsonObject q = c.req;
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject sh : db.sheets) {
            double amount = isCheck(type) ? d(sh, "DiffAmtCost") : d(sh, "Amount");
            if (!s(sh, "Type").equals(type) || !s(sh, "SheetNo").contains(s(q, "SheetNo").trim())
                    || !DataStore.between(s(sh, "OperDate"), s(q, "StartDate"), s(q, "EndDate"))
                    || (q.has("MinAmount") && amount < d(q, "MinAmount"))
                    || (q.has("MaxAmount") && amount > d(q, "MaxAmount"))
                    || (!s(q, "Status").isEmpty() && !s(q, "Status").equals(s(sh, "Status")))
                    || (l(q, "VendorId") != 0 && l(q, "VendorId") != l(sh, "VendorId"))
                    || (l(q, "WorkerId") != 0 && l(q, "WorkerId") != l(sh, "WorkerId"))
                    || (l(q, "OperId") != 0 && l(q, "OperId") != l(sh, "OperId"))
                    || (isCheck(type) && !s(q, "CheckType").isEmpty() && !s(q, "CheckType").equals(s(sh, "CheckType")))) {
                continue;
            }
            found.add(sh);
        }
        found.sort((a, b) -> Long.compare(l(b, "Id"), l(a, "Id")));
        int pageNo = Math.max(1, i(q, "PageNumber"));
        JsonArray rows = new JsonArray();
        for (int k = (pageNo - 1) * PAGE_SIZE; k < Math.min(found.size(), pageNo * PAGE_SIZE); k++) {
            JsonObject m = masterView(db, found.get(k));
            m.addProperty("Amount", isCheck(type) ? d(found.get(k), "DiffAmtCost") : d(found.get(k), "Amount"));
            rows.add(m);
        }
        return o("Count", rows.size(), "TotalCount", found.size(), "Sheets", rows);
    }

    private static JsonObject records(Call c, List<JsonObject> rows) {
        String text = s(c.req, "SearchStr").trim().toLowerCase();
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            if (text.isEmpty() || s(r, "Code").toLowerCase().contains(text) || s(r, "Name").toLowerCase().contains(text)) {
                out.add(DataStore.pick(r, "Id", "Code", "Name"));
            }
        }
        return o("Count", out.size(), "Records", out);
    }

    // ---------------------------------------------------------------- save / approve / delete

    private static final String[] PI_ROW = {"RowNo", "ItemId", "UnitId", "PackFactor", "LargeQty", "Memo",
            "OriginalPrice", "OriginalQty", "Qty", "OtherQty", "Price", "Amount"};
    private static final String[] GL_ROW = {"RowNo", "ItemId", "UnitId", "PackFactor", "LargeQty", "Memo",
            "StockQty", "CheckQty", "DiffQty", "CostPrice", "SalePrice", "DiffAmtCost", "DiffAmtSale"};

    private static JsonObject rowById(JsonArray rows, long id) {
        for (JsonElement e : rows) {
            if (l(e.getAsJsonObject(), "Id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void checkEditable(JsonObject sh, int modifiedCount) {
        if (s(sh, "Status").equals("1")) {
            throw new Fail("单据[" + s(sh, "SheetNo") + "]已审核，不能修改");
        }
        if (modifiedCount != i(sh, "ModifiedCount")) {
            throw new Fail("单据[" + s(sh, "SheetNo") + "]已被修改，请刷新后再操作");
        }
    }

    private static JsonObject save(Call c, String type) {
        DataStore db = c.db;
        JsonObject in = c.req.has("Master") && c.req.get("Master").isJsonObject()
                ? c.req.getAsJsonObject("Master") : new JsonObject();
        String[] rowKeys = isCheck(type) ? GL_ROW : PI_ROW;
        long id = l(in, "Id");
        JsonObject sh = id == 0 ? null : byId(db.sheets, id);
        if (id != 0 && (sh == null || !s(sh, "Type").equals(type))) {
            throw new Fail("单据不存在或已删除");
        }
        JsonArray rows = sh == null ? new JsonArray() : sh.getAsJsonArray("Items").deepCopy();
        if (sh != null) {
            checkEditable(sh, i(in, "ModifiedCount"));
        }
        for (JsonObject del : objects(c.req, "DeletedItems")) {
            rows.remove(rowById(rows, l(del, "Id")));
        }
        List<JsonObject> changed = new ArrayList<JsonObject>(objects(c.req, "ModifiedItems"));
        changed.addAll(objects(c.req, "AddedItems"));
        for (JsonObject r : changed) {
            if (byId(db.items, l(r, "ItemId")) == null) {
                throw new Fail("商品[" + s(r, "ItemId") + "]不存在");
            }
            JsonObject row = rowById(rows, l(r, "Id"));
            if (row == null || l(r, "Id") == 0) {
                row = o("Id", db.nextId("sheetItems"));
                rows.add(row);
            }
            DataStore.update(row, r, rowKeys);
        }
        if (rows.size() == 0) {
            throw new Fail("单据没有商品明细，不能保存");
        }
        if (!isCheck(type) && l(in, "VendorId") != 0 && byId(db.vendors, l(in, "VendorId")) == null) {
            throw new Fail("供应商不存在");
        }
        if (sh == null) {
            String day = DataStore.fmt(new Date(), "yyyyMMdd");
            int seq = 1;
            for (JsonObject other : db.sheets) {
                if (s(other, "SheetNo").startsWith(type + day)) {
                    seq++;
                }
            }
            sh = o("Id", db.nextId("sheets"), "Type", type, "SheetNo", type + day + String.format("%04d", seq),
                    "Status", "0", "OperDate", DataStore.now(), "OperId", l(c.session.operator, "Id"),
                    "ModifiedCount", 0, "ApproveDate", "", "ApproverId", 0);
            db.sheets.add(sh);
        }
        DataStore.update(sh, in, "Memo", "VendorId", "WorkerId", "VoucherNo", "ValidDate", "CheckType", "TypeCode");
        double amount = 0;
        double diffCost = 0;
        double diffSale = 0;
        int rowNo = 0;
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            row.addProperty("RowNo", ++rowNo);
            if (isCheck(type)) {
                double diff = round2(d(row, "CheckQty") - d(row, "StockQty"));
                row.addProperty("DiffQty", diff);
                row.addProperty("DiffAmtCost", round2(diff * d(row, "CostPrice")));
                row.addProperty("DiffAmtSale", round2(diff * d(row, "SalePrice")));
                diffCost += d(row, "DiffAmtCost");
                diffSale += d(row, "DiffAmtSale");
            } else {
                if (d(row, "Amount") == 0) {
                    row.addProperty("Amount", round2(d(row, "Qty") * d(row, "Price")));
                }
                amount += d(row, "Amount");
            }
        }
        sh.add("Items", rows);
        sh.addProperty("Amount", round2(amount));
        sh.addProperty("DiffAmtCost", round2(diffCost));
        sh.addProperty("DiffAmtSale", round2(diffSale));
        sh.addProperty("ModifiedCount", i(sh, "ModifiedCount") + 1);
        return o("Master", masterView(db, sh), "RefreshFlag", true, "Message", "单据[" + s(sh, "SheetNo") + "]保存成功");
    }

    private static JsonObject approveCheck(Call c, String type) {
        JsonObject sh = sheet(c, type, true);
        if (s(sh, "Status").equals("1")) {
            return o("SubCode", 2, "Message", "单据[" + s(sh, "SheetNo") + "]已审核");
        }
        if (i(c.req, "ModifiedCount") != i(sh, "ModifiedCount")) {
            return o("SubCode", 2, "Message", "单据已被修改，请刷新后再审核");
        }
        StringBuilder warn = new StringBuilder();
        for (JsonObject row : objects(sh, "Items")) {
            JsonObject item = byId(c.db.items, l(row, "ItemId"));
            if (type.equals("RO") && d(item, "Stock") < d(row, "Qty") + d(row, "OtherQty")) {
                warn.append(s(item, "ItemName")).append(" 库存").append(round2(d(item, "Stock"))).append('\n');
            }
        }
        if (warn.length() > 0) {
            return o("SubCode", 1, "Message", "以下商品库存不足:\n" + warn);
        }
        if (isCheck(type) && (d(sh, "DiffAmtCost") != 0 || d(sh, "DiffAmtSale") != 0)) {
            return o("SubCode", 1, "Message", "盘点差异: 成本金额" + d(sh, "DiffAmtCost") + "，售价金额" + d(sh, "DiffAmtSale"));
        }
        return o("SubCode", 0);
    }

    private static JsonObject approve(Call c, String type) {
        JsonObject sh = sheet(c, type, true);
        checkEditable(sh, i(c.req, "ModifiedCount"));
        for (JsonObject row : objects(sh, "Items")) {
            JsonObject item = byId(c.db.items, l(row, "ItemId"));
            double stock = d(item, "Stock");
            double qty = d(row, "Qty") + d(row, "OtherQty");
            row.addProperty("StockQty", round2(stock));
            if (type.equals("PI")) {
                item.addProperty("Stock", round2(stock + qty));
                if (d(row, "Price") > 0) {
                    item.addProperty("CostPrice", d(row, "Price"));
                }
            } else if (type.equals("RO")) {
                item.addProperty("Stock", round2(stock - qty));
            } else {
                item.addProperty("Stock", round2(d(row, "CheckQty")));
            }
        }
        sh.addProperty("Status", "1");
        sh.addProperty("ApproveDate", DataStore.now());
        sh.addProperty("ApproverId", l(c.session.operator, "Id"));
        sh.addProperty("ModifiedCount", i(sh, "ModifiedCount") + 1);
        return o("Master", masterView(c.db, sh));
    }

    private static JsonObject delete(Call c, String type) {
        JsonObject sh = sheet(c, type, true);
        if (s(sh, "Status").equals("1")) {
            throw new Fail("单据[" + s(sh, "SheetNo") + "]已审核，不能删除");
        }
        Iterator<JsonObject> it = c.db.sheets.iterator();
        while (it.hasNext()) {
            if (it.next() == sh) {
                it.remove();
            }
        }
        return o();
    }
}
