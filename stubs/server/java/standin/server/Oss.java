// Stand-in for the app's upload backend: the STS credential URL that the Aliyun OSS SDK's
// OSSAuthCredentialsProvider reads, and an in-memory OSS bucket store (PUT checked against the
// issued STS token and the OSS V1 signature; GET/HEAD public).
package standin.server;

import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.server.Store.StoredObject;
import standin.server.Store.Sts;

final class Oss {
    /** What a handler sends: status, content type, body, extra headers. */
    record Reply(int status, String contentType, byte[] body, Map<String, String> headers) {
    }

    private static final DateTimeFormatter ISO_UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

    private final Store st;
    private final long stsTtl;

    Oss(Store st, Config cfg) {
        this.st = st;
        this.stsTtl = cfg.seconds("stsTtlSeconds", 3600) * 1000;
    }

    /** GET https://apiv2.upload-service.example/AliyunSts */
    String issueSts() {
        Sts s = new Sts();
        s.accessKeyId = "STS." + Crypto.token("").substring(0, 20);
        s.secret = Crypto.token("").substring(0, 30);
        s.token = "CAIS" + Crypto.token("") + Crypto.token("");
        s.expiresAt = Store.now() + stsTtl;
        st.sts.put(s.token, s);
        return new Api.J().tap("StatusCode", 200).tap("AccessKeyId", s.accessKeyId).tap("AccessKeySecret", s.secret)
                .tap("SecurityToken", s.token).tap("Expiration", ISO_UTC.format(Instant.ofEpochMilli(s.expiresAt)))
                .toString();
    }

    private static Reply error(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId() + "</RequestId>\n</Error>\n";
        return new Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8), Map.of());
    }

    private static String requestId() {
        byte[] b = new byte[12];
        Crypto.RANDOM.nextBytes(b);
        return Crypto.hex(b);
    }

    /** One object request: bucket from the host (or the path), key = the rest of the path. */
    Reply object(String method, String bucket, String key, Headers h, byte[] body) throws Exception {
        if (bucket.isEmpty() || key.isEmpty()) {
            return error(400, "InvalidArgument", "Bucket and object key are required.");
        }
        String id = bucket + "/" + key;
        if (method.equals("GET") || method.equals("HEAD")) {
            StoredObject o = st.objects.get(id);
            if (o == null) {
                return error(404, "NoSuchKey", "The specified key does not exist.");
            }
            return new Reply(200, o.contentType, o.bytes, Map.of("ETag", "\"" + o.etag + "\"",
                    "Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(o.lastModified))));
        }
        if (!method.equals("PUT")) {
            return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
        Sts cred = st.sts.get(h.getFirst("x-oss-security-token"));
        if (cred == null) {
            return error(403, "InvalidSecurityToken", "The security token you provided is invalid.");
        }
        if (Store.now() > cred.expiresAt) {
            return error(403, "SecurityTokenExpired", "The security token you provided has expired.");
        }
        String auth = h.getFirst("Authorization");
        String expected = "OSS " + cred.accessKeyId + ":" + sign(cred.secret, method, "/" + bucket + "/" + key, h);
        if (auth == null || !auth.startsWith("OSS " + cred.accessKeyId + ":")) {
            return error(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        }
        if (!auth.equals(expected)) {
            return error(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
        String contentMd5 = h.getFirst("Content-MD5");
        if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
            return error(400, "InvalidDigest", "The Content-MD5 you specified is not valid.");
        }
        StoredObject o = new StoredObject();
        o.bucket = bucket;
        o.key = key;
        o.bytes = body;
        o.etag = Crypto.hex(md5);
        o.contentType = h.getFirst("Content-Type") == null ? "application/octet-stream" : h.getFirst("Content-Type");
        o.lastModified = Store.now();
        st.objects.put(id, o);
        return new Reply(200, null, new byte[0], Map.of("ETag", "\"" + o.etag + "\"", "x-oss-request-id", requestId()));
    }

    /** OSS V1: Base64(HMAC-SHA1(secret, VERB\nContent-MD5\nContent-Type\nDate\n[x-oss-*:v\n...]/bucket/key)). */
    private static String sign(String secret, String method, String resource, Headers h) throws Exception {
        // Only /bucket/key is signed as the resource here. OSS V1 also appends signed
        // sub-resources such as ?acl or ?uploadId to the canonical resource, so in this stub a
        // request signed with them does not match.
        TreeMap<String, String> parts = new TreeMap<>();
        parts.put("content-md5", "");
        parts.put("content-type", "");
        for (Map.Entry<String, java.util.List<String>> e : h.entrySet()) {
            String k = e.getKey().toLowerCase();
            if (k.equals("content-md5") || k.equals("content-type") || k.equals("date") || k.startsWith("x-oss-")) {
                parts.put(k, e.getValue().get(0).trim());
            }
        }
        StringBuilder s = new StringBuilder(method).append('\n');
        for (Map.Entry<String, String> e : parts.entrySet()) {
            s.append(e.getKey().startsWith("x-oss-") ? e.getKey() + ":" + e.getValue() : e.getValue()).append('\n');
        }
        s.append(resource);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
