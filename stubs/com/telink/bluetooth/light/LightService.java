package com.telink.bluetooth.light;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.telink.TelinkApplication;
import com.telink.util.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ConnectParams;
import unnamed.DeviceStatusEvent;
import unnamed.LeScanEvent;
import unnamed.NotificationEvent;
import unnamed.RefreshParams;
import unnamed.ScanParams;

/**
 * Stand-in for the Telink SDK's light service (outside code) with its radio: it connects, logs in, scans,
 * updates firmware and carries commands to the stand-in lamps (Lamps), all on the main thread, and reports
 * through the application's events.
 */
public class LightService extends Service {

    public static final int MODE_IDLE = 1;
    public static final int MODE_SCAN = 2;
    public static final int MODE_CONNECT = 4;
    public static final int MODE_AUTO_CONNECT = 8;
    public static final int MODE_OTA = 16;

    /** How long a lamp takes to answer, ms. */
    private static final int REPLY_DELAY = 80;

    private static LightService running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Token of the pending work that idleMode cancels. */
    private final Object work = new Object();
    private final Runnable refresh = this::refreshStatus;
    private int refreshInterval;
    private int mode = MODE_IDLE;
    private boolean login;
    private String meshName;
    private Lamp connected;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        Lamps.reset();
    }

    /** Ends the light service of an earlier application, if one is still running. */
    public static void destroyRunning() {
        if (running != null) running.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        running = null;
        super.onDestroy();
    }

    public boolean isLogin() {
        return login;
    }

    public int getMode() {
        return mode;
    }

    /** Stops scan, connect and OTA work and drops the link, without an event. */
    public void idleMode(boolean disconnect) {
        handler.removeCallbacksAndMessages(work);
        mode = MODE_IDLE;
        if (disconnect) {
            login = false;
            connected = null;
        }
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(work);
        mode = MODE_IDLE;
        login = false;
        Lamp lamp = connected;
        connected = null;
        status(lamp, 4);
    }

    /** Connects to a lamp of the mesh that is online and logs in; tries again every second until one is. */
    public void autoConnect(ConnectParams params) {
        handler.removeCallbacksAndMessages(work);
        mode = MODE_AUTO_CONNECT;
        login = false;
        meshName = params.getMeshName();
        status(null, 0);
        later(300, this::autoLogin);
    }

    private void autoLogin() {
        for (Lamp lamp : Lamps.mesh(meshName).values()) {
            if (lamp.online) {
                connected = lamp;
                loggedIn();
                return;
            }
        }
        later(1000, this::autoLogin);
    }

    public void autoRefreshNotify(RefreshParams params) {
        autoRefreshNotify(true, params);
    }

    /** Starts (or stops) reporting every lamp's online status (and a colour changed from outside) each refresh interval while logged in. */
    public void autoRefreshNotify(boolean enable, RefreshParams params) {
        handler.removeCallbacks(refresh);
        if (enable) {
            refreshInterval = params.getRefreshInterval();
            handler.postDelayed(refresh, refreshInterval);
        }
    }

    private void refreshStatus() {
        if (login) {
            for (Lamp lamp : new ArrayList<>(Lamps.mesh(meshName).values())) {
                if (lamp.colorChanged) dispatch(lamp.color());
                lamp.colorChanged = false;
                dispatch(lamp.status());
            }
        }
        handler.postDelayed(refresh, refreshInterval);
    }

    /** Connects to the lamp with this MAC (status 1); without a login within the timeout, status 4. */
    public void connect(String macAddress, int timeoutSeconds) {
        handler.removeCallbacksAndMessages(work);
        mode = MODE_CONNECT;
        login = false;
        connected = null;
        for (Lamp lamp : Lamps.mesh(meshName).values()) {
            if (lamp.online && lamp.macAddress.equals(macAddress)) connected = lamp;
        }
        final Lamp lamp = connected;
        if (lamp != null) later(200, () -> status(lamp, 1));
        later(timeoutSeconds * 1000, () -> {
            connected = null;
            status(lamp, 4);
        });
    }

    /** Logs in through the connected lamp (status 3). */
    public void login(byte[] meshName, byte[] password) {
        if (connected == null) return;
        handler.removeCallbacksAndMessages(work);
        this.meshName = new String(meshName).trim();
        later(200, this::loggedIn);
    }

    private void loggedIn() {
        login = true;
        DeviceInfo info = info(connected, 3);
        TelinkApplication.getInstance().setConnectDevice(info);
        dispatch(new DeviceStatusEvent(this, DeviceStatusEvent.STATUS_CHANGED, info));
    }

    /** Reports each online lamp of the mesh, then a timeout after the scan's seconds. */
    public void startScan(ScanParams params) {
        handler.removeCallbacksAndMessages(work);
        mode = MODE_SCAN;
        meshName = params.getMeshName();
        int delay = 0;
        for (Lamp lamp : Lamps.mesh(meshName).values()) {
            if (!lamp.online) continue;
            final DeviceInfo info = info(lamp, 0);
            later(delay += 100, () -> dispatch(new LeScanEvent(this, LeScanEvent.LE_SCAN, info)));
        }
        later(params.getTimeoutSeconds() * 1000, () ->
                dispatch(new LeScanEvent(this, LeScanEvent.LE_SCAN_TIMEOUT, new DeviceInfo())));
    }

    /** Sends the firmware to the connected lamp: progress (52) in steps of 5, done (50), then it restarts (4). */
    public void startOta(byte[] firmware) {
        final Lamp lamp = connected;
        if (!login || lamp == null || firmware == null || firmware.length == 0) {
            status(lamp, 51);
            return;
        }
        mode = MODE_OTA;
        int pace = Manufacture.getDefault().otaDelay * 10;
        for (int progress = 0; progress <= 100; progress += 5) {
            final OtaDeviceInfo info = new OtaDeviceInfo();
            info.meshAddress = lamp.address;
            info.macAddress = lamp.macAddress;
            info.status = 52;
            info.progress = progress;
            later(pace * (progress / 5 + 1), () -> dispatch(new DeviceStatusEvent(this, DeviceStatusEvent.STATUS_CHANGED, info)));
        }
        later(pace * 22, () -> {
            lamp.firmware = "1.36";
            status(lamp, 50);
        });
        later(pace * 22 + 500, () -> {
            mode = MODE_IDLE;
            login = false;
            connected = null;
            status(lamp, 4);
        });
    }

    /** Carries a command to the addressed lamps (a lamp, a group, or 0xFFFF for all); they answer a bit later. */
    public void sendCommand(final byte opcode, final int address, final byte[] params) {
        handler.post(() -> {
            if (!login) return;
            Lamps.sent.add(new Lamps.Frame(opcode, address, params));
            Map<Integer, Lamp> lamps = Lamps.mesh(meshName);
            for (Lamp lamp : new ArrayList<>(lamps.values())) {
                if (!lamp.online || !lamp.isAddressed(address)) continue;
                List<NotificationEvent> replies = lamp.receive(opcode, params);
                if (!lamp.online) lamps.remove(lamp.address);
                for (NotificationEvent reply : replies) {
                    handler.postDelayed(() -> dispatch(reply), REPLY_DELAY);
                }
            }
        });
    }

    /** Moves a lamp found by the scan into another mesh: status 10 when it took the new name and password, 12 if not. */
    public void updateMesh(DeviceInfo device, String newMeshName, String newPassword) {
        final Lamp lamp = Lamps.mesh(meshName).remove(device.meshAddress);
        later(200, () -> {
            if (lamp != null) Lamps.mesh(newMeshName).put(lamp.address, lamp);
            status(lamp, lamp != null ? 10 : 12);
        });
    }

    private void later(long delay, Runnable r) {
        handler.postAtTime(r, work, SystemClock.uptimeMillis() + delay);
    }

    private void status(Lamp lamp, int status) {
        dispatch(new DeviceStatusEvent(this, DeviceStatusEvent.STATUS_CHANGED, info(lamp, status)));
    }

    private static DeviceInfo info(Lamp lamp, int status) {
        DeviceInfo info = new DeviceInfo();
        info.status = status;
        if (lamp != null) {
            info.meshAddress = lamp.address;
            info.macAddress = lamp.macAddress;
        }
        return info;
    }

    private void dispatch(Event<String> event) {
        TelinkApplication.getInstance().dispatchEvent(event);
    }
}
