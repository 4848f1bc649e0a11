/*
 * Wraps the relation setting entries held in blockGroups.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

/**
 * 关系管理
 */
public class RelationShipSettingListBean {
    public List<RelationSettingBean> blockGroups;
}
