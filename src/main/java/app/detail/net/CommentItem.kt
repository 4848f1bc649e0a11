package app.detail.net

import com.valtemex.melody.api.restapi.requestbody.MentionUser

/**
 * One row of the live comment stream of a room: who wrote it (id, name, avatar, gender, role) and what
 * (text or an image). Built from a chat message's JSON (ChatMessageListBean.MessagesBean.toComments).
 * role is the writer's part in the room: 40 host, 20 guest. played says the row has been shown once.
 */
class CommentItem {
    var avatar: String? = null
    var userId: Long = 0
    var userName: String? = null
    var role: Int = 0
    var gender: Int = 0
    var text: String? = null
    var image: String? = null
    var newUser: Boolean = false
    var played: Boolean = false

    /** The writer's user id; 0 for a row no user wrote. */
    fun id(): Long = userId

    fun avatar(): String? = avatar

    fun nickname(): String? = userName

    fun content(): String? = text

    fun gender(): Int = gender

    fun userType(): Int = role

    fun isNewUser(): Boolean = newUser

    /** The writer as a mention, for replying to them. */
    fun toMentionUser(): MentionUser = MentionUser(userId, userName, avatar, null)
}
