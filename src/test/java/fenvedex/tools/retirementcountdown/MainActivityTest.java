/*
 * Robolectric tests for the main countdown screen, driven through the default preferences it
 * reads: the retirement date fields, name, style, unit toggles and the ad-free purchase flags.
 * Several static helpers here (storeDate, start, text, shows and classOf) are also used by other
 * tests. The tests cover the countdown arithmetic and how hidden units fold into the next shown
 * one, and the ticker thread's lifetime. They also cover the past-date state, the PNG share,
 * permission outcomes, how ads gate navigation, the push topic and the rating prompt's thresholds.
 */
package fenvedex.tools.retirementcountdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Stores the retirement date as Settings does, from a moment counted from now. */
    static void storeDate(SharedPreferences prefs, LocalDateTime date) {
        // Stores only whole minutes and a fixed "Mon" month name, so tests can check that the date
        // label starts with that name but not that it shows the real month.
        prefs.edit().putInt("year", date.getYear()).putInt("month", date.getMonthOfYear())
                .putInt("day", date.getDayOfMonth()).putInt("hour", date.getHourOfDay())
                .putInt("minute", date.getMinuteOfHour()).putString("monthname", "Mon").commit();
    }

    /** 1 year, 2 months, 3 days, 4 hours and 5 to 6 minutes from now. */
    private void storeFutureDate() {
        // Seconds are dropped by storeDate, so the gap to the target is between 5 and 6 minutes.
        // For example, started at 10:00:30 with a target of 10:06:00, the gap is 5 minutes 30
        // seconds.
        storeDate(prefs, LocalDateTime.now().plusYears(1).plusMonths(2).plusDays(3).plusHours(4).plusMinutes(6));
    }

    /** Starts the main screen and takes the notification permission request off the started list. */
    static MainActivity start() {
        // setup runs create, start and resume. Taking one started activity off the list means
        // later getNextStartedActivity calls see only what the test triggers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A TextView counts only if it contains the text and isShown, meaning it and all its ancestors
     * are visible. A hidden match returns false for that view, and the search continues with its
     * siblings.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }


    static Class<?> classOf(Intent intent) {
        try {
            // Turns an intent's explicit component into a class, so tests can compare it with
            // activity classes. An unknown class name fails the test as an assertion.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void countsDownToTheStoredDate() {
        // The expected fields follow from storeFutureDate's offsets: 1, 2, 3, 4, and 5 or 6
        // minutes. The name comes straight from the "name" preference.
        storeFutureDate();
        prefs.edit().putString("name", "Alex").commit();
        MainActivity main = start();

        assertEquals("1", text(main, R.id.tvyears));
        assertEquals("2", text(main, R.id.tvmonths));
        assertEquals("3", text(main, R.id.tvdays));
        assertEquals("4", text(main, R.id.tvhours));
        assertTrue(text(main, R.id.tvmins).matches("[56]"));
        assertEquals("Alex", text(main, R.id.name));
        assertEquals("until I retire", text(main, R.id.until));
        assertTrue(text(main, R.id.date).startsWith("Mon "));
        assertEquals(View.GONE, main.findViewById(R.id.congrats).getVisibility());
    }

    @Test
    public void classicStyleSpellsUnitsAndHiddenUnitsFoldIntoTheNextShown() {
        storeFutureDate();
        // Style 1 hides the number table and spells out units in singular or plural, for example
        // "1 year" but "2 months".
        prefs.edit().putInt("style", 1).commit();
        MainActivity classic = start();
        assertEquals(View.GONE, classic.findViewById(R.id.tablecountdown).getVisibility());
        assertEquals("1 year", text(classic, R.id.years));
        assertEquals("2 months", text(classic, R.id.months));

        // With years hidden, 2 years and 1 day fold into months: 2 × 12 = 24.
        storeDate(prefs, LocalDateTime.now().plusYears(2).plusDays(1).plusHours(1));
        prefs.edit().putInt("style", 0).putBoolean("showYears", false).commit();
        MainActivity noYears = start();
        assertEquals(View.GONE, noYears.findViewById(R.id.tvyears).getVisibility());
        assertEquals("24", text(noYears, R.id.tvmonths));

        // With days hidden, 2 days and 5 hours fold into hours: 2 × 24 + 5 = 53. showYears is
        // turned back on because the preferences carry over from the previous start in this test.
        storeDate(prefs, LocalDateTime.now().plusDays(2).plusHours(5).plusMinutes(6));
        prefs.edit().putBoolean("showYears", true).putBoolean("showDays", false).commit();
        MainActivity noDays = start();
        assertEquals(View.GONE, noDays.findViewById(R.id.labeldays).getVisibility());
        assertEquals("53", text(noDays, R.id.tvhours));
    }

    @Test
    public void closingTheScreenStopsItsTicker() throws Exception {
        // Snapshots the live threads first, so the ticker is the one new thread whose class is
        // nested in MainActivity. After pause, stop and destroy, it must end within three seconds.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Thread ticker = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getClass().getEnclosingClass() == MainActivity.class) ticker = thread;
        }
        assertTrue(ticker.isAlive());
        screen.pause().stop().destroy();
        ticker.join(3000);
        assertFalse(ticker.isAlive());
    }

    @Test
    public void pastDateShowsTheCongratulations() {
        // A date one day in the past switches to the congratulations view; the countdown container
        // becomes INVISIBLE and the share button GONE.
        storeDate(prefs, LocalDateTime.now().minusDays(1));
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.congrats).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.relstylecontainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sharebutton).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsAPngOfTheCountdownThroughTheFileProvider() throws Exception {
        storeFutureDate();
        MainActivity main = start();
        // Share starts a chooser that wraps a SEND intent with an image type, promotional text and
        // a read grant for the content URI.
        main.findViewById(R.id.sharebutton).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download Retirement Countdown"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("fenvedex.tools.retirementcountdown.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/MyCountdown.png"));
        // The file is read from the app's RCAshared_images directory. Bytes 1 to 3 of a PNG
        // signature spell "PNG", which shows a real image was written.
        try (InputStream png = new FileInputStream(new File(main.getExternalFilesDir("RCAshared_images"), "MyCountdown.png"))) {
            byte[] head = new byte[8];
            assertEquals(8, png.read(head));
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
    }

    @Test
    public void deniedStorageOffersThisAppsSettings() {
        MainActivity main = start();
        // Calls the permission callback directly with request code 78 and a denial. The positive
        // button of the dialog that follows opens this package's application details settings.
        main.onRequestPermissionsResult(78, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Needed", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:fenvedex.tools.retirementcountdown", settings.getData().toString());
    }

    private static Object loadedInterstitial(MainActivity main) throws Exception {
        // Reads the private interstitialAd field by reflection; null means no interstitial is
        // held.
        Field ad = MainActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return ad.get(main);
    }

    @Test
    public void withoutAdFreeABannerShowsAndTheInterstitialComesBeforeTheScreen() throws Exception {
        MainActivity main = start();
        FrameLayout banner = main.findViewById(R.id.adContainerCD);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertNotNull(loadedInterstitial(main));

        // With an interstitial loaded, the Settings button starts nothing until the looper runs,
        // and then Settings2024 opens.
        main.findViewById(R.id.settingsbutton).performClick();
        assertNull("the ad shows first", shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings2024.class, classOf(shadowOf(main).getNextStartedActivity()));

        // the ad was used up and no new one is loaded yet: the screen opens at once
        main.findViewById(R.id.quotebutton).performClick();
        assertEquals(QuoteActivity.class, classOf(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void anyAdFreePurchaseOpensScreensAtOnceWithoutAds() throws Exception {
        // Each of the three flags alone removes the banner, keeps the interstitial null and lets
        // both buttons open their screens at once. The preferences are cleared each round so the
        // flags never combine.
        for (String key : new String[]{"purchased2017", "removeads2022", "removeads2024"}) {
            prefs.edit().clear().putBoolean(key, true).commit();
            MainActivity main = start();
            assertEquals(key, 0, ((FrameLayout) main.findViewById(R.id.adContainerCD)).getChildCount());
            assertNull(key, loadedInterstitial(main));
            main.findViewById(R.id.quotebutton).performClick();
            assertEquals(key, QuoteActivity.class, classOf(shadowOf(main).getNextStartedActivity()));
            main.findViewById(R.id.settingsbutton).performClick();
            assertEquals(key, Settings2024.class, classOf(shadowOf(main).getNextStartedActivity()));
        }
    }

    @Test
    public void notificationPermissionGrantedThanksDeniedExplains() {
        // Creating the screen requests POST_NOTIFICATIONS and creates the "dummy_channel"
        // notification channel.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("dummy_channel"));

        // The permission is also granted on the application, to match the result passed in. A
        // grant with request code 1 then posts one notification, id 1, whose title starts with
        // "Thank You!".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(shadowOf(notifications).getNotification(1).extras.getString("android.title").startsWith("Thank You!"));

        // A denial shows an explanation text, which is visible once the looper has run.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), "Please grant Notification permission"));
    }

    @Test
    public void startMovesThisInstallToTheAppsPushTopic() {
        // Subscribes to a test topic first; after start, the app's "retirement_en_android" topic
        // must be subscribed and the test topic gone.
        FirebaseMessaging.getInstance().subscribeToTopic("test_android");
        start();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("retirement_en_android"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("test_android"));
    }

    @Test
    public void ratingPromptWaitsForFiveDaysAndThreeLaunches() throws Exception {
        // AppRate keeps the context it was first given; start it anew for this test's app, and
        // again afterwards so that later tests don't see this test's old install.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        try {
            // The reset in finally runs even when an assertion fails, so a failing run leaves no
            // AppRate state for later tests.
            launchesUntilThePromptShows();
        } finally {
            singleton.set(null, null);
        }
    }

    private void launchesUntilThePromptShows() {
        SharedPreferences rate = app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // 6 × 24 × 3600 × 1000 = 518,400,000 ms, that is, six days. The 6L keeps the arithmetic in
        // long, like currentTimeMillis.
        long sixDaysAgo = System.currentTimeMillis() - 6L * 24 * 3600 * 1000;

        start(); // first launch: installed today
        assertNull(ShadowDialog.getLatestDialog());
        // Backdating the install six days and setting the launch count to 1 puts the library past
        // its day threshold, leaving only launches to count. The next start is the second launch
        // and is not enough; the third one shows the prompt.
        rate.edit().putLong("android_rate_install_date", sixDaysAgo).putInt("android_rate_launch_times", 1).commit();
        start(); // second launch
        assertNull(ShadowDialog.getLatestDialog());
        start(); // third launch, six days after the install
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
    }
}
