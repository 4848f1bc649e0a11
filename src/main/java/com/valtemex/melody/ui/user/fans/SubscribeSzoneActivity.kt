/*
 * Shows a subscription list titled from a string resource on a transparent title bar, fits night
 * mode, and hosts SzoneUserFansFragment in the content container.
 */
package com.valtemex.melody.ui.user.fans

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.base.BaseActivity2
import app.fans.SzoneUserFansFragment
import com.valtemex.melody.R
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.TitleBar

class SubscribeSzoneActivity : BaseActivity2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fit-system is switched off here, unlike the other list screens in this package.
        setFitSystemForTheme(false)
        findViewById<TitleBar>(R.id.title_bar).setTitle(StringManifest.toXmlString(R.string.my_own_sub))
        findViewById<TitleBar>(R.id.title_bar).setBackGroundColor(Color.TRANSPARENT)
        fitNightMode()
        val transaction = supportFragmentManager.beginTransaction()

        var fragment: Fragment = SzoneUserFansFragment()
        // The fragment gets the launching intent's whole extras bundle as its arguments, so it
        // reads whatever keys the caller put there, and this may be null.
        fragment.arguments = intent.extras
        transaction.replace(R.id.content, fragment)

        transaction.commit()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_common_sub
    }

    override fun getTitleText(): String {
        return "SubscribeSzoneActivity"
    }

    override fun fullScreen(): Boolean {
        return true
    }
}
