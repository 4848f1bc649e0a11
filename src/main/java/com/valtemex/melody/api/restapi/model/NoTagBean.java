/*
 * Entity for the "no tag" item, with one chosen flag.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

/**
 * 没有标签
 */
public class NoTagBean extends MultiItemEntity {

    public boolean choosed;// 是否被选中
}
