/*
 * Full-screen activity that places one CashFragment, carrying the intent's extras as arguments, in
 * the fl_content container.
 */
package com.valtemex.melody.ui.pay.cash

import app.ui.base.BaseActivity2
import app.pay.cash.CashFragment
import com.valtemex.melody.R

class CashActivity : BaseActivity2() {
  private var fragment: CashFragment? = null

  override fun setLayoutId(): Int {
    return R.layout.activity_cash
  }

  override fun fullScreen(): Boolean {
    return true
  }

  override fun doInit() {
    super.doInit()
    setFitSystemForTheme(false)
    showFragment()
    setNavigationColor(resources.getColor(R.color.white_daynight))
  }

  fun showFragment() {
    val supportFragmentManager = supportFragmentManager
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    // A fragment already in the container, such as one restored after recreation, is reused before
    // a new one is created.
    if (fragment == null) {
      fragment = supportFragmentManager.findFragmentById(com.pelroza.space.R.id.fl_content) as? CashFragment
    }
    if (fragment == null) {
      fragment = CashFragment()
    }
    fragment?.arguments = intent.extras
    val fragment = fragment ?: return
    // Adds only when the container does not already hold this instance, so repeated calls do not
    // stack duplicates; commit runs either way.
    if (supportFragmentManager.findFragmentById(com.pelroza.space.R.id.fl_content) !== fragment) {
      fragmentTransaction.add(com.pelroza.space.R.id.fl_content, fragment)
    }
    fragmentTransaction.commit()
  }
}
