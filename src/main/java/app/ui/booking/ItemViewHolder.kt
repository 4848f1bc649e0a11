/*
 * Holds a page view for RecyclerView-based adapters and exposes it as view.
 */
package app.ui.booking

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view)
