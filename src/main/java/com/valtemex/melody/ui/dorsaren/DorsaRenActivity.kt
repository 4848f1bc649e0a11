/*
 * Shows one space page as a bottom sheet, placing a fragment in fl_content that is picked from six
 * classes. The choice depends on the belvaNia and aiSpace intent flags and on whether the intent's
 * room id equals the current user's spaceId. The chosen fragment gets a copy of the intent extras
 * and is kept in contentFragment, so finish() can report stay time and first post through it. The
 * translationAnim extra is read in onCreate for the enter transition and again in doInit as
 * needAnim. When needAnim is false, a loading overlay is shown, and back or
 * finish-after-transition first routes home, but neither acts while that overlay is loading.
 */
package com.valtemex.melody.ui.dorsaren

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.ui.pzone.FirstEnterAnim
import app.api.IntentKeys
import app.scheme.SchemeRouter
import app.comment.input.MeSpaceAiFragment
import app.comment.input.BelvaNiaAiFragment
import app.comment.input.BelvaNiaFragment
import app.comment.input.BelvaNiaMeFragment
import app.comment.input.SzoneFragment
import app.comment.input.SzoneMeFragment
import app.ui.base.BaseBottomSheetActivity
import com.gyf.immersionbar.ImmersionBar

class DorsaRenActivity : BaseBottomSheetActivity() {

    /**
     * Filled in onCreate from roomIdAlt before super.onCreate runs; stays 0 when the extra is
     * absent.
     */
    var zoneId: Long = 0L
    /**
     * Set in doInit with a default of true, so only an explicit false selects the
     * overlay-and-go-home behaviour.
     */
    var needAnim: Boolean = false

    /**
     * Assigned inside whichever apply block runs, so every branch of doInit leaves it pointing at
     * the fragment that was added.
     */
    var contentFragment: SzoneFragment? = null

    override fun getTitleText(): String {
        return "DorsaRenActivity"
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_appointment
    }

    override fun doInit() {
        super.doInit()
        // The link that opened this space is no longer pending (else the next home's discovery tab opens it again).
        SchemeRouter.setLastUri(null)
        val fm = supportFragmentManager
        val fragmentTransaction = fm.beginTransaction()
        // With the extra missing this is 0, and the own-space branch is then taken only if the
        // current user's spaceId is also 0.
        val spaceId = intent.getLongExtra(IntentKeys.roomIdAlt, 0L)
        val belvaNia = intent.getBooleanExtra(IntentKeys.belvaNia, false)
        val isAi = intent.getBooleanExtra(IntentKeys.aiSpace, false)
        Log.i("TAG", "doInit: $belvaNia")
        Log.i("TAG", "doInit: isAi:$isAi")
        // Copying the extras lets the putBoolean and putLong calls below change the fragment's
        // arguments without touching the intent's own extras.
        val bundle = Bundle(intent.extras);
        // Routing table: belvaNia false gives SzoneMeFragment or SzoneFragment; belvaNia true with
        // isAi gives MeSpaceAiFragment or BelvaNiaAiFragment; belvaNia true without isAi gives
        // BelvaNiaMeFragment or BelvaNiaFragment. In each pair, the first is the own-space
        // fragment.
        if (!belvaNia) {
            val spaceFragment: SzoneFragment
            if (spaceId == AccountManager.getCurrentUserInfo().spaceId) {
                //是自己
                spaceFragment = SzoneMeFragment().apply {
                    contentFragment = this
                    arguments = bundle
                    arguments?.putBoolean("key_need_ob_red", false)
                    arguments?.putBoolean(IntentKeys.hasRefresh, false)
                    arguments?.putBoolean(IntentKeys.hasBottom, false)
                    // Writes 0 when the intent carries no spaceQueryTime, overriding nothing else
                    // in the copied bundle.
                    arguments?.putLong(IntentKeys.spaceQueryTime, intent?.getLongExtra(IntentKeys.spaceQueryTime, 0L) ?: 0L)
                }
            } else {
                spaceFragment = SzoneFragment().apply {
                    contentFragment = this
                    arguments = bundle
                }
            }
            // The container id comes from the com.pelroza.space resource class, not this module's
            // R.
            fragmentTransaction.replace(com.pelroza.space.R.id.fl_content, spaceFragment)
            fragmentTransaction.commit()
        } else {
            if (isAi) {
                val spaceFragment: SzoneFragment
                if (spaceId == AccountManager.getCurrentUserInfo().spaceId) {
                    //是自己
                    spaceFragment = MeSpaceAiFragment().apply {
                        contentFragment = this
                        arguments = bundle
                        arguments?.putBoolean("key_need_ob_red", false)
                        arguments?.putBoolean(IntentKeys.hasRefresh, false)
                        arguments?.putBoolean(IntentKeys.hasBottom, false)
                        arguments?.putLong(IntentKeys.spaceQueryTime, intent?.getLongExtra(IntentKeys.spaceQueryTime, 0L) ?: 0L)
                    }
                } else {
                    spaceFragment = BelvaNiaAiFragment().apply {
                        contentFragment = this
                        arguments = bundle
                        arguments?.putBoolean("key_need_ob_red", false)
                        arguments?.putBoolean(IntentKeys.hasRefresh, false)
                        arguments?.putBoolean(IntentKeys.hasBottom, false)
                        arguments?.putLong(IntentKeys.spaceQueryTime, intent?.getLongExtra(IntentKeys.spaceQueryTime, 0L) ?: 0L)
                    }
                }
                fragmentTransaction.replace(com.pelroza.space.R.id.fl_content, spaceFragment)
                fragmentTransaction.commit()
            } else {
                val spaceFragment: SzoneFragment
                if (spaceId == AccountManager.getCurrentUserInfo().spaceId) {
                    //是自己
                    spaceFragment = BelvaNiaMeFragment().apply {
                        contentFragment = this
                        arguments = bundle
                        arguments?.putBoolean("key_need_ob_red", false)
                        arguments?.putBoolean(IntentKeys.hasRefresh, false)
                        arguments?.putBoolean(IntentKeys.hasBottom, false)
                        arguments?.putLong(IntentKeys.spaceQueryTime, intent?.getLongExtra(IntentKeys.spaceQueryTime, 0L) ?: 0L)
                    }
                } else {
                    spaceFragment = BelvaNiaFragment().apply {
                        contentFragment = this
                        arguments = bundle
                    }
                }
                fragmentTransaction.replace(com.pelroza.space.R.id.fl_content, spaceFragment)
                fragmentTransaction.commit()
            }

        }

        // A peek height equal to the screen height makes the sheet open at full height instead of
        // partly.
        behavior.setPeekHeight(DisplayUtil.getScreenHeight(this))

        // Same key and default as the read in onCreate, so the enter transition and needAnim
        // agree.
        needAnim = intent.getBooleanExtra(IntentKeys.translationAnim, true)

        Log.e("keke", "doInit: isNeedAnim=$needAnim")

        if (!needAnim) {
            // The observer is bound to this activity's lifecycle and is registered before
            // startLoading, so a SHOW_CREATE_TRANSITION event stops the overlay.
            LiveEventBus.get().with("SHOW_CREATE_TRANSITION").observe(this) {
                findViewById<FirstEnterAnim>(R.id.fea).stopLoading()
            }
            findViewById<FirstEnterAnim>(R.id.fea).startLoading()
            initImmersionBar(Color.WHITE)
            StatusBarCompat.setStatusBarColor(this, Color.WHITE)
        } else {
            findViewById<FirstEnterAnim>(R.id.fea).visibility = View.GONE
        }
    }

