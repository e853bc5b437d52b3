/*
 * Robolectric tests that open each secondary screen from the main screen by clicking its button,
 * as a user would, and check what that screen shows or does: stepping through quotes, the info
 * texts, the more screen's buttons, the to-do list and whether it persists, and how the two web
 * pages handle links. The follow helper takes the intent that the click started, checks which
 * class it targets and builds that screen from the same intent. Each check therefore runs on a
 * screen launched the way the app itself launches it.
 */
package fenvedex.tools.retirementcountdown;

import static fenvedex.tools.retirementcountdown.MainActivityTest.classOf;
import static fenvedex.tools.retirementcountdown.MainActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Taps the button and starts the screen it opens, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call to
        // follow consumes the launch its own click caused.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen, classOf(intent));
        // Building from the captured intent passes its extras to the new screen. setup takes the
        // screen through create, start and resume, so its views are filled before the caller reads
        // them.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static Activity fromMain(int button, Class<? extends Activity> screen) {
        // The ad-free flag is committed synchronously before the main screen is created, so that
        // screen reads it as already set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("removeads2024", true).commit();
        return follow(MainActivityTest.start(), button, screen).get();
    }

    static Entertainment more() {
        // The shop and more-apps tests both start here and then follow a second button from this
        // screen.
        return (Entertainment) fromMain(R.id.ebutton, Entertainment.class);
    }

    @Test
    public void quotesStepThroughAllMotivationalQuotesAndWrap() {
        Activity quotes = fromMain(R.id.quotebutton, QuoteActivity.class);
        assertEquals("M. Scott Peck", text(quotes, R.id.quoteauthor));
        assertTrue(text(quotes, R.id.quotetext).startsWith("Until you value yourself"));
        quotes.findViewById(R.id.nextquote).performClick();
        assertEquals("Mark Twain", text(quotes, R.id.quoteauthor));

        // A second screen is opened only to check that the quote list still holds 62 entries
        // afterwards. The clicks below still go to the first screen.
        fromMain(R.id.quotebutton, QuoteActivity.class); // opened again in the same process
        assertEquals(62, InitializeData.getMQuotes().size());
        // The first screen is at index 1. Another 61 clicks bring it to 62, which wraps to index
        // 0, the first quote again.
        for (int i = 1; i < 62; i++) quotes.findViewById(R.id.nextquote).performClick();
        assertEquals("M. Scott Peck", text(quotes, R.id.quoteauthor));
    }

    @Test
    public void infoShowsNameAndVersion() {
        Activity info = fromMain(R.id.infobutton, Info.class);
        assertEquals("Retirement Countdown", text(info, R.id.infoname));
        assertEquals("Version 1.682", text(info, R.id.infoversion));
    }

    @Test
    public void moreOpensAnticipationShopAndMoreApps() {
        Entertainment more = more();
        // Each click is followed by taking its intent off the queue, so every assert sees only the
        // screen that one button started.
        more.findViewById(R.id.anticipationbutton).performClick();
        assertEquals(AnticipationActivity.class, classOf(shadowOf(more).getNextStartedActivity()));
        more.findViewById(R.id.shopbutton).performClick();
        assertEquals(Amazon.class, classOf(shadowOf(more).getNextStartedActivity()));
        more.findViewById(R.id.moreappsbutton).performClick();
        assertEquals(MoreApps.class, classOf(shadowOf(more).getNextStartedActivity()));
    }

    @Test
    public void toDoListAddsRemovesAndKeepsItems() {
        Activity list = fromMain(R.id.listbutton, ToDoList.class);
        EditText input = list.findViewById(R.id.todoinput);
        input.setText("Learn to sail");
        list.findViewById(R.id.addtodo).performClick();
        // A whitespace-only entry is expected to be rejected, which is why four adds leave three
        // rows.
        input.setText("   ");
        list.findViewById(R.id.addtodo).performClick();
        input.setText("Visit Lisbon");
        list.findViewById(R.id.addtodo).performClick();
        input.setText("Plant a garden");
        list.findViewById(R.id.addtodo).performClick();
        ListView items = list.findViewById(R.id.todolist);
        assertEquals(3, items.getCount());
        // Clicking row 1 removes the middle entry, as the checks on the new screen below show.
        items.performItemClick(null, 1, 0);

        ListView again = Robolectric.buildActivity(ToDoList.class).setup().get().findViewById(R.id.todolist);
        assertEquals(2, again.getCount());
        assertEquals("Learn to sail", again.getItemAtPosition(0));
        assertEquals("Plant a garden", again.getItemAtPosition(1));
    }

    static WebResourceRequest request(final String url) {
        // A minimal request for a main-frame GET with a user gesture and no headers, so
        // shouldOverrideUrlLoading can be called directly for any URL.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Whether the page's client keeps the link out of the WebView, and the intent it starts then. */
    private static Intent leaves(Activity page, String url) {
        WebView web = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        boolean left = client.shouldOverrideUrlLoading(web, request(url));
        Intent view = shadowOf(page).getNextStartedActivity();
        // The client's answer must match whether it started an activity: true must come with an
        // intent and false without one. Taking the intent off the queue also keeps consecutive
        // calls from seeing each other's launches.
        assertEquals(left, view != null);
        return view;
    }

    @Test
    public void shopLoadsItsPageAndSendsAmazonLinksOut() {
        Activity shop = follow(more(), R.id.shopbutton, Amazon.class).get();
        WebView web = shop.findViewById(R.id.webview);
        assertEquals("https://www.shop-links.example/amazon.php?app_name=retirement", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // An outside link leaves as ACTION_VIEW carrying the unchanged URL. A page on the shop's
        // own site stays in the WebView and starts nothing.
        Intent out = leaves(shop, "https://www.amazon.com/dp/123");
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.amazon.com/dp/123", out.getDataString());
        assertNull(leaves(shop, "https://www.shop-links.example/page2"));
    }

    @Test
    public void moreAppsShowsLoadingUntilThePageIsDoneAndBackWalksTheHistory() {
        Activity apps = follow(more(), R.id.moreappsbutton, MoreApps.class).get();
        // The loading dialog is already showing right after setup, before any page has finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebView web = apps.findViewById(R.id.webview);
        assertEquals("https://apps.example/api/more_apps/1.0/get.php?app=retirement&lang=en&system=android",
                shadowOf(web).getLastLoadedUrl());
        // Calling onPageFinished by hand plays out the end of the load, and the dialog must close
        // then.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(loading.isShowing());
        // A store link leaves the WebView, while another page of the apps site stays in it.
        assertEquals(Intent.ACTION_VIEW, leaves(apps, "https://play.google.com/store/apps/details?id=x").getAction());
        assertNull(leaves(apps, "https://apps.example/other"));

        // Two history entries are pushed so the first back press has pages to go back through.
        shadowOf(web).pushEntryToHistory("https://apps.example/other");
        shadowOf(web).pushEntryToHistory("https://apps.example/third");
        // onKeyDown returning true means the press was used to go back inside the page. After that
        // no earlier page remains, and the screen stays open.
        assertTrue(apps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(web.canGoBack());
        assertFalse(apps.isFinishing());
        // With no history left, a full back press (down, then up) reaches the activity through
        // dispatchKeyEvent and finishes it.
        apps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        apps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(apps.isFinishing());
    }
}
