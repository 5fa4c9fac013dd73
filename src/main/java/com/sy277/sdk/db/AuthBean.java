/*
 * Mutable record of one account authorized through an installed platform app, filled by setters;
 * only uid, time and packageName can be read back from outside.
 */
package com.sy277.sdk.db;

/**
 * 已安装的277应用授权的账号
 */
public class AuthBean {
    private int uid;
    private String username;
    private String nickname;
    private String icon;
    private String token;
    private long time;
    /**
     * 应用的显示名称
     */
    private String pkg;
    /**
     * 应用的包名
     */
    private String packageName;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
