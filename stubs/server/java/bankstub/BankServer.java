/*
 * Stand-in for the bank's REST server, which can't be had here: a small working replacement
 * that runs on this machine (127.0.0.1 only, plain HTTP) and answers the app's calls to
 * https://www.bank.example/ibMobile/REST/... (and bank.example, ib.example) from its own data
 * (BankData, seeded by Seed). The app is pointed at it by the system property
 * bank.server=http://127.0.0.1:PORT (or the environment variable BANK_SERVER), which
 * CustomIntentService applies to the bank hosts; the paths stay those the app builds.
 *
 * Requests are application/x-www-form-urlencoded bodies (POST, DELETE for removals); answers are
 * JSON with the field names of the app's io.resp classes, errors {"errorCode","errorDesc"} with
 * HTTP 200. Endpoints are registered by the area classes (AuthApi, RefsApi, StatementApi, DocApi, ...:
 * see the constructor); DocApi's payment-system page answers HTML (BankServer.Page); image files
 * (PNG) below their own roots outside the REST API, by RefsApi (office photos).
 *
 * In-process: BankServer server = BankServer.start(0); server.url(); server.data(); server.stop().
 * Standalone: java -cp <classes> bankstub.BankServer [port]   (default port 8089)
 * Setting bankstub.verbose=true (on in standalone runs) logs each call and answer to stderr;
 * the data's own settings are listed in BankData.
 */
package bankstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BankServer {

    /** Root of the REST API in the paths the app builds. */
    public static final String REST_ROOT = "/ibMobile/REST/";

    public static final int DEFAULT_PORT = 8089;

    /** Answers one call; returns the JSON answer (maps and lists) or throws the error to answer. */
    public interface Endpoint {
        Object answer(Call call) throws BankError;
    }

    /** Gives the image file at a path below its root (e.g. "1001/1.png"), or null when there is none. */
    public interface ImageSource {
        byte[] image(BankData data, String path);
    }

    /** One call as received: method, path below REST_ROOT (an image's: its full path) and form parameters. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, List<String>> params;
        public final BankData data;

        Call(String method, String path, Map<String, List<String>> params, BankData data) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.data = data;
        }

        /** First value of a parameter, or null. */
        public String param(String name) {
            final List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> params(String name) {
            final List<String> values = params.get(name);
            return values == null ? Collections.emptyList() : values;
        }

        /** A parameter that must be present and not empty. */
        public String required(String name) throws BankError {
            final String value = param(name);
            if (value == null || value.isEmpty()) {
                throw BankError.invalidParameter(name);
            }
            return value;
        }

        /** The session of the call's ticket (kept alive by the call). */
        public BankData.Session session() throws BankError {
            return data.session(param("ticket"));
        }

        /** The client whose session the call's ticket opens. */
        public BankData.User user() throws BankError {
            final BankData.User user = data.user(session().login);
            if (user == null) {
                throw BankError.sessionExpired();
            }
            return user;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** An answer that is a web page or a redirect rather than JSON: the pages of other systems the stand-in plays. */
    public static final class Page {
        public final int status;
        public final String location;
        public final String html;

        private Page(int status, String location, String html) {
            this.status = status;
            this.location = location;
            this.html = html;
        }

        public static Page html(String html) {
            return new Page(200, null, html);
        }

        public static Page redirect(String location) {
            return new Page(302, location, "");
        }
    }

    private final HttpServer http;
    private final ExecutorService threads;
    private final BankData data;
    private final Map<String, Map<String, Endpoint>> routes = new HashMap<>();
    private final Map<String, ImageSource> images = new HashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean verbose = Boolean.getBoolean("bankstub.verbose");

    private BankServer(HttpServer http, BankData data) {
        this.http = http;
        this.data = data;
        this.threads = Executors.newCachedThreadPool(runnable -> {
            final Thread thread = new Thread(runnable, "bankstub");
            thread.setDaemon(true);
            return thread;
        });
        AuthApi.register(this);
        RefsApi.register(this);
        StatementApi.register(this);
        NewsApi.register(this);
        DiscountsApi.register(this);
        DocApi.register(this);
        HistoryApi.register(this);
        DepositsApi.register(this);
        CardsApi.register(this);
        PaymentsApi.register(this);
        TransfersApi.register(this);
        FastPayApi.register(this);
        WesternApi.register(this);
        BiometricApi.register(this);
        PrivateNewsApi.register(this);
        PushApi.register(this);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
    }

    /**
     * Starts a server with the seed data on 127.0.0.1.
     * @param port 0 for any free port
     */
    public static BankServer start(int port) throws IOException {
        final BankData data = new BankData();
        Seed.load(data);
        return start(port, data);
    }

    public static BankServer start(int port, BankData data) throws IOException {
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final BankServer server = new BankServer(http, data);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's bank.server setting, e.g. http://127.0.0.1:8089 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public BankData data() {
        return data;
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Calls received so far, oldest first. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Calls received to a path below REST_ROOT, e.g. "Refs/banks/1.0". */
    public List<Call> calls(String path) {
        final List<Call> out = new ArrayList<>();
        for (Call call : calls()) {
            if (call.path.equals(path)) {
                out.add(call);
            }
        }
        return out;
    }

    public void clearCalls() {
        calls.clear();
    }

    /** Adds an endpoint; path below REST_ROOT, e.g. "Auth/ticket/7.0". */
    public void route(String method, String path, Endpoint endpoint) {
        routes.computeIfAbsent(path, p -> new HashMap<>()).put(method, endpoint);
    }

    /** Adds image files served below a root outside REST_ROOT, e.g. "/clbMobile/images/offices/". */
    public void images(String root, ImageSource source) {
        images.put(root, source);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String imagePath = exchange.getRequestURI().getPath();
        for (Map.Entry<String, ImageSource> root : images.entrySet()) {
            if (imagePath.startsWith(root.getKey())) {
                calls.add(new Call(exchange.getRequestMethod(), imagePath, new HashMap<>(), data));
                final byte[] image = root.getValue().image(data, imagePath.substring(root.getKey().length()));
                if (verbose) {
                    System.err.println("bankstub: GET " + imagePath + " -> " + (image == null ? "404" : image.length + " bytes"));
                }
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (image != null) {
                        out.write(image);
                    }
                }
                return;
            }
        }
        int status = 200;
        Object answer;
        Call call = null;
        try {
            final String fullPath = exchange.getRequestURI().getPath();
            final Map<String, List<String>> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            if (!fullPath.startsWith(REST_ROOT)) {
                status = 404;
                answer = BankError.unsupported().body();
            } else {
                call = new Call(exchange.getRequestMethod(), fullPath.substring(REST_ROOT.length()), params, data);
                calls.add(call);
                final Map<String, Endpoint> methods = routes.get(call.path);
                if (methods == null) {
                    answer = BankError.unsupported().body();
                } else if (!methods.containsKey(call.method)) {
                    status = 405;
                    answer = BankError.unsupported().body();
                } else {
                    answer = answer(methods.get(call.method), call);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = new BankError(BankError.INTERNAL_ERROR, "Внутренняя ошибка сервера").body();
        }
        if (answer instanceof Page) {
            final Page page = (Page) answer;
            final byte[] html = page.html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            if (page.location != null) {
                exchange.getResponseHeaders().set("Location", page.location);
            }
            exchange.sendResponseHeaders(page.status, html.length == 0 ? -1 : html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
            return;
        }
        final byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        if (verbose) {
            final String text = Json.write(answer);
            System.err.println("bankstub: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (call != null ? " " + loggable(call.params) : "") + " -> " + status + " "
                    + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(Endpoint endpoint, Call call) {
        try {
            return endpoint.answer(call);
        } catch (BankError e) {
            return e.body();
        }
    }

    /** Parameters for the log, with passwords hidden. */
    private static Map<String, List<String>> loggable(Map<String, List<String>> params) {
        final Map<String, List<String>> out = new LinkedHashMap<>(params);
        for (String name : params.keySet()) {
            if (name.contains("password")) {
                out.put(name, Collections.singletonList("***"));
            }
        }
        return out;
    }

    private static void parseForm(String form, Map<String, List<String>> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            final int eq = pair.indexOf('=');
            final String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            final String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final BankServer server = start(port);
        server.setVerbose(true);
        System.out.println("Bank stand-in listening on " + server.url() + REST_ROOT);
        System.out.println("Point the app at it with -Dbank.server=" + server.url()
                + " (or BANK_SERVER=" + server.url() + ")");
    }
}
