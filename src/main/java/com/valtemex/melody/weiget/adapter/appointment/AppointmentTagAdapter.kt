package com.valtemex.melody.weiget.adapter.appointment

import android.content.Context
import com.valtemex.melody.R
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class AppointmentTagAdapter(val context: Context) :
    BaseQuickAdapter<String, BaseQuickViewHolder>(context, R.layout.item_post_header_tags) {

    override fun convert(helper: BaseQuickViewHolder?, item: String?) {
        // The id comes from com.pelroza.space.R, so item_post_header_tags must contain a view with
        // that id.
        helper?.setText(com.pelroza.space.R.id.tv_tag, item)
    }
}
