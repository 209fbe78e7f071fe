/*
 * Speaks a saved text aloud in parts so that it can be written down as dictation, pacing each part
 * by a stored writing time. onCreate loads the text and settings from shared preferences and sets
 * up the speech engine, tutorial targets, dialogs and an interstitial ad. The speak button starts
 * a background worker that splits the text, shows and speaks each part, then waits. During the
 * wait it polls the shared repeat code, which the buttons set, to repeat, go back, skip, pause or
 * spell words. Leaving by the back button, system Back or the end of the text runs a dialog that
 * can save the text and position through DatabaseHelper, then shows the ad or opens Text1.
 */
package com.jaldatec.dictate;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the popup-menu listener so that showPopup can pass this activity as the handler, and
 * onMenuItemClick routes the three menu entries to their dialogs.
 */
public class MainActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener{

    /**
     * Views are looked up once in onCreate and shared by the click handlers and by the worker
     * thread's main-thread posts.
     */
    public  ImageView speakBtn,  backBtn, forwardBtn, repeatpreBtn, startBtn, stopBtn, menuBtn;
    /**
     * okforspellBtn and newWordBtn are shown only while a spelling round runs; the worker swaps
     * them in place of the navigation buttons.
     */
    public Button repeatBtn,spellBtn, newWordBtn, okforspellBtn;
    public TextView textView;
    /**
     * Each dialog object is reused. setContentView is called on every showing, so the views and
     * listeners from an earlier showing are replaced rather than stacked.
     */
    Dialog dialog, dialog_TextLength, dialog_speed, dialog_speed_test, dialog_go_back;
    final boolean goBack = false;
    /**
     * Character offset of the part being dictated. The worker writes it and the back dialogs save
     * it as the resume position, which onCreate later reads back as StartingIndex.
     */
    int currentIndex;

    //Button status and spelling state
    int repeat = 0;
    boolean flag = false;
    /**
     * Swap slot used by the worker's length sort of spelling candidates.
     */
    String temp="";

    //For SpeakBtn detection
    boolean speakBtnIsClicked = false;

    //For ChannelID
    private NotificationManagerCompat notificationManager;
    /**
     * Built fresh on each call to sendOnChannel1 and posted under the fixed id 1, so a later post
     * replaces the earlier one.
     */
    private Notification notification;
    /**
     * Shared by the worker thread, the voice previews in speak() and onDestroy, which shuts it
     * down.
     */
    public TextToSpeech TTS;

    //Assistant picked in the assistant dialog
    int assistantIndex = 0;
    /**
     * Starts from the saved AssitantID. speak() adds assistantIndex to it only while it is 1, and
     * Save in the assistant dialog stores whatever value it holds.
     */
    int assistantNumber = 1;

    //Animations
    Animation fadeInAnim, fadeOutAnim, rewindAnim, forwardAnim;

    //incrementing text size
    static final float move = 200;
    /**
     * Added to the base size of 20. Pinching scales it between 0.1 and 1024, so the text size
     * ranges from 20.1 to 1044.
     */
    float ratio = 1.0f;
    /**
     * Finger distance in pixels when the second finger went down. Each later move is measured from
     * it.
     */
    int baseDist;
    /**
     * Value of ratio at the start of the current pinch, so each pinch scales from where the last
     * one ended.
     */
    float baseRatio;

    int pause_play = 0;
    int switchNumber = 0;
    int wordSelected;

    //Words that are not offered for spelling
    String[] prepositions_articles = new String[]{"about", "above", "across", "after", "against", "along", "among", "around", "at", "because", "before", "behind", "below", "beneath", "beside", "besides", "between", "beyond", "but", "by", "concerning", "despite", "down", "during", "except", "excepting", "for", "from", "in", "front", "inside", "spite", "instead", "into", "like", "near", "of", "off", "on", "onto", "out", "outside", "over", "past", "regarding", "since", "through", "throughout", "to", "toward", "towards", "under", "underneath", "until", "up", "upon", "with", "within", "without", "a", "an", "the", "is", "are", "or", "was", "had", "have", "will", "shall", "got", "went", "gone", "go"};

    //Text split into the parts that are dictated
    String[] array;
    /**
     * Whole text to dictate, with line breaks removed in onCreate. It is given to the worker and
     * stored on an insert into the database.
     */
    public String noteText = "";

    //Progress bar
    ProgressBar progressBar;
    //Minimum length of each dictated part
    int finalLength=1;
    /**
     * Text length divided by finalLength, set once in onCreate.
     */
    int array_length;
    //Size of array
    int array_variable = 0;
    boolean pendingFlag = false;
    /**
     * Offset read from preferences. The worker skips parts until its running character count
     * reaches it, then sets it to 0.
     */
    int startingIndex;
    /**
     * Row id in the database. -1 means the text has not been saved yet, so the save paths insert a
     * new row instead of updating this one.
     */
    int ID;

    /**
     * Whole seconds measured by the speed test. The worker multiplies it by the part length over
     * 20 to get each part's wait.
     */
    int sample_text_time=0;

    //Database Helper Class
    DatabaseHelper db;

    boolean TTS_is_speaking = false;

    /**
     * Root layout, used as the anchor for every Snackbar in this screen.
     */
    ConstraintLayout constraintLayout;

    //Changing Assistant and its Speed.
    float AssistantSpeed;
    /**
     * Voice number from 1 to 4 that the worker applies before each part. Saving a new assistant
     * changes it at once.
     */
    int AssitantID;

    //Set when the settings menu was opened
    boolean settings_clicked = false;

    //Google Ads
    private Handler mainHandler = new Handler();
    /**
     * Null until the load callback fires, and reset to null once the ad is shown or fails to load.
     * Every exit path checks it before calling show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Cleared in onCreate on opens where the rating or invite count comes due, so no interstitial
     * is shown on those opens.
     */
    boolean SHOW_ADS = true;

