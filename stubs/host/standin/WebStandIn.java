// Stand-in for the web servers the app reaches (feeds, articles, images, video feeds, the news
// search and the push-send service), on this machine: HTTPS on 443 and HTTP on 80. The JVM
// settings jdk.net.hosts.file and javax.net.ssl.trustStore (stubs/net) point the app's host names
// and trust at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebStandIn implements HttpHandler {
    /** The sites it holds: stubs/sites/<host>/<path>, with "?<query>" kept in the file name. */
    public static final File SITES = new File(System.getProperty("stubs.dir", "stubs"), "sites");
    /** Where what is posted to the push-send address is kept, one file per message. */
    public final File pushed;
    private final HttpsServer https;
    private final HttpServer http;

    public static WebStandIn start(File pushed) throws Exception {
        return new WebStandIn(pushed);
    }

    private WebStandIn(File pushed) throws Exception {
        this.pushed = pushed;
        pushed.mkdirs();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(SITES.getParentFile(), "net/server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this);
            server.start();
        }
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (host.equals("fcm.googleapis.com") && path.equals("/fcm/send")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                Files.write(new File(pushed, System.nanoTime() + ".json").toPath(), body);
                // Each posted message is only stored and answered with one success, whatever its
                // key or targets, so nothing reaches a device, unlike FCM, which rejects a request
                // without a valid key.
                reply(exchange, 200, "application/json", "{\"success\":1,\"failure\":0}".getBytes("UTF-8"));
            } else if (host.equals("news.google.com") && path.equals("/news/feeds")) {
                // The search covers only the held HTML pages and matches the query as a plain
                // case-insensitive substring of their text; an empty query gives an empty feed.
                reply(exchange, 200, "application/rss+xml; charset=utf-8", search(param(query, "q")).getBytes("UTF-8"));
            } else {
                File file = new File(SITES, host + URLDecoder.decode(path, "UTF-8") + (query == null ? "" : "?" + query));
                if (file.isFile() && file.getCanonicalPath().startsWith(SITES.getCanonicalPath()))
                    reply(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
                else
                    reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String type(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        // A file that is not .html, .png or .jpg is served as XML whatever its content.
        return "application/xml; charset=utf-8";
    }

    private static String param(String query, String name) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        }
        return "";
    }

    /** An RSS feed of the held articles whose text holds the query, newest first. */
    static String search(String query) throws IOException {
        TreeMap<String, String> items = new TreeMap<>();
        List<Path> pages;
        try (Stream<Path> files = Files.walk(SITES.toPath())) {
            pages = files.filter(p -> p.toString().endsWith(".html")).collect(Collectors.toList());
        }
        for (Path page : pages) {
            Document doc = Jsoup.parse(page.toFile(), "UTF-8", "https://" + SITES.toPath().relativize(page).toString().replace(File.separatorChar, '/'));
            if (query.isEmpty() || !doc.text().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
                continue;
            String published = doc.select("meta[property=article:published_time]").attr("content");
            String image = doc.select("meta[property=og:image]").attr("content");
            String description = (image.isEmpty() ? "" : "<img src=\"" + image + "\"> ")
                    + doc.select("meta[name=description]").attr("content");
            items.put(published + doc.location(), "<item><title>" + escape(doc.title()) + "</title><link>" + doc.location()
                    + "</link><description>" + escape(description) + "</description><pubDate>"
                    + DateTimeFormatter.RFC_1123_DATE_TIME.format(OffsetDateTime.parse(published)) + "</pubDate></item>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>\"" + escape(query)
                + "\" - News search</title>\n" + String.join("", items.descendingMap().values()) + "</channel></rss>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
