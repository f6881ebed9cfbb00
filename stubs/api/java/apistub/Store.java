/*
 * Stand-in for the event app's web API (the in-memory state behind it), for tests and the start
 * command; not the real server. Loaded from the one seed file, stubs/api/seed.json.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** The event, its people and everything they post; every action reads and writes this. */
final class Store {

    static final String HOST = "https://events-api.example";

    /** String fields of an attendee that the app reads, "" when the seed leaves them out. */
    static final String[] ATTENDEE_TEXT = {"name", "last_name", "position", "company", "img",
            "description", "web", "linkedin", "twitter", "facebook", "behance", "youtube",
            "soundcloud", "contactmail", "instagram"};
    /** Int fields of an attendee that the app reads, 0 when the seed leaves them out. */
    static final String[] ATTENDEE_INT = {"deactivated", "role", "is_vip", "is_sponsor",
            "is_speaker", "is_exhibitor", "is_organizer", "score", "order", "sponsor_category",
            "perms_lead_scanner"};

    final String apiKey;
    final int joinApproval;
    final JsonObject event;
    final int eventId;

    final List<JsonObject> menu;
    final List<JsonObject> roles;
    final List<JsonObject> subroles;
    final List<JsonObject> sponsorCategories;
    final List<JsonObject> attendees;
    final List<JsonObject> agendaCategories;
    final List<JsonObject> agenda;
    final List<JsonObject> folders;
    final List<JsonObject> documents;
    final List<JsonObject> surveys;
    final List<JsonObject> messages;
    final List<JsonObject> notifications;
    final List<JsonObject> meetings;
    final List<JsonObject> boards;
    final List<JsonObject> boardMessages;
    final List<JsonObject> galleries;
    final List<JsonObject> photos;
    final List<String> exhibitionMaps = new ArrayList<>();

    /** user id -> ids of the attendees that user marked. */
    final Map<Integer, Set<Integer>> favorites = new HashMap<>();
    /** user id -> (attendee id -> note). */
    final Map<Integer, Map<Integer, String>> notes = new HashMap<>();
    /** user id -> id of the last notification that user has read. */
    final Map<Integer, Integer> notificationsRead = new HashMap<>();
    /** "user:board" -> id of the last board message that user has read there. */
    final Map<String, Integer> boardsRead = new HashMap<>();
    /** user id -> attendee ids scanned as leads. */
    final Map<Integer, Set<Integer>> leads = new HashMap<>();
    /** token -> user id; every login hands out a new one. */
    final Map<String, Integer> tokens = new HashMap<>();
    /** address -> last mail sent there (password recovery). */
    final Map<String, String> outbox = new HashMap<>();
    /** file name under /img/ -> uploaded bytes. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Page visits, interactions, filter uses and contact messages, in arrival order. */
    final List<JsonObject> log = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private int uploadCount;

    Store(String seedPath) throws IOException {
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        apiKey = seed.get("api_key").getAsString();
        joinApproval = seed.has("join_approval") ? seed.get("join_approval").getAsInt() : 0;
        event = seed.getAsJsonObject("event");
        eventId = event.get("id").getAsInt();
        for (String key : new String[]{"logo", "logo_ball", "background"}) {
            event.addProperty(key, imageUrl(str(event, key)));
        }

        menu = list(seed, "menu");
        roles = list(seed, "roles");
        subroles = list(seed, "subroles");
        sponsorCategories = list(seed, "sponsor_categories");
        attendees = list(seed, "attendees");
        for (JsonObject a : attendees) {
            for (String key : ATTENDEE_TEXT) {
                if (!a.has(key)) a.addProperty(key, "");
            }
            for (String key : ATTENDEE_INT) {
                if (!a.has(key)) a.addProperty(key, 0);
            }
            if (!a.has("subroles")) a.add("subroles", new JsonArray());
            if (!a.has("state")) a.addProperty("state", 1);
            a.addProperty("img", imageUrl(str(a, "img")));
        }
        agendaCategories = list(seed, "agenda_categories");
        agenda = list(seed, "agenda");
        folders = list(seed, "documents_folders");
        documents = list(seed, "documents");
        for (JsonObject d : documents) {
            d.addProperty("file", HOST + "/files/" + str(d, "file"));
        }
        surveys = list(seed, "surveys");
        messages = list(seed, "messages");
        notifications = list(seed, "notifications");
        meetings = list(seed, "meetings");
        boards = list(seed, "boards");
        boardMessages = list(seed, "board_messages");
        galleries = list(seed, "galleries");
        photos = list(seed, "photos");
        for (JsonObject p : photos) {
            p.addProperty("image", imageUrl(str(p, "image")));
        }
        for (JsonElement e : seed.getAsJsonArray("exhibition_maps")) {
            exhibitionMaps.add(imageUrl(e.getAsString()));
        }

        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("favorites").entrySet()) {
            Set<Integer> ids = new LinkedHashSet<>();
            for (JsonElement id : e.getValue().getAsJsonArray()) ids.add(id.getAsInt());
            favorites.put(Integer.valueOf(e.getKey()), ids);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("notes").entrySet()) {
            Map<Integer, String> byAttendee = new HashMap<>();
            for (Map.Entry<String, JsonElement> n : e.getValue().getAsJsonObject().entrySet()) {
                byAttendee.put(Integer.valueOf(n.getKey()), n.getValue().getAsString());
            }
            notes.put(Integer.valueOf(e.getKey()), byAttendee);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("notifications_read").entrySet()) {
            notificationsRead.put(Integer.valueOf(e.getKey()), e.getValue().getAsInt());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("boards_read").entrySet()) {
            for (Map.Entry<String, JsonElement> b : e.getValue().getAsJsonObject().entrySet()) {
                boardsRead.put(e.getKey() + ":" + b.getKey(), b.getValue().getAsInt());
            }
        }
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    // ---- small readers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) return true;
        }
        return false;
    }

    static JsonObject byId(List<JsonObject> items, int id) {
        for (JsonObject o : items) {
            if (num(o, "id") == id) return o;
        }
        return null;
    }

    static int nextId(List<JsonObject> items) {
        int max = 0;
        for (JsonObject o : items) max = Math.max(max, num(o, "id"));
        return max + 1;
    }

    static String imageUrl(String name) {
        if (name.isEmpty() || name.startsWith("http")) return name;
        return HOST + "/img/" + name + ".png";
    }

    /** Server time as the app expects it: "yyyy-MM-dd HH:mm:ss", UTC. */
    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // ---- accounts ----

    JsonObject accountByEmail(String email) {
        for (JsonObject a : attendees) {
            if (str(a, "email").equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    String newToken(JsonObject account) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), num(account, "id"));
        return sb.toString();
    }

    String newPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** The public badge code of an attendee, the text their QR code holds. */
    String qrOf(JsonObject attendee) {
        int id = num(attendee, "id");
        return "EVT" + eventId + "-" + id + "-" + Integer.toHexString((id * 0x9E3779B1) ^ eventId);
    }

    /** An attendee who has joined this event and been accepted. */
    boolean inEvent(JsonObject attendee) {
        return attendee != null && num(attendee, "state") == 1;
    }

    // ---- uploads ----

    /** Keeps an uploaded picture and answers the URL it is served at. */
    String keepUpload(byte[] bytes) {
        uploadCount++;
        boolean png = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
        String name = "upload-" + uploadCount + (png ? ".png" : ".jpg");
        uploads.put(name, bytes);
        return HOST + "/img/" + name;
    }
}
