/*
 * A single shared post callback that ignores the post it receives.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.model.PostListBean

object NoOpPostConsumer : (PostListBean.PostsBean) -> Unit {
    override fun invoke(it: PostListBean.PostsBean) {
    }
}
