package com.syvemex.truspertips.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** The stand-in server's routes for sign-up, verification codes, guest upgrade, settings, profile and addresses. */
class AccountRoutes implements Routes {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public String seed() {
        return "seed-account.json";
    }

    /** The verification codes sent, by login name (email or phone, lower case): Store.object("verificationCodes"). */
    static String codeFor(Store store, String loginName) {
        return Json.str(store.object("verificationCodes"), key(loginName), null);
    }

    private static String key(String loginName) {
        return loginName == null ? "" : loginName.trim().toLowerCase();
    }

    /** A new code of six digits, or of four for a mobile number (the length its code page takes). */
    private static String sendCode(Store store, String loginName, boolean mobile) {
        String code = mobile ? String.valueOf(1000 + RANDOM.nextInt(9000)) : String.valueOf(100000 + RANDOM.nextInt(900000));
        store.object("verificationCodes").put(key(loginName), code);
        return code;
    }

    // ---------------------------------------------------------------- sign-up (no token needed)

    @Override
    public StubServer.Response teapotOpen(StubServer.Request req, Store store) {
        // Pre-registration code for an email (body: the email): 409 when it is taken
        if (req.is("POST", "a", "s", "prc")) {
            String email = req.body.trim();
            if (email.isEmpty()) return StubServer.text(400, "Email is required");
            if (store.userByEmail(email) != null) return StubServer.text(409, "This email address has been taken.");
            sendCode(store, email, false);
            return StubServer.text(202, "");
        }
        // Verification code for a login name of a type ("ph" mobile, "e" email); body: the name
        if (req.is("POST", "a", "s", "rvc", "*")) {
            String name = req.body.trim();
            if (name.isEmpty()) return StubServer.text(400, "Login name is required");
            sendCode(store, name, "ph".equals(req.seg(3)));
            return StubServer.text(202, "");
        }
        // Registration {"ud":{"c":{"n","d","t"},"fn","ln",...}}, ?evc=code: 201 and a login, or 204 when
        // no code came (the email must be verified first); 409 taken or a wrong code
        if (req.is("POST", "a", "s", "r")) {
            Map<String, Object> ud = Json.map(Json.parseObject(req.body).get("ud"));
            Map<String, Object> c = Json.map(ud.get("c"));
            String name = Json.str(c, "n", "").trim();
            if (name.isEmpty()) return StubServer.text(400, "Bad sign-up request");
            // A mobile number signs up with the code sent to it as "d": a verified user and a login
            if ("m".equals(Json.str(c, "t", ""))) {
                if (userByMobile(store, name) != null) return StubServer.text(409, "This number has been taken.");
                if (!Json.str(c, "d", "").equals(codeFor(store, name))) return StubServer.text(409, "Invalid verification code.");
                Map<String, Object> user = store.addUser(Json.obj("mobile", name, "type", "m", "verified", true,
                        "firstName", Json.str(ud, "fn", ""), "lastName", Json.str(ud, "ln", ""), "gender", Json.num(ud, "g", 2)));
                store.object("verificationCodes").remove(key(name));
                return StubServer.json(201, store.loginJson(store.newSession(Json.num(user, "id", 0)), user));
            }
            if (store.userByEmail(name) != null) return StubServer.text(409, "This email address has been taken.");
            String code = req.query.get("evc");
            if (code != null && !code.equals(codeFor(store, name))) return StubServer.text(409, "Invalid verification code.");
            Map<String, Object> user = store.addUser(Json.obj("email", name, "password", Json.str(c, "d", ""),
                    "type", Json.str(c, "t", "p"), "verified", code != null,
                    "firstName", Json.str(ud, "fn", ""), "lastName", Json.str(ud, "ln", "")));
            if (code == null) return StubServer.noContent();
            store.object("verificationCodes").remove(key(name));
            return StubServer.json(201, store.loginJson(store.newSession(Json.num(user, "id", 0)), user));
        }
        return null;
    }

    /**
     * Mobile login {"c":{"n":number,"d":code,"t":"m"}}: 400 unless the code is the one sent to the number; 404
     * for a number with no user yet (the app then asks for a name and signs up with the same code); else 201 and a login.
     */
    static StubServer.Response mobileLogin(Store store, Map<String, Object> c) {
        String number = Json.str(c, "n", "").trim();
        synchronized (store) {
            if (!Json.str(c, "d", "").equals(codeFor(store, number))) return StubServer.text(400, "Invalid verification code.");
            Map<String, Object> user = userByMobile(store, number);
            if (user == null) return StubServer.text(404, "No account for this number.");
            store.object("verificationCodes").remove(key(number));
            return StubServer.json(201, store.loginJson(store.newSession(Json.num(user, "id", 0)), user));
        }
    }

    private static Map<String, Object> userByMobile(Store store, String number) {
        for (Map<String, Object> user : store.users()) {
            if (number.equals(Json.str(user, "mobile", null)) && !Json.bool(user, "deleted", false)) return user;
        }
        return null;
    }

