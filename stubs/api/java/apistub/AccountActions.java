/*
 * Stand-in for the event app's web API (accounts: login, registration, recovery, joining the
 * event, the own profile and badge), for tests and the start command; not the real server.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Actions about who the user is and whether they belong to the event. */
final class AccountActions {

    private AccountActions() {
    }

    static void register(Map<String, Call.Action> m) {
        m.put("login", AccountActions::login);
        m.put("login_linkedin", AccountActions::loginLinkedin);
        m.put("login_register_linkedin", AccountActions::loginRegisterLinkedin);
        m.put("register", AccountActions::register);
        m.put("user_recovery_pass", AccountActions::recoverPassword);
        m.put("attendee_is_joined", AccountActions::isJoined);
        m.put("attendee_join_event", AccountActions::join);
        m.put("user_get", AccountActions::userGet);
        m.put("attendee_get", AccountActions::attendeeGet);
        m.put("attendee_get_event", AccountActions::attendeesOfEvent);
        m.put("attendee_update", AccountActions::update);
        m.put("attendee_update_image", AccountActions::updateImage);
        m.put("attendee_get_qr_public", AccountActions::qr);
    }

    /** The fields of an attendee as attendee_get_event and attendee_get hand them out. */
    static JsonObject attendeeJson(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.num(a, "id"));
        for (String k : Store.ATTENDEE_TEXT) o.addProperty(k, Store.str(a, k));
        for (String k : Store.ATTENDEE_INT) o.addProperty(k, Store.num(a, k));
        o.add("subroles", a.getAsJsonArray("subroles").deepCopy());
        return o;
    }

    private static JsonObject session(Call c, JsonObject account) {
        JsonObject o = Call.ok();
        o.addProperty("token", c.store.newToken(account));
        o.addProperty("id", Store.num(account, "id"));
        return o;
    }

    private static JsonObject newAccount(Call c, String email, String password) {
        JsonObject a = new JsonObject();
        a.addProperty("id", Store.nextId(c.store.attendees));
        a.addProperty("email", email);
        a.addProperty("password", password);
        a.addProperty("state", 0);
        for (String k : Store.ATTENDEE_TEXT) a.addProperty(k, "");
        for (String k : Store.ATTENDEE_INT) a.addProperty(k, 0);
        a.add("subroles", new JsonArray());
        c.store.attendees.add(a);
        return a;
    }

    private static String email(Call c, String field) throws Call.Fail {
        String mail = c.text(field).toLowerCase();
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Call.Fail(Call.INVALID, "Invalid email");
        return mail;
    }

    // login: api_key, user, password -> token, id
    private static JsonObject login(Call c) throws Call.Fail {
        c.apiKey();
        JsonObject a = c.store.accountByEmail(c.text("user"));
        if (a == null) throw new Call.Fail(Call.UNKNOWN_ACCOUNT, "User not found");
        String password = c.text("password");
        if (Store.str(a, "password").isEmpty()) {
            throw new Call.Fail(Call.WRONG_PASSWORD, "This account signs in with LinkedIn");
        }
        if (!Store.str(a, "password").equals(password)) throw new Call.Fail(Call.WRONG_PASSWORD, "Wrong password");
        return session(c, a);
    }

    // login_linkedin: api_key, mail -> token, id
    private static JsonObject loginLinkedin(Call c) throws Call.Fail {
        c.apiKey();
        JsonObject a = c.store.accountByEmail(c.text("mail"));
        if (a == null) throw new Call.Fail(Call.UNKNOWN_ACCOUNT, "No account for this LinkedIn email, register first");
        return session(c, a);
    }

    // login_register_linkedin: api_key, mail, url_linkedin, name, last_name, company, position,
    // picture, description, location, industry, language -> token, id, access_type
    private static JsonObject loginRegisterLinkedin(Call c) throws Call.Fail {
        c.apiKey();
        String mail = email(c, "mail");
        JsonObject a = c.store.accountByEmail(mail);
        String type = "login";
        if (a == null) {
            a = newAccount(c, mail, "");
            a.addProperty("name", c.opt("name").trim());
            a.addProperty("last_name", c.opt("last_name").trim());
            a.addProperty("company", c.opt("company").trim());
            a.addProperty("position", c.opt("position").trim());
            a.addProperty("img", c.opt("picture").trim());
            a.addProperty("description", c.opt("description").trim());
            a.addProperty("linkedin", c.opt("url_linkedin").trim());
            a.addProperty("location", c.opt("location").trim());
            a.addProperty("industry", c.opt("industry").trim());
            type = "register";
        }
        JsonObject o = session(c, a);
        o.addProperty("access_type", type);
        return o;
    }

    // register: api_key, user, password, language -> token, id
    private static JsonObject register(Call c) throws Call.Fail {
        c.apiKey();
        String mail = email(c, "user");
        String password = c.text("password");
        if (password.length() < 4) throw new Call.Fail(Call.INVALID, "The password needs at least 4 characters");
        if (c.store.accountByEmail(mail) != null) throw new Call.Fail(Call.CONFLICT, "This email is already registered");
        return session(c, newAccount(c, mail, password));
    }

    // user_recovery_pass: mail -> a new password is mailed; the old one stops working
    private static JsonObject recoverPassword(Call c) throws Call.Fail {
        String mail = c.text("mail").toLowerCase();
        JsonObject a = c.store.accountByEmail(mail);
        if (a == null) throw new Call.Fail(Call.UNKNOWN_ACCOUNT, "Email not found");
        String password = c.store.newPassword();
        a.addProperty("password", password);
        c.store.outbox.put(mail, "Your new password is: " + password);
        return Call.ok();
    }

    // attendee_is_joined: event, token -> state (0 not joined, 1 accepted, 2 pending, 3 refused)
    private static JsonObject isJoined(Call c) throws Call.Fail {
        c.event();
        JsonObject o = Call.ok();
        o.addProperty("state", Store.num(c.user(), "state"));
        return o;
    }

    // attendee_join_event: event, token, name, last_name, role, subroles ([{"list":l,"item":i}]),
    // company, position, picture64, twitter
    private static JsonObject join(Call c) throws Call.Fail {
        c.event();
        JsonObject u = c.user();
        int state = Store.num(u, "state");
        if (state == 1) throw new Call.Fail(Call.CONFLICT, "You have already joined this event");
        if (state == 2) throw new Call.Fail(Call.CONFLICT, "Your request to join is pending");
        String name = c.text("name");
        String lastName = c.text("last_name");
        String company = c.text("company");
        String position = c.text("position");
        int role = c.integer("role");
        if (Store.byId(c.store.roles, role) == null) throw new Call.Fail(Call.INVALID, "Unknown role");
        JsonArray items = subroleItems(c);
        byte[] picture = c.picture("picture64");

        u.addProperty("name", name);
        u.addProperty("last_name", lastName);
        u.addProperty("company", company);
        u.addProperty("position", position);
        u.addProperty("role", role);
        u.add("subroles", items);
        u.addProperty("twitter", c.opt("twitter").trim());
        u.addProperty("img", c.store.keepUpload(picture));
        int order = 0;
        for (JsonObject a : c.store.attendees) order = Math.max(order, Store.num(a, "order"));
        u.addProperty("order", order + 1);
        u.addProperty("state", c.store.joinApproval == 1 ? 2 : 1);
        return Call.ok();
    }

    /** One chosen item per subrole list, each item belonging to its list; answers the item ids. */
    private static JsonArray subroleItems(Call c) throws Call.Fail {
        JsonArray chosen;
        try {
            chosen = JsonParser.parseString(c.text("subroles")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Call.Fail(Call.INVALID, "Invalid subroles");
        }
        Set<Integer> lists = new HashSet<>();
        JsonArray items = new JsonArray();
        for (JsonElement e : chosen) {
            int list;
            int item;
            try {
                list = e.getAsJsonObject().get("list").getAsInt();
                item = e.getAsJsonObject().get("item").getAsInt();
            } catch (RuntimeException ex) {
                throw new Call.Fail(Call.INVALID, "Invalid subroles");
            }
            JsonObject sub = Store.byId(c.store.subroles, list);
            if (sub == null || Store.byId(ContentActions.objects(sub.getAsJsonArray("items")), item) == null) {
                throw new Call.Fail(Call.INVALID, "Unknown subrole");
            }
            if (!lists.add(list)) throw new Call.Fail(Call.INVALID, "One item per subrole");
            items.add(item);
        }
        if (lists.size() != c.store.subroles.size()) throw new Call.Fail(Call.INVALID, "Select all roles");
        return items;
    }

    // user_get: token -> result {id, email, name, last_name, position, company, img}
    private static JsonObject userGet(Call c) throws Call.Fail {
        JsonObject u = c.user();
        JsonObject r = new JsonObject();
        r.addProperty("id", Store.num(u, "id"));
        r.addProperty("email", Store.str(u, "email"));
        for (String k : new String[]{"name", "last_name", "position", "company", "img"}) {
            r.addProperty(k, Store.str(u, k));
        }
        return Call.result(r);
    }

    // attendee_get: event, user, token -> result = the attendee (an accepted one, or oneself)
    private static JsonObject attendeeGet(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.user();
        JsonObject a = Store.byId(c.store.attendees, c.integer("user"));
        if (a != me && !c.store.inEvent(a)) throw new Call.Fail(Call.NOT_FOUND, "Unknown attendee");
        return Call.result(attendeeJson(a));
    }

    // attendee_get_event: event, token (may be empty before login) -> every accepted attendee
    private static JsonObject attendeesOfEvent(Call c) throws Call.Fail {
        c.event();
        if (!c.opt("token").trim().isEmpty()) c.user();
        JsonArray out = new JsonArray();
        for (JsonObject a : c.store.attendees) {
            if (c.store.inEvent(a)) out.add(attendeeJson(a));
        }
        return Call.list(out);
    }

    // attendee_update: token, event, name, last_name, id_role, company, position, description,
    // web, linkedin, twitter, facebook, behance, youtube, contactmail, soundcloud, instagram
    private static JsonObject update(Call c) throws Call.Fail {
        c.event();
        JsonObject u = c.member();
        String name = c.text("name");
        int role = c.optInteger("id_role");
        if (role != 0 && Store.byId(c.store.roles, role) == null) throw new Call.Fail(Call.INVALID, "Unknown role");
        u.addProperty("name", name);
        if (role != 0) u.addProperty("role", role);
        for (String k : new String[]{"last_name", "company", "position", "description", "web", "linkedin",
                "twitter", "facebook", "behance", "youtube", "contactmail", "soundcloud", "instagram"}) {
            if (c.has(k)) u.addProperty(k, c.opt(k).trim());
        }
        return Call.ok();
    }

    // attendee_update_image: token, event, picture64 -> picture (its URL)
    private static JsonObject updateImage(Call c) throws Call.Fail {
        c.event();
        JsonObject u = c.member();
        String url = c.store.keepUpload(c.picture("picture64"));
        u.addProperty("img", url);
        JsonObject o = Call.ok();
        o.addProperty("picture", url);
        return o;
    }

    // attendee_get_qr_public: event, token -> result {qr}
    private static JsonObject qr(Call c) throws Call.Fail {
        c.event();
        JsonObject r = new JsonObject();
        r.addProperty("qr", c.store.qrOf(c.member()));
        return Call.result(r);
    }
}
