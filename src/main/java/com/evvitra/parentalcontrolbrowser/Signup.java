/*
 * Sets the password on first use: go rejects an empty field, otherwise it saves the value as
 * "pass" with "isFirstTime" false in the "prefs" file, opens MainActivity with the extra "signed"
 * set to "yes", and finishes itself. delete only empties the field.
 */
package com.evvitra.parentalcontrolbrowser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class Signup extends AppCompatActivity {

    EditText signpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singup);
        signpass = findViewById(R.id.signpass);
    }

    public void go(View v){
        String password = signpass.getText().toString();
        if (password.isEmpty()){
            Toast.makeText(getApplicationContext(), "Please, enter a password", Toast.LENGTH_LONG).show();
        }else {
            SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
            editor.putString("pass", password);
            editor.putBoolean("isFirstTime", false);
            editor.apply();
            Toast.makeText(getApplicationContext(), "New password: " + password, Toast.LENGTH_LONG).show();
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("signed", "yes");
            startActivity(i);
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return here.
            finish();
        }
    }

    public void delete(View v){
        signpass.setText("");
    }
}
