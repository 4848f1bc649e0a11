/*
 * Plain pairing of a UserInfo with an integer position.
 */
package app.comment.voice

import com.valtemex.melody.account.UserInfo

class UserWithPosition(
    val userInfo: UserInfo,
    val position: Int
)
