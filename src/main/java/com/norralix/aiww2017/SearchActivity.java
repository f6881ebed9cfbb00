/*
 * Lets the user search the event's attendees stored in the local database. All attendees are
 * loaded once in onCreate into attendeeArrayList. Each text change rebuilds arrayListSearch, the
 * list the adapter shows, from the attendees whose name, company or position contains the typed
 * text, ignoring case. Tapping a result opens DetailAttendeeActivity with the filtered list and
 * the tapped attendee's index in it.
 */
package com.norralix.aiww2017;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norralix.aiww2017.adapter.AttendeeAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    private EditText attendeeName;
    private ImageButton imageButton;
    private ListView listViewSearch;
    private AttendeeAdapter attendeeAdapter;

    /**
     * attendeeArrayList is the full set loaded once; arrayListSearch is refilled in place rather
     * than replaced, since the adapter was built with this same list object.
     */
    private ArrayList<Attendee> arrayListSearch, attendeeArrayList;
    private int indexAttendee;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(SearchActivity.this)));
        }

        eventDatabase = EventDatabase.getInstance(SearchActivity.this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        attendeeName = (EditText) findViewById(R.id.attendeeSearch);
        imageButton = (ImageButton) findViewById(R.id.removeAttendeeSearch);
        listViewSearch = (ListView) findViewById(R.id.listSearch);

        // Starts empty, so nothing is listed until the text first changes.
        arrayListSearch = new ArrayList<>();
        attendeeArrayList = attendeeDAOImplem.select(eventDatabase);

        attendeeAdapter = new AttendeeAdapter(SearchActivity.this, arrayListSearch, R.layout.item_listview_contacts, getApplicationContext());

        listViewSearch.setAdapter(attendeeAdapter);

        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee attendee = (Attendee) parent.getItemAtPosition(position);
                int idUser = attendee.getId();


                // Finds the tapped attendee's index in the filtered list by id. With duplicate ids
                // the last match wins, and with no match indexAttendee keeps its earlier value.
                for(int i=0; i<arrayListSearch.size();i++)
                {
                    if(arrayListSearch.get(i).getId()==idUser)
                        indexAttendee = i;
                }

                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class) ;

                intent.putExtra("listaAttendees", arrayListSearch);
                intent.putExtra("indexAttendee", indexAttendee);
                startActivity(intent);
            }
        });

        attendeeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: typing "an" keeps an attendee named Ana and one whose company is
                // Banana. Empty text matches every attendee, because contains("") is true.
                String textAttendee = attendeeName.getText().toString();

                //inicializar arraylist
                arrayListSearch.clear();

                for(Attendee attendee : attendeeArrayList) {

                    if (attendee.getName().toLowerCase().contains(textAttendee.toLowerCase()) || attendee.getCompany().toLowerCase().contains(textAttendee.toLowerCase())
                            || attendee.getPosition().toLowerCase().contains(textAttendee.toLowerCase()))
                        arrayListSearch.add(attendee);
                }

                attendeeAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and reports the item as handled; other items get the default
        // handling.
        boolean returnValue = true;

        if(item.getItemId() == android.R.id.home)
            finish();
        else
            returnValue = super.onOptionsItemSelected(item);

        return returnValue;
    }

    public void clearText(View view){

        // Clearing the field fires onTextChanged with empty text, so every attendee is listed.
        attendeeName.setText("");
    }

}
