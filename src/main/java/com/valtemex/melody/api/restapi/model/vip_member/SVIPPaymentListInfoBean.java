/*
 * Adapter entity carrying a list of SVipPaymentInfoBean. Its no-arg constructor sets the inherited
 * type field to 10.
 */
package com.valtemex.melody.api.restapi.model.vip_member;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import java.util.List;

public class SVIPPaymentListInfoBean extends MultiItemEntity {

    //RecyclerView 一个 item
    public List<SVipPaymentInfoBean> list;

    public SVIPPaymentListInfoBean() {
        type = 10;
    }
}
