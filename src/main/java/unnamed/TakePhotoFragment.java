/*
 * Lets the user aim a marker at either the live camera preview or a picture picked from the
 * gallery, reads the colour under it into the shared field curColor, shows that colour's RGB
 * values and sends them through CommandSender to the mesh address taken from the launching intent.
 * Surface callbacks drive the camera lifecycle: surfaceCreated requests the camera permission and
 * opens the camera, surfaceChanged starts the preview, and surfaceDestroyed releases it. Each
 * preview frame may spawn a PreviewFrameTask that converts the frame's centre pixel into curColor.
 * In gallery mode the marker is dragged over the picture and sampleColor maps its centre onto the
 * bitmap. Between onResume and onPause a scheduled runnable presses the add button, which samples,
 * displays and sends the colour.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.permissions.PermissionsListener;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;

import unnamed.ColorConversion.Throttle;

public class TakePhotoFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TakePhotoFragment.class.getSimpleName();

    /**
     * Request code used by openGallery and matched in onActivityResult to recognise the picked
     * picture.
     */
    private static final int REQUEST_PIC = 666;

    /**
     * Marker whose centre is the sampled point; it can be dragged only in gallery mode.
     */
    private ImageView mCenterView;
    private ImageView mPhotoView;
    TextView mAddBtn, mCancelBtn;
    Button mPicPickBtn, mCamPickBtn;

    /**
     * Target address for the light command; it falls back to 0xffff when the intent has no such
     * extra.
     */
    int mCurrMeshAddress;


    /**
     * True makes the live preview the colour source and locks the marker; it becomes false only
     * after a gallery pick succeeds.
     */
    private boolean mIsCamMode = true;

    private View colorDisplay;
    private TextView tvR, tvG, tvB;

    private PermissionRequest permissionRequest;

    /**
     * onClick updates views, so the call is posted to the UI thread rather than run on whatever
     * thread Scheduler uses.
     */
    private Runnable clickAddRunnable = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClick(mAddBtn);
                }
            });
        }
    };

    /**
     * Bitmap that sampleColor reads in camera mode; while it is null, sampling logs a message and
     * curColor keeps its previous value.
     */
    Bitmap mCameraBm;
    /**
     * Latest conversion task; previewCb checks its status so that at most one conversion runs at a
     * time.
     */
    PreviewFrameTask previewFrame;

    SurfaceHolder mCamHolder;
    SurfaceView mCamView;


    SurfaceHolder.Callback mCamHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            permissionRequest.requestWithListener(new PermissionsListener() {
                @Override
                public void onCancel() {
                    // Cancelling the permission request closes the hosting activity.
                    getActivity().finish();
                }

                @Override
                public void onDenied(String... permissions) {
                    // A denial leads straight to a new request for the denied permissions.
                    permissionRequest.startPermissionRequest(permissions);
                }

                @Override
                public void onGranted() {
                    // The camera may already be open from handleCameraPermission.
                    if (mCamera == null) {
                        mCamera = Camera.open();
                    }
                }
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed  ");
            // The background task reads mCamera's parameters, so it is interrupted before the
            // camera is released.
            if (previewFrame != null && !previewFrame.isCancelled()) {
                previewFrame.cancel(true);
            }
            //关闭摄像
            if (mCamera != null) {
                // The callback is cleared before stopping so that no more frames reach previewCb
                // for a released camera; nulling mCamera makes later callbacks skip it.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            // Undoes the keep-screen-on flag that startCameraPreview set.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Call startPreview() to start updating the preview surface.
            if (mCamera != null) {
                startCameraPreview();
            }
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (camera == null) {
                return;
            }
            // A pending task is replaced by this newer frame, a running one causes this frame to
            // be dropped, and a finished one falls through; an AsyncTask can execute only once, so
            // every accepted frame gets a new instance.
            if (previewFrame != null) {
                switch (previewFrame.getStatus()) {
                    case PENDING:
                        previewFrame.cancel(false);
                        break;
                    case RUNNING:
                        return;
                }
            }
            previewFrame = new PreviewFrameTask(data);
            previewFrame.execute((Void) null);
        }
    };

    Camera mCamera;

    /**
     * Limits how often PreviewFrameTask converts a frame; it is separate from the touch listener's
     * own throttle.
     */
    private Throttle throttle = new Throttle(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.take_photo, container, false);
        mCurrMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);

        mAddBtn = rootView.findViewById(R.id.photo_add);
        mCancelBtn = rootView.findViewById(R.id.photo_cancel);
        mPicPickBtn = rootView.findViewById(R.id.pic_pick);
        mCamPickBtn = rootView.findViewById(R.id.cam_pick);
        colorDisplay = rootView.findViewById(R.id.color_preview);

        tvR = rootView.findViewById(R.id.tv_rgb_r);
        tvG = rootView.findViewById(R.id.tv_rgb_g);
        tvB = rootView.findViewById(R.id.tv_rgb_b);

        mAddBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mPicPickBtn.setOnClickListener(this);
        mCamPickBtn.setOnClickListener(this);

        mCenterView = rootView.findViewById(R.id.photo_center);


        mPhotoView = rootView.findViewById(R.id.photo_pic);
        // Hidden until onActivityResult loads a gallery picture into it.
        mPhotoView.setVisibility(View.INVISIBLE);

        mCamView = rootView.findViewById(R.id.photo_cam);
        mCamHolder = mCamView.getHolder();

        mCenterView.setOnTouchListener(new View.OnTouchListener() {
            // Finger offset inside the marker and the marker's size, captured on ACTION_DOWN and
            // reused for every move.
            int oldX = 0, oldY = 0;
            int W = 0, H = 0;

            Throttle throttle = new Throttle(80);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();

                // In camera mode the event is consumed, so the marker stays put.
                if (mIsCamMode) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldX = (int) event.getX();
                        oldY = (int) event.getY();
                        W = v.getWidth();
                        H = v.getHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // New edge equals the current edge plus the finger's travel since
                        // ACTION_DOWN; for example, left 100, down at x 20, move to x 35 gives nX
                        // 115.
                        int nX = v.getLeft() + (int) event.getX() - oldX;// 计算控件左边距的坐标
                        int nY = v.getTop() + (int) event.getY() - oldY; // 计算控件顶边距的坐标
                        // 控制控件的四边的坐标值
                        View targetParent = mPhotoView;
                        // Clamps the marker inside the picture view; with a view spanning 0 to 500
                        // and W 40, nX stays within 0 to 460.
                        if (nX < targetParent.getLeft()) {
                            nX = targetParent.getLeft();
                        } else if (nX > targetParent.getRight() - W) {
                            nX = targetParent.getRight() - W;
                        }
                        if (nY < targetParent.getTop()) {
                            nY = targetParent.getTop();
                        } else if (nY > targetParent.getBottom() - H) {
                            nY = targetParent.getBottom() - H;
                        }
                        v.layout(nX, nY, nX + W, nY + H);
                        v.postInvalidate();
                        // During a drag, sampling is limited by the throttle, while ACTION_UP
                        // always samples so the final position is recorded.
                        if (throttle.tryAcquire()) sampleColor();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, " ACTION_UP event ");
                        sampleColor();
                        break;
                }

                return true;
            }
        });

        // Registering the callback here means the camera opens only once the surface exists.
        mCamHolder.addCallback(mCamHolderCallback);
        permissionRequest = new PermissionRequest(getActivity(), perms);
        return rootView;
    }

    private String[] perms = new String[]{Manifest.permission.CAMERA};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles result code 100. If CAMERA is absent from the result, as in an interrupted
        // request, state stays DENIED.
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The loop keeps the grant result that belongs to CAMERA, whatever its position in the
            // arrays.
            int state = PackageManager.PERMISSION_DENIED;
            for (int i = 0; i < permissions.length; i++) {
                String key = permissions[i];
                if (key.equals(perms[0])) state = grantResults[i];
            }
            handleCameraPermission(state);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // clickAddRunnable runs onClick(mAddBtn) on the UI thread. onPause removes it so it stops when
        // the fragment goes away.
        Scheduler.getInstance().schedule(clickAddRunnable, 80L, 0L);
    }

    @Override
    public void onPause() {
        Scheduler.getInstance().cancel(clickAddRunnable);
        super.onPause();
    }


    /**
     * Last sampled colour, written by sampleColor, PreviewFrameTask and updateColorDisplay; it
     * starts as white.
     */
    private int curColor = Color.WHITE;

    /**
     * The swatch is painted with curColor as is, then curColor is rebuilt from its channels with
     * Color.rgb, which forces full alpha; for example 0x80FF0000 becomes 0xFFFF0000 and the labels
     * show 255, 0 and 0.
     */
    public int updateColorDisplay() {
        colorDisplay.setBackgroundColor(curColor);
        int[] rgb = {Color.red(curColor), Color.green(curColor), Color.blue(curColor)};

        this.curColor = Color.rgb(rgb[0], rgb[1], rgb[2]);

        tvR.setText("" + rgb[0]);
        tvG.setText("" + rgb[1]);
        tvB.setText("" + rgb[2]);
        return curColor;
    }


    /**
     * Requires mCamera to be open; on an IOException the camera is released and mCamera is nulled,
     * so later callbacks skip it.
     */
    private void startCameraPreview() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();


        Camera.Size previewSize;
        // Assumes at least two sizes and takes the end with the larger height: heights 1080, 720,
        // 480 pick the first entry, and 240, 480, 1080 pick the last.
        if (sizes.get(0).height >= sizes.get(1).height) {
            previewSize = sizes.get(0);
        } else {
            previewSize = sizes.get(sizes.size() - 1);
        }

        parameters.setPreviewSize(previewSize.width, previewSize.height);

        // Continuous-picture focus is used only when the camera lists it; otherwise the default
        // focus mode stays.
        List<String> focusModes = parameters.getSupportedFocusModes();
        for (String mode : focusModes) {
            if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                break;
            }
        }
        mCamera.setParameters(parameters);
        // Rotation affects only the on-screen preview; the frame bytes that reach previewCb stay
        // in sensor orientation, which is why PreviewFrameTask can use the plain frame centre.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(previewCb);
        try {
            mCamera.setPreviewDisplay(mCamHolder);
            mCamera.startPreview();
            mCamera.cancelAutoFocus();
        } catch (IOException e) {
            mCamera.release();
            mCamera = null;
            Log.d(TAG, e.getMessage());
        }

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Switches only views and icons; opening and releasing the camera follow the surface
     * callbacks.
     */
    private void showCameraMode() {
        mPhotoView.setVisibility(View.INVISIBLE);
        mCamView.setVisibility(View.VISIBLE);

        mIsCamMode = true;
        mCamPickBtn.setBackgroundResource(R.drawable.icon_camera_white);
        mPicPickBtn.setBackgroundResource(R.drawable.icon_pic_light);
    }

    public int sampleColor() {
        // Marker centre in the coordinates of its parent.
        int centerX = (int) mCenterView.getX() + mCenterView.getWidth() / 2;
        int centerY = (int) mCenterView.getY() + mCenterView.getHeight() / 2;

        // 根据不同的mode 获取到相应的image 不一样 1是相机的实时视频流抓图 2是相册的图片
        Bitmap bitmap = null;
        if (mIsCamMode) {
            bitmap = mCameraBm;
        } else {
            try {
                // A drawable that is not a BitmapDrawable throws ClassCastException, and the
                // not_support resource is sampled instead.
                BitmapDrawable bd = (BitmapDrawable) mPhotoView.getDrawable();
                bitmap = bd.getBitmap();
            } catch (ClassCastException e) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.not_support);
            }
        }
        if (bitmap != null) {
            if (mIsCamMode) {
                curColor = bitmap.getPixel(centerX, centerY);
            } else {
                Rect imageBounds = new Rect();
                Rect outRect = new Rect();

                mPhotoView.getDrawingRect(outRect);

                final Drawable drawable = mPhotoView.getDrawable();

                imageBounds = drawable.getBounds();
                // Aspect ratios of the drawable and of the view; if the picture is relatively
                // wider, it fills the view's width and leaves bands above and below.
                double targetRadio = imageBounds.width() * 1.0 / imageBounds.height();
                double viewportRadio = outRect.width() * 1.0 / outRect.height();

                boolean hKeep = targetRadio > viewportRadio;


                // Area the image occupies inside the view when scaled to fit and centred
                double touchXRatio = 0;
                double touchYRatio = 0;
                if (hKeep) {
                    // The product and the division are ints, so H is a whole number; a 1000 by
                    // 1000 view showing a 2000 by 1000 picture gives H 500, top 250 and bottom
                    // 750.
                    double H = outRect.width() * imageBounds.height() / imageBounds.width();
                    int top = (int) (outRect.height() - H) / 2;
                    int bottom = (int) (outRect.height() + H) / 2;
                    imageBounds = new Rect(0, top, outRect.right, bottom);
                } else {
                    double W = outRect.height() * imageBounds.width() / imageBounds.height();
                    int left = (int) (outRect.width() - W) / 2;
                    int right = (int) (outRect.width() + W) / 2;
                    imageBounds = new Rect(left, 0, right, outRect.height());
                }
                // Marker position as a fraction of the shown picture; in that example a centre at
                // 500, 500 gives 0.5 and 0.5, the middle pixel of the bitmap.
                touchXRatio = (centerX - imageBounds.left) / (double) imageBounds.width();
                touchYRatio = (centerY - imageBounds.top) / (double) imageBounds.height();


                // Strict comparisons make a centre on or outside the picture's edge read as white.
                if (imageBounds.left < centerX && centerX < imageBounds.right
                        && imageBounds.top < centerY && centerY < imageBounds.bottom) {
                    curColor = bitmap.getPixel((int) (bitmap.getWidth() * touchXRatio), (int) (bitmap.getHeight() * touchYRatio));

                } else {
                    curColor = Color.rgb(255, 255, 255);
                }
            }
        } else {
            Log.d(TAG, "null ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap()");
        }
        return curColor;
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        this.getActivity().startActivityForResult(intent, REQUEST_PIC);
        // The icons switch at once, but mIsCamMode changes only when a picture actually comes
        // back.
        this.mCamPickBtn.setBackgroundResource(R.drawable.icon_camera_light);
        this.mPicPickBtn.setBackgroundResource(R.drawable.icon_pic_white);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_PIC) {
            // A cancelled pick or missing data shows a toast and returns to camera mode.
            if (resultCode == Activity.RESULT_OK && data != null) {
                mIsCamMode = false;
                Uri uri = data.getData();

                Log.d(TAG, "onActivityResult " + uri);

                mCamView.setVisibility(View.INVISIBLE);
                mPhotoView.setImageURI(uri);
                mPhotoView.setVisibility(View.VISIBLE);
                mPhotoView.postInvalidate();


            } else {
                String msg = this.getResources().getString(R.string.take_pic_fail);
                showToast(msg, false);
                showCameraMode();
            }
        }

        if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For code 101 the permission is checked afresh rather than taken from a result array.
            int state = ContextCompat.checkSelfPermission(getActivity(), perms[0]);

            handleCameraPermission(state);
        }
    }


    @Override
    public void onClick(View v) {
        // Every view except the add button gets the click animation; the add button is also
        // pressed repeatedly by clickAddRunnable.
        if(v.getId() != R.id.photo_add){
            AlarmUtils.animateClick(v);
        }
        switch (v.getId()) {
            case R.id.photo_add:
                sampleColor();
                // The normalised colour is captured in a final local, so later changes to curColor
                // do not alter a send that is already queued.
                final int color = updateColorDisplay();
                Scheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Each channel keeps its low 8 bits in a signed byte, so the log prints
                        // values above 127 as negatives, for example 200 as -56.
                        byte r = (byte) (Color.red(color) & 0xff);
                        byte g = (byte) (Color.green(color) & 0xff);
                        byte b = (byte) (Color.blue(color) & 0xff);
                        byte red_white = 9;

                        Log.i(TAG, "R: " + r + " G: " + g + " B:" + b + " -- ");

                        CommandSender.sendCommand(mCurrMeshAddress, CommandSender.OPCODE_LIGHT, new byte[]{
                                red_white, r, g, b,
                                0x0, 0x0, 0x0, 0x0,
                                0x7
                        });
                    }
                });
                break;
            case R.id.photo_cancel:
                this.getActivity().finish();
                break;
            case R.id.pic_pick:
                openGallery();
                break;
            case R.id.cam_pick:
                showCameraMode();
                break;
        }
    }


    /**
     * On a grant the camera is opened and previewed here directly, which is why onGranted only
     * opens it when mCamera is still null; otherwise a rationale dialog is shown.
     */
    private void handleCameraPermission(int state) {
        if (state != PackageManager.PERMISSION_GRANTED) {
            String msg = getString(R.string.no_camera_permission);

            permissionRequest.showRationaleDialog(msg,
                    getString(R.string.tip_no_locate_permission));
        } else {
            mCamera = Camera.open();
            startCameraPreview();
        }
    }

    /**
     * Holds one preview frame and turns its centre pixel into curColor off the UI thread.
     */
    class PreviewFrameTask extends AsyncTask<Void, Void, Void> {

        private byte[] frameData;

        PreviewFrameTask(byte[] bytes) {
            this.frameData = bytes;
        }

        // Converts the NV21 pixel at the centre of the preview frame to RGB
        @Override
        protected Void doInBackground(Void... params) {
            // Frames refused by the throttle leave curColor unchanged.
            if (throttle.tryAcquire() && mCamera != null) {
                Camera.Size size = mCamera.getParameters().getPreviewSize(); //获取预览大小
                final int w = size.width;  //宽度
                final int h = size.height;

                final int centerX = w / 2;
                final int centerY = h / 2;
                // NV21 stores w*h luma bytes followed by interleaved V and U bytes at half
                // resolution, each chroma row w bytes long; for 640 by 480, luma sits at 153920
                // and V at 384320, with U one byte after.
                final int centerYIdx = w * centerY;
                final int centerUVIdx = w * h + w * (centerY / 2) + centerX;

                int color = Color.WHITE;
                int y = frameData[centerYIdx + centerX] & 0xff;
                int u = frameData[centerUVIdx + 1] & 0xff;
                int v = frameData[centerUVIdx] & 0xff;

                // BT.601 limited-range conversion; black input (y 16, u and v 128) yields 0, 0, 0,
                // and each result is clamped to 0 to 255.
                int r = (int) (1.164f * (y - 16) + 1.596f * (v - 128));
                int g = (int) (1.164f * (y - 16) - 0.813f * (v - 128) - 0.391f * (u - 128));
                int b = (int) (1.164f * (y - 16) + 2.018f * (u - 128));
                if (r < 0) r = 0;
                else if (r > 255) r = 255;
                if (g < 0) g = 0;
                else if (g > 255) g = 255;
                if (b < 0) b = 0;
                else if (b > 255) b = 255;
                // Packs opaque ARGB, the same layout Color.rgb produces.
                color = (0xff << 24 | (r << 16) | (g << 8) | b);


                Log.i(TAG, "R: " + r + " G: " + g + " B:" + b);
                curColor = color;
            }
            return null;
        }
    }

}
