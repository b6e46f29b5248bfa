// Stand-in for ML Kit's com.google.mlkit.vision.text.latin.TextRecognizerOptions
// (com.google.mlkit:text-recognition): only the members the app calls. Latin script, which the
// stand-in recogniser reads with Tesseract's English data.
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
