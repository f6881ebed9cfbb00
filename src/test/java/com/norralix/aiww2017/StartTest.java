package com.norralix.aiww2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import apistub.ApiStandIn;

/** Start: launch, sign-in, event preload and the main screen. */
public class StartTest extends AppTestBase {

    /**
     * Each name is both a key of a seed array and a key in stored(), so that array's length must
     * equal the table's local row count.
     */
    private static final String[] PRELOADED = {"menu", "agenda", "agenda_categories", "roles", "documents",
            "surveys", "sponsor_categories", "documents_folders"};

    /**
     * The rule creates a fresh folder for the LinkedIn profile file in each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void acceptedAttendeeReachesTheMainScreenWithTheEventMenu() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");

        EventDatabase db = EventDatabase.getInstance(RuntimeEnvironment.getApplication());
        int entries = new DAOFactory().createMenuDAOImplem().select(db).size();
        // The menu table must hold more than 20 entries, and the grid adapter must show every one
        // of them.
        assertTrue(entries > 20);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.homeGrid);
        assertTrue(grid.getAdapter().getItemCount() == entries);
        // The agenda is preloaded during sign-in as well, so it is not empty once the main screen
        // is up.
        assertTrue(new DAOFactory().createAgendaDAOImplem().select(db).size() > 0);
    }

    @Test
    public void firstLaunchStoresTheEventAndShowsTheIntro() throws Exception {
        // On a first launch the launcher leads to SlidesActivity, and the event has already been
        // stored by then.
        startLauncher();
        follow(SlidesActivity.class);

        JSONObject event = seed().getJSONObject("event");
        // The stored event is looked up by the seed event's id; its event_code is kept as the
        // access code.
        Meetmap stored = new DAOFactory().createMeetmapDAO().selectMeetmapById(db(), event.getInt("id"));
        assertEquals(event.getString("title"), stored.getTitle());
        assertEquals(event.getString("event_code"), stored.getAccessCode());
    }

    @Test
    public void launchWithoutNetworkOffersToTryAgain() {
        api.stop();
        SplashScreenActivity splash = startLauncher();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains(splash.getString(R.string.try_again_message)));

        api = ApiStandIn.start();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(SlidesActivity.class);
    }

    @Test
    public void launchWithAnEndedSessionOffersToTryAgain() {
        // A stored token together with a first-time flag of 1 sends the launcher along the
        // signed-in path, which with this token also ends on the try-again dialog.
        PreferencesNorralix.setToken(RuntimeEnvironment.getApplication(), "ended-session");
        PreferencesNorralix.setFirstTime(1, RuntimeEnvironment.getApplication());
        SplashScreenActivity splash = startLauncher();

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains(splash.getString(R.string.try_again_message)));
    }

    @Test
    public void introDotsTurnThePagesAndSkipLeadsToTheAccessCode() {
        startLauncher();
        SlidesActivity slides = follow(SlidesActivity.class);
        ViewPager pager = (ViewPager) slides.findViewById(R.id.imageviewPager);
        ImageView third = (ImageView) slides.findViewById(R.id.btn3);

        // Tapping the third dot turns to page index 2 and makes that dot white; tapping the first
        // returns to page 0 and turns it black.
        third.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.ic_circle_white, shadowOf(third.getDrawable()).getCreatedFromResId());
        slides.findViewById(R.id.btn1).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.ic_circle_black, shadowOf(third.getDrawable()).getCreatedFromResId());

        slides.findViewById(R.id.skip_slider).performClick();
        follow(AccessPageActivity.class);
        // Skipping sets the first-time flag to 1 before the access page opens.
        assertEquals(1, PreferencesNorralix.getFirstTime(slides));
    }

    @Test
    public void accessCodeLetsOnlyTheEventCodeThrough() {
        startLauncher();
        follow(SlidesActivity.class).findViewById(R.id.skip_slider).performClick();
        AccessPageActivity access = follow(AccessPageActivity.class);

        type(access, R.id.access_code, "FWS2016");
        // The click handler is called directly, with no view.
        access.accessPage(null);
        assertEquals("Wrong access code", ShadowToast.getTextOfLatestToast());
        // A wrong code only shows a toast, and the access page stays open for another try.
        assertFalse(access.isFinishing());

        type(access, R.id.access_code, "FWS2017");
        access.accessPage(null);
        follow(LoginActivity.class);
    }

    @Test
    public void accessCodeAlsoTakesTheMasterCode() {
        startLauncher();
        follow(SlidesActivity.class).findViewById(R.id.skip_slider).performClick();
        AccessPageActivity access = follow(AccessPageActivity.class);

        // This fixed code opens the login page even though it is not the event's code.
        type(access, R.id.access_code, "*m33tm4ps*");
        access.accessPage(null);
        follow(LoginActivity.class);
    }

    @Test
    public void emailLoginRefusesAWrongPassword() {
        LoginActivity login = loginPage();
        login(login, "laura@example.com", "organizer2");

        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login stores no token, so the saved token stays empty.
        assertEquals("", PreferencesNorralix.getToken(login));
    }

    @Test
    public void loginWhoseJoinCheckIsLostCanBeTriedAgain() throws Exception {
        LoginActivity login = loginPage();
        // Earlier requests are finished first, so the only open requests are the ones this login
        // makes.
        waitForNetwork();
        login(login, "laura@example.com", "organizer1");
        // The API is stopped right after the login reply is delivered, so the follow-up request
        // made after it fails.
        stopApiOnceAReplyWaits();

        waitFor(() -> "No internet found. Check your connection".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is dismissed on failure, which lets the second login below start
        // cleanly.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        api = ApiStandIn.start();
        login(login, "laura@example.com", "organizer1");
        follow(MapNorralixActivity.class);
    }

    @Test
    public void linkedInLoginOfAnAttendeeOpensTheMainScreen() throws Exception {
        // The stub profile is copied with its email changed to an existing attendee's, so the
        // LinkedIn login matches attendee 101.
        JSONObject profile = new JSONObject(read("stubs/linkedin-profile.json"));
        profile.put("emailAddress", "laura@example.com");
        File file = temp.newFile("linkedin-profile.json");
        Files.write(file.toPath(), profile.toString().getBytes(StandardCharsets.UTF_8));
        // The system property points the LinkedIn stub at the edited file, and the finally block
        // clears it so later tests get the default profile.
        System.setProperty("stub.linkedin.profile", file.getPath());
        try {
            LoginActivity login = loginPage();
            login.findViewById(R.id.linkedinLogin).performClick();
            follow(MapNorralixActivity.class);
            assertEquals("101", PreferencesNorralix.getId(login));
        } finally {
            System.clearProperty("stub.linkedin.profile");
        }
    }

    @Test
    public void linkedInRegistrationOpensTheJoinFormFilledFromTheProfile() {
        loginPage().findViewById(R.id.buttonToRegister).performClick();
        follow(RegisterActivity.class).findViewById(R.id.registerLinkedin).performClick();
        JoinActivity join = follow(JoinActivity.class);

        // The join form is filled from the LinkedIn profile asynchronously, so the test waits for
        // the name before checking the other fields.
        waitFor(() -> "Lucía".equals(text(join, R.id.nameJoin)));
        assertEquals("Example Robotics", text(join, R.id.empresaJoin));
        assertEquals("Product Manager", text(join, R.id.cargoJoin));
    }

    @Test
    public void emailRegistrationChecksThePasswordsThenOpensTheJoinForm() {
        loginPage().findViewById(R.id.buttonToRegister).performClick();
        RegisterActivity register = follow(RegisterActivity.class);
        type(register, R.id.mailRegister, "marta@example.com");
        type(register, R.id.passwordRegister, "secret1");
        type(register, R.id.passwordRegister2, "secret2");

        register.register(null);
        // Different passwords are refused with a toast before anything is sent.
        assertEquals(register.getString(R.string.different_password), ShadowToast.getTextOfLatestToast());

        type(register, R.id.passwordRegister2, "secret1");
        register.register(null);
        follow(JoinActivity.class);
        assertTrue(register.isFinishing());
        // A successful registration closes the page and leaves a token stored.
        assertFalse(PreferencesNorralix.getToken(register).isEmpty());
    }

    @Test
    public void recoveredPasswordArrivesByMailAndSignsIn() {
        LoginActivity login = loginPage();
        login.forgot_pw(null);
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        type(forgot, R.id.mailForgot, "laura@example.com");
        forgot.forgotPw(null);

        waitFor(forgot::isFinishing);
        assertEquals("Mail send", ShadowToast.getTextOfLatestToast());
        String mail = api.lastMail("laura@example.com");
        login(login, "laura@example.com", mail.substring(mail.indexOf(": ") + 2));
        follow(MapNorralixActivity.class);
    }

    @Test
    public void recoveryLostOnTheNetworkCanBeSentAgain() {
        loginPage().forgot_pw(null);
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        type(forgot, R.id.mailForgot, "laura@example.com");
        api.stop();
        forgot.forgotPw(null);
        waitFor(() -> "No internet found. Check your connection".equals(ShadowToast.getTextOfLatestToast()));

        api = ApiStandIn.start();
        forgot.forgotPw(null);
        waitFor(forgot::isFinishing);
        assertEquals("Mail send", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics mode is used so the picked photo is drawn as a real bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newAttendeeJoinsWithRolesAPhotoAndEveryField() throws Exception {
        login(loginPage(), "nora@example.com", "newbie1");
        JoinActivity join = follow(JoinActivity.class);
        // The form asks for storage and camera access; the system's prompt stays open meanwhile.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        fillJoinForm(join);
        join.join(null);
        // The last name is still empty after fillJoinForm, so the first join is refused.
        assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());

        type(join, R.id.lastnameJoin, "Vidal");
        join.join(null);
        follow(MapNorralixActivity.class);
        // The new attendee is stored locally under id 103 with the surname and company from the
        // form.
        Attendee me = new DAOFactory().createAttendeeDAO().selectAttendee(db(), 103);
        assertEquals("Vidal", me.getApellido());
        assertEquals("Nora Labs", me.getCompany());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void joinFormBearsEarlyTapsAndALostNetwork() throws Exception {
        login(loginPage(), "nora@example.com", "newbie1");
        // The test waits until the join screen has been queued to start before taking the lock.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        JoinActivity join;
        synchronized (serverStore()) {
            // The stand-in answers nothing meanwhile, so the roles have not come yet.
            join = follow(JoinActivity.class);
            join.join(null);
        }
        assertEquals("Select all roles", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The permission prompt is answered with request code 200 and empty arrays, and the form
        // has to carry on after that.
        join.onRequestPermissionsResult(200, new String[0], new int[0]);

        fillJoinForm(join);
        type(join, R.id.lastnameJoin, "Vidal");
        waitForNetwork();
        join.join(null);
        // The API is stopped right after the first reply to the join is delivered, so the request
        // that follows it fails.
        stopApiOnceAReplyWaits();

        waitFor(() -> join.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress dialog is no longer showing, so the form can be used
        // again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pendingAttendeeMovesOnOnceAccepted() {
        login(loginPage(), "pedro@example.com", "pending1");
        follow(PendingActivity.class);
        waitForNetwork();
        // While the attendee is still pending, the screen starts no other activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        api.accept("pedro@example.com");
        // The screen asks again each time it is made (coming back to it, turning the phone).
        Robolectric.buildActivity(PendingActivity.class).setup();
        follow(MapNorralixActivity.class);
    }

    @Test
    public void pendingAttendeeLogsOutToTheLoginScreen() {
        login(loginPage(), "pedro@example.com", "pending1");
        PendingActivity pending = follow(PendingActivity.class);
        assertFalse(PreferencesNorralix.getToken(pending).isEmpty());

        // Logging out clears the stored token and goes back to the login page.
        pending.findViewById(R.id.logoutPending).performClick();
        follow(LoginActivity.class);
        assertTrue(pending.isFinishing());
        assertEquals("", PreferencesNorralix.getToken(pending));
    }

    @Test
    public void signInStoresTheEventDataLocally() throws Exception {
        signIn("laura@example.com", "organizer1");

        JSONObject seed = seed();
        Map<String, Object> expected = new LinkedHashMap<>();
        // For each preloaded table, the expected value is the length of the seed's array under the
        // same name.
        for (String table : PRELOADED) {
            expected.put(table, seed.getJSONArray(table).length());
        }
        List<Integer> favorites = new ArrayList<>();
        // The favourites are the ids the seed lists for attendee 101, kept in seed order because
        // stored() builds an ordered list.
        JSONArray marked = seed.getJSONObject("favorites").getJSONArray("101");
        for (int i = 0; i < marked.length(); i++) {
            favorites.add(marked.getInt(i));
        }
        expected.put("favorites", favorites);
        // A TreeMap sorts the notes by attendee id, so they compare equal to stored() however the
        // seed orders its keys.
        Map<Integer, String> notes = new TreeMap<>();
        JSONObject written = seed.getJSONObject("notes").getJSONObject("101");
        for (Iterator<String> ids = written.keys(); ids.hasNext(); ) {
            String id = ids.next();
            notes.put(Integer.valueOf(id), written.getString(id));
        }
        expected.put("notes", notes);
        // stored() is polled until it equals the expected map, because preloading may still be
        // going on after the main screen opens.
        waitForValue(expected, StartTest::stored);
    }

    @Test
    public void mainScreenListsTheEventMenuInTheGridAndTheDrawer() throws Exception {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        List<String> names = new ArrayList<>();
        JSONArray menu = seed().getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            names.add(menu.getJSONObject(i).getString("name"));
        }

        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            listed.add((String) drawer.getAdapter().getItem(i));
        }
        assertEquals(names, listed);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.homeGrid);
        waitFor(() -> grid.getChildCount() > 0);
        // The grid may lay out only some of the items, so its visible text is compared with the
        // first names up to its child count.
        assertEquals(String.join("\n", names.subList(0, grid.getChildCount())) + "\n", visibleText(grid));
    }

    /** What the sign-in left in the local tables, keyed as the seed is. */
    private static Map<String, Object> stored() {
        EventDatabase db = db();
        DAOFactory dao = new DAOFactory();
        Map<String, Object> tables = new LinkedHashMap<>();
        tables.put("menu", dao.createMenuDAOImplem().select(db).size());
        tables.put("agenda", dao.createAgendaDAOImplem().select(db).size());
        tables.put("agenda_categories", dao.createCatAgendaDAOImplem().select(db).size());
        tables.put("roles", dao.createRolesDAO().select(db).size());
        tables.put("documents", dao.createDocumentsDAOImplem().select(db).size());
        tables.put("surveys", dao.createSurveysDAOImplem().select(db).size());
        tables.put("sponsor_categories", dao.createCatSponsorsDAOImplem().select(db).size());
        tables.put("documents_folders", dao.createDocumentsFolderDAOImplem().select(db).size());
        List<Integer> favorites = new ArrayList<>();
        Map<Integer, String> notes = new TreeMap<>();
        // Only attendees with favorite set to 1 count as favourites, and only those with a
        // non-empty note count as notes; a null note would throw here.
        for (Attendee a : dao.createAttendeeDAO().select(db)) {
            if (a.getFavorite() == 1) {
                favorites.add(a.getId());
            }
            if (!a.getNote().isEmpty()) {
                notes.put(a.getId(), a.getNote());
            }
        }
        tables.put("favorites", favorites);
        tables.put("notes", notes);
        return tables;
    }

