/*
 * Builds a text of app, OS, device, install ID, push token and connectivity, plus an optional
 * extra line, encodes it as a QR code, draws it into the image inside box and shows box. If
 * encoding fails the error is logged and box keeps its visibility; hideBugQrCode hides it again.
 */
package com.melvabex.orderalert.library.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.local.DeviceInfo;

/**
 * Shows a QR code of the device and app details on an error page, for the support desk to scan.
 */
public class BugQrCodeHelper {

    /**
     * Width and height in pixels of both the QR matrix and the bitmap, so pixels holds 300 * 300 =
     * 90000 entries.
     */
    private static final int SIZE = 300;

    public static void showBugQrCode(Activity activity, View box, String extra) {
        DeviceInfo info = AOrderAlertApplication.getInstance().getDeviceInfo();
        // A null extra adds no line, so the text ends with the connectivity line.
        String text = "app: " + activity.getPackageName() + " " + info.getAppVersion()
                + "\nos: " + info.getOs() + " " + info.getOsVersion() + " (" + Build.VERSION.SDK_INT + ")"
                + "\ndevice: " + info.getDevice() + "\nid: " + info.getUnis()
                + "\nfcm: " + info.getFcmToken()
                + "\nconnectivity: " + AOrderAlertApplication.getConnectivity(activity)
                + (extra != null ? "\n" + extra : "");
        try {
            // encode scales the code to fill the 300 by 300 size it is given.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Row-major index: the point x = 5, y = 2 lands at 2 * 300 + 5 = 605;
                    // BitMatrix.get takes x first.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 keeps the opaque black and white exactly as given.
            Bitmap bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
            ((ImageView) box.findViewById(R.id.bug_qr_code_image)).setImageBitmap(bitmap);
            box.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            // Only WriterException is caught, and box is left as it was.
            Log.e("OA BugQrCodeHelper", e.toString());
        }
    }

    public static void hideBugQrCode(View box) {
        box.setVisibility(View.GONE);
    }
}
