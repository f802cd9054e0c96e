// Stand-in for the app's backend: its in-memory state (seeded users, companies, content and
// versions; activated clients, sessions and tokens, SMS codes, STS credentials, uploaded objects).
// Callers hold the Store's monitor for a whole request.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    // Codes the app knows.
    static final int OK = 0, ACCESS_EXPIRED = 9612, SESSION_INVALID = 9621, ONE_TIME_INVALID = 9623,
            REFRESH_INVALID = 9712, REFRESH_EXPIRED = 9721, REFRESH_MISMATCH = 9731;
    // Codes chosen by the stand-in.
    static final int NO_ENDPOINT = 9100, BAD_REQUEST = 9101, BAD_DIGEST = 9301, NOT_ACTIVATED = 9302,
            BAD_APP_ID = 9401, ACTIVATION_DECRYPT = 9402, ACTIVATION_COOKIE = 9403, ACTIVATION_HASH = 9404,
            BAD_PHONE = 9501, SMS_WRONG = 9511, SMS_EXPIRED = 9512, SMS_MISSING = 9513,
            BAD_PASSWORD = 9521, PASSWORD_DECRYPT = 9522, NOT_COMPANY = 9641, COMPANY_FORBIDDEN = 9651,
            BAD_URL = 9661, INTERNAL = 9999;

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        int UserId;
        String MobileNumber, Username, Password, Nickname, RealName, IdentityNo, MemberNo, HeadImageUrl;
        int AthleteHighestLevel;
        boolean HasPointRecord, HasScoreOrder;
        List<Integer> CompanyIds = new ArrayList<>();
    }

    static final class Company {
        int Id, AuditStatus; // AuditStatus: 1 under review, 2 audited
        String Name, FullName, ParentName, MemberNo, LogoUrl, QrCode;
        boolean HasAthleteLevelApply, HasCompanyLeagueApply;
    }

    /** A client of activation step 1; active after step 2. */
    static final class Client {
        final String cookie, rdk, rek, rspDk, rspEk, svrRandom;
        final long createdAt;
        boolean active;

        Client(String cookie, String rdk, String rek, String rspDk, String rspEk, String svrRandom, long createdAt) {
            this.cookie = cookie;
            this.rdk = rdk;
            this.rek = rek;
            this.rspDk = rspDk;
            this.rspEk = rspEk;
            this.svrRandom = svrRandom;
            this.createdAt = createdAt;
        }
    }

    static final class Session {
        final Client client;
        final int userId;
        int companyId; // 0 = personal
        Token access, refresh;
        boolean revoked;

        Session(Client client, int userId, int companyId) {
            this.client = client;
            this.userId = userId;
            this.companyId = companyId;
        }
    }

    /** kind: 'A' access, 'R' refresh, 'O' one-time. */
    static final class Token {
        final String value;
        final char kind;
        final Session session; // null for one-time tokens
        final int userId;
        final Client client;
        long expiresAt, graceUntil; // graceUntil > 0: a rotated-out access token
        boolean used;

        Token(String value, char kind, Session session, int userId, Client client, long expiresAt) {
            this.value = value;
            this.kind = kind;
            this.session = session;
            this.userId = userId;
            this.client = client;
            this.expiresAt = expiresAt;
        }
    }

    static final class Sms {
        String phone, code, serial;
        long expiresAt;
        int attempts;
        boolean used;
    }

    static final class Sts {
        String accessKeyId, secret, token;
        long expiresAt;
    }

    static final class StoredObject {
        String bucket, key, contentType, etag;
        byte[] bytes;
        long lastModified;
    }

    static final DateTimeFormatter LOCAL_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.ofHours(8));

    final Config cfg;
    final long accessTtl, refreshTtl, oneTimeTtl, smsTtl, graceTtl, activationTtl;
    private final Path seedPath, outbox;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Company> companies = new LinkedHashMap<>();
    JsonArray banners, events, entries, versions;
    final List<Client> clients = new ArrayList<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Sms> smsBySerial = new HashMap<>();
    final Map<String, Sms> lastSmsByPhone = new HashMap<>();
    final Map<String, Sts> sts = new HashMap<>();
    final Map<String, StoredObject> objects = new LinkedHashMap<>();

    Store(Config cfg) throws IOException {
        this.cfg = cfg;
        accessTtl = cfg.seconds("accessTokenTtlSeconds", 7200) * 1000;
        refreshTtl = cfg.seconds("refreshTokenTtlSeconds", 30L * 86400) * 1000;
        oneTimeTtl = cfg.seconds("oneTimeTokenTtlSeconds", 600) * 1000;
        smsTtl = cfg.seconds("smsCodeTtlSeconds", 300) * 1000;
        graceTtl = cfg.seconds("rotatedTokenGraceSeconds", 60) * 1000;
        activationTtl = cfg.seconds("activationTtlSeconds", 600) * 1000;
        seedPath = cfg.path("seed", "stubs/server/seed.json");
        outbox = cfg.path("smsOutbox", "target/standin/sms-outbox.txt");
        reset(false);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String localTime(long millis) {
        return LOCAL_TIME.format(Instant.ofEpochMilli(millis));
    }

    /** Back to the seed: drops sessions, tokens, SMS codes, STS credentials, uploads (and clients). */
    void reset(boolean keepClients) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedPath, StandardCharsets.UTF_8)).getAsJsonObject();
        users.clear();
        for (JsonElement e : seed.getAsJsonArray("Users")) {
            User u = Crypto.GSON.fromJson(e, User.class);
            users.put(u.UserId, u);
        }
        companies.clear();
        for (JsonElement e : seed.getAsJsonArray("Companies")) {
            Company c = Crypto.GSON.fromJson(e, Company.class);
            companies.put(c.Id, c);
        }
        banners = seed.getAsJsonArray("Banners");
        events = seed.getAsJsonArray("Events");
        entries = seed.getAsJsonArray("Entries");
        versions = seed.getAsJsonArray("Versions");
        if (!keepClients) {
            clients.clear();
        }
        tokens.clear();
        smsBySerial.clear();
        lastSmsByPhone.clear();
        sts.clear();
        objects.clear();
    }

    // ---- users ----

    /** An account name (/Account/UserLogin) or, failing that, a phone number. */
    User userByName(String name) {
        for (User u : users.values()) {
            if (name.equals(u.Username)) {
                return u;
            }
        }
        return userByPhone(name);
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.MobileNumber.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** Login-or-register: an unknown phone becomes a new personal user (no password, no real name). */
    User userOrRegister(String phone) {
        User u = userByPhone(phone);
        if (u != null) {
            return u;
        }
        u = new User();
        u.UserId = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        u.MobileNumber = phone;
        u.Nickname = "用户" + phone.substring(phone.length() - 4);
        u.RealName = "";
        u.IdentityNo = "";
        u.MemberNo = "";
        users.put(u.UserId, u);
        return u;
    }

    List<Company> auditedCompanies(User u) {
        List<Company> out = new ArrayList<>();
        for (int id : u.CompanyIds) {
            Company c = companies.get(id);
            if (c != null && c.AuditStatus == 2) {
                out.add(c);
            }
        }
        return out;
    }

    // ---- clients ----

    /**
     * The client whose RequestDigestKey makes the Digest match over the raw body as received (the app
     * signs JsonObject.toString() and its Retrofit Gson sends exactly those bytes). Pending clients
     * (step 1 done) are included; callers decide what they may do.
     */
    Client clientByDigest(String path, String timestamp, String digest, String rawBody) {
        if (digest == null || digest.isEmpty()) {
            return null;
        }
        long t = now();
        for (Client c : clients) {
            if (!c.active && t - c.createdAt > activationTtl) {
                continue;
            }
            if (digest.equals(Crypto.digest(path, timestamp, c.rdk, rawBody))) {
                return c;
            }
        }
        return null;
    }

    Client clientByCookie(String cookie) {
        for (Client c : clients) {
            if (c.cookie.equals(cookie)) {
                return c;
            }
        }
        return null;
    }

    // ---- sessions and tokens ----

    private Token put(Token t) {
        tokens.put(t.value, t);
        return t;
    }

    Session newSession(Client client, int userId, int companyId) {
        Session s = new Session(client, userId, companyId);
        issue(s);
        return s;
    }

    private void issue(Session s) {
        long t = now();
        s.access = put(new Token(Crypto.token("at_"), 'A', s, s.userId, s.client, t + accessTtl));
        s.refresh = put(new Token(Crypto.token("rt_"), 'R', s, s.userId, s.client, t + refreshTtl));
    }

    /** New token pair; the old refresh token dies, the old access token lives on for a short grace. */
    void rotate(Session s) {
        s.access.graceUntil = now() + graceTtl;
        tokens.remove(s.refresh.value);
        issue(s);
    }

    void revoke(Session s) {
        s.revoked = true;
        tokens.values().removeIf(t -> t.session == s);
    }

    /** The live session of an access token (Session-ID); 9621 unknown/revoked/foreign, 9612 expired. */
    Session requireAccess(String accessToken, Client client) {
        Token t = accessToken == null ? null : tokens.get(accessToken);
        if (t == null || t.kind != 'A' || t.session.revoked || t.client != client
                || (t.graceUntil > 0 && now() > t.graceUntil)) {
            throw new ApiError(SESSION_INVALID, "登录状态已失效，请重新登录");
        }
        if (now() > t.expiresAt) {
            throw new ApiError(ACCESS_EXPIRED, "登录已过期");
        }
        return t.session;
    }

    /** Checks a refresh request and rotates the session's tokens. */
    Session refresh(String accessToken, String refreshToken, Client client) {
        Token r = refreshToken == null ? null : tokens.get(refreshToken);
        if (r == null || r.kind != 'R' || r.session.revoked || r.client != client) {
            throw new ApiError(REFRESH_INVALID, "刷新令牌无效，请重新登录");
        }
        if (now() > r.expiresAt) {
            throw new ApiError(REFRESH_EXPIRED, "刷新令牌已过期，请重新登录");
        }
        Token a = accessToken == null ? null : tokens.get(accessToken);
        if (a == null || a.kind != 'A' || a.session != r.session) {
            throw new ApiError(REFRESH_MISMATCH, "令牌不匹配，请重新登录");
        }
        rotate(r.session);
        return r.session;
    }

    Token newOneTimeToken(Client client, int userId) {
        return put(new Token(Crypto.token("ot_"), 'O', null, userId, client, now() + oneTimeTtl));
    }

    /** A usable one-time token (Session-ID of LoginToCompany/LoginToPersonal); the caller marks it used. */
    Token requireOneTime(String value, Client client) {
        Token t = value == null ? null : tokens.get(value);
        if (t == null || t.kind != 'O' || t.used || t.client != client) {
            throw new ApiError(ONE_TIME_INVALID, "登录凭证无效，请重新登录");
        }
        if (now() > t.expiresAt) {
            throw new ApiError(ONE_TIME_INVALID, "登录凭证已过期，请重新登录");
        }
        return t;
    }

    // ---- SMS codes ----

    Sms sendSms(String phone) throws IOException {
        Sms s = new Sms();
        s.phone = phone;
        s.code = String.format("%06d", Crypto.RANDOM.nextInt(1_000_000));
        s.serial = Crypto.token("vs_");
        s.expiresAt = now() + smsTtl;
        smsBySerial.put(s.serial, s);
        lastSmsByPhone.put(phone, s);
        Files.createDirectories(outbox.getParent());
        Files.writeString(outbox, phone + " " + s.code + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return s;
    }

    /** Checks and uses up a code; five wrong tries kill it. */
    void checkSms(String phone, String serial, String code) {
        Sms s = serial == null || serial.isEmpty() ? null : smsBySerial.get(serial);
        if (s == null || !s.phone.equals(phone)) {
            throw new ApiError(SMS_MISSING, "请先获取验证码");
        }
        if (s.used || now() > s.expiresAt) {
            throw new ApiError(SMS_EXPIRED, "验证码已失效，请重新获取");
        }
        if (!s.code.equals(code)) {
            if (++s.attempts >= 5) {
                s.used = true;
            }
            throw new ApiError(SMS_WRONG, "验证码错误");
        }
        s.used = true;
    }
}
