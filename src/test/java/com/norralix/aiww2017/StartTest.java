package com.norralix.aiww2017;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.sqlite.EventDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start: launch, sign-in, event preload and the main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void acceptedAttendeeReachesTheMainScreenWithTheEventMenu() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");

        EventDatabase db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
        int entries = new DAOFactory().createMenuDAOImplem().select(db).size();
        assertTrue(entries > 20);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.homeGrid);
        assertTrue(grid.getAdapter().getItemCount() == entries);
        assertTrue(new DAOFactory().createAgendaDAOImplem().select(db).size() > 0);
    }
}
