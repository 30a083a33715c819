/*
 * Provides the main screen's manual control of one light: a color picker, a brightness slider and
 * seven preset swatches, switchable between a color mode and a white mode. onCreateView binds
 * views and attaches listeners, and onStart loads the saved presets and registers for color and
 * online-status notifications. Picker moves, swatch taps and slider moves become red, green, blue,
 * white and saturation values that sendColorCommand or sendBrightness send to the current mesh
 * address. Drag updates share one rate limiter, while touch-up values are always sent. Incoming
 * notifications for the same address are posted to the main handler to move the picker and slider.
 */
package unnamed;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.telink.TelinkApplication;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.powersilicon.R;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

/**
 * 主界面LED手动调节, 包含彩光/单色温控制
 */
public class DeviceCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String>, SensorEventListener {

    public TextView brightnessText;

    public ColorPickView colorPicker;

    public CustomSeekBar brightnessSeekBar;

    public int brightness;

    public boolean seekTouched = false;

    /**
     * Shared by color and brightness sends, so a fast drag on one control also thins the other's
     * updates.
     */
    public ColorConversion.Throttle rateLimiter = new ColorConversion.Throttle(80);

    /**
     * saturation and whiteValue are only nonzero in white mode, where whiteValue is 255 minus
     * saturation; red, green and blue are only nonzero in color mode.
     */
    public int saturation;
    public int whiteValue;
    public int red;
    public int green;
    public int blue;

    /**
     * Keyed 0 to 6 for color-mode swatches and 10 to 16 for white-mode swatches; a missing key
     * means the swatch falls back to its built-in default.
     */
    public SparseArray<ChannelState> savedColors;

    public int meshAddress;

    /**
     * The nine-byte payload of the most recent color command.
     */
    public byte[] lastCommand;

    /**
     * True for color mode, false for white mode; it decides how picker points are read and which
     * preset keys the swatches use.
     */
    public boolean colorMode = true;

    public ImageView[] colorSwatches;
    public TextView[] colorLabels;
    public ImageView modeButton;
    public TextView modeText;
    /**
     * Last picker point as hue, saturation and value.
     */
    public float[] hsv;

    /**
     * Fallback ARGB colors for color-mode swatches 0 to 6 when no saved preset exists.
     */
    public final int[] defaultColors = {
            0xffff0000, 0xffff8000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xff8000ff,
            0xffffc0cb
    };

    /**
     * Opens the preset editor for the long-pressed swatch; the index it passes follows the same 0
     * to 6 or 10 to 16 scheme as savedColors.
     */
    public View.OnLongClickListener longClickListener = v -> {
        // Without a positive mesh address there is no device to edit for, so it shows the login
        // reminder and leaves the long press unconsumed.
        if(meshAddress <= 0) {
            showToast(getString(R.string.login_remind));
            return false;
        }

        int index = 0;

        switch (v.getId()) {
            case R.id.iv_ctrl_1: index = colorMode ? 0 : 10; break;
            case R.id.iv_ctrl_2: index = colorMode ? 1 : 11; break;
            case R.id.iv_ctrl_3: index = colorMode ? 2 : 12; break;
            case R.id.iv_ctrl_4: index = colorMode ? 3 : 13; break;
            case R.id.iv_ctrl_5: index = colorMode ? 4 : 14; break;
            case R.id.iv_ctrl_6: index = colorMode ? 5 : 15; break;
            case R.id.iv_ctrl_7: index = colorMode ? 6 : 16; break;
        }

        // The editor page type is 3 in color mode and 4 in white mode.
        int type = colorMode ? 3 : 4;

        Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
        intent.putExtra("page_type", type);
        intent.putExtra("mCurrMeshAddress", meshAddress);
        intent.putExtra("color_id", index);
        intent.putExtra("color_lump_type", 6);
        startActivity(intent);

        return true;
    };

    public void readIntentArgs() {
        getActivity().getIntent().getIntExtra("brightness", 100);
        // Defaults to 65535 when the launching intent carries no address.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
    }