    /** Holds the main looper until the reply to the app's open request has come; then stops the API. */
    private void stopApiOnceAReplyWaits() throws Exception {
        // openRequests() is the set of requests the app has in flight.
        Set<?> open = openRequests();
        // The deadline is 20 s of real time, since this loop runs on the test thread and does not
        // advance the simulated clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The set is locked while it is read because network threads change it at the same
            // time.
            synchronized (open) {
                // A request counts once Volley has delivered a response to it; the main looper
                // does not run during this loop, so the app cannot act on that reply yet.
                if (open.stream().anyMatch(r -> ((Request<?>) r).hasHadResponseDelivered())) {
                    break;
                }
            }
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // Stopping the API now makes any request sent after that reply fail.
        api.stop();
    }

    /** Once the roles have come, chooses a role and each subrole, a photo, the company and the position. */
    private static void fillJoinForm(JoinActivity join) throws Exception {
        Spinner role = (Spinner) join.findViewById(R.id.spinnerRol);
        ListView subroles = (ListView) join.findViewById(R.id.subrolesJoin);
        // The seed has one subrole list per entry of its subroles array, and the form shows one
        // row for each.
        int lists = seed().getJSONArray("subroles").length();
        // The wait covers the role adapter, every subrole row and the name prefilled from the
        // account, so the selections below are not overwritten by late data.
        waitFor(() -> role.getAdapter() != null && subroles.getChildCount() == lists
                && "Nora".equals(text(join, R.id.nameJoin)));
        // The second entry is chosen in the role picker and in each subrole picker.
        role.setSelection(1);
        for (int i = 0; i < lists; i++) {
            ((Spinner) subroles.getChildAt(i).findViewById(R.id.filterRolItem)).setSelection(1);
        }
        pickPhoto(join);
        type(join, R.id.empresaJoin, "Nora Labs");
        type(join, R.id.cargoJoin, "Founder");
    }

    /** Answers the gallery that the photo field opens with a small picture. */
    private static void pickPhoto(JoinActivity join) {
        Uri photo = galleryPicture(join);

        ImageView image = (ImageView) join.findViewById(R.id.imageJoin);
        image.performClick();
        // A queued activity start (the permission prompt, in the join tests) is dropped first, so
        // the next start for a result is the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult gallery = shadowOf(join).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        shadowOf(join).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The test waits until the picked picture is shown as a bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static EventDatabase db() {
        return EventDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private static JSONObject seed() throws Exception {
        // The stub.seed system property can name a different seed file; otherwise
        // stubs/api/seed.json is read.
        return new JSONObject(read(System.getProperty("stub.seed", "stubs/api/seed.json")));
    }

    private static String read(String path) throws Exception {
        // Relative paths are read from the working directory and decoded as UTF-8.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
