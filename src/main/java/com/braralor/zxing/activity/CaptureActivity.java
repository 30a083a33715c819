/*
 * Camera scanning starts only when both the camera permission and a preview surface exist.
 * onResume, surfaceCreated and onRequestPermissionsResult each try initCamera, which opens the
 * CameraManager driver on the surface and creates the CaptureActivityHandler once. onPause quits
 * the handler and closes the driver so a later resume reopens both. A decoded text, whether from
 * the handler or from an album picture read in onActivityResult, goes through handleDecode and
 * ends the screen with RESULT_OK and a "res_text" extra. An empty decode or a failure shows a
 * toast and keeps the screen open.
 */
package com.braralor.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.zxing.view.ViewfinderView;

import java.io.IOException;
import java.io.InputStream;

import unnamed.BitmapLuminanceSource;
import unnamed.CameraManager;
import unnamed.CaptureActivityHandler;
import unnamed.IdleTimer;

/**
 * Scans a QR code with the camera, or from a picture chosen from the album, and returns its text
 * as the "res_text" extra with RESULT_OK. Back, or no scan within the idle time, leaves the result
 * cancelled.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Request codes tell the permission answer apart from the album pick result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PHOTO = 2;

    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * hasSurface is true between surfaceCreated and surfaceDestroyed; the camera can only be
     * opened while it is set.
     */
    private boolean hasSurface;
    private IdleTimer inactivityTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // CameraManager is set up here, before any getInstance call in this class.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_content);
        findViewById(R.id.ll_back_view).setOnClickListener(v -> finish());
        findViewById(R.id.qr_code_photo).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PHOTO);
        });
        hasSurface = false;
        inactivityTimer = new IdleTimer(this);
        // Without permission the camera is not opened now; it opens after the user answers, in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.scanner_view)).getHolder();
        // After a pause the surface can still exist, and then no surfaceCreated call comes, so the
        // camera is opened directly; otherwise the activity waits for the callback.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // The handler is cleared so initCamera creates a fresh one on the next resume.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This runs whether or not permission was granted; initCamera checks again, so a denial
        // just leaves the camera closed.
        if (requestCode == REQUEST_CAMERA && hasSurface) {
            initCamera(((SurfaceView) findViewById(R.id.scanner_view)).getHolder());
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Needed because the surface can appear before the permission answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            showToast(getString(R.string.scan_failed));
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation opens the camera; repeated callbacks are ignored.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for a new surfaceCreated.
        hasSurface = false;
    }

    public Handler getHandler() {
        return handler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public void handleDecode(Result result) {
        inactivityTimer.scheduleTimeout();
        String text = result.getText();
        // An empty result keeps the scanner open rather than returning nothing.
        if (TextUtils.isEmpty(text)) {
            showToast(getString(R.string.scan_failed));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("res_text", text));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request, is ignored.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The stream is closed by try-with-resources. No code found, an unreadable picture or a
        // null bitmap all end in the catch and show the same toast.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The album picture goes through handleDecode, so it returns its result the same way a
            // camera scan does.
            handleDecode(new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)))));
        } catch (Exception e) {
            showToast(getString(R.string.scan_failed));
        }
    }
}
