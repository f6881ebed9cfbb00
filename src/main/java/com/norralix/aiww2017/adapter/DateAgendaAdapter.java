/*
 * Shows one label per Agenda day, formatted as a localized month name and day number, and
 * highlights entries whose selected flag is 1 with the tabs_agenda background. A click on a row
 * goes through the holder to the optional listener set with SetOnItemClickListener, along with the
 * position and its Agenda. The adapter never changes the selected flags itself, so the caller must
 * update them and refresh for the highlight to move.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Agenda;

import java.util.List;

public class DateAgendaAdapter extends RecyclerView.Adapter<DateAgendaAdapter.AnimeViewHolder> {
    //the incoming data
    private List<Agenda> items;
    /**
     * Used only to look up month name strings in getMonth.
     */
    private Context context;
    //interface method onItemCLick
    public interface OnItemClickListener {
        void onItemCLick(View v, int position, Agenda agenda);
    }

    //Code onItemCLick
    OnItemClickListener mItemClickListener;

    //setOnItemCLickListener
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        // May be left null or replaced at any time. While no listener is set, clicks are dropped.
        this.mItemClickListener = mItemClickListener;
    }
    //Constructor
    public DateAgendaAdapter(List<Agenda> items, Context context) {
        this.items = items;
        this.context=context;

    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_date, viewGroup, false);
        AnimeViewHolder pvh = new AnimeViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        // Both branches set the text colour and the background, so a recycled view never keeps
        // another day's highlight. A background resource of 0 removes it.
        if (items.get(i).getSelected()==1){
            viewHolder.textView.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.textView.setBackgroundResource(R.drawable.tabs_agenda);
        }else{
            viewHolder.textView.setTextColor(Color.parseColor("#80ffffff"));
            viewHolder.textView.setBackgroundResource(0);
        }
        viewHolder.textView.setText(parseDate(items.get(i).getDate()));
    }
    //parseo date
    public String parseDate(String date){
        // Expects year-month-day with a zero-padded month. For example, month "03" and day "07"
        // give the month string plus " 07". Anything after the day stays attached to it, and fewer
        // than three parts throws.
        String []fecha=date.split("-");
        return getMonth(fecha[1])+" "+fecha[2];
    }
    //verificacion de mes
    public String getMonth(String stringDate){
        // Only "01" to "12" match, and any other input returns an empty string.
        String mes="";
        switch (stringDate){
            case "01":
                mes=context.getResources().getString(R.string.enero);
                break;
            case "02":
                mes=context.getResources().getString(R.string.febrero);
                break;
            case "03":
                mes=context.getResources().getString(R.string.marzo);
                break;
            case "04":
                mes=context.getResources().getString(R.string.abril);
                break;
            case "05":
                mes=context.getResources().getString(R.string.mayo);
                break;
            case "06":
                mes=context.getResources().getString(R.string.junio);
                break;
            case "07":
                mes=context.getResources().getString(R.string.julio);
                break;
            case "08":
                mes=context.getResources().getString(R.string.agosto);
                break;
            case "09":
                mes=context.getResources().getString(R.string.setiembre);
                break;
            case "10":
                mes=context.getResources().getString(R.string.octubre);
                break;
            case "11":
                mes=context.getResources().getString(R.string.noviembre);
                break;
            case "12":
                mes=context.getResources().getString(R.string.diciembre);
                break;
        }
        return mes;
    }
    public class AnimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;
        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.dateAgendaType);
            //click
            v.setOnClickListener(this);
        }
        //Onlick
        @Override
        public void onClick(View v) {
            // getPosition is the holder's position at click time, and that item is passed along
            // with the view.
            if (mItemClickListener != null) {
                mItemClickListener.onItemCLick(v, getPosition(),items.get(getPosition()));
            }
        }
    }
}
