// Stand-in for play-services-vision's com.google.android.gms.vision.barcode.BarcodeDetector
// (com.google.android.gms:play-services-vision, not served): only the members the app calls.
// It decodes the frame's bitmap for real with ZXing core (com.google.zxing:core), 1D and 2D
// formats alike.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector {
    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    /**
     * Returns the barcodes found in the frame's bitmap, keyed 0, 1, ... in the order ZXing finds
     * them; empty when there is none or no bitmap. Only ALL_FORMATS is asked for by the app, so
     * every format ZXing reads is tried.
     */
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null) {
            return barcodes;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result[] results = new GenericMultipleBarcodeReader(reader)
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (int i = 0; i < results.length; i++) {
                barcodes.put(i, new Barcode(results[i].getText()));
            }
        } catch (NotFoundException e) {
            // no barcode in the picture
        }
        return barcodes;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
