/*
 * Holds a handling result: deal, exposure and period types plus a hint.
 */
package com.valtemex.melody.api.restapi.model;

/**
 * 处理结果
 */
public class PunishResultBean {
    public Integer dealType;
    public Integer exposureType;
    public Integer periodType;
    public String hint;
}
