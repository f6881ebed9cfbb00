/*
 * Shows one page of agenda entries for a single date, taken from the shared static list
 * MapAgendaFragment.agendas and held in showAgenda behind an AgendaAdapter. newInstance packs the
 * date, the my flag, a category id and a scroll row into the arguments, and onCreate reads them
 * back. onCreateView filters by date and my, then by category when one is given, and scrolls to
 * the row. Tapping an entry opens AgendaDetailActivity and writes the current pager page and the
 * first visible row back into MapAgendaFragment's static fields.
 */
package com.norralix.aiww2017;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norralix.aiww2017.adapter.AgendaAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Agenda;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapAgendaItemFragment extends Fragment {

    private ListView listView;
    private EmptyPage no_agendas;
    private AgendaAdapter agendaAdapter;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    /**
     * Static, so every instance shares it, and each onCreateView replaces it with a new list.
     */
    public static ArrayList<Agenda> showAgenda;
    private String dateSelected;
    /**
     * Picks the date filter: 1 keeps only entries whose getMy() is 1, 0 keeps every entry of the
     * date, and any other value keeps none.
     */
    private int my;
    /**
     * Category id matched against each entry's category list; 0 turns the category filter off.
     */
    private int idCatAgenda;
    private int positionList;
    private Agenda agendaSelected;

    /**
     * Create a new instance of MapAgendaItemFragment, providing "name"
     * as an argument.
     */
    public static MapAgendaItemFragment newInstance(String date, int my, int idCatAgenda, int position) {
        // The keys written here must match the ones onCreate reads, and the date goes under
        // "name".
        MapAgendaItemFragment f = new MapAgendaItemFragment();

        Bundle args = new Bundle();
        args.putString("name", date);
        args.putInt("my", my);
        args.putInt("idCatAgenda", idCatAgenda);
        args.putInt("positionList", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing int key reads as 0, which turns the category filter off and keeps every entry
        // of the date.
        dateSelected = getArguments().getString("name");
        my = getArguments().getInt("my");
        idCatAgenda = getArguments().getInt("idCatAgenda");
        positionList = getArguments().getInt("positionList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Let's create the view that we want to return
        View v = inflater.inflate(R.layout.fragment_map_agenda_item, container, false);

        showAgenda = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        listView = (ListView) v.findViewById(R.id.listMapAgenda);
        no_agendas = (EmptyPage) v.findViewById(R.id.no_agendas);

        //Adapter
        agendaAdapter = new AgendaAdapter(getActivity(), showAgenda, R.layout.item_listview_agenda, eventDatabase, attendeeDAOImplem);
        listView.setAdapter(agendaAdapter);

        showAgenda.clear();

        // Dates are compared with String.equals, so they must be written exactly as in
        // MapAgendaFragment.agendas.
        if (my == 1) {
            for (Agenda agenda : MapAgendaFragment.agendas) {
                if (agenda.getDate().equals(dateSelected) && agenda.getMy() == 1) {
                    showAgenda.add(agenda);
                }
            }
        } else if (my == 0) {
            for (Agenda agenda : MapAgendaFragment.agendas) {
                if (agenda.getDate().equals(dateSelected)) {
                    showAgenda.add(agenda);
                }
            }
        }

        // Example: with idCatAgenda 12 and categories "[3, 12]", the brackets are stripped to "3,
        // 12" and the split gives "3" and " 12". Each part is trimmed and parsed, and the second
        // one matches, so the entry is kept.
        if (idCatAgenda != 0) {
            ArrayList<Agenda> agendasFilter = new ArrayList<>();

            for (Agenda agenda : showAgenda) {
                int totalCats = 0;
                String categories = agenda.getCategories().replace("[", "");
                categories = categories.replace("]", "");
                String[] agendaCat = categories.trim().split(",");
                for (String anAgendaCat : agendaCat) {
                    // The empty check runs first, so parseInt never sees the single empty part
                    // left by "[]". Any other part that is not an integer makes parseInt throw
                    // NumberFormatException.
                    if (!anAgendaCat.trim().equals("") && Integer.parseInt(anAgendaCat.trim()) == idCatAgenda) {
                        totalCats += 1;
                    }
                }

                if (totalCats > 0) {
                    agendasFilter.add(agenda);
                }
            }

            // The contents are swapped in place because the adapter was built with this same list
            // object.
            showAgenda.clear();
            showAgenda.addAll(agendasFilter);
        }

        agendaAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                agendaSelected = (Agenda) parent.getItemAtPosition(position);

                // Saves the pager's current page in MapAgendaFragment.currItem before leaving.
                MapAgendaFragment.currItem = MapAgendaFragment.viewPager.getCurrentItem();

                Intent i = new Intent(getActivity(), AgendaDetailActivity.class);
                Bundle b2 = new Bundle();
                b2.putSerializable("agenda", agendaSelected);
                b2.putInt("positionList", listView.getFirstVisiblePosition());
                i.putExtras(b2);
                startActivity(i);

                AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 5);
                accesPage.addInteractionContent(agendaSelected.getId());

                // Stores the first visible row on each dateAgendas entry with this page's date.
                for (Agenda dateAgenda : MapAgendaFragment.dateAgendas) {
                    if (dateAgenda.getDate().equals(dateSelected)) {
                        dateAgenda.setPosition(listView.getFirstVisiblePosition());
                    }
                }
            }
        });

        //SCROLL TO THE LAST POSITION
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the list's queue, so it runs after onCreateView returns and the
                // ListView is attached.
                listView.setSelection(positionList);
            }
        });

        // The empty page also shows when my is neither 0 nor 1.
        if (showAgenda.size() == 0) {
            no_agendas.setVisibility(View.VISIBLE);
        } else {
            no_agendas.setVisibility(View.GONE);
        }

        return v;
    }
}
