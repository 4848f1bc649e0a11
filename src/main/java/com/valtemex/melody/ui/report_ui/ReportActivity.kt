/*
 * Presents a report screen where the user picks one or more reasons from a three-column grid, may
 * write a comment of at most 200 characters and may attach one uploaded image before submitting.
 * doInit reads the report type, target id and space id from the launching intent, builds the
 * reason list, wires the ViewModel observers and the views, then asks the ViewModel for the
 * reporter's level, whose result fills or hides the header. Each reason click toggles membership
 * in selectedReasons and recomputes canSubmit, which gates the send button. selectedImagePath is
 * set only after the upload callback reports success. A successful report shows a toast and closes
 * the activity.
 */
package com.valtemex.melody.ui.report_ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.api.restapi.model.ReportLevelBean
import com.valtemex.melody.api.restapi.requestbody.ReportAttachment
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.OSSUploadHelper
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.loadRoundCornerImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.permission.PermissionUtil
import com.valtemex.melody.utils.pic.GlideEngine
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

import app.api.DevConfig
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.report.ui.ReportReason
import app.report.ui.ReportReasonAdapter
import com.valtemex.melody.viewmodel.report.ReportViewModel

import com.gyf.immersionbar.ImmersionBar
import com.valtemex.melody.utils.DimenUtil

