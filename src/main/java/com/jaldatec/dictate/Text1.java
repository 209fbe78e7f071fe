/*
 * Home screen that hosts two tab fragments, checks the Play Store for an immediate in-app update,
 * and on launch may prompt the user to rate or share the app. Prompt timing lives in the
 * "Sharedprefs" store: the OPEN counter, read but not written here, is compared with the count
 * saved when each prompt was last shown plus a per-prompt interval, and the dialog's buttons
 * rewrite that interval. At most one prompt shows per creation, and the rate prompt wins over the
 * invite prompt. The dialog field serves as a progress overlay while Settings opens and is
 * dismissed again in onResume.
 */
package com.jaldatec.dictate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldatec.dictate.ui.HomeFragment;
import com.jaldatec.dictate.ui.RecentFragment;

public class Text1 extends AppCompatActivity {

    /**
     * Progress overlay shown while Settings launches; it is created in onCreate, which runs before
     * every onResume, so the dismiss() there never sees null.
     */
    Dialog dialog;
    /**
     * Time of the last Back press that only showed the exit hint; 0 until such a press happens.
     */
    private long backPressedTime;
    private Toast backToast;
    private AppUpdateManager appUpdateManager;
    /**
     * Request code passed to the update flow and matched in onActivityResult.
     */
    int requestUpdate = 1;

