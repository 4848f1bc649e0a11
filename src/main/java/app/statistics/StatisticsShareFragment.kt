/*
 * Builds a shareable statistics card and lets the user save it or send it to a social channel. A
 * calendar child fragment is placed in the layout, and once it reaches CREATED the activity-scoped
 * view model's calendar data fills that calendar, the streak count, the ranking line and a QR
 * image. Each button captures the card as a bitmap and passes it to the gallery saver or to a
 * share helper. It then sends an award request whose first argument is different for each button.
 */
package app.statistics

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.whenCreated
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.share.image.ImageSaver
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.viewmodel.statistics.StatisticsViewModel
import com.pelroza.space.R
import com.umeng.socialize.bean.SHARE_MEDIA
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.share.ShareUtil
import kotlinx.android.synthetic.main.fragment_statistics_share.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StatisticsShareFragment : BaseFragment() {
    /**
     * Set in onViewReady and read again inside the coroutine. If it is null there, the data
     * callbacks do nothing.
     */
    var calendarFragment: StatisticsCalendarFragment? = null

    // Activity-scoped view model; falls back to a plain instance if the lazy cannot be set up
    val viewModel: StatisticsViewModel by runCatching {
        lazy { ViewModelProvider(requireActivity()).get(StatisticsViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { StatisticsViewModel::class.java.newInstance() }
    }
    val statisticsReporter = SilentZoneViewModel()

    override fun getLayoutId(): Int {
        return R.layout.fragment_statistics_share
    }

    override fun getPageName(): String {
        return "StatisticsShareFragment"
    }

    @SuppressLint("SetTextI18n")
    override fun onViewReady(bundle: Bundle?) {
        // 初始化日历Fragment
        calendarFragment = StatisticsCalendarFragment()
        // The elvis only narrows the nullable property type, because the field was assigned just
        // above.
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_static_calendar_fragment, calendarFragment ?: return)
            .commit()

        // Captured before launching so the observer is bound to this fragment's view lifecycle,
        // not the child's.
        val viewOwner = viewLifecycleOwner
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            // Suspends until the child fragment is at least CREATED, so onCalendarLoaded and
            // updateTitle are never called on a child that has not been created yet.
            calendarFragment?.whenCreated {
                //数据加载完毕
                viewModel.getCalendarData().observeState(viewOwner) {
                    onSuccess {
                        // Requires this fragment to be hosted as a child of StatisticsFragment.
                        // Any other parent throws ClassCastException on the cast.
                        calendarFragment?.onCalendarLoaded(
                            (parentFragment as StatisticsFragment).selectedTimeMillis,
                            it
                        )
                        calendarFragment?.updateTitle((parentFragment as StatisticsFragment).selectedTimeMillis)

                        tv_write_continue_count.text = it.currentContinuousDays.toString()
                        // For example, a defeatRatio of 85 produces "超过85%的树懒用户".
                        tv_most_then.text = "超过" + it.defeatRatio + "%的树懒用户"

                        // A null result from a malformed QR string clears the image view and does
                        // not crash.
                        var bitmap = decodeBase64Bitmap(it.qrCode)
                        iv_qr.setImageBitmap(bitmap)
                    }
                }
            }

        }

        tv_user_name.text = "@" + AccountManager.getCurrentUserInfo().nickname

        iv_close_page.setOnSingleClickListener {
            activity?.onBackPressed()
        }

        // The image is saved before the space id is checked. Without current space data the lambda
        // returns early, so the save still happens and only the award request is skipped.
        ll_save_album.setOnSingleClickListener(){
            saveImage()
            statisticsReporter.requestSzoneAwardWithType(
                5,
                AccountManager.getCurrentSpaceData()?.id?:return@setOnSingleClickListener,
                2)
        }
        ll_qq.setOnSingleClickListener(){
            val bitmap = captureLayout()
            // Requires the hosting activity to be a BaseActivity2. The capture may be null and is
            // passed on as is.
            ShareUtil.shareImageToQQ(requireContext() as BaseActivity2, "", bitmap, SHARE_MEDIA.QQ)
            statisticsReporter.requestSzoneAwardWithType(
                7,
                AccountManager.getCurrentSpaceData()?.id?:return@setOnSingleClickListener,
                2)
        }
        ll_qq_zone.setOnSingleClickListener(){
            val bitmap = captureLayout()
            ShareUtil.shareImageToQQ(requireContext() as BaseActivity2,"",bitmap, SHARE_MEDIA.QZONE)
            statisticsReporter.requestSzoneAwardWithType(
                4,
                AccountManager.getCurrentSpaceData()?.id?:return@setOnSingleClickListener,
                2)
        }
        ll_wx.setOnSingleClickListener(){
            val bitmap = captureLayout()
            ShareUtil.shareImageToWx(requireContext() as BaseActivity2, bitmap)
            statisticsReporter.requestSzoneAwardWithType(
                1,
                AccountManager.getCurrentSpaceData()?.id?:return@setOnSingleClickListener,
                2)
        }
        ll_wx_circle.setOnSingleClickListener(){
            val bitmap = captureLayout()
            // The same bitmap is supplied for both bitmap parameters of the share helper.
            ShareUtil.sharePicToWxCircle(requireContext() as BaseActivity2, bitmap, bitmap)
            statisticsReporter.requestSzoneAwardWithType(
                2,
                AccountManager.getCurrentSpaceData()?.id?:return@setOnSingleClickListener,
                2)
        }
        ll_wb_share.setOnSingleClickListener(){
            val bitmap = captureLayout()
            ShareUtil.shareImageToWb(requireContext() as BaseActivity2,bitmap)
            statisticsReporter.requestSzoneAwardWithType(
                3,
                AccountManager.getCurrentSpaceData()?.id?:return@setOnSingleClickListener,
                2)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns null on two kinds of bad input: invalid Base64 text throws and is caught, and bytes
     * that are not an image make decodeByteArray return null.
     */
    private fun decodeBase64Bitmap(base64Data: String): Bitmap? {
        try {
            val decodedBytes = Base64.decode(base64Data, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    // Captures the share card with the bottom action bar hidden
    private fun captureLayout(): Bitmap? {
        // The bottom bar is shown again right after the capture returns, so it is hidden only
        // during the capture.
        cl_bottom.visibility = View.GONE
        val bitmap = ImageSaver.captureView( cl_all
        )
        cl_bottom.visibility = View.VISIBLE
        return bitmap
    }

    private fun saveImage() {
        val bitmap = captureLayout()
        // If the capture is null, nothing is saved and no toast appears. Otherwise the toast
        // reports the result of saveToGallery.
        bitmap?.let {
            val success = ImageSaver.saveToGallery(requireContext(), it)
            if (success) {
                showToast(R.string.share_save_success)
            } else {
                showToast(R.string.share_save_failed)
            }
        }
    }
}
