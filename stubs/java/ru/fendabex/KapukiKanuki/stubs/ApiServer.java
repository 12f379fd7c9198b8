package ru.fendabex.KapukiKanuki.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the KapukiKanuki catalog/API server (not to be had here): serves catalog.json, the thumbnails and
 * video files it links to (placeholders), and api/subscribe, which keeps each push token sent. All of it lives under
 * /kapuki/ (the app's setting kapuki.api.url=http://127.0.0.1:PORT/kapuki/).
 * Run: java -cp target/classes ru.fendabex.KapukiKanuki.stubs.ApiServer PORT
 */
public class ApiServer {
    /** The video whose download link is missing on the server. */
    public static final String MISSING_VIDEO_ID = "1007";
    private static final int VIDEO_BYTES = 200 * 1024;
    private static final String[] TITLES = {"Капуки и Кануки", "Весёлые песенки", "Азбука", "Считалочки",
            "Зверята", "Колыбельные", "Машинки", "Сказки"};

    private final HttpServer server;
    private final String base;
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private volatile boolean failing = false;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port + "/kapuki/";
        server.createContext("/kapuki/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.parseInt(args[0]));
        System.out.println("API stand-in serving on http://127.0.0.1:" + args[0] + "/kapuki/");
    }

    public void stop() {
        server.stop(0);
    }

    /** While failing, the catalog answers 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public List<String> getTokens() {
        return tokens;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/kapuki/+", "");
        String query = exchange.getRequestURI().getRawQuery();
        if (path.equals("catalog.json")) {
            if (failing)
                send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 200, "application/json", catalog().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("api/subscribe") && query != null && query.contains("token=")) {
            tokens.add(URLDecoder.decode(query.replaceFirst(".*token=([^&]*).*", "$1"), "UTF-8"));
            send(exchange, 200, "application/json", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("thumbs/")) {
            send(exchange, 200, "image/png", thumbnail(path));
        } else if (path.startsWith("videos/") && !path.equals("videos/" + MISSING_VIDEO_ID + ".mp4")) {
            send(exchange, 200, "video/mp4", new byte[VIDEO_BYTES]);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // one solid colour per playlist or video, the same in each size
    private static byte[] thumbnail(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.getHSBColor((float) (path.split("_")[0].hashCode() * 0.618034 % 1), 0.6f, 0.4f));
        graphics.fillRect(0, 0, 160, 90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String thumbnails(String name) {
        String link = base + "thumbs/" + name;
        return String.format("{\"480_360\":\"%1$s_480.png\",\"640_480\":\"%1$s_640.png\",\"1280_720\":\"%1$s_1280.png\"}", link);
    }

    /** Eight playlists; the first has eight videos, the others one to three. */
    private String catalog() throws IOException {
        StringBuilder playlists = new StringBuilder();
        for (int p = 0; p < TITLES.length; p++) {
            StringBuilder videos = new StringBuilder();
            int count = p == 0 ? 8 : 1 + p % 3;
            for (int v = 0; v < count; v++) {
                String id = Integer.toString(1000 + p * 100 + v);
                videos.append(v == 0 ? "" : ",").append(String.format("{\"id\":\"%s\",\"title\":\"%s, серия %d\",\"duration\":%d,"
                                + "\"url\":\"https://www.youtube.com/watch?v=yt%1$s\",\"downloadUrl\":\"%svideos/%1$s.mp4\",\"thumbnails\":%s}",
                        id, TITLES[p], v + 1, 60 + 37 * v, base, thumbnails("v" + id)));
            }
            playlists.append(p == 0 ? "" : ",").append(String.format("{\"id\":\"pl%d\",\"title\":\"%s\",\"thumbnails\":%s,\"videos\":[%s]}",
                    p, URLEncoder.encode(TITLES[p], "UTF-8"), thumbnails("pl" + p), videos));
        }
        return "{\"version\":1,\"lifetime\":86400,\"playlists\":[" + playlists + "]}";
    }
}
