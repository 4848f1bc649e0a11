package app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.RelativeCornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR

/**
 * One avatar of an AvatarListView: the round picture (iv_home_avatar) with a small badge in its
 * lower corner (iv_avatar_vip) that the list shows for speakers.
 */
class AvatarItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_avatar_item_view, this)
        // Fully round, whatever size the list gives the item.
        findViewById<ShapeableImageView>(MelodyR.id.iv_home_avatar).shapeAppearanceModel =
            ShapeAppearanceModel.builder().setAllCornerSizes(RelativeCornerSize(0.5f)).build()
    }
}
