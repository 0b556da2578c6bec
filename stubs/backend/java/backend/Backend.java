/*
 * Stand-in for the player's cloud back-end, for tests and the start only (never part of the app). It replaces:
 * the enrolment HTTP API (enroll, latency, and an operator's claim), the AWS IoT broker with the device shadow
 * (the served MQTT broker io.moquette on TLS with client certificates from a CA made at start), the channel and
 * licence answers on the broker (every licence request is refused), the log upload, and the media and speed-test
 * file server. Everything listens on 127.0.0.1 only. Its data is a folder: shadow.json (the shadow's desired
 * state), channels/<channel id>.json (each channel's cursor map) and files/ (the media the data names).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContextBuilder;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    /** The MQTT endpoint handed out as mqtt_service_url: the IoT SDK reads the region from its third label. */
    public static final String ENDPOINT = "backend.iot.us-east-1.localhost";
    public static final int HTTP_PORT = 8080;
    public static final int MQTT_PORT = 8883;

    private static final String[] LEVELS = {"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR"};
    /**
     * Only named-shadow topics match, so requests on the classic unnamed shadow topics get no
     * answer here, while AWS IoT answers both kinds.
     */
    private static final Pattern SHADOW = Pattern.compile("^\\$aws/things/([^/]+)/shadow/name/([^/]+)/(get|update)$");
    private static final Pattern CHANNEL = Pattern.compile("^([^/]+)/([^/]+)/channels/([^/]+)$");
    private static final Pattern LOGS = Pattern.compile("^([^/]+)/([^/]+)/players/logs$");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One enrolled player. */
    private static final class Player {
        final String id;
        final String uuid;
        final String code;
        final Date expires;
        volatile boolean claimed;
        volatile JsonObject desired;
        volatile int version;

        Player(String id, String uuid, String code, Date expires) {
            this.id = id;
            this.uuid = uuid;
            this.code = code;
            this.expires = expires;
        }
    }

    private final File dataDir;
    private final int httpPort;
    private final int mqttPort;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<String> appLogs = new CopyOnWriteArrayList<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Set<String> licenceTopics = ConcurrentHashMap.newKeySet();
    private final ExecutorService answers = Executors.newSingleThreadExecutor(daemon("backend-mqtt"));
    private KeyPair caKeys;
    private X509Certificate caCert;
    private File workDir;
    private HttpServer http;
    private Server broker;
    private byte[] speedTestBlock;
    private long speedTestBytes;
    private int codeValidSeconds;
    private volatile String lastCode;

    private Backend(File dataDir, int httpPort, int mqttPort) {
        this.dataDir = dataDir;
        this.httpPort = httpPort;
        this.mqttPort = mqttPort;
    }

    /** Starts the stand-in on the usual ports (HTTP 8080, MQTT TLS 8883) with the data in dataDir. */
    public static Backend start(File dataDir) throws Exception {
        return start(dataDir, HTTP_PORT, MQTT_PORT);
    }

    public static Backend start(File dataDir, int httpPort, int mqttPort) throws Exception {
        Backend backend = new Backend(dataDir.getAbsoluteFile(), httpPort, mqttPort);
        try {
            backend.startAll();
        } catch (Exception e) {
            backend.stop();
            throw e;
        }
        return backend;
    }

    private void startAll() throws Exception {
        if (!new File(dataDir, "shadow.json").isFile()) throw new IOException("no shadow.json in " + dataDir);
        JsonObject options = readJson(new File(dataDir, "backend.json"), new JsonObject());
        codeValidSeconds = options.has("code_valid_seconds") ? options.get("code_valid_seconds").getAsInt() : 600;
        speedTestBytes = options.has("speed_test_bytes") ? options.get("speed_test_bytes").getAsLong() : 8L << 20;
        speedTestBlock = new byte[64 * 1024];
        RANDOM.nextBytes(speedTestBlock);
        collectLicenceTopics();
        workDir = Files.createTempDirectory("backend").toFile();
        workDir.deleteOnExit();

        makeCa();
        trustCa();
        mapEndpointToLoopback();
        startHttp();
        startBroker();
        log("started: http://127.0.0.1:" + httpPort + "/ and mqtts://" + ENDPOINT + ":" + mqttPort
            + " (127.0.0.1), data " + dataDir);
    }

    /** Stops the servers. */
    public void stop() {
        if (broker != null) broker.stopServer();
        broker = null;
        if (http != null) http.stop(0);
        http = null;
        answers.shutdownNow();
        log("stopped");
    }

    // ----------------------------------------------------------------------------------------- API

    /** Claims an enrolment code as an operator would; the player's shadow is then sent. */
    public boolean claim(String code) {
        for (Player player : players.values()) {
            if (player.code.equalsIgnoreCase(code.trim())) {
                player.claimed = true;
                log("claimed code " + player.code + " for player " + player.id);
                publishUpdateAccepted(player);
                return true;
            }
        }
        log("claim of unknown code " + code);
        return false;
    }

    /** Replaces a claimed player's desired state (for example with "status":1) and sends update/accepted. */
    public void updateDesired(String playerId, String desiredJson) {
        Player player = players.get(playerId);
        if (player == null) throw new IllegalArgumentException("unknown player " + playerId);
        player.desired = JsonParser.parseString(desiredJson).getAsJsonObject();
        player.desired.addProperty("_id", player.id);
        player.claimed = true;
        publishUpdateAccepted(player);
    }

    /** The code given by the latest enrolment, or null. */
    public String lastCode() {
        return lastCode;
    }

    /** The stand-in's own log. */
    public List<String> log() {
        return Collections.unmodifiableList(log);
    }

    /** The app's log entries received on the log topic, one line each. */
    public List<String> appLogs() {
        return Collections.unmodifiableList(appLogs);
    }

    /** The CA that issues the broker's and the players' certificates, PEM. */
    public String caPem() {
        return pem(caCert);
    }

    public String endpoint() {
        return ENDPOINT;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort + "/";
    }

    private void log(String line) {
        String entry = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line;
        log.add(entry);
        System.out.println("[backend] " + entry);
    }

    // ----------------------------------------------------------------------------------- PKI, trust

    // One CA per JVM: the trust installed for the first start stays with the JVM's TLS clients.
    private static KeyPair jvmCaKeys;
    private static X509Certificate jvmCaCert;

    private void makeCa() throws Exception {
        synchronized (Backend.class) {
            if (jvmCaCert != null) {
                caKeys = jvmCaKeys;
                caCert = jvmCaCert;
                return;
            }
        }
        caKeys = rsaKeys();
        X500Name name = new X500Name("CN=Back-end stand-in CA");
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, serial(), new Date(
            System.currentTimeMillis() - 86_400_000L), new Date(System.currentTimeMillis() + 365 * 86_400_000L), name,
            caKeys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        caCert = sign(builder);
        synchronized (Backend.class) {
            jvmCaKeys = caKeys;
            jvmCaCert = caCert;
        }
    }

    private X509Certificate issue(String subject, KeyPair keys, boolean server) throws Exception {
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCert, serial(), new Date(
            System.currentTimeMillis() - 86_400_000L), new Date(System.currentTimeMillis() + 365 * 86_400_000L),
            new X500Name("CN=" + subject), keys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true,
            new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        builder.addExtension(Extension.extendedKeyUsage, false,
            new ExtendedKeyUsage(server ? KeyPurposeId.id_kp_serverAuth : KeyPurposeId.id_kp_clientAuth));
        if (server) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, ENDPOINT), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        }
        return sign(builder);
    }

    private X509Certificate sign(X509v3CertificateBuilder builder) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
    }

    private static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static BigInteger serial() {
        return new BigInteger(64, RANDOM).abs().add(BigInteger.ONE);
    }

    private static String pem(Object object) {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(object);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /** This JVM trusts the CA: a trust store file in the javax.net.ssl properties, and the default SSLContext. */
    private void trustCa() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend-ca", caCert);
        File file = new File(workDir, "truststore.p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        SSLContext.setDefault(context);
    }

    /**
     * The endpoint name resolves to 127.0.0.1 in this JVM only: an entry in InetAddress's lookup cache that never
     * expires (the JDK has no public hook for this before Java 18). No lookup of it ever leaves the JVM.
     */
    @SuppressWarnings("unchecked")
    private void mapEndpointToLoopback() throws Exception {
        InetAddress loopback = InetAddress.getByAddress(ENDPOINT, new byte[] {127, 0, 0, 1});
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Field cacheField = InetAddress.class.getDeclaredField("cache");
        Object base = unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, cacheField);
        Object offset = unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, cacheField);
        Map<String, Object> cache = (Map<String, Object>) unsafeClass.getMethod("getObject", Object.class, long.class)
            .invoke(unsafe, base, offset);
        Class<?> entryClass;
        try {
            entryClass = Class.forName("java.net.InetAddress$CachedAddresses");
        } catch (ClassNotFoundException e) {
            entryClass = Class.forName("java.net.InetAddress$CachedLookup");
        }
        Object entry = unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, entryClass);
        java.lang.reflect.Method fieldOffset = unsafeClass.getMethod("objectFieldOffset", Field.class);
        java.lang.reflect.Method putObject = unsafeClass.getMethod("putObject", Object.class, long.class, Object.class);
        putObject.invoke(unsafe, entry, fieldOffset.invoke(unsafe, entryClass.getDeclaredField("host")), ENDPOINT);
        putObject.invoke(unsafe, entry, fieldOffset.invoke(unsafe, entryClass.getDeclaredField("inetAddresses")),
            new InetAddress[] {loopback});
        unsafeClass.getMethod("putLong", Object.class, long.class, long.class).invoke(unsafe, entry,
            fieldOffset.invoke(unsafe, entryClass.getDeclaredField("expiryTime")), Long.MAX_VALUE);
        cache.put(ENDPOINT, entry);
        InetAddress resolved = InetAddress.getByName(ENDPOINT);
        if (!resolved.isLoopbackAddress()) throw new IllegalStateException(ENDPOINT + " resolves to " + resolved);
    }

    // ------------------------------------------------------------------------------------------ HTTP

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), httpPort), 50);
        http.setExecutor(Executors.newCachedThreadPool(daemon("backend-http")));
        http.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                log("HTTP " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed: " + e);
                try {
                    send(exchange, 500, "{\"message\":\"" + e.getClass().getSimpleName() + "\"}");
                } catch (IOException ignored) {
                    // the answer is already under way
                }
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    private void route(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/enroll")) {
            enroll(exchange);
        } else if (method.equals("GET") && path.equals("/latency")) {
            send(exchange, 200, "{}");
        } else if (method.equals("POST") && path.equals("/admin/claim")) {
            String code = query(exchange, "code");
            boolean claimed = code != null && claim(code);
            send(exchange, claimed ? 200 : 404, claimed ? "{}" : "{\"message\":\"unknown code\"}");
        } else if ((method.equals("GET") || method.equals("HEAD")) && path.startsWith("/files/")) {
            file(exchange, path.substring("/files/".length()));
        } else {
            log("HTTP " + method + " " + path + " -> 404");
            send(exchange, 404, "{\"message\":\"not found\"}");
        }
    }

    private void enroll(HttpExchange exchange) throws Exception {
        JsonObject body = JsonParser.parseString(
            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String uuid = body.has("uuid") && !body.get("uuid").isJsonNull() ? body.get("uuid").getAsString() : null;
        if (uuid == null || uuid.isEmpty()) {
            log("enroll without uuid -> 400");
            send(exchange, 400, "{\"message\":\"uuid is required\"}");
            return;
        }
        for (Player player : players.values()) {
            if (player.uuid.equals(uuid)) {
                log("enroll of enrolled udid " + uuid + " -> 400");
                send(exchange, 400, "{\"message\":\"udid already enrolled\"}");
                return;
            }
        }
        String id = hex(12);
        String code = code();
        Date expires = new Date(System.currentTimeMillis() + codeValidSeconds * 1000L);
        KeyPair keys = rsaKeys();
        X509Certificate certificate = issue(id, keys, false);
        String certificateId = hex(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));

        JsonObject keyPair = new JsonObject();
        keyPair.addProperty("PublicKey", pem(keys.getPublic()));
        keyPair.addProperty("PrivateKey", pem(keys.getPrivate()));
        JsonObject cert = new JsonObject();
        cert.addProperty("certificateArn", "arn:aws:iot:us-east-1:000000000000:cert/" + certificateId);
        cert.addProperty("certificateId", certificateId);
        cert.addProperty("certificatePem", pem(certificate));
        cert.add("keyPair", keyPair);
        cert.addProperty("RootCA", pem(caCert));
        JsonObject answer = new JsonObject();
        answer.addProperty("_id", id);
        answer.addProperty("code", code);
        answer.addProperty("expires", iso(expires));
        answer.add("certificate", cert);
        answer.addProperty("mqtt_service_url", ENDPOINT);

        players.put(id, new Player(id, uuid, code, expires));
        lastCode = code;
        JsonElement hardware = body.get("hardware");
        log("enrolled udid " + uuid + " (" + (hardware == null ? "" : hardware + ", ") + "version "
            + (body.has("version") ? body.get("version").getAsString() : "?") + ") as player " + id + ", code "
            + code + " until " + iso(expires));
        send(exchange, 200, GSON.toJson(answer));
    }

    private void file(HttpExchange exchange, String relative) throws IOException {
        String name = URLDecoder.decode(relative, StandardCharsets.UTF_8);
        if (name.equals("speedtest.bin")) {
            speedTest(exchange);
            return;
        }
        File root = new File(dataDir, "files").getCanonicalFile();
        File file = new File(root, name).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            log("HTTP GET /files/" + relative + " -> 404");
            send(exchange, 404, "{\"message\":\"not found\"}");
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (matcher != null && matcher.matches() && !matcher.group(1).isEmpty()) {
            from = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) to = Math.min(to, Long.parseLong(matcher.group(2)));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : count);
        if (!head) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[64 * 1024];
                while (count > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                    if (read < 0) break;
                    out.write(buffer, 0, read);
                    count -= read;
                }
            }
        }
        log("HTTP " + exchange.getRequestMethod() + " /files/" + relative + " -> " + status + " (" + (to - from + 1)
            + " bytes)");
    }

    /** The speed-test file: made at start, never stored. */
    private void speedTest(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, speedTestBytes);
        long left = speedTestBytes;
        try (OutputStream out = exchange.getResponseBody()) {
            while (left > 0) {
                int chunk = (int) Math.min(speedTestBlock.length, left);
                out.write(speedTestBlock, 0, chunk);
                left -= chunk;
            }
        } catch (IOException e) {
            log("speed test download stopped by the client after " + (speedTestBytes - left) + " bytes");
            return;
        }
        log("HTTP GET /files/speedtest.bin -> 200 (" + speedTestBytes + " bytes)");
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------------------------------ MQTT

    private void startBroker() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", "disabled");
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("ssl_port", Integer.toString(mqttPort));
        properties.setProperty("need_client_auth", "true");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        properties.setProperty("data_path", workDir.getAbsolutePath());
        properties.setProperty("netty.mqtt.message_size", Integer.toString(1 << 20));

        KeyPair serverKeys = rsaKeys();
        X509Certificate serverCert = issue(ENDPOINT, serverKeys, true);
        PrivateKey serverKey = serverKeys.getPrivate();
        broker = new Server();
        // Here any client ID and credentials are accepted and every publish and subscribe is
        // allowed, whereas AWS IoT checks each one against the policy attached to the client's
        // certificate.
        broker.startServer(new MemoryConfig(properties), Collections.singletonList(new Interceptor()),
            () -> {
                try {
                    return SslContextBuilder.forServer(serverKey, serverCert, caCert)
                        .trustManager(caCert)
                        .clientAuth(ClientAuth.REQUIRE)
                        .build();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            },
            (clientId, username, password) -> true,
            new PermitAllAuthorizatorPolicy());
    }

    /** Watches the broker: connections, and the requests the stand-in answers. */
    private final class Interceptor extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "backend";
        }

        @Override
        public void onConnect(InterceptConnectMessage message) {
            log("MQTT connected: " + message.getClientID());
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage message) {
            log("MQTT disconnected: " + message.getClientID());
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage message) {
            log("MQTT connection lost: " + message.getClientID());
        }

        @Override
        public void onPublish(InterceptPublishMessage message) {
            String topic = message.getTopicName();
            String payload = new String(ByteBufUtil.getBytes(message.getPayload()), StandardCharsets.UTF_8);
            answers.execute(() -> {
                try {
                    answer(topic, payload);
                } catch (Exception e) {
                    log("MQTT answer to " + topic + " failed: " + e);
                }
            });
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            log("MQTT broker error: " + error);
            error.printStackTrace(System.out);
        }
    }

    private void answer(String topic, String payload) throws IOException {
        Matcher matcher;
        if ((matcher = SHADOW.matcher(topic)).matches()) {
            Player player = players.get(matcher.group(1));
            if (matcher.group(3).equals("get")) {
                if (player != null && player.claimed) {
                    log("MQTT shadow get from " + player.id + " -> accepted");
                    publish(topic + "/accepted", shadowDocument(player));
                } else {
                    log("MQTT shadow get from " + matcher.group(1) + " -> rejected (not claimed)");
                    publish(topic + "/rejected", error(404, "No shadow exists with name: '" + matcher.group(2) + "'"));
                }
            } else {
                JsonObject request = payload.isEmpty() ? new JsonObject() : JsonParser.parseString(payload).getAsJsonObject();
                JsonObject state = request.has("state") ? request.getAsJsonObject("state") : new JsonObject();
                // An update before the claim is rejected with 404 here, whereas AWS IoT creates a
                // named shadow on its first update.
                if (player == null || !player.claimed) {
                    log("MQTT shadow update from " + matcher.group(1) + " -> rejected (not claimed)");
                    publish(topic + "/rejected", error(404, "No shadow exists with name: '" + matcher.group(2) + "'"));
                    return;
                }
                // Only desired is kept: reported is dropped, and a nested object sent here
                // replaces the stored one whole. AWS IoT stores reported as well and merges nested
                // objects field by field.
                if (state.has("desired") && state.get("desired").isJsonObject()) {
                    JsonObject desired = desired(player);
                    for (Map.Entry<String, JsonElement> entry : state.getAsJsonObject("desired").entrySet()) {
                        desired.add(entry.getKey(), entry.getValue());
                    }
                    desired.addProperty("_id", player.id);
                    player.desired = desired;
                }
                log("MQTT shadow update from " + player.id + ": " + payload + " -> accepted");
                // The answer carries the whole desired state. AWS IoT answers update/accepted with
                // only the state that was sent, echoes any clientToken, and also publishes
                // update/delta and update/documents; none of that happens here.
                publish(topic + "/accepted", shadowDocument(player));
            }
        } else if ((matcher = CHANNEL.matcher(topic)).matches()) {
            File file = new File(new File(dataDir, "channels"), matcher.group(3) + ".json");
            if (file.isFile() && file.getParentFile().equals(new File(dataDir, "channels"))) {
                log("MQTT channel " + matcher.group(3) + " for " + matcher.group(2) + " -> accepted");
                publish(topic + "/accepted", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } else {
                log("MQTT channel " + matcher.group(3) + " for " + matcher.group(2) + " -> rejected (unknown)");
                publish(topic + "/rejected", error(404, "unknown channel " + matcher.group(3)));
            }
        } else if (licenceTopics.contains(topic)) {
            log("MQTT licence request " + topic + " -> rejected");
            publish(topic + "/rejected", error(403, "licence refused"));
        } else if ((matcher = LOGS.matcher(topic)).matches()) {
            JsonObject upload = JsonParser.parseString(payload).getAsJsonObject();
            JsonArray entries = upload.has("logs") ? upload.getAsJsonArray("logs") : new JsonArray();
            log("MQTT log upload from " + matcher.group(2) + ": " + entries.size() + " entries");
            for (JsonElement element : entries) {
                JsonObject entry = element.getAsJsonObject();
                int level = entry.has("level") ? entry.get("level").getAsInt() : -1;
                StringBuilder line = new StringBuilder();
                line.append(entry.has("createdAt") ? entry.get("createdAt").getAsString() : "").append(' ')
                    .append(level >= 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level)).append(' ')
                    .append(entry.has("message") && !entry.get("message").isJsonNull()
                        ? entry.get("message").getAsString() : "");
                for (String key : new String[] {"data", "args"}) {
                    String value = entry.has(key) && !entry.get(key).isJsonNull() ? entry.get(key).getAsString() : "null";
                    if (!value.equals("null")) line.append(' ').append(value);
                }
                appLogs.add(line.toString());
                log("app: " + line);
            }
        } else if (!topic.endsWith("/accepted") && !topic.endsWith("/rejected")) {
            log("MQTT publish to " + topic + " (no answer): " + payload);
        }
    }

    private JsonObject desired(Player player) throws IOException {
        if (player.desired == null) {
            JsonObject desired = readJson(new File(dataDir, "shadow.json"), null).getAsJsonObject();
            desired.addProperty("_id", player.id);
            player.desired = desired;
        }
        return player.desired.deepCopy();
    }

    /**
     * The version rises with every document built, so gets and claims bump it too, whereas AWS IoT
     * raises it only on updates. The document also lacks the reported, delta and metadata sections
     * that AWS IoT includes.
     */
    private String shadowDocument(Player player) throws IOException {
        JsonObject state = new JsonObject();
        state.add("desired", desired(player));
        JsonObject document = new JsonObject();
        document.add("state", state);
        document.addProperty("version", ++player.version);
        document.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return GSON.toJson(document);
    }

    private void publishUpdateAccepted(Player player) {
        answers.execute(() -> {
            try {
                publish("$aws/things/" + player.id + "/shadow/name/config/update/accepted", shadowDocument(player));
            } catch (Exception e) {
                log("MQTT shadow update for " + player.id + " failed: " + e);
            }
        });
    }

    /**
     * Answers go out at QoS 0: the broker then keeps no unacknowledged message for a client. With
     * QoS 1, moquette 0.17 stopped a session loop on a reference-count error when a client
     * disconnected as an answer reached it, and no later command of that loop's clients ran.
     */
    private void publish(String topic, String payload) {
        Server server = broker;
        if (server == null) return;
        server.internalPublish(MqttMessageBuilders.publish()
            .topicName(topic)
            .retained(false)
            .qos(MqttQoS.AT_MOST_ONCE)
            .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
            .build(), "backend");
    }

    private static String error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return GSON.toJson(error);
    }

    // ------------------------------------------------------------------------------------------ data

    private void collectLicenceTopics() throws IOException {
        File[] files = new File(dataDir, "channels").listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) return;
        for (File file : files) {
            collectLicenceTopics(readJson(file, null));
        }
    }

    private void collectLicenceTopics(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) collectLicenceTopics(child);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("licence_topic") && entry.getValue().isJsonPrimitive()) {
                    licenceTopics.add(entry.getValue().getAsString());
                } else {
                    collectLicenceTopics(entry.getValue());
                }
            }
        }
    }

    private static JsonObject readJson(File file, JsonObject fallback) throws IOException {
        if (!file.isFile() && fallback != null) return fallback;
        try (InputStream in = new java.io.FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Dates as the back-end sends them: ISO-8601 in UTC with milliseconds. */
    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String hex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return hex(random);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }

    private static String code() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return code.toString();
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
