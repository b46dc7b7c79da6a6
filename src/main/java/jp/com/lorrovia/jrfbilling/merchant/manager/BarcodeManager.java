package jp.com.lorrovia.jrfbilling.merchant.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Barcode manager manages all parameters related to Barcode
 */

public class BarcodeManager {


    /**
     * @param data   data which need to be converted to QR
     * @param length size of QR Code
     * @return generated QR Bitmap object, or null if the data cannot be encoded
     * @throws WriterException if specific read to generate QR code is not possible
     */
    public static Bitmap generateBarcode(String data, int length) throws WriterException {
        Log.i("QRCodeGenerator: ", "Called");
        Bitmap bmp = null;
        BitMatrix result;

        try {
            // Width and height are both length, so the requested code is square. Null hints leave
            // encoding options at their defaults. An IllegalArgumentException yields null, but a
            // WriterException propagates to the caller.
            result = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, length, length, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            Log.e("QRCode-Generate-ERROR:", " " + iae.getMessage());
            return null;
        }
        // Sized from the matrix rather than from length, so the pixel array always matches what
        // was encoded.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            // Row-major layout, with pixel (x, y) at y * w + x. For example, with w = 200, pixel
            // (3, 2) lands at index 403.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride of w matches the row-major layout filled above.
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmp;
    }

    // Enable to QR Code to be read
    public static void ScanBarcode(Activity activity) {
        Log.i("QRCodeScanner: ", "Called");
        // The scan result is not returned here. It arrives in the activity's onActivityResult,
        // where IntentIntegrator.parseActivityResult can read it.
        IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
        intentIntegrator.initiateScan();
    }
}
