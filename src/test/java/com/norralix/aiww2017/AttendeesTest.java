package com.norralix.aiww2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonObject;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import apistub.ApiStandIn;

/** Attendees: list, bubble map and bubble layout, filter, search, profile pages and the attendee sections. */
public class AttendeesTest extends AppTestBase {

    private static final String JOHN = "John Smith";

    @Test
    public void exploreListsTheAttendeesFiltersClearsAndOpensAProfile() {
        // Rows come in pairs, name then company, because rows writes each TextView on its own
        // line.
        MapNorralixActivity main = signInLaura();
        openSection(main, "explore");
        ListView list = (ListView) main.findViewById(R.id.listMapExplore);
        View strip = main.findViewById(R.id.layoutFilterList);
        // Sponsors, exhibitors and deactivated accounts are left out.
        waitForValue("Laura Martin\nFuture Works\nAna Torres\nNimbus Soft\nDavid Chen\nDeep Lines\nMaria Rossi\n"
                + "Salute Apps\nJohn Smith\nNimbus Soft\nSara Lee\nLee Ventures\nEva Novak\nTech Daily\n", () -> rows(list));

        // Position 1 in the second subrole group is the one the strip then shows as "AI".
        FilterAttendeeActivity filter = openFilter(main);
        subrole(filter, 1).setSelection(1);
        apply(main, filter);
        assertEquals("Eva Novak\nTech Daily\nSara Lee\nLee Ventures\nDavid Chen\nDeep Lines\n", rows(list));
        assertEquals("AI\n", rows(strip));

        // Clearing hides the strip and shows the whole list again, but in the reverse of the order
        // the first load gave; both orders are asserted.
        strip.findViewById(R.id.hideFilters).performClick();
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals("Eva Novak\nTech Daily\nSara Lee\nLee Ventures\nJohn Smith\nNimbus Soft\nMaria Rossi\nSalute Apps\n"
                + "David Chen\nDeep Lines\nAna Torres\nNimbus Soft\nLaura Martin\nFuture Works\n", rows(list));
        filter = openFilter(main);
        // The cleared subrole is back at position 0 on reopening, so clearing also resets the
        // stored choice, not just the list.
        assertEquals(0, subrole(filter, 1).getSelectedItemPosition());
        // Leaves through the up action, so no new filter is applied; close still passes on
        // whatever result the screen set.
        close(main, filter, android.R.id.home);

        tapRow(list, JOHN);
        DetailAttendeeActivity profile = follow(DetailAttendeeActivity.class);
        // The title holds only the first name, while the page's name field holds the full name.
        assertEquals("John", profile.getTitle().toString());
        View page = page(profile);
        assertEquals(JOHN + "|Attendee|Product Manager on Nimbus Soft", text(page, R.id.nombreDetail) + "|"
                + text(page, R.id.roleDetail) + "|" + text(page, R.id.cargo_empresaDetail));
    }

