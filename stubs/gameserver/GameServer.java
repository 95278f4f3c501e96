// Stand-in for the game's server (not rebuilt), on 127.0.0.1 at WEB_URL's port:
// WEB_URL?channel=C answers the game's URL as plain text; .../recharge/yh?...&uid=U makes an order and
// answers {"id": order id, "game_sign": MD5 over the order's fields}.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    private static final AtomicInteger ORDERS = new AtomicInteger();

    public static HttpServer start(final int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                int status = 200;
                String body;
                if (path.endsWith("/recharge/yh") && query != null && query.contains("uid=")) {
                    String id = "YH" + System.currentTimeMillis() + ORDERS.incrementAndGet();
                    body = "{\"id\":\"" + id + "\",\"game_sign\":\"" + md5("id=" + id + "&" + query) + "\"}";
                } else if (path.equals("/game/url") && query != null && query.startsWith("channel=")) {
                    body = "http://127.0.0.1:" + port + "/game/index.html?" + query;
                } else {
                    status = 404;
                    body = "not found";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18431;
        start(port);
        System.out.println("game server on http://127.0.0.1:" + port + "/game/url");
    }
}
