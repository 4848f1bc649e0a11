/*
 * Adapter entity for a privilege group: hint, name, its list of privilege images and a notShowGap
 * flag.
 */
package com.valtemex.melody.api.restapi.model.vip_member;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import java.util.List;

public class VipPaymentPrivilegeListBean extends MultiItemEntity {

    public String hint;
    public String name;
    //RecyclerView 一个 item
    public List<VipPaymentPrivilegeBean> images;
    public boolean notShowGap;
}
