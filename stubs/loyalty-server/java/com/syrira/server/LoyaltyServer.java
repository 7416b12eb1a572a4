/*
 * Stand-in for the game's loyalty server: a small working HTTP server (JDK com.sun.net.httpserver)
 * on 127.0.0.1 that answers every endpoint of the Syrira SDK's REST client (ApiClient /
 * EventTracker) from the data file it ships,
 * loyalty-server/data.json on the classpath, and keeps state in memory per instance.
 *
 * Endpoints (under /v1/): GET start, GET loyalty, GET query/detailView, GET query/items,
 * GET notifications, POST notifications/seen, POST events, POST redemptions,
 * POST redemptions/{id}/complete, GET scratch/{id}, POST scratch/{id}/complete,
 * POST scratch/{id}/claim, GET objectives/{offerId}, POST objectives/steps/{id}/claim.
 * Assets: GET /img/<name>-<rrggbb>.png is a 64x64 PNG made on the fly (a filled circle of that
 * colour on transparent; a rounded square when the name starts with bg, btn, card, scratcher or
 * completed; grey when the name has no colour), GET /sound/<name>.wav a short silent WAV
 * (sent as application/octet-stream, see handle()); with the query "?chunked" it is sent chunked.
 * Every other response carries Content-Length. Unknown path or method: 404 {"message","code":"not_found"};
 * a body that is not the expected JSON: 400 {"message","code":"bad_request"}.
 *
 * Data: asset URLs are written with the placeholder "{base}", replaced by rootUrl() when served.
 * "timeLeft" is a duration in ms counted from server start (e.g. 86400000 = one day after start),
 * served as the epoch-ms deadline startTime + timeLeft; a negative value is served as -1 ("action
 * needed"). Reward groups keep their "rewards" and "assets.detailView" in the data; those are
 * served by query/items and query/detailView only (GET loyalty and GET objectives leave them out).
 * "scratches" holds one scratch per SCRATCH offer (scratch id = offer id) with its detailView and
 * "winPoints"; a scratch wins when one of its gridIcons has "win": true and "count" >= 3.
 *
 * State:
 * - points: "balances.points" {total, current}; a claimed points reward, step or won scratch adds
 *   its amount to both. A reward that becomes "claimed" also gets notifications 0.
 * - POST redemptions: a "points" reward is redeemed at once (redemption "complete", reward
 *   "claimed", points added); an "item" reward gives a "pending" redemption and stays "active"
 *   until POST redemptions/{id}/complete: successful=true makes the redemption "complete" and the
 *   reward "claimed", successful=false makes the redemption "failed" and leaves the reward active.
 *   A claimed reward answers 409 "already_claimed"; completing a non-pending one 409 "not_pending".
 * - Notifications. Rule: the unseen count (GET notifications, GET start, unseenCount()) is the sum
 *   of every "notifications" field inside each offer whose status is "active": the offer's own,
 *   its reward groups', their rewards', its groups' and their steps' rewards' (assets not looked
 *   at). POST notifications/seen zeroes the "notifications" of each id of the kind its type names:
 *   OFFER = offers (the offer's own count only), REWARD = rewards, REWARD_GROUP = reward groups,
 *   GROUP = objective/quest groups; unknown ids are skipped, {"seen": ids found}.
 * - Scratch: "pending" -> complete decides "win"/"lose" -> claim (deciding first if still pending)
 *   makes the offer "inactive" (notifications 0) and adds winPoints on a win; a second claim is
 *   409 "not_claimable". Answers: "completed_points" (a win), "completed" (a loss).
 * - Objectives: claiming a "completed" step makes it and its reward "claimed" and adds the reward
 *   amount (points rewards); its group's notifications = its steps still "completed", currentStep
 *   = first unclaimed step, and the group becomes "completed" once all are claimed. Any other
 *   step: 409 {"message","code":"not_claimable"}.
 * - POST events: the body's sessions (a JSON array) are appended to events().
 *
 * Test controls: requests(), lastHeaders(), events(), currentPoints(), totalPoints(),
 * rewardStatus(id), failNextWith(status), answerNext(path, body), unseenCount(), data(). One lock
 * (this) guards all state.
 * main(args): starts on port args[0] (default 0 = free port) and prints baseUrl().
 */
