/*
 * Shows the event's documents split into loose documents and folders, each in its own
 * RecyclerView. onActivityCreated opens the database, loads the documents without a folder and the
 * folder list, hides the folder heading when there are no folders and binds both lists. Tapping a
 * document downloads it when possible and records the click. Tapping a folder opens
 * MapDocumentsActivity for that folder's id and name. The options menu holds a search item that
 * opens MapDocumentsSearchActivity.
 */
package com.norralix.aiww2017;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.aiww2017.CustomView.Downloader;
import com.norralix.aiww2017.CustomView.SimpleDividerItemDecoration;
import com.norralix.aiww2017.adapter.DocumentsAdapter;
import com.norralix.aiww2017.adapter.DocumentsFolderAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.DocumentsDAOImplem;
import com.norralix.aiww2017.dao.DocumentsFolderDAOImplem;
import com.norralix.aiww2017.model.Document;
import com.norralix.aiww2017.model.DocumentFolder;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapDocumentsFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private DocumentsDAOImplem documentsDAOImplem;
    private DocumentsFolderDAOImplem documentsFolderDAOImplem;

    private RecyclerView recyclerViewDocuments;
    private DocumentsAdapter documentsAdapter;
    private LinearLayoutManager layoutManagerDocuments;

    private RecyclerView recyclerViewDocumentsFolder;
    private DocumentsFolderAdapter documentsFolderAdapter;
    private LinearLayoutManager layoutManagerDocumentsFolder;

    private ArrayList<Document> documentArrayList;
    private ArrayList<DocumentFolder> documentFolderArrayList;

    private TextView documentsFolder;

    public MapDocumentsFragment(){

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared first, so items left by the host or another fragment do not appear
        // beside the documents menu.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_documents, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.menu_doc_search:
                Intent i = new Intent(getActivity(), MapDocumentsSearchActivity.class);
                // After starting the search screen, the break leads to the super call, whose
                // result is returned; no case here returns true itself.
                startActivity(i);
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_documents, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        daoFactory = new DAOFactory();
        // A new EventDatabase is built here instead of being taken from getInstance; both queries
        // below use it.
        eventDatabase = new EventDatabase(getActivity());
        // Views are looked up through the activity, so the fragment's layout must already be
        // attached, which holds by onActivityCreated.
        documentsFolder = (TextView) getActivity().findViewById(R.id.documents_folder);

        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        documentsFolderDAOImplem = daoFactory.createDocumentsFolderDAOImplem();

        documentArrayList = new ArrayList<>();
        documentFolderArrayList = new ArrayList<>();

        documentArrayList.addAll(documentsDAOImplem.selectDocumentsNoFolders(eventDatabase));
        documentFolderArrayList.addAll(documentsFolderDAOImplem.select(eventDatabase));

        // With no folders the heading is hidden; the folder list below is still set up but stays
        // empty.
        if(documentFolderArrayList.size()==0) documentsFolder.setVisibility(View.GONE);

        recyclerViewDocuments = (RecyclerView) getActivity().findViewById(R.id.recycler_documents);

        documentsAdapter = new DocumentsAdapter(getActivity(), documentArrayList, new DocumentsAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(Document document) {
                // The download is skipped when no download manager is available, yet the click is
                // still recorded for the document id.
                if(Downloader.isDownloadManagerAvailable(getActivity()))Downloader.downloadFromUrl(document, getActivity());

                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), document.getId());
                accesPageAPI.addClickDoc();

            }
        });

        layoutManagerDocuments = new LinearLayoutManager(getActivity());

        recyclerViewDocuments.setAdapter(documentsAdapter);
        recyclerViewDocuments.setLayoutManager(layoutManagerDocuments);
        recyclerViewDocuments.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        documentsAdapter.notifyDataSetChanged();
        // Nested scrolling is turned off on both lists, so neither sends nested scroll events to a
        // scrolling parent.
        recyclerViewDocuments.setNestedScrollingEnabled(false);

        recyclerViewDocumentsFolder = (RecyclerView) getActivity().findViewById(R.id.recycler_documents_folder);

        documentsFolderAdapter = new DocumentsFolderAdapter(getActivity(), documentFolderArrayList, new DocumentsFolderAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(DocumentFolder documentFolder) {

                Intent i = new Intent(getActivity(), MapDocumentsActivity.class);
                // MapDocumentsActivity reads these extras as its folder id and screen title; the
                // id selects which documents it shows.
                i.putExtra("id", documentFolder.getId());
                i.putExtra("title", documentFolder.getName());
                startActivity(i);
            }
        });

        layoutManagerDocumentsFolder = new LinearLayoutManager(getActivity());

        recyclerViewDocumentsFolder.setAdapter(documentsFolderAdapter);
        recyclerViewDocumentsFolder.setLayoutManager(layoutManagerDocumentsFolder);
        recyclerViewDocumentsFolder.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        documentsFolderAdapter.notifyDataSetChanged();
        recyclerViewDocumentsFolder.setNestedScrollingEnabled(false);

    }
}