    /**
     * Needs bindViews to have run first, since it attaches to colorPicker, modeButton and
     * brightnessSeekBar.
     */
    public final void setupListeners() {
        colorPicker.setOnColorChangedListener((hsv, isTouchUpEvent) -> {
            if (colorMode) {
                this.hsv = hsv;
                int color = new ColorConversion.HsvColorBuilder(this.hsv[0], this.hsv[1], this.hsv[2]).getArgb();
                this.red = Color.red(color);
                this.green = Color.green(color);
                this.blue = Color.blue(color);
                this.saturation = 0;
                this.whiteValue = 0;
            } else {
                this.red = 0;
                this.green = 0;
                this.blue = 0;
                // White mode takes only the picker's saturation: for hsv[1] of 0.4 this gives
                // saturation 102 and whiteValue 153.
                this.saturation = (int) (255 * hsv[1]);
                this.whiteValue = 255 - saturation;
            }
            // Effect byte 1 marks picker-driven changes, while preset taps send 0.
            sendColorCommand(isTouchUpEvent, 1);
        });
        modeButton.setOnClickListener(this);
        brightnessSeekBar.setOnPositionChangedListener((position, isTouchUpEvent) -> {
            if (!seekTouched) {
                seekTouched = true;
            }
            // Slider position runs from 0 to 1, so position 0.734 becomes brightness 73 and shows
            // "73%".
            this.brightness = (int) (position * 100);

            brightnessText.setText(this.brightness + "%");

            sendBrightness(isTouchUpEvent);
        });
    }

    public final void bindViews(View view) {
        // Arrays are sized from the swatch id table, and the label id table is indexed in
        // parallel, so it must be at least as long.
        colorSwatches = new ImageView[AppState.ivCtrlIds7.length];
        colorLabels = new TextView[AppState.ivCtrlIds7.length];
        brightnessText = view.findViewById(R.id.device_current_brightness);

        colorPicker = view.findViewById(R.id.custom_view_color_picker_view);
        brightnessSeekBar = view.findViewById(R.id.csGrayLevel);

        for (int i = 0; i < colorSwatches.length; i++) {
            colorSwatches[i] = view.findViewById(AppState.ivCtrlIds7[i]);
            colorSwatches[i].setOnClickListener(this);
            colorSwatches[i].setOnLongClickListener(longClickListener);

            colorLabels[i] = view.findViewById(AppState.tvCtrlIds7[i]);
        }

        modeButton = view.findViewById(R.id.change_mode);
        modeText = view.findViewById(R.id.change_mode_text);
    }

    /**
     * Moves the picker and slider to the color a device reports; the params must hold at least
     * seven bytes, with red, green and blue in bytes 0 to 2 and brightness in byte 6.
     */
    public final void onColorNotification(NotificationEvent event) {
        NotificationInfo info = event.getArgs();
        // Only the low byte of src is kept, so a src of 0x0102 is compared as address 2.
        int mesh = 0xFF & info.src;

        final byte[] params = info.params;

        // not a notification of the current mesh
        if (mesh != meshAddress) {
            return;
        }

        if (params != null) {
            final int r = params[0] & 0xFF;
            final int g = params[1] & 0xFF;
            final int b = params[2] & 0xFF;
            final int brightness = params[6] & 0xFF;

            // pure white or pure black is ignored
            if (r == g && r == b && (r == 255 || r == 0)) {
                return;
            }

            // Notifications arrive off the UI thread, so view updates are posted to the main
            // handler.
            AppState.mainHandler.post(() -> {
                hsv = AlarmUtils.rgbToHsv(r, g, b);
                colorPicker.setPoint(hsv);
                brightnessSeekBar.setPosition(brightness / 100.0f);
            });
        }
    }

    /**
     * Synchronized so item lists from concurrent notifications are processed one at a time.
     */
    public final synchronized void onOnlineStatus(NotificationEvent event) {
        List<DeviceStatus.StatusItem> items = event.parse();
        if (items == null || items.size() <= 0) return;
        for (DeviceStatus.StatusItem item : items) {
            int mesh = item.meshAddress;
            int brightness = item.brightness;
            int state = item.status;
            int temperature = item.colorTemperature;

            if (0 == state || mesh != this.meshAddress) {   //如果设备不在线或控制器不对应则跳过
                continue;
            }
            // 设置当前亮度
            AppState.mainHandler.post(() -> showBrightness(brightness));
        }
    }

    private void showBrightness(int brightness) {
        // Values below 5 show as off: 3 gives "0%" and position 0, while 50 gives "50%" and
        // position 0.5.
        if (brightness < 5) {
            brightnessSeekBar.setPosition(0);
            brightnessText.setText("0%");
        } else {
            brightnessText.setText(brightness + "%");
            brightnessSeekBar.setPosition(brightness / 100f);
        }
    }

