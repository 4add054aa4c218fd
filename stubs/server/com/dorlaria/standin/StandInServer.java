/*
 * Answers the app's HTTP calls from one in-memory copy of the JSON data. handle records each
 * request, then routes it by method and path: to the data portal, the multipart upload store, the
 * app zips built on the fly, the update description, or a 404. Data portal calls run one at a time
 * because invoke is synchronized, so the ticket and long-token maps and edits to the data need no
 * other locking. Tickets and long tokens exist only in this instance, so a restart drops every one
 * the app holds.
 */
package com.dorlaria.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A stand-in for the SMOM server, which can't be had: a small HTTP server on 127.0.0.1 that answers what the app
 * asks, with real logic over the data in stubs/server/data.json (read fresh for each server, so changes stay in it).
 * <ul>
 * <li>POST /api/dataportal/invoke: the data portal, {Context{Ticket}, ApiType, Method, Parameters[{Value}]} in,
 * {Success, Message, Result, Context{Ticket}} out. Login issues a ticket; every other call but the token logins needs
 * a valid one.</li>
 * <li>GET /apps/&lt;name&gt;.zip: an H5 app zipped on the fly from stubs/server/apps/&lt;name&gt;/ (directory entries
 * first, as the app's unzip needs).</li>
 * <li>GET /AppMenuAttachment/config.json: the app's self-update description (data "mainApk"); GET
 * /AppMenuAttachment/&lt;its name&gt;: a placeholder package.</li>
 * <li>POST /mp/Server.svc/api/ (multipart): the upload endpoint; files are stored in {@link #uploadDir()}, the reply is
 * [{"fileURL": ...}] and GET /upload/&lt;name&gt; serves them back.</li>
 * </ul>
 * Run it alone with: mvn -q test-compile exec:java -Dexec.mainClass=com.dorlaria.standin.StandInServer
 * -Dexec.classpathScope=test [-Dstandin.port=PORT] (default 8099), from the project root. (-Dexec.args would also go
 * to the build's own exec step.)
 */
public class StandInServer {

    /** One request as received, for tests to look at. Header names are lower case. */
    public static class Received {
        public String method;
        public String path;
        public Map<String, String> headers = new HashMap<>();
        public String body;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    private final File uploadDir;
    private final Map<String, JsonObject> tickets = new HashMap<>();
    private final Map<String, JsonObject> longTokens = new HashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    private StandInServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        uploadDir = Files.createTempDirectory("standin-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The worker threads are daemons, so a test JVM can exit without calling stop(). main
        // keeps the process alive by joining its own thread.
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh data on a free port. */
    public static StandInServer start() throws IOException {
        return new StandInServer(0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8099));
        System.out.println("SMOM stand-in on http://" + s.address() + "/ (server and config address: " + s.address() + ")");
        Thread.currentThread().join();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server and drops its uploads; a second call does nothing. */
    public synchronized void stop() {
        // uploadDir.exists() doubles as the stopped flag: once stop() has deleted the directory, a
        // second call skips server.stop and the cleanup.
        if (uploadDir.exists()) {
            server.stop(0);
            for (File f : uploadDir.listFiles()) {
                f.delete();
            }
            uploadDir.delete();
        }
    }

    /** The live data of this server (tests may change it). */
    public JsonObject data() {
        return data;
    }

    public File uploadDir() {
        return uploadDir;
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request whose path starts with the prefix, or null. */
    public Received last(String pathPrefix) {
        List<Received> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.startsWith(pathPrefix)) {
                return all.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Received r = new Received();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            r.body = new String(body, StandardCharsets.UTF_8);
            received.add(r);
            String path = r.path;
            if ("POST".equals(r.method) && path.equals("/api/dataportal/invoke")) {
                send(ex, 200, "application/json", GSON.toJson(invoke(r.body)).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(r.method) && path.startsWith("/mp/Server.svc/api")
                    && r.headers.getOrDefault("content-type", "").startsWith("multipart/form-data")) {
                send(ex, 200, "application/json", upload(r.headers.get("content-type"), body).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(r.method) && path.matches("/apps/[\\w-]+\\.zip")
                    && new File("stubs/server" + path.replace(".zip", "")).isDirectory()) {
                send(ex, 200, "application/zip", zip(Paths.get("stubs/server" + path.replace(".zip", ""))));
            } else if ("GET".equals(r.method) && path.equals("/AppMenuAttachment/config.json")) {
                send(ex, 200, "application/json", GSON.toJson(data.get("mainApk")).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(r.method)
                    && path.equals("/AppMenuAttachment/" + data.getAsJsonObject("mainApk").get("name").getAsString())) {
                send(ex, 200, "application/vnd.android.package-archive",
                        "stand-in package, not installable".getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(r.method) && path.matches("/upload/[^/]+")
                    && new File(uploadDir, path.substring(8)).isFile()) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(new File(uploadDir, path.substring(8)).toPath()));
            } else {
                send(ex, 404, "text/plain", ("not served by the stand-in: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- data portal

    private synchronized JsonObject invoke(String body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(false, "request is not JSON", null, null);
        }
        JsonObject ctx = req.has("Context") ? req.getAsJsonObject("Context") : new JsonObject();
        String ticket = str(ctx.get("Ticket"));
        List<JsonElement> p = new ArrayList<>();
        if (req.has("Parameters") && req.get("Parameters").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("Parameters")) {
                p.add(e.isJsonObject() ? e.getAsJsonObject().get("Value") : JsonNull.INSTANCE);
            }
        }
        String api = str(req.get("ApiType")) + "." + str(req.get("Method"));
        switch (api) {
            case "AuthenticationController.Login": {
                JsonObject u = find("users", "UserCode", arg(p, 0));
                if (u == null || !str(u.get("Password")).equals(arg(p, 1))) {
                    return reply(false, "用户名或密码错误", null, null);
                }
                return login(u);
            }
            case "EmployeeExtController.FaceLogin": {
                JsonObject u = find("users", "UserCode", arg(p, 0));
                if (u == null || !u.get("Face").getAsBoolean() || !isJpeg(arg(p, 1))) {
                    return reply(false, "人脸识别失败", null, null);
                }
                return login(u);
            }
            case "AppSecurtiyController.ValidateLongToken": {
                JsonObject u = longTokens.get(arg(p, 0));
                return u == null ? reply(false, "长令牌无效", null, null) : login(u);
            }
            case "UserServiceController.Authorize": {
                JsonObject u = tickets.get(arg(p, 0));
                JsonElement device = p.size() > 1 ? p.get(1) : JsonNull.INSTANCE;
                if (u == null || !device.isJsonObject() || !device.getAsJsonObject().has("OperatingSystem")) {
                    return reply(false, "令牌无效", null, null);
                }
                return login(u);
            }
            default:
                break;
        }
        // Every portal method below this point needs a ticket already issued by login. Each of the
        // four cases above either fails or issues a new ticket itself.
        JsonObject me = tickets.get(ticket);
        if (me == null) {
            return reply(false, "Ticket无效", null, null); // the message ApiPlugin renews the ticket on
        }
        switch (api) {
            case "AppSecurtiyController.GenerateLongToken": {
                JsonObject u = tickets.get(arg(p, 0));
                if (u == null) {
                    return reply(false, "Ticket无效", null, ticket);
                }
                String token = "LT-" + UUID.randomUUID();
                longTokens.put(token, u);
                return reply(true, "", new JsonPrimitive(token), ticket);
            }
            case "UserController.UpdatePassword": {
                JsonObject u = find("users", "UserId", arg(p, 0));
                if (u != me) {
                    return reply(false, "只能修改自己的密码", null, ticket);
                }
                if (!str(u.get("Password")).equals(arg(p, 1))) {
                    return reply(false, "原密码错误", null, ticket);
                }
                u.addProperty("Password", arg(p, 2));
                return reply(true, "", new JsonPrimitive("密码修改成功"), ticket);
            }
            case "InvOrgController.getinvorguser": {
                JsonObject u = find("users", "UserId", arg(p, 0));
                JsonArray orgs = new JsonArray();
                for (JsonElement o : data.getAsJsonArray("orgs")) {
                    if (u != null && u.getAsJsonArray("Orgs").contains(o.getAsJsonObject().get("Code"))) {
                        orgs.add(o);
                    }
                }
                return reply(true, "", orgs, ticket);
            }
            case "UserController.changeinvorg": {
                JsonObject u = find("users", "UserId", arg(p, 0));
                // The argument is parsed to a long and compared as a JSON number, so a user's
                // "Orgs" must hold numbers, not strings. A missing or non-numeric argument throws,
                // and handle turns that into a 500.
                if (u == null || !u.getAsJsonArray("Orgs").contains(new JsonPrimitive(Long.parseLong(arg(p, 1))))) {
                    return reply(false, "用户不属于该组织", null, ticket);
                }
                u.addProperty("InvOrg", Long.parseLong(arg(p, 1)));
                return reply(true, "", new JsonPrimitive(true), ticket);
            }
            case "AppsMenuController.GetAppCategorys": {
                List<JsonElement> types = new ArrayList<>();
                data.getAsJsonArray("categories").forEach(types::add);
                types.sort((a, b) -> a.getAsJsonObject().get("Sort").getAsInt() - b.getAsJsonObject().get("Sort").getAsInt());
                return reply(true, "", GSON.toJsonTree(types), ticket);
            }
            case "AppsMenuController.GetAppsByCategoryId": {
                JsonArray apps = new JsonArray();
                for (JsonElement a : data.getAsJsonArray("apps")) {
                    if (str(a.getAsJsonObject().get("appTypeId")).equals(arg(p, 0))) {
                        apps.add(a);
                    }
                }
                return reply(true, "", apps, ticket);
            }
            case "AppsMenuController.GetAppById": {
                JsonObject a = find("apps", "appId", arg(p, 0));
                return a == null ? reply(false, "应用不存在", null, ticket) : reply(true, "", a, ticket);
            }
            case "AppsMenuController.GetAppsByIds": {
                JsonArray apps = new JsonArray();
                for (String id : arg(p, 0).split(",")) {
                    JsonObject a = find("apps", "appId", id.trim());
                    if (a != null) {
                        JsonObject v = new JsonObject();
                        for (String k : new String[]{"appId", "appHisId", "appName", "version"}) {
                            v.add(k, a.get(k));
                        }
                        apps.add(v);
                    }
                }
                return reply(true, "", apps, ticket);
            }
            case "UserDeviceController.SaveUserDevice": {
                JsonObject d = p.isEmpty() || !p.get(0).isJsonObject() ? new JsonObject() : p.get(0).getAsJsonObject();
                JsonObject u = find("users", "UserId", str(d.get("UserId")));
                if (u == null || !str(u.get("UserCode")).equals(str(d.get("UserCode"))) || str(d.get("DeviceId")).isEmpty()) {
                    return reply(false, "设备信息不完整", null, ticket);
                }
                u.add("DeviceId", d.get("DeviceId"));
                return reply(true, "", new JsonPrimitive(true), ticket);
            }
            case "LogServiceController.AddMobileAuditItemWithParams": // UILogPlugin: the page's audit item
                return reply(true, "", new JsonPrimitive(true), ticket);
            default:
                return reply(false, "未知的服务方法: " + api, null, ticket);
        }
    }

    private JsonObject login(JsonObject u) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, u);
        JsonObject user = new JsonObject();
        for (String k : new String[]{"UserId", "UserName", "UserCode", "InvOrg"}) {
            user.add(k, u.get(k));
        }
        return reply(true, "", user, ticket);
    }

    private static JsonObject reply(boolean success, String message, JsonElement result, String ticket) {
        JsonObject r = new JsonObject();
        r.addProperty("Success", success);
        r.addProperty("Message", message);
        r.add("Result", result == null ? JsonNull.INSTANCE : result);
        JsonObject ctx = new JsonObject();
        ctx.add("Ticket", ticket == null ? JsonNull.INSTANCE : new JsonPrimitive(ticket));
        r.add("Context", ctx);
        return r;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (str(e.getAsJsonObject().get(key)).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String arg(List<JsonElement> p, int i) {
        return i < p.size() ? str(p.get(i)) : "";
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean isJpeg(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- files

    /** Stores every file part of a multipart body and answers [{"fileURL": ...}] for each. */
    private String upload(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // The body is read as ISO-8859-1 so that each byte becomes exactly one char. Splitting it
        // and writing the content back in the same charset leaves the file bytes unchanged, while
        // the part headers are decoded again as UTF-8 so that non-ASCII file names survive.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        JsonArray files = new JsonArray();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            // The nanoTime prefix keeps two uploads with the same name apart, and getName drops
            // any directory part the client sent in the filename.
            String name = System.nanoTime() + "_" + new File(m.group(1)).getName();
            Files.write(new File(uploadDir, name).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject f = new JsonObject();
            f.addProperty("fileURL", "http://" + address() + "/upload/" + name);
            files.add(f);
        }
        return GSON.toJson(files);
    }

    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> walk = Files.walk(dir)) {
            // Sorting the walked paths puts each directory before its contents, which gives the
            // directory-first entry order.
            for (Path f : walk.sorted().collect(Collectors.toList())) {
                String name = dir.relativize(f).toString().replace(File.separatorChar, '/');
                if (name.isEmpty()) {
                    continue;
                }
                boolean isDir = Files.isDirectory(f);
                zip.putNextEntry(new ZipEntry(isDir ? name + "/" : name));
                if (!isDir) {
                    zip.write(Files.readAllBytes(f));
                }
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + ("application/json".equals(type) ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
