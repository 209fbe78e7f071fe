/*
 * Reads the typed text when the send button is clicked and hands it, with the subject "Feedback",
 * to whichever app the user picks from a share chooser. The views are looked up once in onCreate
 * and kept in fields, so the click listener reads the current text at the moment of each click.
 */
package com.jaldatec.dictate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sends the user's feedback text with a share intent. An empty text is not sent.
 */
public class Feedback extends AppCompatActivity {
    EditText feedbackText;
    Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackText = findViewById(R.id.feedback_edittext);
        sendBtn = findViewById(R.id.feedback_send);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = feedbackText.getText().toString();
                // Only a zero-length text is refused; a text made only of spaces passes this check
                // and is sent.
                if (text.length() == 0) {
                    Toast.makeText(Feedback.this, "Please enter your feedback", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser wrapper makes the picker show on every send instead of going
                // straight to a remembered default app.
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
    }
}
