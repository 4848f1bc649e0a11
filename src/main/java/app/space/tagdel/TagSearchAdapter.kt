/*
 * Binds tag search results: each row shows the tag title and a post-count line. A tap on the
 * content area passes the whole PostTagBean to onItemClick, which the owner sets.
 */
package app.space.tagdel

import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class TagSearchAdapter(gContext: Context) : BaseQuickAdapter<PostTagBean, BaseQuickViewHolder>(gContext,R.layout.item_layout_tag_search_item) {
    open var onItemClick: (PostTagBean) -> Unit = {}



    override fun convert(holder: BaseQuickViewHolder?, item: PostTagBean?) {
        item ?: return

        holder?.itemView?.apply {
            val tvTitle = findViewById<TextView>(MelodyR.id.tv_title)
            tvTitle.text = item.name
            // 帖子数量
            val tvPosts = findViewById<TextView>(MelodyR.id.tv_posts)
            tvPosts.apply {
                // A postNum of zero or less shows the wait_to_join text. Otherwise the count goes
                // through NumberUtils.simplifyNumber and is formatted into the num_of_idea string.
                this.text =
                    if (item.postNum.toLong()<=0L)StringManifest.toXmlString(R.string.wait_to_join)
                    else StringManifest.toXmlString(R.string.num_of_idea, NumberUtils.simplifyNumber(item.postNum.toLong()))


            }



            findViewById<ConstraintLayout>(MelodyR.id.cl_content)
                .setOnSingleClickListenerWithAnim {
                    onItemClick(item)
                }
        }
    }





}
