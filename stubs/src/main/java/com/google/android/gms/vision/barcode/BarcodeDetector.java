// Stand-in for Google Play services' vision BarcodeDetector (no vision library here): finds a QR
// code in a camera frame with ZXing's QR reader. Only QR codes are read, and only when the
// formats asked for include Barcode.QR_CODE (or none were asked for, meaning all).
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class BarcodeDetector extends Detector<Barcode> {

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    protected SparseArray<Barcode> detect(Bitmap frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        if (formats != 0 && (formats & Barcode.QR_CODE) == 0) {
            return found;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            // Only one QR code is read per frame, under key 0, where the library returns every
            // code found, each under its own id.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            found.put(0, new Barcode(Barcode.QR_CODE, result.getText()));
        } catch (ReaderException e) {
            // No readable QR code in this frame.
        }
        return found;
    }

    public static class Builder {

        private int formats;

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
