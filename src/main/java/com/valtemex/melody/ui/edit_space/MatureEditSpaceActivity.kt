/*
 * Hosts an editor for a space's decorations, loads the editing fragment and turns pending edits
 * into an update request. The pending values in SpaceDecorState are compared with the current
 * values to build a change set. If the change set has items the user doesn't own, it is routed
 * through a confirm dialog or a top-up dialog, and otherwise sent straight to SilentZoneViewModel.
 * The observer on szoneUpdateResult then finishes the activity or folds the pending values into
 * the current ones. finishOnSuccess carries the choice between those two outcomes from the
 * triggering click into that observer.
 */
package com.valtemex.melody.ui.edit_space

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.space.decor.SpaceDecorState
import app.edit.preview.EditSpaceFragment
import app.space.bottom.SpaceBottomFragment
import app.ui.base.BaseActivity2
import app.ui.dialog2.ConfirmCenterDialog
import app.pay.cash.CashBottomDialog
import app.api.IntentKeys
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.requestbody.UpdateItemBody
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog

class MatureEditSpaceActivity : BaseActivity2() {


    /**
     * Read once from the intent in doInit. It is passed unchanged as the target id of every update
     * request; 0 when the extra is missing.
     */
    private var spaceId = 0L;

    /**
     * Taken from the spaceType extra with a default of 1. Within this class it is only stored.
     */
    private var editMode = 1;

    /**
     * Holds two sets of fields: current values and pending edits. The comparisons in
     * requestSaveChanges and showSaveDialog and the copy in resetEditState all read both sets.
     */
    var editViewModel: SpaceDecorState? = null

    var saveViewModel: SilentZoneViewModel? = null

    var contentFragment : EditSpaceFragment? = null

    /**
     * Set to true by both back paths and to false by the save button. The update observer reads it
     * to either finish the activity or stay open with a reset edit state.
     */
    var finishOnSuccess: Boolean = false

    override fun setLayoutId(): Int = R.layout.activity_mature_edit

    @SuppressLint("CommitTransaction")
    override fun doInit() {
        super.doInit()

        setFitSystemForTheme(true)
        fitNightMode()

        // Both view models are fetched before initObserver runs, because the observer attaches to
        // saveViewModel through a safe call and would silently attach nothing if it were still
        // null.
        editViewModel = ViewModelProvider(this)
            .get<SpaceDecorState>(SpaceDecorState::class.java)

        saveViewModel = ViewModelProvider(this)
            .get<SilentZoneViewModel>(SilentZoneViewModel::class.java)

        val id = intent.getLongExtra(IntentKeys.id, 0)
        this.spaceId = id

        editMode = intent.getIntExtra(IntentKeys.spaceType, 1)
        initObserver()

        val supportFragmentManager = supportFragmentManager
        val beginTransaction = supportFragmentManager.beginTransaction()

        // The activity's own intent extras become the fragment's arguments, so the fragment
        // receives the same id and type keys read above.
        contentFragment = EditSpaceFragment()
        contentFragment?.let {
            val bundle = intent.extras
            it.arguments = bundle
        }

        contentFragment?.let {
            beginTransaction
                .replace(
                    com.pelroza.space.R.id.fl_content, it)
            // The fragment is placed in the container that the layout from setLayoutId must
            // supply.
            beginTransaction.commit()
        }

        // Listeners are set last, after the layout and the fragment transaction are in place.
        setListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results arrive at the activity first and are forwarded, so requests started from inside
        // contentFragment still reach it.
        contentFragment?.onActivityResult(requestCode, resultCode,data)
    }

    override fun getTitleText(): String {
        return "MatureEditSzoneActivity";
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // The hardware back key takes the same path as the back icon: ask about unsaved edits, and
        // close once a save succeeds.
        finishOnSuccess = true
        showSaveDialog()
    }

