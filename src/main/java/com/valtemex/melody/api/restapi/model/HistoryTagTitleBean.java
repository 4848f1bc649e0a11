/*
 * Header entity for room-history tags that carries one edit flag.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

/**
 * 房间历史，标签header
 */
public class HistoryTagTitleBean extends MultiItemEntity {

    /**
     * Starts as true for every new header.
     */
    public boolean showEdit = true;

}
