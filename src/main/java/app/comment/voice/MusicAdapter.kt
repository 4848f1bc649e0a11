/*
 * Lists music tracks with a download button in each row. Tapping the button asks for file
 * permission and downloads the track; on success the track is marked selected and passed to
 * onPicked. Download and selection state live on each bean, so a rebound row redraws from
 * downloadState, selectedState and progress rather than from the view. The button's tag holds the
 * bean it currently shows, which lets download callbacks skip a button that has since been
 * recycled for another track.
 */
package app.comment.voice

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.MusicListBean
import com.valtemex.melody.utils.downloader.DownloadManager
import com.valtemex.melody.utils.downloader.DownloadProgressListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.permission.PermissionUtil
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.btn.DownloadProgressButton
import app.ui.base.BaseActivity2
import java.text.SimpleDateFormat

internal class MusicAdapter(val context: Context, val onPicked: (MusicListBean.MusicsBean) -> Unit) : BaseQuickAdapter<MusicListBean.MusicsBean, BaseQuickViewHolder>(context, R.layout.item_music) {
    private val timeFormat = SimpleDateFormat("mm:ss")

    /**
     * 下载文件,同时更新ViewHolder进度条
     */
    private fun downloadMusic(position: Int, bean: MusicListBean.MusicsBean, progress: DownloadProgressButton) {
        DownloadManager.downloadFile(bean.fileUrl, object : DownloadProgressListener {
            override fun onDownloading(percent: Float, totalByte: Long) {
                // percent is scaled by 100 for the button, so 0.42 becomes 42.
                val progressValue = percent.times(100)
                // Progress is stored on the bean before the tag check, so it is kept even when the
                // button now shows another track.
                bean.progress = progressValue
                if (progress.tag !== bean) return
                progress.progress = progressValue
                progress.setProgressText("", percent.times(100))
            }

            override fun onDownloadSuccess() {
                bean.downloadState = 0
                bean.selectedState = 1
                // Rebinding the row takes the selectedState 1 branch in convert, which hides the
                // button.
                notifyItemChanged(position)
                onPicked.invoke(bean)
            }

            override fun onDownloadFail() {
                bean.downloadState = 0
                if (progress.tag === bean) {
                    progress.state = 0
                    progress.currentText = context.getString(R.string.play_music)
                }
                (context as BaseActivity2).showToast("下载失败")
            }

        })
    }

    private fun resetButton(progress: DownloadProgressButton) {
        progress.state = 0
        progress.currentText = context.getString(R.string.play_music)
        val animator = ObjectAnimator.ofFloat(progress, "alpha", 1.0f, 0.0f)
        animator.duration = 200
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                progress.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}

        })
    }

    override fun convert(helper: BaseQuickViewHolder?, item: MusicListBean.MusicsBean) {
        helper ?: return
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_author, item.singer)
        // timeLen is in seconds and is shown as total minutes and seconds, e.g. 185 shows as
        // 03:05.
        val totalSeconds = item.timeLen.toLong()
        helper.setText(R.id.tv_time, "%02d:%02d".format(totalSeconds / 60, totalSeconds % 60))

        var downloadMusicBtn: DownloadProgressButton = helper.getView(R.id.btn_progress)
        // The tag is reassigned on every bind, so it always names the bean this button currently
        // shows.
        downloadMusicBtn.tag = item

        downloadMusicBtn.setOnSingleClickListenerWithAnim {
            // 是不是可以点击 1 false 0 true
            if (item.downloadState == 1) return@setOnSingleClickListenerWithAnim
            item.downloadState = 1
            PermissionUtil.requestFilePermission(context as androidx.appcompat.app.AppCompatActivity) {
                if (it) {
                    downloadMusicBtn.currentText = context.getString(R.string.downloading)
                    downloadMusicBtn.state = 1
                    // adapterPosition is captured here and used later by onDownloadSuccess to
                    // refresh this row.
                    downloadMusic(helper.adapterPosition, item, downloadMusicBtn)
                } else {
                    // Denied permission clears the in-flight flag, so the user can tap again.
                    item.downloadState = 0
                    (context as BaseActivity2).showToast(context.getString(R.string.please_give_permission_of_storage))
                }
            }

        }

        // Any other selectedState leaves the button as the recycled view last had it.
        when (item.selectedState) {
            0 -> {
                //未选中状态
                downloadMusicBtn.visibility = View.VISIBLE
                downloadMusicBtn.state = 0
                downloadMusicBtn.currentText = context.getString(R.string.play_music)
            }
            1 -> {
                //选中状态
                downloadMusicBtn.visibility = View.GONE
            }
        }
    }

}
