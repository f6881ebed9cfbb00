package com.norralix.aiww2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.ScanAttendee;
import com.norralix.aiww2017.sqlite.EventDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import apistub.ApiStandIn;


/** The signed-in attendee's own sections: badge, lead scanner and profile. */
public class ProfileTest extends AppTestBase {

    @Test
    public void myBadgeShowsPhotoNameCompanyAndTheServersQrCode() throws Exception {
        // Attendee 101 is the one this account signs in as, so the badge, profile and server
        // lookups below all use that id.
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "badge");

        final ImageView photo = (ImageView) main.findViewById(R.id.my_badge_photo);
        final ImageView qr = (ImageView) main.findViewById(R.id.my_badge_qr);
        // Picasso hands its results over in batches after 200 ms of the (simulated) clock.
        waitFor(() -> {
            // Each poll moves the simulated clock by another 200 ms, so a pending Picasso batch is
            // delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A BitmapDrawable alone is not enough for the QR view, because the ic_no_photo
            // placeholder is also a bitmap; the last check waits until it has been replaced.
            return photo.getDrawable() instanceof BitmapDrawable && qr.getDrawable() instanceof BitmapDrawable
                    && shadowOf(qr.getDrawable()).getCreatedFromResId() != R.mipmap.ic_no_photo;
        });
        // The card's visible text is exactly the name line and the company line, so no other text
        // view in it may be showing.
        assertEquals("Laura Martin\nFuture Works\n", visibleText(main.findViewById(R.id.linear_layout_my_badge)));
        assertEquals(badgeCode(101), decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        View card = main.findViewById(R.id.linear_layout_my_badge);
        // The QR image must end inside the card, and the failure message shows both numbers.
        assertTrue(qr.getBottom() + " > " + card.getHeight(), qr.getBottom() <= card.getHeight());
    }

