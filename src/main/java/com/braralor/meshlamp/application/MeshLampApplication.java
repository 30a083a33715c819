/*
 * Sets up app-wide state for the lighting app. onCreate builds the alarm and preference helpers,
 * installs LightStrategy as the default AdvanceStrategy and sets the selected tab in AppState to
 * -1. doInit initialises alarms with the application context, loads the voice flag into AppState
 * and then starts TelinkLightService. doDestroy releases resources before the base teardown runs.
 */
package com.braralor.meshlamp.application;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.telink.TelinkApplication;
import com.telink.bluetooth.light.AdvanceStrategy;
import com.braralor.meshlamp.service.TelinkLightService;

import unnamed.AlarmUtils;
import unnamed.AppState;
import unnamed.LightStrategy;
import unnamed.PreferenceStore;
import unnamed.ResourceReleaser;

public class MeshLampApplication extends TelinkApplication {
    public static final String TAG = MeshLampApplication.class.getSimpleName();
    public static final String KEDAXUNFEI_KEY = "=YOUR_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        // The new instances here and on the next line are not kept, so they are built only for
        // what their constructors do.
        new AlarmUtils(this);
        new PreferenceStore(this);
        AdvanceStrategy.setDefault(new LightStrategy());
        AppState.getInstance().setSelectedTab(-1);

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the base context is attached, so classes in secondary
        // dex files can load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void doDestroy() {
        // Resources are released before super.doDestroy, so they go ahead of the base class
        // teardown.
        ResourceReleaser.release();
        super.doDestroy();
    }

    @Override
    public void doInit() {
        super.doInit(this);
        Log.i(TAG, "onDoit");
        AlarmUtils.init(getApplicationContext());
        // Reads the "voice_switch" flag from the "voice_set" preference into the shared
        // AppState.voiceEnabled field.
        AppState.voiceEnabled = PreferenceStore.getBooleanPref("voice_set", "voice_switch");
        // The service starts last, after the alarm setup and the voice flag are in place.
        startLightService(TelinkLightService.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
