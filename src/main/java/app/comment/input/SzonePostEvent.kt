package app.comment.input

import com.valtemex.melody.api.restapi.model.PostListBean

/**
 * Payload of the "szone_send_post" event: the post just sent and the id of the space it went to.
 * Lists showing that space put the post at the front of its hot posts.
 */
class SzonePostEvent(
    val szoneId: Long,
    val post: PostListBean.PostsBean
)
