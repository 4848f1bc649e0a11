/*
 * Shows a link preview card and fills it from a web request, with a 20 second fallback. loadUrl
 * shows the loading state and starts a main-dispatcher timer that ticks once a second. It then
 * asks WebUtil.genWebCardWithUrl for page data. If the callback comes first, the timer is
 * cancelled and the card is filled with bindCard or fillCard. If the timer finishes first,
 * loadCopiedText builds the data from the copied text and sets timeout so the late callback is
 * ignored. Both paths report the data through onDataParseDone.
 */
package com.valtemex.melody.weiget.ui.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.WebData
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.web.WebUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class InputWebCardView : FrameLayout {

    /**
     * Holds the timer coroutine of the latest request. loadUrl captures it so a callback can tell
     * whether it belongs to the request that is still current.
     */
    var mTimeoutJob: Job? = null

    /**
     * True from the start of loadUrl until the callback or the timeout finishes. While it is true,
     * further loadUrl calls return at once.
     */
    var loadingData = false

    //放置超时标志点，如果已经超时就不再重新拉取数据
    var timeout = false

    //点击删除卡片
    var onDeleteClick: () -> Unit = {}

    //数据拉取完成
    var onDataParseDone: (WebData) -> Unit = {}

    /**
     * Every constructor inflates the same layout and wires the delete button, so the findViewById
     * lookups below resolve however the view is created.
     */
    constructor(context: Context) : super(context) {
        addView(inflate(getContext(), R.layout.layout_input_web_card, null))
        initDeleteClick()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(inflate(getContext(), R.layout.layout_input_web_card, null))
        initDeleteClick()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(inflate(getContext(), R.layout.layout_input_web_card, null))
        initDeleteClick()
    }

    private fun initDeleteClick() {
        val iv_delete = findViewById<ImageView>(R.id.iv_delete)
        iv_delete.setOnSingleClickListener {
            onDeleteClick()
        }
    }

    private fun isTitleEmpty(webData: WebData): Boolean {
        return webData.title.isNullOrEmpty()
    }

    /***
     * 如果请求超时
     * 仅仅只能使用复制的内容生成web card
     * @param copiedUrl 复制的内容
     */
    private fun loadCopiedText(copiedUrl: String, copiedTitle: String?) {
        //设置标志放弃下方接口拉取
        timeout = true
        // Clearing loadingData lets a new loadUrl start while the old request is still
        // outstanding. That request's callback is dropped because timeout is set, or because
        // mTimeoutJob has changed.
        loadingData = false
        val webData = WebUtil.genWebDataWithCopyText(copiedUrl, copiedTitle)
        onDataParseDone(webData)

        findViewById<LinearLayout>(R.id.fl_loadding).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_info_content).visibility = View.VISIBLE

        bindCard(webData)
    }

    //每秒计数，超时后使用复制的内容
    private fun startCounting(copiedUrl: String, copiedTitle: String?) {
        // Counts whole seconds, so with TIMEOUT_MILLIS at 20000 the fallback runs after the 20th
        // one-second delay. Cancelling the job stops the loop at delay, and the fallback then
        // never runs.
        mTimeoutJob = CoroutineScope(Dispatchers.Main).launch {
            var count = 0
            while (isActive) {
                delay(1000)
                count += 1000
                if (count >= TIMEOUT_MILLIS) {
                    loadCopiedText(copiedUrl, copiedTitle)
                    return@launch
                }
            }
        }
    }

    /**
     * In edit mode this hides the delete button and removes the content's left margin and the root
     * padding; the else branch only shows the delete button again. A null or empty title sends the
     * data to fillCard. Otherwise the icon loads with the browser icon as fallback, and the large
     * image shows only when img is non-empty.
     */
    fun bindCard(
        webData: WebData,
        isEditable: Boolean = false
    ) {
        if (isEditable) {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            val lp =
                findViewById<ConstraintLayout>(R.id.cl_info_content).layoutParams as ViewGroup.MarginLayoutParams
            lp.leftMargin = 0
            findViewById<ConstraintLayout>(R.id.card_root).setPadding(0, 0, 0, 0)
        } else {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        }
        if (isTitleEmpty(webData)) {
            fillCard(webData, isEditable)
        } else {
            findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            findViewById<ShapeableImageView>(R.id.iv_img).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.iv_icon).loadImage(
                webData.icon ?: "",
                R.mipmap.ic_browser
            )
            if (webData.img.isNullOrEmpty()) {
                findViewById<ShapeableImageView>(R.id.iv_img).visibility = View.GONE
            } else {
                findViewById<ShapeableImageView>(R.id.iv_img).visibility = View.VISIBLE
                findViewById<ShapeableImageView>(R.id.iv_img).loadImage(webData.img ?: "")
            }

            findViewById<TextView>(R.id.tv_title).text = webData.title
            findViewById<TextView>(R.id.tv_url).text = webData.shortUrl
        }
    }

    fun fillCard(
        webData: WebData,
        isEditable: Boolean = false
    ) {
        //显示基本UI
        findViewById<ImageView>(R.id.iv_icon).loadImage(
            webData.icon ?: "",
            R.mipmap.ic_browser
        )
        // A null or empty title is replaced by the generic link string.
        findViewById<TextView>(R.id.tv_title).text = webData.title?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.link)
        // fillCard always hides the large image, whatever img holds.
        findViewById<ShapeableImageView>(R.id.iv_img).visibility = View.GONE
        findViewById<TextView>(R.id.tv_url).text = webData.shortUrl

        if (isEditable) {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        }
    }

    /**
     * Clears the texts and images but leaves every visibility as it was.
     */
    fun resetViews() {
        findViewById<TextView>(R.id.tv_title).text = ""
        findViewById<TextView>(R.id.tv_url).text = ""
        findViewById<ShapeableImageView>(R.id.iv_img).setImageResource(0)
        findViewById<ImageView>(R.id.iv_icon).setImageResource(0)
    }


    /***
     * 加载内容
     * @param url 复制的文本
     */
    fun loadUrl(url: String, title: String?) {
        if (loadingData) {
            return
        }
        loadingData = true
        //显示loadding ui
        findViewById<LinearLayout>(R.id.fl_loadding).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_info_content).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE

        //设置超时标志位
        timeout = false
        // The old timer is cancelled before startCounting replaces mTimeoutJob. requestJob then
        // holds the new job, so a callback from an earlier call sees a different job and is
        // dropped.
        mTimeoutJob?.cancel()
        startCounting(url, title)
        val requestJob = mTimeoutJob

        // A result is kept only if the timer has not fired and no newer loadUrl has replaced the
        // job. In that case the timer is cancelled and the UI work runs on the main dispatcher. A
        // successful result goes through bindCard, which can still fall back to fillCard when the
        // title is empty.
        WebUtil.genWebCardWithUrl(url, title) { succ, webData ->

            if (timeout || requestJob !== mTimeoutJob) {
                //放弃已经超时的请求
            } else {
                //认为请求没有超时
                mTimeoutJob?.cancel()
                CoroutineScope(Dispatchers.Main).launch {
                    loadingData = false
                    onDataParseDone(webData)

                    findViewById<LinearLayout>(R.id.fl_loadding).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_info_content).visibility = View.VISIBLE

                    if (succ) {
                        bindCard(webData)
                    } else {
                        fillCard(webData)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Fallback delay in milliseconds, checked in 1000 ms steps, so only whole seconds take
         * effect.
         */
        private const val TIMEOUT_MILLIS = 20000L
    }
}
