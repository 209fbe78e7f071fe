/*
 * Builds the settings screen: a ten-row list where the tapped position opens a dialog or another
 * activity, and each dialog writes its choice into the "Sharedprefs" preferences. The assistant
 * dialog and the speed dialog both reach the TTs engine through speak(), which reads the speed and
 * assistantNumber fields to preview a voice at a rate. The theme and save-preference dialogs call
 * updateData(), so the list's fifth label follows the stored "DontShowAgain" value. An
 * interstitial ad is loaded in onCreate and shown on back or up navigation if present. Its dismiss
 * or show-failure callback finishes the activity; with no ad, navigation finishes at once.
 */
package com.jaldatec.dictate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class Settings extends AppCompatActivity {
    ListView listView1;
    /**
     * Labels for the fifth list row, indexed by the stored "DontShowAgain" value. savePreferences
     * only writes 0, 1 or 2, which are the three valid indexes here.
     */
    String[] dontaskText = {"Always ask", "Always Save", "Never Save"};
    /**
     * Row icons, ten entries in the same order as the items and colName arrays and the positions
     * handled in onItemClick. Adding or moving a row means changing all four together.
     */
    int[] images = {R.drawable.ic_assitant, R.drawable.ic_speed, R.drawable.ic_text_length, R.drawable.ic_repeat, R.drawable.ic_save,
            R.drawable.ic_theme, R.drawable.ic_about_us, R.drawable.ic_share, R.drawable.ic_send, R.drawable.ic_people};
    /**
     * Each dialog is created once in onCreate and reused. The method that opens it calls
     * setContentView again every time, so its views and listeners are rebuilt on each opening.
     */
    Dialog dialog, dialog_TextLength, dialog_speed, dialog_save_preferences,connect_with_us,dialog_speed_test,dialog_theme;
    RelativeLayout relativeLayout;
    /**
     * Index 0 to 3 of the sentence-length option last tapped in changeTextLength. The save handler
     * there turns it into the stored length value.
     */
    int wordSelected;
    /**
     * assistantIndex holds the 0-based choice from the assistant dialog. assistantNumber starts at
     * 1 and is resolved by speak() into the voice number that gets saved.
     */
    int assistantIndex = 0, assistantNumber = 1;
    /**
     * Created in onCreate and shut down in onDestroy. speak() uses it for both the assistant
     * preview and the speed preview.
     */
    TextToSpeech TTs;
    /**
     * Stored speech rate read when the speed dialog opens. It is used only to place the seek bar
     * at rate times 50.
     */
    float speedselected;
    /**
     * Rate passed to setSpeechRate in every speak() call. It starts at 1 and is changed only by
     * the test and save buttons of the speed dialog, so an assistant preview uses the last tested
     * rate or 1.
     */
    float speed = 1;
    /**
     * Rounded seconds from the last saved speed test, set by the save handler in
     * takeSpeedTestAgain.
     */
    int sample_text_time = 0;

    /**
     * Holds a loaded ad until it is shown, fails to show or is dismissed; each of those callbacks
     * sets it back to null. While it is null, back and up navigation simply finish.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which
        // treats it like back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
        // Defaults to 0, so the fifth row reads "Always ask" when nothing has been saved yet.
        int dontShowAgain = prefs.getInt("DontShowAgain", 0);
        String[] items = {"Change Assistant", "Change Assistant's Speed", "Change Sentence length", "Take Speed Test Again", dontaskText[dontShowAgain], "Change App Theme", "About this app", "Social Media", "Give us your feedback", "Invite a friend"};
        String[] colName = {"Assistant", "Speed", "TextLength", "SpeedTest", "Save Preferences", "Theme", "About", "Connect with us", "Feedback", "Invite"};
        listView1 = findViewById(R.id.PrefsListView);
        ListView_Adapter adapter = new ListView_Adapter(this, colName, images, items);
        listView1.setAdapter(adapter);
        relativeLayout = findViewById(R.id.SettingsLayout);

        dialog = new Dialog(this);
        dialog_TextLength = new Dialog(this);
        dialog_speed = new Dialog(this);
        dialog_save_preferences = new Dialog(this);
        connect_with_us = new Dialog(this);
        dialog_speed_test = new Dialog(this);
        dialog_theme = new Dialog(this);
        // The stored voice number runs from 1 to 4, so subtracting 1 gives the 0-based index. For
        // example, a stored 3 gives index 2, and a missing key gives 1 - 1 = 0. Because
        // assistantNumber is still 1, a speed preview taken before any voice is tapped resolves to
        // the stored voice.
        assistantIndex = prefs.getInt("AssitantID", 1) - 1;
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position matches the order of the items array, so case 4 is the row
                // whose label comes from dontaskText.
                switch (i) {
                    case 0:
                        changeAssistant();
                        break;
                    case 1:
                        changeSpeed();
                        break;
                    case 2:
                        changeTextLength();
                        break;
                    case 3:
                        takeSpeedTestAgain();
                        break;
                    case 4:
                        savePreferences();
                        break;
                    case 5:
                        changeTheme();
                        break;
                    case 6:
                        about_us();
                        break;
                    case 7:
                        connect_with_us();
                        break;
                    case 8:
                        contact_us();
                        break;
                    case 9:
                        invite();
                        break;
                }
            }
        });

        // LOAD TEXT TO SPEECH
        TTs = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    TTs.setLanguage(Locale.ENGLISH);
                }
            }
        }, "com.google.android.tts");


        // INITIALIZE ADS
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }

        });

        // FULL SCREEN INTERSTITIAL AD
        AdRequest adRequest = new AdRequest.Builder().build();
        // Only a successful load leaves mInterstitialAd non-null, and that is what makes back and
        // up navigation show the ad instead of finishing.
        InterstitialAd.load(this, "YOUR_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                System.out.println("onAdLoaded");
                // The activity finishes only from these callbacks once the ad has closed or failed
                // to show, which stands in for the finish() that navigation skipped.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        System.out.println("The ad was dismissed.");
                        // Clearing the reference before finish() means a repeated back press
                        // cannot try to show the same ad again.
                        mInterstitialAd = null;
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        System.out.println("The ad failed to show.");
                        mInterstitialAd = null;
                        finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        System.out.println("The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                System.out.println("Ads - " + loadAdError.getMessage());
                // With no ad stored, every later back or up press goes straight to finish().
                mInterstitialAd = null;
            }
        });
    }

    private void connect_with_us() {
        // The social-media layout has a remind-me-later button; it is hidden here because this
        // dialog is opened from a menu row.
        connect_with_us.setContentView(R.layout.dialog_social_media);

        CardView instagram = connect_with_us.findViewById(R.id.instagram);
        CardView facebook = connect_with_us.findViewById(R.id.facebook);
        Button remind_me_later = connect_with_us.findViewById(R.id.remind_me_later_social_media);
        remind_me_later.setVisibility(View.GONE);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's touch-feedback drawable so both cards show the platform ripple when
        // pressed.
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        instagram.setForeground(getDrawable(typedValue.resourceId));
        facebook.setForeground(getDrawable(typedValue.resourceId));

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Settings.this);
                Bundle bundle = new Bundle();
                // Logs an analytics event before navigating, so a click is counted even if the
                // later intent falls back to the browser.
                bundle.putInt("tw_click", 1);
                firebaseAnalytics.logEvent("instagram", bundle);
                Uri uri = Uri.parse("http://instagram.com/_u/sample_page");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                // Restricting the intent to the app's package makes startActivity throw
                // ActivityNotFoundException when that app is missing, which sends control to the
                // plain web link below.
                likeIng.setPackage("com.instagram.android");
                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/sample_page")));
                }
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Settings.this);
                Bundle bundle = new Bundle();
                bundle.putInt("fb_click", 1);
                firebaseAnalytics.logEvent("facebook", bundle);
                try {
                    // Throws when the Facebook app is not installed
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://page/000000000000000")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/samplepage")));
                }
            }
        });
        connect_with_us.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        connect_with_us.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        connect_with_us.show();
    }

    private void invite() {
        try {
            // Everything is inside the try, so any exception while logging, building or launching
            // the share chooser ends in the Snackbar instead of a crash.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putInt("no_shared", 1);
            firebaseAnalytics.logEvent("shared", bundle);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Dictate: Notes Dictation App";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
            // The store link is built from getPackageName(), so it always points at whatever
            // package this build is installed as.
            String text = "Hey,\n\nFinish your notes quickly using this easy-to-use virtual assistant app that dictates notes!\n\nGet it for free at:\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception ignore) {
            Snackbar.make(relativeLayout, "We are facing some issues. Please try again later", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void contact_us() {
        // Opens the feedback screen as a separate activity; nothing here waits for a result.
        Intent intent = new Intent(getApplicationContext(), Feedback.class);
        startActivity(intent);
    }

    private void about_us() {
        // Opens the about screen; this activity stays on the back stack beneath it.
        Intent intent = new Intent(getApplicationContext(), AboutUs.class);
        startActivity(intent);
    }

    /**
     * Each theme button applies the night mode first, then stores the matching "Theme" code (1
     * dark, 0 light, -1 follow system) and refreshes the list. A dismiss without a tap changes
     * nothing.
     */
    private void changeTheme() {
        dialog_theme.setContentView(R.layout.dialog_theme);
        Button dark_theme = dialog_theme.findViewById(R.id.dark);
        Button light_theme = dialog_theme.findViewById(R.id.light);
        Button system_default_theme = dialog_theme.findViewById(R.id.system_default);
        SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);

        dark_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDefaultNightMode sets the mode for the whole app, not only this screen.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("Theme", 1);
                editor.apply();
                // updateData() rebuilds the list from stored values; the theme choice does not
                // change any label, but the rows are redrawn after the mode change.
                updateData();
                dialog_theme.dismiss();
            }
        });

        light_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("Theme", 0);
                editor.apply();
                updateData();
                dialog_theme.dismiss();
            }
        });
        system_default_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("Theme", -1);
                editor.apply();
                updateData();
                dialog_theme.dismiss();
            }
        });
        dialog_theme.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_theme.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog_theme.show();
    }

    /**
     * The three buttons write 0, 1 and 2 to "DontShowAgain", which are exactly the indexes of
     * dontaskText. Each then calls updateData() so the fifth row's label shows the new choice.
     */
    private void savePreferences() {
        dialog_save_preferences.setContentView(R.layout.dialog_save_preferences);
        // The variable names do not match the options: yes is the "always ask" button (0), no is
        // "always save" (1), never is "never save" (2).
        Button yes = dialog_save_preferences.findViewById(R.id.always_ask);
        Button no = dialog_save_preferences.findViewById(R.id.always_save);
        Button never = dialog_save_preferences.findViewById(R.id.never_save);
        SharedPreferences sharedPreferences1 = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences1.edit();
                editor.putInt("DontShowAgain", 0);
                editor.apply();
                updateData();
                dialog_save_preferences.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = sharedPreferences1.edit();
                editor.putInt("DontShowAgain", 1);
                editor.apply();
                updateData();
                dialog_save_preferences.dismiss();
            }
        });
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences1.edit();
                editor.putInt("DontShowAgain", 2);
                editor.apply();
                updateData();
                dialog_save_preferences.dismiss();
            }
        });
        dialog_save_preferences.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_save_preferences.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog_save_preferences.show();
    }


    /**
     * Repeats the arrays from onCreate and installs a new adapter, so both copies of items and
     * colName must be kept in the same order as images and the click switch. The only changing
     * entry is the fifth label, read from the stored "DontShowAgain" value.
     */
    public void updateData() {
        SharedPreferences sharedPreferences1 = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
        int dontShowAgain = sharedPreferences1.getInt("DontShowAgain", 0);
        String[] items = {"Change Assistant", "Change Assistant's Speed", "Change Sentence length", "Take Speed Test Again", dontaskText[dontShowAgain], "Change App Theme", "About this app", "Social Media", "Give us your feedback", "Invite a friend"};
        String[] colName = {"Assistant", "Speed", "TextLength", "SpeedTest", "Save Preferences", "Theme", "About", "Connect with us", "Feedback", "Invite"};
        ListView_Adapter adapter = new ListView_Adapter(this, colName, images, items);
        listView1.setAdapter(adapter);
    }

    private void changeAssistant() {
        dialog.setContentView(R.layout.choose_assistant);
        Button dianaBtn = dialog.findViewById(R.id.diana_btn);
        Button lilyBtn = dialog.findViewById(R.id.lily_btn);
        Button georgeBtn = dialog.findViewById(R.id.george_btn);
        Button davidBtn = dialog.findViewById(R.id.david_btn);
        Button save_assistantBtn = dialog.findViewById(R.id.save_assistant_button);
        ImageView clearBtn = dialog.findViewById(R.id.clearBtn1);
        // Save is hidden until a voice is tapped, because each voice button resolves
        // assistantNumber through speak() before save can store it.
        save_assistantBtn.setVisibility(View.GONE);

        dianaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each voice button sets its own index and resets assistantNumber to 1; without
                // that reset, speak() would keep the earlier voice and the save handler would
                // store it.
                assistantIndex = 0;
                assistantNumber = 1;
                dianaBtn.setBackgroundColor(ContextCompat.getColor(Settings.this, R.color.dialog_option_highlight_color));
                // setBackgroundColor takes an ARGB int, so 0xFFFFFF has zero alpha and leaves the
                // unselected buttons transparent rather than white.
                lilyBtn.setBackgroundColor(0xFFFFFF);
                georgeBtn.setBackgroundColor(0xFFFFFF);
                davidBtn.setBackgroundColor(0xFFFFFF);
                save_assistantBtn.setVisibility(View.VISIBLE);
                speak();
            }
        });
        lilyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assistantIndex = 1;
                assistantNumber = 1;
                dianaBtn.setBackgroundColor(0xFFFFFF);
                lilyBtn.setBackgroundColor(ContextCompat.getColor(Settings.this, R.color.dialog_option_highlight_color));
                georgeBtn.setBackgroundColor(0xFFFFFF);
                davidBtn.setBackgroundColor(0xFFFFFF);
                save_assistantBtn.setVisibility(View.VISIBLE);
                speak();
            }
        });
        georgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assistantIndex = 2;
                assistantNumber = 1;
                dianaBtn.setBackgroundColor(0xFFFFFF);
                lilyBtn.setBackgroundColor(0xFFFFFF);
                georgeBtn.setBackgroundColor(ContextCompat.getColor(Settings.this, R.color.dialog_option_highlight_color));
                davidBtn.setBackgroundColor(0xFFFFFF);
                save_assistantBtn.setVisibility(View.VISIBLE);
                speak();
            }
        });
        davidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assistantIndex = 3;
                assistantNumber = 1;
                dianaBtn.setBackgroundColor(0xFFFFFF);
                lilyBtn.setBackgroundColor(0xFFFFFF);
                georgeBtn.setBackgroundColor(0xFFFFFF);
                davidBtn.setBackgroundColor(ContextCompat.getColor(Settings.this, R.color.dialog_option_highlight_color));
                save_assistantBtn.setVisibility(View.VISIBLE);
                speak();
            }
        });
        save_assistantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button writes "AssitantID". Closing with clearBtn leaves the stored
                // voice unchanged, even though assistantIndex keeps the last tapped choice.
                SharedPreferences.Editor editor = getSharedPreferences("Sharedprefs", MODE_PRIVATE).edit();
                // This stores the value that speak() resolved, so the saved number is 1 to 4, not
                // the 0-based button index held in assistantIndex. The save button only becomes
                // visible after a choice, so speak() has always run before this point.
                editor.putInt("AssitantID", assistantNumber);
                editor.apply();
                Snackbar.make(relativeLayout, "All changes saved!", Snackbar.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without saving; whatever was previewed stays only in the fields.
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog.show();
    }

    private void changeSpeed() {
        dialog_speed.setContentView(R.layout.choose_speed);
        SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
        // A missing "Speed" key reads as 0, which puts the seek bar at its start.
        speedselected = sharedPreferences.getFloat("Speed", 0);
        SeekBar seekBar = dialog_speed.findViewById(R.id.seekBar2);
        Button testBtn = dialog_speed.findViewById(R.id.testSpeedBtn2);
        Button savespeedBtn = dialog_speed.findViewById(R.id.save_speed_button);
        ImageView clearBtn = dialog_speed.findViewById(R.id.clearBtn3);
        // The bar stores the rate times 50, so a saved rate of 1.0 becomes progress 50 and 1.5
        // becomes 75.
        seekBar.setProgress((int) (speedselected * 50));
        seekBar.refreshDrawableState();

        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is turned back into a rate by dividing by 50. Anything below 0.1 is
                // raised to 0.1, so progress 3 (0.06) plays at 0.1 and progress 0 never reaches
                // setSpeechRate as zero.
                speed = (float) seekBar.getProgress() / 50;
                if (speed < 0.1) {
                    speed = 0.1F;
                }
                // Previews with the current assistantNumber. If no voice button has been tapped
                // yet, speak() resolves it from the stored assistant through assistantIndex.
                speak();
            }
        });
        savespeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Uses the same scaling and lower bound as the test button, so the saved rate
                // equals the rate last heard for the same bar position.
                speed = (float) seekBar.getProgress() / 50;
                if (speed < 0.1) {
                    speed = 0.1F;
                }
                editor.putFloat("Speed", speed);
                editor.apply();
                dialog_speed.dismiss();
                Snackbar.make(relativeLayout, "All changes saved!", Snackbar.LENGTH_SHORT).show();
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_speed.dismiss();
            }
        });
        dialog_speed.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_speed.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog_speed.show();
    }

    private void changeTextLength() {
        dialog_TextLength.setContentView(R.layout.choose_textlength);
        Button btn1 = dialog_TextLength.findViewById(R.id.btn2_3);
        Button btn2 = dialog_TextLength.findViewById(R.id.btn3_4);
        Button btn3 = dialog_TextLength.findViewById(R.id.btn4_5);
        Button btn4 = dialog_TextLength.findViewById(R.id.btn5_6);
        TextView eg = dialog_TextLength.findViewById(R.id.textlength322);
        Button savetxtBtn = dialog_TextLength.findViewById(R.id.save_textlength_button);
        // Hidden until an option is tapped, so saving always follows a choice made in this opening
        // of the dialog.
        savetxtBtn.setVisibility(View.GONE);
        String[] s = {"Your Assistant will dictate 2-3 Words before leaving a pause for you to write",
                "Your Assistant will dictate 3-4 Words before leaving a pause for you to write",
                "Your Assistant will dictate 4-5 Words before leaving a pause for you to write",
                "Your Assistant will dictate 5-6 Words before leaving a pause for you to write"};

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting an option also reveals the example sentence for that index in the eg
                // view.
                wordSelected = 0;
                eg.setVisibility(View.VISIBLE);
                eg.setText(s[wordSelected]);
                btn1.setBackgroundColor(ContextCompat.getColor(Settings.this, R.color.dialog_option_highlight_color));
                btn2.setBackgroundColor(0xFFFFFF);
                btn3.setBackgroundColor(0xFFFFFF);
                btn4.setBackgroundColor(0xFFFFFF);
                savetxtBtn.setVisibility(View.VISIBLE);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordSelected = 1;
                eg.setVisibility(View.VISIBLE);
                eg.setText(s[wordSelected]);
                btn1.setBackgroundColor(0xFFFFFF);
                btn2.setBackgroundColor(ContextCompat.getColor(Settings.this, R.color.dialog_option_highlight_color));
                btn3.setBackgroundColor(0xFFFFFF);
                btn4.setBackgroundColor(0xFFFFFF);
                savetxtBtn.setVisibility(View.VISIBLE);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordSelected = 2;
                eg.setVisibility(View.VISIBLE);
                eg.setText(s[wordSelected]);
                btn1.setBackgroundColor(0xFFFFFF);
                btn2.setBackgroundColor(0xFFFFFF);
                btn3.setBackgroundColor(ContextCompat.getColor(Settings.this, R.color.dialog_option_highlight_color));
                btn4.setBackgroundColor(0xFFFFFF);
                savetxtBtn.setVisibility(View.VISIBLE);
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordSelected = 3;
                eg.setVisibility(View.VISIBLE);
                eg.setText(s[wordSelected]);
                btn1.setBackgroundColor(0xFFFFFF);
                btn2.setBackgroundColor(0xFFFFFF);
                btn3.setBackgroundColor(0xFFFFFF);
                btn4.setBackgroundColor(ContextCompat.getColor(Settings.this, R.color.dialog_option_highlight_color));
                savetxtBtn.setVisibility(View.VISIBLE);
            }
        });
        savetxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("Sharedprefs", MODE_PRIVATE).edit();
                int finalLength = 0;
                // Maps options 0 to 3 to stored lengths 11, 16, 21 and 26, five apart; for
                // example, the third option (wordSelected 2) stores 21. The buttons only set 0 to
                // 3, so the initial 0 is never what gets stored.
                switch (wordSelected) {
                    case 0:
                        finalLength = 11;
                        break;

                    case 1:
                        finalLength = 16;
                        break;

                    case 2:

                        finalLength = 21;

                        break;

                    case 3:

                        finalLength = 26;

                        break;
                }
                editor.putInt("Final_Length", finalLength);
                editor.apply();
                Snackbar.make(relativeLayout, "All changes saved!", Snackbar.LENGTH_SHORT).show();
                dialog_TextLength.dismiss();
            }
        });
        ImageView clearBtn = dialog_TextLength.findViewById(R.id.clearBtn2);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_TextLength.dismiss();
            }
        });
        dialog_TextLength.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_TextLength.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog_TextLength.show();
    }

    private void takeSpeedTestAgain() {
        dialog_speed_test.setContentView(R.layout.choose_writing_speed );
        ImageView clearBtn=dialog_speed_test.findViewById(R.id.clearBtn4);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_speed_test.dismiss();
            }
        });

        Chronometer simpleChronometer = dialog_speed_test.findViewById(R.id.chronometer2);
        // One-element arrays let the anonymous listeners change shared state, since a captured
        // local must be effectively final. The flag tracks whether the chronometer is running.
        final boolean[] start_button_tapped = {false};
        final Button start = dialog_speed_test.findViewById(R.id.startTimer2);
        final Button finish = dialog_speed_test.findViewById(R.id.finishTimer2);
        Button reset=dialog_speed_test.findViewById(R.id.resetTimer2);
        Button save = dialog_speed_test.findViewById(R.id.savespeedBtn2);

        final long[] elapsedMillis = new long[1];
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignored while running, so a second tap cannot move the base and restart the
                // timing.
                if (!start_button_tapped[0]) {
                    // The chronometer counts from this base, and elapsed time is measured against
                    // it later.
                    simpleChronometer.setBase(SystemClock.elapsedRealtime());
                    simpleChronometer.start();
                    save.setVisibility(View.VISIBLE);
                    start_button_tapped[0] = true;
                    start.setVisibility(View.INVISIBLE);
                    finish.setVisibility(View.VISIBLE);
                }
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (start_button_tapped[0]) {
                    simpleChronometer.stop();
                    start_button_tapped[0] = false;
                    save.setVisibility(View.VISIBLE);
                    // The elapsed time is measured directly against the same base as the display.
                    // It is written only here and in reset, so save always uses the last finished
                    // run or 0.
                    elapsedMillis[0] = SystemClock.elapsedRealtime() - simpleChronometer.getBase();
                    start.setVisibility(View.VISIBLE);
                    finish.setVisibility(View.INVISIBLE);
                }
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the dialog to its first state: no measurement, save hidden, timer
                // stopped and zeroed.
                start.setVisibility(View.VISIBLE);
                finish.setVisibility(View.GONE);
                save.setVisibility(View.GONE);
                simpleChronometer.stop();
                start_button_tapped[0] = false;
                simpleChronometer.setBase(SystemClock.elapsedRealtime());
                elapsedMillis[0] = 0;
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A run shorter than one second, including 0 from a reset or a run not yet
                // finished, is rejected and nothing is stored.
                if (elapsedMillis[0] < 1000) {
                    Snackbar.make(relativeLayout, "Please take the speed test again", Snackbar.LENGTH_SHORT).show();
                } else {
                    // Rounds to whole seconds, half up: 2499 ms gives 2.499 and stores 2, while
                    // 2500 ms gives 2.5 and stores 3.
                    long time_taken = Math.round(((double) elapsedMillis[0] / 1000));
                    SharedPreferences.Editor editor = getSharedPreferences("Sharedprefs", MODE_PRIVATE).edit();
                    editor.putLong("Writing_Speed", time_taken);
                    editor.apply();
                    sample_text_time = (int) time_taken;
                    Snackbar.make(relativeLayout, "All changes saved!", Snackbar.LENGTH_SHORT).show();
                    dialog_speed_test.dismiss();
                }
            }
        });
        dialog_speed_test.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_speed_test.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog_speed_test.show();
    }

    public void speak() {
        String speak_Text = "";
        // assistantNumber == 1 means the voice is not resolved yet. Adding assistantIndex (0..3)
        // turns it into a voice number from 1 to 4; for example, choosing the second button gives
        // 1 + 1 = 2, the UK voice. Once resolved, it is not changed here again until a button
        // handler sets it back to 1.
        if (assistantNumber == 1)
            assistantNumber = assistantNumber + assistantIndex;

        // Voices 1 to 3 differ only in locale (US, UK, India) at pitch 1, and voice 4 uses
        // Australia at pitch 0.9. Any other number leaves speak_Text empty and sets neither locale
        // nor pitch.
        switch (assistantNumber) {
            case 1:
                // The locale is switched only when the check returns exactly LANG_AVAILABLE; any
                // other result keeps the language already set on the engine, while the pitch and
                // text below are still applied.
                if (TTs.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
                    TTs.setLanguage(Locale.US);

                TTs.setPitch(1);

                speak_Text = "This is voice one";
                break;
            case 2:
                if (TTs.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
                    TTs.setLanguage(Locale.UK);

                TTs.setPitch(1);

                speak_Text = "This is voice two";
                break;
            case 3:
                if (TTs.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
                    TTs.setLanguage(new Locale("en", "IN"));

                TTs.setPitch(1);

                speak_Text = "This is voice three";
                break;
            case 4:
                if (TTs.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
                    TTs.setLanguage(new Locale("en", "AU"));

                TTs.setPitch(0.9F);

                speak_Text = "This is voice four";
                break;
        }
        // The rate is applied on every preview, so both dialogs hear the current speed field.
        TTs.setSpeechRate(speed);
        // QUEUE_ADD plays after anything still speaking, so quick repeated taps are heard one
        // after another rather than cutting each other off.
        TTs.speak(speak_Text, TextToSpeech.QUEUE_ADD, null);
    }

    @Override
    public void onBackPressed() {
        // A loaded ad is shown instead of finishing; the ad callbacks set in onCreate finish the
        // activity once it closes or fails to show.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(Settings.this);
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation uses the same ad-or-finish path as back, and returning true marks the item
        // as handled.
        if (item.getItemId() == android.R.id.home) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(Settings.this);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine created in onCreate before the activity is torn down.
        TTs.shutdown();
        super.onDestroy();
    }

}
