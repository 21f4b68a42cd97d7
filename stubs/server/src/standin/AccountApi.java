/*
 * Answers the app's sign-in requests from memory. handle strips "/account" from the path and
 * answer picks the endpoint. A Failure thrown on the way becomes a reply with its error code and
 * null data, while a normal result is wrapped with code 0. A login or open login makes a random
 * token that byToken, userOf and the avatar upload resolve back to the account name. send stores
 * each code under its purpose and address and check uses it up, so a register, bind or reset code
 * has to be requested first. handle, lastSent and userOf synchronize on the instance, and the
 * handler from files() locks the same object.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stands in for the account (sign-in) service behind oms.mmc.liba_login.http.UserApi, paths under
 * /account. Accounts, codes, tokens, bound open ids and uploaded avatars live in memory. Every
 * answer is {"code": 0 or an error code of the app's HttpErrors, "msg", "data"}. A code or new
 * password "sent" to a phone or mail address is kept and can be read with lastSent(address).
 */
public class AccountApi {
    static final int MISSING_PARAMETER = 20003;
    static final int NO_SUCH_USER = 20007;
    static final int WRONG_PASSWORD = 20008;
    static final int USER_EXISTS = 20009;
    static final int WRONG_CODE = 20012;
    static final int WRONG_OLD_PASSWORD = 20018;
    static final int BAD_TOKEN = 30026;
    /** The salt the app adds before hashing a password; a reset password is stored hashed the same way. */
    private static final String PASSWORD_SALT = "<PASSWORD_SALT>";
    private static final String[] PROFILE = {"nickname", "sex", "area", "address", "birthday", "email", "telphone"};

    private final StandInServer server;
    private final Random random = new Random();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sent = new HashMap<>();
    private final Map<String, String> openIds = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    AccountApi(StandInServer server) {
        this.server = server;
    }

    /** The last code or password sent to the phone number or mail address (or account name); null if none. */
    public synchronized String lastSent(String address) {
        return sent.get(address);
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    synchronized StandInServer.Reply handle(StandInServer.Request r) {
        try {
            return ok(answer(r));
        } catch (Failure f) {
            return StandInServer.Reply.json(Json.map("code", f.code, "msg", f.getMessage(), "data", null));
        }
    }

    private Object answer(StandInServer.Request r) {
        switch (r.path.substring("/account".length())) {
            case "/login": {
                Map<String, String> user = user(need(r, "username"));
                if (!user.get("password").equals(need(r, "password"))) {
                    throw new Failure(WRONG_PASSWORD, "wrong password");
                }
                return session(user);
            }
            case "/open/login": {
                String key = need(r, "open_type") + ":" + need(r, "open_id");
                String name = openIds.get(key);
                if (name == null) {
                    name = r.get("open_type").toLowerCase() + "_" + r.get("open_id");
                    Map<String, String> user = newUser(name, "");
                    user.put("nickname", r.get("nickname") == null ? "" : r.get("nickname"));
                    user.put("avatar", r.get("avatar") == null ? "" : r.get("avatar"));
                    openIds.put(key, name);
                }
                return session(users.get(name));
            }
            case "/register/code": {
                String name = need(r, "username");
                if (users.containsKey(name)) {
                    throw new Failure(USER_EXISTS, "user exists: " + name);
                }
                return send("register", name, code());
            }
            case "/register": {
                String name = need(r, "username");
                if (users.containsKey(name)) {
                    throw new Failure(USER_EXISTS, "user exists: " + name);
                }
                boolean byPhone = "2".equals(r.get("regcode_type"));
                if (byPhone) {
                    check("register", name, r.get("vcode"));
                }
                // by phone, the code sent to the number proved it: the phone is verified
                newUser(name, need(r, "password")).put("telphone", byPhone ? name : "");
                return Json.map("username", name);
            }
            case "/email/code": {
                Map<String, String> user = byToken(r);
                String email = need(r, "email");
                send("email", email, code());
                codes.put("email-user:" + email, user.get("username"));
                return Json.map("email", email);
            }
            case "/email/verify": {
                String email = need(r, "email");
                check("email", email, r.get("code"));
                Map<String, String> user = users.get(codes.remove("email-user:" + email));
                user.put("email", email);
                return profile(user);
            }
            case "/phone/code":
                return send("bind", need(r, "mobile"), code());
            case "/phone/bind": {
                Map<String, String> user = byToken(r);
                String mobile = need(r, "mobile");
                check("bind", mobile, r.get("vcode"));
                user.put("telphone", mobile);
                return profile(user);
            }
            case "/password/code":
                return send("find", user(need(r, "username")).get("username"), code());
            case "/password/find": {
                Map<String, String> user = user(need(r, "username"));
                if ("2".equals(r.get("flag"))) {
                    check("find", user.get("username"), r.get("vcode"));
                }
                String password = code();
                user.put("password", md5(password + PASSWORD_SALT));
                return send("password", user.get("username"), password);
            }
            case "/password/change": {
                Map<String, String> user = byToken(r);
                if (!user.get("password").equals(need(r, "old_password"))) {
                    throw new Failure(WRONG_OLD_PASSWORD, "wrong old password");
                }
                user.put("password", need(r, "new_password"));
                return profile(user);
            }
            case "/profile":
                return profile(byToken(r));
            case "/profile/edit": {
                Map<String, String> user = byToken(r);
                for (String key : PROFILE) {
                    if (r.get(key) != null) {
                        user.put(key, r.get(key));
                    }
                }
                return profile(user);
            }
            case "/avatar":
                return avatar(r);
            case "/logout":
                byToken(r);
                tokens.remove(r.get("token"));
                return Json.map();
            default:
                throw new Failure(404, "no such endpoint: " + r.path);
        }
    }

    private static StandInServer.Reply ok(Object data) {
        return StandInServer.Reply.json(Json.map("code", 0, "msg", "ok", "data", data));
    }

    private static String need(StandInServer.Request r, String name) {
        String v = r.get(name);
        if (v == null || v.isEmpty()) {
            throw new Failure(MISSING_PARAMETER, "missing " + name);
        }
        return v;
    }

    private Map<String, String> user(String name) {
        Map<String, String> user = users.get(name);
        if (user == null) {
            throw new Failure(NO_SUCH_USER, "no such user: " + name);
        }
        return user;
    }

    /** The account name a token belongs to; null if none (used by the subscriptions stand-in). */
    synchronized String userOf(String token) {
        return tokens.get(token);
    }

    private Map<String, String> byToken(StandInServer.Request r) {
        String name = tokens.get(r.get("token"));
        if (name == null) {
            throw new Failure(BAD_TOKEN, "token invalid");
        }
        return users.get(name);
    }

    private Map<String, String> newUser(String name, String password) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("username", name);
        user.put("password", password);
        for (String key : PROFILE) {
            user.put(key, "");
        }
        user.put("sex", "2");
        user.put("avatar", "");
        users.put(name, user);
        return user;
    }

