/*
 * ViewSwitcher that cycles through a list of avatar-and-text items, showing the next one every
 * delayTime ms (3000 by default) with push-up animations. setData replaces the list and starts the
 * cycle. Each step fills the hidden child, flips to it, and posts a delayed message whose handler
 * runs the next step. The handler reaches the view through a WeakReference, and stop removes
 * pending messages so the loop ends.
 */
package app.switcher

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ViewSwitcher
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.weiget.ui.detail.MentionEmojiTextView
import java.lang.ref.WeakReference

class SwitcherView : ViewSwitcher {
    @JvmField
    var viewCache = mutableMapOf<Int, View>()
    private val handler = SwitcherHandler(this)
    private val items = mutableListOf<SwitcherItem>()
    private var currentIndex = 0
    var delayTime: Long = 3000

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setInAnimation(context, R.anim.push_up_in)
        setOutAnimation(context, R.anim.push_up_out)

        setFactory {
            createItemView(context)
        }
    }


    fun setData(newData: List<SwitcherItem>) {
        items.clear()
        items.addAll(newData)
        start()
    }

    fun start() {
        showNextItem()
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun showNextItem() {
        // With no items, nothing is shown or scheduled. After the last item the index wraps to 0,
        // so with 3 items the order is 0, 1, 2, 0.
        if (items.size <= 0) return;
        if (currentIndex >= items.size) {
            currentIndex = 0
        }
        // Clearing pending messages first keeps a single timer, so calling start or setData again
        // does not speed up the cycle.
        handler.removeCallbacksAndMessages(null);
        setText(items[currentIndex++]);
        handler.sendEmptyMessageDelayed(0, delayTime);
    }

    private fun setText(item: SwitcherItem) {
        // getNextView returns the hidden one of the two factory-made children, so it is filled
        // here before showNext brings it in.
        val avatarView = (getNextView() as ViewGroup).findViewById<ImageView>(ViewIds.iv_avatar)
        val labelView = (getNextView() as ViewGroup).findViewById<MentionEmojiTextView>(ViewIds.tv_label)

        avatarView.loadAvatar(item.avatar)
        labelView.text = item.content

        showNext()
    }

    companion object {
        class SwitcherHandler(view: SwitcherView) : Handler() {
            val viewRef = WeakReference(view);
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val switcherView = viewRef.get();
                switcherView?.showNextItem();
            }
        }


        private fun createItemView(context: Context): View {
            return LayoutInflater.from(context).inflate(R.layout.layout_scroll_item, null)
        }
    }



    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            view?.also { viewCache[id] = it }
        }
        return view
    }
}
