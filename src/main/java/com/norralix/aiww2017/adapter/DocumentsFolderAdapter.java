/*
 * Shows DocumentFolder items as single-text rows from item_listview_documents_folder, using only
 * each folder's name for display. A tap on a row calls the listener with the folder object bound
 * to it at that moment.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.DocumentFolder;

import java.util.ArrayList;

/**
 * Lists document folders by name; a tap passes the folder to the listener.
 */
public class DocumentsFolderAdapter extends RecyclerView.Adapter<DocumentsFolderAdapter.MyViewHolder> {
    /**
     * The caller's list, used directly for binding and counting; it must hold an element at every
     * position the RecyclerView asks for.
     */
    private ArrayList<DocumentFolder> documentFolderArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DocumentFolder documentFolder);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameFolder;

        public MyViewHolder(View view) {
            super(view);
            nameFolder = (TextView) view.findViewById(R.id.itemNameFolder);
        }

        /**
         * Sets a fresh click handler each time a holder is bound, so a recycled row never reports
         * the folder it showed before.
         */
        public void bind(final DocumentFolder documentFolder, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(documentFolder);
                }
            });
        }
    }

    public DocumentsFolderAdapter(Context mContext, ArrayList<DocumentFolder> documentFolderArrayList, OnItemClickListener listener) {
        this.documentFolderArrayList = documentFolderArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_documents_folder, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bind(documentFolderArrayList.get(position), listener);
        // Only the name is displayed; the rest of the folder reaches the app through the listener.
        holder.nameFolder.setText(documentFolderArrayList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return documentFolderArrayList.size();
    }
}
