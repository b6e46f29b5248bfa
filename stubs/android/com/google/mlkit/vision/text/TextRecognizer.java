// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognizer
// (com.google.mlkit:text-recognition, whose recogniser runs Android native code that cannot run
// here): only the members the app calls. It reads the text for real by handing the image to the
// Tesseract OCR program (Debian package tesseract-ocr, command "tesseract", on x86 and Arm; another
// program can be named with the system property "ocr.tesseract"). As with ML Kit, the work runs off
// the main thread and the Task's listeners are called on the main thread. Without the program, or
// when it fails, the Task fails and no text is given.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TextRecognizer {

    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        Thread worker = new Thread(() -> {
            try {
                source.setResult(new Text(recognize(image.getBytes())));
            } catch (Exception e) {
                source.setException(e);
            }
        }, "TextRecognizer");
        worker.start();
        return source.getTask();
    }

    /** Runs "tesseract <image> stdout" and returns what it printed, without the final newlines. */
    private static String recognize(byte[] imageBytes) throws IOException, InterruptedException {
        File imageFile = File.createTempFile("ocr", ".img");
        try {
            Files.write(imageFile.toPath(), imageBytes);
            Process process = new ProcessBuilder(
                    System.getProperty("ocr.tesseract", "tesseract"), imageFile.getAbsolutePath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("tesseract terminó con código " + exit);
            }
            return out.toString(StandardCharsets.UTF_8.name()).replaceAll("[\\s\\f]+$", "");
        } finally {
            imageFile.delete();
        }
    }
}
