/*
 * Shows PublicSortPopup anchored to a view, starting on the current sort type, and passes the type
 * the user picks to the callback.
 */
package app.comment.input

import android.content.Context
import android.view.View
import com.valtemex.melody.weiget.ui.detail.PublicSortPopup
import com.lxj.xpopup.XPopup
import com.valtemex.melody.utils.DimenUtil

object SortPopupHelper {

    fun showSortPopup( context: Context, view: View, curType:Int, onPostSortClick: (Int) -> Unit) {
        // Offsets the popup 20dp to the left and 2dp down from the anchor, with no dimmed
        // background or status-bar shadow.
        XPopup.Builder(context).atView(view)
                .offsetX(-DimenUtil.dpToPx(20))
                .offsetY(DimenUtil.dpToPx(2))
                .hasShadowBg(false)
                .hasStatusBarShadow(false)
                .asCustom(PublicSortPopup(context,curType) { sort ->
                    onPostSortClick?.invoke(sort)
                })
                .show()
    }



}
