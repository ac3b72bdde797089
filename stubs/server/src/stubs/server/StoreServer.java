/*
 * The local store server: a stand-in for the store's servers (store, sign-in user lookup, journals, video playlists,
 * annotation sync, and the entitlement/licence server), which can't be had here. One plain JDK 17 program, bound to
 * 127.0.0.1, doing the work from a data folder. It speaks plain HTTP/1.1 itself (one answer per connection) because
 * the JDK's com.sun.net.httpserver refuses a target such as "//101.xml", which the app sends for image-shelf files.
 *
 * Start:      bash stubs/server/start.sh [port] [data-folder]      (defaults: 8080, stubs/server/data)
 * In-process: int port = StoreServer.start(0, dataFolder);  ...  StoreServer.stop(port);
 * App settings (assets/deviceconfig.properties): server.url=http://127.0.0.1:<port>/ (with the trailing slash, as
 * the journal calls append "api/v5.0/..."), server.api.version=api/v1 (any prefix: the store calls are routed by
 * their last path segment), privatekey=<"privatekey" of users.json>. Repeated slashes in a path count as one; an
 * absolute request target (as sent through an HTTP proxy) counts by its path.
 *
 * =========================== WIRE FORMAT (the contract the app's JSONParser codes against) ===========================
 * Requests are POST with a JSON object body unless noted; fields not named here are ignored. Answers are HTTP 200 with
 * one JSON object, with Content-Length and never gzipped. A refused request answers HTTP 200 with only
 *     {"error": "<code>", "message": "<text for the user>"}
 * A body that is not a JSON object gets HTTP 400 and an unknown path HTTP 404, in the same shape.
 *
 * ITEMS (catalogue books, shelf books, issues, articles), every field optional but id:
 *   id (string), name, description, shortTitle, format (int: 2 audio book, 3 video book, 7 EPUB, 8 PDF, 19 journal,
 *   20 article), rating (int), publishedDate, addedDate, categories (category ids, e.g. "1,3"), thumbImageURL,
 *   mediumImageURL, productURL, androidMarketId, productType, itemType (int), subscribed ("1" or "0"), isNew (int),
 *   issueType, extraInfos (object of strings, e.g. {"Author": "..."}), extraMetaInfos (object, e.g. {"Abstract": ".."})
 * shelf books, issues and articles also:
 *   author, fileSize (e.g. "12.5 MB"), bookType (int: 11 library, 12 retail, 13 CP, 16 CP user),
 *   subscriptionStartDate, subscriptionEndDate, entitlementUrl, serverUrl (base of the annotation sync), siteId,
 *   institutionID, uniqueKey, userId, encKey, version (int), productParentId (an issue's journal id, an article's
 *   issue id)
 *
 * SYNC LISTS (synccatalogue, mybookshelf, backIssues, issue) answer
 *   {"syncAnchor": "<ms>", "totalRecords": <int>, "startIndex": <int>, "books": [items], "deleted": ["<id>", ...]}
 *   lastUpdated = the syncAnchor of an earlier answer; "", "null", absent or not a number means everything.
 *   totalRecords counts the items changed after that anchor; books holds those from startIndex (int or string), at
 *   most count of them (all when count is absent); past the end it is empty. deleted: ids dropped from the list after
 *   the anchor. An item has changed when it is new or its JSON differs from what this server instance saw before; on
 *   the first look the data file's modification time stands for its change time.
 *
 * <any>/login        {uname, pass, deviceId}. pass = Base64(AES/ECB/PKCS5Padding(password, key = UTF-8 bytes of
 *                    privatekey)); line breaks in the Base64 are allowed. The device is registered for the user.
 *                    -> {"uId", "accountStatus": "success", "insightsSiteId", "insightsTenantId"} (the last two
 *                    when the user has them). Errors: invalid_credentials; device_limit_exceeded (maxDevices other
 *                    devices are registered).
 * <any>/register     {newusername, newpassword (encrypted as pass), deviceId} -> {"uId", "accountStatus": "success"}
 *                    Errors: invalid_request (blank), user_exists.
 * <any>/deregisterdevice  {uid, deviceId} -> {"deregistered": true}. Error: invalid_user.
 * /webcall/getippuserid   {userId, elanId, name, email, username}: the user whose uid, username, email or elanId
 *                    matches -> {"e": "", "uId", "accountStatus": "success", "institutionId" (when the user has
 *                    one)}; none -> {"e": "invalid_user", "message"}. ("e" is always there; device_revoked and
 *                    device_limit_exceeded are never sent.)
 * <any>/synccatalogue     {lastUpdated, startIndex, count} -> sync list of the catalogue.
 * <any>/mybookshelf       {uid, lastUpdated, startIndex, count} -> sync list of the user's shelf (empty for a uid
 *                    with none).
 * <any>/getcategories     {} -> {"categories": [{"id", "name", "level" (int), "parentId"}]}
 * <any>/bookdownloadurl   {uid, bid} -> {"downloadUrl": "http://127.0.0.1:<port>/download/<token>"} plus "key" and
 *                    "iv" when the shelf entry holds them. Errors: product_not_subscribed (bid not on the uid's
 *                    shelf, nor an issue or article of a journal on it), download_limit_exceeded (more than the
 *                    entry's downloadLimit calls), file_not_found.
 * GET /download/<token>   the book file's bytes as stored.
 * GET or POST <any>/bookshelf?deviceId=..&pageCode=..&uid=..   (the app's time token is not checked)
 *                    pageCode=backIssues&journalId=J -> sync list of J's issues, newest first;
 *                    pageCode=issue&issueId=I -> sync list of I's articles. Both fill productParentId, and
 *                    subscribed "1" when J is on the uid's shelf, else "0".
 *                    pageCode=journal&journalId=J -> {"errorCode": "0", "ipcJournals": {"journal": [{"bookname",
 *                    "publishedDate", "desc", "mediumImageURL"}]}} from J's catalogue item; an id not in the
 *                    catalogue -> HTTP 404.
 * <any>/videobook    {deviceId, uid, videoBookId} -> {"s": 1, "totalRecords": n, "data": [{"videoId" (int), "name",
 *                    "duration" (ms), "streamingSources": {"src"}}]} in playing order; when the book is not on the
 *                    uid's shelf -> {"s": 0, "totalRecords": 0, "data": [], "errorCode": "product_not_subscribed"}.
 * GET or POST /<bookId>.xml  the book's image-shelf configuration, with Last-Modified = the file's time; 404 if none:
 *                    <imageshelf><chapter id="chap_id"><image id="image_id" mediaType="1"><title/><description/>
 *                    <uri/><thumbnail/></image>...</chapter>...</imageshelf>
 * GET /covers/<file>, /media/<path>   image and media files.
 * ENTITLEMENT (licence) server: every path starting with /entitlement or holding /api/1.0/ (device verify, upgrade,
 *                    IPEF pre-entitlement, institutional download URL), whatever the request, answers one line
 *                    {"errorCode": "ES_1006", "timestamp": <ms>}: it always refuses.
 *
 * ANNOTATION SYNC, at the book's serverUrl (else server.url). Each kind keeps its records per owner (userId, else uid):
 *   EPUB bookmarks   /api/v2.0/epub/syncOnlineBookmarks, /api/v2.0/epub/syncOfflineBookmarks   container "bookmarks"
 *   EPUB highlights  /api/v2.0/epub/syncOnlineHighlights, /api/v2.0/epub/syncOfflineHighlights container "highlights"
 *   PDF bookmarks    /webcall/synconlineuserbookmarks, /webcall/syncofflineuserbookmarks        container "bookmarks"
 *   PDF notes        /webcall/synconlineusernotes, /webcall/syncofflineusernotes                container "notes"
 *   Upload (syncOffline*): {userId|uid, <container>: {"insertRecord": [records], "updateRecord": [records with
 *     serverId], "deleteRecord": [{serverId}]}}. An inserted record is stored as sent with a new "serverId" (int) and
 *     "status": "1"; an update replaces the fields of the record with that serverId ("status": "1"); a delete sets its
 *     "status" to "0". -> {"timestamp": "<ms>", <container>: {"insertRecord": [...], "updateRecord": [...],
 *     "deleteRecord": [...]}} holding the stored records (an insert keeps the offlineId it was sent with); unknown
 *     serverIds are left out.
 *   Download (syncOnline*): {userId|uid, lastSyncTime (EPUB) or lastsynctime (PDF), IPCMODALBOOKID (PDF)} ->
 *     {"timestamp": "<ms>", <container>: [records changed after lastSyncTime ("0", absent or not a number: all),
 *     deleted ones with "status": "0"]}; for PDF only the book's (damsId = IPCMODALBOOKID before "_").
 *   Every record also carries "syncTime" (ms of its last change). The next lastSyncTime is an answer's "timestamp".
 *   A download matches local rows by serverId: the offlineId in it is the uploading device's.
 *
 * DATA FOLDER (files are read on every request; "${server}" in them becomes http://127.0.0.1:<port>):
 *   users.json       {"privatekey": "<16, 24 or 32 chars>", "users": [{"uid", "username", "password" (plain), "name",
 *                    "email", "elanId", "insightsSiteId", "insightsTenantId", "institutionId", "maxDevices"}]}
 *   catalogue.json   [items]              categories.json  [{"id", "name", "level", "parentId"}]
 *   shelves.json     {"<uid>": [{"id": "<catalogue id>", shelf fields, "downloadLimit", "key", "iv"}]}: each entry is
 *                    laid over its catalogue item, with userId the uid, subscribed "1" and bookType 12 unless it says
 *                    otherwise.
 *   journals.json    {"<journal id>": {"issues": [issue items, newest first, each with "articles": [article items]]}}
 *   videos.json      {"<video book id>": [videos as in the videobook answer]}
 *   books/<id>.<ext> book files (for an id "<id>_<n>" without a file of its own, the file of <id>)
 *   imageshelf/<id>.xml, covers/, media/
 * State kept in memory per instance: registered users, devices, download counts, annotations, change times.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StoreServer {
    private static final Map<Integer, StoreServer> RUNNING = new ConcurrentHashMap<>();

    private final File data;
    private ServerSocket socket;
    private ExecutorService pool;
    private String base;
    private long clock;
    private int nextServerId = 1;
    private final Map<String, Track> tracks = new HashMap<>();
    private final List<Map<String, Object>> registered = new ArrayList<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> annotations = new HashMap<>();

    /** One answer: status, content type, body and (for files) the modification time. */
    private static final class Reply {
        final int code;
        final String type;
        final byte[] bytes;
        final long modified;

        Reply(int code, String type, byte[] bytes, long modified) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
            this.modified = modified;
        }
    }

    /** Change times of one list: JSON last seen per present id, and the time each id last changed or went. */
    private static final class Track {
        final Map<String, String> text = new HashMap<>();
        final Map<String, Long> time = new HashMap<>();
        boolean loaded;
    }

    private StoreServer(File data) {
        this.data = data;
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one) over the data folder; returns the bound port. */
    public static int start(int port, File dataFolder) throws IOException {
        StoreServer s = new StoreServer(dataFolder);
        s.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "store-server");
            t.setDaemon(true);
            return t;
        });
        int bound = s.socket.getLocalPort();
        s.base = "http://127.0.0.1:" + bound;
        RUNNING.put(bound, s);
        s.pool.execute(() -> {
            while (!s.socket.isClosed()) {
                try {
                    Socket c = s.socket.accept();
                    s.pool.execute(() -> s.serve(c));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return bound;
    }

    /** Stops the server started on that port. */
    public static void stop(int port) {
        StoreServer s = RUNNING.remove(port);
        if (s != null) {
            try {
                s.socket.close();
            } catch (IOException e) {
                // already closed
            }
            s.pool.shutdownNow();
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/data");
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, folder);
        System.out.println("Local store server on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
        new CountDownLatch(1).await();
    }

    /** Reads one request (body by Content-Length or chunked), writes its answer and closes the connection. */
    private void serve(Socket c) {
        try (c) {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                    b.write(in.readNBytes(n));
                }
                body = b.toByteArray();
            } else {
                body = in.readNBytes(num(headers.get("content-length"), 0));
            }
            Reply r;
            try {
                r = reply(request.length > 1 ? request[1] : "/", body);
            } catch (RuntimeException e) {
                r = json(500, error("server_error", String.valueOf(e)));
            }
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            String status = r.code == 200 ? "OK" : r.code == 400 ? "Bad Request" : r.code == 404 ? "Not Found" : "Fail";
            String head = "HTTP/1.1 " + r.code + " " + status + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.bytes.length
                    + (r.modified > 0 ? "\r\nLast-Modified: " + http.format(new Date(r.modified)) : "")
                    + "\r\nConnection: close\r\n\r\n";
            OutputStream out = c.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP; nothing to answer
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch = in.read(); ch != -1 && ch != '\n'; ch = in.read()) {
            if (ch != '\r') b.write(ch);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private Reply reply(String target, byte[] raw) throws IOException {
        target = target.replaceFirst("^[a-zA-Z]+://[^/?]*", "");
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        String name = path.substring(path.lastIndexOf('/') + 1);
        String top = path.length() > 1 ? path.substring(1).split("/")[0] : "";
        if (path.startsWith("/entitlement") || path.contains("/api/1.0/")) {
            String refusal = "{\"errorCode\":\"ES_1006\",\"timestamp\":" + tick() + "}\n";
            return new Reply(200, "application/json", refusal.getBytes(StandardCharsets.UTF_8), 0);
        }
        if (top.equals("download")) {
            String id;
            synchronized (this) {
                id = tokens.get(name);
            }
            return file(id == null ? null : bookFile(id), false);
        }
        if (top.equals("covers") || top.equals("media")) return file(new File(data, path.substring(1)), false);
        if (name.endsWith(".xml") && path.equals("/" + name)) return file(new File(data, "imageshelf/" + name), true);
        Map<String, Object> body = new LinkedHashMap<>();
        for (String pair : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            body.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            Object parsed;
            try {
                parsed = Json.parse(text);
            } catch (RuntimeException e) {
                parsed = null;
            }
            if (!(parsed instanceof Map)) return json(400, error("bad_request", "The body is not a JSON object"));
            body.putAll(map(parsed));
        }
        synchronized (this) {
            Map<String, Object> answer = answer(name, body);
            return answer == null ? json(404, error("not_found", "Nothing at " + path)) : json(200, answer);
        }
    }

    private Map<String, Object> answer(String name, Map<String, Object> body) {
        switch (name) {
            case "login": return login(body);
            case "register": return register(body);
            case "deregisterdevice": return deregister(body);
            case "getippuserid": return ssoUser(body);
            case "synccatalogue":
                return syncList("catalogue", list(load("catalogue.json")), mtime("catalogue.json"), body);
            case "mybookshelf": {
                String uid = str(body, "uid");
                long fileTime = Math.max(mtime("shelves.json"), mtime("catalogue.json"));
                return syncList("shelf:" + uid, shelf(uid), fileTime, body);
            }
            case "getcategories": return obj("categories", list(load("categories.json")));
            case "bookdownloadurl": return downloadUrl(body);
            case "bookshelf": return journalPage(body);
            case "videobook": return videos(body);
            case "syncOnlineBookmarks": return online("epub-bookmarks", "bookmarks", body);
            case "syncOfflineBookmarks": return offline("epub-bookmarks", "bookmarks", body);
            case "syncOnlineHighlights": return online("epub-highlights", "highlights", body);
            case "syncOfflineHighlights": return offline("epub-highlights", "highlights", body);
            case "synconlineuserbookmarks": return online("pdf-bookmarks", "bookmarks", body);
            case "syncofflineuserbookmarks": return offline("pdf-bookmarks", "bookmarks", body);
            case "synconlineusernotes": return online("pdf-notes", "notes", body);
            case "syncofflineusernotes": return offline("pdf-notes", "notes", body);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> login(Map<String, Object> body) {
        Map<String, Object> user = user("username", str(body, "uname"));
        String pass = decrypt(str(body, "pass"));
        if (user == null || pass == null || !pass.equals(user.get("password"))) {
            return error("invalid_credentials", "Invalid user name or password");
        }
        String uid = str(user, "uid");
        String device = str(body, "deviceId");
        Set<String> devs = devices.computeIfAbsent(uid, k -> new HashSet<>());
        int max = num(user.get("maxDevices"), Integer.MAX_VALUE);
        if (device != null && !devs.contains(device) && devs.size() >= max) {
            return error("device_limit_exceeded", "The maximum number of devices is registered for this account");
        }
        if (device != null) devs.add(device);
        Map<String, Object> answer = obj("uId", uid, "accountStatus", "success");
        for (String k : new String[] {"insightsSiteId", "insightsTenantId"}) {
            if (user.get(k) != null) answer.put(k, user.get(k));
        }
        return answer;
    }

    private Map<String, Object> register(Map<String, Object> body) {
        String name = str(body, "newusername");
        String pass = decrypt(str(body, "newpassword"));
        if (name == null || name.trim().isEmpty() || pass == null || pass.isEmpty()) {
            return error("invalid_request", "User name and password are required");
        }
        if (user("username", name) != null) return error("user_exists", "This user name is taken");
        long uid = 1000;
        for (Map<String, Object> u : users()) uid = Math.max(uid, num(u.get("uid"), 0));
        Map<String, Object> user = obj("uid", String.valueOf(uid + 1), "username", name.trim(), "password", pass);
        registered.add(user);
        if (str(body, "deviceId") != null) {
            devices.computeIfAbsent(str(user, "uid"), k -> new HashSet<>()).add(str(body, "deviceId"));
        }
        return obj("uId", user.get("uid"), "accountStatus", "success");
    }

    private Map<String, Object> deregister(Map<String, Object> body) {
        String uid = str(body, "uid");
        if (user("uid", uid) == null) return error("invalid_user", "Unknown user");
        devices.computeIfAbsent(uid, k -> new HashSet<>()).remove(str(body, "deviceId"));
        return obj("deregistered", true);
    }

    private Map<String, Object> ssoUser(Map<String, Object> body) {
        String[][] keys = {{"uid", "userId"}, {"username", "username"}, {"email", "email"}, {"elanId", "elanId"}};
        for (String[] k : keys) {
            Map<String, Object> u = str(body, k[1]) == null ? null : user(k[0], str(body, k[1]));
            if (u == null) continue;
            Map<String, Object> answer = obj("e", "", "uId", u.get("uid"), "accountStatus", "success");
            if (u.get("institutionId") != null) answer.put("institutionId", u.get("institutionId"));
            return answer;
        }
        return obj("e", "invalid_user", "message", "No account matches this sign-in");
    }

    private List<Map<String, Object>> users() {
        Object file = load("users.json");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object u : list(file == null ? null : map(file).get("users"))) all.add(map(u));
        all.addAll(registered);
        return all;
    }

    private Map<String, Object> user(String key, String value) {
        for (Map<String, Object> u : users()) {
            if (value != null && value.trim().equalsIgnoreCase(str(u, key))) return u;
        }
        return null;
    }

    private String decrypt(String text) {
        try {
            String key = str(map(load("users.json")), "privatekey");
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- lists, shelves, downloads

    /** The user's shelf: each entry laid over its catalogue item. */
    private List<Map<String, Object>> shelf(String uid) {
        Map<String, Map<String, Object>> catalogue = byId(list(load("catalogue.json")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> entry : entries(uid)) {
            Map<String, Object> item = new LinkedHashMap<>(catalogue.getOrDefault(str(entry, "id"), Map.of()));
            item.put("userId", uid);
            item.put("subscribed", "1");
            item.putIfAbsent("bookType", 12L);
            item.putAll(entry);
            item.keySet().removeAll(List.of("downloadLimit", "key", "iv"));
            out.add(item);
        }
        return out;
    }

    private List<Map<String, Object>> entries(String uid) {
        Object shelves = load("shelves.json");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object e : list(uid == null || shelves == null ? null : map(shelves).get(uid))) out.add(map(e));
        return out;
    }

    /** The shelf entry that owns the book: its own, or that of the journal it is an issue or article of. */
    private Map<String, Object> owner(String uid, String bookId) {
        Map<String, Map<String, Object>> own = byId(entries(uid));
        if (own.containsKey(bookId)) return own.get(bookId);
        Object journals = load("journals.json");
        for (Map.Entry<String, Object> j : map(journals).entrySet()) {
            for (Object issue : list(map(j.getValue()).get("issues"))) {
                Map<String, Object> i = map(issue);
                if (bookId.equals(str(i, "id")) || byId(list(i.get("articles"))).containsKey(bookId)) {
                    return own.get(j.getKey());
                }
            }
        }
        return null;
    }

    private Map<String, Object> downloadUrl(Map<String, Object> body) {
        String uid = str(body, "uid");
        String bid = str(body, "bid");
        Map<String, Object> entry = bid == null ? null : owner(uid, bid);
        if (entry == null) return error("product_not_subscribed", "This book is not on your shelf");
        if (bookFile(bid) == null) return error("file_not_found", "The book file is not available");
        int count = downloads.merge(uid + "|" + bid, 1, Integer::sum);
        if (count > num(entry.get("downloadLimit"), Integer.MAX_VALUE)) {
            return error("download_limit_exceeded", "Book maximum download limit is exceeded");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, bid);
        Map<String, Object> answer = obj("downloadUrl", base + "/download/" + token);
        for (String k : new String[] {"key", "iv"}) {
            if (entry.get(k) != null) answer.put(k, entry.get(k));
        }
        return answer;
    }

    private File bookFile(String id) {
        File[] files = new File(data, "books").listFiles();
        for (String want : new String[] {id, id.split("_")[0]}) {
            for (File f : files == null ? new File[0] : files) {
                String n = f.getName();
                if (f.isFile() && n.contains(".") && n.substring(0, n.lastIndexOf('.')).equals(want)) return f;
            }
        }
        return null;
    }

    private Map<String, Object> journalPage(Map<String, Object> q) {
        String code = String.valueOf(q.get("pageCode"));
        String journalId = str(q, "journalId");
        Object file = load("journals.json");
        Map<String, Object> journals = file == null ? Map.of() : map(file);
        if (code.equals("journal")) {
            Map<String, Object> j = journalId == null ? null : byId(list(load("catalogue.json"))).get(journalId);
            if (j == null) return null;
            Map<String, Object> info = obj("bookname", j.get("name"), "publishedDate", j.get("publishedDate"),
                    "desc", j.get("description"), "mediumImageURL", j.get("mediumImageURL"));
            return obj("errorCode", "0", "ipcJournals", obj("journal", List.of(info)));
        }
        if (!code.equals("issue") && !code.equals("backIssues")) return error("bad_request", "Unknown pageCode");
        List<Map<String, Object>> items = new ArrayList<>();
        String parent = code.equals("issue") ? str(q, "issueId") : journalId;
        for (Map.Entry<String, Object> j : journals.entrySet()) {
            for (Object o : list(map(j.getValue()).get("issues"))) {
                Map<String, Object> issue = map(o);
                boolean wanted = code.equals("issue") ? str(issue, "id").equals(parent) : j.getKey().equals(parent);
                if (!wanted) continue;
                String subscribed = owner(str(q, "uid"), j.getKey()) != null ? "1" : "0";
                for (Object item : code.equals("issue") ? list(issue.get("articles")) : List.of(issue)) {
                    Map<String, Object> copy = new LinkedHashMap<>(map(item));
                    copy.remove("articles");
                    copy.put("productParentId", parent);
                    copy.put("subscribed", subscribed);
                    items.add(copy);
                }
            }
        }
        return syncList(code + ":" + parent, items, mtime("journals.json"), q);
    }

    private Map<String, Object> videos(Map<String, Object> body) {
        String id = str(body, "videoBookId");
        Object file = load("videos.json");
        if (id == null || owner(str(body, "uid"), id) == null) {
            return obj("s", 0, "totalRecords", 0, "data", List.of(), "errorCode", "product_not_subscribed");
        }
        List<Object> list = list(file == null ? null : map(file).get(id));
        return obj("s", 1, "totalRecords", list.size(), "data", list);
    }

    /** A sync list answer: the items changed after the anchor sent, paged, and the ids dropped after it. */
    private Map<String, Object> syncList(String key, List<Map<String, Object>> items, long fileTime,
            Map<String, Object> body) {
        long anchor = number(body.get("lastUpdated"), -1);
        Track t = tracks.computeIfAbsent(key, k -> new Track());
        Set<String> present = new HashSet<>();
        for (Map<String, Object> item : items) {
            String id = str(item, "id");
            present.add(id);
            String text = Json.write(item);
            if (!text.equals(t.text.put(id, text))) t.time.put(id, t.loaded ? tick() : fileTime);
        }
        for (String id : new ArrayList<>(t.text.keySet())) {
            if (!present.contains(id)) {
                t.text.remove(id);
                t.time.put(id, tick());
            }
        }
        t.loaded = true;
        List<Map<String, Object>> changed = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (t.time.get(str(item, "id")) > anchor) changed.add(item);
        }
        List<String> deleted = new ArrayList<>();
        for (Map.Entry<String, Long> e : t.time.entrySet()) {
            if (!t.text.containsKey(e.getKey()) && e.getValue() > anchor) deleted.add(e.getKey());
        }
        int start = Math.max(0, num(body.get("startIndex"), 0));
        int end = (int) Math.min(changed.size(), (long) start + Math.max(0, num(body.get("count"), changed.size())));
        return obj("syncAnchor", String.valueOf(tick()), "totalRecords", changed.size(), "startIndex", start,
                "books", start < end ? changed.subList(start, end) : List.of(), "deleted", deleted);
    }

    // ---------------------------------------------------------------- annotations

    private List<Map<String, Object>> records(String kind, Map<String, Object> body) {
        String owner = str(body, "userId") != null ? str(body, "userId") : str(body, "uid");
        return annotations.computeIfAbsent(kind + "|" + owner, k -> new ArrayList<>());
    }

    private Map<String, Object> online(String kind, String container, Map<String, Object> body) {
        long since = number(body.get("lastSyncTime"), -1);
        if (kind.startsWith("pdf")) since = number(body.get("lastsynctime"), since);
        String book = str(body, "IPCMODALBOOKID");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : records(kind, body)) {
            boolean ofBook = book == null || !kind.startsWith("pdf") || book.split("_")[0].equals(str(r, "damsId"));
            if (ofBook && number(r.get("syncTime"), 0) > since) out.add(r);
        }
        return obj("timestamp", String.valueOf(tick()), container, out);
    }

    private Map<String, Object> offline(String kind, String container, Map<String, Object> body) {
        List<Map<String, Object>> store = records(kind, body);
        Map<String, Object> sent = body.get(container) instanceof Map ? map(body.get(container)) : Map.of();
        Map<String, Object> done = new LinkedHashMap<>();
        for (String list : new String[] {"insertRecord", "updateRecord", "deleteRecord"}) {
            List<Object> results = new ArrayList<>();
            for (Object o : list(sent.get(list))) {
                Map<String, Object> rec = map(o);
                Map<String, Object> target = null;
                if (list.equals("insertRecord")) {
                    target = new LinkedHashMap<>();
                    store.add(target);
                } else {
                    for (Map<String, Object> r : store) {
                        if (String.valueOf(r.get("serverId")).equals(String.valueOf(rec.get("serverId")))) target = r;
                    }
                    if (target == null) continue;
                }
                long serverId = list.equals("insertRecord") ? nextServerId++ : number(target.get("serverId"), 0);
                if (!list.equals("deleteRecord")) target.putAll(rec);
                target.put("serverId", serverId);
                target.put("status", list.equals("deleteRecord") ? "0" : "1");
                target.put("syncTime", String.valueOf(tick()));
                results.add(new LinkedHashMap<>(target));
            }
            done.put(list, results);
        }
        return obj("timestamp", String.valueOf(tick()), container, done);
    }

    // ---------------------------------------------------------------- helpers

    private synchronized long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    /** A data file parsed, with "${server}" replaced by this server's address; null when it is missing. */
    private Object load(String name) {
        File f = new File(data, name);
        if (!f.isFile()) return null;
        try {
            return Json.parse(Files.readString(f.toPath()).replace("${server}", base));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private long mtime(String name) {
        return new File(data, name).lastModified();
    }

    /** A file of the data folder (with "${server}" replaced when asked), or 404 when it is none. */
    private Reply file(File f, boolean substitute) throws IOException {
        if (f == null || !f.isFile() || !f.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator)) {
            return json(404, error("not_found", "No such file"));
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        if (substitute) {
            String text = new String(bytes, StandardCharsets.UTF_8).replace("${server}", base);
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }
        String n = f.getName().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".xml") ? "application/xml" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".pdf") ? "application/pdf"
                : n.endsWith(".epub") ? "application/epub+zip" : n.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : "application/octet-stream";
        return new Reply(200, type, bytes, f.lastModified());
    }

    private static Reply json(int code, Map<String, Object> answer) {
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        return new Reply(code, "application/json; charset=utf-8", bytes, 0);
    }

    private static Map<String, Object> error(String code, String message) {
        return obj("error", code, "message", message);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object o) {
        return o instanceof List ? (List<T>) o : new ArrayList<>();
    }

    private static Map<String, Map<String, Object>> byId(List<?> items) {
        Map<String, Map<String, Object>> m = new LinkedHashMap<>();
        for (Object o : items) m.put(str(map(o), "id"), map(o));
        return m;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static long number(Object v, long otherwise) {
        try {
            return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static int num(Object v, int otherwise) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, number(v, otherwise)));
    }
}
