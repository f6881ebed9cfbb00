/*
 * Robolectric tests that drive the app's chats list, one-to-one chat, boards, board detail,
 * organiser notifications and push handling against a test API. They check rendered text, rows in
 * the local database, and the server's view of the same data read over HTTP as a second account.
 * Before each test the default time zone is set to UTC so server timestamps render unchanged, and
 * after each test the old zone is restored. Advancing the main looper's clock by five seconds lets
 * the screens' delayed refreshes run. Helpers at the end post forms as the second account, start
 * the push service with chosen extras, and switch whether the app counts as being in the
 * foreground.
 */
package com.norralix.aiww2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.notifications.Config;
import com.norralix.aiww2017.notifications.MyGcmPushReceiver;
import com.norralix.aiww2017.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

/** Chats, boards, notifications and pushes. */
public class MessagesTest extends AppTestBase {

    /**
     * The exact text the chat history renders for the seeded conversation: a date header, then
     * each message followed by its time. The times read 16:00 to 16:06 only because the device
     * zone is UTC. Two tests compare against it to prove that a blank send or a reopened chat adds
     * nothing.
     */
    private static final String ANA_CHAT = "19/09/2017\nHi Laura, is the projector ready in Room 1?\n16:00\n"
            + "Yes, all set.\n16:05\nGreat, see you tomorrow!\n16:06\n";

    /**
     * The zone in force before the test, kept so restoreZone can put it back; without that, later
     * tests in the same JVM would keep running in UTC.
     */
    private TimeZone zone;

