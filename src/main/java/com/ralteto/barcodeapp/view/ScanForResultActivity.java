/*
 * Scans a single barcode and hands its text back to the calling activity under the "scanResult"
 * extra, then finishes. onCreate sets up the torch toggle, reads the beep preference, and builds
 * the detector and CameraSource. It also registers a listener that stops the camera, beeps once
 * and calls returnResult with the barcode text after separator control characters are removed. The
 * camera starts in surfaceCreated once permission is granted and restarts in onResume through
 * restartScan, which opens a one-second window in which detections are ignored.
 */
package com.ralteto.barcodeapp.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import app.tools.CameraSource;

import com.ralteto.barcodeapppro.R;

public class ScanForResultActivity extends AppCompatActivity {

    private BarcodeDetector barcodeDetector;
    private SurfaceView cameraPreview;
    private CameraSource cameraSource;
    private boolean scanned;
    private MediaPlayer beepPlayer;
    private Detector.Processor<Barcode> detectionListener;
    private boolean cameraReady = false;
    private boolean beepEnabled;
    private long lastScanTime = 0;
    private boolean torchOn = false;
    private boolean resultSent = false;

    // ASCII separator control characters, removed from the returned result
    private static final String unitSeparator = Character.toString((char) 31);
    private static final String recordSeparator = Character.toString((char) 30);
    private static final String groupSeparator = Character.toString((char) 29);
    private static final String fileSeparator = Character.toString((char) 28);

    /**
     * Sets RESULT_OK on the parent when this activity is embedded in one, otherwise on itself, so
     * the caller receives the Intent either way; finish() then closes the scanner.
     */
    private void returnResult(String result) {
        final Intent intent = new Intent();
        intent.putExtra("scanResult", result);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Removes every character from 28 to 31 wherever it appears: "AB" + (char)29 + "12" becomes
     * "AB12". Null passes through unchanged, and a string made only of separators becomes empty.
     */
    private String stripSeparators(String input) {
        if(input == null) return input;

        return input.replace(groupSeparator, "")
                .replace(unitSeparator, "")
                .replace(recordSeparator, "")
                .replace(fileSeparator, "");
    }

    /**
     * Starts the camera on the new surface only when the permission check result equals
     * PERMISSION_GRANTED, and records in cameraReady for onResume that the surface exists;
     * failures are only printed.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            cameraReady = true;
            try {
                if(ContextCompat.checkSelfPermission(ScanForResultActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                    cameraSource.start(cameraPreview.getHolder());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    };

    /**
     * Alternates between torch and off on each call, tracked by torchOn rather than the toggle's
     * checked state.
     */
    private void toggleTorch() {
        if(!torchOn) {
            cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            torchOn = true;
        } else {
            cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            torchOn = false;
        }
    }

    /**
     * Clears the flags and stamps lastScanTime, so detections within the next 1000 ms are dropped;
     * the camera restarts only with the permission granted, and start errors are printed only.
     */
    private void restartScan() {
        scanned = false;
        resultSent = false;

        lastScanTime = System.currentTimeMillis();

        try {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                cameraSource.start(cameraPreview.getHolder());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests camera and flashlight access with code 200; the camera starts when a later
     * surfaceCreated or restartScan finds the permission granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestCameraPermissions() {
        final String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.FLASHLIGHT
        };
        requestPermissions(permissions, 200);
    }

    /**
     * Frees the camera and nulls the field, so pauseCamera and a repeated call do nothing.
     */
    public void releaseCamera() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * True on API 23 and above, where access has to be requested at runtime.
     */
    protected boolean needsPermissionRequest() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_for_result);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if(needsPermissionRequest()){
            requestCameraPermissions();
        }

        final ToggleButton toggleButton = findViewById(R.id.toggleFlashForScan);
        toggleButton.setText("Flash\n Off");

        toggleButton.setTextOff("Flash\n Off");
        toggleButton.setTextOn("Flash\n On");

        toggleButton.setOnCheckedChangeListener (new ToggleButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                toggleTorch();
            }
        });

        beepPlayer = MediaPlayer.create(this, R.raw.beep);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Beeping stays on when the "playBeepOnScan" preference has never been set.
        beepEnabled = preferences.getBoolean("playBeepOnScan", true);

        cameraPreview = findViewById(R.id.scanForResultPreview);

        cameraPreview.setZOrderMediaOverlay(true);

        barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .build();

        // Only a toast is shown when isOperational() returns false; setup continues.
        if (!barcodeDetector.isOperational()) {
            Toast.makeText(this, " unusabele", Toast.LENGTH_LONG).show();
        }

        // Back camera, 24 fps, continuous focus, a requested 1600x1024 preview and flash off; the
        // camera starts only in surfaceCreated or restartScan.
        CameraSource.Builder builder = new CameraSource.Builder(this, barcodeDetector);
        builder.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        builder.setRequestedFps(24.0f);
        builder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        builder.setRequestedPreviewSize(1600, 1024);
        builder.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cameraSource = builder.build();
        SurfaceHolder holder = cameraPreview.getHolder();
        holder.addCallback(surfaceCallback);

        detectionListener = new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    // ignore detections during the first second after a restart
                    if((System.currentTimeMillis() - lastScanTime) < 1000 ){
                        return;
                    }
                    scanned = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cameraSource.stop();
                        }
                    });

                    // Only the first accepted detection beeps and returns a result, even when more
                    // frames arrive before the camera stops, because returnResult finishes the
                    // activity and resultSent blocks repeats.
                    if(!resultSent) {
                        if (!beepPlayer.isPlaying() && beepEnabled) {
                            beepPlayer.start();
                        }
                        resultSent = true;

                        // Takes the raw value of the barcode at index 0 and strips the separator
                        // characters from it before returning it.
                        String scanResult = barcodes.valueAt(0).rawValue;
                        scanResult = stripSeparators(scanResult);

                        returnResult(scanResult);
                    }
                }
            }
        };

        barcodeDetector.setProcessor(detectionListener);
    }

    /**
     * release the camera
     */
    protected void onDestroy(){

        // Releases the beep player before the camera; nulling it keeps a second release from
        // running.
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }

        super.onDestroy();
        releaseCamera();
    }

    @Override
    public void onPause() {
        // Only stops the camera; onResume restarts it when cameraReady is set.
        super.onPause();
        pauseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only after surfaceCreated has run; the restart starts the camera once the
        // permission is granted.
        if(cameraReady) {
            restartScan();
        }
    }

    /**
     * Stops the camera without releasing it, so restartScan can start it again.
     */
    public void pauseCamera() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }
}
