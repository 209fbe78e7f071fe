/*
 * Applies the saved night-mode choice from the "Sharedprefs" file when the process starts, before
 * any activity is shown, and then registers the single notification channel that other code can
 * find through CHANNEL_1_ID.
 */
package com.jaldatec.dictate;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public class App extends Application {
    public static final String CHANNEL_1_ID = "channel1";

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
        int theme = sharedPreferences.getInt("Theme", -1);
        // With no saved "Theme" the default is -1, so the app follows the system setting. A saved
        // 0 forces light and 1 forces dark. Any other value leaves the night mode unchanged.
        if (theme == -1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else {
            if (theme == 0)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            else if (theme == 1)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        createNotificationChannels();
    }

    private void createNotificationChannels() {
        // Notification channels exist only from Android 8.0 (API 26) on; older versions skip this
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel(
                    CHANNEL_1_ID,
                    "Channel 1",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel1.setDescription("This is Channel 1");

            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not reset its importance, so this
            // can run on every launch.
            manager.createNotificationChannel(channel1);
        }
    }
}
