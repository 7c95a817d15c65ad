package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers the app calls, which can't be had here (the account portal, the companion
 * proxy, the EPG and content API, search suggestions, VOD episodes, channel lists, ratings and rentals,
 * access rights, the apps list, server time), and for the set-top boxes on the network, devices. It is the
 * JDK's HTTP server on loopback only. RequestManager sends each request `scheme://host/path` to
 * `<base>/host/path`, so the first path segment is the original host: the known API hosts go to the API,
 * a box's address goes to that box. Each box of the data also answers at its own loopback address
 * (127.0.0.2 for the first, and so on), where its UPnP description is read. Every answer is computed
 * from the request and stubs/data/standin.json:
 * the events of any requested date are built from each channel's daily schedule; my list, ratings and the
 * terms state are kept while it runs.
 */
public class StandInServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final Pattern DATE = Pattern.compile("(\\d{8})");
    private static final String[] API_HOSTS = {"www.portal.example", "api.provider.example", "rights.backend.example",
            "api.tvplatform.example", "suggest.tvplatform.example", "vod.tvplatform.example", "api.tv-provider.example",
            "apis.iptv.example", "api.tvservice.example", "www.tv-portal.example", "tvguide.example"};

    private final JsonObject data;
    private final ZoneId zone = ZoneId.systemDefault();
    private final HttpServer server;
    private final Map<String, List<JsonObject>> myLists = new HashMap<>();
    private final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    private final Map<String, Integer> eula = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();

    /** The boxes on the network, in the order of the data. */
    public final List<Box> boxes = new ArrayList<>();
    private final List<HttpServer> boxListeners = new ArrayList<>();

    /** A box: its MAC and address, and its state: the keys and characters it got, its volume, mute and channel, what it was told to play, the app it launched. */
    public static final class Box {
        private final JsonObject data;
        public final String mac;
        public final String address;
        public final List<String> keys = new ArrayList<>();
        public volatile int volume = 20;
        public volatile boolean muted;
        public volatile String channel;
        public volatile String cast;
        public volatile String app;
        private final String descriptionUrl;

        Box(JsonObject data, String address, String descriptionUrl) {
            this.data = data;
            this.mac = data.get("mac").getAsString();
            this.address = address;
            this.descriptionUrl = descriptionUrl;
        }
    }

    public StandInServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        for (JsonElement b : data.getAsJsonArray("boxes")) {
            String address = "127.0.0." + (boxes.size() + 2);
            HttpServer listener = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), 0), 0);
            listener.createContext("/", this::handle);
            boxListeners.add(listener);
            boxes.add(new Box(b.getAsJsonObject(), address, "http://" + address + ":" + listener.getAddress().getPort() + "/" + address + "/description.xml"));
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(new File(args.length > 0 ? args[0] : "stubs/data/standin.json"));
        s.start();
        System.out.println(s.baseUrl());
    }

    public StandInServer start() {
        server.start();
        for (HttpServer listener : boxListeners) listener.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        for (HttpServer listener : boxListeners) listener.stop(0);
    }

    /** The base address that RequestManager's setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every box's UPnP device description URL, comma-separated, for the UPnP replacement's setting. */
    public String descriptionUrls() {
        List<String> urls = new ArrayList<>();
        for (Box box : boxes) urls.add(box.descriptionUrl);
        return String.join(",", urls);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String[] parts = raw.substring(1).split("/", 2);
            String host = parts[0];
            String path = "/" + (parts.length > 1 ? parts[1] : "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            boolean api = false;
            for (String h : API_HOSTS) api |= h.equals(host);
            Object answer = api ? api(ex, host, path, query, body) : box(host, path, query);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found");
            } else if (answer instanceof String && ((String) answer).startsWith("<?xml")) {
                send(ex, 200, "text/xml", (String) answer);
            } else {
                send(ex, 200, "application/json", answer instanceof String ? (String) answer : new Gson().toJson(answer));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private Object api(HttpExchange ex, String host, String path, Map<String, String> q, String body) {
        String method = ex.getRequestMethod();
        String[] seg = path.split("/");
        switch (host) {
            case "www.portal.example":
                if (path.endsWith("/user/login")) return login(JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject());
                if (path.endsWith("/user/logout")) return new JsonObject();
                return null;
            case "rights.backend.example":
                return data.get("accessRights");
            case "www.tv-portal.example": {
                JsonObject apps = new JsonObject();
                apps.add("data", data.get("apps"));
                return apps;
            }
            case "tvguide.example": {
                JsonObject t = new JsonObject();
                t.addProperty("t", LocalDateTime.now(zone).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")));
                JsonObject time = new JsonObject();
                time.add("time", t);
                return time;
            }
            case "suggest.tvplatform.example":
                return suggestions(q.getOrDefault("term", ""));
            case "vod.tvplatform.example":
                return episodes(Long.parseLong(seg[seg.length - 1]));
            case "api.tv-provider.example":
                return channels(false);
            case "apis.iptv.example":
                return channels(true);
            case "api.tvservice.example":
                if (path.contains("/borrowed/")) return borrowed(seg[6]);
                if (path.contains("/rating/")) return rating(seg[5], seg[7], "POST".equals(method) ? Integer.valueOf(seg[9]) : null);
                return null;
            default:
                break;
        }
        // api.provider.example and api.tvplatform.example
        if (path.contains("/later/events/")) return myList(seg[6], method, body);
        if (path.contains("/macs/")) return boxes(seg[6]);
        if (path.contains("/eula/")) return eula(seg[6], method);
        if (path.contains("/livescore/")) return liveScore(Long.parseLong(seg[6]));
        if (path.contains("/applications/")) return data.get("myTvApps");
        if (path.contains("/events/exposed/")) return highlights();
        if (path.contains("/trends/catchup/")) return trendsCatchup();
        if (path.contains("/trends/vod/")) return vodItems(false);
        if (path.contains("/trends/tv/")) return trendsTv();
        if (path.contains("/universal/")) return search(q.getOrDefault("term", ""));
        if (path.contains("/events/similar/")) return similar(JsonParser.parseString(body).getAsJsonObject());
        Matcher m = DATE.matcher(path);
        if (path.startsWith("/api/epg/v3/companion/date/channels/")) return eventDetail(Long.parseLong(seg[9]));
        if (path.startsWith("/api/epg/v3/companion/date/") && m.find()) {
            ex.getResponseHeaders().add("Last-Modified", "Sat, 01 Jan 2000 00:00:00 GMT");
            return guide(LocalDate.parse(m.group(1), DAY));
        }
        if (path.contains("/channels/device/") || path.contains("/events/device/")) {
            JsonObject page = new JsonObject();
            page.add("channels", new JsonArray());
            return page;
        }
        return null;
    }

    // ---- the schedule: an event id is (epoch day * 100 + channel index) * 100 + slot

    private JsonArray channelList() {
        return data.getAsJsonArray("channels");
    }

    private JsonObject slot(long eventId) {
        int slot = (int) (eventId % 100), ci = (int) (eventId / 100 % 100);
        JsonArray schedule = channelList().get(ci).getAsJsonObject().getAsJsonArray("schedule");
        return slot < schedule.size() ? schedule.get(slot).getAsJsonObject() : null;
    }

    private long eventId(LocalDate day, int ci, int slot) {
        return (day.toEpochDay() * 100 + ci) * 100 + slot;
    }

    private long[] times(long eventId) {
        LocalDate day = LocalDate.ofEpochDay(eventId / 10000);
        int ci = (int) (eventId / 100 % 100), slot = (int) (eventId % 100);
        JsonArray schedule = channelList().get(ci).getAsJsonObject().getAsJsonArray("schedule");
        long start = day.atTime(LocalTime.parse(schedule.get(slot).getAsJsonObject().get("at").getAsString())).atZone(zone).toEpochSecond();
        long end = slot + 1 < schedule.size()
                ? day.atTime(LocalTime.parse(schedule.get(slot + 1).getAsJsonObject().get("at").getAsString())).atZone(zone).toEpochSecond()
                : day.plusDays(1).atStartOfDay(zone).toEpochSecond();
        return new long[]{start, end};
    }

    private List<Long> eventsOf(LocalDate day) {
        List<Long> ids = new ArrayList<>();
        for (int ci = 0; ci < channelList().size(); ci++) {
            int n = channelList().get(ci).getAsJsonObject().getAsJsonArray("schedule").size();
            for (int s = 0; s < n; s++) ids.add(eventId(day, ci, s));
        }
        return ids;
    }

    private JsonObject channelOf(long eventId) {
        return channelList().get((int) (eventId / 100 % 100)).getAsJsonObject();
    }

    private JsonObject category(int id) {
        for (JsonElement c : data.getAsJsonArray("categories")) if (c.getAsJsonObject().get("id").getAsInt() == id) return c.getAsJsonObject();
        return null;
    }

    private String genreName(JsonObject s) {
        for (JsonElement g : category(s.get("cat").getAsInt()).getAsJsonArray("genre"))
            if (g.getAsJsonObject().get("id").getAsInt() == s.get("genre").getAsInt()) return g.getAsJsonObject().get("name").getAsString();
        return null;
    }

    private static String str(JsonObject o, String key, String dflt) {
        return o.has(key) ? o.get(key).getAsString() : dflt;
    }

    private JsonArray images(String name) {
        JsonArray images = new JsonArray();
        for (String type : new String[]{"image", "large", "small"}) {
            JsonObject i = new JsonObject();
            i.addProperty("url", "http://images.tvservice.example/tv/epg/" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + "-" + type + ".jpg");
            i.addProperty("type", type);
            i.addProperty("height", 300);
            images.add(i);
        }
        return images;
    }

    private JsonObject format(String channelId, long eventId) {
        JsonObject format = new JsonObject();
        for (String f : new String[]{"sibling", "hd", "tvin", "sd", "lte"}) {
            JsonObject ids = new JsonObject();
            ids.addProperty("channel_id", channelId);
            ids.addProperty("event_id", String.valueOf(eventId));
            format.add(f, ids);
        }
        return format;
    }

    private JsonObject availability(boolean catchup) {
        JsonObject a = new JsonObject();
        JsonArray both = new JsonArray();
        both.add("box");
        both.add("tvin");
        a.add("stream", both);
        a.add("catchup", catchup ? both : new JsonArray());
        return a;
    }

    /** An event as the content API's EpgDto. */
    private JsonObject epg(long eventId) {
        JsonObject s = slot(eventId), ch = channelOf(eventId);
        long[] t = times(eventId);
        JsonObject d = new JsonObject();
        d.addProperty("title", s.get("title").getAsString());
        d.addProperty("original_title", str(s, "original", s.get("title").getAsString()));
        d.addProperty("description", s.get("title").getAsString() + " (" + genreName(s) + ") na programu " + ch.get("name").getAsString() + ".");
        d.addProperty("start", t[0]);
        d.addProperty("end", t[1]);
        d.addProperty("duration", (t[1] - t[0]) / 60);
        d.addProperty("channel_id", ch.get("id").getAsString());
        d.addProperty("channel_name", ch.get("name").getAsString());
        if (s.has("year")) d.addProperty("production_year", s.get("year").getAsInt());
        if (s.has("livescore")) d.addProperty("livescore", s.get("livescore").getAsLong());
        if (s.has("series")) {
            d.addProperty("season_number", s.getAsJsonArray("series").get(0).getAsInt());
            d.addProperty("episode_number", s.getAsJsonArray("series").get(1).getAsInt());
            d.add("series", eventSeries(s));
        }
        JsonArray genres = new JsonArray();
        genres.add(genreName(s));
        d.add("genres", genres);
        d.add("images", images(s.get("title").getAsString()));
        d.add("availability", availability(ch.get("catchupTvin").getAsInt() > 0));
        d.add("format", format(ch.get("id").getAsString(), eventId));
        links(s, d);
        JsonObject e = new JsonObject();
        e.addProperty("id", eventId);
        e.addProperty("type", "epg");
        e.add("data", d);
        return e;
    }

    private JsonObject vod(JsonObject v) {
        JsonObject d = new JsonObject();
        d.addProperty("title", v.get("title").getAsString());
        d.addProperty("original_title", str(v, "original", v.get("title").getAsString()));
        d.addProperty("description", v.get("description").getAsString());
        d.addProperty("duration", v.get("minutes").getAsInt());
        d.addProperty("production_year", v.get("year").getAsInt());
        JsonArray genres = new JsonArray();
        genres.add(v.get("genre").getAsString());
        d.add("genres", genres);
        d.add("images", images(v.get("title").getAsString()));
        d.add("availability", availability(false));
        links(v, d);
        if (v.has("actors")) d.add("actors", v.get("actors"));
        if (v.has("episodes")) {
            JsonObject first = v.getAsJsonArray("episodes").get(0).getAsJsonObject();
            d.add("series", series(first.get("season").getAsInt(), first.get("episode").getAsInt(), v.get("title").getAsString()));
        }
        JsonObject e = new JsonObject();
        e.addProperty("id", v.get("id").getAsLong());
        e.addProperty("type", "vod");
        e.add("data", d);
        return e;
    }

    private JsonObject item(long id, String type) {
        if ("vod".equals(type)) {
            for (JsonElement v : data.getAsJsonArray("vod")) if (v.getAsJsonObject().get("id").getAsLong() == id) return vod(v.getAsJsonObject());
            return null;
        }
        return id >= 10000 && id / 100 % 100 < channelList().size() && slot(id) != null ? epg(id) : null;
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    private boolean airing(long eventId) {
        long[] t = times(eventId);
        return t[0] <= now() && now() < t[1];
    }

    private JsonArray highlights() {
        JsonArray out = new JsonArray();
        for (long id : eventsOf(LocalDate.now(zone)))
            if (slot(id).has("highlight") && times(id)[1] > now()) out.add(epg(id));
        for (JsonElement v : data.getAsJsonArray("vod")) if (v.getAsJsonObject().has("highlight")) out.add(vod(v.getAsJsonObject()));
        for (JsonElement ed : data.getAsJsonArray("editorials")) out.add(editorial(ed.getAsJsonObject()));
        for (JsonElement ad : data.getAsJsonArray("ads")) out.add(ad(ad.getAsJsonObject()));
        return out;
    }

    /** The review scores, pages and Twitter query that an item of the data names. */
    private static void links(JsonObject from, JsonObject to) {
        for (String k : new String[]{"imdb", "rottentomatoes", "website", "facebook", "youtube", "wikipedia", "twitter"})
            if (from.has(k)) to.add(k, from.get(k));
    }

    /** An editorial: its HTML text (sections apart by blank lines), its backdrop and pictures, a trailer if it has one. */
    private JsonObject editorial(JsonObject ed) {
        String title = ed.get("title").getAsString();
        JsonObject d = new JsonObject();
        d.addProperty("title", title);
        d.addProperty("original_title", str(ed, "original", title));
        d.addProperty("description", ed.get("description").getAsString());
        JsonArray pictures = images(title), images = new JsonArray();
        JsonObject backdrop = pictures.get(0).getAsJsonObject().deepCopy();
        backdrop.addProperty("type", "image_editorial_backdrop");
        images.add(backdrop);
        images.addAll(pictures);
        d.add("images", images);
        if (ed.has("trailer")) {
            JsonObject trailer = new JsonObject();
            trailer.add("url", ed.get("trailer"));
            JsonArray trailers = new JsonArray();
            trailers.add(trailer);
            d.add("trailers", trailers);
        }
        JsonObject e = new JsonObject();
        e.add("id", ed.get("id"));
        e.addProperty("type", "edi");
        e.add("htmltext", ed.get("html"));
        e.add("data", d);
        return e;
    }

    /** An ad: a picture that links to the given page. */
    private JsonObject ad(JsonObject ad) {
        JsonObject d = new JsonObject();
        d.add("link", ad.get("link"));
        d.add("images", images(ad.get("name").getAsString()));
        JsonObject e = new JsonObject();
        e.add("id", ad.get("id"));
        e.addProperty("type", "ad");
        e.add("data", d);
        return e;
    }

    /** The events that ended within their channel's catch-up window (its catchupTvin hours before now), the latest ended first. */
    private JsonArray trendsCatchup() {
        int longest = 0;
        for (JsonElement c : channelList()) longest = Math.max(longest, c.getAsJsonObject().get("catchupTvin").getAsInt());
        List<Long> ended = new ArrayList<>();
        for (LocalDate day = LocalDate.now(zone); !day.isBefore(LocalDate.now(zone).minusDays(longest / 24 + 1)); day = day.minusDays(1)) {
            for (long id : eventsOf(day)) {
                long end = times(id)[1];
                if (end <= now() && end > now() - channelOf(id).get("catchupTvin").getAsLong() * 3600) ended.add(id);
            }
        }
        ended.sort((a, b) -> Long.compare(times(b)[1], times(a)[1]));
        JsonArray out = new JsonArray();
        for (long id : ended) out.add(trend(epg(id), out.size()));
        return out;
    }

    /** What airs now on each channel, with its share of viewers. */
    private JsonArray trendsTv() {
        JsonArray out = new JsonArray();
        for (long id : eventsOf(LocalDate.now(zone))) if (airing(id)) out.add(trend(epg(id), out.size()));
        return out;
    }

    private JsonObject trend(JsonObject e, int rank) {
        e.addProperty("percentage", (40 - rank * 7) + "%");
        e.addProperty("trend", 1f - rank * 0.25f);
        return e;
    }

    private JsonArray vodItems(boolean onlyHighlights) {
        JsonArray out = new JsonArray();
        for (JsonElement v : data.getAsJsonArray("vod")) if (!onlyHighlights || v.getAsJsonObject().has("highlight")) out.add(vod(v.getAsJsonObject()));
        return out;
    }

    private static boolean matches(String title, String term) {
        return !term.isEmpty() && title.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
    }

    private static boolean matchesTitleOrActor(JsonObject v, String term) {
        if (matches(v.get("title").getAsString(), term)) return true;
        if (v.has("actors")) for (JsonElement a : v.getAsJsonArray("actors")) if (matches(a.getAsJsonObject().get("name").getAsString(), term)) return true;
        return false;
    }

    /** Today's events and the VOD titles whose title (or, for VOD, an actor) holds the term: all of them, then by kind. */
    private JsonArray search(String term) {
        JsonArray tv = new JsonArray(), vod = new JsonArray();
        for (long id : eventsOf(LocalDate.now(zone))) if (matches(slot(id).get("title").getAsString(), term)) tv.add(epg(id));
        for (JsonElement v : data.getAsJsonArray("vod"))
            if (matchesTitleOrActor(v.getAsJsonObject(), term)) vod.add(vod(v.getAsJsonObject()));
        JsonArray out = new JsonArray(), all = new JsonArray();
        all.addAll(tv);
        all.addAll(vod);
        if (all.size() > 0) out.add(group("VSE VSEBINE", all));
        if (tv.size() > 0) out.add(group("TV", tv));
        if (vod.size() > 0) out.add(group("Videoteka", vod));
        return out;
    }

    private static JsonObject group(String name, JsonArray items) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.add("items", items);
        return g;
    }

    private JsonArray suggestions(String term) {
        LinkedHashSet<String> titles = new LinkedHashSet<>();
        for (JsonElement c : channelList())
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("schedule")) titles.add(s.getAsJsonObject().get("title").getAsString());
        for (JsonElement v : data.getAsJsonArray("vod")) titles.add(v.getAsJsonObject().get("title").getAsString());
        JsonArray out = new JsonArray();
        for (String t : titles) {
            if (matches(t, term)) {
                JsonObject o = new JsonObject();
                o.addProperty("text", t);
                out.add(o);
            }
        }
        return out;
    }

    /** Today's other events and VOD items of the same genre. */
    private JsonArray similar(JsonObject request) {
        JsonObject of = item(request.get("id").getAsLong(), request.get("type").getAsString());
        JsonArray out = new JsonArray();
        if (of == null) return out;
        String genre = of.getAsJsonObject("data").getAsJsonArray("genres").get(0).getAsString();
        String title = of.getAsJsonObject("data").get("title").getAsString();
        for (long id : eventsOf(LocalDate.now(zone))) {
            JsonObject s = slot(id);
            if (genre.equals(genreName(s)) && !title.equals(s.get("title").getAsString())) out.add(epg(id));
        }
        for (JsonElement v : data.getAsJsonArray("vod")) {
            JsonObject o = v.getAsJsonObject();
            if (genre.equals(o.get("genre").getAsString()) && !title.equals(o.get("title").getAsString())) out.add(vod(o));
        }
        return out;
    }

    private JsonArray guide(LocalDate day) {
        JsonArray out = new JsonArray();
        for (long id : eventsOf(day)) {
            JsonObject s = slot(id), ch = channelOf(id);
            long[] t = times(id);
            JsonObject e = new JsonObject();
            e.addProperty("e_id", id);
            e.addProperty("t", s.get("title").getAsString());
            e.addProperty("o_t", str(s, "original", s.get("title").getAsString()));
            e.addProperty("c_id", ch.get("id").getAsString());
            JsonObject cat = category(s.get("cat").getAsInt()).deepCopy();
            JsonArray genre = new JsonArray();
            for (JsonElement g : cat.getAsJsonArray("genre")) if (g.getAsJsonObject().get("id").getAsInt() == s.get("genre").getAsInt()) genre.add(g);
            cat.add("genre", genre);
            JsonArray cats = new JsonArray();
            cats.add(cat);
            e.add("cat", cats);
            e.addProperty("img", "/epg/" + s.get("title").getAsString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + ".jpg");
            if (s.has("livescore")) e.addProperty("ls", s.get("livescore").getAsString());
            e.addProperty("start", t[0]);
            e.addProperty("end", t[1]);
            e.addProperty("y", s.has("year") ? s.get("year").getAsInt() : 0);
            e.addProperty("catchupTvin", ch.get("catchupTvin").getAsInt());
            e.addProperty("catchupBox", ch.get("catchupBox").getAsInt());
            out.add(e);
        }
        return out;
    }

    /** One event as the hand-parsed detail object. */
    private JsonObject eventDetail(long eventId) {
        JsonObject e = item(eventId, "epg");
        if (e == null) return null;
        JsonObject d = e.getAsJsonObject("data"), s = slot(eventId);
        JsonObject o = new JsonObject();
        o.addProperty("e_id_ams", String.valueOf(eventId));
        for (String k : new String[]{"title", "original_title", "start", "end", "channel_name", "description", "duration"}) o.add(k, d.get(k));
        o.add("c_id", d.get("channel_id"));
        o.addProperty("year", s.has("year") ? s.get("year").getAsInt() : 0);
        o.add("availability", d.get("availability"));
        o.add("images", d.get("images"));
        o.add("cast", new JsonArray());
        o.add("directors", new JsonArray());
        JsonObject genre = new JsonObject();
        genre.addProperty("id", s.get("genre").getAsInt());
        genre.addProperty("name", genreName(s));
        o.add("genre", genre);
        o.add("series", eventSeries(s));
        o.add("format", d.get("format"));
        links(d, o);
        if (o.has("rottentomatoes")) o.add("rotten", o.remove("rottentomatoes"));
        return o;
    }

    /** An event's season and episode (0 when it is not of a series), as the content API sends them. */
    private static JsonObject eventSeries(JsonObject s) {
        JsonObject series = new JsonObject();
        series.addProperty("season", s.has("series") ? s.getAsJsonArray("series").get(0).getAsInt() : 0);
        series.addProperty("episode", s.has("series") ? s.getAsJsonArray("series").get(1).getAsInt() : 0);
        series.addProperty("slovenian_title", s.get("title").getAsString());
        return series;
    }

    private static JsonObject series(int season, int episode, String title) {
        JsonObject series = new JsonObject();
        series.addProperty("season", season);
        series.addProperty("episode", episode);
        series.addProperty("title", title);
        return series;
    }

    private JsonArray episodes(long assetId) {
        JsonArray groups = new JsonArray();
        for (JsonElement el : data.getAsJsonArray("vod")) {
            JsonObject v = el.getAsJsonObject();
            if (v.get("id").getAsLong() != assetId || !v.has("episodes")) continue;
            Map<Integer, JsonArray> seasons = new LinkedHashMap<>();
            for (JsonElement epEl : v.getAsJsonArray("episodes")) {
                JsonObject ep = epEl.getAsJsonObject();
                int season = ep.get("season").getAsInt(), number = ep.get("episode").getAsInt();
                JsonObject d = vod(v).getAsJsonObject("data");
                d.addProperty("title", ep.get("title").getAsString());
                d.addProperty("season_number", season);
                d.addProperty("episode_number", number);
                d.add("series", series(season, number, ep.get("title").getAsString()));
                d.addProperty("source", "http://vod.tvplatform.example/stream/" + assetId + "/" + season + "/" + number);
                JsonObject item = new JsonObject();
                item.addProperty("id", assetId * 1000 + season * 100 + number);
                item.addProperty("type", "vod");
                item.addProperty("episode_number", number);
                item.add("data", d);
                seasons.computeIfAbsent(season, k -> new JsonArray()).add(item);
            }
            for (Map.Entry<Integer, JsonArray> e : seasons.entrySet()) groups.add(group(e.getKey() + ". sezona", e.getValue()));
        }
        return groups;
    }

    private JsonArray channels(boolean remote) {
        JsonArray out = new JsonArray();
        for (JsonElement el : channelList()) {
            JsonObject c = el.getAsJsonObject(), o = new JsonObject();
            for (String k : new String[]{"id", "name", "sort", "img"}) o.add(k, c.get(k));
            if (remote) {
                o.addProperty("epg", "true");
                o.addProperty("type", "tv");
                JsonObject cat = new JsonObject();
                cat.add("name", c.get("category"));
                o.add("category", cat);
            } else {
                for (String k : new String[]{"catchupTvin", "catchupBox", "category"}) o.add(k, c.get(k));
            }
            out.add(o);
        }
        return out;
    }

    private JsonObject liveScore(long id) {
        for (JsonElement l : data.getAsJsonArray("liveScores")) if (l.getAsJsonObject().get("id").getAsLong() == id) return l.getAsJsonObject();
        return null;
    }

    // ---- users

    private JsonObject userByAccount(String account) {
        for (JsonElement u : data.getAsJsonArray("users"))
            for (JsonElement a : u.getAsJsonObject().getAsJsonArray("accounts"))
                if (a.getAsJsonObject().get("customerId").getAsString().equals(account)) return u.getAsJsonObject();
        return null;
    }

    private JsonObject login(JsonObject req) {
        JsonObject out = new JsonObject(), response = new JsonObject(), status = new JsonObject();
        JsonObject user = null;
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject o = u.getAsJsonObject();
            if (o.get("username").getAsString().equals(str(req, "username", "")) && o.get("password").getAsString().equals(str(req, "password", ""))) user = o;
        }
        if (user == null) {
            out.addProperty("status", "Error");
            out.addProperty("error", "Napačno uporabniško ime ali geslo.");
            status.addProperty("code", "ERROR");
            status.addProperty("message", "Napačno uporabniško ime ali geslo.");
        } else if (!req.has("cid")) {
            out.addProperty("status", "Select");
            response.add("mappings", user.get("accounts"));
            status.addProperty("code", "OK");
        } else if (user.equals(userByAccount(req.get("cid").getAsString()))) {
            String session = Long.toHexString(Double.doubleToLongBits(Math.random()));
            sessions.put(session, req.get("cid").getAsString());
            out.addProperty("status", "Success");
            out.addProperty("_tvinsessid", session);
            response.addProperty("securityToken", session);
            status.addProperty("code", "OK");
        } else {
            out.addProperty("status", "Error");
            out.addProperty("error", "Neznan račun.");
            status.addProperty("code", "ERROR");
            status.addProperty("message", "Neznan račun.");
        }
        response.add("status", status);
        out.add("response", response);
        return out;
    }

    private JsonElement boxes(String account) {
        JsonObject user = userByAccount(account);
        return user == null ? new JsonArray() : user.get("boxes");
    }

    /** The rentals of the user the path names by user name (the app's user id). */
    private JsonArray borrowed(String username) {
        JsonArray out = new JsonArray();
        JsonObject user = null;
        for (JsonElement u : data.getAsJsonArray("users")) if (u.getAsJsonObject().get("username").getAsString().equals(username)) user = u.getAsJsonObject();
        if (user == null) return out;
        for (JsonElement b : user.getAsJsonArray("borrowed")) {
            JsonObject o = new JsonObject();
            o.add("id", b.getAsJsonObject().get("id"));
            o.addProperty("purchase_date", now() - 86400);
            o.addProperty("valid_to", now() + b.getAsJsonObject().get("days").getAsLong() * 86400);
            out.add(o);
        }
        return out;
    }

    /** Terms: 0 (not accepted) until PUT accepts them (1); DELETE, a decline, sets 2. */
    private JsonObject eula(String account, String method) {
        synchronized (eula) {
            if ("PUT".equals(method)) eula.put(account, 1);
            else if ("DELETE".equals(method)) eula.put(account, 2);
            JsonObject o = new JsonObject();
            o.addProperty("status", userByAccount(account) == null ? 404 : 200);
            o.addProperty("eula", eula.getOrDefault(account, 0));
            return o;
        }
    }

    private JsonArray myList(String account, String method, String body) {
        synchronized (myLists) {
            List<JsonObject> list = myLists.computeIfAbsent(account, k -> new ArrayList<>());
            if ("POST".equals(method) || "DELETE".equals(method)) {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                long id = req.get("id").getAsLong();
                list.removeIf(o -> o.get("id").getAsLong() == id);
                if ("POST".equals(method)) list.add(req);
            }
            JsonArray out = new JsonArray();
            for (JsonObject o : list) {
                JsonObject item = item(o.get("id").getAsLong(), str(o, "type", "epg"));
                if (item != null) out.add(item);
            }
            return out;
        }
    }

    /** Likes (1), dislikes (-1) or none (0) per user and content; the average over users who rated. */
    private JsonObject rating(String user, String content, Integer rate) {
        synchronized (ratings) {
            Map<String, Integer> byUser = ratings.computeIfAbsent(content, k -> new HashMap<>());
            if (rate != null) {
                if (rate == 0) byUser.remove(user);
                else byUser.put(user, rate);
            }
            float sum = 0;
            for (int r : byUser.values()) sum += r;
            JsonObject o = new JsonObject();
            o.addProperty("id", Float.parseFloat(content));
            o.addProperty("avg_rating", byUser.isEmpty() ? 0f : sum / byUser.size());
            o.addProperty("count", byUser.size());
            o.addProperty("my_rating", byUser.getOrDefault(user, 0));
            return o;
        }
    }

    // ---- the set-top boxes

    private Object box(String host, String path, Map<String, String> q) {
        Box b = null;
        for (Box each : boxes) if (each.address.equals(host)) b = each;
        if (b == null) return null;
        JsonObject box = b.data;
        switch (path) {
            case "/description.xml":
                return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                        + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                        + "<friendlyName>" + box.get("friendlyName").getAsString() + "</friendlyName>"
                        + "<manufacturer>" + box.get("manufacturer").getAsString() + "</manufacturer>"
                        + "<modelName>" + box.get("modelName").getAsString() + "</modelName>"
                        + "<UDN>uuid:box-" + box.get("mac").getAsString() + "</UDN></device></root>";
            case "/RemoteControl/KeyHandling/sendKey":
            case "/RemoteControl/KeyHandling/sendKBKey": {
                String key = q.containsKey("key") ? q.get("key") : q.get("charCode");
                synchronized (b.keys) {
                    b.keys.add(key);
                }
                if ("volume_up".equals(key)) b.volume = Math.min(100, b.volume + 1);
                if ("volume_down".equals(key)) b.volume = Math.max(0, b.volume - 1);
                if ("mute".equals(key)) b.muted = !b.muted;
                return "\"OK\"";
            }
            case "/RemoteControl/Volume/get": {
                JsonObject v = new JsonObject();
                v.addProperty("volume", b.volume);
                v.addProperty("muted", b.muted);
                return v;
            }
            case "/TS/Channels/zap":
                b.channel = q.get("channelId");
                return "\"OK\"";
            case "/TS/Cast/content":
                b.cast = q.get("param");
                return "\"OK\"";
            default:
                if (!path.startsWith("/TS/Apps/")) return null;
                b.app = q.get("app");
                return "\"OK\"";
        }
    }

    // ---- plumbing

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                q.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
