/*
 * Robolectric tests for the daily anticipation screen. Each test runs against a local
 * QuotesServer, whose address is written to the "quotesServer" preference before the test; the
 * server is stopped after it. The screen is always opened through the Entertainment screen's
 * button, and asynchronous work is awaited by idling the main looper. The tests cover the
 * once-a-day fetch, which is keyed by "lastCheckedA" and cached in "allreasons", stepping back
 * through earlier days and malformed answers. They also cover sharing a screenshot after a storage
 * grant and the banner's dependence on the ad-removal flag.
 */
package fenvedex.tools.retirementcountdown;

import static fenvedex.tools.retirementcountdown.MainActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import quotesapi.QuotesServer;

@RunWith(RobolectricTestRunner.class)
public class AnticipationActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * ISO yyyy-MM-dd text of the current date, the form the screen is expected to store under
     * "lastCheckedA".
     */
    private final String today = LocalDate.now().toString();
    private QuotesServer server;
    private ActivityController<AnticipationActivity> controller;

    @Before
    public void startQuotesServer() throws Exception {
        // The server is created with 0 and its real port is read back with getPort, so the stored
        // URL reaches this test's own server.
        server = new QuotesServer(0);
        prefs.edit().putString("quotesServer", "http://127.0.0.1:" + server.getPort()).commit();
    }

    @After
    public void stopQuotesServer() {
        server.stop();
    }

    /** Opens the screen from the Entertainment screen, as a user does. */
    private AnticipationActivity open() {
        // Keeps the controller, so assertions made after asynchronous updates look up the activity
        // through controller.get().
        controller = ScreensTest.follow(ScreensTest.more(), R.id.anticipationbutton, AnticipationActivity.class);
        return controller.get();
    }

    /** Runs the main looper until the condition holds or five seconds have passed. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each idle, so the method returns at once if it already
        // holds. It sleeps 10 ms between idles so background work can finish, and it checks once
        // more after the loop, so false means the condition never held within five seconds.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    private static String quote(String json, int index, String field) {
        // Reads one field of the index-th entry in the answer's "quotes" array. A parse failure
        // becomes an AssertionError, so the test fails instead of throwing a checked exception.
        try {
            return new JSONObject(json).getJSONArray("quotes").getJSONObject(index).getString(field);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstOpeningOfTheDayFetchesAndShowsTodaysQuoteWithItsAuthor() throws Exception {
        open();
        // The fetch counts as done once "allreasons" exists. The stored date and the cached text
        // must then match today and exactly what the server answers for today.
        assertTrue(waitFor(() -> prefs.contains("allreasons")));
        assertEquals(today, prefs.getString("lastCheckedA", ""));
        String answer = server.answer(LocalDate.now());
        assertEquals(answer, prefs.getString("allreasons", ""));
        // The screen shows entry 0 of today's answer with its author, and its date label uses
        // MM-dd-yyyy.
        assertTrue(waitFor(() -> quote(answer, 0, "quote").equals(text(controller.get(), R.id.reason))));
        assertEquals(quote(answer, 0, "author"), text(controller.get(), R.id.author));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd-yyyy")), text(controller.get(), R.id.datetoday));
    }

    @Test
    public void fetchesOnlyOnceADayAndNotOffline() throws Exception {
        // With today already marked as checked, the cached "stored" value must survive the whole
        // five-second wait. waitFor returning false proves that no fetch replaced it.
        prefs.edit().putString("lastCheckedA", today).putString("allreasons", "stored").commit();
        open();
        assertFalse(waitFor(() -> !prefs.getString("allreasons", "").equals("stored")));

        // An earlier checked date would trigger a fetch, but with no active network the screen
        // shows a toast and leaves the checked date as it was.
        prefs.edit().putString("lastCheckedA", "2020-01-01").commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals("You aren't connected to the internet.", ShadowToast.getTextOfLatestToast());
        assertEquals("2020-01-01", prefs.getString("lastCheckedA", ""));
    }

    @Test
    public void previousStepsBackThreeDaysAndNextReturnsToToday() throws Exception {
        String answer = server.answer(LocalDate.now());
        // Caching today's answer skips the fetch, so the answer drives the display directly: entry
        // n belongs to the day n days back.
        prefs.edit().putString("lastCheckedA", today).putString("allreasons", answer).commit();
        AnticipationActivity screen = open();
        View prev = screen.findViewById(R.id.previousButton), next = screen.findViewById(R.id.nextButton);
        assertEquals(View.INVISIBLE, next.getVisibility());
        for (int back = 1; back <= 3; back++) {
            prev.performClick();
            assertEquals(LocalDate.now().minusDays(back).toString(), text(screen, R.id.datetoday));
            assertEquals(quote(answer, back, "quote"), text(screen, R.id.reason));
            assertEquals(quote(answer, back, "author"), text(screen, R.id.author));
        }
        // After three steps back, Previous is GONE, so the history reaches exactly three days.
        // Next starts INVISIBLE on today, and it is GONE again after returning to today.
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        for (int back = 2; back >= 0; back--) {
            next.performClick();
            assertEquals(LocalDate.now().minusDays(back).toString(), text(screen, R.id.datetoday));
            assertEquals(quote(answer, back, "quote"), text(screen, R.id.reason));
        }
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
    }

    @Test
    public void badOrShortAnswersShowNoQuote() {
        // A one-entry answer shows entry 0. Stepping back to the missing entry 1 leaves both texts
        // empty instead of failing.
        prefs.edit().putString("lastCheckedA", today).putString("allreasons", "{\"quotes\":[{\"quote\":\"Soon.\",\"author\":\"Me\"}]}").commit();
        AnticipationActivity screen = open();
        assertEquals("Soon.", text(screen, R.id.reason));
        screen.findViewById(R.id.previousButton).performClick();
        assertEquals("", text(screen, R.id.reason));
        assertEquals("", text(screen, R.id.author));

        // Cached content that is not JSON, such as an HTML page, also shows no quote.
        prefs.edit().putString("allreasons", "<html>busy</html>").commit();
        assertEquals("", text(open(), R.id.reason));
    }

    @Test
    public void sendSharesAPictureOfTheScreenOnceStorageIsGranted() {
        prefs.edit().putString("lastCheckedA", today).putString("allreasons", server.answer(LocalDate.now())).commit();
        AnticipationActivity screen = open();
        screen.findViewById(R.id.send).performClick();
        // Send first asks for write storage with request code 77. One pending started activity is
        // taken off the list before the grant, so the activity read afterwards is the one the
        // grant started.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(77, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(screen).getNextStartedActivity();
        screen.onRequestPermissionsResult(77, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The share is a SEND of an image through the app's file-provider authority, and the
        // written image file must not be empty.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("fenvedex.tools.retirementcountdown.provider", image.getAuthority());
        assertTrue(new java.io.File(screen.getExternalCacheDir() + "MyCountdown.png").length() > 0);
    }

    @Test
    public void bannerShowsUnlessAdsWereRemovedIn2022() {
        // Marking today as checked keeps this test from fetching. The banner is an AdView child
        // until "removeads2022" is true, after which the container is empty.
        prefs.edit().putString("lastCheckedA", today).commit();
        LinearLayout ads = open().findViewById(R.id.adContainerAnt);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        prefs.edit().putBoolean("removeads2022", true).commit();
        assertEquals(0, ((LinearLayout) open().findViewById(R.id.adContainerAnt)).getChildCount());
    }
}