    /**
     * Tracking runs after super.finish() and is skipped if no fragment was stored; the pending
     * transition set afterwards supplies the exit animation.
     */
    override fun finish() {
        super.finish()
        contentFragment?.trackStayTime()
        contentFragment?.trackFirstPost()

        overridePendingTransition(R.anim.detail_no_anim, R.anim.detail_anim_out)
    }

    override fun finishAfterTransition() {
        // While the overlay reports loading, this returns early without finishing, and any home
        // routing is skipped too.
        if (findViewById<FirstEnterAnim>(R.id.fea).loading) {
            return
        }

        if (!needAnim) {
            // Home is opened before the base finish, only in the mode without the translation
            // animation.
            Routers.toHome(this)
        }
        super.finishAfterTransition()

    }

    /**
     * Same guard and home routing as finishAfterTransition, applied to the back press.
     */
    override fun onBackPressed() {
        if (findViewById<FirstEnterAnim>(R.id.fea).loading) {
            return
        }

        if (!needAnim) {
            Routers.toHome(this)
        }

        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the enter transition is chosen before base initialisation;
        // passing 0, 0 means no animation.
        val isNeedAnim = intent.getBooleanExtra(IntentKeys.translationAnim, true)
        zoneId = intent.getLongExtra(IntentKeys.roomIdAlt, 0)

        Log.e("keke", "onCreate: szoneId = $zoneId")

        if (isNeedAnim) {
            overridePendingTransition(R.anim.detail_anim_in, R.anim.detail_no_anim)
        } else {
            overridePendingTransition(0, 0)
        }
        super.onCreate(savedInstanceState)
    }

    override fun fullScreen(): Boolean {
        return true
    }

    /**
     * Used with white on the no-animation path, together with StatusBarCompat, to colour the
     * status bar.
     */
    fun initImmersionBar(statusBarColor: Int) {
        val mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarColorInt(statusBarColor)
        mImmersionBar.init()
    }

    /** 底部导航栏随空间按钮色 */
    fun setBtnColor(btnColor: Int) {
        ImmersionBar.with(this).navigationBarColorInt(btnColor).init()
    }

    override fun openClipboardDetect(): Boolean {
        return true
    }
}
