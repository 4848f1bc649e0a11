/*
 * List of UserBean entries, built on top of whatever BaseListBean carries.
 */
package com.valtemex.melody.api.restapi.model.notification;

import com.valtemex.melody.api.restapi.model.BaseListBean;
import com.valtemex.melody.api.restapi.model.UserBean;

import java.util.List;

public class LivingFollowsBean extends BaseListBean {

    public List<UserBean> list;
}
