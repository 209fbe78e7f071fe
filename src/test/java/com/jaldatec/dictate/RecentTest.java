/*
 * Exercises the Recent list in Text1 against the real DatabaseHelper: order, previews, date
 * labels, search, tap to open, long-press delete and rename, and swipe delete. Notes go in through
 * the helper, then openRecent builds Text1 once, with the home tour marked finished, and switches
 * Home then Recent so the list is read again from the table. rows renders the list as
 * comma-separated "text|date" pairs after idling, and row, search, longPressAndPick and
 * swipeFirstRow act on the first laid-out rows. The last two tests check DatabaseHelper alone,
 * including on an older table with four columns.
 */
package com.jaldatec.dictate;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentTest {
    /**
     * Built with the same pattern MainText saves with; rows whose date equals it show "Today".
     */
    static final String TODAY = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
    /**
     * Exactly 40 characters; the list shows its first 31 followed by "...", while the 30-character
     * note in previewAndSearchRules is shown whole.
     */
    static final String LONG = "This note is forty characters long, yes.";
    final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    Text1 a;
    RecyclerView rv;

    /**
     * One second of looper time lets posted list updates, such as filtering, finish before views
     * are read.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void openRecent() {
        // Text1 is built once per test; later calls reuse the same activity.
        if (a == null) {
            // home tour already finished
            RuntimeEnvironment.getApplication().getSharedPreferences("Sharedprefs", 0).edit().putInt("TapTargetHomeScreen", 1).commit();
            a = Robolectric.buildActivity(Text1.class).setup().get();
        }
        // Going Home and back to Recent makes the list pick up rows inserted since it was last
        // shown.
        a.findViewById(R.id.bottom_nav_home).performClick();
        idle();
        a.findViewById(R.id.bottom_nav_recent).performClick();
        idle();
        rv = a.findViewById(R.id.recent_recycler_view);
    }

    View row(int i) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so only rows on
        // screen can be read.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    // shown rows as "text|date", comma separated
    String rows() {
        idle();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            s.append(i > 0 ? "," : "").append(((TextView) row(i).findViewById(R.id.full_text_view)).getText())
                    .append('|').append(((TextView) row(i).findViewById(R.id.date_and_time_view)).getText());
        return s.toString();
    }

    void search(String q) {
        ((EditText) a.findViewById(R.id.recent_search)).setText(q);
        idle();
    }

    Dialog longPressAndPick(int item) {
        // The long press always targets the first shown row; the menu item is then found by ID on
        // the activity and the resulting dialog returned.
        row(0).performLongClick();
        a.findViewById(item).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsNotesNewestFirstOrEmptyLayout() {
        openRecent();
        // With no rows the empty layout shows and both the list and the search box are hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_layout_recent).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recent_search).getVisibility());
        db.insertData("old note about milk", 0, "01-Jan-2020");
        db.insertData(LONG, 0, TODAY);
        db.insertData("shopping list", 0, TODAY);
        db.rename("shopping list", "Groceries");
        openRecent();
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Newest insert comes first, a renamed note shows its name instead of its text, and
        // today's date reads "Today".
        assertEquals("Groceries|Today," + LONG.substring(0, 31) + "...|Today,old note about milk|01-Jan-2020", rows());
    }

    @Test
    public void searchByTextOrDate() {
        db.insertData("old note about milk", 0, "01-Jan-2020");
        db.insertData("call the bank", 0, TODAY);
        openRecent();
        search("milk");
        assertEquals("old note about milk|01-Jan-2020", rows());
        // "today" matches the shown label, not the stored date string; "jan-2020" matches part of
        // a date regardless of case.
        search("today");
        assertEquals("call the bank|Today", rows());
        search("jan-2020");
        assertEquals("old note about milk|01-Jan-2020", rows());
    }

    @Test
    public void tapOpensNoteInMainTextWhereItWasLeft() throws Exception {
        // a line break stored the way MainText's speak button stores it
        db.insertData("First part. \\n Second part.", 0, "01-Jan-2020");
        int id = db.getID("First part. \\n Second part.");
        // Sets the starting index to 12, which must come through to MainText and then
        // MainActivity.
        db.updateData(id, 12, "01-Jan-2020");
        openRecent();
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recent_yes).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        MainText m = Robolectric.buildActivity(MainText.class, i).setup().get();
        assertEquals("First part.\nSecond part.", ((EditText) m.findViewById(R.id.editText)).getText().toString());
        m.findViewById(R.id.speakTextBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertEquals(12, a.getSharedPreferences("Sharedprefs", 0).getInt("StartingIndex", 0));
        assertEquals(id, a.getSharedPreferences("Sharedprefs", 0).getInt("ID", 0));
        // MainText's database write runs on its own thread
        for (int t = 0; t < 100 && !db.getData().get(0).date_time.equals(TODAY); t++) Thread.sleep(50);
    }

    @Test
    public void longPressDeleteRenameAndSwipe() {
        db.insertData("alpha note", 0, "01-Jan-2020");
        db.insertData("beta note", 0, "01-Jan-2020");
        openRecent();
        // Choosing delete hides the row at once, before the answer; "No" brings it back and leaves
        // both rows in the table.
        Dialog d = longPressAndPick(R.id.delete_recent);
        assertEquals("alpha note|01-Jan-2020", rows());
        // back leaves the choice open
        d.onBackPressed();
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialog_recent_no).performClick();
        assertEquals("beta note|01-Jan-2020,alpha note|01-Jan-2020", rows());
        assertEquals(2, db.getData().size());
        // The first row is the newest, so "Yes" deletes beta.
        longPressAndPick(R.id.delete_recent).findViewById(R.id.dialog_recent_yes).performClick();
        assertEquals("alpha note|01-Jan-2020", rows());
        assertEquals("alpha note", db.getData().get(0).full_text);
        assertEquals(1, db.getData().size());

        d = longPressAndPick(R.id.rename_recent);
        // "Yes" with an empty name keeps the rename dialog open.
        d.findViewById(R.id.dialog_recent_yes).performClick();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.dialog_recent_edittext)).setText("Alpha");
        d.findViewById(R.id.dialog_recent_yes).performClick();
        assertFalse(d.isShowing());
        assertEquals("Alpha|01-Jan-2020", rows());
        assertEquals("Alpha", db.getData().get(0).name);

        swipeFirstRow();
        // A swipe removes the row from view before its confirmation is answered; "Yes" then
        // deletes it from the table.
        assertEquals("", rows());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recent_yes).performClick();
        assertTrue(db.getData().isEmpty());
    }

    void swipeFirstRow() {
        View item = row(0);
        // The touch runs along the row's vertical middle; ten moves of 30 px take it from x 10 to
        // x 310 to the right over 110 ms.
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int k = 1; k <= 10; k++)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 10 + k * 30, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 310, y, 0));
        idle();
    }

    @Test
    public void afterASearchEachRowActsOnItsOwnNote() {
        db.insertData("apple\npie", 0, "01-Jan-2020");
        db.insertData("banana", 0, "01-Jan-2020");
        db.insertData("cherry", 0, "01-Jan-2020");
        openRecent();
        // After filtering, positions point into the filtered list, so tapping row 0 opens the
        // apple note with its real line break kept.
        search("apple");
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recent_yes).performClick();
        assertEquals("apple\npie", a.getSharedPreferences("Sharedprefs", 0).getString("MainText", ""));
        Dialog d = longPressAndPick(R.id.rename_recent);
        ((EditText) d.findViewById(R.id.dialog_recent_edittext)).setText("Pie");
        d.findViewById(R.id.dialog_recent_yes).performClick();
        assertEquals("Pie|01-Jan-2020", rows());
        search("banana");
        longPressAndPick(R.id.delete_recent).findViewById(R.id.dialog_recent_yes).performClick();
        assertEquals("", rows());
        search("");
        assertEquals("cherry|01-Jan-2020,Pie|01-Jan-2020", rows());
        // the new name of a note with a line break is stored
        openRecent();
        assertEquals("cherry|01-Jan-2020,Pie|01-Jan-2020", rows());
        search("pie");
        swipeFirstRow();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recent_yes).performClick();
        search("");
        assertEquals("cherry|01-Jan-2020", rows());
        assertEquals(1, db.getData().size());
        assertEquals("cherry", db.getData().get(0).full_text);
    }

    @Test
    public void previewAndSearchRules() {
        db.insertData("123456789012345678901234567890", 0, "02-Feb-2021");
        db.insertData("two\nlines \\nhere", 0, "01-Jan-2020");
        db.insertData("Milk and BREAD", 0, TODAY);
        openRecent();
        // A real line break and a literal "\n" both show as a single space: "two\nlines \nhere"
        // previews as "two lines here".
        assertEquals("Milk and BREAD|Today,two lines here|01-Jan-2020,123456789012345678901234567890|02-Feb-2021", rows());
        search("bREAD");
        assertEquals("Milk and BREAD|Today", rows());
        search("TODAY");
        assertEquals("Milk and BREAD|Today", rows());
        search("");
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void databaseHelperRules() {
        // getID gives -1 for text not stored, matches case exactly, and gives the first ID when
        // the same text is stored twice.
        assertEquals(-1, db.getID("same"));
        assertTrue(db.insertData("same", 0, "d1"));
        assertTrue(db.insertData("other", 0, "d2"));
        assertTrue(db.insertData("same", 0, "d3"));
        assertEquals(1, db.getID("same"));
        assertEquals(2, db.getID("other"));
        assertEquals(-1, db.getID("Same"));
        assertTrue(db.updateData(2, 7, "d4"));
        assertTrue(db.updateText(1, "changed", "d5"));
        // getData returns rows in ID order, oldest first, so index 1 is ID 2.
        List<UserDataModel> l = db.getData();
        assertEquals(7, l.get(1).startingIndex);
        assertEquals("d4", l.get(1).date_time);
        assertEquals("changed", l.get(0).full_text);
        assertEquals("d5", l.get(0).date_time);
        // deleteData returns how many rows it removed: 0 for an unknown ID, 1 for ID 2.
        assertEquals(0, (int) db.deleteData(99));
        assertEquals(3, db.getData().size());
        assertEquals(1, (int) db.deleteData(2));
        assertEquals(-1, db.getID("other"));
    }

    @Test
    public void renameOnFourColumnTable() {
        // A version 1 database with no name column is created before the helper first opens the
        // file.
        File f = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DATABASE_NAME);
        f.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
        old.execSQL("CREATE TABLE STORAGE_TABLE (ID INTEGER PRIMARY KEY AUTOINCREMENT, FULL_TEXT TEXT, IND INTEGER, DATE TEXT)");
        old.setVersion(1);
        old.close();
        assertTrue(db.insertData("kept note", 3, "01-Jan-2020"));
        // Recent reads the list first, then renames
        assertNull(db.getData().get(0).name);
        // Renaming on that table succeeds and leaves text and starting index as they were.
        assertTrue(db.rename("kept note", "Kept"));
        UserDataModel u = db.getData().get(0);
        assertEquals("Kept", u.name);
        assertEquals("kept note", u.full_text);
        assertEquals(3, u.startingIndex);
    }
}
