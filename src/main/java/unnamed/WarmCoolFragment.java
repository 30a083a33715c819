/*
 * Sends light commands for one mesh address, which it reads from the hosting activity's intent.
 * The color picker and eight preset icons set a saturation value and its complement warmValue, and
 * the seek bar sets a brightness percentage. Both go out through sendColor and sendBrightness to
 * CommandSender, and drag moves pass an 80 ms throttle. While resumed, the fragment listens for
 * color and online-status events and moves the picker and seek bar to the reported state; it
 * removes itself as a listener when its view is destroyed. onCreateView binds views before
 * attaching listeners. colorStates is loaded in onResume, before refreshModes or any preset click
 * reads it.
 */
package unnamed;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

public class WarmCoolFragment extends BaseFragment implements EventListener<String>, View.OnClickListener {
    public float[] hsvPoint;
    public int meshAddress;
    public ImageView modeButton;
    public TextView modeText;
    public boolean colorMode = false;
    public TextView[] colorLabels;
    public ColorPickView colorPicker;
    public TextView brightnessText;
    public CustomSeekBar brightnessSeekBar;
    public ImageView[] colorIcons;
    /**
     * Stored presets keyed by icon index 0 to 7, loaded from AppState.getColorLumps(2) on each
     * resume. A missing key means that slot uses its default temperature icon, name and level.
     */
    public SparseArray<ChannelState> colorStates;
    /**
     * Row 0 gives the default preset levels as fractions of 255. Example: slot 1 gives (int)(0.16
     * * 255) = 40, and slot 7 gives 255.
     */
    public static final double[][] levelTable = {
            {0, 0.16, 0.33, 0.5, 0.6, 0.68, 0.82, 1},
            { 1, 0.84, 0.67, 0.5, 0.4, 0.36, 0.18, 0 }
    };

    /**
     * iconIds, textIds, temperatureIcons and temperatureNames are parallel: index i in each
     * belongs to the same preset slot, to colorStates key i and to levelTable[0][i].
     */
    public int[] iconIds = {
            R.id.iv_ctrl_1,
            R.id.iv_ctrl_2,
            R.id.iv_ctrl_3,
            R.id.iv_ctrl_4,
            R.id.iv_ctrl_5,
            R.id.iv_ctrl_6,
            R.id.iv_ctrl_7,
            R.id.iv_ctrl_8
    };

    public int[] textIds = {
            R.id.tv_ctrl_1,
            R.id.tv_ctrl_2,
            R.id.tv_ctrl_3,
            R.id.tv_ctrl_4,
            R.id.tv_ctrl_5,
            R.id.tv_ctrl_6,
            R.id.tv_ctrl_7,
            R.id.tv_ctrl_8
    };

    public final int[] temperatureIcons = new int[]{
            R.drawable.icon_temperature_3000k,
            R.drawable.icon_temperature_3500k,
            R.drawable.icon_temperature_4000k,
            R.drawable.icon_temperature_4500k,
            R.drawable.icon_temperature_4800k,
            R.drawable.icon_temperature_5000k,
            R.drawable.icon_temperature_5500k,
            R.drawable.icon_temperature_6000k
    };

    public final int[] temperatureNames = new int[] {
            R.string.temperature_3000k,
            R.string.temperature_3500k,
            R.string.temperature_4000k,
            R.string.temperature_4500k,
            R.string.temperature_4800k,
            R.string.temperature_5000k,
            R.string.temperature_5500k,
            R.string.temperature_6000k
    };

