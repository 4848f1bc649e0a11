package app.comment.input

import android.view.View

/**
 * 空视图点击监听器 Lambda
 */
val EmptyViewClickListener: (View) -> Unit = {  }