    // ---------------------------------------------------------------- signed-in teapot

    @Override
    public StubServer.Response teapot(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        // Guest upgrade: the guest gets the credentials, email and names of {"ud":{...}} (?evc= checked when sent)
        if (req.is("PUT", "a", "s", "g")) {
            Map<String, Object> ud = Json.map(Json.parseObject(req.body).get("ud"));
            Map<String, Object> c = Json.map(ud.get("c"));
            String email = Json.str(c, "n", Json.str(ud, "e", "")).trim();
            Map<String, Object> owner = store.userByEmail(email);
            if (email.isEmpty()) return StubServer.text(400, "Email is required");
            if (owner != null && owner != user) return StubServer.text(409, "This email address has been taken.");
            String code = req.query.get("evc");
            if (code != null && !code.equals(codeFor(store, email))) return StubServer.text(409, "Invalid verification code.");
            user.put("email", email);
            if (!Json.str(c, "d", "").isEmpty()) user.put("password", Json.str(c, "d", ""));
            user.put("type", Json.str(c, "t", "p"));
            if (ud.containsKey("fn")) user.put("firstName", Json.str(ud, "fn", ""));
            if (ud.containsKey("ln")) user.put("lastName", Json.str(ud, "ln", ""));
            user.put("guest", false);
            return StubServer.json(201, store.loginJson(req.bearer(), user));
        }
        // The guest's email (body: the email as text)
        if (req.is("PUT", "a", "s", "g", "e")) {
            String email = req.body.trim();
            Map<String, Object> owner = store.userByEmail(email);
            if (email.isEmpty()) return StubServer.text(400, "Email is required");
            if (owner != null && owner != user) return StubServer.text(409, "This email address has been taken.");
            user.put("email", email);
            return StubServer.noContent();
        }
        // Push settings: GET {key: value} of the comma-joined keys the user has set; PUT one key, the value as text
        if (req.is("GET", "a", "vmp", "cs", "*")) {
            Map<String, Object> settings = Json.map(store.object("pushSettings").get(String.valueOf(userId)));
            Map<String, Object> json = new LinkedHashMap<>();
            for (String key : req.seg(3).split(",")) {
                if (settings.containsKey(key)) json.put(key, settings.get(key));
            }
            return StubServer.json(200, json);
        }
        if (req.is("PUT", "a", "vmp", "cs", "*")) {
            Map<String, Object> all = store.object("pushSettings");
            Map<String, Object> settings = Json.map(all.get(String.valueOf(userId)));
            all.put(String.valueOf(userId), settings);
            settings.put(req.seg(3), req.body.trim());
            return StubServer.noContent();
        }
        // Delete account (soft): the email no longer logs in and every session ends
        if (req.is("DELETE", "a", "vmp", "sd")) {
            user.put("deleted", true);
            store.endSessionsOf(userId);
            return StubServer.noContent();
        }
        // Profile save {"ud":{...}} (also ?ve=1): names, gender, age, email, photo
        if (req.is("PUT", "a", "vmp")) {
            Map<String, Object> ud = Json.map(Json.parseObject(req.body).get("ud"));
            if (ud.containsKey("fn")) user.put("firstName", Json.str(ud, "fn", ""));
            if (ud.containsKey("ln")) user.put("lastName", Json.str(ud, "ln", ""));
            if (ud.containsKey("g")) user.put("gender", Json.num(ud, "g", 2));
            if (ud.containsKey("ag")) user.put("age", Json.num(ud, "ag", 0));
            if (ud.containsKey("e") && !Json.str(ud, "e", "").isEmpty()) user.put("email", Json.str(ud, "e", ""));
            Map<String, Object> photo = Json.map(ud.get("p"));
            if (!Json.str(photo, "mu", "").isEmpty()) user.put("photoUrl", Json.str(photo, "mu", ""));
            return StubServer.noContent();
        }
        // Password change (body: the new password as text)
        if (req.is("PUT", "a", "vmp", "c", "p")) {
            String password = req.body.trim();
            if (password.isEmpty()) return StubServer.text(400, "Password is required");
            user.put("password", password);
            return StubServer.noContent();
        }
        // An asset (multipart): {"mi": media identifier}; a video part makes a video asset ("lu" the video), else a picture
        if (req.is("POST", "as")) {
            List<Object> assets = store.list("assets");
            long id = 20000 + assets.size();
            String url = store.expand("{root}/musely/web/img/asset-" + id + ".png");
            // the file parts of the upload are kept: web/img/asset-{id}.png serves its first picture, web/video/asset-{id}.mp4 its video
            String[] picture = null, video = null;
            for (String[] part : fileParts(req)) {
                if (part[0].startsWith("video/") && video == null) video = part;
                if (!part[0].startsWith("video/") && picture == null) picture = part;
            }
            Map<String, Object> media = Json.obj("i", id, "lc", video != null ? "v" : "p",
                    "lt", video != null ? "v" : picture != null && picture[0].contains("gif") ? "g" : "j",
                    "lu", video != null ? store.expand("{root}/musely/web/video/asset-" + id + ".mp4") : url, "mu", url, "tu", url,
                    "mw", 200, "mh", 200, "tw", 64, "th", 64);
            assets.add(Json.obj("id", id, "userId", userId, "bytes", video != null ? video[1].length() : picture != null ? picture[1].length() : req.bytes.length,
                    "data", picture == null ? null : Base64.getEncoder().encodeToString(picture[1].getBytes(StandardCharsets.ISO_8859_1)),
                    "video", video == null ? null : Base64.getEncoder().encodeToString(video[1].getBytes(StandardCharsets.ISO_8859_1))));
            return StubServer.json(201, Json.obj("mi", media));
        }
        return null;
    }