    /**
     * red, green and blue are set to 0 by both callers of sendColor. saturation runs 0 to 255 with
     * warmValue = 255 - saturation, and brightness is a percentage from 5 to 100 once the seek bar
     * has moved.
     */
    public int red, green, blue, warmValue, saturation, brightness;
    /**
     * A throttle with an 80 ms window. Color and brightness commands use it when they are not
     * forced (drag moves).
     */
    public ColorConversion.Throttle sendThrottle = new ColorConversion.Throttle(80L);

    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int colorId = 0;
            // Icons 2 to 8 map to slot ids 1 to 7; icon 1 keeps the initial 0.
            switch (view.getId()) {
                case R.id.iv_ctrl_8:
                    colorId = 7;
                    break;
                case R.id.iv_ctrl_7:
                    colorId = 6;
                    break;
                case R.id.iv_ctrl_6:
                    colorId = 5;
                    break;
                case R.id.iv_ctrl_5:
                    colorId = 4;
                    break;
                case R.id.iv_ctrl_4:
                    colorId = 3;
                    break;
                case R.id.iv_ctrl_3:
                    colorId = 2;
                    break;
                case R.id.iv_ctrl_2:
                    colorId = 1;
                    break;
            }
            // Opens InfoChangeActivity to edit the chosen slot for this mesh address. Returning
            // true consumes the long press, so the normal click does not also fire.
            final Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
            intent.putExtra("page_type", 4);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            intent.putExtra("color_id", colorId);
            intent.putExtra("color_lump_type", 2);
            WarmCoolFragment.this.startActivity(intent);
            return true;
        }
    };


    // 读取要控制的mesh地址，默认值为广播地址
    public void loadMeshAddress() {


        int brightness = getActivity().getIntent().getIntExtra("brightness", 100);
        // Without the extra, the address defaults to 0xFFFF.
        int meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        this.meshAddress = meshAddress;
        String address;
        if (this.meshAddress < 0x8000){
            final byte[] tmp = new byte[1];
            tmp[0] = (byte) meshAddress;
            //（低于0x8000的认为是设备）
            address = "00";
            address += ByteUtils.toHexString(tmp, "");
        }else{
            address = Integer.toHexString(meshAddress);
        }

    }

    public final void initListeners() {
        colorPicker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsvPoint, boolean up) {
                red = 0x00;
                green = 0x00;
                blue = 0x00;
                saturation = (int) (hsvPoint[1] * 255);
                warmValue = 255 - saturation;
                sendColor(up, 0x01);
            }
        });

        modeButton.setOnClickListener(this);

        brightnessSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean up) {
                // Example: a position of 0.03 gives 3, which is raised to 5 and shown as "5%".
                brightness = (int) (position * 100);
                if (brightness < 5) {
                    brightness = 5;
                }
                brightnessText.setText(brightness + "%");
                sendBrightness(up);
            }
        });


    }

    public final void bindViews(View view) {
        brightnessText = view.findViewById(R.id.device_current_brightness);
        colorIcons = new ImageView[iconIds.length];
        colorLabels = new TextView[textIds.length];
        colorPicker = view.findViewById(R.id.custom_view_color_picker_view);
        brightnessSeekBar = view.findViewById(R.id.csGrayLevel);

        // Assumes iconIds and textIds have the same length; both hold eight ids.
        for (int i = 0; i < colorIcons.length; i++) {
            colorIcons[i] = view.findViewById(iconIds[i]);
            colorIcons[i].setOnClickListener(this);
            colorIcons[i].setOnLongClickListener(longClickListener);
            colorLabels[i] = view.findViewById(textIds[i]);
        }

        modeButton = view.findViewById(R.id.change_mode);
        modeText = view.findViewById(R.id.change_mode_text);
    }

    /**
     * colorMode is always reset to false here, so the label always shows the color string.
     */
    public final void refreshModes() {
        colorMode = false;
        colorPicker.setBackgroundImg(colorMode);
        modeText.setText(colorMode ? getString(R.string.white_light) : getActivity().getString(R.string.color));
        ImageView imageView;
        TextView textView;
        for (int i = 0; i < colorIcons.length; i++) {
            imageView = colorIcons[i];
            textView = colorLabels[i];
            ChannelState state = colorStates.get(i);
            if (state == null) {
                imageView.setImageResource(temperatureIcons[i]);
                textView.setText(getString(temperatureNames[i]));
            } else {
                // A stored slot tints whatever drawable the icon currently shows. The tint blends
                // 0xFFFBB41B toward white by brightness / 255, so 0 gives the base color and 255
                // gives white.
                Drawable res = imageView.getDrawable();
                Drawable drawableCompat = null;
                imageView.setImageDrawable(null);
                drawableCompat = DrawableCompat.wrap(res);
                drawableCompat = drawableCompat.mutate();
                DrawableCompat.setTintList(drawableCompat, ColorStateList.valueOf(ColorUtils.blendARGB(0xFFFBB41B, Color.WHITE, state.brightness / 255f)));
                imageView.setImageDrawable(drawableCompat);
                textView.setText(state.name);
            }
        }
    }

    // 接收rgb灯的最新状态
    public final void onColorStatus(final NotificationEvent event) {
        NotificationInfo info = event.getArgs();
        int src = info.src & 0xFF;
        byte[] params = info.params;
        // Only the low byte of the source address is compared with meshAddress.
        if (src != meshAddress) return;
        if (params != null) {
            int red = params[0] & 0xFF;
            int green = params[1] & 0xFF;
            int blue = params[2] & 0xFF;
            byte warm = params[3];
            int brightness = params[4] & 0xFF;
            int saturate = params[6] & 0xFF;
            // Reports with all three first bytes equal and either 0 or 0xFF are ignored.
            if (red == green && red == blue && (red == 0xFF || red == 0)) {
                return;
            }
            AppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The byte at index 4 becomes the picker's second HSV component over 255, and
                    // the byte at index 6, divided by 100, becomes the seek bar position.
                    hsvPoint = new float[]{90.0f, (float) brightness / 255.0f, 1.0f};
                    colorPicker.setPoint(hsvPoint);
                    brightnessSeekBar.setPosition((float) saturate / 100.0f);
                }
            });
        }
    }

    /**
     * Synchronized, so two status events are never parsed at the same time; UI changes are posted
     * to the UI thread.
     */
    public final synchronized void onOnlineStatus(NotificationEvent event) {
        List<DeviceStatus.StatusItem> items = event.parse();
        if (items == null || items.size() <= 0) return;
        // 更新灯的明暗和光型调节
        for (final DeviceStatus.StatusItem status : items) {
            final int meshAddress = status.meshAddress;
            final int brightness = status.brightness;

            // 对状态不为0且地址符合自已情况进行处理
            if (status.status != 0 && meshAddress == WarmCoolFragment.this.meshAddress) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a reported 3 shows "0%" with the bar at 0, while 60 shows "60%"
                        // with the bar at 0.6.
                        if (brightness < 5) {
                            brightnessText.setText("0%");
                            brightnessSeekBar.setPosition(0);
                        } else {
                            brightnessText.setText(brightness + "%");
                            brightnessSeekBar.setPosition((float)brightness / 100.0f);
                        }
                    }
                });
            }
        }
    }
    public final void sendBrightness(boolean force) {
        // Forced sends, used when the seek bar is released, skip the throttle.
        if (force) {
            CommandSender.setBrightness(meshAddress, brightness);
        } else {
            if (!sendThrottle.tryAcquire())
                return;
            CommandSender.setBrightness(meshAddress, brightness);
        }
    }

    public final void selectPreset(int value) {
        red = 0X00;
        green = 0X00;
        blue = 0X00;
        // Example: value 40 gives warmValue 215, saturation 40 and a picker point of 40 / 255. It
        // is then sent forced with effect 0.
        warmValue = 255 - value;
        saturation = value;
        float[] hsvPoint = new float[]{90.0f, (float) saturation / 255.0f, 1.0f};
        colorPicker.setPoint(hsvPoint);
        sendColor(true, 0X00);
    }

    public final void sendColor(boolean forceSend, int effect) {
        // Forced sends always go out, and other updates only when the throttle allows. The
        // throttle is acquired a second time inside the block, so a forced send restarts its window.
        if (forceSend || sendThrottle.tryAcquire()) {
            sendThrottle.tryAcquire();
            // Bytes 1 to 5 carry the five color fields, each cut to 8 bits; byte 7 carries the
            // effect.
            byte[] params = new byte[9];
            params[0] = 0x09;
            params[1] = (byte)(red & 0xFF);
            params[2] = (byte)(green & 0xFF);
            params[3] = (byte)(blue & 0xFF);
            params[4] = (byte)(warmValue & 0xFF);
            params[5] = (byte)(saturation & 0xFF);
            // The brightness byte is sent only when meshAddress is 0 or below; otherwise it is 0.
            params[6] = meshAddress > 0 ? 0x00 : (byte) (0xFF & brightness);
            params[7] = (byte) effect;
            params[8] = 0x18;
            CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, params);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_warm_cool_ctrl, container, false);

        bindViews(rootView);
        initListeners();
        loadMeshAddress();
        // brightness starts at 100 before any seek bar move or status event changes it.
        colorPicker.setBackgroundImg(colorMode);
        brightness = 100;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TelinkApplication application = AppState.application;
        if(application!=null){
            // Listeners are added in onResume but removed only here, so each resume adds
            // registrations again.
            application.removeEventListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        AlarmUtils.animateClick(v);
        int value;
        switch (v.getId()) {
            case R.id.change_mode: // 模式切换
                // Uses the last slot, index 7. With no stored preset, the value is 1 * 255 = 255,
                // giving saturation 255 and warmValue 0.
                value = colorStates.get(levelTable[0].length-1) == null ? (int) (levelTable[0][levelTable[0].length-1] * 255) : colorStates.get(levelTable[0].length-1).brightness;
                selectPreset(value); // 设置当前位置的颜色
                break;

            case R.id.iv_ctrl_1:
                // Each icon uses its stored preset brightness when one exists, otherwise
                // levelTable[0] at its own index scaled to 255.
                value = colorStates.get(0) == null ? (int) (levelTable[0][0] * 255) : colorStates.get(0).brightness;
                selectPreset(value);
                break;
            case R.id.iv_ctrl_2:
                value = colorStates.get(1) == null ? (int) (levelTable[0][1] * 255) : colorStates.get(1).brightness;
                selectPreset(value);
                break;
            case R.id.iv_ctrl_3:
                value = colorStates.get(2) == null ? (int) (levelTable[0][2] * 255) : colorStates.get(2).brightness;
                selectPreset(value);
                break;
            case R.id.iv_ctrl_4:
                value = colorStates.get(3) == null ? (int) (levelTable[0][3] * 255) : colorStates.get(3).brightness;
                selectPreset(value);
                break;
            case R.id.iv_ctrl_5:
                value = colorStates.get(4) == null ? (int) (levelTable[0][4] * 255) : colorStates.get(4).brightness;
                selectPreset(value);
                break;
            case R.id.iv_ctrl_6:
                value = colorStates.get(5) == null ? (int) (levelTable[0][5] * 255) : colorStates.get(5).brightness;
                selectPreset(value);
                break;
            case R.id.iv_ctrl_7:
                value = colorStates.get(6) == null ? (int) (levelTable[0][6] * 255) : colorStates.get(6).brightness;
                selectPreset(value);
                break;
            case R.id.iv_ctrl_8:
                value = colorStates.get(7) == null ? (int) (levelTable[0][7] * 255) : colorStates.get(7).brightness;
                selectPreset(value);
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        String eventType = event.getData();
        // Events other than the two registered names are ignored, and the cast assumes both arrive
        // as NotificationEvent.
        switch (eventType) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onColorStatus((NotificationEvent) event);
                break;

            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatus((NotificationEvent) event);
                break;
        }
    }

    //恢复显示亮度
    @Override
    public void onResume() {
        super.onResume();
        AppState.application.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        AppState.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        // Loaded before refreshModes, which reads it for every slot.
        colorStates = AppState.getColorLumps(2);
        refreshModes(); // 初始化页面

        // Addresses above 0x8000 start the bar at 100% after 50 ms. Any other address, 0x8000
        // included, starts at 50% after 100 ms.
        if(meshAddress>0x8000){
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessSeekBar.setPosition(1.0f);
                    brightnessText.setText("100%");
                }
            }, 50);
        }else{
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessText.setText("50%");
                    brightnessSeekBar.setPosition(0.5f);
                }
            }, 100);
        }

    }



    @Override
    public void onPause() {
        super.onPause();
        // Ends control of this address whenever the fragment pauses.
        CommandSender.endControl(meshAddress);
    }
}
