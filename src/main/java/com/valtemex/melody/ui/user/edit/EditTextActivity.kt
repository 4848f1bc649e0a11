/*
 * Lets the user edit one profile text field (nickname, ID or description), chosen by intent
 * extras, and sends the new value through EditViewModel. onCreate reads the extras, fills the
 * EditText and attaches a watcher that enables or dims the save button and trims input to
 * maxLength. The save button launches a coroutine that picks the profile field to update from the
 * "requestCode" extra, then returns the trimmed text as the activity result on success. In
 * nickname mode, initNickNamePage also loads candidate names into nickNames, and the refresh
 * button fills the field with a random one. Nickname fetches run in refreshScope, which onDestroy
 * cancels.
 */
package com.valtemex.melody.ui.user.edit

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.profile.viewmodel.EditViewModel
import app.ui.base.BaseActivity2
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.NickNameListBean
import com.valtemex.melody.api.restapi.requestbody.UpdateUserProfileBody
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.done
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.weiget.TitleBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class EditTextActivity: BaseActivity2() {

    /**
     * Flipped at the start of every IME inset animation in setupKeyboardInsets, so it tracks the
     * keyboard only if shows and hides strictly alternate.
     */
    var keyboardShown: Boolean = false
    /**
     * Holds the text passed in through the intent; the save button is enabled only when the edited
     * text differs from it.
     */
    private var originalText = ""
    // Falls back to a plain instance if the provider-backed lazy cannot be set up
    private val viewModel: EditViewModel by runCatching {
        lazy { ViewModelProvider(this)[EditViewModel::class.java] }
    }.getOrElse {
        it.printStackTrace()
        lazy { EditViewModel::class.java.newInstance() }
    }

    /**
     * Candidate nicknames from both the view model observer and the refresh fetch; addAll never
     * removes duplicates, so a name delivered twice is more likely to be picked.
     */
    private val nickNames = ArrayList<String>()

    /**
     * Main-thread scope for refresh fetches, so their results can touch views directly; onDestroy
     * cancels it.
     */
    private val refreshScope = CoroutineScope(Dispatchers.Main)

    /**
     * Half opacity plus isClickable = false marks the save button as unavailable.
     */
    private fun dimSaveButton() {
        findViewById<TextView>(R.id.tv_save).apply {
            alpha = 0.5f
            isClickable = false
            setTextColor(resources.getColor(R.color.text_color_221f30))
        }
    }

    private fun enableSaveButton() {
        findViewById<TextView>(R.id.tv_save).apply {
            alpha = 1f
            isClickable = true
            setTextColor(resources.getColor(R.color.main_color_purple_694bff))
        }
    }

    /**
     * Called only in nickname mode. It registers the observer first, so the result of
     * getRecommendNameList at the end is delivered to it. A refresh tap spins the icon. If no
     * candidates have arrived yet, it fetches them directly; otherwise it picks locally with no
     * network call.
     */
    private fun initNickNamePage(){
        viewModel.nickNameResult.observe(this){
            val result = (it as WrapResult<NickNameListBean>)
            if (result.isSuccess && result.result != null){
                nickNames.addAll(result.result!!.list)
            }else{
                showErrorToast(result.exception)
            }
        }
        findViewById<LinearLayout>(R.id.ll_refresh).apply {
            visibility = View.VISIBLE
            setOnSingleClickListener {
                val anima = AnimationUtils.loadAnimation(this@EditTextActivity, R.anim.anim_rotate_360)
                this@EditTextActivity.findViewById<ImageView>(R.id.iv_refresh).startAnimation(anima)
                if (nickNames.isEmpty()){
                    @Suppress("SpellCheckingInspection")
                    refreshScope.launch {
                        // Any thrown request error becomes null, and the refresh then ends
                        // silently with no toast.
                        val result = kotlin.runCatching {
                            RequestManager
                                .getInstance()
                                .apiService
                                .postNickNameCandidate()
                                .dataConvert()
                        }.getOrNull()
                        result?.run {
                            if (this.isSuccess && this.result != null){
                                // Leaves the field unchanged when the response is not a
                                // NickNameListBean or its list is empty, so random() below always
                                // has an element.
                                val addlist = (this.result as? NickNameListBean)?.list?.takeIf { it.isNotEmpty() } ?: return@launch
                                nickNames.addAll(addlist)
                                nickNames.random().also {
                                    val et = this@EditTextActivity.findViewById<EditText>(R.id.et)
                                    et.setText(it)
                                    // setText runs the length watcher, which can cut the text; for
                                    // example, a 25-character name with maxLength 20 leaves 20
                                    // characters, so setSelection(25) throws and is swallowed
                                    // here.
                                    runCatching {
                                        et.setSelection(it.length)
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // Reached only when nickNames is non-empty, so random() has an element to
                    // pick.
                    nickNames.random().also {
                        val et = this@EditTextActivity.findViewById<EditText>(R.id.et)
                        et.setText(it)
                        runCatching {
                            et.setSelection(it.length)
                        }
                    }
                }
            }
        }
        viewModel.getRecommendNameList()
    }

    /**
     * Needs API 30. It pads the root's bottom by the current IME inset on every animation frame,
     * so the content moves up together with the keyboard. CONTINUE_ON_SUBTREE still passes the
     * animation on to child views.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun setupKeyboardInsets() {
        val callback = object : WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
            override fun onProgress(insets: WindowInsets, runningAnimations: MutableList<WindowInsetsAnimation>): WindowInsets {
                val imeBottom = insets.getInsets(WindowInsets.Type.ime()).bottom
                val root = findViewById<ConstraintLayout>(R.id.edit_root)
                root.setPadding(0, 0, 0, imeBottom)
                return insets
            }

            override fun onStart(
                animation: WindowInsetsAnimation,
                bounds: WindowInsetsAnimation.Bounds,
            ): WindowInsetsAnimation.Bounds {
                keyboardShown = !keyboardShown
                return super.onStart(animation, bounds)
            }

            override fun onEnd(animation: WindowInsetsAnimation) {
                super.onEnd(animation)
            }
        }
        val root = findViewById<ConstraintLayout>(R.id.edit_root)
        root.setWindowInsetsAnimationCallback(callback)
    }


    @Suppress("SpellCheckingInspection")
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fitNightMode()
        //1.intent
        val title = intent.getStringExtra("title") ?: ""
        val text = intent.getStringExtra("text") ?: ""
        val desc = intent.getStringExtra("desc") ?: ""
        val code = intent.getIntExtra("code", 0)
        // Defaults to 20 characters when the caller passes no limit.
        val maxLength = intent.getIntExtra("maxLength", 20)
        findViewById<TitleBar>(R.id.title_bar).apply {
            setTitle(title)
            setBackGroundColorRes(R.color.transparent)
        }

        findViewById<TextView>(R.id.tv_desc).apply {
            setText(desc)
        }
        val et = findViewById<EditText>(R.id.et)

        et.setText(text)
        runCatching {
            et.setSelection(text.length)
        }

        // In ID mode, this single filter replaces the field's filter array. Each inserted chunk
        // must match the pattern as a whole: typing "a" is kept, but pasting "ab c" is dropped
        // entirely because of the space. Empty sources, as produced by deletions, pass unchanged.
        if (code == EditActivity.requestId){
            val regex = "[a-zA-Z0-9_-]+"
            et.filters = arrayOf(@Suppress("LocalVariableName") object : InputFilter {
                override fun filter(
                    source: CharSequence?,
                    start: Int,
                    end: Int,
                    dest: Spanned?,
                    dstart: Int,
                    dend: Int,
                ): CharSequence {
                    if (source != null && source.isEmpty()) return source
                    val insertStr = source.toString()
                    return if (insertStr.matches(Regex(regex))) {
                        source!!
                    } else {
                        ""
                    }
                }
            })
        }

        // The watcher is attached after the initial setText, so the prefilled text never runs it;
        // the counter is therefore drawn by hand further down.
        originalText = text
        // Posted with a 100 ms delay rather than called directly, so it runs after onCreate has
        // returned.
        et.postDelayed({
            KeyboardUtils.showKeyBoard(this, findViewById<EditText>(R.id.et))
        }, 100)
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val len = s?.length ?: 0
                // ID mode needs at least 6 characters and the other modes need 1. For example, ID
                // "abc12" keeps the button dimmed, while "abc123" enables it if it differs from
                // originalText.
                val minNum = if (code == EditActivity.requestId) 6 else 1
                if (( s.toString() != originalText && s.toString().isEmpty().not() && len >= minNum)){
                    enableSaveButton()
                }else{
                    dimSaveButton()
                }
                // delete inside afterTextChanged re-enters this watcher, so the button state and
                // counter are recomputed on the trimmed text. For example, pasting up to 23
                // characters with a limit of 20 removes 3, and the nested call shows "20/20".
                if (len > maxLength) {
                    s?.also { s -> s.delete(maxLength,  s.length) }
                }
                findViewById<TextView>(R.id.tv_count).apply {
                    setText("")
                    beginAppend()
                        .append(
                            s?.length.toString(),
                            resources.getColor(R.color.color_221f30)
                        )
                        .append(
                            "/${maxLength}",
                            resources.getColor(R.color.text_color_9699a1)
                        )
                        .done()
                }
            }
        })

        // Draws the first counter from originalText; for example, "Anna" with a limit of 20 shows
        // "4/20".
        val tvCount = findViewById<TextView>(R.id.tv_count)
        tvCount.setText("")
        tvCount.beginAppend()
            .append(
                originalText.length.toString(),
                resources.getColor(R.color.color_221f30)
            )
            .append(
                "/${maxLength}",
                resources.getColor(R.color.text_color_9699a1)
            )
            .done()

        findViewById<TextView>(R.id.tv_count).apply {
            visibility = View.VISIBLE
        }

        // Description mode gives the field a taller minimum height of 181 dp.
        if (code == EditActivity.requestDesc) et.minimumHeight = DimenUtil.dp(181)


        findViewById<TextView>(R.id.tv_save).apply {
            setOnSingleClickListener {
                // The value is trimmed before sending, while the enable check in the watcher tests
                // the untrimmed text.
                val newName = this@EditTextActivity.findViewById<EditText>(R.id.et).text.toString().trim()
                // The field to update is chosen by the "requestCode" extra, which is read
                // separately from "code". Any other value yields null and falls through to the
                // error toast.
                intent.getIntExtra("requestCode",0).let {
                    CoroutineScope(Dispatchers.Main).launch {
                        val result = kotlin.runCatching {
                            when(it){
                                EditActivity.requestName -> {
                                    viewModel.requestUpdateUserProfileSync(
                                        UpdateUserProfileBody(nickname = newName)
                                    )
                                }
                                EditActivity.requestId -> {
                                    viewModel.requestUpdateUserProfileSync(
                                        UpdateUserProfileBody(slothId = newName)
                                    )
                                }
                                EditActivity.requestDesc -> {
                                    viewModel.requestUpdateUserProfileSync(
                                        UpdateUserProfileBody(resume = newName)
                                    )
                                }
                                else -> null
                            }
                        }.getOrNull()
                        // A thrown request error and an unmatched request code both leave result
                        // null, so showErrorToast then gets a null exception.
                        if (result != null && result.isSuccess){
                            val i = Intent().apply {
                                putExtra("text",newName)
                            }
                            // The caller receives the trimmed text under "text" together with
                            // RESULT_OK.
                            setResult(RESULT_OK,i)
                            finish()
                        }else{
                            showErrorToast(result?.exception)
                        }
                    }
                }
            }
        }
        // The nickname refresh UI and its candidate list are set up only when editing the
        // nickname.
        if (code == EditActivity.requestName) initNickNamePage()
    }
    /**
     * Cancels pending refresh fetches before the base teardown, so no fetch writes to the EditText
     * after the activity is destroyed.
     */
    override fun onDestroy() {
        refreshScope.cancel()
        super.onDestroy()
    }

    override fun getTitleText() = "EditTextActivity"

    override fun setLayoutId() = R.layout.activity_edit_text
}
