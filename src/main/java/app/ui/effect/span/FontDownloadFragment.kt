/*
 * Screen that shows download progress for one named font and reports the outcome. Callers set the
 * font name and resultCallback before the view is ready. onViewReady resets the widgets and
 * registers progressListener with FontDownloadManager, whose events drive the progress, success
 * and failure views and pass true or false to resultCallback. onDetach unregisters the same
 * listener.
 */
package app.ui.effect.span

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.ui.detail.FontDownloadManager
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.statusBarHeight

class FontDownloadFragment : BaseFragment() {
    // type: 0 = progress update, 1 = success, anything else = failure
    private val progressListener:(Int, Int)->Unit = {progress,type->
        when(type){
            0->{
                this.showDownloadProgress(progress)
            }
            1->{
                this.showSuccess()
                // resultCallback is read at each event, so a callback assigned after registration
                // still gets the result; the default callback ignores it.
                resultCallback.invoke(true)
            }
            else->{
                this.showFailure()
                resultCallback.invoke(false)
            }
        }
    }

    var fontName:String?=null

    var resultCallback:(Boolean)->Unit = NoOpBooleanCallback

    override fun getLayoutId(): Int {
        return R.layout.fragment_font_download
    }

    override fun getPageName(): String {
        return "FontDownloadFragment"
    }

    private fun showFailure(){
        // view is null before the view is created and after it is destroyed; each update is then
        // skipped instead of failing.
        this.view?.findViewById<ProgressBar?>(ViewIds.pb)?.visibility=View.GONE
        this.view?.findViewById<TextView?>(ViewIds.tv_progress)?.visibility=View.GONE
        this.view?.findViewById<TextView?>(ViewIds.tv_title)?.setText(getString(R.string.font_download_fail))
    }
    private fun showSuccess(){
        this.view?.findViewById<ProgressBar?>(ViewIds.pb)?.visibility=View.GONE
        this.view?.findViewById<TextView?>(ViewIds.tv_progress)?.visibility=View.GONE
        this.view?.findViewById<TextView?>(ViewIds.tv_title)?.setText(getString(R.string.font_download_success))
    }
    fun resetProgress(){
        this.view?.findViewById<ProgressBar?>(ViewIds.pb)?.progress=0
        // showDownloadProgress uses the same format, so 45 shows as "45%".
        this.view?.findViewById<TextView?>(ViewIds.tv_progress)?.text="0%"
        this.view?.findViewById<ProgressBar?>(ViewIds.pb)?.visibility=View.VISIBLE
        this.view?.findViewById<TextView?>(ViewIds.tv_progress)?.visibility=View.VISIBLE
        this.view?.findViewById<TextView?>(ViewIds.tv_title)?.setText(getString(R.string.font_downloading))
    }

    fun showDownloadProgress(progress: Int){
        this.view?.findViewById<ProgressBar?>(ViewIds.pb)?.progress=progress
        this.view?.findViewById<TextView?>(ViewIds.tv_progress)?.text="${progress}%"
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        this.resetProgress()
        // With no font name, onViewReady returns here, skipping registration, the status-bar
        // padding and the ImmersionBar init.
        FontDownloadManager.addListener(
            this.fontName?:return,
            this.progressListener
        )
        val statusBar = ImmersionBar.with(this)
        // Top padding equal to the status bar height keeps the content below the status bar.
        this.requireView().findViewById<ConstraintLayout>(ViewIds.cl_root).setPadding(0,this.statusBarHeight,0,0)
        statusBar.init()
    }
    fun setFont(font:String){
        this.fontName=font
    }

    override fun onDetach() {
        super.onDetach()
        // Removal needs the instance passed to addListener, which holds because progressListener
        // is a val created once per fragment.
        FontDownloadManager.removeListener(
            this.fontName?:return,
            this.progressListener
        )
    }

}
