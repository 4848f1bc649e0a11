/*
 * Shared callback for (Int, nullable post, Int, Int) that ignores its arguments and does nothing.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.model.PostListBean

object NoOpItemUpdate : (Int, PostListBean.PostsBean?, Int, Int) -> Unit {
  override fun invoke(p1: Int, p2: PostListBean.PostsBean?, p3: Int, p4: Int) {
  }

}
