/*
 * Forwards a captured like click to the adapter's like listener, then clears the image on its fake
 * like view when one exists.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.model.PostListBean

class ClearImageAction(private val adapter: DetailSzonePostAdapter, private val position: Int, private val it: PostListBean.PostsBean, private val type: Int, private val num: Int) :()->Unit{

  override fun invoke() {
    adapter.getLikeClickListener()(position, it, type, num)
    adapter.getFakeLikeView()?.setImageResource(0)
  }

}
