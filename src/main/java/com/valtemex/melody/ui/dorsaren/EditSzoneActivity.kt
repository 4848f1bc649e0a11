/*
 * Hosts an EditPzoneFragment given the intent's extras and routes activity results and back
 * presses to it.
 */
package com.valtemex.melody.ui.dorsaren

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.base.BaseActivity2
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.R

class EditSzoneActivity : BaseActivity2() {
    override fun setLayoutId(): Int {
        return R.layout.activity_edit_pzone_room
    }

    override fun getTitleText(): String {
        return "CreateSzoneActivity"
    }

    override fun getMarginHeight(): Int {
        return 0
    }

    /**
     * Uses replace so the container holds only this fragment; storing it in fragment is what lets
     * onActivityResult and onBackPressed reach it.
     */
    override fun doInit() {

        val f = EditPzoneFragment().apply {
            arguments = intent.extras
        }
        fragment = f
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.cl_fragment_content, f)
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results after base handling; while fragment is null nothing is forwarded.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutParams = LayoutInflater.from(this).inflate(R.layout.activity_base, null).findViewById<FrameLayout>(R.id.root).layoutParams
        (layoutParams as ViewGroup.MarginLayoutParams).topMargin = DEFAULT_MARGIN
    }

    companion object {
        const val DEFAULT_MARGIN = 0
    }

    override fun onBackPressed() {
        // Does not call super, so back never finishes the activity here; closing is left to the
        // fragment, and with no fragment back does nothing.
        fragment?.onCloseRequested()
    }

    var fragment: EditPzoneFragment? = null
}
