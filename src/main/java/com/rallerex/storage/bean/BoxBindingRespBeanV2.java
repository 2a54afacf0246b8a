/*
 * Holds the credential pairs returned by a binding response, each value kept beside its signature,
 * plus a remote account and a remote password. analysisJson builds an instance from the response
 * text's nested "result" object. Only the six-argument constructor and the setters fill the remote
 * fields.
 */
package com.rallerex.storage.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxBindingRespBeanV2 {

    /**
     * 账号密钥签名
     */
    private String sessionKeySignature;
    /**
     * 账号密钥
     */
    private String sessionKey;
    /**
     * 密码签名
     */
    private String passwordSignature;
    /**
     * 密码
     */
    private String password;
    /**
     * 远端账号
     */
    private String remoteAccount;
    /**
     * 远端密码
     */
    private String remotePassword;

    public BoxBindingRespBeanV2() {
    }

    /**
     * Argument order puts each value before its signature (sessionKey then sessionKeySignature,
     * password then passwordSignature), which differs from the field order, so callers must follow
     * the parameter list rather than the declarations.
     */
    public BoxBindingRespBeanV2(String sessionKey, String sessionKeySignature, String password,
        String passwordSignature, String remoteAccount, String remotePassword) {
        this.sessionKeySignature = sessionKeySignature;
        this.sessionKey = sessionKey;
        this.passwordSignature = passwordSignature;
        this.password = password;
        this.remoteAccount = remoteAccount;
        this.remotePassword = remotePassword;
    }

    /**
     * Reads four strings from the nested "result" object: session_key_sign, session_key,
     * password_seq_sign and password_seq. A missing key, a non-object "result" or unparseable text
     * throws JSONException, which is printed and turns the result into null, so callers must
     * null-check. remoteAccount and remotePassword stay null on the returned bean.
     */
    public static BoxBindingRespBeanV2 analysisJson(String response) {
        BoxBindingRespBeanV2 bean;
        try {
            JSONObject object = new JSONObject(response);
            JSONObject resultObject = object.getJSONObject("result");
            String sessionKeySing = resultObject.getString("session_key_sign");
            String sessionKey = resultObject.getString("session_key");
            String passwordSing = resultObject.getString("password_seq_sign");
            String password = resultObject.getString("password_seq");
            bean = new BoxBindingRespBeanV2();
            bean.setSessionKeySignature(sessionKeySing);
            bean.setSessionKey(sessionKey);
            bean.setPasswordSignature(passwordSing);
            bean.setPassword(password);
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordSignature() {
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

    public String getSessionKeySignature() {
        return sessionKeySignature;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordSignature(String passwordSignature) {
        this.passwordSignature = passwordSignature;
    }

    public void setRemoteAccount(String remoteAccount) {
        this.remoteAccount = remoteAccount;
    }

    public void setRemotePassword(String remotePassword) {
        this.remotePassword = remotePassword;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSessionKeySignature(String sessionKeySignature) {
        this.sessionKeySignature = sessionKeySignature;
    }
}
