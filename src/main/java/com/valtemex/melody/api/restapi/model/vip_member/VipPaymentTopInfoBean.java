/*
 * Adapter entity for a top row; the caller's item type goes straight to the MultiItemEntity
 * constructor, and isTop is a separate flag.
 */
package com.valtemex.melody.api.restapi.model.vip_member;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

public class VipPaymentTopInfoBean extends MultiItemEntity {
    public boolean isTop;

    public VipPaymentTopInfoBean(int itemType) {
        super(itemType);
    }
}
