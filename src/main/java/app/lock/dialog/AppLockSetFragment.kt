/*
 * A four-digit PIN keypad shown inside a parent dialog or fragment, where pageType, read from the
 * arguments, decides what happens once the fourth digit is entered. On page 0 it checks the
 * current user's code and closes the host. On page 1 it hands a new code up for a repeat entry,
 * and on page 2 it compares that repeat with the lock code it was passed and saves it. Pages 3, 4
 * and 5 verify the current code before turning the lock off, changing the code or logging out.
 * Digits collect in inputCodes, and the selected state of four indicator views follows its length.
 * Verification results arrive through UserLockManager callbacks, which clear the input when a
 * check fails.
 */
package app.lock.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import app.lock.screen.UserSettingsMoreFragment
import app.ui.base.BaseBottomDialog
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import kotlinx.android.synthetic.main.dialog_fragment_app_lock.*

class AppLockSetFragment : BaseFragment() {


    // Set once in onViewReady from "code_page_type", defaulting to 0 when the argument is missing.
    // Page 0 also hides the close button.
    private var pageType: Int = 0
    // Digits in tap order. onDigitEntered caps the list at four, and clearInput or onDeleteClicked
    // shrink it.
    private val inputCodes = mutableListOf<Int>()
    // The first entry of a new code, read from "lock_code_str". Only page 2 reads it, to compare
    // against the repeat entry. It defaults to "" when the argument is absent.
    private var lockCode: String = ""

//    0：检测用户是否解锁 1：输入新密码 2：重复密码设置密码 3：打开就关闭锁 4：修改密码时，先验证旧密码 5：登出时验证密码

    private fun showHintForPage(page: Int) {
        // Only pages 1 and 2 get their own hints. Pages 3 and 4 and every other value, including 0
        // and 5, show the same generic prompt.
        when (page) {
            1 -> {
                tv_center.text =
                    StringManifest.toXmlString(R.string.please_input_new_code)
            }
            2 -> {
                tv_center.text =
                    StringManifest.toXmlString(R.string.please_input_code_again)
            }
            3 -> {
                tv_center.text = StringManifest.toXmlString(R.string.place_input_code)
            }
            4 -> {
                tv_center.text = StringManifest.toXmlString(R.string.place_input_code)
            }
            else -> {
                tv_center.text = StringManifest.toXmlString(R.string.place_input_code)
            }
        }
    }


