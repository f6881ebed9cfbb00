/*
 * Defines the local SQLite schema for event data (attendees, agenda, messages, boards, documents,
 * surveys, meetings and more) and manages it through Android's SQLiteOpenHelper. Callers normally
 * go through getInstance, which builds one shared helper on first use and then returns it. The
 * helper creates all eighteen tables when the database file is first opened, and on any version
 * increase drops every table and rebuilds the schema, so upgrades discard stored rows. Any schema
 * change means editing the CREATE string and raising DATABASE_VERSION, or existing installs keep
 * the old layout.
 */
package com.norralix.aiww2017.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the schema strings as instance fields and runs them from the SQLiteOpenHelper callbacks,
 * which fire when a database is first opened through the helper.
 */
public class EventDatabase extends SQLiteOpenHelper {

    /**
     * Renaming this file makes the helper create a fresh, empty database under the new name; the
     * file under the old name is left on disk.
     */
    private static final String DATABASE_NAME = "test1.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * this value is higher; a lower value reaches the default onDowngrade, which throws.
     */
    private static final int DATABASE_VERSION = 48;

    /**
     * Shared by every caller of getInstance for the life of the process; only getInstance assigns
     * it.
     */
    private static EventDatabase mInstance = null;
    /**
     * Keeps the context given to the constructor; when built through getInstance this is the
     * application context.
     */
    private Context mCxt;