    @Test
    public void filterNeedsTheRoleAndEveryChosenSubroleAndSortsByRecencyOrScore() {
        MapNorralixActivity main = signInLaura();
        openSection(main, "explore");
        ListView list = (ListView) main.findViewById(R.id.listMapExplore);
        waitFor(() -> list.getAdapter().getCount() > 0);

        FilterAttendeeActivity filter = openFilter(main);
        // Role position 1 is "Attendee", as the check after reopening shows.
        role(filter).setSelection(1);
        apply(main, filter);
        // Latest: the higher order value first.
        assertEquals("Sara Lee\nLee Ventures\nJohn Smith\nNimbus Soft\n", rows(list));

        // Reopening keeps the applied role, so the restored screen reflects the last applied
        // filter.
        filter = openFilter(main);
        assertEquals("Attendee", role(filter).getSelectedItem());
        filter.findViewById(R.id.buttonSuggest).performClick();
        apply(main, filter);
        // Suggested: the higher score first.
        assertEquals("John Smith\nNimbus Soft\nSara Lee\nLee Ventures\n", rows(list));

        filter = openFilter(main);
        filter.findViewById(R.id.buttonLast).performClick();
        close(main, filter, android.R.id.home);
        // A sort tapped but not applied is dropped: the log below shows "S" again.
        filter = openFilter(main);
        // The Suggest button still has the R.color.blanco text colour after the unapplied tap on
        // Latest.
        assertEquals(ContextCompat.getColor(filter, R.color.blanco),
                ((Button) filter.findViewById(R.id.buttonSuggest)).getCurrentTextColor());
        // Position 2 in the first subrole group is "Finance"; the strip then lists the role and
        // this subrole.
        subrole(filter, 0).setSelection(2);
        apply(main, filter);
        assertEquals("Sara Lee\nLee Ventures\n", rows(list));
        assertEquals("Attendee\nFinance\n", rows(main.findViewById(R.id.layoutFilterList)));

        filter = openFilter(main);
        assertEquals("Finance", subrole(filter, 0).getSelectedItem());
        // Role 0 takes the role out of the filter, so only the two subroles decide which rows
        // stay.
        role(filter).setSelection(0);
        subrole(filter, 0).setSelection(1);
        subrole(filter, 1).setSelection(1);
        apply(main, filter);
        // Software and AI: Ana and Laura lack AI, Sara and Eva lack Software.
        assertEquals("David Chen\nDeep Lines\n", rows(list));
        // The log entries are sent over the network, so every request must finish before the log
        // is read.
        waitForNetwork();
        // One entry per applied filter: four applies give four entries, in the order they were
        // applied; the screen closed through up adds none.
        assertEquals(Arrays.asList("L;1;", "S;1;", "S;1;12", "S;;11;21"), logged("filter", "filter"));
        assertEquals("S;;Software;AI", logged("filter", "filter_text").get(3));
    }

    @Test
    public void aScrolledSubroleListAppliesEachChoiceToItsOwnGroup() {
        MapNorralixActivity main = signInLaura();
        openSection(main, "explore");
        ListView list = (ListView) main.findViewById(R.id.listMapExplore);
        waitFor(() -> list.getAdapter().getCount() > 0);

        FilterAttendeeActivity filter = openFilter(main);
        ListView groups = (ListView) filter.findViewById(R.id.filterSubroles);
        // Room for one group only, scrolled down to the second one.
        LinearLayout.LayoutParams room = (LinearLayout.LayoutParams) groups.getLayoutParams();
        // The list gets the height of one group row; weight 0 is needed, since a weighted child in
        // a LinearLayout gets a share of the free space and the fixed height would not hold.
        room.height = groups.getChildAt(0).getHeight();
        room.weight = 0;
        groups.setLayoutParams(room);
        groups.setSelection(1);
        // Lets the layout pass run, so the scroll takes effect before the first visible position
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child 0 of the list now shows group 1, so this choice must reach group 1 and not the
        // group at child index 0.
        assertEquals(1, groups.getFirstVisiblePosition());
        ((Spinner) groups.getChildAt(0).findViewById(R.id.filterRolItem)).setSelection(1);
        apply(main, filter);
        assertEquals("Eva Novak\nTech Daily\nSara Lee\nLee Ventures\nDavid Chen\nDeep Lines\n", rows(list));
        assertEquals("AI\n", rows(main.findViewById(R.id.layoutFilterList)));

        // Reopened at full height, group 0 keeps position 0 and group 1 shows the choice.
        filter = openFilter(main);
        assertEquals(0, subrole(filter, 0).getSelectedItemPosition());
        assertEquals("AI", subrole(filter, 1).getSelectedItem());
    }

