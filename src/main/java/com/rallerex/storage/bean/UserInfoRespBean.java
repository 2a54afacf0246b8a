package com.rallerex.storage.bean;

import java.io.Serializable;

/**
 * The logged-in user's account details from the login server, cached as INFORESPBEAN.
 */
public class UserInfoRespBean implements Serializable {

    private String Account;
    private String Phone;
    private String Email;
    private String WeChat;
    private String QQ;
    private String Nick_Name;
    private String Avatar_URL;
    private long Create_Time;
    private long Login_Time;
    private String Device;
    private String IP;
    private String Location;
    private boolean Init_Password;
    private boolean Init_Box;

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getWeChat() {
        return WeChat;
    }

    public void setWeChat(String weChat) {
        WeChat = weChat;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String qq) {
        QQ = qq;
    }

    public String getNick_Name() {
        return Nick_Name;
    }

    public void setNick_Name(String nick_Name) {
        Nick_Name = nick_Name;
    }

    public String getAvatar_URL() {
        return Avatar_URL;
    }

    public void setAvatar_URL(String avatar_URL) {
        Avatar_URL = avatar_URL;
    }

    public long getCreate_Time() {
        return Create_Time;
    }

    public void setCreate_Time(long create_Time) {
        Create_Time = create_Time;
    }

    public long getLogin_Time() {
        return Login_Time;
    }

    public void setLogin_Time(long login_Time) {
        Login_Time = login_Time;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        Device = device;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String ip) {
        IP = ip;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public boolean isInit_Password() {
        return Init_Password;
    }

    public void setInit_Password(boolean init_Password) {
        Init_Password = init_Password;
    }

    public boolean isInit_Box() {
        return Init_Box;
    }

    public void setInit_Box(boolean init_Box) {
        Init_Box = init_Box;
    }
}
