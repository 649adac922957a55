/*
 * Runs a portrait camera screen that scans one barcode at a time, shows its text, and lets the
 * user open that text as a link or save or update it as a stock item. onCreate builds the
 * detector, the CameraSource and a detection listener. The listener stops the camera, reveals the
 * Open and Save buttons and posts a ItemScannedCommand once per scan. The Scan button's restartScan
 * clears the flags and starts the camera again. Saving goes through a dialog that posts a
 * SaveRecordCommand, and updating posts a SearchCodeCommand, both on MediatorBus, where the
 * presenter is registered only between onResume and onPause.
 */
package com.ralteto.barcodeapp.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import app.events.MediatorBus;
import app.util.ViewUtils;
import app.db.ResultStore;
import app.command.ItemScannedCommand;
import app.command.SaveRecordCommand;
import app.command.SearchCodeCommand;
import app.model.StockItem;
import app.tools.CameraSource;
import app.tools.NumberParser;

import com.ralteto.barcodeapp.presenter.BarcodePresenter;
import com.ralteto.barcodeapppro.R;

import java.math.BigDecimal;

public class ScanActivity extends AppCompatActivity {

    /**
     * Checked with the player's playing state before each beep; this class keeps its initial true
     * value.
     */
    private boolean beepEnabled = true;

    /**
     * Result store opened in onCreate and onResume and closed in onPause; the presenter receives
     * it through setStore.
     */
    private ResultStore store;
    private Button saveResultButton;
    private BarcodePresenter presenter;
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    private SurfaceView cameraPreview;
    private MediaPlayer beepPlayer;
    private Button openButton;
    private Button scanButton;
    /**
     * True once a detection has been accepted; the Scan button restarts scanning only while it is
     * set.
     */
    private boolean scanned = false;
    /**
     * Set once surfaceCreated has run, so the preview surface exists; onResume restarts scanning
     * only when it is true, and the restart starts the camera once the permission is granted.
     */
    private boolean cameraReady = false;
    private Detector.Processor<Barcode> detectionListener;
    /**
     * Guards the beep and the ItemScannedCommand so they fire once per scan, even when further
     * detections arrive before cameraSource.stop runs on the UI thread.
     */
    private boolean resultSent = false;
    /**
     * Time of the last restartScan in milliseconds; starting at 0 means the first detection after
     * launch is never held back by the one-second window.
     */
    private long lastScanTime = 0;
    /**
     * Mirrors the flash mode last sent to the camera; toggleTorch flips on this flag, not on the
     * toggle's checked state.
     */
    private boolean torchOn = false;

    /**
     * Starts the camera on the new preview surface only when the permission check result equals
     * PERMISSION_GRANTED; otherwise the camera stays idle until a later restartScan. Start
     * failures are only printed, and onResume tries again.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            cameraReady = true;
            try {
                if(ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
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
    private TextView scanResultText;
    /**
     * Text of the last accepted barcode, shared by openUrl, the save dialog and the update event;
     * empty until the first scan.
     */
    private String scanResult = "";

