/*
 * Models one event record. The COLUMN_ constants give the column names of the "Meetmap" table, and
 * each private field holds one of those values behind a plain getter and setter, with no checks or
 * conversion. Flags and settings are ints. Text, dates, colours, image references and links are
 * Strings, so any meaning given to those values is decided by the caller. The only method with
 * logic, mapPointArrayList, parses the raw map_points string into new MapPoint objects on every
 * call, so map_points must be set before that method is used.
 */
package com.norralix.aiww2017.model;

import java.util.ArrayList;

public class Meetmap {

    /**
     * Each constant's value is the exact column name, so it must match the stored schema character
     * for character. The Java name and the string sometimes differ, as with COLUMN_DESC, whose
     * value is "description".
     */
    public static final String TABLE_NAME = "Meetmap";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_JOINED = "joined";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUBTITLE = "subtitle";
    public static final String COLUMN_EVENT_CODE = "event_code";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_COLOR = "color";
    /**
     * These three columns use a data_ prefix, but their fields are named dateDisabled, dateStart
     * and dataEnd. Code that maps columns to fields has to pair them by meaning rather than by
     * matching names.
     */
    public static final String COLUMN_DATA_DISABLE = "data_disable";
    public static final String COLUMN_DATA_START = "data_start";
    public static final String COLUMN_DATA_END = "data_end";
    public static final String COLUMN_LOGO = "logo";
    public static final String COLUMN_LOGO_BALL = "logo_ball";
    public static final String COLUMN_BACKGROUND = "background";
    /**
     * Each perms_ column here has an int perms field on the same subject. This class stores
     * whatever integer it is given and limits it to no range.
     */
    public static final String COLUMN_PERMS_AGENDA = "perms_agenda";
    public static final String COLUMN_PERMS_HOME = "perms_home";
    public static final String COLUMN_PERMS_NOTIS = "perms_notis";
    public static final String COLUMN_PERMS_BOARDS = "perms_boards";
    public static final String COLUMN_PERMS_MESSAGES = "perms_messages";
    public static final String COLUMN_PERMS_NETWORK = "perms_network";
    public static final String COLUMN_PERMS_SPONSORS = "perms_sponsors";
    public static final String COLUMN_PERMS_SPEAKERS = "perms_speakers";
    public static final String COLUMN_PERMS_COMPANIES = "perms_companies";
    public static final String COLUMN_PERMS_DELEGATES = "perms_delegates";
    public static final String COLUMN_PERMS_GALLERY = "perms_gallery";
    public static final String COLUMN_PERMS_MAP_EXHIBITOR = "perms_map_exhibitor";
    public static final String COLUMN_PERMS_LIST_EXHIBITOR = "perms_list_exhibitor";
    /**
     * The whole list of map points travels in this one delimited column; mapPointArrayList applies
     * the separators.
     */
    public static final String COLUMN_MAP_POINTS = "map_points";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_DESC = "description";
    public static final String COLUMN_URL_TWITTER = "url_twitter";
    public static final String COLUMN_URL_LINKEDIN = "url_linkedin";
    public static final String COLUMN_URL_FACEBOOK = "url_facebook";
    /**
     * The value "url_intagram" is spelled differently from the constant name and from the
     * "perms_instagram" column, so code should use this constant rather than retyping the string.
     */
    public static final String COLUMN_URL_INSTAGRAM = "url_intagram";

    public static final String COLUMN_URL_PERISCOPE = "url_periscope";
    public static final String COLUMN_PERMS_PERISCOPE = "perms_periscope";
    public static final String COLUMN_PERMS_FACEBOOK = "perms_facebook";

