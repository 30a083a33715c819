/*
 * Reads the preset slot (color_id) and preset set (color_lump_type) from the host activity's
 * intent and loads that set through AppState. The picker's callback keeps a level from 0 to 100.
 * onResume loads the slot's saved preset or makes a fresh one. Done checks the name and the level
 * before putting the preset into the set and saving it, and Clear removes the slot.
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

/**
 * Edits one level preset (0..100 %) of the single-channel and four-channel screens.
 */
public class InfoOptionFragment extends BaseFragment {
    public ColorPickView colorPicker;
    public EditText nameEdit;
    public TextView doneView;
    public Button clearButton;
    public int colorId;
    public ChannelState colorLump;
    public int colorLumpType;
    public SparseArray<ChannelState> colorLumps;
    /**
     * -1 means no level chosen yet; Done refuses to save while it stays -1.
     */
    public int level = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_set, container, false);
        colorId = getActivity().getIntent().getIntExtra("color_id", 0);
        colorLumpType = getActivity().getIntent().getIntExtra("color_lump_type", 0);
        // The set is read once here; onResume reads it again separately for the single preset it
        // edits.
        colorLumps = AppState.getColorLumps(colorLumpType);
        view.findViewById(R.id.ll_back_view).setOnClickListener(v -> getActivity().finish());
        colorPicker = view.findViewById(R.id.custom_view_color_picker_view);
        // Types 1 (0xA6) and 5 (0xA2) are the cold channel, the others the warm one.
        colorPicker.setCWBgImg(colorLumpType == 1 || colorLumpType == 5);
        nameEdit = view.findViewById(R.id.color_lump_name);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_input);
        drawable.setBounds(0, 0, (int) AlarmUtils.dpToPx(20.0), (int) AlarmUtils.dpToPx(20.0));
        nameEdit.setCompoundDrawables(null, null, drawable, null);
        // The cursor stays hidden until the field is tapped, and the tap also clears the hint.
        nameEdit.setCursorVisible(false);
        nameEdit.setOnClickListener(v -> {
            nameEdit.setCursorVisible(true);
            nameEdit.setHint("");
        });
        doneView = view.findViewById(R.id.color_lump_set_done);
        clearButton = view.findViewById(R.id.clear_values_set);
        clearButton.setOnClickListener(v -> {
            // Saves only when the slot held a preset; either way the screen closes.
            if (colorLumps.get(colorId) != null) {
                colorLumps.remove(colorId);
                AppState.saveColorLumps(colorLumps, colorLumpType);
            }
            getActivity().finish();
        });
        // hsb[1] in 0..1 becomes 0..100 truncated, e.g. 0.379 gives 37; the end flag is ignored,
        // so every move updates level.
        colorPicker.setOnColorChangedListener((hsb, end) -> level = (int) (hsb[1] * 100));
        doneView.setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showToast(getString(R.string.name_can_not_null));
                return;
            }
            // The limit counts bytes in the platform charset (UTF-8 on Android), so six CJK
            // characters make 18 bytes and are rejected.
            if (name.getBytes().length > 16) {
                showToast(R.string.name_too_long);
                return;
            }
            if (level == -1) {
                showToast(R.string.color_set_reminder);
                return;
            }
            // colorLump is set in onResume, which runs before Done can be tapped.
            colorLump.name = name;
            colorLump.level = level;
            colorLumps.put(colorId, colorLump);
            AppState.saveColorLumps(colorLumps, colorLumpType);
            getActivity().finish();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading here means a return to the screen picks up the stored preset.
        colorLump = AppState.getColorLumps(colorLumpType).get(colorId);
        if (colorLump == null) {
            colorLump = new ChannelState();
            colorLump.id = colorId;
            // the screens' defaults for slots 0..3 and 10..13
            if (colorId % 10 < 4) {
                // e.g. slot 2 or 12 gives (2 + 1) * 25 = 75 and slot 3 gives 100; slots ending in
                // 4..9 keep -1 until the picker moves. These defaults do not move the picker.
                level = (colorId % 10 + 1) * 25;
            }
        } else {
            level = colorLump.level;
            // The picker is placed after 100 ms at hue 90, saturation level / 100 and full
            // brightness; isAdded stops this from touching a detached fragment.
            AppState.mainHandler.postDelayed(() -> {
                if (isAdded()) {
                    colorPicker.setPoint(new float[]{90, level / 100f, 1.0f});
                }
            }, 100L);
            nameEdit.setText(colorLump.name);
        }
    }
}
