/*
 * Robolectric tests for the settings screen. It must show stored values and save what its name and
 * phrase dialogs, date and time pickers, unit checkboxes, style spinner and colour picker return.
 * It must also tie locked themes and ad removal to billing. The BillingClient used here posts
 * every answer to the main looper, so open and click idle the looper after acting; otherwise a
 * billing reply would not arrive before the assert. Its bought products are static and are cleared
 * after each test. Many tests end by starting the main screen to check that the saved preferences
 * reach it.
 */
package fenvedex.tools.retirementcountdown;

import static fenvedex.tools.retirementcountdown.MainActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Settings2024Test {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * These are the default preferences the app reads. Tests write them before open to seed the
     * screen, and read them afterwards to see what was saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by open, so a test can pause and resume the screen or read the activity it holds after a
     * click.
     */
    private ActivityController<Settings2024> controller;

    @After
    public void ownNothing() {
        // The bought set is static, so without this a product marked bought in one test would
        // still be owned in the next test run in the same process.
        BillingClient.resetForTesting();
    }

    /** Opens Settings as the main screen does and lets the billing answers arrive. */
    private Settings2024 open() {
        // setup takes the screen through create, start and resume. The billing connection's
        // answer, and any query made after it, wait on the looper until idle runs them.
        controller = Robolectric.buildActivity(Settings2024.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs every task posted to the main looper, including each billing answer, since the
        // billing client posts all of its answers there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Settings2024 settings, int id) {
        settings.findViewById(id).performClick();
        idle();
    }

    private static int shownImage(ImageView view) {
        // Images are compared by the drawable resource they were created from, read from
        // Robolectric's shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Types into the latest name or phrase dialog and presses the button. */
    private static void answerDialog(String typed, int button) {
        // The latest dialog is the one the last click opened. BUTTON_POSITIVE is expected to save
        // the typed text and BUTTON_NEGATIVE to drop it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText(typed);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void opensWithTheStoredValues() {
        prefs.edit().putString("name", "Alex").putString("cdphrase", "until freedom").putString("eventDate", "03/15/2031")
                .putString("timeStr", "5:07 PM").putInt("theme", 4).putBoolean("showSecs", false).putInt("style", 1)
                .putInt("tColor", Color.RED).commit();
        // Theme 4 is expected to show as Green Hills in both images. showSecs false unchecks
        // seconds, while years, which is not stored, stays checked. Style 1 selects the second
        // spinner entry, and tColor becomes the background of the colour button.
        Settings2024 settings = open();
        assertEquals("Alex", text(settings, R.id.destination));
        assertEquals("until freedom", text(settings, R.id.phrase2));
        assertEquals("03/15/2031", text(settings, R.id.eventdatefield1));
        assertEquals("5:07 PM", text(settings, R.id.eventtimefield1));
        assertEquals("Green Hills", text(settings, R.id.themename));
        assertEquals(R.drawable.bggreenhills, shownImage(settings.findViewById(R.id.themeimg)));
        assertEquals(R.drawable.bggreenhills, shownImage(settings.findViewById(R.id.bgimage)));
        assertFalse(((CheckBox) settings.findViewById(R.id.cbsecs)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.cbyears)).isChecked());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinnerstyle)).getSelectedItemPosition());
        assertEquals(Color.RED, ((ColorDrawable) settings.findViewById(R.id.pick).getBackground()).getColor());
    }

    @Test
    public void nameAndPhraseDialogsSaveOrCancel() {
        prefs.edit().putString("name", "Alex").commit();
        Settings2024 settings = open();
        // The name dialog opens prefilled with the stored name. Cancelling after typing must leave
        // the saved name in place.
        click(settings, R.id.edit);
        assertEquals("Name", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals("Alex", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.userInputDialog)).getText().toString());
        answerDialog("Sam", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sam", text(settings, R.id.destination));
        click(settings, R.id.edit);
        answerDialog("Kim", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Sam", text(settings, R.id.destination));

        click(settings, R.id.editphrase);
        // With no phrase stored, the dialog offers the default phrase.
        assertEquals("until I retire", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.userInputDialog)).getText().toString());
        answerDialog("until the boat", DialogInterface.BUTTON_POSITIVE);
        click(settings, R.id.editphrase);
        answerDialog("never mind", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("until the boat", text(settings, R.id.phrase2));

        // A newly started main screen shows the saved name and phrase, so the positive answers
        // were persisted, not only displayed.
        MainActivity main = MainActivityTest.start();
        assertEquals("Sam", text(main, R.id.name));
        assertEquals("until the boat", text(main, R.id.until));
    }

    @Test
    public void pickedDateAndTimeAreStoredAndCountedDownTo() {
        Settings2024 settings = open();
        click(settings, R.id.date1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 is March. The stored month is expected to
        // be one-based (3), with the short name Mar. The time 17:07 is expected as hour 17, minute
        // 7 and the label 5:07 PM.
        date.updateDate(2031, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(settings, R.id.time1);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(17, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The last picker button was not followed by an idle, so this lets anything it posted run
        // before the checks.
        idle();

        assertEquals("03/15/2031", text(settings, R.id.eventdatefield1));
        assertEquals("5:07 PM", text(settings, R.id.eventtimefield1));
        assertEquals(3, prefs.getInt("month", 0));
        assertEquals("Mar", prefs.getString("monthname", ""));
        assertEquals(17, prefs.getInt("hour", 0));
        assertEquals(7, prefs.getInt("minute", 0));
        MainActivity main = MainActivityTest.start();
        assertEquals("Mar 15, 2031", text(main, R.id.date));
        // The expected count is worked out from the current time with a year-month-day-time
        // period. Starting at midnight on January 1 six years before the target, it would be 6
        // years, 2 months, 14 days, 17 hours and 7 minutes. Only years and months are compared.
        org.joda.time.Period left = new org.joda.time.Period(org.joda.time.LocalDateTime.now(),
                new org.joda.time.LocalDateTime(2031, 3, 15, 17, 7), org.joda.time.PeriodType.yearMonthDayTime());
        assertEquals(String.valueOf(left.getYears()), text(main, R.id.tvyears));
        assertEquals(String.valueOf(left.getMonths()), text(main, R.id.tvmonths));
    }

    @Test
    public void timeLabelsUseTwelveHourClock() {
        Settings2024 settings = open();
        // Hours 0 and 12 both show as 12. Minutes are padded to two digits and hours are not,
        // giving 9:05 AM and 12:30 PM.
        int[][] times = {{0, 0}, {9, 5}, {12, 30}, {17, 7}};
        String[] labels = {"12:00 AM", "9:05 AM", "12:30 PM", "5:07 PM"};
        for (int i = 0; i < times.length; i++) {
            // Each pass reopens the time picker, so every case starts from a fresh dialog.
            click(settings, R.id.time1);
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(times[i][0], times[i][1]);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(labels[i], prefs.getString("timeStr", ""));
        }
    }

    private static boolean[] units(Settings2024 settings) {
        boolean[] shown = new boolean[6];
        // The order matches the expected arrays below: years, months, days, hours, minutes,
        // seconds.
        int[] ids = {R.id.cbyears, R.id.cbmonths, R.id.cbdays, R.id.cbhours, R.id.cbmins, R.id.cbsecs};
        for (int i = 0; i < 6; i++) shown[i] = ((CheckBox) settings.findViewById(ids[i])).isChecked();
        return shown;
    }

    @Test
    public void unitCheckboxesKeepTheirInterlocksAndSaveHidesUnits() {
        // A target one year ahead is stored first, so the screen opens with a date in the future.
        MainActivityTest.storeDate(prefs, org.joda.time.LocalDateTime.now().plusYears(1));
        Settings2024 settings = open();
        click(settings, R.id.cbmonths); // months off also turns years off
        assertArrayEquals(new boolean[]{false, false, true, true, true, true}, units(settings));
        click(settings, R.id.cbdays); // days off
        click(settings, R.id.cbhours); // hours off with days off leaves minutes and seconds
        assertArrayEquals(new boolean[]{false, false, false, false, true, true}, units(settings));
        click(settings, R.id.cbyears); // years on brings every smaller unit back
        assertArrayEquals(new boolean[]{true, true, true, true, true, true}, units(settings));
        click(settings, R.id.cbmins); // minutes off while hours show turns seconds off
        click(settings, R.id.cbhours); // hours off while days show keeps minutes and seconds off
        assertArrayEquals(new boolean[]{true, true, true, false, false, false}, units(settings));

        // Save writes each unit's visibility and starts the main screen, which must then hide
        // hours and seconds but still show days.
        click(settings, R.id.save);
        assertTrue(prefs.getBoolean("showDays", false));
        assertFalse(prefs.getBoolean("showHours", true));
        assertFalse(prefs.getBoolean("showSecs", true));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = MainActivityTest.start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvdays).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvhours).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvsecs).getVisibility());
    }

    @Test
    public void backStoresTheUnitsToo() {
        Settings2024 settings = open();
        click(settings, R.id.cbsecs);
        // Back is expected to store the units just as Save does, and then finish the screen.
        settings.onBackPressed();
        assertFalse(prefs.getBoolean("showSecs", true));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void styleSpinnerStoresTheStyle() {
        Settings2024 settings = open();
        Spinner styles = settings.findViewById(R.id.spinnerstyle);
        // Two styles are offered. Choosing the second stores 1, and with style 1 the main screen
        // shows the relcountdown layout.
        assertEquals(2, styles.getCount());
        styles.setSelection(1);
        idle();
        assertEquals(1, prefs.getInt("style", 0));
        MainActivity main = MainActivityTest.start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.relcountdown).getVisibility());
    }

    @Test
    public void pickedTextColourIsStoredAndUsedOnTheMainScreen() {
        Settings2024 settings = open();
        click(settings, R.id.pick);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The ambilwarna picker uses the platform AlertDialog, not the AndroidX one that
        // answerDialog casts to. The touch lands 90% across and 20% down its saturation-brightness
        // square.
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                square.getWidth() * 0.9f, square.getHeight() * 0.2f, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // White is the fallback, so any other value shows that a colour was stored. The same value
        // must colour the button and both main-screen texts.
        int picked = prefs.getInt("tColor", Color.WHITE);
        assertNotEquals(Color.WHITE, picked);
        assertEquals(picked, ((ColorDrawable) settings.findViewById(R.id.pick).getBackground()).getColor());
        MainActivity main = MainActivityTest.start();
        assertEquals(picked, ((TextView) main.findViewById(R.id.until)).getCurrentTextColor());
        assertEquals(picked, ((TextView) main.findViewById(R.id.name)).getCurrentTextColor());
    }

    private static int lock(GridView grid, int position) {
        // A new item view is built for the position, so its lock icon shows the adapter's own
        // decision: VISIBLE for a locked theme, INVISIBLE for a free or owned one.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.lock).getVisibility();
    }

    @Test
    public void freeThemesApplyLockedOnesGoToBillingAndStayLockedUnpaid() {
        // The bgzen flag alone marks that theme as owned, with no purchase through billing.
        prefs.edit().putBoolean("bgzen", true).commit();
        Settings2024 settings = open();
        click(settings, R.id.reltheme);
        GridView grid = settings.findViewById(R.id.grid);
        assertEquals(15, grid.getCount());
        // Of the 15 themes, position 2 is free, 5 is locked and 7 is owned through the flag set
        // above.
        assertEquals(View.INVISIBLE, lock(grid, 2));
        assertEquals(View.VISIBLE, lock(grid, 5));
        assertEquals(View.INVISIBLE, lock(grid, 7)); // bgzen is owned

        grid.performItemClick(null, 5, 0); // Snow, not bought: the stand-in answers unpaid
        // The billing flow posts USER_CANCELED for a product nobody bought. After idling, the
        // stored theme is still 0 and the grid stays on screen.
        idle();
        assertEquals(0, prefs.getInt("theme", 0));
        assertNotNull(controller.get().findViewById(R.id.grid));

        grid.performItemClick(null, 1, 0); // Sunset is free
        idle();
        // A free theme applies without billing: the stored index, both images and the name change
        // together, and the main screen picks up the same background.
        assertEquals(1, prefs.getInt("theme", 0));
        assertEquals(R.drawable.bg2, shownImage(controller.get().findViewById(R.id.bgimage)));
        assertEquals("Sunset", text(controller.get(), R.id.themename));
        MainActivity main = MainActivityTest.start();
        assertEquals(R.drawable.bg2, shownImage(main.findViewById(R.id.bgimage)));
    }

    @Test
    public void boughtThemeAppliesFromTheBillingFlowAndOnceRestored() {
        // Marking bgsnow as bought makes the billing flow answer OK with an unacknowledged
        // purchase of it.
        BillingClient.markBoughtForTesting("bgsnow");
        Settings2024 settings = open();
        click(settings, R.id.changeimg);
        ((GridView) settings.findViewById(R.id.grid)).performItemClick(null, 5, 0);
        idle();
        // The purchase reply both applies theme 5 and stores the bgsnow flag checked below.
        assertEquals(5, prefs.getInt("theme", 0));
        assertEquals(R.drawable.bgsnow, shownImage(controller.get().findViewById(R.id.bgimage)));

        // restored on resume, the theme is owned and applies like a free one
        assertTrue(prefs.getBoolean("bgsnow", false));
        // Resetting the theme and opening a new screen checks that the owned theme applies again
        // from the grid.
        prefs.edit().putInt("theme", 0).commit();
        settings = open();
        // open replaced controller, so the pause and resume run on the newly opened screen.
        controller.pause().resume();
        click(settings, R.id.changeimg);
        ((GridView) settings.findViewById(R.id.grid)).performItemClick(null, 5, 0);
        idle();
        assertEquals(5, prefs.getInt("theme", 0));
    }

    @Test
    public void removeAdsShowsItsPriceStaysUnpaidAndStoresABoughtPurchase() {
        // Theme and position are stored first, to check that buying leaves them unchanged.
        prefs.edit().putInt("theme", 2).putInt("position", 2).commit();
        Settings2024 settings = open();
        Button buy = settings.findViewById(R.id.buyButton);
        // The label comes from the product details answer, and this billing client gives every
        // product the same price.
        assertEquals("$0.99", buy.getText().toString());
        buy.performClick();
        idle();
        // Nobody has bought the product, so the flow answers USER_CANCELED and the flag stays
        // unset.
        assertFalse(prefs.getBoolean("removeads2024", false));

        // Once the product is marked bought, the same click gets an OK purchase, which must store
        // the flag and relabel the button.
        BillingClient.markBoughtForTesting("removeads2024");
        buy.performClick();
        idle();
        assertTrue(prefs.getBoolean("removeads2024", false));
        assertEquals("Ads are removed", ((Button) controller.get().findViewById(R.id.buyButton)).getText().toString());
        assertEquals(2, prefs.getInt("theme", 0));
        final boolean[] acknowledged = {false};
        // A separate client lists the purchases. Their acknowledged flag turns true only through
        // acknowledgePurchase, so this shows that the screen acknowledged the purchase. Null
        // params work because the query reads nothing from them.
        BillingClient.newBuilder(app).build().queryPurchasesAsync(null, (result, purchases) -> acknowledged[0] = purchases.get(0).isAcknowledged());
        idle();
        assertTrue(acknowledged[0]);
    }

    @Test
    public void earlierPurchasesAreRestoredAndAnyAdFreeOneCounts() {
        // Products bought earlier are listed by the purchases query when the screen opens. The
        // older removeads2017 is expected to set both ad-free flags, and a bought theme its own
        // flag.
        BillingClient.markBoughtForTesting("removeads2017");
        BillingClient.markBoughtForTesting("bgforest");
        open();
        assertTrue(prefs.getBoolean("removeads2017", false));
        assertTrue(prefs.getBoolean("removeads2024", false));
        assertTrue(prefs.getBoolean("bgforest", false));
    }

    @Test
    public void inviteWritesAnEmailOrSaysThereIsNoEmailApp() {
        Settings2024 settings = open();
        click(settings, R.id.inviteBtn);
        // Invite starts a SENDTO intent to mailto with a subject and a body that mentions the app.
        Intent email = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getData().toString());
        assertEquals("Retirement Countdown App", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("I'm using this Retirement Countdown"));

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so the second invite must fall back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(settings, R.id.inviteBtn);
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }
}