    private fun setListeners() {

        // The save button starts dimmed. Only its alpha changes here, so it stays clickable while
        // dimmed.
        findViewById<TextView>(R.id.tv_save).alpha = 0.5f

        findViewById<TextView>(R.id.tv_save).setOnSingleClickListener {
            finishOnSuccess = false
            requestEditDesc()
        }
        findViewById<ImageView>(R.id.iv_back).setOnSingleClickListener {
            finishOnSuccess = true
            showSaveDialog()
        }
    }

    private fun initObserver() {
        // On success, three refresh events are posted before the finish-or-reset branch. Listeners
        // elsewhere can therefore reload even when this screen closes 500 ms later. On failure the
        // exception goes to an error toast and the pending edits are kept, so the user can retry.
        saveViewModel?.szoneUpdateResult?.observe(this) {
            val result = (it as WrapResult)
            this.hideLoading()
            if (result.isSuccess) {
                Log.e("lulu", "initObserver: 看看结束的请求")
                // 发送刷新
                LiveEventBus.get().with("refresh_szone_info").post();
                LiveEventBus.get().with("refresh_user_profile").post();
                LiveEventBus.get().with("refresh_szone_list").post();
                if (finishOnSuccess) {
                    Handler(Looper.getMainLooper()).postDelayed({ finish() }, 500)
                } else {
                    resetEditState()
                }
                this.showToast("保存成功～！")
            } else {
                this.showErrorToast(result.exception)
            }
        }
    }

    /**
     * Promotes each pending edit that is non-empty or non-null into its paired current field, then
     * clears all pending fields. After this, a second save with no new edits fails every
     * comparison in requestSaveChanges and shows the nothing-changed toast.
     */
    private fun resetEditState() {

        if (!editViewModel?.spaceSlogan.isNullOrEmpty()) {
            editViewModel?.spaceName = editViewModel?.spaceSlogan
        }
        if (!editViewModel?.footerText.isNullOrEmpty()) {
            editViewModel?.bgPicUrl = editViewModel?.footerText
        }
        // A null colorValue is skipped by the let, so styleId keeps its old value.
        editViewModel?.colorValue?.let {
            editViewModel?.styleId = it
        }

        if (!editViewModel?.shareUrl.isNullOrEmpty()) {
            editViewModel?.customText = editViewModel?.shareUrl
        }

        if (editViewModel?.petDeco != null) {
            editViewModel?.effectDeco = editViewModel?.petDeco
        }
        if (editViewModel?.bubbleDeco != null) {
            editViewModel?.avatarDeco = editViewModel?.bubbleDeco
        }
        if (editViewModel?.backgroundDeco != null) {
            editViewModel?.cardDeco = editViewModel?.backgroundDeco
        }
        if (editViewModel?.frameDeco != null) {
            editViewModel?.badgeDeco = editViewModel?.frameDeco
        }
        if (editViewModel?.footerDeco != null) {
            editViewModel?.headerDeco = editViewModel?.footerDeco
        }
        if (editViewModel?.sidebarDeco != null) {
            editViewModel?.titleDeco = editViewModel?.sidebarDeco
        }
        if (editViewModel?.cornerDeco != null) {
            editViewModel?.ornamentDeco = editViewModel?.cornerDeco
        }
        if (editViewModel?.borderDeco != null) {
            editViewModel?.ribbonDeco = editViewModel?.borderDeco
        }
        if (editViewModel?.pendantDeco != null) {
            editViewModel?.stickerDeco = editViewModel?.pendantDeco
        }

        // The pending fields are cleared only after all the copies, because each copy reads the
        // pending value it is about to replace.
        editViewModel?.spaceSlogan = null
        editViewModel?.footerText = null
        editViewModel?.colorValue = null
        editViewModel?.shareUrl = null

        editViewModel?.petDeco = null
        editViewModel?.bubbleDeco = null
        editViewModel?.backgroundDeco = null
        editViewModel?.frameDeco = null
        editViewModel?.footerDeco = null
        editViewModel?.sidebarDeco = null
        editViewModel?.cornerDeco = null
        editViewModel?.borderDeco = null
        editViewModel?.pendantDeco = null
        dimSaveButton()

        // Only direct child fragments of contentFragment that are SpaceBottomFragment are
        // refreshed. Each one is flagged with applyWearing before refreshData, so it reloads in
        // that state.
        contentFragment?.fragments?.let {
            for (fragment in it) {
                if (fragment is SpaceBottomFragment) {
                    fragment.applyWearing = true
                    fragment.refreshData()
                }
            }
        }

    }

