/*
 * Lets the user pick and name a colour for one numbered colour slot. Every picker movement is sent
 * straight to a mesh device, and Done saves the slot. onCreateView reads the slot id, the
 * slot-list type and the target mesh address from the launching Intent and loads the slot list
 * from AppState. onStart then loads the slot's saved colour, or a preset colour for a new slot.
 * applyColor converts the picker's HSV value to ARGB and passes it to sendColor, while
 * saveColorLump and onClearClicked write the slot list back through AppState.saveColorLumps before
 * closing the activity.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.views.ColorPickView;

/**
 * 颜色设置
 */
public class ColorSetFragment extends BaseFragment  {
    /**
     * Holds the last colour chosen or loaded, as ARGB. A value of 0 means nothing has been chosen
     * and blocks saving.
     */
    public int currentColor;

    public ColorPickView colorPicker;

    public EditText nameInput;
    public Button doneButton;
    public Button clearButton;
    public int colorId;
    public ChannelState colorLump;
    public SparseArray<ChannelState> colorLumps;
    public int colorLumpType;

    public byte[] commandBytes;
    public int meshAddress;

    public ColorConversion.Throttle throttle = new ColorConversion.Throttle(80L);
    public ColorSetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_color_set, container, false);
        // Missing extras default to slot 1, type 4 and address 0xFF.
        colorId = getActivity().getIntent().getIntExtra("color_id", 1);
        colorLumpType = getActivity().getIntent().getIntExtra("color_lump_type", 4);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFF);
        colorLumps = AppState.getColorLumps(colorLumpType);
        contentView.findViewById(R.id.ll_back_view).setOnClickListener(v -> onBackClicked(v));
        colorPicker = contentView.findViewById(R.id.custom_view_color_picker_view);
        nameInput = contentView.findViewById(R.id.color_lump_name);
        doneButton = contentView.findViewById(R.id.color_lump_set_done);
        clearButton = contentView.findViewById(R.id.clear_values_set);
        Drawable drawable = this.getResources().getDrawable(R.drawable.icon_input);
        // The input icon is drawn 20dp square and placed on the right side of the name field.
        drawable.setBounds(0, 0, (int) AlarmUtils.dpToPx(20.0), (int) AlarmUtils.dpToPx(20.0));

        nameInput.setCompoundDrawables(null,null,drawable,null);
        nameInput.setCursorVisible(false);

        nameInput.setOnClickListener(v -> onNameClicked(v));
        clearButton.setOnClickListener(v -> onClearClicked(v));


        colorPicker.setOnColorChangedListener((hsv, up) -> {
            applyColor(hsv, up);

        });

        doneButton.setOnClickListener(v -> saveColorLump(v));

        return contentView;
    }

    private void onBackClicked(View view) {
        getActivity().finish();
    }


    @Override
    public void onStart() {
        super.onStart();
        colorLump = AppState.getColorLumps(colorLumpType).get(colorId);

        // A slot with no stored entry gets a fresh ChannelState and a preset colour for ids 0 to
        // 7. Any other id leaves currentColor unchanged, which is 0 on first show.
        if (colorLump == null) {
            colorLump = new ChannelState();
            colorLump.id = colorId;
            switch (colorId) {
                case 0:
                    currentColor = Color.parseColor("#FF0000");
                    break;
                case 1:
                    currentColor = Color.parseColor("#ff8000");
                    break;
                case 2:
                    currentColor = Color.parseColor("#ffff00");
                    break;
                case 3:
                    currentColor = Color.parseColor("#00ff00");
                    break;
                case 4:
                    currentColor = Color.parseColor("#00ffff");
                    break;
                case 5:
                    currentColor = Color.parseColor("#0000ff");
                    break;
                case 6:
                    currentColor = Color.parseColor("#8000ff");
                    break;
                case 7:
                    currentColor = Color.parseColor("#FFC0CB");

            }

        } else {
            currentColor = colorLump.color;
            // The picker is positioned 100 ms later on the main handler. The isAdded check skips
            // this if the fragment has been detached by then.
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    colorPicker.setPoint(AlarmUtils.rgbToHsv(Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)));
                }
            }, 100);

            nameInput.setText(colorLump.name);
        }
    }


    private void onNameClicked(View view) {
        nameInput.setCursorVisible(true);
        nameInput.setHint("");
    }

    private void onClearClicked(View view) {
        // The slot is removed and the list persisted only when an entry exists; the activity
        // closes either way.
        if (colorLumps.get(colorId) != null) {
            colorLumps.remove(colorId);
            AppState.saveColorLumps(colorLumps, colorLumpType);
        }
        getActivity().finish();
    }


    private void applyColor(float[] colors, boolean up) {
        // Every picker change sends the color to the device straight away, whether or not the
        // finger has lifted.
        currentColor = new ColorConversion.HsvColorBuilder(colors[0], colors[1], colors[2]).getArgb();
        sendColor(currentColor);

    }

    /**
     * Rejects an empty name, a name longer than 16 bytes in the platform charset, and a colour of
     * 0. Android's charset is UTF-8, so six Chinese characters take 18 bytes and fail, while five
     * take 15 bytes and pass.
     */
    private void saveColorLump(View view) {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
           showToast(getString(R.string.name_can_not_null));
            return;
        }
        if (name.getBytes().length > 16) {
            showToast(R.string.name_too_long);
            return;
        }
        if (currentColor == 0) {
            showToast(R.string.color_set_reminder);
            return;
        }

        colorLump.name = name;
        colorLump.color = currentColor;
        // put replaces any entry already stored under the same id.
        colorLumps.put(colorId, colorLump);
        AppState.saveColorLumps(colorLumps, colorLumpType);
        getActivity().finish();
    }

    /**
     * Packs the colour into a 9-byte payload with red, green and blue in bytes 1 to 3, then sends
     * it to meshAddress with the light opcode. For 0xFFFF8000, bytes 1 to 3 are 0xFF, 0x80 and
     * 0x00.
     */
    public final void sendColor(int color) {
        throttle.tryAcquire();
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        commandBytes = new byte[9];
        commandBytes[0] = (byte) 9;
        commandBytes[1] = (byte) r;
        commandBytes[2] = (byte) g;
        commandBytes[3] = (byte) b;
        commandBytes[4] = (byte) 0;
        commandBytes[5] = (byte) 0;
        commandBytes[6] = (byte) 0;
        commandBytes[7] = (byte) 1;
        commandBytes[8] = (byte) 7;

        CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, commandBytes);

    }

}
