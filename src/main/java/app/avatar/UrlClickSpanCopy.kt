/*
 * Works the same as UrlClickSpan: a tap passes url and title to CommonUtil.openUrl, and the span
 * is drawn purple without an underline.
 */
package app.avatar

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.CommonUtil

class UrlClickSpanCopy(val context: Context, val url: String, val title: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        CommonUtil.openUrl(context, url, title)
    }

    override fun updateDrawState(ds: TextPaint) {
        // This runs before the custom styling because ClickableSpan's own styling would otherwise
        // override the color and underline set below.
        super.updateDrawState(ds)
        ds.color =
            MainApplication.getInstance().resources.getColor(R.color.main_color_purple_694bff)
        ds.setUnderlineText(false)
    }
}
