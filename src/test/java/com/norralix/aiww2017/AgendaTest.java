/*
 * Robolectric tests on a tall screen that sign in as an organizer and drive the agenda and
 * meetings screens through their views, comparing what the user sees as text joined with "|". The
 * agenda tests cover the day tabs, the my-agenda toggle, the category filter, row reuse and the
 * session detail. The meetings tests cover list order, accept and decline, new requests and the
 * copy stored for offline use. Most checks wait for an expected value, since the screens fill in
 * later, and helpers find rows and buttons by their visible text.
 */
package com.norralix.aiww2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Agenda;
import com.norralix.aiww2017.model.Meeting;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Agenda by day, its category filter and session detail; meetings, their detail and requests. */
// A tall screen, so that a whole day of sessions or the whole meetings list is on it.
@Config(qualifiers = "h1000dp")
public class AgendaTest extends AppTestBase {

    /**
     * The first day as the pager shows it: per session, the time, title, room and any speakers,
     * each speaker followed by ", ". A doubled or tripled "|" comes from empty lines in a row's
     * text.
     */
    private static final String DAY_ONE = "08:30|Registration and breakfast|Lobby||"
            + "09:30|Opening keynote|Main Hall|Maria Rossi, ||"
            + "11:00|Cloud platforms panel|Room 1|Ana Torres, David Chen, ||"
            + "14:00|Hands-on cloud workshop|Lab A|Ana Torres, ||"
            + "18:00|Welcome drinks|Terrace|Hosted by the organisers||";

    /**
     * The organizer's list: under "Pending", each row has a name and a day with time; under each
     * date header, each row has a name and only a time. Ana Torres's pending row is the user's own
     * request and John Smith's is one to answer.
     */
    private static final String MEETINGS = "Pending|Ana Torres|Wednesday 20, 12:00|John Smith|Wednesday 20, 13:00|"
            + "Wednesday, 20|David Chen|16:30|Thursday, 21|Maria Rossi|10:45|";

    /** A new process starts the agenda on its first day with no category picked. */
    @Before
    public void newAgendaProcess() {
        // These are static fields, so without this reset a test would start on the page or filter
        // that the previous test left.
        MapAgendaFragment.currItem = 0;
        FilterAgendaActivity.idCatSelected = 0;
    }

