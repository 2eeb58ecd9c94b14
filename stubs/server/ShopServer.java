/*
 * ShopServer: a stand-in replacement for the shop's mobile API server
 * (".../shop/mobile/index.php?act=A&op=O", replies {"datas":...}) and for the gift/sync server
 * ("/open/regist", "/open/asyncActivityToApp", "/open/asyncGiftToApp", "/open/exchangeGifts",
 * replies {"ret":...,"data":...}), written from what the app sends and reads.
 * Every reply is computed from an in-memory store (Shop) loaded fresh from seed.json by each
 * start(); images (/img/...), avatars (/avatar/...) and tiny web pages (/page/...) are served
 * too. Payment is a billing service that never completes: member_payment/pay answers
 * "支付未完成" and the order stays unpaid. Listens on 127.0.0.1 only.
 * By hand: java -Dshop.port=8088 -cp <classes>:<org.json> server.ShopServer
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes each request by path prefix to generated PNGs, stored avatars, generated HTML pages, the
 * JSON gift/sync endpoints or the form- or multipart-encoded shop API, and rewrites
 * server-relative links in replies to absolute ones on this server. The smsCode method and avatar
 * lookups lock the store while reading it. A Shop.Fail still gives HTTP 200 with an error object
 * in datas, while any other exception gives 500 with the exception's text.
 */
public final class ShopServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Shop shop;
    private static final Map<String, byte[]> PNG = new ConcurrentHashMap<>();

    private ShopServer(HttpServer http, ExecutorService pool, Shop shop) { this.http = http; this.pool = pool; this.shop = shop; }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with a fresh store loaded from the seed. */
    public static ShopServer start(int port) {
        try {
            Shop shop = new Shop();
            HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "shop-server"); t.setDaemon(true); return t; });
            ShopServer s = new ShopServer(h, pool, shop);
            h.createContext("/", s::handle);
            h.setExecutor(pool);
            h.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load seed.json", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }
    public String shopUrl() { return "http://127.0.0.1:" + port() + "/shop/mobile/index.php"; }
    public String openUrl() { return "http://127.0.0.1:" + port() + "/open/"; }
    /** The SMS code last sent to this mobile (login/smscode, login/checkMobile) and not yet used, or null. */
    public String smsCode(String mobile) { synchronized (shop) { return shop.sms.get(mobile); } }

    public static void main(String[] args) {
        ShopServer s = start(Integer.getInteger("shop.port", 8088));
        System.out.println(s.shopUrl());
        System.out.println(s.openUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), base = "http://127.0.0.1:" + ex.getLocalAddress().getPort();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/img/")) send(ex, 200, "image/png", png(path));
            else if (path.startsWith("/avatar/")) {
                byte[] b;
                synchronized (shop) { b = shop.avatars.get(Shop.n(path.substring(8).replaceAll("_.*", ""))); }
                boolean jpg = b != null && b.length > 1 && (b[0] & 0xff) == 0xff;
                send(ex, 200, b == null ? "image/png" : jpg ? "image/jpeg" : "image/png", b == null ? png(path) : b);
            } else if (path.startsWith("/page/")) {
                String name = path.substring(6).replace(".html", "").replaceAll("[<>&\"]", "");
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name
                        + "</h3><img src=\"" + base + "/img/page_" + name + ".png\" width=\"100%\"></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/open/")) {
                JSONObject in;
                try { in = new JSONObject(new String(body, StandardCharsets.UTF_8)); } catch (Exception e) { in = new JSONObject(); }
                json(ex, abs(shop.open(path.substring(6), in), base));
            } else if (path.endsWith("/index.php")) {
                Map<String, String> q = new HashMap<>(), b = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), q);
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                byte[] file = ct.startsWith("multipart/form-data") ? multipart(body, ct, b) : null;
                if (file == null && !ct.startsWith("multipart/")) form(new String(body, StandardCharsets.UTF_8), b);
                Map<String, String> p = new HashMap<>(q);
                p.putAll(b); // POST values win, as in PHP's $_REQUEST
                String act = q.getOrDefault("act", b.getOrDefault("act", "")), op = q.getOrDefault("op", b.getOrDefault("op", ""));
                String key = q.getOrDefault("key", "").isEmpty() ? b.getOrDefault("key", "") : q.get("key");
                Object r;
                try { r = shop.api(act, op, new Shop.Req(p, key, file), base); } catch (Shop.Fail f) { r = new JSONObject().put("error", f.getMessage()); }
                if (r instanceof String html) send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                else json(ex, new JSONObject().put("code", 200).put("datas", abs(r, base)));
            } else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
    private static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Makes server-relative links ("/img/..", "/page/..", "/avatar/..") absolute on this server. */
    private static Object abs(Object v, String base) throws Exception {
        if (v instanceof String s) return s.startsWith("/img/") || s.startsWith("/page/") || s.startsWith("/avatar/") ? base + s : s;
        if (v instanceof JSONObject o) { for (String k : Shop.names(o)) o.put(k, abs(o.get(k), base)); }
        if (v instanceof JSONArray a) { for (int i = 0; i < a.length(); i++) a.put(i, abs(a.get(i), base)); }
        return v;
    }

    private static void form(String s, Map<String, String> m) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }
    private static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    /** Parses multipart/form-data text fields into m; returns the bytes of the "avatar" file part, if any. */
    private static byte[] multipart(byte[] body, String ct, Map<String, String> m) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return null;
        byte[] d = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (int pos = find(body, d, 0); pos >= 0; ) {
            int start = pos + d.length + 2, he = find(body, sep, start), next = he < 0 ? -1 : find(body, d, he + 4);
            if (next < 0) break;
            String hdr = new String(body, start, he - start, StandardCharsets.UTF_8);
            byte[] val = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
            Matcher nm = NAME.matcher(hdr);
            String name = nm.find() ? nm.group(1) : "";
            if (hdr.contains("filename=")) { if (name.equals("avatar")) file = val; }
            else m.putIfAbsent(name, new String(val, StandardCharsets.UTF_8));
            pos = next;
        }
        return file == null ? new byte[0] : file;
    }
    private static int find(byte[] a, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A small solid-colour PNG, its colour taken from the path. */
    private static byte[] png(String path) {
        return PNG.computeIfAbsent(path, p -> {
            BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int c = 0x404040 | (p.hashCode() & 0xbfbfbf);
            for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) im.setRGB(x, y, (x < 4 || y < 4 || x > 91 || y > 91) ? 0xffffff : c);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try { ImageIO.write(im, "png", o); } catch (IOException e) { throw new UncheckedIOException(e); }
            return o.toByteArray();
        });
    }
}
