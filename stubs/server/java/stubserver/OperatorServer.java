/*
 * Stand-in for the operator's server (the real one can't be had here): a small working replacement
 * that serves the API the app calls under /api/ and its own HLS playlists under /hls/, from the data
 * in stubs/server/data.json. Sign-in checks the accounts in that file; bookmarks are kept per account
 * in memory; programmes are made around the current time. Billing is a stand-in too: every
 * purchase_* and set_autopurchase_* call answers {"status":"ERROR"} (unpaid).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class OperatorServer {
    /** The port that R.string.vendorURL names. */
    public static final int PORT = 8765;
    private static final int SEGMENT_SECONDS = 10;
    private static final DateTimeFormatter HOURS_MINUTES = DateTimeFormatter.ofPattern("HH:mm");

    /** Answers a billing call (path, JSON body) with a status. */
    public interface Billing {
        String answer(String path, JsonObject body);
    }

    /** Unpaid: the only billing this server has. */
    public volatile Billing billing = (path, body) -> "ERROR";

    private final JsonObject data;
    private final HttpServer http;
    private final ZoneId zone = ZoneId.systemDefault();
    private final long startedAt = System.currentTimeMillis() / 1000;
    private final Map<String, Set<Long>> bookmarks = new ConcurrentHashMap<>();

    public OperatorServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static OperatorServer start() throws IOException {
        return new OperatorServer(PORT, System.getProperty("server.data", "stubs/server/data.json"));
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Operator server stand-in on http://127.0.0.1:" + PORT + "/api/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("/hls/")) {
                String playlist = hls(path.substring(5));
                send(exchange, playlist == null ? 404 : 200, "application/vnd.apple.mpegurl", playlist == null ? "" : playlist);
                return;
            }
            if (!path.startsWith("/api/")) {
                send(exchange, 404, "application/json", "{\"detail\":\"Not found\"}");
                return;
            }
            JsonObject account = account(exchange.getRequestHeaders().getFirst("Authorization"));
            if (account == null) {
                send(exchange, 401, "application/json", "{\"detail\":\"Invalid credentials\"}");
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject body = null;
            if (exchange.getRequestMethod().equals("POST")) {
                body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            JsonElement answer = api(path.substring(5).replaceAll("/$", ""), exchange.getRequestMethod(), query, body, account, base);
            if (answer == null) {
                send(exchange, 404, "application/json", "{\"detail\":\"Not found\"}");
            } else {
                send(exchange, 200, "application/json", new Gson().toJson(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", "{\"detail\":\"Bad request\"}");
        }
    }

    private JsonElement api(String endpoint, String method, Map<String, String> query, JsonObject body,
                            JsonObject account, String base) {
        String login = account.get("login").getAsString();
        Set<Long> marks = bookmarks.computeIfAbsent(login, key -> new TreeSet<>());
        if (endpoint.startsWith("tv_bookmarks")) {
            if (endpoint.startsWith("tv_bookmarks/")) {
                long id = Long.parseLong(endpoint.substring(13));
                if (channel(id) == null) {
                    return null;
                }
                if (method.equals("PUT")) {
                    marks.add(id);
                } else if (method.equals("DELETE")) {
                    marks.remove(id);
                }
            }
            JsonArray ids = new JsonArray();
            marks.forEach(ids::add);
            return ids;
        }
        if (endpoint.startsWith("purchase_") || endpoint.startsWith("set_autopurchase_")) {
            JsonObject status = new JsonObject();
            status.addProperty("status", billing.answer(endpoint, body));
            return status;
        }
        switch (endpoint) {
            case "get_user": {
                JsonObject user = new JsonObject();
                user.add("username", account.get("username"));
                user.add("balance", account.get("balance"));
                return user;
            }
            case "get_tvcategories":
                return wrap("categories", data.getAsJsonArray("categories"));
            case "get_playlist":
                return playlist(query, marks, base);
            case "get_programs_by_date":
                return programs(body.getAsJsonObject("params"), base);
            case "get_packets":
                return wrap("packages", tvPackages());
            case "get_vodpackets":
                return wrap("packages", data.getAsJsonArray("vodPackages"));
            case "get_videos":
                return wrap("videos", videos(query, account, base));
            default:
                return null;
        }
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    /** The account whose Basic key (login:password in Base64) is given, or null. */
    private JsonObject account(String authorization) {
        if (authorization == null) {
            return null;
        }
        String key = authorization.startsWith("Basic ") ? authorization.substring(6) : authorization;
        String credentials;
        try {
            credentials = new String(Base64.getMimeDecoder().decode(key.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (credentials.equals(account.get("login").getAsString() + ":" + account.get("password").getAsString())) {
                return account;
            }
        }
        return null;
    }

    private JsonObject channel(long id) {
        for (JsonElement element : data.getAsJsonArray("channels")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean active(JsonArray packages, int id) {
        for (JsonElement element : packages) {
            JsonObject pack = element.getAsJsonObject();
            if (pack.get("id").getAsInt() == id) {
                return pack.get("active").getAsInt() == 1;
            }
        }
        return false;
    }

    /** The channels of the active TV packages, filtered by category or bookmarks. */
    private JsonObject playlist(Map<String, String> query, Set<Long> marks, String base) {
        JsonArray channels = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("channels")) {
            JsonObject source = element.getAsJsonObject();
            long id = source.get("id").getAsLong();
            if (!active(data.getAsJsonArray("tvPackages"), source.get("package").getAsInt())
                    || (query.containsKey("category") && !query.get("category").equals(source.get("category").getAsString()))
                    || ("1".equals(query.get("is_bookmarks")) && !marks.contains(id))) {
                continue;
            }
            JsonObject channel = new JsonObject();
            for (String key : new String[]{"id", "name", "img", "category", "record", "dvrDays"}) {
                channel.add(key, source.get(key));
            }
            channel.addProperty("epg_id", id);
            channel.addProperty("channelNum", channels.size() + 1);
            channel.addProperty("url", base + "hls/live/" + id + ".m3u8");
            channel.addProperty("in_bookmarks", marks.contains(id) ? 1 : 0);
            channel.addProperty("enabled", "true");
            JsonObject live = program(source, liveStart(source), base);
            JsonObject shortLive = new JsonObject();
            shortLive.add("id", live.get("id"));
            shortLive.add("name", live.get("name"));
            shortLive.add("description", live.get("description"));
            shortLive.addProperty("start", HOURS_MINUTES.format(time(live.get("start").getAsLong())));
            shortLive.addProperty("stop", HOURS_MINUTES.format(time(live.get("stop").getAsLong())));
            channel.add("live", shortLive);
            channels.add(channel);
        }
        JsonObject playlist = wrap("channels", channels);
        playlist.addProperty("origin", "stub");
        return playlist;
    }

    private ZonedDateTime time(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(zone);
    }

    private static long programSeconds(JsonObject channel) {
        return channel.get("programMinutes").getAsLong() * 60;
    }

    /** Programmes start at local midnight and follow each other without gaps. */
    private long liveStart(JsonObject channel) {
        long now = System.currentTimeMillis() / 1000;
        long midnight = LocalDate.now(zone).atStartOfDay(zone).toEpochSecond();
        return midnight + (now - midnight) / programSeconds(channel) * programSeconds(channel);
    }

    private JsonObject program(JsonObject channel, long start, String base) {
        long now = System.currentTimeMillis() / 1000;
        long stop = start + programSeconds(channel);
        long channelId = channel.get("id").getAsLong();
        JsonArray shows = channel.getAsJsonArray("shows");
        JsonObject show = shows.get((int) ((start / programSeconds(channel)) % shows.size())).getAsJsonObject();
        boolean live = start <= now && now < stop;
        int dvrDays = channel.get("record").getAsInt() == 1 ? channel.get("dvrDays").getAsInt() : 0;
        boolean recorded = dvrDays > 0 && (live || (stop <= now
                && !time(start).toLocalDate().isBefore(LocalDate.now(zone).minusDays(dvrDays))));
        JsonObject program = new JsonObject();
        program.addProperty("id", channelId * 1_000_000 + (start / 60) % 1_000_000);
        program.add("name", show.get("name"));
        program.add("description", show.get("description"));
        program.addProperty("start", start);
        program.addProperty("stop", stop);
        program.addProperty("live", live ? 1 : 0);
        program.addProperty("outdated", stop <= now ? 1 : 0);
        program.addProperty("recorded", recorded ? "true" : "false");
        if (recorded) {
            program.addProperty("url", live ? base + "hls/live/" + channelId + ".m3u8"
                    : base + "hls/rec/" + channelId + "/" + start + "-" + stop + ".m3u8");
        }
        return program;
    }

    private JsonObject programs(JsonObject params, String base) {
        JsonObject channel = channel(Long.parseLong(params.get("channel").getAsString()));
        if (channel == null) {
            return null;
        }
        LocalDate date = LocalDate.parse(params.get("date").getAsString());
        long dayStart = date.atStartOfDay(zone).toEpochSecond();
        long dayEnd = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        JsonArray programs = new JsonArray();
        for (long start = dayStart; start < dayEnd; start += programSeconds(channel)) {
            programs.add(program(channel, start, base));
        }
        JsonObject answer = wrap("program", programs);
        for (String key : new String[]{"id", "name", "img", "category"}) {
            answer.add(key, channel.get(key));
        }
        answer.addProperty("urlLiveBegin", base + "hls/live/" + channel.get("id").getAsLong() + ".m3u8");
        return answer;
    }

    private JsonArray tvPackages() {
        JsonArray packages = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("tvPackages")) {
            JsonObject pack = element.getAsJsonObject().deepCopy();
            JsonArray channels = new JsonArray();
            for (JsonElement channelElement : data.getAsJsonArray("channels")) {
                JsonObject channel = channelElement.getAsJsonObject();
                if (channel.get("package").getAsInt() == pack.get("id").getAsInt()) {
                    JsonObject item = new JsonObject();
                    item.add("name", channel.get("name"));
                    item.add("img", channel.get("img"));
                    channels.add(item);
                }
            }
            pack.add("channels", channels);
            pack.addProperty("channels_count", channels.size());
            packages.add(pack);
        }
        return packages;
    }

    /** A movie as the app reads it, with the account's access and rental end. */
    private JsonObject movie(JsonObject source, JsonObject account, String base) {
        JsonObject movie = source.deepCopy();
        int id = source.get("id").getAsInt();
        movie.remove("package");
        movie.remove("minutes");
        movie.addProperty("poster", "posters/" + id + ".jpg");
        movie.addProperty("url", base + "hls/movie/" + id + ".m3u8");
        JsonObject rating = new JsonObject();
        rating.add("kinopoisk", source.getAsJsonArray("rating").get(0));
        rating.add("imdb", source.getAsJsonArray("rating").get(1));
        movie.add("rating", rating);
        for (String list : new String[]{"genres", "actors", "directors", "countries"}) {
            JsonArray named = new JsonArray();
            for (JsonElement name : source.getAsJsonArray(list)) {
                named.add(wrap("name", name));
            }
            movie.add(list, named);
        }
        JsonObject pack = new JsonObject();
        pack.add("id", source.get("package"));
        JsonArray packages = new JsonArray();
        packages.add(pack);
        movie.add("packages", packages);
        boolean rented = account.getAsJsonArray("rented").contains(source.get("id"));
        boolean active = source.get("pay").getAsInt() == 0
                ? active(data.getAsJsonArray("vodPackages"), source.get("package").getAsInt()) : rented;
        movie.addProperty("active", active ? 1 : 0);
        if (rented) {
            movie.addProperty("end", startedAt + 2 * 86400);
        }
        return movie;
    }

    private JsonArray videos(Map<String, String> query, JsonObject account, String base) {
        Predicate<JsonObject> filter;
        if (query.containsKey("id")) {
            filter = movie -> movie.get("id").getAsString().equals(query.get("id"));
        } else if (query.containsKey("with_big_poster")) {
            filter = movie -> movie.has("big_poster");
        } else if (query.containsKey("was_added")) {
            filter = movie -> movie.get("pay").getAsInt() != 0 && movie.get("active").getAsInt() == 1;
        } else if (query.containsKey("search")) {
            String text = query.get("search").toLowerCase();
            filter = movie -> movie.get("name").getAsString().toLowerCase().contains(text)
                    || movie.get("name_orig").getAsString().toLowerCase().contains(text);
        } else if (query.containsKey("package")) {
            filter = movie -> movie.getAsJsonArray("packages").get(0).getAsJsonObject().get("id").getAsString().equals(query.get("package"));
        } else {
            filter = movie -> true;
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("movies")) {
            JsonObject movie = movie(element.getAsJsonObject(), account, base);
            if (filter.test(movie)) {
                found.add(movie);
            }
        }
        if (!query.containsKey("page") || !query.containsKey("per_page")) {
            return found;
        }
        int perPage = Integer.parseInt(query.get("per_page"));
        int from = (Integer.parseInt(query.get("page")) - 1) * perPage;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(found.size(), from + perPage); i++) {
            page.add(found.get(i));
        }
        return page;
    }

    /** live/ID.m3u8 grows from the live programme's start; rec/ and movie/ playlists end. */
    private String hls(String path) {
        long seconds;
        boolean finite = true;
        String[] parts = path.replaceAll("\\.m3u8$", "").split("/");
        JsonObject channel = parts[0].equals("live") && parts.length == 2 ? channel(Long.parseLong(parts[1])) : null;
        if (channel != null) {
            seconds = System.currentTimeMillis() / 1000 - liveStart(channel);
            finite = false;
        } else if (parts[0].equals("rec") && parts.length == 3) {
            String[] times = parts[2].split("-");
            seconds = Long.parseLong(times[1]) - Long.parseLong(times[0]);
        } else if (parts[0].equals("movie") && parts.length == 2) {
            seconds = -1;
            for (JsonElement element : data.getAsJsonArray("movies")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(parts[1])) {
                    seconds = element.getAsJsonObject().get("minutes").getAsLong() * 60;
                }
            }
            if (seconds < 0) {
                return null;
            }
        } else {
            return null;
        }
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        playlist.append(finite ? "#EXT-X-PLAYLIST-TYPE:VOD\n" : "#EXT-X-PLAYLIST-TYPE:EVENT\n");
        for (long at = 0; at < seconds; at += SEGMENT_SECONDS) {
            playlist.append("#EXTINF:").append(Math.min(SEGMENT_SECONDS, seconds - at)).append(".0,\nsegment").append(at / SEGMENT_SECONDS).append(".ts\n");
        }
        if (finite) {
            playlist.append("#EXT-X-ENDLIST\n");
        }
        return playlist.toString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
