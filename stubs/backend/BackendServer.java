// Stand-in for the POS cloud backend: a small HTTP server (JDK com.sun.net.httpserver) that answers
// every platform/api/* and client/* endpoint the POS client calls, with the JSON envelope the client
// parses ({"Code":"0","Message":""} on success, {"Code":"1","Message":text} on failure). Paths are
// routed case-insensitively; data lives in memory (DataStore) seeded from stubs/backend/seed.json.
// Start in-process with BackendServer.start(port) or standalone: java backend.BackendServer PORT [SEED].
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final String DEFAULT_SEED = "stubs/backend/seed.json";

    /** A request the client made, with its session once checked. */
    public static class Call {
        public final JsonObject req;
        public final BackendServer server;
        public final DataStore db;
        public Session session;

        Call(JsonObject req, BackendServer server) {
            this.req = req;
            this.server = server;
            this.db = server.db;
        }
    }

    /** A logged-in terminal: LoginCode -> operator. */
    public static class Session {
        public final String loginCode;
        public final JsonObject operator;

        Session(String loginCode, JsonObject operator) {
            this.loginCode = loginCode;
            this.operator = operator;
        }
    }

    /** Failure answer: Code "1" with a Message the user sees, plus optional extra keys. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final transient JsonObject extra;

        public Fail(String message) {
            this(message, null);
        }

        public Fail(String message, JsonObject extra) {
            super(message);
            this.extra = extra;
        }
    }

    public interface Api {
        JsonObject run(Call c) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    final DataStore db;
    private final Map<String, Api> routes = new HashMap<String, Api>();
    /** paths served without a login session (handshake, login, activation, version, probe) */
    private final Set<String> open = new HashSet<String>();
    /** shakehands token -> operator code given in the handshake */
    final Map<String, String> handshakes = new HashMap<String, String>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    /** operator + account -> validate code of a pending OperatorBindAdd */
    final Map<String, String> pendingBindCodes = new HashMap<String, String>();
    private HttpServer http;
    private ExecutorService pool;
    private boolean verbose;
    String lastValidateCode = "";
    /** customer codes whose Alipay payments go through; only tests add to it, every other payment stays unpaid */
    final Set<String> alipayPaidCodes = new HashSet<String>();
    /** paid Alipay trades: out_trade_no -> {amount, refunded} */
    final Map<String, double[]> alipayTrades = new HashMap<String, double[]>();
    /** out_request_no of the refunds made: a refund sent again under one of them is not made twice */
    final Set<String> alipayRefunds = new HashSet<String>();

    public BackendServer(DataStore db) {
        this.db = db;
        SystemApi.register(this);
        ItemApi.register(this);
        MemberApi.register(this);
        BillApi.register(this);
        SheetApi.register(this);
        ReportApi.register(this);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the default seed file. */
    public static BackendServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static BackendServer start(int port, String seedPath) throws IOException {
        BackendServer s = new BackendServer(new DataStore(seedPath));
        s.listen(port);
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
        s.verbose = true;
        System.out.println("POS backend stand-in listening on http://127.0.0.1:" + s.getPort() + "/");
    }

    void route(String path, boolean needsSession, Api api) {
        routes.put(path.toLowerCase(), api);
        if (!needsSession) {
            open.add(path.toLowerCase());
        }
    }

    /** Listens on 127.0.0.1:port; after stop() it listens again with its data and sessions kept (the backend back up). */
    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pos-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The HostName shakehands hands out, so the client's HTTPURL comes back here. */
    public String hostName() {
        return "127.0.0.1:" + getPort();
    }

    public DataStore data() {
        return db;
    }

    /** The code the last OperatorBindAdd "sent" (there is no SMS/mail here). */
    public String lastValidateCode() {
        return lastValidateCode;
    }

    /** Test hook: the Alipay customer with this code confirms, so payments made with it are paid. */
    public void setAlipayPaid(String code) {
        synchronized (db) {
            alipayPaidCodes.add(code);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            String key = path.toLowerCase();
            if (key.startsWith("download/") && SystemApi.serveDownload(this, ex, path.substring(9))) {
                return;
            }
            Api api = routes.get(key);
            if (api == null) {
                send(ex, 404, "{\"Code\":\"1\",\"Message\":\"Not Found\"}");
                return;
            }
            // the body is plain UTF-8 JSON; the client's "Content-Encoding: UTF-8" header is ignored
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject answer;
            try {
                JsonElement parsed = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
                if (!parsed.isJsonObject()) {
                    throw new Fail("请求数据格式错误");
                }
                answer = dispatch(api, !open.contains(key), new Call(parsed.getAsJsonObject(), this));
            } catch (Fail f) {
                answer = failure(f);
            } catch (Exception e) {
                answer = failure(new Fail(e instanceof com.google.gson.JsonParseException
                        ? "请求数据格式错误" : "服务器内部错误: " + e));
                if (verbose) {
                    e.printStackTrace();
                }
            }
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " /" + path + " -> " + answer.get("Code").getAsString()
                        + " " + answer.get("Message").getAsString());
            }
            send(ex, 200, GSON.toJson(answer));
        } catch (Exception e) {
            send(ex, 500, "{\"Code\":\"1\",\"Message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private JsonObject dispatch(Api api, boolean needsSession, Call c) throws Exception {
        synchronized (db) {
            if (needsSession) {
                c.session = checkSession(c.req);
            }
            return DataStore.merge(DataStore.o("Code", "0", "Message", ""), api.run(c));
        }
    }

    private Session checkSession(JsonObject req) {
        Session s = sessions.get(DataStore.s(req, "SessionKey"));
        if (s == null) {
            throw new Fail("会话已失效，请重新登录");
        }
        if (!DataStore.s(req, "TenantCode").equalsIgnoreCase(DataStore.s(db.tenant, "Code"))) {
            throw new Fail("商户代码与会话不符，请重新登录");
        }
        return s;
    }

    private static JsonObject failure(Fail f) {
        return DataStore.merge(DataStore.o("Code", "1", "Message", f.getMessage() == null ? "操作失败" : f.getMessage()),
                f.extra);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
