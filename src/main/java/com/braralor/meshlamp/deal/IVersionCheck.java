package com.braralor.meshlamp.deal;

public interface IVersionCheck {
    /**
     * Receives whether an update is needed, along with its notes, the newest version and its download address.
     */
    void  versionCheck(boolean needUpdate, String updateInfo, String newestVersion, String downloadUrl);
    void checkError(int code);
}
