/*
 * Answers HTTP requests on the loopback address from a catalogue parsed once into nested maps and
 * lists. handle picks a handler by path suffix or prefix and sends any RuntimeException back as a
 * 500; parameters merge the query string with a urlencoded POST body and drop empty values. Apart
 * from the two logins, api.php values are Base64-decoded where they decode, and validUser must
 * pass before any action runs. Favourites are kept per activation code in a concurrent map, each
 * code's map locked while changed, since handlers run on pool threads. JSON replies pass through
 * expand, which puts the server url in place of "{server}".
 */
package com.velvenor.stub;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the IPTV provider's backend, which cannot be had: the Xtream-style {@code api.php}
 * (both logins and every action the repositories send), {@code favourites.php}, {@code trailer.php},
 * {@code settings.php}, {@code filter.php} and the stream paths ({@code /live}, {@code /movie},
 * {@code /series}, {@code /timeshift}, {@code /trailer}).
 * Data: stubs/server/provider-data.json (or the file named by the system property "velvenor.data");
 * the system property "velvenor.categories", if set at start, lists only that many first categories of each kind.
 * Started by the tests and the start command; sets the system property "velvenor.server" to its url.
 */
public final class ProviderServer {
    private static final String LOGIN_TYPE_USER = "29b54ec1e9cfb7688db07619f1c0455e";
    private static final String LOGIN_TYPE_CODE = "9fae85a38d1a042b7233a65074762161";
    private static final String K_TYPE = "f396283e0d90345433d0a7feca6926c4";
    private static final String K_USER = "nvm3hswhghswh3uhwg2uh3j3bwihsh3";
    private static final String K_PASS = "kvyjgclbhvou3en3k4kfnxtqhjps0n6";
    private static final String K_CODE = "todosdhushhwnwggshwhuwuyu3u3uwnbshjh34";
    private static final String K_ACTION = "eh2hjnknqkj2hjhuhb2bbwhjejejj3";
    private static final String K_SERIES = "HhGhsghwh2h2hwhhegehwh2h22hhhw";
    private static final String K_VOD = "hh@Hhg2gjaiwui2h2jhhshgqi2hj2jhj3h3j";
    private static final String K_VOD_OLD = "Hhg2gjaiwui2h2jhhshgqi2hj2jhj3h3j";
    private static final String K_STREAM = "gwhjwwh2uhjbveghkjwbehwkjebghwebh";
    private static final String K_CATEGORY = "Hjshhsjqg2jh2ihh2h2hhaghs";
    private static final String K_FILTER = "013e2f70f1da2e87bf02ab7b290237a3";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);
    private final HttpServer http;
    private final Map<String, Object> data;
    private final Map<String, Map<String, Set<String>>> favourites = new ConcurrentHashMap<>();
    private final String url;
    private final int categories = Integer.getInteger("velvenor.categories", Integer.MAX_VALUE);

    private ProviderServer(int port) throws IOException {
        String file = System.getProperty("velvenor.data", "stubs/server/provider-data.json");
        data = map(json.fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "provider-stub");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        url = "http://localhost:" + http.getAddress().getPort();
    }

    /** Starts on a free local port. */
    public static ProviderServer start() {
        return start(0);
    }

    public static ProviderServer start(int port) {
        try {
            ProviderServer s = new ProviderServer(port);
            s.http.start();
            System.setProperty("velvenor.server", s.url);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://localhost:PORT" */
    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        ProviderServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.endsWith("/api.php")) sendJson(ex, 200, api(p));
            else if (path.endsWith("/favourites.php")) sendJson(ex, 200, favourites(p));
            else if (path.endsWith("/trailer.php")) sendJson(ex, 200, trailer(p.get("id")));
            else if (path.endsWith("/settings.php")) sendJson(ex, 200, Map.of("status", true));
            else if (path.endsWith("/filter.php")) sendJson(ex, 200, filter(p.get(K_FILTER)));
            else if (path.startsWith("/images/")) send(ex, 200, "image/png", PNG);
            else stream(ex, path);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Query string and, for a form POST, the body; keys and values URL-decoded; empty = absent. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.contains("x-www-form-urlencoded") && !body.isEmpty())
                raw = raw == null ? body : raw + "&" + body;
        }
        if (raw == null) return p;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            if (!v.isEmpty()) p.put(k, v);
        }
        return p;
    }

    // ---------------------------------------------------------------- api.php

    private Object api(Map<String, String> p) {
        String type = p.get(K_TYPE);
        if (LOGIN_TYPE_USER.equals(type)) return loginUser(p.get(K_USER), p.get(K_PASS));
        if (LOGIN_TYPE_CODE.equals(type)) return loginCode(p.get(K_CODE));
        Map<String, Object> user = validUser(decode(p.get(K_USER)), decode(p.get(K_PASS)));
        if (user == null) return userInfo(0, null, "Invalid username or password", null);
        String action = decode(p.get(K_ACTION));
        String category = decode(p.get(K_CATEGORY));
        String vodId = decode(p.containsKey(K_VOD) ? p.get(K_VOD) : p.get(K_VOD_OLD));
        String seriesId = decode(p.containsKey(K_SERIES) ? p.get(K_SERIES) : p.get(K_STREAM));
        String streamId = decode(p.get(K_STREAM));
        switch (String.valueOf(action)) {
            case "get_live_categories": return categories("live_categories");
            case "get_vod_categories": return categories("movie_categories");
            case "get_series_categories": return categories("series_categories");
            case "get_live_streams": return items("live_categories", "channels", category, this::channel);
            case "get_vod_streams": return items("movie_categories", "movies", category, this::movie);
            case "get_series": return items("series_categories", "series", category, this::series);
            case "get_vod_info": return vodInfo(vodId);
            case "get_series_info": return seriesInfo(seriesId, user);
            case "get_simple_data_table": return epg(streamId);
            case "get_last_updates": return lastUpdates(user);
            default: return List.of();
        }
    }

    private Object loginUser(String username, String password) {
        Map<String, Object> u = find("users", "username", username);
        if (u == null || !str(u.get("password")).equals(password))
            return userInfo(0, null, "Invalid username or password", null);
        if (!"Active".equals(u.get("status")))
            return userInfo(0, str(u.get("status")), "Your account is " + str(u.get("status")).toLowerCase(Locale.ROOT), null);
        if (expired(u)) return userInfo(0, "Expired", "Your subscription has expired", null);
        return loginOk(u, str(u.get("exp_date")));
    }

    private Object loginCode(String code) {
        Map<String, Object> c = find("activation_codes", "code", code);
        if (c == null) return userInfo(0, null, null, null);
        if (expired(c)) return userInfo(0, "Expired", "This activation code has expired", null);
        Map<String, Object> u = find("users", "username", c.get("username"));
        return loginOk(u, str(c.get("exp_date")));
    }

    private Object loginOk(Map<String, Object> u, String expDate) {
        Map<String, Object> r = userInfo(1, "Active", "", u);
        map(r.get("user_info")).put("exp_date", String.valueOf(epoch(expDate)));
        r.put("server_info", Map.of("url", "localhost", "port", String.valueOf(http.getAddress().getPort()),
                "server_protocol", "http"));
        return r;
    }

    private static Map<String, Object> userInfo(int auth, String status, String message, Map<String, Object> u) {
        Map<String, Object> info = new LinkedHashMap<>();
        if (u != null) {
            info.put("username", u.get("username"));
            info.put("password", u.get("password"));
        }
        info.put("message", message);
        info.put("auth", auth);
        info.put("status", status);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("user_info", info);
        return r;
    }

    /** The user named by the credentials, if the password matches and the account is active. */
    private Map<String, Object> validUser(String username, String password) {
        Map<String, Object> u = find("users", "username", username);
        return u != null && str(u.get("password")).equals(password) && "Active".equals(u.get("status")) && !expired(u) ? u : null;
    }

    private List<Object> categories(String key) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(data.get(key)))
            if (out.size() < categories) out.add(Map.of("category_id", c.get("category_id"), "category_name", c.get("category_name"), "parent_id", 0));
        return out;
    }

    private interface Mapper {
        Map<String, Object> apply(Map<String, Object> item, String categoryId);
    }

    private List<Object> items(String key, String itemsKey, String categoryId, Mapper mapper) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(data.get(key)))
            if (categoryId == null || categoryId.equals(c.get("category_id")))
                for (Map<String, Object> item : list(c.get(itemsKey))) out.add(mapper.apply(item, str(c.get("category_id"))));
        return out;
    }

    private Map<String, Object> channel(Map<String, Object> ch, String categoryId) {
        Map<String, Object> m = pick(ch, "num", "name", "stream_id", "stream_icon", "tv_archive");
        m.put("category_id", categoryId);
        m.put("is_radio", 0);
        return m;
    }

    private Map<String, Object> movie(Map<String, Object> mv, String categoryId) {
        Map<String, Object> m = pick(mv, "num", "name", "stream_id", "stream_icon", "rating", "container_extension",
                "genre", "year", "country");
        m.put("category_id", categoryId);
        m.put("added", String.valueOf(epoch(str(mv.get("added")))));
        return m;
    }

    private Map<String, Object> series(Map<String, Object> s, String categoryId) {
        Map<String, Object> m = pick(s, "num", "name", "series_id", "cover", "plot", "cast", "director", "genre",
                "releaseDate", "rating", "youtube_trailer");
        m.put("category_id", categoryId);
        m.put("last_modified", String.valueOf(epoch(str(s.get("last_modified")))));
        return m;
    }

    private Object vodInfo(String vodId) {
        for (Map<String, Object> c : list(data.get("movie_categories")))
            for (Map<String, Object> mv : list(c.get("movies")))
                if (str(mv.get("stream_id")).equals(vodId)) {
                    Map<String, Object> info = pick(mv, "name", "youtube_trailer", "genre", "plot", "cast", "director",
                            "releasedate", "rating", "duration");
                    info.put("movie_image", mv.get("stream_icon"));
                    info.put("backdrop_path", mv.containsKey("stream_icon") ? List.of(mv.get("stream_icon")) : List.of());
                    Map<String, Object> md = pick(mv, "stream_id", "name", "container_extension");
                    md.put("category_id", c.get("category_id"));
                    return Map.of("info", info, "movie_data", md);
                }
        return Map.of();
    }

    private Map<String, Object> findSeries(String seriesId) {
        for (Map<String, Object> c : list(data.get("series_categories")))
            for (Map<String, Object> s : list(c.get("series")))
                if (str(s.get("series_id")).equals(seriesId)) {
                    Map<String, Object> r = new LinkedHashMap<>(s);
                    r.put("category_id", c.get("category_id"));
                    return r;
                }
        return null;
    }

    private Object seriesInfo(String seriesId, Map<String, Object> user) {
        Map<String, Object> s = findSeries(seriesId);
        if (s == null) return Map.of();
        Map<String, Object> info = pick(s, "name", "cover", "plot", "cast", "director", "genre", "releaseDate",
                "rating", "youtube_trailer", "category_id");
        info.put("backdrop_path", s.containsKey("cover") ? List.of(s.get("cover")) : List.of());
        List<Object> seasons = new ArrayList<>();
        Map<String, Object> episodes = new LinkedHashMap<>();
        for (int season = 1; season <= num(data.get("series_seasons")); season++) {
            seasons.add(Map.of("season_number", season, "name", "Season " + season, "cover", s.getOrDefault("cover", "")));
            List<Object> eps = new ArrayList<>();
            for (int e = 1; e <= num(data.get("episodes_per_season")); e++)
                eps.add(Map.of("id", episodeId(s, season, e), "episode_num", e, "season", season,
                        "title", s.get("name") + " S" + season + "E" + e, "container_extension", "mp4"));
            episodes.put(String.valueOf(season), eps);
        }
        return Map.of("seasons", seasons, "info", info, "episodes", episodes);
    }

    private static String episodeId(Map<String, Object> s, int season, int episode) {
        return String.valueOf(num(s.get("series_id")) * 100 + season * 10 + episode);
    }

    /**
     * Slots of epg_minutes from yesterday's midnight to the day after tomorrow (or for the channel's
     * epg_days days), cycling the titles.
     */
    private Object epg(String streamId) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> ch = channelById(streamId);
        if (ch != null) {
            List<?> titles = (List<?>) ch.get("epg_titles");
            long step = num(ch.get("epg_minutes")) * 60L;
            long from = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            long days = ch.containsKey("epg_days") ? num(ch.get("epg_days")) : 3;
            for (int i = 0; from + i * step < from + days * 86400L; i++) {
                long start = from + i * step, stop = start + step;
                String title = str(titles.get(i % titles.size()));
                Map<String, Object> l = new LinkedHashMap<>();
                l.put("id", streamId + "-" + start);
                l.put("title", title);
                l.put("description", title + " on " + ch.get("name"));
                l.put("start", f.format(new Date(start * 1000)));
                l.put("end", f.format(new Date(stop * 1000)));
                l.put("start_timestamp", String.valueOf(start));
                l.put("stop_timestamp", String.valueOf(stop));
                l.put("has_archive", num(ch.get("tv_archive")));
                out.add(l);
            }
        }
        return Map.of("epg_listings", out);
    }

    private Map<String, Object> channelById(String streamId) {
        for (Map<String, Object> c : list(data.get("live_categories")))
            for (Map<String, Object> ch : list(c.get("channels")))
                if (str(ch.get("stream_id")).equals(streamId)) return ch;
        return null;
    }

    /** Movies (type 1) and series (type 2), newest first, with stream urls for the requesting user. */
    private Object lastUpdates(Map<String, Object> user) {
        String cred = user.get("username") + "/" + user.get("password") + "/";
        List<Map<String, Object>> movies = new ArrayList<>(), series = new ArrayList<>();
        for (Map<String, Object> c : list(data.get("movie_categories"))) movies.addAll(list(c.get("movies")));
        for (Map<String, Object> c : list(data.get("series_categories"))) series.addAll(list(c.get("series")));
        movies.sort((a, b) -> str(b.get("added")).compareTo(str(a.get("added"))));
        series.sort((a, b) -> str(b.get("last_modified")).compareTo(str(a.get("last_modified"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : movies)
            out.add(Map.of("type", 1, "name", m.get("name"), "stream_icon", m.getOrDefault("stream_icon", ""),
                    "url", url + "/movie/" + cred + str(m.get("stream_id")) + "." + m.get("container_extension")));
        for (Map<String, Object> s : series)
            out.add(Map.of("type", 2, "name", s.get("name"), "stream_icon", s.getOrDefault("cover", ""),
                    "url", url + "/series/" + cred + episodeId(s, 1, 1) + ".mp4"));
        return out;
    }

    // ---------------------------------------------------------------- other endpoints

    private Object favourites(Map<String, String> p) {
        String code = p.getOrDefault("activecode", "");
        Map<String, Set<String>> fav = favourites.computeIfAbsent(code, k -> {
            Map<String, Set<String>> m = new LinkedHashMap<>();
            for (String t : List.of("live", "movie", "series")) m.put(t, new LinkedHashSet<>());
            return m;
        });
        synchronized (fav) {
            Set<String> set = fav.get(p.get("type"));
            String id = p.get("streamid");
            if (set != null && id != null) {
                if ("1".equals(p.get("fav"))) set.add(id);
                else if ("0".equals(p.get("fav"))) set.remove(id);
            }
            Map<String, Object> list = new LinkedHashMap<>();
            fav.forEach((k, v) -> list.put(k, new ArrayList<>(v)));
            return Map.of("favlist", list);
        }
    }

    private Object trailer(String id) {
        if (id != null)
            for (String key : List.of("movie_categories", "series_categories"))
                for (Map<String, Object> c : list(data.get(key)))
                    for (Map<String, Object> m : list(c.get(key.startsWith("movie") ? "movies" : "series")))
                        if (id.equals(m.get("youtube_trailer")))
                            return Map.of("data", true, "video", url + "/trailer/" + id + ".mp4");
        return Map.of("data", false);
    }

    /** Distinct movie values of one field: genre, year, country or rating. */
    private Object filter(String type) {
        Set<String> values = new TreeSet<>();
        for (Map<String, Object> c : list(data.get("movie_categories")))
            for (Map<String, Object> m : list(c.get("movies")))
                if (type != null && m.get(type) != null) values.add(str(m.get(type)));
        return new ArrayList<>(values);
    }

    /** /live|movie|series/u/p/id.ext, /timeshift/u/p/minutes/time/id.m3u8, /trailer/x.mp4 */
    private void stream(HttpExchange ex, String path) throws IOException {
        String[] s = path.substring(1).split("/");
        boolean known = false;
        if (s.length == 2 && s[0].equals("trailer")) known = true;
        else if (s.length >= 4 && List.of("live", "movie", "series", "timeshift").contains(s[0])) {
            if (validUser(s[1], s[2]) == null) {
                send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
                return;
            }
            known = true;
        }
        if (!known) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String last = s[s.length - 1];
        if (last.endsWith(".m3u8")) {
            String id = last.substring(0, last.length() - 5);
            String body = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n"
                    + url + "/live/" + s[1] + "/" + s[2] + "/" + id + ".ts\n#EXT-X-ENDLIST\n";
            send(ex, 200, "application/vnd.apple.mpegurl", body.getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] ts = new byte[188 * 22];  // MPEG-TS null packets
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47; ts[i + 1] = 0x1F; ts[i + 2] = (byte) 0xFF; ts[i + 3] = 0x10;
                for (int j = 4; j < 188; j++) ts[i + j] = (byte) 0xFF;
            }
            send(ex, 200, "video/mp2t", ts);
        }
    }

    // ---------------------------------------------------------------- helpers

    private void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8",
                json.toJson(expand(body)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    /** Replaces "{server}" in strings by the server's url. */
    private Object expand(Object o) {
        if (o instanceof String) return ((String) o).replace("{server}", url);
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> m.put(String.valueOf(k), expand(v)));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object v : (List<?>) o) l.add(expand(v));
            return l;
        }
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return ((Double) o).longValue();
        return o;
    }

    private static String decode(String v) {
        if (v == null) return null;
        try {
            return new String(Base64.getDecoder().decode(v.replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    private Map<String, Object> find(String key, String field, Object value) {
        for (Map<String, Object> m : list(data.get(key))) if (value != null && value.equals(m.get(field))) return m;
        return null;
    }

    private static boolean expired(Map<String, Object> m) {
        return epoch(str(m.get("exp_date"))) < System.currentTimeMillis() / 1000;
    }

    /** yyyy-MM-dd (end of that day for expiries is not needed: start of day, local zone) to epoch seconds. */
    private static long epoch(String date) {
        return LocalDate.parse(date).atTime(LocalTime.MIDNIGHT).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, from.get(k));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o == null ? List.of() : (List<Map<String, Object>>) o;
    }

    private static long num(Object o) {
        return ((Number) o).longValue();
    }

    private static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : o.toString();
    }
}