    /**
     * Public, so code can construct a helper directly; such an instance is separate from the one
     * getInstance hands out, though both point at the same file.
     */
    public EventDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mCxt = context;
    }

    /**
     * Synchronized on the class so two threads making the first call cannot both see null and
     * build two helpers. ctx must be non-null on the first call; on later calls it is ignored.
     */
    public static synchronized EventDatabase getInstance(Context ctx) {
        // the singleton keeps the application context, not the caller's context
        if (mInstance == null) {
            mInstance = new EventDatabase(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * No primary key is declared, so inserting the same id twice adds a second row instead of
     * replacing the first; any de-duplication has to be done by the code that writes here.
     */
    final private String CREATE_TABLE_ATTENDEE = "CREATE TABLE Attendee(id INTEGER,"
            + "event INTEGER,"
            + "name TEXT,"
            + "deactivated INTEGER,"
            + "apellido TEXT,"
            + "position TEXT,"
            + "company TEXT,"
            + "img TEXT,"
            + "role INTEGER,"
            + "description TEXT,"
            + "web TEXT,"
            + "linkedin TEXT,"
            + "twitter TEXT,"
            + "facebook TEXT,"
            + "behance TEXT,"
            + "youtube TEXT,"
            + "contactmail TEXT,"
            + "instagram TEXT,"
            + "is_vip INTEGER,"
            + "is_sponsor INTEGER,"
            + "is_speaker INTEGER,"
            + "is_exhibitor INTEGER,"
            + "is_organizer INTEGER,"
	        + "is_favorite INTEGER,"
	        + "sponsor_category INTEGER,"
			+ "perms_leads INTEGER,"
            +	"note TEXT, "
            + "qr_public TEXT, "
            + "score INTEGER, "
            + "orderTime INTEGER, "
            + "subroles TEXT, "
            + "soundcloud TEXT"
            + ");";

    final private String DROP_TABLE_ATTENDEE = "DROP TABLE IF EXISTS Attendee";

    /**
     * Close to Attendee but not identical: it adds noRead and lacks deactivated, is_organizer,
     * sponsor_category, perms_leads and qr_public, so rows cannot be copied between the two tables
     * with a single column list.
     */
    final private String CREATE_TABLE_ATTENDEE_MESSAGES = "CREATE TABLE Attendee_messages(id INTEGER,"
            + "event INTEGER,"
            + "name TEXT,"
            + "apellido TEXT,"
            + "position TEXT,"
            + "company TEXT,"
            + "img TEXT,"
            + "role INTEGER,"
            + "description TEXT,"
            + "web TEXT,"
            + "linkedin TEXT,"
            + "twitter TEXT,"
            + "facebook TEXT,"
            + "behance TEXT,"
            + "youtube TEXT,"
            + "contactmail TEXT,"
            + "instagram TEXT,"
            + "is_vip INTEGER,"
            + "is_sponsor INTEGER,"
            + "is_speaker INTEGER,"
            + "is_exhibitor INTEGER,"
            + "is_favorite INTEGER,"
            +	"note TEXT, "
            + "score INTEGER, "
            + "orderTime INTEGER, "
            + "subroles TEXT, "
            + "noRead INTEGER, "
            + "soundcloud TEXT"
            + ");";

    final private String DROP_TABLE_ATTENDEE_MESSAGES = "DROP TABLE IF EXISTS Attendee_messages";

    /**
     * The blank lines inside this concatenation do not affect the SQL. Queries must use these
     * column names exactly as written, because the table is created from this string alone.
     */
    final private String CREATE_TABLE_MEETMAP = "CREATE TABLE Meetmap(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "joined INTEGER,"
            + "title TEXT,"
            + "subtitle TEXT,"
            + "description TEXT,"
            + "event_code TEXT,"
            + "web TEXT,"
            + "location TEXT,"
            + "city TEXT,"
            + "address TEXT,"
            + "color TEXT,"
            + "data_disable INTEGER,"

            + "data_start TEXT,"
            + "data_end TEXT,"

            + "closed INTEGER,"

            + "logo TEXT,"
            + "background TEXT,"
            + "logo_ball TEXT,"
            + "map_points TEXT,"

            + "url_linkedin TEXT,"
            + "contact_text TEXT,"
            + "perms_access_code INTEGER,"
            + "access_code TEXT,"
            + "url_twitter TEXT,"
            + "url_intagram TEXT,"
            + "url_facebook TEXT,"
            + "url_periscope TEXT,"
            + "url_youtube TEXT,"

            + "perms_twitter INTEGER,"
            + "perms_instagram INTEGER,"
            + "perms_facebook INTEGER,"
            + "perms_periscope INTEGER,"
            + "perms_yotube INTEGER,"
            + "join_mode INTEGER,"
            + "perms_polls INTEGER,"
            + "perms_meeting INTEGER,"
            + "perms_qa INTEGER,"
            + "perms_home INTEGER,"
            + "perms_companies INTEGER,"
            + "perms_delegates INTEGER,"
            + "perms_network INTEGER,"
            + "perms_notis INTEGER,"
            + "perms_agenda_rating INTEGER,"

            + "perms_contact INTEGER,"
            + "perms_agenda INTEGER,"
            + "perms_boards INTEGER,"
            + "perms_messages INTEGER,"
            + "perms_sponsors INTEGER,"
            + "perms_gallery INTEGER,"

            + "perms_documents INTEGER,"
            + "perms_surveys INTEGER,"

            + "perms_map_exhibitor INTEGER,"
            + "perms_list_exhibitor INTEGER,"

            + "perms_speakers INTEGER"
            + ");";
    final private String DROP_TABLE_MEETMAP = "DROP TABLE IF EXISTS Meetmap";

    /**
     * AUTOINCREMENT ids are never reused within the table, even after rows are deleted.
     */
    final private String CREATE_TABLE_ROLES = "CREATE TABLE roles(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,color TEXT);";
    final private String DROP_TABLE_ROLES = "DROP TABLE IF EXISTS roles";


    /**
     * Declares no id column, so rows can only be told apart by SQLite's implicit rowid or by
     * matching column values.
     */
    final private String CREATE_TABLE_SCAN = "CREATE TABLE scanner(name TEXT ,"
            + "last_name TEXT ,"
            + "position TEXT ,"
            + "company TEXT ,"
            + "email TEXT"
            + ");";
    final private String DROP_TABLE_SCAN = "DROP TABLE IF EXISTS scanner";

    final private String CREATE_TABLE_CATSPONSORS = "CREATE TABLE catSponsor(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,sort INTEGER,color TEXT);";
    final private String DROP_TABLE_CATSPONSORS = "DROP TABLE IF EXISTS catSponsor";

    final private String CREATE_TABLE_CATAGENDA = "CREATE TABLE catAgenda(id INTEGER PRIMARY KEY AUTOINCREMENT,id_event INTEGER,name TEXT,color TEXT);";
    final private String DROP_TABLE_CATAGENDA = "DROP TABLE IF EXISTS catAgenda";

    /**
     * my_rated and the rating columns sit beside the session data in each row.
     */
    final private String CREATE_TABLE_AGENDA = "CREATE TABLE Agenda(id INTEGER PRIMARY KEY AUTOINCREMENT,id_event INTEGER,name TEXT,desc TEXT,list_speakers TEXT,location TEXT,speakers TEXT,date TEXT,time_start TEXT,time_end TEXT,"
            +	"my INTEGER,"
            +	"categories TEXT, "
            + "rated REAL ,"
            + "times_rated INTEGER, "
            + "limited INTEGER, "
            + "capacity INTEGER, "
            + "assistants INTEGER, "
            + "url TEXT, "
            + "my_rated INTEGER"
            +	");";

    final private String DROP_TABLE_AGENDA = "DROP TABLE IF EXISTS Agenda";

    /**
     * id INTEGER PRIMARY KEY without AUTOINCREMENT makes id an alias of the rowid, so a plain
     * insert with an id already present fails on the uniqueness constraint unless the insert uses
     * a conflict strategy such as replace.
     */
    final private String CREATE_TABLE_MESSAGES = "CREATE TABLE messages(id INTEGER PRIMARY KEY,chat_to INTEGER,sender TEXT,message TEXT,utc INTEGER,"
            +	"date TEXT,"
            +	"readed INTEGER);";
    final private String DROP_TABLE_MESSAGES = "DROP TABLE IF EXISTS messages";

    final private String CREATE_TABLE_NOTIS = "CREATE TABLE notifications(id INTEGER PRIMARY KEY,date TEXT,message TEXT,user INTEGER);";
    final private String DROP_TABLE_NOTIS = "DROP TABLE IF EXISTS notifications";

    final private String CREATE_TABLE_MESSAGES_BOARDS = "CREATE TABLE messageBoard(id INTEGER PRIMARY KEY,id_board INTEGER,user INTEGER,message TEXT,"
            +	"date TEXT,"
            +	"readed INTEGER, reply_of INTEGER, times_liked INTEGER, liked INTEGER);";
    final private String DROP_TABLE_MESSAGES_BOARDS = "DROP TABLE IF EXISTS messageBoard";

    final private String CREATE_TABLE_BOARDS = "CREATE TABLE board(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "name TEXT,"
            + "color TEXT,"
            + "private INTEGER,"
            + "readed INTEGER,"
            + "desc TEXT,"
            + "disabled INTEGER"
            + ");";
    final private String DROP_TABLE_BOARDS = "DROP TABLE IF EXISTS board";

    final private String CREATE_TABLE_EVENTS = "CREATE TABLE Event(id INTEGER PRIMARY KEY, name TEXT, logo TEXT);";
    final private String DROP_TABLE_EVENTS = "DROP TABLE IF EXISTS Event";

    final private String CREATE_TABLE_MENU = "CREATE TABLE Menu(id INTEGER PRIMARY KEY,name TEXT, icon TEXT, url TEXT);";
    final private String DROP_TABLE_MENU = "DROP TABLE IF EXISTS Menu";

    final private String CREATE_TABLE_DOCUMENTS = "CREATE TABLE documents(id INTEGER PRIMARY KEY,name TEXT, desc TEXT, file TEXT, session INTEGER, folder INTEGER, format TEXT);";
    final private String DROP_TABLE_DOCUMENTS = "DROP TABLE IF EXISTS documents";

    final private String CREATE_TABLE_DOCUMENTS_FOLDER = "CREATE TABLE docFolders(id INTEGER PRIMARY KEY,name TEXT);";
    final private String DROP_TABLE_DOCUMENTS_FOLDER = "DROP TABLE IF EXISTS docFolders";

    final private String CREATE_TABLE_SURVEYS = "CREATE TABLE surveys(id INTEGER PRIMARY KEY,name TEXT, desc TEXT, uri TEXT, sort INTEGER);";
    final private String DROP_TABLE_SURVEYS = "DROP TABLE IF EXISTS surveys";

    final private String CREATE_TABLE_MEETINGS = "CREATE TABLE meetings(id INTEGER PRIMARY KEY,date TEXT,time_start TEXT,time_end TEXT,comment INTEGER,status INTEGER,user_get INTEGER,user_set INTEGER,user INTEGER,sender TEXT);";
    final private String DROP_TABLE_MEETINGS = "DROP TABLE IF EXISTS meetings";

    /**
     * Runs once, when the database file does not yet exist. The order of statements does not
     * matter because no table references another. A table added here must also get a matching drop
     * in onUpgrade, or an upgrade would try to create a table that still exists and fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ATTENDEE);
        db.execSQL(CREATE_TABLE_ATTENDEE_MESSAGES);
        db.execSQL(CREATE_TABLE_MEETMAP);
        db.execSQL(CREATE_TABLE_ROLES);
        db.execSQL(CREATE_TABLE_CATAGENDA);
        db.execSQL(CREATE_TABLE_AGENDA);
        db.execSQL(CREATE_TABLE_MESSAGES);
        db.execSQL(CREATE_TABLE_BOARDS);
        db.execSQL(CREATE_TABLE_MESSAGES_BOARDS);
        db.execSQL(CREATE_TABLE_EVENTS);
        db.execSQL(CREATE_TABLE_DOCUMENTS);
        db.execSQL(CREATE_TABLE_MENU);
        db.execSQL(CREATE_TABLE_SURVEYS);
        db.execSQL(CREATE_TABLE_CATSPONSORS);
        db.execSQL(CREATE_TABLE_NOTIS);
        db.execSQL(CREATE_TABLE_SCAN);
        db.execSQL(CREATE_TABLE_DOCUMENTS_FOLDER);
        db.execSQL(CREATE_TABLE_MEETINGS);
    }

    /**
     * Ignores oldVersion and newVersion, so every upgrade, whether by one step or many, clears all
     * locally stored data, which must be fetched again afterwards. Each drop uses IF EXISTS, so a
     * table missing from an older schema does not make the upgrade fail.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_ATTENDEE);
        db.execSQL(DROP_TABLE_ATTENDEE_MESSAGES);
        db.execSQL(DROP_TABLE_MEETMAP);
        db.execSQL(DROP_TABLE_ROLES);
        db.execSQL(DROP_TABLE_CATAGENDA);
        db.execSQL(DROP_TABLE_AGENDA);
        db.execSQL(DROP_TABLE_MESSAGES);
        db.execSQL(DROP_TABLE_BOARDS);
        db.execSQL(DROP_TABLE_MESSAGES_BOARDS);
        db.execSQL(DROP_TABLE_EVENTS);
        db.execSQL(DROP_TABLE_MENU);
        db.execSQL(DROP_TABLE_DOCUMENTS);
        db.execSQL(DROP_TABLE_SURVEYS);
        db.execSQL(DROP_TABLE_CATSPONSORS);
        db.execSQL(DROP_TABLE_NOTIS);
        db.execSQL(DROP_TABLE_SCAN);
        db.execSQL(DROP_TABLE_DOCUMENTS_FOLDER);
        db.execSQL(DROP_TABLE_MEETINGS);

        // Rebuilds every table from the current CREATE strings, leaving the same empty schema a
        // fresh install would have.
        onCreate(db);
    }

}
