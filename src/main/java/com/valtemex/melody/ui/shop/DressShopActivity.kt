/*
 * Hosts the dress shop fragment in an activity and turns the user's pending decoration edits into
 * one save request. submitChanges compares each pending value in the activity-scoped
 * SpaceDecorState with its saved value. It collects only the changed ones, sums the coin price of
 * unowned items and hands everything to checkCoinAndSave. That method either saves at once or
 * first shows a confirm or recharge dialog, then calls updateSzoneItems on SilentZoneViewModel.
 * The observer registered in doInit handles the result: on success it pushes notifyItems to the
 * fragment, posts refresh events, shows a toast and moves pending values into the saved fields
 * through clearEditorState.
 */
package com.valtemex.melody.ui.shop

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.space.decor.SpaceDecorState
import app.ui.base.BaseActivity2
import app.ui.dialog2.ConfirmCenterDialog
import app.dress.mine.DressShopFragment
import app.pay.cash.CashBottomDialog
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.requestbody.H5NotifyItemBody
import com.valtemex.melody.api.restapi.requestbody.UpdateItemBody
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest

class DressShopActivity : BaseActivity2() {

    /**
     * Created in initDecoFragment; every forwarding call below uses a null-safe call, so it does
     * nothing if the fragment was never created.
     */
    private var decoFragment:DressShopFragment? = null

    //装扮修改的状态
    private var decoEditModel: SpaceDecorState? = null
    /**
     * Comes from ViewModelProvider(this) in doInit, so its lifetime is tied to this activity
     * rather than to one instance of the screen.
     */
    private var shopSaveModel: SilentZoneViewModel? = null
    /**
     * Read from the "key_space_id" extra and passed to every updateSzoneItems call; it stays 0
     * when the extra is missing.
     */
    private var spaceId = 0L
    /**
     * Only the value 2 changes which success toast is shown; it defaults to 1 when the extra is
     * absent.
     */
    private var fromType = 1
    //决定保存成功后显示哪条提示
    private var isSaving = false
    /**
     * Built by checkCoinAndSave or replaced through setNotifyItems, then handed to the fragment
     * when a save succeeds.
     */
    private var notifyItems:MutableList<H5NotifyItemBody>? = null