package com.syrira.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class LoyaltyServer {

    private static final String DATA = "loyalty-server/data.json";

    /** An answer other than 200: status, code and message of the error body. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final JSONObject data;
    private final Map<String, JSONObject> offers = new LinkedHashMap<>();
    private final Map<String, JSONObject> rewardGroups = new HashMap<>();
    private final Map<String, JSONObject> rewards = new HashMap<>();
    private final Map<String, JSONObject> groups = new HashMap<>();
    private final Map<String, JSONObject> steps = new HashMap<>();
    private final Map<JSONObject, JSONObject> groupOf = new HashMap<>(); // step -> its group
    private final Map<String, JSONObject> scratches = new HashMap<>();
    private final Set<String> claimedScratches = new HashSet<>();
    private final Map<String, JSONObject> redemptions = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final JSONArray events = new JSONArray();
    private Map<String, String> lastHeaders = new HashMap<>();
    private long total;
    private long current;
    private int failNext;
    private final Map<String, String> answers = new HashMap<>();
    private long startMs = System.currentTimeMillis();
    private HttpServer server;

    /** Loads loyalty-server/data.json from the classpath. */
    public LoyaltyServer() {
        try (InputStream in = LoyaltyServer.class.getClassLoader().getResourceAsStream(DATA)) {
            if (in == null) throw new IllegalStateException("missing resource " + DATA);
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject points = data.getJSONObject("balances").getJSONObject("points");
            total = points.getLong("total");
            current = points.getLong("current");
            JSONArray list = data.getJSONArray("offers");
            for (int i = 0; i < list.length(); i++) {
                JSONObject offer = list.getJSONObject(i);
                offers.put(offer.getString("id"), offer);
                for (JSONObject rg : objects(offer.optJSONArray("rewardGroups"))) {
                    rewardGroups.put(rg.getString("id"), rg);
                    for (JSONObject r : objects(rg.optJSONArray("rewards"))) rewards.put(r.getString("id"), r);
                }
                for (JSONObject g : objects(offer.optJSONArray("groups"))) {
                    groups.put(g.getString("id"), g);
                    for (JSONObject s : objects(g.optJSONArray("steps"))) {
                        steps.put(s.getString("id"), s);
                        groupOf.put(s, g);
                        JSONObject r = s.optJSONObject("reward");
                        if (r != null) rewards.put(r.getString("id"), r);
                    }
                }
            }
            for (JSONObject s : objects(data.optJSONArray("scratches"))) scratches.put(s.getString("id"), s);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load " + DATA, e);
        }
    }

    // ---- lifecycle ----

    /** Binds 127.0.0.1 on a free port and starts serving; returns the port. */
    public int start() throws IOException { return bind(0); }

    private synchronized int bind(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        startMs = System.currentTimeMillis();
        server.start();
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/v1/", the SDK's base URL. */
    public String baseUrl() { return rootUrl() + "/v1/"; }

    /** "http://127.0.0.1:PORT", what "{base}" in the data becomes. */
    public String rootUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { if (server != null) server.stop(0); }

    public static void main(String[] args) throws IOException {
        LoyaltyServer s = new LoyaltyServer();
        s.bind(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    // ---- test controls ----

    /** Every request received, in order, as "METHOD /raw/path?rawQuery". */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** Headers of the last request, names lowercased, repeated values joined with ",". */
    public synchronized Map<String, String> lastHeaders() { return new HashMap<>(lastHeaders); }

    /** All sessions received by POST events, in order (a new array holding them). */
    public synchronized JSONArray events() {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < events.length(); i++) copy.put(events.opt(i));
        return copy;
    }

    public synchronized long currentPoints() { return current; }

    public synchronized long totalPoints() { return total; }

    /** "active" or "claimed"; null for an unknown reward id. */
    public synchronized String rewardStatus(String rewardId) {
        JSONObject r = rewards.get(rewardId);
        return r == null ? null : r.optString("status", null);
    }

    /** The next request, whatever it is, answers this status with {"message":"restart","code":"restart"}. */
    public synchronized void failNextWith(int status) { failNext = status; }

    /** The next request to this path (e.g. "/v1/query/items") answers 200 with this body instead. */
    public synchronized void answerNext(String path, String body) { answers.put(path, body); }

    /** The data the answers are made from: a test may change its theme, card (none: GET loyalty sends none) or offers' fields. */
    public synchronized JSONObject data() { return data; }

    /** The unseen count that GET notifications reports (see the rule above). */
    public synchronized int unseenCount() {
        int n = 0;
        for (JSONObject o : offers.values()) if ("active".equals(o.optString("status"))) n += countNotifications(o);
        return n;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            requests.add(method + " " + ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                headers.put(h.getKey().toLowerCase(Locale.ROOT), String.join(",", h.getValue()));
            lastHeaders = headers;
            byte[] body = ex.getRequestBody().readAllBytes();
            if (failNext != 0) {
                int status = failNext;
                failNext = 0;
                throw new ApiError(status, "restart", "restart");
            }
            if (method.equals("GET") && path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring(5, path.length() - 4);
                send(ex, 200, "image/png", png(name));
            } else if (method.equals("GET") && path.startsWith("/sound/") && path.endsWith(".wav")) {
                // Not audio/wav: the JDK's URLConnection.getContent() (ResourceDownloader calls it)
                // would read the whole stream into an audio clip, leaving nothing to save.
                byte[] wav = wav();
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, "chunked".equals(rawQuery) ? 0 : wav.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(wav);
                }
            } else if (answers.containsKey(path)) {
                send(ex, 200, "application/json", answers.remove(path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/")) {
                JSONObject res = api(method, path.substring(4), params(rawQuery), body);
                send(ex, 200, "application/json", res.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                throw new ApiError(404, "not_found", "No such path: " + path);
            }
        } catch (ApiError e) {
            sendError(ex, e.status, e.code, e.getMessage());
        } catch (JSONException | RuntimeException e) {
            sendError(ex, 500, "internal", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void sendError(HttpExchange ex, int status, String code, String message) throws IOException {
        String body;
        try {
            body = new JSONObject().put("message", message).put("code", code).toString();
        } catch (JSONException e) {
            body = "{\"message\":\"error\",\"code\":\"" + code + "\"}";
        }
        send(ex, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Always a fixed Content-Length, never chunked. */
    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return q;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private JSONObject api(String method, String path, Map<String, String> query, byte[] body) throws ApiError, JSONException {
        String[] segments = path.split("/");
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (get && path.equals("start")) {
            return new JSONObject().put("enabled", data.getBoolean("enabled")).put("theme", serve(data.getJSONObject("theme")))
                    .put("notifications", new JSONObject().put("total", unseenCount()));
        } else if (get && path.equals("loyalty")) {
            JSONArray tactics = new JSONArray();
            for (JSONObject o : offers.values()) tactics.put(offerOut(o));
            return new JSONObject().put("tactics", tactics).put("card", serve(data.optJSONObject("card")))
                    .put("balances", new JSONObject().put("points", new JSONObject().put("total", total).put("current", current)));
        } else if (get && path.equals("query/detailView")) {
            JSONObject owner = rewardGroups.containsKey(query.get("id")) ? rewardGroups.get(query.get("id")) : offers.get(query.get("id"));
            if (owner == null) throw notFound("No reward group " + query.get("id"));
            JSONObject assets = owner.optJSONObject("assets");
            JSONObject dv = assets == null ? null : assets.optJSONObject("detailView");
            return new JSONObject().put("assets", new JSONObject().put("detailView", dv == null ? new JSONObject() : serve(dv)));
        } else if (get && path.equals("query/items")) {
            JSONArray items = new JSONArray();
            String ids = query.getOrDefault("ids", "");
            for (String id : ids.isEmpty() ? new String[0] : ids.split(",")) {
                JSONObject rg = rewardGroups.get(id);
                if (rg == null) throw notFound("No reward group " + id);
                JSONArray rs = rg.optJSONArray("rewards");
                items.put(new JSONObject().put("id", id).put("rewards", serve(rs == null ? new JSONArray() : rs)));
            }
            return new JSONObject().put("items", items);
        } else if (get && path.equals("notifications")) {
            return new JSONObject().put("notifications", new JSONObject().put("total", unseenCount()));
        } else if (post && path.equals("notifications/seen")) {
            return seen(object(body));
        } else if (post && path.equals("events")) {
            JSONArray sessions;
            try {
                sessions = new JSONArray(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new ApiError(400, "bad_request", "events body must be a JSON array of sessions");
            }
            for (int i = 0; i < sessions.length(); i++) events.put(sessions.get(i));
            return new JSONObject().put("received", sessions.length());
        } else if (post && path.equals("redemptions")) {
            return startRedemption(object(body));
        } else if (post && segments.length == 3 && segments[0].equals("redemptions") && segments[2].equals("complete")) {
            return completeRedemption(segments[1], object(body));
        } else if (segments.length >= 2 && segments[0].equals("scratch") && scratches.containsKey(segments[1])) {
            JSONObject sc = scratches.get(segments[1]);
            if (get && segments.length == 2) {
                return new JSONObject().put("assets", new JSONObject().put("detailView", serve(sc.getJSONObject("detailView"))))
                        .put("scratch", scratchOut(sc));
            } else if (post && segments.length == 3 && segments[2].equals("complete")) {
                object(body);
                decide(sc);
                return new JSONObject().put("scratch", scratchOut(sc));
            } else if (post && segments.length == 3 && segments[2].equals("claim")) {
                object(body);
                return claimScratch(sc);
            }
        } else if (get && segments.length == 2 && segments[0].equals("objectives")) {
            JSONObject offer = offers.get(segments[1]);
            if (offer == null || objects(offer.optJSONArray("groups")).isEmpty()) throw notFound("No objectives offer " + segments[1]);
            return offerOut(offer);
        } else if (post && segments.length == 4 && segments[0].equals("objectives") && segments[1].equals("steps") && segments[3].equals("claim")) {
            object(body);
            return claimStep(segments[2]);
        }
        throw notFound("No endpoint " + method + " /v1/" + path);
    }

    // ---- endpoint logic ----

    private JSONObject seen(JSONObject body) throws ApiError, JSONException {
        JSONArray ids = body.optJSONArray("ids");
        Map<String, JSONObject> kind;
        switch (body.optString("type")) {
            case "OFFER": kind = offers; break;
            case "REWARD": kind = rewards; break;
            case "REWARD_GROUP": kind = rewardGroups; break;
            case "GROUP": kind = groups; break;
            default: throw new ApiError(400, "bad_request", "type must be OFFER, REWARD, REWARD_GROUP or GROUP");
        }
        if (ids == null) throw new ApiError(400, "bad_request", "ids must be an array");
        int n = 0;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject o = kind.get(ids.optString(i));
            if (o != null) {
                o.put("notifications", 0);
                n++;
            }
        }
        return new JSONObject().put("seen", n);
    }

    private JSONObject startRedemption(JSONObject body) throws ApiError, JSONException {
        JSONObject reward = rewards.get(body.optString("rewardId"));
        if (reward == null) throw notFound("No reward " + body.optString("rewardId"));
        if ("claimed".equals(reward.optString("status"))) throw new ApiError(409, "already_claimed", "Reward already claimed");
        String id = "r-" + (redemptions.size() + 1);
        boolean points = "points".equals(reward.optString("type", "points"));
        JSONObject r = new JSONObject().put("id", id).put("status", points ? "complete" : "pending").put("rewardId", reward.getString("id"));
        redemptions.put(id, r);
        if (points) claimReward(reward);
        return new JSONObject().put("redeem", new JSONObject().put("redemption", new JSONObject(r.toString())));
    }

    private JSONObject completeRedemption(String id, JSONObject body) throws ApiError, JSONException {
        JSONObject r = redemptions.get(id);
        if (r == null) throw notFound("No redemption " + id);
        if (!(body.opt("successful") instanceof Boolean)) throw new ApiError(400, "bad_request", "successful must be a boolean");
        if (!"pending".equals(r.getString("status"))) throw new ApiError(409, "not_pending", "Redemption is " + r.getString("status"));
        if (body.getBoolean("successful")) {
            r.put("status", "complete");
            claimReward(rewards.get(r.getString("rewardId")));
        } else {
            r.put("status", "failed");
        }
        return new JSONObject().put("redemption", new JSONObject(r.toString()));
    }

    /** Marks a reward claimed and seen; a points reward adds its amount. Returns whether it was points. */
    private boolean claimReward(JSONObject reward) throws JSONException {
        reward.put("status", "claimed").put("notifications", 0);
        boolean points = "points".equals(reward.optString("type", "points"));
        if (points) addPoints(reward.optLong("amount"));
        return points;
    }

    private void addPoints(long amount) {
        current += amount;
        total += amount;
    }

    private void decide(JSONObject sc) throws JSONException {
        if (!"pending".equals(sc.optString("status"))) return;
        boolean win = false;
        for (JSONObject icon : objects(sc.optJSONArray("gridIcons")))
            win |= icon.optBoolean("win") && icon.optInt("count") >= 3;
        sc.put("status", win ? "win" : "lose");
    }

    private JSONObject claimScratch(JSONObject sc) throws ApiError, JSONException {
        String id = sc.getString("id");
        if (!claimedScratches.add(id)) throw new ApiError(409, "not_claimable", "Scratch " + id + " already claimed");
        decide(sc);
        JSONObject offer = offers.get(id);
        if (offer != null) offer.put("status", "inactive").put("notifications", 0);
        String status = "completed";
        if ("win".equals(sc.getString("status"))) {
            long won = sc.optLong("winPoints");
            addPoints(won);
            status = won > 0 ? "completed_points" : "completed_reward";
        }
        return new JSONObject().put("status", status);
    }

    private JSONObject claimStep(String stepId) throws ApiError, JSONException {
        JSONObject step = steps.get(stepId);
        if (step == null) throw notFound("No step " + stepId);
        if (!"completed".equals(step.optString("status")))
            throw new ApiError(409, "not_claimable", "Step " + stepId + " is " + step.optString("status"));
        step.put("status", "claimed");
        JSONObject reward = step.optJSONObject("reward");
        boolean points = reward == null || claimReward(reward);
        JSONObject group = groupOf.get(step);
        List<JSONObject> list = objects(group.optJSONArray("steps"));
        int claimable = 0, firstOpen = -1;
        for (int i = 0; i < list.size(); i++) {
            String st = list.get(i).optString("status");
            if (st.equals("completed")) claimable++;
            if (!st.equals("claimed") && firstOpen < 0) firstOpen = i;
        }
        group.put("notifications", claimable).put("currentStep", firstOpen < 0 ? list.size() - 1 : firstOpen);
        if (firstOpen < 0) group.put("status", "completed");
        return new JSONObject().put("status", points ? "completed_points" : "completed_reward").put("step", serve(step));
    }

    // ---- serving the data ----

    /** A served offer: resolved, reward groups without their rewards and detailView. */
    private JSONObject offerOut(JSONObject offer) throws JSONException {
        JSONObject o = serve(offer);
        for (JSONObject rg : objects(o.optJSONArray("rewardGroups"))) {
            rg.remove("rewards");
            JSONObject assets = rg.optJSONObject("assets");
            if (assets != null) assets.remove("detailView");
        }
        return o;
    }

    private JSONObject scratchOut(JSONObject sc) throws JSONException {
        return new JSONObject().put("id", sc.getString("id")).put("status", sc.getString("status"))
                .put("gridIcons", serve(sc.getJSONArray("gridIcons")));
    }

    /** A deep copy with "{base}" replaced by rootUrl() and "timeLeft" made an epoch-ms deadline. */
    @SuppressWarnings("unchecked")
    private <T> T serve(T v) throws JSONException { return (T) resolve(v); }

    private Object resolve(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v, r = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object x = o.get(k);
                if (k.equals("timeLeft") && x instanceof Number) {
                    long t = ((Number) x).longValue();
                    r.put(k, t < 0 ? -1 : startMs + t);
                } else {
                    r.put(k, resolve(x));
                }
            }
            return r;
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, r = new JSONArray();
            for (int i = 0; i < a.length(); i++) r.put(resolve(a.get(i)));
            return r;
        } else if (v instanceof String) {
            return ((String) v).replace("{base}", rootUrl());
        }
        return v;
    }

    /** Sum of every "notifications" inside v, skipping "assets". */
    private static int countNotifications(Object v) {
        int n = 0;
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            n += o.optInt("notifications");
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!k.equals("assets")) n += countNotifications(o.opt(k));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) n += countNotifications(a.opt(i));
        }
        return n;
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) list.add(a.optJSONObject(i));
        return list;
    }

    /** The request body as a JSON object; an empty body is {}. */
    private static JSONObject object(byte[] body) throws ApiError {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new ApiError(400, "bad_request", "Body is not a JSON object: " + e.getMessage());
        }
    }

    private static ApiError notFound(String message) { return new ApiError(404, "not_found", message); }

    // ---- generated assets ----

    /** 64x64 RGBA PNG: one shape in the name's -rrggbb colour (grey without one) on transparent. */
    static byte[] png(String name) {
        int rgb = name.matches(".*-[0-9a-fA-F]{6}") ? Integer.parseInt(name.substring(name.length() - 6), 16) : 0x9e9e9e;
        boolean square = name.matches("(bg|btn|card|scratcher|completed).*");
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                double px = x + 0.5, py = y + 0.5;
                boolean in;
                if (square) { // rounded square from 2 to 62, corner radius 12
                    double cx = Math.max(14, Math.min(50, px)), cy = Math.max(14, Math.min(50, py));
                    in = px >= 2 && px <= 62 && py >= 2 && py <= 62 && (px - cx) * (px - cx) + (py - cy) * (py - cy) <= 144;
                } else { // circle, centre 32, radius 30
                    in = (px - 32) * (px - 32) + (py - 32) * (py - 32) <= 900;
                }
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
                raw.write(in ? 255 : 0);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 6, 0, 0, 0}); // 8-bit RGBA
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        int len = body.length;
        out.writeBytes(new byte[] {(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        out.writeBytes(t);
        out.writeBytes(body);
        long c = crc.getValue();
        out.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** A silent WAV: PCM 16-bit mono 8000 Hz, 400 zero samples (50 ms). */
    static byte[] wav() {
        int samples = 400, dataLen = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        return b.array();
    }
}
