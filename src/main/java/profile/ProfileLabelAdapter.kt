/*
 * Binds plain label strings into tags whose text colour and background rotate by the holder's
 * layout position. Both lists hold six entries, so a colour always goes with the same drawable.
 * For example, position 7 uses index 1 (7 % 6) from each list.
 */
package profile

import android.content.Context
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class ProfileLabelAdapter(val context: Context) :
    BaseQuickAdapter<String, BaseQuickViewHolder>(context, R.layout.item_profile_label) {

    private val labelDrawables = arrayListOf(
        R.drawable.shape_label_1,
        R.drawable.shape_label_2,
        R.drawable.shape_label_3,
        R.drawable.shape_label_4,
        R.drawable.shape_label_5,
        R.drawable.shape_label_6,
    )

    private val labelColors = arrayListOf(
        R.color.purple_99a7ff,
        R.color.pink_f79fff,
        R.color.green_81cfbe,
        R.color.origin_f08872,
        R.color.blue_36b7df,
        R.color.yellow_f9b734,
    )

    override fun convert(helper: BaseQuickViewHolder?, item: String?) {
        helper?.apply {
            val labelView = helper.getView<TextView>(R.id.tv_label)
            labelView.text = item
            labelView.setTextColor(
                labelView.context.resources.getColor(labelColors[layoutPosition % labelColors.size])
            )
            labelView.setBackgroundResource(labelDrawables[layoutPosition % labelDrawables.size])
        }
    }

}
