package com.valtemex.melody.api.restapi.model;

import java.util.List;

/**
 * Bonus tasks of the current user, in the server's order.
 */
public class BonusTaskListBean {
    public List<BonusTaskBean> list;
}
