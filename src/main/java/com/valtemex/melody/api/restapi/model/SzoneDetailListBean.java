/*
 * A page of SzoneDetailBean items with a hasNext flag, an end hint and a pageNo counter, which
 * starts at 1. The page itself serves as a MultiItemEntity item.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import java.util.List;

public class SzoneDetailListBean extends MultiItemEntity {

    public boolean hasNext = false;

    public String endHint;

    public int pageNo = 1;

    public List<SzoneDetailBean> list;

    public boolean isTracked = false;

    /**
     * Passes i to MultiItemEntity as the item type. No other constructor is declared.
     */
    public SzoneDetailListBean(int i) {
        super(i);
    }
}
