/*
 * Android fragment that sets the color and brightness of one mesh light, picked by the mesh
 * address from the hosting activity's intent. Drags on the color picker and brightness bar, and
 * taps on eight color buttons, fill the shared red, green, blue, white-level and brightness
 * fields, which sendColor and sendBrightness then send through CommandSender. Status events from
 * the application flow back through performed and move the picker and bar on the main handler. The
 * view must be inflated before onResume runs, because onResume loads the saved color slots and
 * redraws the buttons.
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

import androidx.core.graphics.drawable.DrawableCompat;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.powersilicon.R;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

public class LightColorFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    public CustomSeekBar brightnessSeekBar;

    /**
     * Last HSV triple, from the picker, a preset or a device report; sendColor fills it with zeros
     * if it is still null.
     */
    public float[] hsv;
    public int red;
    public int green;
    public int blue;
    /**
     * White-channel levels sent in bytes 4 and 5 of the color payload; a color-only choice sets
     * both to 0.
     */
    public int coolLevel;
    public int warmLevel;
    /**
     * Brightness in percent; onCreateView starts it at 100, and applyBrightness keeps it at 5 or
     * more.
     */
    public int brightness;

    public int meshAddress;
    public TextView brightnessText;
    /**
     * The nine-byte payload built by the latest color send.
     */
    public byte[] lastCommand;

    public ImageView[] colorButtons;
    public TextView[] colorLabels;
    public ColorPickView colorPicker;

    /**
     * A shared 80 ms throttle spaces out the unforced brightness and color sends (drag moves).
     */
    public ColorConversion.Throttle throttle = new ColorConversion.Throttle(80L);

    /**
     * ARGB defaults for the eight buttons; index i matches presetIcons[i], presetNames[i] and
     * button i, so the three arrays must stay in the same order.
     */
    public final int[] presetColors = {
            0xFFFF0000,
            0xFFFF8000,
            0xFFFFFF00,
            0xFF00FF00,
            0xFF00FFFF,
            0xFF0000FF,
            0xFF8000FF,
            0xFFFFC0CB
    };
    public final int[] presetIcons = {
            R.drawable.icon_color_red,
            R.drawable.icon_color_orange,
            R.drawable.icon_color_yellow,
            R.drawable.icon_color_green,
            R.drawable.icon_color_cyan,
            R.drawable.icon_color_blue,
            R.drawable.icon_color_purple,
            R.drawable.icon_color_pink
    };
    public final int[] presetNames = {
            R.string.color_red,
            R.string.color_orange,
            R.string.color_yellow,
            R.string.color_green,
            R.string.color_cyan,
            R.string.color_blue,
            R.string.color_purple,
            R.string.color_pink
    };
    /**
     * Saved colors keyed by button index 0 to 7, reloaded in each onResume; a missing key means
     * the button uses its preset.
     */
    public SparseArray<ChannelState> colorSlots;
    // Long press on a color button opens the editor for that color slot
    public View.OnLongClickListener longClickListener = v -> {
        // Stays 0 if the view id matches none of the eight buttons.
        int colorId = 0;
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                colorId = 0;
                break;
            case R.id.iv_ctrl_2:
                colorId = 1;
                break;
            case R.id.iv_ctrl_3:
                colorId = 2;
                break;
            case R.id.iv_ctrl_4:
                colorId = 3;
                break;
            case R.id.iv_ctrl_5:
                colorId = 4;
                break;
            case R.id.iv_ctrl_6:
                colorId = 5;
                break;
            case R.id.iv_ctrl_7:
                colorId = 6;
                break;
            case R.id.iv_ctrl_8:
                colorId = 7;
                break;
        }
        // The 3 passed as color_lump_type is the same kind that onResume passes to
        // AppState.getColorLumps, so edits to the slot show up when this fragment resumes.
        Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
        intent.putExtra("page_type", 3);
        intent.putExtra("mCurrMeshAddress", meshAddress);
        intent.putExtra("color_id", colorId);
        intent.putExtra("color_lump_type", 3);
        startActivity(intent);
        return true;
    };

    /**
     * Turns a picker HSV into channel values, clears both white levels so the light goes to pure
     * color, and sends with type 1; up is true when the finger lifts, which forces the send past
     * the throttle.
     */
    private void applyHsv(float[] values, boolean up) {
        hsv = values;
        ColorConversion.HsvColorBuilder hsvBuilder = new ColorConversion.HsvColorBuilder(values[0], values[1], values[2]);
        int color = hsvBuilder.getArgb();
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        warmLevel = 0;
        coolLevel = 0;
        sendColor(up, 1);
    }

    /**
     * Must run after bindViews, since it attaches to the picker and bar that bindViews looks up.
     */
    public final void bindListeners() {
        colorPicker.setOnColorChangedListener((values, up) -> {
            applyHsv(values, up);
        });
        brightnessSeekBar.setOnPositionChangedListener((position, up) -> {
            applyBrightness(position, up);
        });
    }

    /**
     * Button and label arrays are sized from AppState's id arrays, but the loop runs over the
     * button count, so the label id array must be at least as long.
     */
    public final void bindViews(View view) {
        brightnessText = view.findViewById(R.id.device_current_brightness);
        colorButtons = new ImageView[AppState.ivCtrlIds8.length];
        colorLabels = new TextView[AppState.tvCtrlIds8.length];
        colorPicker = view.findViewById(R.id.custom_view_color_picker_view);
        brightnessSeekBar = view.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < colorButtons.length; i++) {
            colorButtons[i] = view.findViewById(AppState.ivCtrlIds8[i]);
            colorButtons[i].setOnClickListener(this);
            colorButtons[i].setOnLongClickListener(longClickListener);
            colorLabels[i] = view.findViewById(AppState.tvCtrlIds8[i]);
        }
    }

    /**
     * Empty slots get the preset icon and name back; saved slots keep the current icon and tint it
     * with the saved color.
     */
    public final void refreshColorSlots() {
        for (int i = 0; i < colorButtons.length; i++) {
            ChannelState slot = colorSlots.get(i);
            if (slot == null) {
                colorButtons[i].setImageResource(presetIcons[i]);
                colorLabels[i].setText(getString(presetNames[i]));
            } else {
                Drawable old = colorButtons[i].getDrawable();
                // Clearing first makes the ImageView take the tinted drawable even when wrap and
                // mutate hand back the same instance.
                colorButtons[i].setImageDrawable(null);
                Drawable drawable = DrawableCompat.wrap(old).mutate();
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(slot.color));
                colorButtons[i].setImageDrawable(drawable);
                colorLabels[i].setText(slot.name);
            }
        }
    }

    public final void onColorStatus(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        // Only the low byte of the source is compared, and only reports from this fragment's own
        // address are used.
        final int src = notificationInfo.src & 0xFF;
        final byte[] params = notificationInfo.params;
        if (src != meshAddress) {
            return;
        }

        if (params != null) {
            // Bytes 0 to 2 carry red, green and blue, and byte 6 carries a brightness percent, so
            // params needs at least seven bytes.
            final int r = params[0] & 0xFF;
            final int g = params[1] & 0xFF;
            final int b = params[2] & 0xFF;

            final int l = params[6] & 0xFF;
            // Pure white and pure black are ignored, so they do not move the picker; for example
            // 255,255,255 returns here, while 255,255,0 goes on.
            if (r == g && r == b && (r == 0xFF || r == 0)) {
                return;
            }

            // The view changes are posted because the event may arrive off the main thread.
            AppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hsv = AlarmUtils.rgbToHsv(r, g, b);
                    colorPicker.setPoint(hsv);
                    brightnessSeekBar.setPosition(l / 100.0f);
                }
            });

        }
    }

    /**
     * Offline items, those with status 0, are skipped; a matching item only updates the brightness
     * shown, and sends nothing.
     */
    public final synchronized void onOnlineStatus(NotificationEvent event) {
        final List<DeviceStatus.StatusItem> data = event.parse();
        if (data != null && data.size() > 0) {
            for (final DeviceStatus.StatusItem item : data) {
                final int meshAddress = item.meshAddress;
                final int brightness = item.brightness;
                final int online = item.status;
                if (online == 0) {
                    continue;
                }
                final int temperature = item.colorTemperature;

                if (meshAddress == this.meshAddress) {
                    AppState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Values under 5 show as 0%: brightness 3 shows "0%" with the bar at
                            // 0, while 40 shows "40%" with the bar at 0.4.
                            if (brightness < 5) {
                                brightnessText.setText("0%");
                                brightnessSeekBar.setPosition(0);
                            } else {
                                brightnessText.setText(brightness + "%");
                                brightnessSeekBar.setPosition((float) brightness / 100.f);
                            }
                        }
                    });

                }
            }
        }
    }

    private void applyBrightness(float position, boolean up) {
        // The bar position runs from 0 to 1 and is truncated to a percent, then raised to at least
        // 5: 0.876 gives 87, and 0.02 gives 2, then 5.
        brightness = (int) (position * 100);
        int min = 5;
        brightness = brightness < min ? min : brightness;
        brightnessText.setText(brightness + "%");
        sendBrightness(up);
    }

    public final void sendBrightness(boolean force) {
        // A lifted finger always sends. Drag moves send only when the throttle grants a slot.
        if (force) {
            CommandSender.setBrightness(meshAddress, brightness);
        } else {
            if (throttle.tryAcquire()) {
                CommandSender.setBrightness(meshAddress, brightness);
            }
        }
    }

    /**
     * A warm value of -1 means color only; any other value sets warm to it and cool to the rest of
     * 255, so warm 200 gives cool 55.
     */
    public final void applyPresetColor(int color, int warm) {
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        if (warm == -1) {
            warmLevel = 0;
            coolLevel = 0;
        } else {
            warmLevel = warm;
            coolLevel = 255 - warm;
        }
        // The picker is moved before sending, so the picker and the command agree. The send is
        // forced past the throttle, with type 0.
        colorPicker.setPoint(AlarmUtils.rgbToHsv(red, green, blue));
        sendColor(true, 0);
    }

    // Sends the current color values to the device; unforced changes (drags) are throttled
    public final void sendColor(boolean force, int type) {
        if (hsv == null) {
            hsv = new float[3];
        }
        // Forced sends skip the throttle check, but the extra acquire still restarts its window.
        // Drag updates right after a forced send are then held back.
        if (force || throttle.tryAcquire()) {
            throttle.tryAcquire();
            byte b_red = (byte) (red & 0xFF);
            byte b_green = (byte) (green & 0xFF);
            byte b_blue = (byte) (blue & 0xFF);
            byte b_ww = (byte) (coolLevel & 0xFF);
            byte b_cw = (byte) (warmLevel & 0xFF);
            byte b_brightness = (byte) (brightness & 0xFF);
            // Layout: 0x09, red, green, blue, coolLevel, warmLevel, brightness, type, 0x07. The
            // brightness byte is 0 for any address above 0, so it carries the value only for
            // addresses of 0 or below.
            lastCommand = new byte[]{
                    0x09,
                    b_red,
                    b_green,
                    b_blue,
                    b_ww,
                    b_cw,
                    meshAddress > 0 ? 0x00 : b_brightness,
                    (byte) type,
                    0x07
            };
            CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, lastCommand);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_three_ctrl, container, false);
        // Views are bound before listeners, and the intent is read last, so meshAddress is set
        // before any user input can send.
        bindViews(view);
        bindListeners();
        readIntentExtras();
        brightness = 100;
        colorPicker.setBackgroundImg(true);
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Event listeners added in onResume are removed here, and only if the application object
        // exists.
        super.onDestroy();
        if (AppState.application != null) {
            AppState.application.removeEventListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button sends its saved slot color if one exists, else its preset, always with -1 so
        // both white levels are cleared.
        AlarmUtils.animateClick(v);
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                applyPresetColor(colorSlots.get(0) == null ? presetColors[0] : (colorSlots.get(0).color), -1);
                break;
            case R.id.iv_ctrl_2:
                applyPresetColor(colorSlots.get(1) == null ? presetColors[1] : (colorSlots.get(1).color), -1);
                break;
            case R.id.iv_ctrl_3:
                applyPresetColor(colorSlots.get(2) == null ? presetColors[2] : (colorSlots.get(2).color), -1);
                break;
            case R.id.iv_ctrl_4:
                applyPresetColor(colorSlots.get(3) == null ? presetColors[3] : (colorSlots.get(3).color), -1);
                break;
            case R.id.iv_ctrl_5:
                applyPresetColor(colorSlots.get(4) == null ? presetColors[4] : (colorSlots.get(4).color), -1);
                break;
            case R.id.iv_ctrl_6:
                applyPresetColor(colorSlots.get(5) == null ? presetColors[5] : (colorSlots.get(5).color), -1);
                break;
            case R.id.iv_ctrl_7:
                applyPresetColor(colorSlots.get(6) == null ? presetColors[6] : (colorSlots.get(6).color), -1);
                break;
            case R.id.iv_ctrl_8:
                applyPresetColor(colorSlots.get(7) == null ? presetColors[7] : (colorSlots.get(7).color), -1);
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        String eventType = event.getData();

        // Both cases cast to NotificationEvent, so the events registered in onResume must carry
        // that type.
        switch (eventType) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onColorStatus((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatus((NotificationEvent) event);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState.application.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        AppState.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        // The slots are reloaded on each resume, so colors saved in InfoChangeActivity appear when
        // the user comes back.
        colorSlots = AppState.getColorLumps(3);
        refreshColorSlots();
        	// Addresses above 0x8000, including the 0xffff default, show 100% after 50 ms; any
        	// other address shows 50% after 100 ms. Only the display changes, not the brightness
        	// field.
        	if(meshAddress>0x8000){
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessSeekBar.setPosition(1.0f);
                    brightnessText.setText(100 + "%");
                }
            }, 50);
          } else {
              AppState.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        brightnessText.setText(50 + "%");
                        brightnessSeekBar.setPosition(50 / 100.0f);
                    }
                }, 100);
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends control of this address each time the fragment leaves the foreground.
        CommandSender.endControl(meshAddress);
    }

    public void readIntentExtras() {
        Intent intent = getActivity().getIntent();
        intent.getIntExtra("brightness", 100);
        // With no address in the intent, meshAddress falls back to 0xffff.
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 0xffff);
    }

}
