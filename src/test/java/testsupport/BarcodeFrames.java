package testsupport;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Camera frames for the scanning screens: the device's part under Robolectric. */
public final class BarcodeFrames {

    /** The preview size the shadow camera gives for the screens' requested size. */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private BarcodeFrames() {
    }

    /** An NV21 preview frame showing the text as a barcode of the given format, dark on light. */
    public static byte[] frame(BarcodeFormat format, String text) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, WIDTH - 80, HEIGHT - 80);
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int mx = x - (WIDTH - matrix.getWidth()) / 2;
                int my = y - (HEIGHT - matrix.getHeight()) / 2;
                boolean dark = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight()
                        && matrix.get(mx, my);
                nv21[y * WIDTH + x] = (byte) (dark ? 16 : 235);
            }
        }
        return nv21;
    }

    /** The camera that a screen's CameraSource (held in the named field) has open, or null. */
    public static Camera camera(Object screen, String cameraSourceField) throws Exception {
        Object source = read(screen, cameraSourceField);
        return source == null ? null : (Camera) read(source, "camera");
    }

    /** Hands a frame to the preview callback of the screen's open camera. */
    public static void deliver(Object screen, String cameraSourceField, byte[] frame) throws Exception {
        Shadows.shadowOf(camera(screen, cameraSourceField)).invokePreviewCallback(frame);
    }

    private static Object read(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
