/*
 * Binds a list of Agenda sessions to adapter rows showing start time, name, location, a marker for
 * sessions whose getMy() is 1, their speakers and their categories. Speakers are loaded per row by
 * a background AsyncTask reading the EventDatabase through AttendeeDAOImplem. The row's speaker
 * TextView is tagged with its Agenda, so a late result for a recycled row is ignored. Categories
 * are queried on the calling thread on every getView call, matched against the ids in the
 * session's bracketed category string, and shown in a nested RecyclerView grid.
 */
package com.norralix.aiww2017.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.CatAgendaDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Agenda;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.CatAgenda;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class AgendaAdapter extends BaseAdapter {
    private ArrayList<Agenda> agendaArrayList;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Layout resource inflated for each row; it must contain every view id looked up in getView,
     * or findViewById returns null and binding fails.
     */
    private int item_layout;
    /**
     * Shared by the background speaker tasks and by the category query done during each bind.
     */
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;

    public AgendaAdapter(Activity activity, ArrayList<Agenda> agendaArrayList, int item_layout, EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem) {
        this.activity = activity;
        this.agendaArrayList = agendaArrayList;
        this.item_layout = item_layout;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.eventDatabase = eventDatabase;
        this.attendeeDAOImplem = attendeeDAOImplem;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so changes made to it by the caller show up once the
        // adapter is notified.
        return agendaArrayList.size();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public Object getItem(int position) {
        return agendaArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to a session if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps whatever the previous binding set, which is why every view
            // below is set again for each position, including the cleared states.
            convertView = inflater.inflate(item_layout, null);
        }

        final TextView name = (TextView) convertView.findViewById(R.id.agendaName);
        final TextView timeStart = (TextView) convertView.findViewById(R.id.agendaTimeStart);
        final TextView speakers = (TextView) convertView.findViewById(R.id.agendaSpeaker);
        final TextView location = (TextView) convertView.findViewById(R.id.agendaLocation);
        final ImageView imageMy = (ImageView) convertView.findViewById(R.id.agendaMy);
        final LinearLayout lSpeakers = (LinearLayout) convertView.findViewById(R.id.layoutSpeakerAgenda);
        final LinearLayout lLocation = (LinearLayout) convertView.findViewById(R.id.layoutLocationAgenda);
        // The cast requires the start-time background to be a GradientDrawable; every row gets the
        // same color from PreferencesNorralix.
        GradientDrawable bgShape = (GradientDrawable)timeStart.getBackground();
        bgShape.setColor(PreferencesNorralix.getColor(activity));


        final Agenda agenda = agendaArrayList.get(position);


        // Any value other than 1 clears the image with resource 0, so a recycled row does not keep
        // an earlier session's marker.
        if(agendaArrayList.get(position).getMy()==1){
            imageMy.setImageResource(R.drawable.ic_agenda_my);
        }else{
            imageMy.setImageResource(0);
        }

        // parseDateStart keeps only hours and minutes, e.g. "09:30:00" becomes "09:30".
        timeStart.setText(parseDateStart(agendaArrayList.get(position).getTime_start()));
        name.setText(agendaArrayList.get(position).getName());
        // The text is cleared first because the speaker task appends names to whatever text is
        // present; the tag is the identity that onPostExecute compares by reference.
        speakers.setText("");
        speakers.setTag(agenda);

        // Speakers are read from the database off the main thread; the result is written into this
        // row's views later, unless the row has been bound to another session by then.
        new select_speakers(speakers, agenda,lSpeakers).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // getLocation must not be null; an empty string hides the whole location block, and a
        // non-empty one restores visibility that a previous binding may have removed.
        if(agendaArrayList.get(position).getLocation().equals("")){
            lLocation.setVisibility(View.GONE);
        }else{
            lLocation.setVisibility(View.VISIBLE);
            location.setText(agendaArrayList.get(position).getLocation());
        }





        //categorias
        ArrayList<CatAgenda> all_categories = new ArrayList<>();
        ArrayList<CatAgenda> categories_session = new ArrayList<>();
        CatAgendaDAOImplem catAgendaDAO = new DAOFactory().createCatAgendaDAOImplem();
        // All categories are read from the database on the calling thread each time a row is
        // bound.
        all_categories.addAll(catAgendaDAO.select(eventDatabase));

        if (all_categories.size() > 0) {
            // A string such as "[2, 5]" becomes "2, 5" and splits into "2" and " 5", which are
            // trimmed and parsed. An empty "[]" yields a single empty piece, which is skipped. A
            // non-numeric piece throws NumberFormatException.
            String cat = agendaArrayList.get(position).getCategories().replace("[","");
            String categorys = cat.replace("]","");
            String[] idCats = categorys.trim().split(",");
            // The outer loop runs over all categories, so matches come out in database order
            // rather than in the session string's order; an id repeated in the session string adds
            // that category twice.
            for (CatAgenda categoria : all_categories) {
                for (String idCat : idCats) {
                    if(!idCat.equals("")){
                        int idc = Integer.parseInt(idCat.trim());
                        if (idc == categoria.getId()) {
                            categories_session.add(categoria);
                        }
                    }

                }
            }
        }

        GridLayoutManager lManager;
        RecyclerView lRec = (RecyclerView)convertView.findViewById(R.id.listCatAgendaCircle);
        // The span count is the number of matched categories, capped at 3 and never below 1,
        // because GridLayoutManager rejects a span count under 1; e.g. 5 categories give 3 columns
        // over two rows.
        if (categories_session.size() == 0) {
            lManager = new GridLayoutManager(activity, 1);
        } else {
            if (categories_session.size() > 3) {
                lManager = new GridLayoutManager(activity, 3);
            } else {
                lManager = new GridLayoutManager(activity, categories_session.size());
            }
        }
        lRec.setLayoutManager(lManager);
        // A new layout manager and a new CategoriaCircleAdapter are created on every bind.
        CategoriaCircleAdapter catAdapter = new CategoriaCircleAdapter(categories_session,activity);
        lRec.setAdapter(catAdapter);




        return convertView;
    }

    /**
     * The input must contain at least one colon, otherwise res[1] throws
     * ArrayIndexOutOfBoundsException; any seconds part is dropped.
     */
    private String parseDateStart(String timeStart){
        String[]res=timeStart.split(":");
        return res[0]+":"+res[1];
    }

    /**
     * Loads one session's speakers off the main thread and writes them into the row views it was
     * given, if the row still shows that session.
     */
    private class select_speakers extends AsyncTask<Integer, String, ArrayList<Attendee>> {
        private Agenda agenda;
        private TextView speakers;
        private LinearLayout linearLayout;
        public select_speakers(TextView speakers, Agenda agenda,LinearLayout linearLayout) {
            this.speakers = speakers;
            this.agenda = agenda;
            this.linearLayout = linearLayout;
        }

        @Override
        protected ArrayList<Attendee> doInBackground(Integer... integers) {
            // Runs on a pool thread, so several tasks may use the database and DAO at the same
            // time while rows scroll.
            ArrayList<Attendee> attendees = agenda.getArrayListSpeakers(eventDatabase, attendeeDAOImplem);
            return attendees;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            // Reference comparison: if the TextView has since been tagged with another Agenda,
            // this result belongs to an old binding and is dropped.
            if (speakers.getTag() != agenda) {
                return;
            }
            // Database speakers are shown only when the session's own speaker string is empty; a
            // non-empty string is displayed as it is, without the looked-up attendees.
            if(agenda.getSpeakers().equals("")){
                if(attendees.size()==0){
                    linearLayout.setVisibility(View.GONE);
                }else{
                    linearLayout.setVisibility(View.VISIBLE);
                    for (Attendee attendee : attendees) {
                        // Attendees with id 0 are skipped; each other one is appended as name,
                        // space, apellido and then ", ".
                        if(attendee.getId()!=0){
                            speakers.setText(speakers.getText().toString() + attendee.getName() + " " + attendee.getApellido() + ", ");
                        }
                    }
                }
            }else{
                linearLayout.setVisibility(View.VISIBLE);
                speakers.setText(agenda.getSpeakers());
            }

        }
    }
}
