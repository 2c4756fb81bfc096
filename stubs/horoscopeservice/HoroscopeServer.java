package horoscopeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Stand-in for the horoscope web service: a local HTTP server answering
// index.php?username=&password=&command=horoscope%20<sign>&format=json with
// {"card1": "<Sign> - <text made from the sign and today's date>"}, refusing wrong credentials
// with 403. Run it with: java horoscopeservice.HoroscopeServer [port [username password]].
public class HoroscopeServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_USERNAME = "wallpaperboard";
    public static final String DEFAULT_PASSWORD = "nature";

    private static final List<String> SIGNS = Arrays.asList("aquarius", "pisces", "aries", "taurus",
            "gemini", "cancer", "leo", "virgo", "libra", "scorpio", "sagittarius", "capricorn");
    private static final String[] OUTLOOKS = {
            "you will travel", "an old friend brings good news", "patience pays off today",
            "a quiet walk outdoors clears your mind", "your work draws praise",
            "a small risk leads somewhere new"};

    private final HttpServer server;

    public HoroscopeServer(int port, String username, String password) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> answer(exchange, username, password));
    }

    public HoroscopeServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Today's prediction for a sign, as the service words it. */
    public static String prediction(String sign, Date date) {
        String day = new SimpleDateFormat("MMMM d", Locale.US).format(date);
        String outlook = OUTLOOKS[Math.floorMod((sign + day).hashCode(), OUTLOOKS.length)];
        return Character.toUpperCase(sign.charAt(0)) + sign.substring(1) + " - on " + day + ", " + outlook;
    }

    private static void answer(HttpExchange exchange, String username, String password) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
            }
        }
        String command = query.getOrDefault("command", "");
        String sign = command.startsWith("horoscope ") ? command.substring(10).trim() : "";
        int status;
        String body;
        if (!exchange.getRequestURI().getPath().endsWith("/index.php")) {
            status = 404;
            body = "{\"error\": \"not found\"}";
        } else if (!username.equals(query.get("username")) || !password.equals(query.get("password"))) {
            status = 403;
            body = "{\"error\": \"wrong credentials\"}";
        } else if (!SIGNS.contains(sign)) {
            status = 400;
            body = "{\"error\": \"unknown command\"}";
        } else {
            status = 200;
            body = "{\"card1\": \"" + prediction(sign, new Date()) + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String username = args.length > 2 ? args[1] : DEFAULT_USERNAME;
        String password = args.length > 2 ? args[2] : DEFAULT_PASSWORD;
        System.out.println("Horoscope service on port " + new HoroscopeServer(port, username, password).start().getPort());
    }
}
