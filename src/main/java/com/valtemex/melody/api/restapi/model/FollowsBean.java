/*
 * Paged list of FFBean entries with a total size, on top of the fields inherited from
 * BaseListBean.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class FollowsBean extends BaseListBean {

    public int totalSize;
    public List<FFBean> list;
}
