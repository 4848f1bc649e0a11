/*
 * Holds a list of banners as one multi-type item entity.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import java.util.List;

public class BannerListBean  extends MultiItemEntity {
    public List<BannerBean> list;
}
