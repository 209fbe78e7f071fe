/*
 * Shows the splash layout for SPLASH_TIME milliseconds and then routes the user. If any of five
 * setup values in "Sharedprefs" is missing, it opens Welcome; otherwise it opens Text1. Both
 * routes fade and finish the splash so it is not on the back stack. A back press during the wait
 * cancels the pending route and goes to the home screen.
 */
package com.jaldatec.dictate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {
    Handler mainHandler = new Handler();
    /**
     * Delay in milliseconds before the routing runs.
     */
    private static long SPLASH_TIME = 2000;
    private static final int MY_DATA_CHECK_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // true means setup is incomplete, so the user goes to Welcome rather than Text1.
                if (loadData()) {
                    Intent intent = new Intent(SplashScreen.this, Welcome.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } else if (!loadData()) {
                    Intent intent = new Intent(SplashScreen.this, Text1.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }
        }, SPLASH_TIME);
    }

    /**
     * Writes the "Activity" key, one of the five values that loadData checks.
     */
    public void saveData(int activity) {
        SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Activity", activity);
        editor.apply();
    }

    /**
     * Returns true when any of the five values is still at its -1 default. For example, if only
     * "Writing_Speed" is missing, the result is true and Welcome opens.
     */
    public boolean loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
        int activity = sharedPreferences.getInt("Activity", -1);
        int voiceId = sharedPreferences.getInt("AssitantID", -1);
        float speech_rate = sharedPreferences.getFloat("Speed", -1);
        int textLength = sharedPreferences.getInt("Final_Length", -1);
        long writing_speed = sharedPreferences.getLong("Writing_Speed", -1);
        return (activity == -1) || (voiceId == -1) || (speech_rate == -1) || (textLength == -1) || (writing_speed == -1);
    }

    @Override
    public void onBackPressed() {
        // The pending move to the next screen is dropped, so it does not open after leaving.
        mainHandler.removeCallbacksAndMessages(null);
        super.onBackPressed();
        // After the default back handling, an ACTION_MAIN intent with CATEGORY_HOME brings up the
        // launcher. NEW_TASK is set so it starts in the launcher's own task.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
