/*
 * Stand-in for the mobile barcode detection API: the generic detector base class (Detector),
 * with its nested processor interface (b_2, Detector.Processor) and detections holder (a_3,
 * Detector.Detections). A subclass decodes one frame in detect; receiveFrame is the entry point
 * the app's CameraSource calls for each preview frame and hands every result, empty or not, to
 * the processor set with a(processor).
 */
package b.b.b.a.k;

import android.util.SparseArray;

public abstract class a_2<T> {

    /**
     * Receives the detections of each frame; a() is called when the detector is released.
     */
    public interface b_2<T> {
        void a();

        void a(a_3<T> detections);
    }

    /**
     * The items found in one frame, keyed by detection id.
     */
    public static class a_3<T> {
        private final SparseArray<T> items;

        a_3(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> a() {
            return items;
        }
    }

    private b_2<T> processor;

    /**
     * Sets the processor that receives the detections of every frame.
     */
    public void a(b_2<T> processor) {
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
        b_2<T> target = processor;
        if (target != null) {
            target.a(new a_3<T>(items));
        }
    }

    /**
     * Releases the processor; no further detections are delivered.
     */
    public void release() {
        b_2<T> target = processor;
        processor = null;
        if (target != null) {
            target.a();
        }
    }
}
