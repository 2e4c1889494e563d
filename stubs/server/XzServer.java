// Stand-in for the app's backend, which can't be had: an HTTP server on 127.0.0.1 answering every path the app calls.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;

/**
 * Serves, under http://127.0.0.1:port/XZ/ :
 * api/&lt;path&gt; (GET query, POST form-urlencoded or multipart/form-data), FILE/&lt;relative path&gt;
 * (uploads and seeded images), protocal.html and api/public/forward_details/app_help_info/{id}.htm.
 * Answers are {"status":"1"|"0","message":...,"content":...}; home/list is the one bare answer.
 *
 * Seeded accounts (seed.json; passwords are MD5 hex of the plain text, as the app sends them):
 * buyer 13800000001 / 123456 (user 1), seller 13800000002 / 123456 (user 2, shop 1),
 * seller 13800000003 / 123456 (user 3, shop 2); pay password 123456 for all three.
 * RSA: its own 1024-bit key pair, exponent 65537; order paths decrypt uId, sIds and aId with it.
 */
public class XzServer implements HttpHandler {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final KeyPair keys;
    private final Map<String, Api.Route> routes = new HashMap<String, Api.Route>();

    public XzServer(int port) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "XzServer");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/XZ/", this);
        for (Api a : Arrays.asList(new UserApi(this), new WalletApi(this), new ShopApi(this), new ServiceApi(this),
                new OrderApi(this), new CustomApi(this), new AddressApi(this), new MiscApi(this))) {
            a.register(routes);
        }
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/XZ/";
    }

    /** Decimal modulus of the public key (exponent 65537), for the app's xiangzhao.rsa.n setting. */
    public String getRsaModulus() {
        return ((RSAPublicKey) keys.getPublic()).getModulus().toString();
    }

    /** The last SMS code "sent" to this phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.sms.get(phone);
        }
    }

    public Store store() {
        return store;
    }

    // ---- RSA, as util.RSAUtils writes it: hex of 128-byte PKCS#1 blocks, each of up to 117 bytes of UTF-8 ----

    String decrypt(String hex) {
        if (hex == null || hex.isEmpty()) {
            return "";
        }
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < hex.length(); i += 256) {
                c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                byte[] block = new BigInteger("1" + hex.substring(i, Math.min(hex.length(), i + 256)), 16).toByteArray();
                out.write(c.doFinal(block, 1, block.length - 1));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Api.Fail("数据解密失败");
        }
    }

    /** SHA1withRSA signature, base64, for the payment order strings. */
    String sign(String text) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores an upload and returns its relative url ("/upload/yyyyMMdd/n.ext"), served under FILE. */
    String saveUpload(Api.Part p) {
        String name = p.filename == null ? "" : p.filename;
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "jpg";
        String url = "/upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + store.nextId("uploads") + "." + ext;
        store.putFile(url, p.data);
        return url;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getRawPath().substring("/XZ/".length());
            if (path.startsWith("FILE/")) {
                body = store.file(decode(path.substring(4)));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                if (body == null) {
                    code = 404;
                    body = new byte[0];
                }
            } else if (path.equals("protocal.html")) {
                type = "text/html;charset=UTF-8";
                body = html("用户服务协议", "<p>欢迎使用本平台。您注册并使用本平台的服务，即表示同意本协议。</p>"
                        + "<p>1. 用户应提供真实的手机号码，并妥善保管账号和支付密码。</p>"
                        + "<p>2. 服务由入驻商家提供，价格以下单时商家公布的价格为准。</p>"
                        + "<p>3. 订单付款后，服务开始前可申请退款，由商家确认后退回钱包。</p>");
            } else if (path.startsWith("api/public/forward_details/app_help_info/")) {
                String id = path.substring(path.lastIndexOf('/') + 1).replace(".htm", "");
                JSONObject h = store.get("helps", id);
                code = h == null ? 404 : 200;
                type = "text/html;charset=UTF-8";
                body = h == null ? html("帮助", "<p>没有找到该帮助信息</p>") : html(h.getString("title"), h.getString("content"));
            } else if (path.startsWith("api/")) {
                Object answer = api(path.substring(4), ex);
                if (answer == null) {
                    code = 404;
                    answer = Api.fail0("没有该接口: " + path);
                }
                body = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = JSON.toJSONString(Api.fail0("服务器异常")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    private static byte[] html(String title, String content) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Finds the longest registered route that prefixes the path; the rest of the segments are args. */
    private Object api(String path, HttpExchange ex) throws Exception {
        List<String> segs = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segs.add(decode(s));
            }
        }
        for (int n = segs.size(); n > 0; n--) {
            Api.Route route = routes.get(join(segs.subList(0, n)));
            if (route != null) {
                Api.Req r = new Api.Req();
                r.args = new ArrayList<String>(segs.subList(n, segs.size()));
                parseQuery(ex.getRequestURI().getRawQuery(), r);
                if ("POST".equals(ex.getRequestMethod())) {
                    parseBody(ex, r);
                }
                synchronized (store) {
                    try {
                        return route.call(r);
                    } catch (Api.Fail f) {
                        return Api.fail0(f.getMessage());
                    }
                }
            }
        }
        return null;
    }

    private static String join(List<String> l) {
        StringBuilder b = new StringBuilder();
        for (String s : l) {
            b.append(b.length() > 0 ? "/" : "").append(s);
        }
        return b.toString();
    }

    /** URL-decodes a path segment as UTF-8 ('+' stays '+'). */
    private static String decode(String s) throws IOException {
        return formDecode(s.replace("+", "%2B"));
    }

    private static void parseQuery(String q, Api.Req r) throws IOException {
        if (q == null) {
            return;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), formDecode(kv.substring(i + 1)));
            }
        }
    }

    /** URL-decodes as UTF-8; raw non-ASCII text (unencoded in a body) arrives as ISO-8859-1 chars and is re-read as UTF-8. */
    private static String formDecode(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 127) {
                s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                break;
            }
        }
        return URLDecoder.decode(s, "UTF-8");
    }

    private static void parseBody(HttpExchange ex, Api.Req r) throws IOException {
        byte[] body = Store.readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            parseMultipart(body, boundary, r);
        } else {
            parseQuery(new String(body, StandardCharsets.ISO_8859_1), r);
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String boundary, Api.Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int hEnd = indexOf(body, crlf2, start);
            if (next < 0 || hEnd < 0 || hEnd > next) {
                break;
            }
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            if (name != null && filename == null) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            } else if (name != null) {
                Api.Part p = new Api.Part();
                p.filename = filename;
                p.data = data;
                if (!r.files.containsKey(name)) {
                    r.files.put(name, new ArrayList<Api.Part>());
                }
                r.files.get(name).add(p);
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
