/*
 * Shows brightness controls for one mesh device: four preset channel buttons, a colour picker
 * background and a brightness seek bar. onCreateView binds the views, hooks up the seek bar, and
 * reads the device's mesh address and type from the activity intent. onResume registers for colour
 * and online-status events, picks temperature or level mode from the device type, and paints the
 * buttons. User input sets currentLevel, which is sent to meshAddress, while incoming
 * notifications for that address move the seek bar through the main handler. onPause removes the
 * listeners again.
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

public class SingleChannelFragment extends BaseFragment implements EventListener<String>, View.OnClickListener {

	public TextView currentBrightnessText;
	public ImageView[] channelIcons;
	public TextView[] channelLabels;
	public ColorPickView colorPicker;

	public CustomSeekBar brightnessSeekBar;

	/**
	 * Holds the last nine-byte payload built by sendLightCommand, replaced on each send.
	 */
	public byte[] lastCommand;
	/**
	 * The value shifted right by eight selects temperature mode when it equals 165.
	 */
	public int deviceType;

	public int meshAddress;

	public int currentLevel; //0 - 100
	public final int[] presetLevels = new int[]{25, 50, 75, 100};
	/**
	 * Indexed 0 to 3 by button; a missing entry means that button keeps its preset icon, label and
	 * level.
	 */
	public SparseArray<ChannelState> channelStates;

	/**
	 * Parallel to labelIds, the icon arrays, levelLabels and presetLevels: index i in each names
	 * the same button, so every one of them must stay four long.
	 */
	public int[] iconIds = new int[]{R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4};
	public int[] labelIds = new int[]{R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4};

	public final int[] temperatureIcons = new int[]{
			R.drawable.icon_temperature_3000k,
			R.drawable.icon_temperature_3500k,
			R.drawable.icon_temperature_4000k,
			R.drawable.icon_temperature_4500k};

	public final int[] levelIcons = new int[]{
			R.drawable.icon_one_channel_level1,
			R.drawable.icon_one_channel_level2,
			R.drawable.icon_one_channel_level3,
			R.drawable.icon_one_channel_level4};

	public final String[] levelLabels = new String[]{"25%", "50%", "75%", "100%"};

	public boolean temperatureMode = false;

	/**
	 * The view arrays are sized from the id arrays. Every icon gets this fragment as its click
	 * listener and shares the one long-click listener.
	 */
	public final void bindViews(View v) {
		currentBrightnessText = v.findViewById(R.id.device_current_brightness);

		channelIcons = new ImageView[iconIds.length];
		channelLabels = new TextView[labelIds.length];

		colorPicker = v.findViewById(R.id.custom_view_color_picker_view);
		brightnessSeekBar = v.findViewById(R.id.csGrayLevel);

		for(int i = 0; i < channelIcons.length; i++){
			channelIcons[i] = v.findViewById(iconIds[i]);
			channelIcons[i].setOnClickListener(this);
			channelIcons[i].setOnLongClickListener(longClickListener);
			channelLabels[i] = v.findViewById(labelIds[i]);
		}
	}

	/**
	 * A type of 0xA5xx gives 165 and counts as a temperature device; any other high byte does not.
	 */
	public final boolean isTemperatureDevice() {
		return (deviceType >> 8) == 165;
	}

	/**
	 * Needs channelStates from initChannelMode, which is why onResume calls that first. For a
	 * stored state, the drawable is wrapped and mutated so the tint stays on this icon, then set
	 * back. A level of 50 gives a tint halfway between white and the mode colour.
	 */
	public final void refreshChannels() {
		for (int i = 0; i < channelIcons.length; i++) {
			final ChannelState channelState = channelStates.get(i);
			if (channelState == null) {
				channelIcons[i].setImageResource(temperatureMode ? temperatureIcons[i] : levelIcons[i]);
				channelLabels[i].setText(levelLabels[i]);
			} else {
				Drawable drawable = channelIcons[i].getDrawable();
				channelIcons[i].setImageDrawable(null);
				drawable = DrawableCompat.wrap(drawable).mutate();
				float fraction = channelState.level / 100F;
				// Tint the icon between white and the mode colour by the stored level
				DrawableCompat.setTintList(drawable, ColorStateList.valueOf(temperatureMode ?
						ColorUtils.blendARGB(Color.WHITE, 0xFFFBB41B, fraction) :
						ColorUtils.blendARGB(Color.WHITE, 0xFF00CEFC, fraction)));

				channelIcons[i].setImageDrawable(drawable);

				channelLabels[i].setText(channelState.name);
			}
		}
	}

	/**
	 * Maps the pressed icon to index 1 to 3, with 0 for the first or any other id. It opens the
	 * edit screen with the mesh address, the index and the mode (0 for temperature, 1 for level).
	 */
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			int i = 0;
			switch (view.getId()){
				case R.id.iv_ctrl_2:
					i = 1;
					break;
				case R.id.iv_ctrl_3:
					i = 2;
					break;
				case R.id.iv_ctrl_4:
					i = 3;
					break;
			}
			Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
			intent.putExtra("page_type", 5);
			intent.putExtra("mCurrMeshAddress", meshAddress);
			intent.putExtra("color_id", i);
			intent.putExtra("color_lump_type", temperatureMode ? 0 : 1);
			startActivity(intent);
			return true;
		}
	};

	/**
	 * Acts only on reports from this device that carry params. Params must hold at least seven
	 * bytes: RGB in bytes 0 to 2 and brightness in byte 6, so a brightness of 40 sets the bar to
	 * 0.4.
	 */
	public final void onColorNotification(final NotificationEvent event) {
		NotificationInfo notificationInfo = event.getArgs();
		// Only the low byte of src is kept, so a match happens only when meshAddress lies in 0 to
		// 255.
		int src = (notificationInfo.src & 0xff);
		byte[] p = notificationInfo.params;
		if(src != meshAddress) {
			return;
		}
		if(p != null) {
			int r = p[0] & 0xff;
			int g = p[1] & 0xff;
			int b = p[2] & 0xff;
			final int brightness = p[6] & 0xff;
			// Pure white or pure black reports carry no brightness to show
			if(r == g && r == b && (r==255 || r==0))
				return;
			// The seek bar update is queued on the main handler rather than run here.
			AppState.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					brightnessSeekBar.setPosition((float) brightness / 100);
				}
			});
		}
	}
	/**
	 * Synchronized on the fragment, so overlapping status events are handled one at a time. Only
	 * items with non-zero status for this address change the display. A brightness below 5 shows
	 * as 0%: 3 shows 0%, while 60 shows 60% at position 0.6.
	 */
	public final synchronized void onOnlineStatus(NotificationEvent event) {
		List<DeviceStatus.StatusItem> items = event.parse();
		if (items == null || items.size() <= 0) {
			return;
		}
		for (DeviceStatus.StatusItem item : items) {
			int meshAddress = item.meshAddress;
			int brightness = item.brightness;
			int presentStatus = item.status;
			int temperature = item.colorTemperature;
			if (presentStatus != 0 ) {
				if (meshAddress == this.meshAddress) {
					AppState.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (brightness < 5) {
								currentBrightnessText.setText("0%");
								brightnessSeekBar.setPosition(0f);
							} else {
								currentBrightnessText.setText(brightness + "%");
								brightnessSeekBar.setPosition((float) brightness / 100f);
							}
						}
					});
				}
			}

		}

	}

	/**
	 * Shared by sendBrightness and sendLightCommand, so both draw on the same window.
	 */
	public ColorConversion.Throttle throttle = new ColorConversion.Throttle(80L);

	public final void sendBrightness(boolean force) {
		if (force) {
			CommandSender.setBrightness(meshAddress, currentLevel);
		} else {
			// Drags are throttled to one send per 80 ms; forced sends (finger lifted) always go out.
			if (throttle.tryAcquire()) {
				CommandSender.setBrightness(meshAddress, currentLevel);
			}
		}
	}

	public final void sendLightCommand(boolean force, int effect) {
		// A throttled unforced call returns with nothing sent.
		if(!force && !throttle.tryAcquire()) {
			return;
		}
		throttle.tryAcquire();
		// Byte 0 is 9 and bytes 1 to 3 are zero. Bytes 4 and 5 are 0xFF and 0x00 for a temperature
		// device and the other way round otherwise. Byte 6 is the level, byte 7 the effect, and
		// byte 8 is 8 or 16 by device kind. A level of 75 goes out as 0x4B.
		byte[] pInfo = new byte[9];
		pInfo[0] = 9;
		pInfo[1] = 0;
		pInfo[2] = 0;
		pInfo[3] = 0;
		pInfo[4] = (byte) ((isTemperatureDevice() ? 0xFF : 0x00) & 0xFF);
		pInfo[5] = (byte) ((isTemperatureDevice() ? 0x00 : 0xFF) & 0xFF);
		pInfo[6] = (byte) currentLevel;
		pInfo[7] = (byte) effect;
		pInfo[8] = (byte) (isTemperatureDevice() ? 8 : 16);
		lastCommand = pInfo;
		CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, pInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_single_channel_ctrl, container, false);
		bindViews(v);
		setupSeekBar();
		readArguments();
		// The starting level is set to 100 only after the views and arguments are ready.
		currentLevel = 100;
		return v;
	}

	@Override
	public void onPause() {
		// Drops this fragment from both events it registered for, and skips this when no
		// application is set.
		super.onPause();
		TelinkApplication application = AppState.application;
		if (application != null) {
			application.removeEventListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		AlarmUtils.animateClick(view);
		int index = -1;
		switch (view.getId()){
			case R.id.iv_ctrl_1:
				index = 0;
				break;
			case R.id.iv_ctrl_2:
				index = 1;
				break;
			case R.id.iv_ctrl_3:
				index = 2;
				break;
			case R.id.iv_ctrl_4:
				index = 3;
				break;
		}
		// A preset button takes its stored channel level or, failing that, its preset, so the
		// third button gives 75. Any other view keeps the current level. In every case a forced
		// command with effect 0 is sent.
		if (index >= 0) {
			currentLevel = channelStates.get(index) == null ? presetLevels[index] : channelStates.get(index).level;
		}
		sendLightCommand(true, 0);
	}

	@Override
	public void performed(Event<String> event) {
		// Only these two event names are handled, and both casts expect a NotificationEvent.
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
	public void onResume() {
		super.onResume();
		// Listeners are added here and removed in onPause, so each listen must be matched there.
		AppState.application.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
		AppState.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

		initChannelMode();
		refreshChannels();
		// Addresses above 32768 start the display at 100% after 50 ms; all others start at 50%
		// after 100 ms.
		if (meshAddress > 32768) {
			AppState.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					brightnessSeekBar.setPosition(1);
					currentBrightnessText.setText("100%");
				}
			},50);
		} else {
			AppState.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					currentBrightnessText.setText("50%");
					brightnessSeekBar.setPosition(.5f);
				}
			},100);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, which comes before onResume registers the listeners.
		CommandSender.endControl(meshAddress);
	}

	/**
	 * A type whose high byte is 165 takes stored group 0 and the temperature icons; any other
	 * takes group 1 and the level icons. Both reset the labels to the percentage texts, and
	 * refreshChannels then overwrites the buttons that have stored states.
	 */
	public final void initChannelMode(){
		if ((deviceType >> 8) == 165) {
			colorPicker.setCWBgImg(false);
			temperatureMode = true;
			channelStates = AppState.getColorLumps(0);
			for(int i = 0; i < channelIcons.length; i++){
				channelIcons[i].setImageResource(temperatureIcons[i]);
				channelLabels[i].setText(levelLabels[i]);
			}
		} else {
			channelStates = AppState.getColorLumps(1);
			colorPicker.setCWBgImg(true);
			temperatureMode = false;
			for(int i = 0; i < channelIcons.length; i++){
				channelIcons[i].setImageResource(levelIcons[i]);
				channelLabels[i].setText(levelLabels[i]);
			}
		}
	}

	public void readArguments() {
		int intLevel = getActivity().getIntent().getIntExtra("brightness", 100);
		// Falls back to 0xffff when the intent has no address.
		meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);

		String colorHex = "00";
		if (meshAddress < 32768) {
			colorHex += (ByteUtils.toHexString(new byte[]{(byte)meshAddress}, ""));
		} else {
			colorHex = Integer.toHexString(meshAddress);
		}
		// deviceType comes from the app's device table entry for the resolved address.
		deviceType = AppState.devices.get(meshAddress).deviceType;
	}

	/**
	 * A position from 0 to 1 becomes 0 to 100 by truncation, then is raised to at least 5, so
	 * 0.037 gives 3 and is shown and sent as 5%. The up flag forces the send, so the final release
	 * always goes out past the throttle.
	 */
	public final void setupSeekBar() {
		this.brightnessSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
			@Override
			public void onPositionChanged(float position, boolean up) {
				currentLevel = (int) (position * 100);
				if (currentLevel < 5) {
					currentLevel = 5;
				}
				currentBrightnessText.setText(currentLevel + "%");
				sendBrightness(up);
			}
		});

	}
}
