/*
 * Sends the user to the first setup screen whose data is missing from the shared "Sharedprefs"
 * store, and leaves for the home screen on a quick second back press. The next button checks voice
 * and speed first, then final length, then writing speed.
 */
package com.jaldatec.dictate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Welcome extends AppCompatActivity {

    private long backPressedTime;   //Store the time when the back button pressed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ProgressBar progressBar = findViewById(R.id.progressBarwel);
        Button nextBtn = findViewById(R.id.nextBtn_1);

        nextBtn.setOnClickListener((v)->{
            SharedPreferences sharedPreferences = this.getSharedPreferences("Sharedprefs" , Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= sharedPreferences.edit();
            // Written on every tap, before routing, whichever branch follows.
            editor.putInt("Activity" ,1);
            editor.apply();
            int lastSelectedAssistant = sharedPreferences.getInt("AssitantID",-1);
            // The default here is -1.0f rather than VoiceandSpeed's 0.0f, but both stand for
            // nothing stored, since saves keep the speed at 0.1 or more.
            float lastSpeed = sharedPreferences.getFloat("Speed",-1.0f);

            int lastSelectedLength = sharedPreferences.getInt("Final_Length" , -1); // last final length selection
            long lastWritingSpeed = sharedPreferences.getLong("Writing_Speed" , -1); // last writing speed test, in seconds
            // An AssitantID of -1, as saved when the voice screen is left without a choice, sends
            // the user back there even if a speed was stored.
            if (lastSelectedAssistant == -1||lastSpeed==-1.0f)
            {
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, VoiceandSpeed.class);
                startActivity(intent);

            }else if(lastSelectedLength==-1)
            {
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, Textlength.class);
                startActivity(intent);

            }else if(lastWritingSpeed==-1){

                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, Test_intro.class);
                startActivity(intent);
            }

        });

    }


    @Override
    public void onBackPressed() {
        // Exits only if the previous press came within 2000 ms: presses at 0 and 1500 ms exit,
        // while at 0 and 2500 ms the second press just shows the toast again; the first press
        // always toasts because backPressedTime starts at 0.
        if (backPressedTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();

            //Use below code to exit the program only
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // The home intent with NEW_TASK brings the launcher to the front after
            // super.onBackPressed() has finished this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {
            Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, so each toast opens a new two-second window.
        backPressedTime = System.currentTimeMillis();

    }
}
