/*
 * Lets the user filter all of the event's documents by name while typing, and download any result.
 * onCreate loads every document twice: documentArrayListAux keeps the full set and
 * documentArrayList is what the adapter shows. Each text change rebuilds the shown list from the
 * full set, and empty clears the query, which brings every document back. Tapping a result
 * downloads it when possible and records the click.
 */
package com.norralix.aiww2017;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norralix.aiww2017.CustomView.Downloader;
import com.norralix.aiww2017.CustomView.SimpleDividerItemDecoration;
import com.norralix.aiww2017.adapter.DocumentsAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.DocumentsDAOImplem;
import com.norralix.aiww2017.model.Document;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapDocumentsSearchActivity extends AppCompatActivity {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private RecyclerView recyclerView;
    /**
     * Backs the adapter and is cleared and refilled on each keystroke, so it must stay the same
     * instance.
     */
    private ArrayList<Document> documentArrayList;
    /**
     * The full set that every search starts from; nothing changes it after onCreate.
     */
    private ArrayList<Document> documentArrayListAux;
    private DocumentsDAOImplem documentsDAOImplem;
    private DocumentsAdapter documentsAdapter;
    private LinearLayoutManager layoutManager;
    private EditText editText;
    private ImageView imageViewClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_documents_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        documentArrayList = new ArrayList<>();
        documentArrayListAux = new ArrayList<>();
        editText = (EditText) findViewById(R.id.search_agenda_edittext);
        imageViewClose = (ImageView) findViewById(R.id.search_agenda_close);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_docs_search);

        documentArrayList.addAll(documentsDAOImplem.select(eventDatabase));
        // Loaded with its own select call, so the shown list and the full set start with the same
        // documents.
        documentArrayListAux.addAll(documentsDAOImplem.select(eventDatabase));

        layoutManager = new LinearLayoutManager(this);

        documentsAdapter = new DocumentsAdapter(this, documentArrayList, new DocumentsAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(Document document) {
                if(Downloader.isDownloadManagerAvailable(MapDocumentsSearchActivity.this))Downloader.downloadFromUrl(document, MapDocumentsSearchActivity.this);

                AccesPageAPI accesPageAPI = new AccesPageAPI(MapDocumentsSearchActivity.this, document.getId());
                accesPageAPI.addClickDoc();

            }
        });

        recyclerView.setAdapter(documentsAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        documentsAdapter.notifyDataSetChanged();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear icon depends on the raw length, so a query of only spaces still shows
                // it even though it filters nothing out.
                imageViewClose.setVisibility(s.toString().length()==0 ? View.GONE : View.VISIBLE);


                documentArrayList.clear();
                for(Document document : documentArrayListAux){

                    // Case-insensitive substring match on trimmed values. For example, the query "
                    // Map " becomes "map" and keeps "Site Map.pdf", whose lowered name is "site
                    // map.pdf". An empty or blank query matches every name, since contains("") is
                    // true. A null name would throw here.
                    if(document.getName().trim().toLowerCase().contains(s.toString().trim().toLowerCase())){
                        documentArrayList.add(document);
                    }
                }

                // A single notify after the rebuild refreshes the whole list.
                documentsAdapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnValue;

        switch (id){

            // Up just finishes the search screen and returns to the one that opened it.
            case android.R.id.home:
                MapDocumentsSearchActivity.this.finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;

    }

    /**
     * Takes a View so it can serve as an onClick handler. Setting empty text fires onTextChanged,
     * which restores the full list and hides the clear icon.
     */
    public void empty(View view) {
        editText.setText("");
    }
}
