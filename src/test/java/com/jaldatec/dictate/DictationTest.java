/*
 * Robolectric tests that drive MainActivity's dictation screen as a user would: hand writes the
 * values the setup screens save into the "Sharedprefs" preferences, open builds the activity and
 * records it in started, and each test then clicks buttons and checks the shadow text-to-speech
 * list, views, dialogs, toasts, preferences and DatabaseHelper rows. Dictation runs on background
 * threads, so waitFor polls a condition while idling the main looper, which lets the UI work those
 * threads post run. After each test, endDictation stops the threads of every started activity and
 * uses the snapshot in before to tell them apart.
 */
package com.jaldatec.dictate;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DictationTest {
    /**
     * Three comma-separated phrases; at a part length of 11 the tests expect them spoken as P1, P2
     * and P3.
     */
    static final String NOTE = "alpha beta, gamma delta, epsilon zeta";
    /**
     * The expected utterances: a comma is read as " .Comma. " and each part ends with a space, so
     * "alpha beta," becomes "alpha beta .Comma.  ".
     */
    static final String P1 = "alpha beta .Comma.  ", P2 = "gamma delta .Comma.  ", P3 = "epsilon zeta ";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the screens under test read this same file, so values put here reach
     * them.
     */
    final SharedPreferences prefs = app.getSharedPreferences("Sharedprefs", 0);
    /**
     * Every activity this test opened, so teardown can stop the dictation each one may have
     * started.
     */
    final List<MainActivity> started = new ArrayList<>();
    /**
     * Threads alive when JUnit creates this instance for a test; dictating ignores them and counts
     * only threads started since then.
     */
    final Set<Thread> before = Thread.getAllStackTraces().keySet();

    // As MainText hands a note over, with the values the setup screens save.
    MainActivity start(String note, int length, long writingSpeed, int startingIndex, int id) {
        hand(note, length, writingSpeed, startingIndex, id);
        return open();
    }

    void hand(String note, int length, long writingSpeed, int startingIndex, int id) {
        // commit writes synchronously, so the activity built next reads these values; TapTarget1
        // and TapTarget2 at 0 keep both tours from showing, and the tour test sets them back to 1
        // after calling hand.
        prefs.edit().putString("MainText", note).putInt("StartingIndex", startingIndex).putInt("ID", id)
                .putInt("Final_Length", length).putLong("Writing_Speed", writingSpeed).putInt("AssitantID", 1)
                .putFloat("Speed", 1f).putInt("TapTarget1", 0).putInt("TapTarget2", 0).commit();
    }

    MainActivity open() {
        // setup takes the activity through create, start and resume, and idle then runs what those
        // steps posted to the main looper.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        started.add(a);
        return a;
    }

    // Ends the dictation threads this test started; a paused one would wait for ever.
    @After
    public void endDictation() throws Exception {
        started.forEach(a -> a.array_variable = 0);
        // Polls every 10 ms for at most 10 s. Each pass sets repeat to 7 and stops speech on every
        // started activity, then idles the main looper so work posted by the threads can run. The
        // final assert fails the test if a dictation thread is still alive after the wait.
        for (long end = System.currentTimeMillis() + 10000; dictating() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            for (MainActivity a : started) {
                a.repeat = 7;
                a.TTS.stop();
            }
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
        assertFalse(dictating());
    }

    boolean dictating() {
        // A thread counts when it is missing from the snapshot and some frame of its stack has a
        // class name containing jaldatecRunnable, which also matches a nested or anonymous class
        // whose name includes it.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) &&
                Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().contains("jaldatecRunnable")));
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is checked before each pause, so a condition that is already true returns
        // at once. Otherwise the test fails with "timed out" once 10 s pass, and each round idles
        // the main looper so the UI updates posted by the background thread take effect.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    static List<String> spoken(MainActivity a) {
        // The shadow engine records each text passed to speak, in call order.
        return shadowOf(a.TTS).getSpokenTextList();
    }

    static void speaks(MainActivity a, String... texts) throws Exception {
        // Waits for at least as many utterances as expected, then compares the full list, so an
        // extra utterance or a different order also fails; callers therefore repeat the whole
        // history each time, as in speaks(a, P1, P1).
        waitFor(() -> spoken(a).size() >= texts.length);
        assertEquals(Arrays.asList(texts), spoken(a));
    }

    static void click(View root, int id) {
        // Idles before the click so pending layout and posted work settle, and again after it so
        // tasks posted by the click handler run before the caller checks.
        shadowOf(getMainLooper()).idle();
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static boolean shows(View v, String text) {
        // Matches only the exact text of a TextView that isShown, meaning it and all its ancestors
        // are visible and attached; view groups are searched depth first.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static View decor(MainActivity a) {
        return a.getWindow().getDecorView();
    }

    static View dialog() {
        // The latest dialog stays reachable after it is dismissed, so callers check isShowing
        // where that matters.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    void opensText1() {
        // getNextStartedActivity removes the intent it returns, so the null check proves Text1 was
        // the only activity started since the last read.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Text1.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    List<UserDataModel> rows() {
        // A new helper on every call, so each call reads the rows as they are now.
        return new DatabaseHelper(app).getData();
    }

    @Test
    public void dictatesPartsWithWaitAndNotification() throws Exception {
        // Part length 26, writing speed 1 and no saved row (ID -1): the first part is exactly
        // "Please bring the two blue " at 26 characters, and the rest of the note splits at the
        // comma.
        MainActivity a = start("Please bring the two blue folders, thanks.", 26, 1, 0, -1);
        long clicked = System.currentTimeMillis();
        click(decor(a), R.id.SpeakBtn);
        // Starting dictation posts notification 1 on channel "channel1", and the channel itself is
        // registered.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("channel1", n.getChannelId());
        assertEquals("Dictate is running...", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("channel1"));
        // Speak is hidden with INVISIBLE, which keeps its space in the layout, while the stop
        // button shows.
        assertEquals(View.INVISIBLE, a.speakBtn.getVisibility());
        assertEquals(View.VISIBLE, a.stopBtn.getVisibility());
        speaks(a, "Please bring the two blue ");
        // The text view shows the part trimmed, without its trailing space.
        waitFor(() -> "Please bring the two blue".equals(a.textView.getText().toString()));
        waitFor(() -> spoken(a).size() >= 2);
        // 26 characters at 1 s per 20 characters: one whole second.
        assertTrue(System.currentTimeMillis() - clicked >= 1000);
        speaks(a, "Please bring the two blue ", "folders .Comma.  ", "thanks .Fullstop.  ");
        // The last part is shown as written, with its full stop, and not by its spoken name.
        waitFor(() -> "thanks.".equals(a.textView.getText().toString()));
    }

    void tapTour(MainActivity a, int target) {
        // One second of main-looper time lets the tour view appear before it is taken as the
        // newest child of the decor view.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup root = (ViewGroup) decor(a);
        View tour = root.getChildAt(root.getChildCount() - 1);
        assertTrue(tour instanceof TapTargetView);
        View t = a.findViewById(target);
        int[] at = new int[2], from = new int[2];
        t.getLocationOnScreen(at);
        tour.getLocationOnScreen(from);
        // Converts the target's centre into the tour's own coordinates; for example, a 100 px wide
        // target at screen x 40 under a tour at x 0 gives x = 90.
        float x = at[0] - from[0] + t.getWidth() / 2f, y = at[1] - from[1] + t.getHeight() / 2f;
        // A down and an up at that point make the tour register a tap on its target, and the
        // following idle lets the tour close and its next step begin.
        tour.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tour.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void toursShowOnceAndDictationStartsAfterTheSecond() throws Exception {
        hand(NOTE, 11, 100, 0, -1);
        // Both tour flags are set to 1, so the first tour shows on opening and the second shows on
        // starting dictation.
        prefs.edit().putInt("TapTarget1", 1).putInt("TapTarget2", 1).commit();
        MainActivity a = open();
        // TapTarget1 is cleared as soon as the first tour shows, so that tour would not appear on
        // the next opening.
        assertEquals(0, prefs.getInt("TapTarget1", 1));
        tapTour(a, R.id.SpeakBtn);
        click(decor(a), R.id.SpeakBtn);
        int[] targets = {R.id.backBTN, R.id.MenuBTN, R.id.stopBtn, R.id.repeatBtn, R.id.repeatpreBtn, R.id.forwardBtn, R.id.spellBtn};
        // Before each of the seven targets of the second tour, nothing has been spoken and
        // TapTarget2 is still 1 after 50 ms, so dictation waits until the last target is tapped;
        // only then is the flag cleared and P1 spoken.
        for (int target : targets) {
            Thread.sleep(50);
            assertTrue(spoken(a).isEmpty());
            assertEquals(1, prefs.getInt("TapTarget2", 0));
            tapTour(a, target);
        }
        assertEquals(0, prefs.getInt("TapTarget2", 1));
        speaks(a, P1);
    }

    @Test
    public void repeatPreviousNextPauseAndPlay() throws Exception {
        // Writing speed 100, against 1 in the first test, gives a long wait after each part, so
        // here only the buttons move the parts on.
        MainActivity a = start(NOTE, 11, 100, 0, -1);
        click(decor(a), R.id.SpeakBtn);
        speaks(a, P1);
        // Previous at the first part speaks that part again and shows "There is nothing before
        // this".
        click(decor(a), R.id.repeatpreBtn);
        speaks(a, P1, P1);
        waitFor(() -> shows(decor(a), "There is nothing before this"));
        click(decor(a), R.id.repeatBtn);
        speaks(a, P1, P1, P1);
        click(decor(a), R.id.forwardBtn);
        speaks(a, P1, P1, P1, P2);
        click(decor(a), R.id.repeatpreBtn);
        speaks(a, P1, P1, P1, P2, P1);
        click(decor(a), R.id.forwardBtn);
        speaks(a, P1, P1, P1, P2, P1, P2);
        // Stop hides itself with GONE and shows start; after the 300 ms sleep the test checks that
        // nothing more was spoken while paused.
        click(decor(a), R.id.stopBtn);
        waitFor(() -> !a.TTS.isSpeaking());
        assertEquals(View.VISIBLE, a.startBtn.getVisibility());
        assertEquals(View.GONE, a.stopBtn.getVisibility());
        Thread.sleep(300);
        assertEquals(6, spoken(a).size());
        // Start resumes with the part after the last one spoken, P3, instead of repeating P2.
        click(decor(a), R.id.startBtn);
        speaks(a, P1, P1, P1, P2, P1, P2, P3);
        assertEquals(View.VISIBLE, a.stopBtn.getVisibility());
        assertEquals(View.GONE, a.startBtn.getVisibility());
    }

    // Collects what "next word" speaks until "No more words found" shows.
    static List<String> nextWords(MainActivity a) throws Exception {
        // Each click waits until one more utterance arrives or the end message shows; the result
        // is the whole spoken list, including what was dictated before spelling.
        while (!shows(decor(a), "No more words found")) {
            int n = spoken(a).size();
            click(decor(a), R.id.newWordBtn);
            waitFor(() -> spoken(a).size() > n || shows(decor(a), "No more words found"));
        }
        return spoken(a);
    }

    @Test
    public void spellsWordsLongestFirst() throws Exception {
        // In Java source "\\n" is a backslash followed by n, which the app takes as a part break,
        // so the first part is "elephant ran home  " with two trailing spaces.
        MainActivity a = start("elephant ran home \\n go on", 26, 100, 0, -1);
        click(decor(a), R.id.SpeakBtn);
        speaks(a, "elephant ran home  ");
        click(decor(a), R.id.spellBtn);
        // A spelled word is spoken as the word, a comma, then each of its letters followed by a
        // space, and the longest word comes first.
        speaks(a, "elephant ran home  ", "elephant,e l e p h a n t ");
        // During spelling the next-word and ok buttons appear and spell is hidden; ok brings back
        // spell and repeat, and dictation goes on with the next part, "go on ".
        waitFor(() -> a.newWordBtn.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.okforspellBtn.getVisibility());
        assertEquals(View.INVISIBLE, a.spellBtn.getVisibility());
        assertEquals(Arrays.asList("elephant ran home  ", "elephant,e l e p h a n t ", "home,h o m e ", "ran,r a n "), nextWords(a));
        click(decor(a), R.id.okforspellBtn);
        waitFor(() -> a.spellBtn.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, a.newWordBtn.getVisibility());
        assertEquals(View.VISIBLE, a.repeatBtn.getVisibility());
        speaks(a, "elephant ran home  ", "elephant,e l e p h a n t ", "home,h o m e ", "ran,r a n ", "go on ");
    }

    // The spell list of a note's first part, after its first word.
    List<String> spellList(String part) throws Exception {
        // Length 100 keeps the whole given text in one part, which ends at the literal \n marker
        // before "next".
        MainActivity a = start(part + " \\n next", 100, 100, 0, -1);
        click(decor(a), R.id.SpeakBtn);
        waitFor(() -> spoken(a).size() == 1);
        click(decor(a), R.id.spellBtn);
        waitFor(() -> spoken(a).size() == 2);
        List<String> words = nextWords(a);
        // Drops the dictated part and keeps the spelled words, starting from the first one.
        return words.subList(1, words.size());
    }

    @Test
    public void spellListHasEachWordOnceWithoutSmallWords() throws Exception {
        // The expected lists leave out "the", "in", "a", "over" and "near", while the previous
        // test keeps the three-letter "ran", so words are not dropped by length alone. A repeated
        // word such as "Meet" appears once, and its case is kept.
        assertEquals(Arrays.asList("giraffe,g i r a f f e ", "slept,s l e p t ", "tree,t r e e "), spellList("the giraffe slept in a tree"));
        assertEquals(Arrays.asList("Jump,J u m p "), spellList("Jump over the"));
        assertEquals(Arrays.asList("station,s t a t i o n ", "Sarah,S a r a h ", "Meet,M e e t "), spellList("Meet Sarah near the station Meet"));
    }

    /**
     * A two-finger event: pointer 0 at (10, 10) and pointer 1 spread pixels to its right, so the
     * distance between the fingers equals spread.
     */
    static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        c[0].x = 10;
        c[0].y = 10;
        c[1].x = 10 + spread;
        c[1].y = 10;
        return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void size(MainActivity a, float sp) {
        // Converts the expected sp to pixels with the activity's display metrics and compares
        // within 0.01 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, a.getResources().getDisplayMetrics());
        assertEquals(px, a.textView.getTextSize(), 0.01f);
    }

    @Test
    public void pinchResizesText() {
        MainActivity a = start(NOTE, 11, 0, 0, -1);
        // ACTION_POINTER_DOWN for pointer index 1, meaning the second finger touches down.
        int down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        size(a, 21);
        // A one-finger move is consumed but leaves the starting size of 21 sp.
        assertTrue(a.textView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0)));
        size(a, 21);
        // Each pointer-down sets the spread that the following move is measured against: 300 to
        // 500 gives 22 sp, 500 to 100 then gives 20.5 sp, and a fresh start at 1300 moved to 100
        // gives only 20.1 sp.
        a.textView.dispatchTouchEvent(pinch(down, 300));
        a.textView.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 500));
        size(a, 22);
        a.textView.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100));
        size(a, 20.5f);
        a.textView.dispatchTouchEvent(pinch(down, 1300));
        a.textView.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100));
        size(a, 20.1f);
        a.textView.dispatchTouchEvent(pinch(down, 10));
        // Spreading from 10 to 3000 reaches 1044 sp, so no upper limit is applied below that size.
        a.textView.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 3000));
        size(a, 1044);
    }

    static void menu(MainActivity a, int item) {
        click(decor(a), R.id.MenuBTN);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the chosen item, as a tap on that menu
        // entry would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void menuChangesAssistantSpeedAndWritingSpeed() {
        // Writing speed 5 is the value that the failed speed test below must leave unchanged.
        MainActivity a = start(NOTE, 11, 5, 0, -1);
        menu(a, R.id.change_assistant);
        // The save button stays GONE until a voice is picked; picking the george button speaks the
        // sample line in that voice.
        assertEquals(View.GONE, dialog().findViewById(R.id.save_assistant_button).getVisibility());
        click(dialog(), R.id.george_btn);
        assertEquals("This is voice three", shadowOf(a.TTS).getLastSpokenText());
        click(dialog(), R.id.save_assistant_button);
        // Saving stores the chosen voice as 3, closes the dialog and shows "All Changes Saved".
        assertEquals(3, prefs.getInt("AssitantID", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(decor(a), "All Changes Saved"));

        menu(a, R.id.change_assistant_speed);
        SeekBar bar = dialog().findViewById(R.id.seekBar2);
        // A saved speed of 1 shows as progress 50. The test button speaks the sample again, and
        // saving progress 2 stores 0.1 both in preferences and in AssistantSpeed.
        assertEquals(50, bar.getProgress());
        bar.setProgress(2);
        click(dialog(), R.id.testSpeedBtn2);
        assertEquals(Arrays.asList("This is voice three", "This is voice three"), spoken(a));
        click(dialog(), R.id.save_speed_button);
        assertEquals(0.1f, prefs.getFloat("Speed", 0), 0.0001f);
        assertEquals(0.1f, a.AssistantSpeed, 0.0001f);
        // Advances five seconds of main-looper time, so tasks posted with a delay of up to five
        // seconds run before the next menu opens.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        menu(a, R.id.speed_test);
        Dialog test = ShadowDialog.getLatestDialog();
        // Finishing right after starting counts as a failed test: a message asks to retry,
        // Writing_Speed keeps 5 and the dialog stays open.
        click(dialog(), R.id.startTimer2);
        click(dialog(), R.id.finishTimer2);
        click(dialog(), R.id.savespeedBtn2);
        assertTrue(shows(decor(a), "Please take the speed test again"));
        assertEquals(5, prefs.getLong("Writing_Speed", 0));
        assertTrue(test.isShowing());
        click(dialog(), R.id.startTimer2);
        // With 2.6 s of main-looper time between start and finish, saving stores 3 in preferences
        // and in sample_text_time and closes the dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
        click(dialog(), R.id.finishTimer2);
        click(dialog(), R.id.savespeedBtn2);
        assertEquals(3, prefs.getLong("Writing_Speed", 0));
        assertEquals(3, a.sample_text_time);
        assertFalse(test.isShowing());
    }

    static void goBack(MainActivity a) {
        click(decor(a), R.id.backBTN);
        assertTrue(shows(dialog(), "Are you sure you want to go back?"));
    }

    @Test
    public void goingBackAsksThenSavesThePosition() throws Exception {
        MainActivity a = start(NOTE, 11, 100, 0, -1);
        click(decor(a), R.id.SpeakBtn);
        speaks(a, P1);
        click(decor(a), R.id.forwardBtn);
        speaks(a, P1, P2);
        goBack(a);
        // Speech is stopped while the confirmation is showing.
        assertFalse(a.TTS.isSpeaking());
        // No closes the dialog, and the 200 ms sleep shows that dictation does not continue.
        click(dialog(), R.id.go_back_button2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(200);
        assertEquals(2, spoken(a).size());
        goBack(a);
        // Yes asks whether to save. Ticking the box and answering Yes again saves the note as a
        // new row whose startingIndex is where P2 starts, stores DontShowAgain 1, clears the
        // notification and opens Text1.
        click(dialog(), R.id.go_back_button1);
        assertTrue(shows(dialog(), "Do you want to Save this project?"));
        ((CheckBox) dialog().findViewById(R.id.go_back_checkbox)).setChecked(true);
        click(dialog(), R.id.go_back_button1);
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        assertEquals(NOTE, rows().get(0).full_text);
        assertEquals(NOTE.indexOf("gamma"), rows().get(0).startingIndex);
        assertEquals(1, prefs.getInt("DontShowAgain", 0));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        opensText1();
        // the screen is left for good: dictation ends
        assertTrue(a.isFinishing());
        waitFor(() -> !dictating());

        // system back, then Yes twice, saves the current part too
        prefs.edit().putInt("DontShowAgain", 0).commit();
        // Reopens from the saved row: dictation starts at P2, and the save after moving on to P3
        // updates that same row.
        MainActivity b = start(NOTE, 11, 100, rows().get(0).startingIndex, rows().get(0).ID);
        click(decor(b), R.id.SpeakBtn);
        speaks(b, P2);
        click(decor(b), R.id.forwardBtn);
        speaks(b, P2, P3);
        b.onBackPressed();
        click(dialog(), R.id.go_back_button1);
        click(dialog(), R.id.go_back_button1);
        assertEquals(NOTE.indexOf("epsilon"), rows().get(0).startingIndex);
        opensText1();
    }

    @Test
    public void goingBackFollowsDontShowAgain() throws Exception {
        // Not dictated yet: straight to Text1.
        MainActivity a = start(NOTE, 11, 100, 0, -1);
        goBack(a);
        click(dialog(), R.id.go_back_button1);
        opensText1();
        // The newest dialog is still the confirmation, so no save prompt appeared.
        assertFalse(shows(dialog(), "Do you want to Save this project?"));

        // 0: No with the box ticked stores 2 and saves nothing.
        a = start(NOTE, 11, 100, 0, -1);
        click(decor(a), R.id.SpeakBtn);
        goBack(a);
        click(dialog(), R.id.go_back_button1);
        ((CheckBox) dialog().findViewById(R.id.go_back_checkbox)).setChecked(true);
        click(dialog(), R.id.go_back_button2);
        // The ticked box stores the answer given, and 2 means leaving without saving, as the next
        // block shows.
        assertEquals(2, prefs.getInt("DontShowAgain", 0));
        assertTrue(rows().isEmpty());
        opensText1();

        // 2: leaves without saving.
        a = start(NOTE, 11, 100, 0, -1);
        click(decor(a), R.id.SpeakBtn);
        goBack(a);
        click(dialog(), R.id.go_back_button1);
        assertTrue(rows().isEmpty());
        opensText1();

        // 1: system back saves at once, updating the note's row.
        new DatabaseHelper(app).insertData(NOTE, 0, "01-Jan-2024");
        int id = new DatabaseHelper(app).getID(NOTE);
        prefs.edit().putInt("DontShowAgain", 1).commit();
        MainActivity b = start(NOTE, 11, 100, 0, id);
        click(decor(b), R.id.SpeakBtn);
        speaks(b, P1);
        click(decor(b), R.id.forwardBtn);
        speaks(b, P1, P2);
        b.onBackPressed();
        click(dialog(), R.id.go_back_button1);
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        assertEquals(NOTE.indexOf("gamma"), rows().get(0).startingIndex);
        // The update also rewrites the row's date_time.
        assertNotEquals("01-Jan-2024", rows().get(0).date_time);
        opensText1();
    }

    @Test
    public void theEndCountsCongratulatesAndSaves() throws Exception {
        prefs.edit().putInt("OPEN", 4).commit();
        // Writing speed 0 lets the three parts follow each other without a wait.
        MainActivity a = start(NOTE, 11, 0, 0, -1);
        click(decor(a), R.id.SpeakBtn);
        speaks(a, P1, P2, P3);
        // The end dialog comes up by itself and cannot be cancelled; reaching the end also raised
        // OPEN from 4 to 5 and removed the notification.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(dialog(), "Congratulations! You finished your project! Do you want to save it?"));
        // only once the last part has been spoken
        assertFalse(a.TTS.isSpeaking());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals(5, prefs.getInt("OPEN", 0));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        ((CheckBox) dialog().findViewById(R.id.go_back_checkbox)).setChecked(true);
        click(dialog(), R.id.go_back_button1);
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        // A finished note is saved with startingIndex 0, so it starts from the beginning next
        // time.
        assertEquals(0, rows().get(0).startingIndex);
        assertEquals(1, prefs.getInt("DontShowAgain", 0));
        opensText1();
    }

    /**
     * Plays NOTE from the start with no wait between parts for the given row ID, and returns once
     * the end dialog shows.
     */
    MainActivity dictateToEnd(int id) throws Exception {
        MainActivity a = start(NOTE, 11, 0, 0, id);
        click(decor(a), R.id.SpeakBtn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    @Test
    public void theEndFollowsDontShowAgain() throws Exception {
        // The row starts at index 12, so any save shows up as a change to 0.
        new DatabaseHelper(app).insertData(NOTE, 12, "01-Jan-2024");
        int id = new DatabaseHelper(app).getID(NOTE);
        dictateToEnd(id);
        ((CheckBox) dialog().findViewById(R.id.go_back_checkbox)).setChecked(true);
        // No with the box ticked stores 2 and leaves the row as it was.
        click(dialog(), R.id.go_back_button2);
        assertEquals(2, prefs.getInt("DontShowAgain", 0));
        assertEquals(12, rows().get(0).startingIndex);
        opensText1();

        // Clearing the latest dialog makes dictateToEnd wait for the new end dialog instead of
        // finding the one from the previous run.
        ShadowDialog.reset();
        dictateToEnd(id);
        // With 2 stored, the dialog shows only the short message, and Yes leaves without saving.
        assertTrue(shows(dialog(), "Congratulations! You finished your project!"));
        click(dialog(), R.id.go_back_button1);
        assertEquals(12, rows().get(0).startingIndex);
        opensText1();

        ShadowDialog.reset();
        prefs.edit().putInt("DontShowAgain", 1).commit();
        // With 1 stored, the same short message shows and the button reads "Back"; clicking it
        // saves the row back to index 0.
        dictateToEnd(id);
        assertTrue(shows(dialog(), "Congratulations! You finished your project!"));
        assertTrue(shows(dialog(), "Back"));
        click(dialog(), R.id.go_back_button1);
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        assertEquals(0, rows().get(0).startingIndex);
        opensText1();
    }

    @Test
    public void theLastPartReadsCommandsAndSavesItsStart() throws Exception {
        prefs.edit().putInt("DontShowAgain", 1).commit();
        MainActivity a = start(NOTE, 11, 100, 0, -1);
        click(decor(a), R.id.SpeakBtn);
        speaks(a, P1);
        click(decor(a), R.id.forwardBtn);
        speaks(a, P1, P2);
        click(decor(a), R.id.forwardBtn);
        speaks(a, P1, P2, P3);
        // On the last part, repeat speaks it again, previous goes back to P2, and forward returns
        // to P3 without ending the note.
        click(decor(a), R.id.repeatBtn);
        speaks(a, P1, P2, P3, P3);
        click(decor(a), R.id.repeatpreBtn);
        speaks(a, P1, P2, P3, P3, P2);
        click(decor(a), R.id.forwardBtn);
        speaks(a, P1, P2, P3, P3, P2, P3);
        goBack(a);
        click(dialog(), R.id.go_back_button1);
        // With DontShowAgain 1 a single Yes saves at once, at the start of "epsilon zeta".
        assertEquals(NOTE.indexOf(P3.trim()), rows().get(0).startingIndex);
        opensText1();

        MainActivity b = start(NOTE, 11, 100, rows().get(0).startingIndex, rows().get(0).ID);
        click(decor(b), R.id.SpeakBtn);
        speaks(b, P3);
        // Forward from the last part shows "There is nothing after this" and then the end dialog.
        click(decor(b), R.id.forwardBtn);
        waitFor(() -> shows(decor(b), "There is nothing after this"));
        waitFor(() -> shows(dialog(), "Congratulations! You finished your project!"));
    }

    @Test
    public void partsSplitByLengthCommaAndNewlineAndResume() throws Exception {
        // Part length 16, with a comma, a literal \n marker and no saved position.
        String note = "Hi, call me at noon bring maps \\n and the keys please now";
        MainActivity a = start(note, 16, 0, 0, -1);
        click(decor(a), R.id.SpeakBtn);
        // The note splits after the comma, after "noon" at the length limit, at the marker, and
        // again before "now"; each utterance keeps its trailing spaces.
        speaks(a, "Hi .Comma.  ", "call me at noon ", "bring maps  ", "and the keys please ", "now ");
        waitFor(() -> "now".equals(a.textView.getText().toString()));

        // A starting index at "and the keys" resumes there, so only the last two parts are spoken.
        MainActivity b = start(note, 16, 0, note.indexOf("and the keys"), -1);
        click(decor(b), R.id.SpeakBtn);
        speaks(b, "and the keys please ", "now ");
    }

    @Test
    public void punctuationIsSpokenByName() throws Exception {
        // Each mark paired with the name the app is expected to speak for it.
        String[][] names = {{".", "Fullstop"}, {"!", "Exclamation mark"}, {"\"", "Double quote"}, {"#", "Hashtag"},
                {"$", "Dollar"}, {"%", "Percentage"}, {"&", "And"}, {"(", "Open Round Bracket"}, {")", "Close Round Bracket"},
                {"*", "Asterisk"}, {"+", "Plus"}, {"/", "Slash"}, {"^", "to the power of"}, {"_", "Underscore"},
                {"`", "Accent"}, {"{", "Open Curly bracket"}, {"|", "Vertical Bar"}, {"}", "Close Curly Bracket"},
                {"~", "Tilde"}, {"?", "Question mark"}, {"@", "at"}, {":", "Colon"}, {";", "Semi colon"},
                {"<", "Less than"}, {">", "Greater than"}, {",", "Comma"}, {"=", "equal to"}};
        StringBuilder note = new StringBuilder(), said = new StringBuilder();
        // Every mark sits between x's, so "x." is expected as "x .Fullstop. ".
        for (String[] n : names) {
            note.append("x").append(n[0]);
            said.append("x .").append(n[1]).append(". ");
        }
        // The Java string "x\\" is x and one backslash, which is read as ". Back Slash. " with its
        // own spacing.
        note.append("x\\");
        said.append("x. Back Slash. ");
        MainActivity a = start(note.toString(), 11, 0, 0, -1);
        click(decor(a), R.id.SpeakBtn);
        // The whole note is expected as one utterance ending in an extra space, even though it is
        // far longer than 11 characters and holds a comma.
        speaks(a, said + " ");
    }
}
