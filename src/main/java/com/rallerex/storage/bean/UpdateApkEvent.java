package com.rallerex.storage.bean;

/**
 * Carries a version string. The field is package-private and has no getter.
 */
public class UpdateApkEvent {
    String version;

    public UpdateApkEvent(String version) {
        this.version = version;
    }
}
