/*
 * Keeps a box login reply: a serial number with an encrypted session key and an encrypted
 * signature. All three are set once in the constructor and have only getters, so an instance does
 * not change after it is built.
 */
package com.rallerex.storage.bean;

import java.io.Serializable;

public class LoginToBoxRespBean implements Serializable {

    private String serialNumber;
    private String encryptedSessionKey;
    private String encryptedSignature;

    public LoginToBoxRespBean(String serialNumber, String encryptedSessionKey, String encryptedSignature) {
        this.serialNumber = serialNumber;
        this.encryptedSessionKey = encryptedSessionKey;
        this.encryptedSignature = encryptedSignature;
    }

    public String getEncryptedSessionKey() {
        return encryptedSessionKey;
    }

    public String getEncryptedSignature() {
        return encryptedSignature;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
