/*
 * Bottom dialog fragment that styles its window right after showNow. The window gets the full
 * screen width, the height from getDialogHeight (half the screen by default), bottom gravity, a
 * custom background and animations, and a stronger dim in night mode. A typeface and line spacing
 * can be applied to its views, and the typeface is also forwarded to child BaseFragments. Dismiss
 * calls do nothing unless the host context is an Activity that is not destroyed.
 */
package app.ui.base

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import androidx.fragment.app.FragmentManager
import com.pelroza.space.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.ui.detail.FontUtil

/**
 * BaseBottomDialog 底部弹窗基类
 * 
 * 提供以下功能：
 * 1. 底部弹窗的基础样式和动画
 * 2. 支持字体设置并传递给子 Fragment
 * 3. 支持行间距设置
 * 4. 可自定义高度（默认为屏幕一半）
 */
abstract class BaseBottomDialog : BaseDialogFragment() {

    // 当前字体设置
    var typeface: Typeface? = null
    
    // 当前行间距设置
    var lineSpace: Float? = null

    /**
     * 应用字体设置到当前 Dialog
     * 同时应用到子 Fragment 中的 BaseFragment
     * 
     * @param typeface 字体对象，null 则不处理
     */
    fun applyTypeface(typeface: Typeface?) {
        // A null typeface leaves both the stored value and the views unchanged.
        if (typeface == null) return
        this.typeface = typeface
        FontUtil.changeAllPageTextToFont(typeface, this)
        
        // 应用到子 Fragment
        childFragmentManager.fragments.forEach { child ->
            if (child is BaseFragment) {
                child.onFontChanged(typeface)
            }
        }
    }
    
    /**
     * 通过字体路径设置字体
     * 
     * @param fontPath 字体文件路径
     */
    fun setTypefaceFromPath(fontPath: String) {
        typeface = FontUtil.loadFont(fontPath)
        // The result of loadFont is force-unwrapped, so a null font throws here.
        applyTypeface(typeface!!)
    }
    
    /**
     * 应用行间距设置到当前 Dialog
     * 
     * @param lineSpace 行间距
     */
    fun applyLineSpace(lineSpace: Float?) {
        // Unlike applyTypeface, this stores a null line space and still passes it to FontUtil.
        this.lineSpace = lineSpace
        FontUtil.changeAllPageTextLineSpace(lineSpace, this)
    }

    /**
     * 获取弹窗高度
     * 子类可重写此方法自定义高度
     * 
     * @return 弹窗高度（像素）
     */
    open fun getDialogHeight(): Int {
        // Integer division: a 2401-pixel tall screen gives 1200.
        return DisplayUtil.getScreenHeight(requireContext()) / 2
    }

    /**
     * 设置底部弹窗样式
     * 包括背景、位置、动画等
     */
    open fun setupBottomSheetWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.apply {
            // 设置底部弹窗背景
            setBackgroundDrawableResource(R.drawable.shape_bottom_dialog)
            decorView.setPadding(0, 0, 0, 0)

            // 设置布局参数
            val params = attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = getDialogHeight()
            // Reassigning attributes is what applies the new width and height to the window.
            attributes = params

            // 设置底部显示
            setGravity(Gravity.BOTTOM)

            // 夜间模式下设置遮罩
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f)
            }

            // 进场退场动画
            setWindowAnimations(R.style.DialogAnimation)
        }
    }

    override fun dismiss() {
        // With no Activity context or a destroyed Activity, the call is silently dropped.
        if (context is Activity && !(context as Activity).isDestroyed) {
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        if (context is Activity && !(context as Activity).isDestroyed) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            // Window setup must follow showNow, because the dialog's window is only available once
            // the fragment is shown. Any error in either step is printed and swallowed.
            super.showNow(manager, tag)
            setupBottomSheetWindow()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