    @Test
    public void bubbleMapPlacesTheAttendeesAroundTheLogoAndTapsOpenThem() throws Exception {
        MapNorralixActivity main = signInLaura();
        openSection(main, "explore");
        shadowOf(main).clickMenuItem(R.id.change_to_bubbles);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu action swaps the section's fragment in content_frame for the bubble map
        // fragment.
        Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(section instanceof MapMapFragment);
        GoogleMap map = map(section);
        // This list gives the bubble count, and its order matches the order of positions.json, so
        // attendee i sits at place i.
        List<Attendee> people = new DAOFactory().createAttendeeDAO().onlyAttendees(db());
        JSONArray places = positions();
        // The background, the logo and one bubble per attendee.
        waitFor(() -> map.getGroundOverlays().size() == people.size() + 2);

        for (int i = 0; i < people.size(); i++) {
            // overlayAt looks the overlay up by its centre, within 1e-4 degrees.
            LatLngBounds bubble = overlayAt(map, place(places, i)).getBounds();
            // 70 hundredths of a degree wide: the size ranges.json gives for under 21 attendees.
            assertEquals(0.70, bubble.northeast.longitude - bubble.southwest.longitude, 1e-4);
        }
        // The logo is centred at latitude 3.2 and longitude 4.55 and is 2.5 degrees tall.
        LatLngBounds logo = overlayAt(map, new LatLng(3.2, 4.55)).getBounds();
        assertEquals(2.5, logo.northeast.latitude - logo.southwest.latitude, 1e-4);

        // A click at an attendee's place opens that attendee's profile, so the click test matches
        // points to bubbles.
        map.performMapClick(place(places, indexOf(people, 113)));
        DetailAttendeeActivity profile = follow(DetailAttendeeActivity.class);
        assertEquals(JOHN, text(page(profile), R.id.nombreDetail));
        map.performMapClick(new LatLng(3.2, 4.55));
        assertOpensWeb();

        FilterAttendeeActivity filter = openFilter(main);
        role(filter).setSelection(2);
        apply(main, filter);
        // Role 2 is "Speaker": three bubbles stay, plus the background and the logo, five overlays
        // in all.
        waitFor(() -> map.getGroundOverlays().size() == 3 + 2);
        assertEquals("Speaker\n", rows(main.findViewById(R.id.layoutFilterBubbles)));

        // Switching back puts the list fragment in the same frame again.
        shadowOf(main).clickMenuItem(R.id.change_to_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapExploreFragment);
    }

