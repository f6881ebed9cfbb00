/*
 * Shows one attendee's detail page inside the pager of DetailAttendeeActivity. newInstance stores
 * the attendee id in the fragment arguments and onCreate reads it back. onCreateView then loads
 * the attendee, its role and the event's meetmap from the local EventDatabase through the DAOs,
 * fills the views and hides any view whose data is empty. buttonsDetail and buttonsContact wire
 * the click handlers: favorite toggles and note saves are POSTed with Volley, and only change the
 * local database and icons once the server's JSON reports error 0. Link, mail and first-view
 * actions report an interaction by posting the shared `interaction` label, so it must be set
 * before addInteraccion runs.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.aiww2017.CustomView.RoundedBitmap;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.MeetmapDAOImplem;
import com.norralix.aiww2017.dao.RolesDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.CatSponsor;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.model.Roles;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per pager page; the attendee, role and meetmap loaded in onCreateView are kept in
 * fields so the click handlers and request builders can read them later.
 */
public class DetailAttendeeFragment extends Fragment {

    /**
     * Single endpoint for every request in this class; the "action" parameter chooses between
     * favorite_set, favorite_unset, attendee_update_note and add_interaction.
     */
    private String REGISTER_URL = "https://events.example/api/index.php";
    private SharedPreferences preferences;

    private EventDatabase eventDatabase;

    private ImageView fotoDetail;
    private TextView nombreDetail, roleDetail, cargoEmpresaDetail, descriptionDetail, webDetail;
    private ImageButton buttonMail, buttonLinkedin, buttonTwitter, buttonFacebook, favorite, notes, messages,
            buttonYoutube, buttonBehance, buttonSoundcloud, buttonInstagram;
    private Button buttonSaveNoteId;
    private EditText detailNote;
    private LinearLayout layoutNote, meetingButton;
    private View linea;

    /**
     * Id of the logged-in user, parsed from preferences; compared with the attendee id to hide the
     * favorite, message and note buttons on the user's own profile.
     */
    private int idShared;
    /**
     * Static, so it is shared by every instance of this fragment; onResume sets it to true and
     * nothing in this class sets it back, so the opening "attendee" interaction is sent once while
     * it stays true.
     */
    public static boolean interacted = false;
    private String tokenShared;
    /**
     * Filled from the arguments in onCreate, which runs before onCreateView, where it selects the
     * attendee row; 0 when no argument was given.
     */
    private int idAttendee;
    /**
     * Set by the favorite handler just before changeFav; the request parameters and parseChangeFav
     * both read it, so the server call and the local update apply the same action.
     */
    private String opcionFav;
    /**
     * Static, so each newly created page overwrites these references with its own arrow buttons.
     */
    public static ImageButton nextAttendee, previousAttendee;
    private SpinKitView spinFavorites;

    /**
     * Event id from preferences, sent as the "event" parameter with every request.
     */
    private int EVENT_INT;

    /**
     * Label sent as "text" by addInteraccion; getParams reads it when Volley builds the request
     * body, so the value current at that moment is the one sent.
     */
    private String interaction = "";

