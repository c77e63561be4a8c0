/*
 * Runs the settings screen: a loading dialog covers it until an interstitial ad either loads and
 * is shown or fails to load, while the page below lists denied entries, five filter switches and a
 * password field. Denied entries live as a Gson JSON array under "deniedtabs" in the default
 * shared preferences. The tabs list is loaded once and handed to the adapter, and every delete
 * changes that same list, notifies the adapter and writes the whole list back. The filter switches
 * mirror booleans in the "filters" file, and the password is the "pass" string in the "prefs"
 * file, which Signup also writes.
 */
package com.evvitra.parentalcontrolbrowser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Row taps from RVAdapter arrive in onTabClick with the tapped position, because this activity
 * passes itself as the listener.
 */
public class Settings extends AppCompatActivity implements RVAdapter.OnTabListener{

    ImageButton back;
    RecyclerView rv;
    RVAdapter adapter;
    /**
     * The same ArrayList instance is given to the adapter, so clear and remove calls here change
     * what the adapter shows; assigning a new list after onCreate would leave the adapter on the
     * old one.
     */
    private ArrayList<Tab> tabs;
    Switch lang, porn, ads, insta, face;
    EditText pass;
    Button apply;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Three ad callbacks dismiss this dialog: failure, opened and loaded. Touching outside it
        // does not close it.
        AlertDialog.Builder b = new AlertDialog.Builder(Settings.this);
        b.setView(this.getLayoutInflater().inflate(R.layout.dialogloading, null));
        final AlertDialog dialog = b.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Registered right after loadAd is issued; when the ad arrives, onAdLoaded both clears the
        // dialog and shows the ad, and nothing else in this class calls show.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // With no ad, the dialog still has to be removed, or it would keep covering the
                // screen.
                dialog.dismiss();
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            // Dismissing a dialog that is already gone has no effect, so repeating the dismissal
            // done in onAdLoaded here is harmless.
            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.

