package com.obsavia.headlines.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsavia.headlines.R;
import com.obsavia.headlines.receiver.AlarmReceiver;

/**
 * Settings: the user picks the default news source, which Home and AlarmReceiver read. The pick
 * also sets the repeating alarm for AlarmReceiver, then Home opens again.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The names array fills the rows and ids holds the stored value at the same position, so
        // both arrays must keep the same order and length.
        String[] ids = getResources().getStringArray(R.array.news_ids);
        ListView sources = findViewById(R.id.sources);
        sources.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.news_names)));
        sources.setOnItemClickListener((parent, view, position, id) -> {
            // The preferences file is named by the app_name string, so changing that string makes
            // Home and AlarmReceiver miss the saved source.
            getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit()
                    .putString(getString(R.string.default_news), ids[position])
                    .apply();
            setAlarm();
            startActivity(new Intent(this, Home.class));
            // Finishing keeps this screen off the back stack, so Back from the new Home does not
            // return here.
            finish();
        });
    }

    /**
     * Every half day; AlarmReceiver alternates a weather and a headlines notification.
     */
    private void setAlarm() {
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every pick, so
        // a new pick replaces the alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The first firing comes half a day after the pick, not at once.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
    }
}
