/*
 * Lists upcoming rooms in item_upcoming_pager rows, showing each room's topic and speaker avatars.
 * Tapping a row's book area asks a RoomViewModel to book that room's id. The view model comes from
 * the context's ViewModelStore, so it is shared with other code using the same owner. Booking
 * results are observed for that owner's lifecycle.
 */
package app.ui.booking

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.home.viewmodel.RoomViewModel
import app.ui.widget.AvatarListView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.RoomsBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

/**
 * 未開始Rooms
 */
class UpcomingRoomsAdapter(val context: Context?) :
    BaseQuickAdapter<RoomsBean, BaseQuickViewHolder>(context, R.layout.item_upcoming_pager) {
    lateinit var viewModel: RoomViewModel

    init {
        // The context must be both a ViewModelStoreOwner and a LifecycleOwner, such as an
        // activity; otherwise, or when it is null, these casts throw during construction.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner)
            .get(RoomViewModel::class.java)
        viewModel.bookingResult.observe(context as LifecycleOwner,
            WrapResultObserver())
    }

    override fun convert(holder: BaseQuickViewHolder?, item: RoomsBean?) {
        holder ?: return
        item ?: return
        holder.setText(
            R.id.tv_topic,
            item.topic ?: ""
        )
        holder.getView<AvatarListView>(R.id.avatars).setData(item.speakers)
        // 点击预约
        holder.getView<View>(R.id.fl_book).setOnSingleClickListener {
            viewModel.requestBooking(item.id)
        }
    }

    class WrapResultObserver<T> : Observer<T> {
        override fun onChanged(value: T) {
            (value as WrapResult<*>).isSuccess
        }
    }
}
