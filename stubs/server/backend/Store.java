// Stands in for the app's backend, which can't be had: the accounts, contacts, groups, messages,
// credits and images of the replacement server, kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * All state and rules of the server. Statuses follow the app: contact 0 none, 1 they asked me,
 * 2 declined, 3 accepted, 4 I asked; group member 0 invited, 1 joined, 2 declined; message
 * 0 not sent, 1 sent, 2 received, 3 played silently, 4 played loudly, 5 intercepted.
 */
final class Store {

    /** Days an unverified account may be used; after them it is inactive for as many days again. */
    static final int VERIFY_DAYS = 14;

    /** A refused request: code and message go into {"error":{"code":..,"message":..}}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Account {
        int id, userType;
        String email, password, nickname, token, confirmCode, resetCode;
        String firstName = "", lastName = "", birthday = "", image = "", pushToken = "";
        boolean verified;
        long created = now();
        int points, credits, usedCredits, totalCredits, sent, received, sentToSelf, contactsPeak, loudPlayed;
        final List<Integer> achievements = new ArrayList<>();
        final Set<Integer> sounds = new HashSet<>();
        final Map<Integer, Integer> features = new HashMap<>(); // id to uses left, or 1 once bought
        final Map<Integer, Integer> contacts = new LinkedHashMap<>(); // user id to the status this user sees
    }

    static final class Group {
        int id, admin;
        String name = "", image = "";
        boolean allCanAdd;
        final Map<Integer, Integer> members = new LinkedHashMap<>(); // user id to member status
    }

    static final class Message {
        int id, sender, groupId = -1, startNow, timeDeviation;
        String sound, text;
        long time, created, updated;
        List<Integer> features;
        final Map<Integer, Integer> status = new LinkedHashMap<>(); // receiver id to status
    }

    final Catalogue catalogue;
    /** Base URL put into the links that the server "mails" (writes to its log). */
    String url = "";
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> purchaseTokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 1;

    Store(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Map<String, Object> success(boolean ok) {
        return map("success", ok);
    }

    private String code() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    // ---- accounts

    synchronized Account register(String email, String password, String nickname) {
        email = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(600, "Invalid e-mail address");
        if (password == null || password.isEmpty()) throw new Fail(602, "Invalid password");
        if (byEmail(email) != null) throw new Fail(601, "User already exists");
        Account a = create(email, 0, nickname);
        a.password = password;
        resendConfirmation(a); // the confirmation mail
        return a;
    }

    private Account create(String email, int userType, String nickname) {
        Account a = new Account();
        a.id = seq++;
        a.email = email;
        a.userType = userType;
        a.nickname = nickname != null && !nickname.isEmpty() && !nickname.equals("null") ? nickname : email.substring(0, email.indexOf('@'));
        a.token = code();
        a.verified = userType != 0; // the providers have checked the address
        accounts.put(a.id, a);
        return a;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) return a;
        return null;
    }

    synchronized Account login(String email, String password) {
        Account a = byEmail(email);
        if (a == null || a.password == null || !a.password.equals(password))
            throw new Fail(603, "Wrong e-mail and password combination");
        a.userType = 3;
        return a;
    }

    /** Facebook (1) and Google (2) log-in: the sign-in stand-ins hand out "facebook:<e-mail>" and "google:<e-mail>". */
    synchronized Account provider(int userType, String prefix, String token, String userName) {
        if (token == null || !token.startsWith(prefix + ":") || token.indexOf('@') < 0) throw new Fail(403, "Authentication failed");
        String email = token.substring(prefix.length() + 1).trim().toLowerCase(Locale.ROOT);
        Account a = byEmail(email);
        if (a == null) a = create(email, userType, userName);
        a.userType = userType;
        a.verified = true;
        return a;
    }

    synchronized Account auth(String token) {
        for (Account a : accounts.values()) if (a.token.equals(token)) return a;
        throw new Fail(403, "Unknown token, please log in again");
    }

    private Account account(int id) {
        Account a = accounts.get(id);
        if (a == null) throw new Fail(404, "No such user");
        return a;
    }