    public static final String COLUMN_URL_YOUTUBE = "url_youtube";
    /**
     * As with the Instagram URL column, the string "perms_yotube" differs from the constant and
     * field names, so the column is reachable only by this exact spelling.
     */
    public static final String COLUMN_PERMS_YOUTUBE = "perms_yotube";
    public static final String COLUMN_PERMS_ACCESS_CODE = "perms_access_code";
    public static final String COLUMN_ACCESS_CODE = "access_code";
    public static final String COLUMN_CONTACT_TEXT = "contact_text";
    public static final String COLUMN_PERMS_AGENDA_RATING = "perms_agenda_rating";
    public static final String COLUMN_PERMS_CONTACT = "perms_contact";
    public static final String COLUMN_PERMS_DOCUMENTS = "perms_documents";
    public static final String COLUMN_PERMS_SURVEYS = "perms_surveys";
    public static final String COLUMN_PERMS_TWITTER = "perms_twitter";
    public static final String COLUMN_PERMS_INSTAGRAM = "perms_instagram";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_JOIN_MODE = "join_mode";

    public static final String COLUMN_PERMS_POLLS = "perms_polls";
    public static final String COLUMN_PERMS_QA = "perms_qa";
    public static final String COLUMN_PERMS_MEETING = "perms_meeting";
    public static final String COLUMN_PERMS_BADGE = "perms_badge";
    /**
     * The stored name "perms_scaner" is spelled differently from the field permsScanner, so code
     * has to use this constant to reach the column.
     */
    public static final String COLUMN_PERMS_SCANNER = "perms_scaner";

    /**
     * Holds the COLUMN_ID value. Like every int field in this class, it reads 0 until its setter
     * runs.
     */
    private int id;
    private int joined;
    /**
     * admin is the one field in this class without a COLUMN_ constant, so it is read and written
     * only through getAdmin and setAdmin.
     */
    private int admin;
    private String title;
    private String subtitle;
    private String eventCode;
    private String location;
    private String city;
    private String address;
    private String color;
    /**
     * dateDisabled is an int, while dateStart and dataEnd are Strings, so the disable value is
     * held as a number rather than as date text.
     */
    private int dateDisabled;
    private String dateStart;
    private String dataEnd;
    private int closed;
    private String logo;
    /**
     * Fields named with underscores keep them in their accessor names (getLogo_ball,
     * getContact_text, getJoin_mode, getMap_points), and callers must use those exact names.
     */
    private String logo_ball;
    private String background;
    /**
     * A new object reports 0 for every perms field until that field is set, because the
     * constructor assigns nothing.
     */
    private int permsAgenda;
    private int permsHome;
    private int permsNotis;
    private int permsBoards;
    private int permsMessages;
    private int permsNetwork;
    private int permsSponsors;
    private int permsSpeakers;
    private int permsCompanies;
    private int permsDelegates;
    private int permsGallery;
    private int permsMapExhibitor;
    private int permsListExhibitor;
    private String description;

    private String urlTwitter;
    private String urlLinkedin;
    private String urlFacebook;
    private String urlInstagram;
    private String web;

    private String urlPeriscope;
    private int permsPeriscope;
    private int permsFacebook;

    private String urlYoutube;
    private int permsYoutube;

    private int permsAccessCode;
    private String accessCode;

    private String contact_text;
    private int permsAgendaRating;
    private int permsContact;
    private int permsDocuments;
    private int permsSurveys;
    private int permsTwitter;
    private int permsInstagram;
    private int join_mode;

    private String map_points;

    private int permsMeeting;
    private int permsQA;
    private int permsPolls;

    private int permsBadge;

    private int permsScanner;

    /**
     * Builds an empty instance: String fields start null and int fields start 0. map_points must
     * be set before mapPointArrayList is called, because that method splits the string without
     * first checking for null.
     */
    public Meetmap() {
    }

    public int getPermsContact() {
        return permsContact;
    }

    public void setPermsContact(int permsContact) {
        this.permsContact = permsContact;
    }

    public int getPermsDocuments() {
        return permsDocuments;
    }

    public void setPermsDocuments(int permsDocuments) {
        this.permsDocuments = permsDocuments;
    }

    public int getPermsSurveys() {
        return permsSurveys;
    }

    public void setPermsSurveys(int permsSurveys) {
        this.permsSurveys = permsSurveys;
    }

    public int getPermsTwitter() {
        return permsTwitter;
    }

    public void setPermsTwitter(int permsTwitter) {
        this.permsTwitter = permsTwitter;
    }

    public int getPermsInstagram() {
        return permsInstagram;
    }