    /**
     * Builds the screen, reads every stored setting and starts the ad load. Dictation itself only
     * begins when the speak button or the tutorial sequence starts the worker thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2);
        speakBtn = findViewById(R.id.SpeakBtn);
        repeatBtn = findViewById(R.id.repeatBtn);
        repeatpreBtn = findViewById(R.id.repeatpreBtn);
        forwardBtn = findViewById(R.id.forwardBtn);
        startBtn = findViewById(R.id.startBtn);
        stopBtn = findViewById(R.id.stopBtn);
        spellBtn = findViewById(R.id.spellBtn);
        newWordBtn = findViewById(R.id.newWordBtn);
        okforspellBtn = findViewById(R.id.okforspellBtn);
        backBtn = findViewById(R.id.backBTN);
        progressBar = findViewById(R.id.progressBar4);
        menuBtn = findViewById(R.id.MenuBTN);
        //For Animations
        constraintLayout = findViewById(R.id.main_activity);
        // The four animations are loaded once. The fade-in is shared by all five controls that
        // appear when dictation starts.
        fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_animation);
        forwardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.forward_animation);
        rewindAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rewind_animation);

        //For ChannelID
        notificationManager = NotificationManagerCompat.from(this);

        //Default Text to Speech
        TTS = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // onInit runs after the engine given as the last argument has bound. Missing or
                // unsupported English data only shows a Snackbar, and the engine is still used
                // afterwards.
                if (status == TextToSpeech.SUCCESS) {
                    int result = TTS.setLanguage(Locale.ENGLISH);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Snackbar.make(constraintLayout, "The text to speech library has missing data", Snackbar.LENGTH_SHORT).show();
                    } else {
                        speakBtn.isClickable();
                    }
                }
            }
        }, "com.google.android.tts");

        // The database helper serves the insert and update calls in the save paths.
        db = new DatabaseHelper(this);

        //----------------------------------------------------------SHARED PREFERENCES----------------------------------------------------------------------------

        final SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);

        //To get starting number of open for rating or invites.
        final int OPEN = sharedPreferences.getInt("OPEN", 0);
        //To get frequency number of rating and invites.
        int RATE_FREQ,INVITE_FREQ;
        //setting default values when not stored yet
        RATE_FREQ = sharedPreferences.getInt("RATE_FREQ", -2);
        // -2 marks a frequency that was never stored. The default is written back so that later
        // launches read the same value.
        if (RATE_FREQ == -2) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("RATE_FREQ", 3);
            editor.apply();
            RATE_FREQ = 3;
        }
        INVITE_FREQ = sharedPreferences.getInt("INVITE_FREQ", -2);
        // Same sentinel pattern as the rating frequency, with a default of 5.
        if (INVITE_FREQ == -2) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("INVITE_FREQ", 5);
            editor.apply();
            INVITE_FREQ = 5;
        }
        //To get Number of open on when rating dialog box was showned.
        int PREV_RATE = sharedPreferences.getInt("PREV_RATE", -1);
        // -1 marks no previous rating open. The current open count is stored, so counting starts
        // from this launch.
        if (PREV_RATE == -1) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("PREV_RATE", OPEN);
            editor.apply();
            PREV_RATE = OPEN;
        }

        // Same as PREV_RATE, for invites.
        int PREV_INVITE = sharedPreferences.getInt("PREV_INVITE", -1);
        if (PREV_INVITE == -1) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("PREV_INVITE", OPEN);
            editor.apply();
            PREV_INVITE = OPEN;
        }

        // The ad is suppressed when this open is the RATE_FREQ-th one counted from PREV_RATE.
        // Example: PREV_RATE 4, RATE_FREQ 3, OPEN 6 gives 6 - 4 + 1 = 3, so SHOW_ADS becomes
        // false. A stored RATE_FREQ of -1 turns the check off. OPEN only grows when a project is
        // finished.
        if ((OPEN - PREV_RATE + 1 == RATE_FREQ) && (RATE_FREQ != -1)) {
            SHOW_ADS = false;
        }

        // Same count for invites, with no -1 opt-out. Example: PREV_INVITE 0, INVITE_FREQ 5, OPEN
        // 4 gives 4 - 0 + 1 = 5, so no ad is shown.
        if (OPEN - PREV_INVITE + 1 == INVITE_FREQ) {
            SHOW_ADS = false;
        }

        //----------------------------------------------INITIALIZATION AND DECLARATION OF ADS-----------------------------------------------------
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        String adId = "ca-app-pub-0000000000000000/0000000000";

        AdRequest adRequest = new AdRequest.Builder().build();
        // The load runs asynchronously. Until onAdLoaded fires, mInterstitialAd stays null and
        // every exit path opens Text1 directly.
        InterstitialAd.load(this, adId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        System.out.println("onAdLoaded");
                        // When an ad is used to leave, opening Text1 is left to these callbacks. A
                        // dismissal and a failure to show both lead there, so the user is not
                        // stranded on this screen.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                Intent myintent = new Intent(getApplicationContext(), Text1.class);
                                startActivity(myintent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                Intent myintent = new Intent(getApplicationContext(), Text1.class);
                                startActivity(myintent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared once shown, so a later exit check finds null and opens
                                // Text1 directly instead of showing a spent ad again.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        System.out.println("----------------------" + loadAdError.getMessage());
                        // A failed load leaves the field null, which sends every exit straight to
                        // Text1.
                        mInterstitialAd = null;
                    }
                });

        //-----------------------------------------------------------------------------------------------------------------------------------------

        finalLength = sharedPreferences.getInt("Final_Length", 1);

        //to increase the font size
        textView = findViewById(R.id.textView);
        // Base size 20 plus the initial ratio of 1.0 gives 21.
        textView.setTextSize(20 + ratio);

        //setting up Dialog for choosing the assistant!.
        dialog = new Dialog(this);

        //setting up Dialog for seeing speed choice!.
        dialog_speed = new Dialog(this);

        //setting up Dialog for speed test choice!.
        dialog_speed_test = new Dialog(this);

        //setting up Dialog for Go_Back choice!.
        dialog_go_back = new Dialog(this);

        //setting up Dialog for text length choice!.
        dialog_TextLength = new Dialog(this);

        // The text, resume offset and database id are set by whichever screen opened this one. The
        // defaults are an empty text, offset 0 and id -1 for unsaved.
        noteText = sharedPreferences.getString("MainText", "");
        startingIndex = sharedPreferences.getInt("StartingIndex", 0);
        ID = sharedPreferences.getInt("ID", -1);

        if (noteText != null) {
            noteText = noteText.replace("(?m)^[ \t]*\r?\n", "");
            // Line breaks are deleted with no space put in their place, so the words on each side
            // of one join before the worker splits the text on spaces.
            noteText = noteText.replace("\n", "");
        }

        // A stored length of 0 is raised to 1 before the division below, which would otherwise
        // throw ArithmeticException.
        if(finalLength ==0)
        {
            finalLength =1;
        }

        // Integer division. Example: a 100-character text with finalLength 30 gives 3.
        array_length = noteText.length()/ finalLength;

        // The speed test stores whole seconds as a long. The cast to int feeds the per-part wait
        // formula.
        sample_text_time = (int)sharedPreferences.getLong("Writing_Speed",0);
        // 0.3 is the default rate until the speed dialog saves another. The worker reapplies the
        // field only after the settings menu was opened.
        AssistantSpeed = sharedPreferences.getFloat("Speed",0.3f);
        TTS.setSpeechRate(AssistantSpeed);

        AssitantID = sharedPreferences.getInt("AssitantID", 1);

        // Seeds the dialog's working value from the same stored id, so speak() starts from the
        // saved voice.
        assistantNumber = sharedPreferences.getInt("AssitantID", 1);

        // 1 means the tutorial has not been shown yet. Each is set to 0 once shown, so it appears
        // once per install.
        final int tap_target_1 = sharedPreferences.getInt("TapTarget1",1);
        final int tap_target_2 = sharedPreferences.getInt("TapTarget2",1);

        //Tap Target Sequence (1)
        if(tap_target_1 == 1)
        {
            // The single-target tutorial appears right away. It is marked done just below, whether
            // the user taps it or not.
            TapTargetView.showFor(this,TapTarget.forView(findViewById(R.id.SpeakBtn),"Click on this to start dictating!\n\n").cancelable(true).drawShadow(true).outerCircleColor(R.color.tap_target_bg).tintTarget(false).titleTextSize(25).titleTextColor(R.color.white).descriptionTextSize(15).descriptionTextColor(R.color.white), new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    view.dismiss(true);
                }
            });

            //Set SharedPreferences false so that it will not repeat again
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored as soon as the target is shown, not when it is dismissed.
            editor.putInt("TapTarget1",0);
            editor.apply();
        }

        //Tap Target Sequence (2)
        final TapTargetSequence sequence = new TapTargetSequence(this).targets(
                TapTarget.forView(findViewById(R.id.backBTN), "Use this button to go back to Home\n")
                        .cancelable(false).drawShadow(true).outerCircleColor(R.color.tap_target_bg)
                        .tintTarget(true).titleTextSize(20).titleTextColor(R.color.white).id(1),

                TapTarget.forView(findViewById(R.id.MenuBTN), "You can now change your assistant or its speed and also your writing speed by clicking on this").cancelable(false).drawShadow(true).outerCircleColor(R.color.tap_target_bg).tintTarget(true).titleTextSize(17).titleTextColor(R.color.white).id(2),

                TapTarget.forView(findViewById(R.id.stopBtn), "Use this to pause or play while dictating\n").cancelable(false).drawShadow(true).outerCircleColor(R.color.tap_target_bg).tintTarget(true).titleTextSize(17).titleTextColor(R.color.white).id(3),

                TapTarget.forView(findViewById(R.id.repeatBtn),  "Use this to repeat the sentence").cancelable(false).drawShadow(true).outerCircleColor(R.color.tap_target_bg).tintTarget(false).titleTextSize(17).titleTextColor(R.color.white).id(4),

                TapTarget.forView(findViewById(R.id.repeatpreBtn), "Use this to go back to the previous sentence").cancelable(false).drawShadow(true).outerCircleColor(R.color.tap_target_bg).tintTarget(true).titleTextSize(17).titleTextColor(R.color.white).id(5),

                TapTarget.forView(findViewById(R.id.forwardBtn), "Use this to go to the next sentence").cancelable(false).drawShadow(true).outerCircleColor(R.color.tap_target_bg).tintTarget(true).titleTextSize(17).titleTextColor(R.color.white).id(6),

                TapTarget.forView(findViewById(R.id.spellBtn), "This button will spell a word in the sentence").cancelable(false).drawShadow(true).outerCircleColor(R.color.tap_target_bg).tintTarget(false).titleTextSize(17).titleTextColor(R.color.white).id(7)).listener(new TapTargetSequence.Listener() {

            // Finishing the tutorial records it as seen and then starts dictation, so the first
            // speak press still begins speaking.
            @Override
            public void onSequenceFinish()
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("TapTarget2",0);
                editor.apply();

                // Each run gets its own thread holding the current noteText. Only the speak button
                // and the two sequence callbacks start one.
                jaldatecRunnable runnable_1 = new jaldatecRunnable(noteText);//This is to send the text to be played
                new Thread(runnable_1).start();
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked)
            {
            }

            // Cancelling the tutorial also records it as seen and starts dictation, so both
            // outcomes continue the same way.
            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("TapTarget2",0);
                editor.apply();

                jaldatecRunnable runnable_1 = new jaldatecRunnable(noteText);//This is to send the text to be played
                new Thread(runnable_1).start();
            }

        });


        // Starts a dictation session. speakBtnIsClicked becomes true, which later makes the exit
        // dialogs offer to save, and hiding the speak button keeps it from starting a second
        // worker.
        speakBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Posts the ongoing notification whose tap brings this screen back.
                sendOnChannel1();
                speakBtnIsClicked = true;

                stopBtn.setVisibility(View.VISIBLE);
                spellBtn.setVisibility(View.VISIBLE);
                repeatBtn.setVisibility(View.VISIBLE);
                forwardBtn.setVisibility(View.VISIBLE);
                repeatpreBtn.setVisibility(View.VISIBLE);
                speakBtn.setVisibility(View.INVISIBLE);

                stopBtn.setAnimation(fadeInAnim);
                spellBtn.setAnimation(fadeInAnim);
                repeatBtn.setAnimation(fadeInAnim);
                forwardBtn.setAnimation(fadeInAnim);
                repeatpreBtn.setAnimation(fadeInAnim);

                // tap_target_2 was read once in onCreate, so the sequence runs only on a first
                // session. The sequence callbacks then start the worker in place of the else
                // branch.
                if(tap_target_2 == 1)
                {
                    sequence.start();
                }
                else
                {
                    jaldatecRunnable runnable_1 = new jaldatecRunnable(noteText);//This is to send the text to be played
                    new Thread(runnable_1).start();
                }
            }
        });


        // Opens the exit dialog. The same flow is repeated in onBackPressed, with the difference
        // that speech is stopped here at once.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speech stops, and repeat 5 pauses the dictation thread at its next tick.
                // Choosing No leaves dictation paused, with play shown, until play is pressed.
                TTS.stop();
                repeat = 5;
                status_of_repeat();
                // Loading the layout again gives fresh views, so any click listeners and hidden
                // states from an earlier showing are dropped.
                dialog_go_back.setContentView(R.layout.dialog_go_back);
                // One-element array so the anonymous listeners below can write the checkbox state
                // while the variable itself stays effectively final.
                boolean[] isChecked = {false};

                final TextView message;
                final CheckBox checkBox;
                final Button btn1, btn2;
                final LinearLayout progress_layout, buttons;

                message = dialog_go_back.findViewById(R.id.go_back_textView);
                checkBox = dialog_go_back.findViewById(R.id.go_back_checkbox);
                btn1 =  dialog_go_back.findViewById(R.id.go_back_button1);
                btn2 = dialog_go_back.findViewById(R.id.go_back_button2);
                progress_layout = dialog_go_back.findViewById(R.id.go_back_progressBar);
                buttons = dialog_go_back.findViewById(R.id.dialog_buttons);

                message.setText("Are you sure you want to go back?");
                btn1.setText("Yes");
                btn2.setText("No");

                // A transparent window background lets the layout's own shape show, and the system
                // dialog animation is applied before show.
                dialog_go_back.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_go_back.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
                dialog_go_back.show();

                // The first Yes confirms leaving. It either leaves at once or, if dictation had
                // started, turns the same dialog into the save question.
                btn1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        {

                            // Removes the ongoing notification before leaving, since the screen it
                            // reopens is about to finish.
                            notificationManager.cancelAll();

                            // When dictation was never started there is no position to save, so
                            // the save question is skipped.
                            if(speakBtnIsClicked == false) {
                                if (mInterstitialAd != null) {
                                    if(SHOW_ADS) {
                                        // Opening Text1 is then done by the ad's dismiss or
                                        // failure callback.
                                        mInterstitialAd.show(MainActivity.this);
                                    }
                                    else{
                                        Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                        startActivity(myIntent);
                                    }
                                } else {
                                    Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                    startActivity(myIntent);
                                }
                            }

                            else {

                                //input data into database!

                                final SharedPreferences sharedPreferences1 = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
                                // Stored mode for the save question: 0 asks each time, 1 saves
                                // without asking and 2 leaves without saving. The checkbox writes
                                // 1 or 2.
                                final int dontShowAgain = sharedPreferences1.getInt("DontShowAgain", 0);

                                //---------------------------Don't SHOW AGAIN == 0---------------------------------------
                                if (dontShowAgain == 0){
                                    // The dialog is reused in place, so btn1 and btn2 receive new
                                    // listeners that replace the confirmation listener.
                                    message.setText("Do you want to Save this project?");
                                    checkBox.setVisibility(View.VISIBLE);
                                    btn1.setText("Yes");
                                    btn2.setText("No");

                                    btn1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Hides the question and buttons and shows the
                                            // progress layout while the save runs.
                                            message.setVisibility(View.GONE);
                                            checkBox.setVisibility(View.GONE);
                                            btn1.setVisibility(View.GONE);
                                            btn2.setVisibility(View.GONE);
                                            progress_layout.setVisibility(View.VISIBLE);
                                            buttons.setVisibility(View.GONE);

                                            // An unsaved text gets a new row holding the full
                                            // text, the offset and today's date. A saved one only
                                            // has its offset and date updated.
                                            if (ID == -1) {
                                                Date c = Calendar.getInstance().getTime();
                                                // Date pattern for the stored day, for example
                                                // 05-Mar-2024, with the month name in the device
                                                // locale.
                                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                                String formattedDate = df.format(c);
                                                // currentIndex is the offset of the part being
                                                // dictated, so reopening resumes from that part.
                                                boolean ISINSERTED = db.insertData(noteText, currentIndex, formattedDate);
                                                if (ISINSERTED) {
                                                    Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Date c = Calendar.getInstance().getTime();
                                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                                String formattedDate = df.format(c);
                                                boolean ISINSERTED = db.updateData(ID, currentIndex, formattedDate);
                                                if (ISINSERTED) {
                                                    Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            // With the box ticked, Yes makes saving automatic for
                                            // later exits by storing mode 1.
                                            if (isChecked[0]) {
                                                SharedPreferences.Editor editor = sharedPreferences1.edit();
                                                editor.putInt("DontShowAgain", 1);

                                                editor.apply();
                                            }

                                            if (mInterstitialAd != null) {
                                                if(SHOW_ADS) {
                                                    mInterstitialAd.show(MainActivity.this);
                                                }
                                                else{
                                                    Intent myIntent2 = new Intent(getApplicationContext(), Text1.class);
                                                    startActivity(myIntent2);
                                                }
                                            } else {
                                                Intent myIntent2 = new Intent(getApplicationContext(), Text1.class);
                                                startActivity(myIntent2);
                                            }
                                        }
                                    });

                                    btn2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // With the box ticked, No stores mode 2, so later
                                            // exits leave without asking or saving.
                                            if (isChecked[0]) {
                                                SharedPreferences.Editor editor = sharedPreferences1.edit();
                                                editor.putInt("DontShowAgain", 2);

                                                editor.apply();
                                            }

                                            //Go back activity code goes here
                                            if (mInterstitialAd != null) {
                                                if (SHOW_ADS) {
                                                    mInterstitialAd.show(MainActivity.this);
                                                } else {
                                                    Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                                    startActivity(myIntent);
                                                }
                                            } else {
                                                Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                                startActivity(myIntent);
                                            }

                                        }
                                    });

                                    // Only records the state. Nothing is stored until one of the
                                    // two buttons is pressed.
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isCheckedBoolean) {
                                            isChecked[0] = isCheckedBoolean;
                                        }
                                    });
                                }
                                //---------------------------------------------------------------------------------------



                                //---------------------------Don't SHOW AGAIN == 1---------------------------------------
                                else if(dontShowAgain == 1){
                                    // Mode 1 saves straight away with no question, using the same
                                    // insert-or-update rule as the Yes button.
                                    message.setVisibility(View.GONE);
                                    checkBox.setVisibility(View.GONE);
                                    btn1.setVisibility(View.GONE);
                                    btn2.setVisibility(View.GONE);
                                    progress_layout.setVisibility(View.VISIBLE);
                                    buttons.setVisibility(View.GONE);

                                    if (ID == -1) {
                                        Date c = Calendar.getInstance().getTime();
                                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                        String formattedDate = df.format(c);
                                        boolean ISINSERTED = db.insertData(noteText, currentIndex, formattedDate);
                                        if (ISINSERTED) {
                                            Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Date c = Calendar.getInstance().getTime();
                                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                        String formattedDate = df.format(c);
                                        boolean ISINSERTED = db.updateData(ID, currentIndex, formattedDate);
                                        if (ISINSERTED) {
                                            Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                                        }
                                    }


                                    if (mInterstitialAd != null) {
                                        if (SHOW_ADS) {
                                            mInterstitialAd.show(MainActivity.this);
                                        } else {
                                            Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                            startActivity(myIntent);
                                        }
                                    } else {
                                        Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                        startActivity(myIntent);
                                    }
                                }
                                else if(dontShowAgain ==2){
                                    //Go back activity code goes here
                                    if (mInterstitialAd != null) {
                                        if (SHOW_ADS) {
                                            mInterstitialAd.show(MainActivity.this);
                                        } else {
                                            Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                            startActivity(myIntent);
                                        }
                                    } else {
                                        Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                        startActivity(myIntent);
                                    }
                                }
                                //---------------------------------------------------------------------------------------
                            }
                        }
                    }
                });

                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As the pause button leaves it; a dictation not begun yet starts unpaused.
                        if (speakBtnIsClicked) {
                            // Passing stopBtn runs its case in startThread, which shows the play
                            // button and keeps repeat at 5, so the worker stays paused until play
                            // sets 4.
                            startThread(stopBtn);
                        } else {
                            repeat = 0;
                        }
                        dialog_go_back.dismiss();
                    }
                });
            }
        });

        //---------------TEXT VIEW ZOOM IN AND ZOOM OUT--------------

        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only two-finger touches change the size. The listener returns true for every
                // event, so the text view consumes all touches.
                if (event.getPointerCount() == 2) {
                    int action = event.getAction();
                    int pureaction = action & MotionEvent.ACTION_MASK;
                    // A second finger landing starts a new pinch. The distance and current ratio
                    // at that moment are the reference for the moves that follow.
                    if (pureaction == MotionEvent.ACTION_POINTER_DOWN) {
                        baseDist = getDistance(event);
                        baseRatio = ratio;
                    } else {
                        // Each 200 pixels of spread doubles the ratio and each 200 of pinch halves
                        // it. Example: baseRatio 1 with fingers 400 pixels further apart gives 2^2
                        // = 4, so the size is 24.
                        float multi = (getDistance(event) - baseDist) / move;
                        float exp_mul = (float) Math.pow(2, multi);

                        // Clamped to the 0.1 to 1024 range, so repeated pinches can't shrink the
                        // text to nothing or grow it without limit.
                        ratio = Math.min(1024.0f, Math.max(0.1f, baseRatio * exp_mul));
                        textView.setTextSize(20 + ratio);

                    }
                }
                return true;
            }

            private int getDistance(MotionEvent event) {
                // Coordinates are truncated to whole pixels before squaring, so the distance is an
                // integer.
                int dx = (int) (event.getX(0) - event.getX(1));
                int dy = (int) (event.getY(0) - event.getY(1));
                return (int) (Math.sqrt(dx * dx + dy * dy));
            }
        });
    }

    // Every way back to Text1 leaves this screen for good.
    @Override
    public void startActivity(Intent intent) {
        // The ad callbacks also call this method, so leaving through a shown ad finishes this
        // screen as well.
        super.startActivity(intent);
        if (Text1.class.getName().equals(intent.getComponent().getClassName())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine when the activity is destroyed, after the exits above have
        // finished it.
        TTS.shutdown();
        super.onDestroy();
    }

    //For PendingIntent for reopening App while using some other App(Same Channel ID).
    public void sendOnChannel1() {

        // Tapping the notification relaunches this activity. SINGLE_TOP reuses the instance
        // already on top instead of stacking a new one.
        Intent intent = new Intent(this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent= PendingIntent.getActivity(MainActivity.this,0,intent,0);

        // Uses the channel id defined in App. The notification only brings the screen back and has
        // no actions.
        notification = new NotificationCompat.Builder(this, App.CHANNEL_1_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Dictate is running...")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_EVENT)
                .setContentIntent(pendingIntent)
                .build();
        // A fixed id, so repeated posts replace one notification, and cancelAll in the exit paths
        // removes it.
        notificationManager.notify(1, notification);
    }

    /**
     * Turns a button press into a command code in the shared repeat field: 1 repeat, 2 previous, 3
     * next, 4 play, 5 pause, 6 spell, 7 finish spelling and 8 next word. The worker thread reads
     * the code on its next tick and acts on it.
     */
    public void startThread(View view) {

        switch (view.getId()) {
            case R.id.repeatBtn:
                repeat = 1;
                status_of_repeat();
                break;

            case R.id.repeatpreBtn:
                repeatpreBtn.startAnimation(rewindAnim);
                repeat = 2;
                status_of_repeat();
                break;

            case R.id.forwardBtn:
                forwardBtn.startAnimation(forwardAnim);
                repeat = 3;
                status_of_repeat();
                break;

            case R.id.startBtn:
                // Play swaps the buttons back and sets 4. The worker treats 4 like Next and moves
                // to the part after the paused one.
                stopBtn.setVisibility(View.VISIBLE);
                startBtn.setVisibility(View.GONE);
                repeat = 4;
                status_of_repeat();
                break;

            case R.id.stopBtn:
                // Pause keeps repeat at 5 until another button replaces it. The worker sees 5 on
                // every tick and keeps extending its wait.
                stopBtn.setVisibility(View.GONE);
                startBtn.setVisibility(View.VISIBLE);
                repeat = 5;
                status_of_repeat();
                break;

            case R.id.spellBtn:
                repeat = 6;
                status_of_repeat();
                break;

            case R.id.okforspellBtn:
                repeat = 7;
                status_of_repeat();
                break;

            case R.id.newWordBtn:
                repeat = 8;
                status_of_repeat();
                break;

        }
    }