    private fun requestEditDesc() {

        // Trimming means a title made only of spaces counts as empty. The method stops with a
        // toast before any request is built.
        val name = editViewModel?.spaceTitle?.trim()
        if (name.isNullOrEmpty()) {
            TrendLog.e("Create", "用户修改没填写title!!")
            this.showToast(getString(R.string.szone_topic_empty))
            return
        }

        Log.e("lulu", "requestEditDesc: 处理对应的编辑数据1")
        val desc = editViewModel?.spaceDescription?.trim()
        if (desc.isNullOrEmpty()) {
            TrendLog.e("Create", "用户修改没填写desc!!")
            this.showToast(getString(R.string.szone_desc_empty))
            return
        }
        Log.e("lulu", "requestEditDesc: 处理对应的编辑数据2")

        Log.e("lulu", "initObserver: 开始进行请求")
        requestSaveChanges()

    }

    /**
     * 保存修改的数据
     */
    private fun submitEdit(
        slogan: String?,
        footer: String?,
        style: Int?,
        custom: String?,
        items: List<UpdateItemBody>,
        coin: Int
    ) {
        // The cost counts only unowned items, so a change set of owned decorations or text-only
        // edits goes to the else branch and is sent at once. The balance test is strict: with a
        // balance of 30 and a cost of 30, the user sees the top-up dialog.
        if (coin > 0) {
            if (AccountManager.getCurrentUserInfo().account.coin > coin) {

                ConfirmCenterDialog().apply {
                    title = "有装扮需要购买"
                    topicName = "您总共需要支付${coin} 果实以获取已选择的装扮（默认装扮时效为1个月）"
                    onResult = { res: Boolean ->
                        if (res) {
                            // This request is sent only after the user confirms. Declining leaves
                            // all pending edits untouched.
                            saveViewModel?.updateSzoneItems(
                                spaceId,
                                slogan,
                                footer,
                                custom,
                                style,
                                coin,
                                items
                            )
                        }
                    }
                    showNow(supportFragmentManager, "")
                }


            } else {

                ConfirmCenterDialog().apply {
                    title = "果实不足"
                    topicName = "您需要购买果实才能进行装扮"
                    onResult = { res: Boolean ->
                        if (res) {

                            val coin = coin
                            CashBottomDialog().also {
                                // This is the shortfall passed to the payment dialog. For example,
                                // a cost of 30 with a balance of 12 gives 18. A missing account
                                // balance is treated as 0.
                                val balance = coin -
                                        (AccountManager.getCurrentUserInfo().account?.coin ?: 0L)
                                val bundle = Bundle()
                                bundle.putLong("KEY_PAY_BALANCE_DIFF", balance)
                                it.arguments = bundle
                                // Inside this callback, it is the new balance reported by the
                                // payment dialog, not the cost. The save runs only once that
                                // balance reaches the cost, so a top-up that is still short sends
                                // nothing.
                                it.onBalanceChanged = {
                                    Log.e(
                                        "lulu",
                                        "workingWithCoin: 当前具有的coin数量：$it / $coin"
                                    )
                                    if (it >= coin) {
                                        this@MatureEditSpaceActivity.showLoading()
                                        saveViewModel?.updateSzoneItems(
                                            spaceId,
                                            slogan,
                                            footer,
                                            custom,
                                            style,
                                            coin,
                                            items
                                        )
                                    }
                                }
                            }.showNow(supportFragmentManager, "")

                        }
                    }
                    showNow(supportFragmentManager, "")
                }

            }
        } else {
            showLoading()
            saveViewModel?.updateSzoneItems(spaceId, slogan, footer, custom, style, coin, items)
        }
    }

