// Stand-in for the identity provider (not the real sign-in service): key set on /certs, RS256 tokens
// on /token?user=NAME&roles=A,B. Run: java stubs/IdentityProvider.java [port, 8180 by default]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.util.*;
import java.util.regex.*;

public class IdentityProvider {
    static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String b64(BigInteger number) {
        byte[] bytes = number.toByteArray();
        return b64(Arrays.copyOfRange(bytes, bytes[0] == 0 ? 1 : 0, bytes.length));
    }

    static String param(HttpExchange exchange, String name) {
        Matcher m = Pattern.compile("(^|&)" + name + "=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
        return m.find() ? URLDecoder.decode(m.group(2), StandardCharsets.UTF_8) : "";
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        exchange.sendResponseHeaders(200, body.length());
        exchange.getResponseBody().write(body.getBytes());
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        String certs = "{\"keys\":[{\"kty\":\"RSA\",\"kid\":\"stub\",\"alg\":\"RS256\",\"n\":\"" + b64(key.getModulus())
                + "\",\"e\":\"" + b64(key.getPublicExponent()) + "\"}]}";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8180), 0);
        server.createContext("/certs", exchange -> reply(exchange, certs));
        // This stub issues a signed token for any user and roles in the query with no credential
        // check, and the claims carry no iss, unlike a real OpenID Connect provider, which
        // authenticates the user and sets the issuer.
        server.createContext("/token", exchange -> {
            String roles = param(exchange, "roles");
            long now = System.currentTimeMillis() / 1000;
            String claims = "{\"sub\":\"" + param(exchange, "user") + "\",\"scope\":\"openid profile\",\"iat\":" + now + ",\"exp\":" + (now + 3600)
                    + (roles.isEmpty() ? "" : ",\"realm_access\":{\"roles\":[\"" + String.join("\",\"", roles.split(",")) + "\"]}") + "}";
            String token = b64("{\"alg\":\"RS256\",\"kid\":\"stub\"}".getBytes()) + "." + b64(claims.getBytes(StandardCharsets.UTF_8));
            try {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(keys.getPrivate());
                signature.update(token.getBytes());
                reply(exchange, token + "." + b64(signature.sign()));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        });
        server.start();
    }
}