    @Test
    public void aBadgeFailureAfterTheUserLeftIsDropped() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "badge");
        final ImageView photo = (ImageView) main.findViewById(R.id.my_badge_photo);
        // Once shown, the photo comes from Picasso's memory, so the next visit only asks for the QR code.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photo.getDrawable() instanceof BitmapDrawable;
        });
        // Letting all requests finish first means the only request held below is the QR one for
        // the second badge visit.
        waitForNetwork();
        openSection(main, "companies");
        // The server holds the QR request while the user goes back and on to another section, then fails.
        synchronized (serverStore()) {
            // Both section changes happen while the store is locked, so the badge's QR request is
            // still waiting when the user has already moved on.
            openSection(main, "badge");
            openSection(main, "companies");
            // The API is stopped before the lock is released, so the held request ends in a
            // failure instead of an answer.
            api.stop();
        }
        waitForNetwork();
        // The late failure must neither replace the companies fragment in the content frame nor
        // crash the activity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapCompaniesFragment);
        api = ApiStandIn.start(); // for the stop after each test
    }

    @Test
    public void aScannedBadgeBecomesALeadOnlyOnce() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        // Camera permission is granted up front so that opening the scanner goes straight to
        // AddScannerActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openSection(main, "scanner");
        AddScannerActivity scanner = follow(AddScannerActivity.class);
        SurfaceView camera = (SurfaceView) scanner.findViewById(R.id.camera_view_scanner);
        // The fake surface holder never creates a surface by itself, so each callback the scanner
        // registered is fired by hand; scan() relies on the camera running.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) camera.getHolder()).getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        View bar = scanner.findViewById(R.id.layout_scan_text);
        RecyclerView list = (RecyclerView) scanner.findViewById(R.id.list_leads_scanner);

        // A known attendee's badge gives a green bar and a new stored lead.
        scan(bar, badgeCode(105));
        assertBar(bar, R.color.green_scanner, "Lead saved");
        List<ScanAttendee> leads = leads();
        assertEquals(1, leads.size());
        // All five lead fields are joined into one string, so a single assertion shows every field
        // that differs.
        assertEquals("Ana Torres CTO Nimbus Soft ana@example.com", leads.get(0).getName() + " "
                + leads.get(0).getLast_name() + " " + leads.get(0).getPosition() + " "
                + leads.get(0).getCompany() + " " + leads.get(0).getEmail());
        assertEquals("Ana Torres\nCTO\nNimbus Soft\n", visibleText(list));
        // Three seconds of simulated time are enough for the answer bar to hide, which scan()
        // needs before it can see the bar appear again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, bar.getVisibility());

        // Once the bar is gone the same badge is sent again, and the server refuses a repeat.
        scan(bar, badgeCode(105));
        // The repeat reaches the server, which refuses it, and the bar turns red.
        assertBar(bar, R.color.red_scanner, "Lead already saved");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A code that matches no badge gets the red Unknown badge answer.
        scan(bar, "EVT3738-999-0");
        assertBar(bar, R.color.red_scanner, "Unknown badge");
        // Neither refused scan adds a row, so the lead table still holds the first one only.
        assertEquals(1, leads().size());
    }

    @Test
    public void theScannerStaysShutToAnAccountWithoutLeads() {
        MapNorralixActivity main = signIn("john@example.com", "delegate1");
        openSection(main, "scanner");
        // An account without leads opens no activity at all, so nothing is queued to start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void profileShowsMyFieldsAndSaveSendsThemToTheServer() {
        final MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "profile");
        // The expected text follows the form top to bottom, with one blank line for each empty
        // field.
        assertEquals(main.getString(R.string.profile_photo) + "\nLaura\nMartin\nEvent Director\nFuture Works\n"
                        + main.getString(R.string.profile_role) + "\nOrganizer\nRuns the summit.\n"
                        + "https://events.example/\nhttps://www.linkedin.com/in/lauramartin\nlauramartin\n\n\n\n"
                        + "laura@example.com\n\n\n"
                        + main.getString(R.string.profile_cancel) + "\n" + main.getString(R.string.profile_save) + "\n",
                visibleText(main.findViewById(R.id.scrollViewProfile)));

        // A new photo first: the save after it keeps the server's new picture address.
        Uri picked = galleryPicture(main);
        // Tapping the photo opens the gallery for a result, which is answered below.
        main.findViewById(R.id.foto_perfil).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // The chosen picture is uploaded at once, and the test waits until the server's img
        // address ends in the first upload's name.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> serverAttendee(101).get("img").getAsString().endsWith("/img/upload-1.jpg"));
        // Waiting for every request to finish keeps the upload's reply from mixing with the save
        // that follows.
        waitForNetwork();

        type(main, R.id.puesto_usuario, "Head of Things");
        type(main, R.id.instagram_usuario, "laura.ig");
        main.findViewById(R.id.guardar_perfil).performClick();
        waitFor(() -> visibleText(main.getWindow().getDecorView()).contains("All changes saved"));
        // The local copy of attendee 101 has to carry the edited values after the save.
        Attendee local = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(main), 101);
        assertEquals("Head of Things laura.ig", local.getPosition() + " " + local.getInstagram());
        JsonObject server = serverAttendee(101);
        // Role 5 is the role already stored, and the save sends it back unchanged.
        assertEquals("Head of Things laura.ig 5", server.get("position").getAsString() + " "
                + server.get("instagram").getAsString() + " " + server.get("role").getAsInt());
        // The save must not replace the uploaded photo's address with the one the profile had
        // before.
        assertEquals(server.get("img").getAsString(), local.getImg());
    }

    @Test
    public void withNoRolesToChooseSaveKeepsTheStoredRole() {
        final MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        // Removing every stored role leaves the role picker with nothing to choose.
        EventDatabase.getInstance(main).getWritableDatabase().delete("roles", null, null);
        openSection(main, "profile");
        type(main, R.id.puesto_usuario, "Head of Things");

        main.findViewById(R.id.guardar_perfil).performClick();
        waitFor(() -> visibleText(main.getWindow().getDecorView()).contains("All changes saved"));
        JsonObject server = serverAttendee(101);
        // Even with no choices, the save still sends the stored role 5.
        assertEquals("Head of Things 5", server.get("position").getAsString() + " " + server.get("role").getAsInt());
    }

    @Test
    public void cancelPutsBackTheStoredProfile() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "profile");
        type(main, R.id.nombre_usuario, "Lola");
        type(main, R.id.instagram_usuario, "lola.ig");

        main.findViewById(R.id.cancelar_perfil).performClick();
        assertEquals("Laura", text(main, R.id.nombre_usuario));
        // The Instagram field was empty before editing, so cancel restores it to empty.
        assertEquals("", text(main, R.id.instagram_usuario));
    }

    @Test
    public void aSaveTheServerRefusesShowsItsMessage() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "profile");
        // A name made only of a space goes to the server, which refuses it.
        type(main, R.id.nombre_usuario, " ");

        main.findViewById(R.id.guardar_perfil).performClick();
        waitFor(() -> "Missing name".equals(ShadowToast.getTextOfLatestToast()));
        // The refused save leaves the server's copy of the name unchanged.
        assertEquals("Laura", serverAttendee(101).get("name").getAsString());
    }

    /** Shows a QR code holding the text to the running camera and waits for the answer bar. */
    private static void scan(final View bar, String code) {
        // The stub call must report true, otherwise the test fails here instead of timing out in
        // the wait.
        assertTrue(CameraSource.showToCamera(code));
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
    }

    private static void assertBar(View bar, int color, String answer) {
        assertEquals(answer, ((TextView) bar.findViewById(R.id.detail_scan_text)).getText().toString());
        // The bar's background must be a ColorDrawable, and its colour is compared with the
        // resource colour as resolved for the bar's own context.
        assertEquals(ContextCompat.getColor(bar.getContext(), color), ((ColorDrawable) bar.getBackground()).getColor());
    }

    private static List<ScanAttendee> leads() {
        return new DAOFactory().createScannerDAOImplem().select(EventDatabase.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static String text(MapNorralixActivity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    /** The text a QR code image holds. */
    private static String decode(Bitmap image) throws Exception {
        int width = image.getWidth();
        int height = image.getHeight();
        // Pixels are stored row by row with a stride of width, which is the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // HybridBinarizer turns the luminance into black and white before QRCodeReader reads it;
        // if no code is found, ZXing's exception is passed on to the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /** The attendee as the API stand-in holds it. */
    @SuppressWarnings("unchecked")
    private JsonObject serverAttendee(int id) {
        synchronized (serverStore()) {
            for (JsonObject attendee : (List<JsonObject>) serverState("attendees")) {
                if (attendee.get("id").getAsInt() == id) {
                    // A deep copy lets the test inspect the attendee after the lock is released
                    // without seeing later server changes.
                    return attendee.deepCopy();
                }
            }
        }
        throw new AssertionError("no attendee " + id);
    }

    /** The text the server puts in the attendee's badge QR code. */
    private String badgeCode(int id) {
        try {
            Object store = serverStore();
            // qrOf is private to the store, so it is looked up by name and made accessible before
            // it is called.
            Method qrOf = store.getClass().getDeclaredMethod("qrOf", JsonObject.class);
            qrOf.setAccessible(true);
            return (String) qrOf.invoke(store, serverAttendee(id));
        } catch (ReflectiveOperationException e) {
            // A missing or changed qrOf fails the test as an assertion error, not as a checked
            // reflection exception.
            throw new AssertionError(e);
        }
    }
}
