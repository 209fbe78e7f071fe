/*
 * Drives the Settings screen under Robolectric: each test reaches it from Text1's menu, taps a row
 * of its preference list by position, works the dialog or screen that row opens, and checks what
 * lands in the "Sharedprefs" preferences, the row labels, the night mode or the intents started.
 * Rows are addressed only by index, 0 the assistant voice through 9 the invite, so the list order
 * is part of what these tests rely on. Delays and timers are driven by advancing the main looper's
 * fake clock instead of sleeping.
 */
package com.jaldatec.dictate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Opens the same "Sharedprefs" file the app writes, so tests can seed values before a screen
     * starts and read back what a tap saved; Robolectric gives each test a fresh application, so
     * it starts empty.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Sharedprefs", 0);
    }

    /**
     * Advances the main looper's fake clock by ms, running every posted task that falls due, so
     * delayed work runs without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks that the intent targets the expected activity class before building it through
     * create, start and resume, so a wrong navigation fails here with both class names.
     */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reaches Settings the way a user does, through Text1's action-bar item, and launches it from
     * the intent Text1 started; the 100 ms idle lets work posted during setup finish before a row
     * is tapped.
     */
    private static Settings open() {
        Text1 home = Robolectric.buildActivity(Text1.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.settings_action_bar);
        Settings s = launch(Settings.class, shadowOf(home).getNextStartedActivity());
        idle(100);
        return s;
    }

    /**
     * Builds the row view for position i from the adapter and passes it to performItemClick, which
     * runs the list's item-click listener as a tap would; rows that start an activity show no new
     * dialog, so callers ignore the result there.
     */
    private static Dialog row(Settings s, int i) {
        ListView list = s.findViewById(R.id.PrefsListView);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /**
     * Reads the description of row 4, the save-preferences row, from a freshly built row view, so
     * it reflects what the adapter holds now.
     */
    private static String label(Settings s) {
        ListView list = s.findViewById(R.id.PrefsListView);
        return ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.SettingsDescription)).getText().toString();
    }

    /**
     * Each call consumes one started intent, so two calls check two separate launches.
     */
    private static Intent started(Settings s) {
        return shadowOf(s).getNextStartedActivity();
    }

    // The tapped option of the assistant and length dialogs shows the highlight colour, its text
    // readable on it, in the light and the dark theme.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenOptionShowsTheHighlightColour() {
        // The expected colour comes from the resource, so the check follows any change to
        // dialog_option_highlight_color.
        int highlight = RuntimeEnvironment.getApplication().getColor(R.color.dialog_option_highlight_color);
        for (int mode : new int[]{AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES}) {
            // The default night mode is static, so setting it before open() makes the new
            // activities inflate with that theme.
            AppCompatDelegate.setDefaultNightMode(mode);
            Settings s = open();
            // Each pair is a row and the option to tap in its dialog: row 0 is the assistant voice
            // dialog, row 2 the text length dialog.
            for (int[] rowAndOption : new int[][]{{0, R.id.lily_btn}, {2, R.id.btn3_4}}) {
                Dialog d = row(s, rowAndOption[0]);
                click(d, rowAndOption[1]);
                idle(100);
                // Native graphics mode lets the decor view be drawn into a real bitmap, so the
                // pixel read sees what would be painted.
                View root = d.getWindow().getDecorView();
                Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(shot));
                TextView option = d.findViewById(rowAndOption[1]);
                int[] at = new int[2];
                option.getLocationInWindow(at);
                // Samples 4 pixels in from the option's left edge at half its height, inside its
                // background and clear of its text; comparing hex strings makes a failure print
                // both colours readably.
                assertEquals(Integer.toHexString(highlight), Integer.toHexString(shot.getPixel(at[0] + 4, at[1] + option.getHeight() / 2)));
                // A contrast ratio above 4 between text and highlight keeps the chosen option
                // readable in both themes.
                assertTrue(ColorUtils.calculateContrast(option.getCurrentTextColor(), highlight) > 4);
                d.dismiss();
            }
        }
    }

    @Test
    public void assistantSpeedAndLengthAreSaved() {
        Settings s = open();
        Dialog d = row(s, 0);
        click(d, R.id.lily_btn);
        // Tapping a voice speaks its sample at once, before any save: lily_btn is voice two.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("This is voice two", tts.getLastSpokenText());
        click(d, R.id.save_assistant_button);
        // Save stores the voice number under "AssitantID" and closes the dialog.
        assertEquals(2, prefs().getInt("AssitantID", 0));
        assertFalse(d.isShowing());

        d = row(s, 1);
        ((SeekBar) d.findViewById(R.id.seekBar2)).setProgress(75);
        // The speed is progress over 50: 75 gives 1.5, saved as a float under "Speed".
        click(d, R.id.save_speed_button);
        assertEquals(1.5f, prefs().getFloat("Speed", 0), 0.001);
        assertFalse(d.isShowing());

        d = row(s, 2);
        click(d, R.id.btn4_5);
        click(d, R.id.save_textlength_button);
        // The 4-5 words option is stored as 21 under "Final_Length".
        assertEquals(21, prefs().getInt("Final_Length", 0));
        assertFalse(d.isShowing());
    }

    // The saved voice (1-4) plays in the speed dialog's test; the engine is shut down with the screen.
    @Test
    public void speedDialogPlaysSavedVoiceAndTtsShutsDown() {
        // commit writes synchronously, so the saved voice is in place when Settings reads it
        // during setup.
        prefs().edit().putInt("AssitantID", 4).commit();
        // Built directly so the controller can later drive pause, stop and destroy.
        ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
        idle(100);
        click(row(c.get(), 1), R.id.testSpeedBtn2);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("This is voice four", tts.getLastSpokenText());
        c.pause().stop().destroy();
        assertTrue(tts.isShutdown());
    }

    @Test
    public void savePreferencesStoresChoiceAndRelabelsRow() {
        Settings s = open();
        assertEquals("Always ask", label(s));
        Dialog d = row(s, 4);
        click(d, R.id.always_save);
        // always_save stores 1 and the row text changes while the screen stays open.
        assertEquals(1, prefs().getInt("DontShowAgain", 0));
        assertEquals("Always Save", label(s));
        assertFalse(d.isShowing());
    }

    @Test
    public void darkThemeIsStoredAndApplied() {
        Dialog d = row(open(), 5);
        click(d, R.id.dark);
        // The default -5 tells an unwritten key apart from the stored values; dark is 1 and
        // switches the default night mode to yes.
        assertEquals(1, prefs().getInt("Theme", -5));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(d.isShowing());
    }

    @Test
    public void aboutThisAppShowsNameAndVersion() {
        Settings s = open();
        // Row 6 starts AboutUs rather than a dialog, so only the started intent matters.
        row(s, 6);
        AboutUs about = launch(AboutUs.class, started(s));
        assertEquals("Dictate", ((TextView) about.findViewById(R.id.about_us_name)).getText().toString());
        assertEquals("Version " + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.about_us_version)).getText().toString());
    }

    @Test
    public void socialMediaOpensLinksAndLogsEvents() {
        Settings s = open();
        Dialog d = row(s, 7);
        // The remind-me-later button of the social media dialog is hidden when reached from
        // Settings.
        assertEquals(View.GONE, d.findViewById(R.id.remind_me_later_social_media).getVisibility());
        click(d, R.id.instagram);
        Intent insta = started(s);
        assertEquals("http://instagram.com/_u/sample_page", insta.getDataString());
        // Instagram opens through its app: the link is aimed at that app's package.
        assertEquals("com.instagram.android", insta.getPackage());
        // No Facebook app installed: the web page opens instead of the fb: link.
        click(d, R.id.facebook);
        assertEquals("https://www.facebook.com/samplepage", started(s).getDataString());
        // Analytics events appear in Robolectric's log under the FirebaseAnalytics tag, one per
        // network tapped.
        String log = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(log, log.contains("instagram") && log.contains("facebook"));
    }

    @Test
    public void feedbackIsSharedAndEmptyTextIsNot() {
        Settings s = open();
        row(s, 8);
        Feedback f = launch(Feedback.class, started(s));
        f.findViewById(R.id.feedback_send).performClick();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
        // An empty message shows a toast and starts nothing.
        assertNull(shadowOf(f).getNextStartedActivity());
        ((EditText) f.findViewById(R.id.feedback_edittext)).setText("Nice app");
        f.findViewById(R.id.feedback_send).performClick();
        Intent chooser = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text is exactly what was typed.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Nice app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteOpensShareChooser() {
        Settings s = open();
        row(s, 9);
        Intent chooser = started(s);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the app's package id, and a "shared" event is logged.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.jaldatec.dictate"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("shared"));
    }

    @Test
    public void backAndUpLeaveThroughTheAd() {
        // The ad's dismissal shows only as printed output, so standard output is captured in a
        // buffer; the finally block restores the real stream for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Settings s = open();
            s.onBackPressed();
            assertTrue(s.isFinishing());
            assertTrue(buf.toString().contains("The ad was dismissed."));
            // Clearing the buffer makes the second check prove that the Up button,
            // android.R.id.home, prints the message on its own.
            buf.reset();
            s = open();
            shadowOf(s).clickMenuItem(android.R.id.home);
            assertTrue(s.isFinishing());
            assertTrue(buf.toString().contains("The ad was dismissed."));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void speedTestUnderOneSecondIsNotSaved() {
        Dialog d = row(open(), 3);
        click(d, R.id.startTimer2);
        // 999 ms is under one second: saving stores nothing and the dialog stays open.
        idle(999);
        click(d, R.id.finishTimer2);
        click(d, R.id.savespeedBtn2);
        assertFalse(prefs().contains("Writing_Speed"));
        assertTrue(d.isShowing());
        // reset while timing: start times anew from its tap
        click(d, R.id.startTimer2);
        click(d, R.id.resetTimer2);
        // The 1000 ms after reset must not count: timing begins at the next Start tap, and 1500 ms
        // then saves 2.
        idle(1000);
        click(d, R.id.startTimer2);
        idle(1500);
        click(d, R.id.finishTimer2);
        click(d, R.id.savespeedBtn2);
        assertEquals(2, prefs().getLong("Writing_Speed", 0));
        assertFalse(d.isShowing());
    }

    @Test
    public void rowLabelFollowsDontShowAgain() {
        // Stored 2 shows "Never Save" as soon as the screen opens; 0 and 2 are then chosen through
        // the dialog, each relabelling the row.
        prefs().edit().putInt("DontShowAgain", 2).commit();
        Settings s = open();
        assertEquals("Never Save", label(s));
        click(row(s, 4), R.id.always_ask);
        assertEquals(0, prefs().getInt("DontShowAgain", -1));
        assertEquals("Always ask", label(s));
        click(row(s, 4), R.id.never_save);
        assertEquals(2, prefs().getInt("DontShowAgain", -1));
        assertEquals("Never Save", label(s));
    }

    @Test
    public void lightAndSystemThemeValues() {
        Settings s = open();
        click(row(s, 5), R.id.light);
        // Light stores 0 and system default stores -1, each applied to the default night mode at
        // once.
        assertEquals(0, prefs().getInt("Theme", -5));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        click(row(s, 5), R.id.system_default);
        assertEquals(-1, prefs().getInt("Theme", -5));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }
}
