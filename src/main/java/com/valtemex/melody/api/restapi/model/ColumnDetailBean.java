package com.valtemex.melody.api.restapi.model;

/**
 * Detail of one column; column is null when the server sends none.
 */
public class ColumnDetailBean {
    public ColumnListBean.ColumnBean column;
}
