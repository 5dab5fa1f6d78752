/*
 * Shows the settings screen: a toolbar with an up arrow above a container that receives a single
 * SettingsFragment.
 */
package com.melvabex.orderalert.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvabex.orderalert.R;
import com.melvabex.orderalert.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment under a toolbar.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a first start. After a recreation the fragment manager restores the fragment by
        // itself, and replacing it again would discard its restored state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and returns to whatever started it, instead of navigating to a
        // declared parent.
        finish();
        return true;
    }
}
