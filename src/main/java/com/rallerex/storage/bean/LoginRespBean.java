/*
 * Carries a login reply: account, nickname and numeric user id. It also carries app id, encrypt
 * value, public key, session id and token, which are marked @Deprecated. Field names keep their
 * capitalized and underscored forms, and the getters and setters mirror them one to one.
 */
package com.rallerex.storage.bean;

import java.io.Serializable;

public class LoginRespBean implements Serializable {

    private String Account;
    @Deprecated
    private String App_Id;
    @Deprecated
    private String Encrypt;
    private String Nick_Name;
    @Deprecated
    private String Public_Key;
    @Deprecated
    private String session_id;
    @Deprecated
    private String token;
    private long user_id;

    public LoginRespBean() {
    }

    /**
     * The argument order differs from the field order: app id, encrypt, user id, account,
     * nickname, token, public key. session_id is not among them and stays null.
     */
    public LoginRespBean(String app_Id, String encrypt, long user_id, String account, String nick_Name, String token, String public_Key) {
        App_Id = app_Id;
        Encrypt = encrypt;
        this.user_id = user_id;
        Account = account;
        Nick_Name = nick_Name;
        this.token = token;
        Public_Key = public_Key;
    }

    public String getAccount() {
        return Account;
    }

    public String getApp_Id() {
        return App_Id;
    }

    public String getEncrypt() {
        return Encrypt;
    }

    public String getNick_Name() {
        return Nick_Name;
    }

    public String getPublic_Key() {
        return Public_Key;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getToken() {
        return token;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public void setApp_Id(String app_Id) {
        App_Id = app_Id;
    }

    public void setEncrypt(String encrypt) {
        Encrypt = encrypt;
    }

    public void setNick_Name(String nick_Name) {
        Nick_Name = nick_Name;
    }

    public void setPublic_Key(String public_Key) {
        Public_Key = public_Key;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        // session_id is left out; every other field is printed, including token and Public_Key.
        return "LoginRespBean{" +
                "App_Id='" + App_Id + '\'' +
                ", Encrypt='" + Encrypt + '\'' +
                ", user_id=" + user_id +
                ", Account='" + Account + '\'' +
                ", Nick_Name='" + Nick_Name + '\'' +
                ", token='" + token + '\'' +
                ", Public_Key='" + Public_Key + '\'' +
                '}';
    }
}
