// Stand-in of the lending platform's server (not the real server): banks, banners, notices,
// projects, welfare, investing from the balance, records, schedules, recharge and withdrawal, and a
// plain stand-in of the payment gateway's order call.
package server;

import server.PlatformServer.Fail;
import server.PlatformServer.Req;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MoneyApi {
    private static final double MIN_INVEST = 100;
    private final State state;

    MoneyApi(State state) {
        this.state = state;
    }

    // ---- lists of the home and choose-bank screens ----

    Map<String, Object> banks(Req r) {
        Map<String, Object> m = PlatformServer.ok();
        m.put("projects", PlatformServer.page(r, state.banks));
        return m;
    }

    Map<String, Object> banners(Req r) {
        int platform = r.integer("platform", 0);
        int status = r.integer("status", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : state.banners) {
            if ((platform == 0 || platform == ((Number) b.get("platform")).intValue())
                    && (status == 0 || status == ((Number) b.get("status")).intValue())) {
                list.add(b);
            }
        }
        Map<String, Object> m = PlatformServer.ok();
        m.put("bannerList", list);
        return m;
    }

    Map<String, Object> notices(Req r) {
        int type = r.integer("announcementType", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : state.notices) {
            if (type == 0 || type == ((Number) n.get("announcementType")).intValue()) {
                list.add(n);
            }
        }
        Map<String, Object> m = PlatformServer.ok();
        m.put("announcementEoList", list);
        return m;
    }

    // ---- projects ----

    Map<String, Object> projects(Req r) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (State.Project p : state.projects) {
            all.add(project(p));
        }
        Map<String, Object> m = PlatformServer.ok();
        m.put("projects", PlatformServer.page(r, all));
        return m;
    }

    Map<String, Object> detail(Req r) {
        State.Project p = needProject(r.str("orderId"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("subjectName", p.subjectName);
        info.put("orderId", p.orderId);
        Map<String, Object> m = PlatformServer.ok();
        m.put("financingOrder", project(p));
        m.put("secondHandCarInfo", info);
        return m;
    }

    /** The paid investments in one project, newest first, phone numbers as stored (the app masks them). */
    Map<String, Object> projectInvestors(Req r) {
        State.Project p = needProject(r.str("orderId"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (State.Invest inv : state.paidInvests(null)) {
            if (inv.projectOrderId.equals(p.orderId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", inv.id);
                row.put("phoneNumber", inv.owner);
                row.put("investMoney", inv.investMoney);
                row.put("createTime", inv.createTime);
                row.put("orderStatus", inv.status);
                all.add(row);
            }
        }
        Map<String, Object> m = PlatformServer.ok();
        m.put("page", PlatformServer.page(r, all));
        return m;
    }

    // ---- welfare and investing ----

    /** The user's red packets and rate coupons; with orderId and totalMoney only those usable there. */
    Map<String, Object> welfares(Req r) {
        State.User u = r.needUser();
        int status = r.integer("status", 0);
        int type = r.integer("type", 0);
        String orderId = r.str("orderId");
        State.Project p = orderId.isEmpty() ? null : needProject(orderId);
        double amount = r.num("totalMoney", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Welfare w : state.welfares) {
            if (!w.owner.equals(u.mobilePhone) || (status != 0 && status(w) != status)
                    || (type != 0 && w.type != type)) {
                continue;
            }
            if (p != null && usableProblem(w, p, amount > 0 ? amount : Double.MAX_VALUE) != null) {
                continue;
            }
            list.add(welfare(w));
        }
        Map<String, Object> m = PlatformServer.ok();
        m.put("datas", list);
        return m;
    }

    /**
     * totalMoney is what the user pays: with a red packet the amount less the packet, so the amount
     * invested is totalMoney plus the packet.
     */
    Map<String, Object> createInvestOrder(Req r) {
        State.User u = r.needUser();
        State.Project p = needProject(r.str("orderId"));
        double pay = State.round(r.num("totalMoney", 0));
        State.Welfare red = welfareOf(u, r.num("redPacketsId", 0), 1);
        State.Welfare rate = welfareOf(u, r.num("interestRateId", 0), 2);
        double invest = checkInvest(u, p, pay, red, rate);
        State.Invest inv = state.newInvest(u.mobilePhone, p.orderId, invest, System.currentTimeMillis());
        inv.paidMoney = pay;
        inv.redPacketsId = red == null ? 0 : red.id;
        inv.interestRateId = rate == null ? 0 : rate.id;
        Map<String, Object> m = PlatformServer.ok();
        m.put("orderCode", inv.investOrderId);
        m.put("payCode", inv.payCode);
        m.put("totalMoney", invest);
        m.put("payMoney", pay);
        return m;
    }

    /** Pays a created order from the balance. */
    Map<String, Object> payBalance(Req r) {
        State.User u = r.needUser();
        String payCode = r.str("payCode");
        State.Invest inv = null;
        for (State.Invest i : state.invests) {
            if (i.payCode.equals(payCode) && i.owner.equals(u.mobilePhone)) {
                inv = i;
            }
        }
        if (inv == null) {
            throw new Fail("01", "订单不存在");
        }
        if (inv.status != 1) {
            throw new Fail("01", "订单已支付");
        }
        State.Project p = needProject(inv.projectOrderId);
        State.Welfare red = welfareOf(u, inv.redPacketsId, 1);
        State.Welfare rate = welfareOf(u, inv.interestRateId, 2);
        checkInvest(u, p, inv.paidMoney, red, rate);
        long now = System.currentTimeMillis();
        boolean firstTime = true;
        for (State.Invest i : state.paidInvests(u.mobilePhone)) {
            firstTime &= !i.projectOrderId.equals(p.orderId);
        }
        u.balanceMoney = State.round(u.balanceMoney - inv.paidMoney);
        p.currentMoney = State.round(p.currentMoney + inv.investMoney);
        if (firstTime) {
            p.totalInvester++;
        }
        if (p.currentMoney >= p.totalMoney) {
            p.orderStatus = State.RUNNING;
            p.endTime = now + p.investPeriod * State.DAY;
        }
        for (State.Welfare w : new State.Welfare[]{red, rate}) {
            if (w != null) {
                w.status = 2;
                w.useTime = now;
            }
        }
        inv.couponRate = rate == null ? 0 : rate.packetsAmount;
        inv.status = 2;
        inv.createTime = now;
        state.addFund(u.mobilePhone, State.FUND_INVEST, inv.paidMoney, "投资" + p.subjectName, now);
        Map<String, Object> m = PlatformServer.ok();
        m.put("investOrderId", inv.investOrderId);
        m.put("balanceMoney", u.balanceMoney);
        return m;
    }

    /** The rules of an investment; returns the amount invested (paid amount plus red packet). */
    private double checkInvest(State.User u, State.Project p, double pay, State.Welfare red, State.Welfare rate) {
        if (u.certNo == null) {
            throw new Fail("01", "请先完成实名认证");
        }
        if (u.tradersPw == null) {
            throw new Fail("01", "请先设置交易密码");
        }
        if (p.orderStatus != State.RAISING) {
            throw new Fail("01", "该项目已满标");
        }
        if (pay <= 0) {
            throw new Fail("01", "请输入投资金额");
        }
        double invest = State.round(pay + (red == null ? 0 : red.packetsAmount));
        for (State.Welfare w : new State.Welfare[]{red, rate}) {
            String problem = w == null ? null : usableProblem(w, p, invest);
            if (problem != null) {
                throw new Fail("01", problem);
            }
        }
        if (invest < MIN_INVEST) {
            throw new Fail("01", "起投金额为" + (int) MIN_INVEST + "元");
        }
        if (invest > State.round(p.totalMoney - p.currentMoney)) {
            throw new Fail("01", "投资金额不能大于项目剩余金额");
        }
        if (pay > u.balanceMoney) {
            throw new Fail("01", "余额不足,请先充值");
        }
        return invest;
    }

    private State.Welfare welfareOf(State.User u, double id, int type) {
        if (id <= 0) {
            return null;
        }
        for (State.Welfare w : state.welfares) {
            if (w.id == (long) id && w.owner.equals(u.mobilePhone) && w.type == type) {
                return w;
            }
        }
        throw new Fail("01", type == 1 ? "红包不存在" : "加息券不存在");
    }

    /** Why a welfare cannot be used on a project for an amount, or null when it can. */
    private String usableProblem(State.Welfare w, State.Project p, double amount) {
        String name = w.type == 1 ? "红包" : "加息券";
        if (status(w) != 1) {
            return name + (status(w) == 2 ? "已使用" : "已过期");
        }
        if (p.investPeriod < w.useRuleInvestPeriod) {
            return name + "仅适用于" + w.useRuleInvestPeriod + "天以上的标";
        }
        if (w.type == 2 && p.subjectType == 3) {
            return "加息券不适用于新手标";
        }
        if (amount < w.useRule) {
            return "投资金额未达到" + name + "使用条件(≥" + w.useRule + "元)";
        }
        return null;
    }

    /** 1 usable, 2 used, 3 expired. */
    private static int status(State.Welfare w) {
        return w.status == 1 && w.dueTime < System.currentTimeMillis() ? 3 : w.status;
    }

    // ---- the user's records ----

    /** queryInvenstType 1 raising, 2 investing, 3 paid back (by the project's state); 0 = all. */
    Map<String, Object> userInvests(Req r) {
        State.User u = r.needUser();
        int type = r.integer("queryInvenstType", 0);
        int wanted = type == 1 ? State.RAISING : type == 2 ? State.RUNNING : type == 3 ? State.PAID_BACK : 0;
        List<Map<String, Object>> all = new ArrayList<>();
        for (State.Invest inv : state.paidInvests(u.mobilePhone)) {
            State.Project p = state.project(inv.projectOrderId);
            if (wanted == 0 || p.orderStatus == wanted) {
                all.add(invest(inv, p));
            }
        }
        Map<String, Object> m = PlatformServer.ok();
        m.put("page", PlatformServer.page(r, all));
        return m;
    }

    /** Money not yet returned, by its return date: 1 this month, 2 within three months, 3 later. */
    Map<String, Object> returnedMoney(Req r) {
        State.User u = r.needUser();
        int type = r.integer("queryType", 1);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, 1);
        long nextMonth = c.getTimeInMillis();
        c.add(Calendar.MONTH, 2);
        long afterThree = c.getTimeInMillis();
        List<Map<String, Object>> all = new ArrayList<>();
        for (State.Invest inv : state.paidInvests(u.mobilePhone)) {
            State.Project p = state.project(inv.projectOrderId);
            if (p.orderStatus == State.PAID_BACK) {
                continue;
            }
            boolean in = type == 1 ? p.endTime < nextMonth
                    : type == 2 ? p.endTime < afterThree
                    : p.endTime >= afterThree;
            if (in) {
                all.add(invest(inv, p));
            }
        }
        Map<String, Object> m = PlatformServer.ok();
        m.put("page", PlatformServer.page(r, all));
        return m;
    }

    /** fundType 1 recharge, 2 withdraw, 3 invest, 4 returned; 0 or none = all. */
    Map<String, Object> moneyRecords(Req r) {
        State.User u = r.needUser();
        int type = r.integer("fundType", 0);
        List<Map<String, Object>> all = new ArrayList<>();
        for (State.FundRecord f : state.fundRecords) {
            if (f.owner.equals(u.mobilePhone) && (type == 0 || f.fundType == type)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", f.id);
                row.put("fundType", f.fundType);
                row.put("totalMoney", f.totalMoney);
                row.put("createTime", f.createTime);
                row.put("remark", f.remark);
                all.add(row);
            }
        }
        Map<String, Object> m = PlatformServer.ok();
        m.put("projects", PlatformServer.page(r, all));
        return m;
    }

    // ---- recharge, the gateway, withdrawal ----

    Map<String, Object> payParams(Req r) {
        State.User u = r.needUser();
        if (u.certNo == null) {
            throw new Fail("01", "请先完成实名认证");
        }
        if (u.card == null) {
            throw new Fail("01", "请先绑定银行卡");
        }
        double money = State.round(r.num("chargeMoney", 0));
        if (money < 0.5) {
            throw new Fail("01", "充值金额至少0.5元");
        }
        State.Recharge rc = new State.Recharge();
        rc.mchntOrderId = "CZ" + System.currentTimeMillis() + state.nextId();
        rc.owner = u.mobilePhone;
        rc.money = money;
        state.recharges.put(rc.mchntOrderId, rc);
        Map<String, Object> m = PlatformServer.ok();
        m.put("mchntId", state.merchantId);
        m.put("amt", Math.round(money * 100));
        m.put("userId", u.id);
        m.put("bankCard", u.card.cardCode);
        m.put("idType", 0);
        m.put("idNo", u.certNo);
        m.put("name", u.realName);
        m.put("backUrl", "http://" + r.host + "/rs/fuyouPay/notify");
        m.put("mchntOrderId", rc.mchntOrderId);
        return m;
    }

    /** The payment's notice to backUrl: a paid recharge credits the balance once. */
    Map<String, Object> rechargeNotify(Req r) {
        String id = r.str("mchntOrderId").isEmpty() ? r.str("MchntOrderId") : r.str("mchntOrderId");
        String code = r.str("responseCode").isEmpty() ? r.str("ResponseCode") : r.str("responseCode");
        State.Recharge rc = state.recharges.get(id);
        if (rc == null) {
            throw new Fail("01", "充值订单不存在");
        }
        if (!rc.paid && (code.isEmpty() || "0000".equals(code))) {
            rc.paid = true;
            State.User u = state.users.get(rc.owner);
            u.balanceMoney = State.round(u.balanceMoney + rc.money);
            state.addFund(u.mobilePhone, State.FUND_RECHARGE, rc.money, "充值", System.currentTimeMillis());
        }
        return PlatformServer.ok();
    }

    /** The gateway's order call: Sign = md5(MchntCd|Amt|key), lowercase hex. */
    Map<String, Object> gatewayCreateOrder(Req r) {
        String mchnt = r.str("MchntCd");
        String amt = r.str("Amt");
        Map<String, Object> m = new LinkedHashMap<>();
        if (!state.merchantId.equals(mchnt)) {
            m.put("code", "1002");
            m.put("msg", "商户号不存在");
        } else if (!md5(mchnt + "|" + amt + "|" + state.merchantKey).equals(r.str("Sign"))) {
            m.put("code", "1001");
            m.put("msg", "签名验证失败");
        } else {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("OrderId", "FY" + System.currentTimeMillis() + state.nextId());
            data.put("Amt", amt);
            m.put("code", "0000");
            m.put("msg", "下单成功");
            m.put("data", data);
        }
        return m;
    }

    Map<String, Object> withdraw(Req r) {
        State.User u = r.needUser();
        if (u.card == null) {
            throw new Fail("01", "请先绑定银行卡");
        }
        if (u.tradersPw == null) {
            throw new Fail("01", "请先设置交易密码");
        }
        double amount = State.round(r.num("amount", 0));
        if (amount <= 0) {
            throw new Fail("01", "请输入提现金额");
        }
        if (amount > u.balanceMoney) {
            throw new Fail("01", "提现金额不能大于可用余额");
        }
        if (!u.tradersPw.equals(r.str("tradersPw"))) {
            throw new Fail("01", "交易密码错误");
        }
        u.balanceMoney = State.round(u.balanceMoney - amount);
        state.addFund(u.mobilePhone, State.FUND_WITHDRAW, amount, "提现到" + u.card.bankName, System.currentTimeMillis());
        Map<String, Object> m = PlatformServer.ok();
        m.put("amount", amount);
        m.put("balanceMoney", u.balanceMoney);
        return m;
    }

    // ---- JSON of the beans ----

    private State.Project needProject(String orderId) {
        State.Project p = state.project(orderId);
        if (p == null) {
            throw new Fail("01", "项目不存在");
        }
        return p;
    }

    private static Map<String, Object> project(State.Project p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("orderId", p.orderId);
        m.put("subjectName", p.subjectName);
        m.put("subjectType", p.subjectType);
        m.put("baseRate", p.baseRate);
        m.put("activityRate", p.activityRate);
        m.put("noviceRate", p.noviceRate);
        m.put("lendRate", State.rate(p.lendRate));
        m.put("investPeriod", p.investPeriod);
        m.put("totalMoney", p.totalMoney);
        m.put("currentMoney", p.currentMoney);
        m.put("totalInvester", p.totalInvester);
        m.put("orderStatus", p.orderStatus);
        m.put("createTime", p.createTime);
        m.put("endTime", p.endTime);
        return m;
    }

    private Map<String, Object> invest(State.Invest inv, State.Project p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", inv.id);
        m.put("orderId", p.orderId);
        m.put("investOrderId", inv.investOrderId);
        m.put("subjectName", p.subjectName);
        // an investment's rate goes out in percent (9.0), as the investment lists show it
        m.put("lendRate", State.rate((p.lendRate + inv.couponRate) * 100));
        m.put("investMoney", inv.investMoney);
        m.put("everydayIncome", state.income(inv));
        m.put("investPeriod", p.investPeriod);
        m.put("orderStatus", p.orderStatus);
        m.put("createTime", inv.createTime);
        m.put("endTime", p.endTime);
        return m;
    }

    private static Map<String, Object> welfare(State.Welfare w) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", w.id);
        m.put("type", w.type);
        m.put("packetsType", w.packetsType);
        m.put("packetsAmount", w.packetsAmount);
        m.put("useRule", w.useRule);
        m.put("useRuleInvestPeriod", w.useRuleInvestPeriod);
        m.put("dueTime", w.dueTime);
        m.put("status", status(w));
        return m;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
