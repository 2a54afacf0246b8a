/*
 * Holds the values returned when a box is bound: a session key and a numeric password, each with
 * its signature, plus a remote account and password. The plain getters hand back the stored fields
 * as they are, while the Str getters turn the signatures and the password into text for sending.
 */
package com.rallerex.storage.bean;

import android.util.Base64;

public class BoxBindingRespBean {

    private long password;
    private String remotePassword;
    private String remoteAccount;
    private byte[] passwordSignature;
    private byte[] sessionKeySignature;
    private String sessionKey;

    /**
     * The byte arrays are kept by reference, so later changes to the caller's arrays show through
     * the getters.
     */
    public BoxBindingRespBean(String session_key, byte[] session_key_signature, long password, byte[] password_signature, String remote_account, String remote_password) {
        this.sessionKey = session_key;
        this.sessionKeySignature = session_key_signature;
        this.password = password;
        this.passwordSignature = password_signature;
        this.remoteAccount = remote_account;
        this.remotePassword = remote_password;
    }

    public long getPassword() {
        return password;
    }


    public byte[] getPasswordSignature() {
        return passwordSignature;
    }

    public String getRemoteAccount() {
        return remoteAccount;
    }

    public String getRemotePassword() {
        return remotePassword;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /** The signatures as the box's bind request sends them: Base64 (DEFAULT), the password as its decimal string. */
    public String getSessionKeySignatureStr() {
        // Base64.DEFAULT wraps long output onto several lines and ends it with a newline, so the
        // returned text is not one bare token.
        return Base64.encodeToString(sessionKeySignature, Base64.DEFAULT);
    }

    public String getPasswordStr() {
        return String.valueOf(password);
    }

    public String getPasswordSignatureStr() {
        return Base64.encodeToString(passwordSignature, Base64.DEFAULT);
    }

    public byte[] getSessionKeySignature() {
        return sessionKeySignature;
    }
}
