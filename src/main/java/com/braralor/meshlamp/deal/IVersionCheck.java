package com.braralor.meshlamp.deal;

public interface IVersionCheck {
    /**
     * Receives the version result along with its version string, content text and md5.
     */
    void  versionCheck(boolean result, String ver, String content, String md5);
    void checkError(int code);
}
