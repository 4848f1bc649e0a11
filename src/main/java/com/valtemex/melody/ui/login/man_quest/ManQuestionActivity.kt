/*
 * Asks the server for a harass status on start and uses it to choose which of two fragments fills
 * the fl_content container. doInit sets up the back button, then starts the request on uiScope, a
 * main-thread scope that onDestroy cancels. Status 1 shows ManQuestionFragment, whose onReady
 * callback later swaps in ManQuestSuccessFragment. Any other status shows ManQuestSuccessFragment
 * directly. Both fragments get the activity's intent extras as arguments.
 */
package com.valtemex.melody.ui.login.man_quest

import android.widget.ImageView
import app.ui.base.BaseActivity2
import app.exam.manquestion.ManQuestSuccessFragment
import app.exam.manquestion.ManQuestionFragment
import com.pelroza.space.R.id as SlothViewIds
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.HarassStatusBean
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ManQuestionActivity : BaseActivity2() {

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops a pending request coroutine, so finish() or a
        // fragment commit never runs on a destroyed activity.
        uiScope.cancel()
        super.onDestroy()
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun setLayoutId() = R.layout.activity_man_question

    override fun doInit() {
        super.doInit()

        setFitSystemForTheme(false)

        val backView = findViewById<ImageView>(R.id.iv_back)
        backView.setOnSingleClickListener {
            finish()
        }
        uiScope.launch {
            val result = kotlin.runCatching {
                RequestManager.getInstance().apiService.postHarassInfo().dataConvert()
            }.getOrElse {
                finish()
                return@launch
            }
            if (result.isSuccess && result.result != null) {
                val bean = result.result as HarassStatusBean? ?: return@launch
                if (bean.harassStatus == 1) {
                    showHarassFragment()
                } else {
                    showQuestionFragment()
                }
            } else {
                showErrorToast(result.exception)
            }
        }
    }

    fun showHarassFragment() {

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = ManQuestionFragment()
        fragment.onReady = {
            showQuestionFragment()
        }
        fragment.arguments = intent.extras
        transaction.replace(SlothViewIds.fl_content, fragment)
        // commitAllowingStateLoss lets the swap go through even when the response arrives after
        // the activity has saved its state, but that change is then not restored.
        transaction.commitAllowingStateLoss()
    }

    private fun showQuestionFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = ManQuestSuccessFragment()
        fragment.arguments = intent.extras
        transaction.replace(SlothViewIds.fl_content, fragment)
        transaction.commitAllowingStateLoss()
    }
}
