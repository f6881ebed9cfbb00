package com.norralix.aiww2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.DynamicMenu;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import apistub.ApiStandIn;

/**
 * Runs each test against a fresh API stand-in, and drives the app as its host would: the main
 * looper and the network run until what the user waits for is there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Made new by startApi before each test and stopped by stopApi after it.
     */
    protected ApiStandIn api;

    /** Each test runs as a new process of the app would: no singleton left from the one before. */
    public static void newProcess() {
        try {
            // These singletons are kept in a static mInstance. Clearing it makes the next
            // getInstance build a new one for this test's application, instead of reusing the
            // earlier test's database or request queue.
            for (Class<?> c : new Class<?>[]{EventDatabase.class, VolleySingleton.class}) {
                Field instance = c.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // The snackbar queue too: one left showing from an earlier test would hold back the next.
            Field snackbars = Class.forName("android.support.design.widget.SnackbarManager")
                    .getDeclaredField("sSnackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails every test here rather than letting state carry
            // over.
            throw new AssertionError(e);
        }
    }

    @Before
    public void startApi() {
        // Runs before each test, so the first test of a class also starts without singletons left
        // by another class in the same JVM.
        newProcess();
        api = ApiStandIn.start();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** The API stand-in's state, also the lock to hold while reading it. */
    protected Object serverStore() {
        return serverField(api, "store");
    }

    /** A part of the API stand-in's state (a field of its store), to check what the server keeps. */
    protected Object serverState(String name) {
        return serverField(serverStore(), name);
    }

    /** Removes the attendee's photo on the API stand-in, as for an attendee who never set one. */
    @SuppressWarnings("unchecked")
    protected void removeServerPhoto(int attendeeId) {
        // The server's threads use the store too, so the list is read and changed only under its
        // lock.
        synchronized (serverStore()) {
            for (JsonObject attendee : (List<JsonObject>) serverState("attendees")) {
                if (attendee.get("id").getAsInt() == attendeeId) {
                    attendee.addProperty("img", "");
                }
            }
        }
    }

    private static Object serverField(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper and the network run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The condition is checked before the deadline, so it gets one more check after the time
        // is up. The AssertionError from fail is an Error, not an Exception, so it passes the
        // catch unwrapped. waitForValue catches that same error.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                // Between idles, Volley's network threads and the server get time to answer.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activities the app opens, one after the other, until one of the given class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> target) {
        // A one-element array, because the lambda can only capture an effectively final local; the
        // assignment inside the condition keeps the intent the wait found.
        final Intent[] next = new Intent[1];
        while (true) {
            // getNextStartedActivity removes the intent it returns, so each activity is built only
            // once. If nothing more starts, waitFor fails after 20 seconds.
            waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            // Activities of other classes are set up and left open, as the app leaves them when it
            // opens the next one.
            Activity activity = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
            if (target.isInstance(activity)) {
                return (T) activity;
            }
        }
    }

    /**
     * The intent needs its component set; getComponent() is null for an implicit intent.
     */
    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher activity, the package signed as an installed app is. */
    protected static SplashScreenActivity startLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // Changed before buildActivity, since setup() runs create, start and resume at once.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** Signs in through the access code and login screens and waits for the main screen. */
    protected static MapNorralixActivity signIn(String email, String password) {
        login(loginPage(), email, password);
        return follow(MapNorralixActivity.class);
    }

    /** Launches the app and goes past the intro and the access code to the login screen. */
    protected static LoginActivity loginPage() {
        startLauncher();
        follow(SlidesActivity.class).findViewById(R.id.skip_slider).performClick();
        AccessPageActivity access = follow(AccessPageActivity.class);
        // The access code is typed as a user would type it, then the button's handler is called
        // directly.
        type(access, R.id.access_code, "FWS2017");
        // The null view is the handler's View argument, so the handler must not use it. The same
        // applies to login below.
        access.accessPage(null);
        return follow(LoginActivity.class);
    }

    /** Types the email and password on the login screen and taps the login button. */
    protected static void login(LoginActivity login, String email, String password) {
        type(login, R.id.loginEmail, email);
        type(login, R.id.loginPassword, password);
        login.login(null);
    }

    /** Lets the main looper and the network run until no request of the app is open. */
    protected static void waitForNetwork() {
        // This is the queue's own set, fetched once, so the wait sees requests leave it as Volley
        // finishes them.
        final Set<?> open = openRequests();
        waitFor(() -> {
            // Volley changes this set from its own threads, so it is read only under its lock.
            synchronized (open) {
                return open.isEmpty();
            }
        });
    }

    /** The app's requests that Volley has not finished, also the lock to hold while reading them. */
    protected static Set<?> openRequests() {
        try {
            Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            // getInstance is called with the current application, so the set belongs to the queue
            // the app uses in this test.
            return (Set<?>) current.get(queue.get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication())));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper and the network run until the value is the expected one. */
    protected static <T> void waitForValue(T expected, Callable<T> actual) {
        try {
            // On a timeout the values are compared once more with assertEquals, so the failure
            // shows the expected and actual values instead of only "timed out waiting".
            waitFor(() -> expected.equals(actual.call()));
        } catch (AssertionError timedOut) {
            try {
                assertEquals(expected, actual.call());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Reached when the value matched just after the deadline. The timeout is still
            // reported.
            throw timedOut;
        }
    }

    /** Taps the main screen's menu entry whose url is the given one. */
    protected static void openSection(MapNorralixActivity main, String url) {
        tapSection(main, url);
        // One idle only: the section's fragment is shown, but its requests are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a section and, before its requests have answered, the next one, so the first is left. */
    protected static void openAndLeave(MapNorralixActivity main, String url, String next) {
        // No idle between the taps, so the first section's requests are still open when the second
        // one replaces it.
        tapSection(main, url);
        openSection(main, next);
    }

    private static void tapSection(MapNorralixActivity main, String url) {
        // The entries are read from the app's database, so sign-in must have stored the menu
        // first.
        for (DynamicMenu entry : new DAOFactory().createMenuDAOImplem().select(EventDatabase.getInstance(main))) {
            if (entry.getUrl().equals(url)) {
                main.clickMenuItem(entry);
                return;
            }
        }
        fail("no menu entry " + url);
    }

    /**
     * Shows the first item in a new row of the list and reuses the row for the second before their
     * background tasks run; then the second item's task runs, and the first one's after it.
     */
    protected static View rowReusedBeforeItsTaskRan(ListView list, int first, int second) {
        // The tasks are kept in the order getView starts them: index 0 for the first item, 1 for
        // the second. Exactly two must be started, or get(1) throws.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        View row = list.getAdapter().getView(first, null, list);
        list.getAdapter().getView(second, row, list);
        // The executor is restored before the tasks run, so anything they start goes to the usual
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The second item's task runs first, and the first item's result arrives late into a row
        // that already shows the second item.
        tasks.get(1).run();
        // Each idle delivers that task's result on the main looper before the next task runs.
        shadowOf(Looper.getMainLooper()).idle();
        tasks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** Lets Picasso fetch the picture, so that a load of it asked for before has come too. */
    protected static void waitForPicture(Activity activity, String url) {
        // A request for the same url through the same Picasso instance finishes no earlier than
        // the one it is waiting behind.
        ImageView probe = new ImageView(activity);
        Picasso.with(activity).load(url).into(probe);
        waitFor(() -> {
            // idleFor moves the paused looper's clock ahead, so work posted with a delay runs too;
            // idle() runs only what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return probe.getDrawable() instanceof BitmapDrawable;
        });
    }

    /** A small picture the activity's content resolver serves, as the gallery picker hands one back. */
    protected static Uri galleryPicture(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x1e, 0x88, 0xe5));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The supplier makes a new stream on each open, so the picture can be read more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo,
                () -> new ByteArrayInputStream(png.toByteArray()));
        return photo;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts a user sees on the screen. */
    protected static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        // INVISIBLE and GONE both hide the view and its whole subtree. Only this view's own
        // visibility is checked, so callers start from a visible root.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Buttons and EditTexts are TextViews and count too; an empty text gives a blank line.
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(visibleText(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
