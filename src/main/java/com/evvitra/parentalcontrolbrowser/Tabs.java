/*
 * Lists saved tabs, read once as Gson JSON from the "tabs" key in the default shared preferences
 * and shared with the adapter. Tapping a row opens a dialog that either starts MainActivity on
 * that row's url or deletes the row, after which the whole list is written back. The "web" extra
 * received at launch is handed back to MainActivity whenever the screen is left by the back
 * control or the Back key.
 */
package com.evvitra.parentalcontrolbrowser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Tabs extends AppCompatActivity implements RVAdapter.OnTabListener{

    RecyclerView rv;
    RVAdapter adapter;
    SharedPreferences preferences;
    /**
     * The same instance the adapter holds, so removals made here show up in the list without
     * rebinding.
     */
    private ArrayList<Tab> tabs;
    String web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        rv = findViewById(R.id.recycler);
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(llm);
        initialize();
        adapter = new RVAdapter(tabs, this);
        rv.setAdapter(adapter);
        preferences = getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE);
        // Null when the launching intent carried no "web" extra; back and onKeyDown forward the
        // value unchanged.
        web = getIntent().getStringExtra("web");
    }

    /**
     * Starts a new MainActivity with the saved "web" value and finishes this screen, the same as
     * the Back key below.
     */
    public void back(View view){
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("web", web);
        startActivity(i);
        finish();
    }

    /**
     * With no stored "tabs" value, Gson yields null for the empty default, so one Google entry is
     * shown; it is not saved unless a delete writes the list.
     */
    private void initialize(){
        tabs = new ArrayList<>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = sharedPreferences.getString("tabs", "");
        List<Tab> list = gson.fromJson(json, new TypeToken<List<Tab>>() {}.getType());
        if(list != null) {
            tabs.addAll(list);
        }else{
            tabs.add(new Tab("Google", "https://www.google.com"));
        }
    }

    @Override
    public void onTabClick(final int position) {
        AlertDialog.Builder d = new AlertDialog.Builder(Tabs.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.onclickdialog, null);
        LinearLayout open = dialoglayout.findViewById(R.id.open_lay);
        LinearLayout delete = dialoglayout.findViewById(R.id.delete_lin);
        d.setView(dialoglayout);
        final AlertDialog dialog = d.create();
        dialog.show();
        // Opens the row's url in a new MainActivity; unlike back, this leaves both this screen and
        // its dialog unfinished.
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Tabs.this, MainActivity.class);
                i.putExtra("web", tabs.get(position).url);
                startActivity(i);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row, refreshes the adapter, then saves the whole remaining list
                // under "tabs". For example, deleting the only entry stores an empty list, so the
                // Google default does not come back.
                tabs.remove(position);
                rv.removeView(rv.getLayoutManager().findViewByPosition(position));
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, tabs.size());
                adapter.notifyDataSetChanged();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gson = new Gson();
                String json = gson.toJson(tabs);
                editor.putString("tabs", json);
                editor.apply();
                dialog.dismiss();
                Toast.makeText(Tabs.this, getString(R.string.removed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles Back on its key-down event by returning to MainActivity with the original "web"
     * value and finishing; the event is still passed to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("web", web);
                    startActivity(i);
                    finish();
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