    /**
     * A touch-up always sends the final value; while dragging, a send happens only when the shared
     * limiter grants it.
     */
    public final void sendBrightness(boolean isTouchUpEvent) {
        if (isTouchUpEvent) {
            CommandSender.setBrightness(this.meshAddress, brightness);
        } else if (rateLimiter.tryAcquire()) {
            CommandSender.setBrightness(this.meshAddress, brightness);
        }
    }

    /**
     * A saturation of -1 marks a color preset and zeroes saturation and white; any other value is
     * a white preset, so 200 gives whiteValue 55.
     */
    public final void applyColor(int color, int saturation) {
        this.red = Color.red(color);
        this.green = Color.green(color);
        this.blue = Color.blue(color);

        if (saturation == -1) {
            this.saturation = 0;
            this.whiteValue = 0;
        } else {
            this.saturation = saturation;
            this.whiteValue = 255 - saturation;
        }

        if (colorMode) {
            colorPicker.setPoint(AlarmUtils.rgbToHsv(red, green, blue));
        } else {
            // In white mode the picker point is fixed at hue 90 and full value, with only
            // saturation carrying the preset.
            float[] point = new float[] { 90, this.saturation / 255f , 1 };
            colorPicker.setPoint(point);
        }

        // Sent as a touch-up so a preset tap bypasses the rate limiter.
        sendColorCommand(true, 0);
    }

