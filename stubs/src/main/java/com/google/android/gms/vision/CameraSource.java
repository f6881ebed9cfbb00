// Stand-in for Google Play services' vision CameraSource (there is no camera here): between
// start(SurfaceHolder) and stop() it is the running camera, and a run shows it what the camera
// would see with the static showToCamera(Bitmap), or showToCamera(String), which first renders
// the text as a QR code. The frame goes to the detector given to the Builder, on the calling
// thread.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;

public class CameraSource {

    private static CameraSource running;

    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (CameraSource.class) {
            // The surfaceHolder is ignored and no camera permission is needed, where the library
            // opens the device camera and previews onto the surface.
            running = this;
        }
        return this;
    }

    public void stop() {
        synchronized (CameraSource.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * Puts frame in front of the running camera. Returns false, and nothing is detected, when no
     * camera is running.
     */
    public static boolean showToCamera(Bitmap frame) {
        CameraSource camera;
        synchronized (CameraSource.class) {
            camera = running;
        }
        if (camera == null) {
            return false;
        }
        camera.detector.receiveFrame(frame);
        return true;
    }

    /** Puts a QR code holding text, black on white, in front of the running camera. */
    public static boolean showToCamera(String text) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        } catch (WriterException e) {
            throw new IllegalArgumentException("cannot encode as QR code: " + text, e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return showToCamera(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    public static class Builder {

        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        /** There is no lens to focus; the setting has no effect. */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