    /** The device shows the server's UTC times as they are. */
    @Before
    public void deviceInUtc() {
        // Read before setDefault, otherwise the saved value would already be UTC.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void chatsListPollsUnreadPerContactAndARowOpensTheChatLoweringTheBadge() throws Exception {
        // Built through mainScreen instead of signIn because this test needs the controller to
        // pause and resume the activity.
        ActivityController<MapNorralixActivity> controller = mainScreen();
        MapNorralixActivity main = controller.get();
        openSection(main, "messages");
        final ListView chats = (ListView) main.findViewById(R.id.listMapMessage);
        // Each row reads name, company, unread count; both contacts start with one unread message.
        waitFor(() -> chats.getChildCount() == 2);
        assertEquals("John Smith\nNimbus Soft\n1\nAna Torres\nNimbus Soft\n1\n", visibleText(chats));

        // The second account writes to account 101, the signed-in one, for event 3738, so the
        // reply arrives through the server and not through this device.
        post("action", "messages_add", "token", anaToken(), "event", "3738", "os", "android", "chat_to", "101",
                "message", "Are you there?");
        // Moves virtual time forward so the list's scheduled refresh runs and fetches the new
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The sender's row moves to the top and its count goes from 1 to 2.
        waitFor(() -> visibleText(chats).equals("Ana Torres\nNimbus Soft\n2\nJohn Smith\nNimbus Soft\n1\n"));

        // Back from the background, the main screen counts what the list stored.
        controller.pause().resume();
        // The main badge sums the stored per-row counts: 2 + 1 = 3.
        assertEquals("3", MapNorralixActivity.unreadMessages.getText().toString());
        tap(chats, "Ana Torres");
        // Tapping the row removes that chat's 2 unread from the badge: 3 − 2 = 1, before the chat
        // screen is even checked.
        assertEquals("1", MapNorralixActivity.unreadMessages.getText().toString());
        MessageActivity chat = follow(MessageActivity.class);
        assertEquals("Ana Torres\n", visibleText(chat.findViewById(R.id.nameToolbarMessages)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chatsListKeepsWhereTheUserScrolledAcrossPolls() {
        // The seeding holds the store's monitor so it cannot interleave with other code that locks
        // the same object.
        synchronized (serverStore()) {
            // Adds eleven already-read messages from senders 106 to 116, with ids 1206 to 1216.
            // The list then has more rows than fit on screen and can be scrolled.
            for (int from = 106; from <= 116; from++) {
                ((List<JsonObject>) serverState("messages")).add(JsonParser.parseString("{\"id\": " + (1100 + from)
                        + ", \"from\": " + from + ", \"to\": 101, \"message\": \"Hello\", "
                        + "\"date\": \"2017-09-19 10:00:00\", \"readed\": 1}").getAsJsonObject());
            }
        }
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "messages");
        final ListView chats = (ListView) main.findViewById(R.id.listMapMessage);
        // Waits on the adapter's count, not the child count, because only the rows on screen
        // become children.
        waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 8);
        chats.setSelection(6);
        // Idling applies the layout pass that setSelection requests, so the first visible position
        // reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, chats.getFirstVisiblePosition());

        // After a full refresh cycle the list must still start at row 6; a refresh that reset the
        // adapter would jump back to the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForNetwork();
        assertEquals(6, chats.getFirstVisiblePosition());
    }

    @Test
    public void chatShowsHistoryAndSendsWhatTheOtherAccountReceives() throws Exception {
        MessageActivity chat = chatWithAna(signIn("laura@example.com", "organizer1"));
        final ListView history = (ListView) chat.findViewById(R.id.listMessages);
        assertEquals(ANA_CHAT, visibleText(history));
        // Opening the chat stores its three messages on the device.
        assertEquals(3, storedChat().size());
        // Viewing the chat marks the other side's last message as read, as the other account's app
        // would load it.
        waitFor(() -> anaSees("Great, see you tomorrow!").getInt("readed") == 1);

        View send = chat.findViewById(R.id.sendMessageId);
        // A message of only spaces must not be sent: the send button stays visible and the history
        // keeps its three messages.
        type(chat, R.id.sendMessage, "   ");
        send.performClick();
        waitForNetwork();
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(ANA_CHAT, visibleText(history));

        type(chat, R.id.sendMessage, "See you at 9 at the entrance");
        send.performClick();
        waitFor(() -> visibleText(history).contains("See you at 9 at the entrance\n"));
        // The newest message is the last child, and its text sits in the messageMe view, which
        // shows it is drawn as the signed-in account's own.
        TextView mine = (TextView) history.getChildAt(history.getChildCount() - 1).findViewById(R.id.messageMe);
        assertEquals("See you at 9 at the entrance", mine.getText().toString());
        assertEquals(4, storedChat().size());
        // In the other account's copy, the new message carries sender "he", the marker for the
        // other party.
        assertEquals("he", anaSees("See you at 9 at the entrance").getString("sender"));
    }

    @Test
    public void chatPollsNewMessagesMarksThemReadAndTheAvatarOpensTheProfile() throws Exception {
        MessageActivity chat = chatWithAna(signIn("laura@example.com", "organizer1"));
        final ListView history = (ListView) chat.findViewById(R.id.listMessages);

        // A message from the other account arrives while the chat is open; the next refresh shows
        // it, marks it read on the server and stores it, giving four local messages.
        post("action", "messages_add", "token", anaToken(), "event", "3738", "os", "android", "chat_to", "101",
                "message", "I am at the door");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> visibleText(history).contains("I am at the door"));
        waitFor(() -> anaSees("I am at the door").getInt("readed") == 1);
        assertEquals(4, storedChat().size());

        // Tapping the toolbar photo opens the other account's profile.
        chat.findViewById(R.id.photoToolbarMessages).performClick();
        DetailAttendeeActivity profile = follow(DetailAttendeeActivity.class);
        assertTrue(visibleText(profile.getWindow().getDecorView()).contains("Ana Torres"));
    }

