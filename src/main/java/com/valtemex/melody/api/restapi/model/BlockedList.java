/*
 * Holds one page of blocked users, extending BaseListBean.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class BlockedList extends BaseListBean {
    public List<UserBean> list;
}
