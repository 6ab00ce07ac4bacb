// Stand-in for the game server (the SDK's gateway), in memory.
package com.zalvovan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game server (the SDK's gateway, res/xml/nmconfiguration.xml's gatewayUrl):
 * plain HTTP on 127.0.0.1:18080, everything in memory. One context per path, each a method that
 * gets the request's query and form parameters and returns the JSON reply:
 * /signin finds or creates the player and issues a game token; /log/platform records platform
 * logs; /profile gives the player's linked Twitter profile (linkTwitter links one);
 * /transfer/code gives (GET) or registers (POST) the player's transfer code and password,
 * /transfer/verify checks a code and password and issues a seq, /transfer loads the verified
 * player onto a device. /terms gives (GET) the terms items with the player's agreements and
 * purchase-limit level, or stores (POST) the player's agreements and push settings.
 * /file/talk/<gameCode>/<roomTag> takes a talk media upload (talkFile), served back under /files/.
 */
public class GameServer {
    public static final int PORT = 18080;
    static final String BASE_URL = "http://127.0.0.1:" + PORT;
    static final String DEFAULT_REGION = "KR";

    private static GameServer instance;
    /** playerId → the game token last issued to that player. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    final Map<String, Player> players = new ConcurrentHashMap<>();
    final Map<String, String> playerIdByDevice = new ConcurrentHashMap<>();
    private final AtomicLong lastPlayerId = new AtomicLong(100000);
    private final AtomicLong lastTransferSeq = new AtomicLong();
    /** Download path → content type and bytes of each talk file uploaded and its thumbnails. */
    final Map<String, Map.Entry<String, byte[]>> files = new ConcurrentHashMap<>();
    private final AtomicLong lastFileId = new AtomicLong();
    /** The parameters of every platform log received, in order. */
    public final List<Map<String, String>> platformLogs = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    static class Player {
        final String playerId;
        String region = DEFAULT_REGION;
        /** Channel name (e.g. "twitter") → the values sign-in gives for it. */
        final Map<String, Map<String, Object>> channels = new ConcurrentHashMap<>();
        /** The linked Twitter account's profile, as /profile gives it; null when none is linked. */
        Map<String, Object> twitterProfile;
        /** The transfer code this player registered and its password; null before registering. */
        String transferCode;
        String transferPassword;
        /** The seq the last right verify of that code issued; 0 when none is open. */
        long transferSeq;
        /** Terms code → agreed, and push setting (noticeAllow, ...) → allowed, as /terms got them. */
        final Map<String, Boolean> agreements = new ConcurrentHashMap<>();
        final Map<String, Boolean> pushAllow = new ConcurrentHashMap<>();

        Player(String playerId) {
            this.playerId = playerId;
        }
    }

