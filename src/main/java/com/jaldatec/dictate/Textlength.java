/*
 * Lets the user pick how many words the assistant reads before each pause, from four options, and
 * stores the choice as Final_Length in the "Sharedprefs" store. The option index wordSelected (0
 * to 3, or -1 for none) maps one to one onto the stored values 11, 16, 21 and 26, that is 11 + 5 *
 * index. A dialog offers the options: Save stores the choice and reveals Next and Back, while
 * closing the dialog reverts to the last stored value. Next writes the value and goes on to
 * Test_intro, Back goes to VoiceandSpeed, and the system Back key returns to Text1, each after
 * storing the current choice.
 */
package com.jaldatec.dictate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class Textlength extends AppCompatActivity {
    Button selectBtn;
    /**
     * Labels indexed by wordSelected; their order must match the 11/16/21/26 mapping used
     * throughout.
     */
    String[] wordLimit = {"2-3 Words", "3-4 Words", "4-5 Words", "5-6 Words"};
    Animation btnAnim;
    /**
     * Index into wordLimit of the current choice, or -1 while nothing is chosen; Next, Back and
     * the Back key each translate it into Final_Length.
     */
    int wordSelected = -1;
    Button save_textlength, nextBtn, backBtn;
    ImageView imageView;
    ProgressBar progressBar;
    TextView lengthSelected, redirectingtextview, textViewbackground11;
    /**
     * Last value computed for Final_Length. It keeps that value when wordSelected matches no case
     * in a switch, and it is 0 before any value is computed.
     */
    int final_length;

    /**
     * One dialog is reused for every opening of the chooser; its content is inflated again on each
     * click.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textlength);

        selectBtn = findViewById(R.id.selectBtn);
        nextBtn = findViewById(R.id.nextBtn_3);
        imageView = findViewById(R.id.imageView3);

        progressBar = findViewById(R.id.progressBar2);
        redirectingtextview = findViewById(R.id.redirectingtextview);
        textViewbackground11 = findViewById(R.id.textViewbackground11);

        backBtn = findViewById(R.id.backBtn_2);

        btnAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_animation);

        lengthSelected = findViewById(R.id.lengthSelected);

        dialog = new Dialog(Textlength.this);

        SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
        // 0, or the -1 that Back stores with nothing chosen, means nothing was saved yet. A saved
        // 11/16/21/26 restores the option and shows Next and Back at once.
        int savedLength = sharedPreferences.getInt("Final_Length", 0);

        if (savedLength > 0) {
            // A positive value outside the four known ones restores no option, but Next and Back
            // are still shown, with wordSelected left at -1.
            switch (savedLength) {
                case 11:
                    // The restored label shows the plain option text, without the "Selected - "
                    // prefix that Save adds.
                    lengthSelected.setText(wordLimit[0]);
                    wordSelected = 0;
                    break;
                case 16:
                    lengthSelected.setText(wordLimit[1]);
                    wordSelected = 1;
                    break;
                case 21:
                    lengthSelected.setText(wordLimit[2]);
                    wordSelected = 2;
                    break;
                case 26:
                    lengthSelected.setText(wordLimit[3]);
                    wordSelected = 3;
                    break;
            }
            nextBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
        }

        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the content again builds fresh views, so no highlight or example text
                // carries over from an earlier opening.
                dialog.setContentView(R.layout.choose_textlength);
                Button btn2_3 = dialog.findViewById(R.id.btn2_3);
                Button btn3_4 = dialog.findViewById(R.id.btn3_4);
                Button btn4_5 = dialog.findViewById(R.id.btn4_5);
                Button btn5_6 = dialog.findViewById(R.id.btn5_6);
                TextView eg_text = dialog.findViewById(R.id.textlength322);

                // The field is reassigned to the new dialog's Save button on each opening, so the
                // option handlers below always reveal the current one.
                save_textlength = dialog.findViewById(R.id.save_textlength_button);

                // Save stays hidden until an option is tapped in this opening, so wordSelected is
                // 0 to 3 whenever Save runs and wordLimit[wordSelected] stays in range.
                save_textlength.setVisibility(View.GONE);

                // Example texts, indexed by the same option index as wordLimit.
                String[] eg = {"Your Assistant will dictate 2-3 Words before leaving a pause for you to write",
                        "Your Assistant will dictate 3-4 Words before leaving a pause for you to write",
                        "Your Assistant will dictate 4-5 Words before leaving a pause for you to write",
                        "Your Assistant will dictate 5-6 Words before leaving a pause for you to write"};

                // Tapping an option only updates wordSelected and the dialog, highlighting this
                // button and un-highlighting the other three; nothing is stored until Save is
                // pressed.
                btn2_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wordSelected = 0;
                        eg_text.setVisibility(View.VISIBLE);
                        eg_text.setText(eg[wordSelected]);
                        btn2_3.setBackgroundColor(ContextCompat.getColor(Textlength.this, R.color.dialog_option_highlight_color));
                        btn3_4.setBackgroundColor(0xFFFFFF);
                        btn4_5.setBackgroundColor(0xFFFFFF);
                        btn5_6.setBackgroundColor(0xFFFFFF);
                        save_textlength.setVisibility(View.VISIBLE);
                    }
                });
                btn3_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wordSelected = 1;
                        eg_text.setVisibility(View.VISIBLE);
                        eg_text.setText(eg[wordSelected]);
                        btn2_3.setBackgroundColor(0xFFFFFF);
                        btn3_4.setBackgroundColor(ContextCompat.getColor(Textlength.this, R.color.dialog_option_highlight_color));
                        btn4_5.setBackgroundColor(0xFFFFFF);
                        btn5_6.setBackgroundColor(0xFFFFFF);
                        save_textlength.setVisibility(View.VISIBLE);
                    }
                });
                btn4_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wordSelected = 2;
                        eg_text.setVisibility(View.VISIBLE);
                        eg_text.setText(eg[wordSelected]);
                        btn2_3.setBackgroundColor(0xFFFFFF);
                        btn3_4.setBackgroundColor(0xFFFFFF);
                        btn4_5.setBackgroundColor(ContextCompat.getColor(Textlength.this, R.color.dialog_option_highlight_color));
                        btn5_6.setBackgroundColor(0xFFFFFF);
                        save_textlength.setVisibility(View.VISIBLE);
                    }
                });
                btn5_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wordSelected = 3;
                        eg_text.setVisibility(View.VISIBLE);
                        eg_text.setText(eg[wordSelected]);
                        btn2_3.setBackgroundColor(0xFFFFFF);
                        btn3_4.setBackgroundColor(0xFFFFFF);
                        btn4_5.setBackgroundColor(0xFFFFFF);
                        btn5_6.setBackgroundColor(ContextCompat.getColor(Textlength.this, R.color.dialog_option_highlight_color));
                        save_textlength.setVisibility(View.VISIBLE);
                    }
                });

                save_textlength.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored at once (11, 16, 21 or 26), so the close button falls back to it.
                        sharedPreferences.edit().putInt("Final_Length", 11 + 5 * wordSelected).apply();
                        nextBtn.setVisibility(View.VISIBLE);
                        backBtn.setVisibility(View.VISIBLE);
                        nextBtn.setAnimation(btnAnim);
                        // Example: tapping 4-5 Words (index 2) and then Save stores 11 + 5 * 2 =
                        // 21 and shows "Selected - 4-5 Words".
                        lengthSelected.setText("Selected - " + wordLimit[wordSelected]);
                        dialog.dismiss();
                    }
                });


                ImageView clearBtn2 = dialog.findViewById(R.id.clearBtn2);
                // Closing without Save drops any tapped option: wordSelected is rebuilt from the
                // stored Final_Length, so Next, Back and the Back key act on the last saved
                // choice. With nothing stored, or -1 stored, it goes back to -1.
                clearBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Final_Length stores the word length; map it back to the option index
                        switch (sharedPreferences.getInt("Final_Length", 0)) {
                            case 11:
                                wordSelected = 0;
                                break;
                            case 16:
                                wordSelected = 1;
                                break;
                            case 21:
                                wordSelected = 2;
                                break;
                            case 26:
                                wordSelected = 3;
                                break;
                            default:
                                wordSelected = -1;
                                break;
                        }
                        dialog.dismiss();
                    }
                });

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
                dialog.show();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();

                // Next is shown only after a value was saved or restored, so wordSelected is
                // normally 0 to 3. With -1, no case matches and the previous final_length, 0 on a
                // fresh screen, is written.
                switch (wordSelected) {
                    case 0:
                        final_length = 11;
                        break;
                    case 1:
                        final_length = 16;
                        break;
                    case 2:
                        final_length = 21;
                        break;
                    case 3:
                        final_length = 26;
                        break;
                }

                ed.putInt("Final_Length", final_length);
                ed.apply();

                progressBar.setVisibility(View.VISIBLE);
                // finish() removes this screen; Test_intro's own Back controls start Textlength
                // again.
                Intent myIntent = new Intent(Textlength.this, Test_intro.class);
                startActivity(myIntent);
                finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();

                // Unlike Next, a missing choice is written as -1, which both the restore check in
                // onCreate and the close button treat as nothing saved.
                switch (wordSelected) {
                    case -1:
                        final_length = -1;
                        break;
                    case 0:
                        final_length = 11;
                        break;
                    case 1:
                        final_length = 16;
                        break;
                    case 2:
                        final_length = 21;
                        break;
                    case 3:
                        final_length = 26;
                        break;
                }

                ed.putInt("Final_Length", final_length);
                ed.apply();

                // This screen is not finished here, so it stays beneath VoiceandSpeed in the back
                // stack.
                progressBar.setVisibility(View.VISIBLE);
                Intent myIntent = new Intent(Textlength.this, VoiceandSpeed.class);
                startActivity(myIntent);

            }
        });


    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first; the choice is still written afterwards and Text1
        // started, so the Back key leads to Text1 and not to the screen below.
        super.onBackPressed();
        SharedPreferences sp = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        // Same mapping as the Back button, -1 included.
        switch (wordSelected) {
            case -1:
                final_length = -1;
                break;
            case 0:
                final_length = 11;
                break;
            case 1:
                final_length = 16;
                break;
            case 2:
                final_length = 21;
                break;
            case 3:
                final_length = 26;
                break;
        }

        ed.putInt("Final_Length", final_length);
        ed.apply();

        progressBar.setVisibility(View.VISIBLE);
        Intent myIntent = new Intent(Textlength.this, Text1.class);
        startActivity(myIntent);
    }

}
