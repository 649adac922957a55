/*
 * Stand-in for the mobile barcode detection API: the barcode detector and its builder. Each frame
 * is decoded with ZXing: the NV21 luminance plane, a hybrid binarizer and a multi-format reader
 * trying hard over the common 1D and 2D formats. A frame that gives nothing is tried once more
 * turned a quarter, since a portrait screen shows the sensor's landscape frame on its side.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    /**
     * Builds a barcode detector; the context is accepted as the real API takes it.
     */
    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }

    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(
                BarcodeFormat.AZTEC, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF,
                BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E));
        reader.setHints(hints);
    }

    /**
     * ZXing needs no download, so the detector is always ready.
     */
    public boolean isOperational() {
        return true;
    }

    @Override
    protected synchronized SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
        SparseArray<Barcode> found = new SparseArray<>();
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            return found;
        }
        Result result = decode(nv21, width, height);
        if (result == null) {
            result = decode(rotate(nv21, width, height), height, width);
        }
        if (result != null) {
            found.put(0, new Barcode(result.getText(), result.getText()));
        }
        return found;
    }

    /**
     * Decodes the luminance plane of a frame; null when no barcode is found.
     */
    private Result decode(byte[] luminance, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                luminance, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Turns the luminance plane a quarter clockwise; the result is height wide and width high.
     */
    private static byte[] rotate(byte[] luminance, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + (height - 1 - y)] = luminance[y * width + x];
            }
        }
        return rotated;
    }
}
