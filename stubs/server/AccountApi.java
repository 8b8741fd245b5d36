// Stand-in of the lending platform's server (not the real server): accounts, sessions, SMS codes,
// real-name check, bank cards, trading passwords and feedback.
package server;

import server.PlatformServer.Fail;
import server.PlatformServer.Req;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountApi {
    private static final long SMS_VALID_MS = 10 * 60 * 1000;
    private final State state;

    AccountApi(State state) {
        this.state = state;
    }

    // ---- phone, SMS, registration, login ----

    Map<String, Object> sendVerifyCode(Req r) {
        String phone = phone(r.str("mobilePhone"));
        String type = r.str("verifyCodeType");
        boolean registered = state.users.containsKey(phone);
        if ("1".equals(type) && registered) {
            throw new Fail("01", "该手机号已注册");
        }
        if ("5".equals(type) && !registered) {
            throw new Fail("01", "该手机号未注册");
        }
        sendSms(phone);
        return PlatformServer.ok();
    }

    /** Makes a random 6-digit code for the phone and "sends" it: printed to the log. */
    void sendSms(String phone) {
        State.Sms sms = new State.Sms();
        sms.code = String.format("%06d", state.random.nextInt(1000000));
        sms.sentAt = System.currentTimeMillis();
        state.smsCodes.put(phone, sms);
        state.lastSms.put(phone, sms.code);
        System.out.println("SMS to " + phone + ": " + sms.code);
    }

    /** Checks the code sent to the phone and uses it up. */
    void checkSms(String phone, String code) {
        State.Sms sms = state.smsCodes.get(phone);
        if (code.isEmpty()) {
            throw new Fail("01", "请输入验证码");
        }
        if (sms == null) {
            throw new Fail("01", "请先获取验证码");
        }
        if (System.currentTimeMillis() - sms.sentAt > SMS_VALID_MS) {
            state.smsCodes.remove(phone);
            throw new Fail("01", "验证码已过期,请重新获取");
        }
        if (!sms.code.equals(code)) {
            throw new Fail("01", "验证码错误");
        }
        state.smsCodes.remove(phone);
    }

    Map<String, Object> checkMobileIsExist(Req r) {
        String phone = phone(r.str("mobilePhone"));
        Map<String, Object> m = PlatformServer.ok();
        m.put("isExist", state.users.containsKey(phone));
        return m;
    }

    Map<String, Object> registry(Req r) {
        String phone = phone(r.str("mobilePhone"));
        if (state.users.containsKey(phone)) {
            throw new Fail("01", "该手机号已注册");
        }
        String password = r.str("password");
        loginPasswordRule(password);
        checkSms(phone, r.str("verifyCode"));
        State.User u = new State.User();
        u.id = state.nextId();
        u.mobilePhone = phone;
        u.password = password;
        u.createTime = System.currentTimeMillis();
        String related = r.str("relatedMobilePhone");
        u.relatedMobilePhone = related.isEmpty() ? null : related;
        state.users.put(phone, u);
        if (state.registerRedPacket != null) {
            state.addWelfare(phone, state.registerRedPacket);
        }
        PlatformServer.login(state, r, u);
        Map<String, Object> m = PlatformServer.ok();
        m.put("userInfo", state.userInfo(u));
        return m;
    }

    Map<String, Object> login(Req r) {
        String phone = r.str("mobilePhone");
        String password = r.str("password");
        if (phone.isEmpty() || password.isEmpty()) {
            throw new Fail("01", "请输入手机号和密码");
        }
        State.User u = state.users.get(phone);
        if (u == null) {
            throw new Fail("01", "该手机号未注册");
        }
        if (!u.password.equals(password)) {
            throw new Fail("01", "登录密码错误");
        }
        PlatformServer.login(state, r, u);
        Map<String, Object> m = PlatformServer.ok();
        m.put("userInfo", state.userInfo(u));
        return m;
    }

    Map<String, Object> currentUser(Req r) {
        Map<String, Object> m = PlatformServer.ok();
        m.put("userInfo", state.userInfo(r.needUser()));
        return m;
    }

    Map<String, Object> changePassword(Req r) {
        State.User u = r.needUser();
        String newPwd = r.str("newPwd");
        if (!u.password.equals(r.str("oldPwd"))) {
            throw new Fail("01", "原登录密码错误");
        }
        loginPasswordRule(newPwd);
        if (newPwd.equals(u.password)) {
            throw new Fail("01", "新密码不能与原密码相同");
        }
        u.password = newPwd;
        return PlatformServer.ok();
    }

    Map<String, Object> resetPassword(Req r) {
        String phone = r.str("mobilePhone");
        State.User u = state.users.get(phone);
        if (u == null) {
            throw new Fail("01", "该手机号未注册");
        }
        String password = r.str("password");
        loginPasswordRule(password);
        checkSms(phone, r.str("verifyCode"));
        u.password = password;
        return PlatformServer.ok();
    }

    // ---- real-name check ----

    Map<String, Object> authenticate(Req r) {
        State.User u = r.needUser();
        String today = LocalDate.now().toString();
        if (!today.equals(u.failDay)) {
            u.failDay = today;
            u.failCount = 0;
        }
        if (u.certNo != null) {
            throw new Fail("01", "您已完成实名认证").with("authenticationFailCount", u.failCount);
        }
        if (u.failCount >= 3) {
            throw new Fail("01", "今天您的认证次数已用完,请明天再来认证").with("authenticationFailCount", u.failCount);
        }
        String name = r.str("realName");
        String certNo = r.str("certNo").toUpperCase();
        String problem = null;
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            problem = "姓名格式不正确";
        } else if (!validId(certNo)) {
            problem = "身份证号码校验失败";
        } else {
            for (State.User other : state.users.values()) {
                if (certNo.equals(other.certNo)) {
                    problem = "该身份证号已被认证";
                }
            }
        }
        if (problem != null) {
            u.failCount++;
            throw new Fail("01", "实名认证失败: " + problem).with("authenticationFailCount", u.failCount);
        }
        u.realName = name;
        u.certNo = certNo;
        Map<String, Object> m = PlatformServer.ok();
        m.put("authenticationFailCount", u.failCount);
        return m;
    }

    /** An 18-character ID number: a real birth date and the ISO 7064 check character. */
    static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    // ---- bank card, in two steps ----

    Map<String, Object> addBankCard(Req r) {
        State.User u = r.needUser();
        if (u.certNo == null) {
            throw new Fail("01", "请先完成实名认证");
        }
        if (u.card != null) {
            throw new Fail("01", "您已绑定银行卡");
        }
        State.Card c = new State.Card();
        c.bankCode = r.str("bankCode");
        c.cardCode = r.str("cardCode").replace(" ", "");
        c.bindPhone = r.str("bindPhone");
        c.bankName = null;
        for (Map<String, Object> bank : state.banks) {
            if (c.bankCode.equals(bank.get("bankCode"))) {
                c.bankName = (String) bank.get("bankName");
            }
        }
        if (!r.str("realName").equals(u.realName)) {
            throw new Fail("01", "持卡人姓名与实名认证姓名不一致");
        }
        if (c.bankName == null) {
            throw new Fail("01", "请选择银行");
        }
        if (!c.cardCode.matches("\\d{12,19}")) {
            throw new Fail("01", "银行卡号格式不正确");
        }
        phone(c.bindPhone);
        u.pendingCard = c;
        sendSms(c.bindPhone);
        return PlatformServer.ok();
    }

    Map<String, Object> addBankCardVerify(Req r) {
        State.User u = r.needUser();
        State.Card c = u.pendingCard;
        if (c == null) {
            throw new Fail("01", "请先获取验证码");
        }
        if (!c.bindPhone.equals(r.str("bindPhone"))) {
            throw new Fail("01", "预留手机号与获取验证码的手机号不一致");
        }
        checkSms(c.bindPhone, r.str("verifyCode"));
        u.card = c;
        u.pendingCard = null;
        return PlatformServer.ok();
    }

    Map<String, Object> queryBankCard(Req r) {
        State.User u = r.needUser();
        List<Map<String, Object>> cards = new ArrayList<>();
        if (u.card != null) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("bankName", u.card.bankName);
            c.put("bankCode", u.card.bankCode);
            c.put("cardCode", u.card.cardCode);
            c.put("bindPhone", u.card.bindPhone);
            cards.add(c);
        }
        Map<String, Object> m = PlatformServer.ok();
        m.put("bankCardEOs", cards);
        return m;
    }

    // ---- trading password ----

    Map<String, Object> addTradersPw(Req r) {
        State.User u = r.needUser();
        if (u.tradersPw != null) {
            throw new Fail("01", "交易密码已设置");
        }
        u.tradersPw = tradingPasswordRule(r.str("tradersPw"));
        return PlatformServer.ok();
    }

    Map<String, Object> checkTradersPw(Req r) {
        State.User u = r.needUser();
        if (u.tradersPw == null) {
            throw new Fail("01", "请先设置交易密码").with("isTrueTradersPw", false);
        }
        if (!u.tradersPw.equals(r.str("tradersPw"))) {
            throw new Fail("01", "交易密码错误").with("isTrueTradersPw", false);
        }
        Map<String, Object> m = PlatformServer.ok();
        m.put("isTrueTradersPw", true);
        return m;
    }

    Map<String, Object> changeTradersPw(Req r) {
        State.User u = r.needUser();
        if (!u.mobilePhone.equals(r.str("mobilePhone"))) {
            throw new Fail("01", "手机号与当前账户不一致");
        }
        String pw = tradingPasswordRule(r.str("newTradersPw"));
        checkSms(u.mobilePhone, r.str("verifyCode"));
        u.tradersPw = pw;
        return PlatformServer.ok();
    }

    // ---- feedback ----

    Map<String, Object> feedback(Req r) {
        State.User u = r.needUser();
        String content = r.str("content");
        if (content.isEmpty()) {
            throw new Fail("01", "请输入您的宝贵意见");
        }
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("mobilePhone", u.mobilePhone);
        f.put("content", content);
        f.put("feedBackType", r.integer("feedBackType", 2));
        f.put("createTime", System.currentTimeMillis());
        state.feedbacks.add(f);
        return PlatformServer.ok();
    }

    // ---- rules ----

    static String phone(String phone) {
        if (phone.isEmpty()) {
            throw new Fail("01", "请输入手机号");
        }
        if (!phone.matches("1[3-9]\\d{9}")) {
            throw new Fail("01", "手机号格式不正确");
        }
        return phone;
    }

    static void loginPasswordRule(String password) {
        if (!password.matches("[A-Za-z\\d]{6,20}")) {
            throw new Fail("01", "登录密码由6-20位数字、字母组合");
        }
    }

    static String tradingPasswordRule(String pw) {
        if (pw.length() != 6) {
            throw new Fail("01", "交易密码为6位");
        }
        return pw;
    }
}
