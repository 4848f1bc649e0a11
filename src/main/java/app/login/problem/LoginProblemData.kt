/*
 * Holds one message of the login-problem conversation. The type chosen at construction picks the
 * adapter layout, text and up to five button labels supply the content, and the mutable flags
 * record pressed buttons, highlight, a one-shot print animation and entry animation state that the
 * adapter reads and updates while binding.
 */
package app.login.problem

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class LoginProblemData(type: Int) : MultiItemEntity(type) {

    var id: Long = 0

    var avatar: String? = null

    var note: String? = null

    var text: String? = null

    var description: String? = null

    var caption: String? = null

    var firstButtonText: String? = null

    var secondButtonText: String? = null

    var thirdButtonText: String? = null

    var fourthButtonText: String? = null

    var fifthButtonText: String? = null

    var isFirstButtonPressed = false

    var isSecondButtonPressed = false

    var isThirdButtonPressed = false

    var isFourthButtonPressed = false

    var isFifthButtonPressed = false

    var isHighlighted: Boolean = false

    var isPrinting: Boolean = false

    /**
     * Starts true, so only items passed through the adapter's addData, which sets it false, play
     * the entry animation.
     */
    var isAnimationPending = true

    var selectedIndex: Int = -1

    var position: Int = -1

    var onItemAction: (data: LoginProblemData, position: Int, action: Int) -> Unit = { _: LoginProblemData, _: Int, _: Int -> }

    override fun toString(): String {
        return "LoginProblemData(id=$id, text=$text, strBtnFirst=$firstButtonText, strBtnSecond=$secondButtonText, strBtnThird=$thirdButtonText, strBtnFourth=$fourthButtonText, strBtnFifth=$fifthButtonText, btnFirstPressed=$isFirstButtonPressed, btnSecondPressed=$isSecondButtonPressed, btnThirdPressed=$isThirdButtonPressed, btnFourthPressed=$isFourthButtonPressed, btnFifthPressed=$isFifthButtonPressed)"
    }


}