    interface Handler {
        JSONObject handle(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    public static synchronized GameServer start() {
        if (instance == null) {
            try {
                instance = new GameServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    /**
     * True when gameToken is the token last issued to playerId.
     */
    public static boolean checkToken(String playerId, String gameToken) {
        return playerId != null && gameToken != null && gameToken.equals(tokens.get(playerId));
    }

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        route("/signin", this::signin);
        route("/log/platform", this::platformLog);
        route("/profile", this::profile);
        route("/transfer/code", this::transferCode);
        route("/transfer/verify", this::transferVerify);
        route("/transfer", this::transfer);
        route("/terms", this::terms);
        route("/file/talk/", this::talkFile);
        server.createContext("/files/", this::download);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void route(String path, final Handler handler) {
        server.createContext(path, exchange -> {
            try {
                JSONObject reply = handler.handle(exchange, params(exchange));
                send(exchange, 200, reply.toString());
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e));
            }
        });
    }

    /**
     * The player of the given playerId if there is one, else the device's player, else a new
     * one; the device is then bound to that player and a fresh game token issued.
     */
    private JSONObject signin(HttpExchange exchange, Map<String, String> params) throws Exception {
        String gameCode = params.get("gameCode");
        String deviceKey = params.get("deviceKey");
        String playerId = params.get("playerId");
        if (isEmpty(gameCode) || isEmpty(deviceKey)) {
            return reply(1, "gameCode and deviceKey are required");
        }

        Player player;
        if (!isEmpty(playerId)) {
            player = players.get(playerId);
            if (player == null) {
                return reply(2, "unknown playerId " + playerId);
            }
        } else if (playerIdByDevice.containsKey(deviceKey)) {
            player = players.get(playerIdByDevice.get(deviceKey));
        } else {
            player = new Player(String.valueOf(lastPlayerId.incrementAndGet()));
            players.put(player.playerId, player);
        }
        playerIdByDevice.put(deviceKey, player.playerId);

        String gameToken = UUID.randomUUID().toString();
        tokens.put(player.playerId, gameToken);

        JSONObject urls = new JSONObject();
        urls.put("tcpSessionUrl", "127.0.0.1:" + TalkServer.PORT);
        urls.put("fileServerUrl", BASE_URL);
        urls.put("ja1Url", BASE_URL);
        urls.put("twitterUrl", BASE_URL);
        urls.put("termsUrl", BASE_URL);
        urls.put("platformLogUrl", BASE_URL + "/log/platform");
        urls.put("talkFileUploadMaxSize", "10");
        urls.put("talkProhibitedMark", "*");

        JSONObject channels = new JSONObject();
        for (Map.Entry<String, Map<String, Object>> channel : player.channels.entrySet()) {
            channels.put(channel.getKey(), new JSONObject(channel.getValue()));
        }

        return reply(0, "OK")
                .put("playerId", player.playerId)
                .put("gameToken", gameToken)
                .put("region", player.region)
                .put("urls", urls)
                .put("channels", channels);
    }

    private JSONObject platformLog(HttpExchange exchange, Map<String, String> params) throws Exception {
        platformLogs.add(params);
        return reply(0, "OK");
    }

    /**
     * Links a Twitter account to the player: /profile then gives its profile, and the player's
     * next sign-in gives the "twitter" channel values authToken, authTokenSecret and userId (the
     * twitterId).
     */
    public void linkTwitter(String playerId, String twitterId, String screenName, String nickname,
            String profileImageURL, String authToken, String authTokenSecret) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("playerId", playerId);
        profile.put("twitterId", twitterId);
        profile.put("screenName", screenName);
        profile.put("nickname", nickname);
        profile.put("profileImageURL", profileImageURL);
        Map<String, Object> values = new HashMap<>();
        values.put("authToken", authToken);
        values.put("authTokenSecret", authTokenSecret);
        values.put("userId", twitterId);

        Player player = players.get(playerId);
        player.twitterProfile = profile;
        player.channels.put("twitter", values);
    }

    /**
     * The player's linked Twitter profile under "profile", left out when none is linked; the
     * gameToken must be the one last issued to the player.
     */
    private JSONObject profile(HttpExchange exchange, Map<String, String> params) throws Exception {
        String playerId = params.get("playerId");
        if (!checkToken(playerId, params.get("gameToken"))) {
            return reply(3, "invalid gameToken");
        }
        JSONObject reply = reply(0, "OK");
        Map<String, Object> twitterProfile = players.get(playerId).twitterProfile;
        if (twitterProfile != null) {
            reply.put("profile", new JSONObject(twitterProfile));
        }
        return reply;
    }

    /**
     * GET gives the caller's registered code (none before registering); POST registers
     * transferCode with its password for the caller, unless another player holds that code.
     */
    private JSONObject transferCode(HttpExchange exchange, Map<String, String> params) throws Exception {
        Player player = caller(params);
        if (player == null) {
            return reply(3, "invalid gameToken");
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            return reply(0, "OK").put("transferCode", player.transferCode);
        }

        String code = params.get("transferCode");
        String password = params.get("password");
        if (isEmpty(code) || isEmpty(password)) {
            return reply(1, "transferCode and password are required");
        }
        Player holder = playerByTransferCode(code);
        if (holder != null && holder != player) {
            return reply(4, "transferCode in use");
        }
        player.transferCode = code;
        player.transferPassword = password;
        player.transferSeq = 0;
        return reply(0, "OK");
    }

    /**
     * With the right transferCode and password, issues a seq for loading the code's player and
     * gives that player's playerID, seq and region.
     */
    private JSONObject transferVerify(HttpExchange exchange, Map<String, String> params) throws Exception {
        if (caller(params) == null) {
            return reply(3, "invalid gameToken");
        }
        Player player = playerByTransferCode(params.get("transferCode"));
        if (player == null || !player.transferPassword.equals(params.get("password"))) {
            return reply(5, "wrong transferCode or password");
        }

        player.transferSeq = lastTransferSeq.incrementAndGet();
        JSONObject previousData = new JSONObject()
                .put("playerID", player.playerId)
                .put("seq", player.transferSeq)
                .put("region", player.region);
        return reply(0, "OK").put("previousData", previousData);
    }

    /**
     * Loads transferId's player onto the device nmDeviceKey when transferSeq is the seq its last
     * verify issued: the seq is used up and the device is bound to that player, so its sign-ins
     * are that player's.
     */
    private JSONObject transfer(HttpExchange exchange, Map<String, String> params) throws Exception {
        if (caller(params) == null) {
            return reply(3, "invalid gameToken");
        }
        String transferId = params.get("transferId");
        String deviceKey = params.get("nmDeviceKey");
        if (isEmpty(transferId) || isEmpty(deviceKey)) {
            return reply(1, "transferId and nmDeviceKey are required");
        }
        Player player = players.get(transferId);
        if (player == null || player.transferSeq == 0
                || !String.valueOf(player.transferSeq).equals(params.get("transferSeq"))) {
            return reply(6, "transfer not verified");
        }

        player.transferSeq = 0;
        playerIdByDevice.put(deviceKey, player.playerId);
        return reply(0, "OK").put("playerId", player.playerId);
    }

    /** The game's terms items: code, type (1 terms of service, 2 location info, 3 COPPA, 4 purchase limit), title. */
    private static final String[][] TERMS = {
            {"TOS", "1", "Terms of service"},
            {"LOCATION", "2", "Location-based ads"},
            {"COPPA", "3", "Parental consent (COPPA)"},
            {"BUY_LIMIT", "4", "Purchase limit"}};

    /**
     * POST first stores the agreements (JSON text, code → boolean) and the push settings sent.
     * Both methods then give the terms items (on GET only those of termsCode and type when sent;
     * an error when none is left), the player's agreements and purchase-limit level (1 once
     * BUY_LIMIT is agreed, else 0).
     */
    private JSONObject terms(HttpExchange exchange, Map<String, String> params) throws Exception {
        Player player = caller(params);
        if (player == null) {
            return reply(3, "invalid gameToken");
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            JSONObject agreements = new JSONObject(params.get("agreements"));
            for (Iterator<String> codes = agreements.keys(); codes.hasNext(); ) {
                String code = codes.next();
                player.agreements.put(code, agreements.getBoolean(code));
            }
            for (String key : new String[] {"noticeAllow", "gameAllow", "nightNoticeAllow"}) {
                if (params.containsKey(key)) {
                    player.pushAllow.put(key, Boolean.parseBoolean(params.get(key)));
                }
            }
        }

        JSONArray terms = new JSONArray();
        for (String[] item : TERMS) {
            if ((params.get("termsCode") == null || item[0].equals(params.get("termsCode")))
                    && (params.get("type") == null || item[1].equals(params.get("type")))) {
                terms.put(new JSONObject().put("code", item[0]).put("type", Integer.parseInt(item[1]))
                        .put("title", item[2]));
            }
        }
        if (terms.length() == 0) {
            return reply(7, "no terms of termsCode " + params.get("termsCode") + ", type " + params.get("type"));
        }
        return reply(0, "OK")
                .put("terms", terms)
                .put("agreements", new JSONObject(player.agreements))
                .put("buyLimitLevel", Boolean.TRUE.equals(player.agreements.get("BUY_LIMIT")) ? 1 : 0);
    }

    /**
     * The push settings /terms last got for the player (noticeAllow, gameAllow,
     * nightNoticeAllow), each left out until one is sent.
     */
    public Map<String, Boolean> getPushAllow(String playerId) {
        return players.get(playerId).pushAllow;
    }

    /**
     * The player of playerId when gameToken is the token last issued to it, else null.
     */
    private Player caller(Map<String, String> params) {
        String playerId = params.get("playerId");
        return checkToken(playerId, params.get("gameToken")) ? players.get(playerId) : null;
    }

    private Player playerByTransferCode(String code) {
        for (Player player : players.values()) {
            if (player.transferCode != null && player.transferCode.equals(code)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Talk media upload to /file/talk/<gameCode>/<roomTag>: a multipart form from the player
     * whose PID and AuthToken headers match, with the parts type (the MIME type) and file, and
     * for an image thumbnailInfo entries whose typeName picks a width from thumbnailType. Keeps
     * the file and, for an image, each thumbnail scaled down to that width (a video gets none),
     * under /files/<gameCode>/<roomTag>/<n>; akamai is false, as no CDN serves them.
     */
    private JSONObject talkFile(HttpExchange exchange, Map<String, String> params) throws Exception {
        if (!checkToken(exchange.getRequestHeaders().getFirst("PID"), exchange.getRequestHeaders().getFirst("AuthToken"))) {
            return reply(3, "invalid gameToken");
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int boundaryAt = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || boundaryAt < 0) {
            return reply(1, "multipart/form-data with a boundary is required");
        }

        // ISO-8859-1 keeps one char per byte, so the file part turns back into its bytes.
        String body = "\r\n" + new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("\r\n--" + contentType.substring(boundaryAt + 9)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(headersEnd, 0)));
            if (name.find()) {
                parts.put(name.group(1), part.substring(headersEnd + 4));
            }
        }
        String type = parts.get("type");
        if (isEmpty(type) || !parts.containsKey("file")) {
            return reply(1, "type and file are required");
        }
        byte[] bytes = parts.get("file").getBytes(StandardCharsets.ISO_8859_1);

        String path = "/files/" + exchange.getRequestURI().getRawPath().substring("/file/talk/".length())
                + "/" + lastFileId.incrementAndGet();
        JSONArray thumbnails = new JSONArray();
        if (type.startsWith("image/")) {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                return reply(4, "file is not a readable " + type);
            }
            Map<String, Integer> widths = new HashMap<>();
            JSONArray thumbnailTypes = new JSONArray(parts.getOrDefault("thumbnailType", "[]"));
            for (int i = 0; i < thumbnailTypes.length(); i++) {
                widths.put(thumbnailTypes.getJSONObject(i).getString("typeName"), thumbnailTypes.getJSONObject(i).getInt("width"));
            }
            JSONArray thumbnailInfo = new JSONArray(parts.getOrDefault("thumbnailInfo", "[]"));
            for (int i = 0; i < thumbnailInfo.length(); i++) {
                int width = Math.min(image.getWidth(), widths.getOrDefault(thumbnailInfo.getJSONObject(i).getString("typeName"), image.getWidth()));
                int height = Math.max(1, image.getHeight() * width / image.getWidth());
                BufferedImage thumbnail = new BufferedImage(width, height,
                        "image/png".equals(type) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                thumbnail.createGraphics().drawImage(image, 0, 0, width, height, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(thumbnail, type.substring("image/".length()), out);
                files.put(path + "/thumbnail" + i, Map.entry(type, out.toByteArray()));
                thumbnails.put(new JSONObject().put("thumbnailDownloadUrl", BASE_URL + path + "/thumbnail" + i));
            }
        }
        files.put(path, Map.entry(type, bytes));

        JSONObject file = new JSONObject()
                .put("fileDownloadUrl", BASE_URL + path)
                .put("type", type)
                .put("fileSize", bytes.length)
                .put("thumbnails", thumbnails);
        return reply(0, "OK").put("resultData", new JSONObject()
                .put("files", new JSONArray().put(file))
                .put("akamai", false));
    }

    /**
     * Serves a file or thumbnail kept by talkFile at its download path.
     */
    private void download(HttpExchange exchange) throws IOException {
        Map.Entry<String, byte[]> file = files.get(exchange.getRequestURI().getRawPath());
        if (file == null) {
            send(exchange, 404, "not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", file.getKey());
        exchange.sendResponseHeaders(200, file.getValue().length);
        OutputStream out = exchange.getResponseBody();
        out.write(file.getValue());
        out.close();
    }

    static JSONObject reply(int errorCode, String message) throws Exception {
        return new JSONObject().put("errorCode", errorCode).put("message", message);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The query parameters and, for a form-encoded body, the body's; any other body is left
     * unread.
     */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