    /**
     * Returns repeat when it is between 1 and 8 and 0 for any other value. Example: repeat 9 gives
     * 0. The calls in the button handlers ignore the result.
     */
    public int status_of_repeat() {
        if (repeat == 1) {
            return 1;
        } else if (repeat == 2) {
            return 2;
        } else if (repeat == 3) {
            return 3;
        } else if (repeat == 4) {
            return 4;
        } else if (repeat == 5) {
            return 5;
        } else if (repeat == 6) {
            return 6;
        } else if (repeat == 7) {
            return 7;
        } else if (repeat == 8) {
            return 8;
        }
        return 0;
    }

    /**
     * Returns the array without the element at index, one shorter. Example: [a, b, c] with index 1
     * gives [a, c].
     */
    public static String[] remove_array(String arr[], int index) {
        // arr is shifted in place before the copy, so the caller's array changes too, and the
        // callers here reassign the result. An empty arr gives n = -1, which copyOf rejects, so
        // arr must hold at least one element.
        int n = arr.length - 1;
        for (int j = index; j < n; j++)
            arr[j] = arr[j + 1];
        return Arrays.copyOf(arr, n);
    }

    //--------------------------------------------------------DIALOG BOX CODE----------------------------------------------------------------------

    public void onBackPressed() {
        // Without a call to super, system Back never closes the screen directly. It pauses
        // dictation at the worker's next tick and shows the same exit dialog as the back button,
        // without stopping speech first.
        repeat = 5;
        status_of_repeat();
        // Fresh views on every showing, as in the back button handler, so the listeners set below
        // are the only ones active.
        dialog_go_back.setContentView(R.layout.dialog_go_back);

        //Variables
        boolean[] isChecked = {false};
        final TextView message = dialog_go_back.findViewById(R.id.go_back_textView);
        final CheckBox checkBox = dialog_go_back.findViewById(R.id.go_back_checkbox);
        final Button btn1 = dialog_go_back.findViewById(R.id.go_back_button1);
        final Button btn2 = dialog_go_back.findViewById(R.id.go_back_button2);
        final LinearLayout buttons = dialog_go_back.findViewById(R.id.dialog_buttons);
        final LinearLayout progress_layout = dialog_go_back.findViewById(R.id.go_back_progressBar);

        message.setText("Are you sure you want to go back?");
        btn1.setText("Yes");
        btn2.setText("No");

        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Removes the running notification before any path leaves the screen.
                notificationManager.cancelAll();

                // An unstarted dictation has nothing to save, so this goes straight to the ad or
                // to Text1.
                if(speakBtnIsClicked == false) {
                    if (mInterstitialAd != null) {
                        if(SHOW_ADS) {
                            mInterstitialAd.show(MainActivity.this);
                        }
                        else{
                            Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                            startActivity(myIntent);
                        }
                    } else {
                        Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                        startActivity(myIntent);
                    }
                }

                else {

                    //input data into database!

                    final SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
                    // Same three stored modes as the back button: 0 asks, 1 saves silently and 2
                    // skips saving.
                    final int dontShowAgain = sharedPreferences.getInt("DontShowAgain", 0);

                    //---------------------------Don't SHOW AGAIN == 0---------------------------------------
                    if (dontShowAgain == 0){
                        message.setText("Do you want to Save this project?");
                        checkBox.setVisibility(View.VISIBLE);
                        btn1.setText("Yes");
                        btn2.setText("No");

                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.setVisibility(View.GONE);
                                checkBox.setVisibility(View.GONE);
                                btn1.setVisibility(View.GONE);
                                btn2.setVisibility(View.GONE);
                                progress_layout.setVisibility(View.VISIBLE);
                                buttons.setVisibility(View.GONE);

                                // Insert a new row when this text has no id yet, otherwise update
                                // the stored offset and date of the existing row.
                                if (ID == -1) {
                                    Date c = Calendar.getInstance().getTime();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String formattedDate = df.format(c);
                                    boolean ISINSERTED = db.insertData(noteText, currentIndex, formattedDate);
                                    if (ISINSERTED) {
                                        Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Date c = Calendar.getInstance().getTime();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String formattedDate = df.format(c);
                                    boolean ISINSERTED = db.updateData(ID, currentIndex, formattedDate);
                                    if (ISINSERTED) {
                                        Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // A ticked box turns this Yes into a standing choice to save on
                                // later exits.
                                if (isChecked[0]) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("DontShowAgain", 1);

                                    editor.apply();
                                }

                                if (mInterstitialAd != null) {
                                    if(SHOW_ADS) {
                                        mInterstitialAd.show(MainActivity.this);
                                    }
                                    else{
                                        Intent myIntent2 = new Intent(getApplicationContext(), Text1.class);
                                        startActivity(myIntent2);
                                    }
                                } else {
                                    Intent myIntent2 = new Intent(getApplicationContext(), Text1.class);
                                    startActivity(myIntent2);
                                }
                            }
                        });

                        btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A ticked box turns this No into a standing choice to skip saving
                                // on later exits.
                                if (isChecked[0]) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("DontShowAgain", 2);

                                    editor.apply();
                                }

                                //Go back activity code goes here
                                if (mInterstitialAd != null) {
                                    if (SHOW_ADS) {
                                        mInterstitialAd.show(MainActivity.this);
                                    } else {
                                        Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                        startActivity(myIntent);
                                    }
                                } else {
                                    Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                    startActivity(myIntent);
                                }

                            }
                        });

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isCheckedBoolean) {
                                isChecked[0] = isCheckedBoolean;
                            }
                        });
                    }
                    //---------------------------------------------------------------------------------------



                    //---------------------------Don't SHOW AGAIN == 1---------------------------------------
                    else if(dontShowAgain == 1){
                        // Mode 1 saves at once with the progress layout showing, then leaves.
                        message.setVisibility(View.GONE);
                        checkBox.setVisibility(View.GONE);
                        btn1.setVisibility(View.GONE);
                        btn2.setVisibility(View.GONE);
                        progress_layout.setVisibility(View.VISIBLE);
                        buttons.setVisibility(View.GONE);

                        if (ID == -1) {
                            Date c = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String formattedDate = df.format(c);
                            boolean ISINSERTED = db.insertData(noteText, currentIndex, formattedDate);
                            if (ISINSERTED) {
                                Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Date c = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String formattedDate = df.format(c);
                            boolean ISINSERTED = db.updateData(ID, currentIndex, formattedDate);
                            if (ISINSERTED) {
                                Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                            }
                        }


                        if (mInterstitialAd != null) {
                            if (SHOW_ADS) {
                                mInterstitialAd.show(MainActivity.this);
                            } else {
                                Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                startActivity(myIntent);
                            }
                        } else {
                            Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                            startActivity(myIntent);
                        }
                    }
                    else if(dontShowAgain ==2){
                        //Go back activity code goes here
                        if (mInterstitialAd != null) {
                            if (SHOW_ADS) {
                                mInterstitialAd.show(MainActivity.this);
                            } else {
                                Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                startActivity(myIntent);
                            }
                        } else {
                            Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                            startActivity(myIntent);
                        }
                    }
                    //---------------------------------------------------------------------------------------
                }


            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As the pause button leaves it; a dictation not begun yet starts unpaused.
                if (speakBtnIsClicked) {
                    // Runs the pause case again, which shows play and keeps repeat at 5. Dictation
                    // resumes only when play is pressed.
                    startThread(stopBtn);
                } else {
                    repeat = 0;
                }
                dialog_go_back.dismiss();
            }
        });
        dialog_go_back.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_go_back.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog_go_back.show();
    }

    /**
     * Opens the settings menu. It pauses a running dictation, and settings_clicked makes the
     * worker reapply AssistantSpeed before its next part.
     */
    public void showPopup(View v){

        if(speakBtnIsClicked){
            repeat = 5;
            status_of_repeat();
        }
        settings_clicked = true;
        PopupMenu popupMenu = new PopupMenu(this,v);
        // setGravity exists only from API 23, so older devices keep the default anchor position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            popupMenu.setGravity(Gravity.END);

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.popup_main_activity);
        popupMenu.show();
    }

    /**
     * Returns true for the three handled items so the menu treats them as consumed, and false for
     * anything else.
     */
    public boolean onMenuItemClick(MenuItem item) {

        switch(item.getItemId()){
            case R.id.change_assistant:
                changeAssistant();
                return true;

            case R.id.change_assistant_speed:
                changeSpeed();
                return true;

            case R.id.speed_test:
                takeSpeedTestAgain();
                return true;

            default:
                return false;

        }
    }

    /**
     * Times a writing sample with a chronometer and stores the result in whole seconds as
     * Writing_Speed. It also updates sample_text_time, so the next part's wait uses the new time.
     */
    private  void takeSpeedTestAgain()
    {
        dialog_speed_test.setContentView(R.layout.choose_writing_speed);
        ImageView clearBtn = dialog_speed_test.findViewById(R.id.clearBtn4);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_speed_test.dismiss();
            }
        });

        Chronometer chronometer1 = dialog_speed_test.findViewById(R.id.chronometer2);
        // One-element arrays let the button listeners share the running flag and the measured
        // milliseconds.
        final boolean[] isRunning = {false};
        Button startTimer = dialog_speed_test.findViewById(R.id.startTimer2);//startTimer
        Button stopTimer = dialog_speed_test.findViewById(R.id.finishTimer2); //stopTimer
        Button resetTimer = dialog_speed_test.findViewById(R.id.resetTimer2);
        Button saveBtn2 = dialog_speed_test.findViewById(R.id.savespeedBtn2);
        // Milliseconds from the last stop. It stays 0 until the timer is stopped once.
        final long[] final_time = new long[1];


        startTimer.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {


                // A second press while running is ignored, so the base time is not reset in the
                // middle of a measurement.
                if (!isRunning[0]) {
                    chronometer1.setBase(SystemClock.elapsedRealtime());
                    chronometer1.start();
                    // Save appears as soon as timing starts. A save before any stop still sees the
                    // previous value of final_time.
                    saveBtn2.setVisibility(View.VISIBLE);
                    isRunning[0] = true;
                    startTimer.setVisibility(View.INVISIBLE);
                    stopTimer.setVisibility(View.VISIBLE);
                }

            }
        });

        stopTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunning[0]) {
                    chronometer1.stop();
                    isRunning[0] = false;
                    saveBtn2.setVisibility(View.VISIBLE);
                    // Elapsed milliseconds since the base set by start or reset.
                    final_time[0] = SystemClock.elapsedRealtime() - chronometer1.getBase();
                    startTimer.setVisibility(View.VISIBLE);
                    stopTimer.setVisibility(View.INVISIBLE);
                }
            }
        });

        resetTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimer.setVisibility(View.VISIBLE);
                stopTimer.setVisibility(View.GONE);
                saveBtn2.setVisibility(View.GONE);
                chronometer1.setBase(SystemClock.elapsedRealtime());
                // Clearing the measured time means a save right after a reset falls under the
                // one-second check.
                final_time[0]=0;
            }
        });

        saveBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Anything under one second, including no measurement at all, is refused and asks
                // for a new test.
                if (final_time[0] < 1000) {
                    Snackbar.make(constraintLayout, "Please take the speed test again", Snackbar.LENGTH_SHORT).show();
                } else {

                    // Rounded to the nearest second. Example: 2,499 ms gives 2 and 2,500 ms gives
                    // 3.
                    long seconds = Math.round((double) final_time[0] / 1000);
                    final SharedPreferences sharedPreferences2 = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                    editor2.putLong("Writing_Speed", seconds);
                    editor2.apply();
                    // Applied to the running worker too, which reads this field when it computes
                    // each part's wait.
                    sample_text_time=(int) seconds;
                    Snackbar.make(constraintLayout, "All Changes Saved", Snackbar.LENGTH_SHORT).show();
                    dialog_speed_test.dismiss();
                }
            }
        });
        dialog_speed_test.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_speed_test.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog_speed_test.show();
    }

    /**
     * Rate read from preferences only to place the seek bar when the dialog opens.
     */
    float speedselected;
    /**
     * Rate used by speak() for voice previews. The speed dialog sets it from the seek bar.
     */
    float speed = 1.0f;

    /**
     * Sets the dictation rate from a seek bar at 50 steps per 1.0 of rate. Try previews the rate
     * with the current voice, and Save stores it.
     */
    private void changeSpeed(){
        dialog_speed.setContentView(R.layout.choose_speed);
        final SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
        speedselected = sharedPreferences.getFloat("Speed", 0.3f);
        final SeekBar seekBar = dialog_speed.findViewById(R.id.seekBar2);
        Button tryBtn = dialog_speed.findViewById(R.id.testSpeedBtn2);
        Button save_speed = dialog_speed.findViewById(R.id.save_speed_button);
        ImageView clear = dialog_speed.findViewById(R.id.clearBtn3);
        // Rate 0.3 maps to progress 15. Saving progress 15 gives 15 / 50 = 0.3 back.
        seekBar.setProgress((int) (speedselected * 50));
        seekBar.refreshDrawableState();

        tryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                speed = seekBar.getProgress() / 50f;

                // The rate has a floor of 0.1. Example: progress 4 gives 0.08, which is raised to
                // 0.1, and progress 0 also gives 0.1.
                if (speed < 0.1) {
                    speed = 0.1f;
                }
                // The preview leaves the engine at this rate. The worker restores AssistantSpeed
                // on its next part because showPopup set settings_clicked.
                speak();

            }
        });

        save_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor2 = sharedPreferences.edit();
                speed = seekBar.getProgress() / 50f;

                if (speed < 0.1) {
                    speed = 0.1f;
                }
                editor2.putFloat("Speed", speed);
                editor2.apply();
                // The worker applies this value at its next part, since opening the menu set
                // settings_clicked.
                AssistantSpeed = speed;
                dialog_speed.dismiss();
                Snackbar.make(constraintLayout, "All Changes Saved", Snackbar.LENGTH_SHORT).show();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog_speed.dismiss();
            }
        });

        dialog_speed.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_speed.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog_speed.show();
    }

    /**
     * Lets the user pick one of four voices. Each choice highlights its button, reveals Save and
     * plays a preview, and Save stores the number that speak() computed.
     */
    private void changeAssistant(){
        dialog.setContentView(R.layout.choose_assistant);
        final Button diana = dialog.findViewById(R.id.diana_btn);
        final Button lily = dialog.findViewById(R.id.lily_btn);
        final Button george = dialog.findViewById(R.id.george_btn);
        final Button david = dialog.findViewById(R.id.david_btn);
        final Button save_assistant = dialog.findViewById(R.id.save_assistant_button);
        // Hidden until a voice is picked, so Save can't store a value before any preview has run.
        save_assistant.setVisibility(View.GONE);

        diana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // assistantIndex is an offset of 0–3, and assistantNumber is reset to 1. speak()
                // adds the two to give voices 1–4, and Save stores the sum. Example: george gives
                // 1 + 2 = 3.
                assistantIndex = 0;
                assistantNumber = 1;
                diana.setBackgroundColor(ContextCompat.getColor(MainActivity.this,R.color.dialog_option_highlight_color));
                // Fully transparent white clears the highlight from the unselected voices.
                lily.setBackgroundColor(0x00FFFFFF);
                george.setBackgroundColor(0x00FFFFFF);
                david.setBackgroundColor(0x00FFFFFF);
                save_assistant.setVisibility(View.VISIBLE);
                speak();
            }
        });

        lily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assistantIndex = 1;
                assistantNumber = 1;
                diana.setBackgroundColor(0x00FFFFFF);
                lily.setBackgroundColor(ContextCompat.getColor(MainActivity.this,R.color.dialog_option_highlight_color));
                george.setBackgroundColor(0x00FFFFFF);
                david.setBackgroundColor(0x00FFFFFF);
                save_assistant.setVisibility(View.VISIBLE);
                speak();
            }
        });

        george.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assistantIndex = 2;
                assistantNumber=1;
                diana.setBackgroundColor(0x00FFFFFF);
                lily.setBackgroundColor(0x00FFFFFF);
                george.setBackgroundColor(ContextCompat.getColor(MainActivity.this,R.color.dialog_option_highlight_color));
                david.setBackgroundColor(0x00FFFFFF);
                save_assistant.setVisibility(View.VISIBLE);
                speak();
            }
        });

        david.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assistantIndex = 3;
                assistantNumber=1;
                diana.setBackgroundColor(0x00FFFFFF);
                lily.setBackgroundColor(0x00FFFFFF);
                george.setBackgroundColor(0x00FFFFFF);
                david.setBackgroundColor(ContextCompat.getColor(MainActivity.this,R.color.dialog_option_highlight_color));
                save_assistant.setVisibility(View.VISIBLE);
                speak();
            }
        });

        save_assistant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // assistantNumber holds the sum computed by the last preview. Example: picking
                // george makes it 3, which is stored.
                editor.putInt("AssitantID", assistantNumber);
                editor.apply();
                // The worker applies this voice from its next part on.
                AssitantID = assistantNumber;
                Snackbar.make(constraintLayout,"All Changes Saved",Snackbar.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        ImageView clearBtn = dialog.findViewById(R.id.clearBtn1);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog.show();
    }

    public void speak() {
        // The offset is added only while assistantNumber is still 1, so a repeated call keeps the
        // computed voice. Example: 3 stays 3. With nothing picked, offset 0 keeps voice 1.
        if(assistantNumber==1)
            assistantNumber=assistantNumber+assistantIndex;
        // Each voice is an English locale plus a pitch. The locale is switched only when the
        // engine reports plain English as available, and the pitch is set either way.
        switch (assistantNumber) {
            case 1:  if (TTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
            {
                TTS.setLanguage(Locale.US);
            }
                TTS.setPitch(1);

                break;
            case 2:     if (TTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
            {
                TTS.setLanguage(Locale.UK);
            }
                TTS.setPitch(1);

                break;
            case 3:     if (TTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
                {
                    TTS.setLanguage(new Locale("en","IN"));
                }
                      TTS.setPitch(1);

                break;
            case 4: if (TTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
            {
                TTS.setLanguage(new Locale("en","AU"));
            }
                // Voice 4 also lowers the pitch a little, which sets it apart from the other three
                // voices.
                TTS.setPitch(0.9f);

                break;
        }
        String sampleText="";
        // The spoken sample names the voice number, so the user hears which one was picked.
        switch (assistantNumber) {
            case 1: sampleText = "This is voice one";
                break;
            case 2: sampleText = "This is voice two";
                break;
            case 3: sampleText = "This is voice three";
                break;
            case 4: sampleText ="This is voice four";
                break;
        }

        // Previews use the dialog's speed field, not the stored dictation rate.
        TTS.setSpeechRate(speed);
        // Queued behind anything the engine is still saying rather than cutting it off.
        TTS.speak( sampleText, TextToSpeech.QUEUE_ADD, null);
    }

    //--------------------------------------------------------------TTS CODE----------------------------------------------------

    class jaldatecRunnable implements Runnable {

        /**
         * Text this run dictates, fixed when the worker is constructed.
         */
        String text = "";
        boolean ab = false;

        jaldatecRunnable(String text) {
            this.text = text;
        }

        /**
         * Splits the text into parts, skips to the resume offset, and for each part shows it,
         * speaks it with punctuation named aloud, then waits while polling button commands. When
         * the loop ends it waits for speech to stop and posts the end-of-project dialog.
         */
        @Override
        public void run() {
            //Latest button status, read on the UI thread
            final int[] command = {0};

            // Split on single spaces. Two spaces in a row give an empty word, which still adds one
            // space to the part being built.
            String[] words = text.split(" ");
            StringBuilder current= new StringBuilder();
            // Sized to the word count, since each part holds at least one word and there can be no
            // more parts than words.
            String[] parts=new String[words.length];
            int partCount =0;

            for (int i=0;i<words.length;i++)
            {
                current.append(words[i]).append(" ");
                boolean hasNewline = current.toString().contains("\\n");
                boolean hasComma = current.toString().contains(",");
                if (current.length()>= finalLength || i==words.length-1 || hasNewline || hasComma)
                {
                    parts[partCount]=current.toString();
                    partCount++;
                    current=new StringBuilder();
                }
            }
            // Slots past partCount stay null and are dropped here, leaving only the filled parts
            // in order.
            List<String> partList = new ArrayList<>();
            for (int i=0;i<words.length;i++)
            {
                String part=parts[i];
                if (part!=null)
                {
                    partList.add(part);
                }
            }
            // Published to the activity fields so that Previous and Next can check the part count.
            array = partList.toArray(new String[partList.size()]);
            array_variable = array.length;
            currentIndex = 0;

            // Once the screen is left for good the parts stop, and so does the wait below.
            for (int partIndex = 0; partIndex < array_variable && !isFinishing(); partIndex++) {

                if(currentIndex<startingIndex)
                {
                    currentIndex += array[partIndex].length();
                    continue;
                }
                else
                {
                    // Cleared at the first part played, so a Previous press back past the resume
                    // point plays those earlier parts instead of skipping them again.
                    startingIndex=0;
                }

                // Overwritten with the offset of the first occurrence of this part in the text.
                // This is the position the back-button save stores. The text gets the trailing
                // space that the last part carries too.
                currentIndex = (text + " ").indexOf(array[partIndex]);
                // Removes the two-character sequence backslash n before display and speech.
                final String partText = array[partIndex].replace("\\n", "");
                // Views may only be touched on the main thread, so the display update is posted to
                // it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(partText.trim());
                    }
                });

                // Each punctuation mark is replaced by its spoken name, wrapped in dots and spaces
                // so the engine pauses around the name. The map is rebuilt for every part.
                Map<String, String> map = new HashMap<String, String>();
                map.put(".", " .Fullstop. ");
                map.put("!", " .Exclamation mark. ");
                map.put("\"", " .Double quote. ");
                map.put("#", " .Hashtag. ");
                map.put("$", " .Dollar. ");
                map.put("%", " .Percentage. ");
                map.put("&", " .And. ");
                map.put("(", " .Open Round Bracket. ");
                map.put(")", " .Close Round Bracket. ");
                map.put("*", " .Asterisk. ");
                map.put("+", " .Plus. ");
                map.put(",", " .Comma. ");
                map.put("/", " .Slash. ");
                map.put("\\", ". Back Slash. ");
                map.put("^", " .to the power of. ");
                map.put("_", " .Underscore. ");
                map.put("`", " .Accent. ");
                map.put("{", " .Open Curly bracket. ");
                map.put("|", " .Vertical Bar. ");
                map.put("}", " .Close Curly Bracket. ");
                map.put("~", " .Tilde. ");
                map.put("?", " .Question mark. ");
                map.put("@", " .at. ");
                map.put("=", " .equal to. ");
                map.put(":", " .Colon. ");
                map.put(";", " .Semi colon. ");
                map.put("<", " .Less than. ");
                map.put(">", " .Greater than. ");

                // Every character in this class has a key in the map, so the null check below
                // holds. The four backslashes in the source match one literal backslash.
                Pattern pattern = Pattern.compile("[.!\"#$%&()*+,/^_`{|}~?@+:;<>=\\\\]");
                Matcher matcher = pattern.matcher(partText);
                StringBuffer sb = new StringBuffer();
                while (matcher.find()) {
                    String group = matcher.group(0);
                    String replacement = map.get(group);
                    Objects.requireNonNull(replacement);
                    // None of the replacement strings contain a dollar sign or a backslash, so
                    // appendReplacement inserts them as plain text. Example: "Hi, you." becomes
                    // "Hi .Comma.  you .Fullstop. ".
                    matcher.appendReplacement(sb, replacement);
                }
                matcher.appendTail(sb);
                String final_text = sb.toString();

                //Changing Writing Speed
                if(settings_clicked){
                    settings_clicked = false;
                    TTS.setSpeechRate(AssistantSpeed);
                }

                //Getting the SharedPreferences
                final SharedPreferences sharedPreferences2 = getSharedPreferences("Sharedprefs", MODE_PRIVATE);

                //Changing Assistant
                // The voice is re-applied for every part from AssitantID (1 to 4), so a saved
                // choice takes effect from the next part. Any other value leaves the engine
                // unchanged.
                switch (AssitantID) {
                    case 1:
                        if (TTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE) {
                            TTS.setLanguage(Locale.US);
                        }
                        TTS.setPitch(1);
                        break;
                    case 2:
                        if (TTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE) {
                            TTS.setLanguage(Locale.UK);
                        }
                        TTS.setPitch(1);
                        break;
                    case 3:
                        if (TTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE) {
                            TTS.setLanguage(new Locale("en", "IN"));
                        }
                        TTS.setPitch(1);
                        break;
                    case 4:
                        if (TTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE) {
                            TTS.setLanguage(new Locale("en", "AU"));
                        }
                        TTS.setPitch(0.9f);
                        break;
                }

                // Wait in seconds for this part: sample time times part length over 20, with
                // integer division. Example: 40 s and a 25-character part give 40 * 25 / 20 = 50.
                long x = sample_text_time*array[partIndex].length()/20 ;
                // Queued, so this part follows any speech still playing.
                TTS.speak(final_text, TextToSpeech.QUEUE_ADD, null);


                // Every part, the last one too, gets its wait, and button commands are read
                // during it.
                {

                    // A command left from the previous part is cleared before this part's wait
                    // begins.
                    command[0] = 0;
                    // x * 100 + 1 ticks of 10 ms give about x seconds. A sample time of 0 still
                    // gives one tick.
                    for (int i = 0; i <= x * 100 && !isFinishing(); i++) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The status is read on the main thread, where the buttons set it. The
                        // value checked below therefore usually comes from a post made on an
                        // earlier tick, so a press is seen a tick or more after it happens. Only
                        // a command is written, so a post still queued when the command is taken
                        // can't wipe it before it is acted on.
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                if (status_of_repeat() != 0) command[0] = status_of_repeat();
                            }
                        });

                            // Any command other than pause cuts this part short. Speech is
                            // stopped, repeat is cleared so the press is used once, and the
                            // branches below act on the command.
                            if (command[0] != 0 && command[0] != 5) {
                                if (TTS != null) {
                                    TTS.stop();
                                }
                                repeat = 0;
                                break;
                            }

                            else if(command[0]==5){ //To Pause
                                // While paused the limit grows by 100 seconds on every tick, so
                                // the wait can't run out. It ends only when another command
                                // arrives or the screen is finishing.
                                TTS.stop();
                                flag = true;
                                x+=100;
                            }
                    }

                    // Repeat (1). Stepping partIndex back by one means the for loop's increment
                    // lands on the same part again.
                    if (command[0] == 1) {
                        --partIndex;
                        // Repeating from a paused state also resumes, so the play button is
                        // swapped back to pause.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (startBtn.getVisibility() == View.VISIBLE) {
                                    stopBtn.setVisibility(View.VISIBLE);
                                    startBtn.setVisibility(View.GONE);
                                }
                            }
                        });
                        command[0] = 0;
                    } else if (command[0] == 2) {
                        // Previous (2). partIndex goes back two, so the increment lands on the
                        // part before this one; from part 4 it goes to 2, and the loop then makes
                        // it 3. On the first part it goes back only one, so that part is replayed.
                        if (partIndex == 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(constraintLayout, "There is nothing before this", Snackbar.LENGTH_SHORT).show();
                                }
                            });
                            --partIndex;
                        } else {
                            // From part 1 this gives -1, which the loop's increment turns into
                            // part 0.
                            partIndex = partIndex - 2;
                        }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (startBtn.getVisibility() == View.VISIBLE) {
                                        stopBtn.setVisibility(View.VISIBLE);
                                        startBtn.setVisibility(View.GONE);
                                    }
                                }
                            });
                            command[0] = 0;

                    } else if (command[0] == 3) {
                        // Next (3) leaves partIndex unchanged, so the loop's increment moves on to
                        // the following part. Play (4) falls through all of these branches and has
                        // the same effect.
                        if (partIndex == array_variable - 1) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(constraintLayout, "There is nothing after this", Snackbar.LENGTH_SHORT).show();
                                }
                            });
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (startBtn.getVisibility() == View.VISIBLE) {
                                    stopBtn.setVisibility(View.VISIBLE);
                                    startBtn.setVisibility(View.GONE);
                                }
                            }
                        });
                        command[0] = 0;
                    }


                    else if (command[0] == 6) {

                        int setupDone[]= {0};

                        final String[] spelled = {""};
                        int[] spellIndex = {0};
                        // Split on runs of non-word characters. Because final_text holds the
                        // spoken punctuation names, words such as Comma can appear among the
                        // candidates.
                        String[] array_word_spell = final_text.split("\\W+");
                        for (int i = 0; i < array_word_spell.length; i++) {
                            for (int j = 0; j < prepositions_articles.length; j++) {
                                // Case-insensitive match against the skip list, so "The" is
                                // removed as well as "the".
                                if (array_word_spell[i].equalsIgnoreCase(prepositions_articles[j])) {
                                    // i steps back, so the word shifted into place is checked too
                                    array_word_spell = remove_array(array_word_spell, i--);
                                    break;
                                }
                            }
                        }
                        // Bubble sort by length, longest first. Words of equal length keep their
                        // order because only strictly shorter ones are swapped. Example: cat,
                        // apple, dog becomes apple, cat, dog.
                        for (int i = 0; i < array_word_spell.length - 1; i++)
                            for (int j = 0; j < array_word_spell.length - i - 1; j++)
                                if (array_word_spell[j].length() < array_word_spell[j + 1].length()) {
                                    temp = array_word_spell[j];
                                    array_word_spell[j] = array_word_spell[j + 1];
                                    array_word_spell[j + 1] = temp;
                                }

                        // Later case-insensitive duplicates of each word are removed, then the
                        // word becomes its text, a comma and its letters with spaces. Example:
                        // "apple" becomes "apple,a p p l e ".
                        for (int i = 0; i < array_word_spell.length; i++) {
                            String word = array_word_spell[i];
                            for (int j = i + 1; j < array_word_spell.length; j++) {
                                if (word.equalsIgnoreCase(array_word_spell[j])) {
                                    array_word_spell = remove_array(array_word_spell, j--);
                                }
                            }
                            spelled[0] = array_word_spell[i] + ",";

                            for (int k = 0; k < array_word_spell[i].length(); k++) {
                                spelled[0] = spelled[0] + array_word_spell[i].charAt(k);
                                spelled[0] = spelled[0] + " ";
                            }
                            array_word_spell[i] = spelled[0];
                        }

                        // Swaps the navigation buttons for OK and New word for the length of the
                        // spelling round.
                        if (setupDone[0]==0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    repeatBtn.setVisibility(View.INVISIBLE);
                                    repeatpreBtn.setVisibility(View.INVISIBLE);
                                    forwardBtn.setVisibility(View.INVISIBLE);
                                    spellBtn.setVisibility(View.INVISIBLE);
                                    okforspellBtn.setVisibility(View.VISIBLE);
                                    newWordBtn.setVisibility(View.VISIBLE);
                                    setupDone[0] = 1;
                                }
                            });
                        }
                        try {
                            // If no candidate is left, index 0 is out of range and the exception
                            // is only printed, so nothing is spoken.
                            TTS.speak(array_word_spell[spellIndex[0]],TextToSpeech.QUEUE_ADD, null);//speaking first word by default

                        }
                        catch(Exception e){
                            System.out.println(e);
                        }

                        // The first word has been spoken, so New word starts from the second.
                        spellIndex[0] = 1;

                        // 601 ticks of 100 ms give about 60 seconds for the user to press New word
                        // or OK.
                        for (int i = 0; i <= 600; i++) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Unlike the main wait, this post copies the status even when it is 0
                            // and then clears repeat, so each press is handled once.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    command[0] = status_of_repeat();
                                    repeat = 0;
                                }
                            });

                            // Stores the formatted word under ITEMS_TO_SPELL, speaks it and moves
                            // on. Past the last word the index is out of range, and the catch
                            // shows the Snackbar.
                            if (command[0] == 8) {
                                try {
                                    if (array_word_spell[spellIndex[0]] != null) {
                                        SharedPreferences.Editor editor = sharedPreferences2.edit();
                                        editor.putString("ITEMS_TO_SPELL", array_word_spell[spellIndex[0]]);
                                        editor.apply();
                                        TTS.speak(array_word_spell[spellIndex[0]], TextToSpeech.QUEUE_ADD, null);
                                        spellIndex[0]++;
                                    } else {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                SharedPreferences.Editor editor = sharedPreferences2.edit();
                                                editor.putString("ITEMS_TO_SPELL", "No More Words Found");
                                                editor.apply();
                                                Snackbar.make(constraintLayout, "No more words found", Snackbar.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Snackbar.make(constraintLayout, "No more words found", Snackbar.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else if (command[0] == 7) {

                                // OK restores the navigation buttons and, if the play button was
                                // showing, returns to the pause button, since dictation resumes.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        repeatBtn.setVisibility(View.VISIBLE);
                                        repeatpreBtn.setVisibility(View.VISIBLE);
                                        forwardBtn.setVisibility(View.VISIBLE);
                                        spellBtn.setVisibility(View.VISIBLE);
                                        okforspellBtn.setVisibility(View.INVISIBLE);
                                        newWordBtn.setVisibility(View.INVISIBLE);
                                        if (startBtn.getVisibility() == View.VISIBLE) {
                                            stopBtn.setVisibility(View.VISIBLE);
                                            startBtn.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                // Leaves the spelling wait. The command is cleared below, so the
                                // outer loop moves on to the next part.
                                break;
                            }
                        }
                        command[0] = 0;

                    }

                }
            }

            // The end dialog waits until the last part has been spoken, and isn't shown once
            // the screen is left.
            boolean speaking = true;
            // Polls the engine in a loop with no sleep until the last queued part has finished.
            while (speaking) {
                speaking = TTS.isSpeaking();
            }
            if (isFinishing()) {
                return;
            }

            // The end-of-project dialog builds views, so it runs on the main thread.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    dialog_go_back.setContentView(R.layout.dialog_go_back);
                    // Removes the running notification now that dictation has ended.
                    notificationManager.cancelAll();

                    //Variables
                    boolean[] isChecked = {false};
                    final TextView message = dialog_go_back.findViewById(R.id.go_back_textView);
                    final CheckBox checkBox = dialog_go_back.findViewById(R.id.go_back_checkbox);
                    final Button btn1 = dialog_go_back.findViewById(R.id.go_back_button1);
                    final Button btn2 = dialog_go_back.findViewById(R.id.go_back_button2);
                    final LinearLayout progress = dialog_go_back.findViewById(R.id.go_back_progressBar);
                    final LinearLayout buttons = dialog_go_back.findViewById(R.id.dialog_buttons);


                    final SharedPreferences sharedPreferences = getSharedPreferences("Sharedprefs", MODE_PRIVATE);
                    int OPEN = sharedPreferences.getInt("OPEN", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // OPEN grows once per finished project. onCreate compares it with the rating
                    // and invite counts to decide when to suppress ads.
                    editor.putInt("OPEN", ++OPEN);
                    editor.apply();

                    dialog_go_back.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_go_back.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
                    // Not cancelable, so the dialog closes only through its buttons.
                    dialog_go_back.setCancelable(false);
                    dialog_go_back.show();

                    // Same stored modes as the exit dialogs. Each save here stores offset 0, so a
                    // finished project reopens from its start.
                    final int dontShowAgain = sharedPreferences.getInt("DontShowAgain", 0);
                    //---------------------------Don't SHOW AGAIN == 0---------------------------------------
                    if (dontShowAgain == 0) {
                        message.setText("Congratulations! You finished your project! Do you want to save it?");
                        checkBox.setVisibility(View.VISIBLE);
                        btn1.setText("Yes");
                        btn2.setText("No");

                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.setVisibility(View.GONE);
                                checkBox.setVisibility(View.GONE);
                                btn1.setVisibility(View.GONE);
                                btn2.setVisibility(View.GONE);
                                progress.setVisibility(View.VISIBLE);
                                buttons.setVisibility(View.GONE);

                                if (ID == -1) {
                                    Date c = Calendar.getInstance().getTime();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String formattedDate = df.format(c);
                                    // A finished text is stored with position 0, not currentIndex.
                                    boolean ISINSERTED = db.insertData(noteText, 0, formattedDate);
                                    if (ISINSERTED) {
                                        Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Date c = Calendar.getInstance().getTime();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String formattedDate = df.format(c);
                                    boolean ISINSERTED = db.updateData(ID, 0, formattedDate);
                                    if (ISINSERTED) {
                                        Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // A ticked box makes saving automatic on later exits and finishes.
                                if (isChecked[0]) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("DontShowAgain", 1);

                                    editor.apply();
                                }

                                if (mInterstitialAd != null) {
                                    if (SHOW_ADS) {
                                        mInterstitialAd.show(MainActivity.this);
                                    } else {
                                        Intent myIntent2 = new Intent(getApplicationContext(), Text1.class);
                                        startActivity(myIntent2);
                                    }
                                } else {
                                    Intent myIntent2 = new Intent(getApplicationContext(), Text1.class);
                                    startActivity(myIntent2);
                                }

                            }
                        });

                        btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A ticked box makes skipping the save permanent.
                                if (isChecked[0]) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("DontShowAgain", 2);

                                    editor.apply();
                                }

                                //Go back activity code goes here
                                if (mInterstitialAd != null) {
                                    if (SHOW_ADS) {
                                        mInterstitialAd.show(MainActivity.this);
                                    } else {
                                        Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                        startActivity(myIntent);
                                    }
                                } else {
                                    Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                    startActivity(myIntent);
                                }

                            }
                        });

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isCheckedBoolean) {
                                isChecked[0] = isCheckedBoolean;
                            }
                        });
                    }
                    //---------------------------------------------------------------------------------------



                    //---------------------------Don't SHOW AGAIN == 1---------------------------------------
                    else if (dontShowAgain == 1) {
                        // Mode 1 asks nothing and saves when Back is pressed.
                        message.setText("Congratulations! You finished your project!");
                        btn1.setText("Back");

                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.setVisibility(View.GONE);
                                checkBox.setVisibility(View.GONE);
                                btn1.setVisibility(View.GONE);
                                btn2.setVisibility(View.GONE);
                                progress.setVisibility(View.VISIBLE);
                                buttons.setVisibility(View.GONE);

                                if (ID == -1) {
                                    Date c = Calendar.getInstance().getTime();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String formattedDate = df.format(c);
                                    boolean ISINSERTED = db.insertData(noteText, 0, formattedDate);
                                    if (ISINSERTED) {
                                        Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Date c = Calendar.getInstance().getTime();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String formattedDate = df.format(c);
                                    boolean ISINSERTED = db.updateData(ID, 0, formattedDate);
                                    if (ISINSERTED) {
                                        Toast.makeText(MainActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MainActivity.this, "Unable to Save", Toast.LENGTH_SHORT).show();
                                    }
                                }


                                if (mInterstitialAd != null) {
                                    if (SHOW_ADS) {
                                        mInterstitialAd.show(MainActivity.this);
                                    } else {
                                        Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                        startActivity(myIntent);
                                    }
                                } else {
                                    Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                    startActivity(myIntent);
                                }
                            }
                        });
                    } else if (dontShowAgain == 2) {
                        // Mode 2 only leaves, without saving.
                        message.setText("Congratulations! You finished your project!");
                        btn1.setText("Back");

                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Go back activity code goes here
                                if (mInterstitialAd != null) {
                                    if (SHOW_ADS) {
                                        mInterstitialAd.show(MainActivity.this);
                                    } else {
                                        Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                        startActivity(myIntent);
                                    }
                                } else {
                                    Intent myIntent = new Intent(getApplicationContext(), Text1.class);
                                    startActivity(myIntent);
                                }
                            }
                        });
                    }
                    //---------------------------------------------------------------------------------------




                }
            });

        }
    }
}
