/*
 * Builds the read-only detail screen for one session entirely in onCreate, from the Agenda object
 * passed in the intent and from the local SQLite database, with no network calls. Speakers fall
 * back to attendee rows looked up through the attendee DAO, and categories are matched against
 * every row of the category table. Each optional section (location, speakers, description,
 * categories) is hidden with GONE when it has nothing to show. Dates and times are reformatted by
 * ParseLocalTime and parseHour.
 */
package com.norralix.aiww2017;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norralix.aiww2017.adapter.CategoriaSelectedAdapter;
import com.norralix.aiww2017.api.ParseLocalTime;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.CatAgendaDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Agenda;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.CatAgenda;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Shows one agenda session, given as the "agenda" extra by MapAgendaItemFragment: name, day and
 * hours, place, speakers, description, the "my agenda" mark and its categories.
 */
public class AgendaDetailActivity extends AppCompatActivity {

    private TextView name, date, location, speakers, desc;
    private ImageView imageMy;
    private LinearLayout layout_speakers, layout_desc;
    private RecyclerView recyclerCategories;
    private Agenda agenda;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_detail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle(R.string.agenda_detail_title);

        // The extra is required: the following lines call its getters without a null check.
        agenda = (Agenda) getIntent().getSerializableExtra("agenda");

        name = (TextView) findViewById(R.id.detail_agenda_name);
        date = (TextView) findViewById(R.id.detail_agenda_date);
        location = (TextView) findViewById(R.id.detail_agenda_location);
        speakers = (TextView) findViewById(R.id.detail_agenda_speakers);
        desc = (TextView) findViewById(R.id.detail_agenda_description);
        imageMy = (ImageView) findViewById(R.id.detail_agenda_my);
        layout_speakers = (LinearLayout) findViewById(R.id.detail_agenda_layout_speakers);
        layout_desc = (LinearLayout) findViewById(R.id.detail_agenda_layout_description);
        recyclerCategories = (RecyclerView) findViewById(R.id.detail_agenda_categories);

        // The database is the shared singleton; the DAOs only take it as an argument to each
        // query.
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();

        name.setText(agenda.getName());

        // "2017-09-20", "09:30:00", "10:30:00" show as "Wednesday, 20  09:30 - 10:30".
        date.setText(ParseLocalTime.parseDateAgenda(agenda.getDate(), this) + ", " + agenda.getDate().split("-")[2]
                + "  " + parseHour(agenda.getTime_start()) + " - " + parseHour(agenda.getTime_end()));

        // An empty location hides only the text view, not a surrounding layout as speakers and
        // description do.
        if (agenda.getLocation().equals("")) {
            location.setVisibility(View.GONE);
        } else {
            location.setText(agenda.getLocation());
        }

        // Only the value 1 shows the mark; any other value hides it.
        imageMy.setVisibility(agenda.getMy() == 1 ? View.VISIBLE : View.GONE);

        // As in the agenda list: the speakers text first, else the attendees of list_speakers,
        // skipping ids with no attendee row (id 0).
        String textSpeakers = agenda.getSpeakers();
        if (textSpeakers.equals("")) {
            for (Attendee attendee : agenda.getArrayListSpeakers(eventDatabase, attendeeDAOImplem)) {
                if (attendee.getId() != 0) {
                    // The separator is added only once something is already in the text, e.g. two
                    // attendees "Ana Ruiz" and "Luis Gil" give "Ana Ruiz, Luis Gil".
                    textSpeakers += (textSpeakers.equals("") ? "" : ", ") + attendee.getName() + " " + attendee.getApellido();
                }
            }
        }
        if (textSpeakers.equals("")) {
            layout_speakers.setVisibility(View.GONE);
        } else {
            speakers.setText(textSpeakers);
        }

        if (agenda.getDesc().equals("")) {
            layout_desc.setVisibility(View.GONE);
        } else {
            desc.setText(agenda.getDesc());
        }

        // Categories are stored as "[3, 7]", matched by id against the catAgenda table.
        ArrayList<CatAgenda> categories_session = new ArrayList<>();
        // "[3, 7]" becomes the pieces "3" and " 7", trimmed later; "[]" or "" becomes one empty
        // piece, which the check below skips.
        String[] idCats = agenda.getCategories().replace("[", "").replace("]", "").trim().split(",");
        // The outer loop runs over the table, so categories show in table order rather than the
        // order in the string, and an id listed twice adds its category twice.
        for (CatAgenda categoria : catAgendaDAOImplem.select(eventDatabase)) {
            for (String idCat : idCats) {
                // A piece that is not a whole number makes parseInt throw NumberFormatException.
                if (!idCat.trim().equals("") && Integer.parseInt(idCat.trim()) == categoria.getId()) {
                    categories_session.add(categoria);
                }
            }
        }
        if (categories_session.size() == 0) {
            recyclerCategories.setVisibility(View.GONE);
        } else {
            // Categories scroll horizontally as chips in one row.
            recyclerCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerCategories.setAdapter(new CategoriaSelectedAdapter(categories_session, this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps hours and minutes, e.g. "09:30:00" gives "09:30".
     */
    private String parseHour(String time) {
        // The time must contain at least one colon, otherwise res[1] does not exist; "09:30" also
        // gives "09:30".
        String[] res = time.split(":");
        return res[0] + ":" + res[1];
    }
}
