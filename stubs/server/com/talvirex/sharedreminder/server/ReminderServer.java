// Stand-in for the app's backend, which can't be had: a small working replacement on 127.0.0.1:9899
// (HTTPS, with the self-signed certificate in stubs/server.p12, which stubs/trust.p12 trusts);
// also stands in for the flag image host on 127.0.0.1:80.
package com.talvirex.sharedreminder.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app's backend, kept in memory: users and their session tokens, uploaded contact numbers,
 * groups and alerts. Every call is a POST of {header, reqData} answered with HTTP 200 and
 * {result: {status, message, errors}, responseData}; the host name is ignored, the path picks the
 * call. GET /forgot serves a page that sets a new PIN. The flag image host's replacement, on port
 * 80, answers every GET /images/Receiptless/Flags/<abbr>.png with one placeholder, stubs/flag.png.
 */
public class ReminderServer {

    private static final int PORT = 9899;
    private static final int FLAGS_PORT = 80;
    /** Error code of a missing or unknown session token (Utility.INVALID_TOKEN_CODE). */
    private static final int INVALID_TOKEN = 401;
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static ReminderServer instance;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** Deleted groups by id: the app follows /deleteGroup with /deleteGroupMember for its members. */
    private final Map<String, Group> deletedGroups = new HashMap<>();
    private final List<Alert> alerts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId;

    private static class User {
        String id;
        String phnnum;
        String countryName;
        String email;
        String password;
        String fcmToken;
        String createdAt;
        String updatedAt;
        final Set<String> contacts = new LinkedHashSet<>();
    }

    private static class Group {
        String id;
        String name;
        String desc;
        String adminId;
        String createdAt;
        String updatedAt;
        final Set<String> members = new LinkedHashSet<>();
    }

    /** One record per recipient of an alert. */
    private static class Alert {
        String objectId;
        String alertId;
        String fromId;
        String toId;
        String title;
        String message;
        String scheduleDate;
        String address;
        double latitude;
        double longitude;
        String createdAt;
        String updatedAt;
        boolean deleted;
    }

