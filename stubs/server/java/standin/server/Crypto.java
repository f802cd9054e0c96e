// Stand-in for the app's backend: the wire crypto (3DES/CBC fields, SHA-256 digests, random keys
// and tokens), written from the app's callers (AndroidDes3Util, DigestUtils, ShaUtils).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class Crypto {
    /** Output Gson: explicit nulls, no HTML escaping (the app's Gson reads either way). */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /** IV = Timestamp without its first two characters; 3DES needs exactly 8 bytes. */
    static byte[] iv(String timestamp) {
        if (timestamp == null || timestamp.length() != 10) {
            throw new IllegalArgumentException("timestamp must have 10 characters");
        }
        return timestamp.substring(2).getBytes(StandardCharsets.US_ASCII);
    }

    private static Cipher cipher(int mode, String key, String timestamp) throws Exception {
        // As the app: the key string's UTF-8 bytes, of which DESede uses the first 24.
        SecretKey k = SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8)));
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(mode, k, new IvParameterSpec(iv(timestamp)));
        return c;
    }

    /** Encrypts the JSON string literal of value (quotes included), Base64 standard, no wrap. */
    static String encrypt(String key, String timestamp, String value) {
        try {
            byte[] plain = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, timestamp).doFinal(plain));
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed: " + e.getMessage(), e);
        }
    }

    /** Decrypts and JSON-unquotes; null when anything fails or the plaintext is not a JSON string. */
    static String decrypt(String key, String timestamp, String base64) {
        if (key == null || base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, timestamp).doFinal(Base64.getDecoder().decode(base64));
            String text = new String(plain, StandardCharsets.UTF_8).trim();
            if (!text.startsWith("\"")) {
                return null;
            }
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64(SHA-256(UTF-8 s)), as ShaUtils.getSHA256Str. */
    static String sha256(String s) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's request Digest: H(path + Timestamp + RequestDigestKey + body). */
    static String digest(String path, String timestamp, String rdk, String body) {
        return sha256(path + timestamp + rdk + body);
    }

    /** Base64 of n random bytes (n = 24 gives 32 characters). */
    static String randomBase64(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    /** URL-safe random token with a readable prefix. */
    static String token(String prefix) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
