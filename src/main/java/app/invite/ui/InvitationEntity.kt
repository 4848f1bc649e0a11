/*
 * List item for the invitation list, carrying an optional invited user and a label. The type codes
 * 0 to 4 stand for header, invited, pending, empty and load-more rows. They are passed to
 * MultiItemEntity and read through the companion getters.
 */
package app.invite.ui

import com.valtemex.melody.api.restapi.model.InvitationBean
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class InvitationEntity(val invitationType: Int) : MultiItemEntity(invitationType) {
    var invitedUser: InvitationBean.InvitedUsersBean? = null
    var label: String = ""

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_INVITED = 1
        private const val TYPE_PENDING = 2
        private const val TYPE_EMPTY = 3
        private const val TYPE_LOAD_MORE = 4
        val typeHeader: Int
            get() = TYPE_HEADER
        val typeInvited: Int
            get() = TYPE_INVITED
        val typePending: Int
            get() = TYPE_PENDING
        val typeEmpty: Int
            get() = TYPE_EMPTY
        val typeLoadMore: Int
            get() = TYPE_LOAD_MORE
    }
}
