/*
 * Stand-in for the event app's web API (chats, meetings, boards, notifications and galleries),
 * for tests and the start command; not the real server.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Actions where members talk to each other and share things. */
final class SocialActions {

    private SocialActions() {
    }

    static void register(Map<String, Call.Action> m) {
        m.put("messages_get_list", SocialActions::chats);
        m.put("messages_get_user", c -> chat(c, false));
        m.put("messages_get_user_news", c -> chat(c, true));
        m.put("messages_set_readed", SocialActions::chatRead);
        m.put("messages_add", SocialActions::sendMessage);
        m.put("meeting_get_all", SocialActions::meetings);
        m.put("meeting_set", SocialActions::answerMeeting);
        m.put("meeting_request", SocialActions::requestMeeting);
        m.put("board_get_list", SocialActions::boards);
        m.put("board_get_allowed", SocialActions::boardAllowed);
        m.put("board_get_messages", SocialActions::boardMessages);
        m.put("board_add_message", SocialActions::boardPost);
        m.put("board_like_message", SocialActions::boardLike);
        m.put("meetmap_get_notifications", c -> notifications(c, false));
        m.put("notification_get_news", c -> notifications(c, true));
        m.put("notification_set_readed", SocialActions::notificationsRead);
        m.put("notification_add", SocialActions::notify);
        m.put("gallery_get_list", SocialActions::galleries);
        m.put("gallery_get_photos", SocialActions::photos);
        m.put("gallery_add_photo", SocialActions::addPhoto);
    }

    // ---- chats ----

