package com.braralor.meshlamp.service;

import com.telink.bluetooth.light.LightService;

/**
 * The app's light service: the SDK's light service, reachable by Instance() once the application bound it.
 */
public class TelinkLightService extends LightService {

    /**
     * Set in onCreate and cleared in onDestroy; Instance() returns null outside that span.
     */
    private static TelinkLightService mThis;

    public static TelinkLightService Instance() {
        return mThis;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThis = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mThis = null;
    }
}