    /**
     * Each tab tap builds a fresh fragment and replaces the container's content, so fragment state
     * is not kept across tab switches; returning true marks the tapped item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navlistener =
            item -> {
                Fragment selectedFragment = null;

                switch (item.getItemId()) {
                    case R.id.bottom_nav_home:
                        selectedFragment = new HomeFragment();
                        break;
                    case R.id.bottom_nav_recent:
                        selectedFragment = new RecentFragment();
                        break;
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        selectedFragment).commit();

                return true;
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text1);
        // When the launching intent carries this extra, its text is shown once as a short toast.
        if (getIntent().hasExtra("com.jaldatec.Dictate.TOAST")) {
            Toast.makeText(this, getIntent().getStringExtra("com.jaldatec.Dictate.TOAST"), Toast.LENGTH_SHORT).show();
        }

        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setOnNavigationItemSelectedListener(navlistener);

        // Home is placed in the container on every creation, before any tab is tapped.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                new HomeFragment()).commit();

        // The update check runs asynchronously; the full-screen Play update flow starts only when
        // an update is available and the immediate type is allowed, and it reports back through
        // onActivityResult with requestUpdate.
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        dialog = new Dialog(Text1.this);
        // Dismissing a dialog that was never shown has no effect; the dialog stays ready for
        // onOptionsItemSelected.
        dialog.dismiss();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, Text1.this, requestUpdate);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });


        // Missing keys are detected by sentinel defaults: -2 for an interval never set and -1 for
        // a last-shown count never set. RATE_FREQ of -1 is a separate stored value that switches
        // the rate prompt off.
        SharedPreferences ed_sharedPrefs = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
        int prev_open = ed_sharedPrefs.getInt("OPEN", 0);
        int freq_rate = ed_sharedPrefs.getInt("RATE_FREQ", -2);
        int freq_invite = ed_sharedPrefs.getInt("INVITE_FREQ", -2);
        int freq_social = ed_sharedPrefs.getInt("SOCIAL_FREQ", -2);
        int prev_rate_freq = ed_sharedPrefs.getInt("PREV_RATE", -1);
        int prev_invite_freq = ed_sharedPrefs.getInt("PREV_INVITE", -1);
        int prev_social_freq = ed_sharedPrefs.getInt("PREV_SOCIAL", -1);

        // First run seeds the intervals: rate after 3 more opens, invite after 5, social after 9.
        // The rate and invite locals are updated too, so the checks below use the seeded values at
        // once.
        if (freq_rate == -2) {
            SharedPreferences.Editor ed = ed_sharedPrefs.edit();
            ed.putInt("RATE_FREQ", 3);
            ed.apply();
            freq_rate = 3;
        }

        if (freq_invite == -2) {
            SharedPreferences.Editor ed = ed_sharedPrefs.edit();
            ed.putInt("INVITE_FREQ", 5);
            ed.apply();
            freq_invite = 5;
        }

        if (freq_social == -2) {
            SharedPreferences.Editor ed = ed_sharedPrefs.edit();
            ed.putInt("SOCIAL_FREQ", 9);
            ed.apply();
        }

        // A never-set last-shown count starts at the current OPEN value, so the first prompt waits
        // a full interval. Example: first seen at OPEN 4 with RATE_FREQ 3, the rate prompt appears
        // when OPEN reaches 7.
        if (prev_rate_freq == -1) {
            SharedPreferences.Editor ed = ed_sharedPrefs.edit();
            ed.putInt("PREV_RATE", prev_open);
            ed.apply();
            prev_rate_freq = prev_open;
        }

        if (prev_invite_freq == -1) {
            SharedPreferences.Editor ed = ed_sharedPrefs.edit();
            ed.putInt("PREV_INVITE", prev_open);
            ed.apply();
            prev_invite_freq = prev_open;
        }

        if (prev_social_freq == -1) {
            SharedPreferences.Editor ed = ed_sharedPrefs.edit();
            ed.putInt("PREV_SOCIAL", prev_open);
            ed.apply();
        }

        // The test is exact equality, so a gap larger than the interval never matches and the
        // prompt does not show late. The freq_rate != -1 test keeps the rate prompt from showing
        // again once the user has rated.
        if (prev_open - prev_rate_freq == freq_rate && freq_rate != -1) {
            // This local dialog shadows the dialog field; the button handlers below dismiss this
            // one, not the Settings overlay.
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_rate_invite);

            // The last-shown count is reset as soon as the prompt opens, so whichever button is
            // pressed, the next interval counts from this open. Example: shown at OPEN 7, Remind
            // later (2) brings it back at OPEN 9, and No thanks (6) at OPEN 13.
            SharedPreferences.Editor ed = ed_sharedPrefs.edit();
            ed.putInt("PREV_RATE", prev_open);
            ed.apply();

            Button button_rate = dialog.findViewById(R.id.rate_or_invite);
            Button button_remind_later = dialog.findViewById(R.id.remind_me_later);
            Button button_no_thanks = dialog.findViewById(R.id.no_thanks);

            TextView rate_invite = dialog.findViewById(R.id.rate_invite);
            rate_invite.setText(getResources().getString(R.string.rate_dialog_message));
            button_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor ed = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE).edit();
                    // -1 switches off further rate prompts through the check above, before the app
                    // leaves for the store.
                    ed.putInt("RATE_FREQ", -1);
                    ed.apply();

                    dialog.dismiss();

                    String my_package_name = getPackageName();
                    // The market: link needs a store app to handle it; without one, the interval
                    // goes back to 3 and the store's web page is opened instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + my_package_name)));
                    } catch (ActivityNotFoundException e) {
                        ed.putInt("RATE_FREQ", 3);
                        ed.apply();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + my_package_name)));
                    }
                }
            });

            button_remind_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor ed = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE).edit();
                    ed.putInt("RATE_FREQ", 2);
                    ed.apply();
                    dialog.dismiss();
                }
            });

            button_no_thanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor ed = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE).edit();
                    ed.putInt("RATE_FREQ", 6);
                    ed.apply();
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
            // Not cancelable, so the prompt can only be closed through one of its three buttons,
            // and each of them stores a new interval.
            dialog.setCancelable(false);
            dialog.show();
        } else if (prev_open - prev_invite_freq == freq_invite) {
            Dialog dialog1 = new Dialog(this);
            dialog1.setContentView(R.layout.dialog_rate_invite);

            SharedPreferences.Editor ed = ed_sharedPrefs.edit();
            ed.putInt("PREV_INVITE", prev_open);
            ed.apply();

            Button button_invite = dialog1.findViewById(R.id.rate_or_invite);
            Button button_remind_later = dialog1.findViewById(R.id.remind_me_later);
            Button button_no_thanks = dialog1.findViewById(R.id.no_thanks);
            TextView rate_invite = dialog1.findViewById(R.id.rate_invite);

            // The shared layout is reused; the button label and the message are swapped to turn it
            // into the invite prompt.
            button_invite.setText("Invite");
            rate_invite.setText(getResources().getString(R.string.invite_dialog_message));
            button_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor ed = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE).edit();
                    // Inviting does not switch the prompt off: it keeps asking every 5 opens,
                    // while Remind later asks again after 4 and No thanks after 7.
                    ed.putInt("INVITE_FREQ", 5);
                    ed.apply();
                    dialog1.dismiss();
                    String my_package_name = getPackageName();
                    // Any exception while logging or sharing is caught and reported to the user
                    // with a toast.
                    try {
                        // Logs an analytics event named shared, with no_shared set to 1, before
                        // the share sheet opens.
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Text1.this);
                        Bundle bundle = new Bundle();
                        bundle.putInt("no_shared", 1);
                        mFirebaseAnalytics.logEvent("shared", bundle);

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        String sub = "Dictate: Notes Dictation App";
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
                        String shareText = "Hey,\n\n" + "Finish your notes quickly using this easy-to-use virtual assistant app that dictates notes!"
                                + "\n\n" + "Get it for free at:\n" +
                                "https://play.google.com/store/apps/details?id=" + my_package_name;
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        // The chooser lets the user pick any app that accepts plain text; the
                        // message ends with the store web link for this package.
                        startActivity(Intent.createChooser(sendIntent, "Share via"));
                    } catch (Exception e) {
                        Toast.makeText(Text1.this, "We are facing some issues. Please try again later", Toast.LENGTH_LONG).show();
                    }
                }
            });

            button_remind_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor ed = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE).edit();
                    ed.putInt("INVITE_FREQ", 4);
                    ed.apply();
                    dialog1.dismiss();
                }
            });

            button_no_thanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor ed = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE).edit();
                    ed.putInt("INVITE_FREQ", 7);
                    ed.apply();
                    dialog1.dismiss();
                }
            });


            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
            dialog1.setCancelable(false);
            dialog1.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a non-OK result from the update flow is logged; the screen carries on either way.
        if (requestCode == requestUpdate) {
            if (resultCode != RESULT_OK) {
                System.out.println("Update flow failed! Result code: " + resultCode);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from Settings lands here, so the progress overlay shown before launching
        // Settings is removed.
        dialog.dismiss();
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // An immediate update that was started but left before it completed is reported in
            // this state; starting the flow again brings the update screen back.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, Text1.this, requestUpdate);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.settings_action_bar) {

            dialog.setContentView(R.layout.dialog_progress_bar);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
            // The overlay stays up while Settings starts and is taken down in onResume; every item
            // returns true, so the event counts as handled even for other ids.
            dialog.show();

            Intent intent = new Intent(Text1.this, Settings.class);
            startActivity(intent);
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // backPressedTime starts at 0, so the first press always takes the else branch and
        // backToast is set before cancel() here can run. Example: two presses 1500 ms apart exit,
        // while presses 2500 ms apart only restart the hint.
        if (backPressedTime + 2000 > System.currentTimeMillis()) {
            backToast.cancel();
            super.onBackPressed();
        } else {
            backToast = Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT);
            backToast.show();
            backPressedTime = System.currentTimeMillis();
        }
    }
}