    /** A refused call: becomes status false with this code and message. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Starts the server once per class loader and returns it. If the port is already served (by
     * an instance of another class loader), the returned instance is not bound and its state is
     * not the one the app talks to.
     */
    public static synchronized ReminderServer start() {
        if (instance == null) {
            instance = new ReminderServer();
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
                server.createContext("/", instance::handle);
                server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "ReminderServer");
                    thread.setDaemon(true);
                    return thread;
                }));
                startDaemon(server);
            } catch (IOException | InterruptedException | GeneralSecurityException e) {
                System.err.println("ReminderServer: port " + PORT + " not bound: " + e);
            }
            serveFlags();
        }
        return instance;
    }

    /** TLS with the key and certificate of stubs/server.p12 (the app's side trusts stubs/trust.p12). */
    private static SSLContext serverTls() throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    /**
     * Starts the server from a daemon thread: the dispatcher thread inherits that and so does not
     * keep the JVM alive.
     */
    private static void startDaemon(HttpServer server) throws InterruptedException {
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /**
     * The flag image host (adapter/CountryAdapter): stubs/flag.png for every flag, 404 for any
     * other path. Where port 80 can't be bound, flags are not served and the rest carries on.
     */
    private static void serveFlags() {
        try {
            byte[] flag = Files.readAllBytes(Paths.get("stubs", "flag.png"));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", FLAGS_PORT), 0);
            server.createContext("/", exchange -> {
                try {
                    // Every flag abbreviation gets the same stubs/flag.png bytes here, whereas the
                    // real flag image host serves a separate image for each country's
                    // abbreviation.
                    if (exchange.getRequestURI().getPath().matches("/images/Receiptless/Flags/[^/]+\\.png")) {
                        exchange.getResponseHeaders().set("Content-Type", "image/png");
                        exchange.sendResponseHeaders(200, flag.length);
                        exchange.getResponseBody().write(flag);
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                } finally {
                    exchange.close();
                }
            });
            startDaemon(server);
        } catch (IOException | InterruptedException e) {
            System.err.println("ReminderServer: port " + FLAGS_PORT + " not bound, flags are not served: " + e);
        }
    }

    /** The push token stored for the user with this phone number, or null. */
    public synchronized String pushToken(String phoneNumber) {
        User user = findUser(phoneNumber);
        return user == null ? null : user.fcmToken;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/forgot")) {
                forgot(exchange);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String response;
            try {
                response = call(path, new JSONObject(body)).toString();
            } catch (Refusal e) {
                response = failure(e.code, e.getMessage());
            } catch (JSONException e) {
                response = failure(400, "Bad request: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                response = failure(500, "Server error: " + e);
            }
            send(exchange, "application/json; charset=utf-8", response);
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject call(String path, JSONObject request) throws Refusal, JSONException {
        JSONObject data = request.optJSONObject("reqData");
        if (data == null) {
            data = new JSONObject();
        }
        switch (path) {
            case "/signup":
                return signUp(data);
            case "/login":
                return login(data);
            case "/updateFcm":
                return updateFcm(caller(request), data);
            case "/addUserContacts":
                return addUserContacts(caller(request), data);
            case "/getUserContacts":
                return getUserContacts(caller(request));
            case "/addGroup":
                return addGroup(caller(request), data);
            case "/updateGrp":
                return updateGroup(caller(request), data);
            case "/addGroupMember":
                return addGroupMember(caller(request), data);
            case "/deleteGroupMember":
                return deleteGroupMember(caller(request), data);
            case "/deleteGroup":
                return deleteGroup(caller(request), data);
            case "/getGroups":
            case "/groupSync":
                return getGroups(caller(request));
            case "/getGroupDetails":
                return getGroupDetails(caller(request), data);
            case "/createAlert":
                return createAlert(caller(request), data);
            case "/getAlerts":
                return getAlerts(caller(request));
            case "/deleteAlert":
                return deleteAlert(caller(request), data);
            default:
                throw new Refusal(404, "Unknown call " + path);
        }
    }

    private JSONObject signUp(JSONObject data) throws Refusal, JSONException {
        String phnnum = text(data, "phnnum");
        String password = text(data, "password");
        if (digits(phnnum).isEmpty() || password.isEmpty()) {
            throw new Refusal(400, "Phone number and PIN are required");
        }
        if (findUser(phnnum) != null) {
            throw new Refusal(409, "This phone number is already registered");
        }
        User user = new User();
        user.id = newId("u");
        user.phnnum = phnnum;
        user.countryName = text(data, "countryname");
        user.email = text(data, "email");
        user.password = password;
        user.fcmToken = text(data, "deviceFcmToken");
        user.createdAt = now();
        user.updatedAt = user.createdAt;
        users.put(user.id, user);
        return success("Signed up", session(user));
    }

    private JSONObject login(JSONObject data) throws Refusal, JSONException {
        User user = findUser(text(data, "username"));
        if (user == null) {
            throw new Refusal(404, "This phone number is not registered");
        }
        if (!user.password.equals(text(data, "password"))) {
            throw new Refusal(403, "Wrong PIN");
        }
        return success("Logged in", session(user));
    }

    private JSONObject updateFcm(User user, JSONObject data) throws JSONException {
        user.fcmToken = text(data, "deviceFcmToken");
        user.updatedAt = now();
        return success("Push token updated", new JSONObject());
    }

    /** Stores the posted numbers; success_cnt lists those that belong to registered users. */
    private JSONObject addUserContacts(User user, JSONObject data) throws JSONException {
        JSONArray matched = new JSONArray();
        for (String number : strings(data.optJSONArray("phonelist"))) {
            user.contacts.add(number);
            if (registeredUser(number, user) != null) {
                matched.put(number);
            }
        }
        return success("Contacts saved", new JSONObject().put("success_cnt", matched));
    }

    /** The caller's uploaded numbers that belong to registered users, with those users' ids. */
    private JSONObject getUserContacts(User user) throws JSONException {
        JSONArray contacts = new JSONArray();
        for (String number : user.contacts) {
            User contact = registeredUser(number, user);
            if (contact != null) {
                contacts.put(new JSONObject()
                        .put("object_id", contact.id)
                        .put("user_id", contact.id)
                        .put("contact_num", number));
            }
        }
        return success("Contacts found", new JSONObject().put("success_cnt", contacts));
    }

    private JSONObject addGroup(User user, JSONObject data) throws JSONException {
        Group group = new Group();
        group.id = newId("g");
        group.name = text(data, "grp_name");
        group.desc = text(data, "grp_desc");
        group.adminId = user.id;
        group.createdAt = now();
        group.updatedAt = group.createdAt;
        group.members.add(user.id);
        groups.put(group.id, group);
        return success("Group created", new JSONObject().put("grp_object_id", group.id));
    }

    private JSONObject updateGroup(User user, JSONObject data) throws Refusal, JSONException {
        Group group = adminGroup(text(data, "grp_id"), user);
        group.name = text(data, "grp_name");
        group.desc = text(data, "grp_desc");
        group.updatedAt = now();
        return success("Group updated", new JSONObject().put("grp_object_id", group.id));
    }

    /** Adds the listed users; success_cnt lists the ids that were not members yet. */
    private JSONObject addGroupMember(User user, JSONObject data) throws Refusal, JSONException {
        Group group = adminGroup(text(data, "grp_id"), user);
        JSONArray added = new JSONArray();
        for (String id : strings(data.optJSONArray("contact_id"))) {
            if (users.containsKey(id) && group.members.add(id)) {
                added.put(id);
            }
        }
        group.updatedAt = now();
        return success("Members added", new JSONObject().put("success_cnt", added));
    }

    /**
     * The admin removes anyone but themself; another member may remove only themself. The admin of
     * a deleted group is told its members are gone: /deleteGroup removed them.
     */
    private JSONObject deleteGroupMember(User user, JSONObject data) throws Refusal, JSONException {
        Group deleted = deletedGroups.get(text(data, "grp_id"));
        if (deleted != null && deleted.adminId.equals(user.id)) {
            return success("Members removed", new JSONObject().put("success_cnt", new JSONArray()));
        }
        Group group = memberGroup(text(data, "grp_id"), user);
        List<String> ids = strings(data.optJSONArray("contact_id"));
        if (!group.adminId.equals(user.id)) {
            for (String id : ids) {
                if (!id.equals(user.id)) {
                    throw new Refusal(403, "Only the group admin can remove other members");
                }
            }
        }
        JSONArray removed = new JSONArray();
        for (String id : ids) {
            if (!id.equals(group.adminId) && group.members.remove(id)) {
                removed.put(id);
            }
        }
        group.updatedAt = now();
        return success("Members removed", new JSONObject().put("success_cnt", removed));
    }

    /** Only the admin deletes a group; its memberships go with it. */
    private JSONObject deleteGroup(User user, JSONObject data) throws Refusal, JSONException {
        List<Group> found = new ArrayList<>();
        for (String id : strings(data.optJSONArray("group_id"))) {
            Group group = groups.get(id);
            if (group != null && group.members.contains(user.id)) {
                if (!group.adminId.equals(user.id)) {
                    throw new Refusal(403, "Only the group admin can delete the group");
                }
                found.add(group);
            }
        }
        if (found.isEmpty()) {
            throw new Refusal(404, "Group not found");
        }
        JSONArray deleted = new JSONArray();
        for (Group group : found) {
            groups.remove(group.id);
            deletedGroups.put(group.id, group);
            deleted.put(group.id);
        }
        return success("Group deleted", new JSONObject().put("success_cnt", deleted));
    }

    /** Every group the user is admin or member of, each once. */
    private JSONObject getGroups(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Group group : groups.values()) {
            if (group.members.contains(user.id)) {
                list.put(new JSONObject()
                        .put("group_id", group.id)
                        .put("grp_name", group.name)
                        .put("grp_desc", group.desc)
                        .put("admin_id", group.adminId)
                        .put("created_at", group.createdAt)
                        .put("updated_at", group.updatedAt));
            }
        }
        return success("Groups found", new JSONObject().put("user_groups", list));
    }

    /** For each requested group of the user, one inner array holding the group with all members. */
    private JSONObject getGroupDetails(User user, JSONObject data) throws JSONException {
        JSONArray details = new JSONArray();
        for (String id : new LinkedHashSet<>(strings(data.optJSONArray("grp_id")))) {
            Group group = groups.get(id);
            if (group == null || !group.members.contains(user.id)) {
                continue;
            }
            JSONArray members = new JSONArray();
            for (String memberId : group.members) {
                User member = users.get(memberId);
                members.put(new JSONObject()
                        .put("is_owner", memberId.equals(group.adminId))
                        .put("contact_id", member.id)
                        .put("details", new JSONObject()
                                .put("_id", member.id)
                                .put("phnnum", nationalNumber(member))
                                .put("countrycode", digits(countryCode(member)))
                                .put("countryname", member.countryName)
                                .put("email", member.email)));
            }
            details.put(new JSONArray().put(new JSONObject()
                    .put("group_id", group.id)
                    .put("user_details", members)));
        }
        return success("Group details found", new JSONObject().put("grp_details", details));
    }

    /**
     * Stores one record per recipient: each to_id is a user id or a group id, a group standing for
     * its members. An alert_id already stored for a recipient is not stored again.
     */
    private JSONObject createAlert(User user, JSONObject data) throws Refusal, JSONException {
        String alertId = text(data, "alert_id");
        if (alertId.isEmpty()) {
            throw new Refusal(400, "alert_id is required");
        }
        Set<String> recipients = new LinkedHashSet<>();
        for (String id : strings(data.optJSONArray("to_id"))) {
            Group group = groups.get(id);
            if (users.containsKey(id)) {
                recipients.add(id);
            } else if (group != null && group.members.contains(user.id)) {
                recipients.addAll(group.members);
            }
        }
        if (recipients.isEmpty()) {
            throw new Refusal(400, "No known recipient");
        }
        String createdAt = now();
        for (String to : recipients) {
            if (findAlert(alertId, to) != null) {
                continue;
            }
            Alert alert = new Alert();
            alert.objectId = newId("a");
            alert.alertId = alertId;
            alert.fromId = user.id;
            alert.toId = to;
            alert.title = text(data, "title");
            alert.message = text(data, "message");
            alert.scheduleDate = text(data, "scheduleDate");
            alert.address = text(data, "address");
            alert.latitude = data.optDouble("latitude", 0);
            alert.longitude = data.optDouble("longitude", 0);
            alert.createdAt = createdAt;
            alert.updatedAt = createdAt;
            alerts.add(alert);
        }
        return success("Reminder sent", new JSONObject());
    }

    /** The user's received alerts, each with its sender's phone number. */
    private JSONObject getAlerts(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Alert alert : alerts) {
            if (alert.deleted || !alert.toId.equals(user.id)) {
                continue;
            }
            User sender = users.get(alert.fromId);
            list.put(new JSONObject()
                    .put("object_id", alert.objectId)
                    .put("alert_id", alert.alertId)
                    .put("from_id", alert.fromId)
                    .put("to_id", alert.toId)
                    .put("title", alert.title)
                    .put("message", alert.message)
                    .put("scheduleDate", alert.scheduleDate)
                    .put("created_at", alert.createdAt)
                    .put("updated_at", alert.updatedAt)
                    .put("latitude", alert.latitude)
                    .put("longitude", alert.longitude)
                    .put("address", alert.address)
                    .put("phnnum", nationalNumber(sender)));
        }
        return success("Reminders found", new JSONObject().put("alert_details", list));
    }

    /**
     * The ids are records' object ids. Only the sender deletes: the whole alert goes for every
     * recipient. success_cnt lists the requested ids that were deleted, in request order.
     */
    private JSONObject deleteAlert(User user, JSONObject data) throws Refusal, JSONException {
        List<Alert> found = new ArrayList<>();
        JSONArray deleted = new JSONArray();
        for (String id : strings(data.optJSONArray("alert_id"))) {
            for (Alert alert : alerts) {
                if (alert.objectId.equals(id)) {
                    if (!alert.fromId.equals(user.id)) {
                        throw new Refusal(403, "Only the sender can delete this reminder");
                    }
                    found.add(alert);
                    deleted.put(id);
                }
            }
        }
        if (found.isEmpty()) {
            throw new Refusal(404, "Reminder not found");
        }
        String updatedAt = now();
        for (Alert alert : alerts) {
            for (Alert target : found) {
                if (!alert.deleted && alert.alertId.equals(target.alertId) && alert.fromId.equals(target.fromId)) {
                    alert.deleted = true;
                    alert.updatedAt = updatedAt;
                }
            }
        }
        return success("Reminder deleted", new JSONObject().put("success_cnt", deleted));
    }

    /** GET: a form asking for the phone number and a new PIN. POST: sets that PIN. */
    private void forgot(HttpExchange exchange) throws IOException {
        String page;
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String pin = form.getOrDefault("pin", "");
            String message;
            synchronized (this) {
                User user = findUser(form.getOrDefault("phone", ""));
                if (user == null) {
                    message = "This phone number is not registered.";
                } else if (!pin.matches("[1-6]{4}")) {
                    message = "The PIN must be four digits from 1 to 6.";
                } else {
                    user.password = pin;
                    user.updatedAt = now();
                    message = "Your PIN has been changed. You can log in with it now.";
                }
            }
            page = "<p>" + message + "</p><p><a href=\"/forgot\">Back</a></p>";
        } else {
            page = "<form method=\"post\" action=\"/forgot\">\n"
                    + "<p><label>Phone number with country code (e.g. +1 4155550100)<br>"
                    + "<input name=\"phone\" type=\"tel\"></label></p>\n"
                    + "<p><label>New PIN: four digits from 1 to 6, one per colour in the app's order<br>"
                    + "<input name=\"pin\" inputmode=\"numeric\" maxlength=\"4\"></label></p>\n"
                    + "<p><button type=\"submit\">Set PIN</button></p>\n</form>";
        }
        send(exchange, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<title>Reset PIN</title></head><body>\n<h1>Reset your PIN</h1>\n" + page + "\n</body></html>\n");
    }

    private User caller(JSONObject request) throws Refusal {
        JSONObject header = request.optJSONObject("header");
        String userId = header == null ? null : tokens.get(text(header, "token"));
        if (userId == null) {
            throw new Refusal(INVALID_TOKEN, "Your session has expired, please log in again");
        }
        return users.get(userId);
    }

    /** Issues a new session token: responseData of signup and login. */
    private JSONObject session(User user) throws JSONException {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user.id);
        return new JSONObject().put("token", token.toString()).put("object_id", user.id);
    }

    private Group memberGroup(String id, User user) throws Refusal {
        Group group = groups.get(id);
        if (group == null || !group.members.contains(user.id)) {
            throw new Refusal(404, "Group not found");
        }
        return group;
    }

    private Group adminGroup(String id, User user) throws Refusal {
        Group group = memberGroup(id, user);
        if (!group.adminId.equals(user.id)) {
            throw new Refusal(403, "Only the group admin can change the group");
        }
        return group;
    }

    private Alert findAlert(String alertId, String toId) {
        for (Alert alert : alerts) {
            if (alert.alertId.equals(alertId) && alert.toId.equals(toId)) {
                return alert;
            }
        }
        return null;
    }

    /** The user registered with this number: country code and number compared digit by digit. */
    private User findUser(String phoneNumber) {
        String wanted = digits(phoneNumber);
        for (User user : users.values()) {
            if (!wanted.isEmpty() && digits(user.phnnum).equals(wanted)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The registered user, other than owner, whose number ends in the contact number's last 10
     * digits (the app's Utility.getCorrectPhoneNo), with or without the country code.
     */
    private User registeredUser(String contactNumber, User owner) {
        String wanted = lastTen(digits(contactNumber));
        for (User user : users.values()) {
            if (!wanted.isEmpty() && user != owner && (wanted.equals(lastTen(digits(user.phnnum)))
                    || wanted.equals(lastTen(digits(nationalNumber(user)))))) {
                return user;
            }
        }
        return null;
    }

    /** The number after "+CC_", as the app's own PHONE_NO holds it. */
    private static String nationalNumber(User user) {
        return user.phnnum.substring(user.phnnum.indexOf('_') + 1);
    }

    /** The "+CC" before "_", or "" when the number has none. */
    private static String countryCode(User user) {
        int underscore = user.phnnum.indexOf('_');
        return underscore < 0 ? "" : user.phnnum.substring(0, underscore);
    }

    private static String digits(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    private static String lastTen(String digits) {
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** The array's strings, JSON nulls left out. */
    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (!array.isNull(i)) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /** The value as text, "" when missing or null. */
    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }

    private String newId(String prefix) {
        // Fixed width, as the app matches ids inside joined strings: u1 must not match within u10.
        return prefix + String.format(Locale.US, "%06d", ++lastId);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JSONObject success(String message, JSONObject data) throws JSONException {
        return new JSONObject()
                .put("result", new JSONObject().put("status", true).put("message", message))
                .put("responseData", data);
    }

    private static String failure(int code, String message) {
        try {
            JSONObject error = new JSONObject().put("code", code).put("message", message);
            return new JSONObject()
                    .put("result", new JSONObject()
                            .put("status", false)
                            .put("message", message)
                            .put("errors", new JSONArray().put(error)))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
