// Stand-in for the app's backend (and its upload/OSS hosts): one HTTPS server on the configured
// ports that answers every host name the app uses, routed by the Host header.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    private static final String OSS_HOST = "oss-cn-beijing.aliyuncs.com";
    private static final String STS_HOST = "apiv2.upload-service.example";
    private static final int MAX_BODY = 20 * 1024 * 1024;

    private final Store store;
    private final Api api;
    private final Oss oss;
    private final Path pics, files;
    private final boolean log;

    private BackendServer(Config cfg) throws Exception {
        store = new Store(cfg);
        api = new Api(store, cfg);
        oss = new Oss(store, cfg);
        pics = cfg.path("picsDir", "stubs/server/pics");
        files = cfg.path("filesDir", "stubs/server/files");
        log = Boolean.parseBoolean(cfg.get("log", "false"));
    }

    public static void main(String[] args) throws Exception {
        Config cfg = new Config();
        BackendServer app = new BackendServer(cfg);

        char[] pass = cfg.get("keystorePassword", "standin").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(cfg.path("keystore", "stubs/server/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress bind = InetAddress.getByName(cfg.get("bindAddress", "127.0.0.1"));
        ExecutorService pool = Executors.newCachedThreadPool();
        List<HttpsServer> servers = new ArrayList<>();
        for (int port : cfg.ports()) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(bind, port), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", app::handle);
            s.setExecutor(pool);
            s.start();
            servers.add(s);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            servers.forEach(s -> s.stop(0));
            pool.shutdownNow();
            System.out.println("standin-server: stopped");
        }));
        System.out.println("standin-server: listening on "
                + cfg.ports().stream().map(String::valueOf).collect(Collectors.joining(", ")));
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
            byte[] body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
            if (body.length > MAX_BODY) {
                send(ex, 413, "text/plain", "too large".getBytes(StandardCharsets.UTF_8), Map.of());
                return;
            }
            if (host.endsWith("." + OSS_HOST) || host.equals(OSS_HOST)) {
                String bucket = host.equals(OSS_HOST) ? path.replaceFirst("^/([^/]*).*$", "$1")
                        : host.substring(0, host.length() - OSS_HOST.length() - 1);
                String key = host.equals(OSS_HOST) ? path.replaceFirst("^/[^/]*/?", "") : path.substring(1);
                Oss.Reply r;
                synchronized (store) {
                    r = oss.object(method, bucket, key, ex.getRequestHeaders(), body);
                }
                send(ex, r.status(), r.contentType(), r.body(), r.headers());
            } else if (host.equals(STS_HOST)) {
                if (method.equals("GET") && path.equals("/AliyunSts")) {
                    String json;
                    synchronized (store) {
                        json = oss.issueSts();
                    }
                    json(ex, json);
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), Map.of());
                }
            } else if (path.startsWith("/_standin/")) {
                String out;
                synchronized (store) {
                    out = control(path.substring("/_standin/".length()), query(ex));
                }
                json(ex, out);
            } else if (method.equals("POST")) {
                Map<String, String> h = new HashMap<>();
                for (String k : new String[] {"Timestamp", "Digest", "Session-ID", "Request_Now_Version"}) {
                    h.put(k, ex.getRequestHeaders().getFirst(k));
                }
                Api.Req q = new Api.Req(path, h.get("Timestamp"), h.get("Digest"), h.get("Session-ID"),
                        h.get("Request_Now_Version"), new String(body, StandardCharsets.UTF_8));
                String out;
                synchronized (store) {
                    out = api.handle(q).toString();
                }
                json(ex, out);
            } else if ((method.equals("GET") || method.equals("HEAD")) && path.matches("/(pics|files)/[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
                Path f = (path.startsWith("/pics/") ? pics : files).resolve(path.substring(path.lastIndexOf('/') + 1));
                if (Files.isRegularFile(f)) {
                    String name = f.getFileName().toString();
                    String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                            : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                    send(ex, 200, type, Files.readAllBytes(f), Map.of());
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), Map.of());
                }
            } else if (method.equals("GET") && path.equals("/Phone.Account/api/ServerDateTime/GetServiceDateTime")) {
                long now = Store.now();
                json(ex, new Api.J().tap("Code", 0).tap("Message", "").tap("Timestamp", String.valueOf(now / 1000))
                        .tap("ServerDateTime", Store.localTime(now)).toString());
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), Map.of());
            }
            if (log) {
                System.out.println("standin-server: " + method + " " + host + path + " -> " + ex.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The test control surface, nothing more (no digest; the only way besides the API to drive state):
     * sms?phone=P, expire[?token=T], revoke?token=T, reset[?keepClients=true], objects, withdraw?version=N.
     */
    private String control(String op, Map<String, String> p) throws Exception {
        Api.J out = new Api.J().tap("Code", 0).tap("Message", "");
        String token = p.get("token");
        Store.Token t = token == null ? null : store.tokens.get(token);
        switch (op) {
            case "sms": {
                Store.Sms s = store.lastSmsByPhone.get(p.get("phone"));
                if (s == null) {
                    return new Api.J().tap("Code", 1).tap("Message", "没有发给该号码的验证码").toString();
                }
                return out.tap("MobileNumber", s.phone).tap("VerificationCode", s.code)
                        .tap("VerificationSerialNumber", s.serial).tap("Used", s.used)
                        .tap("ExpireTime", Store.localTime(s.expiresAt)).toString();
            }
            case "expire": {
                int n = 0;
                for (Store.Token x : store.tokens.values()) {
                    if (token == null ? x.kind == 'A' : x == t) {
                        x.expiresAt = Store.now() - 1000;
                        n++;
                    }
                }
                return n == 0 && token != null ? new Api.J().tap("Code", 1).tap("Message", "令牌不存在").toString()
                        : out.tap("Expired", n).toString();
            }
            case "revoke": {
                if (t == null) {
                    return new Api.J().tap("Code", 1).tap("Message", "令牌不存在").toString();
                }
                if (t.session != null) {
                    store.revoke(t.session);
                } else {
                    t.used = true;
                }
                return out.toString();
            }
            case "reset":
                store.reset(Boolean.parseBoolean(p.get("keepClients")));
                return out.toString();
            case "withdraw": { // a release taken back: the version check no longer offers it (until reset)
                JsonArray kept = new JsonArray();
                for (JsonElement v : store.versions) {
                    if (!v.getAsJsonObject().get("VersionNumber").getAsString().equals(p.get("version"))) {
                        kept.add(v);
                    }
                }
                store.versions = kept;
                return out.toString();
            }
            case "objects": {
                JsonArray list = new JsonArray();
                for (Store.StoredObject o : store.objects.values()) {
                    list.add(new Api.J().tap("Bucket", o.bucket).tap("Key", o.key).tap("Size", o.bytes.length)
                            .tap("ETag", o.etag).tap("ContentType", o.contentType)
                            .tap("Url", "https://" + o.bucket + "." + OSS_HOST + "/" + o.key).o);
                }
                return out.tap("Objects", list).toString();
            }
            default:
                return new Api.J().tap("Code", 1).tap("Message", "未知控制命令").toString();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                out.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static void json(HttpExchange ex, String json) throws Exception {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), Map.of());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, Map<String, String> headers)
            throws Exception {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        headers.forEach(ex.getResponseHeaders()::set);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }
}
