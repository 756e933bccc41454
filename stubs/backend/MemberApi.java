// Stand-in for the POS cloud backend: client/clientmember/* — members, their balance (stored value),
// scores, pay passwords and times cards — and the micro-member QR look-up.
package backend;

import static backend.DataStore.byId;
import static backend.DataStore.d;
import static backend.DataStore.i;
import static backend.DataStore.l;
import static backend.DataStore.o;
import static backend.DataStore.round2;
import static backend.DataStore.s;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class MemberApi {

    private MemberApi() {
    }

    static void register(BackendServer s) {
        String p = "client/clientmember/";
        s.route(p + "membercategories", true, c -> ItemApi.rows(c, c.db.memberCategories, "Categories",
                "Id", "Code", "Name", "Scheme", "DiscountRate", "IsCountScore"));
        s.route(p + "memberget", true, MemberApi::memberGet);
        s.route(p + "membertimescard", true, MemberApi::memberTimesCards);
        s.route(p + "timescardstorage", true, MemberApi::timesCardStorages);
        s.route(p + "timescardsale", true, MemberApi::timesCardSale);
        s.route(p + "memberupdate", true, MemberApi::memberUpdate);
        s.route(p + "memberscoreupdate", true, MemberApi::scoreUpdate);
        s.route(p + "memberpasswordupdate", true, MemberApi::passwordUpdate);
        s.route(p + "memberpaycheck", true, MemberApi::payCheck);
        s.route(p + "membersaving", true, MemberApi::saving);
        s.route("microMember/ClientMicroMember/GetMemberCode", true, MemberApi::memberCode);
    }

    static JsonObject memberOrFail(JsonObject member) {
        if (member == null) {
            throw new Fail("会员不存在");
        }
        return member;
    }

    private static JsonObject memberById(Call c, String key) {
        return memberOrFail(byId(c.db.members, l(c.req, key)));
    }

    private static JsonObject memberByHex(Call c) {
        return memberOrFail(c.db.memberByHex(s(c.req, "HexMemberId")));
    }

    static JsonObject category(DataStore db, JsonObject member) {
        JsonObject cat = byId(db.memberCategories, l(member, "CategoryId"));
        return cat != null ? cat : db.memberCategories.get(0);
    }

    private static String usrDecrypt(Call c, String key) {
        String v = Crypto.decrypt(s(c.req, key), s(c.db.tenant, "TenantKey"));
        return v == null ? "" : v;
    }

    private static JsonObject memberGet(Call c) {
        JsonObject m = memberOrFail(c.db.memberByCode(s(c.req, "MemberCode")));
        JsonObject cat = category(c.db, m);
        JsonObject member = o("HasPassword", !s(m, "PayPassword").isEmpty(), "Id", l(m, "Id"), "Status", s(m, "Status"),
                "Code", s(m, "Code"), "Name", s(m, "Name"), "Sex", s(m, "Sex"), "Birthday", s(m, "Birthday"),
                "Phone", s(m, "Phone"), "Email", s(m, "Email"), "AccountScore", i(m, "AccountScore"),
                "RemainScore", i(m, "RemainScore"), "SavingRemainAmt", round2(d(m, "Balance")));
        return o("Member", member, "MemberCategory", DataStore.pick(cat, "Id", "Name", "Code", "DiscountRate",
                "IsCountScore", "Scheme", "IsSaving"));
    }

    // ---------------------------------------------------------------- times cards

    private static String storageValidDate(JsonObject storage) {
        long days = l(storage, "ValidDays");
        return days <= 0 ? null : DataStore.fmt(new Date(new Date().getTime() + days * 86400000L), "yyyy-MM-dd 23:59:59");
    }

    private static JsonObject cardRow(DataStore db, JsonObject card) {
        JsonObject storage = byId(db.timesCardStorages, l(card, "StorageId"));
        JsonObject item = byId(db.items, l(storage, "ItemId"));
        int total = card.has("StorageCount") ? i(card, "StorageCount") : i(card, "RemainCount") + i(card, "ConsumeCount");
        return o("Id", l(card, "Id"), "TimesCardName", s(storage, "Name"), "ItemName", s(item, "ItemName"),
                "ItemCode", s(item, "ItemCode"), "RemainCount", i(card, "RemainCount"),
                "ConsumeCount", i(card, "ConsumeCount"), "StorageCount", total, "SalePrice", d(storage, "SalePrice"),
                "ValidDate", s(card, "ValidDate").isEmpty() ? null : s(card, "ValidDate"));
    }

    private static JsonObject memberTimesCards(Call c) {
        JsonObject m = memberById(c, "MemberId");
        String now = DataStore.now();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject card : c.db.memberTimesCards) {
            String valid = s(card, "ValidDate");
            if (l(card, "MemberId") == l(m, "Id") && i(card, "RemainCount") > 0
                    && (valid.isEmpty() || valid.compareTo(now) >= 0)) {
                out.add(cardRow(c.db, card));
            }
        }
        return o("MemberTimesCards", out);
    }

    private static JsonObject timesCardStorages(Call c) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject st : c.db.timesCardStorages) {
            JsonObject item = byId(c.db.items, l(st, "ItemId"));
            out.add(o("Id", l(st, "Id"), "Name", s(st, "Name"), "ItemName", s(item, "ItemName"),
                    "ItemCode", s(item, "ItemCode"), "StorageCount", i(st, "StorageCount"),
                    "SalePrice", d(st, "SalePrice"), "ValidDate", storageValidDate(st)));
        }
        return o("TimesCardStorages", out);
    }

    private static JsonObject timesCardSale(Call c) {
        DataStore db = c.db;
        JsonObject m = memberById(c, "MemberId");
        JsonObject st = byId(db.timesCardStorages, l(c.req, "TimesCardStorageId"));
        if (st == null) {
            throw new Fail("次卡不存在");
        }
        int qty = i(c.req, "Qty");
        if (qty <= 0) {
            throw new Fail("购买数量必须大于0");
        }
        int count = i(st, "StorageCount") * qty;
        JsonObject card = o("Id", db.nextId("memberTimesCards"), "MemberId", l(m, "Id"), "StorageId", l(st, "Id"),
                "RemainCount", count, "ConsumeCount", 0, "StorageCount", count, "ValidDate", storageValidDate(st));
        db.memberTimesCards.add(card);
        db.ledger.add(o("SaleWay", 5, "PaymentId", l(c.req, "PaymentId"), "Amount", round2(d(st, "SalePrice") * qty),
                "MemberId", l(m, "Id"), "OperatorId", l(c.session.operator, "Id"), "OperDate", DataStore.now()));
        return o("MemberTimesCardId", l(card, "Id"));
    }

    // ---------------------------------------------------------------- member data

    private static JsonObject memberUpdate(Call c) {
        DataStore db = c.db;
        JsonObject in = c.req.has("Member") && c.req.get("Member").isJsonObject()
                ? c.req.getAsJsonObject("Member") : new JsonObject();
        long id = l(in, "Id");
        JsonObject m = id == 0 ? null : memberOrFail(byId(db.members, id));
        String code = s(in, "Code").trim();
        String phone = s(in, "Phone").trim();
        if (code.isEmpty()) {
            code = phone;
        }
        if (code.isEmpty() || s(in, "Name").trim().isEmpty()) {
            throw new Fail("会员卡号和姓名不能为空");
        }
        for (JsonObject other : db.members) {
            if (other != m && (s(other, "Code").equals(code) || (!phone.isEmpty() && s(other, "Phone").equals(phone)))) {
                throw new Fail("会员卡号或手机号已被[" + s(other, "Name") + "]使用");
            }
        }
        JsonObject cat = byId(db.memberCategories, l(in, "MemberCategoryId"));
        if (cat == null) {
            throw new Fail("会员类别不存在");
        }
        if (m == null) {
            m = o("Id", db.nextId("members"), "AccountScore", i(in, "AccountScore"), "RemainScore", i(in, "AccountScore"));
            DataStore.withDefaults("members", m);
            db.members.add(m);
        }
        m.addProperty("Code", code);
        m.addProperty("Name", s(in, "Name").trim());
        m.addProperty("Phone", phone);
        m.addProperty("CategoryId", l(cat, "Id"));
        for (String k : new String[]{"Sex", "Birthday", "Email", "Status"}) {
            if (!s(in, k).isEmpty()) {
                m.addProperty(k, s(in, k));
            }
        }
        return o("MemberId", l(m, "Id"), "IsSaving", s(cat, "IsSaving"));
    }

    private static JsonObject scoreUpdate(Call c) {
        JsonObject m = memberById(c, "MemberId");
        int delta = (int) d(c.req, "Score");
        if (delta == 0) {
            throw new Fail("调整积分不能为0");
        }
        int remain = i(m, "RemainScore") + delta;
        if (remain < 0) {
            throw new Fail("会员可用积分不足");
        }
        m.addProperty("RemainScore", remain);
        if (delta > 0) {
            m.addProperty("AccountScore", i(m, "AccountScore") + delta);
        }
        return o("RemainScore", remain);
    }

    private static JsonObject passwordUpdate(Call c) {
        JsonObject m = memberByHex(c);
        if (!s(m, "PayPassword").equals(usrDecrypt(c, "OldPass"))) {
            throw new Fail("原支付密码错误");
        }
        String newPass = usrDecrypt(c, "NewPass");
        if (newPass.trim().isEmpty()) {
            throw new Fail("新密码不能为空");
        }
        m.addProperty("PayPassword", newPass);
        return o();
    }

    /** Checks the pay password and that the balance or the score covers the payment. */
    private static JsonObject payCheck(Call c) {
        JsonObject m = memberByHex(c);
        if (!s(m, "Status").equals("0")) {
            throw new Fail("会员卡已停用");
        }
        if (!s(m, "PayPassword").isEmpty() && !s(m, "PayPassword").equals(usrDecrypt(c, "Password"))) {
            throw new Fail("会员支付密码错误");
        }
        String saleWay = s(c.req, "SaleWay");
        boolean paying = saleWay.isEmpty() || saleWay.equals("0") || saleWay.equals("2");
        if (DataStore.bool(c.req, "IsCheckScore")) {
            if (paying && d(c.req, "PayScore") > i(m, "RemainScore")) {
                throw new Fail("会员积分不足，可用积分" + i(m, "RemainScore"));
            }
        } else if (paying && d(c.req, "PayAmount") > round2(d(m, "Balance")) + 1e-9) {
            throw new Fail("储值余额不足，余额" + round2(d(m, "Balance")));
        }
        return o("SavingRemainAmt", round2(d(m, "Balance")), "RemainScore", i(m, "RemainScore"));
    }

    /** Recharge: RealAmount is what was paid, SavingRemainAmt what goes on the card (amount + bonus). */
    private static JsonObject saving(Call c) {
        DataStore db = c.db;
        JsonObject m = memberByHex(c);
        if (!DataStore.bool(category(db, m), "IsSaving")) {
            throw new Fail("该会员类别不允许储值");
        }
        double paid;
        double credit;
        try {
            paid = Double.parseDouble(Crypto.decrypt(s(c.req, "RealAmount"), Crypto.APP_KEY).trim());
            credit = Double.parseDouble(Crypto.decrypt(s(c.req, "SavingRemainAmt"), Crypto.APP_KEY).trim());
        } catch (RuntimeException e) {
            throw new Fail("充值金额无法识别");
        }
        if (paid <= 0 || credit < paid) {
            throw new Fail("充值金额无效");
        }
        if (db.payment(l(c.req, "PaymentId")) == null) {
            throw new Fail("付款方式不存在");
        }
        m.addProperty("Balance", round2(d(m, "Balance") + credit));
        db.ledger.add(o("SaleWay", 3, "PaymentId", l(c.req, "PaymentId"), "Amount", round2(paid),
                "Credit", round2(credit), "PayCardNo", s(c.req, "PayCardNo"), "MemberId", l(m, "Id"),
                "OperatorId", l(c.session.operator, "Id"), "OperDate", DataStore.now()));
        return o("SavingRemainAmt", round2(d(m, "Balance")));
    }

    private static JsonObject memberCode(Call c) {
        JsonObject m = memberOrFail(c.db.memberByCode(s(c.req, "QRcode")));
        return o("codeNo", s(m, "Code"));
    }
}
