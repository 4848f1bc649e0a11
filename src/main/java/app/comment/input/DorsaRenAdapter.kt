/*
 * Shows SzoneDetailBean items in the item_personal_zone layout. SzoneAdapter.bindItem does the
 * item binding, and then the cl_root container is stretched to the full screen width.
 */
package app.comment.input

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.szone.SzoneAdapter

class DorsaRenAdapter (context: Context)
    : BaseQuickAdapter<SzoneDetailBean, BaseQuickViewHolder>(context, R.layout.item_personal_zone) {

    private val appContext = context

    override fun convert(holder: BaseQuickViewHolder?, bean: SzoneDetailBean?) {
        SzoneAdapter
            .bindItem(holder, getContext(), bean, true)
        // This runs after bindItem, so the screen width replaces any width bindItem set on
        // cl_root. A null holder or a missing view skips it.
        val root = holder?.itemView?.findViewById<ConstraintLayout>(ViewIds.cl_root)
        root?.layoutParams?.width = DisplayUtil
            .getScreenWidth(appContext)
    }

    fun getContext() = appContext
}
