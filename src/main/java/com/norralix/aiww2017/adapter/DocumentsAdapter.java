/*
 * Binds Document objects to rows from item_listview_documents with a name and a description
 * TextView, and routes each row tap to the listener with the document bound to it. The caller's
 * list is kept by reference and read on every bind and count.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Document;

import java.util.ArrayList;

/**
 * Lists documents with name and description; a tap passes the document to the listener.
 */
public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.MyViewHolder> {
    private ArrayList<Document> documentArrayList;
    private final OnItemClickListener listener;

    /**
     * Gets the whole Document, not its position, so the handler does not depend on the list order
     * at tap time.
     */
    public interface OnItemClickListener {
        void onItemClick(Document document);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameDocument, descDocument;

        public MyViewHolder(View view) {
            super(view);
            nameDocument = (TextView) view.findViewById(R.id.itemNameDocument);
            descDocument = (TextView) view.findViewById(R.id.itemDescDocument);
        }

        /**
         * Called on every bind, so a recycled row's click handler always matches its current
         * document.
         */
        public void bind(final Document document, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(document);
                }
            });
        }
    }

    public DocumentsAdapter(Context mContext, ArrayList<Document> documentArrayList, OnItemClickListener listener) {
        this.documentArrayList = documentArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_documents, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Document document = documentArrayList.get(position);
        holder.bind(document, listener);
        holder.nameDocument.setText(document.getName());
        // Visibility below is set on every bind, both ways, because a recycled row may have been
        // hidden for an earlier document; null and the empty string both count as no description.
        holder.descDocument.setText(document.getDesc());
        // A document without description shows only its name.
        holder.descDocument.setVisibility(document.getDesc() == null || document.getDesc().equals("") ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }
}
