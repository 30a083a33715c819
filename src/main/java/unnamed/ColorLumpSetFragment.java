/*
 * Edits one stored brightness preset, picked by an id and a type read from the launching
 * activity's intent, and previews each change on a mesh light. onCreateView reads the intent,
 * loads the stored SparseArray for the type and wires the listeners. onResume then loads the
 * preset for colorId, or builds a new one with a default brightness. Moving the picker derives a
 * brightness and sends it to meshAddress. Done checks the input, stores the preset and saves the
 * whole array, while Clear removes the entry; both close the activity.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.views.ColorPickView;

public class ColorLumpSetFragment extends BaseFragment {
    public ColorPickView colorPicker;
    public EditText nameEdit;
    public TextView doneView;
    public Button clearButton;
    public int colorId;
    public ChannelState colorLump;
    public int colorLumpType;
    public SparseArray<ChannelState> colorLumps;
    /**
     * A value of -1 means no brightness has been chosen yet, and Done refuses to save while it
     * stays -1.
     */
    public int brightness = -1;

    public int meshAddress;
    public byte[] commandBytes;
    public ColorConversion.Throttle throttle = new ColorConversion.Throttle(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_color_set, container, false);
        // When the extras are absent, the defaults are id 1, type 6 and mesh address 0xff.
        colorId = getActivity().getIntent().getIntExtra("color_id", 1);
        colorLumpType = getActivity().getIntent().getIntExtra("color_lump_type", 6);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xff);
        colorLumps = AppState.getColorLumps(colorLumpType);
        view.findViewById(R.id.ll_back_view).setOnClickListener(v -> {
            onBackClicked(v);
        });
        colorPicker = view.findViewById(R.id.custom_view_color_picker_view);
        colorPicker.setBackgroundImg(false);
        nameEdit = view.findViewById(R.id.color_lump_name);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_input);
        drawable.setBounds(0, 0, (int) AlarmUtils.dpToPx(20.0), (int) AlarmUtils.dpToPx(20.0));
        nameEdit.setCompoundDrawables(null, null, drawable, null);
        nameEdit.setCursorVisible(false); // 隐藏光标
        nameEdit.setOnClickListener(v -> {
            onNameClicked(v);
        });

        doneView = view.findViewById(R.id.color_lump_set_done);
        clearButton = view.findViewById(R.id.clear_values_set);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is removed and saved only if it exists, but the activity finishes
                // either way.
                if (colorLumps.get(colorId) != null) {
                    colorLumps.remove(colorId);
                    AppState.saveColorLumps(colorLumps, colorLumpType);
                }
                getActivity().finish();
            }
        });

        colorPicker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean end) {
                // The picker's second component (0 to 1) is scaled to 0 to 255, and the cast
                // truncates: 0.5 gives 127.5, which becomes 127.
                brightness = (int) (hsb[1] * 255);
                sendBrightnessCommand(brightness);
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                // The limit counts bytes in the default charset, not characters, so in UTF-8 six
                // three-byte characters make 18 and are rejected.
                int length = name.getBytes().length;
                if (length > 16) {
                    showToast(R.string.name_too_long);
                    return;
                }
                if (brightness == -1) {
                    showToast(R.string.color_set_reminder);
                    return;
                }
                // colorLump is set in onResume, so it is never null by the time the user can tap
                // Done.
                colorLump.name = name;
                colorLump.brightness = brightness;
                colorLumps.put(colorId, colorLump);
                AppState.saveColorLumps(colorLumps, colorLumpType);
                getActivity().finish();
            }
        });
        return view;
    }

    private void onBackClicked(View view) {
        getActivity().finish();
    }

    private void onNameClicked(View view) {
        // The cursor is hidden at creation and shown only after the first tap, which also removes
        // the hint.
        nameEdit.setCursorVisible(true);
        nameEdit.setHint("");
    }

    private void updatePickerPoint() {
        if (!isAdded()) {
            return;
        }
        // This inverts the mapping in onColorChanged, with the hue fixed at 90 degrees and the
        // third component at 1; for example, brightness 127 places the point at 127/255, about
        // 0.498.
        float hue = 90;
        float huePerc = hue / 360;
        float lumPerc = brightness / 255f;
        float[] hsb = {huePerc * 360, lumPerc, 1.0f};
        colorPicker.setPoint(hsb);
    }

    public final void sendBrightnessCommand(int brightness) {
        throttle.tryAcquire();
        // Byte 4 carries 255 - brightness and byte 5 carries brightness, so the two always sum to
        // 255; brightness 41 gives 214 and 41. The other bytes are constant.
        commandBytes = new byte[]{
                0x09,
                0x00, 0x00, 0,
                (byte) (255 - brightness),
                (byte) brightness,
                0, 1,
                0x18
        };
        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, commandBytes);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The preset is re-read from AppState on every resume, which replaces the in-memory preset
        // and resets brightness to the stored value.
        colorLump = AppState.getColorLumps(colorLumpType).get(colorId);
        if (colorLump == null) {
            colorLump = new ChannelState();
            colorLump.id = colorId;
            // default brightness for each preset slot
            switch (colorId) {
                // Ids 0 to 7 and 10 to 16 share one ramp, except that 173 has no match in the
                // second group, so 15 takes 210 and 16 takes 255. Any other id keeps the current
                // brightness, which is -1 on a fresh fragment, and no picker update is posted for
                // a new preset.
                case 0:
                    brightness = 0;
                    break;
                case 1:
                    brightness = 41;
                    break;
                case 2:
                    brightness = 76;
                    break;
                case 3:
                    brightness = 127;
                    break;
                case 4:
                    brightness = 153;
                    break;
                case 5:
                    brightness = 173;
                    break;
                case 6:
                    brightness = 210;
                    break;
                case 7:
                    brightness = 255;
                    break;
                case 10:
                    brightness = 0;
                    break;
                case 11:
                    brightness = 41;
                    break;
                case 12:
                    brightness = 76;
                    break;
                case 13:
                    brightness = 127;
                    break;
                case 14:
                    brightness = 153;
                    break;
                case 15:
                    brightness = 210;
                    break;
                case 16:
                    brightness = 255;
                    break;
            }
        } else {
            brightness = colorLump.brightness;
            // updatePickerPoint runs 100 ms later on the main handler and returns early if the
            // fragment is no longer added.
            AppState.mainHandler.postDelayed(() -> {
                updatePickerPoint();
            }, 100L);
            // Only an existing preset fills in its name; a new one leaves the field empty with its
            // hint.
            nameEdit.setText(colorLump.name);
        }
    }
}
