/*
 * Turns the image blobs stored in the database and in spreadsheets into bitmaps and back. Images
 * are written as PNG; decode reads any format BitmapFactory knows.
 */
package app.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BlobBitmapDecoder {

    /**
     * Decodes a blob into a bitmap; null when the blob is null, empty or does not decode.
     */
    public static Bitmap decode(byte[] blob) {
        if (blob == null || blob.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(blob, 0, blob.length);
    }

    /**
     * Encodes a bitmap as PNG bytes; null for a null bitmap.
     */
    public static byte[] encode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