    /** The file parts of a multipart upload in order: {content type, bytes as ISO-8859-1 text}. */
    private static List<String[]> fileParts(StubServer.Request req) {
        List<String[]> parts = new ArrayList<>();
        String type = String.valueOf(req.header("Content-Type"));
        if (!type.contains("boundary=")) return parts;
        String body = "\r\n" + new String(req.bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("\r\n--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int end = part.indexOf("\r\n\r\n");
            String head = end < 0 ? "" : part.substring(0, end).toLowerCase();
            if (!head.contains("filename=")) continue;
            int at = head.indexOf("content-type:");
            parts.add(new String[] {at < 0 ? "" : head.substring(at + 13).split("\r\n")[0].trim(), part.substring(end + 4)});
        }
        return parts;
    }

    // ---------------------------------------------------------------- teashop: addresses and cart email

    @Override
    public StubServer.Response teashop(StubServer.Request req, Store store, long userId, Map<String, Object> user) {
        // Add an address, or change it when the body carries its id; the first one is the default
        if (req.is("POST", "address")) {
            Map<String, Object> body = Json.parseObject(req.body);
            List<Object> addresses = addressesOf(user);
            Map<String, Object> address = find(addresses, Json.str(body, "id", ""));
            if (address == null) {
                address = new LinkedHashMap<>();
                address.put("id", "ad20-" + userId + "-" + (store.list("addressIds").size() + 1));
                store.list("addressIds").add(address.get("id"));
                address.put("common", addresses.isEmpty());
                addresses.add(address);
            }
            for (String key : new String[] {"firstName", "lastName", "street", "street2", "city", "state", "zipcode",
                    "country", "phone", "consignee"}) {
                if (body.containsKey(key)) address.put(key, body.get(key));
            }
            address.put("verified", true);
            if (Json.bool(body, "common", false)) setDefault(addresses, address);
            return StubServer.envelope(jsonOf(store, user, address));
        }
        if (req.is("DELETE", "address", "*")) {
            List<Object> addresses = addressesOf(user);
            Map<String, Object> address = find(addresses, req.seg(1));
            if (address == null) return StubServer.envelopeError(404, 404, "No such address");
            addresses.remove(address);
            if (Json.bool(address, "common", false) && !addresses.isEmpty()) setDefault(addresses, Json.map(addresses.get(0)));
            return StubServer.envelope(null);
        }
        if (req.is("PUT", "address", "*", "default")) {
            List<Object> addresses = addressesOf(user);
            Map<String, Object> address = find(addresses, req.seg(1));
            if (address == null) return StubServer.envelopeError(404, 404, "No such address");
            setDefault(addresses, address);
            return StubServer.envelope(null);
        }
        // The email the cart's order mails go to: {"email"}; answers the email
        if (req.is("PUT", "cart", "email")) {
            String email = Json.str(Json.parseObject(req.body), "email", "").trim();
            if (email.isEmpty()) return StubServer.envelopeError(400, 400, "Email is required");
            user.put("cartEmail", email);
            return StubServer.envelope(email);
        }
        return null;
    }

    private static List<Object> addressesOf(Map<String, Object> user) {
        if (!(user.get("addresses") instanceof List)) user.put("addresses", new ArrayList<>());
        return Json.array(user.get("addresses"));
    }

    private static Map<String, Object> find(List<Object> addresses, String id) {
        for (Object o : addresses) {
            if (!id.isEmpty() && id.equals(Json.str(Json.map(o), "id", ""))) return Json.map(o);
        }
        return null;
    }

    private static void setDefault(List<Object> addresses, Map<String, Object> address) {
        for (Object o : addresses) Json.map(o).put("common", o == address);
    }

    private static Object jsonOf(Store store, Map<String, Object> user, Map<String, Object> address) {
        for (Object o : store.addressesJson(user)) {
            if (Json.str(address, "id", "").equals(Json.str(Json.map(o), "id", ""))) return o;
        }
        return address;
    }
}
