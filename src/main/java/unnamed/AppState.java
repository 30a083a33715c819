/*
 * Holds process-wide state in static fields: device and group caches loaded from their DAOs,
 * lazily created DAOs and helpers, colour and temperature resource tables, and a name-to-activity
 * registry. Each lazy getter checks for null, locks and checks again, so its object is created on
 * first use and shared afterwards. Colour lump presets are read and written through
 * PreferenceStore by id 0 to 6, and each id has its own key. The single instance from getInstance
 * carries per-session selection: the current mesh, the selected tab, the selected addresses and an
 * alarm array.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.utils.UIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppState {
    public static AppState instance;
    public Mesh mesh;
    public SparseArray<AlarmInfo> alarms;
    /**
     * Works as a set: each address is stored as both key and value, so isSelected only tests for
     * presence. It is created lazily and emptied by setMesh.
     */
    public SparseArray<Integer> selectedIds;
    public static boolean voiceEnabled = true;
    public static boolean bleEnableRequested = false;
    public static boolean loaded;
    public static Map<String, Mesh> meshes;
    public static Map<String, BaseActivity> activities;
    /**
     * These four arrays run in parallel with seven entries each: index i pairs a colour icon with
     * its name and a temperature icon with its name.
     */
    public static final int[] colorIcons = new int[]{R.drawable.icon_color_red, R.drawable.icon_color_orange, R.drawable.icon_color_yellow, R.drawable.icon_color_green, R.drawable.icon_color_cyan, R.drawable.icon_color_blue, R.drawable.icon_color_purple};
    public static final int[] colorNames = new int[]{R.string.color_red, R.string.color_orange, R.string.color_yellow, R.string.color_green, R.string.color_cyan, R.string.color_blue, R.string.color_purple};
    public static final int[] temperatureIcons = new int[]{R.drawable.icon_temperature_3000k, R.drawable.icon_temperature_3500k, R.drawable.icon_temperature_4000k, R.drawable.icon_temperature_4500k, R.drawable.icon_temperature_5000k, R.drawable.icon_temperature_5500k, R.drawable.icon_temperature_6000k};
    public static final int[] temperatureNames = new int[]{R.string.temperature_3000k, R.string.temperature_3500k, R.string.temperature_4000k, R.string.temperature_4500k, R.string.temperature_5000k, R.string.temperature_5500k, R.string.temperature_6000k};
    /**
     * Two rows of eight values. The first rises from 0.0 to 1.0 over its first seven entries, the
     * second falls from 1.0 to 0.0, and both end with 0.0.
     */
    public static final double[][] brightnessCurves = new double[][]{new double[]{0.0d, 0.3d, 0.45d, 0.6d, 0.75d, 0.9d, 1.0d, 0.0d}, new double[]{1.0d, 0.7d, 0.55d, 0.4d, 0.25d, 0.1d, 0.0d, 0.0d}};
    public int selectedTab;
    public static Context context;
    public static Handler mainHandler;
    public static MeshTable meshTable;
    public static DeviceDao deviceDao;
    public static GroupDao groupDao;
    public static UserInfoDao storageDao;
    public static DatabaseHelper databaseHelper;
    /**
     * Null until resetDeviceCache fills it from the device DAO; AlarmFragment looks devices up
     * here by mesh address.
     */
    public static SparseArray<MeshDeviceInfo> devices;
    public static SparseArray<GroupInfo> groups;
    public static MeshLampApplication application;
    /**
     * View ids for rows of seven or eight controls; each 8-entry array repeats the matching
     * 7-entry array and adds one more id.
     */
    public static int[] ivCtrlIds7 = new int[]{R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4, R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7};
    public static int[] tvCtrlIds7 = new int[]{R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4, R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7};
    public static int[] ivCtrlIds8 = new int[]{R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4, R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7, R.id.iv_ctrl_8};
    public static int[] tvCtrlIds8 = new int[]{R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4, R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7, R.id.tv_ctrl_8};

    static {
        // The activity map exists from class load, so registerActivity and unregisterActivity need
        // no prior setup.
        AppState.instance = null;
        AppState.activities = new HashMap<String, BaseActivity>();
    }

    /**
     * selectedTab stays at -1 until setSelectedTab is called. The UIConfig is created but its
     * reference is not kept.
     */
    public AppState() {
        new UIConfig();
        this.selectedTab = -1;
    }

    public static void registerActivity(final BaseActivity activity, final String name) {
        AppState.activities.put(name, activity);
    }

    /**
     * The second null check inside the lock stops a thread that was waiting for the lock from
     * building a second instance. The DAO and MeshTable getters below follow the same steps.
     */
    public static AppState getInstance() {
        if (AppState.instance == null) {
            synchronized (AppState.class) {
                if (AppState.instance == null) {
                    AppState.instance = new AppState();
                }
            }
        }
        return AppState.instance;
    }

    public static DeviceDao getDeviceDao() {
        if (AppState.deviceDao == null) {
            synchronized (AppState.class) {
                if (AppState.deviceDao == null) {
                    AppState.deviceDao = new DeviceDao();
                }
            }
        }
        return AppState.deviceDao;
    }

    public static GroupDao getGroupDao() {
        if (AppState.groupDao == null) {
            synchronized (AppState.class) {
                if (AppState.groupDao == null) {
                    AppState.groupDao = new GroupDao();
                }
            }
        }
        return AppState.groupDao;
    }

    public static UserInfoDao getStorageDao() {
        if (AppState.storageDao == null) {
            synchronized (AppState.class) {
                if (AppState.storageDao == null) {
                    AppState.storageDao = new UserInfoDao();
                }
            }
        }
        return AppState.storageDao;
    }

    /**
     * Ids 0 to 6 each read and parse their own PreferenceStore key; any other id returns null
     * without reading anything.
     */
    public static SparseArray<ChannelState> getColorLumps(final int id) {
        SparseArray<ChannelState> channels = null;
        switch (id) {
            case 0: {
                channels = JsonUtils.parseChannelStates(PreferenceStore.getColorLumpOneW());
                break;
            }
            case 1: {
                channels = JsonUtils.parseChannelStates(PreferenceStore.getColorLumpOneC());
                break;
            }
            case 2: {
                channels = JsonUtils.parseChannelStates(PreferenceStore.getColorLumpTwo());
                break;
            }
            case 3: {
                channels = JsonUtils.parseChannelStates(PreferenceStore.getColorLumpThree());
                break;
            }
            case 4: {
                channels = JsonUtils.parseChannelStates(PreferenceStore.getColorLumpFourW());
                break;
            }
            case 5: {
                channels = JsonUtils.parseChannelStates(PreferenceStore.getColorLumpFourC());
                break;
            }
            case 6: {
                channels = JsonUtils.parseChannelStates(PreferenceStore.getColorLumpFive());
                break;
            }
        }
        return channels;
    }

    /**
     * Unlike the other getters, this one locks on every call. The context is used only on the
     * first call, and later calls return the existing helper whatever context they pass.
     */
    public static DatabaseHelper getDatabaseHelper(final Context context) {
        synchronized (DatabaseHelper.class) {
            if (AppState.databaseHelper == null) {
                AppState.databaseHelper = new DatabaseHelper(context);
            }
            return AppState.databaseHelper;
        }
    }

    public static MeshTable getMeshTable() {
        if (AppState.meshTable == null) {
            synchronized (AppState.class) {
                if (AppState.meshTable == null) {
                    AppState.meshTable = new MeshTable();
                }
            }
        }
        return AppState.meshTable;
    }

    public static void unregisterActivity(final String name) {
        AppState.activities.remove(name);
    }

    /**
     * Uses the same id-to-key mapping as getColorLumps. For an id outside 0..6 the JSON is still
     * built but never stored.
     */
    public static void saveColorLumps(final SparseArray<ChannelState> channels, final int id) {
        final String result = JsonUtils.channelStatesToJson(channels);
        switch (id) {
            case 0: {
                PreferenceStore.saveColorLumpOneW(result);
                break;
            }
            case 1: {
                PreferenceStore.saveColorLumpOneC(result);
                break;
            }
            case 2: {
                PreferenceStore.saveColorLumpTwo(result);
                break;
            }
            case 3: {
                PreferenceStore.saveColorLumpThree(result);
                break;
            }
            case 4: {
                PreferenceStore.saveColorLumpFourW(result);
                break;
            }
            case 5: {
                PreferenceStore.saveColorLumpFourC(result);
                break;
            }
            case 6: {
                PreferenceStore.saveColorLumpFive(result);
                break;
            }
        }
    }

    /**
     * Stores the address as both key and value, so adding it twice still leaves one entry.
     */
    public void addSelected(final int index) {
        if (this.selectedIds == null) {
            this.selectedIds = new SparseArray<Integer>();
        }
        this.selectedIds.put(index, index);
    }

    public void clearSelected() {
        if (this.selectedIds != null) {
            this.selectedIds.clear();
        }
    }

    public void removeSelected(final int index) {
        if (this.selectedIds != null) {
            this.selectedIds.remove(index);
        }
    }

    public SparseArray<AlarmInfo> getAlarms() {
        return this.alarms;
    }

    public int getSelectedTab() {
        return this.selectedTab;
    }

    /**
     * Needs AppState.context to be set. Returns a new list with the group title first, then the
     * device title.
     */
    public List<String> getTabTitles() {
        final ArrayList<String> labels = new ArrayList<String>();
        labels.add(AppState.context.getString(R.string.group));
        labels.add(AppState.context.getString(R.string.device));
        return labels;
    }

    public Mesh getMesh() {
        return this.mesh;
    }

    public boolean isSelected(final int meshAddress) {
        return this.selectedIds != null && this.selectedIds.get(meshAddress) != null;
    }

    public boolean hasNoMesh() {
        return this.mesh == null;
    }

    /**
     * The old array is emptied before the new one is loaded, so any code still holding the old
     * reference sees no devices.
     */
    public void resetDeviceCache() {
        if (AppState.devices != null) {
            AppState.devices.clear();
            AppState.devices = null;
        }
        AppState.devices = AppState.getDeviceDao().queryAll();
    }

    public void resetGroupCache() {
        if (AppState.groups != null) {
            AppState.groups.clear();
            AppState.groups = null;
        }
        AppState.groups = AppState.getGroupDao().queryAll();
    }

    public void setAlarms(final SparseArray<AlarmInfo> alarms) {
        this.alarms = alarms;
    }

    public void setSelectedTab(final int tab) {
        this.selectedTab = tab;
    }

    /**
     * Setting any mesh, even the same one again, empties the selection first.
     */
    public void setMesh(final Mesh mesh) {
        if (this.selectedIds != null) {
            this.selectedIds.clear();
        }
        else {
            this.selectedIds = new SparseArray<Integer>();
        }
        this.mesh = mesh;
    }
}
