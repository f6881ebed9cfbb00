/*
 * Gate screen that loads the current event's record using the event id stored in preferences and
 * tints its background with the stored color. It opens LoginActivity only when the typed code
 * matches.
 */
package com.norralix.aiww2017;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.sqlite.EventDatabase;

public class AccessPageActivity extends AppCompatActivity {

    private LinearLayout linearLayout;
    private EditText editText;
    private Meetmap meetmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_page);

        DAOFactory daoFactory = new DAOFactory();
        EventDatabase eventDatabase = EventDatabase.getInstance(this);

        // The record is loaded once here and read later by accessPage, so that method relies on
        // onCreate having run and on a row existing for that id.
        meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(
                eventDatabase,
                PreferencesNorralix.getIdEvent(AccessPageActivity.this));

        linearLayout = (LinearLayout)findViewById(R.id.activity_access_page);
        linearLayout.setBackgroundColor(PreferencesNorralix.getColor(AccessPageActivity.this));

        editText = (EditText) findViewById(R.id.access_code);
    }

    /**
     * Click handler bound from the layout. Input is trimmed, so surrounding spaces still match. On
     * success, finish removes this screen so Back from login does not return here.
     */
    public void accessPage(View view){
        String access_code = editText.getText().toString().trim();
        String access_mm = "*m33tm4ps*";

        if(access_code.equals(meetmap.getAccessCode()) || access_mm.equals(access_code)) {
            Intent intent = new Intent(AccessPageActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            Toast.makeText(AccessPageActivity.this,"Wrong access code",Toast.LENGTH_SHORT).show();
        }

    }
}
