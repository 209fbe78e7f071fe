/*
 * Walks the first-run path under Robolectric: the splash screen waits two seconds and opens
 * Welcome or Text1, Welcome's Next opens the first setup step whose value is missing, and each
 * step (VoiceandSpeed, Textlength, Test_intro, SpeedTest) saves its value to "Sharedprefs" and
 * moves on or back. Tests seed preferences with saveSetup to start partway along, drive timers by
 * advancing the main looper's clock, and pop started intents with next to check where each screen
 * leads. Further tests check how the stored "Theme" maps to the night mode at application start
 * and that the onboarding pager holds five pages.
 */
package com.jaldatec.dictate;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.jaldatec.dictate.OnboardClasses.OnboardGapLength;
import com.jaldatec.dictate.OnboardClasses.OnboardSpeed;
import com.jaldatec.dictate.OnboardClasses.OnboardTextLength;
import com.jaldatec.dictate.OnboardClasses.OnboardVoice;
import com.jaldatec.dictate.OnboardClasses.OnboardWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * Robolectric's application for this test; its preferences start fresh for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * performClick returns true only when a click listener ran, so the assert catches a view with
     * no handler; returning the activity lets taps be chained.
     */
    private static <T extends Activity> T click(T a, int id) {
        assertTrue(a.findViewById(id).performClick());
        return a;
    }

    /**
     * Pops the next started intent, failing with the expected class name when nothing started;
     * each call consumes one intent.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Builds and fully starts the activity from the intent just popped, as the system would act on
     * it.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    /**
     * Starts from the manifest's launcher intent, so a change of launcher activity shows up here.
     */
    private SplashScreen splash() {
        return Robolectric.buildActivity(SplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /**
     * Waits out the splash screen's two seconds; with no setup saved it opens Welcome.
     */
    private Welcome welcome() {
        SplashScreen s = splash();
        idle(2000);
        return open(s, Welcome.class);
    }

    // Saves the first n setup values in Welcome's order.
    private void saveSetup(int n) {
        // Values are cumulative: n = 3 writes voice 2, speed 1.0 and length 16 but no writing
        // speed, so Welcome's Next goes to Test_intro; commit is synchronous so the next screen
        // reads them.
        SharedPreferences.Editor e = prefs().edit();
        if (n > 0) e.putInt("AssitantID", 2);
        if (n > 1) e.putFloat("Speed", 1.0f);
        if (n > 2) e.putInt("Final_Length", 16);
        if (n > 3) e.putLong("Writing_Speed", 5);
        e.commit();
    }

    private static int rate(TextToSpeech tts) {
        // Reads the rate held in the engine's private params bundle; in these tests it is the
        // speed times 100, 1.5 giving 150.
        return ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt("rate");
    }

    @Test
    public void startCreatesChannelAndSplashOpensWelcomeOrText1() {
        // Application start with no "Theme" saved follows the system night mode and creates
        // "channel1" at low importance.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                app.getSystemService(NotificationManager.class).getNotificationChannel("channel1").getImportance());
        SplashScreen s = splash();
        // At 1900 ms nothing has started; the next 100 ms reach two seconds, Welcome opens and the
        // splash finishes.
        idle(1900);
        assertNull(shadowOf(s).getNextStartedActivity());
        idle(100);
        next(s, Welcome.class);
        assertTrue(s.isFinishing());
        // all four setup values but no "Activity" still counts as missing
        saveSetup(4);
        s = splash();
        idle(2000);
        next(s, Welcome.class);
        // Only with "Activity" present as well does the splash skip setup and open Text1.
        prefs().edit().putInt("Activity", 1).commit();
        s = splash();
        idle(2000);
        next(s, Text1.class);
        assertTrue(s.isFinishing());
        // back during the wait leaves for the home screen, and nothing opens later
        s = splash();
        s.onBackPressed();
        // Back mid-wait sends a home intent, and idling past two seconds shows the pending timer
        // then opens nothing.
        assertTrue(shadowOf(s).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        idle(2000);
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void welcomeNextOpensFirstStepAndBackTwiceLeaves() {
        Welcome w = click(welcome(), R.id.nextBtn_1);
        // Next stores 1 under "Activity" before opening the first step.
        assertEquals(1, prefs().getInt("Activity", -1));
        next(w, VoiceandSpeed.class);
        w.onBackPressed();
        // The first back only warns with a toast; a second back finishes and goes home.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
        w.onBackPressed();
        assertTrue(w.isFinishing());
        assertTrue(shadowOf(w).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void welcomeOpensMissingStepsInOrder() {
        prefs().edit().putInt("AssitantID", 1).commit();
        // Only "AssitantID" saved still opens VoiceandSpeed, since "Speed" is missing; each later
        // step opens once the values before it are saved.
        next(click(welcome(), R.id.nextBtn_1), VoiceandSpeed.class);
        saveSetup(2);
        next(click(welcome(), R.id.nextBtn_1), Textlength.class);
        saveSetup(3);
        next(click(welcome(), R.id.nextBtn_1), Test_intro.class);
        saveSetup(4);
        // With all four values but no "Activity", Next writes "Activity" and starts nothing.
        prefs().edit().remove("Activity").commit();
        Welcome w = click(welcome(), R.id.nextBtn_1);
        assertNull(shadowOf(w).getNextStartedActivity());
        assertEquals(1, prefs().getInt("Activity", -1));
    }

    @Test
    public void voiceDialogSpeaksSamplesThenNextSavesVoiceAndSpeed() {
        VoiceandSpeed v = open(click(welcome(), R.id.nextBtn_1), VoiceandSpeed.class);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Next stays hidden until a speed test has played, and the dialog's Save stays hidden
        // until a voice is tapped.
        assertEquals(View.GONE, v.findViewById(R.id.nextBtn_2).getVisibility());
        click(v, R.id.selectAssitantBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.save_assistant_button).getVisibility());
        for (int id : new int[]{R.id.diana_btn, R.id.lily_btn, R.id.george_btn, R.id.david_btn, R.id.lily_btn})
            assertTrue(d.findViewById(id).performClick());
        // Every tap speaks its sample, a repeated tap included: diana, lily, george and david are
        // voices one to four.
        assertEquals(Arrays.asList("This is voice one", "This is voice two", "This is voice three",
                "This is voice four", "This is voice two"), shadowOf(tts).getSpokenTextList());
        assertTrue(d.findViewById(R.id.save_assistant_button).performClick());
        assertFalse(d.isShowing());
        // Save closes the dialog and names the chosen voice on the screen.
        assertEquals("Selected - English - UK: Voice-2", ((TextView) v.findViewById(R.id.assistant_name)).getText().toString());
        click(v, R.id.selectAssitantBtn);
        d = ShadowDialog.getLatestDialog();
        // a tap closed without Save keeps the voice saved in the dialog
        assertTrue(d.findViewById(R.id.george_btn).performClick());
        assertTrue(d.findViewById(R.id.clearBtn1).performClick());
        assertFalse(d.isShowing());
        ((SeekBar) v.findViewById(R.id.seekBar)).setProgress(75);
        click(v, R.id.testSpeedBtn);
        // Progress 75 over 50 gives speed 1.5, rate 150; the test plays voice two, the last one
        // saved, not the unsaved george.
        assertEquals(150, rate(tts));
        assertEquals("This is voice two", shadowOf(tts).getLastSpokenText());
        assertEquals(View.VISIBLE, v.findViewById(R.id.nextBtn_2).getVisibility());
        click(v, R.id.nextBtn_2);
        // Next saves voice and speed, opens Textlength and finishes this screen.
        assertEquals(2, prefs().getInt("AssitantID", -1));
        assertEquals(1.5f, prefs().getFloat("Speed", -1), 0);
        next(v, Textlength.class);
        assertTrue(v.isFinishing());
    }

    // VoiceandSpeed reached by Textlength's Back restores the saved values; then the speed rule.
    @Test
    public void voiceRestoredAndSpeedIsProgressOver50WithFloor() {
        saveSetup(2);
        // The changed values show that VoiceandSpeed reads them back when reached again.
        prefs().edit().putInt("AssitantID", 3).putFloat("Speed", 1.22f).commit();
        // Welcome, then Textlength, then Textlength's Back: VoiceandSpeed opened this way shows
        // its own Back button.
        VoiceandSpeed v = open(click(open(click(welcome(), R.id.nextBtn_1), Textlength.class), R.id.backBtn_2), VoiceandSpeed.class);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Selected - English - IN: Voice-3", ((TextView) v.findViewById(R.id.assistant_name)).getText().toString());
        SeekBar bar = v.findViewById(R.id.seekBar);
        // Saved speed 1.22 times 50 gives progress 61.
        assertEquals(61, bar.getProgress());
        assertEquals(View.VISIBLE, v.findViewById(R.id.backBtn_1).getVisibility());
        click(v, R.id.selectAssitantBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.diana_btn).performClick();
        d.findViewById(R.id.clearBtn1).performClick();
        bar.setProgress(3);
        click(v, R.id.testSpeedBtn);
        // Progress 3 gives 0.06, raised to the floor of 0.1, rate 10; the diana tap closed unsaved
        // leaves voice three playing.
        assertEquals(10, rate(tts));
        assertEquals("This is voice three", shadowOf(tts).getLastSpokenText());
        // Clearing the preferences shows the values written next come from the screen's state, not
        // the file.
        prefs().edit().clear().commit();
        click(v, R.id.backBtn_1);
        assertEquals(3, prefs().getInt("AssitantID", -1));
        // Back saves voice 3 and the floored 0.1, then opens Welcome.
        assertEquals(0.1f, prefs().getFloat("Speed", -1), 0);
        next(v, Welcome.class);
        bar.setProgress(100);
        v.onBackPressed();
        // System back saves too, progress 100 giving 2.0; Next with 25 saves 0.5.
        assertEquals(2.0f, prefs().getFloat("Speed", -1), 0);
        next(v, Welcome.class);
        bar.setProgress(25);
        click(v, R.id.nextBtn_2);
        assertEquals(0.5f, prefs().getFloat("Speed", -1), 0);
    }

    @Test
    public void textlengthDialogThenNextSavesLengthAndBackOpensVoice() {
        saveSetup(2);
        Textlength t = open(click(welcome(), R.id.nextBtn_1), Textlength.class);
        click(t, R.id.selectBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        // Save is hidden until an option is tapped; a tap closed with clearBtn2 leaves Next hidden
        // on the screen.
        assertEquals(View.GONE, d.findViewById(R.id.save_textlength_button).getVisibility());
        assertTrue(d.findViewById(R.id.btn2_3).performClick());
        assertTrue(d.findViewById(R.id.clearBtn2).performClick());
        assertFalse(d.isShowing());
        assertEquals(View.GONE, t.findViewById(R.id.nextBtn_3).getVisibility());
        click(t, R.id.selectBtn);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.findViewById(R.id.btn4_5).performClick());
        TextView eg = d.findViewById(R.id.textlength322);
        assertEquals(View.VISIBLE, eg.getVisibility());
        // Tapping 4-5 shows an example text naming that length.
        assertTrue(eg.getText().toString().contains("4-5 Words"));
        assertTrue(d.findViewById(R.id.save_textlength_button).performClick());
        assertFalse(d.isShowing());
        assertEquals("Selected - 4-5 Words", ((TextView) t.findViewById(R.id.lengthSelected)).getText().toString());
        // a tap closed without Save keeps the length saved in the dialog
        click(t, R.id.selectBtn);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn2_3).performClick();
        d.findViewById(R.id.clearBtn2).performClick();
        click(t, R.id.backBtn_2);
        next(t, VoiceandSpeed.class);
        // Removing the saved length shows Next writes the chosen 21 from the screen's own state.
        prefs().edit().remove("Final_Length").commit();
        click(t, R.id.nextBtn_3);
        assertEquals(21, prefs().getInt("Final_Length", -1));
        next(t, Test_intro.class);
        assertTrue(t.isFinishing());
    }

    @Test
    public void finalLengthPerButtonAndRestored() {
        int[] ids = {R.id.btn2_3, R.id.btn3_4, R.id.btn4_5, R.id.btn5_6};
        // Buttons pair with stored lengths: 2-3 is 11, 3-4 is 16, 4-5 is 21, 5-6 is 26, each step
        // 5 more.
        int[] lengths = {11, 16, 21, 26};
        for (int i = 0; i < 4; i++) {
            // Each pass builds a fresh Textlength, picks one option, saves and presses Next.
            Textlength t = click(Robolectric.buildActivity(Textlength.class).setup().get(), R.id.selectBtn);
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(ids[i]).performClick();
            d.findViewById(R.id.save_textlength_button).performClick();
            click(t, R.id.nextBtn_3);
            assertEquals(lengths[i], prefs().getInt("Final_Length", -1));
        }
        prefs().edit().putInt("Final_Length", 16).commit();
        Textlength t = click(Robolectric.buildActivity(Textlength.class).setup().get(), R.id.selectBtn);
        // A saved 16 is restored as "3-4 Words" with Next visible; the dialog opened by the tap
        // above is reused below.
        assertEquals("3-4 Words", ((TextView) t.findViewById(R.id.lengthSelected)).getText().toString());
        assertEquals(View.VISIBLE, t.findViewById(R.id.nextBtn_3).getVisibility());
        // a choice closed without Save falls back to the saved one
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn5_6).performClick();
        d.findViewById(R.id.clearBtn2).performClick();
        prefs().edit().clear().commit();
        // With preferences cleared, Next writes the restored 16, not the unsaved 5-6 tap.
        click(t, R.id.nextBtn_3);
        assertEquals(16, prefs().getInt("Final_Length", -1));
        prefs().edit().clear().commit();
        // Back on a fresh screen with nothing chosen writes -1.
        click(Robolectric.buildActivity(Textlength.class).setup().get(), R.id.backBtn_2);
        assertEquals(-1, prefs().getInt("Final_Length", 0));
        // -1 counts as nothing chosen when the screen is opened again
        assertEquals(View.GONE, Robolectric.buildActivity(Textlength.class).setup().get().findViewById(R.id.nextBtn_3).getVisibility());
    }

    @Test
    public void testIntroOpensSpeedTestAndBackOpensTextlength() {
        saveSetup(3);
        Intent i = next(click(welcome(), R.id.nextBtn_1), Test_intro.class);
        // The same intent builds two Test_intro instances, one for each way back.
        Test_intro t = Robolectric.buildActivity(Test_intro.class, i).setup().get();
        click(t, R.id.backBtn_3);
        next(t, Textlength.class);
        click(t, R.id.testBtn);
        next(t, SpeedTest.class);
        // Test opens SpeedTest and finishes Test_intro; the back button and system back both open
        // Textlength.
        assertTrue(t.isFinishing());
        t = Robolectric.buildActivity(Test_intro.class, i).setup().get();
        t.onBackPressed();
        next(t, Textlength.class);
    }

    @Test
    public void speedTestStartFinishResetSaveThenBack() {
        saveSetup(3);
        Test_intro intro = open(click(welcome(), R.id.nextBtn_1), Test_intro.class);
        SpeedTest s = open(click(intro, R.id.testBtn), SpeedTest.class);
        click(s, R.id.startTimer);
        // Start hides itself while timing; Finish shows Save; Reset hides Save and shows Start
        // again.
        assertEquals(View.GONE, s.findViewById(R.id.startTimer).getVisibility());
        idle(3000);
        click(s, R.id.finishTimer);
        assertEquals(View.VISIBLE, s.findViewById(R.id.savespeedBtn).getVisibility());
        click(s, R.id.resetTimer);
        assertEquals(View.GONE, s.findViewById(R.id.savespeedBtn).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.startTimer).getVisibility());
        click(s, R.id.startTimer);
        idle(45600);
        click(s, R.id.finishTimer);
        click(s, R.id.savespeedBtn);
        idle(999);
        // Save writes one second later: 45600 ms rounds to 46 seconds, absent at 999 ms and stored
        // at 1000 ms, after which Text1 opens.
        assertEquals(-1, prefs().getLong("Writing_Speed", -1));
        idle(1);
        assertEquals(46, prefs().getLong("Writing_Speed", -1));
        next(s, Text1.class);
        assertTrue(s.isFinishing());

        prefs().edit().remove("Writing_Speed").commit();
        s = Robolectric.buildActivity(SpeedTest.class).setup().get();
        s.onBackPressed();
        // With no writing speed saved, back asks for confirmation and starts nothing until
        // answered.
        AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(a.isShowing());
        assertEquals("Are you sure you don't want to take the test?",
                ((TextView) a.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(s).getNextStartedActivity());
        a.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(s.isFinishing());
        s.onBackPressed();
        a = (AlertDialog) ShadowDialog.getLatestDialog();
        a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive answer's navigation is posted, so the looper runs it before Text1 is
        // checked.
        idle(0);
        next(s, Text1.class);

        saveSetup(4);
        s = Robolectric.buildActivity(SpeedTest.class).setup().get();
        s.onBackPressed();
        next(s, Text1.class);
        // With a writing speed saved, back goes straight to Text1; the latest dialog is still the
        // earlier one, so none was shown.
        assertSame(a, ShadowDialog.getLatestDialog());
    }

    @Test
    public void speedTestRoundsToWholeSecondsAndIgnoresSecondStart() {
        // Seconds round half up: 45400 ms is 45, 45500 ms is 46, and 400 ms stores 0.
        long[] ms = {45400, 45500, 400};
        long[] secs = {45, 46, 0};
        for (int i = 0; i < ms.length; i++) {
            SpeedTest s = click(Robolectric.buildActivity(SpeedTest.class).setup().get(), R.id.startTimer);
            idle(ms[i]);
            click(click(s, R.id.finishTimer), R.id.savespeedBtn);
            idle(1000);
            assertEquals(secs[i], prefs().getLong("Writing_Speed", -1));
        }
        SpeedTest s = click(Robolectric.buildActivity(SpeedTest.class).setup().get(), R.id.startTimer);
        idle(10000);
        // A second start while running is ignored, so 10000 plus 400 ms still saves 10 seconds.
        s.startChronometer(null);
        idle(400);
        click(click(s, R.id.finishTimer), R.id.savespeedBtn);
        idle(1000);
        assertEquals(10, prefs().getLong("Writing_Speed", -1));
    }

    @Test
    public void themeMapping() {
        // activities left by earlier tests would be recreated by each mode change
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // Each case stores a "Theme" value and reruns the application's onCreate: 0 and 7 map to
        // no, 1 to yes, -1 to follow the system; ending on 1 leaves night mode on for the check
        // below.
        int[][] cases = {{0, AppCompatDelegate.MODE_NIGHT_NO}, {7, AppCompatDelegate.MODE_NIGHT_NO},
                {1, AppCompatDelegate.MODE_NIGHT_YES}, {-1, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM},
                {1, AppCompatDelegate.MODE_NIGHT_YES}};
        for (int[] c : cases) {
            prefs().edit().putInt("Theme", c[0]).commit();
            app.onCreate();
            assertEquals(c[1], AppCompatDelegate.getDefaultNightMode());
        }
        ActivityController<Welcome> c = Robolectric.buildActivity(Welcome.class).setup();
        // Welcome built under mode yes gets a night configuration.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                c.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        c.pause().stop().destroy();
        // Resetting to -1 restores following the system, since the default night mode is static
        // and outlives this test.
        prefs().edit().putInt("Theme", -1).commit();
        app.onCreate();
    }

    @Test
    public void onBoardHasFiveSwipeablePages() {
        OnBoard o = Robolectric.buildActivity(OnBoard.class).setup().get();
        ViewPager2 pager = o.findViewById(R.id.viewpager_onboard);
        assertEquals(5, pager.getAdapter().getItemCount());
        assertTrue(pager.isUserInputEnabled());
        Class<?>[] pages = {OnboardWelcome.class, OnboardVoice.class, OnboardSpeed.class,
                OnboardTextLength.class, OnboardGapLength.class};
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                pager.beginFakeDrag();
                // Dragging left by 60% of the width moves the pager on one page once the idle lets
                // it settle.
                pager.fakeDragBy(-pager.getWidth() * 0.6f);
                pager.endFakeDrag();
                idle(1000);
            }
            assertEquals(i, pager.getCurrentItem());
            // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, matched
            // here to the position; each must be the expected class, resumed and with its view
            // built.
            Fragment f = o.getSupportFragmentManager().findFragmentByTag("f" + i);
            assertTrue(pages[i].isInstance(f));
            assertTrue(f.isResumed());
            assertNotNull(f.getView());
        }
    }
}
