/*
 * Registration intro page that shows a fixed description and three step titles in a vertical list.
 * The list animates in half a second after the view is ready. Tapping tv_next calls the host's
 * onNextClick, and the back icon finishes the host activity.
 */
package app.avatar

import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import register.DescEntity
import register.RegisterStepAdapter
import register.TitleEntity
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.weiget.ShadowFrameLayout
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class RegisterDescFragment : BaseFragment() {
    var onNextClick: () -> Unit = {}

    override fun getLayoutId() = R.layout.fragment_register_desc

    override fun getPageName(): String = "RegisterDescFragment"

    /**
     * List order is display order: one DescEntity row first, then the three TitleEntity step rows.
     */
    val steps: ArrayList<MultiItemEntity> = arrayListOf(
        DescEntity("每个女孩都是落入凡间的仙女，都拥有一颗属于自己的恒星，快来找寻妳的星河，早日回家吧～"),
        TitleEntity("第一步：识别仙女身份"),
        TitleEntity("第二步：找寻妳的星河"),
        TitleEntity("第三步：等待同伴迎接"),
    )

    /**
     * Sets the adapter with the steps, a vertical non-reversed LinearLayoutManager and the layout
     * animation, then schedules that animation so the rows animate on their first layout. Each
     * lookup uses view?, so it does nothing if the view is already gone when the delayed call
     * runs.
     */
    private fun setupList() {
        (view?.findViewById<RecyclerView>(ViewIds.rv))?.apply {
            adapter = RegisterStepAdapter(requireContext()).apply {
                setNewData(steps)
            }
        }
        view?.findViewById<RecyclerView>(ViewIds.rv)?.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }
        (view?.findViewById<ViewGroup>(ViewIds.rv))?.apply {
            layoutAnimation =
                AnimationUtils.loadLayoutAnimation(activity, R.anim.anim_register_layout)
        }
        (view?.findViewById<ViewGroup>(ViewIds.rv))?.scheduleLayoutAnimation()
    }

    override fun onViewReady(bundle: Bundle?) {
        // The list is filled only after a 500 ms delay, so it stays empty until then.
        requireView().findViewById<RecyclerView>(ViewIds.rv).postDelayed(
            {
                setupList()
            }, 500
        )
        requireView().findViewById<ShadowFrameLayout>(ViewIds.tv_next).setOnSingleClickListenerWithAnim {
            onNextClick()
        }
        requireView().findViewById<TextView>(ViewIds.tv_page_title).text =
            getString(R.string.register_desc)
        requireView().findViewById<ImageView>(ViewIds.iv_page_back).setOnSingleClickListener {
            // Back closes the whole host activity, not just this fragment.
            finishHostActivity()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