    private Attendee attendee;
    private Meetmap meetmap;
    private Roles roles;

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_contact, container, false);

        preferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        tokenShared = preferences.getString("token", "");
        // The stored "id" defaults to "", so a numeric id must already be saved in HMPrefs or
        // parseInt throws NumberFormatException.
        idShared = Integer.parseInt(preferences.getString("id", ""));
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        layoutNote = (LinearLayout) view.findViewById(R.id.layoutNote);
        spinFavorites = (SpinKitView) view.findViewById(R.id.spin_kit_favorites);
        // The note editor starts hidden; the notes button toggles it.
        layoutNote.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        // The meetmap row holds per-event flags; getPermsMeeting and getPermsMessages below decide
        // whether the meeting and message actions are shown.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));


        nombreDetail = (TextView) view.findViewById(R.id.nombreDetail);
        roleDetail = (TextView) view.findViewById(R.id.roleDetail);
        cargoEmpresaDetail = (TextView) view.findViewById(R.id.cargo_empresaDetail);
        webDetail = (TextView) view.findViewById(R.id.webDetail);
        descriptionDetail = (TextView) view.findViewById(R.id.descripcionDetail);
        detailNote = (EditText) view.findViewById(R.id.detail_note);
        meetingButton = (LinearLayout) view.findViewById(R.id.meeting_button);

        linea = view.findViewById(R.id.separacionDesc);

        buttonMail = (ImageButton) view.findViewById(R.id.detailMail);
        buttonLinkedin = (ImageButton) view.findViewById(R.id.detailLinkedin);
        buttonTwitter = (ImageButton) view.findViewById(R.id.detailTwitter);
        buttonFacebook = (ImageButton) view.findViewById(R.id.detailFacebook);
        buttonYoutube = (ImageButton) view.findViewById(R.id.detailYoutube);
        buttonInstagram = (ImageButton) view.findViewById(R.id.detailInstagram);
        buttonBehance = (ImageButton) view.findViewById(R.id.detailBehance);
        buttonSoundcloud = (ImageButton) view.findViewById(R.id.detailSoundcloud);

        buttonSaveNoteId = (Button) view.findViewById(R.id.button_save_note_id);

        messages = (ImageButton) view.findViewById(R.id.detailMessages);
        notes = (ImageButton) view.findViewById(R.id.detailNote);
        favorite = (ImageButton) view.findViewById(R.id.detailFavorite);

        fotoDetail = (ImageView) view.findViewById(R.id.fotoDetail);

        nextAttendee = (ImageButton) view.findViewById(R.id.nextAttendee);
        previousAttendee = (ImageButton) view.findViewById(R.id.previousAttendee);

        // With only one attendee in the list, wrapping to the next or previous page would land on
        // the same page, so both arrows are hidden.
        if (DetailAttendeeActivity.arrayListLead.size()==1){
            nextAttendee.setVisibility(View.GONE);
            previousAttendee.setVisibility(View.GONE);
        }


        // Depends on idAttendee having been set in onCreate; the role is then looked up by the
        // attendee's role id for its name and color.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);
        roles = rolesDAOImplem.selectRole(eventDatabase, attendee.getRole());

        nombreDetail.setText(attendee.getName().trim() + " " + attendee.getApellido().trim());

        // Builds the job line from position and company: position "P" and company "C" give "P on
        // C", only one of them shows that one alone, and both empty hides the view.
        if (attendee.getPosition().equals("") && attendee.getCompany().equals("")) {
            cargoEmpresaDetail.setVisibility(View.GONE);
        } else if ((!attendee.getPosition().equals("")) && (!attendee.getCompany().equals(""))) {
            cargoEmpresaDetail.setText(attendee.getPosition() + " on " + attendee.getCompany());
        } else if (attendee.getPosition().equals("")) {
            cargoEmpresaDetail.setText(attendee.getCompany());
        } else if (attendee.getCompany().equals("")) {
            cargoEmpresaDetail.setText(attendee.getPosition());
        }

        meetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records the page access with a fixed page code before opening the meeting
                // request screen for this attendee.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 37);
                accesPageAPI.addInteraction();

                Intent intent = new Intent(getActivity(), SendMeetingActivity.class);
                intent.putExtra("user", attendee.getId());
                startActivity(intent);

            }
        });

        // The meeting button shows only when the event allows meetings (flag not 0) and the
        // attendee is not the logged-in user; here the ids are compared as strings against
        // PreferencesNorralix.getId.
        if (meetmap.getPermsMeeting()==0){
            meetingButton.setVisibility(View.GONE);
        }  else{

            if (String.valueOf(attendee.getId()).equals(PreferencesNorralix.getId(getActivity()))){
                meetingButton.setVisibility(View.GONE);
            }else {

                meetingButton.setVisibility(View.VISIBLE);
            }


        }

        descriptionDetail.setText(attendee.getDescription());
        webDetail.setText(attendee.getWeb());

        // The note is shown trimmed; the notes icon below is chosen from the untrimmed value.
        detailNote.setText(attendee.getNote().trim());

        roleDetail.setText(roles.getName());

        // If the role color cannot be parsed, the exception is swallowed and the label keeps its
        // default background.
        try {
            GradientDrawable gd = new GradientDrawable();
            int colorBG = Color.parseColor(roles.getColor());
            gd.setColor(colorBG);
            gd.setCornerRadius(7);
            roleDetail.setBackgroundDrawable(gd);
        }catch (Exception e){



        }


        // For sponsors the role label is replaced: a category gives its upper-cased name and
        // color, and no category (0) gives "SPONSOR" on #333333.
        if (attendee.getSponsor() == 1) {
            if (attendee.getSponsor_category() != 0) {
                CatSponsor catSponsor = daoFactory.createCatSponsorsDAOImplem()
                        .selectCategory(eventDatabase, attendee.getSponsor_category());

                roleDetail.setText(catSponsor.getName().toUpperCase());

                int colorBG;

                GradientDrawable gd = new GradientDrawable();

                // Color strings of five characters or fewer fall back to #333333; for example
                // "#fff" (4 characters) gives grey, while "#FF0000" (7) is parsed.
                if (catSponsor.getColor().length() > 5) {
                    colorBG = Color.parseColor(catSponsor.getColor());
                } else {
                    colorBG = Color.parseColor("#333333");
                }

                gd.setColor(colorBG);
                gd.setCornerRadius(7);
                roleDetail.setBackgroundDrawable(gd);

            } else {
                roleDetail.setText("SPONSOR");

                int colorBG;

                GradientDrawable gd = new GradientDrawable();

                colorBG = Color.parseColor("#333333");


                gd.setColor(colorBG);
                gd.setCornerRadius(7);
                roleDetail.setBackgroundDrawable(gd);
            }
        } else {
            roleDetail.setText(roles.getName());
        }

        // Default label for interactions, which the link and mail handlers overwrite before each
        // report.
        interaction = "attendee";


        // A null or empty image URL shows the flat avatar. Regular attendees (not sponsor and not
        // exhibitor) get the RoundedBitmap transform, while sponsors and exhibitors are loaded
        // untransformed.
        if (attendee.getImg() != null) {
            if (!attendee.getImg().equals("")) {




                if (attendee.getSponsor() == 0 && attendee.getExhibitor() == 0) {
                    Picasso.with(getActivity()).load(attendee.getImg()).transform(new RoundedBitmap.BitmapTransform()).into(fotoDetail);
                } else {
                    Picasso.with(getActivity()).load(attendee.getImg()).into(fotoDetail);
                }
            } else {
                fotoDetail.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        } else {
            fotoDetail.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }



        // On the user's own profile the favorite, message and note buttons are hidden.
        if (attendee.getId() == idShared) {

            favorite.setVisibility(View.GONE);
            messages.setVisibility(View.GONE);
            notes.setVisibility(View.GONE);

        } else {
            if (attendee.getFavorite() == 1) {
                favorite.setImageResource(R.mipmap.ic_favorites_yes);
            } else {
                favorite.setImageResource(R.mipmap.ic_favorites_no);
            }

            if (attendee.getNote().equals("")) {
                notes.setImageResource(R.mipmap.ic_notes_no);
            } else {
                notes.setImageResource(R.mipmap.ic_notes_yes);
            }

            // VIP attendees never get the message button.
            if (attendee.getVip() == 1) {
                messages.setVisibility(View.GONE);
            }

        }

        // Applied after the checks above, so messages stay hidden when the event flag is 0 even if
        // the attendee is neither the user nor a VIP.
        if (meetmap.getPermsMessages() == 0) {
            messages.setVisibility(View.GONE);
        }

        // Each empty contact field hides its view or button; an empty description also hides the
        // separator line.
        if (attendee.getWeb().equals("")) {
            webDetail.setVisibility(View.GONE);
        }

        if (attendee.getDescription().equals("")) {
            linea.setVisibility(View.GONE);
            descriptionDetail.setVisibility(View.GONE);
        }

        if (attendee.getLinkedin().equals("")) {
            buttonLinkedin.setVisibility(View.GONE);
        }

        if (attendee.getTwitter().equals("")) {
            buttonTwitter.setVisibility(View.GONE);
        }

        if (attendee.getFacebook().equals("")) {
            buttonFacebook.setVisibility(View.GONE);
        }

        if (attendee.getContactmail().equals("")) {
            buttonMail.setVisibility(View.GONE);
        }

        if (attendee.getInstagram().equals("")) {
            buttonInstagram.setVisibility(View.GONE);
        }

        if (attendee.getYoutube().equals("")) {
            buttonYoutube.setVisibility(View.GONE);
        }

        if (attendee.getBehance().equals("")) {
            buttonBehance.setVisibility(View.GONE);
        }

        if (attendee.getSoundCloud().equals("")) {
            buttonSoundcloud.setVisibility(View.GONE);
        }



        // The web value is parsed as-is into a VIEW intent; if no activity can open it, a toast is
        // shown, and the "web" interaction is reported either way.
        webDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(attendee.getWeb()));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }

                interaction = "web";
                addInteraccion();
            }
        });

        /** Se configuran los botones de la ventana detalle */
        buttonsDetail();

        /** Se configuran los botones de contacto */
        buttonsContact();

        return view;
    }


    /** Crea el fragmento para el asistente indicado */
    public static DetailAttendeeFragment newInstance(int id) {
        // The id travels in the arguments Bundle, which the framework keeps when it recreates the
        // fragment, rather than in a field.
        DetailAttendeeFragment fragmentFirst = new DetailAttendeeFragment();
        Bundle args = new Bundle();
        args.putInt("idAttendee", id);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the argument is absent.
        idAttendee = getArguments().getInt("idAttendee", 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /** Configuración de los botones del detalle (notes, messages, favorite y navegación)*/
    public void buttonsDetail() {

        // Each tap resets the save button to its SAVE look, since a previous save leaves it
        // showing DONE, and then toggles the editor between GONE and VISIBLE.
        notes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note));
                buttonSaveNoteId.setText("SAVE");
                buttonSaveNoteId.setTextColor(getResources().getColor(R.color.colorNorralix));

                if (layoutNote.getVisibility() == View.GONE) {
                    layoutNote.setVisibility(View.VISIBLE);

                } else {
                    layoutNote.setVisibility(View.GONE);
                }
            }
        });

        // Saving sends the editor text to the server; the local note and icon change only after
        // the server reports success.
        buttonSaveNoteId.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changenote();
            }
        });

        messages.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the attendee's id, name, image and the full serialized Attendee, plus a
                // "detail" marker, to the message screen.
                Intent it = new Intent(getActivity(), MessageActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName());
                bundle.putString("urlImage", attendee.getImg());
                bundle.putSerializable("attendee", attendee);
                bundle.putString("detail", "detailActivity");
                it.putExtras(bundle);

                startActivity(it);
            }
        });

        // Swaps the star for a spinner, then after 500 ms picks the action from the current
        // favorite flag: 1 sends favorite_unset and anything else sends favorite_set. The
        // changeFav callbacks restore the star.
        favorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                spinFavorites.setVisibility(View.VISIBLE);
                favorite.setVisibility(View.INVISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (attendee.getFavorite() == 1) {
                            opcionFav = "favorite_unset";
                            changeFav();
                        } else {
                            opcionFav = "favorite_set";
                            changeFav();
                        }

                        // Refreshes the favorites list adapter when that list exists, so it can
                        // reflect the change.
                        if (MapFavoritesFragment.myFavorites != null) {
                            MapFavoritesFragment.attendeeAdapter.notifyDataSetChanged();
                        }

                    }
                }, 500);
            }
        });

        // The arrows move the host activity's static pager with wrap-around.
        nextAttendee.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextAttendee();
            }
        });

        previousAttendee.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                previousAttendee();
            }
        });
    }

    /** Configuración de los botones de contacto (mail y redes sociales)*/
    public void buttonsContact() {


        buttonMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The address goes both into the mailto URI and into EXTRA_EMAIL, and a
                    // chooser lets the user pick the mail app.
                    String[] TO = {attendee.getContactmail()};
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", attendee.getContactmail(), null));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }

                interaction = "mail";
                addInteraccion();
            }
        });

        buttonLinkedin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The LinkedIn, Facebook and YouTube fields are opened as full URLs, while the
                // other networks store a handle that is appended to the site's base URL.
                openLink(attendee.getLinkedin(), "linkedin");
            }
        });

        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For example, a stored handle "abc" becomes the base URL followed by "abc".
                String url = "https://twitter.com/" + attendee.getTwitter();
                openLink(url, "twitter");
            }
        });

        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openLink(attendee.getFacebook(), "facebook");
            }
        });

        buttonYoutube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openLink(attendee.getYoutube(), "youtube");
            }
        });

        buttonInstagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://www.instagram.com/" + attendee.getInstagram();
                openLink(url, "instagram");
            }
        });

        buttonBehance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://www.behance.net/" + attendee.getBehance();
                openLink(url, "behance");
            }
        });

        buttonSoundcloud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://soundcloud.com/" + attendee.getSoundCloud();
                openLink(url, "soundcloud");
            }
        });


    }

    /** Abre el link referido desde el detalle del asistente*/
    public void openLink(String link, String interac) {
        // Any exception from building or starting the VIEW intent, such as no activity being able
        // to handle it, shows an "Error" toast; the interaction is still reported under the given
        // label.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
        }

        interaction = interac;
        addInteraccion();
    }


    /**Registra una única vez la interacción con el detalle del asistente visible*/
    @Override
    public void onResume() {
        super.onResume();

        // Only the page the user actually sees reports the view, because the pager also creates
        // and resumes the neighboring pages; the activity title is set to the attendee's name at
        // the same time.
        if (this.getUserVisibleHint()) {
            if (!interacted) {
                interaction = "attendee";
                getActivity().setTitle(attendee.getName());
                addInteraccion();
                interacted = true;
            }
        }

    }

    /**Botón para ir al asistente anterior**/
    public void previousAttendee() {
        // Wraps backwards: on the first page it jumps to the last one, so with 5 attendees page 0
        // goes to page 4, and otherwise it goes back one page.
        if (DetailAttendeeActivity.viewPagerDetail.getCurrentItem()==0){
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.arrayListLead.size()-1);
        }else {
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.viewPagerDetail.getCurrentItem()-1);
        }


    }

    /**Botón para ir al asistente siguiente**/
    public void nextAttendee() {

        // Wraps forwards: on the last page it jumps to the first one, so with 5 attendees page 4
        // goes to page 0, and otherwise it goes forward one page.
        if (DetailAttendeeActivity.viewPagerDetail.getCurrentItem()==DetailAttendeeActivity.arrayListLead.size()-1){
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(0);
        }else {
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.viewPagerDetail.getCurrentItem()+1);
        }

    }

    /**Método para marcar o desmarcar el favorito del asistente por medio del WS*/
    public void changeFav() {

        // The success callback parses the reply and then restores the star whatever the outcome;
        // JSON or IO errors are only logged, so the icon and local data stay as they were.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeFav(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }

                        spinFavorites.setVisibility(View.GONE);
                        favorite.setVisibility(View.VISIBLE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Returns early when the fragment is no longer attached, because
                        // getResources and the toast need a live activity.
                        if (!isAdded()) return;

                        spinFavorites.setVisibility(View.GONE);
                        favorite.setVisibility(View.VISIBLE);

                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The action comes from opcionFav and the target is the displayed attendee,
                // authenticated with the stored token.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", opcionFav);
                params.put("event", String.valueOf(EVENT_INT));
                params.put("id", String.valueOf(attendee.getId()));
                params.put("token", tokenShared);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Both "error" and "error_name" are required keys, and a missing one throws JSONException.
     * With error 0 the database row, the in-memory attendee and the icon are all set to match
     * opcionFav; any other code shows the server's error_name if the fragment is still attached.
     */
    public void parseChangeFav(String json) throws JSONException, IOException {

        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {

            if (opcionFav.equals("favorite_unset")) {
                attendeeDAOImplem.setFavorite(eventDatabase, attendee.getId(), 0);
                attendee.setFavorite(0);
                favorite.setImageResource(R.mipmap.ic_favorites_no);

            } else {
                attendeeDAOImplem.setFavorite(eventDatabase, attendee.getId(), 1);
                attendee.setFavorite(1);
                favorite.setImageResource(R.mipmap.ic_favorites_yes);

            }

        } else if (isAdded()) {
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }

    }

    /** Cambio de nota*/
    public void changenote() {

        // Posts the editor text untrimmed, while a successful reply stores the trimmed text
        // locally.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeNote(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;

                        Toast.makeText(getActivity(), ""
                                + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

                        // On a network failure the button shows ERROR and is disabled, then after
                        // 1000 ms it returns to the enabled SAVE state.
                        buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note_error));
                        buttonSaveNoteId.setText("ERROR");
                        buttonSaveNoteId.setTextColor(getResources().getColor(R.color.blanco));
                        buttonSaveNoteId.setEnabled(false);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note));
                                buttonSaveNoteId.setText("SAVE");
                                buttonSaveNoteId.setTextColor(getResources().getColor(R.color.colorNorralix));
                                buttonSaveNoteId.setEnabled(true);
                            }
                        }, 1000);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_update_note");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("id_user", String.valueOf(attendee.getId()));
                params.put("note", detailNote.getText().toString());
                params.put("token", tokenShared);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    public void parseChangeNote(String json) throws JSONException, IOException {



        // Parsing fails, and nothing is updated, when the reply is not JSON or lacks either key.
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        // The value is discarded, but the call still throws when "error_name" is missing, which
        // makes such a reply a parse failure.
        jsonObject.getString("error_name");

        if (error == 0) {

            // The icon follows whether the editor is empty at the time the reply arrives, not when
            // the request was sent.
            if (detailNote.getText().toString().equals("")) {
                notes.setImageResource(R.mipmap.ic_notes_no);
            } else {
                notes.setImageResource(R.mipmap.ic_notes_yes);
            }


            attendeeDAOImplem.setNote(eventDatabase, attendee.getId(), detailNote.getText().toString().trim());
            // The rest shows the result, and needs the screen still open.
            if (!isAdded()) return;
            buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note_done));
            buttonSaveNoteId.setText("DONE");
            buttonSaveNoteId.setTextColor(getResources().getColor(R.color.blanco));

            // The editor closes 500 ms later, so the DONE state is visible briefly first.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    layoutNote.setVisibility(View.GONE);
                }
            }, 500);

            // Closes the keyboard that was left open from typing the note.
            hideSoftKeyboard(getActivity());

        }

    }

    /**
     * Reports an interaction without waiting for a result: both listeners are empty, so failures
     * are silently ignored. The label comes from the `interaction` field, and the user parameter
     * is the viewed attendee's id.
     */
    public void addInteraccion() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "add_interaction");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("user", String.valueOf(attendee.getId()));
                params.put("device", "android");
                params.put("token", tokenShared);
                params.put("text", interaction);

                return params;
            }
        };

        // Requests go through the shared VolleySingleton queue, obtained with the activity as
        // context.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**Esconder el teclado*/
    public static void hideSoftKeyboard(Activity activity) {
        // Uses the window token of the focused view in the activity; with no focused view there
        // is no keyboard to close.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                focus.getWindowToken(), 0);
    }
}
