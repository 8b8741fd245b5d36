// Stand-in of the lending platform's server (not the real server): the JDK's HTTP server answering
// the app's POST /rs/... calls and the payment gateway's order call from the in-memory State.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformServer {
    static final String DEFAULT_SEED = "stubs/server/seed.json";

    /** A refused request: success false with the code and message the app shows. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final Map<String, Object> extra = new LinkedHashMap<>();

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }

        Fail with(String key, Object value) {
            extra.put(key, value);
            return this;
        }
    }

    /** One request: its JSON body, the session's user (or null) and the cookie to set. */
    static class Req {
        final String path;
        final JsonObject body;
        final String host;
        State.User user;
        String newSession;

        Req(String path, JsonObject body, String host) {
            this.path = path;
            this.body = body;
            this.host = host;
        }

        State.User needUser() {
            if (user == null) {
                throw new Fail("99", "用户未登录,请先登录");
            }
            return user;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }

        double num(String key, double def) {
            String s = str(key);
            try {
                return s.isEmpty() ? def : Double.parseDouble(s);
            } catch (NumberFormatException ex) {
                return def;
            }
        }

        int integer(String key, int def) {
            return (int) num(key, def);
        }
    }

    private final State state;
    private final HttpServer http;
    private final ExecutorService executor;
    private final AccountApi account;
    private final MoneyApi money;
    private final Gson gson = new Gson();

    private PlatformServer(State state, int port) throws IOException {
        this.state = state;
        this.account = new AccountApi(state);
        this.money = new MoneyApi(state);
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a stand-in with fresh state from the seed file on the port (0 = a free port). */
    public static PlatformServer start(int port) {
        String seed = System.getProperty("boanjie.seed", DEFAULT_SEED);
        try {
            PlatformServer server = new PlatformServer(State.load(seed), port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in could not start (seed " + seed + ")", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        PlatformServer server = start(port);
        System.out.println("Platform server stand-in on http://127.0.0.1:" + server.port()
                + " (demo user 13800138000 / abc12345, trading password 123456)");
    }

    // ---- read-only views for tests ----

    /** The last SMS code "sent" to the phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.lastSms.get(phone);
        }
    }

    /** The user's balance in yuan, or -1 when the phone is not registered. */
    public double balanceOf(String phone) {
        synchronized (state) {
            State.User u = state.users.get(phone);
            return u == null ? -1 : State.round(u.balanceMoney);
        }
    }

    public boolean isRegistered(String phone) {
        synchronized (state) {
            return state.users.containsKey(phone);
        }
    }

    /** Number of the user's fund records of a type (1 recharge, 2 withdraw, 3 invest; 0 = all). */
    public int fundRecordCount(String phone, int fundType) {
        synchronized (state) {
            int n = 0;
            for (State.FundRecord r : state.fundRecords) {
                if (r.owner.equals(phone) && (fundType == 0 || r.fundType == fundType)) {
                    n++;
                }
            }
            return n;
        }
    }

    /** Number of the user's paid investments. */
    public int investCount(String phone) {
        synchronized (state) {
            return state.paidInvests(phone).size();
        }
    }

    /** Amount raised so far of a project, or -1 when there is no such project. */
    public double projectCurrentMoney(String orderId) {
        synchronized (state) {
            State.Project p = state.project(orderId);
            return p == null ? -1 : State.round(p.currentMoney);
        }
    }

    public int feedbackCount() {
        synchronized (state) {
            return state.feedbacks.size();
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String text = read(ex.getRequestBody());
        String host = ex.getRequestHeaders().getFirst("Host");
        Map<String, Object> answer;
        Req req;
        byte[] out;
        synchronized (state) {
            req = new Req(path, parseBody(text), host == null ? "127.0.0.1:" + port() : host);
            String session = cookie(ex.getRequestHeaders().get("Cookie"));
            if (session != null && state.sessions.containsKey(session)) {
                req.user = state.users.get(state.sessions.get(session));
            }
            try {
                answer = dispatch(req);
                if (answer == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
            } catch (Fail f) {
                answer = fail(f);
            }
            if (req.newSession != null) {
                ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + req.newSession + "; Path=/; HttpOnly");
            }
            out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Map<String, Object> dispatch(Req r) {
        switch (r.path) {
            case "/rs/verify/sendVerifyCode": return account.sendVerifyCode(r);
            case "/rs/userAccount/checkMobileIsExist": return account.checkMobileIsExist(r);
            case "/rs/userAccount/registry": return account.registry(r);
            case "/rs/userAccount/loginForMobile": return account.login(r);
            case "/rs/userAccount/queryCurrentUserInfo": return account.currentUser(r);
            case "/rs/userAccount/changePassword": return account.changePassword(r);
            case "/rs/userAccount/updatePassWordMobile": return account.resetPassword(r);
            case "/rs/fundAccount/addAuthentication": return account.authenticate(r);
            case "/rs/fundAccount/addBankCard": return account.addBankCard(r);
            case "/rs/fundAccount/addBankCardVerify": return account.addBankCardVerify(r);
            case "/rs/fundAccount/queryBankCard": return account.queryBankCard(r);
            case "/rs/fundAccount/addTradersPw": return account.addTradersPw(r);
            case "/rs/fundAccount/checkTradersPw": return account.checkTradersPw(r);
            case "/rs/fundAccount/changeTradersPwMobile": return account.changeTradersPw(r);
            case "/rs/feedBack/create": return account.feedback(r);
            case "/rs/payBank/selectBankByPayChannel": return money.banks(r);
            case "/rs/banner/queryBanners": return money.banners(r);
            case "/rs/annocement/queryAnnocement": return money.notices(r);
            case "/rs/financing/queryLessList": return money.projects(r);
            case "/rs/financing/queryDetail": return money.detail(r);
            case "/rs/investOrder/queryInvenstorderList": return money.projectInvestors(r);
            case "/rs/redPackets/selectRateAndRedByUserId": return money.welfares(r);
            case "/rs/investOrder/createInvestOrder": return money.createInvestOrder(r);
            case "/rs/payorder/payBlance": return money.payBalance(r);
            case "/rs/investOrder/queryUserInvenst": return money.userInvests(r);
            case "/rs/investOrder/queryUserReturnedMoney": return money.returnedMoney(r);
            case "/rs/fundAccount/queryMoneyRecord": return money.moneyRecords(r);
            case "/rs/fuyouPay/querySdkPayParams": return money.payParams(r);
            case "/rs/fuyouPay/notify": return money.rechargeNotify(r);
            case "/rs/fundAccount/withdraw": return money.withdraw(r);
            case "/api/createOrder.pay": return money.gatewayCreateOrder(r);
            default: return null;
        }
    }

    /** A new session for the user: the cookie is set on this response. */
    static void login(State state, Req r, State.User u) {
        r.newSession = UUID.randomUUID().toString().replace("-", "");
        state.sessions.put(r.newSession, u.mobilePhone);
        r.user = u;
    }

    static Map<String, Object> ok() {
        return status(true, "00", "成功");
    }

    static Map<String, Object> fail(Fail f) {
        Map<String, Object> m = status(false, f.code, f.getMessage());
        m.putAll(f.extra);
        return m;
    }

    private static Map<String, Object> status(boolean success, String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("code", code);
        s.put("message", message);
        m.put("responseStatus", s);
        return m;
    }

    /** {data: the slice start..start+limit, total, start, limit}; no limit (or 0) = everything. */
    static Map<String, Object> page(Req r, List<?> all) {
        int start = Math.max(0, r.integer("start", 0));
        int limit = r.integer("limit", 0);
        int end = limit <= 0 ? all.size() : Math.min(all.size(), start + limit);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("data", start >= end ? new java.util.ArrayList<Object>() : all.subList(start, end));
        p.put("total", all.size());
        p.put("start", start);
        p.put("limit", limit);
        return p;
    }

    private static JsonObject parseBody(String text) {
        try {
            JsonElement e = JsonParser.parseString(text.isEmpty() ? "{}" : text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ex) {
            return new JsonObject();
        }
    }

    private static String cookie(List<String> headers) {
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("SESSION=")) {
                    return p.substring("SESSION=".length());
                }
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