    private Map<String, Object> session(Map<String, String> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("username"));
        return Json.map("mmc_ucenter_token", token, "username", user.get("username"));
    }

    /** The user as the app reads it: every field but the password. */
    private static Map<String, Object> profile(Map<String, String> user) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : user.entrySet()) {
            if (!e.getKey().equals("password")) {
                p.put(e.getKey(), e.getValue());
            }
        }
        return p;
    }

    private String code() {
        // Codes are six digits, 100000 to 999999, from an unseeded Random. They are never
        // delivered: send only records them, so a test reads them with lastSent.
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private Map<String, Object> send(String purpose, String address, String text) {
        codes.put(purpose + ":" + address, text);
        sent.put(address, text);
        return Json.map("to", address);
    }

    /** A code is good once: the right one is used up. */
    private void check(String purpose, String address, String code) {
        if (code == null || !code.equals(codes.get(purpose + ":" + address))) {
            throw new Failure(WRONG_CODE, "wrong code");
        }
        codes.remove(purpose + ":" + address);
    }

    /** A multipart form: the "token" field and the "avatar" file, kept and served under /account/files/. */
    private Object avatar(StandInServer.Request r) {
        Map<String, byte[]> parts = multipart(r);
        String name = tokens.get(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null);
        if (name == null) {
            throw new Failure(BAD_TOKEN, "token invalid");
        }
        byte[] image = parts.get("avatar");
        if (image == null) {
            throw new Failure(MISSING_PARAMETER, "missing avatar");
        }
        String file = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        files.put(file, image);
        users.get(name).put("avatar", server.baseUrl() + "/account/files/" + file);
        return profile(users.get(name));
    }

    static Map<String, byte[]> multipart(StandInServer.Request r) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = r.contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        // The body is split on "--" plus the boundary. A part counts only if its name=" appears
        // before the blank line that ends its header. Its content is what follows that blank line
        // minus the two trailing CRLF characters, and Math.max keeps that length from going
        // negative. ISO-8859-1 maps each byte to one char, so image bytes come back unchanged when
        // re-encoded below.
        for (String part : all.split(Pattern.quote("--" + r.contentType.substring(at + "boundary=".length())))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** Serves the uploaded avatars. */
    HttpHandler files() {
        return files(this, files, "/account/files/");
    }

    /** Serves the images kept in files (guarded by owner) under prefix. */
    static HttpHandler files(final Object owner, final Map<String, byte[]> files, final String prefix) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] image;
                synchronized (owner) {
                    image = files.get(exchange.getRequestURI().getPath().substring(prefix.length()));
                }
                if (image == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, image.length);
                OutputStream out = exchange.getResponseBody();
                out.write(image);
                out.close();
            }
        };
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
