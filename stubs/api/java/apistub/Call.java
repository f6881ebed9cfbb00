/*
 * Stand-in for the event app's web API (one posted request and the checks the server makes on
 * it), for tests and the start command; not the real server.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

/** One POST to /api/index.php: its form fields, checked against the store. */
final class Call {

    /** What an action answers; a Fail becomes an error reply. */
    interface Action {
        JsonObject run(Call c) throws Fail;
    }

    static final int MISSING = 1;
    static final int UNKNOWN_ACCOUNT = 2;
    static final int WRONG_PASSWORD = 3;
    static final int BAD_TOKEN = 4;
    static final int UNKNOWN_EVENT = 5;
    static final int NOT_ALLOWED = 6;
    static final int NOT_FOUND = 7;
    static final int CONFLICT = 8;
    static final int UNKNOWN_ACTION = 9;
    static final int INVALID = 10;

    /** A request the server refuses: error code and the message the app shows. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store;
    private final Map<String, String> params;

    Call(Store store, Map<String, String> params) {
        this.store = store;
        this.params = params;
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    /** A field that may be left out; "" then. */
    String opt(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** A field that must be sent and not blank; answered trimmed. */
    String text(String name) throws Fail {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) throw new Fail(MISSING, "Missing " + name);
        return v.trim();
    }

    int integer(String name) throws Fail {
        String v = text(name);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(INVALID, "Invalid " + name);
        }
    }

    /** An int field that may be left out or be blank; 0 then. */
    int optInteger(String name) throws Fail {
        return opt(name).trim().isEmpty() ? 0 : integer(name);
    }

    void apiKey() throws Fail {
        if (!store.apiKey.equals(text("api_key"))) throw new Fail(NOT_ALLOWED, "Invalid api key");
    }

    /** The event field must name the one event this server holds. */
    void event() throws Fail {
        if (integer("event") != store.eventId) throw new Fail(UNKNOWN_EVENT, "Unknown event");
    }

    /** The account the token was handed to. */
    JsonObject user() throws Fail {
        String token = opt("token").trim();
        if (token.isEmpty()) throw new Fail(BAD_TOKEN, "Missing token");
        Integer id = store.tokens.get(token);
        if (id == null) throw new Fail(BAD_TOKEN, "Invalid token");
        return Store.byId(store.attendees, id);
    }

    /** The account of the token, which must have joined the event and been accepted. */
    JsonObject member() throws Fail {
        JsonObject u = user();
        if (!store.inEvent(u)) throw new Fail(NOT_ALLOWED, "You are not a member of this event");
        return u;
    }

    /** An attendee of the event, by the id in the given field. */
    JsonObject attendee(String field) throws Fail {
        JsonObject a = Store.byId(store.attendees, integer(field));
        if (!store.inEvent(a)) throw new Fail(NOT_FOUND, "Unknown attendee");
        return a;
    }

    /** A picture sent as Base64 (line breaks allowed), which must be a JPEG or PNG. */
    byte[] picture(String field) throws Fail {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(text(field));
        } catch (IllegalArgumentException e) {
            throw new Fail(INVALID, "The picture is not valid Base64");
        }
        boolean jpeg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        boolean png = bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N';
        if (!jpeg && !png) throw new Fail(INVALID, "The picture is not an image");
        return bytes;
    }

    // ---- replies ----

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        o.addProperty("error_name", "");
        return o;
    }

    /** error, error_name, total (= the number of results) and results. */
    static JsonObject list(JsonArray results) {
        JsonObject o = ok();
        o.addProperty("total", results.size());
        o.add("results", results);
        return o;
    }

    /** error, error_name and result: the object as a JSON string, as the app reads it. */
    static JsonObject result(JsonObject value) {
        JsonObject o = ok();
        o.addProperty("result", GSON.toJson(value));
        return o;
    }

    static JsonObject error(int code, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_name", name);
        // Several parses read these before looking at error.
        o.addProperty("total", 0);
        o.add("results", new JsonArray());
        o.addProperty("result", "");
        return o;
    }

    static JsonArray ints(Iterable<Integer> ids) {
        JsonArray a = new JsonArray();
        for (Integer id : ids) a.add(id);
        return a;
    }
}
