/*
 * Shared single-instance callback that accepts a String and ignores it.
 */
package com.valtemex.melody.ui.dorsaren

object NoOpStringConsumer : (String) -> Unit {
  override fun invoke(p1: String) {
  }

}
