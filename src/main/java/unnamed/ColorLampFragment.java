/*
 * The lamp address comes from the hosting activity's intent; 0xFFFF, the default, addresses every
 * lamp. Wheel and bar drags go out through CommandSender. Lamp notifications come back through
 * performed, which moves the wheel and bar to match. Listeners are added in onResume and removed
 * in onPause, which also asks the lamp for its status once more.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.powersilicon.R;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

/**
 * Control screen of a colour lamp (type low byte 0x24): a hue wheel and a brightness bar. Drags
 * are sent throttled, the lifted finger always.
 */
public class ColorLampFragment extends BaseFragment implements EventListener<String> {
    /**
     * performed compares this with only the low byte of a GET_COLOR reply's source.
     */
    public int meshAddress;
    /**
     * Percent sent to the lamp, 5..100 once the bar has moved.
     */
    public int brightness;
    public TextView brightnessText;
    public ColorPickView colorPicker;
    public CustomSeekBar brightnessSeekBar;
    /**
     * Wheel and bar share this one throttle, so a drag on either uses up the same allowance.
     */
    public ColorConversion.Throttle throttle = new ColorConversion.Throttle(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_lamp, container, false);
        brightnessText = view.findViewById(R.id.device_current_brightness);
        colorPicker = view.findViewById(R.id.custom_view_color_picker_view);
        brightnessSeekBar = view.findViewById(R.id.csGrayLevel);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        // Shown value before the bar is first moved.
        brightness = 100;
        colorPicker.setBackgroundImg(true);
        colorPicker.setOnColorChangedListener((hsv, up) -> {
            // up is true when the finger lifts, which bypasses the throttle. The command carries
            // only RGB; its brightness byte stays 0.
            int color = new ColorConversion.HsvColorBuilder(hsv[0], hsv[1], hsv[2]).getArgb();
            if (up || throttle.tryAcquire()) {
                CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, new byte[]{0x09, (byte) Color.red(color),
                        (byte) Color.green(color), (byte) Color.blue(color), 0, 0, 0, 0x01, 0x07});
            }
        });
        brightnessSeekBar.setOnPositionChangedListener((position, up) -> {
            // The cast truncates and the floor is 5. Position 0.02 gives 2, raised to 5; 0.999
            // gives 99; 0.5 gives 50.
            brightness = Math.max(5, (int) (position * 100));
            brightnessText.setText(brightness + "%");
            if (up || throttle.tryAcquire()) {
                CommandSender.setBrightness(meshAddress, brightness);
            }
        });
        return view;
    }

    @Override
    public void performed(Event<String> event) {
        // Every event registered in onResume is cast to NotificationEvent.
        NotificationInfo info = ((NotificationEvent) event).getArgs();
        if (NotificationEvent.GET_COLOR.equals(event.getData())) {
            byte[] p = info.params;
            // Reply bytes 0..2 hold RGB and byte 6 holds brightness; they are read as unsigned
            // values.
            if ((info.src & 0xFF) == meshAddress && p != null) {
                colorPicker.setPoint(AlarmUtils.rgbToHsv(p[0] & 0xFF, p[1] & 0xFF, p[2] & 0xFF));
                showBrightness(p[6] & 0xFF);
            }
        } else if (NotificationEvent.ONLINE_STATUS.equals(event.getData())) {
            List<DeviceStatus.StatusItem> items = ((NotificationEvent) event).parse();
            for (DeviceStatus.StatusItem item : items) {
                // Entries whose status is 0 are skipped.
                if (item.status != 0 && item.meshAddress == meshAddress) {
                    showBrightness(item.brightness);
                }
            }
        }
    }

    /**
     * Maps percent to bar position, so 40 becomes 0.4. The brightness field is not changed, so the
     * next drag recomputes it.
     */
    private void showBrightness(int value) {
        brightnessText.setText(value + "%");
        brightnessSeekBar.setPosition(value / 100f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added on every resume and removed in onPause, so notifications reach the fragment only
        // while it is resumed.
        AppState.application.addEventListener(NotificationEvent.GET_COLOR, this);
        AppState.application.addEventListener(NotificationEvent.ONLINE_STATUS, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.application.removeEventListener(this);
        CommandSender.endControl(meshAddress);
    }
}