                dialog.dismiss();


            }

            @Override
            public void onAdLoaded()
            {
                dialog.dismiss();
                mInterstitialAd.show();
            }

        });


        // The back arrow only finishes this activity; each switch has already saved its value as
        // it changed.
        back = findViewById(R.id.back_settings);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rv = findViewById(R.id.rv_denied);
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(llm);
        // Must come before the adapter is built, because initialize creates the tabs list that the
        // adapter is given.
        initialize();
        adapter = new RVAdapter(tabs, this);
        rv.setAdapter(adapter);

        // Every filter defaults to true, so on a fresh install with nothing saved all five
        // switches come up checked and every filter counts as on.
        SharedPreferences pf = getSharedPreferences("filters", MODE_PRIVATE);
        boolean langB = pf.getBoolean("filter_lang", true);
        boolean pornB = pf.getBoolean("filter_porn", true);
        boolean adsB = pf.getBoolean("filter_ads", true);
        boolean instaB = pf.getBoolean("filter_insta", true);
        boolean faceB = pf.getBoolean("filter_face", true);

        // One editor serves all five listeners; each apply commits whatever that listener has just
        // put.
        final SharedPreferences.Editor editor = getSharedPreferences("filters", MODE_PRIVATE).edit();


        lang = findViewById(R.id.switch_lang);
        // The listener is attached before setChecked below, so the initial setChecked fires it
        // only when the stored value differs from the layout's default state. For example, a
        // stored true over an unchecked switch writes true back, which leaves the stored value
        // unchanged.
        lang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    editor.putBoolean("filter_lang", true);
                    editor.apply();
                }else{
                    editor.putBoolean("filter_lang", false);
                    editor.apply();
                }
            }
        });
        if (langB){
            lang.setChecked(true);
        }else{
            lang.setChecked(false);
        }

        // The next four switches repeat the language switch's listen-then-restore pattern, each
        // with its own key: filter_porn, filter_ads, filter_insta and filter_face.
        porn = findViewById(R.id.switch_porn);
        porn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    editor.putBoolean("filter_porn", true);
                    editor.apply();
                }else{
                    editor.putBoolean("filter_porn", false);
                    editor.apply();
                }
            }
        });
        if (pornB){
            porn.setChecked(true);
        }else{
            porn.setChecked(false);
        }

        ads = findViewById(R.id.switch_ads);
        ads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    editor.putBoolean("filter_ads", true);
                    editor.apply();
                }else{
                    editor.putBoolean("filter_ads", false);
                    editor.apply();
                }
            }
        });
        if (adsB){
            ads.setChecked(true);
        }else{
            ads.setChecked(false);
        }

        insta = findViewById(R.id.switch_insta);
        insta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    editor.putBoolean("filter_insta", true);
                    editor.apply();
                }else{
                    editor.putBoolean("filter_insta", false);
                    editor.apply();
                }
            }
        });
        if (instaB){
            insta.setChecked(true);
        }else{
            insta.setChecked(false);
        }

        face = findViewById(R.id.switch_face);
        face.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    editor.putBoolean("filter_face", true);
                    editor.apply();
                }else{
                    editor.putBoolean("filter_face", false);
                    editor.apply();
                }
            }
        });
        if (faceB){
            face.setChecked(true);
        }else{
            face.setChecked(false);
        }

        pass = findViewById(R.id.editText_pass);
        pass.clearFocus();
        // Reads the same "prefs" "pass" entry that Signup creates and apply_click replaces, and
        // shows it in the hint rather than the text, so the field starts empty for a new entry.
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String password = prefs.getString("pass", "");
        pass.setHint("Current pass: " + password);

        apply = findViewById(R.id.button_apply);


    }

    /**
     * Only the empty string is rejected; a value made only of spaces passes isEmpty and is stored
     * as it is.
     */
    public void apply_click(View view){
        if (pass.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter a new password to apply", Toast.LENGTH_LONG).show();
        }else{
            SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
            editor.putString("pass", pass.getText().toString());
            editor.apply();
            pass.setHint("Current pass: " + pass.getText().toString());
            Toast.makeText(getApplicationContext(), "New password: " + pass.getText().toString(), Toast.LENGTH_LONG).show();
            // Cleared last, because the save, the hint and the toast above each read the field's
            // text again.
            pass.setText("");
        }
    }

    /**
     * Deletes every denied entry: it first reloads the stored list (or the placeholder) to learn
     * how many rows to report as removed, then clears the list and saves it empty.
     */
    public void deleteall(View v){
        tabs.clear();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = sharedPreferences.getString("deniedtabs", "");
        // Gson returns null for the empty default string, which is what sends a key that was never
        // saved into the placeholder branch.
        List<Tab> list = gson.fromJson(json, new TypeToken<List<Tab>>() {}.getType());
        if(list != null) {
            tabs.addAll(list);
        }else{
            tabs.add(new Tab("Example title", "Example URL"));
        }
        // The count is taken before clearing; for example, three stored entries give
        // notifyItemRangeRemoved(0, 3).
        int init_size = tabs.size();
        tabs.clear();
        adapter.notifyItemRangeRemoved(0, init_size);
        adapter.notifyDataSetChanged();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // An empty list serializes to "[]", which later parses to an empty list rather than null,
        // so the placeholder row no longer appears after this.
        json = gson.toJson(tabs);
        editor.putString("deniedtabs", json);
        editor.apply();
        Toast.makeText(this, "Removed all", Toast.LENGTH_SHORT).show();
    }


    /**
     * Fills tabs from "deniedtabs"; if that key was never written, the list holds one placeholder
     * entry, which stays unsaved until a delete writes the list back.
     */
    private void initialize(){
        tabs = new ArrayList<>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = sharedPreferences.getString("deniedtabs", "");
        List<Tab> list = gson.fromJson(json, new TypeToken<List<Tab>>() {}.getType());
        if(list != null) {
            tabs.addAll(list);
        }else{
            tabs.add(new Tab("Example title", "Example URL"));
        }
    }

    /**
     * Opens a copy/delete dialog for one row; both handlers use the position captured when the row
     * was tapped.
     */
    @Override
    public void onTabClick(final int position) {
        AlertDialog.Builder d = new AlertDialog.Builder(Settings.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_denied, null);

        LinearLayout copy = dialoglayout.findViewById(R.id.denied_copy);
        LinearLayout delete = dialoglayout.findViewById(R.id.denied_delete);

        d.setView(dialoglayout);

        final AlertDialog dialog = d.create();
        dialog.show();

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the row's url under the clip label "URL"; the dialog stays open.
                ClipData clip = ClipData.newPlainText("URL", tabs.get(position).url);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_LONG).show();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting shifts the later rows up by one, and the list is then serialized whole
                // and stored. For example, three entries with position 1 removed leave two entries
                // in "deniedtabs"; deleting the placeholder stores an empty list.
                tabs.remove(position);
                rv.removeView(rv.getLayoutManager().findViewByPosition(position));
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, tabs.size());
                adapter.notifyDataSetChanged();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gson = new Gson();
                String json = gson.toJson(tabs);
                editor.putString("deniedtabs", json);
                editor.apply();
                dialog.dismiss();
                Toast.makeText(Settings.this, "Removed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
