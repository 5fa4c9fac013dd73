package com.sy277.sdk.db;

/**
 * 用户token记录
 */
public class UserToken {
}
