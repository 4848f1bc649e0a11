package app.comment.input

import android.content.Context
import android.view.View
import com.valtemex.melody.weiget.ui.detail.PublicSortPopup
import f.v.b.b.b_2
import f.z.a.a.b

object SortPopupHelper {

    /**
     * Shows the sort popup anchored to view with curType preselected. The chosen code goes to
     * onPostSortClick.
     */
    fun showSortPopup( context: Context, view: View, curType:Int, onPostSortClick: (Int) -> Unit) {
        b_2(context).E(view)
                .l0(-b.c(20))
                .m0(b.c(2))
                .P(false)
                .R(false)
                .r(PublicSortPopup(context,curType) { sort ->
                    onPostSortClick?.invoke(sort)
                })
                .O()
    }



}
