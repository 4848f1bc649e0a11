/*
 * Hosts a notification detail screen whose content fragment is chosen at runtime from a class name
 * passed in the intent, with an optional title and an optional clear button. doInit positions the
 * title bar, reads the extras into the public fields, then reuses a restored fragment or
 * instantiates a new one. Tapping clear starts a chain: clearAllMsg checks for stored
 * notifications off the main thread, showConfirm asks the user and deletes the group remotely, and
 * deleteAllLocalNotification removes local rows and reloads the list.
 */
package com.valtemex.melody.ui.home.notification

import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.api.IntentKeys
import app.home.viewmodel.NotificationViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.ui.dialog2.ConfirmCenterDialog
import app.home.notification.NotificationDetailListFragment
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationDetailActivity : BaseActivity2() {

    override fun setLayoutId(): Int = R.layout.activity_notification_detail_list

    override fun fullScreen(): Boolean = true

    override fun doInit() {
        super.doInit()

        setFitSystemForTheme(false)
        window.statusBarColor = Color.WHITE

        val statusHeight = StatusBarCompat.getStatusBarHeight(this)

        (findViewById<ConstraintLayout>(R.id.title_content).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            statusHeight

        findViewById<View>(R.id.iv_back).setOnSingleClickListener {
            finish()
        }

        val intent = intent
        // These fields must be filled before createFragment runs, since it reads fragmentClass.
        showTitle = intent.getBooleanExtra(IntentKeys.showTitle, false)
        pageTitle = intent.getStringExtra(IntentKeys.TITLE_KEY).orEmpty()

        fragmentClass = intent.getStringExtra(IntentKeys.fragmentClass).orEmpty()

        if (!showTitle) {
            findViewById<View>(R.id.tv_title).isVisible = false
        } else {
            findViewById<View>(R.id.tv_title).isVisible = true
        }
        findViewById<TextView>(R.id.tv_title).text = pageTitle

        // After a configuration change the fragment manager already holds the fragment in
        // fl_content; reusing it keeps a second copy from being added.
        val restored = supportFragmentManager.findFragmentById(com.pelroza.space.R.id.fl_content) as? BaseFragment
        fragment = restored ?: createFragment()
        if (fragment == null) {
            finish()
        }

        fragment?.let {
            // The fragment receives all of the activity's extras as its arguments, so keys such as
            // KEY_GROUP_ID reach it unchanged.
            it.arguments = this.intent.extras
            if (it !== restored) supportFragmentManager.beginTransaction()
                .add(com.pelroza.space.R.id.fl_content, it)
                .commit()

            findViewById<ImageView>(R.id.iv_clear).setOnSingleClickListener {
                this@NotificationDetailActivity.intent?.let {
                    // A missing group id extra becomes 0.
                    clearAllMsg(it.getLongExtra("KEY_GROUP_ID", 0L))
                }
            }

            // The clear button is shown only when the canClear extra is true and defaults to
            // hidden.
            findViewById<ImageView>(R.id.iv_clear).isVisible =
                this@NotificationDetailActivity.intent.getBooleanExtra(
                    IntentKeys.canClear, false
                )
        }
    }

    private fun showConfirm(groupId: Long) {
        ConfirmCenterDialog().apply {
            title = this@NotificationDetailActivity.getString(R.string.sure_to_clear)
            topicName = this@NotificationDetailActivity.getString(R.string.sure_to_clear_desc)
            onResult = {
                if (it) {
                    CoroutineScope(Dispatchers.Main).launch {
                        // The local rows, toast and event post follow only a successful remote
                        // delete; on failure only the error toast appears.
                        val result = viewModel.deleteAllNotification(groupId)
                        if (result.isSuccess) {
                            deleteAllLocalNotification(groupId)
                            this@NotificationDetailActivity.showToast(
                                this@NotificationDetailActivity.getString(
                                    R.string.delete_success
                                )
                            )
                            // Posting on the all_notification channel lets any listeners for that
                            // key refresh after the group is cleared.
                            LiveEventBus.get().with("all_notification").post()
                        } else {
                            this@NotificationDetailActivity.showErrorToast(result.exception)
                        }
                    }
                }
            }
        }.showNow(supportFragmentManager, "")
    }

    private fun clearAllMsg(groupId: Long) {
        Log.i("TAG", "clearAllMsg: groupId=$groupId")
        // The last-id lookup runs on IO, and each branch switches back to Main because toasts and
        // dialogs need the UI thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val lastId = viewModel.getLastIdOfGroup(groupId)
            // A last id of 0 is treated as an empty group, so the user gets a toast instead of the
            // confirmation dialog.
            if (lastId == 0L) {
                launch(Dispatchers.Main) {
                    showToast(getString(R.string.no_notification_clear))
                }
            } else {
                launch(Dispatchers.Main) {
                    showConfirm(groupId)
                }
            }

        }
    }

    var showTitle = false
    var pageTitle: String = ""
    var fragmentClass: String = ""
    private fun createFragment(): BaseFragment? {
        return try {
            // The named class must extend BaseFragment and have a no-argument constructor; any
            // throwable here, including a class that cannot be found, yields null.
            classLoader.loadClass(fragmentClass).newInstance() as BaseFragment
        } catch (th: Throwable) {
            null
        }
    }

    var fragment: BaseFragment? = null

    // Falls back to creating the view model directly if the provider-backed lazy cannot be set up
    val viewModel: NotificationViewModel by runCatching {
        lazy { ViewModelProvider(this).get(NotificationViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { NotificationViewModel::class.java.newInstance() }
    }

    private fun deleteAllLocalNotification(groupId: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            val db = MainApplication.instance.database2
            db.notificationDao().deleteGroup(groupId)
        }

        (fragment as? NotificationDetailListFragment)?.clearAndReload()
    }

}
