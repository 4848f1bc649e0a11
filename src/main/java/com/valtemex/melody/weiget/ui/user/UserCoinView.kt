/*
 * Displays the user's coin balance and opens the cash screen on a single click. Each constructor
 * subscribes to the purchase-success event, which calls updateCoin to fetch the balance from the
 * server. showCoin instead shows a value the caller already has. Both paths write the formatted
 * amount into the tv_coin text, found through an id-to-view cache.
 */
package com.valtemex.melody.weiget.ui.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.RequestManager
import app.ui.base.BaseActivity2
import app.pay.cash.AmountFormatter
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 用户金币
 */
class UserCoinView : FrameLayout {
    constructor(context: Context) : super(context) {
        addView(inflate(context, R.layout.layout_user_coin, null))
        setOnSingleClickListener { Routers.toCashActivity(context) }

        // The context must be a BaseActivity2 or this cast throws. The observer follows the
        // activity's lifecycle and refetches the coin after each purchase-success event.
        // runCatching swallows any error from updateCoin.
        LiveEventBus.get().with("KEY_PAY_BUY_COIN_SUCCESS")
            .observe(context as BaseActivity2) {
                runCatching { updateCoin() }
            }
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        addView(inflate(context, R.layout.layout_user_coin, null))
        setOnSingleClickListener { Routers.toCashActivity(context) }

        // This is the same subscription as in the first constructor, so the cast to BaseActivity2
        // applies here too.
        LiveEventBus.get().with("KEY_PAY_BUY_COIN_SUCCESS")
            .observe(context as BaseActivity2) {
                runCatching { updateCoin() }
            }
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        addView(inflate(context, R.layout.layout_user_coin, null))
        setOnSingleClickListener { Routers.toCashActivity(context) }

        LiveEventBus.get().with("KEY_PAY_BUY_COIN_SUCCESS")
            .observe(context as BaseActivity2) {
                runCatching { updateCoin() }
            }
    }

    /**
     * 从服务端获取金币并显示
     */
    fun updateCoin() {
        // Each call starts a new coroutine on the main dispatcher. runCatching turns a thrown
        // request error into a failure that is ignored. The text changes only when the response
        // reports success with a non-null result.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                RequestManager.getInstance().apiService
                    .postGetUserCoin()
                    .dataConvert()
            }.onSuccess {
                if (it.isSuccess && it.result != null) {
                    findCachedView<TextView?>(R.id.tv_coin)?.text =
                        AmountFormatter.formatCoinAmount(it.result!!.coin)
                }
            }
        }
    }

    /**
     * 绑定数据
     */
    fun showCoin(value: Long) {
        // Unlike updateCoin, this makes no request and updates the text synchronously.
        findCachedView<TextView?>(R.id.tv_coin)?.text = AmountFormatter.formatCoinAmount(value)
    }

    val viewCache = mutableMapOf<Int, View>()
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Cached views are cast to T unchecked. clearViewCache drops the held references, so the next
     * lookup searches the hierarchy again.
     */
    fun <T : View?> findCachedView(@IdRes id: Int): T? {
        return viewCache[id] as T ?: findViewById<T?>(id)
            ?.apply { viewCache[id] = this }
    }
}
