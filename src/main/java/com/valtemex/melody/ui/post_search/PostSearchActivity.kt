/*
 * Shows one PostSearchFragment full screen and passes it the launching intent's extras unchanged
 * as its arguments.
 */
package com.valtemex.melody.ui.post_search

import android.annotation.SuppressLint
import app.postsearch.PostSearchFragment
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import com.pelroza.space.R.id
import com.valtemex.melody.R

class PostSearchActivity :BaseActivity2() {
    private var currentFragment: BaseFragment? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_post_search
    }

    override fun fullScreen(): Boolean {
        return true
    }

    @SuppressLint("CommitTransaction")
    private fun showSearchFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // The fragment is created only once per activity instance, and a later call replaces the
        // same object into fl_content again.
        if(currentFragment == null){
            currentFragment = PostSearchFragment()
        }
        // extras may be null, and then the fragment gets no arguments.
        val extras = intent.extras
        currentFragment?.arguments = extras
        currentFragment?.let {
            transaction.replace(id.fl_content, it)
            transaction.commit()
        }
    }

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false);
        showSearchFragment()
    }

}
