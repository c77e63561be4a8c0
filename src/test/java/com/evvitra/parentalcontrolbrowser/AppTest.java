/*
 * Drives the app's screens through Robolectric the way a user would and checks what ends up in
 * preferences, toasts and started intents. Helpers seed the "prefs" file before a browser starts,
 * find and click views by their text, and idle the main looper after each click so posted work
 * such as dialogs and the ad stub's callback runs before asserting. Screens are chained by popping
 * the next started intent from one activity's shadow and starting the target with it, so each
 * intent can be taken only once. Preferences persist across activities within a test, which is how
 * one screen's writes are checked from another.
 */
package com.evvitra.parentalcontrolbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// One test a job of ../shared/JOBS.md, going through the screens as a user does.
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static SharedPreferences prefs(String name) {
        // Uses the same application the activities run in, so values written here are the ones the
        // app code reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, MODE_PRIVATE);
    }

    static ArrayList<Tab> saved(String key) {
        // Reads through the app's own loader so the JSON format always matches.
        return MainActivity.load(RuntimeEnvironment.getApplication(), key);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume, so views and the WebView
        // client exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MainActivity browse(String web) {
        // commit writes synchronously, so the activity started next sees a finished signup with
        // password "secret", the one the settings tests type.
        prefs("prefs").edit().putBoolean("isFirstTime", false).putString("pass", "secret").commit();
        return start(MainActivity.class, new Intent().putExtra("web", web));
    }

    static Intent started(Activity activity, Class<?> type) {
        // Each call removes one intent from the queue; with none queued the result is null and the
        // next line fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String loaded(MainActivity browser) {
        // Refused addresses never reach loadUrl, so this keeps the last allowed one.
        return shadowOf(browser.web).getLastLoadedUrl();
    }

    // Clicks the view that shows this text, as a user does.
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Text matching is a case-insensitive substring test, so the first view in tree order that
        // contains the text is clicked; finding none fails at get(0).
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void go(MainActivity browser, String address) {
        browser.address.setText(address);
        click(browser, "Go");
    }

    static Dialog tapRow(RecyclerView rv, int position) {
        // Scrolling and idling first lays out the row, so findViewHolderForAdapterPosition is not
        // null for rows off screen, such as row 19 of 20.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns the newest dialog, which is an older one if the tap opened none.
        return ShadowDialog.getLatestDialog();
    }

    static Settings settings(MainActivity browser, String password) {
        click(browser, "Settings");
        // The password field MainActivity added with setView sits as the first child of the
        // appcompat custom frame, which the next line fills in.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong password starts nothing, so the helper returns null; otherwise it starts
        // Settings from the captured intent.
        Intent intent = shadowOf(browser).getNextStartedActivity();
        return intent == null ? null : start(Settings.class, intent);
    }

    @Test
    public void firstRunSignsUpThenBrowses() {
        // No "prefs" values exist yet, so isFirstTime reads true and MainActivity hands off to
        // Signup.
        Signup signup = start(Signup.class, started(start(MainActivity.class, null), Signup.class));
        click(signup, "Go");
        assertEquals("Please, enter a password", toast());
        // An empty password is refused before anything is stored.
        assertFalse(prefs("prefs").contains("pass"));
        signup.signpass.setText("typo");
        click(signup, "Delete");
        assertEquals("", signup.signpass.getText().toString());
        signup.signpass.setText("1234");
        click(signup, "Go");
        assertEquals("1234", prefs("prefs").getString("pass", null));
        assertEquals("New password: 1234", toast());
        // Signup hands back to the browser with the extra "signed" set to "yes".
        assertEquals("yes", started(signup, MainActivity.class).getStringExtra("signed"));
    }

    @Test
    public void browsesTheGivenPageTypedAddressesAndLinks() {
        MainActivity browser = browse("https://example.org/");
        assertEquals("https://example.org/", loaded(browser));
        go(browser, "wikipedia.org");
        assertEquals("https://wikipedia.org", loaded(browser));
        // False means an allowed link is left for the WebView to load.
        assertFalse(shadowOf(browser.web).getWebViewClient().shouldOverrideUrlLoading(browser.web, "https://example.org/a"));
    }

    @Test
    public void filtersThatAreOnRefusePages() {
        MainActivity browser = browse(null);
        go(browser, "https://m.instagram.com/someone");
        // The refused address never loaded, so the default page is still the last one.
        assertEquals("https://www.google.com", loaded(browser));
        assertEquals("Denied by the Instagram filter", toast());
        assertEquals("Instagram", saved("deniedtabs").get(0).title);
        assertEquals("https://m.instagram.com/someone", saved("deniedtabs").get(0).url);
        WebViewClient client = shadowOf(browser.web).getWebViewClient();
        // The url is lowercased before the word list is checked, so the uppercase query still
        // matches.
        assertTrue(client.shouldOverrideUrlLoading(browser.web, "https://example.org/?q=PORN"));
        // The host ends in the listed name with no dot before it, so the host list does not match.
        assertFalse(client.shouldOverrideUrlLoading(browser.web, "https://notfacebook.com/"));
        // Non-null is the empty response that replaces an ad request; null lets the request
        // through.
        assertNotNull(client.shouldInterceptRequest(browser.web, "https://ad.doubleclick.net/ad.js"));
        assertNull(client.shouldInterceptRequest(browser.web, "https://example.org/app.js"));
        // Only the two navigations were logged; request interception adds no entry.
        assertEquals(2, saved("deniedtabs").size());

        // Same key Settings writes, so this turns the Instagram filter off.
        prefs("filters").edit().putBoolean("filter_insta", false).commit();
        go(browser, "https://m.instagram.com/someone");
        assertEquals("https://m.instagram.com/someone", loaded(browser));
        // An allowed page is not logged.
        assertEquals(2, saved("deniedtabs").size());
    }

    @Test
    public void tabsKeepListOpenDeleteAndGoBack() {
        Tabs none = start(Tabs.class, null);
        // With nothing saved, the test expects a row at position 0 whose open action returns to
        // the browser with the default page.
        tapRow(none.rv, 0).findViewById(R.id.open_lay).performClick();
        assertEquals("https://www.google.com", started(none, MainActivity.class).getStringExtra("web"));

        click(browse("https://a.example/"), "Tabs");
        click(browse("https://b.example/"), "Tabs");
        // Visiting a and b records two tabs; recording b again finds its url already kept, so the
        // count stays 2.
        MainActivity browser = browse("https://b.example/");
        click(browser, "Tabs");
        Tabs tabs = start(Tabs.class, started(browser, Tabs.class));
        assertEquals(2, tabs.adapter.getItemCount());
        // Deletes row 0, the a.example tab, leaving only b.
        tapRow(tabs.rv, 0).findViewById(R.id.delete_lin).performClick();
        assertEquals("Removed", toast());
        assertEquals(1, tabs.adapter.getItemCount());
        assertEquals("https://b.example/", saved("tabs").get(0).url);

        click(tabs, "Back");
        // Back returns to the browser at the url Tabs was started with.
        assertEquals("https://b.example/", started(tabs, MainActivity.class).getStringExtra("web"));
        Tabs again = start(Tabs.class, new Intent().putExtra("web", "https://c.example/"));
        // The hardware back key is expected to do the same.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("https://c.example/", started(again, MainActivity.class).getStringExtra("web"));

        ArrayList<Tab> many = new ArrayList<>();
        // Twenty rows are more than fit on screen, so deleting the last one goes through tapRow's
        // scrolling.
        for (int i = 0; i < 20; i++) many.add(new Tab("Tab", "https://" + i + ".example/"));
        // save is an instance method, so a browser is started only to call it.
        browse(null).save("tabs", many);
        Tabs scrolled = start(Tabs.class, null);
        tapRow(scrolled.rv, 19).findViewById(R.id.delete_lin).performClick();
        assertEquals(19, scrolled.adapter.getItemCount());
    }

    @Test
    public void settingsOpenOnlyWithThePassword() {
        MainActivity browser = browse(null);
        // An empty field does not equal "secret".
        assertNull(settings(browser, ""));
        assertEquals("Wrong password", toast());
        assertNotNull(settings(browser, "secret"));
    }

    @Test
    public void settingsLoadingGoesWhenNoAdIsFilledAndBackCloses() {
        Settings settings = settings(browse(null), "secret");
        // The test expects the dialog Settings shows while loading to be closed once the stub
        // reports that no ad was filled.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        settings.findViewById(R.id.back_settings).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void switchesShowAndSaveTheFilters() {
        // Written before Settings opens, so the second switch starts unchecked.
        prefs("filters").edit().putBoolean("filter_porn", false).commit();
        Settings settings = settings(browse(null), "secret");
        Switch[] all = {settings.lang, settings.porn, settings.ads, settings.insta, settings.face};
        for (int i = 0; i < all.length; i++) {
            // Only index 1 starts off; each click flips its switch and saves the opposite value,
            // so afterwards index 1 reads true and the rest false.
            assertEquals(MainActivity.FILTERS[i], i != 1, all[i].isChecked());
            all[i].performClick();
            assertEquals(MainActivity.FILTERS[i], i == 1, prefs("filters").getBoolean(MainActivity.FILTERS[i], true));
        }
    }

    @Test
    public void deniedSitesAreListedCopiedAndDeleted() {
        MainActivity browser = browse(null);
        // One row is expected before anything is denied.
        assertEquals(1, settings(browser, "secret").adapter.getItemCount());
        go(browser, "https://www.facebook.com/a");
        go(browser, "https://www.instagram.com/b");
        Settings settings = settings(browser, "secret");
        assertEquals(2, settings.adapter.getItemCount());
        // Row 1 is the Instagram refusal, the second one logged.
        Dialog dialog = tapRow(settings.rv, 1);
        dialog.findViewById(R.id.denied_copy).performClick();
        ClipboardManager clipboard = settings.getSystemService(ClipboardManager.class);
        assertEquals("https://www.instagram.com/b", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", toast());
        dialog.findViewById(R.id.denied_delete).performClick();
        assertEquals(1, settings.adapter.getItemCount());
        // The removal is saved, leaving the Facebook refusal.
        assertEquals("https://www.facebook.com/a", saved("deniedtabs").get(0).url);

        click(settings, "Delete all");
        assertEquals("Removed all", toast());
        assertEquals(0, settings.adapter.getItemCount());
        assertEquals(0, saved("deniedtabs").size());
    }

    @Test
    public void applyChangesThePassword() {
        MainActivity browser = browse(null);
        Settings settings = settings(browser, "secret");
        click(settings, "Apply");
        // An empty field does not change the password.
        assertEquals("Please enter a new password to apply", toast());
        settings.pass.setText("newpass");
        click(settings, "Apply");
        assertEquals("Current pass: newpass", settings.pass.getHint().toString());
        assertEquals("New password: newpass", toast());
        assertEquals("newpass", prefs("prefs").getString("pass", null));
    }
}
