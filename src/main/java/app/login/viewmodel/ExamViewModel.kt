package app.login.viewmodel

import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ColorDetailBean
import com.valtemex.melody.api.restapi.model.TestQuestionsBean
import com.valtemex.melody.api.restapi.requestbody.TypeBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request

/**
 * Questions of a test and the report that it was passed. The type picks the test: 1 is the entry
 * quiz at sign-up (LoginProblemFragment), 2 the male questionnaire (ManQuestionFragment).
 */
class ExamViewModel : MelodyBaseViewModel() {

    /** Questions of the last requested test. */
    val questionsResult = MutableLiveData<WrapResult<TestQuestionsBean>>()

    fun questionsResult(): MutableLiveData<WrapResult<TestQuestionsBean>> = questionsResult

    /** Pass report of the entry quiz (submitExam). */
    private val submitResult = MutableLiveData<WrapResult<Any>>()

    fun submitResult(): MutableLiveData<WrapResult<Any>> = submitResult

    /** Pass report of a questionnaire stage (requestExamStage). */
    val questResult = MutableLiveData<WrapResult<Any>>()

    /** Colour card of the share page; no request of this model fills it. */
    private val colorDetailRes = MutableLiveData<WrapResult<ColorDetailBean>>()

    fun getColorDetailRes(): MutableLiveData<WrapResult<ColorDetailBean>> = colorDetailRes

    fun loadQuestions(type: Int) {
        request(questionsResult) {
            RequestManager.getInstance().apiService.getTestQuestions(TypeBody(type)).dataConvert()
        }
    }

    fun requestExam(type: Int) = loadQuestions(type)

    fun submitExam(type: Int) {
        request(submitResult) {
            RequestManager.getInstance().apiService.submitTest(TypeBody(type)).dataConvert()
        }
    }

    fun requestExamStage(type: Int) {
        request(questResult) {
            RequestManager.getInstance().apiService.submitTest(TypeBody(type)).dataConvert()
        }
    }
}
