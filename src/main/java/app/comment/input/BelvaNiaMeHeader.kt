/*
 * Header view built on SzoneMeHeader, with its own layout and label text supplied through two
 * overrides. After the parent fills the header from a SzoneDetailBean, the subscriber count is
 * hidden. bindListeners wires the settings, sort, share and statistics taps. A sort tap opens
 * SortPopupHelper's popup, and the chosen type is stored in sortType, shown by updateSortLabel and
 * passed to onPostSortClick. Callers push the heat score in through setHotScore and read the
 * action row's screen position through getActionButtonsHeight.
 */
package app.comment.input

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers

/**
 * 功能描述:公共空间 - 我的界面头部
 */
class BelvaNiaMeHeader : SzoneMeHeader {

    /**
     * The constructors only forward to SzoneMeHeader, so any setup they trigger is the parent's.
     */
    constructor ( context: Context): super(context)
    constructor ( context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor ( context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs,defStyleAttr)

    /**
     * These overrides give SzoneMeHeader this header's layout resource and the mine_ string as its
     * text.
     */
    override fun getLayoutRes(): Int = R.layout.layout_public_space_me_header
    override fun getTheirText(): String = context.getString(R.string.mine_)


    //排序类型
    private var sortType:Int = 3
    //点击排序回调
    var onPostSortClick: (Int) -> Unit = {}
    //查看小票回调
    var onCheckTickets:() -> Unit = {}


    override fun updateHeader( data: SzoneDetailBean ,
                               onColorSet: (Int) -> Unit ) {
        // The parent binds the data first, and hiding the subscriber count afterwards keeps it
        // hidden even if the parent's update made it visible.
        super.updateHeader( data, onColorSet )
        findCachedViewAs<TextView>(com.valtemex.melody.R.id.tv_subscribe_count).visibility=GONE
    }


    /**
     * 更新排序标签
     */
    public fun updateSortLabel(sort:Int){
        // Maps a sort code to the text and trailing arrow of tv_sort_util. Codes 0 and 1 share the
        // time label and differ only in the arrow (down for 0, up for 1). Code 2 shows the heat
        // label and code 3 the update label, both with a down arrow. Any other value leaves the
        // label unchanged; for example, sort 1 gives the time label with an up arrow.
        when(sort){
            0 -> {
                findCachedViewAs<View>(com.valtemex.melody.R.id.layout_bottom)
                    .findViewById<TextView>(com.valtemex.melody.R.id.tv_sort_util)
                    .text = context.getString(R.string.base_on_time)

                findCachedViewAs<View>(com.valtemex.melody.R.id.layout_bottom)
                    .findViewById<TextView>(com.valtemex.melody.R.id.tv_sort_util)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,context.getDrawable(R.mipmap.ic_arrow_down),null)
            }
            1 -> {
                // 升序
                findCachedViewAs<View>(com.valtemex.melody.R.id.layout_bottom)
                    .findViewById<TextView>(com.valtemex.melody.R.id.tv_sort_util)
                    .text = context.getString(R.string.base_on_time)
                findCachedViewAs<View>(com.valtemex.melody.R.id.layout_bottom)
                    .findViewById<TextView>(com.valtemex.melody.R.id.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,context.getDrawable(R.mipmap.ic_arrow_up_white),null)
            }
            2 -> {
                // 热度-降序
                findCachedViewAs<View>(com.valtemex.melody.R.id.layout_bottom)
                    .findViewById<TextView>(com.valtemex.melody.R.id.tv_sort_util)
                    .text = context.getString(R.string.base_on_hot)
                findCachedViewAs<View>(com.valtemex.melody.R.id.layout_bottom)
                    .findViewById<TextView>(com.valtemex.melody.R.id.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,context.getDrawable(R.mipmap.ic_arrow_down),null)
            }
            3 -> {
                findCachedViewAs<View>(com.valtemex.melody.R.id.layout_bottom)
                    .findViewById<TextView>(com.valtemex.melody.R.id.tv_sort_util)
                    .text = context.getString(R.string.base_on_update)
                findCachedViewAs<View>(com.valtemex.melody.R.id.layout_bottom)
                    .findViewById<TextView>(com.valtemex.melody.R.id.tv_sort_util)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,context.getDrawable(R.mipmap.ic_arrow_down),null)
            }
        }
    }

    /**
     * Despite the name, this returns the on-screen y coordinate in pixels of the action-button
     * row's top edge. getLocationOnScreen fills arr[1] with that value, and the x value in arr[0]
     * is dropped.
     */
    public fun getActionButtonsHeight(): Int {
        val arr = intArrayOf(0, 0)
        findCachedViewAs<LinearLayout>(com.valtemex.melody.R.id.ll_action_btns).getLocationOnScreen(arr)
        return arr[1]
    }


    override fun bindListeners( view: View) {
        // The parent's listeners are bound first, and this header then adds its own.
        super.bindListeners( view )

        findCachedViewAs<ImageView>(com.valtemex.melody.R.id.iv_settings).setOnSingleClickListener {
            // 设置空间
            val id = mDetailData?.id ?: return@setOnSingleClickListener
            Routers.toBelvaNiaManage(context, id)
        }

        findCachedViewAs<View>(com.valtemex.melody.R.id.layout_bottom)
            .findViewById<TextView>(com.valtemex.melody.R.id.tv_sort_util).setOnSingleClickListener{
            // The popup opens on the current sortType, which starts at 3. A pick is stored before
            // the label and the outside callback are updated, so the next popup opens on the new
            // choice.
            SortPopupHelper.showSortPopup(context, it,sortType){ sort ->
                sortType = sort
                updateSortLabel(sort)
                onPostSortClick?.invoke(sort)
            }
        }

        findCachedViewAs<ShapeableImageView>(com.valtemex.melody.R.id.iv_share_inner).setOnSingleClickListener{
            onShareClick()
        }

        // The statistics icon is shown only when the global config exists and belvaNiaRankEnabled
        // is true; a missing config or a null or false flag hides it. The click listener below is
        // still attached to the hidden icon.
        when(MainApplication.getInstance().getGlobalSettingConfig()?.belvaNiaRankEnabled){
            true -> {findCachedViewAs<ImageView>(com.valtemex.melody.R.id.iv_statics).visibility = VISIBLE}
            else -> {findCachedViewAs<ImageView>(com.valtemex.melody.R.id.iv_statics).visibility = GONE}
        }

        findCachedViewAs<ImageView>(com.valtemex.melody.R.id.iv_statics).setOnSingleClickListener{
            onStaticsClick()
        }

        initExtras()
    }


    @SuppressLint("SetTextI18n")
    public fun setHotScore(score: Long){
        // A zero or negative score hides both the heat text and its dot separator. A positive
        // score is shortened by NumberUtils.simplifyNumber, given the 热度 suffix, and both views
        // are shown; for example, a score of 0 leaves both views GONE.
        when(score <= 0){
            true -> {
                findCachedViewAs<TextView>(com.valtemex.melody.R.id.tv_hot_score).visibility = GONE
                findCachedViewAs<TextView>(com.valtemex.melody.R.id.tv_dot_hot_score).visibility = GONE
            }
            else -> {
                findCachedViewAs<TextView>(com.valtemex.melody.R.id.tv_hot_score).text = "${NumberUtils.simplifyNumber(score)}热度"
                findCachedViewAs<TextView>(com.valtemex.melody.R.id.tv_hot_score).visibility = VISIBLE
                findCachedViewAs<TextView>(com.valtemex.melody.R.id.tv_dot_hot_score).visibility = VISIBLE
            }
        }

    }


    private fun initExtras() {
    }


}
