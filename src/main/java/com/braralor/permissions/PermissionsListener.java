package com.braralor.permissions;

/**
 * What PermissionRequest reports: all granted, these still denied (to be asked for), or the
 * rationale dialog cancelled.
 */
public interface PermissionsListener {

    void onGranted();

    /**
     * Holds one or more permissions, the ones to ask for again.
     */
    void onDenied(String... deniedPermissions);

    void onCancel();
}
