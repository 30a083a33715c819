/*
 * Drives one mesh light from a color wheel, a brightness slider and a row of preset icons, in
 * either a color mode or a white mode that `colorMode` switches between. User input writes the
 * shared fields `red`, `green`, `blue`, `coldLevel`, `warmLevel` and `brightness`. It then sends
 * them through `sendColorPacket` or `flushBrightness`, and both of these draw on the same
 * `sendThrottle`. Incoming color and online-status events are handled on event threads and posted
 * to the main handler to move the wheel and slider. `onCreateView` must bind views and read the
 * intent before `onStart` registers listeners and loads presets. `onStop` ends control of the
 * device and `onDestroyView` unregisters the event listener.
 */
package unnamed;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.powersilicon.R;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

/**
 * Serves as the click listener for the preset icons and mode buttons, and as the listener for the
 * two light events registered in `onStart`.
 */
public class FourChannelCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    /**
     * When true, the wheel sets RGB and all seven icons use preset keys 0..6; when false, it sends
     * a single white channel and only four icons with keys 10..13 are active.
     */
    public boolean colorMode = true;
    public ColorPickView colorPicker;
    public CustomSeekBar brightnessBar;
    public TextView brightnessText;

    public ImageView[] channelIcons;
    public TextView[] channelLabels;

    public LinearLayout colorModeGroupLayout;
    public LinearLayout warmGroupLayout;
    public ImageView modeButton;
    public ImageView groupModeButton;

    /**
     * The channel values below are composed into every color packet; each mode zeroes the other
     * mode's channels before sending.
     */
    public int red;
    public int green;
    public int blue;
    public int coldLevel;
    public int warmLevel;
    /**
     * Percent from 5 to 100 when set by the slider; starts at 100 in `onCreateView`.
     */
    public int brightness;

    /**
     * Falls back to 65535 when the intent has no address; values above 0x8000 make `onStart` seed
     * the slider at 100% instead of 50%.
     */
    public int meshAddress;
    public int productType;

    /**
     * Last wheel position; `sendColorPacket` creates it as three zeros if it is still null.
     */
    public float[] hsv;
    public byte[] lastPacket;
    /**
     * Set in `readIntentArgs` from the high byte of `productType`; picks warm versus cold output,
     * the white-mode icon set and preset lump type 5 versus 4.
     */
    public boolean isSpecialType = false;
    /**
     * Fallback colors for color-mode preset keys 0..6 when no saved preset exists.
     */
    public static final int[] presetColors = {
            0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFF8000FF, 0xFFFFC0CB
    };
    /**
     * Fallback white-mode icons used only when `isSpecialType` is set.
     */
    public final int[] channelIconRes = {
            R.drawable.icon_one_channel_level1,
            R.drawable.icon_one_channel_level2,
            R.drawable.icon_one_channel_level3,
            R.drawable.icon_one_channel_level4
    };
    public final String[] channelPercentLabels = {"25%", "50%", "75%", "100%"};
    /**
     * Fallback levels for white-mode preset keys 10..13; for example, with no saved key 10 the
     * first icon sets brightness 25.
     */
    public final int[] brightnessSteps = {25, 50, 75, 100};
    // Keys 0..6 hold the color-mode presets, 10..13 the other mode's presets
    public SparseArray<ChannelState> channelStates;
    /**
     * Shared 80 ms gate, so slider and wheel drags together cannot exceed one unforced send per
     * window.
     */
    public ColorConversion.Throttle sendThrottle = new ColorConversion.Throttle(80L);

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup group, Bundle st) {
        View root = inf.inflate(R.layout.fragment_device_ctrl_four, group, false);
        bindViews(root);
        setupListeners();
        // Runs after the listeners are wired but before `onStart`, which needs `meshAddress` and
        // `isSpecialType`.
        readIntentArgs();
        brightness = 100;
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters this listener, which `onStart` registered.
        if (AppState.application != null) {
            AppState.application.removeEventListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        AlarmUtils.animateClick(v);
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                // Color mode uses the saved color or the fallback; `warm` of -1 zeroes both white
                // channels.
                if (colorMode) {
                    ChannelState st = channelStates.get(0);
                    setColor(st == null ? presetColors[0] : st.color, -1);
                } else {
                    ChannelState st = channelStates.get(10);
                    brightness = (st == null ? brightnessSteps[0] : st.level);
                    resetLightLevels();
                    AppState.mainHandler.postDelayed(() -> {
                        flushBrightness(true);
                    }, 300L);
                }
                break;
            case R.id.iv_ctrl_2:
                if (colorMode) {
                    ChannelState st = channelStates.get(1);
                    setColor(st == null ? presetColors[1] : st.color, -1);
                } else {
                    ChannelState st = channelStates.get(11);
                    brightness = (st == null ? brightnessSteps[1] : st.level);
                    resetLightLevels();
                    AppState.mainHandler.postDelayed(() -> {
                        flushBrightness(true);
                    }, 300L);
                }
                break;
            case R.id.iv_ctrl_3:
                if (colorMode) {
                    ChannelState st = channelStates.get(2);
                    setColor(st == null ? presetColors[2] : st.color, -1);
                } else {
                    ChannelState st = channelStates.get(12);
                    brightness = (st == null ? brightnessSteps[2] : st.level);
                    resetLightLevels();
                    AppState.mainHandler.postDelayed(() -> {
                        flushBrightness(true);
                    }, 300L);
                }
                break;
            case R.id.iv_ctrl_4:
                if (colorMode) {
                    ChannelState st = channelStates.get(3);
                    setColor(st == null ? presetColors[3] : st.color, -1);
                } else {
                    ChannelState st = channelStates.get(13);
                    brightness = (st == null ? brightnessSteps[3] : st.level);
                    resetLightLevels();
                    AppState.mainHandler.postDelayed(() -> {
                        flushBrightness(true);
                    }, 300L);
                }
                break;
            // Icons five to seven act only in color mode, because white mode shows four presets.
            case R.id.iv_ctrl_5:
                if (colorMode) {
                    ChannelState st = channelStates.get(4);
                    setColor(st == null ? presetColors[4] : st.color, -1);
                }
                break;
            case R.id.iv_ctrl_6:
                if (colorMode) {
                    ChannelState st = channelStates.get(5);
                    setColor(st == null ? presetColors[5] : st.color, -1);
                }
                break;
            case R.id.iv_ctrl_7:
                if (colorMode) {
                    ChannelState st = channelStates.get(6);
                    setColor(st == null ? presetColors[6] : st.color, -1);
                }
                break;
            case R.id.change_mode:
            // Both buttons toggle the same flag, so either one flips the mode.
            case R.id.change_group_mode:
                colorMode = !colorMode;
                updateModeViews();
                break;
        }
    }

    @Override
    public void performed(Event<String> e) {
        // Dispatches on the event name string; both branches cast the event to
        // `NotificationEvent`.
        switch (e.getData()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onColorReport((NotificationEvent) e);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatus((NotificationEvent) e);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppState.application.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        AppState.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        
        // Presets are loaded again on every `onStart`, using lump type 5 or 4 to match the
        // long-press editor.
        channelStates = AppState.getColorLumps(isSpecialType ? 5 : 4);
        updateModeViews();
        
        // Addresses above 0x8000 seed the slider at 100% after 50 ms; other addresses start at 50%
        // after 100 ms.
        if (meshAddress > 0x8000) {
            AppState.mainHandler.postDelayed(() -> {
                brightnessText.setText("100%");
                brightnessBar.setPosition(1.0f);
            }, 50);
        } else {
            AppState.mainHandler.postDelayed(() -> {
                brightnessText.setText("50%");
                brightnessBar.setPosition(0.5f);
            }, 100);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the control started from this screen; called whenever the fragment stops.
        CommandSender.endControl(meshAddress);
    }

    public void readIntentArgs() {
        int initialBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
        // `deviceType` is read from the device entry stored under `meshAddress`.
        productType = AppState.devices.get(meshAddress).deviceType;
        // Compares only the high byte; for example, a product type of 0xA205 shifted right by 8
        // gives 0xA2.
        isSpecialType = (productType >> 8) == 0xA2;
    }

    public final void bindViews(View root) {
        brightnessText = root.findViewById(R.id.device_current_brightness);
        // Icons and labels are paired by index through the two id arrays, so both arrays must list
        // the slots in the same order.
        channelIcons = new ImageView[AppState.ivCtrlIds7.length];
        channelLabels = new TextView[AppState.ivCtrlIds7.length];
        
        warmGroupLayout = root.findViewById(R.id.llayout_color_group);
        colorModeGroupLayout = root.findViewById(R.id.llayout_color_group_change_mode);
        colorPicker = root.findViewById(R.id.custom_view_color_picker_view);
        brightnessBar = root.findViewById(R.id.csGrayLevel);
        
        for (int i = 0; i < channelIcons.length; i++) {
            channelIcons[i] = root.findViewById(AppState.ivCtrlIds7[i]);
            channelIcons[i].setOnClickListener(this);
            // A long press opens the preset editor instead of applying the preset.
            channelIcons[i].setOnLongClickListener(channelLongClickListener);
            channelLabels[i] = root.findViewById(AppState.tvCtrlIds7[i]);
        }
        
        modeButton = root.findViewById(R.id.change_mode);
        groupModeButton = root.findViewById(R.id.change_group_mode);
        TextView modeText = root.findViewById(R.id.change_mode_text);
        TextView groupText = root.findViewById(R.id.change_group_mode_text);
    }

    /**
     * In white mode this selects 8 or 16 as the last packet byte.
     */
    public final boolean isSecondaryType() {
        int hardware = productType >> 8;
        return hardware == 0xa1;
    }

    public final void setupListeners() {
        colorPicker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsv1, boolean up) {
                if (colorMode) {
                    hsv = hsv1;
                    // Converts the HSV point to ARGB and splits it into channel bytes; the white
                    // channels are cleared.
                    int color = new ColorConversion.HsvColorBuilder(hsv[0], hsv[1], hsv[2]).getArgb();
                    red = Color.red(color);
                    green = Color.green(color);
                    blue = Color.blue(color);
                    warmLevel = 0;
                    coldLevel = 0;
                } else {
                    // White mode ignores the wheel position and drives only one white channel at
                    // 255.
                    red = 0;
                    green = 0;
                    blue = 0;
                    if (isSpecialType) {
                        warmLevel = 255;
                        coldLevel = 0;
                    } else {
                        coldLevel = 255;
                        warmLevel = 0;
                    }
                }
                // Effect byte 1 marks wheel input; while dragging the send can be throttled, and
                // the release (`up`) forces it.
                sendColorPacket(up, 1);
            }
        });
        modeButton.setOnClickListener(this);
        groupModeButton.setOnClickListener(this);

        brightnessBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean up) {
                // Maps a 0..1 position to a percent with a floor of 5; for example, 0.678 gives 67
                // and 0.03 is raised to 5.
                brightness = (int) (position * 100.0f);
                if (brightness < 5) {
                    brightness = 5;
                }
                brightnessText.setText(Integer.toString(brightness) + "%");
                // Forced only on release, so drags are rate-limited by `sendThrottle`.
                flushBrightness(up);
            }
        });
    }

    public final void updateModeViews() {
        if (!colorMode) {
            colorPicker.setCWBgImg(isSpecialType);
        } else {
            colorPicker.setBackgroundImg(true);
        }

        modeButton.setImageResource(colorMode ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);
        
        // Loops over seven icons in color mode and four in white mode.
        for (int i = 0; i < (colorMode ? channelIcons.length : 4); i++) {
            if (!colorMode) {
                warmGroupLayout.setVisibility(View.GONE);
                colorModeGroupLayout.setVisibility(View.VISIBLE);
            } else {
                warmGroupLayout.setVisibility(View.VISIBLE);
                colorModeGroupLayout.setVisibility(View.GONE);
            }
            // White-mode presets live at key 10 plus the icon index.
            ChannelState st = colorMode ? channelStates.get(i) : channelStates.get(10 + i);
            if (st == null) {
                // With no saved preset, the icon and label revert to the mode's defaults.
                channelIcons[i].setImageResource(colorMode ? AppState.colorIcons[i] : (isSpecialType ? channelIconRes[i] : AppState.temperatureIcons[i]));
                channelLabels[i].setText(colorMode ? getString(AppState.colorNames[i]) : channelPercentLabels[i]);
            } else {
                // Tint the current icon with the saved preset
                Drawable drawable = channelIcons[i].getDrawable();
                channelIcons[i].setImageDrawable(null);
                // Mutating the wrapped drawable keeps the tint from spreading to other users of
                // the same drawable.
                drawable = DrawableCompat.wrap(drawable).mutate();
                Log.i("TestData", "warm" + st.level);
                if (colorMode) {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(st.color));
                } else {
                    // A stored level of 0..100 becomes a 0..1 blend ratio toward white; for
                    // example, a value of 50 gives a ratio of 0.5.
                    float ratio = (float) st.level / 100.0F;
                    // Level 0 gives the pure base color and level 100 gives white; the base color
                    // depends on `isSpecialType`.
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(isSpecialType ? ColorUtils.blendARGB(0xFF00CEFC, Color.WHITE, ratio) : ColorUtils.blendARGB(0xFFFBB41B, Color.WHITE, ratio)));
                }
                channelIcons[i].setImageDrawable(drawable);
                channelLabels[i].setText(st.name);
            }
        }
    }

    public final void onColorReport(NotificationEvent e) {
        NotificationInfo info = e.getArgs();
        // Only the low 8 bits of the source are compared; for example, a source of 0x0105 counts
        // as 5.
        int source = info.src & 0xFF;
        final byte[] params = info.params;
        
        if (source != meshAddress) return;
        
        if (params != null) {
            // Reads RGB from bytes 0..2 and brightness from byte 6, so `params` needs at least
            // seven bytes.
            final int red = params[0] & 0xFF;
            final int green = params[1] & 0xFF;
            final int blue = params[2] & 0xFF;
            final int brightness = params[6] & 0xFF;
            
            // Reports of plain white or black are ignored
            if (red != green || red != blue || (red != 255 && red != 0)) {
                // Posted to the main handler because events can arrive off the UI thread and this
                // touches views.
                AppState.mainHandler.post(() -> {
                    hsv = AlarmUtils.rgbToHsv(red, green, blue);
                    colorPicker.setPoint(hsv);
                    brightnessBar.setPosition(brightness / 100.0f);
                });
            }
        }
    }

    /**
     * `synchronized` serializes overlapping status events on this fragment.
     */
    public final synchronized void onOnlineStatus(NotificationEvent e) {
        List<DeviceStatus.StatusItem> statusList = e.parse();
        if (statusList != null && statusList.size() > 0) {
            for (DeviceStatus.StatusItem item : statusList) {
                final int address = item.meshAddress;
                final int state = item.status;
                final int value = item.brightness;
                final int temperature = item.colorTemperature;
                
                // Only entries whose status is non-zero and whose address is this device update
                // the slider.
                if (state != 0 && address == meshAddress) {
                    AppState.mainHandler.post(() -> {
                        // Values under 5 show as 0%, matching the slider floor used when sending.
                        if (value < 5) {
                            brightnessText.setText("0%");
                            brightnessBar.setPosition(0.0f);
                        } else {
                            brightnessText.setText(value + "%");
                            brightnessBar.setPosition(value / 100.0f);
                        }
                    });
                }
            }
        }
    }

    public final void flushBrightness(boolean force) {
        // Forced sends bypass the throttle; unforced sends are dropped when the 80 ms window is
        // taken.
        if (force) {
            CommandSender.setBrightness(meshAddress, brightness);
        } else if (sendThrottle.tryAcquire()) {
            CommandSender.setBrightness(meshAddress, brightness);
        }
    }

    public final void setColor(int color, int warm) {
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        // A `warm` value of -1 clears both white channels; otherwise warm and cold sum to 255, so
        // warm 100 gives cold 155.
        if (warm == -1) {
            warmLevel = 0;
            coldLevel = 0;
        } else {
            warmLevel = warm;
            coldLevel = 255 - warm;
        }

        if (colorMode) {
            colorPicker.setPoint(AlarmUtils.rgbToHsv(red, green, blue));
        } else {
            // White mode places the point at fixed hue 90 with saturation warm/255, so warm 255
            // gives full saturation.
            float[] hsv2 = new float[]{90.0F, (float) warmLevel / 255.0F, 1.0F};
            colorPicker.setPoint(hsv2);
        }
        // Presets always send with effect byte 0 and bypass the throttle.
        sendColorPacket(true, 0);
    }

    /**
     * Builds and sends the 9-byte color command with opcode 0xE2; lastPacket keeps the most recent
     * one. When force is false, the shared 80 ms throttle may drop the call, so a later forced
     * call is what finally reaches the device.
     */
    public final void sendColorPacket(boolean force, int effectType) {
        byte[] packet;
        if (colorMode) {
            if (hsv == null) {
                hsv = new float[3];
            }
            // Unforced calls return here when the throttle is already taken.
            if (!force && !sendThrottle.tryAcquire()) {
                return;
            }
            
            sendThrottle.tryAcquire();
            byte r = (byte) (red & 0xFF);
            byte g = (byte) (green & 0xFF);
            byte b = (byte) (blue & 0xFF);
            byte br = (byte) (brightness & 0xFF);
            
            // Bytes 1..3 carry RGB and bytes 4..5 are zero. Byte 6 carries brightness only when
            // `meshAddress` is not positive, and is 0 otherwise. Byte 7 is the effect type.
            packet = new byte[] {9, r, g, b, 0, 0, meshAddress > 0 ? (byte)0 : br, (byte)effectType, 7};
            lastPacket = packet;
            CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, packet);
        } else {
            if (!force && !sendThrottle.tryAcquire()) {
                return;
            }
            
            sendThrottle.tryAcquire();
            // RGB is zeroed; bytes 4 and 5 carry cold and warm, byte 6 brightness, byte 7 the
            // effect, and the last byte comes from `isSecondaryType`.
            packet = new byte[] {9, 0, 0, 0, (byte)(coldLevel & 0xFF), (byte)(warmLevel & 0xFF), (byte)brightness, (byte)effectType, (byte)(isSecondaryType() ? 8 : 16)};
            lastPacket = packet;
            CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, packet);
        }
    }

    /**
     * Puts the light into full white output on the channel matching `isSpecialType` before a white
     * preset's brightness is applied.
     */
    public final void resetLightLevels() {
        red = 0;
        green = 0;
        blue = 0;
        if (isSpecialType) {
            coldLevel = 0;
            warmLevel = 255;
        } else {
            coldLevel = 255;
            warmLevel = 0;
        }
        sendColorPacket(true, 0);
    }
    
    public View.OnLongClickListener channelLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int colorIdx = 0;
            
            // Maps the icon to its preset key, adding 10 in white mode, matching the keys
            // `onClick` and `updateModeViews` read.
            switch (v.getId()) {
                case R.id.iv_ctrl_1:
                    colorIdx = colorMode ? 0 : 10;
                    break;
                case R.id.iv_ctrl_2:
                    colorIdx = colorMode ? 1 : 11;
                    break;
                case R.id.iv_ctrl_3:
                    colorIdx = colorMode ? 2 : 12;
                    break;
                case R.id.iv_ctrl_4:
                    colorIdx = colorMode ? 3 : 13;
                    break;
                case R.id.iv_ctrl_5:
                    colorIdx = colorMode ? 4 : 14;
                    break;
                case R.id.iv_ctrl_6:
                    colorIdx = colorMode ? 5 : 15;
                    break;
                case R.id.iv_ctrl_7:
                    colorIdx = colorMode ? 6 : 16;
                    break;
            }
            
            Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
            // Page type 3 edits a color preset and 5 a white preset; lump type matches the one
            // loaded in `onStart`.
            intent.putExtra("page_type", colorMode ? 3 : 5);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            intent.putExtra("color_id", colorIdx);
            intent.putExtra("color_lump_type", isSpecialType ? 5 : 4);
            startActivity(intent);
            // Returning true consumes the long press, so `onClick` does not also fire for it.
            return true;
        }
    };
}
