/*
 * Drives one mesh light's five colour channels (red, green, blue, warm, cold) and its brightness
 * from a colour picker, five seek bars, plus/minus buttons and a brightness bar. Each input writes
 * the shared int fields red, green, blue, warm, cold and grayLevel. sendRgbwCommand or
 * sendGrayLevelCommand then turns those fields into commands through CommandSender, and both share
 * one sendLimiter. onResume registers for colour and online-status events and loads channel names
 * and the picker flag from the device's customData JSON; onPause unregisters. Incoming
 * notifications post UI updates to the main handler, and a long press on a channel row renames it
 * and saves the JSON back.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.powersilicon.R;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

public class PwmControlFragment extends BaseFragment implements View.OnClickListener,EventListener<String>,View.OnLongClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pwm_device_ctrl, container, false);
        // bindViews must run before setListeners, because setListeners dereferences every view
        // field that bindViews fills.
        bindViews(root);
        setListeners();
        readMeshAddress();
        // Default brightness percent. sendRgbwCommand puts it in the packet only when meshAddress
        // is 0 or less, until the brightness bar listener overwrites it.
        grayLevel = 100;
        return root;
    }
    /**
     * 从Intent中读取当前设备的mesh地址
     */
    public void readMeshAddress() {
        // If the extra is missing, 0xFFFF is used. That value is above 0x8000, so onResume shows
        // the 100% start-up brightness, and it is above 0, so the RGBW packet's brightness byte is
        // 0.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
    }
    /**
     * Destination of every command, key into AppState.devices for customData, and the filter
     * applied to incoming notifications.
     */
    public int meshAddress;
    /**
     * Channel values 0..255 shared by all inputs. onClick stops at 0 and 255, and the bar listener
     * derives them as position * 255 truncated.
     */
    public int red;
    public int green;
    public int blue;
    public int warm;
    public int cold;
    /**
     * Brightness percent, derived from the bar as position * 100 truncated.
     */
    public int grayLevel;
    /**
     * Last colour from the picker or a colour notification; sendRgbwCommand allocates a zeroed
     * array if it is still null.
     */
    public float[] hsv;
    /**
     * Loaded from key "cp" in onResume, written by saveColorState, and decides whether the colour
     * picker is visible.
     */
    public boolean colorPickEnabled;
    public final void bindViews(View root) {

        brightnessText = root.findViewById(R.id.device_current_brightness);
        redText = root.findViewById(R.id.tv_red);
        greenText = root.findViewById(R.id.tv_grren);
        blueText = root.findViewById(R.id.tv_blue);
        warmText = root.findViewById(R.id.tv_warm);
        coldText = root.findViewById(R.id.tv_cold);
        colorPicker = root.findViewById(R.id.custom_view_color_picker_view);

        grayLevelBar = root.findViewById(R.id.csGrayLevel);
        redBar = root.findViewById(R.id.csb_red);
        greenBar = root.findViewById(R.id.csb_green);
        blueBar = root.findViewById(R.id.csb_blue);
        warmBar = root.findViewById(R.id.csb_warm);
        coldBar = root.findViewById(R.id.csb_cold);

        redDecreaseButton = root.findViewById(R.id.iv_red_jian);
        redIncreaseButton = root.findViewById(R.id.iv_red_jia);
        greenDecreaseButton = root.findViewById(R.id.iv_green_jian);
        greenIncreaseButton = root.findViewById(R.id.iv_green_jia);
        blueDecreaseButton = root.findViewById(R.id.iv_blue_jian);
        blueIncreaseButton = root.findViewById(R.id.iv_blue_jia);
        warmDecreaseButton = root.findViewById(R.id.iv_warm_jian);
        warmIncreaseButton = root.findViewById(R.id.iv_warm_jia);
        coldDecreaseButton = root.findViewById(R.id.iv_cold_jian);
        coldIncreaseButton = root.findViewById(R.id.iv_cold_jia);

        redLayout = root.findViewById(R.id.ll_red);
        greenLayout = root.findViewById(R.id.ll_green);
        blueLayout = root.findViewById(R.id.ll_blue);
        warmLayout = root.findViewById(R.id.ll_warm);
        coldLayout = root.findViewById(R.id.ll_cold);
    }
    /**
     * 设置监听器
     */
    public final void setListeners() {
        // A picker move sets RGB from the picked colour and zeroes warm and cold, so picking a
        // colour always clears the white channels. For example, a conversion result of 0xFFFF0000
        // gives red 255 and red bar 1.0. The picker's lift flag becomes send, so nothing is sent
        // while dragging.
        colorPicker.setOnColorChangedListener((hsv, up) -> {
            this.hsv = hsv;
            int   color = new ColorConversion.HsvColorBuilder(this.hsv[0], this.hsv[1], this.hsv[2]).getArgb();
            red = Color.red(color);
            green = Color.green(color);
            blue = Color.blue(color);
            cold = 0;
            warm = 0;
            redBar.setPosition(red / 255f);
            greenBar.setPosition(green / 255f);
            blueBar.setPosition(blue / 255f);
            warmBar.setPosition(warm / 255f);
            coldBar.setPosition(cold / 255f);
            sendRgbwCommand(up, 0x01);
        });
        grayLevelBar.setOnPositionChangedListener((position, up) -> {
            // Example: position 0.457 gives grayLevel 45 and the label "45%"; the lift flag is
            // passed as force.
            grayLevel = (int) (position * 100);
            brightnessText.setText(grayLevel + "%");
            sendGrayLevelCommand(up);
        });
        // One listener serves all five bars and tells them apart by view id.
        redBar.setOnViewPositionChangedListener(seekBarListener);
        greenBar.setOnViewPositionChangedListener(seekBarListener);
        blueBar.setOnViewPositionChangedListener(seekBarListener);
        warmBar.setOnViewPositionChangedListener(seekBarListener);
        coldBar.setOnViewPositionChangedListener(seekBarListener);

        // Each button steps its channel by one in onClick.
        redDecreaseButton.setOnClickListener(this);
        redIncreaseButton.setOnClickListener(this);
        greenDecreaseButton.setOnClickListener(this);
        greenIncreaseButton.setOnClickListener(this);
        blueDecreaseButton.setOnClickListener(this);
        blueIncreaseButton.setOnClickListener(this);
        warmDecreaseButton.setOnClickListener(this);
        warmIncreaseButton.setOnClickListener(this);
        coldDecreaseButton.setOnClickListener(this);
        coldIncreaseButton.setOnClickListener(this);

        // A long press on a channel row opens the rename dialog for that channel.
        redLayout.setOnLongClickListener(this);
        greenLayout.setOnLongClickListener(this);
        blueLayout.setOnLongClickListener(this);
        warmLayout.setOnLongClickListener(this);
        coldLayout.setOnLongClickListener(this);
    }

    /**
     * 界面控件及资源定义
     */
    public TextView brightnessText;
    public TextView redText;
    public TextView greenText;
    public TextView blueText;
    public TextView warmText;
    public TextView coldText;
    public ColorPickView colorPicker;
    public CustomSeekBar grayLevelBar;
    public CustomSeekBar redBar;
    public CustomSeekBar greenBar;
    public CustomSeekBar blueBar;
    public CustomSeekBar warmBar;
    public CustomSeekBar coldBar;
    public ImageView redDecreaseButton;
    public ImageView redIncreaseButton;
    public ImageView greenDecreaseButton;
    public ImageView greenIncreaseButton;
    public ImageView blueDecreaseButton;
    public ImageView blueIncreaseButton;
    public ImageView warmDecreaseButton;
    public ImageView warmIncreaseButton;
    public ImageView coldDecreaseButton;
    public ImageView coldIncreaseButton;
    public String redName;
    public String greenName;
    public String blueName;
    public String warmName;
    public String coldName;
    public LinearLayout redLayout;
    public LinearLayout greenLayout;
    public LinearLayout blueLayout;
    public LinearLayout warmLayout;
    public LinearLayout coldLayout;
    /**
     * 传输命令时用于节流
     */
    public ColorConversion.Throttle sendLimiter = new ColorConversion.Throttle(80L);
    /**
     * Only written when a packet is actually sent, so it holds the most recently sent RGBW packet.
     */
    public byte[] lastPacket;
    /**
     * seekBar监听事件
     */
    public CustomSeekBar.OnViewPositionChangedListener seekBarListener = new CustomSeekBar.OnViewPositionChangedListener() {

        @Override
        public void onViewPositionChanged(View view, float newPosition, boolean up) {
            // Example: a red bar at 0.5 gives (int) 127.5 = 127, shown as the red name followed by
            // " 127".
            switch (view.getId()) {
                case R.id.csb_red:
                    redText.setText(redName + " " + (int) (newPosition * 255));
                    red = (int) (newPosition * 255);
                    break;
                case R.id.csb_green:
                    greenText.setText(greenName + " " + (int) (newPosition * 255));
                    green = (int) (newPosition * 255);
                    break;
                case R.id.csb_blue:
                    blueText.setText(blueName + " " + (int) (newPosition * 255));
                    blue = (int) (newPosition * 255);
                    break;
                case R.id.csb_warm:
                    warmText.setText(warmName + " " + (int) (newPosition * 255));
                    warm = (int) (newPosition * 255);
                    break;
                case R.id.csb_cold:
                    coldText.setText(coldName + " " + (int) (newPosition * 255));
                    cold = (int) (newPosition * 255);
                    break;
            }
            // All five channels at zero turns the light off instead of sending an all-zero RGBW
            // packet, and resets the picker point to white.
            if (red == 0 && green == 0 && blue == 0 && warm == 0 && cold == 0) {
                CommandSender.setOnOff(meshAddress, false);
                colorPicker.setPoint(AlarmUtils.rgbToHsv(255,255,255));
            } else {
                // Passes send=true regardless of the up argument. Drags and bar positions set
                // programmatically (for example from onClick or a notification) therefore also
                // send a command, subject to the throttle.
                sendRgbwCommand(true, 0x01);
                // The picker reflects only red, green and blue; warm and cold have no place in it.
                colorPicker.setPoint(AlarmUtils.rgbToHsv(red,green,blue));
            }
        }
    };

    /**
     * 调节RGBW颜色
     * @param send false sends nothing; the picker passes its lift flag, the bars pass true
     * @param mode
     */

    public final void sendRgbwCommand(boolean send, int mode) {
        //命令包：0x09、R、G、B、W、C、亮度（地址大于0时为0）、调色模式、0x1F
        if (hsv == null) {
            // Guarantees hsv is non-null after any send attempt.
            hsv = new float[3];
        }
        // The throttle is only consulted when send is true. Picker drags (send false) never
        // send a packet and never consume a throttle slot.
        if ( send && sendLimiter.tryAcquire()) {
            // Example: red 255, green 128, other channels 0, meshAddress 5, mode 0x01 gives {0x09,
            // 0xFF, 0x80, 0, 0, 0, 0, 0x01, 0x1F}. grayLevel reaches byte six only when
            // meshAddress is 0 or less; & 0xFF keeps the low eight bits of each value.
            lastPacket = new byte[]{0x09, (byte) (red & 0xFF), (byte) (green & 0xFF), (byte) (blue & 0xFF), (byte) (warm & 0xFF), (byte) (cold & 0xFF), (byte) (meshAddress > 0 ? 0x00 : grayLevel & 0xFF), (byte) (mode & 0xFF), (byte) (0x1F & 0xFF)};
            CommandSender.sendCommand(meshAddress, CommandSender.OPCODE_LIGHT, lastPacket);
        }
    }
    /**
     * 调节灰度
     * @param force
     */
    public final void sendGrayLevelCommand(boolean force) {
        // This is the reverse of sendRgbwCommand: a forced send (finger lifted) bypasses the
        // throttle and is always sent. Drag moves are sent only when the throttle allows.
        if (force) {
            // grayLevel is sent as a percent from 0 to 100.
            CommandSender.setBrightness(meshAddress, grayLevel);
        } else if (sendLimiter.tryAcquire()) {
            CommandSender.setBrightness(meshAddress, grayLevel);
        }
    }

    /**
     *当前选中的路数0～4
     */
    public int selectedChannel = 0;
    @Override
    public boolean onLongClick(View view) {
        // A view id that matches no case leaves the hint empty and selectedChannel unchanged, so
        // the name is saved to the previously selected channel.
        String channelName = "";
        switch (view.getId()) {
            case R.id.ll_red:
                selectedChannel = 0;
                channelName = redName;
                break;
            case R.id.ll_green:
                selectedChannel = 1;
                channelName = greenName;
                break;
            case R.id.ll_blue:
                selectedChannel = 2;
                channelName = blueName;
                break;
            case R.id.ll_warm:
                selectedChannel = 3;
                channelName = warmName;
                break;
            case R.id.ll_cold:
                selectedChannel = 4;
                channelName = coldName;
                break;
        }
        showNameDialog(channelName);
        // Returning true consumes the long press.
        return true;
    }
    /**
     * 弹出修改路数名称的对话框
     * @param hint 输入框提示文字
     */
    public final void showNameDialog(String hint) {
        // The custom layout is placed on the dialog's window after show(), and everything below
        // runs only if that window exists.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_pwm_name);
            // Clearing these two flags lets the EditText in the custom window take focus and
            // receive the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            EditText etInput = window.findViewById(R.id.edt_change_pwm_name_input);
            etInput.setHint(hint);
            etInput.setFocusable(true);
            etInput.setFocusableInTouchMode(true);
            // The keyboard is requested 100 ms later, once the shown dialog window can take focus.
            AppState.mainHandler.postDelayed(() -> showKeyboard(etInput), 100);
            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            Button btnCancel = window.findViewById(R.id.btn_cancel);
            // Confirm validates and may keep the dialog open; cancel closes it and leaves every
            // name unchanged.
            btnConfirm.setOnClickListener(v -> confirmName(etInput, dialog, v));

            btnCancel.setOnClickListener(v -> {
                dialog.dismiss();
            });
        }
    }
    /**
     * 弹出键盘
     * @param et
     */
    private void showKeyboard(EditText et) {
        // Focus comes first so the toggled keyboard types into this field.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 确认修改
     * @param input
     * @param dialog
     * @param v
     */
    private void confirmName(EditText input, AlertDialog dialog, View v) {

        String name = input.getText().toString().trim();
        // The limit is in encoded bytes, not characters. Android's default charset is UTF-8, so
        // "ABCDEFG" (7 bytes) is rejected, while two CJK characters (6 bytes) pass and three (9
        // bytes) do not. An empty name passes, and the next onResume then hides that channel's
        // row.
        if (name.getBytes().length > 6) {
            showToast(getString(R.string.name_too_long));
            return;
        }
        saveName(name, dialog);
    }
    /**
     * 修改并保存名字
     * @param value
     * @param dialog
     */
    public final void saveName(final String value, AlertDialog dialog) {
        dialog.dismiss();
        // selectedChannel comes from the most recent long press; values outside 0..4 change no
        // name.
        switch (selectedChannel) {
            case 0:
                redName = value;
                break;
            case 1:
                greenName = value;
                break;
            case 2:
                blueName = value;
                break;
            case 3:
                warmName = value;
                break;
            case 4:
                coldName = value;
                break;
        }
        // Bars are re-positioned at their current values, presumably so their listener refreshes
        // the label text with the new name. Since the listener passes send=true to
        // sendRgbwCommand, this also sends an RGBW command.
        redBar.setPosition(red / 255f);
        greenBar.setPosition(green / 255f);
        blueBar.setPosition(blue / 255f);
        warmBar.setPosition(warm / 255f);
        coldBar.setPosition(cold / 255f);

        // Saves after the names are assigned, so the JSON holds the new name.
        saveColorState();
    }

    /**
     * 将各路名称及取色器开关以JSON保存到设备信息中
     */
    public final void saveColorState() {
        // Keys r/g/b/w/c/cp must match what onResume reads back.
        JSONObject obj = new JSONObject();
        obj.put("r", redName);
        obj.put("g", greenName);
        obj.put("b", blueName);
        obj.put("w", warmName);
        obj.put("c", coldName);
        obj.put("cp", Boolean.valueOf(colorPickEnabled));
        // customData is updated on the cached device as well as through the DAO, so the next
        // onResume reads the new JSON without reloading.
        MeshDeviceInfo device = AppState.devices.get(meshAddress);
        device.customData = obj.toJSONString();
        // The DAO key is the mesh address as a decimal string; for example, 5 becomes "5".
        AppState.getDeviceDao().saveControlParam(device.customData, "" + meshAddress);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AppState.application != null) {
            // Pairs with the two registrations in onResume, so no notification handler runs while
            // the fragment is paused.
            AppState.application.removeEventListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // At a bound (0 for minus, 255 for plus) the handler returns before any UI refresh. For
        // example, red 254 plus gives 255 and red bar 1.0; a second press does nothing.
        AlarmUtils.animateClick(view);
        switch (view.getId()) {
            case R.id.iv_red_jian:
                if (red == 0) {
                    return;
                }
                red--;
                break;
            case R.id.iv_red_jia:
                if (red == 255) {
                    return;
                }
                red++;
                break;
            case R.id.iv_green_jian:
                if (green == 0) {
                    return;
                }
                green--;
                break;
            case R.id.iv_green_jia:
                if (green == 255) {
                    return;
                }
                green++;
                break;
            case R.id.iv_blue_jian:
                if (blue == 0) {
                    return;
                }
                blue--;
                break;
            case R.id.iv_blue_jia:
                if (blue == 255) {
                    return;
                }
                blue++;
                break;
            case R.id.iv_warm_jian:
                if (warm == 0) {
                    return;
                }
                warm--;
                break;
            case R.id.iv_warm_jia:
                if (warm == 255) {
                    return;
                }
                warm++;
                break;
            case R.id.iv_cold_jian:
                if (cold == 0) {
                    return;
                }
                cold--;
                break;
            case R.id.iv_cold_jia:
                if (cold == 255) {
                    return;
                }
                cold++;
                break;
        }
        // No command is sent here directly; the bar positions set below go through the bar
        // listener.
        colorPicker.setPoint(AlarmUtils.rgbToHsv(red,green,blue));
        redBar.setPosition(red / 255f);
        greenBar.setPosition(green / 255f);
        blueBar.setPosition(blue / 255f);
        warmBar.setPosition(warm / 255f);
        coldBar.setPosition(cold / 255f);
    }

    /**
     * 收到颜色通知：解析当前设备的RGB值与亮度（params[0]~[2]为R、G、B，params[6]为亮度），并刷新界面。
     * 纯白或全黑的上报不处理。
     *
     * @param event
     */
    public final void onColorNotification(NotificationEvent event) {
        NotificationInfo args = event.getArgs();
        // Only the low byte of the source is compared, so a notification can match only when
        // meshAddress is at most 255.
        int src = args.src & 0xff;
        byte[] params = args.params;
        if(src != meshAddress) return;
        if (params == null) {
            return;
        }
        int r = params[0] & 0xff;
        int g = params[1] & 0xff;
        int b = params[2] & 0xff;
        // Byte six is read as a brightness percent and later divided by 100 for the bar, so params
        // must hold at least seven bytes.
        int gray = params[6] & 0xff;
        // All-equal extremes (255,255,255) and (0,0,0) are ignored; equal mid values such as
        // (128,128,128) are applied.
        if (r == g && r == b && (r == 0xFF || r == 0x00)) {
            return;
        }
        /**
         * AppState.mainHandler.post:将Runnable中的代码放入主线程中执行
         */
        AppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //调用方法将三原色转为hsv色彩空间
                hsv = AlarmUtils.rgbToHsv(r, g, b);
                //点选颜色
                colorPicker.setPoint(hsv);
                //调节亮度
                grayLevelBar.setPosition(gray / 100f);
                // Fields are set before the bars move, so the bar listener reads the reported RGB.
                // Warm and cold keep their current values.
                red = r;
                green = g;
                blue = b;
                redBar.setPosition(red/255f);
                greenBar.setPosition(green/255f);
                blueBar.setPosition(blue/255f);
                warmBar.setPosition(warm/255f);
                coldBar.setPosition(cold/255f);
            }

        });
    }
    /**
     * 收到在线状态通知：刷新当前设备的亮度显示
     * @param event
     */
    public final synchronized void handleOnlineStatus(NotificationEvent event) {
        // synchronized on the fragment, so two online-status events are parsed one at a time.
        List<DeviceStatus.StatusItem> list = event.parse();
        if (null == list || list.size() <= 0) {
            return;
        }
        for (DeviceStatus.StatusItem statusItem : list) {
            // This local shadows the field; the filter below compares it with this.meshAddress.
            int meshAddress = statusItem.meshAddress;
            int gray = statusItem.brightness;
            int online = statusItem.status;
            int temperature = statusItem.colorTemperature;
            // Skips entries for other devices and offline entries (status 0).
            if (online == 0 || meshAddress != this.meshAddress) {
                continue;
            }

            /**
             * AppState.mainHandler.post:将Runnable中的代码放入主线程中执行
             */
            AppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Readings below 5 show as 0%; for example, 3 shows "0%" and 5 shows "5%".
                    if (gray < 5) {
                        grayLevelBar.setPosition(0);
                        brightnessText.setText("0%");
                    } else {
                        brightnessText.setText(gray + "%");
                        grayLevelBar.setPosition(gray / 100f);
                    }
                }
            });
        }
     }
    /**
     * Event 事件分发处理;接收来自Telink的状态和数据
     * @param event
     */
    @Override
    public void performed(Event<String> event) {
        // The event's string data selects the handler, and both branches cast the event to
        // NotificationEvent.
        switch (event.getData()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onColorNotification((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                handleOnlineStatus((NotificationEvent) event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册监听
        ((MeshLampApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        ((MeshLampApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        // Addresses above 0x8000, such as the default 0xFFFF, start the brightness display at 100%
        // after 50 ms; others start at 50% after 100 ms.
        if(meshAddress>0x8000) {
            //进入界面时的初始亮度显示
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessText.setText("100%");
                    grayLevelBar.setPosition(1f);
                }
            }, 50);
        }else{
            //进入界面时的初始亮度显示
            AppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessText.setText("50%");
                    grayLevelBar.setPosition(0.5f);
                }
            }, 100);
        }
        // Defaults are reset on every resume before the JSON is read. A device with empty or null
        // customData keeps R/G/B/W/C and a visible picker, and returns before any label text is
        // set.
        redName = "R";
        greenName = "G";
        blueName = "B";
        warmName = "W";
        coldName = "C";
        colorPickEnabled = true;
        //获取customData字段
        MeshDeviceInfo device = AppState.devices.get(meshAddress);
        String fromText = device.customData;
        if (fromText == null || fromText.isEmpty()) {
            return;
        }
        // Keys r, g, b, w, c and cp are those written by saveColorState.
        JSONObject obj = JSON.parseObject(fromText);
        String r = obj.getString("r");
        String g = obj.getString("g");
        String b = obj.getString("b");
        String w = obj.getString("w");
        String c = obj.getString("c");
        colorPickEnabled = obj.getBoolean("cp");
        Log.i("QrParse Control", "formTextToJson: r " + r+" g "+g+" b "+b+" w "+w+" c "+c+" cp "+colorPickEnabled);
        // An empty stored name hides that channel's row with GONE and stores "" as its name; a
        // non-empty name shows the row again.
        if(!r.isEmpty()){
            redName = r;
            redLayout.setVisibility(View.VISIBLE);
        }else{
            redName = "";
            redLayout.setVisibility(View.GONE);
        }
        if(!g.isEmpty()){
            greenName = g;
            greenLayout.setVisibility(View.VISIBLE);
        }else{
            greenName = "";
            greenLayout.setVisibility(View.GONE);
        }
        if(!b.isEmpty()){
            blueName = b;
            blueLayout.setVisibility(View.VISIBLE);
        }else{
            blueName = "";
            blueLayout.setVisibility(View.GONE);
        }
        if(!w.isEmpty()){
            warmName = w;
            warmLayout.setVisibility(View.VISIBLE);
        }else{
            warmName = "";
            warmLayout.setVisibility(View.GONE);
        }
        if(!c.isEmpty()){
            coldName = c;
            coldLayout.setVisibility(View.VISIBLE);
        }else{
            coldName = "";
            coldLayout.setVisibility(View.GONE);
        }
        // INVISIBLE hides the picker but keeps its layout space, unlike the GONE used for channel
        // rows.
        colorPicker.setVisibility(colorPickEnabled?View.VISIBLE:View.INVISIBLE);

        // Labels show 0 here whatever the channel fields hold; bar listener calls later rewrite
        // them with the real values.
        redText.setText(redName +" 0");
        greenText.setText(greenName +" 0");
        blueText.setText(blueName + " 0");
        warmText.setText(warmName + " 0");
        coldText.setText(coldName + " 0");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume on each return to the screen, so this call precedes the
        // listener registration.
        CommandSender.endControl(meshAddress);
    }
}
