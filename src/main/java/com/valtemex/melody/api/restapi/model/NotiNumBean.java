/*
 * Holds the count of new notifications in one integer field.
 */
package com.valtemex.melody.api.restapi.model;

/**
 * 获取新通知数
 */
public class NotiNumBean {
    public int num;
}
