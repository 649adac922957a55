/*
 * Runs a camera checkout calculator. The preview surface starts the camera once it exists. The
 * listener registered with scanner at the end of onCreate stops the preview on the first accepted
 * detection, beeps and posts a BarcodeScanEvent on MediatorBus. addItem and removeItem are the public
 * entry points that change the list and the total label together. The flags barcodeFound,
 * beepPlayed and lastScanTime are shared between that listener and restartPreview, which the scan
 * button calls to read the next code. HesapModePresenter is on the bus only between onResume and
 * onPause, while the database is open.
 */
package com.ralteto.barcodeapp.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import app.db.ResultStore;
import app.events.MediatorBus;
import app.model.CalcLine;
import app.stock.domain.calc.BarcodeScanEvent;
import app.stock.domain.calc.ReceiptExportEvent;
import app.stock.domain.calc.StockCheckEvent;
import app.tools.CalcItemAdapter;
import app.tools.CameraSource;
import app.tools.TipDialogs;
import app.util.ViewUtils;

import com.ralteto.barcodeapp.presenter.HesapModePresenter;
import com.ralteto.barcodeapppro.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HesapModeActivity2 extends AppCompatActivity {

    /**
     * Opened in onCreate, closed in onPause and reopened in onResume; the presenter receives this
     * same instance.
     */
    private ResultStore database;
    private HesapModePresenter presenter;
    private MediaPlayer beepPlayer;

    private SurfaceView cameraPreview;
    private CameraSource cameraSource;
    private BarcodeDetector scanner;
    /**
     * Kept as a field and passed to scanner at the end of onCreate, after cameraSource exists,
     * because its body stops cameraSource.
     */
    private Detector.Processor<Barcode> scanCallback;
    private CalcItemAdapter adapter;

    private TextView totalText;
     Button scanButton;

    Button fisButton;

    /**
     * Starts false to match the FLASH_MODE_OFF given to the camera builder; toggleTorch flips it
     * rather than reading the ToggleButton's checked state.
     */
    private boolean torchOn = false;
    /**
     * Set by the detection listener once a code passes the one-second guard; the scan button calls
     * restartPreview only while this is true.
     */
    private boolean barcodeFound = false;
    /**
     * Limits each preview session to one beep and one BarcodeScanEvent, since detections can keep
     * arriving before the queued stop runs.
     */
    private boolean beepPlayed = false;
    /**
     * Read once in onCreate from the default shared preferences key "playBeepOnScan", defaulting
     * to true.
     */
    private boolean playBeepOnScan;
    /**
     * Becomes true once surfaceCreated has run, so onResume never restarts a camera whose surface
     * was never created.
     */
    private boolean cameraReady = false;

    /**
     * Time of the last restart; detections within 1000 ms of it are dropped. Example: restart at
     * 5000 ms, a detection at 5600 ms is ignored, one at 6100 ms is accepted. Starting at 0 means
     * the very first detection is never suppressed.
     */
    private long lastScanTime = 0;
    /**
     * Starts the camera when the preview surface is created, but only when the permission check
     * returns PERMISSION_GRANTED; any exception is printed, and onResume tries again. Changes
     * and destruction of the surface do nothing here, so stopping is left to pauseCamera and
     * releaseCamera.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            cameraReady = true;
            try {
                if (ContextCompat.checkSelfPermission(HesapModeActivity2.this,
                        Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    cameraSource.start(cameraPreview.getHolder());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    };

    /**
     * Each call flips the flag and applies FLASH_MODE_TORCH or FLASH_MODE_OFF, so the torch
     * follows the number of toggle events starting from off.
     */
    private void toggleTorch() {
        torchOn = !torchOn;
        if (torchOn) {
            cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * Builds the label as the localized caption, a space and BigDecimal.toString of the adapter's
     * total, for example caption + " 12.50".
     */
    private void updateTotal() {
        BigDecimal total = adapter.getTotal();
        totalText.setText(getString(R.string.hesapToplam) + " " + total
                .toString());
    }

    /**
     * Clears both flags and stamps lastScanTime before starting, so the next detection counts as
     * new but only after the one-second grace. Permission is checked again here; a refused
     * permission or a start failure leaves the preview stopped.
     */
    private void restartPreview() {
        barcodeFound = false;
        beepPlayed = false;
        lastScanTime = System.currentTimeMillis();
        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(cameraPreview.getHolder());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routing list changes through addItem and removeItem keeps the total label in step with the
     * adapter.
     */
    public void addItem(CalcLine item) {
        adapter.add(item);
        updateTotal();
    }

    public void removeItem(CalcLine item) {
        adapter.remove(item);
        updateTotal();
    }

    /**
     * The positive button parses the typed quantity and writes it into the same CalcLine object
     * the list holds, then refreshes the list and total. Empty, non-numeric or out-of-int input
     * throws, leaves the quantity unchanged and shows the invalid-number toast. The negative
     * button only cancels.
     */
    public void showEditDialog(final CalcLine calcLine) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout
                .hesap_item_update_dialog, null);

        builder.setView(
                dialogLayout).setPositiveButton(R.string.saveResult, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AlertDialog alert = (AlertDialog) dialog;
                EditText edit = alert
                        .findViewById(R.id.editCopy);
                // Integer.valueOf throws NumberFormatException for "", "abc" or "3000000000"; the
                // catch below handles all of these the same way.
                try {
                    Integer quantity = Integer
                            .valueOf(edit
                                    .getText().toString());
                    calcLine.setQuantity(quantity);
                    adapter.notifyDataSetChanged();
                    updateTotal();
                } catch (Exception e) {
                    adapter.notifyDataSetChanged();
                    updateTotal();
                    ViewUtils.showLongToast(HesapModeActivity2.this, getString(R.string.invalidNumber));
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setTitle(R.string.hesapItemEditTitle);
        AlertDialog dialog = builder.create();
        // The fields are looked up and filled after show(), because an AlertDialog's content views
        // are installed when it is first shown.
        dialog.show();
        EditText editView = dialog.findViewById(R.id.editCopy);
        // Prefills the current quantity so that saving without editing keeps the same value.
        editView.setText(calcLine.getQuantity().toString());
        editView.setTextColor(Color.BLUE);

        TextView nameTv =
                dialog.findViewById(R.id.hesapItemNameTv);
        TextView priceTv =
                dialog.findViewById(R.id.hesapItemPriceTv);
        TextView codeTv =
                dialog.findViewById(R.id.hesapItemCodeTv);
        nameTv.setText(getString(R.string.item) + " " + calcLine
                .getItem().getName());
        priceTv.setText(getString(R.string.price) + " " + calcLine
                .getItem().getPriceText());
        codeTv.setText(getString(R.string.codeResult) + " " +
                calcLine.getItem()
                        .getCode());
    }

    /**
     * Asks for camera, flashlight and storage access with request code 200. The request does not
     * block onCreate, so whether the preview starts is decided by the permission check in
     * surfaceCreated.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestCameraPermissions() {
        String[] permissions =
                new String[]{Manifest.permission.CAMERA, Manifest.permission
                        .FLASHLIGHT, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE};
        requestPermissions(permissions, 200);
    }

    /**
     * Nulling the field makes repeated calls no-ops and makes pauseCamera skip a released source.
     */
    public void releaseCamera() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Runtime permission prompts apply only above API 22, that is Marshmallow and later.
     */
    protected boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Order matters: permissions are requested first, then the presenter and database, then the
     * views and an empty adapter, and then the camera is built before the surface callback that
     * starts it is attached. The detection listener is registered after that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hesap_mode_layout2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (needsRuntimePermissions()) {
            requestCameraPermissions();
        }
        presenter = new HesapModePresenter(this);
        database = new ResultStore(this);
        database.open();
        presenter.setRepository(database);

        fisButton = findViewById(R.id.btnFis);
        fisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the adapter's current lines as a ReceiptExportEvent; the stock button
                // below posts the same lines as a StockCheckEvent.
                MediatorBus.instance.post(new ReceiptExportEvent(adapter.getItems()));
            }
        });


        scanButton = findViewById(R
                .id.hesapModeScanButton);
        Button stokDusButton =
                findViewById(R.id.hesapModeStoktanDusButton);
        ToggleButton torchButton =
                findViewById(R.id.hesapModeToggleFlash);
        torchButton.setText("Flash\n Off");
        torchButton.setTextOff("Flash\n Off");
        torchButton.setTextOn("Flash\n On");
        totalText = findViewById(R.id.hesapModeToplamTv);
        totalText.setTextColor(Color.BLUE);

        beepPlayer = MediaPlayer.create(this, R.raw.beep);
        playBeepOnScan = PreferenceManager.getDefaultSharedPreferences(this)
                                          .getBoolean("playBeepOnScan", true);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barcodeFound) {
                    restartPreview();
                }
            }
        });

        torchButton.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean
                    isChecked) {
                toggleTorch();
            }
        });

        ListView listView = findViewById(R.id.hesapModeListView);
        ArrayList<CalcLine> items = new ArrayList<>();
        adapter = new CalcItemAdapter(this, items);
        listView.setAdapter(adapter);
        // Called on the still-empty list so the total label shows its caption and zero from the
        // start.
        updateTotal();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                CalcLine calcLine = adapter.getItem(position);
                showEditDialog(calcLine);
            }
        });

        stokDusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediatorBus.instance.post(new StockCheckEvent(adapter.getItems()));
            }
        });

        cameraPreview = findViewById(R.id
                .hesapModeCameraPreview);
        cameraPreview.setZOrderMediaOverlay(true);
        scanner = new BarcodeDetector.Builder(this).build();
        if (!scanner.isOperational()) {
            Toast.makeText(this, " unusabele", Toast.LENGTH_LONG).show();
        }
        // Requests 24 fps, continuous-picture focus, a 1600x1024 preview and flash off, matching
        // torchOn's initial false.
        CameraSource.Builder camBuilder = new CameraSource.Builder(this, scanner);
        camBuilder.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        camBuilder.setRequestedFps(24.0f);
        camBuilder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        camBuilder.setRequestedPreviewSize(1600, 1024);
        camBuilder.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        cameraSource = camBuilder.build();
        // Attached only after cameraSource is built, since surfaceCreated dereferences it.
        cameraPreview.getHolder().addCallback(surfaceCallback);

        scanCallback = new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections
                        .getDetectedItems();
                // Only detection batches with at least one entry go further; empty batches are
                // ignored.
                if (barcodes.size() > 0) {
                    // ignore detections during the first second after the preview was restarted
                    if (System.currentTimeMillis() - lastScanTime < 1000)
                        return;
                    barcodeFound = true;
                    // The stop is queued with runOnUiThread instead of being called here, so
                    // detections may still arrive briefly; beepPlayed keeps them from producing
                    // extra events.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cameraSource.stop();
                        }
                    });

                    if (!beepPlayed) {
                        if (!beepPlayer.isPlaying() && playBeepOnScan)
                            beepPlayer.start();
                        beepPlayed = true;
                        // When several codes are detected at once, only the first entry of the
                        // array is posted.
                        MediatorBus.instance.post(new BarcodeScanEvent(barcodes.valueAt(0)));

                    }
                }
            }
        };
        scanner.setProcessor(scanCallback);
        TipDialogs.showHesapModeTip(this);
    }

    /**
     * The beep player is released and nulled, and the camera is released after the superclass
     * call.
     */
    @Override
    protected void onDestroy() {
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        super.onDestroy();
        releaseCamera();
    }

    /**
     * The presenter is unregistered before the database closes, so it gets no bus events while the
     * store is closed. The camera is only stopped, not released, so onResume can restart it.
     */
    @Override
    public void onPause() {
        MediatorBus.instance.unregister(presenter);
        database.close();
        super.onPause();
        pauseCamera();
    }

    /**
     * On first launch cameraReady is still false and the surface callback starts the camera. Later
     * resumes go through restartPreview, which also discards a scan left pending before the pause.
     */
    @Override
    protected void onResume() {
        MediatorBus.instance.register(presenter);
        database.open();
        super.onResume();
        if (cameraReady)
            restartPreview();
    }

    /**
     * The null check covers a source already released by releaseCamera.
     */
    public void pauseCamera() {
        if (cameraSource != null)
            cameraSource.stop();
    }
}
