/*
 * Robolectric tests for the home activity Text1: tab and settings navigation, the double back to
 * exit, the one-time home tour, the cards that open MainText in paste, camera or gallery mode, and
 * the rate and invite prompts. The prompts depend on counters in the "Sharedprefs" preferences.
 * prompt sets the open count OPEN, builds a fresh Text1 and returns the dialog it shows, and the
 * asserts then read PREV_RATE, PREV_INVITE, RATE_FREQ and INVITE_FREQ back. The field a holds the
 * Text1 a test works with, and next reads that activity's started intents one at a time.
 */
package com.jaldatec.dictate;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldatec.dictate.ui.HomeFragment;
import com.jaldatec.dictate.ui.RecentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Text1 a;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Sharedprefs", 0);
    }

    static void idle() {
        // Advances the main looper by one second, so tasks posted with a delay of up to that also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        T t = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return t;
    }

    static Intent next(Activity from) {
        // Removes and returns the oldest intent the activity started, or null when none is left.
        return shadowOf(from).getNextStartedActivity();
    }

    // Text1 opened after OPEN reached the given count; its prompt, if one shows
    Dialog prompt(int open) {
        // TapTargetHomeScreen 1 keeps the home tour away, so a showing dialog can only be a
        // prompt. A dialog left open by an earlier call would also be returned, so the tests close
        // each prompt with a click before calling again.
        prefs().edit().putInt("OPEN", open).putInt("TapTargetHomeScreen", 1).commit();
        a = Robolectric.buildActivity(Text1.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void navigationSettingsBackAndMessageFromMainText() {
        a = open(Text1.class, null);
        a.findViewById(R.id.bottom_nav_recent).performClick();
        idle();
        // Tapping the tabs swaps the fragment in fragment_container, and the settings button
        // starts Settings.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RecentFragment);
        a.findViewById(R.id.bottom_nav_home).performClick();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        a.findViewById(R.id.settings_action_bar).performClick();
        assertEquals(Settings.class.getName(), next(a).getComponent().getClassName());

        // Camera without permission: MainText hands "Pemission Denied" back to Text1
        a.findViewById(R.id.cameraCardView).performClick();
        MainText m = open(MainText.class, next(a));
        ShadowActivity.PermissionsRequest r = shadowOf(m).getLastRequestedPermission();
        // Both requested permissions are answered with -1, PERMISSION_DENIED, so MainText sends
        // the user back to Text1, which shows the message it was handed as a toast.
        m.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1, -1});
        open(Text1.class, next(m));
        assertEquals("Pemission Denied", ShadowToast.getTextOfLatestToast());

        // The first back only warns with a toast; the second one finishes the activity.
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateOpensStoreAndInviteSharesWithEvent() {
        // With OPEN 0 nothing shows. At 3 the rate prompt shows, and its button opens the store
        // page, closes the prompt and sets RATE_FREQ to -1.
        assertNull(prompt(0));
        Dialog d = prompt(3);
        assertEquals(a.getString(R.string.rate_dialog_message), text(d, R.id.rate_invite));
        d.findViewById(R.id.rate_or_invite).performClick();
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.jaldatec.dictate", i.getDataString());
        assertFalse(d.isShowing());
        assertEquals(-1, prefs().getInt("RATE_FREQ", 0));

        // At 5 the invite prompt shows. Its button puts a text share holding the store link inside
        // a chooser and logs an event starting with "shared " under the analytics tag.
        d = prompt(5);
        assertEquals("Invite", text(d, R.id.rate_or_invite));
        assertEquals(a.getString(R.string.invite_dialog_message), text(d, R.id.rate_invite));
        d.findViewById(R.id.rate_or_invite).performClick();
        i = next(a);
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.jaldatec.dictate"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("shared ")));
        // rating switched the rate prompt off: 3 opens after it, nothing shows
        assertNull(prompt(6));
    }

    @Test
    public void updateCheckWithoutUpdateStartsNothing() {
        ActivityController<Text1> c = Robolectric.buildActivity(Text1.class).setup();
        // Pausing and resuming runs the update check; with no update available, nothing is
        // started.
        c.pause().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void homeTourThenCardsOpenMainTextInTheirMode() {
        a = open(Text1.class, null);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // On first open the tour sits as a second child of the decor view.
        assertEquals(2, decor.getChildCount());
        for (int id : new int[]{R.id.pasteCardView, R.id.cameraCardView, R.id.galleryCardView}) {
            View tour = decor.getChildAt(1), card = a.findViewById(id);
            int[] c = new int[2], t = new int[2];
            card.getLocationOnScreen(c);
            tour.getLocationOnScreen(t);
            // Action 0 is ACTION_DOWN at the card's centre in the tour's coordinates; the click
            // that follows moves the tour on to the next card.
            tour.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0,
                    c[0] - t[0] + card.getWidth() / 2f, c[1] - t[1] + card.getHeight() / 2f, 0));
            tour.performClick();
            idle();
        }
        // After the third card the tour is gone and TapTargetHomeScreen is 1, so a new Text1 shows
        // no tour.
        assertEquals(1, decor.getChildCount());
        assertEquals(1, prefs().getInt("TapTargetHomeScreen", 0));
        a = open(Text1.class, null);
        assertEquals(1, ((ViewGroup) a.getWindow().getDecorView()).getChildCount());

        // With permissions granted, paste shows the edit box and starts nothing, camera starts an
        // image capture, and each gallery choice closes the sheet and starts a picker for its MIME
        // type.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.pasteCardView).performClick();
        MainText m = open(MainText.class, next(a));
        assertEquals(View.VISIBLE, m.findViewById(R.id.editText).getVisibility());
        assertNull(next(m));
        a.findViewById(R.id.cameraCardView).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(open(MainText.class, next(a))).getNextStartedActivity().getAction());
        // the Gallery card's sheet: Image, then PDF
        for (String type : new String[]{"image/*", "application/pdf"}) {
            a.findViewById(R.id.galleryCardView).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(type.equals("image/*") ? R.id.pick_image : R.id.pick_pdf).performClick();
            assertFalse(d.isShowing());
            assertEquals(type, next(open(MainText.class, next(a))).getType());
        }
    }

    @Test
    public void promptScheduleRules() {
        // At OPEN 2 nothing shows, but both PREV counters take the open count. The asserts below
        // fit a prompt falling due when OPEN reaches its PREV plus its FREQ; for example, after No
        // thanks on rate at 5 with RATE_FREQ 6, the next rate prompt comes at 11.
        assertNull(prompt(2));
        assertEquals(2, prefs().getInt("PREV_RATE", 0));
        assertEquals(2, prefs().getInt("PREV_INVITE", 0));
        Dialog d = prompt(5);
        // The prompt cannot be cancelled. No thanks on rate sets RATE_FREQ 6, and No thanks on
        // invite at 7 sets INVITE_FREQ 7, so OPEN 10 shows nothing.
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(5, prefs().getInt("PREV_RATE", 0));
        d.findViewById(R.id.no_thanks).performClick();
        assertEquals(6, prefs().getInt("RATE_FREQ", 0));
        d = prompt(7);
        assertEquals("Invite", text(d, R.id.rate_or_invite));
        assertEquals(7, prefs().getInt("PREV_INVITE", 0));
        d.findViewById(R.id.no_thanks).performClick();
        assertEquals(7, prefs().getInt("INVITE_FREQ", 0));
        assertNull(prompt(10));
        // Remind me later on rate sets RATE_FREQ to 2.
        prompt(11).findViewById(R.id.remind_me_later).performClick();
        assertEquals(2, prefs().getInt("RATE_FREQ", 0));

        // no store app: the web page opens and the rate prompt comes back 3 opens later
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo web = new ResolveInfo();
        web.activityInfo = new ActivityInfo();
        web.activityInfo.packageName = web.activityInfo.name = "browser";
        String page = "https://play.google.com/store/apps/details?id=com.jaldatec.dictate";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), web);
        prompt(13).findViewById(R.id.rate_or_invite).performClick();
        assertEquals(page, next(a).getDataString());
        assertEquals(3, prefs().getInt("RATE_FREQ", 0));

        // Remind me later on invite sets INVITE_FREQ 4, so it is due at 14 + 4 = 18. The rate
        // prompt due at 13 + 3 = 16 is put off with RATE_FREQ 2, which also lands on 18.
        prompt(14).findViewById(R.id.remind_me_later).performClick();
        assertEquals(4, prefs().getInt("INVITE_FREQ", 0));
        prompt(16).findViewById(R.id.remind_me_later).performClick();
        // both due at 18: rate comes first
        d = prompt(18);
        assertEquals(a.getString(R.string.rate_dialog_message), text(d, R.id.rate_invite));
    }
}