    /**
     * observeSaveResult must run after shopSaveModel is assigned, because its observe call is
     * null-safe and would silently register nothing if called earlier.
     */
    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        //设置详情页
        initDecoFragment()
        //适配夜间模式
        fitNightMode()
        decoEditModel = ViewModelProvider(this).get(SpaceDecorState::class.java)
        shopSaveModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)

        //获取当前正在修改的spaceId
        spaceId = intent.getLongExtra("key_space_id", 0)
        fromType = intent.getIntExtra(IntentKeys.spaceType, 1)
        Log.e("keke", "doInit: 进入时候获取到的szoneID=${spaceId}")
        //观察保存结果
        observeSaveResult()
    }

    /**
     * The fragment receives this activity's intent extras as its arguments, so it sees the same
     * keys, such as the space id. replace drops any fragment already in the container.
     */
    private fun initDecoFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        decoFragment = DressShopFragment()
        decoFragment?.let {
            it.arguments = intent.extras
        }
        decoFragment?.let {
            transaction.replace(com.pelroza.space.R.id.fl_content, it)
            transaction.commit()
        }
    }

    /**
     * The result is forwarded to the fragment by hand, so the shop fragment can react to results
     * delivered to this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("dressShop","onActivityResult: 1")
        //传回到商店界面
        decoFragment?.onActivityResult(requestCode, resultCode, data)
    }

    //打开或关闭用户的装扮编辑功能
    fun setDecoEditable(enable:Boolean){
        decoFragment?.setMyWearEnabled(enable)
    }

    private fun observeSaveResult() {
        // The observer is bound to this activity's lifecycle and runs once for each result the
        // view model publishes.
        shopSaveModel?.szoneUpdateResult?.observe(this) {
            val wrapResult = it as WrapResult<*>
            if (wrapResult.isSuccess) {
                // Pushes the items recorded by the most recent checkCoinAndSave or setNotifyItems
                // call.
                decoFragment?.pushDecorationsToDetail(getNotifyItems())
                //更新之后，发送刷新用户信息的数据到各个界面
                LiveEventBus.get().with("refresh_szone_info").post()
                LiveEventBus.get().with("refresh_user_profile").post()
                LiveEventBus.get().with("refresh_szone_list").post()
                // The resource string is used only when fromType is 2 and isSaving is true; every
                // other success shows the same fixed toast.
                if (fromType == 2) {
                    if (isSaving) {
                        showToast(
                            StringManifest.toXmlString(R.string.detail_data_is_send_to_upload)
                        )
                    } else {
                        showToast("保存成功～！")
                    }
                } else {
                    showToast("保存成功～！")
                }
                // Runs only on success, so a failed save keeps the pending edits and the user can
                // submit again.
                clearEditorState()
            } else {
                //显示错误弹框
                showErrorToast(wrapResult.exception)
            }
            // Reset and loading hidden on both branches, so a failure does not leave the next
            // result misreported.
            isSaving = false
            hideLoading()
        }
    }

    /**
     * Follows one of three paths: a confirm dialog when the balance covers the price, a shortage
     * dialog leading to a recharge dialog, or a direct save when nothing costs coins.
     */
    private fun checkCoinAndSave(
        spaceSlogan: String?,
        footerText: String?,
        styleId: Int?,
        customText: String?,
        updateItems: List<UpdateItemBody>?,
        payAmount: Int
    ) {
        //判断果实充值余额够不够
        if (payAmount > 0) {
            val userInfo = AccountManager.getCurrentUserInfo()
            // The comparison is strict, so a balance equal to the price goes to the shortage
            // branch: with payAmount 30 and coin 30 the user sees the shortage dialog.
            if (userInfo.account.coin > payAmount) {
                //余额足够，显示确认弹框
                val dialog = ConfirmCenterDialog()
                dialog.title = "有装扮需要购买"
                dialog.topicName = "您总共需要支付${payAmount}果实以获取已选择装扮（默认装扮时效为1个月）"
                // Only a positive answer starts the save; declining leaves the pending edits
                // untouched.
                dialog.onResult = { t ->
                    if (t) {
                        //确认后提交保存
                        if (spaceSlogan != null) {
                            // In this path isSaving follows spaceSlogan, while the other two save
                            // paths set it from footerText.
                            isSaving = true
                        }
                        shopSaveModel?.updateSzoneItems(
                            spaceId,
                            spaceSlogan,
                            footerText,
                            customText,
                            styleId,
                            payAmount,
                            updateItems
                        )
                    }
                }
                dialog.showNow(supportFragmentManager, "")
            } else {
                val dialog = ConfirmCenterDialog()
                dialog.title = "果实不足"
                dialog.topicName = "您需要购买果实才能进行装扮"
                dialog.onResult = { t ->
                    if (t) {
                        //弹出果实充值弹框
                        val diffBalance = payAmount - (AccountManager.getCurrentUserInfo().account?.coin ?: 0L)
                        val cashBottomDialog = CashBottomDialog().apply {
                            this.arguments = Bundle().apply {
                                this.putLong("KEY_PAY_BALANCE_DIFF", diffBalance)
                            }
                        }
                        // Saves only when the reported balance strictly exceeds payAmount; a
                        // smaller balance does nothing.
                        cashBottomDialog.onBalanceChanged = { balance ->
                            Log.e("keke", "workingWithCoin: 当前具有的coin数量：${balance}")
                            if (balance > payAmount) {
                                //可以支付
                                showLoading()
                                if (footerText != null) {
                                    isSaving = true
                                }
                                shopSaveModel?.updateSzoneItems(
                                    spaceId,
                                    spaceSlogan,
                                    footerText,
                                    customText,
                                    styleId,
                                    payAmount,
                                    updateItems
                                )
                            }
                        }
                        cashBottomDialog.showNow(supportFragmentManager, "")
                    }
                }
                dialog.showNow(supportFragmentManager, "")
            }
        } else {
            // Reached when payAmount is 0, for example when all changed items are owned or only
            // text or style changed, so no dialog is shown.
            showLoading()
            if (footerText != null) {
                isSaving = true
            }
            shopSaveModel?.updateSzoneItems(
                spaceId,
                spaceSlogan,
                footerText,
                customText,
                styleId,
                payAmount,
                updateItems
            )
        }
        //记录commit的装扮内容
        notifyItems = updateItems?.map { it.toH5NotifyBody() }?.toMutableList()
        if (customText != null) {
            // The custom text is sent as one extra entry with a null first argument and 1 as its
            // second.
            notifyItems?.add(H5NotifyItemBody(null, 1, customText))
        }
    }

    /**
     * Adds currentCoin for each item that is not owned; for items costing 10 (owned), 20 and 15
     * the result is 35, and an empty list gives 0.
     */
    private fun calcUnownedCoinTotal(updateItems: List<UpdateItemBody>): Int {
        var payAmount = 0
        updateItems.forEach {
            if (it.owned) return@forEach
            payAmount += it.currentCoin
        }
        return payAmount
    }

    //每次提交数据，更新编辑状态
    private fun clearEditorState() {
        // Each pending value is copied into its saved field only when it is non-null, or non-empty
        // for the strings. All pending values are then cleared, so the next submitChanges compares
        // against what was just saved.
        decoEditModel?.apply {
            if (!spaceSlogan.isNullOrEmpty()) spaceName = spaceSlogan
            if (!footerText.isNullOrEmpty()) bgPicUrl = footerText
            colorValue?.let {
                styleId = it
            }
            if (!shareUrl.isNullOrEmpty()) customText = shareUrl
            if (petDeco!=null){
                effectDeco = petDeco
            }
            if (bubbleDeco!=null){
                avatarDeco = bubbleDeco
            }
            if (backgroundDeco!=null){
                cardDeco = backgroundDeco
            }
            if (frameDeco!=null){
                badgeDeco = frameDeco
            }
            if (footerDeco!=null){
                headerDeco = footerDeco
            }
            if (sidebarDeco!=null){
                titleDeco = sidebarDeco
            }
            if (cornerDeco!=null){
                ornamentDeco = cornerDeco
            }
            if (borderDeco!=null){
                ribbonDeco = borderDeco
            }
            if (pendantDeco!=null){
                stickerDeco = pendantDeco
            }
            spaceSlogan = null
            footerText = null
            colorValue = null
            shareUrl = null
            petDeco = null
            bubbleDeco = null
            backgroundDeco = null
            frameDeco = null
            footerDeco = null
            sidebarDeco = null
            cornerDeco = null
            borderDeco = null
            pendantDeco = null
        }
        // Turns editing off in the fragment once the edits have been committed.
        setDecoEditable(false)
    }

    /**
     * Entry point for saving. Each pending field counts as a change only when it is set and
     * differs from the saved field it replaces.
     */
    fun submitChanges() {
        //将已编辑的装扮与数据对比
        //找到那些是发生变化的
        var spaceSlogan: String? = null
        var footerText: String? = null
        var styleId: Int? = null
        var customText: String? = null
        val updateItems: MutableList<UpdateItemBody> = ArrayList()
        decoEditModel?.let {
            // A null slogan means the user did not edit it, so nothing is recorded.
            if (it.spaceSlogan == null) {

            } else if (it.spaceName != it.spaceSlogan) {
                spaceSlogan = it.spaceSlogan
            }

            if (it.footerText != null && it.bgPicUrl != it.footerText) {
                footerText = it.footerText
            }

            if (it.colorValue != null && it.styleId != it.colorValue) {
                styleId = it.colorValue
            }

            if (it.shareUrl != null && it.customText != it.shareUrl) {
                customText = it.shareUrl
            }

            var effectUpdateItem: UpdateItemBody? = null
            if (it.petDeco != null && it.effectDeco != it.petDeco) {
                effectUpdateItem = it.petDeco?.toUpdateItem()
            }
            var avatarUpdateItem: UpdateItemBody? = null
            if (it.bubbleDeco != null && it.avatarDeco != it.bubbleDeco) {
                avatarUpdateItem = it.bubbleDeco?.toUpdateItem()
            }
            var cardUpdateItem: UpdateItemBody? = null
            // Card and badge decorations are compared by id, while the others are compared with
            // equals.
            if (it.backgroundDeco != null && it.cardDeco?.id != it.backgroundDeco?.id) {
                cardUpdateItem = it.backgroundDeco?.toUpdateItem()
            }
            var badgeUpdateItem: UpdateItemBody? = null
            if (it.frameDeco != null && it.badgeDeco?.id != it.frameDeco?.id) {
                badgeUpdateItem = it.frameDeco?.toUpdateItem()
            }
            var headerUpdateItem: UpdateItemBody? = null
            if (it.footerDeco != null && it.headerDeco !=  it.footerDeco){
                headerUpdateItem = it.footerDeco?.toUpdateItem()
            }
            var titleUpdateItem:UpdateItemBody? = null
            if (it.sidebarDeco!=null && it.titleDeco != it.sidebarDeco){
                titleUpdateItem = it.sidebarDeco?.toUpdateItem()
            }
            var ornamentUpdateItem:UpdateItemBody? = null
            if (it.cornerDeco!=null && it.ornamentDeco != it.cornerDeco){
                ornamentUpdateItem = it.cornerDeco?.toUpdateItem()
            }
            var ribbonUpdateItem:UpdateItemBody? = null
            if (it.borderDeco!=null && it.ribbonDeco != it.borderDeco){

                ribbonUpdateItem = it.borderDeco?.toUpdateItem()
            }
            var stickerUpdateItem:UpdateItemBody? = null
            if (it.pendantDeco!=null && it.stickerDeco != it.pendantDeco){

                stickerUpdateItem = it.pendantDeco?.toUpdateItem()
            }

            // Items are added in a fixed order, which is also the order of the entries in
            // notifyItems.
            effectUpdateItem?.let { item -> updateItems.add(item) }
            avatarUpdateItem?.let { item -> updateItems.add(item) }
            cardUpdateItem?.let { item -> updateItems.add(item) }
            badgeUpdateItem?.let { item -> updateItems.add(item) }
            headerUpdateItem?.let { item -> updateItems.add(item) }
            titleUpdateItem?.let { item -> updateItems.add(item) }
            ornamentUpdateItem?.let { item -> updateItems.add(item) }
            ribbonUpdateItem?.let { item -> updateItems.add(item) }
            stickerUpdateItem?.let { item -> updateItems.add(item) }
        }

        // With nothing changed, no request is made and notifyItems keeps its previous value.
        if (spaceSlogan == null && footerText == null && styleId == null && customText == null && updateItems.isEmpty()) {
            showToast("需要修改之后才可以保存")
            return
        }
        val payAmount = calcUnownedCoinTotal(updateItems)
        //判断是否有装扮需要支付
        checkCoinAndSave(spaceSlogan, footerText, styleId, customText, updateItems, payAmount)
    }

    /**
     * Read by the save observer when it pushes items to the fragment after a successful save.
     */
    fun getNotifyItems():List<H5NotifyItemBody>?{
        return notifyItems
    }

    /**
     * Forwards the string to the fragment's callJsOnWear; nothing happens if the fragment does not
     * exist.
     */
    fun callJsFunction(jsFunction:String){
        decoFragment?.callJsOnWear(jsFunction)
    }

    /**
     * Replaces the list wholesale, so the next successful save pushes exactly this list.
     */
    fun setNotifyItems(notifyItem:MutableList<H5NotifyItemBody>?){
        notifyItems = notifyItem
    }


    override fun fullScreen() = true

    override fun setLayoutId() = R.layout.activity_wear_shop
}