    @Test
    public void bubbleMapKeepsItsZoomOnlyWhileShown() {
        MapNorralixActivity main = signInLaura();
        openSection(main, "explore");
        shadowOf(main).clickMenuItem(R.id.change_to_bubbles);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        waitFor(() -> map.getGroundOverlays().size() > 2);

        // While the bubble map is the shown section, a zoom to 12 is set back to 7 within 50 ms of
        // looper time.
        map.moveCamera(CameraUpdateFactory.zoomTo(12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(7, map.getCameraPosition().zoom, 1e-4);

        // Once another section is shown, the same map object keeps the zoom it is given.
        openSection(main, "speakers");
        map.moveCamera(CameraUpdateFactory.zoomTo(12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(12, map.getCameraPosition().zoom, 1e-4);
    }

    @Test
    public void bubbleMapResetBeforeTheFilteredBubblesArriveShowsOnlyTheResetOnes() {
        MapNorralixActivity main = signInLaura();
        openSection(main, "explore");
        shadowOf(main).clickMenuItem(R.id.change_to_bubbles);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        int people = new DAOFactory().createAttendeeDAO().onlyAttendees(db()).size();
        waitFor(() -> map.getGroundOverlays().size() == people + 2);

        // The result is passed back by hand here, not through apply, because close idles the
        // looper, and that would let the filtered bubbles arrive before the reset.
        FilterAttendeeActivity filter = openFilter(main);
        role(filter).setSelection(2);
        shadowOf(filter).clickMenuItem(R.id.filter_attendee);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Reset at once, while the filtered map's pictures are still being fetched.
        main.findViewById(R.id.hideFiltersBubbles).performClick();
        // The map's tasks run one after the other: once this one has run, all of theirs are done.
        final boolean[] done = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
        // Runs what the finished tasks posted to the main thread, so any late filtered results
        // would be applied before the count.
        shadowOf(Looper.getMainLooper()).idle();
        // The full count again, not 3 + 2: the filtered results that came after the reset did not
        // replace the reset bubbles.
        assertEquals(people + 2, map.getGroundOverlays().size());
    }

    @Test
    public void bubbleLayoutOpensAProfileOrTheEventWebAndRedrawsFiltered() throws Exception {
        MapNorralixActivity main = signInLaura();
        openSection(main, "meetmap");
        FrameLayout board = (FrameLayout) main.findViewById(R.id.meetmapLayout);
        // Built in the order select returns, which must be the order the board uses for places, so
        // indexOf points at the matching entry in positions.json.
        List<Attendee> people = new ArrayList<>();
        for (Attendee attendee : new DAOFactory().createAttendeeDAO().select(db())) {
            if (attendee.getSponsor() == 0) {
                people.add(attendee);
            }
        }
        // One bubble per attendee who is not a sponsor, then the event logo.
        assertEquals(people.size() + 1, board.getChildCount());
        // Each bubble view has the attendee's id as its view id.
        View john = board.findViewById(113);
        JSONObject place = positions().getJSONObject(indexOf(people, 113));
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) john.getLayoutParams();
        // Compared as one string, so a failure shows the x margin, the y margin and the width
        // together: the margins are the x and y of positions.json and the width is 70.
        assertEquals(place.getInt("x") + "," + place.getInt("y") + " " + 70, at.leftMargin + "," + at.topMargin + " " + at.width);

        john.performClick();
        DetailAttendeeActivity profile = follow(DetailAttendeeActivity.class);
        assertEquals(JOHN, text(page(profile), R.id.nombreDetail));
        // The logo is added after every bubble, so it is the last child of the board.
        board.getChildAt(board.getChildCount() - 1).performClick();
        assertOpensWeb();

        FilterAttendeeActivity filter = openFilter(main);
        role(filter).setSelection(2);
        apply(main, filter);
        // Three speakers plus the logo; attendee 106 is one of the bubbles that stay.
        assertEquals(3 + 1, board.getChildCount());
        assertEquals(View.VISIBLE, board.findViewById(106).getVisibility());
        assertEquals("Speaker\n", rows(main.findViewById(R.id.layoutFilterBubbles)));
    }

    @Test
    public void searchMatchesNameCompanyOrPositionAndClearShowsEveryone() {
        MapNorralixActivity main = signInLaura();
        shadowOf(main).clickMenuItem(R.id.search_attendee);
        SearchActivity search = follow(SearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.listSearch);

        // The rows are read right after type with no looper idle, so the list must be filtered
        // during setText; "NIMBUS" against "Nimbus Soft" shows the match ignores case.
        type(search, R.id.attendeeSearch, "NIMBUS");
        assertEquals("Ana Torres\nNimbus Soft\nJohn Smith\nNimbus Soft\n", rows(list));
        // "founder" is in no row's text, so this match comes from the position field.
        type(search, R.id.attendeeSearch, "founder");
        assertEquals("Maria Rossi\nSalute Apps\n", rows(list));
        type(search, R.id.attendeeSearch, "sara");
        assertEquals("Sara Lee\nLee Ventures\n", rows(list));

        search.findViewById(R.id.removeAttendeeSearch).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.attendeeSearch)).getText().toString());
        // After clearing, every attendee in the database is listed, sponsors and exhibitors
        // included, since the count comes from select and not onlyAttendees.
        assertEquals(new DAOFactory().createAttendeeDAO().select(db()).size(), list.getAdapter().getCount());
    }

