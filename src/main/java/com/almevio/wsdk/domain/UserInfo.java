package com.almevio.wsdk.domain;

/**
 * Empty class with no fields or methods; its instances carry no data.
 */
public class UserInfo {
}
