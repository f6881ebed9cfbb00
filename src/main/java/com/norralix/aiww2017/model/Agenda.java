package com.norralix.aiww2017.model;

import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.sqlite.EventDatabase;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One session of the event programme, as stored in the Agenda table. Serializable so it can be
 * passed in a Bundle to the session detail screen.
 */
public class Agenda implements Serializable {

    // categories is kept as "[3, 7]" and list_speakers as "3,7"; position is the index of the
    // session's date tab and is never stored.
    private int id;
    /**
     * Like id, every field is a primitive or a String, so default serialization covers the whole
     * object; a field of a non-Serializable type would make putting an Agenda in a Bundle fail.
     */
    private int id_event;
    private String name;
    private String desc;
    private String location;
    private String speakers;
    private String date;
    private String time_start;
    private String time_end;
    private int my;
    private String categories;
    private double rated;
    private int times_rated;
    private int my_rate;
    private String url;
    private String list_speakers;
    private int limited;
    private int capacity;
    private int assistants;
    private int position;
    private int selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_event() {
        return id_event;
    }

    public void setId_event(int id_event) {
        this.id_event = id_event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpeakers() {
        return speakers;
    }

    public void setSpeakers(String speakers) {
        this.speakers = speakers;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public double getRated() {
        return rated;
    }

    public void setRated(double rated) {
        this.rated = rated;
    }

    public int getTimes_rated() {
        return times_rated;
    }

    public void setTimes_rated(int times_rated) {
        this.times_rated = times_rated;
    }

    public int getMy_rate() {
        return my_rate;
    }

    public void setMy_rate(int my_rate) {
        this.my_rate = my_rate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getList_speakers() {
        return list_speakers;
    }

    public void setList_speakers(String list_speakers) {
        this.list_speakers = list_speakers;
    }

    public int getLimited() {
        return limited;
    }

    public void setLimited(int limited) {
        this.limited = limited;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getAssistants() {
        return assistants;
    }

    public void setAssistants(int assistants) {
        this.assistants = assistants;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Looks up the attendees whose ids are listed in list_speakers ("3,7"). Empty pieces and a null
     * or empty list give no entries. An id with no row gives a blank Attendee (id 0), as
     * selectAttendee returns it.
     *
     * @return the speakers, never null
     */
    public ArrayList<Attendee> getArrayListSpeakers(EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem) {
        // A new list on every call, so callers may change it freely.
        ArrayList<Attendee> attendees = new ArrayList<>();
        if (list_speakers == null) {
            return attendees;
        }
        // Pieces keep their spaces, so they are trimmed; "3, ,7" gives lookups for 3 and 7, in
        // that order.
        for (String piece : list_speakers.split(",")) {
            // Duplicates are not removed: "3,3" gives the same speaker twice.
            String idSpeaker = piece.trim();
            if (idSpeaker.length() == 0) {
                continue;
            }
            try {
                // parseInt also rejects ids beyond the int range, such as "99999999999", so they
                // are skipped like any other non-number.
                attendees.add(attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(idSpeaker)));
            } catch (NumberFormatException e) {
                // A piece that is not a number names no attendee.
            }
        }
        return attendees;
    }
}
