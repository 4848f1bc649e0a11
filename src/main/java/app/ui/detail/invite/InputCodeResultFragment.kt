/*
 * Shows the current user's invitation code one character per box, and lets the back icon close the
 * host activity. onViewReady reads the code from AccountManager's current user info and writes its
 * characters, in order, into six fixed TextViews.
 */
package app.ui.detail.invite

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.ui.base.BaseFragment
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class InputCodeResultFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return com.pelroza.space.R.layout.fragment_input_invite_result
    }

    override fun getPageName(): String {
        return "InputCodeResultFragment"
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        val ivBack = requireView().findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnSingleClickListener {
            finishHostActivity()
        }
        // With no invitation code the block is skipped, so every box keeps whatever text the
        // layout gives it.
        AccountManager.currentUserInfo.invitationCode?.run {
            var position = 0
            forEach {
                // position++ yields the old value, so "AB12" fills boxes one to four and leaves
                // five and six untouched; characters past the sixth match no branch and are
                // dropped.
                when(position++) {
                    0->  requireView().findViewById<TextView>(R.id.tv_num_one).text = it.toString()
                    1->  requireView().findViewById<TextView>(R.id.tv_num_two).text = it.toString()
                    2->  requireView().findViewById<TextView>(R.id.tv_num_three).text = it.toString()
                    3->  requireView().findViewById<TextView>(R.id.tv_num_four).text = it.toString()
                    4->  requireView().findViewById<TextView>(R.id.tv_num_five).text = it.toString()
                    5->  requireView().findViewById<TextView>(R.id.tv_num_six).text = it.toString()
                }
            }
        }
    }

}
