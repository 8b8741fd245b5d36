// Stand-in of the lending platform's server (not the real server): its state, kept in memory and
// seeded from the plain data file stubs/server/seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class State {
    static final long DAY = 24L * 3600 * 1000;
    /** Project (financing order) states: 5 raising, 6 full and running, 7 paid back. */
    static final int RAISING = 5, RUNNING = 6, PAID_BACK = 7;
    /** Fund record types, as the record screens ask for them (fundType). */
    static final int FUND_RECHARGE = 1, FUND_WITHDRAW = 2, FUND_INVEST = 3, FUND_RETURN = 4;

    static class User {
        long id;
        String mobilePhone, password, tradersPw, realName, certNo, relatedMobilePhone;
        double balanceMoney;
        Card card, pendingCard;
        String failDay;
        int failCount;
        long createTime;
    }

    static class Card {
        String bankName, bankCode, cardCode, bindPhone;
    }

    static class Project {
        long id, createTime, endTime;
        String orderId, subjectName;
        int subjectType, investPeriod, orderStatus, totalInvester;
        double baseRate, activityRate, noviceRate, lendRate, totalMoney, currentMoney;
    }

    /** A red packet (type 1, packetsAmount in yuan) or a rate coupon (type 2, a fraction). */
    static class Welfare {
        long id, dueTime, useTime;
        String owner;
        int type, packetsType, status, useRuleInvestPeriod;
        double packetsAmount;
        int useRule;
    }

    /** An investment: created by createInvestOrder (status 1), paid by payBlance (status 2). */
    static class Invest {
        long id, createTime;
        String investOrderId, payCode, owner, projectOrderId;
        double investMoney, paidMoney, couponRate;
        long redPacketsId, interestRateId;
        int status;
    }

    static class FundRecord {
        long id, createTime;
        String owner, remark;
        int fundType;
        double totalMoney;
    }

    static class Recharge {
        String mchntOrderId, owner;
        double money;
        boolean paid;
    }

    static class Sms {
        String code;
        long sentAt;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final List<Project> projects = new ArrayList<>();
    final List<Map<String, Object>> banks = new ArrayList<>();
    final List<Map<String, Object>> banners = new ArrayList<>();
    final List<Map<String, Object>> notices = new ArrayList<>();
    final List<Welfare> welfares = new ArrayList<>();
    final List<Invest> invests = new ArrayList<>();
    final List<FundRecord> fundRecords = new ArrayList<>();
    final Map<String, Recharge> recharges = new HashMap<>();
    final Map<String, Sms> smsCodes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final List<Map<String, Object>> feedbacks = new ArrayList<>();
    final Random random = new Random();
    String merchantId, merchantKey;
    JsonObject registerRedPacket;
    long seq = 1000;

    long nextId() {
        return ++seq;
    }

    static State load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        State s = new State();
        long now = System.currentTimeMillis();
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        s.merchantId = seed.getAsJsonObject("merchant").get("mchntId").getAsString();
        s.merchantKey = seed.getAsJsonObject("merchant").get("key").getAsString();
        s.registerRedPacket = seed.getAsJsonObject("registerRedPacket");
        for (String list : new String[]{"banks", "banners", "notices"}) {
            for (JsonElement e : seed.getAsJsonArray(list)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = gson.fromJson(e, LinkedHashMap.class);
                (list.equals("banks") ? s.banks : list.equals("banners") ? s.banners : s.notices).add(m);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("projects")) {
            JsonObject o = e.getAsJsonObject();
            Project p = new Project();
            p.id = o.get("id").getAsLong();
            p.orderId = o.get("orderId").getAsString();
            p.subjectName = o.get("subjectName").getAsString();
            p.subjectType = o.get("subjectType").getAsInt();
            p.baseRate = o.get("baseRate").getAsDouble();
            p.activityRate = num(o, "activityRate");
            p.noviceRate = num(o, "noviceRate");
            p.lendRate = rate(p.baseRate + (p.subjectType == 2 ? p.activityRate : p.subjectType == 3 ? p.noviceRate : 0));
            p.investPeriod = o.get("investPeriod").getAsInt();
            p.totalMoney = o.get("totalMoney").getAsDouble();
            p.currentMoney = num(o, "currentMoney");
            p.totalInvester = (int) num(o, "totalInvester");
            p.orderStatus = o.get("orderStatus").getAsInt();
            p.createTime = now - (long) (num(o, "createdDaysAgo") * DAY);
            p.endTime = o.has("endInDays") ? now + (long) (num(o, "endInDays") * DAY)
                    : p.createTime + p.investPeriod * DAY;
            s.projects.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = s.nextId();
            u.mobilePhone = o.get("mobilePhone").getAsString();
            u.password = o.get("password").getAsString();
            u.tradersPw = str(o, "tradersPw");
            u.realName = str(o, "realName");
            u.certNo = str(o, "certNo");
            u.balanceMoney = num(o, "balanceMoney");
            u.createTime = now - 30 * DAY;
            if (o.has("card")) {
                u.card = gson.fromJson(o.get("card"), Card.class);
            }
            s.users.put(u.mobilePhone, u);
            for (JsonElement w : arr(o, "welfares")) {
                s.addWelfare(u.mobilePhone, w.getAsJsonObject());
            }
            for (JsonElement r : arr(o, "fundRecords")) {
                JsonObject ro = r.getAsJsonObject();
                s.addFund(u.mobilePhone, ro.get("fundType").getAsInt(), ro.get("totalMoney").getAsDouble(),
                        str(ro, "remark"), now - (long) (num(ro, "daysAgo") * DAY));
            }
            for (JsonElement r : arr(o, "invests")) {
                JsonObject ro = r.getAsJsonObject();
                Invest inv = s.newInvest(u.mobilePhone, ro.get("orderId").getAsString(),
                        ro.get("investMoney").getAsDouble(), now - (long) (num(ro, "daysAgo") * DAY));
                inv.paidMoney = inv.investMoney;
                inv.status = 2;
            }
        }
        return s;
    }

    Welfare addWelfare(String owner, JsonObject o) {
        Welfare w = new Welfare();
        w.id = nextId();
        w.owner = owner;
        w.type = o.get("type").getAsInt();
        w.packetsType = (int) num(o, "packetsType");
        w.packetsAmount = o.get("packetsAmount").getAsDouble();
        w.useRule = (int) num(o, "useRule");
        w.useRuleInvestPeriod = (int) num(o, "useRuleInvestPeriod");
        w.dueTime = System.currentTimeMillis() + (long) (num(o, "validDays") * DAY);
        w.status = 1;
        welfares.add(w);
        return w;
    }

    FundRecord addFund(String owner, int type, double money, String remark, long time) {
        FundRecord r = new FundRecord();
        r.id = nextId();
        r.owner = owner;
        r.fundType = type;
        r.totalMoney = round(money);
        r.remark = remark;
        r.createTime = time;
        fundRecords.add(0, r);
        return r;
    }

    Invest newInvest(String owner, String projectOrderId, double money, long time) {
        Invest inv = new Invest();
        inv.id = nextId();
        inv.owner = owner;
        inv.projectOrderId = projectOrderId;
        inv.investMoney = round(money);
        inv.createTime = time;
        inv.investOrderId = "TZ" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(time)) + inv.id;
        inv.payCode = "PAY" + inv.id + (100000 + random.nextInt(900000));
        inv.status = 1;
        invests.add(0, inv);
        return inv;
    }

    Project project(String orderId) {
        for (Project p : projects) {
            if (p.orderId.equals(orderId)) {
                return p;
            }
        }
        return null;
    }

    /** Expected interest of an investment over the project's period, coupon included. */
    double income(Invest inv) {
        Project p = project(inv.projectOrderId);
        return p == null ? 0 : round(inv.investMoney * (p.lendRate + inv.couponRate) * p.investPeriod / 365.0);
    }

    List<Invest> paidInvests(String owner) {
        List<Invest> out = new ArrayList<>();
        for (Invest inv : invests) {
            if (inv.status == 2 && (owner == null || inv.owner.equals(owner))) {
                out.add(inv);
            }
        }
        return out;
    }

    /** The user as UserBean.UserInfoBean reads it. */
    Map<String, Object> userInfo(User u) {
        double principal = 0, investingIncome = 0, hasIncome = 0;
        for (Invest inv : paidInvests(u.mobilePhone)) {
            Project p = project(inv.projectOrderId);
            if (p != null && p.orderStatus == PAID_BACK) {
                hasIncome += income(inv);
            } else {
                principal += inv.investMoney;
                investingIncome += income(inv);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("mobilePhone", u.mobilePhone);
        m.put("realName", u.realName);
        m.put("certNo", u.certNo);
        m.put("balanceMoney", round(u.balanceMoney));
        m.put("totalMoney", round(u.balanceMoney + principal + investingIncome));
        m.put("investingIncome", round(investingIncome));
        m.put("hasIncome", round(hasIncome));
        m.put("isIdentityVerified", u.certNo != null);
        m.put("isBandCard", u.card != null);
        m.put("isTradersPwBinded", u.tradersPw != null);
        m.put("bankName", u.card == null ? null : u.card.bankName);
        m.put("bankCardCode", u.card == null ? null : u.card.cardCode);
        return m;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double rate(double v) {
        return Math.round(v * 1000000) / 1000000.0;
    }

    static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }
}