    @Test
    public void boardsListShowsUnreadPerBoardAndReadingOneDropsItsCount() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "boards");
        final ListView boards = (ListView) main.findViewById(R.id.listMapBoards);
        // Three boards are listed. General has 2 unread and Speakers lounge has 1; Announcements
        // has none, so its row shows no count.
        waitFor(() -> boards.getChildCount() == 3);
        assertEquals("G\nGeneral\nTalk about anything related to the summit.\n2\n"
                + "S\nSpeakers lounge\nOnly for speakers and organisers.\n1\n"
                + "A\nAnnouncements\nNews from the organisers.\n", visibleText(boards));
        // The boards badge totals the per-board counts: 2 + 1 = 3.
        assertEquals("3", MapNorralixActivity.textViewBoard.getText().toString());

        tap(boards, "General");
        // Opening General removes its 2 from the badge at once: 3 − 2 = 1.
        assertEquals("1", MapNorralixActivity.textViewBoard.getText().toString());
        BoardMessagesActivity board = follow(BoardMessagesActivity.class);
        assertEquals("General", board.getSupportActionBar().getTitle().toString());
        waitForNetwork();
        board.finish();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Both conditions are required, so the text is not read while the list is part way through
        // a rebuild.
        waitFor(() -> !visibleText(boards).contains("summit.\n2\n") && boards.getChildCount() == 3);
        // With General read, its description runs straight into the next row's initial "S", with
        // no count between them.
        assertTrue(visibleText(boards).startsWith("G\nGeneral\nTalk about anything related to the summit.\nS\n"));
        assertEquals("1", MapNorralixActivity.textViewBoard.getText().toString());
    }

    @Test
    public void aBoardsRequestFailingAfterTheUserLeftChangesNothing() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "boards");
        final ListView boards = (ListView) main.findViewById(R.id.listMapBoards);
        waitFor(() -> boards.getChildCount() == 3);
        // The user moves to another section first, and only then does the API stop answering.
        openSection(main, "notifications");
        // From here the boards request fails.
        api.stop();

        // The boards section is opened and left again while its request is failing. The failure
        // must not take the screen back to boards or change its title.
        openAndLeave(main, "boards", "notifications");
        waitForNetwork();
        assertEquals("Notifications", main.getTitle().toString());
    }

    @Test
    public void eachBoardsBadgeKeepsItsOwnColour() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "boards");
        final ListView boards = (ListView) main.findViewById(R.id.listMapBoards);
        waitFor(() -> boards.getChildCount() == 3);
        // Each row keeps the badge colour of its own board, not a colour left over from another
        // row.
        assertEquals(Color.parseColor("#1e88e5"), badgeColour(row(boards, "General")));
        assertEquals(Color.parseColor("#e53935"), badgeColour(row(boards, "Speakers lounge")));
    }

    @Test
    public void boardMessagesGroupRepliesAndPostReplyLikeAndOpenAuthorAndInfo() {
        BoardMessagesActivity board = openBoard(signIn("laura@example.com", "organizer1"), "General");
        final ListView list = (ListView) board.findViewById(R.id.listBoardMessages);
        // Authors' names are looked up in the background.
        waitFor(() -> list.getChildCount() == 2 && visibleText(list.getChildAt(1)).startsWith("Sara\n"));
        // A reply sits inside its parent's row, so the list has two top-level rows for three
        // messages.
        assertTrue(visibleText(list.getChildAt(0)).startsWith("John\nAnyone going to the cloud workshop?\n"));
        assertEquals("Ana\nI am running it, see you there!\n", replies(list.getChildAt(0)));
        assertTrue(visibleText(list.getChildAt(1)).startsWith("Sara\nWhere do we pick up the badges?\n"));

        // A new top-level post is appended as the last row, headed by the author's first name.
        type(board, R.id.message_board, "Who joins for lunch?");
        board.findViewById(R.id.sendBoardMessage).performClick();
        waitFor(() -> visibleText(list.getChildAt(list.getChildCount() - 1)).startsWith("Laura\nWho joins for lunch?\n"));

        // Reply is armed on one row, so the next send attaches the text under that row and does
        // not add a row of its own.
        row(list, "Sara").findViewById(R.id.replyMessageBoard).performClick();
        type(board, R.id.message_board, "At the entrance");
        board.findViewById(R.id.sendBoardMessage).performClick();
        waitFor(() -> replies(row(list, "Sara")).equals("Laura\nAt the entrance\n"));
        // The list still has 3 top-level rows, while board 501's local store holds all 5 messages:
        // 3 posts plus 2 replies.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(5, new DAOFactory().createBoardsMessagesDAOImplem()
                .selectMessagesBoard(EventDatabase.getInstance(board), 501).size());

        row(list, "Sara").findViewById(R.id.message_board_like).performClick();
        // The like count, 1 after one tap, is shown right after the Reply label.
        waitFor(() -> visibleText(row(list, "Sara")).contains("Reply\n1\n"));

        // The author's avatar opens their profile, and the info menu item opens the board detail.
        row(list, "Sara").findViewById(R.id.itemImageBoard).performClick();
        assertTrue(visibleText(follow(DetailAttendeeActivity.class).getWindow().getDecorView()).contains("Sara Lee"));
        board.onOptionsItemSelected(new RoboMenuItem(R.id.board_info));
        BoardDetailActivity detail = follow(BoardDetailActivity.class);
        waitForNetwork();
        // A public board's detail shows a blank line, the name, the description and the two
        // public-board strings.
        assertEquals(" \nGeneral\nTalk about anything related to the summit.\n" + board.getString(R.string.detail_board_public1)
                + "\n" + board.getString(R.string.detail_board_public2) + "\n", visibleText(detail.getWindow().getDecorView()));
    }

    @Test
    public void aRowReusedBeforeItsAuthorCameShowsTheNewMessagesAuthor() {
        BoardMessagesActivity board = openBoard(signIn("laura@example.com", "organizer1"), "General");
        final ListView list = (ListView) board.findViewById(R.id.listBoardMessages);
        waitFor(() -> list.getChildCount() == 2 && visibleText(list.getChildAt(1)).startsWith("Sara\n"));
        // Sara's lookup finishes first, John's (the row's earlier message) after it.
        View row = rowReusedBeforeItsTaskRan(list, 0, 1);
        // The row ends up showing the author of the message bound last, even though the earlier
        // lookup finished after it.
        assertTrue(visibleText(row).startsWith("Sara\nWhere do we pick up the badges?\n"));
    }

    @Test
    public void boardDetailListsTheAttendeesAndRolesAllowedOnAPrivateBoard() {
        BoardMessagesActivity board = openBoard(signIn("laura@example.com", "organizer1"), "Speakers lounge");
        board.onOptionsItemSelected(new RoboMenuItem(R.id.board_info));
        final BoardDetailActivity detail = follow(BoardDetailActivity.class);
        final RecyclerView users = (RecyclerView) detail.findViewById(R.id.recycler_detail_board_users);
        // The private board's detail lists the four attendees allowed in and the one role allowed
        // in.
        waitFor(() -> users.getChildCount() == 4);
        assertTrue(visibleText(detail.getWindow().getDecorView()).startsWith(" \nSpeakers lounge\nOnly for speakers and organisers.\n"
                + detail.getString(R.string.detail_board_private1) + "\n" + detail.getString(R.string.detail_board_private2) + "\n"));
        assertEquals("Laura Martin\nFuture Works\nAna Torres\nNimbus Soft\nDavid Chen\nDeep Lines\nMaria Rossi\nSalute Apps\n",
                visibleText(users));
        assertEquals("Speaker\n", visibleText(detail.findViewById(R.id.recycler_detail_board_roles)));

        // Tapping the second attendee row opens that attendee's profile.
        users.getChildAt(1).performClick();
        assertTrue(visibleText(follow(DetailAttendeeActivity.class).getWindow().getDecorView()).contains("Ana Torres"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aReusedBoardAttendeeRowWithoutPhotoShowsTheDefaultAvatar() {
        // The attendee with id 106, shown at position 2 in the detail list, has no photo on the
        // server.
        removeServerPhoto(106);
        BoardMessagesActivity board = openBoard(signIn("laura@example.com", "organizer1"), "Speakers lounge");
        board.onOptionsItemSelected(new RoboMenuItem(R.id.board_info));
        final RecyclerView users = (RecyclerView) follow(BoardDetailActivity.class).findViewById(R.id.recycler_detail_board_users);
        waitFor(() -> users.getChildCount() == 4);
        RecyclerView.Adapter adapter = users.getAdapter();
        // A holder made outside the RecyclerView's pool is bound to position 1 and then to
        // position 2, as a scrolled list reuses a row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(users, 0);
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 2);
        // The reused holder now shows the attendee at position 2.
        assertEquals("David Chen\nDeep Lines\n", visibleText(holder.itemView));

        // Ana's photo, asked for the row before David took it, is loaded.
        waitForPicture(board, new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(board), 105).getImg());
        ImageView photo = (ImageView) holder.itemView.findViewById(R.id.detail_board_user_image);
        // The photo requested for the first binding must not land in the reused row, which keeps
        // the default avatar.
        assertEquals(R.mipmap.ic_flat_avatar, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void organiserSendsANotificationThatIsInTheNextList() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "notifications");
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_notifications);
        // Three notifications are listed newest first, each with author, text, and a date in
        // dd/MM/yyyy HH:mm.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Laura Martin\nThe opening keynote starts in 15 minutes.\n20/09/2017 09:15\n"
                + "Laura Martin\nBadges can be collected at the entrance from 8:30.\n19/09/2017 12:00\n"
                + "Laura Martin\nWelcome to the Future Works Summit!\n19/09/2017 08:00\n", visibleText(list));

        View send = main.findViewById(R.id.sendNotification);
        // A notification of only spaces is not sent, and the send button stays visible.
        type(main, R.id.message_notification, "  ");
        send.performClick();
        assertEquals(View.VISIBLE, send.getVisibility());

        type(main, R.id.message_notification, "Lunch is served on the terrace");
        send.performClick();
        // Waits on the adapter's count because the new item is added at the top, where the child
        // count might not change.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(visibleText(list).startsWith("Laura Martin\nLunch is served on the terrace\n"));

        // Opening the section again builds a new list from what was stored, still led by the new
        // notification. The local table holds all 4.
        openSection(main, "notifications");
        final RecyclerView next = (RecyclerView) main.findViewById(R.id.recycler_notifications);
        waitFor(() -> next.getAdapter().getItemCount() == 4 && next.getChildCount() > 0);
        assertTrue(visibleText(next).startsWith("Laura Martin\nLunch is served on the terrace\n"));
        assertEquals(4, new DAOFactory().createNotisDAOImplem().select(EventDatabase.getInstance(main)).size());
    }

    @Test
    public void anEventWithoutNotificationsShowsTheEmptyPage() {
        // Clearing the server's notifications under the store's monitor gives the event an empty
        // list.
        synchronized (serverStore()) {
            ((List<?>) serverState("notifications")).clear();
        }
        final MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "notifications");
        // Once the loading spinner is gone, the empty-page view is shown and the adapter holds no
        // items.
        waitFor(() -> main.findViewById(R.id.spin_kit_notifications).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_notis).getVisibility());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler_notifications)).getAdapter().getItemCount());
    }

    @Test
    public void aPushInTheBackgroundGoesToTheTrayAndItsTapOpensTheSection() {
        signIn("laura@example.com", "organizer1");
        // With no foreground process reported, each of the four pushes is posted to the tray.
        inBackground(true);
        push("message", "Are you there?", "3738");
        push("board", "New on General", "3738");
        push("notification", "Doors open", "3738");
        push("meeting", "Meet at 10?", "3738");

        List<String> opened = new ArrayList<>();
        // Each tray entry's tap intent starts the main screen, which must open the section for
        // that push type.
        for (Notification tray : shadowOf(notificationManager()).getAllNotifications()) {
            Intent tap = shadowOf(tray.contentIntent).getSavedIntent();
            MapNorralixActivity main = Robolectric.buildActivity(MapNorralixActivity.class, tap).setup().get();
            // Idling runs work the activity posted during setup, so the title reflects the opened
            // section.
            shadowOf(Looper.getMainLooper()).idle();
            opened.add(tray.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> " + main.getTitle());
        }
        // Sorted, so the check does not depend on the order the tray returns entries in.
        Collections.sort(opened);
        assertEquals("[Are you there? -> Messages, Doors open -> Notifications, Meet at 10? -> Meetings, "
                + "New on General -> Boards]", opened.toString());
    }

    // ---- rules ----

    @Test
    public void aReopenedChatShowsEachCachedMessageOnce() throws Exception {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        // The chat is opened, closed and opened again, and the second load must not add the cached
        // messages a second time.
        chatWithAna(main).finish();
        MessageActivity again = chatWithAna(main);
        waitForNetwork();
        // The history is parsed in the background: a task queued after it ends once it has.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        // AsyncTask's serial executor runs tasks one at a time in submission order, so get returns
        // only after the earlier queued work is done.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        // Idling then delivers the results that the finished background work posted back to the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ANA_CHAT, visibleText(again.findViewById(R.id.listMessages)));
        assertEquals(3, storedChat().size());
    }

    @Test
    public void aBoardWithChatDisabledLeavesOnlyLikes() {
        BoardMessagesActivity board = openBoard(signIn("laura@example.com", "organizer1"), "Announcements");
        final ListView list = (ListView) board.findViewById(R.id.listBoardMessages);
        // The Announcements board has chat turned off: the send bar is gone, no row offers Reply,
        // and the like button stays.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, board.findViewById(R.id.layout_send_board_message).getVisibility());
        assertFalse(visibleText(list).contains("Reply"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.message_board_like).getVisibility());
    }

    @Test
    public void pushesForAnotherEventOfAnUnknownTypeOrWithoutTokenAreDroppedAndInTheForegroundBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // A token and event 3738 make the device look signed in to that event.
        PreferencesNorralix.setToken(app, "a-token");
        PreferencesNorralix.setIdEvent(3738, app);
        inBackground(true);
        // Three pushes that must be dropped: one for event 1, one with the unknown type "survey",
        // and one after the token is emptied. None reaches the tray.
        push("board", "Other event", "1");
        push("survey", "Unknown type", "3738");
        PreferencesNorralix.setToken(app, "");
        push("board", "Signed out", "3738");
        assertEquals(0, shadowOf(notificationManager()).size());

        // The token is restored so the foreground push is not dropped as signed out.
        PreferencesNorralix.setToken(app, "a-token");

        final List<String> received = new ArrayList<>();
        // Collects the message extra of every local broadcast sent on the push action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter(Config.PUSH_NOTIFICATION));
        // With the app in the foreground, the push is broadcast locally and nothing is posted to
        // the tray.
        inBackground(false);
        push("board", "While open", "3738");
        // LocalBroadcastManager delivers on the main thread, so the looper must run before the
        // receiver has seen anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("While open"), received);
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    // ---- helpers ----

    /** Signs Laura in and keeps the main screen's controller, to send it to the background and back. */
    private static ActivityController<MapNorralixActivity> mainScreen() {
        login(loginPage(), "laura@example.com", "organizer1");
        follow(SplashScreenMapActivity.class);
        // A one-element array lets the lambda store the intent it finds.
        final Intent[] next = new Intent[1];
        // Waits until the splash screen starts its next activity, then builds the main screen from
        // that same intent.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // setup runs the activity to the resumed state; returning the controller lets the caller
        // pause and resume it.
        return Robolectric.buildActivity(MapNorralixActivity.class, next[0]).setup();
    }

    /** Opens the chat with Ana from the chats list and waits for its history. */
    private static MessageActivity chatWithAna(MapNorralixActivity main) {
        openSection(main, "messages");
        final ListView chats = (ListView) main.findViewById(R.id.listMapMessage);
        waitFor(() -> visibleText(chats).contains("Ana Torres"));
        tap(chats, "Ana Torres");
        final MessageActivity chat = follow(MessageActivity.class);
        // Waits for the history's last seeded message, so the chat returned is fully loaded.
        waitFor(() -> visibleText(chat.findViewById(R.id.listMessages)).contains("Great, see you tomorrow!"));
        return chat;
    }

    private static BoardMessagesActivity openBoard(MapNorralixActivity main, String name) {
        openSection(main, "boards");
        final ListView boards = (ListView) main.findViewById(R.id.listMapBoards);
        // Waits for all three boards before tapping, so the row looked up by name exists.
        waitFor(() -> boards.getChildCount() == 3);
        tap(boards, name);
        return follow(BoardMessagesActivity.class);
    }

    /** The names and texts of the replies shown under a board message. */
    private static String replies(View row) {
        RecyclerView replies = (RecyclerView) row.findViewById(R.id.listMessagesReplyBoard);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < replies.getChildCount(); i++) {
            // Takes only a reply row's first two lines, name and text. A row with fewer than two
            // lines would throw.
            String[] lines = visibleText(replies.getChildAt(i)).split("\n");
            text.append(lines[0]).append('\n').append(lines[1]).append('\n');
        }
        return text.toString();
    }

    /** The row of the list that shows the given text. */
    private static View row(ListView list, String text) {
        // Searches only the rows currently on screen and returns the first whose text matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    /** The colour of a boards list row's initial badge. */
    private static int badgeColour(View row) {
        // The badge is a GradientDrawable whose colour state list holds the fill; its default
        // colour is the one drawn.
        return ((GradientDrawable) row.findViewById(R.id.imageBoard).getBackground()).getColor().getDefaultColor();
    }

    private static void tap(ListView list, String text) {
        // performItemClick needs the view, its position and its id, as a real tap passes them to
        // the list's item-click listener.
        int position = list.getPositionForView(row(list, text));
        list.performItemClick(row(list, text), position, list.getItemIdAtPosition(position));
    }

    /** Laura's chat with Ana as stored on the device. */
    private static List<?> storedChat() {
        // Account 105 is the other side of the chat, so this returns the locally stored messages
        // of that conversation.
        return new DAOFactory().createMessageDAOImplem()
                .selectMessages(EventDatabase.getInstance(RuntimeEnvironment.getApplication()), 105);
    }

    private static void inBackground(boolean background) {
        Application app = RuntimeEnvironment.getApplication();
        // An empty process list reports no foreground process, so the app counts as in the
        // background.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        if (!background) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            // Listing the app's own package as a foreground process makes it count as open.
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            process.pkgList = new String[]{app.getPackageName()};
            processes.add(process);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** Delivers a push as the GCM host would: the data as extras, plus the sender. */
    private static void push(String type, String message, String event) {
        // The push carries type, message, event, sender id and title as string extras, as the push
        // service delivers them.
        Intent data = new Intent(RuntimeEnvironment.getApplication(), MyGcmPushReceiver.class)
                .putExtra("from", "sender").putExtra("type", type).putExtra("message", message)
                .putExtra("created_at", "2017-09-20 10:00:00").putExtra("event", event)
                .putExtra("id", "105").putExtra("title", "Ana Torres").putExtra("image", "").putExtra("user", "105");
        // startCommand(0, 1) passes no flags and start id 1, handing the intent to the service as
        // a single start.
        Robolectric.buildService(MyGcmPushReceiver.class, data).create().startCommand(0, 1);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The message with that text in Ana's chat with Laura, as Ana's app loads it; null if none. */
    private static JSONObject anaSees(String text) throws Exception {
        // Reads the whole conversation as the other account and returns the first message with
        // exactly that text.
        JSONArray chat = post("action", "messages_get_user", "token", anaToken(), "chat_to", "101").getJSONArray("results");
        for (int i = 0; i < chat.length(); i++) {
            if (chat.getJSONObject(i).getString("message").equals(text)) {
                return chat.getJSONObject(i);
            }
        }
        return null;
    }

    private static String anaToken() throws Exception {
        // Logs in afresh as the other account on each call and returns the token from the reply.
        return post("action", "login", "api_key", "YOUR_API_KEY", "user", "ana@example.com", "password", "speaker1")
                .getString("token");
    }

    /** Posts a form to the API as another device would. */
    private static JSONObject post(String... pairs) throws Exception {
        // Pairs become key=value joined by &, with only values URL-encoded. For example action,
        // login, user, "a b" gives action=login&user=a+b. An odd number of arguments throws.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("https://events-api.example/api/index.php").openConnection();
        // setDoOutput makes the connection send a body, which turns the request into a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole reply one token, so next returns the full body to
            // parse as one JSON object.
            return new JSONObject(reply.useDelimiter("\\A").next());
        }
    }
}
