/*
 * Stand-in for the cloud server that the service registers with (SDCCloudService). It is not the
 * product: a plain HTTPS server (the JDK's HttpsServer, with the certificate of keystore.p12 beside
 * this file; truststore.p12 is what the service trusts it with) that
 *   POST /token/register   registers a client presenting the registration token it was started with:
 *                          the sdcId sent back, or a new one, fresh access and refresh tokens, expiresIn;
 *   POST /token/renew      gives a new access token for a refresh token it gave (?refreshToken=...);
 *   GET  /version/latest   answers {"version": ...} to a valid access token;
 * and refuses anything else. Its standard input takes "version X" to change the version it offers.
 * Start: java -cp "$(cat target/classpath.txt)" stubs/cloud-server/cloudserver/CloudServer.java \
 *          PORT REGISTRATION_TOKEN VERSION EXPIRES_IN_SECONDS
 */
package cloudserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final String registrationToken;
    private final long expiresInSeconds;
    private volatile String version;
    private final HttpsServer server;
    /** sdcId -> the description it registered with */
    private final Map<String, String> descriptions = new ConcurrentHashMap<>();
    /** refresh token -> sdcId */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** access token -> the time it expires, in epoch milliseconds */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();

    public CloudServer(int port, String registrationToken, String version, long expiresInSeconds, String keyStore) throws Exception {
        this.registrationToken = registrationToken;
        this.version = version;
        this.expiresInSeconds = expiresInSeconds;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String descriptionOf(String sdcId) {
        return descriptions.get(sdcId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (method.equals("POST") && path.equals("/token/register")) {
                Map<?, ?> body = JSON.readValue(exchange.getRequestBody(), Map.class);
                if (!registrationToken.equals(body.get("registrationToken"))) {
                    reply(exchange, 401, Map.of("error", "unknown registration token"));
                    return;
                }
                String sdcId = body.get("sdcId") != null ? body.get("sdcId").toString() : UUID.randomUUID().toString();
                descriptions.put(sdcId, String.valueOf(body.get("sdcDescription")));
                String refreshToken = UUID.randomUUID().toString();
                refreshTokens.put(refreshToken, sdcId);
                System.out.println("registered " + sdcId + " (" + body.get("sdcDescription") + ", version " + body.get("version") + ")");
                reply(exchange, 200, Map.of("sdcId", sdcId, "accessToken", newAccessToken(), "refreshToken", refreshToken,
                        "expiresIn", expiresInSeconds));
            } else if (method.equals("POST") && path.equals("/token/renew")) {
                String query = exchange.getRequestURI().getQuery();
                String refreshToken = query != null && query.startsWith("refreshToken=") ? query.substring("refreshToken=".length()) : "";
                if (!refreshTokens.containsKey(refreshToken)) {
                    reply(exchange, 401, Map.of("error", "unknown refresh token"));
                    return;
                }
                System.out.println("renewed the access token of " + refreshTokens.get(refreshToken));
                reply(exchange, 200, Map.of("accessToken", newAccessToken(), "expiresIn", expiresInSeconds));
            } else if (method.equals("GET") && path.equals("/version/latest")) {
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                Long expiry = authorization != null && authorization.startsWith("Bearer ") ? accessTokens.get(authorization.substring(7)) : null;
                if (expiry == null || expiry < System.currentTimeMillis()) {
                    reply(exchange, 401, Map.of("error", "invalid or expired access token"));
                    return;
                }
                reply(exchange, 200, Map.of("version", version));
            } else {
                reply(exchange, 404, Map.of("error", "not found"));
            }
        } catch (IOException | RuntimeException e) {
            reply(exchange, 400, Map.of("error", String.valueOf(e.getMessage())));
        }
    }

    private String newAccessToken() {
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, System.currentTimeMillis() + expiresInSeconds * 1000);
        return accessToken;
    }

    private static void reply(HttpExchange exchange, int status, Map<String, ?> body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        String token = args.length > 1 ? args[1] : "sdc-registration-token";
        String version = args.length > 2 ? args[2] : "1.0.0";
        long expiresIn = args.length > 3 ? Long.parseLong(args[3]) : 3600;
        CloudServer cloud = new CloudServer(port, token, version, expiresIn, "stubs/cloud-server/keystore.p12");
        System.out.println("Cloud server stand-in on https://127.0.0.1:" + port + ", offering version " + version);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && parts[0].equals("version")) {
                cloud.setVersion(parts[1]);
                System.out.println("offering version " + parts[1]);
            } else if (parts[0].equals("quit")) {
                break;
            }
        }
        cloud.stop();
    }
}
