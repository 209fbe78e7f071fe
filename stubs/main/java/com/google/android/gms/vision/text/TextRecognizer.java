// Stand-in for Mobile Vision's TextRecognizer: runs Tesseract on the frame's bitmap.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {

    private final Context context;

    private TextRecognizer(Context context) {
        this.context = context;
    }

    /**
     * True only when a tesseract program starts and exits with status 0, not when Mobile Vision's
     * on-device model is ready.
     */
    public boolean isOperational() {
        try {
            Process process = new ProcessBuilder("tesseract", "--version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Blocks are the blank-line-separated paragraphs of Tesseract's English output, trimmed and
     * keyed 0, 1, 2 and so on, and carry no positions, so any I/O failure or interrupt gives an
     * empty array rather than an exception.
     */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File image = null;
        try {
            image = File.createTempFile("ocr", ".png", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "eng", "--psm", "6")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text;
            try (InputStream in = process.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            process.waitFor();
            for (String paragraph : text.split("\\n\\s*\\n")) {
                if (!paragraph.trim().isEmpty()) {
                    blocks.put(blocks.size(), new TextBlock(paragraph.trim()));
                }
            }
        } catch (IOException | InterruptedException e) {
            return blocks;
        } finally {
            if (image != null) {
                image.delete();
            }
        }
        return blocks;
    }

    // Each detect() runs Tesseract as a process of its own, so nothing stays open to release.
    public void release() {
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}
