package lib.banner

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.adapter.BannerAdapter

/**
 * The adapter of a Banner (com.youth.banner) in the app's shape: subclasses make a page's holder in
 * onCreateViewHolder and fill it in convert(holder, item, position, size), where position is the
 * item's place among the [datas] and size their count (the banner repeats them to loop).
 */
abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder>(datas: List<T>) : BannerAdapter<T, VH>(datas) {

    abstract override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun convert(holder: VH?, item: T?, position: Int, size: Int)

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): VH = onCreateViewHolder(parent, viewType)

    override fun onBindView(holder: VH, data: T, position: Int, size: Int) {
        convert(holder, data, position, size)
    }
}