    synchronized Map<String, Object> user(Account a) {
        settle(a);
        long age = (now() - a.created) / 86400;
        return map("id", a.id, "email", a.email, "nickname", a.nickname, "firstName", a.firstName, "lastName", a.lastName,
                "token", a.token, "pushToken", a.pushToken, "image", a.image, "os", "Android",
                "points", a.points, "credits", a.credits, "userType", a.userType, "birthday", a.birthday,
                "isVerified", a.verified, "daysTillDeletion", a.verified || age < VERIFY_DAYS ? -1 : Math.max(0, 2 * VERIFY_DAYS - age),
                "usedCredits", a.usedCredits, "totalCredits", a.totalCredits, "sendMessagesCount", a.sent,
                "receivedMessagesCount", a.received, "sentMessagesToSelfCount", a.sentToSelf, "joinedGroupsCount", joined(a),
                "addedContactsPeakCount", a.contactsPeak, "loudPlayedMessagesCount", a.loudPlayed,
                "daysLeft", a.verified ? 0 : Math.max(0, VERIFY_DAYS - age), "authType", a.userType);
    }

    synchronized Map<String, Object> details(Account a, JsonObject d) {
        if (d.has("firstName")) a.firstName = d.get("firstName").getAsString();
        if (d.has("lastName")) a.lastName = d.get("lastName").getAsString();
        if (d.has("nickname")) a.nickname = d.get("nickname").getAsString();
        if (d.has("birthday")) a.birthday = d.get("birthday").getAsString();
        if (d.has("firebaseToken")) a.pushToken = d.get("firebaseToken").getAsString();
        return user(a);
    }

    synchronized Map<String, Object> resendConfirmation(Account a) {
        if (a.verified) throw new Fail(600, "The account is verified already");
        a.confirmCode = code();
        System.out.println("backend: mail to " + a.email + ": confirm your account at " + url + "/v1/user/confirm.json?code=" + a.confirmCode);
        return success(true);
    }

    synchronized String confirm(String code) {
        for (Account a : accounts.values()) {
            if (code != null && code.equals(a.confirmCode)) {
                a.verified = true;
                a.confirmCode = null;
                return "Your account " + a.email + " is verified.";
            }
        }
        throw new Fail(404, "Unknown or used link");
    }

    synchronized Map<String, Object> passwordLost(String email) {
        Account a = byEmail(email);
        if (a == null) throw new Fail(604, "No account with this address");
        a.resetCode = code();
        System.out.println("backend: mail to " + a.email + ": set a new password at " + url + "/v1/auth/reset-password.json?code=" + a.resetCode);
        return map("success", true, "message", "email sent");
    }

    synchronized String resetPassword(String code) {
        for (Account a : accounts.values()) {
            if (code != null && code.equals(a.resetCode)) {
                a.resetCode = null;
                a.password = code().substring(0, 10);
                return "The new password of " + a.email + " is " + a.password;
            }
        }
        throw new Fail(404, "Unknown or used link");
    }

    synchronized Map<String, Object> changePassword(Account a, String oldPassword, String newPassword) {
        // An account made by Facebook or Google log-in has no password yet and may set one.
        boolean ok = (a.password == null || a.password.equals(oldPassword)) && newPassword != null && !newPassword.isEmpty();
        if (ok) a.password = newPassword;
        return success(ok);
    }

    synchronized Map<String, Object> deleteAccount(Account a, String password) {
        if (a.password != null && !a.password.equals(password)) throw new Fail(403, "Wrong password");
        accounts.remove(a.id);
        for (Account other : accounts.values()) other.contacts.remove(a.id);
        for (Group g : new ArrayList<>(groups.values())) if (g.members.remove(a.id) != null) adminLeft(g, a.id);
        return success(true);
    }

    // ---- images

    synchronized String putImage(String folder, int ownerId, String fileName, byte[] data) {
        String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        String name = (folder.isEmpty() ? "u" : "g") + ownerId + "_" + (seq++) + ext;
        images.put(folder + name, data);
        return name;
    }

    synchronized byte[] image(String path) {
        return images.get(path);
    }

    synchronized Map<String, Object> userImage(Account a, String fileName, byte[] data) {
        a.image = putImage("", a.id, fileName, data);
        return map("image", a.image);
    }

    // ---- contacts

