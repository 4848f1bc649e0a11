/*
 * Shared callback taking a post, a Long and an Int that does nothing.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.model.PostListBean

object NoOpProgressUpdate : (PostListBean.PostsBean, Long, Int) -> Unit {
  override fun invoke(p1: PostListBean.PostsBean, p2: Long, p3: Int) {
  }

}
