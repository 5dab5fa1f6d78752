/*
 * Restores the do-not-disturb switch and its two times from the default preferences when the
 * screen is created. Every switch change, and every time chosen in the picker, goes through
 * saveAndSend. saveAndSend first writes all three values back and then sends the resulting window
 * to the server for this device's push token. The server's answer is only logged; the screen never
 * changes because of it.
 */
package com.melvabex.orderalert.library.activities;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.utils.PreferenceManager;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Do not disturb: a switch and a from/to time window, kept in the app preferences and sent to the
 * server as "HH:mm-HH:mm", or "off".
 */
public abstract class ADndActivity extends AppCompatActivity {

    /**
     * Log tag for the server answers of the DnD update.
     */
    private static final String TAG = "OA ADndActivity";

    /**
     * The app default preferences: the same store the switch and times are read from and written
     * to.
     */
    private SharedPreferences mPreferences;
    private SwitchCompat mSwitch;
    private TextView mFrom, mTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dnd);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.dnd_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPreferences = PreferenceManager.getAppDefaultPreferences(this);
        mSwitch = findViewById(R.id.dnd_switch);
        mFrom = findViewById(R.id.dnd_from);
        mTo = findViewById(R.id.dnd_to);

        // The saved values are set before the listeners below are attached, so restoring them does
        // not trigger a save or a server call.
        mSwitch.setChecked(mPreferences.getBoolean(getString(R.string.pk_dnd), false));
        // Without saved times the window defaults to 22:00 to 07:00.
        mFrom.setText(mPreferences.getString(getString(R.string.pk_dnd_from), "22:00"));
        mTo.setText(mPreferences.getString(getString(R.string.pk_dnd_to), "07:00"));

        // Each toggle saves and sends at once; there is no separate confirm step.
        mSwitch.setOnCheckedChangeListener((button, checked) -> saveAndSend());
        mFrom.setOnClickListener(v -> pickTime(mFrom));
        mTo.setOnClickListener(v -> pickTime(mTo));
    }

    /**
     * Opens a 24-hour picker at the time the view shows. For example, "22:00" splits into hour 22
     * and minute 0. This relies on the text always being "H:m" digits, which the defaults and the
     * format below keep.
     */
    private void pickTime(TextView view) {
        String[] time = view.getText().toString().split(":");
        new TimePickerDialog(this, (picker, hour, minute) -> {
            // Two digits in Locale.US: hour 7 and minute 5 become "07:05". This keeps the text
            // parseable by pickTime and the server value in "HH:mm" form on any device language.
            view.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
            saveAndSend();
        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
    }

    /**
     * Reads the times from the views rather than the preferences, so the value just picked is what
     * gets saved and sent.
     */
    private void saveAndSend() {
        String from = mFrom.getText().toString();
        String to = mTo.getText().toString();
        mPreferences.edit()
                .putBoolean(getString(R.string.pk_dnd), mSwitch.isChecked())
                .putString(getString(R.string.pk_dnd_from), from)
                .putString(getString(R.string.pk_dnd_to), to)
                .apply();

        // For example, switched on with 22:00 and 07:00 this gives "22:00-07:00". Switched off it
        // gives "off", while the times stay saved for next time. Only this DnD argument is filled;
        // the other four settings go as null.
        String dnd = mSwitch.isChecked() ? from + "-" + to : "off";
        ((AOrderAlertApplication) getApplication()).getApiInterface()
                .updateDeviceNotifications(AOrderAlertApplication.getFcmToken(), null, null, null, null, dnd)
                .enqueue(new Callback<Response<Object>>() {
                    @Override
                    public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {
                        // The answer is only logged with its HTTP code; a rejected update is
                        // neither retried nor shown to the user.
                        Log.i(TAG, "DnD " + dnd + " answered " + response.code());
                    }

                    @Override
                    public void onFailure(Call<Response<Object>> call, Throwable t) {
                        // Network or parsing failures are logged with the value that was being
                        // sent; the saved preferences are not rolled back.
                        Log.e(TAG, "DnD " + dnd + " failed", t);
                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