    @Test
    public void profilePagesTurnAroundAndOfferMessageAndMeeting() {
        DetailAttendeeActivity profile = johnsProfile();

        // page is read again after each turn, because the pager's current item changes.
        page(profile).findViewById(R.id.nextAttendee).performClick();
        // One step on from id 113; the title again holds only the first name.
        assertEquals("Sara", profile.getTitle().toString());
        page(profile).findViewById(R.id.nextAttendee).performClick();
        page(profile).findViewById(R.id.nextAttendee).performClick();
        // Past the last attendee comes the first, and back again.
        assertEquals("Laura Martin", text(page(profile), R.id.nombreDetail));
        page(profile).findViewById(R.id.previousAttendee).performClick();
        assertEquals("Eva Novak", text(page(profile), R.id.nombreDetail));
        page(profile).findViewById(R.id.previousAttendee).performClick();
        page(profile).findViewById(R.id.previousAttendee).performClick();
        View page = page(profile);
        assertEquals(JOHN, text(page, R.id.nombreDetail));

        page.findViewById(R.id.detailMessages).performClick();
        // The message screen gets the attendee id as "idUser", the meeting screen as "user".
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(113, message.getIntExtra("idUser", 0));
        page.findViewById(R.id.meeting_button).performClick();
        Intent meeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendMeetingActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals(113, meeting.getIntExtra("user", 0));
    }

    @Test
    public void favoriteAndNoteAreStoredHereAndOnTheServer() {
        DetailAttendeeActivity profile = johnsProfile();
        View page = page(profile);
        ImageButton favorite = (ImageButton) page.findViewById(R.id.detailFavorite);

        favorite.performClick();
        // Lets 500 ms of delayed main-thread work run before waiting for the icon to change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> icon(favorite) == R.mipmap.ic_favorites_yes);
        assertEquals(1, john().getFavorite());
        // The signed-in user's server favourites began with 105 and 108; the tap adds 113 at the
        // end and the second tap removes it.
        assertEquals("[105, 108, 113]", server("favorites").toString());
        favorite.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> icon(favorite) == R.mipmap.ic_favorites_no);
        assertEquals(0, john().getFavorite());
        assertEquals("[105, 108]", server("favorites").toString());

