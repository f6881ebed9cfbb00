/*
 * Lists the attendees that have a note. When the activity is created, it binds an adapter to a
 * static list and makes item taps open DetailAttendeeActivity with the whole list and the tapped
 * index. On every resume, a background task reloads all attendees from the local database and
 * keeps only those with a nonempty note. It then refreshes the list and shows or hides the
 * empty-state panel.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norralix.aiww2017.adapter.NotesAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapNotesFragment extends Fragment{

    /**
     * This is static, so one adapter is shared by every instance, and each onActivityCreated
     * replaces it.
     */
    public static NotesAdapter notesAdapter;
    private ListView listViewNotes;
    public static ArrayList<Attendee> notes;
    /**
     * Holds the position of the tapped attendee within notes; it is set in the click handler just
     * before the detail screen opens.
     */
    private int indexAttendee;

    private LinearLayout noNotes;
    private ArrayList<Attendee> attendees;
    DAOFactory daoFactory;
    AttendeeDAOImplem attendeeDAO;
    private EventDatabase eventDatabase;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_map_notes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        eventDatabase = EventDatabase.getInstance(getActivity());

        noNotes = (LinearLayout) getActivity().findViewById(R.id.no_notes);
        // The empty-state panel stays hidden until the first load finishes, so it does not flash
        // while data is still loading.
        noNotes.setVisibility(View.GONE);

        listViewNotes = (ListView) getActivity().findViewById(R.id.listMapNotes);
        notes = new ArrayList<>();
        notesAdapter = new NotesAdapter(getActivity(), notes, R.layout.item_listview_notes, getActivity());
        listViewNotes.setAdapter(notesAdapter);

        listViewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View element, int position, long id) {
                Attendee attendee = (Attendee) parent.getItemAtPosition(position);
                int idUser = attendee.getId();
                // The position is found by matching ids rather than using the position argument;
                // if ids repeat, the last matching index is kept.
                for (int i = 0; i < notes.size(); i++) {
                    if (notes.get(i).getId() == idUser) {
                        indexAttendee = i;
                    }
                }
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();

                // ArrayList goes through the Serializable overload of putExtra, so the whole list
                // is serialized into the intent.
                intent.putExtra("listaAttendees", notes);
                intent.putExtra("indexAttendee", indexAttendee);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 15);
        accesPage.addInteraction();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes changes to stored notes since the last visit appear when
        // the screen returns to the foreground.
        new load_delegates().execute();
    }

    private class load_delegates extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            // The database read runs on the background thread.
            return attendeeDAO.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            // The list is cleared and refilled in place, and notifyDataSetChanged then tells the
            // ListView to redraw.
            notes.clear();
            for (int i = 0; i < attendees.size(); i++) {
                // Only attendees with a nonempty note are kept; for example, 10 stored attendees
                // with 3 notes give a list of 3.
                if (!attendees.get(i).getNote().isEmpty()) {
                    notes.add(attendees.get(i));
                }
            }
            notesAdapter.notifyDataSetChanged();

            // The empty-state panel shows exactly when the filter keeps no one.
            if (notes.size() == 0) {
                noNotes.setVisibility(View.VISIBLE);
            } else {
                noNotes.setVisibility(View.GONE);
            }
        }
    }
}
