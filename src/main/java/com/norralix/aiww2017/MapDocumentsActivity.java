/*
 * Shows the documents of one folder, chosen by the id and title extras that start it. onCreate
 * tints the action bar, reads the folder id, loads that folder's documents from the local database
 * into documentArrayList and binds them to a RecyclerView. Tapping a document starts a download
 * when possible and records the click, and the up button closes the screen.
 */
package com.norralix.aiww2017;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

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

public class MapDocumentsActivity extends AppCompatActivity {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private DocumentsDAOImplem documentsDAOImplem;
    private RecyclerView recyclerView;
    private DocumentsAdapter documentsAdapter;
    private RecyclerView.LayoutManager lManager;
    /**
     * Public and static, so it is replaced each time this screen is created; the adapter holds
     * this instance.
     */
    public static ArrayList<Document> documentArrayList;
    private int id_folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_documents);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing id extra gives folder 0, which is then what the query receives.
        id_folder = getIntent().getIntExtra("id", 0);
        // If the title extra is absent, getStringExtra returns null and that is what setTitle
        // receives.
        setTitle(getIntent().getStringExtra("title"));

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        documentArrayList = new ArrayList<>();
        // The documents are read synchronously in onCreate, so the list is already full when the
        // adapter is attached.
        documentArrayList.addAll(documentsDAOImplem.selectDocumentsWithFolders(eventDatabase, id_folder));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_documents);
        lManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lManager);

        documentsAdapter = new DocumentsAdapter(this, documentArrayList, new DocumentsAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(Document document) {
                // The download runs only when the download manager is available, but the click is
                // recorded either way with the document's id.
                if(Downloader.isDownloadManagerAvailable(MapDocumentsActivity.this))Downloader.downloadFromUrl(document, MapDocumentsActivity.this);

                AccesPageAPI accesPageAPI = new AccesPageAPI(MapDocumentsActivity.this, document.getId());
                accesPageAPI.addClickDoc();
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerView.setAdapter(documentsAdapter);
        documentsAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnValue;

        switch (id){

            // The action bar's up arrow just finishes this activity, returning to whichever screen
            // started it.
            case android.R.id.home:
                MapDocumentsActivity.this.finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;

    }
}
