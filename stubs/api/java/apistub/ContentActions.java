/*
 * Stand-in for the event app's web API (the event, its menu, roles, agenda, documents, surveys,
 * sponsors, exhibition maps, favorites, notes, leads, contact and the usage logs), for tests and
 * the start command; not the real server.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Actions that read the event's content, plus the per-user marks on it. */
final class ContentActions {

    private ContentActions() {
    }

    static void register(Map<String, Call.Action> m) {
        m.put("meetmap_get", ContentActions::event);
        m.put("meetmap_get_menu", c -> copyList(c, c.store.menu, "name", "icon", "uri"));
        m.put("meetmap_get_roles", c -> copyList(c, c.store.roles, "id", "name", "color"));
        m.put("meetmap_get_subroles", ContentActions::subroles);
        m.put("sponsor_get_categories", c -> copyList(c, c.store.sponsorCategories, "id", "name", "color", "sort"));
        m.put("cat_agenda_get", c -> copyList(c, c.store.agendaCategories, "id", "name", "color"));
        m.put("agenda_get", ContentActions::agenda);
        m.put("meetmap_get_documents", c -> copyList(c, c.store.documents,
                "id", "name", "description", "file", "format", "session", "folder"));
        m.put("meetmap_get_documents_folders", c -> copyList(c, c.store.folders, "id", "name"));
        m.put("meetmap_get_surveys", c -> copyList(c, c.store.surveys, "id", "name", "description", "uri"));
        m.put("meetmap_get_map_exhibitors", ContentActions::exhibitionMaps);
        m.put("favorites_get", ContentActions::favorites);
        m.put("favorite_set", c -> favorite(c, true));
        m.put("favorite_unset", c -> favorite(c, false));
        m.put("notes_get", ContentActions::notes);
        m.put("attendee_update_note", ContentActions::setNote);
        m.put("lead_nm_add", ContentActions::lead);
        m.put("meetmap_contact", ContentActions::contact);
        m.put("add_access", ContentActions::access);
        m.put("add_interaction", ContentActions::interaction);
        m.put("add_log_filter", ContentActions::filterLog);
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k).deepCopy());
        return o;
    }

    /** event + token, then the given fields of every item. */
    private static JsonObject copyList(Call c, List<JsonObject> items, String... keys) throws Call.Fail {
        c.event();
        c.user();
        JsonArray out = new JsonArray();
        for (JsonObject o : items) out.add(pick(o, keys));
        return Call.list(out);
    }

    // meetmap_get: event, language -> result = the event (map_points[].cords as a JSON string)
    private static JsonObject event(Call c) throws Call.Fail {
        c.event();
        JsonObject e = c.store.event.deepCopy();
        JsonArray points = new JsonArray();
        for (JsonElement p : c.store.event.getAsJsonArray("map_points")) {
            JsonObject point = p.getAsJsonObject().deepCopy();
            point.addProperty("cords", Call.GSON.toJson(point.get("cords")));
            points.add(point);
        }
        e.add("map_points", points);
        return Call.result(e);
    }

    // meetmap_get_subroles: event, token -> id, name, num_items, items[{id, name, color}]
    private static JsonObject subroles(Call c) throws Call.Fail {
        c.event();
        c.user();
        JsonArray out = new JsonArray();
        for (JsonObject s : c.store.subroles) {
            JsonObject o = pick(s, "id", "name", "items");
            o.addProperty("num_items", s.getAsJsonArray("items").size());
            out.add(o);
        }
        return Call.list(out);
    }

    // agenda_get: event, token -> the sessions, with the user's own "my" and "my_rate"
    private static JsonObject agenda(Call c) throws Call.Fail {
        c.event();
        int me = Store.num(c.user(), "id");
        JsonArray out = new JsonArray();
        for (JsonObject s : c.store.agenda) {
            JsonObject o = pick(s, "id", "name", "desc", "location", "speakers", "date", "time_start",
                    "time_end", "url", "limited", "capacity", "categories", "list_speakers");
            JsonArray attending = s.getAsJsonArray("attending");
            JsonObject ratings = s.getAsJsonObject("ratings");
            int sum = 0;
            for (Map.Entry<String, JsonElement> r : ratings.entrySet()) sum += r.getValue().getAsInt();
            o.addProperty("my", Store.contains(attending, me) ? 1 : 0);
            o.addProperty("rated", ratings.size() == 0 ? 0.0 : Math.round(10.0 * sum / ratings.size()) / 10.0);
            o.addProperty("times_rated", ratings.size());
            o.addProperty("my_rate", Store.num(ratings, String.valueOf(me)));
            o.addProperty("assistance", attending.size());
            out.add(o);
        }
        return Call.list(out);
    }

    // meetmap_get_map_exhibitors: event, token -> image per map
    private static JsonObject exhibitionMaps(Call c) throws Call.Fail {
        c.event();
        c.user();
        JsonArray out = new JsonArray();
        for (String url : c.store.exhibitionMaps) {
            JsonObject o = new JsonObject();
            o.addProperty("image", url);
            out.add(o);
        }
        return Call.list(out);
    }

    // favorites_get: event, token -> id per favorite attendee
    private static JsonObject favorites(Call c) throws Call.Fail {
        c.event();
        Set<Integer> ids = c.store.favorites.get(Store.num(c.user(), "id"));
        JsonArray out = new JsonArray();
        if (ids != null) {
            for (Integer id : ids) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                out.add(o);
            }
        }
        return Call.list(out);
    }

    // favorite_set / favorite_unset: event, id, token
    private static JsonObject favorite(Call c, boolean on) throws Call.Fail {
        c.event();
        int me = Store.num(c.member(), "id");
        int id = Store.num(c.attendee("id"), "id");
        if (id == me) throw new Call.Fail(Call.INVALID, "You cannot mark yourself");
        Set<Integer> ids = c.store.favorites.get(me);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            c.store.favorites.put(me, ids);
        }
        if (on) ids.add(id);
        else ids.remove(id);
        return Call.ok();
    }

    // notes_get: event, token -> id_user, note per note
    private static JsonObject notes(Call c) throws Call.Fail {
        c.event();
        Map<Integer, String> mine = c.store.notes.get(Store.num(c.user(), "id"));
        JsonArray out = new JsonArray();
        if (mine != null) {
            for (Map.Entry<Integer, String> n : mine.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("id_user", n.getKey());
                o.addProperty("note", n.getValue());
                out.add(o);
            }
        }
        return Call.list(out);
    }

    // attendee_update_note: event, id_user, note (blank removes it), token
    private static JsonObject setNote(Call c) throws Call.Fail {
        c.event();
        int me = Store.num(c.member(), "id");
        int id = Store.num(c.attendee("id_user"), "id");
        if (!c.has("note")) throw new Call.Fail(Call.MISSING, "Missing note");
        Map<Integer, String> mine = c.store.notes.get(me);
        if (mine == null) {
            mine = new HashMap<>();
            c.store.notes.put(me, mine);
        }
        String note = c.opt("note").trim();
        if (note.isEmpty()) mine.remove(id);
        else mine.put(id, note);
        return Call.ok();
    }

    // lead_nm_add: event, os, lead (the badge's QR text), token -> result {name, last_name,
    // position, company, email}; error_name is the message shown in both cases
    private static JsonObject lead(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.member();
        if (Store.num(me, "perms_lead_scanner") != 1) {
            throw new Call.Fail(Call.NOT_ALLOWED, "Lead scanning is not enabled for you");
        }
        String code = c.text("lead");
        JsonObject found = null;
        for (JsonObject a : c.store.attendees) {
            if (c.store.inEvent(a) && c.store.qrOf(a).equals(code)) found = a;
        }
        if (found == null) throw new Call.Fail(Call.NOT_FOUND, "Unknown badge");
        if (found == me) throw new Call.Fail(Call.INVALID, "That is your own badge");
        int myId = Store.num(me, "id");
        Set<Integer> mine = c.store.leads.get(myId);
        if (mine == null) {
            mine = new LinkedHashSet<>();
            c.store.leads.put(myId, mine);
        }
        if (!mine.add(Store.num(found, "id"))) throw new Call.Fail(Call.CONFLICT, "Lead already saved");
        JsonObject r = new JsonObject();
        for (String k : new String[]{"name", "last_name", "position", "company"}) r.addProperty(k, Store.str(found, k));
        String mail = Store.str(found, "contactmail");
        r.addProperty("email", mail.isEmpty() ? Store.str(found, "email") : mail);
        JsonObject o = Call.result(r);
        o.addProperty("error_name", "Lead saved");
        return o;
    }

    // meetmap_contact: event, subject, message, token
    private static JsonObject contact(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.member();
        String subject = c.text("subject");
        String message = c.text("message");
        JsonObject entry = log(c, "contact", me);
        entry.addProperty("subject", subject);
        entry.addProperty("message", message);
        return Call.ok();
    }

    private static JsonObject log(Call c, String kind, JsonObject user) {
        JsonObject entry = new JsonObject();
        entry.addProperty("kind", kind);
        entry.addProperty("user", Store.num(user, "id"));
        entry.addProperty("device", c.opt("device"));
        entry.addProperty("date", Store.now());
        c.store.log.add(entry);
        return entry;
    }

    // add_access: event, token, page, device, content (optional: the item opened on that page;
    // for page "document", the document opened)
    private static JsonObject access(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.user();
        String page = c.text("page");
        int content = c.optInteger("content");
        if (page.equals("document") && Store.byId(c.store.documents, content) == null) {
            throw new Call.Fail(Call.NOT_FOUND, "Unknown document");
        }
        JsonObject entry = log(c, "access", me);
        entry.addProperty("page", page);
        entry.addProperty("content", content);
        return Call.ok();
    }

    // add_interaction: event, user (the attendee looked at), device, token, text; adds to their score
    private static JsonObject interaction(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.user();
        JsonObject target = c.attendee("user");
        JsonObject entry = log(c, "interaction", me);
        entry.addProperty("attendee", Store.num(target, "id"));
        entry.addProperty("text", c.text("text"));
        if (target != me) target.addProperty("score", Store.num(target, "score") + 1);
        return Call.ok();
    }

    // add_log_filter: event, device, token, filter, filter_text
    private static JsonObject filterLog(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.user();
        JsonObject entry = log(c, "filter", me);
        entry.addProperty("filter", c.text("filter"));
        entry.addProperty("filter_text", c.opt("filter_text"));
        return Call.ok();
    }
}
