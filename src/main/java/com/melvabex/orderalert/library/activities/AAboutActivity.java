/*
 * Builds the about screen from one layout. It fills the version line from the application
 * instance. It wires two rows: one opens the subclass's help-centre page and one opens the store
 * listing. The toolbar's up arrow closes the screen.
 */
package com.melvabex.orderalert.library.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;

/**
 * About screen: the app version, a link to the help centre and a button to rate the app.
 */
public abstract class AAboutActivity extends AppCompatActivity {

    /**
     * The page the help-centre row opens; it is read and parsed as a URI again on every tap.
     */
    protected abstract String getHelpCenterUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.about_version))
                .setText(getString(R.string.app_version, AOrderAlertApplication.getInstance().getAppVersion()));
        // The page opens in whatever app handles a VIEW intent for that URL.
        findViewById(R.id.about_help_center).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getHelpCenterUrl()))));
        findViewById(R.id.about_rate).setOnClickListener(v -> {
            // When openAppInGooglePlay returns false, a long toast is shown instead, so the tap is
            // never silently lost.
            if (!AOrderAlertApplication.openAppInGooglePlay(this))
                Toast.makeText(this, R.string.about_store_unavailable, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes, returning to the previous screen.
        finish();
        return true;
    }
}
