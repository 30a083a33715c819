/*
 * Fragment with two modes, shake and dance, chosen through a pair of buttons and a pair of small
 * images; it turns accelerometer readings into light colors for one mesh address. The listener is
 * registered in onStart and removed in onStop. It drops samples arriving within 80 ms of the last
 * accepted one, then reads shakeMode. In shake mode, a large enough change in acceleration
 * magnitude vibrates, animates the center image and sends a random fully saturated hue. In dance
 * mode, each sample's axis sizes become red, green and blue. Color sending is posted to Scheduler
 * rather than done in the sensor callback.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.powersilicon.R;

public class ShakeDanceFragment extends BaseFragment implements View.OnClickListener {

    public final static String TAG = ShakeDanceFragment.class.getSimpleName();
    /**
     * Flipped only by onClick and read by the sensor listener on every accepted sample.
     */
    public boolean shakeMode = true;//有晃动模式切换到跳动模式
    public ImageView centerImage;
    public ImageView shakeMiniImage;
    public ImageView danceMiniImage;

    public Button shakeButton;
    public Button danceButton;
    public TextView actionTitle;

    public SensorManager sensorManager;
    public Vibrator vibrator;
    public SensorEventListener sensorListener = new SensorEventListener() {
        // Allows at most one shake per 500 ms.
        public ColorConversion.Throttle longThrottle = new ColorConversion.Throttle(500);
        // Consulted first, so it paces both modes.
        public ColorConversion.Throttle shortThrottle = new ColorConversion.Throttle(80);

        // -100 means no reading yet; a magnitude is never negative, so it can't collide.
        public double previousMagnitude = -100;

        @Override
        public void onSensorChanged(SensorEvent event) {

            if (!shortThrottle.tryAcquire()) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            if (shakeMode) {
                double value = Math.pow(x * x + y * y + z * z, 0.5);
                // Only the first magnitude is stored; later samples are compared with it, not with
                // the previous one.
                if (previousMagnitude == -100) {
                    previousMagnitude = value;
                }
                Log.i(TAG, "MedumValue / value / delta: 17.64 / " + value + "/" + (previousMagnitude - value));
                // E.g. a first reading of 9.8 and a current 16.0 differ by 6.2 and qualify. The &&
                // means longThrottle is only consumed when the change is large enough.
                if (Math.abs(previousMagnitude - value) >= 6 && longThrottle.tryAcquire()) {//开始晃动
                    triggerShake();
                }
            } else//非晃动模式 （跳舞模式）
            {
                handleAcceleration(event.values);
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    public int meshAddress;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.frag_shake_dance, container, false);
        centerImage = root.findViewById(R.id.center_image);
        shakeMiniImage = root.findViewById(R.id.img_shake_mini);
        shakeMiniImage.setOnClickListener(this);

        danceMiniImage = root.findViewById(R.id.img_dance_mini);
        danceMiniImage.setOnClickListener(this);

        shakeButton = root.findViewById(R.id.btn_shake);
        danceButton = root.findViewById(R.id.btn_dance);
        shakeButton.setOnClickListener(this);
        danceButton.setOnClickListener(this);

        actionTitle = root.findViewById(R.id.action_title);
        // onStart and onStop check both services for null before use, and triggerShake checks the
        // vibrator.
        sensorManager = (SensorManager) requireActivity().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        Intent intent = requireActivity().getIntent();
        // Falls back to 0xffff when the launching intent lacks the extra.
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 0xffff);
        return root;
    }


    @Override
    public void onStop() {
        Log.i(TAG, "Stop shake...");
        if (sensorManager != null) {
            // Removes the listener registered in onStart so sampling stops while the fragment
            // isn't visible, and stops any vibration in progress.
            sensorManager.unregisterListener(sensorListener);
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Each mode has an image and a button sharing one case. The views change only when the
            // mode actually switches, so tapping the active mode does nothing.
            switch (v.getId()) {
                case R.id.img_shake_mini:
                case R.id.btn_shake:
                    if (!shakeMode) {
                        shakeMiniImage.setImageResource(R.drawable.shake_mini_pic_enable);
                        danceMiniImage.setImageResource(R.drawable.dance_mini_pic_disable);
                        danceButton.setBackgroundResource(R.drawable.ctrl_dev_breath_background);
                        shakeButton.setBackgroundResource(R.drawable.ctrl_device_color_tab_background);
                        shakeButton.setTextColor(getResources().getColor(R.color.status_bar));
                        danceButton.setTextColor(getResources().getColor(R.color.white));
                        centerImage.setImageResource(R.drawable.shake_main_pic);
                        actionTitle.setText(getResources().getString(R.string.shake_string));
                        shakeMode = true;

                    }
                    break;
                case R.id.btn_dance:
                case R.id.img_dance_mini:
                    if (shakeMode) {
                        shakeMiniImage.setImageResource(R.drawable.shake_mini_pic_disable);
                        danceMiniImage.setImageResource(R.drawable.dance_mini_pic_enable);
                        danceButton.setBackgroundResource(R.drawable.ctrl_device_breath_tab_background);
                        shakeButton.setBackgroundResource(R.drawable.ctrl_dev_color_background);
                        shakeButton.setTextColor(getResources().getColor(R.color.white));
                        danceButton.setTextColor(getResources().getColor(R.color.status_bar));
                        centerImage.setImageResource(R.drawable.dance_main_pic);
                        actionTitle.setText(getResources().getString(R.string.dance_string));
                        shakeMode = false;
                    }
                    break;
            }
        }
    }

    public void triggerShake() {//触发晃动状态 随机生成颜色
        Log.i(TAG, "Shaked!");
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
        AlarmUtils.ScaleAnimator.ScaleConfig config = new AlarmUtils.ScaleAnimator.ScaleConfig();
        config.setScale(0.382f);
        // Runs the scale animation on the center image with a 0.382 scale.
        AlarmUtils.ScaleAnimator.create(centerImage, 35, config).start();

        double equalDelta = 0.3d;
        double cRand = Math.random();
        // Redraws until the new value is between 0.3 and 0.7 away from the last one, so
        // consecutive hues differ. With lastRandom 0.1 it accepts 0.4 to 0.8; on the first shake
        // lastRandom is 0, so the hue falls in 0.3 to 0.7.
        while (Math.abs(lastRandom - cRand) < equalDelta || Math.abs(lastRandom - cRand) > 0.7d) {//避免RandomColor一致
            cRand = Math.random();
        }
        lastRandom = cRand;
        final double hue = cRand;

        Scheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ColorConversion.HsvColorBuilder hsvColor =
                        new ColorConversion.HsvColorBuilder(hue, 1d, 1d);//得到颜色对象
                CommandSender.sendColor(meshAddress, CommandSender.OPCODE_LIGHT, hsvColor);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "Start shake...");
        if (sensorManager != null) {
            // Starts sampling each time the fragment becomes visible. onStop removes this
            // listener.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);//设置采集速度...
        }
    }

    public double lastRandom = 0d;

    public void handleAcceleration(float[] gValues) {//在跳舞模式下使用 手机加速度感应得到颜色

        // Absolute values make direction irrelevant; only each axis's size matters.
        final float x = Math.abs(gValues[0]);
        final float y = Math.abs(gValues[1]);
        final float z = Math.abs(gValues[2]);
        Log.i(TAG, "Acceleration of Gravity, X = " + x + " Y = " + y + " Z = " + z);

        Scheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Scaling by the largest axis puts each channel in 0..255, e.g. (9.8, 1, 2) gives
                // (255, 26, 52). The floor of 3 keeps weak readings dim: (1, 0.5, 0) gives (85,
                // 42, 0).
                float divisor = Math.max(x > y ? x : y, z);
                if (divisor < 3) divisor = 3;
                ColorConversion.HsvColorBuilder hsvColor =
                        new ColorConversion.HsvColorBuilder((int) (x / divisor * 255), (int) (y / divisor *
                                255), (int) (z / divisor * 255));
                CommandSender.sendColor(meshAddress, CommandSender.OPCODE_LIGHT, hsvColor);
            }
        });
    }

}
