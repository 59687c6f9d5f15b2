// Stands in for the app's backend, which can't be had: the JSON APIs of tickets.example and showtickets.example,
// the clock at web.example/time, the Qiniu upload host and the image hosts. A small working replacement on the
// JDK's HTTP server with in-memory state seeded from stubs/server/data.json. The app sends every *.example URL
// here (Config.resolveUrl: host dropped, path and query kept); paths are unique across the hosts except /log.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ApiServer {
    interface Handler { Object handle(Req r) throws Exception; }

    /** A non-JSON answer. */
    static final class Raw {
        final int status; final String type; final byte[] body;
        Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<Object[]> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final State state;
    private final String base;

    private ApiServer(int port, State state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        misc();
        UserApi.routes(this);
        CatalogApi.routes(this);
        OrderApi.routes(this);
        SocialApi.routes(this);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with a fresh state from data.json. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port, State.load(State.findData()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() { return base; }

    /** The in-memory state, for tests to read and change. */
    public State state() { return state; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    /** Adds a route; ":name" matches one path segment, "*" the rest of the path. */
    void route(String method, String pattern, Handler h) {
        String rx = pattern.replaceAll(":[a-z_]+", "([^/]+)").replace("*", "(.+)");
        routes.add(new Object[]{method, Pattern.compile(rx), h});
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            synchronized (state) {
                Req r = new Req(ex, state);
                out = dispatch(r);
            }
        } catch (ApiError e) {
            out = new Raw(e.status, "application/json; charset=utf-8",
                    GSON.toJson(Json.object("error", e.getMessage(), "message", e.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            out = new Raw(500, "application/json; charset=utf-8",
                    GSON.toJson(Json.object("error", "服务器错误", "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = out instanceof Raw ? (Raw) out : new Raw(200, "application/json; charset=utf-8",
                GSON.toJson(Json.aliased((JsonElement) out)).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        boolean empty = raw.status == 204 || raw.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(raw.status, empty ? -1 : raw.body.length);
        if (!empty) try (OutputStream os = ex.getResponseBody()) { os.write(raw.body); }
        ex.close();
    }

    private Object dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Object[] rt : routes) {
            Matcher m = ((Pattern) rt[1]).matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!rt[0].equals(r.method) && !("GET".equals(rt[0]) && "HEAD".equals(r.method))) continue;
            for (int g = 1; g <= m.groupCount(); g++) r.vars.add(URLDecoder.decode(m.group(g), StandardCharsets.UTF_8));
            return ((Handler) rt[2]).handle(r);
        }
        throw new ApiError(pathKnown ? 405 : 404, pathKnown ? "不支持的请求方法" : "找不到 " + r.path);
    }

    // ---- not JSON: clock, log, images, uploads

    private void misc() {
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        route("GET", "/time", r -> new Raw(200, "text/plain; charset=utf-8",
                (Instant.ofEpochMilli(state.now()).atOffset(State.ZONE).format(clock) + "\n").getBytes(StandardCharsets.UTF_8)));
        route("GET", "/log", r -> {
            state.logs.add(r.params.toString());
            return new Raw(204, "text/plain", new byte[0]);
        });
        route("GET", "/images/*", r -> new Raw(200, "image/png", png(r.var(0))));
        route("GET", "/files/*", r -> {
            byte[] b = state.files.get(r.var(0));
            if (b == null) throw new ApiError(404, "文件不存在");
            boolean isPng = b.length > 4 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            boolean jpg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
            return new Raw(200, isPng ? "image/png" : jpg ? "image/jpeg" : "application/octet-stream", b);
        });
        route("POST", "/qiniu/upload", this::upload);
    }

    /** Qiniu form upload: multipart fields token, key, file. The token must come from GET /api/upload_token. */
    private Object upload(Req r) throws Exception {
        Map<String, byte[]> parts = multipart(r);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        if (token == null || !state.uploadTokens.contains(token)) throw new ApiError(401, "无效的上传凭证");
        byte[] file = parts.get("file");
        if (file == null) throw new ApiError(400, "缺少文件");
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) hash.append(String.format("%02x", b));
        if (key == null || key.isEmpty()) key = hash.toString();
        state.files.put(key, file);
        // domain: the app builds "https://" + domain + "/" + key; the .example host is sent back here as /files/<key>
        return Json.object("key", key, "hash", hash.toString(), "domain", "files.example/files");
    }

    private static Map<String, byte[]> multipart(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType);
        if (!m.find()) throw new ApiError(400, "需要 multipart/form-data");
        byte[] body = r.body, sep = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (n.find()) parts.put(n.group(1), java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A solid-colour 64x64 PNG, its colour taken from the image name. */
    static byte[] png(String name) throws IOException {
        int size = 64, rgb = name.hashCode();
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16); raw[p++] = (byte) (rgb >> 8); raw[p++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static JsonObject ok() { return new JsonObject(); }
}
