/*
 * Lists fonts in a bottom sheet from the font list held by EditPzoneFragment's shared view model,
 * and reports the tapped font through onFontSelected before dismissing. The caller sets
 * selectedUrl (or calls setSelectedUrlOrEmpty) and onFontSelected before showing, because both are
 * read only when the list arrives or an item is tapped. Each successful result gets a synthetic
 * default-font entry at the front, and the entries matching selectedUrl are flagged as selected.
 * The inner adapter binds the default entry and the downloadable fonts differently. For
 * downloadable fonts it sets the VIP badge, the time-limit tag, the size label and the selection
 * colours.
 */
package app.ui.dialog2

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.comment.input.EditPzoneFragment
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.pelroza.space.R.id as SlothViewIds
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.FontListBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.ui.detail.FontDownloadManager
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.android.synthetic.main.dialog_font_choose.*

class FontChooseDialog : BaseBottomDialog() {

    // empty means the default font is the selected one
    var selectedUrl: String = ""

    var onFontSelected: (FontListBean.FontBean) -> Unit = {}

    /**
     * 获取布局ID
     */
    override fun getLayoutId(): Int = R.layout.dialog_font_choose

    override fun onViewReady(savedInstanceState: Bundle?) {
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.adapter = FontChooseAdapter().apply {
            // The position indexes the adapter's data, which includes the default entry at index
            // 0.
            setOnItemClickListener { adapter, _, position ->
                this.data[position].run {
                    onFontSelected(this)
                    dismissAllowingStateLoss()
                }
            }
        }

        // If the view model is null, nothing is observed or requested and the list stays empty.
        EditPzoneFragment.viewModel?.fontList?.observeState(this) {
            onSuccess {
                // When the response has no list, newList stays null and no default entry is added.
                val newList = it.list?.toMutableList()
                // the default font is always shown first
                newList?.add(0, FontListBean.FontBean().apply {
                    default = true
                    owned = true
                    selected = selectedUrl.isEmpty()
                })
                // A font is marked selected when its fileUrl equals selectedUrl exactly.
                newList?.forEach { bean ->
                    if (bean.fileUrl == selectedUrl) {
                        bean.selected = true
                    }
                }
                (rv.adapter as FontChooseAdapter).setNewData(newList)
            }
            onError {
                showErrorToast(it)
            }
        }
        // The list is requested only after the observer is attached, so the response reaches
        // onSuccess or onError above.
        EditPzoneFragment.viewModel?.requestFontList()
    }

    // A null URL becomes empty, which marks the default font as selected.
    fun setSelectedUrlOrEmpty(url: String?) {
        this@FontChooseDialog.selectedUrl = url ?: ""
    }

    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    // Inner so it can read the dialog's context for colours.
    inner class FontChooseAdapter : BaseQuickAdapter<FontListBean.FontBean, BaseQuickViewHolder>(context, R.layout.item_font_choose) {
        override fun convert(holder: BaseQuickViewHolder?, bean: FontListBean.FontBean?) {
            holder?.run {
                // For the default entry tv_default gets true and the icon, badge, size and limit
                // views get false. Non-default rows reverse the icon, size and default flags.
                if (bean?.default == true) {
                    holder.setGone(SlothViewIds.iv_icon, false)
                    holder.setGone(SlothViewIds.iv_vip, false)
                    holder.setGone(SlothViewIds.tv_size, false)
                    holder.setGone(SlothViewIds.tv_default, true)
                    holder.setGone(SlothViewIds.tv_limit, false)
                    // If the context is gone, the colour falls back to 0.
                    itemView.findViewById<TextView>(ViewIds.tv_default).setTextColor(
                        this@FontChooseDialog.context?.resources?.getColor(
                            if (bean.selected)
                                R.color.main_color_purple_694bff
                            else
                                R.color.text_color_9699a1
                        ) ?: 0
                    )
                } else {
                    holder.setGone(SlothViewIds.iv_icon, true)
                    holder.setGone(SlothViewIds.tv_size, true)
                    holder.setGone(SlothViewIds.tv_default, false)

                    itemView.findViewById<ImageView>(ViewIds.iv_icon)?.loadImage(bean?.icon ?: "")

                    // A missing vipLevel counts as 0, so the badge stays hidden for any user. For
                    // example, a user at level 1 with a level-2 font goes to the else branch and
                    // gets the SVIP icon. A level-3 font matches neither inner branch, so the
                    // badge stays gone.
                    if (AccountManager.currentUserInfo.vipLevelInfo >= (bean?.vipLevel ?: 0)) {
                        itemView.findViewById<ImageView>(ViewIds.iv_vip)?.visibility = View.GONE
                    } else {
                        itemView.findViewById<ImageView>(ViewIds.iv_vip)?.visibility = View.GONE
                        if (bean?.vipLevel == 1 && AccountManager.currentUserInfo.vipLevelInfo < 1) {
                            itemView.findViewById<ImageView>(ViewIds.iv_vip)?.visibility = View.VISIBLE
                            itemView.findViewById<ImageView>(ViewIds.iv_vip)?.setImageResource(R.mipmap.ic_vip)
                        } else if (bean?.vipLevel == 2 && AccountManager.currentUserInfo.vipLevelInfo < 2) {
                            itemView.findViewById<ImageView>(ViewIds.iv_vip)?.visibility = View.VISIBLE
                            itemView.findViewById<ImageView>(ViewIds.iv_vip)?.setImageResource(R.mipmap.ic_svip)
                        }
                    }

                    itemView.findViewById<TextView>(ViewIds.tv_limit).visibility = if (bean?.timeLimited == true) View.VISIBLE else View.GONE
                    // The size label is shown only while the font file is not yet downloaded.
                    if (FontDownloadManager.isDownloaded(bean?.fileUrl ?: "")) {
                        itemView.findViewById<TextView>(ViewIds.tv_size)?.visibility = View.GONE
                    } else {
                        itemView.findViewById<TextView>(ViewIds.tv_size)?.visibility = View.VISIBLE
                    }
                    // The Long byte count is first divided by 1000 as an integer and then by
                    // 1000f. For example, 2,345,678 bytes becomes 2345, then 2.345, and is shown
                    // as "(2.3MB)".
                    itemView.findViewById<TextView>(ViewIds.tv_size)?.text = "(${String.format("%.1f", (bean?.fileSize ?: 0L) / 1000 / 1000f)}MB)"

                    itemView.findViewById<TextView>(ViewIds.tv_size).setTextColor(
                        this@FontChooseDialog.context?.resources?.getColor(
                            if (bean?.selected == true) R.color.main_color_purple_694bff else R.color.text_color_9699a1
                        ) ?: 0
                    )
                    // The icon tint follows the same selected or unselected colour as the size
                    // label.
                    itemView.findViewById<ImageView>(ViewIds.iv_icon).imageTintList = ColorStateList.valueOf(
                        this@FontChooseDialog.context?.resources?.getColor(
                            if (bean?.selected == true) R.color.main_color_purple_694bff else R.color.text_color_9699a1
                        ) ?: 0
                    )
                }
            }
        }
    }


}
