/*
 * Stand-in for the mobile barcode detection API: the generic detector base class, with its nested
 * processor interface and detections holder. A subclass decodes one frame in detect; receiveFrame
 * is the entry point the app's CameraSource calls for each preview frame and hands every result,
 * empty or not, to the processor set with setProcessor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    /**
     * Receives the detections of each frame; release is called when the detector is released.
     */
    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    /**
     * The items found in one frame, keyed by detection id.
     */
    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    private Processor<T> processor;

    /**
     * Sets the processor that receives the detections of every frame.
     */
    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * Decodes one NV21 frame; returns an empty array when nothing is found.
     */
    protected abstract SparseArray<T> detect(byte[] nv21, int width, int height);

    /**
     * Frame entry point: detects in the frame and hands the result to the processor, if any.
     */
    public void receiveFrame(byte[] nv21, int width, int height) {
        SparseArray<T> items = detect(nv21, width, height);
        Processor<T> target = processor;
        if (target != null) {
            target.receiveDetections(new Detections<T>(items));
        }
    }

    /**
     * Releases the processor; no further detections are delivered.
     */
    public void release() {
        Processor<T> target = processor;
        processor = null;
        if (target != null) {
            target.release();
        }
    }
}
