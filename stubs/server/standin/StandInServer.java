// Stand-in for the SDK's account/pay server and the game's server (account.example, game.example): reached through the JVM's HTTP proxy, it answers from what it keeps in memory.
// Also a stand-in for WeChat's token server (https://api.weixin.qq.com/sns/oauth2/access_token): the JVM's https proxy
// listener, which speaks TLS as that host with the self-signed certificate in weixin.p12, trusted by this JVM.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the account, payment and game HTTP calls from in-memory maps on a loopback HttpServer,
 * and answers WeChat access_token requests through a TLS listener that it installs as this JVM's
 * https proxy. start must run first: it creates both listeners once, points https.proxyHost and
 * https.proxyPort at the TLS listener, and makes that listener's certificate the default trust for
 * HttpsURLConnection. Every handler is synchronized on the class, so the account, session,
 * SMS-code, key, gift and order maps are shared under one lock. Callers read or steer that state
 * through smsCode, attributeChannel, markPaid and events.
 */
public class StandInServer {
    static final String APP_ID = "1001", APP_KEY = "b7c0bc6a01c56147", WX = "wx-stand-in", MCH = "1900000109";
    // the methods; those after the | need a valid session
    static final String METHODS = " Login Register GuestAccount SendCode PhoneLogin ResetPassword Heartbeat Activate"
            + " CheckChannel CheckCPOrder GetKeyStr RequestWxpayOrders RequestAlipayOrders Pay |"
            + " SessionLogin BindPhone Authority RoleRegist RoleLogin GiftBind Account Service ";
    static final Random RND = new SecureRandom();
    static final Map<String, Acc> byUid = new HashMap<>(), byName = new HashMap<>(), byPhone = new HashMap<>();
    // phone -> SMS code, key -> uid, gift code -> uid, order id -> cp_order_id
    static final Map<String, String> codes = new HashMap<>(), keys = new HashMap<>(), gifts = new HashMap<>(),
            orders = new HashMap<>();
    static final Set<String> paid = new HashSet<>(), wxCodes = new HashSet<>(); // paid cp_order_ids, used WeChat codes
    static final List<String> events = new ArrayList<>();
    static String channel;
    static int nextUid = 100001;
    static HttpServer server;
    static ServerSocket weixin;

    static class Acc {
        String uid, name, pwd, type, phone, realname, idcard;
        Set<String> sessions = new HashSet<>(); // of the latest login and its renewals by SessionLogin
    }

    static class Err extends RuntimeException {
        Err(String msg) { super(msg); }
    }

