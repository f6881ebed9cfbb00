/*
 * Robolectric tests that sign in, open one content section of the main activity at a time and
 * check three things: what the section shows, what a tap starts (a download, a view intent or a
 * follow-up activity) and what reaches the server's log. The screens are driven through helpers
 * inherited from AppTestBase. The local tap helper finds a laid-out list row by its visible text.
 * The logged helper searches a copy of the server's log taken under the server store's lock.
 * Claims about sent messages and page visits are therefore checked on the server side, not inside
 * the app.
 */
package com.norralix.aiww2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiStandIn;


/** Content sections: documents, surveys, polls and Q&A, contact and social networks. */
public class ContentTest extends AppTestBase {

    @Test
    public void documentsListLooseFilesAndFoldersAndATapDownloadsTheFile() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "documents");

        View frame = main.findViewById(R.id.content_frame);
        String shown = visibleText(frame);
        assertTrue(shown, shown.contains("Welcome pack") && shown.contains("Venue plan"));
        assertTrue(shown, shown.contains(main.getString(R.string.documents_folders))
                && shown.contains("Presentations") && shown.contains("Guides"));
        // A document that belongs to a folder must not be listed at the top level; this title is
        // one of the Presentations folder's documents, as the next test shows.
        assertFalse(shown, shown.contains("Opening keynote slides"));

        tap((RecyclerView) main.findViewById(R.id.recycler_documents), "Welcome pack");
        // The tap must enqueue exactly one request with the download service and nothing else.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("Welcome pack", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getUri().toString().endsWith("welcome-pack.pdf"));
        // The saved file keeps the name of the served file.
        assertEquals("welcome-pack.pdf", shadowOf(request).getDestination().getLastPathSegment());
        // The visit is logged after the tap returns, so the test polls; logged matches
        // page=document and content=301 key by key.
        waitFor(() -> logged("access", "page", "document", "content", "301"));
    }

    @Test
    public void aFolderOpensItsOwnDocuments() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "documents");

        tap((RecyclerView) main.findViewById(R.id.recycler_documents_folder), "Presentations");
        MapDocumentsActivity folder = follow(MapDocumentsActivity.class);
        assertEquals("Presentations", folder.getTitle().toString());
        String shown = visibleText(folder.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Opening keynote slides") && shown.contains("Cloud workshop handout"));
        // Top-level documents must not show up on the folder screen.
        assertFalse(shown, shown.contains("Welcome pack") || shown.contains("Attendee guide"));
    }

    @Test
    public void documentSearchFiltersByNameAndEmptyClearsIt() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "documents");

        main.findViewById(R.id.menu_doc_search).performClick();
        final MapDocumentsSearchActivity search = follow(MapDocumentsSearchActivity.class);
        final View list = search.findViewById(R.id.recycler_docs_search);
        final View close = search.findViewById(R.id.search_agenda_close);
        // The close button stays hidden while the field is empty.
        assertEquals(View.GONE, close.getVisibility());

        // The padding and upper case are deliberate: the assertions below only pass if the filter
        // trims the query and ignores case.
        type(search, R.id.search_agenda_edittext, " GUIDE ");
        // Filtering is not immediate, so the test waits for a non-matching name to disappear
        // before checking the rest.
        waitFor(() -> !visibleText(list).contains("Welcome pack"));
        assertTrue(visibleText(list).contains("Attendee guide"));
        assertFalse(visibleText(list).contains("Code of conduct"));
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        waitFor(() -> visibleText(list).contains("Welcome pack"));
        // After clearing, documents from inside folders are listed again, so the search covers
        // folder contents too.
        assertTrue(visibleText(list).contains("Opening keynote slides"));
        assertEquals("", ((EditText) search.findViewById(R.id.search_agenda_edittext)).getText().toString());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void aSurveyOpensItsLink() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "surveys");

        String shown = visibleText(main.findViewById(R.id.content_frame));
        assertTrue(shown, shown.contains("Event feedback") && shown.contains("Session ratings"));

        tap((RecyclerView) main.findViewById(R.id.recycler_surveys), "Event feedback");
        // The survey opens through a view intent started by the app rather than inside it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://events.example/surveys/feedback"), opened.getData());
    }

    @Test
    public void pollsAndQaSectionsShowTheirPages() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");

        openSection(main, "polls");
        // Web-backed sections set the toolbar title and show their WebView.
        assertEquals("Polls", main.getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.web_view_polls).getVisibility());
        openSection(main, "qa");
        assertEquals("Q&A", main.getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.web_view_qa).getVisibility());
        openSection(main, "native_polls");
        // Native sections only show one fixed text, and visibleText ends each text with a newline.
        assertEquals(main.getString(R.string.native_polls_text) + "\n", visibleText(main.findViewById(R.id.content_frame)));
        openSection(main, "native_qa");
        assertEquals(main.getString(R.string.native_qa_text) + "\n", visibleText(main.findViewById(R.id.content_frame)));
    }

    @Test
    public void contactRefusesABlankSubjectOrMessage() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "contact");
        View send = main.findViewById(R.id.contact_send_message);

        // Only the message is filled, so the subject check is the one that must fire.
        type(main, R.id.contact_message, "Is there parking?");
        send.performClick();
        assertEquals(main.getString(R.string.contact_empty_subject), ShadowToast.getTextOfLatestToast());

        type(main, R.id.contact_subject, "Parking");
        // A message of nothing but spaces counts as blank.
        type(main, R.id.contact_message, "   ");
        send.performClick();
        assertEquals(main.getString(R.string.contact_empty_message), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may reach the server.
        assertFalse(logged("contact"));
    }

    @Test
    public void aFullContactFormIsSentAndCleared() {
        final MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "contact");
        String shown = visibleText(main.findViewById(R.id.content_frame));
        assertTrue(shown, shown.contains("Questions about the event? Write to the organisers here."));

        // The spaces around the subject must be gone by the time it is sent, as the log check
        // below requires.
        type(main, R.id.contact_subject, " Parking ");
        type(main, R.id.contact_message, "Is there parking?");
        main.findViewById(R.id.contact_send_message).performClick();
        // The toast only appears once the server has answered, hence the wait.
        waitFor(() -> main.getString(R.string.contact_message_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("contact", "subject", "Parking", "message", "Is there parking?"));
        assertEquals("", ((EditText) main.findViewById(R.id.contact_subject)).getText().toString());
        assertEquals("", ((EditText) main.findViewById(R.id.contact_message)).getText().toString());
    }

    @Test
    public void aContactFailureAfterTheUserLeftIsDropped() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "contact");
        type(main, R.id.contact_subject, "Parking");
        type(main, R.id.contact_message, "Is there parking?");
        // The server holds the message while the user goes on to another section, then fails.
        synchronized (serverStore()) {
            main.findViewById(R.id.contact_send_message).performClick();
            openSection(main, "companies");
            api.stop();
        }
        waitForNetwork();
        // The late failure must leave the companies screen in place instead of returning to the
        // contact form or crashing.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapCompaniesFragment);
        api = ApiStandIn.start(); // for the stop after each test
    }

    @Test
    public void networksShowOneCellEachAndOpenTheNetworkPage() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "networks");

        RecyclerView cells = (RecyclerView) main.findViewById(R.id.listNetworks);
        // One row per network, in this order and with nothing else.
        assertEquals("Instagram\nTwitter\nFacebook\nPeriscope\nYoutube\n", visibleText(cells));

        tap(cells, "Twitter");
        SocialNetworkActivity network = follow(SocialNetworkActivity.class);
        assertEquals("Twitter", network.getTitle().toString());
        assertEquals("https://twitter.com/futureworkssummit",
                shadowOf((WebView) network.findViewById(R.id.web_view_social_network)).getLastLoadedUrl());
    }

    /** Taps the row of the list that shows the given text. */
    private static void tap(RecyclerView list, String text) {
        // Only rows that are laid out are searched (getChildCount counts attached children, not
        // adapter items), so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (visibleText(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        // fail throws, so a missing row ends the test here with the text in the message.
        fail("no row shows " + text);
    }

    /** Whether the API stand-in has logged an entry of that kind with the given key/value pairs. */
    private boolean logged(String kind, String... pairs) {
        for (JsonObject entry : apiLog()) {
            // The pairs are read two at a time as key then value, so their count must be even. An
            // entry without the key does not match. Values compare as strings, so a numeric 301 in
            // the log matches "301".
            boolean match = kind.equals(entry.get("kind").getAsString());
            for (int i = 0; match && i < pairs.length; i += 2) {
                match = entry.has(pairs[i]) && pairs[i + 1].equals(entry.get(pairs[i]).getAsString());
            }
            if (match) {
                return true;
            }
        }
        return false;
    }

    /** The stand-in's log of page visits and contact messages, as the server side stored it. */
    @SuppressWarnings("unchecked")
    private List<JsonObject> apiLog() {
        // The copy is taken under the server store's lock, so logged walks a snapshot while the
        // server may still be appending.
        synchronized (serverStore()) {
            return new ArrayList<>((List<JsonObject>) serverState("log"));
        }
    }
}
