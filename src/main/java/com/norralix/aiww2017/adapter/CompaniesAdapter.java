/*
 * Adapts a list of company name strings to rows inflated from item_listview_companies, each
 * holding one TextView. Binding sets the row text and a click handler that calls the listener with
 * that row's string.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.aiww2017.R;

import java.util.ArrayList;

/**
 * Lists company names, one per row, and passes row clicks to the listener.
 */
public class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.MyViewHolder> {
    /**
     * Held by reference; changes to the caller's list show only after the adapter is notified.
     */
    private ArrayList<String> companiesArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameCompany;

        public MyViewHolder(View view) {
            super(view);
            nameCompany = (TextView) view.findViewById(R.id.itemNameCompany);
        }

        /**
         * Replaces the click handler from any earlier binding, so a recycled row always reports
         * the string it now shows.
         */
        public void bind(final String company, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(company);
                }
            });
        }
    }

    public CompaniesAdapter(Context mContext, ArrayList<String> companiesArrayList, OnItemClickListener listener) {
        this.companiesArrayList = companiesArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_companies, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(companiesArrayList.get(position), listener);
        holder.nameCompany.setText(companiesArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        // Zero for an empty list, so no rows are created.
        return companiesArrayList.size();
    }

    /**
     * Receives the tapped row's string itself, so two rows with the same name cannot be told apart
     * here.
     */
    public interface OnItemClickListener {
        void onItemClick(String company);
    }
}
