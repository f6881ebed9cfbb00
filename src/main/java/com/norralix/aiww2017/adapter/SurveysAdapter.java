/*
 * Shows surveys in a RecyclerView. onCreateViewHolder inflates item_listview_surveys, and
 * onBindViewHolder fills the name and description and hooks up the tap through bind. The single
 * listener given to the constructor serves every row and receives the Survey of the tapped row.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Survey;

import java.util.ArrayList;

/**
 * Lists surveys with name and description; a tap passes the survey to the listener.
 */
public class SurveysAdapter extends RecyclerView.Adapter<SurveysAdapter.MyViewHolder> {
    private ArrayList<Survey> surveyArrayList;
    /**
     * Final and shared by all holders, so each tap reaches the same callback.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Survey survey);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameSurvey, descSurvey;

        public MyViewHolder(View view) {
            super(view);
            nameSurvey = (TextView) view.findViewById(R.id.itemNameSurvey);
            descSurvey = (TextView) view.findViewById(R.id.itemDescSurvey);
        }

        /**
         * Sets a new click listener on every bind because holders are recycled, and the survey
         * captured here is the one now shown in the row.
         */
        public void bind(final Survey survey, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(survey);
                }
            });
        }
    }

    public SurveysAdapter(Context mContext, ArrayList<Survey> surveyArrayList, OnItemClickListener listener) {
        this.surveyArrayList = surveyArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_surveys, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Survey survey = surveyArrayList.get(position);
        holder.bind(survey, listener);
        holder.nameSurvey.setText(survey.getName());
        // Visibility is set on every bind, both ways, since a recycled holder may come from a row
        // whose description was hidden.
        holder.descSurvey.setText(survey.getDesc());
        // A survey without description shows only its name.
        holder.descSurvey.setVisibility(survey.getDesc() == null || survey.getDesc().equals("") ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor directly.
        return surveyArrayList.size();
    }
}
