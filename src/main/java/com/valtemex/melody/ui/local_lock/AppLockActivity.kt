/*
 * Implements a four-digit passcode screen. Digit buttons add to inputCode up to four entries and
 * light the matching indicator dots. The fourth digit sends the joined code to UserLockManager,
 * whose callback either routes onward by codePageType or shows an error and clears the input. The
 * delete button removes the last digit, or, with nothing entered, acts as back for page types 6
 * and 7. For those types back needs two presses within quitIntervalMs and then kills the process,
 * while other types ignore back entirely.
 */
package com.valtemex.melody.ui.local_lock

import android.net.Uri
import android.os.Bundle
import android.os.Process
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.lock.dialog.UserLockManager
import app.scheme.SchemeRouter
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.router.Routers
import kotlinx.android.synthetic.main.activity_app_lock.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppLockActivity : BaseActivity2() {

    /**
     * Read from the "code_page_type" extra and defaults to 6. Only 6 and 7 enable the double-back
     * exit and the routing to home after a correct code, and 7 also forwards dataUri.
     */
    private var codePageType: Int? = null

    /**
     * Digits entered so far, in order. The list never holds more than four, because onDigitPressed
     * only adds while the size is under 4.
     */
    private val inputCode = mutableListOf<Int>()

    //退出app的计时
    private var lastBackPressTime = 0L
    /**
     * Window for the second back press. It is also how long the GlobalScope job waits before
     * clearing lastBackPressTime.
     */
    private val quitIntervalMs = 2000L

    private var dataUri: Uri? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_app_lock
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun doInit() {
        super.doInit()
        codePageType = intent?.getIntExtra("code_page_type", 6)

        // A missing or unparseable string leaves dataUri null, which sends a type-7 unlock to the
        // home screen instead of SchemeRouter.
        val dataStr = intent?.getStringExtra("key_data_uri")
        if (!dataStr.isNullOrEmpty()) {
            dataUri = runCatching {
                Uri.parse(dataStr)
            }.getOrNull()
        }

        setFitSystemForTheme(false)
        setupKeypad()
    }

    private fun setupKeypad() {
        tv_center.text = StringManifest.toXmlString(R.string.place_input_code)
        inputCode.clear()
        code_one.isSelected = false
        code_two.isSelected = false
        code_three.isSelected = false
        code_four.isSelected = false
        tv_one.setOnClickListener { onDigitPressed(1) }
        tv_two.setOnClickListener { onDigitPressed(2) }
        tv_three.setOnClickListener { onDigitPressed(3) }
        tv_four.setOnClickListener { onDigitPressed(4) }
        tv_five.setOnClickListener { onDigitPressed(5) }
        tv_six.setOnClickListener { onDigitPressed(6) }
        tv_seven.setOnClickListener { onDigitPressed(7) }
        tv_eight.setOnClickListener { onDigitPressed(8) }
        tv_nine.setOnClickListener { onDigitPressed(9) }
        tv_zero.setOnClickListener { onDigitPressed(0) }
        tv_del.setOnSingleClickListener {
            onDigitDelete()
        }
    }

    override fun getTitleText(): String {
        return "AppLockActivity"
    }

    private fun onDigitPressed(digit: Int) {
        // Presses after the fourth digit are not stored.
        if (inputCode.size < 4) {
            inputCode.add(digit)
        }
        if (inputCode.size >= 4) {
            code_four.isSelected = true
            // Joins the digits with no separators, so presses 1, 0, 2, 9 give "1029".
            val sb = StringBuilder()
            for ((index, value) in inputCode.withIndex()) {
                if (index >= 4) break
                sb.append(value)
            }
            val code = sb.toString()
            UserLockManager.checkCodeIfRightForCurrentUser(code) { isRight ->
                TrendLog.i("code", "code check finished")
                if (isRight) {
                    TrendLog.d("code", "解锁成功")
                    // Type 6 opens home. Type 7 opens the parsed deep link, or home if there is
                    // none. Any other type just closes this screen.
                    when (codePageType) {
                        6 -> {
                            Routers.toHome(this)
                            finishAfterTransition()
                        }
                        7 -> {
                            if (dataUri == null) {
                                Routers.toHome(this)
                            } else {
                                SchemeRouter.handleScheme(
                                        this,
                                        dataUri!!,
                                        IntentKeys.PageSource. otherPage
                                )
                            }
                            finishAfterTransition()
                        }
                        else -> {
                            finishAfterTransition()
                        }
                    }
                } else {
                    // A wrong code clears all digits and dots and restores the cancel label, so
                    // the user starts over.
                    TrendLog.d("code", "解锁失败")
                    showToast(R.string.unlock_error)
                    resetInputState()
                }
            }
        } else {
            // Any entered digit turns the delete button from grey cancel to a red delete label. It
            // reverts when the list empties.
            tv_del.text = StringManifest.toXmlString(R.string.del_str)
            tv_del.setTextColor(resources.getColor(R.color.red_dot_ff4b87))
            when {
                inputCode.size == 1 -> code_one.isSelected = true
                inputCode.size == 2 -> { code_one.isSelected = true; code_two.isSelected = true }
                inputCode.size == 3 -> { code_one.isSelected = true; code_two.isSelected = true; code_three.isSelected = true }
                inputCode.size == 4 -> { code_one.isSelected = true; code_two.isSelected = true; code_three.isSelected = true }
            }
        }
    }

    private fun onDigitDelete() {
        if (inputCode.size > 0) {
            // Index of the last digit. For indices 0 to 2 it removes that digit and clears its dot
            // and those after it, and index 0 also restores the cancel label.
            val currentDigit = inputCode.size - 1
            if (currentDigit < 3) {
                inputCode.removeAt(currentDigit)
                when {
                    currentDigit == 0 -> { code_one.isSelected = false; code_two.isSelected = false; code_three.isSelected = false; tv_del.text = StringManifest.toXmlString(R.string.cancel); tv_del.setTextColor(resources.getColor(R.color.text_color_9699a1))}
                    currentDigit == 1 -> { code_two.isSelected = false; code_three.isSelected = false }
                    currentDigit == 2 -> { code_three.isSelected = false }
                }
            } else {
                // With four digits entered only the fourth is removed and its dot cleared, so
                // [1,2,3,4] becomes [1,2,3].
                for (i in inputCode.size-1 downTo 3) {
                    inputCode.removeAt(i)
                }
                code_four.isSelected = false
            }
        } else {
            // With nothing entered the button behaves like back, but only for types 6 and 7.
            if (codePageType == 6 || codePageType == 7) {
                onBackPressed()
            }
        }
    }

    private fun resetInputState() {
        inputCode.clear()
        code_one.isSelected = false
        code_two.isSelected = false
        code_three.isSelected = false
        code_four.isSelected = false
        tv_del.text = StringManifest.toXmlString(R.string.cancel)
        tv_del.setTextColor(resources.getColor(R.color.text_color_9699a1))
    }

    override fun onBackPressed() {
        if (codePageType == 6 || codePageType == 7) {
            // The first press records the time and starts a coroutine that resets it to 0 after
            // quitIntervalMs. A later press quits only if it arrives inside that window.
            if (lastBackPressTime == 0L) {
                lastBackPressTime = System.currentTimeMillis()
                showToast(getString(R.string.double_click_to_quit))
                GlobalScope.launch {
                    delay(quitIntervalMs)
                    lastBackPressTime = 0L
                }
            } else {
                // For example, a second press 1500 ms after the first ends this app's process.
                if (System.currentTimeMillis() - lastBackPressTime <= quitIntervalMs) {
                    //退出程序
                    Process.killProcess(Process.myPid())
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate to give this activity a fade-in entry animation.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.detail_no_anim)
        super.onCreate(savedInstanceState)
    }
}