    private fun updateCloseButton() {
        // On page 0 the close button is hidden, which leaves no tap in this fragment that
        // dismisses the host without a successful unlock.
        if (pageType == 0) {
            iv_close.visibility = View.GONE
        } else {
            iv_close.visibility = View.VISIBLE
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Arguments may be null, in which case the page type falls back to 0 and the lock code to
        // "".
        pageType = arguments?.getInt("code_page_type") ?: 0
        updateCloseButton()
        lockCode = arguments?.getString("lock_code_str") ?: ""

        Log.e("code", "onInit: 本页面获取到的currentCode")
        showHintForPage(pageType)

        Log.e("keke", "onInit:解锁页面获取到的type=$pageType")
        // State is reset before the listeners are wired, so a recreated view starts with no digits
        // and all four indicators unselected.
        inputCodes.clear()
        code_one.isSelected = false
        code_two.isSelected = false
        code_three.isSelected = false
        code_four.isSelected = false

        tv_one.setOnClickListener {
            onDigitOneClick()
        }
        tv_two.setOnClickListener {
            onDigitTwoClick()
        }
        tv_three.setOnClickListener {
            onDigitThreeClick()
        }
        tv_four.setOnClickListener {
            onDigitFourClick()
        }
        tv_five.setOnClickListener {
            onDigitFiveClick()
        }
        tv_six.setOnClickListener {
            onDigitSixClick()
        }
        tv_seven.setOnClickListener {
            onDigitSevenClick()
        }
        tv_eight.setOnClickListener {
            onDigitEightClick()
        }
        tv_nine.setOnClickListener {
            onDigitNineClick()
        }
        tv_zero.setOnClickListener {
            onDigitZeroClick()
        }
        iv_close.setOnSingleClickListener {
            dismissLockHostCallback()
        }
        tv_del.setOnSingleClickListener {
            onDeleteClicked()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_app_lock
    }

    override fun getPageName() = "AppLockSetFragment"

    // Besides emptying the digits, this resets the delete key to its grey cancel label, matching
    // onDeleteClicked, which on an empty list acts as cancel on pages 1 and 4.
    private fun clearInput() {
        inputCodes.clear()
        code_one.isSelected = false
        code_two.isSelected = false
        code_three.isSelected = false
        code_four.isSelected = false
        tv_del.text = StringManifest.toXmlString(R.string.cancel)
        tv_del.setTextColor(resources.getColor(R.color.text_color_9699a1))
    }


    // Acts only when the parent is an AppLockSetDialog and does nothing for any other parent. Page
    // 0 calls it after a successful unlock.
    private fun dismissCodeHostCallback() {
        val parent = parentFragment
        if (parent is AppLockSetDialog) {
            parent.dismissAllowingStateLoss()
        }
    }

    // Used by the close button and accepts any BaseBottomDialog parent, which is broader than
    // dismissCodeHostCallback.
    private fun dismissLockHostCallback() {
        val parent = parentFragment
        if (parent is BaseBottomDialog) {
            parent.dismissAllowingStateLoss()
        }
    }


    private fun onDigitOneClick() {//点击输入密码
        onDigitEntered(1)
    }


    private fun onDigitTwoClick() {
        onDigitEntered(2)
    }

    private fun onDigitThreeClick() {
        onDigitEntered(3)
    }

    private fun onDigitFourClick() {
        onDigitEntered(4)
    }

    private fun onDigitFiveClick() {
        onDigitEntered(5)
    }

    private fun onDigitSixClick() {
        onDigitEntered(6)
    }

    private fun onDigitSevenClick() {
        onDigitEntered(7)
    }

    private fun onDigitEightClick() {
        onDigitEntered(8)
    }

    private fun onDigitNineClick() {
        onDigitEntered(9)
    }

    private fun onDigitZeroClick() {
        onDigitEntered(0)
    }


    // Adds one digit, then either lights the indicators for the new count or, at four digits, runs
    // the action for pageType. Because of the early return, a fifth tap is ignored until the input
    // is reset.
    private fun onDigitEntered(digit: Int) {
        if (inputCodes.size >= 4) return
        if (inputCodes.size < 4) {
            inputCodes.add(digit)
        }
        // Once four digits are held, this branch runs the page's action once; later digit taps
        // return early above until the input is cleared.
        if (inputCodes.size >= 4) {
            code_four.isSelected = true
            when (pageType) {
                0 -> {
                    // Digits are joined in tap order, so taps 1, 0, 2, 9 give the string "1029".
                    var code = ""
                    inputCodes.forEachIndexed { index, it ->
                        if (index < 4) {
                            code += it
                        }
                    }
                    // The callback gets true when the code matches the current user's lock. On a
                    // mismatch the digits are cleared so the user can try again.
                    UserLockManager.checkCodeIfRightForCurrentUser(code) {
                        TrendLog.i("code", "code to pick is")
                        if (it) {
                            Log.e("keke", "onDataBtnClick: 解锁成功")
                            showToast(R.string.unlock_success)
                            dismissCodeHostCallback()
                        } else {
                            Log.e("keke", "onDataBtnClick: 解锁失败")
                            showToast(R.string.unlock_error)
                            resetInputCallback()
                        }
                    }
                }
                1 -> {
                    Log.e("code", "onDataBtnClick: 输入的数据为：${inputCodes.size}")
                    Log.e("code", "onDataBtnClick: 输入的数据为：")
                    var commonCode = ""
                    inputCodes.forEachIndexed { index, it ->
                        if (index <= 3) {
                            commonCode += it
                        }
                    }
                    val parent = parentFragment
                    if (parent is AppLockSetDialog) {
                        // Page 1 does not save anything. It passes the four-digit string to the
                        // parent's showPageType2 so the code can be entered a second time.
                        parent.showPageType2(commonCode)
                    }
                }
                2 -> {
                    var commonCode = ""
                    inputCodes.forEachIndexed { index, it ->
                        if (index <= 3) {
                            commonCode += it
                        }
                    }
                    Log.e(
                            "code",
                            "onDataBtnClick: 输入的code--最终的code"
                    )
                    // The repeat must equal lockCode exactly. For example, a first entry of "1234"
                    // and a repeat of "1243" show the mismatch toast, and the input clears 300 ms
                    // later.
                    if (commonCode == lockCode) {
                        // Saving can fail. In that case an error toast is shown and the input is
                        // reset instead of confirming the lock.
                        UserLockManager.insertLock(true, commonCode) {
                            if (it) {
                                showToast(R.string.set_code_success)
                                val parent = parentFragment
                                if (parent is AppLockSetDialog) {
                                    parent.confirmLock()
                                }
                            } else {
                                showToast(R.string.system_error_code)
                                resetInputCallback()
                            }
                        }
                    } else {
                        showToast(R.string.set_code_fail_two_diff)
                        // The 300 ms delay leaves the fourth indicator lit briefly before
                        // clearInput unselects it. The view check skips the reset if the
                        // fragment's view has been destroyed in the meantime.
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (view != null) {
                                resetInputDelayed()
                            }
                        }, 300)
                    }
                }
                3 -> {
                    var code = ""
                    // The else branch only skips that element. With at most four digits held,
                    // every index is 3 or less.
                    inputCodes.forEachIndexed { index, it ->
                        if (index <= 3) {
                            code += it
                        } else {
                            return@forEachIndexed
                        }
                    }
                    Log.e("code", "onDataBtnClick: code to be test")
                    UserLockManager.checkIfMatchCurrentCode(code) {
                        if (it) {
                            // Once the current code matches, the lock is switched off for the
                            // current user with an empty code. Only after that update succeeds is
                            // the parent told to cancel the lock.
                            val userId = AccountManager.currentUserInfo.userId
                            UserLockManager.updateUserLockStatus(userId, false, "") { status ->
                                if (status) {
                                    showToast(R.string.cancel_all_lock_success)
                                    val parent = parentFragment
                                    if (parent is AppLockSetDialog) {
                                        parent.cancelLock()
                                    }
                                } else {
                                    resetInputCallback()
                                    showToast(R.string.cancel_all_lock_fail)
                                }
                            }
                        } else {
                            showToast(R.string.cancel_all_lock_code_error)
                            resetInputCallback()
                        }
                    }
                }
                4 -> {
                    var code = ""
                    inputCodes.forEachIndexed { index, it ->
                        if (index <= 3) {
                            code += it
                        }
                    }
                    Log.e("code", "onDataBtnClick: code to confirm")
                    // Page 4 checks the old code first. Only when it matches does the parent
                    // switch to page 1 to take the new code.
                    UserLockManager.checkIfMatchCurrentCode(code) {
                        if (it) {
                            showToast(R.string.code_is_right)
                            val parent = parentFragment
                            if (parent is AppLockSetDialog) {
                                parent.showPageType1()
                            }
                        } else {
                            showToast(R.string.code_is_error)
                            resetInputCallback()
                        }
                    }
                }
                5 -> {
                    var code = ""
                    inputCodes.forEachIndexed { index, item ->
                        if (index <= 3) {
                            code += item
                        }
                    }
                    Log.e("code", "onDataBtnClick: 登出的时候需要输入密码")
                    UserLockManager.checkIfMatchCurrentCode(code) {
                        if (it) {
                            val parent = parentFragment
                            // Logout goes through the parent only when the parent is a
                            // UserSettingsMoreFragment. For any other parent a correct code does
                            // nothing.
                            if (parent is UserSettingsMoreFragment) {
                                parent.doLogout()
                            }
                        } else {
                            showToast(R.string.code_is_error)
                            resetInputCallback()
                        }
                    }
                }
            }
        } else {
            // With fewer than four digits, the delete key switches to the red delete label, and
            // one indicator is lit per digit held.
            tv_del.text = StringManifest.toXmlString(R.string.del_str)
            tv_del.setTextColor(resources.getColor(R.color.red_dot_ff4b87))

            if (inputCodes.size == 1) {
                code_one.isSelected = true
            } else if (inputCodes.size == 2) {
                code_one.isSelected = true
                code_two.isSelected = true
            } else if (inputCodes.size == 3) {
                code_one.isSelected = true
                code_two.isSelected = true
                code_three.isSelected = true
            } else if (inputCodes.size == 4) {
                code_one.isSelected = true
                code_two.isSelected = true
                code_three.isSelected = true
                code_three.isSelected = true
            }
        }
    }

