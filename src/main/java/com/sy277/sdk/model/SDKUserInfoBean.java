/*
 * Holds the logged-in user's name and token, read from a JSON object by parse.
 */
package com.sy277.sdk.model;

import org.json.JSONObject;

/**
 * 登录用户信息
 */
public class SDKUserInfoBean {
    private String username;
    private String token;

    public static SDKUserInfoBean parse(JSONObject jsonObject) {
        SDKUserInfoBean bean = new SDKUserInfoBean();
        // A null object gives a bean whose fields stay null, while a missing key gives an empty
        // string through optString.
        if (jsonObject == null) return bean;
        bean.username = jsonObject.optString("username");
        bean.token = jsonObject.optString("token");
        return bean;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
