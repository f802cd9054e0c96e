// Stand-in for the app's backend: the JSON API (POST, Digest/Timestamp/Session-ID headers) that
// http/HttpLoader.java calls, with the response keys of model/response/*.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.server.Store.ApiError;
import standin.server.Store.Client;
import standin.server.Store.Company;
import standin.server.Store.Session;
import standin.server.Store.Token;
import standin.server.Store.User;

final class Api {
    /** One API request as received. */
    static final class Req {
        final String path, timestamp, digest, sessionId, versionHeader, rawBody;
        final String now = String.valueOf(Store.now() / 1000); // response Timestamp, also its IV
        JsonObject body;
        Client client;

        Req(String path, String timestamp, String digest, String sessionId, String versionHeader, String rawBody) {
            this.path = path;
            this.timestamp = timestamp;
            this.digest = digest;
            this.sessionId = sessionId;
            this.versionHeader = versionHeader;
            this.rawBody = rawBody;
        }
    }

    /** Content endpoints that a client may call between activation steps 1 and 2. */
    private static final List<String> OPEN_BEFORE_STEP2 = List.of("/Home/GetAppCarouselPicList",
            "/Common/GetEventsListForMiniapp", "/Home/GetMainListMixedEntryPageList", "/SubLeague/GetSubLeagueList",
            "/Client/CheckAppNewVersion");

    private final Store st;
    private final String appId, appSecret;
    private final long rejectQuiet;

    Api(Store st, Config cfg) {
        this.st = st;
        this.appId = cfg.get("appId", "");
        this.appSecret = cfg.get("appSecret", "");
        this.rejectQuiet = cfg.seconds("rejectQuietSeconds", 86400);
    }

