/*
 * Adapter entity carrying VIP payment options. It sets no type itself, so type is left as
 * MultiItemEntity's no-arg constructor sets it.
 */
package com.valtemex.melody.api.restapi.model.vip_member;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import java.util.List;

public class VipPaymentListInfoBean extends MultiItemEntity {

    //RecyclerView 一个 item
    public List<VipPaymentInfoBean> list;
}
