/*
 * Single-method callback that BgPicLoadMoreView calls when its end-text link is tapped.
 */
package com.valtemex.melody.weiget.adapter.loadmore;

public interface LoadMoreViewClickCallback {
    void onClick();
}