    /** Always a JSON document with Code and Message; the caller sends it with HTTP 200. */
    J handle(Req q) {
        try {
            if (q.timestamp == null || !q.timestamp.matches("\\d{10}")) {
                throw new ApiError(Store.BAD_REQUEST, "请求时间戳无效");
            }
            try {
                q.body = JsonParser.parseString(q.rawBody).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(Store.BAD_REQUEST, "请求格式错误");
            }
            if (q.path.equals("/Client/ClientActivateFirst")) {
                return activateFirst(q);
            }
            if (q.path.equals("/Client/ClientActivateSecond")) {
                return activateSecond(q);
            }
            q.client = st.clientByDigest(q.path, q.timestamp, q.digest, q.rawBody);
            if (q.client == null) {
                throw new ApiError(Store.BAD_DIGEST, "请求签名校验失败");
            }
            if (!q.client.active && !OPEN_BEFORE_STEP2.contains(q.path)) {
                throw new ApiError(Store.NOT_ACTIVATED, "客户端尚未激活");
            }
            switch (q.path) {
                case "/Client/Heartbeat": return heartbeat(q);
                case "/Client/RefreshToken": return refreshToken(q);
                case "/Client/CheckAppNewVersion": return checkVersion(q);
                case "/User/SendVerificationCodeForLoginOrRegister": return sendCode(q);
                case "/User/PersonalLoginOrRegisterByVerificationCode": return personalLoginByCode(q);
                case "/User/CompanyPreLoginByVerificationCode": return companyPreLogin(q);
                case "/User/LoginByPassword": return loginByPassword(q);
                case "/Account/UserLogin": return accountUserLogin(q);
                case "/User/LoginToCompany": return loginToCompany(q);
                case "/User/LoginToPersonal": return loginToPersonal(q);
                case "/User/SwitchToPersonal": return switchToPersonal(q);
                case "/User/Logout": return logout(q);
                case "/User/GetCompanyUserProfile": return companyProfile(q);
                case "/User/GetPersonalUserProfile": return personalProfile(q);
                case "/User/UserSetAvatar": return setAvatar(q);
                case "/User/CompanySetLogo": return setLogo(q);
                case "/Home/GetAppCarouselPicList": return ok(q).tap("CarouselPicList", st.banners.deepCopy());
                case "/Common/GetEventsListForMiniapp": return ok(q).tap("EventsList", st.events.deepCopy());
                case "/Home/GetMainListMixedEntryPageList": return mixedList(q);
                case "/SubLeague/GetSubLeagueList": return subLeagueList(q);
                default: throw new ApiError(Store.NO_ENDPOINT, "接口不存在");
            }
        } catch (ApiError e) {
            return error(q, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return error(q, Store.INTERNAL, "服务器内部错误");
        }
    }

    // ---- small JSON helpers ----

    /** A JsonObject with a chaining put; toString gives the JSON text as sent. */
    static final class J {
        final JsonObject o = new JsonObject();

        J tap(String k, Object v) {
            JsonObject o = this.o;
            if (v instanceof J) {
                o.add(k, ((J) v).o);
            } else if (v == null) {
                o.add(k, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
            return this;
        }

        @Override
        public String toString() {
            return Crypto.GSON.toJson(o);
        }
    }

    static J ok(Req q) {
        return new J().tap("Code", Store.OK).tap("Message", "").tap("Timestamp", q.now);
    }

    static J error(Req q, int code, String message) {
        return new J().tap("Code", code).tap("Message", message).tap("Timestamp", q.now);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String k, long def) {
        try {
            String s = str(o, k);
            return s == null ? def : Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new ApiError(Store.BAD_REQUEST, "参数格式错误: " + k);
        }
    }

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String phone(Req q) {
        String p = str(q.body, "MobileNumber");
        if (p == null || !p.matches("1\\d{10}")) {
            throw new ApiError(Store.BAD_PHONE, "手机号格式错误");
        }
        return p;
    }

    /** SessionToken object: AccessToken, RefreshToken, both expiry times (local time), UserType if asked. */
    private static J sessionToken(Session s, boolean withUserType) {
        J t = new J().tap("AccessToken", s.access.value).tap("RefreshToken", s.refresh.value)
                .tap("AccessTokenExpireTime", Store.localTime(s.access.expiresAt))
                .tap("RefreshTokenExpireTime", Store.localTime(s.refresh.expiresAt));
        return withUserType ? t.tap("UserType", s.companyId > 0 ? 2 : 1) : t;
    }

    // ---- activation (protocol §2.2) ----

    private J activateFirst(Req q) {
        if (!appId.equals(str(q.body, "appId"))) {
            throw new ApiError(Store.BAD_APP_ID, "应用标识无效");
        }
        String rdk = Crypto.decrypt(appSecret, q.timestamp, str(q.body, "_RequestDigestKey"));
        String rek = Crypto.decrypt(appSecret, q.timestamp, str(q.body, "_RequestEncryptKey"));
        String ars = rek == null || rek.getBytes(StandardCharsets.UTF_8).length < 24 ? null
                : Crypto.decrypt(rek, q.timestamp, str(q.body, "_AppRandomString"));
        if (rdk == null || rdk.isEmpty() || ars == null || ars.isEmpty()) {
            throw new ApiError(Store.ACTIVATION_DECRYPT, "激活参数解密失败");
        }
        // Step 1 is signed with the new RDK it carries.
        if (q.digest == null || !q.digest.equals(Crypto.digest(q.path, q.timestamp, rdk, q.rawBody))) {
            throw new ApiError(Store.BAD_DIGEST, "请求签名校验失败");
        }
        Client c = new Client(Crypto.token("ac_"), rdk, rek, Crypto.randomBase64(24), Crypto.randomBase64(24),
                Crypto.randomBase64(12), Store.now());
        st.clients.add(c);
        return ok(q).tap("ActivationCookie", c.cookie)
                .tap("_ResponseDigestKey", Crypto.encrypt(appSecret, q.now, c.rspDk))
                .tap("_ResponseEncryptKey", Crypto.encrypt(appSecret, q.now, c.rspEk))
                .tap("_SvrRandomString", Crypto.encrypt(c.rspEk, q.now, c.svrRandom))
                .tap("_AppRandomStringHash", Crypto.encrypt(c.rspEk, q.now, Crypto.sha256(ars)));
    }

    private J activateSecond(Req q) {
        String cookie = str(q.body, "ActivationCookie");
        Client c = cookie == null ? null : st.clientByCookie(cookie);
        if (c == null || (!c.active && Store.now() - c.createdAt > st.activationTtl)) {
            throw new ApiError(Store.ACTIVATION_COOKIE, "激活会话不存在或已过期");
        }
        if (q.digest == null || !q.digest.equals(Crypto.digest(q.path, q.timestamp, c.rdk, q.rawBody))) {
            throw new ApiError(Store.BAD_DIGEST, "请求签名校验失败");
        }
        String hash = Crypto.decrypt(c.rek, q.timestamp, str(q.body, "_SvrRandomStringHash"));
        if (hash == null || !hash.equals(Crypto.sha256(c.svrRandom))) {
            throw new ApiError(Store.ACTIVATION_HASH, "激活校验失败");
        }
        c.active = true;
        return ok(q);
    }

    // ---- tokens ----

    private J heartbeat(Req q) {
        JsonObject r = obj(q.body, "RefreshTokenRequest");
        J out = ok(q);
        if (r != null) {
            J nested;
            try {
                Session s = st.refresh(str(r, "AccessToken"), str(r, "RefreshToken"), q.client);
                nested = ok(q).tap("SessionToken", sessionToken(s, false));
            } catch (ApiError e) {
                nested = error(q, e.code, e.getMessage());
            }
            out.tap("RefreshTokenResponse", nested);
        }
        return out;
    }

    private J refreshToken(Req q) {
        Session s = st.refresh(str(q.body, "AccessToken"), str(q.body, "RefreshToken"), q.client);
        return ok(q).tap("SessionToken", sessionToken(s, true));
    }

    // ---- version check ----

    private J checkVersion(Req q) {
        JsonObject reject = obj(q.body, "LastRejectUpdateBehavior");
        long current = num(reject, "VersionNumber", -1);
        if (current < 0 && q.versionHeader != null) { // Request_Now_Version: 12_<VersionNumber>_<channel>
            String[] parts = q.versionHeader.split("_");
            current = parts.length > 1 && parts[1].matches("\\d{1,18}") ? Long.parseLong(parts[1]) : -1;
        }
        JsonObject newest = null, mine = null;
        for (JsonElement e : st.versions) {
            JsonObject v = e.getAsJsonObject();
            long n = v.get("VersionNumber").getAsLong();
            if (n == current) {
                mine = v;
            }
            if (n > current && (newest == null || n > newest.get("VersionNumber").getAsLong())) {
                newest = v;
            }
        }
        boolean force = q.body.has("ForceCheck") && q.body.get("ForceCheck").getAsBoolean();
        long rejectTime = num(reject, "RejectTime", 0);
        if (newest != null && !force && newest.get("VersionStatus").getAsInt() != 3
                && rejectTime > 0 && Store.now() / 1000 - rejectTime < rejectQuiet) {
            newest = null; // declined recently and not a forced update
        }
        J out = ok(q).tap("CurrentVersionStatus", mine == null ? null : mine.get("VersionStatus"));
        if (newest == null) {
            return out.tap("NewVersion", null).tap("NewVersionUrl", null).tap("AppStorePackageNames", new JsonArray());
        }
        J nv = new J();
        for (String k : new String[] {"VersionNumber", "VersionName", "ReleaseNotes", "VersionStatus", "ReleaseDate"}) {
            nv.tap(k, newest.get(k));
        }
        return out.tap("NewVersion", nv).tap("NewVersionUrl", newest.get("NewVersionUrl"))
                .tap("AppStorePackageNames", newest.get("AppStorePackageNames").deepCopy());
    }

    // ---- login ----

    private J sendCode(Req q) throws IOException {
        String p = phone(q);
        boolean known = st.userByPhone(p) != null;
        return ok(q).tap("VerificationSerialNumber", st.sendSms(p).serial).tap("ShouldRegister", !known);
    }

    private J personalLoginByCode(Req q) {
        String p = phone(q);
        st.checkSms(p, str(q.body, "VerificationSerialNumber"), str(q.body, "InputVerificationCode"));
        Session s = st.newSession(q.client, st.userOrRegister(p).UserId, 0);
        return ok(q).tap("SessionToken", sessionToken(s, false));
    }

    private J companyPreLogin(Req q) {
        String p = phone(q);
        st.checkSms(p, str(q.body, "VerificationSerialNumber"), str(q.body, "InputVerificationCode"));
        User u = st.userOrRegister(p);
        List<Company> audited = st.auditedCompanies(u);
        JsonArray list = new JsonArray();
        for (Company c : audited) {
            list.add(new J().tap("Id", c.Id).tap("Name", c.Name).tap("LogoUrl", c.LogoUrl).tap("AuditStatus", c.AuditStatus).o);
        }
        J out = ok(q).tap("AuditedCompanies", list).tap("NotRegisterCompanyYet", u.CompanyIds.isEmpty());
        if (audited.size() == 1) {
            Session s = st.newSession(q.client, u.UserId, audited.get(0).Id);
            return out.tap("LoggedInCompanyId", audited.get(0).Id).tap("SessionToken", sessionToken(s, false))
                    .tap("OneTimeToken", null);
        }
        Token t = st.newOneTimeToken(q.client, u.UserId);
        return out.tap("LoggedInCompanyId", 0).tap("SessionToken", null).tap("OneTimeToken",
                new J().tap("Token", t.value).tap("TokenExpireTime", Store.localTime(t.expiresAt)));
    }

    /** The user whose password the encrypted field (REK of the signing client, IV of Timestamp) holds. */
    private User passwordUser(Req q, String phone, String encrypted) {
        String pw = Crypto.decrypt(q.client.rek, q.timestamp, encrypted);
        if (pw == null) {
            throw new ApiError(Store.PASSWORD_DECRYPT, "密码解密失败");
        }
        User u = phone == null ? null : st.userByPhone(phone);
        if (u == null || u.Password == null || !u.Password.equals(pw)) {
            throw new ApiError(Store.BAD_PASSWORD, "手机号或密码错误");
        }
        return u;
    }

    private J loginByPassword(Req q) {
        User u = passwordUser(q, str(q.body, "MobileNumber"), str(q.body, "_InputPassword"));
        return ok(q).tap("SessionToken", sessionToken(st.newSession(q.client, u.UserId, 0), false));
    }

    private J accountUserLogin(Req q) {
        JsonObject login = obj(q.body, "UserLogin");
        User named = st.userByName(String.valueOf(str(login, "Username")));
        User u = passwordUser(q, named == null ? null : named.MobileNumber, str(login, "_Password"));
        Session s = st.newSession(q.client, u.UserId, 0);
        return ok(q).tap("UserToken", sessionToken(s, true)).tap("UserInfo", new J().tap("UserId", u.UserId)
                .tap("NickName", u.Nickname).tap("Username", u.MobileNumber)
                .tap("_MobilePhone", Crypto.encrypt(q.client.rspEk, q.now, u.MobileNumber)).tap("_Email", null));
    }

    private J loginToCompany(Req q) {
        Token t = st.requireOneTime(q.sessionId, q.client);
        long id = num(q.body, "LoginCompanyId", 0);
        Company c = st.companies.get((int) id);
        if (c == null || !st.auditedCompanies(st.users.get(t.userId)).contains(c)) {
            throw new ApiError(Store.COMPANY_FORBIDDEN, "无权登录该机构");
        }
        t.used = true;
        return ok(q).tap("SessionToken", sessionToken(st.newSession(q.client, t.userId, c.Id), true));
    }

    private J loginToPersonal(Req q) {
        Token t = st.requireOneTime(q.sessionId, q.client);
        t.used = true;
        return ok(q).tap("SessionToken", sessionToken(st.newSession(q.client, t.userId, 0), true));
    }

    private J switchToPersonal(Req q) {
        Session s = st.requireAccess(q.sessionId, q.client);
        s.companyId = 0;
        st.rotate(s);
        return ok(q).tap("Message", "已切换到个人身份").tap("SessionToken", sessionToken(s, true));
    }

    private J logout(Req q) {
        st.revoke(st.requireAccess(q.sessionId, q.client));
        return ok(q);
    }

    // ---- profiles ----

    private J personalInfo(User u, Company c) {
        return new J().tap("Nickname", u.Nickname).tap("CompanyName", c == null ? null : c.Name)
                .tap("MemberNo", u.MemberNo).tap("QrCode", null)
                .tap("HasIdentity", u.RealName != null && !u.RealName.isEmpty()).tap("HeadImageUrl", u.HeadImageUrl);
    }

    private J companyProfile(Req q) {
        Session s = st.requireAccess(q.sessionId, q.client);
        Company c = st.companies.get(s.companyId);
        if (c == null) {
            throw new ApiError(Store.NOT_COMPANY, "当前登录身份不是机构账户");
        }
        User u = st.users.get(s.userId);
        return ok(q).tap("PersonalInfo", personalInfo(u, c))
                .tap("CompanyInfo", new J().tap("Name", c.Name).tap("LogoUrl", c.LogoUrl).tap("ParentName", c.ParentName)
                        .tap("FullName", c.FullName).tap("MemberNo", c.MemberNo).tap("QrCode", c.QrCode))
                .tap("HasAthleteLevelApply", c.HasAthleteLevelApply).tap("HasCompanyLeagueApply", c.HasCompanyLeagueApply)
                .tap("HasPointRecord", u.HasPointRecord).tap("HasScoreOrder", u.HasScoreOrder);
    }

    private J personalProfile(Req q) {
        Session s = st.requireAccess(q.sessionId, q.client);
        User u = st.users.get(s.userId);
        J identify = null;
        if (u.RealName != null && !u.RealName.isEmpty()) { // encrypted with ResponseEncryptKey, IV from this Timestamp
            identify = new J().tap("_RealName", Crypto.encrypt(q.client.rspEk, q.now, u.RealName))
                    .tap("_IdentityNo", Crypto.encrypt(q.client.rspEk, q.now, u.IdentityNo == null ? "" : u.IdentityNo))
                    .tap("IdentityType", 1);
        }
        return ok(q).tap("PersonalInfo", personalInfo(u, st.companies.get(s.companyId))).tap("IdentifyInfo", identify)
                .tap("AthleteHighestLevel", u.AthleteHighestLevel).tap("HasPointRecord", u.HasPointRecord)
                .tap("HasScoreOrder", u.HasScoreOrder);
    }

    private static String imageUrl(Req q, String key) {
        String url = str(q.body, key);
        if (url == null || !url.matches("https?://\\S+")) {
            throw new ApiError(Store.BAD_URL, "图片地址无效");
        }
        return url;
    }

    private J setAvatar(Req q) {
        Session s = st.requireAccess(q.sessionId, q.client);
        st.users.get(s.userId).HeadImageUrl = imageUrl(q, "AvatarUrl");
        return ok(q);
    }

    private J setLogo(Req q) {
        Session s = st.requireAccess(q.sessionId, q.client);
        Company c = st.companies.get(s.companyId);
        if (c == null) {
            throw new ApiError(Store.NOT_COMPANY, "当前登录身份不是机构账户");
        }
        c.LogoUrl = imageUrl(q, "LogoUrl");
        return ok(q);
    }

    // ---- lists ----

    /** Items after the one whose cursor field equals LastId (0 = from the start), at most MaxCount. */
    private static JsonArray page(List<JsonObject> items, JsonObject continuation, String cursorField) {
        long lastId = num(continuation, "LastId", 0);
        long max = num(continuation, "MaxCount", 10);
        max = max <= 0 ? 10 : Math.min(max, 50);
        int start = 0;
        if (lastId != 0) {
            start = items.size(); // an unknown cursor is past the end
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).get(cursorField).getAsLong() == lastId) {
                    start = i + 1;
                    break;
                }
            }
        }
        JsonArray out = new JsonArray();
        for (int i = start; i < items.size() && out.size() < max; i++) {
            out.add(items.get(i).deepCopy());
        }
        return out;
    }

