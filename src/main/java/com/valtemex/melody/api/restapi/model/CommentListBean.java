/*
 * Holds one page of comments, extending BaseListBean, with the post's like styles and whether the
 * target was deleted.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.api.restapi.model.detail.InteractJalmeRioBean;

import java.util.List;

public class CommentListBean extends BaseListBean {
    public List<CommentsBean> comments;

    public List<InteractJalmeRioBean> postLikeStyles;

    /**
     * 目标是否被删除
     */
    public boolean targetDeleted;
}
