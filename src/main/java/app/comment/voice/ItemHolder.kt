/*
 * RecyclerView ViewHolder that keeps its root view publicly accessible.
 */
package app.comment.voice

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemHolder(
    val rootView: View
): RecyclerView.ViewHolder(rootView)