    /** Entries of the type (0 = all) that pass the EventsId (0 = all) and LeagueNameKeyword filters. */
    private List<JsonObject> entries(Req q, long type) {
        long eventsId = num(q.body, "EventsId", 0);
        String keyword = str(q.body, "LeagueNameKeyword");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.entries) {
            JsonObject item = e.getAsJsonObject();
            int t = item.get("EntryType").getAsInt();
            JsonObject info = obj(item, t == 1 ? "SubleagueInfo" : "TrainInfo");
            JsonObject desc = obj(info, "Description");
            if ((type != 0 && t != type)
                    || (eventsId != 0 && (desc == null || num(desc, "EventsId", 0) != eventsId))
                    || (keyword != null && !keyword.isEmpty() && !str(item, "Title").contains(keyword))) {
                continue;
            }
            out.add(item);
        }
        return out;
    }

    private J mixedList(Req q) {
        long type = num(q.body, "QueryEntryType", 0);
        return ok(q).tap("ContinueList", page(entries(q, type), obj(q.body, "Continuation"), "Id"));
    }

    /** Sub-leagues are the SubleagueInfo of the match entries, with GamePlace joined from GamePlaces. */
    private J subLeagueList(Req q) {
        List<JsonObject> leagues = new ArrayList<>();
        for (JsonObject item : entries(q, 1)) {
            JsonObject sl = obj(item, "SubleagueInfo").deepCopy();
            StringBuilder place = new StringBuilder();
            for (JsonElement p : sl.getAsJsonArray("GamePlaces")) {
                place.append(place.length() > 0 ? "/" : "").append(p.getAsString());
            }
            sl.addProperty("GamePlace", place.toString());
            leagues.add(sl);
        }
        return ok(q).tap("ContinuedList", page(leagues, obj(q.body, "Continuation"), "SubLeagueId"));
    }
}
