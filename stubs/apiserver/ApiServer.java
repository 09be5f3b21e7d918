package apiserver;

// Stand-in for the app's backend API server (the hosts behind guide/ApiConfig's API_URL,
// API_URL_SECURE and POST_URL = base + "p/"). It answers every endpoint that live code calls through
// the app's api/ApiUrls from an in-memory store seeded by seed.json (see Api), always with HTTP 200,
// Cache-Control: no-cache and the flat JSON envelope {status, error_info, ...}. It also serves
// the media its answers point at: generated solid-colour PNGs (img/RRGGBB_WxH.png), small
// generated files (media/...), uploaded files (files/...), share pages (h/...) and the parent-pay
// code image (pay/prepareQrCode). URLs are built from the request's Host, so any port works.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final Pattern IMG = Pattern.compile("img:([0-9a-fA-F]{6})(?::(\\d+)x(\\d+))?"), LINK = Pattern.compile("@/[\\w./%-]+");
    final Api api;
    private HttpServer server;
    private ExecutorService pool;

    public ApiServer() throws IOException { this("stubs/apiserver/seed.json"); }

    public ApiServer(String seedPath) throws IOException {
        api = new Api(JsonParser.parseString(new String(Files.readAllBytes(new File(seedPath).toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** Starts listening on the port (0 picks a free one). */
    public synchronized ApiServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool = Executors.newFixedThreadPool(8));
        server.start();
        return this;
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The verify code last issued for the phone and not yet used (what its SMS would say), or null. */
    public String verifyCode(String tel) { return api.pendingCode(tel); }

    /** The in-memory store the answers are built from, for an in-process caller that prepares data no endpoint makes. */
    public JsonObject store() { return api.db; }

    public synchronized void stop() {
        if (server != null) { server.stop(0); pool.shutdownNow(); server = null; }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        ApiServer s = new ApiServer(args.length > 1 ? args[1] : "stubs/apiserver/seed.json").start(port);
        System.out.println("[apiserver] listening on http://localhost:" + s.getPort() + "/");
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String host = x.getRequestHeaders().getFirst("Host");
            Api.Req r = new Api.Req();
            r.method = x.getRequestMethod();
            r.base = "http://" + (host == null ? "localhost:" + getPort() : host) + "/";
            r.path = x.getRequestURI().getRawPath().replaceFirst("^/+", "");
            // Stripping "p/" makes POST_URL requests and plain API_URL requests reach the same
            // Api.call path.
            if (r.path.startsWith("p/")) r.path = r.path.substring(2);
            form(x.getRequestURI().getRawQuery(), r.p);
            byte[] body = read(x.getRequestBody());
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, ct.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), r);
            else form(new String(body, StandardCharsets.UTF_8), r.p);
            if (!media(x, r)) {
                JsonElement out = expand(api.call(r), r.base);
                send(x, "application/json; charset=UTF-8", new Gson().toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any runtime failure, whatever the endpoint or cause, gets this one fixed envelope
            // with status 6 at HTTP 200, so a bad parameter and a fault in the store look the same
            // to the app.
            send(x, "application/json; charset=UTF-8", "{\"status\":6,\"error_info\":\"参数错误\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private boolean media(HttpExchange x, Api.Req r) throws IOException {
        String p = URLDecoder.decode(r.path, "UTF-8");
        Matcher m = Pattern.compile("img/([0-9a-fA-F]{6})_(\\d+)x(\\d+)\\.png").matcher(p);
        // The colour comes from the name alone and each side is capped at 1024, so
        // img/ff0000_5000x10.png yields a red 1024x10 image.
        if (m.matches()) send(x, "image/png", png(Integer.parseInt(m.group(1), 16), Math.min(1024, Integer.parseInt(m.group(2))), Math.min(1024, Integer.parseInt(m.group(3)))));
        else if (p.startsWith("files/")) {
            byte[] b = api.files.get(p.substring(6));
            if (b == null) return notFound(x);
            send(x, type(p), b);
        } else if (p.startsWith("media/")) send(x, type(p), p.endsWith(".pdf") ? pdf(p.substring(6)) : ("stand-in media " + p.substring(6) + "\n").getBytes(StandardCharsets.UTF_8));
        else if (p.startsWith("h/")) {
            String[] k = (p + "/").split("/");
            String html = api.page(k[1], k.length > 2 ? k[2] : "");
            if (html == null) return notFound(x);
            send(x, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (p.equals("pay/prepareQrCode")) {
            JsonObject o = api.call(r);   // answers 16 in the envelope when the session is stale
            // A non-zero status returns false, so handle() answers the JSON envelope instead of an
            // image.
            if (o.get("status").getAsInt() != 0) return false;
            send(x, "image/png", code(r.base + "pay/prepareQrCode?" + x.getRequestURI().getRawQuery()));
        } else return false;
        return true;
    }

    private boolean notFound(HttpExchange x) throws IOException {
        x.getResponseHeaders().set("Cache-Control", "no-cache");
        x.sendResponseHeaders(404, -1);
        return true;
    }

    private static void send(HttpExchange x, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Cache-Control", "no-cache");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }

    static String type(String p) {
        String e = p.substring(p.lastIndexOf('.') + 1).toLowerCase();
        return e.equals("png") ? "image/png" : e.matches("jpe?g") ? "image/jpeg" : e.equals("pdf") ? "application/pdf" : e.equals("mp4") ? "video/mp4"
                : e.equals("m3u8") ? "application/vnd.apple.mpegurl" : e.equals("amr") ? "audio/amr" : "application/octet-stream";
    }

    /** Turns the store's media markers into what the app parses: "img:RRGGBB[:WxH]" → ImageInfo, "@/path" → absolute URL. */
    static JsonElement expand(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            // Keys starting with "_" are dropped, so fields kept only in the store never reach the
            // app.
            for (Map.Entry<String, JsonElement> k : e.getAsJsonObject().entrySet()) if (!k.getKey().startsWith("_")) o.add(k.getKey(), expand(k.getValue(), base));
            return o;
        }
        if (e.isJsonArray()) { JsonArray a = new JsonArray(); for (JsonElement k : e.getAsJsonArray()) a.add(expand(k, base)); return a; }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return e;
        String s = e.getAsString();
        Matcher m = IMG.matcher(s);
        if (m.matches()) {
            // With no size given the marker defaults to 320x180, so "img:00FF00" becomes {url:
            // base + "img/00ff00_320x180.png", width: 320, height: 180}.
            int w = m.group(2) == null ? 320 : Integer.parseInt(m.group(2)), h = m.group(3) == null ? 180 : Integer.parseInt(m.group(3));
            return Api.o("url", base + "img/" + m.group(1).toLowerCase() + "_" + w + "x" + h + ".png", "width", w, "height", h);
        }
        return LINK.matcher(s).matches() ? new JsonPrimitive(base + s.substring(2)) : e;
    }

    // ---- request parsing ----------------------------------------------------------------------

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static void form(String q, Map<String, String> into) throws IOException {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            into.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
        }
    }

    static String dec(String s) throws IOException {
        boolean raw = false;
        for (char c : s.toCharArray()) raw |= c > 0x7f;
        return URLDecoder.decode(raw ? new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : s, "UTF-8");
    }

    /** multipart/form-data: file parts become r.file (+ r.fileName), text parts become parameters. */
    static void multipart(byte[] body, String boundary, Api.Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length, next = indexOf(body, sep, start);
            if (next < 0 || body.length > start + 1 && body[start] == '-' && body[start + 1] == '-') break;
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd < 0 || hEnd > next) break;
            String head = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            // Only the first file part is kept; any later file parts in the same request are
            // dropped.
            if (file.find()) { if (r.file == null) { r.file = data; r.fileName = file.group(1); } }
            else if (name.find()) r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
            for (int k = 0; k < p.length; k++) if (b[i + k] != p[k]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- generated media ----------------------------------------------------------------------

    static byte[] png(int rgb, int w, int h) throws IOException {
        BufferedImage im = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    /** Width and height of an uploaded image, or null when it is not one. */
    static int[] size(byte[] b) {
        try {
            BufferedImage im = b == null ? null : ImageIO.read(new ByteArrayInputStream(b));
            return im == null ? null : new int[]{im.getWidth(), im.getHeight()};
        } catch (IOException e) {
            return null;
        }
    }

    /** A one-page PDF naming the file. */
    static byte[] pdf(String name) {
        String text = "(" + name.replaceAll("[()\\\\]", "") + ")";
        String stream = "BT /F1 18 Tf 72 720 Td " + text + " Tj ET";
        String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int k = 0; k < obj.length; k++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(k + 1).append(" 0 obj\n").append(obj[k]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The parent-pay code image: a 25x25 grid of cells drawn from the link's hash, with corner marks (not a scannable QR code). */
    static byte[] code(String link) throws IOException {
        byte[] h = Api.sha(link).getBytes(StandardCharsets.ISO_8859_1);
        int n = 25, cell = 8;
        BufferedImage im = new BufferedImage((n + 2) * cell, (n + 2) * cell, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        g.setColor(Color.BLACK);
        for (int y = 0; y < n; y++)
            for (int x = 0; x < n; x++) {
                boolean corner = (x < 7 || x >= n - 7) && y < 7 || x < 7 && y >= n - 7;
                int cx = x < 7 ? x : x - (n - 7), cy = y < 7 ? y : y - (n - 7);
                boolean on = corner ? Math.max(Math.abs(cx - 3), Math.abs(cy - 3)) != 2 : ((h[(x * n + y) % h.length] >> ((x + y) % 4)) & 1) == 1;
                if (on) g.fillRect((x + 1) * cell, (y + 1) * cell, cell, cell);
            }
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }
}
