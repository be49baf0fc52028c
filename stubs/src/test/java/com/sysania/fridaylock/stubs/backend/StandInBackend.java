package com.sysania.fridaylock.stubs.backend;

/*
 * Stand-in for the app's backend REST server, for tests and for the README run command.
 * A small in-memory replacement of the REST API the app calls (net/RestAPI), written from the
 * app's callers and models: OAuth2 device login, refresh and revocation; phone and invitation
 * checks with one-time codes it makes up; profiles; places with their locks and people;
 * invitations and guest access; lock records and registration; activities; the lock-message
 * relay; app settings; the firmware table with downloadable files; a privacy policy text.
 * It does the server's own part in the relay (frames with key marker 0): a session that passes an
 * invitation check is the invited guest's; after registration and after a guest adds a lock it
 * queues the grant of the phone's key (the key its session was opened with) in the given slot; it
 * answers a lock's time request with the time; an allowed firmware update carries the approval to
 * flash. The app fetches one queued message per lock at a time.
 *
 * start() returns "http://127.0.0.1:PORT" with no trailing slash: every RestAPI path starts with
 * "/" (Retrofit keeps only the host of the base URL) and the websocket client appends
 * "/remote/v1/" to the same base. The privacy policy is served at <base>/privacy_policy/ and
 * firmware files at <base>/firmware/<name>. The websocket relay (<base>/remote/v1/) is not
 * served: a request there gets 426 Upgrade Required.
 *
 * Run by hand (prints the base URL, and each one-time or invitation code it makes, since it sends no SMS):
 *   java -cp <test classes>:<gson jar> com.sysania.fridaylock.stubs.backend.StandInBackend [port]
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInBackend {
    private static final String API = "/api_2112/v1/";
    private static final long TOKEN_SECONDS = 36000;
    private static final int INVITE_TRIES = 5, CODE_TRIES = 5;
    private static final String[] FW_KINDS = {"app", "sd", "bl", "wifi"};
    private static final Pattern LOCK_PATH = Pattern.compile("locks/(\\d+)/");
    private static final String PHONE = "\\+?\\d{7,15}";
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

    private final String clientSecret;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private BiConsumer<String, String> codeListener = (phone, code) -> { };
    private HttpServer server;
    private ExecutorService executor;
    private String base;
    private String privacyPolicy = "<p>Privacy policy of the stand-in server.</p>"
            + "<p>It keeps phone numbers, names and lock events in memory only, until it stops.</p>";

    private final Map<String, Integer> counters = new LinkedHashMap<>();   // one id sequence per kind
    private final Map<String, User> users = new LinkedHashMap<>();         // by phone number
    private final Map<Integer, Lock> locks = new LinkedHashMap<>();
    private final List<Access> accesses = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, String> codes = new LinkedHashMap<>();       // phone -> open one-time code
    private final Map<String, Integer> codeTries = new LinkedHashMap<>();
    private final Map<String, String> devicePhones = new LinkedHashMap<>(); // device_id -> verified phone
    private final List<Firmware> firmware = new ArrayList<>();
    private final Map<String, Deque<JsonObject>> toApp = new LinkedHashMap<>(); // lock key -> relay queue
    private final Map<String, List<String>> fromApp = new LinkedHashMap<>();    // lock key -> posted data
    private final List<String> requestLog = new ArrayList<>();

    static final class User {
        int id; String phone, firstName = "", lastName = "", username, photo; boolean verified;
        final Map<String, Boolean> emails = new LinkedHashMap<>();
    }

    static final class Lock {
        int id, timesUsed, hw, app, sd, bl, wifi; double battery = 1.0;
        String code, key, uuid, name, place, status = "closed", timezone = TimeZone.getDefault().getID(),
                lockType = "physical", createdOn;
    }

    static final class Access {   // one person's key on one lock; slot -1 until the person's phone adds it
        int lockId, slot = -1; String phone, keyType = "guest", accessType = "unlimited", notify,
                restrictedStart, restrictedEnd, recurringDays, recurringStart, recurringEnd;
    }

    static final class Invitation {
        int id; String code, phone, byPhone; final List<Integer> lockIds = new ArrayList<>(); boolean accepted;
    }

    static final class Activity {
        int id, lockId; String phone, description, happenedOn, code;   // code: the kind the app shows an icon for
    }

    static final class Session {
        String access, refresh, publicKey, phone, deviceId, pushToken; long expiresAt; boolean revoked;
        int inviteTries = INVITE_TRIES;
    }

    static final class Firmware {
        String kind, name; int hw, version, start; byte[] data;
    }

    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend();
        backend.onCode((phone, code) -> System.out.println("code for " + phone + ": " + code));
        System.out.println("stand-in backend at " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    public StandInBackend() {
        this("YOUR_CLIENT_SECRET");
    }

    /** clientSecret: the OAuth2 client secret the app sends with every token request. */
    public StandInBackend(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    // ------------------------------------------------------------------ lifecycle

    /** Binds 127.0.0.1 on a free port; returns the base URL, e.g. http://127.0.0.1:41234 */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized String baseUrl() {
        return base;
    }

    // ------------------------------------------------------------------ test hooks

    /** The open one-time code of this phone number (made by a phone check with send_code=true), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone(phone));
    }

    /** Called with (phone number, code) for every one-time code and invitation code the server makes. */
    public synchronized void onCode(BiConsumer<String, String> listener) {
        codeListener = listener;
    }

    /** The last invitation code made for this phone number by POST /invitations/, or null. */
    public synchronized String inviteCode(String phone) {
        String code = null;
        for (Invitation i : invitations) if (i.phone.equals(phone(phone))) code = i.code;
        return code;
    }

    /** Adds (or renames) a verified user; returns the user id. */
    public synchronized int addUser(String phone, String firstName, String lastName) {
        User u = user(phone(phone));
        u.firstName = firstName;
        u.lastName = lastName;
        u.verified = true;
        return u.id;
    }

    /** Adds a lock owned by the user with this phone (made if new) in the named place; returns the lock id. */
    public synchronized int addLock(String ownerPhone, String code, String publicKey, String name, String place) {
        Lock l = newLock(code, publicKey, name, place);
        Access a = access(l.id, user(phone(ownerPhone)).phone);
        a.keyType = "owner";
        a.slot = freeSlot(l.id);
        return l.id;
    }

    /** Makes the lock virtual: it has no radio, the app only reports its status. */
    public synchronized void setVirtual(String code) {
        for (Lock l : locks.values()) if (l.code.equals(code)) l.lockType = "virtual";
    }

    /** Issues an access token bound to the user with this phone, as if that phone had logged in and verified. */
    public synchronized String loginAs(String phone) {
        return loginAs(phone, "test-device-key");
    }

    /** The same, for a phone whose device login sent this public key (Base64 of its 32 bytes). */
    public synchronized String loginAs(String phone, String publicKey) {
        Session s = newSession(publicKey);
        s.phone = user(phone(phone)).phone;
        return s.access;
    }

    /** Revokes an access token: later calls with it get 403. */
    public synchronized void revokeToken(String accessToken) {
        Session s = sessionByAccess(accessToken);
        if (s != null) s.revoked = true;
    }

    /** Adds a firmware image (kind app, sd, bl or wifi) for a hardware version; returns its download URL. */
    public synchronized String addFirmware(String kind, int hwVersion, int version, int startAddress, byte[] data) {
        Firmware f = new Firmware();
        f.kind = kind;
        f.hw = hwVersion;
        f.version = version;
        f.start = startAddress;
        f.data = data.clone();
        f.name = kind + "_hw" + hwVersion + "_v" + version + ".bin";
        firmware.add(f);
        return base + "/firmware/" + f.name;
    }

    /** A guest's phone (this public key, Base64) has added the lock with this code from an invitation; returns its
     *  slot. As for POST /locks/, the server queues the grant of that key for the lock. */
    public synchronized int addGuest(String code, String phone, String publicKey) {
        Lock l = lockByCode(code);
        Access a = access(l.id, user(phone(phone)).phone);
        a.slot = freeSlot(l.id);
        grantKey(l, a.slot, publicKey);
        return a.slot;
    }

    /** The base64 envelopes the app posted to /locksmessages/ for the lock with this public key. */
    public synchronized List<String> postedEnvelopes(String lockKey) {
        return new ArrayList<>(fromApp.getOrDefault(lockKey, new ArrayList<>()));
    }

    public synchronized void setPrivacyPolicy(String text) {
        privacyPolicy = text;
    }

    /** Every handled request as "METHOD /path STATUS", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    /** A JSON view of the recorded state: users, locks (status, name, place, reported firmware), accesses,
     *  invitations, activities, sessions (device_id, push token, bound phone, revoked). Field names are Java's. */
    public synchronized JsonObject state() {
        return obj("users", gson.toJsonTree(users.values()), "locks", gson.toJsonTree(locks.values()),
                "accesses", gson.toJsonTree(accesses), "invitations", gson.toJsonTree(invitations),
                "activities", gson.toJsonTree(activities), "sessions", gson.toJsonTree(sessions));
    }

    // ------------------------------------------------------------------ HTTP plumbing and routing

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject in = type != null && type.contains("json") && !body.isEmpty()
                    ? new JsonParser().parse(body).getAsJsonObject() : form(body);
            synchronized (this) {
                r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), form(ex.getRequestURI().getRawQuery()),
                        in, ex.getRequestHeaders().getFirst("Authorization"));
                requestLog.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + r.status);
            }
        } catch (RuntimeException e) {
            r = error(400, "Malformed request: " + e);
        }
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        boolean empty = r.body.length == 0 || r.status == 204;
        ex.sendResponseHeaders(r.status, empty ? -1 : r.body.length);   // sets Content-Length
        try (OutputStream out = ex.getResponseBody()) {
            if (!empty) out.write(r.body);
        }
    }

    private Reply route(String method, String path, JsonObject q, JsonObject in, String auth) {
        String call = method + " " + path;
        if (call.equals("GET /privacy_policy/")) return new Reply(200, "text/html; charset=utf-8", utf8(privacyPolicy));
        if (call.startsWith("GET /firmware/")) return firmwareFile(path.substring("/firmware/".length()));
        if (path.equals("/remote/v1/")) return error(426, "The websocket relay is not served by this server.");
        if (call.equals("POST /oauth2/token/")) return token(in);
        if (call.equals("POST /oauth2/revoke_token/")) return revoke(in, auth);
        if (!path.startsWith(API)) return error(404, "Not found.");
        String bearer = auth == null ? "" : auth.replaceFirst("^Bearer\\s+", "").trim();
        if (bearer.isEmpty()) return error(403, "Authentication credentials were not provided.");
        Session s = sessionByAccess(bearer);
        if (s == null || s.revoked || System.currentTimeMillis() > s.expiresAt)
            return error(403, "Forbidden: the token is unknown, expired or revoked.");
        String ep = method + " " + path.substring(API.length());
        if (ep.equals("POST phone_number_check/")) return phoneCheck(s, in);
        if (ep.equals("POST invitation_code_check/")) return inviteCheck(s, in);
        if (ep.equals("PUT appsettings/")) return appSettings(s, in);
        User u = s.phone == null ? null : users.get(s.phone);
        if (u == null) return error(400, "Phone number is not verified for this session.");
        Matcher m = LOCK_PATH.matcher(path.substring(API.length()));
        if (m.matches() && (method.equals("PUT") || method.equals("DELETE"))) {
            Lock l = locks.get(Integer.parseInt(m.group(1)));
            Access a = l == null ? null : findAccess(l.id, u.phone);
            if (a == null) return error(404, "Not found.");
            return method.equals("PUT") ? updateLock(u, l, a, in) : deleteLock(l, a);
        }
        switch (ep) {
            case "GET places/": case "GET activities/": return json(200, places(u));
            case "GET profile/": return profileReply(u);
            case "PUT profile/": return updateProfile(u, in);
            case "POST invitations/": return invite(u, in);
            case "PUT userprofile/": return userProfile(u, in);
            case "POST locks/": return addLockByInvite(u, s, in);
            case "POST registerlock/": return registerLock(u, s, in);
            case "GET locksmessages/": return messagesForApp(u, str(q, "lock_key"));
            case "POST locksmessages/": return routeEnvelope(u, in);
            case "POST check_firmware_version/": return checkFirmware(u, in);
            case "POST get_firmware_update/": return firmwareUpdate(u, in);
            default: return error(404, "Not found.");
        }
    }

    // ------------------------------------------------------------------ OAuth2 and app settings

    private Reply token(JsonObject in) {
        if (!clientSecret.equals(str(in, "client_secret", "clientSecret"))) return error(401, "invalid_client");
        String grant = str(in, "grant_type", "grantType");
        Session s = null;
        if ("password".equals(grant)) {
            String key = str(in, "public_key", "publicKey", "password");
            if (nz(key).isEmpty()) return error(400, "invalid_request: public_key is required");
            s = newSession(key);
        } else if ("refresh_token".equals(grant)) {
            String refresh = str(in, "refresh_token", "refreshToken");
            for (Session x : sessions) if (!x.revoked && x.refresh.equals(refresh)) s = x;
            if (s == null) return error(400, "invalid_grant");
            issue(s);   // the old pair stops working
        } else {
            return error(400, "unsupported_grant_type");
        }
        return json(200, obj("access_token", s.access, "token_type", "Bearer", "expires_in", TOKEN_SECONDS,
                "refresh_token", s.refresh, "scope", "read write"));
    }

    private Reply revoke(JsonObject in, String auth) {
        String token = nz(str(in, "token", "userToken", "access_token"));
        token = (token.isEmpty() ? nz(auth) : token).replaceFirst("^Bearer\\s+", "").trim();
        for (Session s : sessions) {
            if (token.equals(s.access) || token.equals(s.refresh)) {
                s.revoked = true;
                s.pushToken = null;
            }
        }
        return json(200, new JsonObject());
    }

    private Session newSession(String publicKey) {
        Session s = new Session();
        s.publicKey = publicKey;
        sessions.add(s);
        return issue(s);
    }

    private Session issue(Session s) {
        s.access = randomString("abcdefghijklmnopqrstuvwxyz0123456789", 30);
        s.refresh = randomString("abcdefghijklmnopqrstuvwxyz0123456789", 30);
        s.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        return s;
    }

    private Session sessionByAccess(String token) {
        for (Session s : sessions) if (s.access.equals(token)) return s;
        return null;
    }

    private Reply appSettings(Session s, JsonObject in) {
        String device = str(in, "device_id", "deviceId"), push = str(in, "registration_id", "registrationId");
        if (device != null) {
            s.deviceId = device;
            if (s.phone != null) devicePhones.put(device, s.phone);
            else s.phone = devicePhones.get(device);   // a new login (new device key) of a phone verified before
        }
        if (push != null) s.pushToken = push;
        return json(200, obj("result", "ok"));
    }

    // ------------------------------------------------------------------ onboarding checks

    /** Phone check (phone_number, send_code) or, when a code is sent along, the code check. */
    private Reply phoneCheck(Session s, JsonObject in) {
        String phone = phone(str(in, "phone_number", "phoneNumber", "phone")), code = str(in, "code");
        if (!phone.matches(PHONE)) {
            JsonArray reasons = new JsonArray();
            reasons.add("Enter a valid phone number.");
            return json(200, obj("result", "error", "error_description", "invalid phone number",
                    "errors", obj("phone_number", reasons)));
        }
        if (code != null) {
            String expected = codes.get(phone);
            int tries = codeTries.getOrDefault(phone, 0) + 1;
            codeTries.put(phone, tries);
            if (expected == null || tries > CODE_TRIES || !expected.equalsIgnoreCase(code.trim())) {
                return json(200, obj("result", "error", "errors", new JsonObject(), "error_description",
                        expected == null || tries > CODE_TRIES ? "no valid code for this number, ask for a new one"
                                : "the code is not correct"));
            }
            codes.remove(phone);
            codeTries.remove(phone);
            user(phone).verified = true;
            s.phone = phone;
            if (s.deviceId != null) devicePhones.put(s.deviceId, phone);
        } else if ("true".equalsIgnoreCase(str(in, "send_code", "sendCode"))) {
            codes.put(phone, randomString(LETTERS, 2) + randomString("0123456789", 2));   // the form the app accepts: AB12
            codeListener.accept(phone, codes.get(phone));
            codeTries.put(phone, 0);
        }
        return json(200, obj("result", "ok"));
    }

    private Reply inviteCheck(Session s, JsonObject in) {
        String code = nz(str(in, "code", "invite_code", "invitationCode")).trim();
        Invitation inv = null;
        for (Invitation i : invitations) if (s.inviteTries > 0 && !i.lockIds.isEmpty() && i.code.equalsIgnoreCase(code)) inv = i;
        JsonArray lockCodes = new JsonArray(), uuids = new JsonArray();
        JsonObject o = obj("codes", lockCodes, "uuids", uuids);
        if (inv == null) {
            s.inviteTries = Math.max(0, s.inviteTries - 1);
        } else {
            s.phone = inv.phone;   // the session is the invited guest's from now on, not verified yet
            for (int id : inv.lockIds) {
                lockCodes.add(locks.get(id).code);
                uuids.add(locks.get(id).uuid);
            }
            o.addProperty("first_name", users.get(inv.phone).firstName);
            o.addProperty("access_str", summary(findAccess(inv.lockIds.get(0), inv.phone)));
            o.addProperty("lock-uuid", locks.get(inv.lockIds.get(0)).uuid);
        }
        o.addProperty("tries_remaining", s.inviteTries);
        return json(200, o);
    }

    // ------------------------------------------------------------------ profile, invitations, guest access

    private Reply profileReply(User u) {
        JsonArray emails = new JsonArray();
        for (Map.Entry<String, Boolean> e : u.emails.entrySet()) emails.add(obj("email", e.getKey(), "verified", e.getValue()));
        return json(200, obj("result", "ok", "profile", obj("first_name", u.firstName, "last_name", u.lastName,
                "phone_number", u.phone, "username", u.username, "verified", u.verified, "emails", emails, "photo", u.photo)));
    }

    private Reply updateProfile(User u, JsonObject in) {   // absent fields stay as they are
        u.firstName = or(str(in, "first_name", "firstName"), u.firstName);
        u.lastName = or(str(in, "last_name", "lastName"), u.lastName);
        u.photo = or(str(in, "photo"), u.photo);
        if (in.has("emails")) {
            Map<String, Boolean> old = new LinkedHashMap<>(u.emails);
            u.emails.clear();
            for (String e : list(in, "emails")) u.emails.put(e, old.getOrDefault(e, false));
        }
        return profileReply(u);
    }

    /** Gives every contact access to the listed locks and an invitation code (a test reads it with inviteCode). */
    private Reply invite(User u, JsonObject in) {
        List<Integer> lockIds = new ArrayList<>();
        for (String code : list(in, "codes")) {
            Lock l = lockByCode(code);
            if (!isOwner(l, u)) return error(400, "You are not an owner of lock " + code + ".");
            lockIds.add(l.id);
        }
        JsonArray contacts = in.has("contacts") && in.get("contacts").isJsonArray() ? in.getAsJsonArray("contacts") : new JsonArray();
        if (lockIds.isEmpty() || contacts.size() == 0) return error(400, "Choose at least one lock and one contact.");
        JsonArray invited = new JsonArray();
        for (JsonElement c : contacts) {
            JsonObject co = c.getAsJsonObject();
            String phone = phone(str(co, "phone_number", "phoneNumber", "phone"));
            if (!phone.matches(PHONE)) return error(400, "Not a valid phone number: " + phone + ".");
            User guest = user(phone);
            if (guest.firstName.isEmpty()) guest.firstName = nz(str(co, "first_name", "firstName"));
            if (guest.lastName.isEmpty()) guest.lastName = nz(str(co, "last_name", "lastName"));
            Invitation inv = new Invitation();
            inv.id = next("invitation");
            inv.code = randomString(LETTERS, 6) + randomString("0123456789", 2);   // the form the app accepts: ABCDEF12
            inv.phone = phone;
            inv.byPhone = u.phone;
            for (int id : lockIds) {
                applyTerms(access(id, phone), in);
                inv.lockIds.add(id);
                record(u, locks.get(id), "invited " + fullName(guest) + " to", "invite");
            }
            invitations.add(inv);
            codeListener.accept(phone, inv.code);
            invited.add(phone);
        }
        return json(201, obj("result", "ok", "invited", invited));
    }

    /** An owner changes a guest's access in a place: keys are the guest's key slots there (as the place's people
     *  list them), locks the codes of the locks the guest keeps; those get the new terms, the other keys go. */
    private Reply userProfile(User u, JsonObject in) {
        String username = str(in, "username", "userName"), place = str(in, "place_name", "placeName");
        User guest = null;
        for (User x : users.values()) if (x.username.equals(username)) guest = x;
        if (guest == null) return error(404, "No user " + username + ".");
        List<String> keep = list(in, "locks");
        Set<Integer> slots = new LinkedHashSet<>();
        for (String k : list(in, "keys")) slots.add((int) Double.parseDouble(k));
        int updated = 0, removed = 0;
        for (Access a : new ArrayList<>(accesses)) {
            Lock l = locks.get(a.lockId);
            if (!a.phone.equals(guest.phone) || !l.place.equals(place) || !slots.contains(a.slot)) continue;
            if (!isOwner(l, u)) return error(400, "You are not an owner of lock " + l.code + ".");
            if (keep.contains(l.code)) {
                applyTerms(a, in);
                updated++;
                record(u, l, "changed the access of " + fullName(guest) + " to", "access_modified");
            } else {
                accesses.remove(a);
                removed++;
                record(u, l, "removed " + fullName(guest) + " from", "access_deleted");
            }
        }
        return json(200, obj("result", "ok", "info", "Access of " + fullName(guest) + " updated on " + updated
                + " lock(s), removed from " + removed + " lock(s)."));
    }

    private void applyTerms(Access a, JsonObject in) {
        a.keyType = or(str(in, "key_type", "keyType"), a.keyType);
        a.accessType = or(str(in, "access_type", "accessType"), a.accessType);
        a.restrictedStart = str(in, "restricted_start", "restrictedStart");
        a.restrictedEnd = str(in, "restricted_end", "restrictedEnd");
        a.recurringDays = str(in, "recurring_days", "recurringDays");
        a.recurringStart = str(in, "recurring_start", "recurringStart");
        a.recurringEnd = str(in, "recurring_end", "recurringEnd");
        a.notify = str(in, "notify");
    }

    // ------------------------------------------------------------------ places and activities

    /** The caller's locks grouped by place, with the people who hold keys and the newest activity first. */
    private JsonObject places(User u) {
        Map<String, List<Lock>> byPlace = new LinkedHashMap<>();
        for (Access a : accesses)
            if (a.phone.equals(u.phone)) byPlace.computeIfAbsent(locks.get(a.lockId).place, k -> new ArrayList<>()).add(locks.get(a.lockId));
        JsonArray places = new JsonArray();
        Set<String> pending = new LinkedHashSet<>(), outdated = new LinkedHashSet<>();
        for (Map.Entry<String, List<Lock>> e : byPlace.entrySet()) {
            JsonArray lockArray = new JsonArray(), owners = new JsonArray(), guests = new JsonArray(), acts = new JsonArray();
            Map<String, List<Access>> people = new LinkedHashMap<>();
            people.put(u.phone, new ArrayList<>());   // the caller comes first in its list
            for (Lock l : e.getValue()) {
                lockArray.add(lockJson(l, findAccess(l.id, u.phone)));
                for (Access a : accesses) if (a.lockId == l.id) people.computeIfAbsent(a.phone, k -> new ArrayList<>()).add(a);
                if (!toApp.getOrDefault(l.key, new ArrayDeque<>()).isEmpty()) pending.add(l.code);
                if (newest(l.hw, "app") > l.app || newest(l.hw, "sd") > l.sd || newest(l.hw, "bl") > l.bl
                        || newest(l.hw, "wifi") > l.wifi) outdated.add(l.code);
            }
            for (Map.Entry<String, List<Access>> p : people.entrySet()) {
                boolean owner = false;
                for (Access a : p.getValue()) owner |= "owner".equals(a.keyType);
                if (!p.getValue().isEmpty()) (owner ? owners : guests).add(personJson(users.get(p.getKey()), p.getValue()));
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                if (e.getValue().contains(locks.get(a.lockId)))
                    acts.add(obj("code", a.code, "description", a.description, "happened_on", a.happenedOn));
            }
            places.add(obj("place_name", e.getKey(), "locks", lockArray, "owners", owners, "owners_count", owners.size(),
                    "guests", guests, "guests_count", guests.size(), "activity", acts));
        }
        return obj("places", places, "server", obj("messages_codes", gson.toJsonTree(pending),
                "messages_pending", !pending.isEmpty(), "needs_fw_update", !outdated.isEmpty(),
                "needs_fw_update_codes", gson.toJsonTree(outdated)));
    }

    private JsonObject lockJson(Lock l, Access a) {
        return obj("id", l.id, "code", l.code, "name", l.name, "status", l.status, "timezone", l.timezone,
                "lock_type", l.lockType, "created_on", l.createdOn, "times_used", l.timesUsed, "battery", l.battery,
                "type", a.keyType, "valid", summary(a), "slot_number", a.slot);
    }

    private JsonObject personJson(User u, List<Access> list) {
        JsonArray keys = new JsonArray();
        for (Access x : list) keys.add(obj("lock", locks.get(x.lockId).code, "key", x.slot));
        Access a = list.get(0);
        return obj("username", u.username, "first_name", u.firstName, "last_name", u.lastName, "photo", u.photo,
                "keys", keys, "access_type", a.accessType, "access_type_str", summary(a),
                "restricted_start", a.restrictedStart, "restricted_end", a.restrictedEnd, "recurring_days", a.recurringDays,
                "recurring_start", a.recurringStart, "recurring_end", a.recurringEnd);
    }

    private void record(User u, Lock l, String what, String code) {
        Activity a = new Activity();
        a.code = code;
        a.id = next("activity");
        a.lockId = l.id;
        a.phone = u.phone;
        a.description = fullName(u) + " " + what + " " + l.name;
        a.happenedOn = now();
        activities.add(a);
    }

    // ------------------------------------------------------------------ locks

    /** A guest's phone adds a lock it was invited to: the lock's public key and the invitation code. */
    private Reply addLockByInvite(User u, Session s, JsonObject in) {
        String key = str(in, "public_key", "publicKey"), code = nz(str(in, "invite_code", "inviteCode"));
        Invitation inv = null;
        for (Invitation i : invitations) if (i.code.equalsIgnoreCase(code)) inv = i;
        if (inv == null) return error(400, "Unknown invitation code.");
        if (!inv.phone.equals(u.phone)) return error(400, "This invitation is for another phone number.");
        Lock l = lockByKey(key);
        if (l == null || !inv.lockIds.contains(l.id)) return error(400, "This invitation does not cover that lock.");
        Access a = access(l.id, u.phone);
        if (a.slot < 0) a.slot = freeSlot(l.id);
        grantKey(l, a.slot, s.publicKey);
        inv.accepted = true;
        record(u, l, "added", "invite");
        return json(201, obj("result", "ok", "lock", lockJson(l, a)));
    }

    /** Setup of a new lock: the caller becomes its owner; answers the phone's slot and the lock id (key_id), and
     *  queues the grant of the phone's key in that slot for the lock. */
    private Reply registerLock(User u, Session s, JsonObject in) {
        String code = nz(str(in, "lock_code", "lockCode", "lockManufacture")), key = nz(str(in, "lock_key", "lockKey", "lockPublicKey"));
        if (code.isEmpty() || key.isEmpty()) return error(400, "lock_code and lock_key are required.");
        Lock l = lockByCode(code);
        if (l == null) {
            l = newLock(code, key, null, "Home");
            l.name = "Lock " + l.id;
            access(l.id, u.phone).keyType = "owner";
        } else if (findAccess(l.id, u.phone) == null) {
            return json(400, obj("result", "This lock is registered to another owner.", "error", "This lock is registered to another owner."));
        }
        l.key = key;
        Access a = findAccess(l.id, u.phone);
        if (a.slot < 0) a.slot = freeSlot(l.id);
        grantKey(l, a.slot, s.publicKey);
        record(u, l, "registered", "access_modified");
        return json(200, obj("result", "ok", "slot", a.slot, "key_id", l.id));
    }

    private Reply updateLock(User u, Lock l, Access a, JsonObject in) {
        String name = str(in, "name"), place = str(in, "place_name", "placeName"), tz = str(in, "timezone", "timeZone");
        String status = str(in, "status");
        boolean edits = !or(name, l.name).equals(l.name) || !or(place, l.place).equals(l.place) || !or(tz, l.timezone).equals(l.timezone);
        if (edits && !"owner".equals(a.keyType)) return error(400, "Only an owner can rename or move this lock.");
        l.name = or(name, l.name);
        l.place = or(place, l.place);
        l.timezone = or(tz, l.timezone);
        if (status != null) {
            l.status = status;
            if (!status.equals("closed")) l.timesUsed++;
            record(u, l, status.equals("open") ? "unlocked" : status.equals("closed") ? "locked"
                    : status.equals("geoopen") ? "auto-unlocked" : "reported " + status + " on",
                    status.equals("open") ? "opened" : status);
        }
        return json(200, obj("result", "ok", "lock", lockJson(l, a)));
    }

    /** An owner deletes the lock; a guest drops only its own key. The app takes 204 "No Content" as success. */
    private Reply deleteLock(Lock l, Access a) {
        if ("owner".equals(a.keyType)) {
            accesses.removeIf(x -> x.lockId == l.id);
            activities.removeIf(x -> x.lockId == l.id);
            for (Invitation i : invitations) i.lockIds.remove(Integer.valueOf(l.id));
            locks.remove(l.id);
        } else {
            accesses.remove(a);
        }
        return new Reply(204, null, new byte[0]);
    }

    private Lock newLock(String code, String key, String name, String place) {
        Lock l = new Lock();
        l.id = next("lock");
        l.code = code;
        l.key = key;
        l.name = name;
        l.place = place;
        l.uuid = UUID.randomUUID().toString();
        l.createdOn = now();
        locks.put(l.id, l);
        return l;
    }

    private int freeSlot(int lockId) {
        Set<Integer> used = new LinkedHashSet<>();
        for (Access a : accesses) if (a.lockId == lockId) used.add(a.slot);
        int slot = 1;   // the app takes key id 0 for "no key" (and key marker 0 is the server's)
        while (used.contains(slot)) slot++;
        return slot;
    }

    // ------------------------------------------------------------------ relay of lock messages

    /** Records the app's envelope and answers the lock's time request (0x82) with the time (op 2, seconds since
     *  1 Jan 2015, local time); code "apiserver" tells the app that answers wait at GET /locksmessages/. */
    private Reply routeEnvelope(User u, JsonObject in) {
        String code = nz(str(in, "lock_code", "lockCode", "manufactureData")), key = str(in, "lock_key", "lockKey", "lockPublicKey");
        Lock l = lockByKey(key);
        if (l == null || findAccess(l.id, u.phone) == null) return error(404, "Unknown lock.");
        fromApp.computeIfAbsent(key, k -> new ArrayList<>()).add(str(in, "data"));
        if (Arrays.equals(Base64.getDecoder().decode(nz(str(in, "data"))), new byte[]{0, 0, (byte) 0x82})) {
            Calendar start = Calendar.getInstance();
            start.clear();
            start.set(2015, Calendar.JANUARY, 1);
            queue(l, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 2)
                    .putInt((int) ((System.currentTimeMillis() - start.getTimeInMillis()) / 1000)).array());
        }
        boolean waiting = !toApp.getOrDefault(key, new ArrayDeque<>()).isEmpty();
        return json(200, obj("code", waiting ? "apiserver" : code, "data", ""));
    }

    /** Hands out (and drops) the oldest queued message of each of the caller's locks, or of the one with lock_key;
     *  the rest stay queued (the app passes on one message per fetch and fetches again while "apiserver" says so). */
    private Reply messagesForApp(User u, String lockKey) {
        JsonArray out = new JsonArray();
        for (Access a : accesses) {
            Lock l = locks.get(a.lockId);
            Deque<JsonObject> q = toApp.get(l.key);
            if (a.phone.equals(u.phone) && (lockKey == null || lockKey.equals(l.key)) && q != null && !q.isEmpty())
                out.add(q.poll());
        }
        return json(200, out);
    }

    /** Queues a frame from the server for the lock. */
    private void queue(Lock l, byte[] payload) {
        toApp.computeIfAbsent(l.key, k -> new ArrayDeque<>()).add(relay(l, payload));
    }

    /** A frame from the server (key marker 0) for the lock, as the relay carries it. */
    private JsonObject relay(Lock l, byte[] payload) {
        byte[] frame = ByteBuffer.allocate(2 + payload.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0).put(payload).array();
        return obj("code", l.code, "data", Base64.getEncoder().encodeToString(frame));
    }

    /** Op 1, the key grant: the slot and the phone's 32-byte public key (a session opened without one gets none). */
    private void grantKey(Lock l, int slot, String publicKey) {
        byte[] key;
        try {
            key = Base64.getDecoder().decode(nz(publicKey));
        } catch (IllegalArgumentException e) {
            return;
        }
        if (key.length == 32) queue(l, ByteBuffer.allocate(35).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putShort((short) slot).put(key).array());
    }

    // ------------------------------------------------------------------ firmware

    /** The lock reports its versions; the answer offers the newest image of each kind for its hardware. */
    private Reply checkFirmware(User u, JsonObject in) {
        Lock l = lockFrom(in);
        if (l == null || findAccess(l.id, u.phone) == null) return error(404, "Unknown lock.");
        l.hw = num(in, "hw_version");
        l.app = num(in, "app_version");
        l.sd = num(in, "sd_version");
        l.bl = num(in, "bl_version");
        l.wifi = num(in, "wifi_version");
        int[] have = {l.app, l.sd, l.bl, l.wifi};
        JsonObject o = obj("result", "", "name", "Firmware for hardware " + l.hw);
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < FW_KINDS.length; i++) {
            Firmware f = find(l.hw, FW_KINDS[i], newest(l.hw, FW_KINDS[i]));
            boolean upgrade = f != null && f.version > have[i];
            putFirmware(o, FW_KINDS[i], upgrade ? f : null, have[i]);
            if (upgrade) description.append(FW_KINDS[i]).append(' ').append(have[i]).append(" -> ").append(f.version).append('\n');
        }
        o.addProperty("description", description.length() > 0 ? description.toString().trim() : "Up to date");
        o.addProperty("can_upgrade", description.length() > 0 ? 1 : 0);
        return json(200, o);
    }

    /** The app asks to flash the given versions: allowed when each is in the table; queued relay messages go along,
     *  then the approval to flash (op 3). */
    private Reply firmwareUpdate(User u, JsonObject in) {
        Lock l = lockFrom(in);
        if (l == null || findAccess(l.id, u.phone) == null) return error(404, "Unknown lock.");
        int hw = num(in, "hw_version");
        boolean can = num(in, "app_version") + num(in, "sd_version") + num(in, "bl_version") > 0;
        JsonObject o = new JsonObject();
        for (String kind : new String[]{"app", "sd", "bl"}) {
            int wanted = num(in, kind + "_version");
            Firmware f = wanted == 0 ? null : find(hw, kind, wanted);
            can &= wanted == 0 || f != null;
            putFirmware(o, kind, f, wanted);
            if (f != null) o.addProperty((kind.equals("sd") ? "fw" : kind) + "_sha256", sha256(f.data));
        }
        JsonArray messages = new JsonArray();
        Deque<JsonObject> q = toApp.get(l.key);
        while (can && q != null && !q.isEmpty()) messages.add(q.poll());
        if (can) messages.add(relay(l, new byte[]{3}));
        o.addProperty("result", can ? "" : "No such firmware for hardware " + hw + ".");
        o.addProperty("can_upgrade", can ? 1 : 0);
        o.add("messages", messages);
        return json(200, o);
    }

    private void putFirmware(JsonObject o, String kind, Firmware f, int current) {
        o.addProperty(kind + "_upgrade", f != null ? 1 : 0);
        o.addProperty(kind + "_version", f != null ? f.version : current);
        if (f != null) o.addProperty(kind + "_url", base + "/firmware/" + f.name);
        o.addProperty(kind + "_start_address", f != null ? f.start : 0);
    }

    private Reply firmwareFile(String name) {
        for (Firmware f : firmware) if (f.name.equals(name)) return new Reply(200, "application/octet-stream", f.data);
        return error(404, "Not found.");
    }

    private int newest(int hw, String kind) {
        int v = 0;
        for (Firmware f : firmware) if (f.hw == hw && f.kind.equals(kind)) v = Math.max(v, f.version);
        return v;
    }

    private Firmware find(int hw, String kind, int version) {
        for (Firmware f : firmware) if (f.hw == hw && f.kind.equals(kind) && f.version == version) return f;
        return null;
    }

    // ------------------------------------------------------------------ lookups

    private int next(String kind) {
        int id = counters.getOrDefault(kind, 0) + 1;
        counters.put(kind, id);
        return id;
    }

    private User user(String phone) {
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.id = next("user");
            u.phone = phone;
            u.username = "user" + u.id;
            users.put(phone, u);
        }
        return u;
    }

    private Access findAccess(int lockId, String phone) {
        for (Access a : accesses) if (a.lockId == lockId && a.phone.equals(phone)) return a;
        return null;
    }

    private Access access(int lockId, String phone) {
        Access a = findAccess(lockId, phone);
        if (a == null) {
            a = new Access();
            a.lockId = lockId;
            a.phone = phone;
            accesses.add(a);
        }
        return a;
    }

    private boolean isOwner(Lock l, User u) {
        Access a = l == null ? null : findAccess(l.id, u.phone);
        return a != null && "owner".equals(a.keyType);
    }

    private Lock lockByCode(String code) {
        for (Lock l : locks.values()) if (l.code.equals(code)) return l;
        return null;
    }

    private Lock lockByKey(String key) {
        for (Lock l : locks.values()) if (l.key != null && l.key.equals(key)) return l;
        return null;
    }

    private Lock lockFrom(JsonObject in) {
        Lock l = lockByCode(nz(str(in, "lock_code", "lockCode")));
        return l != null ? l : lockByKey(str(in, "lock_key", "lockKey"));
    }

    // ------------------------------------------------------------------ small helpers

    private static String summary(Access a) {
        if (a == null) return "";
        if ("recurring".equals(a.accessType)) return nz(a.recurringDays) + " " + nz(a.recurringStart) + " - " + nz(a.recurringEnd);
        if ("restricted".equals(a.accessType)) return nz(a.restrictedStart) + " - " + nz(a.restrictedEnd);
        return "Unlimited";
    }

    private static String fullName(User u) {
        String n = (u.firstName + " " + u.lastName).trim();
        return n.isEmpty() ? u.username : n;
    }

    /** Keeps the digits and a leading "+", so "+1 (555) 010-2030" and "+15550102030" are one user. */
    private static String phone(String raw) {
        String p = nz(raw).trim();
        return (p.startsWith("+") ? "+" : "") + p.replaceAll("\\D", "");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String or(String s, String otherwise) {
        return s != null ? s : otherwise;
    }

    /** The first present key; the app's request models may name a field in snake or camel case. */
    private static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    private static int num(JsonObject o, String key) {
        String s = nz(str(o, key));
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    /** A JSON array, or the "[a,b]" text a form body carries (the app strips the quotes). */
    private static List<String> list(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        } else if (e != null && !e.isJsonNull()) {
            for (String part : e.getAsString().replaceAll("^\\[|]$", "").split(","))
                if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return out;
    }

    /** Builds a JSON object from key, value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static JsonObject form(String raw) {
        JsonObject o = new JsonObject();
        for (String pair : nz(raw).isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                o.addProperty(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return o;
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", utf8(gson.toJson(body)));
    }

    /** The app reads "error" (then "message") from an error body. */
    private Reply error(int status, String message) {
        return json(status, obj("error", message, "message", message));
    }

    private String randomString(String alphabet, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    private static String now() {   // the app's ISO form, e.g. 2024-05-01T09:30:00.123000Z
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