import kotlinx.android.synthetic.main.activity_report_all.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ReportActivity : BaseActivity2() {

    /**
     * Assigned in observeViewModel, so it stays null until doInit runs; every use goes through ?.
     * and is silently skipped while it is null.
     */
    var viewModel: ReportViewModel? = null
    var spaceId: Long = 0
    var reportType: Int = 0
    /**
     * Holds the URL returned by a successful upload, not the local gallery path; a non-null value
     * is sent as the report's single attachment.
     */
    var selectedImagePath: String? = null
    /**
     * True exactly when at least one reason is selected; only onReasonClick recomputes it.
     */
    var canSubmit: Boolean = false
    /**
     * Built on the first unacquired medal and reused by later bindLevel calls.
     */
    private var grayFilter: ColorMatrixColorFilter? = null

    private val defaultLimit: Int = 100
    private val fileProviderAuthority: String =
        if (DevConfig.isDebugService) "com.pelroza.space.debug.fileprovider" else "com.pelroza.space.fileprovider"
    val maxCommentCount: Int = 200
    /**
     * The -1 default never reaches a report, because doInit overwrites it with the intent extra,
     * or with 0 when the extra is missing.
     */
    var targetId: Long = -1
    /**
     * Kept in click order, so the reason codes are submitted in the order the user selected them.
     */
    val selectedReasons = arrayListOf<ReportReason>()
    var reasons: List<ReportReason> = arrayListOf()

    /**
     * A no-op callback for the permission request at startup, whose outcome is ignored; the image
     * picker asks again and acts on the answer.
     */
    private object EmptyBooleanCallback : (Boolean) -> Unit {
        override fun invoke(p1: Boolean) { }
    }

    /**
     * Integer math runs before toInt, so current 512 and total 2048 give 51200 / 2048 = 25
     * percent.
     */
    private fun showUploadProgress(current: Long, total: Long) {
        TrendLog.d("rowan", "progress ${ (current * 100 / total).toInt()}")
    }

    /**
     * Switches to the main dispatcher before touching views. The loading shown by uploadImage is
     * hidden on both outcomes, but the image is shown only on success, so a failed upload leaves
     * any earlier selection in place.
     */
    private fun handleUploadResult(result: Boolean, url: String) {
        GlobalScope.launch(Dispatchers.Main) {
            TrendLog.d("rowan", "result $result url $url")
            this@ReportActivity.hideLoading()
            if (result) {
                showSelectedImage(url)
            }
        }
    }

    override fun doInit() {
        super.doInit()
        ImmersionBar.with(this).apply {
            navigationBarColor(R.color.white)
            init()
        }

        // Missing extras default to 0 for all three values.
        reportType = intent.getIntExtra(IntentKeys.type, 0)
        targetId = intent.getLongExtra("target_id", 0L)
        spaceId = intent.getLongExtra("space_id", 0L)
        // Each reason carries the code that is passed with the report
        reasons = if (reportType == 1) listOf(
            ReportReason(StringManifest.toXmlString(R.string.report_woman_refuse), 2),
            ReportReason(StringManifest.toXmlString(R.string.report_dis_other), 6),
            ReportReason(StringManifest.toXmlString(R.string.report_yinhui), 5),
            ReportReason(StringManifest.toXmlString(R.string.report_politics), 1),
            ReportReason(StringManifest.toXmlString(R.string.report_attack), 4),
            ReportReason(StringManifest.toXmlString(R.string.report_sex_error), 7),
            ReportReason(StringManifest.toXmlString(R.string.report_content_fix), 8),
            ReportReason(StringManifest.toXmlString(R.string.report_theme_error), 9),
            ReportReason(StringManifest.toXmlString(R.string.report_community_refuse), 3),
            ReportReason(StringManifest.toXmlString(R.string.report_others), 0)) else listOf(
            ReportReason(StringManifest.toXmlString(R.string.report_woman_refuse), 2),
            ReportReason(StringManifest.toXmlString(R.string.report_dis_other), 6),
            ReportReason(StringManifest.toXmlString(R.string.report_yinhui), 5),
            ReportReason(StringManifest.toXmlString(R.string.report_politics), 1),
            ReportReason(StringManifest.toXmlString(R.string.report_attack), 4),
            ReportReason(StringManifest.toXmlString(R.string.report_sex_error), 7),
            ReportReason(StringManifest.toXmlString(R.string.report_content_fix), 8),
            ReportReason(StringManifest.toXmlString(R.string.report_theme_error), 9),
            ReportReason(StringManifest.toXmlString(R.string.report_community_refuse), 3),
            ReportReason(StringManifest.toXmlString(R.string.report_space_yellow), 10),
            ReportReason(StringManifest.toXmlString(R.string.report_others), 0))

        // The ViewModel is created inside observeViewModel, so this call must come before
        // loadReportLevel, or that request would be skipped through the null check.
        observeViewModel()
        initViews()

        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white))
        PermissionUtil.requestFilePermission(this, EmptyBooleanCallback)

        // The result arrives through the reportLevelResult observer registered above, which binds
        // or hides the header.
        viewModel?.loadReportLevel()
    }

    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(ReportViewModel::class.java)
        // A success with a non-null bean binds the header; a failure or an empty result hides the
        // header and shows the error.
        viewModel?.reportLevelResult?.observe(this, object : Observer<WrapResult<ReportLevelBean>> {
            override fun onChanged(result: WrapResult<ReportLevelBean>) {
                if (result.isSuccess && result.result != null) {
                    result.result?.run { bindLevel(this) }
                } else {
                    cl_header.visibility = View.GONE
                    this@ReportActivity.showErrorToast(result.exception)
                }
            }
        })

        // On success the screen closes after the toast; on failure it stays open with its
        // selections intact, so the user can send again.
        viewModel?.reportResult?.observe(this, object : Observer<WrapResult<Any>> {
            override fun onChanged(result: WrapResult<Any>) {
                if (result.isSuccess) {
                    this@ReportActivity.showToast(R.string.report_success)
                    finish()
                } else {
                    this@ReportActivity.showToast(R.string.net_error)
                }
            }
        })
    }

    private fun initViews() {
        iv_back.setOnSingleClickListener { onBackPressed() }
        tv_report_know.setOnSingleClickListener {
            CommonUtil.openUrl(this@ReportActivity, getString(R.string.report_url), "")
        }

        val ssb = SpannableStringBuilder(getString(R.string.report_text))
            .also {
                // The hard-coded span ranges require report_text to be at least 23 characters
                // long, or setSpan throws. The second span is set later on index 22, which the
                // first range also covers.
                val textAppearanceSpan = TextAppearanceSpan(null, 0, DimenUtil.dpToPx(10), ColorStateList.valueOf(-3881788), null)
                it.setSpan(textAppearanceSpan, 18, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val textAppearanceSpan1 = TextAppearanceSpan(null, 0, DimenUtil.dpToPx(12), ColorStateList.valueOf(-65536), null)
                it.setSpan(textAppearanceSpan1, 22, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        val title = getString(R.string.report_comm_text)
        tv_read_text.text = ssb
        tv_title_content.text = title

        // Reasons are laid out three per row.
        rv_reason.layoutManager = GridLayoutManager(this, 3)
        rv_reason.adapter = ReportReasonAdapter(this)
        val mAdapter = (rv_reason.adapter as ReportReasonAdapter).also {
            it.setOnItemClickListener { adapter, view, position ->
                onReasonClick(it, this@ReportActivity, adapter, view, position)
            }
        }
        // The same ReportReason objects live in the adapter data and in selectedReasons, so the
        // selected flag set on an item is the one the adapter draws.
        mAdapter.data.addAll(reasons)

        ed_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            // Pasting 205 characters trims the text to the first 200, puts the cursor at the end,
            // shows 200/200 in red and a toast. Shorter text shows its length, such as 37/200, in
            // the normal color.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length > maxCommentCount) {
                    ed_content.also {
                        // Detach while trimming so setText does not re-enter this watcher
                        it.removeTextChangedListener(this)
                        it.setText(it.text.subSequence(0, maxCommentCount))
                        it.setSelection(maxCommentCount)
                        tv_num_count.also { tv: TextView ->
                            tv.text = "$maxCommentCount/$maxCommentCount"
                            // Re-attached only after setText and setSelection have finished, so
                            // the trim does not call this watcher again.
                            it.addTextChangedListener(this)
                            val des = getString(R.string.report_reach_max_comment_count, maxCommentCount)
                            this@ReportActivity.showToast(des)
                            tv.setTextColor(resources.getColor(R.color.red))
                        }
                    }
                } else {
                    tv_num_count.also {
                        it.text = "${ s.length }/$maxCommentCount"
                        it.setTextColor(resources.getColor(R.color.report_words_color))
                    }
                }
            }
        })
        iv_selected.setOnSingleClickListener {
            // Permission is checked again on each tap; if it is refused, only a toast is shown and
            // no gallery opens.
            PermissionUtil.requestFilePermission(this@ReportActivity) {
                if (it) {
                    TrendLog.d("chopt", "begin to getPhotoFromAlbumWithFragment in detail")
                    PictureSelector.create(this@ReportActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .isGif(true)
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setMaxSelectNum(1)
                        .forResult(object: OnResultCallbackListener<LocalMedia> {
                            override fun onCancel() { }

                            // Only the first selected item is used; a null path returns before any
                            // upload starts.
                            override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                                result?.run{
                                    val selectedPhotos: List<Photo> = this.map { Photo.toPhoto(it) }
                                    val photo = selectedPhotos[0] as? Photo
                                    uploadImage(photo?.path ?: return)
                                }
                            }
                        })
                } else {
                    TrendLog.d("chopht", "no permission for photo in detail")
                    this@ReportActivity.showToast(getString(R.string.please_give_permission_of_storage))
                }
            }
        }

        btn_send.setOnSingleClickListener {
            // Taps are ignored until a reason is selected. With no image the attachment list is
            // null; otherwise it holds one entry built from the uploaded URL with 1 as its second
            // argument.
            if (canSubmit) {
                val imageList: List<ReportAttachment>? = selectedImagePath?.run {
                    listOf(ReportAttachment(this, 1))
                }
                viewModel?.reportUser(
                    reportType,
                    targetId,
                    spaceId,
                    selectedReasons.map { it.code },
                    ed_content.text.toString(),
                    imageList
                )
            }
        }
    }

    private fun onReasonClick(
        mAdapter: ReportReasonAdapter,
        activity: ReportActivity,
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        i: Int
    ) {
        // Toggles the clicked item: a selected item is cleared and removed from selectedReasons,
        // and any other item is marked and appended.
        if (mAdapter.data[i]?.selected == true) {
            mAdapter.data[i]?.selected = false
            activity.selectedReasons.remove(mAdapter.data[i])
        } else {
            mAdapter.data[i]?.selected = true
            activity.selectedReasons.add(mAdapter.data[i])
        }
        // Only the clicked cell is redrawn to show its new selected state.
        activity.rv_reason?.adapter?.notifyItemChanged(i)
        activity.canSubmit = if (activity.selectedReasons.size > 0) {
            true
        } else {
            false
        }

        // The enabled state uses full alpha, white text and the valid background; the disabled
        // state uses half alpha and the invalid background.
        if (activity.canSubmit) {
            activity.btn_send.also {
                it.alpha = 1f
                it.setTextColor(Color.WHITE)
                it.background = activity.getDrawable(R.drawable.bg_report_btn_valid)
            }
        } else {
            activity.btn_send.also {
                it.alpha = 0.5f
                it.background = activity.getDrawable(R.drawable.bg_report_btn_invalid)
            }
        }
    }

    /**
     * The loading started here is hidden in handleUploadResult once the upload helper reports its
     * result.
     */
    private fun uploadImage(imagePath: String) {
        showLoading()
        OSSUploadHelper().uploadImageBeforeZip(imagePath,
                { current, total -> showUploadProgress(current, total) },
                { result, url -> handleUploadResult(result, url) }, true)
    }

    /**
     * Clearing the path means the next submit sends no attachment.
     */
    private fun clearSelectedImage() {
        selectedImagePath = null
        iv_close.visibility = View.GONE
        iv_selected.also {
            it.setImageDrawable(null)
        }
    }

    /**
     * The close icon that appears here removes the selection through clearSelectedImage.
     */
    private fun showSelectedImage(imagePath: String) {
        selectedImagePath = imagePath
        iv_selected.loadRoundCornerImage(selectedImagePath ?: return,
            DimenUtil.dpToPx(5))
        iv_close.visibility = View.VISIBLE
        iv_close.setOnSingleClickListener { clearSelectedImage() }
    }

    /**
     * The header is made visible even when there is no medal; the icon, its tint and the level
     * text are set only when a medal is present.
     */
    private fun bindLevel(levelBean: ReportLevelBean) {
        cl_header.visibility = View.VISIBLE
        if (levelBean.medal != null){
            iv_view.loadImage(levelBean.medal.icon)
            if (levelBean.medal.acquired) {
                iv_view.colorFilter = null
            } else  {
                // Medals not yet acquired are shown in grayscale
                if (grayFilter == null) {
                    // Saturation 0 maps every color to its gray value, so the medal icon is drawn
                    // in grayscale.
                    grayFilter = ColorMatrix().also {
                        it.setSaturation(0f)
                    }.let {
                        ColorMatrixColorFilter(it)
                    }
                }
                iv_view.colorFilter = grayFilter
            }
            tv_level.text = StringManifest.toXmlString(R.string.shulan_report_level, levelBean.level.toString())
        }
        // The help icon opens the level introduction page in the in-app web view.
        iv_help.setOnSingleClickListener {
            Routers.toDataWebView(this, "https://m.app.example/pages/record/levelIntroduction.html?isFullScreen=true", "", true)
        }
    }

    /**
     * Only logs the codes; the picker delivers its result through the callback in initViews, not
     * through this method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        TrendLog.d("chopht", "onDetail result: $requestCode -- $resultCode")
    }

    override fun fullScreen(): Boolean = true

    /**
     * This layout provides the synthetic view references used throughout the activity.
     */
    override fun setLayoutId(): Int = R.layout.activity_report_all
}