    @Test
    public void agendaHasADayTabPerDateWithSessionsInTimeOrderAndMyAgendaInTheMenu() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "agenda");

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Two tabs, each showing a day number over a weekday.
        assertEquals("20|WEDNESDAY|21|THURSDAY|", flat(tabs));
        assertDay(main, DAY_ONE);
        // Only sessions in the user's agenda carry the mark; the registration row's image has no
        // drawable at all.
        assertNull(myMark(rowOf(sessions(main), "Registration and breakfast")).getDrawable());
        assertEquals(R.drawable.ic_agenda_my,
                shadowOf(myMark(rowOf(sessions(main), "Opening keynote")).getDrawable()).getCreatedFromResId());
        assertEquals("My agenda|Filter|", menuShown(main));

        // Switching swaps this menu entry for "All sessions" and keeps only the marked sessions of
        // day one: the keynote and the workshop.
        shadowOf(main).clickMenuItem(R.id.menu_agenda_my);
        assertEquals("All sessions|Filter|", menuShown(main));
        assertDay(main, "09:30|Opening keynote|Main Hall|Maria Rossi, ||14:00|Hands-on cloud workshop|Lab A|Ana Torres, ||");
        tabs.getTabAt(1).select();
        assertDay(main, "09:30|AI in production|Main Hall|David Chen, |||17:00|Closing and networking|Main Hall|||");
        // A session in two categories gets one dot per category, in order, each tinted with its
        // own colour.
        RecyclerView dots = (RecyclerView) rowOf(sessions(main), "AI in production").findViewById(R.id.listCatAgendaCircle);
        assertEquals(Color.parseColor("#e53935"), dotColor(dots.getChildAt(0)));
        assertEquals(Color.parseColor("#1e88e5"), dotColor(dots.getChildAt(1)));

        // After switching back, the second tab stays selected, now showing all four of its
        // sessions in time order.
        shadowOf(main).clickMenuItem(R.id.menu_agenda_all);
        assertDay(main, "09:30|AI in production|Main Hall|David Chen, |||11:00|Mobile health workshop|Lab B|Maria Rossi, ||"
                + "15:00|Investors panel|Room 1|Sara Lee and guests||17:00|Closing and networking|Main Hall|||");
    }

    @Test
    public void switchingToMyAgendaDestroysThePagesItReplaces() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "agenda");
        assertDay(main, DAY_ONE);
        // Page 0's fragment is taken before the switch, so it can be checked after the switch.
        Fragment replaced = MapAgendaFragment.adapter.getItem(0);

        shadowOf(main).clickMenuItem(R.id.menu_agenda_my);
        assertDay(main, "09:30|Opening keynote|Main Hall|Maria Rossi, ||14:00|Hands-on cloud workshop|Lab A|Ana Torres, ||");
        // The page of the full list is let go of and no longer holds the screen.
        assertNull(replaced.getActivity());
    }

    @Test
    public void aRowReusedBeforeItsSpeakersCameShowsOnlyTheNewSessionsSpeakers() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "agenda");
        assertDay(main, DAY_ONE);
        // The keynote's speakers come first, the panel's (the row's earlier session) after them.
        View row = rowReusedBeforeItsTaskRan(sessions(main), 2, 1);
        // Name and speakers must belong to the same session; the panel's two speakers must not
        // remain in the reused row.
        assertEquals("Opening keynote Maria Rossi, ", ((TextView) row.findViewById(R.id.agendaName)).getText() + " "
                + ((TextView) row.findViewById(R.id.agendaSpeaker)).getText());
    }

    @Test
    public void aCategoryFilterShowsItsSessionsAndClearingItBringsAllBackInTimeOrder() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "agenda");

        // Only Panel is applied: the filter bar lists just that category, and day one keeps only
        // its panel.
        filterBy(main, "Panel");
        assertEquals("Panel|", flat(main.findViewById(R.id.layoutFilterAgenda)));
        assertDay(main, "11:00|Cloud platforms panel|Room 1|Ana Torres, David Chen, ||");

        // Hiding the bar also clears the filter, so the whole first day comes back in time order.
        main.findViewById(R.id.hideFilterAgenda).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutFilterAgenda).getVisibility());
        assertDay(main, DAY_ONE);
    }

    @Test
    public void aSessionOpensItsDetail() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "agenda");

        tapRow(sessions(main), "Opening keynote");
        AgendaDetailActivity detail = follow(AgendaDetailActivity.class);
        // The detail receives the session itself, with id 201, and a positionList of 0 as extras.
        assertEquals(201, ((Agenda) detail.getIntent().getSerializableExtra("agenda")).getId());
        assertEquals(0, detail.getIntent().getIntExtra("positionList", -1));
        assertEquals("Session", detail.getTitle().toString());
        // Title, day with time range, room, category, then the speakers heading with its names and
        // the description heading with its text.
        assertEquals("Opening keynote|Wednesday, 20  09:30 - 10:30|Main Hall|Keynote|Speakers|Maria Rossi|"
                + "Description|Where work is going next.|", flat(detail.findViewById(android.R.id.content)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_agenda_my).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void meetingsListPendingFirstThenByDateAndAnswerFromTheList() {
        // The extra meeting is added while holding the store's lock, so nothing else holding that
        // lock sees the list mid-change.
        synchronized (serverStore()) {
            // An accepted meeting whose id does not follow its date: the stored copy is in id order.
            ((List<JsonObject>) serverState("meetings")).add(JsonParser.parseString("{\"id\": 807, \"user_set\": 114, "
                    + "\"user_get\": 101, \"date\": \"2017-09-21\", \"time_start\": \"09:05:00\", "
                    + "\"time_end\": \"09:35:00\", \"comment\": \"Funding\", \"status\": 1}").getAsJsonObject());
        }
        // Sara Lee, user 114, then has no photo on the server, so her row must fall back to the
        // flat avatar.
        removeServerPhoto(114);
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        final RecyclerView list = openMeetings(main);
        // The new meeting joins Thursday's group at 09:05, ahead of Maria Rossi's 10:45, although
        // its id 807 is the highest: rows follow time, not id.
        assertEquals(MEETINGS.replace("Thursday, 21|", "Thursday, 21|Sara Lee|09:05|"), flat(list));
        ImageView noPhoto = (ImageView) rowOf(list, "Sara Lee").findViewById(R.id.meeting_image);
        assertEquals(R.mipmap.ic_flat_avatar, shadowOf(noPhoto.getDrawable()).getCreatedFromResId());
        View mine = rowOf(list, "Ana Torres");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.meeting_pending).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.meeting_accept).getVisibility());

        // Accepting moves John Smith's meeting out of Pending into Wednesday's group at 13:00,
        // before David Chen's 16:30, and meeting 802 is stored with status 1.
        rowOf(list, "John Smith").findViewById(R.id.meeting_accept).performClick();
        waitForValue("Pending|Ana Torres|Wednesday 20, 12:00|Wednesday, 20|John Smith|13:00|David Chen|16:30|"
                + "Thursday, 21|Sara Lee|09:05|Maria Rossi|10:45|", () -> flat(list));
        assertEquals(1, storedMeeting(802).getStatus());

        // The message button opens the chat with that row's attendee, here user 106.
        rowOf(list, "David Chen").findViewById(R.id.meeting_message).performClick();
        MessageActivity chat = follow(MessageActivity.class);
        assertEquals(106, chat.getIntent().getIntExtra("idUser", 0));
        assertTrue(visibleText(chat.getWindow().getDecorView()).contains("David Chen"));
    }

    @Test
    public void meetingDetailAcceptsAndOpensTheOtherAttendeesProfile() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        rowOf(openMeetings(main), "John Smith").performClick();
        final DetailMeetingActivity detail = follow(DetailMeetingActivity.class);
        View content = detail.findViewById(android.R.id.content);
        // Before any answer, the detail shows the requester, their position, the day, the time,
        // the comment and both answer buttons.
        assertEquals("John Smith|Product Manager|Wednesday, 20|13:00|Partner programme|Decline|Accept|", flat(content));

        // Accepting swaps the pending marker for the accepted one and stores status 1 for meeting
        // 802.
        tap(content, "Accept");
        waitForValue(View.VISIBLE, () -> detail.findViewById(R.id.detail_meeting_accepted).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_meeting_pending_me).getVisibility());
        assertEquals(1, storedMeeting(802).getStatus());

        detail.findViewById(R.id.detail_meeting_name).performClick();
        DetailAttendeeActivity profile = follow(DetailAttendeeActivity.class);
        assertTrue(visibleText(profile.getWindow().getDecorView()).contains("John Smith"));
    }

    @Test
    public void declineInTheMeetingDetailClosesItAndTheListDropsTheMeeting() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        final RecyclerView list = openMeetings(main);
        rowOf(list, "John Smith").performClick();
        final DetailMeetingActivity detail = follow(DetailMeetingActivity.class);

        // Decline stores status 2 and finishes the detail. The list drops the meeting only once
        // the detail's result is handed back to main.
        tap(detail.findViewById(android.R.id.content), "Decline");
        waitFor(detail::isFinishing);
        assertEquals(2, storedMeeting(802).getStatus());
        giveResult(main, detail);
        assertEquals("Pending|Ana Torres|Wednesday 20, 12:00|Wednesday, 20|David Chen|16:30|Thursday, 21|Maria Rossi|10:45|",
                flat(list));
    }

    @Test
    public void aMeetingRequestedFromAProfileReachesTheInvitee() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "speakers");
        tapRow((ListView) main.findViewById(R.id.listMapSpeakers), "Ana Torres");
        DetailAttendeeActivity profile = follow(DetailAttendeeActivity.class);
        // The profile's meeting button opens the request screen, addressed to the attendee shown.
        shownPage(profile).findViewById(R.id.meeting_button).performClick();
        SendMeetingActivity request = follow(SendMeetingActivity.class);
        assertEquals("Ana Torres", text(request, R.id.meeting_user));

        // Picks 21 September and 10:15. The date is shown with weekday and month, and the time as
        // hours and minutes.
        pickDateAndTime(request, true, true);
        assertEquals("Thursday, 21 September", text(request, R.id.meeting_date));
        assertEquals("10:15", text(request, R.id.meeting_time));
        type(request, R.id.meeting_comment, "Roadmap chat");
        request.findViewById(R.id.meeting_request).performClick();
        waitFor(request::isFinishing);

        // Signs in as the invitee on a fresh login screen, to read the meetings from her side.
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ana@example.com", "speaker1");
        RecyclerView list = openMeetings(follow(MapNorralixActivity.class));
        // She sees Laura Martin twice: the earlier pending request and the new one for Thursday 21
        // at 10:15.
        assertEquals("Pending|Laura Martin|Wednesday 20, 12:00|Laura Martin|Thursday 21, 10:15|", flat(list));
        Meeting asked = storedMeeting(806);
        // The stored request keeps the typed comment, user 101 and the sender value shown.
        assertEquals("Roadmap chat 101 he", asked.getComment() + " " + asked.getUser() + " " + asked.getSender());
        // The request is addressed to her, so its row offers the accept button.
        assertEquals(View.VISIBLE, rowOf(list, "Thursday 21").findViewById(R.id.meeting_accept).getVisibility());
    }

    // ---- rules ----

    @Test
    public void myAgendaAndACategoryFilterTogetherMatchAnyOfASessionsCategories() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "agenda");
        // With my agenda on, the Panel filter is added on top, so a session must pass both.
        shadowOf(main).clickMenuItem(R.id.menu_agenda_my);
        // Day one's only panel is not in the user's agenda, so the day shows the empty text. On
        // day two, AI in production stays, because one of its two categories is Panel.
        filterBy(main, "Panel");

        assertDay(main, "No sessions|There are no sessions to show for this day.|");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        assertDay(main, "09:30|AI in production|Main Hall|David Chen, |||");
    }

    @Test
    public void offlineTheMeetingsComeFromTheStoredCopyInTheSameOrder() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openMeetings(main);
        // Leaving the section and then stopping api makes the second opening rely on what the
        // first opening stored.
        main.onBackPressed();
        api.stop();

        RecyclerView list = openMeetings(main);
        // The same text as online, so the stored copy keeps the grouping and order of the list.
        assertEquals(MEETINGS, flat(list));
    }

    @Test
    public void aRequestWithoutDateOrTimeIsRefused() {
        signIn("laura@example.com", "organizer1");
        SendMeetingActivity request = Robolectric.buildActivity(SendMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendMeetingActivity.class).putExtra("user", 105)).setup().get();
        View send = request.findViewById(R.id.meeting_request);

        // Sending with neither date nor time, and then with only a date, is refused with the same
        // toast.
        send.performClick();
        assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());
        pickDateAndTime(request, true, false);
        // The reset makes the second check see a new toast, not the one left from the first send.
        ShadowToast.reset();
        send.performClick();
        assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());
        // A refused request keeps the send button visible and the screen open.
        assertEquals(View.VISIBLE, send.getVisibility());
        assertFalse(request.isFinishing());
    }

    @Test
    public void theRequestDatePickerOffersNoDayAfterTheLastDayOfTheRange() {
        signIn("laura@example.com", "organizer1");
        SendMeetingActivity request = Robolectric.buildActivity(SendMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendMeetingActivity.class).putExtra("user", 105)).setup().get();
        request.findViewById(R.id.meeting_date).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // Both limits are formatted to the day, so only the calendar dates are compared: 20 to 23
        // September 2017.
        assertEquals("2017-09-20 - 2017-09-23", new SimpleDateFormat("yyyy-MM-dd").format(new Date(picker.getMinDate()))
                + " - " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(picker.getMaxDate())));
    }

    // ---- helpers ----

    /** The texts a user sees, one line each joined with "|". */
    private static String flat(View view) {
        return visibleText(view).replace('\n', '|');
    }

    /** Waits until the day the agenda's pager shows has these sessions, speakers loaded too. */
    private static void assertDay(final MapNorralixActivity main, String expected) {
        waitForValue(expected, () -> flat(day(main)));
    }

    /**
     * Returns the view of the fragment that MapAgendaFragment's static adapter holds for the
     * current page, so the agenda must be open.
     */
    private static View day(MapNorralixActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        return MapAgendaFragment.adapter.getItem(pager.getCurrentItem()).getView();
    }

    private static ListView sessions(MapNorralixActivity main) {
        return (ListView) day(main).findViewById(R.id.listMapAgenda);
    }

    private static ImageView myMark(View row) {
        return (ImageView) row.findViewById(R.id.agendaMy);
    }

    /**
     * The dot's colour is the single colour of its circle's GradientDrawable background.
     */
    private static int dotColor(View dot) {
        return ((GradientDrawable) dot.findViewById(R.id.agendaCatCircle).getBackground()).getColor().getDefaultColor();
    }

    /** Picks a category on the filter screen the agenda's menu opens and applies it. */
    private static void filterBy(MapNorralixActivity main, String category) {
        // Before tapping, this checks that the four categories are listed in this order.
        shadowOf(main).clickMenuItem(R.id.menu_agenda_filter);
        FilterAgendaActivity filter = follow(FilterAgendaActivity.class);
        ListView categories = (ListView) filter.findViewById(R.id.listViewCatAgenda);
        assertEquals("Keynote|Workshop|Panel|Networking|", flat(categories));
        tapRow(categories, category);
        // Applying finishes the filter screen, and giveResult then hands its result to main by
        // hand.
        shadowOf(filter).clickMenuItem(R.id.filter_agenda);
        giveResult(main, filter);
    }

    /** The titles of the options menu entries the user can see, in the bar or its overflow. */
    private static String menuShown(Activity activity) {
        waitFor(() -> true);
        // Uses the first ActionMenuView found in the window. If there is none, getMenu is called
        // on null and throws NullPointerException.
        Menu menu = actionMenu(activity.getWindow().getDecorView()).getMenu();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden entries are skipped, so "My agenda" and "All sessions" are not both listed.
            if (menu.getItem(i).isVisible()) {
                shown.append(menu.getItem(i).getTitle()).append('|');
            }
        }
        return shown.toString();
    }

    /**
     * Depth-first search through child views. It returns the first ActionMenuView found, or null
     * when there is none.
     */
    private static ActionMenuView actionMenu(View view) {
        if (view instanceof ActionMenuView) {
            return (ActionMenuView) view;
        }
        // Testing instanceof in the loop condition ends the loop at once for a view that is not a
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuView found = actionMenu(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView openMeetings(MapNorralixActivity main) {
        openSection(main, "meetings");
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_meetings);
        // Waits for at least one row, so the list is never returned empty.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Reads every meeting from the local database and returns the one with this id. If no meeting
     * has it, the test fails.
     */
    private static Meeting storedMeeting(int id) {
        for (Meeting meeting : new DAOFactory().createMeetingsDAOImplem().select(
                EventDatabase.getInstance(RuntimeEnvironment.getApplication()))) {
            if (meeting.getId() == id) {
                return meeting;
            }
        }
        throw new AssertionError("no stored meeting " + id);
    }

    /** Picks 21 September 2017 and/or 10:15 in the request screen's pickers. */
    private static void pickDateAndTime(SendMeetingActivity request, boolean date, boolean time) {
        if (date) {
            request.findViewById(R.id.meeting_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months start at 0, so 8 is September.
            picker.updateDate(2017, 8, 21);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits until the dialog has closed before going on to the time or returning.
            waitFor(() -> !picker.isShowing());
        }
        if (time) {
            request.findViewById(R.id.meeting_time).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Hour of day and minute, 24-hour: 10:15.
            picker.updateTime(10, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !picker.isShowing());
        }
    }

    /** The attendee page the profile screen's pager shows. */
    private static View shownPage(DetailAttendeeActivity profile) {
        ViewPager pager = (ViewPager) profile.findViewById(R.id.viewPagerDetail);
        // The adapter gives the fragment of the current page, and its view is returned.
        return ((DetailAttendeeActivity.MyPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Hands the result of a finished screen back to the screen that opened it. */
    private static void giveResult(Activity opener, Activity opened) {
        // The opened screen must have finished, or it has no result to hand back yet.
        assertTrue(opened.isFinishing());
        // Delivered with the opened screen's intent as the request, together with its result code
        // and result data.
        shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        waitFor(() -> true);
    }

    private static void tapRow(final ListView list, final String text) {
        // Waits until the text is shown, then clicks through performItemClick so the list's item
        // listener runs as it would for a tap.
        waitFor(() -> visibleText(list).contains(text));
        View row = rowOf(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Only child views currently laid out are searched. The first row whose text contains the
     * string wins, so "Thursday 21" also matches a row showing "Thursday 21, 10:15".
     */
    private static View rowOf(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the view showing exactly that text. */
    private static void tap(View view, String text) {
        // Clicks a TextView whose whole text equals the string; otherwise it descends into the
        // first child whose text contains it. When nothing matches, nothing is clicked and no
        // error is raised.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (visibleText(((ViewGroup) view).getChildAt(i)).contains(text)) {
                tap(((ViewGroup) view).getChildAt(i), text);
                return;
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
