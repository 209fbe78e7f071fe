/*
 * Times how long the user takes to write, using a Chronometer and four public handlers that take a
 * View: start, finish, reset and save. Button visibility moves the user through start, then
 * finish, then either reset or save. Saving plays a check animation, waits one second, rounds the
 * elapsed milliseconds to whole seconds, stores them as "Writing_Speed" in "Sharedprefs" and opens
 * Text1. A back press asks for confirmation only while no speed has been stored yet.
 */
package com.jaldatec.dictate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

public class SpeedTest extends AppCompatActivity {


    /**
     * -1 means not measured, the same value the preference read uses as its default.
     */
    long writingspeed = -1;
    private Chronometer chronometer;
    private boolean isRunning = false;
    /**
     * Milliseconds between the start and finish taps. Reset sets it to 0.
     */
    private long final_time;
    public Button startBtn, finishBtn, resetBtn, saveBtn;
    public TextView instructions, reTV;
    int count = 0;
    ImageView done;
    ProgressBar progressBar;
    AnimatedVectorDrawableCompat avd;
    AnimatedVectorDrawable avd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);

        chronometer = findViewById(R.id.chronometer);
        startBtn = findViewById(R.id.startTimer);
        finishBtn = findViewById(R.id.finishTimer);
        resetBtn = findViewById(R.id.resetTimer);
        instructions = findViewById(R.id.instspeedtest);
        saveBtn = findViewById(R.id.savespeedBtn);
        done = findViewById(R.id.done);
        progressBar = findViewById(R.id.progressBar3);
        reTV = findViewById(R.id.reTV);
    }

    public void startChronometer(View v) {
        // The isRunning guard makes repeated taps while timing do nothing.
        if (!isRunning) {
            startBtn.setVisibility(Button.GONE);
            finishBtn.setVisibility(Button.VISIBLE);
            // Setting the base to now makes the display start from 00:00.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            isRunning = true;
            instructions.setText("Now Click on the \"FINISH\" button when you are done");
        }
    }

    public void finishChronometer(View v) {
        if (isRunning) {
            finishBtn.setVisibility(Button.GONE);
            resetBtn.setVisibility(Button.VISIBLE);
            chronometer.stop();
            // The elapsed time is measured from the base. For example, a base of 10,000 and a
            // finish at 73,400 gives 63,400 ms.
            final_time = SystemClock.elapsedRealtime() - chronometer.getBase();
            saveBtn.setVisibility(Button.VISIBLE);
            isRunning = false;
            instructions.setText("Click on \"RESET\" button to start the timer once again and click on the \"SAVE\" button if you are done");
        }
    }

    public void resetChronometer(View v) {
        startBtn.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.GONE);
        resetBtn.setVisibility(View.GONE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        // Reset does not start timing; the start button shown above begins a new run.
        final_time = 0;
    }

    public void saveTime(View v) {
        instructions.setText("");
        resetBtn.setVisibility(Button.GONE);
        Drawable drawable = done.getDrawable();
        // Depending on the API level the drawable is either the compat class or the framework
        // class, so whichever one it is gets started.
        if (drawable instanceof AnimatedVectorDrawableCompat) {
            avd = (AnimatedVectorDrawableCompat) drawable;
            avd.start();
        } else if (drawable instanceof AnimatedVectorDrawable) {
            avd2 = (AnimatedVectorDrawable) drawable;
            avd2.start();
        }
        progressBar.setVisibility(View.VISIBLE);
        reTV.setVisibility(TextView.VISIBLE);
        saveBtn.setVisibility(Button.GONE);

        // A Handler built without a Looper uses the current thread's looper, here the main thread,
        // so the posted code can touch views and start activities.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, 63,400 ms becomes 63.4 s and rounds to 63, while 63,500 ms rounds
                // up to 64.
                writingspeed = Math.round(final_time / 1000d);

                SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putLong("Writing_Speed", writingspeed);
                editor.apply();

                Intent intent = new Intent(SpeedTest.this, Text1.class);
                startActivity(intent);
                // finish removes this screen, so going back from Text1 does not return to the
                // test.
                finish();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
        long writing_speed = sharedPreferences.getLong("Writing_Speed", -1);
        // A stored -1 default means no speed was ever saved, so leaving asks the user to confirm
        // first.
        if (writing_speed == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you don't want to take the test?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Closes this activity through the normal back handling and then opens
                            // Text1 instead.
                            SpeedTest.super.onBackPressed();
                            progressBar.setVisibility(View.VISIBLE);
                            Intent intent = new Intent(getApplicationContext(), Text1.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // A speed is already stored, so back leaves at once and opens Text1.
            super.onBackPressed();
            startActivity(new Intent(SpeedTest.this, Text1.class));
        }

    }
}
