/*
 * Lets the user pick one of four text-to-speech voices and a speech rate, preview them, and keep
 * both in the "Sharedprefs" store under "AssitantID" and "Speed". On start it restores a saved
 * pair into the voice label and the seek bar. The selection dialog sets assistantIndex and
 * assistantNumber, and speak() combines them into a voice number 1-4 that chooses locale, pitch
 * and phrase. The rate is read as seek bar progress divided by 50, with a floor of 0.1, whenever
 * test, back or next runs. Back, system back and next all write the current pair; next goes on to
 * Textlength and closes this screen, while the other two return to Welcome.
 */
package com.jaldatec.dictate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class VoiceandSpeed extends AppCompatActivity {


    /**
     * One engine serves every preview, created in onCreate and shut down in onDestroy; speak()
     * sets pitch and rate on it before each utterance.
     */
    private TextToSpeech TTs;

    Button backBtn, nextBtn, selectAssitantBtn, testSpeedBtn, save_assistantBtn;
    ImageView imageView, tickView;
    TextView assistant_name, textViewbackground5, redirectingtextview;
    ProgressBar progressBar;
    Animation btnAnim;
    Dialog dialog;
    String text1;


    /**
     * Zero-based position of the tapped voice in AssitantNames; only the dialog's voice buttons
     * and its clear button change it, so after a restore it is still 0.
     */
    int assistantIndex = 0;
    SeekBar seekBar;
    /**
     * Rate handed to setSpeechRate; it starts at 1.0 and is refreshed from the seek bar only by
     * test, back and next, so a dialog preview before any of these plays at 1.0 even when another
     * rate was restored onto the seek bar.
     */
    float speed = 1.0f;
    /**
     * Read with assistantIndex (0-3) when saving from the dialog, or with the stored voice number
     * minus one on restore.
     */
    String[] AssitantNames = {"English - US: Voice-1", "English - UK: Voice-2", "English - IN: Voice-3", "English - AU: Voice-4"};
    /**
     * Voice number 1-4 that is saved and drives speak(); -1 means no voice chosen yet, and it is
     * saved as -1 if the user leaves before choosing.
     */
    int assistantNumber = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voiceand_speed);

        //hooks
        selectAssitantBtn = findViewById(R.id.selectAssitantBtn);
        testSpeedBtn = findViewById(R.id.testSpeedBtn);
        seekBar = findViewById(R.id.seekBar);
        nextBtn = findViewById(R.id.nextBtn_2);
        imageView = findViewById(R.id.imageView5);
        progressBar = findViewById(R.id.progressBar2);
        redirectingtextview = findViewById(R.id.redirectingtextview);
        btnAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_animation);
        backBtn = findViewById(R.id.backBtn_1);
        assistant_name = findViewById(R.id.assistant_name);
        testSpeedBtn.setVisibility(View.GONE);
        dialog = new Dialog(this);

        SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
        int lastSelectedAssistant = sharedPreferences.getInt("AssitantID", -1);
        float lastSpeed = sharedPreferences.getFloat("Speed", 0.0f);

        // Speed defaults to 0.0f here and every save floors it at 0.1, so 0.0f can only mean that
        // nothing was stored.
        if (lastSelectedAssistant != -1 && lastSpeed != 0.0f) {
            try {
                // Stored numbers run 1-4, hence the minus one: voice 3 shows AssitantNames[2],
                // "English - IN: Voice-3".
                assistant_name.setText(String.format("Selected - %s", AssitantNames[lastSelectedAssistant - 1]));
            } catch (ArrayIndexOutOfBoundsException e) { //used to handle exception
                // A stored number outside 1-4 ends up here; the label is left unchanged and the
                // rest of the restore still runs.
                Toast.makeText(this, "Could not load Assistant Data - " + e, Toast.LENGTH_SHORT).show();
            }
            // Inverse of progress / 50: a saved rate of 1.5 puts the thumb at 75, and the int cast
            // drops any fraction.
            seekBar.setProgress((int) (lastSpeed * 50));
            seekBar.refreshDrawableState();
            testSpeedBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            // Lets the test button preview the restored voice without reopening the dialog.
            assistantNumber = lastSelectedAssistant;
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //store in local storage:  1.Assistant ID (1-4)   2. Speed
                SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Saved as it stands, so -1 is written when no voice was chosen, and Welcome then
                // routes back to this screen.
                editor.putInt("AssitantID", assistantNumber);

                // store in non volatile memory
                speed = seekBar.getProgress() / 50.0f;
                if (speed < 0.1)                                         //set minimum speed at 0.1
                    speed = 0.1f;

                editor.putFloat("Speed", speed);

                editor.apply();

                // Unlike the next button, this path does not call finish(), so this screen stays
                // beneath Welcome.
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(VoiceandSpeed.this, Welcome.class);
                startActivity(intent);
            }

        });
        selectAssitantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                                //Dialog Box properties
                // The layout is inflated again on every opening, so earlier highlights are gone
                // and the listeners below must be attached anew each time.
                dialog.setContentView(R.layout.choose_assistant);
                Button dianaBtn = dialog.findViewById(R.id.diana_btn);
                Button lilyBtn = dialog.findViewById(R.id.lily_btn);
                Button georgeBtn = dialog.findViewById(R.id.george_btn);
                Button davieBtn = dialog.findViewById(R.id.david_btn);
                save_assistantBtn = dialog.findViewById(R.id.save_assistant_button);
                // The voice in effect as the dialog opens: restored, or saved with this dialog.
                final int keptIndex = assistantIndex, keptNumber = assistantNumber;

                // Stays hidden until a voice is tapped, so the dialog cannot be saved without a
                // choice.
                save_assistantBtn.setVisibility(View.GONE);

                dianaBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assistantIndex = 0;
                        // Every voice button sets 1 here. speak() then adds assistantIndex, so this
                        // tap becomes voice 1.
                        assistantNumber =1;
                        dianaBtn.setBackgroundColor(ContextCompat.getColor(VoiceandSpeed.this, R.color.dialog_option_highlight_color));
                        // An alpha byte of 00 makes the colour fully transparent, which clears the
                        // highlight from the buttons not chosen.
                        lilyBtn.setBackgroundColor(0x00FFFFFF);
                        georgeBtn.setBackgroundColor(0x00FFFFFF);
                        davieBtn.setBackgroundColor(0x00FFFFFF);
                        save_assistantBtn.setVisibility(View.VISIBLE);
                        speak();
                    }
                });
                lilyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assistantIndex = 1;assistantNumber=1;
                        dianaBtn.setBackgroundColor(0x00FFFFFF);
                        lilyBtn.setBackgroundColor(ContextCompat.getColor(VoiceandSpeed.this, R.color.dialog_option_highlight_color));
                        georgeBtn.setBackgroundColor(0x00FFFFFF);
                        davieBtn.setBackgroundColor(0x00FFFFFF);
                        save_assistantBtn.setVisibility(View.VISIBLE);
                        speak();
                    }
                });
                georgeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assistantIndex = 2;
                        assistantNumber=1;
                        dianaBtn.setBackgroundColor(0x00FFFFFF);
                        lilyBtn.setBackgroundColor(0x00FFFFFF);
                        georgeBtn.setBackgroundColor(ContextCompat.getColor(VoiceandSpeed.this, R.color.dialog_option_highlight_color));
                        davieBtn.setBackgroundColor(0x00FFFFFF);
                        save_assistantBtn.setVisibility(View.VISIBLE);
                        speak();

                    }
                });
                davieBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assistantIndex = 3;
                        assistantNumber =1;
                        dianaBtn.setBackgroundColor(0x00FFFFFF);
                        lilyBtn.setBackgroundColor(0x00FFFFFF);
                        georgeBtn.setBackgroundColor(0x00FFFFFF);
                        davieBtn.setBackgroundColor(ContextCompat.getColor(VoiceandSpeed.this, R.color.dialog_option_highlight_color));
                        save_assistantBtn.setVisibility(View.VISIBLE);
                        speak();

                    }
                });

                save_assistantBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Save only updates the label and shows the test button; nothing reaches
                        // the preferences until back, system back or next.
                        assistant_name.setText("Selected - " + AssitantNames[assistantIndex]);
                        testSpeedBtn.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });

                ImageView clearBtn = dialog.findViewById(R.id.clearBtn1);

                clearBtn.setOnClickListener((v1) -> {                            //listening for events here using OnCLicklistener

                    // Puts back the values captured when the dialog opened, so a voice that was
                    // previewed but not saved is undone.
                    assistantIndex = keptIndex;
                    assistantNumber = keptNumber;
                    dialog.dismiss();
                });
                // The transparent window background lets the layout's own shape show in place of
                // the default frame; both window settings are applied before show().
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
                dialog.show();

            }

        });

        // Requests the engine with this package name; setup runs asynchronously and onInit reports
        // the result.
        TTs = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {

                    int result = TTs.setLanguage(Locale.ENGLISH);

                    // The test button is made clickable only when English has data; on any failure
                    // its clickable state is left as it was.
                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                        testSpeedBtn.setClickable(true);
                    }
                }

            }
        }, "com.google.android.tts");
        testSpeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mapping as the save paths, progress / 50 with a 0.1 floor; next and back
                // are made visible here just as in the restore path.
                speed = (float) seekBar.getProgress() / 50;
                if (speed < 0.1)
                    speed = 0.1f;
                nextBtn.setVisibility(View.VISIBLE);
                backBtn.setVisibility(View.VISIBLE);
                nextBtn.setAnimation(btnAnim);
                speak();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //store in local storage:  1.Assistant ID (1-4)   2. Speed

                SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putInt("AssitantID", assistantNumber);

                speed = seekBar.getProgress() / 50.0f;
                if (speed < 0.1)                                         //set minimum speed at 0.1
                    speed = 0.1f;

                editor.putFloat("Speed", speed);


                editor.apply();
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(VoiceandSpeed.this, Textlength.class);
                startActivity(intent);
                // finish() removes this screen from the back stack, so it is not left beneath
                // Textlength.
                finish();

            }
        });
    }
    /**
     * Maps assistantNumber to a locale, a pitch and a phrase, then queues the phrase at the
     * current speed.
     */
    public void speak() {
        String text;

        // a fresh selection from the dialog turns the base value 1 into voice 1-4
        if (assistantNumber == 1)
            assistantNumber = assistantNumber + assistantIndex;

        // After the bump above, the value stays 1-4 until the next dialog tap resets it to 1. A
        // restored 1 stays 1 because assistantIndex starts at 0.
        switch (assistantNumber) {
            case 1:
                // Locale.ENGLISH has no country, so an engine with English data answers
                // LANG_AVAILABLE; otherwise the language already set on the engine stays in use.
                if (TTs.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
                    TTs.setLanguage(Locale.US);
                TTs.setPitch(1);
                text = "This is voice one";
                break;
            case 2:
                if (TTs.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
                    TTs.setLanguage(Locale.UK);
                TTs.setPitch(1);
                text = "This is voice two";
                break;
            case 3:
                if (TTs.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
                    TTs.setLanguage(new Locale("en", "IN"));
                TTs.setPitch(1);
                text = "This is voice three";
                break;
            case 4:
                if (TTs.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
                    TTs.setLanguage(new Locale("en", "AU"));
                // Only voice 4 lowers the pitch; every case sets its own pitch, so 0.9 does not
                // carry over to a later preview.
                TTs.setPitch(0.9f);
                text = "This is voice four";
                break;
            default:
                // Any other number, such as -1, queues an empty string at the current rate.
                text = "";
        }

        TTs.setSpeechRate(speed);
        // QUEUE_ADD makes repeated taps play one after another instead of cutting off the phrase
        // in progress.
        TTs.speak(text, TextToSpeech.QUEUE_ADD, null);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity first; the save that follows is the same
        // one the back button runs, and then Welcome is started.
        super.onBackPressed();
        SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("AssitantID", assistantNumber);
        speed = seekBar.getProgress() / 50.0f;
        if (speed < 0.1)                                         //set minimum speed at 0.1
            speed = 0.1f;
        editor.putFloat("Speed", speed);
        editor.apply();
        progressBar.setVisibility(View.VISIBLE);
        startActivity(new Intent(VoiceandSpeed.this, Welcome.class));
    }

    @Override
    protected void onDestroy() {
        // Releases the engine bound in onCreate before the activity is torn down.
        TTs.shutdown();
        super.onDestroy();
    }

}
