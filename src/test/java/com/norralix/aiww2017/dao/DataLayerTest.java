/*
 * Seeds five attendees through the attendee DAO before each test, one per flag (none, sponsor,
 * exhibitor, speaker, deactivated). The tests then check how the list queries filter them and how
 * single lookups and favorite and note changes read back. They also check how a meetmap's packed
 * point string splits into points and how an agenda's stored speaker ids resolve to attendees.
 */
package com.norralix.aiww2017.dao;

import static org.junit.Assert.assertEquals;

import com.norralix.aiww2017.AppTestBase;
import com.norralix.aiww2017.model.Agenda;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.MapPoint;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.sqlite.EventDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules of the local database that the sections rest on, through the real helper and DAOs. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private EventDatabase db;
    private AttendeeDAOImplem attendees;

    @Before
    public void setUp() {
        AppTestBase.newProcess();
        db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
        attendees = new DAOFactory().createAttendeeDAO();
        // Each id carries at most one flag, so each list query below can be checked by which ids
        // it keeps.
        attendees.insert(attendee(1, "Ana", 0, 0, 0, 0), db);
        attendees.insert(attendee(2, "Ben", 1, 0, 0, 0), db);     // sponsor
        attendees.insert(attendee(3, "Cai", 0, 1, 0, 0), db);     // exhibitor
        attendees.insert(attendee(4, "Dee", 0, 0, 1, 0), db);     // speaker
        attendees.insert(attendee(5, "Eve", 0, 0, 0, 1), db);     // deactivated
    }

    /**
     * Sets only the id, the name and the four 0/1 flags; every other field keeps the default of
     * Attendee.
     */
    private static Attendee attendee(int id, String name, int sponsor, int exhibitor, int speaker, int deactivated) {
        Attendee a = new Attendee();
        a.setId(id);
        a.setName(name);
        a.setSponsor(sponsor);
        a.setExhibitor(exhibitor);
        a.setSpeaker(speaker);
        a.setDeactivated(deactivated);
        return a;
    }

    /**
     * Keeps the ids in result order, so comparing the string "[1, 4]" checks both which attendees
     * come back and their order.
     */
    private static ArrayList<Integer> ids(ArrayList<Attendee> list) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Attendee a : list) ids.add(a.getId());
        return ids;
    }

    @Test
    public void attendeeListsLeaveOutTheirKinds() {
        // onlyAttendees keeps the plain attendee and the speaker, while delegates keeps the plain
        // and the deactivated ones; both drop the sponsor and the exhibitor, and select keeps all
        // five.
        assertEquals("[1, 4]", ids(attendees.onlyAttendees(db)).toString());
        assertEquals("[1, 5]", ids(attendees.delegates(db)).toString());
        assertEquals(5, attendees.select(db).size());
    }

    @Test
    public void selectAttendeeAnswersBlankWhenNothingMatches() {
        assertEquals("Dee", attendees.selectAttendee(db, 4).getName());
        // An unknown id gives a blank attendee with id 0 rather than null.
        assertEquals(0, attendees.selectAttendee(db, 99).getId());
    }

    @Test
    public void favoritesAndNotesAreSetAndCleared() {
        attendees.setFavorite(db, 1, 1);
        // The single quotes check that the text is stored and read back unchanged.
        attendees.setNote(db, 1, "met at 'the' stand");
        assertEquals(1, attendees.selectAttendee(db, 1).getFavorite());
        assertEquals("met at 'the' stand", attendees.selectAttendee(db, 1).getNote());
        attendees.removeFavorites(db);
        attendees.removeNotes(db);
        assertEquals(0, attendees.selectAttendee(db, 1).getFavorite());
        // A cleared note reads back as the empty string, not null.
        assertEquals("", attendees.selectAttendee(db, 1).getNote());
    }

    @Test
    public void meetmapMapPointsSplitBackIntoPoints() {
        Meetmap meetmap = new Meetmap();
        meetmap.setId(3738);
        // Points are split on "@--@" and fields on "l--l" in the order name, address, lat, lng;
        // the trailing "@--@" adds no third point.
        meetmap.setMap_points("Hall l--l Main St 1 l--l 41.5 l--l 2.25@--@Door l--l Side St l--l -3 l--l 7@--@");
        MeetmapDAOImplem dao = new DAOFactory().createMeetmapDAO();
        dao.insert(meetmap, db);

        ArrayList<MapPoint> points = dao.selectMeetmapById(db, 3738).mapPointArrayList();
        assertEquals(2, points.size());
        // Fields keep the spaces next to "l--l", so names and addresses come back untrimmed, while
        // " 41.5 " and " 7" still parse as numbers.
        assertEquals("Door ", points.get(1).getName());
        assertEquals(" Side St ", points.get(1).getAddress());
        assertEquals(41.5, points.get(0).getLat(), 0);
        assertEquals(7, points.get(1).getLng(), 0);
    }

    @Test
    public void agendaSpeakersResolveFromTheStoredList() {
        Agenda agenda = new Agenda();
        agenda.setList_speakers("4,99,1");
        // Speakers resolve in stored order, and the unmatched id 99 becomes the blank attendee
        // with id 0.
        assertEquals("[4, 0, 1]", ids(agenda.getArrayListSpeakers(db, attendees)).toString());
        agenda.setList_speakers("");
        // An empty string gives no speakers, not one blank entry.
        assertEquals(0, agenda.getArrayListSpeakers(db, attendees).size());
    }
}