    // The lock callbacks can return after the host is closed, so the reset runs only while the
    // view still exists.
    private fun resetInputCallback() {
        // The lock answer can arrive after the dialog is closed, when the views are gone.
        if (view != null) {
            clearInput()
        }
    }

    // No view check here, because its only caller already checks the view before calling it.
    private fun resetInputDelayed() {
        clearInput()
    }

    private fun onDeleteClicked() {
        // The list holds one to four digits here, so index is the position of the last digit.
        if (inputCodes.size > 0) {
            var index = inputCodes.size - 1
            // An index of 3 means four digits were held. Removing from 3 downwards leaves three
            // digits, and only the fourth indicator is cleared.
            if (index >= 3) {
                //删除第四位及其之后的输入
                for (i in index downTo 3) {
                    inputCodes.removeAt(i)
                }
                code_four.isSelected = false
            } else {
                inputCodes.removeAt(index)
                // index is the position that was just removed. Removing index 0 empties the list,
                // so the delete key reverts to the grey cancel label, while indexes 1 and 2 clear
                // the indicators from that position onward.
                when (index) {
                    0 -> {
                        code_one.isSelected = false
                        code_two.isSelected = false
                        code_three.isSelected = false
                        tv_del.text = StringManifest.toXmlString(R.string.cancel)
                        tv_del.setTextColor(resources.getColor(R.color.text_color_9699a1))
                    }
                    1 -> {
                        code_two.isSelected = false
                        code_three.isSelected = false
                    }
                    2 -> {
                        code_three.isSelected = false
                    }
                }
            }

        } else {
            // With nothing to delete, the key acts as cancel on pages 1 and 4 and closes an
            // AppLockSetDialog parent. On the other pages it does nothing.
            when (pageType) {
                1, 4 -> {
                    val parent = parentFragment
                    if (parent is AppLockSetDialog) {
                        parent.dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

}