    /** A chat message as its reader sees it: chat_to is the other person. */
    private static JsonObject messageJson(JsonObject m, int me) {
        boolean mine = Store.num(m, "from") == me;
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.num(m, "id"));
        o.addProperty("chat_to", Store.num(m, mine ? "to" : "from"));
        o.addProperty("sender", mine ? "me" : "he");
        o.addProperty("message", Store.str(m, "message"));
        o.addProperty("date", Store.str(m, "date"));
        o.addProperty("readed", Store.num(m, "readed"));
        return o;
    }

    private static boolean between(JsonObject m, int a, int b) {
        int from = Store.num(m, "from");
        int to = Store.num(m, "to");
        return (from == a && to == b) || (from == b && to == a);
    }

    // messages_get_list: token, event -> chat_to, news per person chatted with (latest first)
    private static JsonObject chats(Call c) throws Call.Fail {
        c.event();
        int me = Store.num(c.member(), "id");
        Map<Integer, int[]> byPerson = new LinkedHashMap<>();
        List<JsonObject> all = new ArrayList<>(c.store.messages);
        Collections.reverse(all);
        for (JsonObject m : all) {
            int from = Store.num(m, "from");
            int to = Store.num(m, "to");
            if (from != me && to != me) continue;
            int other = from == me ? to : from;
            int[] news = byPerson.get(other);
            if (news == null) {
                news = new int[1];
                byPerson.put(other, news);
            }
            if (to == me && Store.num(m, "readed") == 0) news[0]++;
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, int[]> e : byPerson.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("chat_to", e.getKey());
            o.addProperty("news", e.getValue()[0]);
            out.add(o);
        }
        return Call.list(out);
    }

    // messages_get_user: token, chat_to -> the whole chat, plus utc
    // messages_get_user_news: token, chat_to -> the other person's messages not read yet
    private static JsonObject chat(Call c, boolean onlyNew) throws Call.Fail {
        int me = Store.num(c.member(), "id");
        int other = Store.num(c.attendee("chat_to"), "id");
        JsonArray out = new JsonArray();
        for (JsonObject m : c.store.messages) {
            if (!between(m, me, other)) continue;
            if (onlyNew && (Store.num(m, "from") != other || Store.num(m, "readed") != 0)) continue;
            out.add(messageJson(m, me));
        }
        JsonObject o = Call.list(out);
        o.addProperty("utc", 0);
        return o;
    }

    // messages_set_readed: chat_to, token -> the other person's messages to me are read
    private static JsonObject chatRead(Call c) throws Call.Fail {
        int me = Store.num(c.member(), "id");
        int other = Store.num(c.attendee("chat_to"), "id");
        for (JsonObject m : c.store.messages) {
            if (Store.num(m, "from") == other && Store.num(m, "to") == me) m.addProperty("readed", 1);
        }
        return Call.ok();
    }

    // messages_add: os, chat_to, event, message, token -> result = the new message
    private static JsonObject sendMessage(Call c) throws Call.Fail {
        c.event();
        int me = Store.num(c.member(), "id");
        JsonObject to = c.attendee("chat_to");
        if (Store.num(to, "id") == me) throw new Call.Fail(Call.INVALID, "You cannot message yourself");
        if (Store.num(to, "deactivated") == 1) throw new Call.Fail(Call.NOT_ALLOWED, "This attendee is not available");
        JsonObject m = new JsonObject();
        m.addProperty("id", Store.nextId(c.store.messages));
        m.addProperty("from", me);
        m.addProperty("to", Store.num(to, "id"));
        m.addProperty("message", c.text("message"));
        m.addProperty("date", Store.now());
        m.addProperty("readed", 0);
        c.store.messages.add(m);
        return Call.result(messageJson(m, me));
    }

    // ---- meetings (status 0 pending, 1 accepted, 2 declined) ----

    private static JsonObject meetingOf(Call c, int me) throws Call.Fail {
        JsonObject m = Store.byId(c.store.meetings, c.integer("meeting"));
        if (m == null || (Store.num(m, "user_set") != me && Store.num(m, "user_get") != me)) {
            throw new Call.Fail(Call.NOT_FOUND, "Unknown meeting");
        }
        return m;
    }

    // meeting_get_all: event, token -> the user's meetings; user is the other person, sender
    // "me" when the user asked for it
    private static JsonObject meetings(Call c) throws Call.Fail {
        c.event();
        int me = Store.num(c.member(), "id");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : c.store.meetings) {
            if (Store.num(m, "user_set") == me || Store.num(m, "user_get") == me) mine.add(m);
        }
        mine.sort((a, b) -> (Store.str(a, "date") + Store.str(a, "time_start"))
                .compareTo(Store.str(b, "date") + Store.str(b, "time_start")));
        JsonArray out = new JsonArray();
        for (JsonObject m : mine) {
            boolean asked = Store.num(m, "user_set") == me;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "date", "time_start", "time_end", "comment", "status", "user_set", "user_get"}) {
                o.add(k, m.get(k).deepCopy());
            }
            o.addProperty("user", Store.num(m, asked ? "user_get" : "user_set"));
            o.addProperty("sender", asked ? "me" : "he");
            out.add(o);
        }
        return Call.list(out);
    }

    // meeting_set: event, token, meeting, status (1 accept: the invited one, while pending;
    // 2 decline or cancel: either one, while not declined)
    private static JsonObject answerMeeting(Call c) throws Call.Fail {
        c.event();
        int me = Store.num(c.member(), "id");
        JsonObject m = meetingOf(c, me);
        int status = c.integer("status");
        int now = Store.num(m, "status");
        if (status == 1) {
            if (Store.num(m, "user_get") != me) throw new Call.Fail(Call.NOT_ALLOWED, "Only the invited attendee can accept");
            if (now != 0) throw new Call.Fail(Call.CONFLICT, "This meeting is no longer pending");
        } else if (status == 2) {
            if (now == 2) throw new Call.Fail(Call.CONFLICT, "This meeting is already declined");
        } else {
            throw new Call.Fail(Call.INVALID, "Invalid status");
        }
        m.addProperty("status", status);
        return Call.ok();
    }

    // meeting_request: event, token, user, date (yyyy-MM-dd), time_start (HH:mm:ss), comment
    private static JsonObject requestMeeting(Call c) throws Call.Fail {
        c.event();
        int me = Store.num(c.member(), "id");
        int other = Store.num(c.attendee("user"), "id");
        if (other == me) throw new Call.Fail(Call.INVALID, "You cannot meet yourself");
        String date = c.text("date");
        String start = c.text("time_start");
        if (start.matches("\\d{1,2}:\\d{2}")) start = start + ":00";
        Calendar cal = Calendar.getInstance();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setLenient(false);
            cal.setTime(f.parse(date + " " + start));
        } catch (ParseException e) {
            throw new Call.Fail(Call.INVALID, "Invalid date or time");
        }
        for (JsonObject m : c.store.meetings) {
            boolean pair = (Store.num(m, "user_set") == me && Store.num(m, "user_get") == other)
                    || (Store.num(m, "user_set") == other && Store.num(m, "user_get") == me);
            if (pair && Store.num(m, "status") != 2 && Store.str(m, "date").equals(date)
                    && Store.str(m, "time_start").equals(start)) {
                throw new Call.Fail(Call.CONFLICT, "You already have a meeting at that time");
            }
        }
        cal.add(Calendar.MINUTE, 30);
        JsonObject m = new JsonObject();
        m.addProperty("id", Store.nextId(c.store.meetings));
        m.addProperty("user_set", me);
        m.addProperty("user_get", other);
        m.addProperty("date", date);
        m.addProperty("time_start", start);
        m.addProperty("time_end", new SimpleDateFormat("HH:mm:ss").format(cal.getTime()));
        m.addProperty("comment", c.opt("comment").trim());
        m.addProperty("status", 0);
        c.store.meetings.add(m);
        return Call.ok();
    }

    // ---- boards ----

    private static boolean canSee(JsonObject board, JsonObject user) {
        return Store.num(board, "private") == 0 || Store.num(user, "is_organizer") == 1
                || Store.contains(board.getAsJsonArray("users"), Store.num(user, "id"))
                || Store.contains(board.getAsJsonArray("roles"), Store.num(user, "role"));
    }

    private static JsonObject board(Call c, JsonObject user, int id) throws Call.Fail {
        JsonObject b = Store.byId(c.store.boards, id);
        if (b == null) throw new Call.Fail(Call.NOT_FOUND, "Unknown board");
        if (!canSee(b, user)) throw new Call.Fail(Call.NOT_ALLOWED, "This board is private");
        return b;
    }

    private static int lastRead(Call c, int user, int board) {
        Integer id = c.store.boardsRead.get(user + ":" + board);
        return id == null ? 0 : id;
    }

    private static JsonObject boardMessageJson(JsonObject m, int me, int lastRead) {
        JsonArray likes = m.getAsJsonArray("likes");
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.num(m, "id"));
        o.addProperty("id_board", Store.num(m, "board"));
        o.addProperty("user", Store.num(m, "user"));
        o.addProperty("message", Store.str(m, "message"));
        o.addProperty("date", Store.str(m, "date"));
        o.addProperty("readed", Store.num(m, "user") == me || Store.num(m, "id") <= lastRead ? 1 : 0);
        o.addProperty("reply_of", Store.num(m, "reply_of"));
        o.addProperty("times_liked", likes.size());
        o.addProperty("liked", Store.contains(likes, me) ? 1 : 0);
        return o;
    }

    // board_get_list: event, token -> the boards the user may see, news = unread messages
    private static JsonObject boards(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.member();
        int myId = Store.num(me, "id");
        JsonArray out = new JsonArray();
        for (JsonObject b : c.store.boards) {
            if (!canSee(b, me)) continue;
            int id = Store.num(b, "id");
            int read = lastRead(c, myId, id);
            int news = 0;
            for (JsonObject m : c.store.boardMessages) {
                if (Store.num(m, "board") == id && Store.num(m, "id") > read && Store.num(m, "user") != myId) news++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", Store.str(b, "name"));
            o.addProperty("color", Store.str(b, "color"));
            o.addProperty("private", Store.num(b, "private"));
            o.addProperty("news", news);
            o.addProperty("description", Store.str(b, "description"));
            o.addProperty("chat_disabled", Store.num(b, "chat_disabled"));
            out.add(o);
        }
        return Call.list(out);
    }

    // board_get_allowed: board, token -> result {users: "[ids]", roles: "[ids]"} (both as JSON
    // strings; empty for a public board)
    private static JsonObject boardAllowed(Call c) throws Call.Fail {
        JsonObject b = board(c, c.member(), c.integer("board"));
        JsonObject r = new JsonObject();
        r.addProperty("users", Call.GSON.toJson(b.getAsJsonArray("users")));
        r.addProperty("roles", Call.GSON.toJson(b.getAsJsonArray("roles")));
        return Call.result(r);
    }

    // board_get_messages: event, token, board -> its messages and replies in posting order
    // (id, id_board, user, message, date, readed, reply_of, times_liked, liked); marks the board read
    private static JsonObject boardMessages(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.member();
        int myId = Store.num(me, "id");
        int id = Store.num(board(c, me, c.integer("board")), "id");
        int read = lastRead(c, myId, id);
        int newest = read;
        JsonArray out = new JsonArray();
        for (JsonObject m : c.store.boardMessages) {
            if (Store.num(m, "board") != id) continue;
            out.add(boardMessageJson(m, myId, read));
            newest = Math.max(newest, Store.num(m, "id"));
        }
        c.store.boardsRead.put(myId + ":" + id, newest);
        return Call.list(out);
    }

    // board_add_message: event, token, board, message, reply_of (optional) -> result = the message
    private static JsonObject boardPost(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.member();
        int myId = Store.num(me, "id");
        JsonObject b = board(c, me, c.integer("board"));
        if (Store.num(b, "chat_disabled") == 1 && Store.num(me, "is_organizer") != 1) {
            throw new Call.Fail(Call.NOT_ALLOWED, "Chat is disabled on this board");
        }
        String text = c.text("message");
        int replyOf = c.optInteger("reply_of");
        if (replyOf != 0) {
            JsonObject parent = Store.byId(c.store.boardMessages, replyOf);
            if (parent == null || Store.num(parent, "board") != Store.num(b, "id") || Store.num(parent, "reply_of") != 0) {
                throw new Call.Fail(Call.INVALID, "Unknown message to reply to");
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", Store.nextId(c.store.boardMessages));
        m.addProperty("board", Store.num(b, "id"));
        m.addProperty("user", myId);
        m.addProperty("message", text);
        m.addProperty("date", Store.now());
        m.addProperty("reply_of", replyOf);
        m.add("likes", new JsonArray());
        c.store.boardMessages.add(m);
        return Call.result(boardMessageJson(m, myId, 0));
    }

    // board_like_message: event, token, message -> toggles the user's like; result = the message
    private static JsonObject boardLike(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.member();
        int myId = Store.num(me, "id");
        JsonObject m = Store.byId(c.store.boardMessages, c.integer("message"));
        if (m == null) throw new Call.Fail(Call.NOT_FOUND, "Unknown message");
        board(c, me, Store.num(m, "board"));
        JsonArray likes = m.getAsJsonArray("likes");
        JsonArray toggled = new JsonArray();
        for (int i = 0; i < likes.size(); i++) {
            if (likes.get(i).getAsInt() != myId) toggled.add(likes.get(i));
        }
        if (toggled.size() == likes.size()) toggled.add(myId);
        m.add("likes", toggled);
        return Call.result(boardMessageJson(m, myId, lastRead(c, myId, Store.num(m, "board"))));
    }

    // ---- notifications ----

    private static JsonObject notificationJson(JsonObject n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.num(n, "id"));
        o.addProperty("user", Store.num(n, "user"));
        o.addProperty("message", Store.str(n, "message"));
        o.addProperty("date", Store.str(n, "date"));
        return o;
    }

    // meetmap_get_notifications: event, token -> all, oldest first
    // notification_get_news: event, token -> those after the last one the user read
    private static JsonObject notifications(Call c, boolean onlyNew) throws Call.Fail {
        c.event();
        int me = Store.num(c.member(), "id");
        Integer read = c.store.notificationsRead.get(me);
        JsonArray out = new JsonArray();
        for (JsonObject n : c.store.notifications) {
            if (!onlyNew || read == null || Store.num(n, "id") > read) out.add(notificationJson(n));
        }
        return Call.list(out);
    }

    // notification_set_readed: event, token, last_notification (optional; all when left out)
    private static JsonObject notificationsRead(Call c) throws Call.Fail {
        c.event();
        int me = Store.num(c.member(), "id");
        int last = 0;
        if (c.has("last_notification")) {
            last = c.integer("last_notification");
            if (Store.byId(c.store.notifications, last) == null) throw new Call.Fail(Call.NOT_FOUND, "Unknown notification");
        } else {
            for (JsonObject n : c.store.notifications) last = Math.max(last, Store.num(n, "id"));
        }
        Integer read = c.store.notificationsRead.get(me);
        c.store.notificationsRead.put(me, Math.max(read == null ? 0 : read, last));
        return Call.ok();
    }

    // notification_add: event, message, token (organizers only) -> result = the notification
    private static JsonObject notify(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.member();
        if (Store.num(me, "is_organizer") != 1) throw new Call.Fail(Call.NOT_ALLOWED, "Only organizers can send notifications");
        JsonObject n = new JsonObject();
        n.addProperty("id", Store.nextId(c.store.notifications));
        n.addProperty("user", Store.num(me, "id"));
        n.addProperty("message", c.text("message"));
        n.addProperty("date", Store.now());
        c.store.notifications.add(n);
        return Call.result(notificationJson(n));
    }

    // ---- galleries ----

    private static JsonObject photoJson(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.num(p, "id"));
        o.addProperty("user", Store.num(p, "user"));
        o.addProperty("image", Store.str(p, "image"));
        o.addProperty("thumb", Store.str(p, "image"));
        o.addProperty("description", Store.str(p, "description"));
        return o;
    }

    // gallery_get_list: event, token -> id, name, image and thumb (the newest photo), date, num_photos
    private static JsonObject galleries(Call c) throws Call.Fail {
        c.event();
        c.member();
        JsonArray out = new JsonArray();
        for (JsonObject g : c.store.galleries) {
            String cover = "";
            int count = 0;
            for (JsonObject p : c.store.photos) {
                if (Store.num(p, "gallery") == Store.num(g, "id")) {
                    cover = Store.str(p, "image");
                    count++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.num(g, "id"));
            o.addProperty("name", Store.str(g, "name"));
            o.addProperty("image", cover);
            o.addProperty("thumb", cover);
            o.addProperty("date", Store.str(g, "date"));
            o.addProperty("num_photos", count);
            out.add(o);
        }
        return Call.list(out);
    }

    private static JsonObject gallery(Call c) throws Call.Fail {
        JsonObject g = Store.byId(c.store.galleries, c.integer("gallery"));
        if (g == null) throw new Call.Fail(Call.NOT_FOUND, "Unknown gallery");
        return g;
    }

    // gallery_get_photos: gallery, token -> id, user, image, thumb, description, newest first
    private static JsonObject photos(Call c) throws Call.Fail {
        c.member();
        int id = Store.num(gallery(c), "id");
        JsonArray out = new JsonArray();
        for (int i = c.store.photos.size() - 1; i >= 0; i--) {
            JsonObject p = c.store.photos.get(i);
            if (Store.num(p, "gallery") == id) out.add(photoJson(p));
        }
        return Call.list(out);
    }

    // gallery_add_photo: event, token, gallery, desc, picture64 -> result = the new photo
    private static JsonObject addPhoto(Call c) throws Call.Fail {
        c.event();
        JsonObject me = c.member();
        JsonObject g = gallery(c);
        byte[] picture = c.picture("picture64");
        JsonObject p = new JsonObject();
        p.addProperty("id", Store.nextId(c.store.photos));
        p.addProperty("gallery", Store.num(g, "id"));
        p.addProperty("user", Store.num(me, "id"));
        p.addProperty("image", c.store.keepUpload(picture));
        p.addProperty("description", c.opt("desc").trim());
        c.store.photos.add(p);
        return Call.result(photoJson(p));
    }
}