    /**
     * Each call alternates between torch and off, so one toggle press turns the light on and the
     * next turns it off.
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

    private void openUrl() {
        try {
            Intent browserIntent;
            String url = scanResult;

            if(!url.startsWith("http") && url.startsWith("www")) {
                url = "http://"+url;
            }

            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            ViewUtils.showLongToast(getApplicationContext(), getString(R.string.notValidUrl));
        }
    }


    /**
     * Builds and shows the save dialog, then fills the code field with scanResult and sets the
     * field labels from preferences. The lookups come after show() because the dialog's views are
     * only available once it is shown.
     */
    private void showSaveDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getLayoutInflater().inflate(R.layout.save_dialog, null))
                .setPositiveButton(R.string.saveResult, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The item is built from every field before the code is checked, so a
                        // blank code simply discards it.
                        StockItem stokItem = new StockItem();

                        AlertDialog alertDialog = (AlertDialog) dialog;



                        EditText barcodeInput = alertDialog.findViewById(R.id.editResult);
                        EditText note = alertDialog.findViewById(R.id.editResultNote);
                        EditText note2 = alertDialog.findViewById(R.id.editResultNote2);
                        EditText price = alertDialog.findViewById(R.id.editResultPrice);
                        EditText buyingPrice = alertDialog.findViewById(R.id.editResultBuyingPrice);
                        EditText currentStock = alertDialog.findViewById(R.id.editCurrentStock);

                        stokItem.setCode(barcodeInput.getText().toString());
                        stokItem.setName(note.getText().toString());
                        stokItem.setNote2(note2.getText().toString());

                        // prices are stored in hundredths
                        int priceInt = NumberParser.parseDecimal(price.getText().toString())
                                .multiply(new BigDecimal(100)).intValue();

                        // For example, an input parsed as 12.345 becomes 1234.5, and intValue
                        // truncates it to 1234; the buying price below follows the same rule.
                        stokItem.setPrice(priceInt);

                        int buypriceInt = NumberParser.parseDecimal(buyingPrice.getText().toString())
                                .multiply(new BigDecimal(100)).intValue();

                        stokItem.setBuyingPrice(buypriceInt);

                        // Stock defaults to 0 when the field is not a whole number: "" or "2.5"
                        // make Integer.valueOf throw, and the catch leaves 0.
                        int stockMiktari = 0;
                        try {
                            stockMiktari = Integer.valueOf(currentStock.getText().toString());
                        } catch (Exception parseException) {
                        }

                        stokItem.setStock(stockMiktari);

                        // Only a code with at least one non-whitespace character is posted as a
                        // SaveRecordCommand; a blank one shows the saveInvalidInput toast and
                        // nothing is sent.
                        if (barcodeInput.getText() != null
                                && !barcodeInput.getText().toString().trim().isEmpty()) {
                            MediatorBus.instance.post(new SaveRecordCommand(stokItem));
                        } else {
                            ViewUtils.showLongToast(ScanActivity.this, getString(R.string.saveInvalidInput));
                        }

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        EditText barcodeInput = dialog.findViewById(R.id.editResult);
        barcodeInput.setText(scanResult);

        // Field labels, customizable through the preferences
        final TextView codeLabel = dialog.findViewById(R.id.textView);
        final TextView itemLabel = dialog.findViewById(R.id.textView2);
        final TextView priceLabel = dialog.findViewById(R.id.priceLabel);
        final TextView buyingPriceLabel = dialog.findViewById(R.id.buyingPriceLabel);
        final TextView note2Label = dialog.findViewById(R.id.note2Label);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ScanActivity.this);
        // Each label uses the user's preference string when one is stored, else the matching
        // string resource, inserted into a format string; the second note's label reads the
        // "customNote" key.
        String code = preferences.getString("customCode", getString(R.string.code));
        codeLabel.setText(String.format(getString(R.string.putItem), code));

        String item = preferences.getString("customItem", getString(R.string.item));
        itemLabel.setText(String.format(getString(R.string.putItem), item));

        String price = preferences.getString("customPrice", getString(R.string.price));
        priceLabel.setText(String.format(getString(R.string.putPrice), price));

        String buyingPrice = preferences.getString("customBuyingPrice", getString(R.string.stokAlisFiyati));
        buyingPriceLabel.setText(String.format(getString(R.string.putPrice), buyingPrice));

        String note2 = preferences.getString("customNote", getString(R.string.note2));
        note2Label.setText(String.format(getString(R.string.putNote2), note2));


    }

    /**
     * Clears both scan flags and stamps lastScanTime so detections in the next second are dropped.
     * It then starts the camera if the permission check passes and hides Open and Save until the
     * next result. A start exception is printed and swallowed, which also skips hiding the
     * buttons.
     */
    private void restartScan() {
        scanned = false;
        resultSent = false;

        // For example, after a restart at t=5000 ms a detection at 5600 is ignored (600 < 1000)
        // and one at 6100 is accepted.
        lastScanTime = System.currentTimeMillis();

        try {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                cameraSource.start(cameraPreview.getHolder());
            }
            openButton.setVisibility(View.INVISIBLE);
            saveResultButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The button label doubles as the save/update mode: the click handler in onCreate compares it
     * with the saveResult string to choose between the dialog and a SearchCodeCommand.
     */
    public void setSaveButtonText(boolean update) {
        if(update) {
            saveResultButton.setText(getString(R.string.guncelleResult));
        } else {
            saveResultButton.setText(getString(R.string.saveResult));
        }
    }

    /**
     * Asks for camera and flashlight access with request code 200. The camera then starts when a
     * later surfaceCreated or restartScan finds the permission granted.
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
     * Frees the camera and nulls the field, so pauseCamera and a repeated call do nothing
     * afterwards.
     */
    public void releaseCamera() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * True on API 23 and above, where camera access has to be requested at runtime.
     */
    protected boolean needsPermissionRequest() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The "stok" id comes from the launch extras on a fresh start and from the saved state on
        // re-creation; any non-null id puts the presenter in detail mode.
        final String id;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                id = null;
            } else {
                id = extras.getString("stok");
            }
        } else {
            id = (String) savedInstanceState.getSerializable("stok");
        }

        if(needsPermissionRequest()){
            requestCameraPermissions();
        }
        presenter = new BarcodePresenter(this);
        store = new ResultStore(this);
        store.open();
        presenter.setStore(store);
        if (id != null) {
            presenter.setDetailMode(true);
        }

        beepPlayer = MediaPlayer.create(this, R.raw.beep);
        cameraPreview = findViewById(R.id.cameraPreview2);

        cameraPreview.setZOrderMediaOverlay(true);


        barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .build();

        scanResultText = findViewById(R.id.scanText2);
        scanResultText.setMovementMethod(new ScrollingMovementMethod());

        // Only a toast is shown when isOperational() returns false; the camera and listener are still set up.
        if (!barcodeDetector.isOperational()) {
            Toast.makeText(this, " unusabele", Toast.LENGTH_LONG).show();
        }

        scanButton = findViewById(R.id.ScanButton2);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Scan button does nothing until a scan has been accepted.
                if(scanned) {
                    restartScan();
                }
            }
        });

        saveResultButton = findViewById(R.id.buttonSaveResult);

        openButton = findViewById(R.id.buttonOpen);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl();
            }
        });

        saveResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the button's current label: the saveResult text opens the dialog, and
                // any other label, such as the one set by setSaveButtonText(true), posts an update
                // for scanResult.
                if(getString(R.string.saveResult).equals(saveResultButton.getText())) {
                    showSaveDialog();
                } else {
                    MediatorBus.instance.post(new SearchCodeCommand(scanResult));
                }
            }
        });

        // The checked state is not read; each change flips the torch through toggleTorch and its
        // own flag.
        final ToggleButton toggleButton = findViewById(R.id.toggleFlash);
        toggleButton.setText("Flash\n Off");

        toggleButton.setTextOff("Flash\n Off");
        toggleButton.setTextOn("Flash\n On");

        toggleButton.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                toggleTorch();
            }
        });

        // Back camera, 24 fps, continuous focus, a requested 1600x1024 preview and flash off; the
        // built camera starts only later, in surfaceCreated or restartScan.
        CameraSource.Builder builder = new CameraSource.Builder(this, barcodeDetector);
        builder.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        builder.setRequestedFps(24.0f);
        builder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        builder.setRequestedPreviewSize(1600, 1024);
        builder.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cameraSource = builder.build();
        SurfaceHolder holder = cameraPreview.getHolder();
        // Registering the callback defers the camera start until the preview surface exists.
        holder.addCallback(surfaceCallback);

        detectionListener = new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // When several barcodes are found in one frame, only the entry at index 0 is used.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    // ignore detections during the first second after a restart
                    if((System.currentTimeMillis() - lastScanTime) < 1000 ){
                        return;
                    }
                    // scanned and scanResult are updated before the UI runnable is posted, so
                    // scanResult is already current when the buttons become visible.
                    scanned = true;
                    scanResult = barcodes.valueAt(0).displayValue;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stopping the camera and changing views happen on the UI thread
                            // through runOnUiThread.
                            cameraSource.stop();
                            scanResultText.setText(barcodes.valueAt(0).displayValue);
                            openButton.setVisibility(View.VISIBLE);
                            saveResultButton.setVisibility(View.VISIBLE);
                        }
                    });

                    // Later frames delivered before the camera stops still overwrite scanResult,
                    // but they neither beep nor post again.
                    if(!resultSent) {
                        if(!beepPlayer.isPlaying() && beepEnabled) {
                            beepPlayer.start();
                        }
                        resultSent = true;
                        MediatorBus.instance.post(new ItemScannedCommand(barcodes.valueAt(0)));
                    }
                }
            }
        };

        barcodeDetector.setProcessor(detectionListener);

        // Open and Save stay hidden until the first accepted detection.
        openButton.setVisibility(View.INVISIBLE);
        saveResultButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("stok", getIntent().getStringExtra("stok"));
    }

    /**
     * Releases the beep player and the camera; nulling the player keeps a second release from
     * running.
     */
    protected void onDestroy(){
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }

        super.onDestroy();
        releaseCamera();

    }

    /**
     * This has to be here for receiving events
     */
    @Override
    protected void onPause() {
        // The presenter leaves the bus and the store closes before the pause, so no bus events
        // reach it while the screen is hidden.
        MediatorBus.instance.unregister(presenter);
        store.close();
        super.onPause();
        pauseCamera();
    }

    /**
     * This has to be here for receiving events
     */
    @Override
    protected void onResume() {
        // Undoes onPause in reverse; scanning restarts only once surfaceCreated has run, so a
        // permission granted after the surface came up starts the camera here.
        MediatorBus.instance.register(presenter);
        store.open();
        super.onResume();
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
