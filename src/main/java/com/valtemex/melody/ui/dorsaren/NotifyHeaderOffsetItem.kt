/*
 * Notifies a data row shifted past headers: position 3 with one header notifies 4.
 */
package com.valtemex.melody.ui.dorsaren

fun notifyHeaderOffsetItem(adapter: DetailSzonePostAdapter, position: Int) {
  adapter.notifyItemChanged(position+adapter.headerLayoutCount)
}
