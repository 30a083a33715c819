package com.telink;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LightService;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ServiceEvent;

/**
 * Stand-in for the Telink SDK's TelinkApplication (outside code): holds the event listeners per event type,
 * delivers events on the main thread and binds the light service.
 */
public class TelinkApplication extends Application {

    private static TelinkApplication instance;

    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();
    private Handler mainHandler;
    private DeviceInfo connectDevice;
    private ServiceConnection serviceConnection;

    public static TelinkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new application is a new process: a light service left over from an earlier one (a test host runs
        // several applications in one process) is ended.
        LightService.destroyRunning();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void doInit() {
        doInit(this);
    }

    public void doInit(Context context) {
    }

    public void doDestroy() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /** Binds the light service once; its connection is told to every EVENT_SERVICE_CONNECTED listener. */
    public void startLightService(Class<? extends Service> serviceClass) {
        if (serviceConnection != null) return;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                dispatchEvent(new ServiceEvent(this, ServiceEvent.SERVICE_CONNECTED));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                dispatchEvent(new ServiceEvent(this, ServiceEvent.SERVICE_DISCONNECTED));
            }
        };
        bindService(new Intent(this, serviceClass), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /** A listener already added for the type is not added twice. */
    public synchronized void addEventListener(String eventType, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        if (!list.contains(listener)) list.add(listener);
    }

    /** Removes the listener from every type. */
    public synchronized void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /** Delivers the event to the listeners of its type, on the main thread. */
    public void dispatchEvent(final Event<String> event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> dispatchEvent(event));
            return;
        }
        List<EventListener<String>> list;
        synchronized (this) {
            list = listeners.get(event.getData());
            if (list == null) return;
            list = new ArrayList<>(list);
        }
        for (EventListener<String> listener : list) {
            listener.performed(event);
        }
    }

    public DeviceInfo getConnectDevice() {
        return connectDevice;
    }

    public void setConnectDevice(DeviceInfo connectDevice) {
        this.connectDevice = connectDevice;
    }
}
