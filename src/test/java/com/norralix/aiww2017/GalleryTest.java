/*
 * Robolectric tests for the gallery list and photo screens, the event information page with its
 * map, and the exhibition maps, all run against ApiStandIn. Images are identified by their pixel
 * at (0, 0), compared with what colourOf reads from the server's own copy of the file. That proves
 * which picture is shown without knowing its content. Some tests stop the server to force a
 * network failure and then call serveAgain, which restarts it with the sign-in tokens carried over
 * so the retry is accepted. Image loads finish later, so the checks poll with waitFor while
 * advancing the main looper in 200 ms steps.
 */
package com.norralix.aiww2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.norralix.aiww2017.CustomView.TouchImageView;
import com.norralix.aiww2017.CustomView.WorkaroundMapFragment;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.model.Gallery;
import com.norralix.aiww2017.model.Photo;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import apistub.ApiStandIn;

/** Gallery, event information and exhibition map sections. */
public class GalleryTest extends AppTestBase {

    @Test
    public void galleriesListWithTheirCountsAndOneOpensItsPhotos() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "gallery");
        final ListView list = (ListView) main.findViewById(R.id.listMapGallery);
        // Rows only appear once the gallery request returns.
        waitFor(() -> list.getChildCount() == 2);
        // Each row shows the gallery name and then its photo count.
        assertEquals("Day one\n3 Photos\nNetworking night\n2 Photos\n", visibleText(list));
        GalleryActivity gallery = tapGallery(main, "Networking night");
        assertEquals("Networking night", gallery.getTitle().toString());
        // The photo grid fills after its own request, hence a second wait.
        waitFor(() -> grid(gallery).getAdapter().getItemCount() == 2);
    }

    @Test
    public void aRowReusedForAGalleryWithoutPhotosKeepsThePlaceholder() {
        JsonObject empty = new JsonObject();
        empty.addProperty("id", 903);
        empty.addProperty("name", "Closing party");
        empty.addProperty("date", "2017-09-21 23:00:00");
        // The server's live gallery list is changed before sign-in, so the app receives the extra
        // gallery without photos as the third row.
        serverList("galleries").add(empty);
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "gallery");
        final ListView list = (ListView) main.findViewById(R.id.listMapGallery);
        waitFor(() -> {
            // Advancing the looper 200 ms at a time lets Picasso deliver the cover bitmaps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The first row needs a loaded cover before the reuse below means anything.
            return list.getChildCount() == 3 && cover(list.getChildAt(0)).getDrawable() instanceof BitmapDrawable;
        });

        // Day one's cover is asked for anew, and the row is reused for Closing party before it comes.
        String dayOne = ((Gallery) list.getAdapter().getItem(0)).getThumb();
        // Invalidating drops the cached cover, so binding row 0 again starts a real load that
        // completes later.
        Picasso.with(main).invalidate(dayOne);
        View row = list.getAdapter().getView(0, null, list);
        // Rebinding the same view to position 2 leaves the Day one load pending against a row that
        // now shows a gallery with no photos.
        list.getAdapter().getView(2, row, list);
        waitForPicture(main, dayOne);
        // Once that late load completes, the reused row must still show the no-photo placeholder.
        assertEquals(R.mipmap.ic_no_photo, shadowOf(cover(row).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNetworkFailureShowsRetryAndRetryLoadsTheGalleries() {
        final MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        // Stopping the server before the section opens makes the gallery request fail.
        api.stop();
        openSection(main, "gallery");
        waitFor(() -> main.findViewById(R.id.no_internet_gallery).getVisibility() == View.VISIBLE);
        // The spinner is hidden once the failure view appears.
        assertEquals(View.GONE, main.findViewById(R.id.spin_kit_gallery).getVisibility());

        // The server is back before the retry tap, so the new request succeeds.
        serveAgain();
        main.findViewById(R.id.try_again_gallery).performClick();
        // These checks run straight after the click, before any reply, so retry must swap the
        // failure view for the spinner at once.
        assertEquals(View.VISIBLE, main.findViewById(R.id.spin_kit_gallery).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_internet_gallery).getVisibility());
        waitFor(() -> visibleText(main.findViewById(R.id.listMapGallery)).contains("Day one"));
    }

    @Test
    public void photosShowNewestFirstThreeInARow() {
        GalleryActivity gallery = openGallery(signIn("laura@example.com", "organizer1"), "Day one");
        final RecyclerView grid = grid(gallery);
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return thumb(grid, 2) != null;
        });
        // Each picture has its own colour: the cells show 913, 912 and 911, in one row.
        assertEquals(colourOf("photo-stands"), thumb(grid, 0).getPixel(0, 0));
        assertEquals(colourOf("photo-keynote"), thumb(grid, 2).getPixel(0, 0));
        // Equal tops show that cells 0 and 2 sit in the same row of three.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
        assertEquals(View.GONE, gallery.findViewById(R.id.no_photos_gallery).getVisibility());
    }

    @Test
    public void aGalleryWithoutPhotosShowsTheEmptyView() throws Exception {
        JsonObject empty = new JsonObject();
        empty.addProperty("id", 903);
        empty.addProperty("name", "Closing party");
        empty.addProperty("date", "2017-09-21 23:00:00");
        serverList("galleries").add(empty);

        GalleryActivity gallery = openGallery(signIn("laura@example.com", "organizer1"), "Closing party");
        // The spinner going away marks the end of loading, here with an empty result.
        waitFor(() -> gallery.findViewById(R.id.spin_kit_gallery_photos).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.no_photos_gallery).getVisibility());
        assertEquals(0, grid(gallery).getAdapter().getItemCount());
    }

    @Test
    public void aPhotoPageShowsItsUploaderWhoseRowOpensTheProfileAndTheMenuDownloads() {
        GalleryActivity gallery = openGallery(signIn("laura@example.com", "organizer1"), "Day one");
        DetailPhotoActivity detail = openPhoto(gallery, 1);
        assertEquals("Day one", detail.getTitle().toString());
        // viewPagerDetail is a static field of DetailPhotoActivity, read directly; the pager opens
        // on the tapped position.
        assertEquals(1, DetailPhotoActivity.viewPagerDetail.getCurrentItem());
        View page = currentPage(DetailPhotoActivity.viewPagerDetail);
        assertEquals("John\nCloud workshop in action\n", visibleText(page));

        RoboMenu menu = new RoboMenu(detail);
        // The menu is built through the panel callbacks, as the framework does, so both the create
        // and the prepare step of the options menu run.
        detail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        detail.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        // Only the download item is offered.
        assertEquals(1, menu.size());
        detail.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.download_photo));
        assertEquals(detail.getString(R.string.downloading_photo), ShadowToast.getTextOfLatestToast());
        DownloadManager.Request request = shadowOf((DownloadManager)
                detail.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        // The download's title and description carry the uploader's name and the photo caption.
        assertEquals("John Cloud workshop in action", shadowOf(request).getTitle() + " " + shadowOf(request).getDescription());
        assertTrue(shadowOf(request).getUri().toString().endsWith("/img/photo-workshop.png"));
        assertEquals("photo-workshop.png", shadowOf(request).getDestination().getLastPathSegment());

        // The uploader row leads to that attendee's profile.
        page.findViewById(R.id.infoAttendeePhoto).performClick();
        DetailAttendeeActivity profile = follow(DetailAttendeeActivity.class);
        assertTrue(visibleText(profile.getWindow().getDecorView()).contains("Smith"));
    }

    @Test
    public void aPinchOnTheZoomedPhotoEnlargesIt() {
        GalleryActivity gallery = openGallery(signIn("laura@example.com", "organizer1"), "Day one");
        DetailPhotoActivity detail = openPhoto(gallery, 2);
        // Tapping the photo opens the zoom pager at the same position.
        currentPage(DetailPhotoActivity.viewPagerDetail).findViewById(R.id.detailPhotoImage).performClick();
        DetailPhotoZoomActivity zoom = follow(DetailPhotoZoomActivity.class);
        ViewPager pager = (ViewPager) zoom.findViewById(R.id.viewPagerZoom);
        assertEquals(2, pager.getCurrentItem());
        // Zoom pages use the same image view id as the exhibition map pages.
        final TouchImageView image = (TouchImageView) currentPage(pager).findViewById(R.id.imageExhibitionMap);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        });
        assertEquals(colourOf("photo-keynote"), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        // The scale after fitting, read from the image matrix, is the baseline for the pinch.
        float fitted = scaleOf(image);

        // Two fingers spread from 80 to 320 pixels apart, across the whole width.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 120, 200));
        // The pointer index sits in the bits above 8, so (1 << 8) makes this the second finger
        // going down.
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 120, 200, 200, 200));
        for (int step = 1; step <= 10; step++) {
            // Each step moves both fingers 12 px outwards; at step 10 they are at 0 and 320, 320
            // px apart against 80 at the start, a fourfold spread.
            pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120 - 12 * step, 200, 200 + 12 * step, 200));
        }
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 0, 200, 320, 200));
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 200));
        // The check only asks for more than 1.4 times the fitted scale, not the full fourfold
        // spread.
        assertTrue(scaleOf(image) + " <= " + fitted, scaleOf(image) > 1.4f * fitted);
        // The page must not have turned: the gesture went to the image, not to paging.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void anAddedPhotoComesBackFirstAndTheServerKeepsIt() throws Exception {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        GalleryActivity gallery = openGallery(main, "Day one");
        waitFor(() -> grid(gallery).getAdapter().getItemCount() == 3);

        gallery.findViewById(R.id.addPhoto).performClick();
        ShadowActivity.IntentForResult add = shadowOf(gallery).getNextStartedActivityForResult();
        // The add screen is started for a result and given the id of the open gallery.
        assertEquals(901, add.intent.getIntExtra("idGallery", 0));
        // Robolectric records started activities without running them, so AddPhotoActivity is
        // built by hand from the recorded intent.
        final AddPhotoActivity adder = Robolectric.buildActivity(AddPhotoActivity.class, add.intent).setup().get();

        adder.findViewById(R.id.addPhotoImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(adder).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(adder.getCacheDir(), "coffee.png");
        Bitmap coffee = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        coffee.eraseColor(Color.rgb(120, 72, 40));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40x30 PNG of one known colour is written to the cache to be handed back as the
            // picked image.
            coffee.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture comes back as if the picker returned RESULT_OK with the file's URI.
        shadowOf(adder).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        type(adder, R.id.addPhotoDesc, " Coffee break ");
        adder.findViewById(R.id.addPhotoSend).performClick();
        // The add screen finishes once the upload has been answered.
        waitFor(adder::isFinishing);

        Intent result = shadowOf(adder).getResultIntent();
        Photo added = (Photo) result.getSerializableExtra("photo");
        // The returned Photo carries the uploader's user id and the trimmed caption.
        assertEquals("101 Coffee break", added.getUser() + " " + added.getDesc());
        // Passing the result back to the gallery puts the new photo at index 0 of the static
        // photoArrayList, so the grid holds four items.
        shadowOf(gallery).receiveResult(add.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid(gallery).getAdapter().getItemCount());
        assertEquals(added.getId(), GalleryActivity.photoArrayList.get(0).getId());

        gallery.finish();
        // Reopening fetches from the server again, so four items with the new caption first show
        // that the server kept the upload.
        GalleryActivity again = openGallery(main, "Day one");
        waitFor(() -> grid(again).getAdapter().getItemCount() == 4);
        assertEquals("Coffee break", GalleryActivity.photoArrayList.get(0).getDesc());
        final RecyclerView grid = grid(again);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return thumb(grid, 0) != null;
        });
        // The server got the picked picture (as a JPEG, so its colour within a few steps).
        Bitmap served = thumb(grid, 0);
        // A product of 1200 shows the picture came back at its original pixel count.
        assertEquals(40 * 30, served.getWidth() * served.getHeight());
        int pixel = served.getPixel(5, 5);
        // A sum of channel differences under 8 allows for JPEG rounding.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 120) + Math.abs(Color.green(pixel) - 72)
                + Math.abs(Color.blue(pixel) - 40) < 8);
    }

    @Test
    public void eventInfoShowsTheEventAndARowMovesTheMapToItsPoint() {
        final MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        openSection(main, "info");
        assertEquals("Future Works Summit 2017", main.getTitle().toString());
        assertEquals("Wednesday - Thursday\nSeptember 20, 2017 - September 21, 2017\n"
                        + "Madrid\nPaseo de la Castellana 99, Madrid\nhttps://events.example/\n"
                        + "Welcome to the Future Works Summit. Talks, workshops and one-to-one meetings over two days.\n"
                        + "Congress Centre\nPaseo de la Castellana 99, Madrid\n"
                        + "Networking Night Venue\nCalle Mayor 10, Madrid\n",
                visibleText(main.findViewById(R.id.scroll_event_info)).replaceAll("\n+", "\n").trim() + "\n");

        main.findViewById(R.id.info_web).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://events.example/", web.getAction() + " " + web.getData());

        Fragment info = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A one-element array lets the anonymous callback hand the map back to the test.
        final GoogleMap[] map = new GoogleMap[1];
        ((WorkaroundMapFragment) info.getChildFragmentManager().findFragmentById(R.id.info_map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        waitFor(() -> map[0] != null);
        // The map starts with a marker titled with the first venue's address.
        assertEquals("Paseo de la Castellana 99, Madrid", lastMarker(map[0]).getTitle());

        tap((RecyclerView) main.findViewById(R.id.recycler_event_info), "Networking Night Venue");
        CameraPosition camera = map[0].getCameraPosition();
        // Tapping a venue row moves the camera to that venue's point at zoom 17.
        assertEquals("40.4155 -3.7074 17.0", camera.target.latitude + " " + camera.target.longitude + " " + camera.zoom);
        Marker marker = lastMarker(map[0]);
        assertEquals("Calle Mayor 10, Madrid", marker.getTitle());
        // The new marker is titled with the venue's address and placed at the camera target.
        assertEquals(camera.target, marker.getPosition());
    }

    @Test
    public void exhibitionMapsArePagesAndRetryReloadsThemAfterANetworkFailure() {
        final MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        // As in the gallery test, stopping the server first makes the first load fail.
        api.stop();
        openSection(main, "exhibition_map");
        waitFor(() -> main.findViewById(R.id.no_internet_exhibitor_map).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.spin_kit_exhibitor_map).getVisibility());

        serveAgain();
        main.findViewById(R.id.try_again_maps).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.spin_kit_exhibitor_map).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_internet_exhibitor_map).getVisibility());
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPagerExhibitionMap);
        waitFor(() -> pager.getAdapter() != null);
        // Two map pages are served, and the empty view stays hidden.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.no_exhibitor_map).getVisibility());
        final ImageView first = (ImageView) currentPage(pager).findViewById(R.id.imageExhibitionMap);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return first.getDrawable() != null;
        });
        assertEquals(colourOf("expo-hall-a"), ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void repliesArrivingAfterTheUserLeftTheExhibitionMapOrTheGalleryChangeNothing() {
        MapNorralixActivity main = signIn("laura@example.com", "organizer1");
        // The section is left before its reply arrives; waitForNetwork lets that reply land on a
        // screen no longer shown, which must not change the title.
        openAndLeave(main, "exhibition_map", "info");
        waitForNetwork();
        assertEquals("Future Works Summit 2017", main.getTitle().toString());

        // A token the server no longer knows: the gallery list comes back with an error code.
        PreferencesNorralix.setToken(main, "expired");
        // The error reply after leaving must not change the info screen either.
        openAndLeave(main, "gallery", "info");
        waitForNetwork();
        assertEquals("Future Works Summit 2017", main.getTitle().toString());
    }

    /** Opens the gallery section, taps the named gallery and returns its photos screen. */
    private static GalleryActivity openGallery(MapNorralixActivity main, String name) {
        openSection(main, "gallery");
        return tapGallery(main, name);
    }

    /** Taps the named gallery of the open gallery section and returns its photos screen. */
    private static GalleryActivity tapGallery(MapNorralixActivity main, String name) {
        final ListView list = (ListView) main.findViewById(R.id.listMapGallery);
        // Wait until the row is shown, since only laid-out rows are searched.
        waitFor(() -> visibleText(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(name)) {
                // performItemClick calls the list's item click listener with both position and id
                // set to i.
                list.performItemClick(list.getChildAt(i), i, i);
                return follow(GalleryActivity.class);
            }
        }
        throw new AssertionError("no gallery " + name);
    }

    /** Taps the grid's cell at that position and returns the photo pages. */
    private static DetailPhotoActivity openPhoto(GalleryActivity gallery, int position) {
        final RecyclerView grid = grid(gallery);
        // Wait until the cell at that position is laid out.
        waitFor(() -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        return follow(DetailPhotoActivity.class);
    }

    private static ImageView cover(View galleryRow) {
        return (ImageView) galleryRow.findViewById(R.id.imageBoardGallery);
    }

    private static RecyclerView grid(GalleryActivity gallery) {
        return (RecyclerView) gallery.findViewById(R.id.listPhotos);
    }

    /** The picture a grid cell shows, or null while it has none. */
    private static Bitmap thumb(RecyclerView grid, int position) {
        ImageView cell = (ImageView) grid.getChildAt(position).findViewById(R.id.itemPhotoGallery);
        return cell.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) cell.getDrawable()).getBitmap() : null;
    }

    /** The view of the page a pager shows. */
    private static View currentPage(ViewPager pager) {
        // Idling first lets pending fragment transactions attach the page's view.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static float scaleOf(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X is the horizontal scale; the pinch is horizontal, so this one value is enough.
        return values[Matrix.MSCALE_X];
    }

    /** A touch event with one finger per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        // xy holds x, y pairs, so two pairs make a two-finger event, with pointer ids numbered
        // from 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The down and event times are 0 and the precision is 1, which is enough for a made-up
        // gesture.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static Marker lastMarker(GoogleMap map) {
        List<Marker> markers = map.getMarkers();
        // An empty map fails the assertion instead of throwing an index error.
        assertFalse(markers.isEmpty());
        return markers.get(markers.size() - 1);
    }

    private static void tap(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** The colour of the picture of that name as the server hands it out. */
    private static int colourOf(String name) {
        // Reads the same file the app loads and returns its top-left pixel, so a test compares
        // what is shown against what is served.
        try (InputStream in = new URL("https://events-api.example/img/" + name + ".png").openStream()) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The network comes back: a new stand-in that still knows the tokens the app holds. */
    @SuppressWarnings("unchecked")
    private void serveAgain() {
        // Tokens are copied out before the restart; putting them into the new server's state keeps
        // the token the app saved accepted.
        Map<String, Integer> tokens = (Map<String, Integer>) serverState("tokens");
        api = ApiStandIn.start();
        ((Map<String, Integer>) serverState("tokens")).putAll(tokens);
    }

    @SuppressWarnings("unchecked")
    private List<JsonObject> serverList(String name) {
        // Returns the server's live list, so changes made before sign-in appear in its replies.
        return (List<JsonObject>) serverState(name);
    }
}
