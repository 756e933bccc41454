// Stand-in for the POS cloud backend: its in-memory data. Everything is loaded from one seed file
// (stubs/backend/seed.json) and then changed only by the requests the handlers serve.
// Rows are kept as Gson JsonObjects, keyed the way the client names them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataStore {

    public final JsonObject platform;
    public final JsonObject tenant;
    public final JsonObject branch;
    public final JsonObject settings;
    public final JsonObject scaleSetting;
    public final List<JsonObject> operators, categories, brands, vendors, items, itemMultcodes, itemVendors,
            payments, memberCategories, members, timesCardStorages, memberTimesCards, promotions, salesmen,
            wechatOrders, cloudCatalogue, billPrinters, posDisplaies;

    /** committed bills (the client's Bill objects plus server fields starting with "_") */
    public final List<JsonObject> bills = new ArrayList<JsonObject>();
    /** money taken outside bills: member savings (SaleWay 3) and times-card sales (SaleWay 5) */
    public final List<JsonObject> ledger = new ArrayList<JsonObject>();
    /** stock sheets: PI purchase-in, RO purchase-return, GL stock check */
    public final List<JsonObject> sheets = new ArrayList<JsonObject>();
    /** operator id -> bound accounts */
    public final Map<Long, List<JsonObject>> binds = new HashMap<Long, List<JsonObject>>();

    private final Map<String, Long> lastIds = new HashMap<String, Long>();

    private static final Map<String, Object[]> DEFAULTS = new HashMap<String, Object[]>();

    static {
        DEFAULTS.put("items", new Object[]{"ShortName", null, "UnitId", 1, "UnitName", "个", "Specification", "",
                "CategoryId", 0, "BrandId", 0, "Mnemonic", "", "VipPrice", 0, "VipPrice2", 0, "VipPrice3", 0,
                "VipPrice4", 0, "VipPrice5", 0, "MinPrice", 0, "PurcPrice", 0, "IsDiscount", "Y", "IsScore", "Y",
                "ScoreValue", 0, "ItemType", "G", "ValidityDays", 0, "PackFactor", 1, "IsStock", "Y", "Status", "0",
                "ImagePath", "", "MeasureFlag", "P", "ProductionDate", "", "Description", "", "DeductType", "0",
                "DeductValue", 0, "Stock", 0});
        DEFAULTS.put("cloudCatalogue", DEFAULTS.get("items"));
        DEFAULTS.put("operators", new Object[]{"Status", "0", "IsCashier", "Y", "PosGrant", 0, "SheetGrant", 0,
                "DiscountLimit", 0});
        DEFAULTS.put("members", new Object[]{"Sex", "", "Birthday", "", "Phone", "", "Email", "", "Status", "0",
                "AccountScore", 0, "RemainScore", 0, "Balance", 0, "PayPassword", ""});
        DEFAULTS.put("payments", new Object[]{"CurrencyId", 1, "CurrencyCode", "RMB", "CurrencyName", "人民币",
                "CurrencyRate", 1});
    }

    public DataStore(String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        platform = seed.getAsJsonObject("platform");
        tenant = seed.getAsJsonObject("tenant");
        branch = seed.getAsJsonObject("branch");
        settings = seed.getAsJsonObject("settings");
        scaleSetting = seed.getAsJsonObject("scaleSetting");
        operators = rows(seed, "operators");
        categories = rows(seed, "categories");
        brands = rows(seed, "brands");
        vendors = rows(seed, "vendors");
        items = rows(seed, "items");
        itemMultcodes = rows(seed, "itemMultcodes");
        itemVendors = rows(seed, "itemVendors");
        payments = rows(seed, "payments");
        memberCategories = rows(seed, "memberCategories");
        members = rows(seed, "members");
        timesCardStorages = rows(seed, "timesCardStorages");
        memberTimesCards = rows(seed, "memberTimesCards");
        promotions = rows(seed, "promotions");
        salesmen = rows(seed, "salesmen");
        wechatOrders = rows(seed, "wechatOrders");
        cloudCatalogue = rows(seed, "cloudCatalogue");
        billPrinters = rows(seed, "billPrinters");
        posDisplaies = rows(seed, "posDisplaies");
        for (JsonObject p : payments) {
            if (!p.has("SortNo")) {
                p.addProperty("SortNo", l(p, "Id"));
            }
        }
        for (JsonObject i : items) {
            if (!i.has("CostPrice")) {
                i.addProperty("CostPrice", d(i, "PurcPrice"));
            }
        }
        // WeChat-mall orders are placed "MinutesAgo" before the server started
        int n = 0;
        for (JsonObject w : wechatOrders) {
            w.addProperty("Id", ++n);
            String date = fmt(new Date(new Date().getTime() - 60000L * l(w, "MinutesAgo")), DATETIME);
            w.addProperty("OperDate", date);
            w.addProperty("DealTime", date);
        }
    }

    private List<JsonObject> rows(JsonObject seed, String name) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonArray a = seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
        for (JsonElement e : a) {
            JsonObject row = e.getAsJsonObject();
            withDefaults(name, row);
            list.add(row);
            noteId(name, l(row, "Id"));
        }
        return list;
    }

    /** Fills the keys a row of this kind lacks (or has as JSON null) with their defaults. */
    public static JsonObject withDefaults(String kind, JsonObject row) {
        Object[] defaults = DEFAULTS.get(kind);
        for (int i = 0; defaults != null && i < defaults.length; i += 2) {
            String key = (String) defaults[i];
            if (!row.has(key) || row.get(key).isJsonNull()) {
                // a null default copies the full name (ShortName)
                row.add(key, defaults[i + 1] == null ? row.get("ItemName") : json(defaults[i + 1]));
            }
        }
        return row;
    }

    private void noteId(String kind, long id) {
        Long last = lastIds.get(kind);
        if (last == null || id > last) {
            lastIds.put(kind, id);
        }
    }

    /** Next free id of a kind (bills, sheets, flows... start high to stay apart from seed ids). */
    public synchronized long nextId(String kind) {
        Long last = lastIds.get(kind);
        long id = (last == null ? 100000L : last) + 1;
        lastIds.put(kind, id);
        return id;
    }

    // ---------------------------------------------------------------- look-ups

    public static JsonObject byId(List<JsonObject> rows, long id) {
        for (JsonObject r : rows) {
            if (l(r, "Id") == id) {
                return r;
            }
        }
        return null;
    }

    public static JsonObject byKey(List<JsonObject> rows, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject r : rows) {
            if (s(r, key).equalsIgnoreCase(value.trim())) {
                return r;
            }
        }
        return null;
    }

    /** An item by its own code or by one of its extra barcodes. */
    public JsonObject itemByCode(String code) {
        JsonObject item = byKey(items, "ItemCode", code);
        if (item == null) {
            JsonObject mc = byKey(itemMultcodes, "Code", code);
            if (mc != null) {
                item = byId(items, l(mc, "ItemId"));
            }
        }
        return item;
    }

    /** An item by the hex id a bill flow carries, else by its code. */
    public JsonObject itemOfFlow(JsonObject flow) {
        JsonObject item = null;
        String hex = s(flow, "HexItemId");
        if (!hex.isEmpty()) {
            try {
                item = byId(items, Long.parseLong(hex, 16));
            } catch (NumberFormatException e) {
                item = null;
            }
        }
        return item != null ? item : itemByCode(s(flow, "ItemCode"));
    }

    public JsonObject memberByHex(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        try {
            return byId(members, Long.parseLong(hex, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public JsonObject memberByCode(String code) {
        JsonObject m = byKey(members, "Code", code);
        return m != null ? m : byKey(members, "Phone", code);
    }

    /** The promotion running now for an item (and member category, 0 = no member), or null. */
    public JsonObject activePromotion(long itemId, long memberCategoryId) {
        Date now = new Date();
        String today = fmt(now, DATE);
        int hhmm = Integer.parseInt(fmt(now, "HHmm"));
        Calendar cal = Calendar.getInstance();
        int dow = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 = Monday ... 7 = Sunday
        for (JsonObject p : promotions) {
            long cat = l(p, "MemberCategoryId");
            String week = s(p, "Week");
            if (l(p, "ItemId") != itemId || (cat != 0 && cat != memberCategoryId)
                    || today.compareTo(s(p, "BeginDate").split("T")[0]) < 0
                    || today.compareTo(s(p, "EndDate").split("T")[0]) > 0
                    || hhmm < i(p, "BeginTime") || hhmm > i(p, "EndTime")
                    || (!week.isEmpty() && week.indexOf((char) ('0' + dow)) < 0)) {
                continue;
            }
            return p;
        }
        return null;
    }

    /** The promotion price of an item now, or 0 when none runs. */
    public double promotionPrice(JsonObject item, long memberCategoryId) {
        JsonObject p = activePromotion(l(item, "Id"), memberCategoryId);
        if (p == null) {
            return 0;
        }
        return d(p, "SpecialPrice") > 0 ? d(p, "SpecialPrice") : round2(d(item, "SalePrice") * d(p, "Discount") / 100);
    }

    public String name(List<JsonObject> rows, long id) {
        JsonObject r = byId(rows, id);
        return r == null ? "" : s(r, "Name");
    }

    public JsonObject payment(long id) {
        return byId(payments, id);
    }

    // ---------------------------------------------------------------- json helpers

    public static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";

    public static String fmt(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String now() {
        return fmt(new Date(), DATETIME);
    }

    /** A date or date-time bound as "yyyy-MM-dd HH:mm:ss"; an end bound covers its whole day/minute. */
    public static String bound(String v, boolean end) {
        v = v == null ? "" : v.trim().replace('T', ' ').replace('/', '-');
        // the client's DateUtil writes months and days without a leading zero ("2024-3-5")
        v = v.replaceAll("^(\\d{4})-(\\d)(?=\\D|$)", "$1-0$2").replaceAll("^(\\d{4}-\\d{2})-(\\d)(?=\\D|$)", "$1-0$2");
        if (v.isEmpty()) {
            return end ? "9999-12-31 23:59:59" : "";
        }
        if (v.length() <= 10) {
            return v + (end ? " 23:59:59" : " 00:00:00");
        }
        if (v.length() <= 16) {
            return v + (end ? ":59" : ":00");
        }
        return v;
    }

    public static boolean between(String date, String begin, String end) {
        return date.compareTo(bound(begin, false)) >= 0 && date.compareTo(bound(end, true)) <= 0;
    }

    public static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double d(JsonObject o, String key) {
        String v = s(o, key).trim();
        if (v.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long l(JsonObject o, String key) {
        return (long) d(o, key);
    }

    public static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    public static boolean bool(JsonObject o, String key) {
        String v = s(o, key);
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("Y") || v.equals("1");
    }

    public static JsonArray arr(JsonObject o, String key) {
        if (o == null || !o.has(key)) {
            return new JsonArray();
        }
        JsonElement e = o.get(key);
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        if (e.isJsonPrimitive()) { // an array sent as a JSON string
            try {
                JsonElement parsed = JsonParser.parseString(e.getAsString());
                if (parsed.isJsonArray()) {
                    return parsed.getAsJsonArray();
                }
            } catch (RuntimeException ignored) {
                // not an array
            }
        }
        return new JsonArray();
    }

    public static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : arr(o, key)) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    public static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    public static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) {
                a.add(json(x));
            }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    /** o("Id", 1, "Name", "x") builds {"Id":1,"Name":"x"}; a null value becomes JSON null. */
    public static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            r.add((String) kv[i], json(kv[i + 1]));
        }
        return r;
    }

    /** A copy of the named keys (JSON null for a missing key). */
    public static JsonObject pick(JsonObject src, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            r.add(k, src != null && src.has(k) ? src.get(k).deepCopy() : JsonNull.INSTANCE);
        }
        return r;
    }

    /** Copies every key of src onto target; returns target. */
    public static JsonObject merge(JsonObject target, JsonObject src) {
        if (src != null) {
            for (Map.Entry<String, JsonElement> e : src.entrySet()) {
                target.add(e.getKey(), e.getValue());
            }
        }
        return target;
    }

    /** Copies the named keys that the request carries onto a row. */
    public static void update(JsonObject row, JsonObject from, String... keys) {
        for (String k : keys) {
            if (from.has(k)) {
                row.add(k, from.get(k).deepCopy());
            }
        }
    }

    /** Paging of the downloads: rows with Id > StartId in Id order, at most RequestCount of them. */
    public static List<JsonObject> page(List<JsonObject> rows, JsonObject req) {
        long start = l(req, "StartId");
        int count = req.has("RequestCount") ? i(req, "RequestCount") : 50;
        List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
        sorted.sort((a, b) -> Long.compare(l(a, "Id"), l(b, "Id")));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : sorted) {
            if (l(r, "Id") > start && out.size() < count) {
                out.add(r);
            }
        }
        return out;
    }
}
