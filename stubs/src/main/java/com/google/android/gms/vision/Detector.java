// Stand-in for Google Play services' vision Detector (no camera or vision library here): finds
// items of type T in a camera frame and hands them to the processor the app set.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** The items found in one frame, keyed by an id per item. */
    protected abstract SparseArray<T> detect(Bitmap frame);

    /** Called by CameraSource with each frame it sees; the processor gets what was found. */
    void receiveFrame(Bitmap frame) {
        SparseArray<T> items = detect(frame);
        // With no processor the results are dropped, where the library throws
        // IllegalStateException.
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    public interface Processor<T> {

        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
