// Stand-in for play-services-vision's com.google.android.gms.vision.Frame
// (com.google.android.gms:play-services-vision, not served): only the members the app calls,
// a bitmap to look for barcodes in.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private Bitmap bitmap;

    private Frame() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