        // The note has spaces at both ends; the local database and the server both keep it
        // trimmed.
        Button save = openNote(profile, page, " Met at lunch ");
        save.performClick();
        // The save button shows "DONE" once the server has answered.
        waitFor(() -> "DONE".equals(save.getText().toString()));
        assertEquals("Met at lunch", john().getNote());
        assertEquals("Met at lunch", ((Map<?, ?>) server("notes")).get(113));
        assertEquals(R.mipmap.ic_notes_yes, icon(page.findViewById(R.id.detailNote)));
        // The note box hides 500 ms after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, page.findViewById(R.id.layoutNote).getVisibility());
    }

    @Test
    public void aNoteSavedWithNoFocusedViewIsStored() {
        DetailAttendeeActivity profile = johnsProfile();
        View page = page(profile);
        // Unlike openNote, no view is given the focus, so saving must not rely on a focused view.
        page.findViewById(R.id.detailNote).performClick();
        ((EditText) page.findViewById(R.id.detail_note)).setText("Met at lunch");
        Button save = (Button) page.findViewById(R.id.button_save_note_id);
        assertNull(profile.getCurrentFocus());

        save.performClick();
        waitFor(() -> "DONE".equals(save.getText().toString()));
        assertEquals("Met at lunch", john().getNote());
    }

    @Test
    public void withoutTheServerFavoriteAndNoteSayNoConnectionAndKeepTheirState() {
        DetailAttendeeActivity profile = johnsProfile();
        View page = page(profile);
        ImageButton favorite = (ImageButton) page.findViewById(R.id.detailFavorite);
        String noInternet = profile.getString(R.string.no_internet);
        // Stopped before any tap, so both the favourite and the note requests fail.
        api.stop();

        favorite.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> noInternet.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the favourite button is shown again, its spinner hidden and its icon
        // unchanged; the local database keeps 0.
        assertEquals(View.VISIBLE, favorite.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.spin_kit_favorites).getVisibility());
        assertEquals(R.mipmap.ic_favorites_no, icon(favorite));
        assertEquals(0, john().getFavorite());

        // Clears the earlier toast, so the check below can only pass on the note's own toast.
        ShadowToast.reset();
        Button save = openNote(profile, page, "Met at lunch");
        save.performClick();
        // The failed save shows "ERROR" with the button disabled, then "SAVE" and enabled again
        // one second later; the local note stays empty.
        waitFor(() -> "ERROR".equals(save.getText().toString()));
        assertFalse(save.isEnabled());
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("SAVE", save.getText().toString());
        assertTrue(save.isEnabled());
        assertEquals("", john().getNote());
        api = ApiStandIn.start(); // for the stop after each test
    }

    @Test
    public void favoritesAndNotesListTheMarkedAttendees() {
        MapNorralixActivity main = signInLaura();
        View frame = main.findViewById(R.id.content_frame);

        openSection(main, "favorites");
        waitForValue("Ana Torres\nNimbus Soft\nAcme Cloud\nAcme Cloud\n", () -> rows(frame));
        openSection(main, "notes");
        // The notes section shows the attendee's name with the note text on the line under it.
        waitForValue("David Chen\nAsk about the AI workshop next year\n", () -> rows(frame));
    }

    @Test
    public void speakersDelegatesCompaniesExhibitorsAndSponsorsShowTheirLists() {
        MapNorralixActivity main = signInLaura();
        View frame = main.findViewById(R.id.content_frame);

        openSection(main, "speakers");
        waitForValue("Ana Torres\nNimbus Soft\nDavid Chen\nDeep Lines\nMaria Rossi\nSalute Apps\n", () -> rows(frame));
        openSection(main, "delegates");
        waitForValue("Laura Martin\nFuture Works\nJohn Smith\nNimbus Soft\nSara Lee\nLee Ventures\n"
                + "Tom Brown\nBrown Systems\nEva Novak\nTech Daily\n", () -> rows(frame));
        openSection(main, "companies");
        // Companies come in alphabetical order, each only once.
        waitForValue("Acme Cloud\nBeta Bank\nBrown Systems\nDeep Lines\nDelta Devices\nEpsilon Labs\nFuture Works\n"
                + "Gamma Health\nLee Ventures\nNimbus Soft\nSalute Apps\nTech Daily\n", () -> rows(frame));
        openSection(main, "exhibitors");
        waitForValue("Delta Devices\nEpsilon Labs\n", () -> rows(frame));
        openSection(main, "sponsors");
        // Sponsors come as a level heading followed by that level's sponsor.
        waitForValue("Gold\nAcme Cloud\nSilver\nBeta Bank\nBronze\nGamma Health\n", () -> rows(frame));
    }

    @Test
    public void aRowReusedForAnExhibitorWithoutPhotoKeepsTheDefaultAvatar() {
        // Done before sign-in, so the data the app downloads already has the empty photo.
        removeServerPhoto(111);
        MapNorralixActivity main = signInLaura();
        openSection(main, "exhibitors");
        final ListView list = (ListView) main.findViewById(R.id.listMapExhibitor);
        // Waits until both rows are laid out and the second row's photo has loaded as a bitmap.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return list.getChildCount() == 2 && photo(list.getChildAt(1)).getDrawable() instanceof BitmapDrawable;
        });

        // Epsilon's photo is asked for anew, and the row is reused for Delta before it comes.
        String epsilon = ((Attendee) list.getAdapter().getItem(1)).getImg();
        // Dropped from Picasso's cache, so building the row for item 1 starts a new fetch that is
        // still pending.
        Picasso.with(main).invalidate(epsilon);
        // The row is made for item 1 and then reused for item 0 before the fetch returns; item 0
        // must end up with the default avatar and not the late photo.
        View row = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, row, list);
        // Finishes the pending fetch of the same url, so the earlier request on the row has come
        // too before the check.
        waitForPicture(main, epsilon);
        assertEquals("Delta Devices\n", visibleText(row));
        assertEquals(R.mipmap.ic_flat_avatar, shadowOf(photo(row).getDrawable()).getCreatedFromResId());
    }

    /** Signs in as the organiser, with no filter choice kept from an earlier run (as in a new process). */
    private static MapNorralixActivity signInLaura() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        // These statics belong to FilterAttendeeActivity and outlive a test in the same JVM;
        // newProcess clears only the database, Volley and snackbar singletons, so they are reset
        // here.
        FilterAttendeeActivity.rolePosition = 0;
        FilterAttendeeActivity.suggestedSelectedFinal = false;
        Arrays.fill(FilterAttendeeActivity.subrolesPosition, 0);
        return main;
    }

    /** John's profile, opened from his row in the attendee list. */
    private static DetailAttendeeActivity johnsProfile() {
        MapNorralixActivity main = signInLaura();
        openSection(main, "explore");
        ListView list = (ListView) main.findViewById(R.id.listMapExplore);
        waitFor(() -> list.getAdapter().getCount() > 0);
        tapRow(list, JOHN);
        DetailAttendeeActivity profile = follow(DetailAttendeeActivity.class);
        waitForNetwork();
        return profile;
    }

    /** Opens the note box, types the note, and returns its save button; the note field has the focus. */
    private static Button openNote(DetailAttendeeActivity profile, View page, String note) {
        page.findViewById(R.id.detailNote).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutNote).getVisibility());
        EditText field = (EditText) page.findViewById(R.id.detail_note);
        field.setText(note);
        // Robolectric's window has no focus of its own, so the field is made the focused view.
        shadowOf(profile).setCurrentFocus(field);
        return (Button) page.findViewById(R.id.button_save_note_id);
    }

    /** Taps the section's filter action and waits until the filter screen has restored its choices. */
    private static FilterAttendeeActivity openFilter(MapNorralixActivity main) {
        // follow builds the filter screen from the intent the main activity started.
        shadowOf(main).clickMenuItem(R.id.map_filtrar);
        FilterAttendeeActivity filter = follow(FilterAttendeeActivity.class);
        ListView subroles = (ListView) filter.findViewById(R.id.filterSubroles);
        // subrole reaches a group by child index, so every group row must be laid out first; the
        // count of groups is the subrole list loaded at the splash screen.
        waitFor(() -> subroles.getChildCount() == SplashScreenActivity.subroleArrayList.size());
        // Gives the spinners time to be set back to the stored choices before a test reads or
        // changes them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return filter;
    }

    /**
     * Applies by the filter action, which ends the screen with the chosen filter as its result.
     */
    private static void apply(MapNorralixActivity main, FilterAttendeeActivity filter) {
        close(main, filter, R.id.filter_attendee);
    }

    /** Taps an action that closes the filter screen and hands its result back to the section that asked. */
    private static void close(MapNorralixActivity main, FilterAttendeeActivity filter, int action) {
        shadowOf(filter).clickMenuItem(action);
        // Confirms the action ended the screen, so its result code and intent are final.
        assertTrue(filter.isFinishing());
        // The request the main activity made is needed so receiveResult can route the result to
        // it.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Runs the work the result triggers, such as reloading the list, before the test checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Spinner role(FilterAttendeeActivity filter) {
        return (Spinner) filter.findViewById(R.id.filterRol);
    }

    private static Spinner subrole(FilterAttendeeActivity filter, int group) {
        // getChildAt counts laid-out children, not adapter positions; the two match only while the
        // list is not scrolled.
        ListView rows = (ListView) filter.findViewById(R.id.filterSubroles);
        return (Spinner) rows.getChildAt(group).findViewById(R.id.filterRolItem);
    }

    /** The map the section draws on, once the map fragment has handed it over. */
    private static GoogleMap map(Fragment section) {
        // One-slot array, because the callback's lambda cannot assign a local variable.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) section.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map is handed over through a callback on the main looper, so the looper must run
        // until it arrives.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The overlay centred on that point. */
    private static GroundOverlay overlayAt(GoogleMap map, LatLng point) {
        for (GroundOverlay overlay : map.getGroundOverlays()) {
            LatLng centre = overlay.getBounds().getCenter();
            // Matches both coordinates within 1e-4 degrees; the first overlay that matches is
            // returned.
            if (Math.abs(centre.latitude - point.latitude) < 1e-4 && Math.abs(centre.longitude - point.longitude) < 1e-4) {
                return overlay;
            }
        }
        throw new AssertionError("no overlay centred on " + point);
    }

    /** Place i of assets/positions.json on the map: hundredths of a degree, y as latitude. */
    private static LatLng place(JSONArray places, int i) throws Exception {
        // For example {"x":250,"y":120} becomes latitude 1.2, longitude 2.5.
        return new LatLng(places.getJSONObject(i).getInt("y") / 100.0, places.getJSONObject(i).getInt("x") / 100.0);
    }

    private static JSONArray positions() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("positions.json")) {
            // The \A delimiter makes the whole stream one token; an empty file would make next
            // throw NoSuchElementException.
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * The position within the given list, which must be built in the order the app places the
     * bubbles.
     */
    private static int indexOf(List<Attendee> people, int id) {
        for (int i = 0; i < people.size(); i++) {
            if (people.get(i).getId() == id) {
                return i;
            }
        }
        throw new AssertionError("no attendee " + id);
    }

    private static void assertOpensWeb() {
        // Takes the next started activity off the queue; if none was started it is null and the
        // next line fails with a NullPointerException.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://events.example/"), web.getData());
    }

    /** The profile page the pager shows. */
    private static View page(DetailAttendeeActivity profile) {
        ViewPager pager = (ViewPager) profile.findViewById(R.id.viewPagerDetail);
        // Takes the fragment of the current page from the adapter and returns its root view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static ImageView photo(View exhibitorRow) {
        return (ImageView) exhibitorRow.findViewById(R.id.itemImageSponsor);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View button) {
        // Robolectric's shadow gives the resource id the drawable was loaded from, or 0 if it was
        // not made from a resource.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private static EventDatabase db() {
        // The same singleton the app uses within a test, since newProcess clears it only between
        // tests.
        return EventDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Attendee john() {
        // Read from the local database, not the server, so it shows what the app stored.
        return new DAOFactory().createAttendeeDAO().selectAttendee(db(), 113);
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(ListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built anew with no view to reuse; the built row, not an on-screen child,
            // is passed to performItemClick.
            View row = adapter.getView(i, null, list);
            if (visibleText(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** The texts shown, with every row of each list as its adapter makes it (as seen scrolling through). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String rows(View view) {
        // A view that is not visible gives nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // RecyclerView and AdapterView are both ViewGroups, so they are checked first; otherwise
        // only their laid-out children would be read.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // A new holder for each position, bound as if scrolled to it; an adapter that is
                // not set gives no rows.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                text.append(rows(holder.itemView));
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                text.append(rows(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof TextView) {
            // Buttons and edit fields are TextViews too, so their texts are included.
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The signed-in user's entry in the stand-in's favorites or notes. */
    private Object server(String field) {
        synchronized (serverStore()) {
            return ((Map<?, ?>) serverState(field)).get(101);
        }
    }

    /** The values of one key over the stand-in's log entries of that kind, in arrival order. */
    @SuppressWarnings("unchecked")
    private List<String> logged(String kind, String key) {
        List<String> values = new ArrayList<>();
        synchronized (serverStore()) {
            for (JsonObject entry : (List<JsonObject>) serverState("log")) {
                if (kind.equals(entry.get("kind").getAsString())) {
                    values.add(entry.get(key).getAsString());
                }
            }
        }
        return values;
    }
}
