/*
 * Runs a chat-style multiple-choice exam in a RecyclerView, adding rows one at a time with short
 * delays. onViewReady starts the chain with a profile request. When that succeeds, the user info
 * is stored and the exam is requested, and its questions are turned into an intro row, a start row
 * and shuffled choice rows. Each choice row gets a one-shot tap action: it marks the pressed
 * button and appends a right or wrong row. It then either queues the next question not yet
 * answered right or, once right answers reach passScore, a final row whose tap requests the next
 * exam stage. All delayed steps share one main-thread Handler, which onDestroyView clears, and a
 * successful stage request calls onReady.
 */
package app.exam.manquestion

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.login.problem.LoginProblemAdapter
import app.login.problem.LoginProblemData
import app.login.viewmodel.ExamViewModel
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseListFragment
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.requestbody.Answer
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.ui.detail.SmoothLinearLayoutManager
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class ManQuestionFragment : BaseListFragment<MultiItemEntity>() {

    var layoutManager: SmoothLinearLayoutManager? = null
    /**
     * The shuffled question rows; a question's index in this list is the number stored in
     * rightIndexes and in the position of the copies made by createNextProblem.
     */
    private var questionList: List<LoginProblemData>? = null
    private var answers: MutableList<Answer>? = null
    /**
     * Indexes into questionList of questions answered right; its size is compared with passScore
     * to decide when the exam is passed, and createNextProblem skips these indexes.
     */
    private var rightIndexes: MutableList<Int>? = null
    private var currentProblem: LoginProblemData? = null
    var examViewModel: ExamViewModel? = null
    var userViewModel: UserProfileViewModel? = null
    /**
     * Bound to the main looper, so every staged row and the delayed stage request run on the UI
     * thread and can all be cancelled together in onDestroyView.
     */
    private val uiHandler: Handler = Handler(Looper.getMainLooper())
    // True from the finish tap until a failed stage request, so the stage is sent once unless it failed.
    private var submitting = false
    private val defaultStage = 1
    /**
     * The stage sent by the final row's tap through requestExamStage.
     */
    private val maxStage = 2
    private var finishText = ""
    /**
     * Number of right answers needed to pass; the default of 3 is replaced by passNum when the
     * questions arrive.
     */
    var passScore = 3

    /**
     * Called once the stage request succeeds, from the questResult observer.
     */
    var onReady: () -> Unit = {}

    /**
     * Milliseconds between one chat row and the next, used as postStage's default delay.
     */
    private val stageDelay = 1000L

    override fun setupViews() {
        super.setupViews()
        layoutManager =
            SmoothLinearLayoutManager(
                requireActivity(), RecyclerView.VERTICAL, false, 60f
            )
        requireView().findViewById<RecyclerView>(com.valtemex.melody.R.id.rv).layoutManager = layoutManager
        // With no item animator, the notifyDataSetChanged calls made after each tap redraw rows
        // without change animations.
        requireView().findViewById<RecyclerView>(com.valtemex.melody.R.id.rv).itemAnimator = null
    }

    override fun loadData() {
        userViewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)
        examViewModel = ViewModelProvider(this).get(ExamViewModel::class.java)
        // First link of the load chain: only a successful profile with a non-null result stores
        // the user info and goes on to request the exam; any failure stops here with a toast.
        userViewModel?.getUserInfoResult()?.observe(this, { wrapResult ->
            if (wrapResult.isSuccess && wrapResult.result != null) {
                wrapResult.result?.let {
                    AccountManager.currentUserInfo = it
                    examViewModel?.requestExam(2)
                }
            } else {
                val errMsg =
                    wrapResult.exception?.message ?: getString(R.string.net_error)
                showToast(errMsg)
            }
        })

        examViewModel?.questionsResult?.observe(this, { wrapResult ->
            if (wrapResult.isSuccess && wrapResult.result != null) {
                wrapResult.result?.let {
                    val testQuestionsBean = it
                    val rawList = mutableListOf<LoginProblemData>()
                    val headerList = mutableListOf<LoginProblemData>()
                    // Taken from the server, so the number of right answers needed can differ from
                    // the default.
                    passScore = testQuestionsBean.passNum
                    testQuestionsBean.intros.forEach { text ->
                        // intro item
                        val intro = LoginProblemData(LoginProblemAdapter.TYPE_TEXT_LEFT)
                        intro.text = text
                        headerList.add(intro)
                    }
                    // Falls back to a resource string when the server sends no finish text.
                    finishText =
                        if (testQuestionsBean.finishText.isNullOrEmpty()) StringManifest.toXmlString(
                            R.string.congratulations_to_pass_the_man_exam
                        ) else testQuestionsBean.finishText
                    // item that starts the exam
                    val needStart = LoginProblemData(LoginProblemAdapter.TYPE_CONFIRM_LEFT)
                    needStart.text = testQuestionsBean.countdownText
                    needStart.firstButtonText =
                        resources.getString(R.string.ask_process_3s)
                    testQuestionsBean.questions.forEach { question ->
                        Log.e(
                            "keke",
                            "initViewModel: 问题：" + question.id + "--" + question.answerIndex + "--" + question.content + "--" + question.options[question.answerIndex]
                        )
                        // question item with up to five answer buttons
                        val problem = LoginProblemData(LoginProblemAdapter.TYPE_CHOICE_LEFT)
                        problem.id = question.id
                        problem.text = question.content
                        // selectedIndex holds the correct option's index; the tap handler compares
                        // it with the index of the pressed button.
                        problem.selectedIndex = question.answerIndex
                        // Only the first five options map to buttons; any further options are
                        // dropped.
                        question.options.forEachIndexed { i, option ->
                            when (i) {
                                0 -> problem.firstButtonText = option
                                1 -> problem.secondButtonText = option
                                2 -> problem.thirdButtonText = option
                                3 -> problem.fourthButtonText = option
                                4 -> problem.fifthButtonText = option
                                else -> {}
                            }

                        }
                        rawList.add(problem)
                    }
                    // Shuffling changes the question order on every load, so rightIndexes refers
                    // to positions in this shuffled list and not to server order.
                    showIntroThenQuestions(rawList.shuffled(), headerList, needStart)
                }
            } else {
                val errMsg =
                    wrapResult.exception?.message ?: getString(R.string.net_error)
                showToast(errMsg)
            }
        })

        // Reports the result of the stage request. On failure submitting is cleared so the final
        // row can be tapped again to retry.
        examViewModel?.questResult?.observe(this, {
            if (it.isSuccess) {
                TrendLog.i("answer", "quest success")
                trackAnswerPage()
                onReady()
            } else {
                TrendLog.e("answer", "quest error")
                submitting = false
                showErrorToast(it.exception)
            }
        })
    }


    override fun isHeaderEnabled(): Boolean {
        return false
    }


    override fun isFooterEnabled(): Boolean {
        return false
    }


    override fun createAdapter(): BaseQuickAdapter<MultiItemEntity, BaseQuickViewHolder> {
        return LoginProblemAdapter(requireActivity())
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        answers = mutableListOf()
        rightIndexes = mutableListOf()
        // Routes button taps in any row to that row's own onItemAction, so each row's behaviour is
        // set by whichever action was last assigned to it.
        adapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            onItemChildClick(adapter, view, position)
        }
        // Starts loading; the exam itself is only requested after this profile result arrives.
        userViewModel?.requestUserProfile(null)
    }


    private fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        val problem =
            adapter.data[position] as LoginProblemData
        // the second argument is the index of the pressed answer button
        when (view.id) {
            R.id.tv_btn_first -> problem.onItemAction(
                problem, 0, problem.selectedIndex
            )
            R.id.tv_btn_second -> problem.onItemAction(
                problem, 1, problem.selectedIndex
            )
            R.id.tv_btn_third -> problem.onItemAction(
                problem, 2, problem.selectedIndex
            )
            R.id.tv_btn_fourth -> problem.onItemAction(
                problem, 3, problem.selectedIndex
            )
            R.id.tv_btn_fifth -> problem.onItemAction(
                problem, 4, problem.selectedIndex
            )
            // The final row's print view is treated like the first button; its action ignores both
            // index arguments.
            R.id.lav_print -> problem.onItemAction(
                problem, 0, problem.selectedIndex
            )
            else -> {}
        }
    }

    fun showIntroThenQuestions(
        dataList: List<LoginProblemData>, preList: List<LoginProblemData>,
        startData: LoginProblemData
    ) {
        // Nothing is shown unless there is at least one question and one intro; only the first
        // intro row is used.
        if (dataList.size > 0 && preList.size > 0) {
            questionList = dataList
            val introItem = preList[0]
            // Nested stages: the intro appears after one stageDelay and the start row one
            // stageDelay later, e.g. at 1000 ms and 2000 ms.
            postStage({
                adapter.addData(introItem)
                postStage({
                    // The start row's action shows the first question, marks its button pressed,
                    // then replaces itself with a no-op so a second tap does nothing.
                    startData.onItemAction = { _, _, _ ->
                        if (!questionList.isNullOrEmpty()) {
                            showCurrentProblem()
                        }
                        startData.isFirstButtonPressed = true
                        view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)?.adapter?.notifyDataSetChanged()
                        startData.onItemAction = { _, _, _ -> }
                    }
                    adapter.addData(startData)
                })
            })
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showCurrentProblem() {
        // Returns when questionList is null or empty; otherwise the first shuffled question is
        // shown with index 0.
        if ((questionList?.size ?: 0) <= 0) {
            return
        } else {
            showAnswerCheck(questionList!![0], 0)
        }
    }

    private fun scrollToLast() {
        view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)?.let {
            // If the adapter is not a LoginProblemAdapter the count falls back to 1, so it scrolls
            // to position 0.
            it.smoothScrollToPosition(
                ((adapter as? LoginProblemAdapter)?.itemCount ?: 1) - 1
            )
        }
    }

    private fun appendProblem(problem: LoginProblemData) {
        val loginAdapter = adapter as? LoginProblemAdapter;
        loginAdapter?.addData(problem)
        if (!this.isDetached) {
            val recyclerView = view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)
            // Posting the scroll defers it until after the new row is added, so the last position
            // already includes it.
            recyclerView?.postDelayed({ scrollToLast() }, 0)
        }
    }

    private fun showAnswerCheck(problem: LoginProblemData, index: Int) {
        // The action runs once per row. It ends by replacing itself with a no-op, so after the
        // first answer later taps on the same row do nothing.
        problem.onItemAction = { data, type, whichIndex ->
            val checkText: String? = when (type) {
                0 -> data.firstButtonText
                1 -> data.secondButtonText
                2 -> data.thirdButtonText
                3 -> data.fourthButtonText
                4 -> data.fifthButtonText
                else -> ""
            }
            when (type) {
                // The pressed flag is stored on this row's own data, which is why later rows are
                // fresh copies and not the shared questionList entries.
                0 -> data.isFirstButtonPressed = true
                1 -> data.isSecondButtonPressed = true
                2 -> data.isThirdButtonPressed = true
                3 -> data.isFourthButtonPressed = true
                4 -> data.isFifthButtonPressed = true
                else -> {}
            }
            (view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)?.adapter)?.notifyDataSetChanged()
            /// 提示是否选择对了
            val result = if (type == whichIndex) {
                TrendLog.e("answer","showTimerDialogNew: 第" + index + "个问题答对了-a")
                // A question answered right is only added once: createNextProblem never returns an
                // index that is already in rightIndexes.
                rightIndexes?.add(index)
                StringManifest.toXmlString(R.string.answer_right)
            } else {
                StringManifest.toXmlString(R.string.answer_wrong)
            }
            // item showing whether the answer was right
            val resultItem = LoginProblemData(LoginProblemAdapter.TYPE_TEXT_RIGHT)
            resultItem.text = result
            appendProblem(resultItem)

            if ((rightIndexes?.size ?: 0) >= passScore) {
                postStage({
                    // final result item
                    val final = LoginProblemData(LoginProblemAdapter.TYPE_THUMB_PRINT_LEFT)
                    final.text =
                        if (finishText.isNullOrEmpty()) StringManifest.toXmlString(R.string.congratulations_to_pass_the_man_exam_final) else finishText
                    final.firstButtonText =
                        StringManifest.toXmlString(R.string.get_inner_to_sloth)
                    // The submitting flag blocks repeat taps. The row shows a printing state, and
                    // the stage request is sent 2000 ms later on the same handler, so
                    // onDestroyView can still cancel it.
                    final.onItemAction = submit@{ finaldata, _, _ ->
                        if (submitting) return@submit
                        submitting = true
                        finaldata.isPrinting = true
                        adapter.notifyDataSetChanged()
                        uiHandler.postDelayed(
                            {
                                examViewModel?.requestExamStage(maxStage)
                            },
                            2000
                        )
                    }
                    appendProblem(final)
                    currentProblem = final
                })
            } else {
                // questionList was set in showIntroThenQuestions before any question was shown,
                // and rightIndexes in onViewReady, so both are non-null here. A null result means
                // every question is answered right while passScore is still not reached.
                val next = createNextProblem(index, questionList!!, rightIndexes!!)
                if (next == null) {
                    showToast("出错请重试")
                } else {
                    postStage({
                        // The copy's position becomes the index for the next answer, so right
                        // answers are recorded against the question's index in questionList.
                        showAnswerCheck(next, next.position)
                    })
                }
            }
            problem.onItemAction = { _, _, _ -> }

        }
        appendProblem(problem)
    }

    /**
     * Finds the next question not yet answered right. It searches forward from currentIndex, then
     * wraps to the start, and returns a fresh copy carrying its index in position.
     */
    private fun createNextProblem(
        currentIndex: Int,
        list: List<LoginProblemData>,
        rightIndexes: MutableList<Int>
    ): LoginProblemData? {
        TrendLog.i("loginProblem", "findNextUnRightData: 此时对应的list参数是：$currentIndex")
        // For example, with 4 questions, rightIndexes {0, 2} and currentIndex 2, j = 3 is
        // returned; with rightIndexes {1, 3} and currentIndex 3 this loop finds nothing.
        for (j in currentIndex + 1..list.size - 1) {
            if (!rightIndexes.contains(j)) {
                val next = list[j]
                // A new row object is built so the appended row starts with no button pressed and
                // no action, separate from any earlier row for the same question.
                var newproblem =
                    LoginProblemData(LoginProblemAdapter.TYPE_CHOICE_LEFT)
                newproblem.id = next.id
                newproblem.text = next.text
                newproblem.selectedIndex = next.selectedIndex
                newproblem.firstButtonText = next.firstButtonText
                newproblem.secondButtonText = next.secondButtonText
                newproblem.thirdButtonText = next.thirdButtonText
                newproblem.fourthButtonText = next.fourthButtonText
                newproblem.fifthButtonText = next.fifthButtonText
                newproblem.position = j
                Log.e("keke", "findNextUnRightData: " + newproblem)
                return newproblem
            }
        }
        if (currentIndex < 0) {
            return null
        }
        // wrap around to the first question not yet answered right
        for (j in 0..list.size - 1) {
            if (rightIndexes.contains(j)) {
                // Reaching currentIndex while it is already right means every index before it is
                // right, and the forward loop found none after it, so all questions are right and
                // null is returned.
                if (j == currentIndex) {
                    return null
                }
                continue
            }
            TrendLog.i("loginProblem", "findNextUnRightData2: 此时找到数据为：$j")
            val next = list[j]
            var newproblem =
                LoginProblemData(LoginProblemAdapter.TYPE_CHOICE_LEFT)
            newproblem.id = next.id
            newproblem.text = next.text
            newproblem.selectedIndex = next.selectedIndex
            newproblem.firstButtonText = next.firstButtonText
            newproblem.secondButtonText = next.secondButtonText
            newproblem.thirdButtonText = next.thirdButtonText
            newproblem.fourthButtonText = next.fourthButtonText
            newproblem.fifthButtonText = next.fifthButtonText
            newproblem.position = j
            Log.e("keke", "findNextUnRightData: " + newproblem)
            return newproblem
        }
        // Also reached when the list is empty.
        return null
    }

    private fun trackAnswerPage() {
        TrackingHelper.event("answer_in_test_page").track()
    }

    override fun refreshData() {
        super.refreshData()
    }

    override fun loadMoreData() {
        super.loadMoreData()
    }

    override fun getPageName(): String {
        return "ManQuestionFragment"
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        // Drops any pending staged rows and a pending stage request so none run after the view is
        // gone. submitting is reset so a new view can submit again.
        uiHandler.removeCallbacksAndMessages(null)
        submitting = false
        super.onDestroyView()
    }

    // Runs the action on the main thread, only for the default stage.
    private fun postStage(action: () -> Unit, stage: Int = defaultStage, delay: Long = stageDelay) {
        // Only the default stage runs; every caller here uses the default, and any other stage
        // value is ignored. A delay of zero or less posts without waiting.
        if (stage == defaultStage) {
            if (delay > 0) {
                uiHandler.postDelayed({ action.invoke() }, delay)
            } else {
                uiHandler.post { action.invoke() }
            }
        }
    }
}
