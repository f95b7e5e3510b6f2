/*
 * Stand-in for the ad service (config, bid and event servers) that the SDK talks to: one small
 * HTTPS server on 127.0.0.1:443, run from the project root. The init reply is the data file
 * stubs/adservice/config.json; a bid is made from the requested placement's entry there; event
 * posts, trackers and media files are answered too, and every request is logged.
 * Run as its own process: java stubs/com/td/adservice/AdService.java
 */
package com.td.adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdService {
    /** Every request answered, as "METHOD path body", in order. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    private static final Path DIR = Path.of("stubs", "adservice");
    private static final String HOST = "https://sdk-engine.adserver.example";
    private static final String EVENTS = "https://event-server.adserver.example";
    /** The public half of the key that the SDK decrypts bid prices with. */
    private static final String PRICE_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDi1NkA/flr3ZLMIyyVbaqkcT2JEQbkkJ92bEQbEXvoldWlhZta6ZoBxjUXJJHiw6hsS2Uavo/jRP9zK7tU++H05qLEzOLq1Z1fG1xtkGFFXcRDKTP69W+/jeUGTAOTymIljniaEu7kxCB0P+jfwqHzEJqQSWHm1yqOrUaE0iQGvQIDAQAB";
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ad service stand-in listening on https://127.0.0.1:443");
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR.resolve("adservice.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", AdService::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
        LOG.add(line);
        System.out.println(line);
        try {
            if (path.equals("/sdk/config/init")) {
                boolean knownApp = Integer.parseInt(field(body, "appId", "0")) > 0;
                reply(exchange, 200, knownApp ? "{\"code\":0,\"message\":\"ok\",\"data\":" + config() + "}"
                        : "{\"code\":1,\"message\":\"unknown app\"}", "application/json");
            } else if (path.equals("/sdk/bid")) {
                bid(exchange, body);
            } else if (path.startsWith("/media/")) {
                Path file = DIR.resolve(path.substring("/media/".length()));
                if (Files.isRegularFile(file)) {
                    reply(exchange, 200, Files.readAllBytes(file), path.endsWith(".mp4") ? "video/mp4" : "image/png");
                } else {
                    reply(exchange, 404, "", "text/plain");
                }
            } else if (path.startsWith("/sdk/")) {
                reply(exchange, 200, "{\"code\":0,\"message\":\"ok\"}", "application/json");
            } else {
                reply(exchange, 200, "<html><body>" + path + "</body></html>", "text/html");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e), "text/plain");
        }
    }

    private static String config() throws IOException {
        return Files.readString(DIR.resolve("config.json"));
    }

    /** The placement's entry in the data file, or null. */
    private static String placement(String placementId) throws IOException {
        Matcher m = Pattern.compile("\\{[^{}]*\"placementId\":\\s*\"" + Pattern.quote(placementId) + "\"[^{}]*}").matcher(config());
        return m.find() ? m.group() : null;
    }

    private static String field(String json, String name, String fallback) {
        Matcher m = Pattern.compile("\"" + name + "\":\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : fallback;
    }

    private static void bid(HttpExchange exchange, String request) throws Exception {
        String placementId = field(request, "placementId", "");
        String requestId = field(request, "id", "");
        String placement = placementId.isEmpty() ? null : placement(placementId);
        if (placement == null) {
            reply(exchange, 204, "", "application/json");
            return;
        }
        Thread.sleep(Long.parseLong(field(placement, "replyDelayMs", "0")));
        String query = "?p=" + placementId + "&id=" + requestId;
        StringBuilder bid = new StringBuilder("{\"id\":\"" + requestId + "\",\"bidid\":\"" + UUID.randomUUID() + "\"")
                .append(",\"price\":\"").append(encryptPrice(field(placement, "price", "0"))).append('"')
                .append(",\"imptrackers\":[\"").append(EVENTS).append("/track/impression").append(query).append("\"]")
                .append(",\"clicktrackers\":[\"").append(EVENTS).append("/track/click").append(query).append("\"]")
                .append(",\"clickUrl\":\"").append(HOST).append("/landing").append(query).append('"')
                .append(",\"fallback\":\"").append(HOST).append("/fallback").append(query).append('"');
        switch (field(placement, "kind", "")) {
            case "banner":
            case "html":
                bid.append(",\"adm\":\"<html><body><h1>").append(placementId).append("</h1></body></html>\"");
                break;
            case "splash":
                bid.append(",\"imageUrl\":\"").append(HOST).append("/media/image.png\",\"imageWidth\":64,\"imageHeight\":96");
                break;
            default:
                bid.append(",\"videoVast\":\"").append(vast(placementId, field(placement, "media", "video.mp4"))
                        .replace("\"", "\\\"").replace("\n", "\\n")).append('"');
        }
        reply(exchange, 200, bid.append('}').toString(), "application/json");
    }

    private static String vast(String placementId, String media) {
        String track = EVENTS + "/track/vast/";
        StringBuilder linearTracking = new StringBuilder();
        for (String event : new String[] {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
                "mute", "unmute", "pause", "resume", "skip", "closeLinear"}) {
            linearTracking.append("<Tracking event=\"").append(event).append("\">").append(track).append(event)
                    .append("?p=").append(placementId).append("</Tracking>\n");
        }
        linearTracking.append("<Tracking event=\"progress\" offset=\"00:00:02\">").append(track).append("progress2s?p=")
                .append(placementId).append("</Tracking>\n");
        String mediaFile = media.isEmpty() ? "" : "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">"
                + HOST + "/media/" + media + "</MediaFile></MediaFiles>\n";
        return "<VAST version=\"3.0\"><Ad id=\"" + placementId + "\"><InLine>\n"
                + "<AdTitle>Ad " + placementId + "</AdTitle>\n<Description>A stand-in video ad</Description>\n"
                + "<Creatives><Creative><Linear>\n<Duration>00:00:08</Duration>\n<TrackingEvents>\n" + linearTracking
                + "</TrackingEvents>\n<VideoClicks><ClickThrough>" + HOST + "/landing?p=" + placementId + "</ClickThrough>"
                + "<ClickTracking>" + track + "click?p=" + placementId + "</ClickTracking></VideoClicks>\n" + mediaFile
                + "<Icons><Icon><StaticResource creativeType=\"image/png\">" + HOST + "/media/image.png</StaticResource>"
                + "<IconClicks><IconClickThrough>" + HOST + "/landing?p=" + placementId + "</IconClickThrough>"
                + "<IconClickTracking>" + track + "iconClick?p=" + placementId + "</IconClickTracking></IconClicks>"
                + "<IconViewTracking>" + track + "iconView?p=" + placementId + "</IconViewTracking></Icon></Icons>\n"
                + "</Linear></Creative>\n<Creative><CompanionAds><Companion width=\"320\" height=\"480\">"
                + "<HTMLResource><![CDATA[<html><body>End card " + placementId + "</body></html>]]></HTMLResource>"
                + "<TrackingEvents><Tracking event=\"creativeView\">" + track + "companionView?p=" + placementId + "</Tracking></TrackingEvents>"
                + "<CompanionClickThrough>" + HOST + "/landing?p=" + placementId + "</CompanionClickThrough>"
                + "<CompanionClickTracking>" + track + "companionClick?p=" + placementId + "</CompanionClickTracking>"
                + "</Companion></CompanionAds></Creative></Creatives>\n</InLine></Ad></VAST>";
    }

    private static String encryptPrice(String price) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PRICE_KEY))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(price.getBytes(StandardCharsets.UTF_8)));
    }

    private static void reply(HttpExchange exchange, int code, String body, String type) throws IOException {
        reply(exchange, code, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, code == 204 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
