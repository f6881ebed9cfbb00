/*
 * Lists agenda categories from the local database with one marked as selected, and returns the
 * chosen category to the caller. The selection lives in the static idCatSelected, so it lasts
 * between openings within the same process and marks the earlier choice when the screen opens
 * again. Tapping a row updates that id and every row's selected flag, then redraws the list. The
 * filter menu item returns the tapped CatAgenda as the result and closes the screen.
 */
package com.norralix.aiww2017;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norralix.aiww2017.adapter.FilterAgendaAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.CatAgendaDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.CatAgenda;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class FilterAgendaActivity extends AppCompatActivity {

    private ListView listViewCat;

    private EventDatabase eventDatabase;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private DAOFactory daoFactory;
    private ArrayList<CatAgenda> catAgendas;

    private FilterAgendaAdapter filterAgendaAdapter;
    /**
     * Stays null until a row is tapped in this instance, so pressing filter without a tap sets no
     * result and the caller gets RESULT_CANCELED.
     */
    private CatAgenda catAgenda = null;
    /**
     * Shared by all instances and 0 by default, so before any choice no row is marked unless a
     * category has id 0.
     */
    public static int idCatSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_agenda);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(FilterAgendaActivity.this)));
        }

        listViewCat = (ListView) findViewById(R.id.listViewCatAgenda);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();

        catAgendas = new ArrayList<CatAgenda>();
        catAgendas.addAll(catAgendaDAOImplem.select(eventDatabase));

        filterAgendaAdapter = new FilterAgendaAdapter(FilterAgendaActivity.this, catAgendas, R.layout.item_listview_filter_agenda);
        listViewCat.setAdapter(filterAgendaAdapter);

        // Flags are set inside onCreate before the list is first drawn, so no notifyDataSetChanged
        // is needed here.
        for (CatAgenda catAgenda : catAgendas) {
            if (catAgenda.getId() == idCatSelected) {
                catAgenda.setSelected(1);
            } else {
                catAgenda.setSelected(0);
            }
        }

        listViewCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                catAgenda = (CatAgenda) adapterView.getItemAtPosition(position);
                // The static id changes as soon as a row is tapped, so leaving with the up arrow
                // still keeps this choice for the next opening, even though no result is sent.
                idCatSelected = catAgenda.getId();

                // The loop variable shadows the catAgenda field, so the field keeps the tapped
                // item.
                for (CatAgenda catAgenda : catAgendas) {
                    if (catAgenda.getId() == idCatSelected) {
                        catAgenda.setSelected(1);
                    } else {
                        catAgenda.setSelected(0);
                    }
                }

                filterAgendaAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.filter_agenda:
                if (catAgenda != null) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("catSelected", catAgenda);
                    setResult(RESULT_OK, returnIntent);
                }
                finish();
                // Falls through to super after finishing, unlike the home case, which returns true
                // directly.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_agenda, menu);
        return true;
    }

}
