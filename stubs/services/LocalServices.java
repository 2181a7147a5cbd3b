// Stand-in for the web services that the program calls and that can't be had here: GIF and sticker
// search, translation, online themes, categories, art and stickers, trending words, search
// suggestions and results, tips, bug reports and Imoji categories and search. One loopback HTTP server answers them from the data
// in stubs/services/data (another folder through the system property "services.data"). start() sets,
// for each host of those services, the system property "service.<host>" that ServiceAddress reads,
// so that the code's requests come here; without it the code keeps its own addresses.
package services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalServices {
    /** The hosts of the services replaced here, as the code's own addresses name them. */
    public static final String[] HOSTS = {"gif.example", "translate.example", "theme.example",
            "api.sticker-info.example", "www.sticker-hash.example", "stickers.example", "www.trendsource.example",
            "www.trending-feed.example", "m.search.yahoo.com", "syndication.site.yahoo.net", "service.example",
            "reports.example", "api.imoji.io"};

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}']+");

    private static HttpServer server;
    private static String base;
    private static File data;
    /** The bug reports received, in order. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private LocalServices() {
    }

    /** Starts the server once on a free loopback port, points the code at it and returns its address. */
    public static synchronized String start() {
        if (server == null) {
            data = new File(System.getProperty("services.data", "stubs/services/data"));
            try {
                final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                s.createContext("/", LocalServices::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "local-services");
                    t.setDaemon(true);
                    return t;
                }));
                // The server's own thread takes its daemon state from the thread that starts it.
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
                base = "http://127.0.0.1:" + s.getAddress().getPort();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("local services did not start", e);
            }
        }
        for (String host : HOSTS) {
            System.setProperty("service." + host, base);
        }
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(params(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                File file = new File(new File(data, "media"), path.substring("/media/".length()));
                if (file.isFile() && file.getParentFile().getName().equals("media")) {
                    send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Object answer = answer(path, params);
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String text = absolute(answer.toString());
                send(exchange, 200, answer instanceof JsonElement ? "application/json; charset=utf-8"
                        : "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Media named in the data as "media/<file>" are served from here. */
    private static String absolute(String json) {
        return json.replace("\"media/", "\"" + base + "/media/");
    }

    /** The answer to a request of the path, or null where there is no such service. */
    private static Object answer(String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/v1/gifs/trending":
                return gifs("gifs", null, p);
            case "/v1/gifs/search":
                return gifs("gifs", p.get("q"), p);
            case "/v1/stickers/trending":
                return gifs("stickers", null, p);
            case "/v1/stickers/categories":
                return stickerCategories();
            case "/translate/translate.php":
                return translate(p);
            case "/theme/featured.php":
                return themes(null, false);
            case "/theme/popular.php":
                return themes(null, true);
            case "/theme/category_detail.php":
                return themes(p.get("name") == null ? "" : p.get("name"), false);
            case "/theme/hash.php":
                return md5(json("themes.json"));
            case "/theme/category.php": {
                JsonObject answer = new JsonObject();
                answer.add("category", json("themes.json").get("categories"));
                return answer;
            }
            case "/theme/detail.php":
                for (JsonElement theme : json("themes.json").getAsJsonArray("themes")) {
                    if (text(theme, "package_name").equals(p.get("package"))) {
                        return theme.getAsJsonObject().get("previews");
                    }
                }
                return new JsonArray();
            case "/art/art.php":
                return "true".equals(p.get("hash")) ? md5(json("art.json")) : json("art.json");
            case "/sticker_1650/sticker.php":
                return json("stickers.json");
            case "/sticker/sticker.php":
                return md5(json("stickers.json"));
            case "/trend/keywords.php": {
                JsonObject keywords = json("trending.json").getAsJsonObject("keywords");
                String country = p.get("key") == null ? "" : p.get("key").toUpperCase(Locale.ROOT);
                // An unknown or missing country gets the default keywords rather than none.
                return keywords.has(country) ? keywords.get(country) : keywords.get("default");
            }
            case "/trend/imags.php":
                return json("trending.json").get("images");
            case "/trend/trendall.php": {
                JsonElement another = json("trending.json").get("another_style");
                return "true".equals(p.get("hash")) ? md5(another) : another;
            }
            case "/trend/allhash.php": {
                JsonObject trending = json("trending.json");
                JsonObject answer = new JsonObject();
                answer.addProperty("trending", md5(trending.get("keywords")));
                answer.addProperty("trending_another_style", md5(trending.get("another_style")));
                return answer;
            }
            case "/app_invite/getinvite2.php":
                return json("trending.json").get("invite");
            case "/sapps/api/v1":
                return trending();
            case "/tips/tips.php": {
                // the tip of the day
                JsonArray tips = json("tips.json").getAsJsonArray("tips");
                // The tip is picked by the day of the year alone: on day 40 with 7 tips, 40 % 7
                // gives the tip at index 5. An empty tips array divides by zero, and the handler
                // answers 500.
                return tips.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % tips.size());
            }
            // The classification query parameter is ignored here: generic, trending and none all
            // get the whole of imoji.json, whereas Imoji's service answers each classification
            // with its own categories.
            case "/v3/imoji/categories/fetch":
                return json("imoji.json");
            case "/v3/imoji/search": {
                JsonArray results = new JsonArray();
                for (JsonElement imoji : json("imoji.json").getAsJsonArray("imojis")) {
                    if (imoji.getAsJsonObject().getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(
                            String.valueOf(p.get("query")).toLowerCase(Locale.ROOT)))) {
                        results.add(imoji);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("results", results);
                return answer;
            }
            case "/kk_bug_report/bug_report.php": {
                String message = p.get("message");
                boolean accepted = message != null && !message.trim().isEmpty();
                // Reports stay in the in-memory reports list for a test to read and are passed on
                // nowhere; a blank or missing message is answered with result false and is not
                // kept.
                if (accepted) {
                    reports.add(message);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("result", accepted);
                return answer;
            }
            default:
        }
        // the search endpoints carry the market in their path: /v1/<market>/s, /v1.1/<market>/i/search ...
        if (path.matches("/v1/[^/]+/s")) {
            return suggestions(p.get("command"), number(p.get("nresults"), 10));
        }
        if (path.matches("/v1\\.1/[^/]+/i/search")) {
            return results("images", p.get("p"), Math.max(0, number(p.get("b"), 0) - 1), number(p.get("n"), 30));
        }
        if (path.matches("/v1\\.1/[^/]+/v/play")) {
            return results("videos", p.get("p"), Math.max(0, number(p.get("b"), 0) - 1), number(p.get("n"), 10));
        }
        if (path.matches("/v1\\.1/[^/]+/l")) {
            return results("local", p.get("stx"), Math.max(0, number(p.get("begin"), 1) - 1), number(p.get("n"), 20));
        }
        return null;
    }

    /** GIFs or stickers: those whose tags hold every word of the query (all, by views, without one), paged. */
    private static JsonObject gifs(String kind, String query, Map<String, String> p) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : json("gifs.json").getAsJsonArray(kind)) {
            if (query == null || matches(query, e.getAsJsonObject().getAsJsonArray("tags"))) {
                found.add(e.getAsJsonObject());
            }
        }
        if (query == null) {
            // Trending here means only most viewed first; searches keep the data's order, as no
            // ranking is done.
            found.sort((a, b) -> b.get("views").getAsInt() - a.get("views").getAsInt());
        }
        int offset = number(p.get("offset"), 0);
        int limit = number(p.get("limit"), 25);
        // The trending stickers are a feed that never runs dry (the sticker categories ask for page
        // <category id> of it): a page past the few stickers here starts over with them.
        if ("stickers".equals(kind) && query == null && !found.isEmpty() && offset >= found.size()) {
            offset %= found.size();
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            JsonObject g = found.get(i);
            String id = text(g, "id");
            StringBuilder slug = new StringBuilder();
            for (JsonElement tag : g.getAsJsonArray("tags")) {
                slug.append(tag.getAsString().replace(' ', '-')).append('-');
            }
            String media = "media/" + text(g, "file");
            JsonObject fixedWidth = rendition(media + ".gif");
            fixedWidth.addProperty("mp4", media + ".mp4");
            JsonObject images = new JsonObject();
            images.add("fixed_width", fixedWidth);
            images.add("fixed_width_downsampled", rendition(media + ".gif"));
            images.add("fixed_height_small", rendition(media + ".gif"));
            JsonObject gif = new JsonObject();
            gif.addProperty("id", id);
            // the GIF's page on the service's site, named after its tags and id
            gif.addProperty("url", "https://gif.example/g/" + slug + id);
            gif.add("images", images);
            page.add(gif);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", page);
        return answer;
    }

    /** The sticker categories, each shown by its most viewed sticker. */
    private static JsonObject stickerCategories() throws IOException {
        JsonObject gifs = json("gifs.json");
        JsonArray categories = new JsonArray();
        for (JsonElement e : gifs.getAsJsonArray("sticker_categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            String tag = category.remove("tag").getAsString();
            JsonObject featured = null;
            for (JsonElement sticker : gifs.getAsJsonArray("stickers")) {
                if (matches(tag, sticker.getAsJsonObject().getAsJsonArray("tags"))
                        && (featured == null || sticker.getAsJsonObject().get("views").getAsInt() > featured.get("views").getAsInt())) {
                    featured = sticker.getAsJsonObject();
                }
            }
            if (featured != null) {
                JsonObject images = new JsonObject();
                images.add("fixed_height_small", rendition("media/" + text(featured, "file") + ".gif"));
                JsonObject gif = new JsonObject();
                gif.add("images", images);
                category.add("featured_gif", gif);
                categories.add(category);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", categories);
        return answer;
    }

    private static JsonObject rendition(String url) {
        JsonObject r = new JsonObject();
        r.addProperty("url", url);
        return r;
    }

    /**
     * Translates word by word from the word table: each word of the text found in the source
     * language (in any language when the source is empty) becomes the target language's word;
     * other words and everything between words stay as they are. An unknown language fails.
     */
    private static JsonObject translate(Map<String, String> p) throws IOException {
        JsonObject table = json("words.json");
        List<String> languages = new ArrayList<>();
        for (JsonElement e : table.getAsJsonArray("languages")) {
            languages.add(e.getAsString());
        }
        String source = p.get("source") == null ? "" : p.get("source");
        String target = p.get("target");
        String text = p.get("text");
        JsonObject answer = new JsonObject();
        answer.addProperty("value", p.get("request_id"));
        if (text == null || !languages.contains(target) || (!source.isEmpty() && !languages.contains(source))) {
            answer.addProperty("enabled", false);
            return answer;
        }
        List<String> from = source.isEmpty() ? languages : Collections.singletonList(source);
        JsonArray words = table.getAsJsonArray("words");
        Matcher m = WORD.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String word = m.group();
            String lower = word.toLowerCase(Locale.ROOT);
            String translated = word;
            search:
            for (JsonElement row : words) {
                for (String language : from) {
                    if (lower.equals(text(row, language))) {
                        translated = text(row, target);
                        // Only the first letter's case is carried over: "Hello" comes back
                        // capitalised, but "HELLO" gives the table's lowercase word with just its
                        // first letter raised.
                        if (Character.isUpperCase(word.charAt(0))) {
                            translated = Character.toUpperCase(translated.charAt(0)) + translated.substring(1);
                        }
                        break search;
                    }
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(translated));
        }
        m.appendTail(out);
        answer.addProperty("enabled", true);
        answer.addProperty("key", out.toString());
        return answer;
    }

    /** The themes of a category (all when null), in the data's order or by downloads. */
    private static JsonObject themes(String category, boolean byDownloads) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : json("themes.json").getAsJsonArray("themes")) {
            if (category == null || category.equals(text(e, "category"))) {
                JsonObject theme = e.getAsJsonObject();
                theme.addProperty("url", "https://play.google.com/store/apps/details?id=" + text(e, "package_name"));
                found.add(theme);
            }
        }
        if (byDownloads) {
            found.sort((a, b) -> b.get("downloads").getAsInt() - a.get("downloads").getAsInt());
        }
        JsonArray themes = new JsonArray();
        for (JsonObject theme : found) {
            themes.add(theme);
        }
        JsonObject answer = new JsonObject();
        answer.add("themes", themes);
        return answer;
    }

    /** The suggestions that start with the typed text, at most n. */
    private static JsonObject suggestions(String command, int n) throws IOException {
        String typed = command == null ? "" : command.trim().toLowerCase(Locale.ROOT);
        JsonArray rows = new JsonArray();
        if (!typed.isEmpty()) {
            for (JsonElement e : json("search.json").getAsJsonArray("suggestions")) {
                // Suggestions are only entries of a fixed list that begin with the typed text, in
                // the list's order and capped at nresults (10 when it is absent or not a number).
                if (rows.size() < n && e.getAsString().toLowerCase(Locale.ROOT).startsWith(typed)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("k", e.getAsString());
                    rows.add(row);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("q", command);
        answer.add("r", rows);
        return answer;
    }

    private static JsonObject trending() throws IOException {
        JsonArray items = new JsonArray();
        for (JsonElement e : json("search.json").getAsJsonArray("trending")) {
            JsonObject item = new JsonObject();
            item.addProperty("query", e.getAsString());
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    /** Image, video or local results whose title, name or tags hold every word of the query, paged. */
    private static JsonObject results(String kind, String query, int offset, int n) throws IOException {
        JsonArray results = new JsonArray();
        int index = 0;
        for (JsonElement e : json("search.json").getAsJsonArray(kind)) {
            JsonObject row = e.getAsJsonObject();
            JsonArray words = row.getAsJsonArray("tags").deepCopy();
            words.add(row.has("title") ? row.get("title") : row.get("name"));
            // Results are filtered and paged, never ranked: each row that matches every query word
            // counts toward the offset, and the rows past it are kept until n are taken; a missing
            // query gives none.
            if (query == null || !matches(query, words) || index++ < offset || results.size() >= n) {
                continue;
            }
            JsonObject result = row.deepCopy();
            result.remove("tags");
            if ("images".equals(kind)) {
                result.add("url", result.get("file"));
                result.add("thumb", result.remove("file"));
                result.add("thumb_width", result.get("width"));
                result.add("thumb_height", result.get("height"));
            }
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    /** Whether every word of the query begins a word of the texts. */
    private static boolean matches(String query, JsonArray texts) {
        List<String> words = new ArrayList<>();
        for (JsonElement text : texts) {
            Matcher m = WORD.matcher(text.getAsString().toLowerCase(Locale.ROOT));
            while (m.find()) {
                words.add(m.group());
            }
        }
        Matcher m = WORD.matcher(query.toLowerCase(Locale.ROOT));
        boolean any = false;
        while (m.find()) {
            any = true;
            boolean found = false;
            for (String word : words) {
                found |= word.startsWith(m.group());
            }
            if (!found) {
                return false;
            }
        }
        return any;
    }

    private static JsonObject json(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(data, name).toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String text(JsonElement object, String name) {
        JsonElement value = object.getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The hash that tells a client whether its cached copy is current. */
    private static String md5(JsonElement element) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(element.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String type(String name) {
        return name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
