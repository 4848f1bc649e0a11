/*
 * Displays the user's AI point balance and opens the bonus payment page on a single click. The
 * caller either passes the points directly or passes null to make the view fetch them from the
 * user profile endpoint. Both paths format the value with the coin formatter and write it into the
 * tv_coin text.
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
import app.pay.cash.AmountFormatter
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 用户积分
 */
class UserPointView : FrameLayout {
    constructor(context: Context) : super(context) {
        addView(inflate(context, R.layout.layout_user_point, null))
        setOnSingleClickListener { Routers.openPayBonusPage(context) }
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        addView(inflate(context, R.layout.layout_user_point, null))
        setOnSingleClickListener { Routers.openPayBonusPage(context) }
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        addView(inflate(context, R.layout.layout_user_point, null))
        setOnSingleClickListener { Routers.openPayBonusPage(context) }
    }

    // 以下展示相关
    fun showPoints(points: Int?) {
        // The Int is widened to Long because the shared formatter is given a Long amount.
        if (points != null) {
            findCachedView<TextView?>(R.id.tv_coin)?.text =
                AmountFormatter.formatCoinAmount(points.toLong())
        } else {
            // A null argument triggers the network path. A failed call, or an unsuccessful or
            // empty response, leaves the previous text unchanged.
            CoroutineScope(Dispatchers.Main).launch {
                runCatching {
                    RequestManager.getInstance().apiService
                        .getUserProfile()
                        .dataConvert()
                }.onSuccess {
                    if (it.isSuccess && it.result != null) {
                        findCachedView<TextView?>(R.id.tv_coin)?.text =
                            AmountFormatter.formatCoinAmount(it.result!!.aiPoint.toLong())
                    }
                }
            }
        }
    }

    val viewCache = mutableMapOf<Int, View>()
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * A hit skips findViewById, and a miss stores only non-null results. The unchecked cast
     * assumes each id always maps to the same view type.
     */
    fun <T : View?> findCachedView(@IdRes id: Int): T? {
        return viewCache[id] as T ?: findViewById<T?>(id)
            ?.apply { viewCache[id] = this }
    }
}
