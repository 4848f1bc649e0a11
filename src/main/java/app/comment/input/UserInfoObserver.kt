/*
 * Observer that copies the UserInfo from a successful WrapResult into AccountManager as the
 * current user; failures and null results are ignored.
 */
package app.comment.input

import androidx.lifecycle.Observer
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.WrapResult

class UserInfoObserver<T> : Observer<T> {
    override fun onChanged(value:T) {
        // This cast throws if the observed value is not a WrapResult.
        val result = value as WrapResult<*>
        if (result.isSuccess) {
            if (result.result != null) {
                val info = result.result as UserInfo?
                if (info != null) {
                    AccountManager.setCurrentUserInfo(info)
                }
            }
        }
    }
}
