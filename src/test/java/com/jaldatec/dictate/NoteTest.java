/*
 * Drives MainText under Robolectric through each start mode (typed note, camera, gallery, PDF,
 * unknown, or a note reopened from Recent). It checks what the screen shows, what lands in the
 * DatabaseHelper table and the "Sharedprefs" preferences, and which activity starts next. Each
 * test builds the activity, then plays the platform's part: answer settles permission requests,
 * receiveResult hands back picker, camera and cropper results, and idle advances the main looper
 * so delayed status changes fire. Database writes that MainText makes off the main thread are
 * polled with awaitRow. PDF tests write real files with pdf and reach the page-range dialog
 * through openPdf, which needs the activity's permission request still pending.
 */
package com.jaldatec.dictate;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the gallery test needs so
 * the words it draws can be read back from the image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so whatever the mode triggers on start (a permission
     * request, visible editor, nothing) is already in place on return.
     */
    private MainText start(String mode) {
        Intent intent = new Intent(app, MainText.class).putExtra("com.jaldatec.Dictate.MAINTEXT", mode);
        return Robolectric.buildActivity(MainText.class, intent).setup().get();
    }

    /**
     * Simulated time only moves here; posted delays such as the save status change wait until a
     * test calls this with enough milliseconds.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // Waits for the row the app's own thread writes.
    private void awaitRow(int id, String expected) throws InterruptedException {
        String found = null;
        // Up to 250 passes of 20 ms real sleep plus 10 ms looper time, roughly five seconds of
        // wall time, before failing with the last text seen.
        for (int i = 0; i < 250; i++) {
            // A fresh helper reads the whole table each pass, so rows written by another thread
            // are seen.
            for (UserDataModel row : new DatabaseHelper(app).getData()) {
                // found stays null while no row has this ID, so a missing row fails as null rather
                // than as a wrong text.
                if (row.ID == id) found = row.full_text;
            }
            if (expected.equals(found)) return;
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(expected, found);
    }

    // Answers the activity's last permission request as Android would.
    private void answer(Activity a, boolean granted) {
        // Only the most recent request is answered; assertNotNull fails the test when the activity
        // asked for nothing.
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertNotNull(req);
        // Every requested permission gets the same answer; the camera test builds a mixed result
        // array by hand instead.
        int[] results = new int[req.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Recording the answer on the application too keeps later permission checks consistent
        // with the callback.
        if (granted) shadowOf(app).grantPermissions(req.requestedPermissions);
        else shadowOf(app).denyPermissions(req.requestedPermissions);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    /**
     * One paragraph per argument, with a page break before each one after the first, so pdf("A",
     * "B", "C") gives a three-page file; every call overwrites the same doc.pdf in the cache
     * directory.
     */
    private File pdf(String... pages) throws Exception {
        File f = new File(app.getCacheDir(), "doc.pdf");
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(f));
        doc.open();
        for (int i = 0; i < pages.length; i++) {
            if (i > 0) doc.newPage();
            doc.add(new Paragraph(pages[i]));
        }
        doc.close();
        return f;
    }

    // Permission, picker and the picked file as the app asks for them; returns the page dialog.
    private Dialog openPdf(MainText a, File file) {
        // Grants whatever the PDF mode requested at start; the picker is only launched after that.
        answer(a, true);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("application/pdf", pick.getType());
        // The picked document comes back as a file: URI to the test's own file.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The page dialog must already be showing straight after the result, with no looper time
        // passed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void typedNoteShowsStatusSavesAndIsUpdated() throws Exception {
        // "Paste Button" mode opens an empty editor with the status line and save button hidden.
        MainText a = start("Paste Button");
        EditText edit = a.findViewById(R.id.editText);
        TextView status = a.findViewById(R.id.main_text_textview);
        Button save = a.findViewById(R.id.saveMainTextButton);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(View.GONE, save.getVisibility());

        // Each change sets the status to "Saving..."; the two idles show it turns to "Saved"
        // between 400 and 600 ms after the edit, together with the save button appearing.
        edit.setText("Buy milk today");
        assertEquals("Saving...", status.getText().toString());
        idle(400);
        assertEquals("Saving...", status.getText().toString());
        idle(200);
        assertEquals("Saved", status.getText().toString());
        assertEquals(View.VISIBLE, save.getVisibility());

        save.performClick();
        // Save asks for confirmation first; "No" closes the dialog and leaves the table empty.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to save this project?", text(ask, R.id.go_back_textView));
        assertEquals("No", text(ask, R.id.go_back_button2));
        ask.findViewById(R.id.go_back_button2).performClick();
        assertFalse(ask.isShowing());
        assertTrue(new DatabaseHelper(app).getData().isEmpty());

        save.performClick();
        ask = ShadowDialog.getLatestDialog();
        assertEquals("Yes", text(ask, R.id.go_back_button1));
        // "Yes" inserts one row dated today in dd-MMM-yyyy form, then the status stays visible and
        // the save button hides again.
        ask.findViewById(R.id.go_back_button1).performClick();
        List<UserDataModel> rows = new DatabaseHelper(app).getData();
        assertEquals(1, rows.size());
        assertEquals("Buy milk today", rows.get(0).full_text);
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()), rows.get(0).date_time);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.GONE, save.getVisibility());
        int id = rows.get(0).ID;

        // Once the note has a row, edits update that same ID instead of inserting; this
        // 16-character append is written without leaving the screen, on another thread, hence
        // awaitRow.
        edit.append(" and fresh bread");
        awaitRow(id, "Buy milk today and fresh bread");
        // A change under 10 characters is written only when the screen is left.
        edit.append("!");
        // Back writes the pending short change to the existing row, keeps the row count at one and
        // starts Text1.
        a.onBackPressed();
        awaitRow(id, "Buy milk today and fresh bread!");
        assertEquals(1, new DatabaseHelper(app).getData().size());
        assertEquals(Text1.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void speakRefusesEmptyNoteElseHandsItToMainActivity() {
        MainText a = start("Paste Button");
        Button speak = a.findViewById(R.id.speakTextBtn);
        assertEquals(View.VISIBLE, speak.getVisibility());
        // An empty note opens an error dialog and starts no activity.
        speak.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Please enter your notes", text(d, R.id.TextView_errorfinder));
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.editText)).setText("First line\nsecond line");
        speak.performClick();
        SharedPreferences sp = app.getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
        assertEquals("First line \\n second line", sp.getString("MainText", null));
        // A note that never had a row goes to MainActivity with starting index 0 and ID -1; the -5
        // defaults show the keys were written.
        assertEquals(0, sp.getInt("StartingIndex", -5));
        assertEquals(-1, sp.getInt("ID", -5));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cameraAsksPermissionThenStartsCameraOrReturnsToText1() {
        MainText a = start("Camera Button");
        // Refusing sends the user back to Text1 with the message in the TOAST extra, which Text1
        // shows as a toast once created.
        answer(a, false);
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(Text1.class.getName(), back.getComponent().getClassName());
        assertEquals("Pemission Denied", back.getStringExtra("com.jaldatec.Dictate.TOAST"));
        Robolectric.buildActivity(Text1.class, back).setup();
        assertEquals("Pemission Denied", ShadowToast.getTextOfLatestToast());

        // the camera allowed but storage refused is refused too
        a = start("Camera Button");
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // Results follow request order, so this grants the camera and refuses storage; one refusal
        // is enough to go back.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Pemission Denied", shadowOf(a).getNextStartedActivity().getStringExtra("com.jaldatec.Dictate.TOAST"));

        a = start("Camera Button");
        req = shadowOf(a).getLastRequestedPermission();
        // Camera mode asks for the camera and storage together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, req.requestedPermissions);
        answer(a, true);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo goes on to the cropper from the place the camera was told to write it.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getParcelableExtra("crop_source"));
    }

    @Test
    public void galleryImageIsCroppedAndReadIntoTheEditor() throws Exception {
        // A 1000 by 260 white image with 90 px bold black text on a baseline at y 160 gives the
        // app large clear words to read.
        Bitmap bmp = Bitmap.createBitmap(1000, 260, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(90);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText("HELLO WORLD", 40, 160, paint);
        File png = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MainText a = start("Gallery Button");
        // Gallery mode asks only for storage.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        answer(a, true);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // Running the cropper with the app's crop intent yields a RESULT_OK result at once, which
        // is then handed back as the cropper's answer.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        EditText edit = a.findViewById(R.id.editText);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // contains, not equals, because the text read from an image may carry extra characters;
        // the message argument prints what was read.
        assertTrue(edit.getText().toString(), edit.getText().toString().contains("HELLO WORLD"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.speakTextBtn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressBarABC).getVisibility());
    }

    @Test
    public void pdfPagesAreExtractedIntoTheEditor() throws Exception {
        MainText a = start("PDF Button");
        Dialog d = openPdf(a, pdf("Page one", "Page two", "Page three"));
        Button select = d.findViewById(R.id.dialog_pdf_submit);
        // Select stays disabled until a valid range is entered.
        assertFalse(select.isEnabled());
        ((EditText) d.findViewById(R.id.dialog_pdf_from_page)).setText("2");
        ((EditText) d.findViewById(R.id.dialog_pdf_to_page)).setText("3");
        // From 2 to 3 lists each page, giving "2, 3".
        assertEquals("Selected Pages - 2, 3", text(d, R.id.dialog_pdf_selected_pages));
        assertTrue(select.isEnabled());
        select.performClick();
        assertFalse(d.isShowing());
        // Each chosen page's text is appended followed by a line break, and the dialog closes.
        assertEquals("Page two\nPage three\n", text(a, R.id.editText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.editText).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.speakTextBtn).getVisibility());
    }

    @Test
    public void unreadablePdfShowsErrorWithBack() throws Exception {
        // Bytes that are not a PDF make text extraction fail.
        File bad = new File(app.getCacheDir(), "bad.pdf");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a pdf".getBytes());
        }
        MainText a = start("PDF Button");
        Dialog d = openPdf(a, bad);
        // On failure the dialog switches to an error form: range fields and checkbox hidden,
        // submit relabelled "Back", which returns to Text1.
        assertEquals("Could not extract text from this file. Try using OCR", text(d, R.id.dialog_pdf_header));
        assertEquals(View.GONE, d.findViewById(R.id.dialog_pdf_from_page).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.dialog_pdf_checkbox).getVisibility());
        Button back = d.findViewById(R.id.dialog_pdf_submit);
        assertEquals("Back", back.getText().toString());
        back.performClick();
        assertEquals(Text1.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pdfPageRangeRefusalsAndAllPages() throws Exception {
        MainText a = start("PDF Button");
        Dialog d = openPdf(a, pdf("Alpha", "Beta", "Gamma"));
        EditText from = d.findViewById(R.id.dialog_pdf_from_page);
        EditText to = d.findViewById(R.id.dialog_pdf_to_page);
        CheckBox all = d.findViewById(R.id.dialog_pdf_checkbox);
        Button select = d.findViewById(R.id.dialog_pdf_submit);

        // The empty-field messages come from text changes, so each field is filled first and then
        // cleared.
        from.setText("1");
        from.setText("");
        assertEquals("From cannot be empty", text(d, R.id.dialog_pdf_selected_pages));
        to.setText("2");
        to.setText("");
        assertEquals("To cannot be empty", text(d, R.id.dialog_pdf_selected_pages));
        from.setText("2a");
        assertEquals("Please enter a numerical value", text(d, R.id.dialog_pdf_selected_pages));
        // From 1 to 1 is accepted: equal values pass the order check.
        to.setText("1");
        from.setText("1");
        assertTrue(select.isEnabled());
        // From 3 above To 1 is refused and disables Select; To 2 is still below From 3.
        from.setText("3");
        assertEquals("The \"To\" value must be greater than the \"From\" value", text(d, R.id.dialog_pdf_selected_pages));
        assertFalse(select.isEnabled());
        to.setText("2");
        assertEquals("The \"To\" value must be greater than the \"From\" value", text(d, R.id.dialog_pdf_selected_pages));
        // With three pages, 4 in either field is refused.
        from.setText("4");
        assertEquals("The page you have entered does not exist", text(d, R.id.dialog_pdf_selected_pages));
        to.setText("4");
        assertEquals("The page you have entered does not exist", text(d, R.id.dialog_pdf_selected_pages));
        assertFalse(select.isEnabled());
        // a refused page keeps Select off whichever field changes next
        from.setText("0");
        to.setText("2");
        assertFalse(select.isEnabled());
        // To 9 is past the last page, so Select stays off even with From 1.
        to.setText("9");
        from.setText("1");
        assertFalse(select.isEnabled());

        // All pages enables Select whatever the fields hold and hides them; unchecking brings the
        // fields back and their refusal with them.
        all.setChecked(true);
        assertTrue(select.isEnabled());
        assertEquals(View.GONE, from.getVisibility());
        all.setChecked(false);
        assertFalse(select.isEnabled());
        assertEquals(View.VISIBLE, from.getVisibility());
        all.setChecked(true);
        select.performClick();
        // All three pages arrive in order, each ending in a line break.
        assertEquals("Alpha\nBeta\nGamma\n", text(a, R.id.editText));
    }

    // The start extra picks the mode; a note opened from Recent wins over the home extra.
    @Test
    public void modeSwitch() throws Exception {
        // An unrecognised mode shows neither editor nor speak button, requests nothing and starts
        // nothing.
        MainText other = start("Something else");
        assertEquals(View.GONE, other.findViewById(R.id.editText).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.speakTextBtn).getVisibility());
        assertNull(shadowOf(other).getLastRequestedPermission());
        assertNull(shadowOf(other).getNextStartedActivity());

        DatabaseHelper db = new DatabaseHelper(app);
        // The note is stored in the escaped " \n " form, and its ID is looked up by that exact
        // text.
        db.insertData("Old \\n note", 0, "01-Jan-2024");
        int id = db.getID("Old \\n note");
        // These preferences match what Recent leaves before opening a note: text, starting index 3
        // and row ID.
        app.getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE).edit()
                .putString("MainText", "Old \\n note").putInt("StartingIndex", 3).putInt("ID", id).commit();
        Intent intent = new Intent(app, MainText.class)
                .putExtra("com.jaldatec.Dictate.MAINTEXT", "Camera Button")
                .putExtra("com.jaldatec.Dictate.MAINTEXT_FROM_RECENT", id);
        // The Recent extra takes priority over "Camera Button", so no permission is requested.
        MainText a = Robolectric.buildActivity(MainText.class, intent).setup().get();
        assertNull(shadowOf(a).getLastRequestedPermission());
        // The escaped break and its surrounding spaces turn back into one line break: "Old \n
        // note" shows as "Old" and "note" on two lines.
        assertEquals("Old\nnote", text(a, R.id.editText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.speakTextBtn).getVisibility());
        ((EditText) a.findViewById(R.id.editText)).append("!");
        // A reopened note already has a row, so editing never shows the save button.
        assertEquals(View.GONE, a.findViewById(R.id.saveMainTextButton).getVisibility());

        // Speak keeps the stored index and ID and writes the text back in escaped form, while the
        // row gets the editor's form with a real line break.
        a.findViewById(R.id.speakTextBtn).performClick();
        SharedPreferences sp = app.getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
        assertEquals(3, sp.getInt("StartingIndex", -5));
        assertEquals(id, sp.getInt("ID", -5));
        assertEquals("Old \\n note!", sp.getString("MainText", null));
        awaitRow(id, "Old\nnote!");
    }

}
