// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (com.google.mlkit:vision-common,
// whose recogniser needs Android native code): only the members the app calls. It holds the
// bytes of the image file behind the URI.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputImage {
    private final byte[] bytes;

    private InputImage(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Reads the whole image file behind the URI; throws IOException when it cannot be read. */
    public static InputImage fromFilePath(Context context, Uri imageUri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        if (in == null) {
            throw new IOException("No se pudo abrir la imagen: " + imageUri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new InputImage(out.toByteArray());
        } finally {
            in.close();
        }
    }

    /** The encoded image (JPEG, PNG...) as read from the file. */
    public byte[] getBytes() {
        return bytes;
    }
}
