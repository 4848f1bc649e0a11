/*
 * Shows a bottom dialog that fills the parent's height and swaps AppLockSetFragment pages into
 * fl_content, with the "code_page_type" argument choosing each page. onViewReady reads this
 * dialog's own argument to open page 1, 3 or 4, and dismisses for any other value. Page 2 opens
 * only through showPageType2, which also passes the entered code as "lock_code_str". confirmLock
 * and cancelLock send the result to the parent fragment when it is a UserPrivacySettingFragment,
 * then dismiss.
 */
package app.lock.dialog

import android.os.Bundle
import android.view.ViewGroup
import app.ui.base.BaseBottomDialog
import app.user.privacy.UserPrivacySettingFragment
import com.pelroza.space.R

class AppLockSetDialog : BaseBottomDialog() {
    override fun getLayoutId(): Int = R.layout.dialog_fragment_app_lock_set
    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.MATCH_PARENT
    private var pageType = 1

    private fun showPageType3() {
        val transaction = childFragmentManager.beginTransaction()
        val appLockCodeFragment = AppLockSetFragment().apply {
            arguments = Bundle().apply {
                putInt("code_page_type", 3)
            }
        }
        // replace removes whichever page is showing, so fl_content holds one code page at a time.
        transaction.replace(R.id.fl_content, appLockCodeFragment)
        transaction.commit()
    }

    private fun showPageType4() {
        val transaction = childFragmentManager.beginTransaction()
        val appLockCodeFragment = AppLockSetFragment().apply {
            arguments = Bundle().apply {
                putInt("code_page_type", 4)
            }
        }
        transaction.replace(R.id.fl_content, appLockCodeFragment)
        transaction.commit()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // With no arguments the Elvis gives 0, and a bundle without the key also gives getInt's
        // default of 0, so both cases dismiss.
        pageType = arguments?.getInt("code_page_type") ?: 0
        when (pageType) {
            1 -> {
                showPageType1()
            }
            4 -> {
                showPageType4()
            }
            3 -> {
                showPageType3()
            }
            else -> {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * 确认密码
     */
    fun showPageType2(currentCode: String) {
        val transaction = childFragmentManager.beginTransaction()
        val appLockCodeFragment = AppLockSetFragment().apply {
            arguments = Bundle().apply {
                putInt("code_page_type", 2)
                putString("lock_code_str", currentCode)
            }
        }
        transaction.replace(R.id.fl_content, appLockCodeFragment)
        transaction.commit()
    }

    fun showPageType1() {
        val transaction = childFragmentManager.beginTransaction()
        val appLockCodeFragment = AppLockSetFragment().apply {
            arguments = Bundle().apply {
                putInt("code_page_type", 1)
            }
        }
        transaction.replace(R.id.fl_content, appLockCodeFragment)
        transaction.commit()
    }

    fun confirmLock() {
        val parent = parentFragment
        // The lock state changes only when this dialog was shown as a child of that settings
        // fragment; with any other parent the dialog just closes.
        if (parent is UserPrivacySettingFragment) {
            parent.setLockState(true)
        }
        dismissAllowingStateLoss()
    }

    fun cancelLock() {
        val parent = parentFragment
        if (parent is UserPrivacySettingFragment) {
            parent.setLockState(false)
        }
        dismissAllowingStateLoss()
    }
}
