/*
 * Stand-in for the app's HTTP server (an outside part): a small working replacement on localhost,
 * over the JDK's com.sun.net.httpserver. It serves the paths the app's request classes call (see
 * unnamed.ApiClient), with the request and reply shapes the app builds and reads, and keeps in
 * memory what it is sent: users and their sessions, one-time codes, devices, referrals, goals,
 * fitness and watch settings, logs, buddies with their requests and messages, feedback, support requests
 * and panics. Every answer comes from what it stored. It is started by tests and by the start
 * (AppServer.start()), or alone: java server.AppServer [port]. The app is pointed at it through
 * its base-URL setting (README, "The server stand-in").
 * The one-time code goes out by SMS, not in a reply: codeSentTo(number) reads the stand-in's SMS
 * outbox. The watch activation code (watch/activecode) is an activation check that stays in
 * force: the stand-in refuses it. The app releases that the update check (software/update) offers
 * are published to it with publishRelease(...).
 */
package server;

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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppServer {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The web page of an invite link (the store page that hands the code on as the install referrer); the app only shares it. */
    private static final String INVITE_PAGE = "https://invite.example/";

    private final HttpServer http;
    private int nextId = 1;

    private final Map<String, String> codes = new HashMap<>();          // mobile number -> one-time code sent
    private final Map<String, JsonObject> users = new LinkedHashMap<>(); // user id -> user record
    private final Map<String, String> sessions = new HashMap<>();       // user id -> current session id
    private final Map<String, byte[]> pictures = new HashMap<>();       // user id -> profile picture
    private final Map<String, JsonObject> devices = new HashMap<>();    // user id -> watch record
    private final Map<String, JsonObject> fitnessConfigs = new HashMap<>();
    private final Map<String, JsonObject> watchSettings = new HashMap<>(); // user id -> alarms, notifications, ...
    private final Map<String, String> referralCodes = new HashMap<>();  // referral code -> referrer user id
    private final List<JsonObject> installReferrals = new ArrayList<>();
    private final Map<String, JsonObject> goals = new LinkedHashMap<>(); // goal id -> goal
    private final Map<String, TreeMap<String, JsonObject>> logs = new HashMap<>(); // user id -> "TYPE|date" -> log
    private final Map<String, JsonObject> buddyRequests = new LinkedHashMap<>(); // request id -> request
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> supportRequests = new ArrayList<>();
    private final List<JsonObject> softwareReports = new ArrayList<>();
    private final List<JsonObject> releases = new ArrayList<>();        // app releases published (publishRelease)
    private final Map<String, JsonObject> panics = new LinkedHashMap<>(); // panic code -> panic
    private final List<JsonObject> organizations = new ArrayList<>();
    private final List<JsonObject> thinkingAboutYou = new ArrayList<>();
    private String homeScreenHtml = "<html><body></body></html>";

    /** The feedback form: the categories a message may be filed under. */
    private final JsonObject feedbackForm = json("{\"formVersion\":1,\"fields\":["
            + "{\"name\":\"category\",\"required\":true,\"type\":\"select\",\"options\":["
            + "{\"value\":\"GENERAL\",\"text\":\"General\"},{\"value\":\"WATCH\",\"text\":\"Watch\"},"
            + "{\"value\":\"APP\",\"text\":\"App\"}]},"
            + "{\"name\":\"emailId\",\"required\":false,\"type\":\"text\"},"
            + "{\"name\":\"message\",\"required\":true,\"type\":\"text\"}]}");

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a stand-in on a free localhost port. */
    public static AppServer start() throws IOException {
        return start(0);
    }

    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server stand-in at " + server.baseUrl());
    }

    /** The base URL the app's setting takes, ending in "/". */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS outbox: the one-time code last sent to this number, or null. */
    public synchronized String codeSentTo(String mobileNumber) {
        return codes.get(mobileNumber);
    }

    /**
     * Publishes a release of the app: its version (as the app reports its versionName, "1.0.70"), the update
     * mode the app reads (ENFORCE or OPTIONAL), the message the app shows and the address of its page.
     */
    public synchronized void publishRelease(String version, String mode, String message, String url) {
        JsonObject release = new JsonObject();
        release.addProperty("version", version);
        release.addProperty("mode", mode);
        release.addProperty("message", message);
        release.addProperty("url", url);
        releases.add(release);
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            route(call);
        } catch (SecurityException e) {
            call.error(401, e.getMessage());
        } catch (RuntimeException e) {
            call.error(400, "Bad request: " + e.getMessage());
        }
        exchange.close();
    }

    private void route(Call c) throws IOException {
        String[] p = c.path;
        String first = p.length > 0 ? p[0] : "";
        switch (first) {
            case "phoneNoVerification": sendCode(c, p[1]); return;
            case "userbymobile": userByMobile(c, p[1]); return;
            case "removeUser": removeUser(c); return;
            case "updateUserPhoneNo": updatePhoneNumber(c); return;
            case "users":
                if (p.length == 1) register(c);
                else if (c.is("GET")) c.ok(user(p[1]), null);
                else updateProfile(c, p[1], true);
                return;
            case "user":
                if (p.length == 4 && p[2].equals("register")) updateProfile(c, p[1], false);
                else if (p.length == 3 && p[1].equals("feedback")) c.ok(feedbackForm, null);
                else if (p.length == 2 && p[1].equals("feedback")) saveFeedback(c);
                else picture(c, p[1]);
                return;
            case "usersgcmupdate": user(p[1]).addProperty("gcmRegKey", c.body().get("gcmRegKey").getAsString()); c.ok(null, "Updated"); return;
            case "app":
                if (p[1].equals("support")) support(c);
                else if (p[1].equals("user")) watchSettings(c);
                else if (p.length == 3) confirmReferral(c, p[2]);
                else if (c.is("POST")) installReferral(c);
                else referralTemplates(c);
                return;
            case "iot": saveDevice(c); return;
            case "fitness": fitness(c, p); return;
            case "software": softwareUpdate(c); return;
            case "homeScreen": c.send(200, "text/html; charset=UTF-8", homeScreenHtml.getBytes(StandardCharsets.UTF_8)); return;
            case "watch": c.error(403, "Activation refused"); return;
            case "createPanic": createPanic(c); return;
            case "getalllocation": locations(c); return;
            case "getShareUrl": shareUrl(c); return;
            case "phoneCall": phoneCall(c); return;
            case "forwardpanicticket": forwardPanic(c); return;
            case "deletepanicscenario": endPanic(c, p); return;
            case "guardianActionDuringPanic": guardianAction(c); return;
            case "getActionsByGuardians": guardianActions(c); return;
            case "cloveUserAcceptsToHelp": acceptsToHelp(c); return;
            case "panic": securityAgencies(c, p[1]); return;
            case "relationship": relationship(c); return;
            case "thinkingAboutYou": thinkingAboutYou(c); return;
            case "getallorganization": allOrganizations(c); return;
            case "getAllDependentCloveUser": dependents(c); return;
            default:
                if (p.length == 2 && (p[1].equals("usernominees") || p[1].equals("userinvitee"))) {
                    user(p[0]);
                    c.ok(new JsonArray(), null); // nobody has nominated or invited through this server
                    return;
                }
                c.error(404, "No such path: " + c.exchange.getRequestURI().getPath());
        }
    }

    // ---------------------------------------------------------------- phone number and one-time code

    private void sendCode(Call c, String number) {
        if (!number.matches("\\+?[0-9]{6,15}")) {
            c.error(400, "Invalid phone number");
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(number, code);
        System.out.println("SMS to " + number + ": one-time code " + code);
        c.ok(null, "One-time code sent to " + number);
    }

    /** The mobile number whose code the x-clove-auth-token (Base64 "number:code") proves, or null. */
    private String verifiedNumber(Call c) {
        String token = c.header("x-clove-auth-token");
        if (token == null) {
            return null;
        }
        String[] pair;
        try {
            pair = new String(Base64.getMimeDecoder().decode(token.trim()), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return pair.length == 2 && pair[1].equals(codes.get(pair[0])) ? pair[0] : null;
    }

    private JsonObject userWithNumber(String number) {
        for (JsonObject u : users.values()) {
            if (number.equals(str(u, "mobileNumber"))) {
                return u;
            }
        }
        return null;
    }

    private void userByMobile(Call c, String number) {
        if (!number.equals(verifiedNumber(c))) {
            c.error(400, "Invalid OTP");
            return;
        }
        JsonObject user = userWithNumber(number);
        if (user == null) {
            c.reply(200, "ERROR", "No user with this number", null);
        } else {
            c.ok(user, null);
        }
    }

    private void removeUser(Call c) {
        String id = c.header("x-clovenet-id");
        JsonObject user = user(id);
        if (!str(user, "mobileNumber").equals(verifiedNumber(c))) {
            c.error(400, "Invalid OTP");
            return;
        }
        users.remove(id);
        sessions.remove(id);
        pictures.remove(id);
        devices.remove(id);
        fitnessConfigs.remove(id);
        logs.remove(id);
        goals.values().removeIf(g -> id.equals(str(g, "userId")));
        buddyRequests.values().removeIf(r -> id.equals(str(r, "requesterId")) || id.equals(str(r, "toUserId")));
        c.ok(null, "User removed");
    }

    private void updatePhoneNumber(Call c) {
        JsonObject body = c.body();
        String number = body.get("mobileNumber").getAsString();
        if (!number.equals(verifiedNumber(c))) {
            c.error(400, "Invalid OTP");
            return;
        }
        if (userWithNumber(number) != null) {
            c.reply(200, "ERROR", "Number already registered", null);
            return;
        }
        JsonObject user = user(body.get("userId").getAsString());
        user.addProperty("mobileNumber", number);
        touch(user);
        c.ok(user, "Phone number updated");
    }

    // ---------------------------------------------------------------- users, sessions, pictures

    /**
     * POST users: a new user from the multipart form (part "registration"), proven by its code: the
     * number is the one the x-clove-auth-token proves, which a form that names one must match.
     */
    private void register(Call c) throws IOException {
        Map<String, byte[]> parts = c.multipart();
        JsonObject form = json(new String(parts.get("registration"), StandardCharsets.UTF_8));
        String number = verifiedNumber(c);
        if (number == null || !str(form, "mobileNumber").isEmpty() && !number.equals(str(form, "mobileNumber"))) {
            c.error(400, "Invalid OTP");
            return;
        }
        form.addProperty("mobileNumber", number);
        if (userWithNumber(number) != null) {
            c.reply(200, "ERROR", "A user with this number exists", null);
            return;
        }
        String id = String.valueOf(nextId++);
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("dateCreated", today());
        user.addProperty("status", "ACTIVE");
        user.addProperty("updateCount", "0");
        users.put(id, user);
        applyForm(user, form, parts.get("profilePicture"));
        openSession(c, id);
        c.ok(user, "Registered");
    }

    /** PUT users/{id} (session) or POST user/{id}/register/returning (code): the form "updation". */
    private void updateProfile(Call c, String id, boolean bySession) throws IOException {
        JsonObject user = user(id);
        boolean allowed = bySession
                ? sessions.containsKey(id) && sessions.get(id).equals(c.header("x-clove-session-id"))
                : str(user, "mobileNumber").equals(verifiedNumber(c));
        if (!allowed) {
            c.error(400, bySession ? "Session expired" : "Invalid OTP");
            return;
        }
        Map<String, byte[]> parts = c.multipart();
        applyForm(user, json(new String(parts.get("updation"), StandardCharsets.UTF_8)), parts.get("profilePicture"));
        user.addProperty("updateCount", String.valueOf(Integer.parseInt(str(user, "updateCount")) + 1));
        if (bySession) { // a session stays while it is used (the profile screen sends two edits on one session)
            c.exchange.getResponseHeaders().set("x-clove-session-id", sessions.get(id));
        } else {
            openSession(c, id);
        }
        c.ok(user, "Profile updated");
    }

    private void applyForm(JsonObject user, JsonObject form, byte[] picture) {
        for (String key : new String[]{"name", "gender", "emailId", "mobileNumber", "deviceID", "bleId",
                "cloveDeviceBleId", "isCloveUser", "birthDate", "gcmRegKey"}) {
            if (form.has(key) && !form.get(key).isJsonNull()) {
                user.add(key, form.get(key));
            }
        }
        if (form.has("socialMediaId") && !form.get("socialMediaId").isJsonNull()) {
            user.add("socialMediaDetails", form.get("socialMediaId"));
        }
        String id = str(user, "id");
        if (picture != null && picture.length > 0) {
            pictures.put(id, picture);
            user.addProperty("profilePictureName", id + ".jpg");
            user.addProperty("dpUrl", baseUrl() + "user/" + id);
        }
        touch(user);
    }

    private void openSession(Call c, String userId) {
        String session = token(16);
        sessions.put(userId, session);
        c.exchange.getResponseHeaders().set("x-clove-session-id", session);
    }

    private void picture(Call c, String id) throws IOException {
        byte[] picture = pictures.get(id);
        if (picture == null) {
            c.error(404, "No picture");
        } else {
            c.send(200, "image/jpeg", picture);
        }
    }

    private JsonObject user(String id) {
        JsonObject user = id == null ? null : users.get(id);
        if (user == null) {
            throw new IllegalArgumentException("unknown user " + id);
        }
        return user;
    }

    /** The user the request comes from (x-clove-user-id); a user the server does not know is refused (401). */
    private JsonObject caller(Call c) {
        String id = c.header("x-clove-user-id");
        if (id == null || !users.containsKey(id)) {
            throw new SecurityException("Unknown user");
        }
        return users.get(id);
    }

    // ---------------------------------------------------------------- referrals and devices

    private String referralCodeOf(String userId) {
        for (Map.Entry<String, String> e : referralCodes.entrySet()) {
            if (e.getValue().equals(userId)) {
                return e.getKey();
            }
        }
        String code = token(4);
        referralCodes.put(code, userId);
        return code;
    }

    /** GET app/referral: the invite texts of the caller, each with the caller's referral link. */
    private void referralTemplates(Call c) {
        JsonObject user = caller(c);
        String link = INVITE_PAGE + referralCodeOf(str(user, "id"));
        JsonArray templates = new JsonArray();
        String[][] kinds = {{"FITNESS_BUDDY_INVITE", "be my fitness buddy"}, {"SAFETY_NET_INVITE", "join my safety network"},
                {"TAU_CONNECT_INVITE", "stay in touch with me"}};
        for (String[] kind : kinds) {
            JsonObject t = new JsonObject();
            t.addProperty("inviteType", kind[0]);
            t.addProperty("inviteText", str(user, "name") + " invites you to " + kind[1] + ": " + link);
            t.addProperty("inviteLink", link);
            templates.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("referralTemplates", templates);
        c.ok(data, null);
    }

    /** POST app/referral: an install referrer string; the referral code in it is answered back. */
    private void installReferral(Call c) {
        String referrer = c.body().get("referrerData").getAsString();
        installReferrals.add(c.body());
        for (String code : referralCodes.keySet()) {
            if (referrer.contains(code)) {
                JsonObject reply = envelope("OK", "Referral recorded", null);
                JsonObject data = new JsonObject();
                data.addProperty("referrerId", code);
                reply.add("referrerData", data);
                c.send(200, reply);
                return;
            }
        }
        c.reply(200, "ERROR", "Unknown referrer", null);
    }

    /** PUT app/referral/{code}: the referred number, proven by its code, gets the referrer's buddy request. */
    private void confirmReferral(Call c, String code) {
        String number = c.body().get("mobileNumber").getAsString();
        String referrerId = referralCodes.get(code);
        if (referrerId == null || !number.equals(verifiedNumber(c))) {
            c.error(400, referrerId == null ? "Unknown referral" : "Invalid OTP");
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("requestId", nextId++);
        request.addProperty("requesterId", Integer.parseInt(referrerId));
        request.addProperty("fromUserId", Integer.parseInt(referrerId));
        request.addProperty("phoneNumber", number);
        request.addProperty("inviteLink", INVITE_PAGE + code);
        request.addProperty("status", "PENDING");
        request.addProperty("lastInvitedDate", today());
        buddyRequests.put(str(request, "requestId"), request);
        c.ok(null, "Referral confirmed");
    }

    private void saveDevice(Call c) {
        JsonObject user = caller(c);
        JsonObject device = c.body();
        String mac = str(device, "watchMac");
        for (Map.Entry<String, JsonObject> e : devices.entrySet()) {
            if (!e.getKey().equals(str(user, "id")) && mac.equalsIgnoreCase(str(e.getValue(), "watchMac"))) {
                c.reply(200, "ERROR", "This watch is paired with another user", null);
                return;
            }
        }
        devices.put(str(user, "id"), device);
        user.addProperty("cloveDeviceBleId", mac);
        c.ok(device, "Device saved");
    }

    /** app/user/setting: POST keeps the caller's watch settings, GET gives them back. */
    private void watchSettings(Call c) {
        String id = str(caller(c), "id");
        if (c.is("POST")) {
            watchSettings.put(id, c.body());
            c.ok(null, "Settings saved");
        } else if (watchSettings.containsKey(id)) {
            c.ok(watchSettings.get(id), null);
        } else {
            c.reply(200, "ERROR", "No settings saved", null);
        }
    }

    // ---------------------------------------------------------------- fitness

    private void fitness(Call c, String[] p) {
        String what = p[1];
        if (what.equals("goal")) {
            if (p.length == 4) cheer(c, p[2]);
            else if (p.length == 3) updateGoal(c, p[2]);
            else if (c.is("POST")) createGoal(c);
            else listGoals(c);
        } else if (what.equals("config")) {
            JsonObject user = caller(c);
            fitnessConfigs.put(str(user, "id"), c.body());
            c.ok(c.body(), "Fitness settings saved");
        } else if (what.equals("summary")) {
            summary(c);
        } else if (what.equals("log")) {
            if (c.is("POST")) saveLogs(c);
            else listLogs(c);
        } else if (!what.equals("buddy")) {
            c.error(404, "No such path");
        } else if (p.length == 2) {
            buddies(c);
        } else if (p[2].equals("goal")) {
            buddyGoals(c);
        } else if (p[2].equals("message")) {
            if (p.length == 4) deleteMessage(c, p[3]);
            else listMessages(c);
        } else if (p[2].equals("request")) {
            if (p.length == 3) listBuddyRequests(c);
            else if (p.length == 5) answerBuddyRequest(c, p[3], p[4]);
            else deleteBuddyRequest(c, p[3]);
        } else {
            deleteBuddy(c, p[2]);
        }
    }

    private JsonObject goalOf(String userId, String activityType) {
        for (JsonObject g : goals.values()) {
            if (userId.equals(str(g, "userId")) && activityType.equalsIgnoreCase(str(g, "activityType"))) {
                return g;
            }
        }
        return null;
    }

    private void fillGoal(JsonObject goal, JsonObject body) {
        for (String key : new String[]{"activityType", "activityBaseUnit", "startDate"}) {
            if (body.has(key)) {
                goal.addProperty(key, body.get(key).getAsString());
            }
        }
        goal.addProperty("target", Integer.parseInt(body.get("target").getAsString().trim()));
        goal.addProperty("targetedDays", Integer.parseInt(body.get("targetedDays").getAsString().trim()));
        goal.addProperty("modifiedDate", today());
    }

    /** POST fitness/goal: the caller's goal of that activity type, made or replaced. */
    private void createGoal(Call c) {
        JsonObject user = caller(c);
        JsonObject body = c.body();
        JsonObject goal = goalOf(str(user, "id"), body.get("activityType").getAsString());
        if (goal == null) {
            goal = new JsonObject();
            goal.addProperty("goalId", String.valueOf(nextId++));
            goal.addProperty("userId", str(user, "id"));
            goal.addProperty("createdDate", today());
            goals.put(str(goal, "goalId"), goal);
        }
        fillGoal(goal, body);
        c.ok(goal, "Goal saved");
    }

    private void updateGoal(Call c, String goalId) {
        JsonObject user = caller(c);
        JsonObject goal = goals.get(goalId);
        if (goal == null || !str(goal, "userId").equals(str(user, "id"))) {
            c.error(404, "No such goal");
            return;
        }
        fillGoal(goal, c.body());
        c.ok(goal, "Goal updated");
    }

    private void listGoals(Call c) {
        JsonObject user = caller(c);
        String types = c.query("activityTypes");
        JsonArray list = new JsonArray();
        for (JsonObject g : goals.values()) {
            if (str(user, "id").equals(str(g, "userId")) && (types == null || types.contains(str(g, "activityType")))) {
                list.add(g);
            }
        }
        c.ok(list, null);
    }

    /** POST fitness/goal/{id}/cheer: a message from the caller to the goal's owner, a buddy. */
    private void cheer(Call c, String goalId) {
        JsonObject user = caller(c);
        JsonObject goal = goals.get(goalId);
        if (goal == null || !buddyIds(str(user, "id")).contains(str(goal, "userId"))) {
            c.error(404, "No such buddy goal");
            return;
        }
        JsonObject body = c.body();
        JsonObject to = user(str(goal, "userId"));
        JsonObject message = new JsonObject();
        message.addProperty("fitnessMessageId", String.valueOf(nextId++));
        message.addProperty("fromUserId", Integer.parseInt(str(user, "id")));
        message.addProperty("fromUserName", str(user, "name"));
        message.addProperty("fromUserDpUrl", str(user, "dpUrl"));
        message.addProperty("toUserId", Integer.parseInt(str(to, "id")));
        message.addProperty("toUserName", str(to, "name"));
        message.addProperty("toUserDpUrl", str(to, "dpUrl"));
        message.addProperty("type", body.get("type").getAsString());
        message.addProperty("message", body.has("message") ? body.get("message").getAsString() : "");
        message.addProperty("createdDate", today());
        message.add("fitnessGoal", goal);
        messages.add(message);
        c.ok(message, "Cheer sent");
    }

    private void saveLogs(Call c) {
        JsonObject user = caller(c);
        TreeMap<String, JsonObject> mine = logs.computeIfAbsent(str(user, "id"), k -> new TreeMap<>());
        JsonArray entries = c.body().getAsJsonArray("fitnessLogs");
        for (JsonElement e : entries) {
            JsonObject log = e.getAsJsonObject();
            mine.put(str(log, "activityType") + "|" + day(str(log, "date")), log);
        }
        c.ok(null, entries.size() + " logs saved");
    }

    private void listLogs(Call c) {
        JsonObject user = caller(c);
        Date from = date(c.query("fromDate"));
        Date to = date(c.query("toDate"));
        String types = c.query("activityTypes");
        boolean timeLog = !"false".equals(c.query("timeLog"));
        JsonArray list = new JsonArray();
        for (JsonObject log : logs.getOrDefault(str(user, "id"), new TreeMap<>()).values()) {
            Date d = date(str(log, "date"));
            if ((types == null || types.contains(str(log, "activityType")))
                    && (from == null || !d.before(from)) && (to == null || !d.after(to))) {
                JsonObject copy = log.deepCopy();
                if (!timeLog) {
                    copy.remove("timeLog");
                }
                list.add(copy);
            }
        }
        c.ok(list, null);
    }

    /** GET fitness/summary: the caller's body settings, walk totals and best walk day. */
    private void summary(Call c) {
        JsonObject user = caller(c);
        JsonObject data = fitnessConfigs.containsKey(str(user, "id")) ? fitnessConfigs.get(str(user, "id")).deepCopy() : new JsonObject();
        long total = 0;
        JsonObject best = null;
        for (JsonObject log : logs.getOrDefault(str(user, "id"), new TreeMap<>()).values()) {
            if ("WALK".equals(str(log, "activityType"))) {
                int steps = Integer.parseInt(str(log, "value"));
                total += steps;
                if (best == null || steps > best.get("value").getAsInt()) {
                    best = new JsonObject();
                    best.addProperty("date", day(str(log, "date")));
                    best.addProperty("value", steps);
                }
            }
        }
        data.addProperty("totalSteps", total);
        JsonArray stats = new JsonArray();
        if (best != null && "MAX_DISTANCE_BY_DAY".equals(c.query("fitnessStats"))) {
            stats.add(best);
        }
        data.add("fitnessStats", stats);
        c.ok(data, null);
    }

    // ---------------------------------------------------------------- buddies

    private List<String> buddyIds(String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject r : buddyRequests.values()) {
            if ("ACCEPTED".equals(str(r, "status"))) {
                if (userId.equals(str(r, "requesterId"))) ids.add(str(r, "toUserId"));
                else if (userId.equals(str(r, "toUserId"))) ids.add(str(r, "requesterId"));
            }
        }
        return ids;
    }

    private boolean concerns(JsonObject request, JsonObject user) {
        return str(user, "id").equals(str(request, "requesterId")) || str(user, "id").equals(str(request, "toUserId"))
                || (!request.has("toUserId") && str(user, "mobileNumber").equals(str(request, "phoneNumber")));
    }

    private JsonObject person(JsonObject user) {
        JsonObject p = new JsonObject();
        p.addProperty("id", Integer.parseInt(str(user, "id")));
        p.addProperty("userId", Integer.parseInt(str(user, "id")));
        p.addProperty("name", str(user, "name"));
        p.addProperty("mobileNumber", str(user, "mobileNumber"));
        p.addProperty("dpUrl", str(user, "dpUrl"));
        p.addProperty("profilePictureName", str(user, "profilePictureName"));
        return p;
    }

    private void listBuddyRequests(Call c) {
        JsonObject user = caller(c);
        JsonArray list = new JsonArray();
        for (JsonObject r : buddyRequests.values()) {
            if (concerns(r, user) && !"ACCEPTED".equals(str(r, "status"))) {
                JsonObject copy = r.deepCopy();
                boolean sent = str(user, "id").equals(str(r, "requesterId"));
                JsonObject requester = users.get(str(r, "requesterId"));
                JsonObject invited = userWithNumber(str(r, "phoneNumber"));
                JsonObject other = sent ? invited : requester;
                if (other != null) {
                    copy.add("buddyDetails", person(other));
                }
                // the invites list names the requester of a received request and the one asked in a sent one
                copy.addProperty("fromUserName", str(requester, "name"));
                copy.addProperty("fromUserMobileNumber", str(requester, "mobileNumber"));
                if (invited != null) {
                    copy.addProperty("toCloverName", str(invited, "name"));
                }
                copy.addProperty("toUserMobileNumber", str(r, "phoneNumber"));
                copy.addProperty("requestStatus", str(r, "status"));
                list.add(copy);
            }
        }
        JsonObject data = new JsonObject();
        data.add("buddyRequests", list);
        c.ok(data, null);
    }

    private void buddies(Call c) {
        JsonObject user = caller(c);
        JsonArray list = new JsonArray();
        for (String id : buddyIds(str(user, "id"))) {
            list.add(person(user(id)));
        }
        JsonObject data = new JsonObject();
        data.add("fitnessBuddies", list);
        c.ok(data, null);
    }

    /** GET fitness/buddy/request/{id}/{accept|reject|reinvite}. */
    private void answerBuddyRequest(Call c, String requestId, String action) {
        JsonObject user = caller(c);
        JsonObject r = buddyRequests.get(requestId);
        if (r == null || !concerns(r, user)) {
            c.error(404, "No such request");
            return;
        }
        boolean toMe = !str(user, "id").equals(str(r, "requesterId"));
        if (action.equalsIgnoreCase("accept") && toMe) {
            r.addProperty("toUserId", Integer.parseInt(str(user, "id")));
            r.addProperty("status", "ACCEPTED");
        } else if (action.equalsIgnoreCase("reject") && toMe) {
            r.addProperty("status", "REJECTED");
        } else if (action.equalsIgnoreCase("reinvite") && !toMe) {
            r.addProperty("status", "PENDING");
            r.addProperty("lastInvitedDate", today());
        } else {
            c.error(400, "Cannot " + action + " this request");
            return;
        }
        c.ok(r, null);
    }

    private void deleteBuddyRequest(Call c, String requestId) {
        JsonObject user = caller(c);
        JsonObject r = buddyRequests.get(requestId);
        if (r == null || !concerns(r, user) || "ACCEPTED".equals(str(r, "status"))) {
            c.error(404, "No such request");
            return;
        }
        buddyRequests.remove(requestId);
        c.ok(r, "Request deleted");
    }

    private void deleteBuddy(Call c, String buddyId) {
        JsonObject user = caller(c);
        for (JsonObject r : buddyRequests.values()) {
            if ("ACCEPTED".equals(str(r, "status")) && concerns(r, user)
                    && (buddyId.equals(str(r, "requesterId")) || buddyId.equals(str(r, "toUserId")))) {
                buddyRequests.remove(str(r, "requestId"));
                c.ok(person(user(buddyId)), "Buddy removed");
                return;
            }
        }
        c.error(404, "No such buddy");
    }

    /** GET fitness/buddy/goal: each buddy with their goals and today's progress. */
    private void buddyGoals(Call c) {
        JsonObject user = caller(c);
        String types = c.query("activityTypes");
        JsonArray list = new JsonArray();
        for (String id : buddyIds(str(user, "id"))) {
            JsonObject buddy = user(id);
            JsonObject entry = new JsonObject();
            JsonObject b = new JsonObject();
            b.addProperty("name", str(buddy, "name"));
            b.addProperty("imageUrl", str(buddy, "dpUrl"));
            entry.add("buddy", b);
            JsonArray goalList = new JsonArray();
            for (JsonObject g : goals.values()) {
                if (id.equals(str(g, "userId")) && (types == null || types.contains(str(g, "activityType")))) {
                    JsonObject log = logs.getOrDefault(id, new TreeMap<>()).get(str(g, "activityType") + "|" + today());
                    JsonObject goal = new JsonObject();
                    goal.addProperty("id", Integer.parseInt(str(g, "goalId")));
                    goal.addProperty("type", str(g, "activityType"));
                    goal.addProperty("target", g.get("target").getAsInt());
                    goal.addProperty("progress", log == null ? 0 : Integer.parseInt(str(log, "value")));
                    goalList.add(goal);
                }
            }
            entry.add("goals", goalList);
            list.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("buddiesGoals", list);
        c.ok(data, null);
    }

    private void listMessages(Call c) {
        JsonObject user = caller(c);
        int page = Integer.parseInt(c.query("pageIndex"));
        int size = Integer.parseInt(c.query("itemsPerPage"));
        List<JsonObject> mine = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (str(user, "id").equals(str(messages.get(i), "toUserId"))) {
                mine.add(messages.get(i));
            }
        }
        JsonArray items = new JsonArray();
        for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
            items.add(mine.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("pageIndex", page);
        data.addProperty("itemsPerPage", size);
        data.add("items", items);
        c.ok(data, null);
    }

    private void deleteMessage(Call c, String messageId) {
        JsonObject user = caller(c);
        boolean removed = messages.removeIf(m -> messageId.equals(str(m, "fitnessMessageId"))
                && str(user, "id").equals(str(m, "toUserId")));
        if (removed) {
            c.ok(null, "Message deleted");
        } else {
            c.error(404, "No such message");
        }
    }

    // ---------------------------------------------------------------- app: update, feedback, support

    /**
     * POST software/update: the device report is kept, and its appVersion compared with the latest release
     * published: a current app has nothing to do; an older one is offered that release (status BLOCK when
     * enforced, NOTIFY when optional, with its mode, message and page).
     */
    private void softwareUpdate(Call c) {
        JsonObject body = c.body();
        softwareReports.add(body);
        JsonObject latest = null;
        for (JsonObject r : releases) {
            if (latest == null || compareVersions(str(r, "version"), str(latest, "version")) > 0) {
                latest = r;
            }
        }
        JsonObject data = new JsonObject();
        if (latest == null || compareVersions(str(body, "appVersion"), str(latest, "version")) >= 0) {
            data.addProperty("status", "NONE");
            data.addProperty("performAction", "NONE");
            data.addProperty("message", "Version " + str(body, "appVersion") + " is the latest");
        } else {
            data.addProperty("status", "ENFORCE".equalsIgnoreCase(str(latest, "mode")) ? "BLOCK" : "NOTIFY");
            data.addProperty("performAction", str(latest, "mode"));
            data.addProperty("message", str(latest, "message"));
            JsonObject update = new JsonObject();
            update.addProperty("mode", str(latest, "mode"));
            update.addProperty("url", str(latest, "url"));
            data.add("update", update);
        }
        c.ok(data, null);
    }

    /** Dotted versions compared part by part as numbers ("1.0.9" is below "1.0.70"); a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private void saveFeedback(Call c) {
        JsonObject body = c.body();
        String category = str(body, "category");
        boolean known = false;
        for (JsonElement o : feedbackForm.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonArray("options")) {
            known |= o.getAsJsonObject().get("value").getAsString().equals(category);
        }
        if (!known || str(body, "message").trim().isEmpty()) {
            c.reply(200, "ERROR", known ? "Message is empty" : "Unknown category " + category, null);
            return;
        }
        body.addProperty("createdDate", today());
        feedback.add(body);
        c.ok(null, "Thank you for your feedback (#" + feedback.size() + ")");
    }

    /** POST app/support: the request is kept as a ticket; the reply is a page that shows it. */
    private void support(Call c) throws IOException {
        JsonObject body = c.body();
        supportRequests.add(body);
        String html = "<html><body><h3>Support request #" + supportRequests.size() + "</h3><p>"
                + escape(str(body, "appName")) + " " + escape(str(body, "appVersion")) + "<br>"
                + escape(body.has("device") ? body.get("device").toString() : "") + "<br>"
                + escape(body.has("platform") ? body.get("platform").toString() : "") + "</p></body></html>";
        c.send(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- safety network and panics

    /** POST createPanic: the user in need, where they are, and who is alerted (toUserID). */
    private void createPanic(Call c) {
        JsonObject body = c.body();
        JsonObject needy = user(str(body, "userID"));
        JsonObject panic = new JsonObject();
        String code = token(4);
        panic.addProperty("panicCode", code);
        panic.addProperty("userId", str(needy, "id"));
        panic.addProperty("latitude", str(body, "latitude"));
        panic.addProperty("longitude", str(body, "longitude"));
        panic.addProperty("address", str(body, "address"));
        panic.addProperty("panicTime", today());
        panic.addProperty("active", true);
        panic.add("alerts", new JsonObject());
        panic.add("actions", new JsonObject());
        panic.add("calls", new JsonArray());
        panics.put(code, panic);
        if (body.has("toUserID")) {
            alert(panic, body.getAsJsonArray("toUserID"), "NM");
        }
        c.ok(panic, "Panic raised");
    }

    private void alert(JsonObject panic, JsonArray userIds, String type) {
        for (JsonElement id : userIds) {
            JsonObject helper = user(id.getAsString());
            if (!panic.getAsJsonObject("alerts").has(str(helper, "id"))) {
                JsonObject a = new JsonObject();
                a.addProperty("userid", str(helper, "id"));
                a.addProperty("displayName", str(helper, "name"));
                a.addProperty("relationstatus", type);
                a.addProperty("willing_to_help", 0);
                panic.getAsJsonObject("alerts").add(str(helper, "id"), a);
            }
        }
    }

    /** The panic a request names (panicCode), if the caller (userID or x-clove-user-id) may see it. */
    private JsonObject panicFor(Call c, JsonObject body, String userKey) {
        JsonObject panic = panics.get(str(body, "panicCode"));
        String userId = body.has(userKey) ? str(body, userKey) : c.header("x-clove-user-id");
        if (panic == null || !(str(panic, "userId").equals(userId) || panic.getAsJsonObject("alerts").has(userId))) {
            throw new IllegalArgumentException("no panic " + str(body, "panicCode") + " for user " + userId);
        }
        return panic;
    }

    /** POST getalllocation: where the user in need is, and the helpers alerted, or that it ended. */
    private void locations(Call c) {
        JsonObject body = c.body();
        JsonObject panic = panicFor(c, body, "userID");
        if (!panic.get("active").getAsBoolean()) {
            String rescuer = str(panic, "rescuedBy");
            c.reply(200, "ERROR", rescuer.isEmpty() ? "Panic " + str(panic, "panicCode") + " is not active"
                    : str(user(str(panic, "userId")), "name") + " was rescued by " + rescuer, null);
            return;
        }
        if (body.has("latitude") && panic.getAsJsonObject("alerts").has(str(body, "userID"))) {
            JsonObject a = panic.getAsJsonObject("alerts").getAsJsonObject(str(body, "userID"));
            a.addProperty("latitude", str(body, "latitude"));
            a.addProperty("longitude", str(body, "longitude"));
        }
        JsonObject needy = user(str(panic, "userId"));
        JsonObject master = new JsonObject();
        for (String key : new String[]{"userId", "panicCode", "latitude", "longitude"}) {
            master.addProperty(key, str(panic, key));
        }
        master.add("panicUser", needy);
        JsonObject status = new JsonObject();
        status.addProperty("latitude", str(panic, "latitude"));
        status.addProperty("longitude", str(panic, "longitude"));
        status.addProperty("address", str(panic, "address"));
        status.addProperty("name", str(needy, "name"));
        status.add("userData", needy);
        status.add("nearByDeviceDetails", new JsonArray());
        JsonArray others = new JsonArray();
        JsonArray alerts = new JsonArray();
        for (Map.Entry<String, JsonElement> e : panic.getAsJsonObject("alerts").entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            if (a.has("latitude")) { // a helper is shown once the server knows where he is
                alerts.add(a);
                JsonObject o = new JsonObject();
                o.addProperty("userId", e.getKey());
                o.addProperty("id", e.getKey());
                o.addProperty("panicCode", str(panic, "panicCode"));
                o.addProperty("latitude", str(a, "latitude"));
                o.addProperty("longitude", str(a, "longitude"));
                o.addProperty("type", str(a, "relationstatus"));
                o.addProperty("name", str(a, "displayName"));
                others.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("panicMasterData", master);
        data.add("otherUserData", others);
        data.add("status", status);
        data.add("alerts", alerts);
        c.ok(data, null);
    }

    private void shareUrl(Call c) {
        JsonObject panic = panicFor(c, c.body(), "userID");
        if (!panic.has("accessKey")) {
            panic.addProperty("accessKey", token(8));
        }
        JsonObject data = new JsonObject();
        data.addProperty("accessUrl", baseUrl() + "panic/" + str(panic, "panicCode") + "/" + str(panic, "accessKey"));
        c.ok(data, null);
    }

    /** POST phoneCall: the call between two users of a panic is recorded (this server places no calls). */
    private void phoneCall(Call c) {
        JsonObject body = c.body();
        JsonObject panic = panicFor(c, body, "callingUserId");
        user(str(body, "receivingUserId"));
        body.addProperty("time", today());
        panic.getAsJsonArray("calls").add(body);
        c.ok(null, "Call recorded");
    }

    private void forwardPanic(Call c) {
        JsonObject body = c.body();
        JsonObject panic = panicFor(c, body, "formUserID");
        JsonArray to = new JsonArray();
        if (body.get("toUserID").isJsonArray()) {
            to = body.getAsJsonArray("toUserID");
        } else {
            to.add(body.get("toUserID"));
        }
        alert(panic, to, "TN");
        c.ok(null, "Panic forwarded to " + to.size());
    }

    /** POST deletepanicscenario {userID, panicCode, rescueStatus}, or PUT deletepanicscenario/{code}/{userId}. */
    private void endPanic(Call c, String[] p) {
        JsonObject body = p.length == 3 ? new JsonObject() : c.body();
        if (p.length == 3) {
            body.addProperty("panicCode", p[1]);
            body.addProperty("userID", p[2]);
        }
        JsonObject panic = panicFor(c, body, "userID");
        panic.addProperty("active", false);
        if (!str(panic, "userId").equals(str(body, "userID"))) {
            panic.addProperty("rescuedBy", str(user(str(body, "userID")), "name"));
        }
        c.ok(null, "Panic closed");
    }

    private void guardianAction(Call c) {
        JsonObject body = c.body();
        JsonObject panic = panicFor(c, body, "userID");
        panic.getAsJsonObject("actions").addProperty(str(body, "userID"), str(body, "action"));
        c.ok(null, "Action recorded");
    }

    private void guardianActions(Call c) {
        JsonObject body = c.body();
        JsonObject panic = panicFor(c, body, "guardianUserID");
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonElement> e : panic.getAsJsonObject("actions").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("userName", str(user(e.getKey()), "name"));
            item.addProperty("statusCode", e.getValue().getAsString());
            items.add(item);
        }
        JsonObject reply = envelope("OK", null, null);
        reply.addProperty("name", str(panic, "panicCode"));
        reply.add("items", items);
        c.send(200, reply);
    }

    private void acceptsToHelp(Call c) {
        JsonObject body = c.body();
        JsonObject panic = panicFor(c, body, "cloveNetUserId");
        JsonObject alert = panic.getAsJsonObject("alerts").getAsJsonObject(str(body, "cloveNetUserId"));
        if (alert == null) {
            c.error(404, "Not alerted");
            return;
        }
        alert.addProperty("willing_to_help", body.get("acceptStatus").getAsInt());
        c.ok(null, "Response recorded");
    }

    private void securityAgencies(Call c, String panicCode) {
        if (!panics.containsKey(panicCode)) {
            c.error(404, "No such panic");
            return;
        }
        JsonArray agencies = new JsonArray();
        for (JsonObject org : organizations) {
            if (org.has("agencyId")) {
                agencies.add(org);
            }
        }
        c.ok(agencies, null);
    }

    /** POST relationship {source: panic code, destination: user}: the buddy chain from the user to the one in need. */
    private void relationship(Call c) {
        JsonObject body = c.body();
        JsonObject panic = panics.get(str(body, "source"));
        String from = str(body, "destination");
        String goal = panic == null ? str(body, "source") : str(panic, "userId");
        Map<String, String> previous = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        queue.add(from);
        previous.put(from, from);
        while (!queue.isEmpty() && !previous.containsKey(goal)) {
            String id = queue.poll();
            for (String next : buddyIds(id)) {
                if (!previous.containsKey(next)) {
                    previous.put(next, id);
                    queue.add(next);
                }
            }
        }
        JsonArray chain = new JsonArray();
        if (previous.containsKey(goal)) {
            for (String id = goal; ; id = previous.get(id)) {
                JsonObject u = new JsonObject();
                u.addProperty("userId", id);
                u.addProperty("name", str(user(id), "name"));
                chain.add(u);
                if (id.equals(from)) {
                    break;
                }
            }
        }
        JsonObject reply = envelope(chain.size() > 0 ? "OK" : "ERROR", chain.size() > 0 ? null : "Not related", null);
        reply.add("users", chain);
        c.send(200, reply);
    }

    private void thinkingAboutYou(Call c) {
        JsonObject entry = c.body();
        entry.addProperty("fromUserId", str(caller(c), "id"));
        entry.addProperty("time", today());
        thinkingAboutYou.add(entry);
        c.ok(null, "Sent");
    }

    private void allOrganizations(Call c) {
        JsonObject data = new JsonObject();
        JsonArray networks = new JsonArray();
        JsonArray places = new JsonArray();
        for (JsonObject org : organizations) {
            networks.add(org);
            if (org.has("location")) {
                places.add(org.get("location"));
            }
        }
        data.add("networks", networks);
        data.add("locations", places);
        c.ok(data, null);
    }

    /** POST getAllDependentCloveUser {userId}: the users in need who alerted this user. */
    private void dependents(Call c) {
        String userId = str(c.body(), "userId");
        user(userId);
        JsonArray items = new JsonArray();
        for (JsonObject panic : panics.values()) {
            if (panic.get("active").getAsBoolean() && panic.getAsJsonObject("alerts").has(userId)) {
                items.add(person(user(str(panic, "userId"))));
            }
        }
        JsonObject reply = envelope("OK", null, null);
        reply.addProperty("name", "dependents");
        reply.add("items", items);
        c.send(200, reply);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void touch(JsonObject user) {
        user.addProperty("dateModified", today());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A date the app sends ("2024-3-5" or "2024-03-05T..."), or null. */
    private static Date date(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + text);
        }
    }

    private static String day(String text) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date(text));
    }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject envelope(String status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (message != null) {
            reply.addProperty("message", message);
        }
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    /** One request and its reply. */
    private static final class Call {
        final HttpExchange exchange;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        private byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String p = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            path = p.isEmpty() ? new String[0] : p.split("/");
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }

        boolean is(String method) {
            return exchange.getRequestMethod().equalsIgnoreCase(method);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String query(String name) {
            return query.get(name);
        }

        byte[] bytes() throws IOException {
            if (body == null) {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
            return body;
        }

        JsonObject body() {
            try {
                return json(new String(bytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The parts of a multipart/form-data body, by name. */
        Map<String, byte[]> multipart() throws IOException {
            String type = header("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
            String text = new String(bytes(), StandardCharsets.ISO_8859_1);
            Map<String, byte[]> parts = new HashMap<>();
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (end < 0 || name < 0 || name > end) {
                    continue;
                }
                // a part the body ends in before any content (a file the phone could not read) is empty
                String content = part.substring(end + 4, Math.max(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()));
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
            }
            return parts;
        }

        void ok(JsonElement data, String message) {
            reply(200, "OK", message, data);
        }

        void error(int code, String message) {
            reply(code, "ERROR", message, null);
        }

        void reply(int code, String status, String message, JsonElement data) {
            send(code, envelope(status, message, data));
        }

        void send(int code, JsonObject reply) {
            try {
                send(code, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        void send(int code, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
