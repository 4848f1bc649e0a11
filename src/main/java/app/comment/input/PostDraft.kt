/*
 * Holds the fields of a post being composed. Content starts as an empty string, while mentions,
 * photos and title stay null until set.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.requestbody.MentionUser
import com.valtemex.melody.utils.GsonPhoto

class PostDraft {
    var mentionUsers: List<MentionUser>? = null
    var photos: List<GsonPhoto>? = null
    var title: String? = null
    var content: String = ""
}
