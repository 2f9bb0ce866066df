package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's remote servers (its fixed addresses in the code: theme and wallpaper lists and files,
 * upvotes, news, search hot words/sites/sentence, feedback replies, DIY theme configs). One small HTTP server on
 * this machine's loopback: it serves the files of its data folder (stubs/server-data) by path, and answers the
 * dynamic endpoints from the request and what the data folder holds. The app reaches it through the app.server
 * setting (com.nl.launcher.util.ServerAddress).
 */
public final class StandInServer {
    /** Answers one dynamic endpoint: the query/form fields and the request body in, the reply body out (null: 404). */
    interface Endpoint {
        String answer(Map<String, String> fields, String body) throws IOException;
    }

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    private StandInServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        endpoints.put("/news/news.php", this::news);
        for (String search : new String[] {"hotword", "sites", "sentence"}) {
            endpoints.put("/search/" + search + ".php", (fields, body) -> text(countryFile("search/" + search + "/", fields)));
        }
        endpoints.put("/web_feedback_wallpaper/feedback/reply.php", this::feedbackReplies);
        endpoints.put("/theme_store_cloud_cfg.txt", this::themeList);
        endpoints.put("/wallpaper_cloud_cfg.txt", this::wallpaperList);
        endpoints.put("/upvote/get_upvote.php", this::upvote);
        endpoints.put("/diy_theme_icons_pack_cloud_cfg.txt", this::diyIconPacks);
        endpoints.put("/diy_theme_base_up_mask_cloud_conf.txt", this::diyDecorations);
    }

    /** Starts a server over dataDir on the port (0: any free one) and points the app's setting at it. */
    public static StandInServer start(File dataDir, int port) throws IOException {
        StandInServer s = new StandInServer(dataDir, port);
        s.server.start();
        s.previousSetting = System.getProperty("app.server");
        System.setProperty("app.server", s.baseUrl());
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The setting as it was before this server started; it is given back when the server stops. */
    private String previousSetting;

    public void stop() {
        server.stop(0);
        if (previousSetting == null) {
            System.clearProperty("app.server");
        } else {
            System.setProperty("app.server", previousSetting);
        }
    }

    /**
     * The sidebar's news feed: {"<country>": [items]} from news/<country>.json of the data folder; a country
     * it holds no items for is answered with the "us" items, as the app reads them.
     */
    private String news(Map<String, String> fields, String body) throws IOException {
        File items = countryFile("news/", fields);
        String country = items.getName().replace(".json", "");
        return "{\"" + country + "\":" + text(items).trim() + "}";
    }

    /**
     * The data folder's file FOLDER/<country>.json for the asked country (field "country"), or FOLDER/us.json
     * where it holds none for it: the news and the search page's hot words, sites and daily sentence.
     */
    private File countryFile(String folder, Map<String, String> fields) {
        String country = fields.getOrDefault("country", "");
        File file = new File(dataDir, folder + country + ".json");
        return country.matches("[a-z]+") && file.isFile() ? file : new File(dataDir, folder + "us.json");
    }

    private static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            Map<String, String> fields = parseFields(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                fields.putAll(parseFields(body));
            }
            Endpoint endpoint = endpoints.get(path);
            byte[] reply;
            if (endpoint != null) {
                String answer = endpoint.answer(fields, body);
                reply = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(dataDir, path);
                boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath());
                reply = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, reply.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply);
                }
            }
        } finally {
            ex.close();
        }
    }

    /**
     * Feedback replies (GetFeedBackService): the body is JSON {"uid","product_name","time"}; the answer, on one
     * line, is the JSON array of the replies that web_feedback_wallpaper/feedback/replies/PRODUCT.json holds (one
     * reply object a line: "content", "source", "time" in epoch ms) whose time is after the asked one.
     */
    private String feedbackReplies(Map<String, String> fields, String body) throws IOException {
        Matcher product = Pattern.compile("\"product_name\"\\s*:\\s*\"([^\"/\\\\]+)\"").matcher(body);
        Matcher after = Pattern.compile("\"time\"\\s*:\\s*\"?(\\d+)").matcher(body);
        long since = after.find() ? Long.parseLong(after.group(1)) : 0;
        File file = product.find() ? new File(dataDir, "web_feedback_wallpaper/feedback/replies/" + product.group(1) + ".json") : null;
        StringBuilder replies = new StringBuilder();
        if (file != null && file.isFile() && !product.group(1).startsWith(".")) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                Matcher time = Pattern.compile("\"time\"\\s*:\\s*\"?(\\d+)").matcher(line);
                if (time.find() && Long.parseLong(time.group(1)) > since) {
                    replies.append(replies.length() == 0 ? "" : ",").append(line.trim());
                }
            }
        }
        return "[" + replies + "]";
    }

    // --- Theme store ---------------------------------------------------------------------------------

    /** Votes received, by "class/name" (class "theme": store theme by name; "third_party_themes": by package). */
    private final Map<String, Integer> votes = new HashMap<>();

    /**
     * The store's theme list, from the folder themes/CATEGORY/NAME/ (its preview*.png and NAME.zip): each theme
     * in its category, with the likes it has received.
     */
    private String themeList(Map<String, String> fields, String body) {
        StringBuilder themes = new StringBuilder();
        int id = 0;
        for (File category : sorted(new File(dataDir, "themes"))) {
            for (File theme : sorted(category)) {
                if (!theme.isDirectory()) {
                    continue;
                }
                String name = theme.getName();
                String path = "/themes/" + category.getName() + "/" + name + "/";
                StringBuilder previews = new StringBuilder();
                for (File preview : sorted(theme)) {
                    if (preview.getName().startsWith("preview")) {
                        previews.append(previews.length() == 0 ? "" : ",").append(quote(baseUrl() + path + preview.getName()));
                    }
                }
                themes.append(themes.length() == 0 ? "" : ",").append("{\"theme_name\":").append(quote(name))
                        .append(",\"theme_id\":").append(++id)
                        .append(",\"theme_like\":").append(likes("theme", name))
                        .append(",\"theme_preview\":[").append(previews).append(']')
                        .append(",\"category_name\":[").append(quote(category.getName())).append(']')
                        .append(",\"zip_url\":").append(quote(baseUrl() + path + name + ".zip"))
                        // The lucky spin reads the same list under its own field names.
                        .append(",\"package_name\":").append(quote("com.welrovan.theme." + name))
                        .append(",\"theme_name_en\":").append(quote(name))
                        .append(",\"new_hot_tag\":0}");
            }
        }
        StringBuilder thirdParty = new StringBuilder();
        synchronized (votes) {
            for (Map.Entry<String, Integer> e : votes.entrySet()) {
                if (e.getKey().startsWith("third_party_themes/")) {
                    thirdParty.append(thirdParty.length() == 0 ? "" : ",")
                            .append(quote(e.getKey().substring("third_party_themes/".length()))).append(':').append(e.getValue());
                }
            }
        }
        return "{\"themes\":[" + themes + "],\"third_party_themes\":{" + thirdParty + "}}";
    }

    /** The online wallpaper list, from the folder wallpapers/CATEGORY/NAME.png. */
    private String wallpaperList(Map<String, String> fields, String body) {
        StringBuilder list = new StringBuilder();
        for (File category : sorted(new File(dataDir, "wallpapers"))) {
            for (File image : sorted(category)) {
                String file = image.getName();
                if (!image.isFile() || !file.endsWith(".png")) {
                    continue;
                }
                String url = quote(baseUrl() + "/wallpapers/" + category.getName() + "/" + file);
                list.append(list.length() == 0 ? "" : ",").append("{\"name\":").append(quote(file.substring(0, file.length() - 4)))
                        .append(",\"url\":").append(url).append(",\"thumb_url\":").append(url)
                        .append(",\"category\":").append(quote(category.getName())).append('}');
            }
        }
        return "{\"wallpapers\":[" + list + "]}";
    }

    /** Counts a vote (form: class, name, vote = 1 or -1); without a vote it only tells the count. */
    private String upvote(Map<String, String> fields, String body) {
        String kind = fields.get("class");
        String name = fields.get("name");
        if (kind == null || name == null) {
            return null;
        }
        String vote = fields.get("vote");
        int count;
        synchronized (votes) {
            if (vote != null) {
                votes.merge(kind + "/" + name, Integer.parseInt(vote.trim()), Integer::sum);
            }
            count = likes(kind, name);
        }
        return "{\"class\":" + quote(kind) + ",\"name\":" + quote(name) + ",\"like\":" + count + "}";
    }

    // --- DIY theme editor ------------------------------------------------------------------------------

    /**
     * The DIY editor's icon packs, from the folder diy/icon_packs/NAME/ (preview.png, preview_icons.zip,
     * all_icons.zip); the version is the newest change (in seconds) of what the folder holds.
     */
    private String diyIconPacks(Map<String, String> fields, String body) {
        StringBuilder packs = new StringBuilder();
        File dir = new File(dataDir, "diy/icon_packs");
        for (File pack : sorted(dir)) {
            if (!pack.isDirectory()) {
                continue;
            }
            String path = baseUrl() + "/diy/icon_packs/" + pack.getName() + "/";
            packs.append(packs.length() == 0 ? "" : ",").append("{\"name\":").append(quote(pack.getName()))
                    .append(",\"preview_pic_url\":").append(quote(path + "preview.png"))
                    .append(",\"preview_icons_zip_url\":").append(quote(path + "preview_icons.zip"))
                    .append(",\"all_icons_zip_url\":").append(quote(path + "all_icons.zip")).append('}');
        }
        return "{\"version\":\"" + version(dir) + "\",\"icons_pack\":[" + packs + "]}";
    }

    /** The DIY editor's decorations, from the folder diy/decorations/NAME/ (preview.png, decorate.zip). */
    private String diyDecorations(Map<String, String> fields, String body) {
        StringBuilder decorations = new StringBuilder();
        File dir = new File(dataDir, "diy/decorations");
        int id = 0;
        for (File decoration : sorted(dir)) {
            if (!decoration.isDirectory()) {
                continue;
            }
            String path = baseUrl() + "/diy/decorations/" + decoration.getName() + "/";
            decorations.append(decorations.length() == 0 ? "" : ",").append("{\"id\":").append(++id)
                    .append(",\"name\":").append(quote(decoration.getName()))
                    .append(",\"icon_decorate_url\":").append(quote(path + "decorate.zip"))
                    .append(",\"icon_preview\":").append(quote(path + "preview.png")).append('}');
        }
        return "{\"version\":\"" + version(dir) + "\",\"icons_pack\":[" + decorations + "]}";
    }

    /** The newest change, in seconds, of the files under the folder. */
    private static long version(File dir) {
        long newest = dir.lastModified();
        for (File f : sorted(dir)) {
            newest = Math.max(newest, f.isDirectory() ? version(f) * 1000 : f.lastModified());
        }
        return newest / 1000;
    }

    private int likes(String kind, String name) {
        synchronized (votes) {
            return votes.getOrDefault(kind + "/" + name, 0);
        }
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        java.util.Arrays.sort(files);
        return files;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseFields(String query) {
        Map<String, String> fields = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return fields;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
