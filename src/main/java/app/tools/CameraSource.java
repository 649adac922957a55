/*
 * Runs the device camera for the scanner screens and feeds its preview frames to a barcode
 * detector. The Builder keeps the wanted facing, frame rate, focus mode, preview size and flash
 * mode; start opens the camera with that facing (the first camera when none has it), applies
 * each setting the camera supports, previews on the given holder and hands every NV21 preview
 * frame with its width and height to the detector, on the thread that delivers preview
 * callbacks. stop closes the camera so a later start can open it again; release also releases
 * the detector.
 */
package app.tools;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;

import java.io.IOException;
import java.util.List;

public class CameraSource {

    /**
     * Collects the camera settings; build() makes the CameraSource without opening the camera.
     */
    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(context, detector);
        }

        /** Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1). */
        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        /** A Camera.Parameters FOCUS_MODE_ value; ignored when the camera lacks it. */
        public Builder setFocusMode(String focusMode) {
            source.focusMode = focusMode;
            return this;
        }

        /** The wanted preview size; the supported size closest to it is used. */
        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        /** A Camera.Parameters FLASH_MODE_ value; ignored when the camera lacks it. */
        public Builder setFlashMode(String flashMode) {
            source.flashMode = flashMode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    private final Context context;
    private final Detector<?> detector;
    private final Object lock = new Object();

    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private float requestedFps = 30.0f;
    private String focusMode;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private String flashMode;

    private Camera camera;
    private int previewWidth;
    private int previewHeight;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Opens the camera and starts the preview on the holder; does nothing when already started.
     *
     * @throws IOException when the camera cannot be opened or cannot preview on the holder.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (lock) {
            if (camera != null) {
                return this;
            }
            int cameraId = findCameraId(facing);
            Camera opened;
            try {
                opened = Camera.open(cameraId);
            } catch (RuntimeException e) {
                throw new IOException("Could not open camera " + cameraId, e);
            }
            try {
                configure(opened, cameraId);
                opened.setPreviewDisplay(holder);
                opened.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera frameCamera) {
                        detector.receiveFrame(data, previewWidth, previewHeight);
                    }
                });
                opened.startPreview();
            } catch (IOException e) {
                opened.release();
                throw e;
            } catch (RuntimeException e) {
                opened.release();
                throw new IOException("Could not start the camera preview", e);
            }
            camera = opened;
            return this;
        }
    }

    /**
     * Stops the preview and closes the camera; start can open it again.
     */
    public void stop() {
        synchronized (lock) {
            if (camera == null) {
                return;
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Stops the camera and releases the detector; this source is not used again.
     */
    public void release() {
        synchronized (lock) {
            stop();
            detector.release();
        }
    }

    /**
     * Switches the flash of the running camera, for example to FLASH_MODE_TORCH. The mode is
     * kept for later starts either way.
     *
     * @return true when the running camera supports the mode and it was applied.
     */
    public boolean setFlashMode(String mode) {
        synchronized (lock) {
            flashMode = mode;
            if (camera == null || mode == null) {
                return false;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> supported = parameters.getSupportedFlashModes();
            if (supported == null || !supported.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            return true;
        }
    }

    /**
     * The id of the first camera with the wanted facing, or 0 when none has it.
     */
    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Applies the wanted settings the camera supports and reads back the preview size in use.
     */
    private void configure(Camera opened, int cameraId) {
        Camera.Parameters parameters = opened.getParameters();

        Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (isSupported(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (isSupported(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        opened.setParameters(parameters);

        Camera.Size inUse = opened.getParameters().getPreviewSize();
        previewWidth = inUse.width;
        previewHeight = inUse.height;

        if (cameraId < Camera.getNumberOfCameras()) {
            opened.setDisplayOrientation(displayOrientation(cameraId));
        }
    }

    private static boolean isSupported(List<String> supported, String mode) {
        return mode != null && supported != null && supported.contains(mode);
    }

    /**
     * The supported preview size nearest the requested one, by summed width and height distance.
     */
    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - requestedWidth)
                        + Math.abs(size.height - requestedHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * The supported fps range (scaled by 1000) whose ends lie nearest the requested rate.
     */
    private int[] closestFpsRange(List<int[]> ranges) {
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * The preview rotation that shows the camera image upright on the current display.
     */
    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
