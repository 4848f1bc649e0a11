/*
 * Runs a chat-style entry quiz in a RecyclerView. Once the user profile loads, questions are
 * fetched, and then an intro line, a start prompt and the questions are appended one at a time,
 * with one-second pauses queued on a main-thread Handler. Each item carries an onItemAction
 * lambda, which onItemChildClick calls with the tapped button index and the item's correct index.
 * The start and question lambdas replace themselves with no-ops after their first tap. Correct
 * answers collect in rightIndexes until passNum is reached; a finish item then appears, and
 * tapping it submits the exam once through ExamViewModel.
 */
package app.login.problem

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.login.viewmodel.ExamViewModel
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseListFragment
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.TestQuestionsBean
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

class LoginProblemFragment : BaseListFragment<MultiItemEntity>() {
    /**
     * Assigned in setupViews and null before that; scrolling itself goes through the RecyclerView
     * found by id.
     */
    var layoutManager: SmoothLinearLayoutManager?=null

    /**
     * Appends only when the adapter is a LoginProblemAdapter, then posts the scroll with zero
     * delay so it runs on a later main-loop pass, after the adapter holds the new item and
     * itemCount includes it.
     */
    private fun addDataSafely(dataList: LoginProblemData) {
        (adapter as? LoginProblemAdapter)?.addData(dataList)

        // When detached, the item is still appended but no scroll is scheduled.
        if (!isDetached) {
            view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)?.postDelayed({
                scrollToBottom()
            }, 0)
        }
    }
    private var answers: MutableList<Answer>? = null
    //答对的题目索引集合
    private var rightIndexes: MutableList<Int>? = null
    private var pendingData: LoginProblemData? = null
    // True from the finish tap until a failed submit, so the exam is sent once unless it failed.
    private var submitting = false
    /**
     * Main-looper handler for every paced step and for the delayed submit; onDestroyView clears
     * it.
     */
    private val handler=Handler(Looper.getMainLooper())
    /**
     * runAction only acts on delayType; a call with nextType schedules nothing.
     */
    private val delayType=1
    private val nextType=2
    private var finishText = ""

    /**
     * Pause in milliseconds between chat steps when runAction is given no delay.
     */
    private val defaultDelay= 1000L
    private fun scrollToBottom() {
            // 滚动到最后一条数据
             view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)?.let {
                 // Targets itemCount - 1; if the adapter is not a LoginProblemAdapter, the
                 // fallback of 1 gives position 0.
                 it.smoothScrollToPosition(((adapter as? LoginProblemAdapter)?.itemCount?:1) - 1)
             }

    }

    private fun trackAnswerInTestPage() {
        TrackingHelper.event("answer_in_test_page").track()
    }
   /**
    * Runs after a successful exam submission and does nothing unless the host assigns it.
    */
   var onNextAction :()->Unit={}
    var problemViewModel: ExamViewModel? = null
    var loginViewModel: UserProfileViewModel? = null

    /**
     * Queues be on the main looper after delay ms when the delay is positive, otherwise on the
     * next loop pass. Nested calls therefore stack, so in showQuestions the intro lands at about 1
     * s and the start prompt at about 2 s.
     */
    private fun runAction(be:()->Unit,type:Int=delayType, delay: Long = defaultDelay){
        when(type){
            delayType->{
                if (delay > 0L) {
                    handler.postDelayed({
                        be.invoke()
                    }, delay)
                } else {
                    handler.post {
                        be.invoke()
                    }
                }
            }
        }

    }
    /**
     * Set by showQuestions; the indexes into this list are the ones stored in rightIndexes and
     * passed to findNextUnRightData.
     */
    private var questionList:List<LoginProblemData>?=null

    /**
     * Finds the first index not in rights, searching first from rightN + 1 to the end, then
     * wrapping over 0 through rightN. The current question therefore comes back only when every
     * other one is already right. Example: size 5, rights [0, 1, 3, 4], rightN 2 returns 2 again;
     * rights [0], rightN 0 returns 1. Returns null only when every index is in rights.
     */
    private fun findNextUnRightData(rightN:Int,list: List<LoginProblemData>, rights:List<Int>): LoginProblemData? {
        TrendLog.i("loginProblem", "findNextUnRightData: 此时对应的list参数是：$rightN")
        // Builds a new TYPE_CHOICE_LEFT item rather than reusing source, so pressed flags and
        // onItemAction are not copied and the list gets a fresh row; position carries the source
        // index into showProblem.
        fun copy(index:Int,source: LoginProblemData):LoginProblemData {
            return LoginProblemData(type = LoginProblemAdapter.TYPE_CHOICE_LEFT).apply {
                id = source.id
                text = source.text
                selectedIndex = source.selectedIndex
                firstButtonText = source.firstButtonText
                secondButtonText = source.secondButtonText
                thirdButtonText = source.thirdButtonText
                fourthButtonText = source.fourthButtonText
                fifthButtonText = source.fifthButtonText
                position = index
                Log.e("keke", "findNextUnRightData: $this" )
            }
        }
        for (i in  rightN+1 until list.size) {
            if (!rights.contains(i)) {
                return copy(i,list[i])
            }
        }
        if (rightN>=0){
            for (i in 0..rightN) {
                if (!rights.contains(i)) {
                    TrendLog.i("loginProblem", "findNextUnRightData2: 此时找到数据为：$i")
                    return copy(i,list[i])
                }
            }
        }

        return null
    }

    override fun setupViews() {
        super.setupViews()
        layoutManager=SmoothLinearLayoutManager(requireActivity(),RecyclerView.VERTICAL, false, 60f)
        requireView().findViewById<RecyclerView>(com.valtemex.melody.R.id.rv).let {
            it.layoutManager=layoutManager
            // No item animator, so the notifyDataSetChanged calls after each tap redraw rows
            // without change animations.
            it.itemAnimator=null
        }

    }
    /**
     * Number of correct answers needed to pass; it is 3 until questions load, when passNum
     * replaces it.
     */
    var maxQuestions = 3
    override fun loadData() {
        // Both view models are scoped to this fragment.
        loginViewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)
        problemViewModel = ViewModelProvider(this).get(ExamViewModel::class.java)
        // Questions are requested only after user info loads successfully and is stored in
        // AccountManager; on failure a toast is shown and nothing further loads.
        loginViewModel?.getUserInfoResult()?.observe(viewLifecycleOwner, {
            val result = it as WrapResult<*>
            if (result.isSuccess && result.result != null) {
                val data = (result.result as UserInfo)
                AccountManager.setCurrentUserInfo(data)
                // 加载问题
                problemViewModel?.loadQuestions(1)
            } else {
                val error = result.exception?.message?:getString(R.string.net_error)
                showToast(error)
            }

        })

        problemViewModel?.questionsResult()?.observe(viewLifecycleOwner) {
            val result = it as WrapResult<*>
            if (result.isSuccess && result.result != null) {
                val data = (result.result!! as TestQuestionsBean)
                val allQuestions = arrayListOf<LoginProblemData>()
                val preDat= arrayListOf<LoginProblemData>()

                // passNum becomes the threshold that showProblem compares rightIndexes against.
                maxQuestions = data.passNum
                data.intros.forEach { intros->
                    preDat.add(
                       LoginProblemData(type = LoginProblemAdapter.TYPE_CHOICE_LEFT).apply {
                           text = intros
                       }
                   )
                }

                // An empty or missing finishText falls back to the bundled congratulation string.
                finishText = if (data.finishText.isNullOrEmpty()) {
                    StringManifest.toXmlString(R.string.congratulations_to_pass_the_man_exam)
                } else {
                    data.finishText
                }
                // Start prompt; tapping its first button begins the questions.
                val start = LoginProblemData(type = LoginProblemAdapter.TYPE_CONFIRM_LEFT).apply {
                    text = data.countdownText
                    firstButtonText =  resources.getString(R.string.ask_process_3s)

                }
                data.questions.forEach { question ->
                    Log.e(
                        "keke",
                        "initViewModel: 问题：${question.id}--${question.answerIndex}--${question.content}--${question.options[question.answerIndex]}"
                    )
                        val problemData = LoginProblemData(type = LoginProblemAdapter.TYPE_CHOICE_LEFT)
                            .apply {
                                id = question.id
                                text = question.content
                                // selectedIndex holds the correct option index, not a user choice;
                                // onItemChildClick passes it through as the value each tap is
                                // compared against.
                                selectedIndex = question.answerIndex

                                // Only options 0 to 4 have button fields; any further options are
                                // dropped.
                                question.options.forEachIndexed { index, s ->
                                    when (index) {
                                        0 -> {
                                            firstButtonText = s
                                        }

                                        1 -> {
                                            secondButtonText = s
                                        }

                                        2 -> {
                                            thirdButtonText = s
                                        }

                                        3 -> {
                                            fourthButtonText = s
                                        }

                                        4 -> {
                                            fifthButtonText = s
                                        }
                                    }
                                }
                            }
                   allQuestions.add(problemData)
                }
                showQuestions(allQuestions.toList(),preDat,start)
            } else {
                val msg = result.exception?.message ?: getString(R.string.net_error)
                showToast(msg)
            }
        }
        // On success this tracks the event and hands over to onNextAction; on failure it clears
        // submitting so the finish item can be tapped again.
        problemViewModel?.submitResult()?.observe(viewLifecycleOwner) {
            val result = it as WrapResult<*>
            if (result.isSuccess) {
                TrendLog.i("answer", "quest success")
                trackAnswerInTestPage()
                onNextAction.invoke()
            } else {
                TrendLog.e("answer", "quest error")
                submitting = false
                showErrorToast(result.exception)
            }
        }
    }

    /**
     * Shows nothing when either the question list or the intro list is empty. Otherwise the first
     * intro is added after one second and the start prompt one second later.
     */
    fun showQuestions(dataList:List<LoginProblemData>,preList: List<LoginProblemData>, startData: LoginProblemData) {
        if (dataList.isEmpty()||preList.isEmpty())return
        questionList=dataList
        val fst=preList[0]
        runAction({
            adapter.addData(fst)
            runAction({
                adapter.addData(startData.apply {
                    // The first tap shows question 0, marks the button pressed and then swaps in a
                    // no-op, so later taps cannot add the first question again.
                    onItemAction={loginProblemData:LoginProblemData,_:Int,_:Int->
                        if (!questionList.isNullOrEmpty()){
                            showFirstProblem()
                        }
                        isFirstButtonPressed = true
                        // 刷新当前按钮的状态
                        view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)?.adapter?.notifyDataSetChanged()
                        onItemAction={p1,p2,p3->}
                    }
                })
            })
        })
    }


    override fun onViewReady(state: Bundle?) {
        super.onViewReady(state)
        // Fresh lists each time the view is ready, so a new view starts with no correct answers
        // counted.
        answers= mutableListOf()
        rightIndexes= mutableListOf()
        adapter.setOnItemChildClickListener { adapter, view, position -> onItemChildClick(adapter,view,position) }
        // loadData must already have assigned loginViewModel; otherwise this null-safe call does
        // nothing and questions never load.
        loginViewModel?.requestUserProfile(null) // 首先获取最新的用户信息，后续需要用到
    }
    private fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Unchecked cast: every row exposing these child views must be a LoginProblemData.
        val data= adapter.data[position]as LoginProblemData
        when(view.id){
            // The print animation and the first button both count as option 0; the third argument
            // is the item's correct index.
            R.id.lav_print,
            R.id.tv_btn_first -> data.onItemAction.invoke(data,0,data.selectedIndex)
            R.id.tv_btn_second -> data.onItemAction.invoke(data,1,data.selectedIndex)
            R.id.tv_btn_third -> data.onItemAction.invoke(data,2,data.selectedIndex)
            R.id.tv_btn_fourth -> data.onItemAction.invoke(data,3,data.selectedIndex)
            R.id.tv_btn_fifth -> data.onItemAction.invoke(data,4,data.selectedIndex)
        }
    }

    override fun refreshData() {
        super.refreshData()
    }

    override fun createAdapter(): BaseQuickAdapter<MultiItemEntity, BaseQuickViewHolder> {
        return LoginProblemAdapter(requireActivity())
    }

    override fun isHeaderEnabled(): Boolean = false


    override fun isFooterEnabled(): Boolean = false

    override fun loadMoreData() {
        super.loadMoreData()
    }


    /**
     * 显示第一个问题
     */
    @SuppressLint("NotifyDataSetChanged")
    fun showFirstProblem() {
         // Shows the list's own first item, not a copy, as index 0.
         questionList?.let {
             if (it.isEmpty())return
             showProblem(it[0],0)
         }

    }
    /**
     * Gives problem a one-shot answer handler and appends it. On a tap, the handler marks the
     * button pressed and counts index as right if the tap equals the correct index. It then
     * appends a reply and queues either the next unanswered question or the finish item. Example
     * with passNum 2 and three questions: right on 0, wrong on 1, then question 2; right on 2
     * makes two correct and the finish item follows.
     */
    private fun showProblem(problem:LoginProblemData,index:Int){
        problem.onItemAction={data,id,rightIndex->
            val selectedAnswer = when(id) {
                0 -> data.firstButtonText
                1 -> data.secondButtonText
                2 -> data.thirdButtonText
                3 -> data.fourthButtonText
                4 -> data.fifthButtonText
                else -> ""
            }
            when (id) {
                0 -> data.isFirstButtonPressed = true
                1 -> data.isSecondButtonPressed = true
                2 -> data.isThirdButtonPressed = true
                3 -> data.isFourthButtonPressed = true
                4 -> data.isFifthButtonPressed = true
            }

            // 刷新当前按钮的状态
            view?.findViewById<RecyclerView>(com.valtemex.melody.R.id.rv)?.adapter?.notifyDataSetChanged()
            var feedback=""
            if (id==rightIndex){
                TrendLog.e("answer","showTimerDialogNew: 第${index}个问题答对了-a")
                rightIndexes?.add(index)
                feedback = StringManifest.toXmlString(R.string.answer_right)
            }else{
                feedback = StringManifest.toXmlString(R.string.answer_wrong)
            }
            val intoText =LoginProblemData(type = LoginProblemAdapter.TYPE_TEXT_RIGHT).apply {
                    text = feedback
            }
            addDataSafely(intoText)
            Log.e("keke", "showProblemByData: 我的最大问题数目是：${maxQuestions}" )
            if ((rightIndexes?.size ?: 0) < maxQuestions) {

                val data=findNextUnRightData(index,questionList!!, rightIndexes!!)
                // null means every index is already in rightIndexes; the user sees a toast and no
                // further question appears.
                if (data==null){
                    showToast("出错请重试")
                } else {
                    runAction({
                        showProblem(data,data.position)
                    })
                }

            } else {
                // 答对题数已达到要求，添加通过提示
                runAction({
                    LoginProblemData(type = LoginProblemAdapter.TYPE_THUMB_PRINT_LEFT).apply{

                        text = if(finishText.isNotEmpty()) finishText else
                            StringManifest.toXmlString(R.string.congratulations_to_pass_the_man_exam)
                        firstButtonText = StringManifest.toXmlString(R.string.get_inner_to_sloth)
                        // Guarded by submitting instead of being replaced, so a failed submit can
                        // be retried from this same item.
                        onItemAction=submit@{finalData,i,n->
                            if (submitting) return@submit
                            submitting = true
                            finalData.isPrinting=true
                            adapter.notifyDataSetChanged()
                            // 2秒后请求接口提交结果
                            handler.postDelayed({
                                problemViewModel?.submitExam(1)
                            }, 2000)

                        }
                    }.let {
                        addDataSafely(it)
                        pendingData=it
                    }
                })
            }
            problem.onItemAction={_,_,_->}
        }
        addDataSafely(problem)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun getPageName(): String = "LoginProblemFragment"

    override fun onDestroyView() {
        // Drops every queued chat step and any pending submit so none runs after the view is gone,
        // and resets submitting for the next view.
        handler.removeCallbacksAndMessages(null)
        submitting = false
        super.onDestroyView()
    }

}
