/*
 * Runs a browser screen that refuses pages by parental filters. On first run it hands off to
 * Signup and closes; otherwise it opens the page from the "web" extra, or Google's start page, in
 * a WebView with JavaScript on. Every typed address and every followed link passes through deny.
 * deny checks each enabled filter's resource list, stores a refused url as a Tab in "deniedtabs"
 * and shows a toast. Ad hosts are also cut off per request with an empty response. The Tabs button
 * records the current page in "tabs" and hands its url to the Tabs screen, and Settings opens only
 * after the password Signup stored is typed.
 */
package com.evvitra.parentalcontrolbrowser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    // The keys that Settings saves in "filters", the title of a Tab each denies, the list each checks.
    static final String[] FILTERS = {"filter_lang", "filter_porn", "filter_ads", "filter_insta", "filter_face"};
    static final String[] FILTER_NAMES = {"Bad language", "Adult content", "Ads", "Instagram", "Facebook"};
    static final int[] FILTER_LISTS = {R.array.filter_lang, R.array.filter_porn, R.array.filter_ads, R.array.filter_insta, R.array.filter_face};
    /**
     * Index of the ads entry in the three parallel arrays; matches also treats every index below
     * it as a word list and every index from it on as a host list, so reordering the arrays
     * changes how entries are matched.
     */
    static final int ADS = 2;

    EditText address;
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "isFirstTime" counts as true, so a fresh install always goes to Signup; the
        // return skips setContentView, leaving address and web null.
        if (getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("isFirstTime", true)){
            startActivity(new Intent(this, Signup.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        address = findViewById(R.id.address);
        web = findViewById(R.id.webview);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True cancels the navigation, so the page that was showing stays; false lets the
                // WebView load the link itself.
                return deny(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Runs for every request a page makes, not only navigations; a matching ad host
                // gets an empty body instead of the network, with no toast and no denied entry.
                if (filterOn(ADS) && matches(ADS, url)){
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                }
                return null;
            }
        });
        String page = getIntent().getStringExtra("web");
        open(page == null ? "https://www.google.com" : page);
    }

    public void go(View v){
        String url = address.getText().toString().trim();
        open(url.contains("://") ? url : "https://" + url);
    }

    void open(String url){
        // The only path to loadUrl, so a refused address leaves the last page loaded.
        if (!deny(url)){
            web.loadUrl(url);
        }
    }

    // True when a filter that is on refuses the url: the user is told and it is kept in "deniedtabs".
    boolean deny(String url){
        for (int i = 0; i < FILTERS.length; i++){
            // Filters are tried in array order and the first match ends the loop, so a url that
            // two lists hit is logged once, under the earlier name.
            if (filterOn(i) && matches(i, url)){
                // The list is read, appended and written back on each refusal; repeated refusals
                // of one url each add an entry.
                ArrayList<Tab> denied = load(this, "deniedtabs");
                denied.add(new Tab(FILTER_NAMES[i], url));
                save("deniedtabs", denied);
                Toast.makeText(getApplicationContext(), "Denied by the " + FILTER_NAMES[i] + " filter", Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    boolean filterOn(int filter){
        // A key Settings has not yet written reads as on, so every filter starts enabled.
        return getSharedPreferences("filters", MODE_PRIVATE).getBoolean(FILTERS[filter], true);
    }

    // Word lists are looked for anywhere in the address, host lists match the host and its subdomains.
    boolean matches(int filter, String url){
        String lower = url.toLowerCase(Locale.ROOT);
        // Lowercasing before parsing makes the host test case-insensitive; a string with no host,
        // such as one lacking a scheme, gives null and never matches a host list.
        String host = Uri.parse(lower).getHost();
        for (String item : getResources().getStringArray(FILTER_LISTS[filter])){
            // Word entries are compared as stored against the lowercased url, so only lowercase
            // entries can match. For a host entry x.com, a.x.com matches through the dot and
            // notx.com does not.
            if (filter < ADS ? lower.contains(item) : host != null && (host.equals(item) || host.endsWith("." + item))){
                return true;
            }
        }
        return false;
    }

    // A Tab list in the default SharedPreferences, Gson JSON as Tabs and Settings read it.
    static ArrayList<Tab> load(Context context, String key){
        // An absent key gives "", which Gson parses to null, replaced below by an empty list.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        ArrayList<Tab> list = new Gson().fromJson(json, new TypeToken<ArrayList<Tab>>() {}.getType());
        return list == null ? new ArrayList<Tab>() : list;
    }

    void save(String key, ArrayList<Tab> list){
        // apply writes to disk later but updates the in-memory preferences at once, so a load
        // right after sees the change.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, new Gson().toJson(list)).apply();
    }

    public void tabs(View v){
        // Null when nothing has loaded, for instance after a refused first page; the Tabs screen
        // is still opened, with a null extra.
        String url = web.getUrl();
        if (url != null){
            ArrayList<Tab> tabs = load(this, "tabs");
            boolean kept = false;
            for (Tab tab : tabs){
                // Pages are matched by exact url only, so a page already kept under another title
                // is not added again.
                kept |= url.equals(tab.url);
            }
            if (!kept){
                tabs.add(new Tab(TextUtils.isEmpty(web.getTitle()) ? url : web.getTitle(), url));
                save("tabs", tabs);
            }
        }
        Intent i = new Intent(this, Tabs.class);
        i.putExtra("web", url);
        startActivity(i);
        // The browser closes here; coming back means a new MainActivity started with the "web"
        // extra.
        finish();
    }

    public void settings(View v){
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle("Password")
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no stored password the typed text is compared to null and equals is
                        // false, so Settings cannot open.
                        String pass = getSharedPreferences("prefs", MODE_PRIVATE).getString("pass", null);
                        if (input.getText().toString().equals(pass)){
                            startActivity(new Intent(MainActivity.this, Settings.class));
                        }else{
                            Toast.makeText(getApplicationContext(), "Wrong password", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();
    }
}
