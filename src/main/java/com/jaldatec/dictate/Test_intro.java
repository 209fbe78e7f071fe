/*
 * Intro screen shown before the speed test: its Test button shows a spinner and opens SpeedTest,
 * while its Back button and the system Back key both lead to Textlength.
 */
package com.jaldatec.dictate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class Test_intro extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_intro);
        Button testBtn = findViewById(R.id.testBtn);
        Button back_btn_intro=findViewById(R.id.backBtn_3);
        ProgressBar progressBar = findViewById(R.id.progressBartestint);

        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner only covers the wait for the next screen; finish() below removes
                // this screen, so it is not left in the back stack.
                progressBar.setVisibility(View.VISIBLE);
                Intent myIntent = new Intent(Test_intro.this, SpeedTest.class);
                startActivity(myIntent);
                finish();
            }
        });
        back_btn_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent =new Intent(Test_intro.this,Textlength.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, and Textlength is then started explicitly, so Back
        // always lands there.
        super.onBackPressed();
        startActivity(new Intent(this, Textlength.class));
    }
}