    /**
     * 进行保存修改
     */
    private fun requestSaveChanges() {
        // 规整有变动的数据
        val slogan =
            editViewModel?.spaceSlogan?.let { if (it != editViewModel?.spaceName) it else null }
        val footer =
            editViewModel?.footerText?.let { if (it != editViewModel?.bgPicUrl) it else null }
        val style =
            editViewModel?.colorValue?.let { if (it != editViewModel?.styleId) it else null }
        val custom =
            editViewModel?.shareUrl?.let { if (it != editViewModel?.customText) it else null }
        val effectDeco = editViewModel?.petDeco?.let {
            if (it != editViewModel?.effectDeco) it.toUpdateItem() else null
        }
        val avatarDeco = editViewModel?.bubbleDeco?.let {
            if (it != editViewModel?.avatarDeco) it.toUpdateItem() else null
        }
        // The card and badge decorations are compared by id, so two objects with the same id count
        // as unchanged even if other fields differ. The remaining decorations are compared with
        // equals.
        val cardDeco = editViewModel?.backgroundDeco?.let {
            if (it.id != editViewModel?.cardDeco?.id) it.toUpdateItem() else null
        }

        val badgeDeco = editViewModel?.frameDeco?.let {
            if (it.id != editViewModel?.badgeDeco?.id) it.toUpdateItem() else null
        }

        val headerDeco = editViewModel?.footerDeco?.let {
            if (it != editViewModel?.headerDeco) it.toUpdateItem() else null
        }
        val titleDeco = editViewModel?.sidebarDeco?.let {
            if (it != editViewModel?.titleDeco) it.toUpdateItem() else null
        }
        val ornamentDeco = editViewModel?.cornerDeco?.let {
            if (it != editViewModel?.ornamentDeco) it.toUpdateItem() else null
        }
        val ribbonDeco = editViewModel?.borderDeco?.let {
            if (it != editViewModel?.ribbonDeco) it.toUpdateItem() else null
        }
        val stickerDeco = editViewModel?.pendantDeco?.let {
            if (it != editViewModel?.stickerDeco) it.toUpdateItem() else null
        }

        // 记录需要的更新的模块信息
        val items = ArrayList<UpdateItemBody>()
        effectDeco?.let { items.add(it) }
        avatarDeco?.let { items.add(it) }
        cardDeco?.let { items.add(it) }

        badgeDeco?.let { items.add(it) }
        headerDeco?.let { items.add(it) }
        titleDeco?.let { items.add(it) }
        ornamentDeco?.let { items.add(it) }
        ribbonDeco?.let { items.add(it) }
        stickerDeco?.let { items.add(it) }

        // 空的数据就直接结束请求
        if (slogan == null && footer == null && style == null && custom == null && items.isEmpty()
        ) {
            this@MatureEditSpaceActivity.hideLoading()
            showToast("需要修改之后才可以保存")
            return
        }

        // 判断是否需要结算
        val coin = items.sumUnownedCoin()

        submitEdit(slogan, footer, style, custom, items, coin)
    }

