// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognition
// (com.google.mlkit:text-recognition): only the members the app calls.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