    /**
     * Both branches build the same nine-byte payload and differ only in the final byte, 7 in color
     * mode and 24 in white mode.
     */
    public final void sendColorCommand(boolean isTouchUpEvent, int effect) {
        if (colorMode) {
            if (hsv == null) {
                hsv = new float[3];
            }

            // The touch-up value always goes out; drag updates are thinned by the shared rate
            // limiter.
            if (!isTouchUpEvent && !rateLimiter.tryAcquire()) return;

            lastCommand = new byte[]{ 9,
                    (byte) (red & 0xFF),
                    (byte) (green & 0xFF),
                    (byte) (blue & 0xFF),
                    (byte) (whiteValue & 0xFF),
                    (byte) (saturation & 0xFF),
                    (byte) (meshAddress > 0 ? 0 : brightness & 0xFF),
                    (byte) effect,
                    7
            };

            CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, lastCommand);
        } else {
            if (!isTouchUpEvent && !rateLimiter.tryAcquire()) return;

            lastCommand = new byte[]{ 9,
                    (byte) (red & 0xFF),
                    (byte) (green & 0xFF),
                    (byte) (blue & 0xFF),
                    (byte) (whiteValue & 0xFF),
                    (byte) (saturation & 0xFF),
                    (byte) (meshAddress > 0 ? 0 : brightness & 0xFF),
                    (byte) effect,
                    24
            };

            CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, lastCommand);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_ctrl, container, false);

        // Order matters: views are bound before listeners are attached, and the intent's mesh
        // address is read before any send can use it.
        bindViews(view);

        setupListeners();

        readIntentArgs();

        // Starts at full brightness until the slider reports a position.
        this.brightness = 100;

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TelinkApplication application = AppState.application;
        if (application != null) {
            // Unregisters what onStart registered, so notifications stop reaching this fragment
            // once its views are gone.
            application.removeEventListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        AlarmUtils.animateClick(v);
        switch (v.getId()) {
            case R.id.change_mode:
                // Flipping the mode changes how the picker and swatches are read, so the UI is
                // refreshed at once.
                colorMode = !colorMode;
                updateModeUi();
                break;
            case R.id.iv_ctrl_1:
                if (colorMode) {
                    applyColor(savedColors.get(0) == null ? defaultColors[0] : savedColors.get(0).color, -1);
                } else {
                    // With no saved white preset, the level comes from the first brightness curve:
                    // a curve value of 0.5 gives (int)127.5, which is 127.
                    int level = savedColors.get(10) == null ? (int) (255.0 * AppState.brightnessCurves[0][0]) : savedColors.get(10).brightness;
                    applyColor(0, level);
                }

                break;
            case R.id.iv_ctrl_2:
                if (colorMode) {
                    applyColor(savedColors.get(1) == null ? defaultColors[1] : savedColors.get(1).color, -1);
                } else {
                    int level = savedColors.get(11) == null ? (int) (255.0 * AppState.brightnessCurves[0][1]) : savedColors.get(11).brightness;
                    applyColor(0, level);
                }

                break;
            case R.id.iv_ctrl_3:
                if (colorMode) {
                    applyColor(savedColors.get(2) == null ? defaultColors[2] : savedColors.get(2).color, -1);
                } else {
                    int level = savedColors.get(12) == null ? (int) (255.0 * AppState.brightnessCurves[0][2]) : savedColors.get(12).brightness;
                    applyColor(0, level);
                }
                break;
            case R.id.iv_ctrl_4:
                if (colorMode) {
                    applyColor(savedColors.get(3) == null ? defaultColors[3] : savedColors.get(3).color, -1);
                } else {
                    int level = savedColors.get(13) == null ? (int) (255.0 * AppState.brightnessCurves[0][3]) : savedColors.get(13).brightness;
                    applyColor(0, level);
                }
                break;
            case R.id.iv_ctrl_5:
                if (colorMode) {
                    applyColor(savedColors.get(4) == null ? defaultColors[4] : savedColors.get(4).color, -1);
                } else {
                    int level = savedColors.get(14) == null ? (int) (255.0 * AppState.brightnessCurves[0][4]) : savedColors.get(14).brightness;
                    applyColor(0, level);
                }
                break;
            case R.id.iv_ctrl_6:
                if (colorMode) {
                    applyColor(savedColors.get(5) == null ? defaultColors[5] : savedColors.get(5).color, -1);
                } else {
                    int level = savedColors.get(15) == null ? (int) (255.0 * AppState.brightnessCurves[0][5]) : savedColors.get(15).brightness;
                    applyColor(0, level);
                }
                break;
            case R.id.iv_ctrl_7:
                if (colorMode) {
                    applyColor(savedColors.get(6) == null ? defaultColors[6] : savedColors.get(6).color, -1);
                } else {
                    int level = savedColors.get(16) == null ? (int) (255.0 * AppState.brightnessCurves[0][6]) : savedColors.get(16).brightness;
                    applyColor(0, level);
                }
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatches on the event's string data; both handled events are cast to
        // NotificationEvent.
        switch (event.getData()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onColorNotification((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatus((NotificationEvent) event);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MeshLampApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        ((MeshLampApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        // Presets are reloaded on every start, so edits made in the preset editor show up on
        // return; updateModeUi needs them loaded.
        this.savedColors = AppState.getColorLumps(6);

        updateModeUi();

        // Only the slider and label are set here, after a short delay: addresses above 32768 show
        // 100% and others 50%.
        if (meshAddress > 32768) {
            AppState.mainHandler.postDelayed(() -> {
                brightnessText.setText("100%");
                brightnessSeekBar.setPosition(1);
            }, 50);
        } else {
            AppState.mainHandler.postDelayed(() -> {
                brightnessText.setText("50%");
                brightnessSeekBar.setPosition(0.5f);
            }, 100);
        }
    }

    /**
     * Sets the picker background, the mode button and every swatch for the current mode;
     * savedColors and the views must already exist.
     */
    public final void updateModeUi() {
        colorPicker.setBackgroundImg(colorMode);
        modeButton.setImageResource(colorMode ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);
        modeText.setText(colorMode ? getString(R.string.white_light) : getActivity().getString(R.string.color));
        for (int i = 0; i < colorSwatches.length; i++) {
            int idx = colorMode ? i : i + 10;

            ChannelState state = savedColors.get(idx);

            if (state == null) {
                colorSwatches[i].setImageResource(colorMode ? AppState.colorIcons[i] : AppState.temperatureIcons[i]);
                colorLabels[i].setText(getString(colorMode ? AppState.colorNames[i] : AppState.temperatureNames[i]));
            } else {
                // A saved preset recolors the swatch's current drawable by wrapping and tinting a
                // mutable copy instead of loading a new icon.
                Drawable vector = colorSwatches[i].getDrawable();
                colorSwatches[i].setImageDrawable(null);
                Drawable mutable = DrawableCompat.wrap(vector).mutate();

                if (colorMode) {
                    DrawableCompat.setTintList(mutable, ColorStateList.valueOf(state.color));
                } else {
                    // White presets blend from the fixed base color toward white by brightness: 0
                    // gives the base color, 255 gives white.
                    DrawableCompat.setTintList(mutable, ColorStateList.valueOf(ColorUtils.blendARGB(0xfffbb41b, 0xffffffff, state.brightness / 255.0f)));
                }

                colorSwatches[i].setImageDrawable(mutable);
                colorLabels[i].setText(state.name);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends control of the current mesh address when the fragment is destroyed.
        CommandSender.endControl(this.meshAddress);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

}