    public void setPermsInstagram(int permsInstagram) {
        this.permsInstagram = permsInstagram;
    }

    public String getLogo_ball() {
        return logo_ball;
    }

    public void setLogo_ball(String logo_ball) {
        this.logo_ball = logo_ball;
    }

    public String getUrlLinkedin() {
        return urlLinkedin;
    }

    public void setUrlLinkedin(String urlLinkedin) {
        this.urlLinkedin = urlLinkedin;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public void setUrlTwitter(String urlTwitter) {
        this.urlTwitter = urlTwitter;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public void setUrlFacebook(String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public void setUrlInstagram(String urlInstagram) {
        this.urlInstagram = urlInstagram;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns the value that pairs with COLUMN_DATA_DISABLE ("data_disable"), even though the
     * accessor is named after a date.
     */
    public int getDateDisabled() {
        return dateDisabled;
    }

    public void setDateDisabled(int dateDisabled) {
        this.dateDisabled = dateDisabled;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * Returns the value that pairs with COLUMN_DATA_END. This accessor keeps the "Data" spelling,
     * while the start accessor uses "Date".
     */
    public String getDataEnd() {
        return dataEnd;
    }

    public void setDataEnd(String dataEnd) {
        this.dataEnd = dataEnd;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getPermsAgenda() {
        return permsAgenda;
    }

    public void setPermsAgenda(int permsAgenda) {
        this.permsAgenda = permsAgenda;
    }

    public int getPermsBoards() {
        return permsBoards;
    }

    public void setPermsBoards(int permsBoards) {
        this.permsBoards = permsBoards;
    }

    public int getPermsMessages() {
        return permsMessages;
    }

    public void setPermsMessages(int permsMessages) {
        this.permsMessages = permsMessages;
    }

    public int getPermsSponsors() {
        return permsSponsors;
    }

    public void setPermsSponsors(int permsSponsors) {
        this.permsSponsors = permsSponsors;
    }

    public int getPermsSpeakers() {
        return permsSpeakers;
    }

    public void setPermsSpeakers(int permsSpeakers) {
        this.permsSpeakers = permsSpeakers;
    }

    public int getPermsGallery() {
        return permsGallery;
    }

    public void setPermsGallery(int permsGallery) {
        this.permsGallery = permsGallery;
    }

    public int getPermsMapExhibitor() {
        return permsMapExhibitor;
    }

    public void setPermsMapExhibitor(int permsMapExhibitor) {
        this.permsMapExhibitor = permsMapExhibitor;
    }

    public int getPermsListExhibitor() {
        return permsListExhibitor;
    }

    public void setPermsListExhibitor(int permsListExhibitor) {
        this.permsListExhibitor = permsListExhibitor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlPeriscope() {
        return urlPeriscope;
    }

    public void setUrlPeriscope(String urlPeriscope) {
        this.urlPeriscope = urlPeriscope;
    }

    public int getPermsPeriscope() {
        return permsPeriscope;
    }

    public void setPermsPeriscope(int permsPeriscope) {
        this.permsPeriscope = permsPeriscope;
    }

    public int getPermsFacebook() {
        return permsFacebook;
    }

    public void setPermsFacebook(int permsFacebook) {
        this.permsFacebook = permsFacebook;
    }

    public int getPermsNetwork() {
        return permsNetwork;
    }

    public void setPermsNetwork(int permsNetwork) {
        this.permsNetwork = permsNetwork;
    }

    public String getUrlYoutube() {
        return urlYoutube;
    }

    public void setUrlYoutube(String urlYoutube) {
        this.urlYoutube = urlYoutube;
    }

    public int getPermsYoutube() {
        return permsYoutube;
    }

    public void setPermsYoutube(int permsYoutube) {
        this.permsYoutube = permsYoutube;
    }

    public int getPermsAccessCode() {
        return permsAccessCode;
    }

    public void setPermsAccessCode(int permsAccessCode) {
        this.permsAccessCode = permsAccessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getContact_text() {
        return contact_text;
    }

    public void setContact_text(String contact_text) {
        this.contact_text = contact_text;
    }

    public int getPermsAgendaRating() {
        return permsAgendaRating;
    }

    public void setPermsAgendaRating(int permsAgendaRating) {
        this.permsAgendaRating = permsAgendaRating;
    }

    public int getPermsNotis() {
        return permsNotis;
    }

    public void setPermsNotis(int permsNotis) {
        this.permsNotis = permsNotis;
    }

    public int getPermsCompanies() {
        return permsCompanies;
    }

    public void setPermsCompanies(int permsCompanies) {
        this.permsCompanies = permsCompanies;
    }

    public int getPermsDelegates() {
        return permsDelegates;
    }

    public void setPermsDelegates(int permsDelegates) {
        this.permsDelegates = permsDelegates;
    }

    public int getPermsHome() {
        return permsHome;
    }

    public void setPermsHome(int permsHome) {
        this.permsHome = permsHome;
    }

    public int getPermsBadge() {
        return permsBadge;
    }

    public void setPermsBadge(int permsBadge) {
        this.permsBadge = permsBadge;
    }

    public int getPermsScanner() {
        return permsScanner;
    }

    public void setPermsScanner(int permsScanner) {
        this.permsScanner = permsScanner;
    }

    public int getJoin_mode() {
        return join_mode;
    }

    public void setJoin_mode(int join_mode) {
        this.join_mode = join_mode;
    }

    public int getPermsPolls() {
        return permsPolls;
    }

    public void setPermsPolls(int permsPolls) {
        this.permsPolls = permsPolls;
    }

    public int getPermsQA() {
        return permsQA;
    }

    public void setPermsQA(int permsQA) {
        this.permsQA = permsQA;
    }

    public int getPermsMeeting() {
        return permsMeeting;
    }

    public void setPermsMeeting(int permsMeeting) {
        this.permsMeeting = permsMeeting;
    }

    public String getMap_points() {
        return map_points;
    }

    /**
     * Replaces the raw point string. No parsed result is cached, so the next mapPointArrayList
     * call reflects the new value.
     */
    public void setMap_points(String map_points) {
        this.map_points = map_points;
    }

    // Points are separated by "@--@", fields (name, address, lat, lng) by "l--l"
    public ArrayList<MapPoint> mapPointArrayList()
    {
        // A new list is built on each call, so a caller can change the returned list without
        // affecting this object or later calls.
        ArrayList<MapPoint> mapPointArrayList = new ArrayList<>();
        // Only ArrayIndexOutOfBoundsException is caught. An entry with fewer than four fields ends
        // parsing quietly. A null map_points, or a latitude or longitude that is not a number,
        // throws out of the method instead.
        try {
            // String.split takes a regular expression, and the characters in this separator have
            // no special meaning in one. Trailing empty strings are dropped, so a value ending in
            // "@--@" adds no empty point, and a value of just "@--@" gives an empty array.
            String[] points = map_points.split("@--@");
            // Guards the loop for the case where split returns no elements at all, such as a value
            // made only of separators.
            if (points.length > 0) {
                for (String point : points) {
                    // Worked example: "Al--lBl--l40.4l--l-3.7" splits into name "A", address "B",
                    // lat 40.4 and lng -3.7. Any fields after the fourth are ignored.
                    String[] split = point.split("l--l");
                    String name = split[0];
                    // An entry with only a name, such as "C", has no split[1]. The exception jumps
                    // to the catch, so points parsed before it stay in the list, while this entry
                    // and every later one are skipped.
                    String adress = split[1];
                    // parseDouble expects a dot as the decimal separator. An entry such as "40,4"
                    // throws NumberFormatException, which this method does not catch.
                    double lat = Double.parseDouble(split[2]);
                    double lng = Double.parseDouble(split[3]);

                    MapPoint mapPoint = new MapPoint(name, adress, lat, lng);
                    mapPointArrayList.add(mapPoint);
                }
            }
        }catch (ArrayIndexOutOfBoundsException e)
        {

        }
        // For map_points "Al--lBl--l1l--l2@--@C" the result holds only the point "A". For an empty
        // string, the single empty entry has no split[1], so the list comes back empty.
        return mapPointArrayList;
    }
}