    public static synchronized int start(int port) {
        try {
            if (server == null) {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", StandInServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
                Thread t = daemon(s::start); // the server's dispatcher thread inherits daemon from its starter
                t.start();
                t.join();
                server = s;
                weixin = weixinProxy();
            }
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "" + weixin.getLocalPort());
            return server.getAddress().getPort();
        } catch (IOException | InterruptedException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The https proxy listener; this JVM's https connections trust its certificate. */
    static ServerSocket weixinProxy() throws IOException, java.security.GeneralSecurityException {
        char[] pwd = "stand-in".toCharArray();
        KeyStore key = KeyStore.getInstance("PKCS12"), trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInServer.class.getResourceAsStream("weixin.p12")) {
            key.load(in, pwd);
        }
        trust.load(null, null);
        trust.setCertificateEntry("weixin", key.getCertificate("weixin"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(key, pwd);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket s = listener.accept();
                    daemon(() -> tunnel(s, tls)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        return listener;
    }

    /** CONNECT api.weixin.qq.com:443, then TLS as that host on the same socket, one GET and one answer. */
    static void tunnel(Socket raw, SSLContext tls) {
        try (raw) {
            head(raw.getInputStream());
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            try (SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(raw, null, raw.getPort(), false)) {
                s.setUseClientMode(false);
                byte[] b = token(head(s.getInputStream()).split(" ")[1]).getBytes(UTF_8);
                OutputStream out = s.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + b.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
                out.write(b);
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("weixin stand-in: " + e);
        }
    }

    /** A request's line and headers, read up to the blank line and not a byte further. */
    static String head(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; sb.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0;) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    /** WeChat's answer to an access_token request: a token for a code not used before, else its error. */
    static synchronized String token(String target) {
        Map<String, String> q = query(URI.create(target).getRawQuery());
        String appId = q.getOrDefault("appid", ""), code = q.getOrDefault("code", "");
        // Any non-empty secret is accepted here, and it is never matched against the appid, unlike
        // WeChat, which rejects a secret that does not belong to the appid. A code also stays
        // usable here until its first use, however late, while WeChat's codes lapse after about
        // five minutes.
        if (appId.isEmpty() || q.getOrDefault("secret", "").isEmpty() || code.isEmpty() || !wxCodes.add(code)) {
            return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        }
        // This answer has no refresh_token, unlike WeChat's, which returns one beside
        // access_token, expires_in, openid and scope. The openid here is the MD5 of the appid and
        // the code, so each new code for the same user gives a different openid, while WeChat
        // gives one fixed openid per user and appid.
        return "{" + fields("access_token", hex(32)).substring(1) + ",\"expires_in\":7200"
                + fields("openid", "o" + md5(appId + " " + code), "scope", "snsapi_userinfo") + "}";
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server on port " + start(Integer.parseInt(args[0])));
        Thread.currentThread().join();
    }

    public static synchronized String smsCode(String phone) { return codes.get(phone); }

    public static synchronized void attributeChannel(String channelId) { channel = channelId; }

    public static synchronized void markPaid(String cpOrderId) { paid.add(cpOrderId); }

    public static synchronized List<String> events() { return new ArrayList<>(events); }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), body;
        String[] p = path.split("/");
        int code = 200;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/newGame/minAndroidGameStart2")) {
                body = html("游戏", "Stand-in game start page");
            } else if (path.equals("/newGame/minAndroidLogin")) {
                body = "login".equals(q.get("type")) && keys.containsKey(q.get("uid")) ? "1" : "0";
            } else if (p.length == 4 && p[1].equals("2.0") && METHODS.contains(" " + p[3] + " ")) {
                body = account(p[2], p[3], q);
            } else {
                code = 404;
                body = "not found";
            }
        } catch (Err e) {
            body = "{\"ret\":0" + fields("msg", e.getMessage()) + "}";
        } catch (RuntimeException e) {
            code = 400;
            body = e.toString();
        }
        String type = body.startsWith("{") ? "application/json" : body.startsWith("<") ? "text/html" : "text/plain";
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static String account(String appId, String m, Map<String, String> q) {
        Map<String, String> diy = json(q.get("diy"));
        need(appId.equals(APP_ID) && signed(m.equals("RequestWxpayOrders") ? diy : q), "签名错误");
        String phone = q.get("phone"), name = q.get("account"), pwd, id;
        Acc a = METHODS.indexOf(" " + m + " ") > METHODS.indexOf('|') ? user(q) : null;
        switch (m) {
            case "Login":
                a = byName.get(name);
                need(a != null, "账号不存在");
                need(a.pwd.equals(q.get("password")), "密码错误");
                return login(a);
            case "SessionLogin":
                return renew(a);
            case "Register":
                need(name != null && name.matches("\\w{4,20}"), "账号格式错误");
                pwd = pwd(q);
                need(!byName.containsKey(name), "账号已存在");
                return login(create(name, pwd, "guest".equals(q.get("reg_type")) ? "guest" : "account", null));
            case "GuestAccount":
                do {
                    name = "yk" + digits(8);
                } while (byName.containsKey(name));
                return ok("account", name, "password", digits(6));
            case "SendCode":
                need(phone != null && phone.matches("[0-9]{11}"), "手机号格式错误");
                codes.put(phone, digits(6));
                System.out.println("SMS to " + phone + ": " + codes.get(phone));
                return ok();
            case "PhoneLogin":
                checkCode(phone, q.get("code"));
                a = byPhone.get(phone);
                for (name = "p" + phone; a == null && byName.containsKey(name); name += "_") {
                    // "p"+phone is taken by an account that has since bound another phone
                }
                return login(a != null ? a : create(name, digits(8), "phone", phone));
            case "ResetPassword":
                pwd = pwd(q);
                if (phone == null || phone.isEmpty()) {
                    a = user(q);
                } else {
                    checkCode(phone, q.get("code"));
                    need((a = byPhone.get(phone)) != null, "该手机号未绑定账号");
                }
                a.pwd = pwd;
                return ok();
            case "BindPhone":
                pwd = q.containsKey("password") ? pwd(q) : null;
                checkCode(phone, q.get("code"));
                need(byPhone.getOrDefault(phone, a) == a, "手机号已被绑定");
                byPhone.remove(String.valueOf(a.phone));
                byPhone.put(a.phone = phone, a);
                if (pwd != null) {
                    a.pwd = pwd;
                    a.type = "account";
                }
                return ok("phone", phone);
            case "Authority":
                need(!q.getOrDefault("realname", "").trim().isEmpty(), "请输入真实姓名");
                need(q.getOrDefault("idcard", "").matches("[0-9]{17}[0-9X]"), "身份证号码错误");
                a.realname = q.get("realname").trim();
                a.idcard = q.get("idcard");
                return ok();
            case "Heartbeat":
                a = byUid.get(q.get("uid"));
                need(a != null && !a.sessions.contains(q.get("session")), "在线");
                return ok("msg", "账号在其他设备登录");
            case "Activate":
                events.add("Activate " + q.get("channel_id"));
                return ok();
            case "CheckChannel":
                need(channel != null, "未归因");
                return ok("channel_id", channel);
            case "CheckCPOrder":
                need(paid.contains(q.get("cp_order_id")), "未支付");
                return ok();
            case "RoleRegist":
            case "RoleLogin":
                events.add(m + " " + a.uid + " " + q.get("role_id") + " " + q.get("role_name"));
                return ok();
            case "GiftBind":
                need(gifts.putIfAbsent(q.get("code"), a.uid) == null, "礼包码已使用");
                events.add("GiftBind " + a.uid + " " + q.get("code"));
                return ok();
            case "GetKeyStr":
                keys.put(id = hex(8), q.get("uid"));
                return ok("key", id);
            case "RequestWxpayOrders":
                String nonce = hex(16), ts = "" + System.currentTimeMillis() / 1000;
                id = order(diy.get("cp_order_id"));
                return "{\"ret\":1,\"data\":{" + fields("appid", WX, "mch_id", MCH, "prepay_id", id, "nonce_str", nonce,
                        "timestamp", ts, "orderSign", md5(WX + MCH + id + nonce + ts)).substring(1) + "}}";
            case "RequestAlipayOrders":
                return ok("url", alipay(order(diy == null ? null : diy.get("cp_order_id"))));
            case "Pay":
                id = order(q.get("cp_order_id"));
                return html("支付", "<p>" + esc(q.get("product_name")) + "：" + esc(q.get("money")) + "</p><a href=\""
                        + "weixin://wap/pay?prepayid=" + id + "\">微信支付</a> <a href=\"" + alipay(id)
                        + "\">支付宝支付</a> <a href=\"norlaza://CallBack\">返回游戏</a>");
            case "Account":
                return html("账号", "账号：" + esc(a.name) + "<br>手机：" + (a.phone == null ? "未绑定" : a.phone));
            default: // Service
                return html("客服", esc(a.name) + "，您好。忘记密码可用绑定的手机找回，充值未到账请联系客服。");
        }
    }

    static void need(boolean ok, String msg) {
        if (!ok) {
            throw new Err(msg);
        }
    }

    static Acc create(String name, String pwd, String type, String phone) {
        Acc a = new Acc();
        byUid.put(a.uid = "" + nextUid++, a);
        byName.put(a.name = name, a);
        a.pwd = pwd;
        a.type = type;
        if ((a.phone = phone) != null) {
            byPhone.put(phone, a);
        }
        return a;
    }

    /** A new login: the sessions of earlier logins stop working. */
    static String login(Acc a) {
        a.sessions.clear();
        return renew(a);
    }

    /** A new session beside those of the same login, and the login payload. */
    static String renew(Acc a) {
        String session = hex(16);
        a.sessions.add(session);
        String[] kv = {"uid", a.uid, "account", a.name, "token", hex(16), "session", session,
                "reg_type", a.type, "phone", a.phone};
        return ok(a.phone == null ? Arrays.copyOf(kv, 10) : kv);
    }

    static Acc user(Map<String, String> q) {
        Acc a = byUid.get(q.get("uid"));
        need(a != null, "账号不存在");
        need(a.sessions.contains(q.get("session")), "登录已过期");
        return a;
    }

    static String pwd(Map<String, String> q) {
        String p = q.getOrDefault("password", "");
        need(p.length() >= 6 && p.length() <= 20, "密码格式错误");
        return p;
    }

    static void checkCode(String phone, String code) {
        need(code != null && code.equals(codes.get(phone)), "验证码错误");
        codes.remove(phone);
    }

    static String order(String cpOrderId) {
        String id = "SO" + System.currentTimeMillis() + digits(4);
        orders.put(id, cpOrderId);
        return id;
    }

    static String alipay(String id) {
        return "alipays://platformapi/startApp?saId=10000007&qrcode=" + URLEncoder.encode(id, UTF_8);
    }

    static boolean signed(Map<String, String> m) {
        if (m == null || m.get("sign") == null || !APP_ID.equals(m.get("appid"))) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(m).forEach((k, v) -> sb.append(k.equals("sign") ? "" : v));
        return m.get("sign").equals(md5(md5(sb.toString()) + APP_KEY));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(int bytes) { return String.format("%0" + 2 * bytes + "x", new BigInteger(8 * bytes, RND)); }

    static String digits(int n) { return String.format("%0" + n + "d", RND.nextInt((int) Math.pow(10, n))); }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], UTF_8), p.length < 2 ? "" : URLDecoder.decode(p[1], UTF_8));
        }
        return m;
    }

    /** A flat JSON object of strings (a bare literal such as null is kept as its text), or null. */
    static Map<String, String> json(String s) {
        List<String> t = new ArrayList<>();
        StringBuilder shape = new StringBuilder(), v = new StringBuilder();
        try {
            for (int i = 0, k; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"') {
                    for (v.setLength(0); (c = s.charAt(++i)) != '"'; v.append(c)) {
                        if (c == '\\' && (k = "bfnrtu".indexOf(c = s.charAt(++i))) >= 0) {
                            c = k < 5 ? "\b\f\n\r\t".charAt(k)
                                    : (char) Integer.parseInt(s.substring(i + 1, (i += 4) + 1), 16);
                        }
                    }
                    t.add(v.toString());
                    c = 's';
                } else if (Character.isLetterOrDigit(c) || c == '-') {
                    for (k = i; "{}:,\" \t\r\n".indexOf(s.charAt(i + 1)) < 0; i++) {
                        // a bare literal
                    }
                    t.add(s.substring(k, i + 1));
                    c = 's';
                }
                shape.append(Character.isWhitespace(c) ? "" : c);
            }
        } catch (RuntimeException e) {
            return null;
        }
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i + 1 < t.size(); i += 2) {
            m.put(t.get(i), t.get(i + 1));
        }
        return shape.toString().matches("\\{(s:s(,s:s)*)?\\}") ? m : null;
    }

    static String fields(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(",\"").append(kv[i]).append("\":\"");
            kv[i + 1].chars().forEach(c -> sb.append(c == '"' || c == '\\' ? "\\" + (char) c
                    : c < 32 ? String.format("\\u%04x", c) : "" + (char) c));
            sb.append('"');
        }
        return sb.toString();
    }

    static String ok(String... kv) { return "{\"ret\":1" + fields(kv) + "}"; }

    static String esc(String s) {
        return s == null ? ""
                : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
    }
}
