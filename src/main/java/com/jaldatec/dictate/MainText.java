/*
 * Lets the user fill an editor with text by pasting, by taking or picking a photo that is cropped
 * and then read with on-device OCR, or by extracting a range of pages from a PDF, and then passes
 * the text on to be spoken. An intent extra picks how the screen starts: from home it carries a
 * mode string naming the source, and from recent it restores the text, starting index and database
 * ID from the "Sharedprefs" preferences that the speak button writes. An ID of -1 marks text not
 * yet in the database. The save dialog inserts the text and looks up its ID. After that, each
 * write path hands the current text to an UpdateData thread: large edits, the speak button, back,
 * pause and destroy. Picker paths check permissions first, and a missing grant sends a request
 * whose callback opens the picker. Picker results arrive in onActivityResult, which sends images
 * through the cropper and then to OCR.
 */
package com.jaldatec.dictate;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainText extends AppCompatActivity {

    /**
     * Database row of the current text, or -1 while the text is unsaved. It is set to -1 from
     * home, read from preferences on the recent path and replaced by db.getID after a save, and
     * every write path checks it against -1 before starting UpdateData.
     */
    int ID;
    Button speakBtn;
    ImageView imgView;
    ProgressBar progressBar;
    ProgressBar progressBar_check;
    EditText editText;
    Button errorFinder;
    TextView error;
    Dialog dialog, dialogPDF;
    /**
     * Editor contents captured on a speak tap, then rewritten into the escaped form that is stored
     * under "MainText".
     */
    String final_text;
    /**
     * Request codes that tell the callbacks apart: the two permission codes go to
     * onRequestPermissionsResult, and the three picker codes go to onActivityResult, which also
     * matches the cropper's own code.
     */
    private static final int CAM_REQUEST_CODE = 200;
    private static final int STORAGE_REQUEST_CODE = 400;
    private static final int IMAGE_PICK_GALLERY_CODE = 600;
    private static final int PDF_PICK_GALLERY_CODE = 700;
    private static final int IMAGE_PICK_CAMERA_CODE = 800;
    /**
     * The order of cameraPermission fixes the order of grantResults in the permission callback:
     * index 0 is the camera and index 1 is write storage.
     */
    String cameraPermission[], storagePermission[];
    /**
     * MediaStore entry created before the camera starts. The camera writes the photo there, and
     * onActivityResult crops from this field rather than from the returned intent.
     */
    Uri image_uri;
    /**
     * Source chosen on the home screen, or "Recent". It is read again after a storage grant to
     * choose between the PDF picker and the image picker.
     */
    String startMode="";
    /**
     * Intent extra keys. Their presence picks the start path, and the value under FROM_HOME is the
     * mode string.
     */
    String FROM_HOME = "com.jaldatec.Dictate.MAINTEXT";
    String FROM_RECENT = "com.jaldatec.Dictate.MAINTEXT_FROM_RECENT";
    /**
     * Texts for saveStatus. EMPTY_MESSAGE also fills the speak dialog when the editor is empty.
     */
    String SAVING_MESSAGE = "Saving...",SAVED_MESSAGE = "Saved", EMPTY_MESSAGE="Please enter your notes";
    /**
     * Text restored on the recent path, still in escaped form until recent() decodes it.
     */
    String recentText = "";
    /**
     * Text as of the last database write made by the length check. afterTextChanged compares only
     * lengths against it, not contents.
     */
    String text_in_box = "";
    TextView saveStatus;
    Dialog saveDialog;
    Button saveBtn;
    String TAG = "TAG";

    String array[], WTS[];
    /**
     * Saved to preferences with the text. It is 0 for new text and after a save, and it is read
     * back unchanged on the recent path.
     */
    int startingIndex;

    DatabaseHelper db;
    /**
     * Both handlers are built with the no-argument constructor while the activity is created on
     * the main thread, so runnables posted to them run on the UI thread and may touch views.
     */
    private Handler mainHandler = new Handler();
    /**
     * True from the first edit after a pause until the timeout fires. TYPING_TIMEOUT is the quiet
     * time in milliseconds before the status returns to saved.
     */
    boolean isTyping = false;
    final int TYPING_TIMEOUT = 500;
    final Handler timeoutHandler = new Handler();
    /**
     * Fires TYPING_TIMEOUT ms after the last edit, because onTextChanged removes and reposts it on
     * every change. It clears isTyping and shows SAVED_MESSAGE.
     */
    final Runnable typingTimeout = new Runnable() {
        @Override
        public void run() {
            isTyping = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveStatus.setText(SAVED_MESSAGE);
                }
            });
        }
    };

    /**
     * Called from onCreate before the text watcher is attached, so filling the editor here causes
     * no database write and no status change.
     */
    public void recent() {
        editText.setVisibility(View.VISIBLE);
        speakBtn.setVisibility(View.VISIBLE);
        // Reverses the encoding written by the speak button, with the spaces it adds.
        editText.setText(this.recentText.replace(" \\n ","\n"));
    }

    /**
     * Opens the camera only when both camera and storage are granted. Otherwise it requests both,
     * and the callback opens the camera on a full grant.
     */
    public void camera_button() {
        if (!checkCameraPermission()) {
            requestCameraPermission();
        } else {
            pickCamera();
        }
    }

    /**
     * Storage-gated like the gallery path. After a deferred grant, the callback checks startMode
     * so that the PDF picker opens instead of the image picker.
     */
    public void pdf_button(){
        if (!checkStoragePermission()) {
            requestStoragePermission();
        } else {
            pickGalleryPdf();
        }
    }

    /**
     * Image picker behind the storage permission. A deferred grant reaches pickGallery through
     * onRequestPermissionsResult.
     */
    public void gallery_button() {
        if (!checkStoragePermission()) {
            requestStoragePermission();
        } else {
            pickGallery();
        }
    }

    /**
     * Pasting needs no picker, only the empty editor and speak button made visible.
     */
    public void paste_button() {
        editText.setVisibility(View.VISIBLE);
        speakBtn.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_text);
        editText = findViewById(R.id.editText);
        imgView = findViewById(R.id.imageView6);
        speakBtn = findViewById(R.id.speakTextBtn);
        progressBar = findViewById(R.id.progressBarABC);
        saveStatus = findViewById(R.id.main_text_textview);
        saveBtn = findViewById(R.id.saveMainTextButton);
        dialogPDF = new Dialog(this);

        // Limit the text box height relative to the screen height
        DisplayMetrics d = getResources().getDisplayMetrics();
        int height = d.heightPixels;
        float dpi = getResources().getDisplayMetrics().density;
        // Converts the height to dp and scales it by 570/683.4286. For example, 2000 px at density
        // 2.5 is 800 dp, and 800 times 570 over 683.4286 is 667.22, which truncates to 667.
        int percentage_height = (int) (height/dpi*570/683.4286);
        // Converts back to pixels, rounding to nearest: 667 dp at density 2.5 is 1667.5, plus 0.5
        // gives 1668 px.
        int total_percent_height = (int) ((percentage_height*d.density) + 0.5);
        editText.setMaxHeight(total_percent_height);
        progressBar.setVisibility(View.GONE);
        dialog = new Dialog(this);
        saveDialog = new Dialog(this);
        // Shared by the save dialog and by UpdateData threads.
        db = new DatabaseHelper(this);

        cameraPermission = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        storagePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // ************ SHIFT FROM HOME PAGE ******************
        if (getIntent().hasExtra(FROM_HOME)){
            // ID -1 marks the text as unsaved. The status is hidden until a save makes it visible.
            startMode = getIntent().getExtras().getString(FROM_HOME);
            ID = -1;
            startingIndex = 0;
            saveStatus.setVisibility(View.GONE);
        }

        // ************ SHIFT FROM RECENT ******************
        if (getIntent().hasExtra(FROM_RECENT)){
            // Reads what the speak button stored, with defaults of empty text, index 0 and ID -1
            // for missing keys. If both extras are present, this block runs second, so the recent
            // path wins.
            SharedPreferences sp = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
            this.startMode="Recent";
            this.recentText = sp.getString("MainText", "");

            startingIndex = sp.getInt("StartingIndex", 0);
            ID = sp.getInt("ID", -1);
        }
        // startMode picks how the screen starts. Any value not listed, including the initial "",
        // leaves the editor and speak button in their layout state.
        switch(startMode){
            case "Paste Button":
                paste_button();
                break;
            case "Gallery Button":
                gallery_button();
                break;
            case "Camera Button":
                camera_button();
                break;
            case "Recent":
                recent();
                break;
            case "PDF Button":
                pdf_button();
                break;
        }

        // On an empty editor this only shows the error dialog. Otherwise it stores the text, index
        // and ID in preferences, writes a saved project to the database and opens MainActivity.
        speakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final_text = String.valueOf(editText.getText());

                boolean toastMessage = false;
                // Length is checked without trimming, so text made only of whitespace counts as
                // non-empty and is passed on.
                if (final_text.length() == 0) {
                    toastMessage = true;
                }
                dialog.setContentView(R.layout.main_text_error_finder);
                progressBar_check = dialog.findViewById(R.id.progressBar_check);

                error = dialog.findViewById(R.id.TextView_errorfinder);

                errorFinder = dialog.findViewById(R.id.error_finder_button);


                if (toastMessage) {
                    progressBar_check.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    error.setText(EMPTY_MESSAGE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                } else {
                    progressBar_check.setProgress(100);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    // Newlines are handed on as a literal backslash-n with a space on each side,
                    // and recent() turns the backslash-n and its spaces back into a newline, so
                    // "a" newline "b" is handed on as "a \n b" and comes back unchanged.
                    final_text = final_text.replace("\n"," \\n ");

                    // Same file and keys that the recent path reads in onCreate. apply() updates
                    // the in-memory values at once and writes to disk in the background.
                    SharedPreferences sp = getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("MainText", final_text);
                    editor.putInt("StartingIndex", startingIndex);
                    editor.putInt("ID", ID);
                    editor.apply();
                    // The database copy gets the text as typed, the same form that onPause writes.
                    if (ID != -1 && editText.getText().toString().length()!=0) {
                        String textToPass = editText.getText().toString();
                        UpdateData obj = new UpdateData(ID, textToPass);
                        Thread newThread = new Thread(obj);
                        newThread.start();
                    }
                    // The intent carries no extras. The text and its state are left only in the
                    // preferences written above.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }


            }
        });


        // Rebuilds the confirm dialog from dialog_go_back on every tap, binding fresh views each
        // time.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.setContentView(R.layout.dialog_go_back);
                TextView header = saveDialog.findViewById(R.id.go_back_textView);
                CheckBox checkBox = saveDialog.findViewById(R.id.go_back_checkbox);
                Button no = saveDialog.findViewById(R.id.go_back_button1);
                Button yes = saveDialog.findViewById(R.id.go_back_button2);
                LinearLayout progressBar = saveDialog.findViewById(R.id.go_back_progressBar);
                LinearLayout buttons = saveDialog.findViewById(R.id.dialog_buttons);

                header.setText("Do you want to save this project?");
                // Labels are set crosswise: the view held in no reads "Yes" and saves, while the
                // view held in yes reads "No" and only dismisses.
                no.setText("Yes");
                yes.setText("No");

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date currentTime = Calendar.getInstance().getTime();
                        // Pattern gives day, month abbreviation in the default locale, and
                        // four-digit year.
                        String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentTime);

                        // The snackbar reports whether the insert succeeded, but the steps after
                        // it run in either case.
                        boolean insertData = db.insertData(editText.getText().toString(), 0 , date);

                        if (insertData){
                            Snackbar.make(findViewById(android.R.id.content), SAVED_MESSAGE, Snackbar.LENGTH_SHORT).show();
                        }
                        else{
                            Snackbar.make(findViewById(android.R.id.content), "Unable to save", Snackbar.LENGTH_SHORT).show();
                        }

                        // The ID is looked up by the text just inserted, not returned by
                        // insertData. Once it is not -1, afterTextChanged stops toggling saveBtn
                        // and all write paths update this row.
                        ID = db.getID(editText.getText().toString());
                        startingIndex =0;
                        saveDialog.dismiss();
                        saveStatus.setVisibility(View.VISIBLE);
                        // Showing the status and hiding the button marks the text as saved.
                        // Another save tap is then only possible if the button is shown again.
                        saveBtn.setVisibility(View.GONE);


                    }
                });

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDialog.dismiss();

                    }
                });
                saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The animation style must be set on the window attributes before show() for it to
                // apply to this showing.
                saveDialog.getWindow().getAttributes().windowAnimations =
                        android.R.style.Animation_Dialog;
                saveDialog.show();


            }
        });

        // Lets the editor scroll its own content when it sits inside a scrolling parent.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Set on every event of the gesture, so the parent cannot take over a drag meant
                // for the editor.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                // ACTION_MASK drops the pointer index bits, so ACTION_UP matches during
                // multi-touch too.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_UP:

                        // Released on finger up so the parent can handle the next gesture.
                        v.getParent().requestDisallowInterceptTouchEvent(false);

                        break;
                }

                // Returning false leaves the event to the editor's own handling, such as cursor
                // placement and selection.
                return false;
            }
        });

        // Taken after the start path has run, so text restored by recent() counts as already
        // written. The first length-triggered write then needs ten characters of change from it.
        text_in_box = editText.getText().toString();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancels the pending timeout so that only the last edit in a burst schedules the
                // return to SAVED_MESSAGE.
                timeoutHandler.removeCallbacks(typingTimeout);

                // Show the saving message while typing and switch back after a pause
                if(editText.getText().toString().trim().length() > 0 ){
                    timeoutHandler.postDelayed(typingTimeout, TYPING_TIMEOUT);

                    if (!isTyping)
                    {
                        isTyping = true;
                        saveStatus.setText(SAVING_MESSAGE);
                    }

                }
                else{
                    // Empty or whitespace-only text skips the timeout. afterTextChanged runs after
                    // this and replaces the status with EMPTY_MESSAGE when the text is truly
                    // empty, so whitespace-only text keeps SAVED_MESSAGE.
                    isTyping = false;
                    saveStatus.setText(SAVED_MESSAGE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                // Only unsaved text toggles the save button, showing it for non-empty text and
                // hiding it when cleared.
                if (ID == -1){
                    if(text.length() > 0){
                        saveBtn.setVisibility(View.VISIBLE);
                    }
                    else{
                        saveBtn.setVisibility(View.GONE);
                    }
                }
                if (text.length() == 0){
                    saveStatus.setText(EMPTY_MESSAGE);
                }

                // Writes when the length has moved by 10 or more from the snapshot. With a
                // 20-character snapshot, 29 characters writes nothing; 30 writes and the snapshot
                // becomes those 30 characters. Edits that keep the length nearly the same never
                // write here, and clearing the editor never writes.
                if (Math.abs(text.length() - text_in_box.length())>=10 && ID != -1 && editText.getText().toString().length()!=0){
                    UpdateData obj = new UpdateData(ID,text);
                    Thread newThread = new Thread(obj);
                    newThread.start();
                    text_in_box = text;
                }

            }
        });

    }


    /**
     * The progress bar stays up while the picker is open. onActivityResult hides it for any
     * result, cancel included.
     */
    private void pickGallery() {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_PICK_GALLERY_CODE);
    }

    private void pickGalleryPdf() {
        progressBar.setVisibility(View.VISIBLE);
        // CATEGORY_OPENABLE limits the choice to documents that can be opened as a stream, which
        // the PDF branch needs for openInputStream.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        startActivityForResult(intent, PDF_PICK_GALLERY_CODE);
    }

    private void pickCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Pic");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image to Text");

        // insert returns the URI of a new empty image entry, and the camera writes into it through
        // EXTRA_OUTPUT.
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        progressBar.setVisibility(View.VISIBLE);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        startActivityForResult(cameraIntent, IMAGE_PICK_CAMERA_CODE);
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, storagePermission, STORAGE_REQUEST_CODE);
    }

    private boolean checkStoragePermission() {
        // The gallery and PDF paths both gate on write storage alone.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == (PackageManager.PERMISSION_GRANTED);
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, cameraPermission, CAM_REQUEST_CODE);
    }

    /**
     * Both permissions must be granted. If either is missing, camera_button requests both again.
     */
    private boolean checkCameraPermission() {
        boolean result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == (PackageManager.PERMISSION_GRANTED);

        boolean result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == (PackageManager.PERMISSION_GRANTED);

        return result && result1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAM_REQUEST_CODE:
                // An empty grantResults means the request was cancelled, and nothing happens on
                // this screen.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted && writeStorageAccepted) {
                        pickCamera();

                    } else {
                        // A denial goes through ToastSender, which leaves for Text1 with the
                        // message.
                        ToastSender("Pemission Denied");

                    }
                }
                break;

            case STORAGE_REQUEST_CODE:
                if (grantResults.length > 0) {
                    // Only one permission is requested here, so index 0 is write storage.
                    boolean writeStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // A storage grant opens the picker of the button that asked for it.
                    if (writeStorageAccepted && startMode.equals("PDF Button")) {
                        pickGalleryPdf();
                    } else if (writeStorageAccepted) {
                        pickGallery();
                    } else {
                        ToastSender("Pemission Denied");
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Hidden before any checks, so it also clears when a picker is cancelled.
        progressBar.setVisibility(View.GONE);
        super.onActivityResult(requestCode, resultCode, data);

        // Picker branches need RESULT_OK. The crop result is checked below, outside this block,
        // because its failure arrives with its own result code.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_PICK_GALLERY_CODE) {
                // The cropper's result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE and is
                // handled further down.
                CropImage.activity(data.getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);

            }
            if (requestCode == IMAGE_PICK_CAMERA_CODE) {
                CropImage.activity(image_uri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);

            }
            if (requestCode == PDF_PICK_GALLERY_CODE) {
                // Any exception from opening the stream until show() lands in the catch, which
                // turns the dialog into a notice with only a Back button.
                InputStream is = null;
                try {


                    if (data != null) {
                        Uri uri = data.getData();
                        is = getContentResolver().openInputStream(uri);

                    }
                    // One-element arrays give the anonymous listeners below state they can change,
                    // because locals captured by inner classes must be effectively final.
                    String[] extractedText = {""};

                    // PdfReader parses the stream here, so a file it cannot read as a PDF throws
                    // and lands in the catch. pages bounds both fields.
                    PdfReader reader = new PdfReader(is);
                    int pages = reader.getNumberOfPages();

                    // -1 marks a bound as unset. Select is enabled only when both bounds are set
                    // with From no greater than To, or when the all-pages box is checked.
                    int[] fromPage = {-1};
                    int[] toPage = {-1};
                    // Turns true after extraction fails, switching the Select button into a Back
                    // button that opens Text1.
                    boolean[] close = {false};

                    dialogPDF.setContentView(R.layout.dialog_pdf_page);

                    EditText fromEdit = dialogPDF.findViewById(R.id.dialog_pdf_from_page);
                    EditText toEdit = dialogPDF.findViewById(R.id.dialog_pdf_to_page);
                    TextView selectedPages = dialogPDF.findViewById(R.id.dialog_pdf_selected_pages);
                    CheckBox checkBox = dialogPDF.findViewById(R.id.dialog_pdf_checkbox);
                    Button selectButton = dialogPDF.findViewById(R.id.dialog_pdf_submit);
                    selectButton.setEnabled(false);

                    // back1 styles the From field and back2 the To field. Each validation step
                    // restrokes one of them red or with the normal border and sets it again.
                    GradientDrawable back2 = new GradientDrawable();
                    back2.setCornerRadius(20);

                    GradientDrawable back1 = new GradientDrawable();
                    back1.setCornerRadius(20);

                    TextWatcher fromWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Each change disables Select until the range is found valid again.
                            selectButton.setEnabled(false);
                            try{
                                if (s.length() == 0){
                                    fromPage[0] = -1;
                                    selectedPages.setVisibility(View.VISIBLE);
                                    selectedPages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.deleteRed));
                                    selectedPages.setText("From cannot be empty");
                                    back1.setStroke(2,getResources().getColor(R.color.deleteRed));
                                    fromEdit.setBackground(back1);
                                }
                                else {
                                    // parseInt throws on non-digits or on values beyond int range.
                                    // The catch then runs and fromPage[0] is unset.
                                    fromPage[0] = Integer.parseInt(String.valueOf(s));
                                    // Pages are 1-based, so any value above the page count or
                                    // below 1 is rejected and unset.
                                    if (fromPage[0] > pages || fromPage[0] < 1){
                                        fromPage[0] = -1;
                                        selectedPages.setVisibility(View.VISIBLE);
                                        selectedPages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.deleteRed));
                                        selectedPages.setText("The page you have entered does not exist");
                                        back1.setStroke(2,getResources().getColor(R.color.deleteRed));


                                        fromEdit.setBackground(back1);

                                    }
                                    else{
                                        selectedPages.setVisibility(View.VISIBLE);
                                        selectedPages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dialog_grey_text));

                                        back1.setStroke(2,getResources().getColor(R.color.edittext_border));
                                        fromEdit.setBackground(back1);


                                        // With To unset, no range can be shown yet, so the summary
                                        // line is hidden.
                                        if(toPage[0] == -1){
                                            selectedPages.setVisibility(View.GONE);
                                        }
                                        else if (toPage[0]<fromPage[0]){

                                            selectedPages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.deleteRed));
                                            selectedPages.setText("The \"To\" value must be greater than the \"From\" value");
                                            back2.setStroke(2,getResources().getColor(R.color.deleteRed));
                                            toEdit.setBackground(back2);

                                            back1.setStroke(2,getResources().getColor(R.color.deleteRed));
                                            fromEdit.setBackground(back1);
                                        }
                                        else{
                                            selectButton.setEnabled(true);

                                            back1.setStroke(2,getResources().getColor(R.color.edittext_border));
                                            fromEdit.setBackground(back1);

                                            back2.setStroke(2,getResources().getColor(R.color.edittext_border));
                                            toEdit.setBackground(back2);

                                            // Lists every page in the range, separated by commas.
                                            // For example, 2 to 4 gives "Selected Pages - 2, 3,
                                            // 4".
                                            String selectText = "Selected Pages - ";
                                            for (int i=fromPage[0];i<=toPage[0];i++){
                                                if (i == toPage[0]){
                                                    selectText += i;
                                                }
                                                else{
                                                    selectText += i+ ", ";
                                                }

                                            }
                                            selectedPages.setText(selectText);
                                            selectButton.setEnabled(true);
                                        }
                                    }

                                }
                            }
                            catch (Exception e){
                                // Marks From unset and red. The summary text changes, but its
                                // visibility is left as it was.
                                System.out.println(e.toString());
                                fromPage[0] = -1;

                                selectedPages.setText("Please enter a numerical value");
                                selectedPages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.deleteRed));

                                back1.setStroke(2,getResources().getColor(R.color.deleteRed));
                                fromEdit.setBackground(back1);
                                selectButton.setEnabled(false);

                            }

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    };
                    fromEdit.addTextChangedListener(fromWatcher);

                    TextWatcher toWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Each change disables Select until the range is found valid again.
                            selectButton.setEnabled(false);
                            try{
                                if (s.length() == 0){
                                    toPage[0] = -1;
                                    selectedPages.setVisibility(View.VISIBLE);
                                    selectedPages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.deleteRed));
                                    selectedPages.setText("To cannot be empty");
                                    back2.setStroke(2,getResources().getColor(R.color.deleteRed));
                                    toEdit.setBackground(back2);
                                }
                                else {
                                    // Same parsing rules as the From field. A failed parse unsets
                                    // toPage[0].
                                    toPage[0] = Integer.parseInt(String.valueOf(s));
                                    // Same bounds as From: values above the page count or below 1
                                    // are unset.
                                    if (toPage[0] > pages || toPage[0] < 1){
                                        toPage[0] = -1;
                                        selectedPages.setVisibility(View.VISIBLE);
                                        selectedPages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.deleteRed));
                                        selectedPages.setText("The page you have entered does not exist");

                                        back2.setStroke(2,getResources().getColor(R.color.deleteRed));
                                        toEdit.setBackground(back2);

                                    }
                                    else{
                                        selectedPages.setVisibility(View.VISIBLE);
                                        selectedPages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dialog_grey_text));

                                        back2.setStroke(2,getResources().getColor(R.color.edittext_border));
                                        toEdit.setBackground(back2);

                                        // Mirrors the From watcher: with From unset the summary is
                                        // hidden, and with both set the same order check runs.
                                        if(fromPage[0] == -1){
                                            selectedPages.setVisibility(View.GONE);
                                        }
                                        else if (toPage[0]<fromPage[0]){

                                            selectedPages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.deleteRed));
                                            selectedPages.setText("The \"To\" value must be greater than the \"From\" value");
                                            back1.setStroke(2,getResources().getColor(R.color.deleteRed));
                                            fromEdit.setBackground(back1);

                                            back2.setStroke(2,getResources().getColor(R.color.deleteRed));
                                            toEdit.setBackground(back2);
                                        }
                                        else{
                                            selectButton.setEnabled(true);

                                            back1.setStroke(2,getResources().getColor(R.color.edittext_border));
                                            fromEdit.setBackground(back1);

                                            back2.setStroke(2,getResources().getColor(R.color.edittext_border));
                                            toEdit.setBackground(back2);

                                            String selectText = "Selected Pages - ";
                                            for (int i=fromPage[0];i<=toPage[0];i++){
                                                if (i == toPage[0]){
                                                    selectText += i;
                                                }
                                                else{
                                                    selectText += i+ ", ";
                                                }

                                            }
                                            selectedPages.setText(selectText);
                                        }
                                    }

                                }
                            }
                            catch (Exception e){
                                // Marks To unset and red, as the From watcher does for its field.
                                toPage[0] = -1;

                                selectedPages.setText("Please enter a numerical value");
                                selectedPages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.deleteRed));

                                back2.setStroke(2,getResources().getColor(R.color.deleteRed));
                                toEdit.setBackground(back2);
                                selectButton.setEnabled(false);

                            }

                        }


                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    };

                    toEdit.addTextChangedListener(toWatcher);

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking the box selects every page and hides the fields, so Select
                            // is enabled without typed bounds.
                            if (isChecked) {
                                selectButton.setEnabled(true);
                                // PDF pages are numbered from 1
                                fromPage[0] = 1;
                                toPage[0] = pages;
                                fromEdit.setVisibility(View.GONE);
                                toEdit.setVisibility(View.GONE);
                                selectedPages.setVisibility(View.GONE);

                            } else {
                                fromEdit.setVisibility(View.VISIBLE);
                                toEdit.setVisibility(View.VISIBLE);
                                selectedPages.setVisibility(View.VISIBLE);
                                // Unchecking resets both bounds to -1 and disables Select. Text
                                // left in the fields is not parsed again until it is edited.
                                selectButton.setEnabled(false);
                                fromPage[0] = -1;
                                toPage[0] = -1;
                            }
                        }
                    });

                    selectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!close[0]){
                                // Converts the 1-based bounds to a 0-based loop index and back.
                                // From 2 to 4, i runs 1, 2, 3 and extracts pages 2, 3, 4, each
                                // trimmed and followed by a newline.
                                for (int i = fromPage[0]-1; i < toPage[0]; i++) {
                                    try {
                                    extractedText[0] += PdfTextExtractor.getTextFromPage(reader, i+1).trim() + "\n";
                                    }
                                    catch(Exception e){
                                        // On the first page that fails, the dialog becomes an
                                        // error notice, close[0] is set and the handler returns
                                        // without touching the editor.
                                        TextView header = dialogPDF.findViewById(R.id.dialog_pdf_header);
                                        header.setText("Could not extract text from the PDF. Try using OCR");
                                        fromEdit.setVisibility(View.GONE);
                                        toEdit.setVisibility(View.GONE);
                                        selectedPages.setVisibility(View.GONE);
                                        checkBox.setVisibility(View.GONE);
                                        selectButton.setEnabled(true);
                                        selectButton.setText("Back");
                                        close[0] = true;
                                        return;

                                    }
                                }
                                // The joined text replaces the editor contents. The text watcher
                                // runs, so for a saved project a change of ten or more characters
                                // is written to the database.
                                editText.setText(extractedText[0]);
                                editText.setVisibility(View.VISIBLE);
                                speakBtn.setVisibility(View.VISIBLE);
                                dialogPDF.dismiss();
                            }
                            else{
                                // Reached on the tap after a failure, when the button reads Back.
                                Intent intent = new Intent(getApplicationContext(), Text1.class);
                                startActivity(intent);
                            }
                            // Runs after a successful extraction or after the Back tap.
                            reader.close();

                        }
                    });

                    dialogPDF.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogPDF.getWindow().getAttributes().windowAnimations =
                            android.R.style.Animation_Dialog;
                    // The dialog cannot be cancelled, so its button is the only way out.
                    dialogPDF.setCancelable(false);
                    dialogPDF.show();
                } catch (Exception e) {
                    // Reuses the page dialog layout with the inputs hidden, keeping only the
                    // header and a Back button to Text1.
                    dialogPDF.setContentView(R.layout.dialog_pdf_page);
                    View gone1 = dialogPDF.findViewById(R.id.dialog_pdf_from_page),
                    gone2 = dialogPDF.findViewById(R.id.dialog_pdf_to_page),
                    gone3 = dialogPDF.findViewById(R.id.dialog_pdf_selected_pages),
                    gone4 = dialogPDF.findViewById(R.id.dialog_pdf_checkbox);
                    gone1.setVisibility(View.GONE);
                    gone2.setVisibility(View.GONE);
                    gone3.setVisibility(View.GONE);
                    gone4.setVisibility(View.GONE);

                    Button selectButton = dialogPDF.findViewById(R.id.dialog_pdf_submit);


                    TextView header = dialogPDF.findViewById(R.id.dialog_pdf_header);
                    header.setText("Could not extract text from this file. Try using OCR");
                    selectButton.setText("Back");
                    selectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), Text1.class);
                            startActivity(intent);
                        }
                    });

                    dialogPDF.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogPDF.getWindow().getAttributes().windowAnimations =
                            android.R.style.Animation_Dialog;
                    dialogPDF.setCancelable(false);
                    dialogPDF.show();
                }
            }

        }
        // Checked outside the RESULT_OK block because a crop error returns
        // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE instead.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                imgView.setImageURI(resultUri);

                // The bitmap is read back from the view's drawable, which relies on the ImageView
                // holding a BitmapDrawable after setImageURI.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imgView.getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();

                TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
                // isOperational is false when the on-device detector is not ready, and the user
                // then leaves through ToastSender.
                if (!textRecognizer.isOperational()) {
                    ToastSender("OCR failed");
                } else {
                    Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                    // detect returns blocks keyed by id. valueAt walks them by position and
                    // appends each block's text followed by a newline.
                    SparseArray<TextBlock> items = textRecognizer.detect(frame);
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i < items.size(); i++) {
                        TextBlock myItem = items.valueAt(i);
                        sb.append(myItem.getValue());
                        sb.append("\n");
                    }
                    editText.setText(sb.toString());
                    editText.setVisibility(View.VISIBLE);
                    speakBtn.setVisibility(View.VISIBLE);
                }
                // Frees the recognizer on both branches.
                textRecognizer.release();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                ToastSender("OCR Failed");
            }
        }
    }

    /**
     * Every failure path in this screen ends here: it shows the progress bar and opens Text1 with
     * the message under the TOAST extra key.
     */
    public void ToastSender(String s) {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(MainText.this, Text1.class);
        intent.putExtra("com.jaldatec.Dictate.TOAST", s);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {

        // The parent call runs first, then the save, then Text1 is started.
        super.onBackPressed();

        // Same write rule as onPause and onDestroy: only saved text that is not empty is written,
        // so emptying the editor never overwrites the stored text.
        if (ID != -1 && editText.getText().toString().length()!=0) {
            String textToPass = editText.getText().toString();
            UpdateData obj = new UpdateData(ID, textToPass);
            Thread newThread = new Thread(obj);
            newThread.start();
        }

        else if (editText.getText().toString().length()==0){
            saveStatus.setText(EMPTY_MESSAGE);
        }




        Intent intent = new Intent(MainText.this, Text1.class);
        // Sets a slide transition around the switch to Text1.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        startActivity(intent);

    }

    @Override
    protected void onPause() {

        // Writes on every pause, so leaving the app keeps a saved project current.
        if (ID != -1 && editText.getText().toString().length()!=0) {
            String textToPass = editText.getText().toString();
            UpdateData obj = new UpdateData(ID, textToPass);
            Thread newThread = new Thread(obj);
            newThread.start();
        }

        else if (editText.getText().toString().length()==0){
            saveStatus.setText(EMPTY_MESSAGE);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Same write as onPause, made again when the activity is destroyed.
        if (ID != -1 && editText.getText().toString().length()!=0) {
            String textToPass = editText.getText().toString();
            UpdateData obj = new UpdateData(ID, textToPass);
            Thread newThread = new Thread(obj);
            newThread.start();
        }
        else if (editText.getText().toString().length()==0){
           saveStatus.setText(EMPTY_MESSAGE);
        }
        super.onDestroy();
    }

    /**
     * Holds id and text fixed at construction, so edits made later do not change what a running
     * thread writes. The date is taken when the thread runs.
     */
    class UpdateData implements Runnable{

        int id;
        String text;

        UpdateData(int id, String text){
            this.id = id;
            this.text = text;
        }

        @Override
        public void run() {
            Date currentTime = Calendar.getInstance().getTime();
            String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentTime);

            // Runs on the worker thread, keeping the database write off the UI thread. Threads are
            // not joined, so writes started close together, such as from onPause and then
            // onDestroy, can finish in either order.
            db.updateText(id,text,date);
        }
    }
}