    /**
     * 退出前确认是否保存修改，没有修改则直接关闭
     */
    private fun showSaveDialog() {
        // Repeats the change detection of requestSaveChanges to decide whether leaving needs a
        // prompt. It differs in two places: the badge and header decorations count only when
        // screenEffect or clickEffect is non-null. Unlike the save button path, it skips the title
        // and description checks.
        val slogan =
            editViewModel?.spaceSlogan?.let { if (it != editViewModel?.spaceName) it else null }
        val footer =
            editViewModel?.footerText?.let { if (it != editViewModel?.bgPicUrl) it else null }
        val style =
            editViewModel?.colorValue?.let { if (it != editViewModel?.styleId) it else null }
        val custom =
            editViewModel?.shareUrl?.let { if (it != editViewModel?.customText) it else null }
        val effectDeco = editViewModel?.petDeco?.let {
            if (it != editViewModel?.effectDeco) it.toUpdateItem() else null
        }
        val avatarDeco = editViewModel?.bubbleDeco?.let {
            if (it != editViewModel?.avatarDeco) it.toUpdateItem() else null
        }
        val cardDeco = editViewModel?.backgroundDeco?.let {
            if (it.id != editViewModel?.cardDeco?.id) it.toUpdateItem() else null
        }

        val badgeDeco = editViewModel?.frameDeco?.let {

            // When screenEffect is null, a changed badge decoration alone does not trigger the
            // prompt or get saved from this dialog.
            val isListEditMode = editViewModel?.screenEffect != null
            if (!isListEditMode) {
                null
            } else {
                if (it.id != editViewModel?.badgeDeco?.id) it.toUpdateItem() else null
            }
        }

        val headerDeco = editViewModel?.footerDeco?.let {

            // Same gate as above, keyed on clickEffect, for the header decoration.
            val isListEditMode = editViewModel?.clickEffect != null
            if (!isListEditMode) {
                null
            } else {
                if (it != editViewModel?.headerDeco) it.toUpdateItem() else null
            }
        }
        val titleDeco = editViewModel?.sidebarDeco?.let {
            if (it != editViewModel?.titleDeco) it.toUpdateItem() else null
        }
        val ornamentDeco = editViewModel?.cornerDeco?.let {
            if (it != editViewModel?.ornamentDeco) it.toUpdateItem() else null
        }
        val ribbonDeco = editViewModel?.borderDeco?.let {
            if (it != editViewModel?.ribbonDeco) it.toUpdateItem() else null
        }
        val stickerDeco = editViewModel?.pendantDeco?.let {
            if (it != editViewModel?.stickerDeco) it.toUpdateItem() else null
        }
        // 记录需要的更新的模块信息
        val items = ArrayList<UpdateItemBody>()
        effectDeco?.let { items.add(it) }
        avatarDeco?.let { items.add(it) }
        cardDeco?.let { items.add(it) }
        badgeDeco?.let { items.add(it) }
        headerDeco?.let { items.add(it) }
        titleDeco?.let { items.add(it) }
        ornamentDeco?.let { items.add(it) }
        ribbonDeco?.let { items.add(it) }
        stickerDeco?.let { items.add(it) }

        if (slogan == null && footer == null && style == null && custom == null && items.isEmpty()) {
            // With no changes, the screen closes at once, without a dialog or a request.
            finish()
            return
        }
        ConfirmCenterDialog().also {
            it.confirmText = StringManifest.toXmlString(R.string.save_change)
            it.title = StringManifest.toXmlString(R.string.save_this_edit)
            it.topicVisible = true

            // Confirming saves with finishOnSuccess already true, so the screen closes after
            // success. Declining discards the edits and closes.
            it.onResult = { res: Boolean ->
                if (res) {
                    // 判断是否需要结算
                    val coin = items.sumUnownedCoin()
                    submitEdit(slogan, footer, style, custom, items, coin)
                } else {
                    finish()
                }
            }
        }.showNow(supportFragmentManager, "")
    }

    /**
     * Sums currentCoin over the items whose owned flag is false. For example, items of (owned,
     * 50), (unowned, 20) and (unowned, 10) give 30. An empty list gives 0.
     */
    private fun List<UpdateItemBody>.sumUnownedCoin(): Int {
        return this.filter { !it.owned }.sumOf { it.currentCoin }
    }

    /**
     * Public so that code holding this activity can restore full opacity. Within this class only
     * dimSaveButton changes the alpha back.
     */
    fun enableSaveButton() {
        findViewById<TextView>(R.id.tv_save).alpha = 1.0f
    }

    private fun dimSaveButton() {
        findViewById<TextView>(R.id.tv_save).alpha = 0.5f
    }
}