    private static Map<String, Object> contact(Account c, int status) {
        return map("id", c.id, "email", c.email, "nickname", c.nickname, "firstname", c.firstName, "lastname", c.lastName,
                "image", c.image, "status", status, "birthday", c.birthday);
    }

    synchronized List<Object> contacts(Account a) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : a.contacts.entrySet()) {
            Account c = accounts.get(e.getKey());
            if (c != null) list.add(contact(c, e.getValue()));
        }
        return list;
    }

    /** Users whose e-mail equals, or whose nickname contains, one of the terms. */
    synchronized List<Object> search(Account a, List<String> terms) {
        List<Object> list = new ArrayList<>();
        for (Account c : accounts.values()) {
            if (c == a) continue;
            for (String t : terms) {
                t = t.trim().toLowerCase(Locale.ROOT);
                if (!t.isEmpty() && (c.email.equals(t) || c.nickname.toLowerCase(Locale.ROOT).contains(t))) {
                    list.add(contact(c, a.contacts.getOrDefault(c.id, 0)));
                    break;
                }
            }
        }
        return list;
    }

    private static void relate(Account a, Account b, int status) {
        if (status == 0) a.contacts.remove(b.id);
        else a.contacts.put(b.id, status);
        int accepted = 0;
        for (int s : a.contacts.values()) if (s == 3) accepted++;
        a.contactsPeak = Math.max(a.contactsPeak, accepted);
    }

    /**
     * Status 3 asks, accepts or unblocks; status 2 declines or blocks. Returns my contact list, also
     * when nothing changes (oneself, an unknown user or status), since any other reply would
     * empty the app's list.
     */
    synchronized List<Object> setContact(Account me, int otherId, int status) {
        Account other = accounts.get(otherId);
        if (other == null || other == me) return contacts(me);
        int theirs = other.contacts.getOrDefault(me.id, 0);
        if (status == 3) {
            if (theirs == 3 || theirs == 4) {
                relate(me, other, 3);
                relate(other, me, 3);
            } else {
                relate(me, other, 4);
                if (theirs != 2) relate(other, me, 1);
            }
        } else if (status == 2) {
            relate(me, other, 2);
            if (theirs == 1) relate(other, me, 0);
        }
        return contacts(me);
    }

    synchronized Map<String, Object> deleteContact(Account me, int otherId) {
        Account other = account(otherId);
        me.contacts.remove(other.id);
        other.contacts.remove(me.id);
        return success(true);
    }

    // ---- groups

    private Group group(int id) {
        Group g = groups.get(id);
        if (g == null) throw new Fail(404, "No such group");
        return g;
    }

    private static boolean joined(Group g, Account a) {
        return Integer.valueOf(1).equals(g.members.get(a.id));
    }

    private int joined(Account a) {
        int n = 0;
        for (Group g : groups.values()) if (joined(g, a)) n++;
        return n;
    }

    private Map<String, Object> group(Group g) {
        List<Object> members = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : g.members.entrySet()) {
            Account c = accounts.get(e.getKey());
            if (c != null) members.add(contact(c, e.getValue()));
        }
        return map("id", g.id, "admin", g.admin, "image", g.image, "name", g.name, "allCanAdd", g.allCanAdd, "members", members);
    }

    /** The groups I am invited to or have joined. */
    synchronized List<Object> groups(Account a) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) {
            Integer s = g.members.get(a.id);
            if (s != null && s != 2) list.add(group(g));
        }
        return list;
    }

    /** Creates a group (no id; needs the group creator feature 0) or changes name and allCanAdd (admin only). */
    synchronized Map<String, Object> saveGroup(Account a, JsonObject d) {
        Group g;
        if (d.has("id")) {
            g = group(d.get("id").getAsInt());
            if (g.admin != a.id) throw new Fail(403, "Only the admin can change the group");
        } else {
            if (a.features.getOrDefault(0, 0) < 1) throw new Fail(402, "The group creator feature is needed");
            g = new Group();
            g.id = seq++;
            g.admin = a.id;
            g.members.put(a.id, 1);
            groups.put(g.id, g);
        }
        if (d.has("name")) g.name = d.get("name").getAsString();
        if (d.has("allCanAdd")) g.allCanAdd = d.get("allCanAdd").getAsBoolean();
        return group(g);
    }

    synchronized Map<String, Object> invite(Account a, int groupId, int userId) {
        Group g = group(groupId);
        if (g.admin != a.id && !(g.allCanAdd && joined(g, a))) throw new Fail(403, "You may not invite to this group");
        Account invited = account(userId);
        if (!joined(g, invited)) g.members.put(invited.id, 0);
        return success(true);
    }

    synchronized Map<String, Object> join(Account a, int groupId) {
        Group g = group(groupId);
        if (!g.members.containsKey(a.id)) throw new Fail(403, "You are not invited to this group");
        g.members.put(a.id, 1);
        return success(true);
    }

    /** Declines an invitation (status 2) or leaves a joined group. */
    synchronized Map<String, Object> leave(Account a, int groupId) {
        Group g = group(groupId);
        Integer s = g.members.get(a.id);
        if (s == null) throw new Fail(404, "You are not in this group");
        if (s == 0) g.members.put(a.id, 2);
        else g.members.remove(a.id);
        adminLeft(g, a.id);
        return success(true);
    }

    /** When the admin has gone, the first joined member takes over; with none left the group ends. */
    private void adminLeft(Group g, int userId) {
        if (g.admin != userId) return;
        for (Map.Entry<Integer, Integer> e : g.members.entrySet()) {
            if (e.getValue() == 1 && e.getKey() != userId) {
                g.admin = e.getKey();
                return;
            }
        }
        groups.remove(g.id);
    }

    synchronized Map<String, Object> kick(Account a, int groupId, int userId) {
        Group g = group(groupId);
        if (g.admin != a.id || userId == a.id) throw new Fail(403, "Only the admin can remove members");
        g.members.remove(userId);
        return success(true);
    }

    synchronized Map<String, Object> deleteGroup(Account a, int groupId) {
        Group g = group(groupId);
        if (g.admin != a.id) throw new Fail(403, "Only the admin can delete the group");
        groups.remove(g.id);
        return success(true);
    }

    synchronized Map<String, Object> groupImage(Account a, int groupId, String fileName, byte[] data) {
        Group g = group(groupId);
        if (!joined(g, a)) throw new Fail(403, "You are not in this group");
        g.image = putImage("groups/", g.id, fileName, data);
        return map("image", g.image);
    }

    // ---- messages

    private boolean owns(Account a, int featureId) {
        return a.features.getOrDefault(featureId, 0) > 0;
    }

    /** A sound of the catalogue must be free or bought; names outside it (e.g. silence) pass. */
    private void checkSound(Account a, String sound) {
        for (Map.Entry<Integer, String[]> e : catalogue.soundNames.entrySet())
            if (e.getValue()[0].equals(sound) && !soundBought(a, e.getKey())) throw new Fail(402, "Sound not bought: " + sound);
    }

    private Message message(Account a, JsonObject data, List<Integer> features, int localTimestamp, int groupId) {
        Message m = new Message();
        m.id = seq++;
        m.sender = a.id;
        m.groupId = groupId;
        m.sound = data.has("sound") ? data.get("sound").getAsString() : "silence.mp3";
        m.text = data.has("message") ? data.get("message").getAsString() : "";
        m.time = data.has("time") ? data.get("time").getAsLong() : now();
        m.startNow = data.has("startNow") ? data.get("startNow").getAsInt() : 0;
        m.timeDeviation = (int) (localTimestamp - now());
        m.features = features;
        m.created = m.updated = now();
        messages.put(m.id, m);
        return m;
    }

    /** The features of a message (all consumables) that the sender has uses of; each send takes one use. */
    private List<Integer> features(Account a, JsonArray requested) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : requested) {
            int id = e.getAsInt();
            if (Catalogue.isConsumable(id) && owns(a, id) && !list.contains(id)) list.add(id);
        }
        return list;
    }

    private void consume(Account a, List<Integer> features) {
        for (int id : features) a.features.merge(id, -1, Integer::sum);
    }

    /** One message per receiver; only accepted contacts (both ways) and oneself can be reached. */
    synchronized List<Object> sendToUsers(Account a, JsonArray receiverIds, JsonObject data, JsonArray activeFeatures, int localTimestamp) {
        checkSound(a, data.has("sound") ? data.get("sound").getAsString() : "");
        List<Integer> features = features(a, activeFeatures);
        List<Object> replies = new ArrayList<>();
        boolean any = false;
        for (JsonElement e : receiverIds) {
            int id = e.getAsInt();
            Account r = accounts.get(id);
            if (r == null || r != a && (r.contacts.getOrDefault(a.id, 0) != 3 || a.contacts.getOrDefault(id, 0) != 3)) {
                replies.add(map("userId", id, "success", false));
                continue;
            }
            Message m = message(a, data, features, localTimestamp, -1);
            m.status.put(id, 1);
            a.sent++;
            a.points++;
            if (r == a) a.sentToSelf++;
            any = true;
            replies.add(map("userId", id, "messageId", m.id, "success", true));
        }
        if (any) consume(a, features);
        return replies;
    }

    /** One message for all joined members but the sender, each with its own status. */
    synchronized Map<String, Object> sendToGroup(Account a, int groupId, JsonObject data, JsonArray activeFeatures, int localTimestamp) {
        Group g = group(groupId);
        if (!joined(g, a)) throw new Fail(403, "You are not in this group");
        checkSound(a, data.has("sound") ? data.get("sound").getAsString() : "");
        List<Integer> features = features(a, activeFeatures);
        Message m = message(a, data, features, localTimestamp, g.id);
        for (Map.Entry<Integer, Integer> e : g.members.entrySet())
            if (e.getValue() == 1 && e.getKey() != a.id) m.status.put(e.getKey(), 1);
        a.sent++;
        a.points += m.status.size();
        consume(a, features);
        return map("messageId", m.id, "success", true);
    }

    private static Map<String, Object> message(Message m, int receiver, int status) {
        return map("id", m.id, "sender", m.sender, "receiver", receiver, "message", m.text, "sound", m.sound, "time", m.time,
                "status", status, "startNow", m.startNow, "groupId", m.groupId, "timeDeviation", m.timeDeviation,
                "activeFeatures", m.features);
    }

    /**
     * The messages changed since the given time, sent to me or by me. A receiver gets a message only
     * while it is new, so its own status reports don't send it back. A group message comes to its
     * sender only once a member has received it, with the highest member status.
     */
    synchronized Map<String, Object> messages(Account a, long since, boolean group) {
        List<Object> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.updated < since || (m.groupId > 0) != group) continue;
            if (group && (!groups.containsKey(m.groupId) || !joined(groups.get(m.groupId), a))) continue;
            Integer mine = m.status.get(a.id);
            if (mine != null) {
                if (m.created >= since) list.add(message(m, a.id, mine));
            } else if (m.sender == a.id) {
                int top = 0;
                for (Map.Entry<Integer, Integer> e : m.status.entrySet()) {
                    top = Math.max(top, e.getValue());
                    if (!group) list.add(message(m, e.getKey(), e.getValue()));
                }
                if (group && top >= 2) list.add(message(m, a.id, top));
            }
        }
        return map("now", (int) now(), "messages", list);
    }

    /** A receiver raises its status; the sender's own echo of a status is ignored. */
    synchronized Map<String, Object> setStatus(Account a, int messageId, int status, boolean group) {
        Message m = messages.get(messageId);
        if (m == null || (m.groupId > 0) != group) throw new Fail(404, "No such message");
        Integer old = m.status.get(a.id);
        if (old == null || status <= old || status > 5) return success(true);
        m.status.put(a.id, status);
        m.updated = now();
        if (old < 2) a.received++;
        if (status == 4) a.loudPlayed++;
        Account sender = accounts.get(m.sender);
        if (sender != null && old < 3 && (status == 3 || status == 4)) sender.points++;
        return success(true);
    }

    // ---- rank, sounds, features, credits

    private static int counter(Account a, int requiredType) {
        switch (requiredType) {
            case 0: return a.sent;
            case 1: return a.received;
            case 2: return a.points;
            case 3: return a.contactsPeak;
            case 4: return a.usedCredits;
            case 5: return a.sentToSelf;
            case 6: return a.loudPlayed;
            default: return Integer.MIN_VALUE; // the app never finishes the other types
        }
    }

    /** Grants the achievements now reached and their reward in credits. */
    private void settle(Account a) {
        for (int i = 0; i < catalogue.achievements.size(); i++) {
            int[] rule = catalogue.achievements.get(i);
            if (!a.achievements.contains(i) && counter(a, rule[0]) >= rule[1]) {
                a.achievements.add(i);
                a.credits += rule[2];
                a.totalCredits += rule[2];
            }
        }
    }

    synchronized Map<String, Object> rank(Account a) {
        settle(a);
        return map("points", a.points, "credits", a.credits, "achievements", a.achievements, "usedCredits", a.usedCredits,
                "totalCredits", a.totalCredits, "sentMessagesCount", a.sent, "receivedMessagesCount", a.received,
                "sentMessagesToSelfCount", a.sentToSelf, "joinedGroupsCount", joined(a),
                "addedContactsPeakCount", a.contactsPeak, "loudPlayedMessagesCount", a.loudPlayed);
    }

    private boolean soundBought(Account a, int id) {
        return catalogue.soundPrices.getOrDefault(id, 0) == 0 || a.sounds.contains(id) || owns(a, 9);
    }

    synchronized List<Object> sounds(Account a) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : catalogue.soundPrices.entrySet()) {
            String[] names = catalogue.soundNames.get(e.getKey());
            list.add(map("id", e.getKey(), "name", names[0], "image", names[1], "price", e.getValue(), "bought", soundBought(a, e.getKey())));
        }
        return list;
    }

    synchronized List<Object> features(Account a) {
        List<Object> list = new ArrayList<>();
        for (Catalogue.Feature f : catalogue.features) {
            int uses = a.features.getOrDefault(f.id, 0);
            boolean consumable = Catalogue.isConsumable(f.id);
            list.add(map("id", f.id, "name", f.name, "image", f.image, "description", "", "externalName", "", "price", f.cost,
                    "remainingCount", consumable ? uses : 0, "isEnabled", uses > 0, "bought", uses > 0));
        }
        return list;
    }

    private void pay(Account a, int cost) {
        settle(a);
        if (a.credits < cost) throw new Fail(402, "Not enough credits");
        a.credits -= cost;
        a.usedCredits += cost;
    }

    synchronized Map<String, Object> buySounds(Account a, JsonArray soundIds) {
        int cost = 0;
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : soundIds) {
            int id = e.getAsInt();
            if (!catalogue.soundPrices.containsKey(id)) throw new Fail(404, "No such sound " + id);
            if (!soundBought(a, id) && !ids.contains(id)) {
                ids.add(id);
                cost += catalogue.soundPrices.get(id);
            }
        }
        pay(a, cost);
        a.sounds.addAll(ids);
        return success(true);
    }

    synchronized Map<String, Object> buyFeature(Account a, int featureId) {
        Catalogue.Feature f = catalogue.feature(featureId);
        if (f == null) throw new Fail(404, "No such feature " + featureId);
        boolean consumable = Catalogue.isConsumable(featureId);
        if (!consumable && owns(a, featureId)) throw new Fail(409, "Bought already");
        pay(a, f.cost);
        a.features.merge(featureId, consumable ? f.uses : 1, Integer::sum);
        return success(true);
    }

    synchronized Map<String, Object> useFeature(Account a, int featureId) {
        if (!owns(a, featureId)) throw new Fail(409, "Feature not bought or used up");
        if (Catalogue.isConsumable(featureId)) a.features.merge(featureId, -1, Integer::sum);
        return success(true);
    }

    /** Play products are "android.credit" (1 credit) and "android.credit.<n>" (n credits); each purchase token counts once. */
    synchronized Map<String, Object> googlePurchase(Account a, String purchaseToken, String productId) {
        int credits;
        if ("android.credit".equals(productId)) credits = 1;
        else if (productId != null && productId.matches("android\\.credit\\.[1-9][0-9]*")) credits = Integer.parseInt(productId.substring(15));
        else throw new Fail(404, "Unknown product " + productId);
        if (purchaseToken == null || purchaseToken.isEmpty() || !purchaseTokens.add(purchaseToken))
            throw new Fail(409, "Purchase token missing or used already");
        a.credits += credits;
        a.totalCredits += credits;
        return success(true);
    }
}
