/*
 * Holds one page of topic tags with a total count and the addable and matched flags.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

/**
 * 话题列表
 */
public class PostTagListBean extends BaseListBean {
    public boolean addable;
    public boolean matched;
    public int totalSize;

    public List<PostTagBean> list;
}
