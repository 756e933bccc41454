// Stand-in for the POS cloud backend: client/clientitems/* — the master-data downloads (paged by
// StartId/RequestCount, Count = rows sent), stock look-ups, the cloud catalogue and item creation.
package backend;

import static backend.DataStore.byKey;
import static backend.DataStore.d;
import static backend.DataStore.l;
import static backend.DataStore.o;
import static backend.DataStore.page;
import static backend.DataStore.pick;
import static backend.DataStore.round2;
import static backend.DataStore.s;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ItemApi {

    static final String[] ITEM_KEYS = {"Id", "ItemCode", "ItemName", "ShortName", "UnitName", "Specification",
            "CategoryId", "BrandId", "Mnemonic", "SalePrice", "VipPrice", "VipPrice2", "VipPrice3", "VipPrice4",
            "VipPrice5", "MinPrice", "PurcPrice", "IsDiscount", "IsScore", "ScoreValue", "ItemType", "ValidityDays",
            "PackFactor", "IsStock", "Status", "ImagePath", "MeasureFlag", "ProductionDate", "Description"};
    static final String[] CREATED_KEYS = {"Id", "ItemCode", "ItemName", "ShortName", "UnitId", "UnitName",
            "Specification", "CategoryId", "BrandId", "Mnemonic", "SalePrice", "VipPrice", "MinPrice", "PurcPrice",
            "IsDiscount", "ItemType", "MeasureFlag", "PackFactor", "ValidityDays", "DeductType", "DeductValue",
            "IsStock", "Status", "Description"};

    private ItemApi() {
    }

    static void register(BackendServer s) {
        String p = "client/clientitems/";
        s.route(p + "promotionitems", true, ItemApi::promotions);
        s.route(p + "payments", true, c -> rows(c, c.db.payments, "Payments",
                "Id", "Code", "Name", "CurrencyId", "CurrencyCode", "CurrencyName", "CurrencyRate", "SortNo"));
        s.route(p + "categories", true, c -> rows(c, c.db.categories, "Categories", "Id", "Code", "Name", "ParentId"));
        s.route(p + "brands", true, c -> rows(c, c.db.brands, "Brands", "Id", "Code", "Name"));
        s.route(p + "Operators", true, ItemApi::operators);
        s.route(p + "vendors", true, c -> rows(c, c.db.vendors, "Vendors", "Id", "Code", "Name", "Mnemonic", "Type",
                "Status", "Contacts", "Phone", "Address", "Memo"));
        s.route(p + "ItemVendors", true, c -> rows(c, c.db.itemVendors, "ItemVendors",
                "Id", "BranchId", "ItemId", "VendorId", "ContractPrice"));
        s.route(p + "items", true, ItemApi::items);
        s.route(p + "itemmultcodes", true, c -> rows(c, c.db.itemMultcodes, "ItemMultcodes", "Id", "Code", "ItemId"));
        s.route(p + "stockqty", true, ItemApi::stockQty);
        s.route(p + "stockqtyGet", true, ItemApi::stockQtyGet);
        s.route(p + "CloudItemQuery", true, ItemApi::cloudItemQuery);
        s.route(p + "ItemCreate", true, ItemApi::itemCreate);
    }

    /** One page of a download: Count and the rows with the named keys. */
    static JsonObject rows(Call c, List<JsonObject> all, String arrayName, String... keys) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : page(all, c.req)) {
            out.add(pick(r, keys));
        }
        return o("Count", out.size(), arrayName, out);
    }

    private static JsonObject promotions(Call c) {
        DataStore db = c.db;
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject p : page(db.promotions, c.req)) {
            JsonObject item = DataStore.byId(db.items, l(p, "ItemId"));
            JsonObject row = pick(p, "Id", "ModeType", "ItemId", "MemberCategoryId", "BeginDate", "EndDate",
                    "BeginTime", "EndTime", "SpecialPrice", "Discount", "Week");
            row.addProperty("TenantId", l(db.tenant, "Id"));
            row.addProperty("BranchId", l(db.branch, "Id"));
            row.addProperty("ItemCode", s(item, "ItemCode"));
            row.addProperty("ItemName", s(item, "ItemName"));
            row.addProperty("OrignalPrice", d(item, "SalePrice"));
            out.add(row);
        }
        return o("Count", out.size(), "Items", out);
    }

    private static JsonObject operators(Call c) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject op : page(c.db.operators, c.req)) {
            JsonObject row = pick(op, "Id", "Code", "Name", "Status", "IsCashier", "PosGrant", "DiscountLimit");
            // the password travels the way the client itself sends it: Encrypt(password)
            row.addProperty("Password", Crypto.encrypt(s(op, "Password"), Crypto.APP_KEY));
            out.add(row);
        }
        return o("Count", out.size(), "Operators", out);
    }

    private static JsonObject items(Call c) {
        JsonObject r = rows(c, c.db.items, "Items", ITEM_KEYS);
        r.addProperty("Total", c.db.items.size());
        return r;
    }

    private static JsonObject stockRow(DataStore db, JsonObject item) {
        double promo = db.promotionPrice(item, 0);
        return o("ItemId", l(item, "Id"), "ItemCode", s(item, "ItemCode"), "ItemName", s(item, "ItemName"),
                "UnitName", s(item, "UnitName"), "Specification", s(item, "Specification"),
                "Qty", round2(d(item, "Stock")), "CategoryName", db.name(db.categories, l(item, "CategoryId")),
                "VipPrice", d(item, "VipPrice"), "SpecialPrice", promo > 0 ? promo : d(item, "SalePrice"),
                "SalePrice", d(item, "SalePrice"));
    }

    /** Stock of the items whose code, extra barcode, name or mnemonic matches ItemCode. */
    private static JsonObject stockQty(Call c) {
        DataStore db = c.db;
        String text = s(c.req, "ItemCode").trim().toLowerCase();
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonObject exact = db.itemByCode(text);
        if (exact != null) {
            out.add(stockRow(db, exact));
        } else if (!text.isEmpty()) {
            for (JsonObject item : db.items) {
                if (s(item, "ItemCode").toLowerCase().contains(text) || s(item, "ItemName").toLowerCase().contains(text)
                        || s(item, "Mnemonic").toLowerCase().contains(text)) {
                    out.add(stockRow(db, item));
                }
            }
        }
        return o("Count", out.size(), "Stocks", out);
    }

    private static JsonObject stockQtyGet(Call c) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : DataStore.arr(c.req, "ItemIds")) {
            JsonObject item = DataStore.byId(c.db.items, e.getAsLong());
            out.add(o("ItemId", e.getAsLong(), "RemainQty", round2(d(item, "Stock")),
                    "CostPrice", d(item, item != null && item.has("CostPrice") ? "CostPrice" : "PurcPrice")));
        }
        return o("BranchId", l(c.db.branch, "Id"), "Stocks", out);
    }

    /** ItemType "0": the tenant has it; "1": found in the cloud catalogue; "2": unknown. */
    private static JsonObject cloudItemQuery(Call c) {
        String code = s(c.req, "ItemCode").trim();
        JsonObject item = c.db.itemByCode(code);
        if (item != null) {
            return o("ItemType", "0", "CreatedItem", pick(item, CREATED_KEYS));
        }
        JsonObject cloud = byKey(c.db.cloudCatalogue, "ItemCode", code);
        if (cloud != null) {
            return o("ItemType", "1", "CreatedItem", pick(cloud, CREATED_KEYS));
        }
        return o("ItemType", "2", "CreatedItem", null);
    }

    private static JsonObject itemCreate(Call c) {
        DataStore db = c.db;
        JsonObject in = c.req.has("Item") && c.req.get("Item").isJsonObject() ? c.req.getAsJsonObject("Item") : null;
        if (in == null) {
            throw new Fail("缺少商品资料");
        }
        String code = s(in, "ItemCode").trim();
        String name = s(in, "ItemName").trim();
        if (code.isEmpty() || name.isEmpty()) {
            throw new Fail("商品条码和名称不能为空");
        }
        if (db.itemByCode(code) != null) {
            throw new Fail("商品条码[" + code + "]已存在");
        }
        if (d(in, "SalePrice") < 0 || d(in, "PurcPrice") < 0) {
            throw new Fail("商品价格不能为负数");
        }
        JsonObject item = new JsonObject();
        for (String k : CREATED_KEYS) {
            if (in.has(k) && !in.get(k).isJsonNull() && !s(in, k).trim().isEmpty()) {
                item.add(k, in.get(k).deepCopy());
            }
        }
        item.addProperty("Id", db.nextId("items"));
        item.addProperty("ItemCode", code);
        item.addProperty("ItemName", name);
        DataStore.withDefaults("items", item);
        item.addProperty("CostPrice", d(item, "PurcPrice"));
        db.items.add(item);
        return o("CreatedItem", pick(item, CREATED_KEYS));
    }
}
