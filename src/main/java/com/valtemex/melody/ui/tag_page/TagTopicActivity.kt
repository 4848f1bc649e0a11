/*
 * Shows a TagTopicFragment full screen with the intent's extras as its arguments, and tints the
 * navigation bar with a color derived from the IntentKeys.mainColor extra.
 */
package com.valtemex.melody.ui.tag_page

import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.space.tagdel.TagTopicFragment
import com.valtemex.melody.R
import com.valtemex.melody.utils.BitmapUtil
import com.gyf.immersionbar.ImmersionBar

class TagTopicActivity : BaseActivity2() {
    override fun setLayoutId(): Int = R.layout.activity_tag_page

    private var topicId: Int? = null
    override fun fullScreen(): Boolean = true
    var topicFragment: TagTopicFragment? = null

    override fun doInit() {
        // Read before super.doInit. A missing extra yields 0, so topicId is never null here and
        // the let block below always runs.
        topicId = intent.getIntExtra(IntentKeys.mainColor, 0)
        super.doInit()
        addTopicFragment()
        ImmersionBar.with(this).run {
            topicId?.let {
                navigationBarColorInt(BitmapUtil.genAppointmentListColor(it))
            }
            init()
        }
    }

    private fun addTopicFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val topicFragment = TagTopicFragment()
        // Stored in the field so the fragment can be reached from outside; the local name shadows
        // the field within this method.
        this.topicFragment = topicFragment
        topicFragment.arguments = intent.extras
        transaction.replace(com.pelroza.space.R.id.fl_content, topicFragment)
        transaction.commit()
    }
}
